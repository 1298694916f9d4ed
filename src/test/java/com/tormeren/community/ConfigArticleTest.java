/*
 * Robolectric tests of a config article opened through "/community/article_config". shareAndOpen
 * signs in, stores the account in UserSession, shares a config and takes the first article of a
 * one-item page of config articles. It then navigates with that article as a parcel and returns
 * the intent that starts. One test waits for the header, intro and device line, then taps the
 * operate button until it turns to start. The other holds all io work so the detail never arrives,
 * then tries to send a comment.
 */
package com.tormeren.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.Idle;
import com.tormeren.UserSession;
import com.tormeren.base.net.NetSchedulers;
import com.tormeren.community.ui.config.ConfigViewActivity;
import com.tormeren.data.bean.ArticleBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** A config article ("/community/article_config"): header, then the config downloads and the button starts the game. */
@RunWith(RobolectricTestRunner.class)
public class ConfigArticleTest {

    /** A signed-in user shares a config, and the program opens its article: the intent it starts. */
    private static Intent shareAndOpen(String title, String packageName, String config) {
        // The account is stored in the session so the opened screen sees a signed-in user.
        UserSession.getInstance().saveAccount(CommunityBackend.signIn());
        CommunityBackend.shareConfig(1, title, packageName, config);
        ArticleBean article = CommunityBackend.api().getArticles(2, 0, 0, 1, 1).compose(NetSchedulers.extractData()).blockingFirst().get(0);
        ARouter.getInstance().build("/community/article_config").withParcelable("article_info", article)
                .withString("comment_article_source", "攻略_配置").navigation();
        // The next started activity is the one the navigation above just started.
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void configIsDownloadedAndTheButtonTurnsToStart() {
        // The config's own title "原名" differs from the shared one, and the header shows the shared
        // title.
        Intent route = shareAndOpen("跳跃配置", "com.game.jump", "{\"title\":\"原名\"}");
        ConfigViewActivity screen = Robolectric.buildActivity(ConfigViewActivity.class, route).setup().get();

        TextView title = screen.findViewById(R.id.tv_title_config);
        Idle.until(() -> "跳跃配置".equals(title.getText().toString()));
        // the shared intro, and the pad's name with the phone's brand
        TextView intro = screen.findViewById(R.id.tv_config_intro);
        Idle.until(() -> "介绍".equals(intro.getText().toString()));
        // The device line joins the pad name and the brand value "brand" that shareConfig sends,
        // with a slash between them.
        assertEquals("Wasp2/brand", ((TextView) screen.findViewById(R.id.tv_config_name)).getText().toString());
        TextView operate = screen.findViewById(R.id.tv_config_operate);
        operate.performClick();
        // The tap starts the config download; once it is done the button reads start.
        Idle.until(() -> screen.getString(R.string.start).equals(operate.getText().toString()));
    }

    @Test
    public void sendBeforeTheDetailArrivesSendsNothing() {
        Intent route = shareAndOpen("评论配置", "com.game.talk", "{}");
        // the detail request waits
        TestScheduler held = new TestScheduler();
        // Every io() scheduler call now gets a TestScheduler, which runs nothing until advanced,
        // so the detail request stays pending.
        RxJavaPlugins.setIoSchedulerHandler(s -> held);
        try {
            ConfigViewActivity screen = Robolectric.buildActivity(ConfigViewActivity.class, route).setup().get();
            ((EditText) screen.findViewById(R.id.et_comment)).setText("先评论");
            screen.findViewById(R.id.tv_send).performClick();
            // The send button is still enabled, which the test takes to mean nothing was sent.
            assertTrue(screen.findViewById(R.id.tv_send).isEnabled());
        } finally {
            // Resetting in finally puts the default schedulers back for later tests even when an
            // assertion fails.
            RxJavaPlugins.reset();
        }
    }
}
