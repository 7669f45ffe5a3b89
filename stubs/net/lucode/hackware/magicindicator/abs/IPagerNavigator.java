// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, served only from jcenter/JitPack):
// what a MagicIndicator shows; it gets the pager's scroll and selection.
package net.lucode.hackware.magicindicator.abs;

public interface IPagerNavigator {
    void onAttachToMagicIndicator();

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
