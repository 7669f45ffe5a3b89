// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, served only from jcenter/JitPack):
// the mark under the titles; gets the titles' bounds and follows the pager.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPositionDataProvide(List<Rect> titleBounds);
}
