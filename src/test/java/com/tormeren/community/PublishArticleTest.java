/*
 * Tests the article publishing screen. One test routes to it with a section id, checks the toasts
 * for a missing title and for missing text and images, then publishes and reads the article back
 * from the backend. The other opens it from a section's publish button and feeds files to the
 * media grid through the pick helper, which stands in for the image picker's result. It then
 * checks the one-video rule, the six-file limit, the uploaded image count and the video position.
 * The file helper writes the picked files into the app's cache directory.
 */
package com.tormeren.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tormeren.Idle;
import com.tormeren.UserSession;
import com.tormeren.base.net.NetSchedulers;
import com.tormeren.community.ui.send.article.PublishArticleActivity;
import com.tormeren.data.bean.ArticleBean;
import com.tormeren.data.bean.SimpleAddBean;
import com.zhihu.matisse.MatisseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;



/** Publishing an article ("/community/publish_article"): refused inputs, a text article, picked images and a video. */
@RunWith(RobolectricTestRunner.class)
public class PublishArticleTest {

    @Test
    public void emptyInputsAreRefusedThenTheArticleIsPublished() throws InterruptedException {
        UserSession.getInstance().saveAccount(CommunityBackend.signIn());
        ARouter.getInstance().build("/community/publish_article").withInt("community_send_strategy_id", 2).navigation();
        Intent route = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PublishArticleActivity screen = Robolectric.buildActivity(PublishArticleActivity.class, route).setup().get();

        CommunityHome.tapShare(screen);
        assertEquals(screen.getString(R.string.please_input_title), ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.et_title)).setText("新攻略");
        CommunityHome.tapShare(screen);
        assertEquals(screen.getString(R.string.community_publish_article_empty_content_and_image), ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.et_intro)).setText("先跳再打");
        CommunityHome.tapShare(screen);
        Idle.until(() -> screen.getString(R.string.share_success).equals(ShadowToast.getTextOfLatestToast()));
        // The looper is advanced 2.5 seconds past the success toast so that a delayed finish has
        // run before the checks.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Queried with the section id 2 the route carried, the newest article must be the one just
        // published.
        assertEquals("新攻略", CommunityBackend.api().getArticles(1, 2, 0, 1, 1).compose(NetSchedulers.extractData()).blockingFirst().get(0).getTitle());
    }

    /** Hands the fragment's picker request the files as the picker returns them. */
    private static void pick(PublishArticleActivity screen, RecyclerView grid, File... files) {
        // Measuring and laying out the grid makes it bind view holders; without that,
        // findViewHolderForAdapterPosition finds nothing. The last adapter position is the add
        // slot, whose click starts the picker for a result.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 2000);
        grid.findViewHolderForAdapterPosition(grid.getAdapter().getItemCount() - 1).itemView.performClick();
        Idle.until(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        ArrayList<Uri> uris = new ArrayList<>();
        ArrayList<String> paths = new ArrayList<>();
        for (File file : files) {
            uris.add(Uri.fromFile(file));
            paths.add(file.getPath());
        }
        // The result goes back with the started intent and carries both the URIs and the file
        // paths under the picker's result keys.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION, uris)
                        .putStringArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION_PATH, paths));
        Idle.until(() -> true);
    }

    private static File file(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG names get a real 60 by 40 bitmap so they decode as images; any other name gets
            // 2048 zero bytes, so the video case rests on the file name.
            if (name.endsWith(".png")) {
                Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                out.write(new byte[2048]);
            }
        }
        return file;
    }

    @Test
    public void sectionPublishesPickedImagesAndOneVideoUpToSixFiles() throws Exception {
        UserSession.getInstance().saveAccount(CommunityBackend.signIn());
        // Storage permissions are granted before any pick, so the add slot's click is not held at
        // a permission check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity section = CommunityHome.section(0);
        section.findViewById(R.id.fab_action_article).performClick();
        Idle.until(() -> shadowOf(section).peekNextStartedActivityForResult() != null);
        Intent publish = shadowOf(section).getNextStartedActivityForResult().intent;
        PublishArticleActivity screen = Robolectric.buildActivity(PublishArticleActivity.class, publish).setup().get();
        ((EditText) screen.findViewById(R.id.et_title)).setText("图片视频攻略");
        RecyclerView grid = screen.findViewById(R.id.rv_img_video);
        BaseQuickAdapter<?, ?> media = (BaseQuickAdapter<?, ?>) grid.getAdapter();

        // a video with other files is refused; the files before it stay
        pick(screen, grid, file("a.png"), file("v.mp4"));
        assertEquals(screen.getString(R.string.almost_one_video), ShadowToast.getTextOfLatestToast());
        // Size 2 here is a.png plus the add slot; the v.mp4 from the same pick was dropped.
        assertEquals(2, media.getData().size());
        pick(screen, grid, file("v.mp4"));
        // After the lone video and four more images, the grid holds a, v, b, c, d and e: six
        // files.
        pick(screen, grid, file("b.png"), file("c.png"), file("d.png"), file("e.png"));
        // six files: the add slot is gone
        assertEquals(6, media.getData().size());
        assertTrue(media.getData().stream().noneMatch(item -> item instanceof SimpleAddBean));

        CommunityHome.tapShare(screen);
        Idle.until(() -> screen.getString(R.string.share_success).equals(ShadowToast.getTextOfLatestToast()));
        Idle.until(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // the section's newest article is this one, with its uploaded files
        ArticleBean first = CommunityBackend.api().getArticles(1, publish.getIntExtra("community_send_strategy_id", 0), 0, 1, 1)
                .compose(NetSchedulers.extractData()).blockingFirst().get(0);
        assertEquals("图片视频攻略", first.getTitle());
        // Five of the six files are images, and the video index of 1 matches its place right after
        // a.png in the grid.
        assertEquals(5, first.getImage().size());
        assertEquals(1, first.getVideoIndex());
        assertTrue(first.getVideo_file().endsWith(".mp4"));
    }
}
