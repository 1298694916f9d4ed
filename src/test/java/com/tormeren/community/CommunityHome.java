package com.tormeren.community;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.tormeren.Idle;
import com.tormeren.base.widget.recyclerview.adapter.AbstractModelItem;
import com.tormeren.data.bean.ArticleBean;
import com.tormeren.data.bean.CommunityGameCatList;
import com.tormeren.qiji.ui.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import eu.davidea.flexibleadapter.FlexibleAdapter;

/** The program's way in: the home screen's community tab, then a tap on a feed row. */
final class CommunityHome {

    private CommunityHome() {
    }

    /** Taps the row found by test on the first page of the feed; returns the screen it starts. */
    static Activity open(Predicate<Object> test, int innerPosition) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.rv_community);
        FlexibleAdapter<?> adapter = (FlexibleAdapter<?>) list.getAdapter();
        int[] row = {-1};
        Idle.until(() -> {
            for (int i = 0; i < adapter.getItemCount() && row[0] < 0; i++) {
                if (test.test(((AbstractModelItem) adapter.getItem(i)).getModel())) row[0] = i;
            }
            return row[0] >= 0;
        });
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what the home screen started on its own
        }
        list.scrollToPosition(row[0]);
        RecyclerView.ViewHolder holder = laidOut(list).findViewHolderForAdapterPosition(row[0]);
        if (innerPosition < 0) {
            holder.itemView.performClick();
        } else {
            laidOut(holder.itemView.findViewById(R.id.rv_category)).findViewHolderForAdapterPosition(innerPosition).itemView.performClick();
        }
        Intent next = Idle.nextStarted();
        try {
            return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the article of that title from the feed. */
    static Activity article(String title) {
        return open(model -> model instanceof ArticleBean && title.equals(((ArticleBean) model).getTitle()), -1);
    }

    /** Opens the section at that place of the feed's category strip. */
    static Activity section(int position) {
        return open(model -> model instanceof CommunityGameCatList, position);
    }

    /** Taps the share button of a publish screen, which takes one tap a second. */
    static void tapShare(Activity screen) throws InterruptedException {
        Thread.sleep(1100);
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        screen.findViewById(R.id.btn_share).performClick();
    }

    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list;
    }
}
