/*
 * Centres a left compound drawable and the text together across the view width by shifting the
 * canvas before the normal text drawing.
 */
package com.dorrezo.reader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * <pre>
 *     desc   : 可实现居中展示的TextView
 * </pre>
 */
public class DrawableCenterTextView extends TextView{
    public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableCenterTextView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Drawable[] drawables = getCompoundDrawables();
        // Only a left drawable triggers the shift; without one the text draws unchanged.
        if (drawables != null) {
            Drawable leftDrawable = drawables[0];
            if (leftDrawable != null) {
                // The whole text is measured as one line. E.g. width 300, text 100, drawable 24
                // plus padding 8: the body is 132 wide and is shifted right by 84.
                float textWidth = getPaint().measureText(getText().toString());
                int drawablePadding = getCompoundDrawablePadding();
                int drawableWidthWithPadding = leftDrawable.getIntrinsicWidth() + drawablePadding;

                float bodyWidth = textWidth + drawableWidthWithPadding;
                canvas.translate((getWidth() - bodyWidth) / 2, 0);
            }
        }

        super.onDraw(canvas);

    }
}
