// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which no registry here serves:
// one title of a CommonNavigator, told when its page is selected and while it is scrolled to or away.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {

    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    /** Its page scrolls away; leavePercent goes from 0 to 1. */
    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    /** Its page scrolls in; enterPercent goes from 0 to 1. */
    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
