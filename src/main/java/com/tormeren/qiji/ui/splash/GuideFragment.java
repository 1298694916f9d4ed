/*
 * Hosts the guide pages in a ViewPager with a dot indicator. The pager gets a GuideAdapter, and
 * the indicator gets one circle per adapter page. Tapping a dot scrolls the pager to that page,
 * and ViewPagerHelper moves the indicator when the user swipes. SplashUtils.setup is applied to
 * the activity in onCreate, before the view exists.
 */
package com.tormeren.qiji.ui.splash;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.SizeUtils;
import com.tormeren.base.common.FZFragment;
import com.tormeren.qiji.R;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

public class GuideFragment extends FZFragment {

    private ViewPager guidePager;
    private MagicIndicator indicator;
    private GuideAdapter adapter;

    public static GuideFragment newInstance() {
        return new GuideFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_layout_fragment_guide;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SplashUtils.setup(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        guidePager = findView(R.id.vp_guide);
        indicator = findView(R.id.magic_indicator);
        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        adapter = new GuideAdapter(getChildFragmentManager());
        guidePager.setAdapter(adapter);
        initIndicator();
    }

    private void initIndicator() {
        CircleNavigator navigator = new CircleNavigator(activity);
        navigator.setSelectedCircleColor(Color.parseColor("#FF0074FF"));
        navigator.setNormalCircleColor(Color.parseColor("#FF868788"));
        // 6dp between the dots, in pixels.
        navigator.setCircleSpacing(SizeUtils.dp2px(6));
        // The dot count is read once from the adapter, so the indicator has to be built after
        // setAdapter, and it will not follow later changes to the page count.
        navigator.setCircleCount(adapter.getCount());
        navigator.setCircleClickListener(this::scrollToPage);
        indicator.setNavigator(navigator);
        // Binding forwards the pager's scroll and page events to the indicator, so swipes and dot
        // taps stay in sync.
        ViewPagerHelper.bind(indicator, guidePager);
    }

    private void scrollToPage(int i) {
        // The true argument makes the jump animate instead of switching pages instantly.
        guidePager.setCurrentItem(i, true);
    }
}
