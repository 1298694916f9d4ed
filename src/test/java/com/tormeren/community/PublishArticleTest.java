package com.tormeren.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.UserSession;
import com.tormeren.base.net.NetSchedulers;
import com.tormeren.community.ui.send.article.PublishArticleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


/** Publishing an article ("/community/publish_article"): refused inputs, then a text article. */
@RunWith(RobolectricTestRunner.class)
public class PublishArticleTest {

    /** The share button takes one tap a second. */
    private static void tap(PublishArticleActivity screen) throws InterruptedException {
        Thread.sleep(1100);
        ShadowLooper.idleMainLooper(1100, java.util.concurrent.TimeUnit.MILLISECONDS);
        screen.findViewById(R.id.btn_share).performClick();
    }

    @Test
    public void emptyInputsAreRefusedThenTheArticleIsPublished() throws InterruptedException {
        UserSession.getInstance().saveAccount(CommunityBackend.signIn());
        ARouter.getInstance().build("/community/publish_article").withInt("community_send_strategy_id", 2).navigation();
        Intent route = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PublishArticleActivity screen = Robolectric.buildActivity(PublishArticleActivity.class, route).setup().get();

        tap(screen);
        assertEquals(screen.getString(R.string.please_input_title), ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.et_title)).setText("新攻略");
        tap(screen);
        assertEquals(screen.getString(R.string.community_publish_article_empty_content_and_image), ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.et_intro)).setText("先跳再打");
        tap(screen);
        Idle.until(() -> screen.getString(R.string.share_success).equals(ShadowToast.getTextOfLatestToast()));
        ShadowLooper.idleMainLooper(2500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("新攻略", CommunityBackend.api().getArticles(1, 2, 0, 1, 1).compose(NetSchedulers.extractData()).blockingFirst().get(0).getTitle());
    }
}
