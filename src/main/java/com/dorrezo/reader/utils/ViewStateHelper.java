/*
 * Keeps one base alpha per view and derives the pressed and disabled alphas from it, so repeated
 * state changes never compound the dimming; callers pass the view on each change.
 */
package com.dorrezo.reader.utils;

import android.util.AttributeSet;
import android.view.View;

/** Dims a view while it is pressed or disabled, relative to the alpha its XML gives it. */
public class ViewStateHelper {
    private static final float PRESSED_FACTOR = 0.6f;
    private static final float DISABLED_FACTOR = 0.4f;
    private final float normalAlpha;

    public ViewStateHelper(View view, AttributeSet attrs) {
        // Without attributes, or without an alpha attribute, the view's current alpha is the base.
        // Example: base 1.0 gives 0.6 pressed and 0.4 disabled.
        normalAlpha = attrs == null ? view.getAlpha()
                : attrs.getAttributeFloatValue("http://schemas.android.com/apk/res/android", "alpha", view.getAlpha());
    }

    public void onPressedChanged(View view, boolean pressed) {
        // A disabled view keeps its disabled alpha while pressed.
        if (view.isEnabled()) {
            view.setAlpha(pressed ? normalAlpha * PRESSED_FACTOR : normalAlpha);
        }
    }

    public void onEnabledChanged(View view, boolean enabled) {
        view.setAlpha(enabled ? normalAlpha : normalAlpha * DISABLED_FACTOR);
    }
}
