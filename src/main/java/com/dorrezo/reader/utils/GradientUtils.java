/*
 * Builds linear GradientDrawables from colour ints: a two-colour left-to-right gradient and a
 * three-colour top-to-bottom gradient.
 */
package com.dorrezo.reader.utils;

import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;

public class GradientUtils {

    public static GradientDrawable createHorizontalGradient(@ColorInt int startColor, @ColorInt int endColor) {
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{startColor, endColor});
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        return gradientDrawable;
    }

    /**
     * Without explicit positions GradientDrawable spreads the colours evenly, so midColor sits
     * halfway down. Each call returns a new drawable, which callers can change without affecting
     * others.
     */
    public static GradientDrawable createVerticalGradient(@ColorInt int topColor, @ColorInt int midColor, @ColorInt int  bottomColor) {
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{topColor, midColor, bottomColor});
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        return gradientDrawable;
    }
}
