/*
 * Reads and writes the reader's display settings, such as brightness, text size, layout,
 * background and night mode, through PrefsManager under fixed keys. Nothing is cached here: each
 * getter asks PrefsManager on every call and passes a default value, and each setter writes
 * straight through.
 */
package com.dorrezo.reader.ui.readV2.settings;

import com.dorrezo.reader.utils.PrefsManager;

public class ReadSettings {
    private static ReadSettings instance;

    private ReadSettings(){}

    /**
     * Lazily creates the single instance with a check, a lock on the class and a second check, so
     * two threads that both see null still build only one object.
     */
    public static ReadSettings getInstance() {
        if (instance == null) {
            synchronized (ReadSettings.class) {
                if (instance == null) {
                    instance = new ReadSettings();
                }
            }
        }
        return instance;
    }

    /**
     * The second argument of each get call is the default value, for example brightness 40, text
     * size 18 and full screen true.
     */
    public int getBrightness(){return PrefsManager.getInstance().getInt3("read_brightness", 40);}

    public int getChineseMode() {return PrefsManager.getInstance().getInt3("chinese_mode", 1);}

    public boolean isLocalImageChosen() { return PrefsManager.getInstance().getBoolean3("ChooseLocalImage", false);};

    public boolean isFullScreen() { return PrefsManager.getInstance().getBoolean3("read_full_screen", true); }

    public int getLayoutType() { return PrefsManager.getInstance().getInt3("read_layout_type", 2);}

    public int getLineType() { return PrefsManager.getInstance().getInt3("read_line_type", 3); }

    public String getLocalImagePath() { return PrefsManager.getInstance().getString3("LocalImageFilePath", ""); }

    public int getBackgroundIndex() { return PrefsManager.getInstance().getInt3("read_bg1", 1); }

    public int getTextSize() { return PrefsManager.getInstance().getInt3("read_text_size", 18); }

    public int getTurnMode() { return PrefsManager.getInstance().getInt3("read_turn_mode1", 0); }

    public boolean isNightMode() { return PrefsManager.getInstance().getBoolean3("read_night_mode", false); }

    public boolean isSystemBrightness() { return PrefsManager.getInstance().getBoolean3("read_brightness_system", true); }

    /**
     * Each getter and its setter share one key string, so renaming a key in one place but not the
     * other breaks the round trip; turn mode and background index use the keys read_turn_mode1 and
     * read_bg1.
     */
    public void setLayoutType(int layoutType) {PrefsManager.getInstance().putInt2("read_layout_type", layoutType);}

    public void setLineType(int lineType) { PrefsManager.getInstance().putInt2("read_line_type", lineType);}

    public void setLocalImagePath(String path) {PrefsManager.getInstance().putString2("LocalImageFilePath", path); }

    public void setLocalImageChosen(boolean isChosen) { PrefsManager.getInstance().putBoolean3("ChooseLocalImage", isChosen);}

    public void setBrightness(int brightness){PrefsManager.getInstance().putInt2("read_brightness", brightness);}

    public void setChineseMode(int mode){PrefsManager.getInstance().putInt2("chinese_mode", mode);}

    public void setNightMode(boolean isNightMode) {PrefsManager.getInstance().putBoolean3("read_night_mode", isNightMode);}

    public void setBackgroundIndex(int index) {PrefsManager.getInstance().putInt2("read_bg1", index);}

    public void setSystemBrightness(boolean isSystem) { PrefsManager.getInstance().putBoolean3("read_brightness_system", isSystem);}

    public void setTextSize(int size){PrefsManager.getInstance().putInt2("read_text_size", size);}

    public void setTurnMode(int mode) {PrefsManager.getInstance().putInt2("read_turn_mode1", mode);}
}
