// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which no registry here serves:
// a View that MagicIndicator shows and tells of the pager's page changes.
package net.lucode.hackware.magicindicator.abs;

public interface IPagerNavigator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /** Called once the navigator is shown in a MagicIndicator. */
    void onAttachToMagicIndicator();

    void onDetachFromMagicIndicator();
}
