/*
 * Image view that shows a vertical three-colour gradient built from the topbar_line start, center
 * and end colours. The drawable is created lazily and reused. Only the two- and three-argument
 * constructors call updateDrawable, so a view built with just a Context shows no line.
 */
package com.dorrezo.reader.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dorrezo.reader.R;
import com.dorrezo.reader.utils.GradientUtils;

public class TopBarLine extends ImageView {
    public TopBarLine(Context context) {

        super(context);
    }

    public TopBarLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopBarLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateDrawable();
    }


    Drawable lineDrawable;

    private void updateDrawable() {
        // The null check keeps the gradient from being rebuilt if updateDrawable runs again.
        if (lineDrawable == null) {

            lineDrawable = GradientUtils.
                    createVerticalGradient(
                            ContextCompat.getColor(getContext(), R.color.topbar_line_start_color)
                            , ContextCompat.getColor(getContext(), R.color.topbar_line_center_color)
                            , ContextCompat.getColor(getContext(), R.color.topbar_line_end_color));
        }
        setImageDrawable(lineDrawable);
    }
}
