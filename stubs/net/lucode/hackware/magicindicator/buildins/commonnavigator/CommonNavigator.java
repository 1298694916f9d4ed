// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which no registry here serves:
// a row of titles from a CommonNavigatorAdapter, with its indicator drawn over them; in adjust
// mode the titles share the width, else they keep their own width and the row scrolls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

public class CommonNavigator extends FrameLayout implements IPagerNavigator {

    private final List<View> titleViews = new ArrayList<>();
    private CommonNavigatorAdapter adapter;
    private IPagerIndicator indicator;
    private boolean adjustMode;
    private boolean attached;
    private int selected;

    public CommonNavigator(Context context) {
        super(context);
    }

    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        this.adapter = adapter;
        if (attached) {
            build();
        }
    }

    private void build() {
        removeAllViews();
        titleViews.clear();
        indicator = null;
        if (adapter == null) {
            return;
        }
        Context context = getContext();
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        scroll.setFillViewport(true);
        scroll.setHorizontalScrollBarEnabled(false);
        FrameLayout strip = new FrameLayout(context);
        scroll.addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        LinearLayout titles = new LinearLayout(context);
        strip.addView(titles, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        for (int i = 0; i < adapter.getCount(); i++) {
            View title = (View) adapter.getTitleView(context, i);
            titles.addView(title, adjustMode
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            titleViews.add(title);
        }
        indicator = adapter.getIndicator(context);
        if (indicator instanceof View) {
            indicator.setTitleViews(titleViews);
            strip.addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        onPageSelected(Math.min(selected, Math.max(0, titleViews.size() - 1)));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int count = titleViews.size();
        // Leave and enter go only to the title at position and the next one, always with
        // leftToRight true, whereas the library's navigator works out the scroll direction from
        // the change in offset.
        if (position >= 0 && position < count && positionOffset > 0 && position + 1 < count) {
            ((IPagerTitleView) titleViews.get(position)).onLeave(position, count, positionOffset, true);
            ((IPagerTitleView) titleViews.get(position + 1)).onEnter(position + 1, count, positionOffset, true);
        }
        // The scroll row is never moved to keep the current title in view, unlike the library's
        // navigator, which scrolls its title row along with the pager.
        if (indicator != null) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        selected = position;
        int count = titleViews.size();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = (IPagerTitleView) titleViews.get(i);
            if (i == position) {
                title.onSelected(i, count);
            } else {
                title.onDeselected(i, count);
            }
        }
        if (indicator != null) {
            indicator.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (indicator != null) {
            indicator.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onAttachToMagicIndicator() {
        attached = true;
        build();
    }

    @Override
    public void onDetachFromMagicIndicator() {
        attached = false;
    }
}
