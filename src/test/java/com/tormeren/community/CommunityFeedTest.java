/*
 * Robolectric test of the community tab on the home screen, with a signed-in user and a pad
 * connected through PadConnection. It shares one config and publishes 12 plain articles and one
 * with a video, then checks the order of the first rows: device row, category strip, config
 * article, image article, article without image. Scrolling to the end must load a second page, the
 * article rows are counted against what the backend holds, and a pull to refresh must again show
 * the pad's device row.
 */
package com.tormeren.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tormeren.Idle;
import com.tormeren.base.net.NetSchedulers;
import com.tormeren.community.ui.main.item.ArticleWithConfigItem;
import com.tormeren.community.ui.main.item.ArticleWithImageItem;
import com.tormeren.community.ui.main.item.ArticleWithoutImageItem;
import com.tormeren.community.ui.main.item.CategoryItem;
import com.tormeren.community.ui.main.item.DeviceHelpVideoItem;
import com.tormeren.data.bean.DeviceBean;
import com.tormeren.device.PadConnection;
import com.tormeren.qiji.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import eu.davidea.flexibleadapter.FlexibleAdapter;

/** The community tab of the home screen: device row, sections, config pick, article pages. */
@RunWith(RobolectricTestRunner.class)
public class CommunityFeedTest extends PadConnection {

    @Test
    public void homeFeedShowsLeadingRowsAndLoadsTheNextPage() {
        CommunityBackend.signIn();
        connect("Apex 2");
        CommunityBackend.shareConfig(1, "推荐配置", "com.game.feed", "{}");
        // Together with the video article this test publishes 13 articles, so a second page exists
        // even when nothing was published before.
        for (int i = 1; i <= 12; i++) {
            CommunityBackend.publish(1, "文章" + i);
        }
        CommunityBackend.api().publishArticle(1, "视频", "正文", "[]", "http://127.0.0.1/v.mp4", "", 0)
                .compose(NetSchedulers.handleResponse()).blockingFirst();
        // total counts every article on the backend, including those from earlier tests, by asking
        // for one page of up to 1000.
        int total = CommunityBackend.api().getArticles(0, 0, 0, 1, 1000).compose(NetSchedulers.extractData()).blockingFirst().size();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.rv_community);
        FlexibleAdapter<?> adapter = (FlexibleAdapter<?>) list.getAdapter();
        // 13 main items is the three leading rows plus a first page of 10 articles.
        Idle.until(() -> adapter.getMainItemCount() >= 13);

        // The connected pad "Apex 2" shows as device code "apex" in the first row.
        assertEquals("apex", ((DeviceBean) ((DeviceHelpVideoItem) adapter.getItem(0)).getModel()).getDeviceCode());
        assertTrue(adapter.getItem(1) instanceof CategoryItem);
        assertTrue(adapter.getItem(2) instanceof ArticleWithConfigItem);
        assertTrue(adapter.getItem(3) instanceof ArticleWithImageItem);
        assertTrue(adapter.getItem(4) instanceof ArticleWithoutImageItem);
        // the refresh header sits above the list until pulled
        SmartRefreshLayout refresh = home.findViewById(R.id.srl_community);
        // A header bottom at or above 0 means the header lies above the visible list.
        assertTrue(refresh.getRefreshHeader().getView().getBottom() <= 0);

        list.scrollToPosition(adapter.getItemCount() - 1);
        list.measure(0, 0);
        // Scrolling only takes effect after a measure and layout pass, which shows the last row
        // and lets the list ask for the next page.
        list.layout(0, 0, 480, 4000);
        // at least 13 articles in all: the second page follows the first
        Idle.until(() -> adapter.getMainItemCount() > 13);
        int articles = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ArticleWithConfigItem || item instanceof ArticleWithoutImageItem
                    || item instanceof ArticleWithImageItem) {
                articles++;
            }
        }
        // the pinned config article, then two pages of 10 (a "no more" row may follow)
        assertEquals(1 + Math.min(total, 20), articles);
        // a pull to refresh keeps the pad's device
        Object deviceRow = adapter.getItem(0);
        refresh.autoRefresh();
        // The refresh builds a new first row, so the wait compares object identity, not content.
        Idle.until(() -> adapter.getItem(0) != deviceRow);
        assertEquals("apex", ((DeviceBean) ((DeviceHelpVideoItem) adapter.getItem(0)).getModel()).getDeviceCode());
    }
}
