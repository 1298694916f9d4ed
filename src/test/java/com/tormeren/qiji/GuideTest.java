/*
 * Opens GuideActivity with the guide flag cleared, moves to its last page and taps it. It then
 * checks that the activity finished and that the flag is now set.
 */
package com.tormeren.qiji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.SPUtils;
import com.tormeren.Idle;
import com.tormeren.qiji.ui.splash.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The first run's guide: its pages; a tap on the last one marks the guide as seen and leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    @Test
    public void lastPageLeadsOn() {
        SPUtils.getInstance("sp_app").put("guide_show", false);
        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.vp_guide);
        assertEquals(3, pager.getAdapter().getCount());

        // Jumps to the last of the three pages without animation.
        pager.setCurrentItem(2, false);
        Idle.until(() -> true);
        // A ViewPager's child order does not follow page positions, so every attached page is
        // clicked. Only a tap on the last one is expected to finish the guide.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
        }
        assertTrue(guide.isFinishing());
        assertTrue(SPUtils.getInstance("sp_app").getBoolean("guide_show"));
    }
}
