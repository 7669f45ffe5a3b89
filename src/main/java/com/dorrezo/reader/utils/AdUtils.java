/*
 * A single shared instance answers every mode check by reading one boolean from the "teen_mode"
 * preferences on each call, so nothing is cached in memory. The password is stored only as an MD5
 * hash. Turning the mode on or off writes the flag and reports success at once. The current ad is
 * held only in memory.
 */
package com.dorrezo.reader.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrezo.reader.app.App;

/**
 * Teen mode, which also makes the reader "pure" (no ads, no promotions), and the ad now on
 * screen. Teen mode and its password are kept on the device.
 */
public class AdUtils {

    public interface TeenModeCallback {
        void onSuccess(boolean enabled);

        void onError(String message);
    }

    private static AdUtils instance;
    private Object currentAd;

    /**
     * Created on first use; synchronized so concurrent first calls still make only one instance.
     */
    public static synchronized AdUtils getInstance() {
        if (instance == null) {
            instance = new AdUtils();
        }
        return instance;
    }

    /**
     * Looked up on every call through the application instance, which must exist by then.
     */
    private SharedPreferences prefs() {
        return App.getInstance().getSharedPreferences("teen_mode", Context.MODE_PRIVATE);
    }

    public boolean isTeenagerMode() {
        return prefs().getBoolean("enabled", false);
    }

    public boolean isTeenagerModeEnabled() {
        return isTeenagerMode();
    }

    public boolean isPureMode() {
        return isTeenagerMode();
    }

    /**
     * These checks all read the same flag, so they are always equal.
     */
    public boolean isAdHidden() {
        return isTeenagerMode();
    }

    public boolean isAdRemoved() {
        return isTeenagerMode();
    }

    /** At least four digits. */
    public boolean isValidPassword(String password) {
        // "0123" and "98765" pass; "123" and "12a4" fail.
        return password != null && password.matches("\\d{4,}");
    }

    public void savePassword(String password) {
        // Only the hash is stored; apply() writes to disk in the background.
        prefs().edit().putString("password", Md5Utils.getInstance().md5String(password)).apply();
    }

    public boolean checkPassword(String password) {
        // Until a password is saved, the stored value is null, so every check fails.
        return password != null
                && Md5Utils.getInstance().md5String(password).equals(prefs().getString("password", null));
    }

    public void openTeenMode(TeenModeCallback callback) {
        prefs().edit().putBoolean("enabled", true).apply();
        // The callback runs at once on the calling thread; onError is never called here.
        callback.onSuccess(true);
    }

    public void closeTeenMode(TeenModeCallback callback) {
        prefs().edit().putBoolean("enabled", false).apply();
        callback.onSuccess(false);
    }

    public void setCurrentAd(Object ad) {
        // Passing null marks that no ad is showing.
        currentAd = ad;
    }

    /** Whether an ad is on screen now. */
    public boolean isActive() {
        return currentAd != null;
    }
}
