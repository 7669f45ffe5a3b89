/*
 * Holds one lazily created instance that wraps the private "read_settings" preferences file and
 * reads or writes single keys in it. Each put opens its own editor and calls apply, so a read
 * right after a put sees the new value in memory while the disk write finishes later.
 */
package com.dorrezo.reader.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrezo.reader.app.App;

/** The reader's own settings (colours, page style, counts shown in the menu), in their own file. */
public class PrefsManager {
    private static PrefsManager instance;
    private final SharedPreferences prefs;

    private PrefsManager() {
        // Uses the App instance rather than a caller's context, so the singleton keeps no activity
        // alive.
        prefs = App.getInstance().getSharedPreferences("read_settings", Context.MODE_PRIVATE);
    }

    /**
     * synchronized stops two threads from each building an instance on first use.
     */
    public static synchronized PrefsManager getInstance() {
        if (instance == null) {
            instance = new PrefsManager();
        }
        return instance;
    }

    public boolean getBoolean3(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public float getFloat3(String key, float defValue) {
        return prefs.getFloat(key, defValue);
    }

    public int getInt3(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public String getString3(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putBoolean3(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putFloat2(String key, float value) {
        prefs.edit().putFloat(key, value).apply();
    }

    public void putInt2(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putString2(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
