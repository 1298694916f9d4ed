package com.tormeren.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.tormeren.community.ui.main.item.ArticleWithConfigItem;
import com.tormeren.community.ui.main.item.ArticleWithoutImageItem;
import com.tormeren.community.ui.main.item.CategoryItem;
import com.tormeren.community.ui.main.item.DeviceHelpVideoItem;
import com.tormeren.qiji.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import eu.davidea.flexibleadapter.FlexibleAdapter;

/** The community tab of the home screen: device row, sections, config pick, article pages. */
@RunWith(RobolectricTestRunner.class)
public class CommunityFeedTest {

    @Test
    public void homeFeedShowsLeadingRowsAndLoadsTheNextPage() {
        CommunityBackend.signIn();
        CommunityBackend.shareConfig(1, "推荐配置", "com.game.feed", "{}");
        for (int i = 1; i <= 12; i++) {
            CommunityBackend.publish(1, "文章" + i);
        }
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.rv_community);
        FlexibleAdapter<?> adapter = (FlexibleAdapter<?>) list.getAdapter();
        Idle.until(() -> adapter.getMainItemCount() >= 13);

        assertTrue(adapter.getItem(0) instanceof DeviceHelpVideoItem);
        assertTrue(adapter.getItem(1) instanceof CategoryItem);
        assertTrue(adapter.getItem(2) instanceof ArticleWithConfigItem);
        assertTrue(adapter.getItem(3) instanceof ArticleWithoutImageItem);

        list.scrollToPosition(adapter.getItemCount() - 1);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        // 13 articles in all (one config): the second page holds the last 3 of them
        Idle.until(() -> adapter.getMainItemCount() > 13);
        assertEquals(16, adapter.getMainItemCount());
    }
}
