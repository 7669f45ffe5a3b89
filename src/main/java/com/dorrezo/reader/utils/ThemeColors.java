/*
 * Singleton with one diagnostic method. It logs the RGB parts of a fixed accent colour and of a
 * blend of two fixed theme colours.
 */
package com.dorrezo.reader.utils;

import android.graphics.Color;
import android.support.v4.graphics.ColorUtils;

public class ThemeColors {

    /**
     * Created eagerly at class load, so getInstance needs no locking.
     */
    private final static ThemeColors INSTANCE = new ThemeColors();

    private ThemeColors() {

    }

    public static ThemeColors getInstance() {
        return INSTANCE;
    }

    public void logThemeColors() {
        int oldTheme = Color.parseColor("#366174");
        int newTheme = Color.parseColor("#CEE4EE");
        int accentColor = Color.parseColor("#A8C3CF");


        int oldRed = Color.red(accentColor);
        int oldGreen = Color.green(accentColor);
        int oldBlue = Color.blue(accentColor);
        LogUtils.getInstance().log("r=" + oldRed + ";g=" + oldGreen + ";b=" + oldBlue);

        // blendARGB with ratio 0.25 takes 75% of newTheme and 25% of oldTheme in each channel.
        int mixedColor = ColorUtils.blendARGB(newTheme, oldTheme, 0.25f);

        int newRed = Color.red(mixedColor);
        int newGreen = Color.green(mixedColor);
        int newBlue = Color.blue(mixedColor);
        LogUtils.getInstance().log("new ------ r=" + newRed + ";g=" + newGreen + ";b=" + newBlue);
    }
}
