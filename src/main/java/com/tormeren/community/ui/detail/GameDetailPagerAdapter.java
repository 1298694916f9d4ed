/*
 * Gives a section's detail screen one tab per entry of its nav list; each tab is an article list
 * fragment built from the section title and that entry, and is titled with the entry's name.
 */
package com.tormeren.community.ui.detail;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.tormeren.data.bean.CommunityGameCat;

/**
 * 版块详情的标签页: gameCat.nav 每项一页文章列表
 */
public class GameDetailPagerAdapter extends FragmentPagerAdapter {

    private final CommunityGameCat gameCat;

    public GameDetailPagerAdapter(FragmentManager fm, CommunityGameCat gameCat) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.gameCat = gameCat;
    }

    @Override
    public Fragment getItem(int position) {
        return StrategyArticleListFragment.newInstance(gameCat.title, gameCat.nav.get(position));
    }

    @Override
    public int getCount() {
        // A null nav list means no tabs, so getItem and getPageTitle, which read nav directly, are
        // not reached.
        return gameCat.nav == null ? 0 : gameCat.nav.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return gameCat.nav.get(position).name;
    }
}
