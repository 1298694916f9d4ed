/*
 * Tests the user article screen. The open helper starts it through the router with an article id
 * and a source label, and newest reads the latest article of the list query back from the backend.
 * A reader sees the title, likes once with a second tap not adding to the count, and sends a
 * comment that clears the input. The author's own like is refused with a toast, and feed rows open
 * the device help article and a shared config's page.
 */
package com.tormeren.community;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.Idle;
import com.tormeren.UserSession;
import com.tormeren.base.net.NetSchedulers;
import com.tormeren.community.ui.article.user.UserArticleActivity;
import com.tormeren.data.bean.ArticleBean;
import com.tormeren.data.bean.DeviceBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A user article ("/community/article"): content, one like per reader, comments. */
@RunWith(RobolectricTestRunner.class)
public class UserArticleTest {

    private UserArticleActivity open(String articleId) {
        ARouter.getInstance().build("/community/article").withString("community_message_id", articleId)
                .withString("comment_article_source", "推荐").navigation();
        Intent route = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(UserArticleActivity.class, route).setup().get();
    }

    private static ArticleBean newest() {
        return CommunityBackend.api().getArticles(1, 0, 0, 1, 1).compose(NetSchedulers.extractData()).blockingFirst().get(0);
    }

    @Test
    public void readerSeesTheArticleLikesItOnceAndComments() {
        // The author signs in and publishes; a second sign-in, saved as the session, becomes the
        // reader.
        CommunityBackend.signIn();
        CommunityBackend.publish(1, "一篇用户文章");
        String id = newest().getId();
        UserSession.getInstance().saveAccount(CommunityBackend.signIn());

        UserArticleActivity screen = open(id);
        TextView title = screen.findViewById(R.id.tv_title);
        Idle.until(() -> "一篇用户文章".equals(title.getText().toString()));
        assertEquals("帖子详情", ((TextView) screen.findViewById(R.id.tv_title_toolbar)).getText().toString());
        TextView likes = screen.findViewById(R.id.tv_prize_num);
        assertEquals("0", likes.getText().toString());

        screen.findViewById(R.id.psv_like).performClick();
        Idle.until(() -> "1".equals(likes.getText().toString()));
        // A second tap must not add a like: the backend still reports 1.
        screen.findViewById(R.id.psv_like).performClick();
        Idle.until(() -> true);
        assertEquals(1, newest().getLikes());

        ((EditText) screen.findViewById(R.id.et_comment)).setText("写得好");
        screen.findViewById(R.id.tv_send).performClick();
        RecyclerView comments = screen.findViewById(R.id.rv_comment);
        Idle.until(() -> comments.getAdapter().getItemCount() == 1);
        assertEquals("", ((EditText) screen.findViewById(R.id.et_comment)).getText().toString());
    }

    @Test
    public void authorCannotLikeOwnArticle() {
        // Here the session account is the author, so the like is refused and the count stays 0.
        UserSession.getInstance().saveAccount(CommunityBackend.signIn());
        CommunityBackend.publish(1, "自己的文章");
        UserArticleActivity screen = open(newest().getId());
        TextView title = screen.findViewById(R.id.tv_title);
        Idle.until(() -> "自己的文章".equals(title.getText().toString()));

        screen.findViewById(R.id.psv_like).performClick();
        assertEquals(screen.getString(R.string.can_not_prize_self), ShadowToast.getTextOfLatestToast());
        assertEquals(0, newest().getLikes());
    }

    @Test
    public void feedDeviceRowOpensItsHelpArticleAndConfigRowTheConfigPage() {
        UserSession.getInstance().saveAccount(CommunityBackend.signIn());
        CommunityBackend.shareConfig(1, "帖子配置", "com.game.row", "{}");
        // The feed row is chosen by its model being a DeviceBean; the opened screen must show that
        // device's help article title.
        Activity help = CommunityHome.open(model -> model instanceof DeviceBean, -1);
        TextView title = help.findViewById(R.id.tv_title);
        Idle.until(() -> "WASP2 使用帮助".equals(title.getText().toString()));

        Activity config = CommunityHome.article("帖子配置");
        TextView configTitle = config.findViewById(R.id.tv_title_config);
        Idle.until(() -> "帖子配置".equals(configTitle.getText().toString()));
        TextView operate = config.findViewById(R.id.tv_config_operate);
        operate.performClick();
        // Tapping the config's operate control ends with its label showing the start string.
        Idle.until(() -> config.getString(R.string.start).equals(operate.getText().toString()));
    }
}
