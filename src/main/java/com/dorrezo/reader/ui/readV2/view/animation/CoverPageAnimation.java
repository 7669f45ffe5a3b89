package com.dorrezo.reader.ui.readV2.view.animation;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * The page on top slides off (forward) or the previous page slides in over the current one
 * (backward), with a shadow at its edge.
 */
public class CoverPageAnimation extends AdPageAnimation {
    private final GradientDrawable shadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
            new int[]{0x66000000, Color.TRANSPARENT});

    public CoverPageAnimation(int width, int height, View view, PageCallback callback) {
        super(width, height, view, callback);
    }

    @Override
    protected void drawMove(Canvas canvas) {
        float dx = offset();
        int edge;
        if (direction == Direction.PRE) {
            canvas.drawBitmap(curBitmap, 0, 0, null);
            edge = (int) (dx - viewWidth) + viewWidth;
            canvas.drawBitmap(nextBitmap, dx - viewWidth, 0, null);
        } else {
            canvas.drawBitmap(nextBitmap, 0, 0, null);
            edge = (int) (viewWidth + Math.min(0, dx));
            canvas.drawBitmap(curBitmap, Math.min(0, dx), 0, null);
        }
        shadow.setBounds(edge, 0, edge + 30, viewHeight);
        shadow.draw(canvas);
    }
}
