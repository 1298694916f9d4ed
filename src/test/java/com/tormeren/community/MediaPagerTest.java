package com.tormeren.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.tormeren.Idle;
import com.tormeren.base.net.NetSchedulers;
import com.tormeren.community.ui.config.ImgFragment;
import com.tormeren.community.ui.config.VideoFragment;
import com.tormeren.standin.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.jzvd.JZVideoPlayer;

/** The media pager of an article opened from the feed: image pages, and a video page that plays. */
@RunWith(RobolectricTestRunner.class)
public class MediaPagerTest {

    @Test
    public void articleShowsImagePagesAndItsVideoPagePlays() {
        String files = BackendServer.start() + "files/";
        CommunityBackend.signIn();
        CommunityBackend.api().publishArticle(1, "图片和视频", "正文", "[{\"url\":\"" + files + "a.png\"},{\"url\":\"" + files
                + "b.png\"}]", files + "v.mp4", "", 1).compose(NetSchedulers.handleResponse()).blockingFirst();
        Activity article = CommunityHome.article("图片和视频");

        ViewPager pager = article.findViewById(R.id.vp_img_video);
        Idle.until(() -> pager.getAdapter().getCount() == 3);
        assertEquals("1/3", ((TextView) article.findViewById(R.id.tv_indicator)).getText().toString());
        assertTrue(pager.getAdapter().instantiateItem(pager, 0) instanceof ImgFragment);
        pager.setCurrentItem(1);
        // The condition is already true; the call is here so the page change settles before the
        // indicator is read.
        Idle.until(() -> true);
        assertEquals("2/3", ((TextView) article.findViewById(R.id.tv_indicator)).getText().toString());
        Fragment video = (Fragment) pager.getAdapter().instantiateItem(pager, 1);
        assertTrue(video instanceof VideoFragment);
        JZVideoPlayer player = video.getView().findViewById(R.id.jz_video_player_standard);
        player.startButton.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        if (ask != null && ask.isShowing()) {
            // on mobile data the player asks first (once)
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        Idle.until(() -> true);
        assertEquals(JZVideoPlayer.CURRENT_STATE_PREPARING, player.currentState);
        // leaving the page releases the video
        pager.setCurrentItem(2);
        Idle.until(() -> true);
        assertEquals(JZVideoPlayer.CURRENT_STATE_NORMAL, player.currentState);
    }
}
