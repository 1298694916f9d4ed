// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which no registry here serves:
// the mark that a CommonNavigator draws over its titles to show the current page.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

import java.util.List;

public interface IPagerIndicator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /** The title views, laid out in the same frame as the indicator. */
    void setTitleViews(List<View> titleViews);
}
