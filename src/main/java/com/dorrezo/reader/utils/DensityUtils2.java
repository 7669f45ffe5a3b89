/*
 * Converts dp values to pixels through the display density, and reports screen dimensions either
 * from the resources' DisplayMetrics or, for the full physical size, from the default display of
 * the WindowManager. dp2px, dip2px and toPx all delegate to dpToPx, so rounding is identical
 * whichever name a caller uses.
 */
package com.dorrezo.reader.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DensityUtils2 {

    /** dp to whole pixels, rounded to the nearest. */
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncation rounds positive values to nearest, e.g. 10 dp at density
        // 2.625 gives 26.75, then 26; negative values round toward zero instead.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int toPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        // widthPixels follows the current orientation, so width and height swap on rotation.
        return getDisplayMetrics(context).widthPixels;
    }

    /** The height apps may draw in, without the navigation bar. */
    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    public static int getDisplayHeight(Context context) {
        return getScreenHeight(context);
    }

    /** Width and height of the whole screen, system bars included. */
    public static int[] getRealScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getRealSize(size);
        // Index 0 holds the width and index 1 the height.
        return new int[]{size.x, size.y};
    }
}
