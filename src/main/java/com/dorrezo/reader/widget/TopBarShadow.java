/*
 * Displays a vertical three-color gradient, built from the shadow_gradient_color resources, as the
 * image of an ImageView that serves as the top bar's shadow.
 */
package com.dorrezo.reader.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dorrezo.reader.R;
import com.dorrezo.reader.utils.GradientUtils;

public class TopBarShadow extends ImageView {
    /**
     * The gradient is built once per instance by initShadow, and the null check keeps a second
     * call from rebuilding it.
     */
    Drawable shadowDrawable;

    public TopBarShadow(Context context) {
        super(context);
    }

    public TopBarShadow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopBarShadow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The two-argument constructor delegates here, so both attribute-taking constructors
        // install the gradient.
        initShadow();
    }

    private void initShadow() {
        if (shadowDrawable == null)
            shadowDrawable = GradientUtils.createVerticalGradient(ContextCompat.getColor(getContext(),
                            R.color.shadow_gradient_color1),
                    ContextCompat.getColor(getContext(), R.color.shadow_gradient_color2),
                    ContextCompat.getColor(getContext(), R.color.shadow_gradient_color3));
        setImageDrawable(shadowDrawable);
    }
}
