/*
 * Robolectric test with a minimal host activity and fragment subclass, checking what the base
 * classes give every screen. The fragment sees the activity as its host, the toolbar layout
 * becomes the action bar, a posted EventBus event reaches the fragment's @Subscribe method, Back
 * goes to the fragment first, and removing the fragment leaves it unregistered.
 */
package com.tormeren.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.tormeren.base.common.BaseActivity;
import com.tormeren.base.common.FZFragment;
import com.tormeren.base.util.ActivityFragmentUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * What every screen takes from the base fragment and activity: toolbar, host, EventBus, Back.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {

    /**
     * Host supplies only a layout, which must hold the fl_container the fragment is added to.
     */
    public static class Host extends BaseActivity {
        @Override
        protected int getLayoutId() {
            return R.layout.activity_fragment_with_toolbar;
        }
    }

    public static class Page extends FZFragment {
        String received;
        boolean backAsked;

        @Override
        protected int getLayoutId() {
            return R.layout.base_fragment_recyclerview;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // titleView is only used after initToolbar has run on the inflated view.
            initToolbar(view);
            titleView.setText("标题");
        }

        /**
         * EventBus matches subscribers by parameter type, so any String posted reaches this
         * method.
         */
        @Subscribe
        public void onEvent(String event) {
            received = event;
        }

        @Override
        public boolean onBackPressed() {
            backAsked = true;
            // Returning true reports Back as handled, which keeps the host from finishing.
            return true;
        }
    }

    @Test
    public void fragmentGetsToolbarHostEventsAndBack() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        Page page = new Page();
        ActivityFragmentUtils.addFragment(host.getSupportFragmentManager(), page, "page", R.id.fl_container);
        // The add transaction is posted to the main looper; idling it attaches the fragment and
        // creates its views before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(host, page.getHostContext());
        assertNotNull(host.getSupportActionBar());
        assertEquals("标题", page.<android.widget.TextView>findView(R.id.tv_title_toolbar).getText().toString());

        // With the default posting thread mode EventBus delivers on the calling thread, so
        // received is already set on the next line.
        EventBus.getDefault().post("connected");
        assertEquals("connected", page.received);

        host.onBackPressed();
        assertTrue(page.backAsked);
        assertFalse(host.isFinishing());

        // commitNow removes the fragment synchronously, so the check below sees its state after
        // removal.
        host.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        assertFalse(EventBus.getDefault().isRegistered(page));
    }
}
