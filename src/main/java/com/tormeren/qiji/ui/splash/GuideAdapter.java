/*
 * Supplies a view pager with three guide pages, each a GuideDetailFragment built from one picture
 * of PAGES and a flag that is true only for the final page.
 */
package com.tormeren.qiji.ui.splash;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.tormeren.qiji.R;

/**
 * The guide pages, one picture each; the last one leads on.
 */
public class GuideAdapter extends FragmentPagerAdapter {

    private static final int[] PAGES = {R.drawable.app_guide_1, R.drawable.app_guide_2, R.drawable.app_guide_3};

    public GuideAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        // With three pictures, positions 0 and 1 get false and position 2 gets true.
        return GuideDetailFragment.newInstance(PAGES[position], position == PAGES.length - 1);
    }

    @Override
    public int getCount() {
        return PAGES.length;
    }
}
