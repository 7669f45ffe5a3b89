/*
 * Keeps one shared custom reading color theme: a background color and a font color, each stored as
 * an HSV triple plus a progress value that shifts it toward black or white. The instance loads all
 * values from preferences when the class is first used. Setters change only memory, and the
 * matching save method writes a value back, so a change is lost unless it is saved. The mid and
 * light colors mix the shifted background and font colors.
 */
package com.dorrezo.reader.ui.readV2.page;

import android.graphics.Color;
import android.support.v4.graphics.ColorUtils;

import com.dorrezo.reader.utils.PrefsManager;

/**
 * 渐变色主题
 */

public class ReadColorTheme {

    /**
     * Created eagerly, so the preferences are read once at class load; call loadSettings to read
     * them again.
     */
    private static final ReadColorTheme instance = new ReadColorTheme();
    // 默认不显示
    public boolean useCustom = false;

    private float[] backgroundHsv;
    private float[] fontHsv;

    private int fontProgress;
    private int backgroundProgress;

    private ReadColorTheme() {
        loadSettings();
    }

    public static ReadColorTheme getInstance() {
        return instance;
    }

    /**
     * Progress 50 keeps the color unchanged. Below 50 the color mixes toward black, and above 50
     * toward white, by the distance from 50 divided by 50. For example, 25 gives a 0.5 mix with
     * black and 100 gives pure white, so values from 0 to 100 keep the ratio within 0 to 1.
     */
    private int blendWithProgress(int progress, int color) {
        if (progress == 50) return color;
        if (progress < 50) {
            return ColorUtils.blendARGB(color, Color.BLACK, (50 - progress) / 50f);
        } else {
            return ColorUtils.blendARGB(color, Color.WHITE, (progress - 50) / 50f);
        }
    }

    /**
     * Returns the stored array itself, so writes by the caller change the theme without a setter.
     */
    public float[] getBackgroundHsv() {
        return backgroundHsv;
    }

    public int getBackgroundColor() {
        return blendWithProgress(getBackgroundProgress(), Color.HSVToColor(backgroundHsv));
    }

    public int getBackgroundProgress() {
        return backgroundProgress;
    }

    public int getFontColor() {
        return blendWithProgress(getFontProgress(), Color.HSVToColor(fontHsv));
    }

    public float[] getFontHsv() {
        return fontHsv;
    }

    public int getFontProgress() {
        return fontProgress;
    }

    public int getMidColor() {
        return ColorUtils.blendARGB(getBackgroundColor(), getFontColor(), 0.5f);
    }

    /**
     * Goes a quarter of the way from the background toward the font color, where getMidColor goes
     * halfway.
     */
    public int getLightColor() {
        return ColorUtils.blendARGB(getBackgroundColor(), getFontColor(), 0.25f);
    }

    public void loadSettings() {
        useCustom = readUseCustom();
        backgroundHsv = readBackgroundHsv();
        fontHsv = readFontHsv();
        backgroundProgress = readBackgroundProgress();
        fontProgress = readFontProgress();
    }

    public float[] readBackgroundHsv() {
        // Elements are in hue, saturation, value order, as Color.HSVToColor expects; the second
        // arguments are the defaults.
        return new float[] {
                PrefsManager.getInstance().getFloat3("saveBackgroundColorH", 259),
                PrefsManager.getInstance().getFloat3("saveBackgroundColorS", 0.31f),
                PrefsManager.getInstance().getFloat3("saveBackgroundColorV", 1f)
        };
    }

    public int readBackgroundProgress() {
        return PrefsManager.getInstance().getInt3("saveBackgroundColorProgress", 50);
    }

    public float[] readFontHsv() {
        return new float[] {
                PrefsManager.getInstance().getFloat3("saveFontColorH", 63),
                PrefsManager.getInstance().getFloat3("saveFontColorS", 1f),
                PrefsManager.getInstance().getFloat3("saveFontColorV", 0.13f)
        };
    }

    public int readFontProgress() {
        return PrefsManager.getInstance().getInt3("saveFontColorProgress", 50);
    }

    public boolean readUseCustom() {
        return PrefsManager.getInstance().getBoolean3("isUseCustom", false);
    }

    public void saveBackgroundHsv() {
        PrefsManager.getInstance().putFloat2("saveBackgroundColorH", backgroundHsv[0]);
        PrefsManager.getInstance().putFloat2("saveBackgroundColorS", backgroundHsv[1]);
        PrefsManager.getInstance().putFloat2("saveBackgroundColorV", backgroundHsv[2]);
    }

    public void saveBackgroundProgress() {
        PrefsManager.getInstance().putInt2("saveBackgroundColorProgress", backgroundProgress);
    }

    public void saveFontHsv() {
        PrefsManager.getInstance().putFloat2("saveFontColorH", fontHsv[0]);
        PrefsManager.getInstance().putFloat2("saveFontColorS", fontHsv[1]);
        PrefsManager.getInstance().putFloat2("saveFontColorV", fontHsv[2]);
    }

    public void saveFontProgress() {
        PrefsManager.getInstance().putInt2("saveFontColorProgress", fontProgress);
    }

    /**
     * Writes only the preference; the useCustom field keeps its value until it is set directly or
     * loadSettings runs.
     */
    public void saveUseCustom(boolean useCustom) {
        PrefsManager.getInstance().putBoolean3("isUseCustom", useCustom);
    }

    /**
     * Keeps the caller's array reference, not a copy, and nothing is saved until saveBackgroundHsv
     * runs.
     */
    public void setBackgroundHsv(float[] hsv) {
        this.backgroundHsv = hsv;
    }

    public void setBackgroundProgress(int progress) {
        this.backgroundProgress = progress;
    }

    public void setFontHsv(float[] hsv) {
        this.fontHsv = hsv;
    }

    public void setFontProgress(int progress) {
        this.fontProgress = progress;
    }
}
