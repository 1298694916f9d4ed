/*
 * Tests the liked-articles screen reached through its router path. Each test signs in accounts on
 * the backend, likes articles as a second account, then opens the screen from the intent the
 * router started. One test checks that the list fills and that its first page is written to the
 * screen's SPUtils store. One drives a load-more that fails and checks that the retry still
 * fetches the second page. One checks that an account with no likes gets the empty view.
 */
package com.tormeren.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.SPUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.tormeren.Idle;
import com.tormeren.UserSession;
import com.tormeren.base.net.ApiClient;
import com.tormeren.base.net.NetSchedulers;
import com.tormeren.community.ui.prize.CommunityMyZanMessageActivity;
import com.tormeren.data.bean.ArticleBean;
import com.tormeren.data.bean.FZUserAccount;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/** "/community/zan_message": the articles the user liked, the first page cached. */
@RunWith(RobolectricTestRunner.class)
public class MyLikesTest {

    /**
     * Under Robolectric the router's start is only recorded, so the helper takes that intent and
     * builds the activity from it through its full setup.
     */
    private CommunityMyZanMessageActivity open() {
        ARouter.getInstance().build("/community/zan_message").navigation();
        Intent route = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(CommunityMyZanMessageActivity.class, route).setup().get();
    }

    @Test
    public void likedArticlesAreListedAndCached() {
        CommunityBackend.signIn();
        CommunityBackend.publish(1, "被赞的文章");
        ArticleBean article = CommunityBackend.api().getArticles(1, 0, 0, 1, 1).compose(NetSchedulers.extractData()).blockingFirst().get(0);
        // Signing in again gives a second account, saved as the session, so the like comes from a
        // reader rather than the author.
        FZUserAccount reader = CommunityBackend.signIn();
        UserSession.getInstance().saveAccount(reader);
        CommunityBackend.api().likeArticle(article.getId(), reader.uid, article.getAuthor_id()).blockingFirst();

        CommunityMyZanMessageActivity screen = open();
        RecyclerView list = screen.findViewById(R.id.mRecyclerView);
        Idle.until(() -> list.getAdapter().getItemCount() > 0 && list.getVisibility() == View.VISIBLE);
        assertTrue(SPUtils.getInstance("sp_main_my_zan_message_list").getString("sp_main_my_zan_message_data_list").contains("被赞的文章"));
    }

    @Test
    public void aFailedLoadMoreAsksForTheSamePageAgain() throws Exception {
        CommunityBackend.signIn();
        for (int i = 0; i < 16; i++) {
            CommunityBackend.publish(1, "赞过" + i);
        }
        FZUserAccount reader = CommunityBackend.signIn();
        UserSession.getInstance().saveAccount(reader);
        for (ArticleBean article : CommunityBackend.api().getArticles(1, 0, 0, 1, 16).compose(NetSchedulers.extractData()).blockingFirst()) {
            CommunityBackend.api().likeArticle(article.getId(), reader.uid, article.getAuthor_id()).blockingFirst();
        }
        CommunityMyZanMessageActivity screen = open();
        BaseQuickAdapter<?, ?> liked = (BaseQuickAdapter<?, ?>) ((RecyclerView) screen.findViewById(R.id.mRecyclerView)).getAdapter();
        // Sixteen liked articles and a first page of 15 leave exactly one item for the second
        // page.
        Idle.until(() -> liked.getData().size() == 15);
        // the load-more the refresh layout hands on at the end of its footer animation
        Field field = com.scwang.smart.refresh.layout.SmartRefreshLayout.class.getDeclaredField("mLoadMoreListener");
        field.setAccessible(true);
        OnLoadMoreListener loadMore = (OnLoadMoreListener) field.get(screen.findViewById(R.id.mSmartRefreshLayout));

        // the network is down for the second page (the request runs at once, on this thread)
        String server = System.getProperty(ApiClient.BASE_URL_KEY);
        // Port 1 on the loopback address refuses connections, so the request fails, and with the
        // trampoline IO scheduler that failure is already handled when onLoadMore returns.
        System.setProperty(ApiClient.BASE_URL_KEY, "http://127.0.0.1:1/");
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        try {
            loadMore.onLoadMore(screen.findViewById(R.id.mSmartRefreshLayout));
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.setProperty(ApiClient.BASE_URL_KEY, server);
            RxJavaPlugins.reset();
        }
        // With the server back, the retry must bring the list from 15 to 16 items; had the failed
        // call moved the page on, it would ask past the last page and the count would stay at 15.
        loadMore.onLoadMore(screen.findViewById(R.id.mSmartRefreshLayout));
        Idle.until(() -> liked.getData().size() == 16);
    }

    /** SPUtils keeps its instances from test to test: no test leaves its first page cached for the next. */
    @After
    public void dropTheCache() {
        SPUtils.getInstance("sp_main_my_zan_message_list").clear();
    }

    @Test
    public void noLikesShowTheEmptyView() {
        // A fresh account with no likes, so only the empty layout shows and the list is hidden.
        UserSession.getInstance().saveAccount(CommunityBackend.signIn());
        CommunityMyZanMessageActivity screen = open();
        View empty = screen.findViewById(R.id.ll_empty_layout);
        Idle.until(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.mRecyclerView).getVisibility());
    }
}
