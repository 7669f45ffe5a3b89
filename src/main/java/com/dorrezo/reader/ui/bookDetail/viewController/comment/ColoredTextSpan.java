/*
 * Replaces a run of spanned characters with a fixed string drawn in its own color: getSize reports
 * that string's width to the layout, and draw paints it at the span's start position on the text
 * baseline.
 */
package com.dorrezo.reader.ui.bookDetail.viewController.comment;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.style.ReplacementSpan;

public class ColoredTextSpan extends ReplacementSpan {
    private String text;
    private final Paint paint;
    private int width;

    public ColoredTextSpan(String text, Paint paint, int color) {
        this.text = text;
        // Copies the given paint, so setting the color here leaves the caller's paint unchanged.
        this.paint = new Paint(paint);
        this.paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        canvas.drawText(this.text, x, y, this.paint);
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end,
                       @Nullable Paint.FontMetricsInt fm) {
        width = (int) paint.measureText(this.text, 0, this.text.length());
        return width;
    }
}
