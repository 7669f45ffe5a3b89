/*
 * Draws a horizontal slide in which the current and next page bitmaps stay one view width apart
 * and move by the same offset.
 */
package com.dorrezo.reader.ui.readV2.view.animation;

import android.graphics.Canvas;
import android.view.View;

/**
 * Both pages move together, side by side, as on a strip.
 */
public class ScrollPageAnimation extends AdPageAnimation {

    public ScrollPageAnimation(int width, int height, View view, PageCallback callback) {
        super(width, height, view, callback);
    }

    @Override
    protected void drawMove(Canvas canvas) {
        float dx = offset();
        // Going back, the incoming page sits one width to the left; with width 1080 and dx 300 it
        // is drawn at -780, so its right edge meets the current page at 300.
        if (direction == Direction.PRE) {
            canvas.drawBitmap(nextBitmap, dx - viewWidth, 0, null);
            canvas.drawBitmap(curBitmap, dx, 0, null);
        } else {
            canvas.drawBitmap(curBitmap, dx, 0, null);
            canvas.drawBitmap(nextBitmap, dx + viewWidth, 0, null);
        }
    }
}
