/*
 * Turns pages with no motion: a turn finishes as soon as it starts, and a frame drawn mid-turn
 * shows only the new page.
 */
package com.dorrezo.reader.ui.readV2.view.animation;

import android.graphics.Canvas;
import android.view.View;

/**
 * The new page replaces the old one at once.
 */
public class NonePageAnimation extends PageAnimation {

    public NonePageAnimation(int width, int height, View view, PageCallback callback) {
        super(width, height, view, callback);
    }

    @Override
    public void startAnim() {
        // Skips the scroller, so finishAnim runs at once.
        finishAnim();
    }

    @Override
    protected void drawMove(Canvas canvas) {
        canvas.drawBitmap(nextBitmap, 0, 0, null);
    }
}
