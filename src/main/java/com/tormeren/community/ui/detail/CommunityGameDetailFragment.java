/*
 * Shows a game's detail page: a collapsing header with the game's icon, background, title and
 * subtitle, above a ViewPager of tabs built from the game's nav entries. newInstance puts a
 * CommunityGameCat parcelable in the arguments, and onViewCreated reads it back and uses it to
 * build GameDetailPagerAdapter. That adapter supplies the pages and, through initMagicIndicator,
 * the tab count and titles. The app bar's offset listener swaps the back icon and toolbar title as
 * the header collapses. selectPage lets code in the package switch tabs and signal the article
 * lists over EventBus.
 */
package com.tormeren.community.ui.detail;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.tormeren.base.common.FZFragment;
import com.tormeren.base.image.ImageLoader;
import com.tormeren.community.R;
import com.tormeren.data.bean.CommunityGameCat;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import org.greenrobot.eventbus.EventBus;

public class CommunityGameDetailFragment extends FZFragment {

    private TextView gameNameView;
    private TextView gameDescView;
    private ImageView gameIconView;
    private ViewPager viewPager;
    /**
     * Read from the "game_cat" argument. Every header view and the tab setup below dereference it,
     * so the fragment must be created through newInstance.
     */
    private CommunityGameCat gameCat;
    private MagicIndicator magicIndicator;
    private ImageView gameBgView;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBarLayout;
    private GameDetailPagerAdapter pagerAdapter;


    public static CommunityGameDetailFragment newInstance(CommunityGameCat gameCat) {
        CommunityGameDetailFragment fragment = new CommunityGameDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("game_cat", gameCat);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.community_layout_fragment_game_detail;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            gameCat = arguments.getParcelable("game_cat");
        }
        appBarLayout = findView(R.id.app_bar_layout);
        collapsingToolbar = findView(R.id.collapsing_toolbar_layout);
        gameBgView = findView(R.id.iv_game_bg);
        gameIconView = findView(R.id.iv_game_icon);
        gameNameView = findView(R.id.tv_game_name);
        gameDescView = findView(R.id.tv_game_desc);
        toolbar = findView(R.id.appbar_layout_toolbar);
        // Pushes the toolbar down by the status-bar height so it is not drawn under the status bar
        // in the collapsing layout.
        BarUtils.addMarginTopEqualStatusBarHeight(toolbar);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        magicIndicator = findView(R.id.magic_indicator);
        viewPager = findView(R.id.vp_community_detail);
        // The collapsing layout's own title is blanked and its expanded title made transparent;
        // the visible title is set on the toolbar in onOffsetChanged instead.
        collapsingToolbar.setTitle("");
        collapsingToolbar.setCollapsedTitleTextColor(getResources().getColor(R.color.colorTextTitle));
        collapsingToolbar.setExpandedTitleColor(Color.TRANSPARENT);
        appBarLayout.addOnOffsetChangedListener(this::onOffsetChanged);
        // The adapter must be in place before initMagicIndicator runs, because the navigator reads
        // its count and page titles.
        pagerAdapter = new GameDetailPagerAdapter(getChildFragmentManager(), gameCat);
        viewPager.setAdapter(pagerAdapter);
        // Offscreen limit 1 is used when nav is missing or empty; otherwise every nav page is
        // kept alive, so switching tabs does not reload them. Example: 4 nav entries keep 4 pages
        // offscreen.
        if (ObjectUtils.isEmpty(gameCat.nav)) {
            viewPager.setOffscreenPageLimit(1);
        } else {
            viewPager.setOffscreenPageLimit(gameCat.nav.size());
        }
        ImageLoader.getInstance().load(this, gameIconView, gameCat.icon_image);
        ImageLoader.getInstance().load(this, gameBgView, gameCat.bg_image);

        Glide.with(this).load(gameCat.bg_image).into(gameBgView);

        gameDescView.setText(gameCat.sub_title);
        gameNameView.setText(gameCat.title);
        // The tab indicator is built only when nav has entries; otherwise it is hidden entirely.
        if (ObjectUtils.isNotEmpty(gameCat.nav)) {
            initMagicIndicator();
        } else {
            magicIndicator.setVisibility(View.GONE);
        }

    }

    private void onNavigationClick(View view) {
        finishPage();
    }

    /**
     * An offset of 0 means the app bar is fully expanded over the background image, so the white
     * back arrow is used and no title is shown. Any scroll away from that, e.g. an offset of -1,
     * switches to the dark arrow and puts the game title on the toolbar.
     */
    private void onOffsetChanged(AppBarLayout layout, int verticalOffset) {
        if (Math.abs(verticalOffset) == 0) {
            toolbar.setNavigationIcon(R.drawable.ic_left_white);
            collapsingToolbar.setTitle("");
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_left);
            toolbar.setTitleTextColor(getResources().getColor(R.color.colorTextTitle));
            toolbar.setTitle(gameCat.title);
        }
    }

    /**
     * Jumps to the given tab without animation, skipping setCurrentItem when it is already
     * current. It then always posts a TypeEvent of type 1, which makes each subscribed
     * StrategyArticleListFragment whose type is 1 scroll to the top and reload.
     */
    void selectPage(int index) {
        if (viewPager.getCurrentItem() != index) {
            viewPager.setCurrentItem(index, false);
        }
        EventBus.getDefault().post(new StrategyArticleListFragment.TypeEvent(1));
    }

    private void initMagicIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        // Adjust mode spreads the titles evenly across the navigator's width instead of letting
        // them scroll.
        commonNavigator.setAdjustMode(true);

        commonNavigator.setBackgroundColor(getResources().getColor(R.color.white));
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The tab count follows the pager adapter, so titles and pages stay one-to-one.
                return pagerAdapter.getCount();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                // The title text fades between the normal and selected colors as the pager
                // scrolls, and the selected title is also drawn bold.
                ColorTransitionPagerTitleView commonPagerTitleView = new ColorTransitionPagerTitleView(getHostContext()) {
                    @Override
                    public void onSelected(int index, int totalCount) {
                        super.onSelected(index, totalCount);
                        setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        super.onDeselected(index, totalCount);
                        setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }
                };
                commonPagerTitleView.setSelectedColor(getResources().getColor(R.color.colorPrimary));
                commonPagerTitleView.setNormalColor(getResources().getColor(R.color.colorTextPrimary));
                commonPagerTitleView.setTextSize(14);
                commonPagerTitleView.setText(pagerAdapter.getPageTitle(index));
                // Tapping a title jumps straight to its page without the swipe animation; the
                // indicator follows through the binding below.
                commonPagerTitleView.setOnClickListener(view -> onPageClick(index, view));
                return commonPagerTitleView;
            }

            private void onPageClick(int index, View view) {
                viewPager.setCurrentItem(index, false);
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setLineHeight(SizeUtils.dp2px(2.0F));
                // MODE_EXACTLY together with the 40dp width gives a fixed-width line under each title
                // rather than one stretched to the tab.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineWidth(UIUtil.dip2px(context, 40.0));
                indicator.setColors(getResources().getColor(R.color.colorPrimary));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Binds the indicator to the pager so that swipes move the underline and update the
        // selected title.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

}
