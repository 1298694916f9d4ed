/*
 * Tests sharing an uploaded config as an article. The config is uploaded first so its id can go
 * into the route, along with the section id, pad type, game name and config name. The screen
 * refuses an empty title; with the text fields filled and one picture picked, it shares. The
 * backend then lists the new article, and the confirmation dialog's single button closes the
 * screen with RESULT_OK.
 */
package com.tormeren.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.Idle;
import com.tormeren.UserSession;
import com.tormeren.api.ApiService;
import com.tormeren.base.net.ApiClient;
import com.tormeren.base.net.NetSchedulers;
import com.tormeren.base.widget.FZDialog;
import com.tormeren.community.ui.send.config.SendConfigActivity;
import com.tormeren.data.bean.ArticleBean;
import com.zhihu.matisse.MatisseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

/** Sharing a config as an article ("/community/share_config"), as the section screen's config flow opens it. */
@RunWith(RobolectricTestRunner.class)
public class ShareConfigTest {

    @Test
    public void emptyTitleIsRefusedThenTheConfigArticleIsShared() throws Exception {
        UserSession.getInstance().saveAccount(CommunityBackend.signIn());
        // The upload returns the record whose id the route needs, passed as a string.
        String cfgId = String.valueOf(ApiClient.getInstance().getRetrofit().create(ApiService.class)
                .uploadConfig("com.game.share", "我的配置", 1, "{}").compose(NetSchedulers.extractData()).blockingFirst().id);
        ARouter.getInstance().build("/community/share_config")
                .withString("community_send_config_id", cfgId)
                .withInt("community_send_strategy_id", 3)
                .withInt("community_send_game_pad_type", 1)
                .withString("community_send_game_name", "游戏")
                .withString("community_send_config_name", "我的配置")
                .navigation();
        Intent route = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SendConfigActivity screen = Robolectric.buildActivity(SendConfigActivity.class, route).setup().get();

        CommunityHome.tapShare(screen);
        assertEquals(screen.getString(R.string.please_input_title), ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.et_title)).setText("分享配置");
        ((EditText) screen.findViewById(R.id.et_sharp_point)).setText("连发");
        ((EditText) screen.findViewById(R.id.et_intro)).setText("一键连发");
        // A real 40 by 40 PNG in the cache directory serves as the picked picture.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The screen's content sits in a fragment; both the picture result and the confirmation
        // dialog are handled through it.
        Fragment fragment = screen.getSupportFragmentManager().getFragments().get(0);
        // one title bar: the fragment's
        assertSame(fragment.getView().findViewById(R.id.toolbar), screen.findViewById(R.id.toolbar));
        // The picker's result is handed straight to the fragment with request code 1, under the
        // picker's result keys, without any picker being started.
        fragment.onActivityResult(1, Activity.RESULT_OK, new Intent()
                .putParcelableArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION, new ArrayList<>(Collections.singletonList(Uri.fromFile(picture))))
                .putStringArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION_PATH, new ArrayList<>(Collections.singletonList(picture.getPath()))));
        CommunityHome.tapShare(screen);

        // Sharing counts as done once an FZDialog shows among the fragment's child fragments; only
        // then is the backend queried.
        Idle.until(() -> fragment.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof FZDialog));
        // The second argument, 3, is the section id the route carried.
        ArticleBean shared = CommunityBackend.api().getArticles(2, 3, 0, 1, 1).compose(NetSchedulers.extractData()).blockingFirst().get(0);
        assertEquals("分享配置", shared.getTitle());
        FZDialog dialog = (FZDialog) fragment.getChildFragmentManager().getFragments().get(0);
        dialog.getView().findViewById(R.id.btn_dialog_single).performClick();
        // Idling the main looper lets the button's close run before the finish checks.
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
