/*
 * A process-wide in-memory store of settings: integer-keyed slots hold numbers, cached display
 * metrics and share parameters, and a string map holds values namespaced by the current user id.
 * Numbers are stored as strings and parsed back on read, with -1 returned when a slot is empty.
 * Nothing is persisted; clear empties both stores.
 */
package com.dorrezo.reader.cache;

import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;

import com.dorrezo.reader.app.App;
import com.dorrezo.reader.share.SharePresenter;
import com.dorrezo.reader.utils.DensityUtils2;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.UserSessionUtils;

import java.util.HashMap;

public class AppConfig {

    /**
     * Created eagerly when the class loads, so getInstance hands back this object.
     */
    private static AppConfig instance = new AppConfig();
    // Slot 0 holds the display metrics, slot 1 the share parameters
    SparseArray<Object> values = new SparseArray<>();
    /**
     * Keys are stored as key + "_" + user id, so each user sees only the values written under
     * their own id.
     */
    HashMap<String, String> stringValues = new HashMap<>();

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        if (instance == null) {
            synchronized (AppConfig.class) {
                if (instance == null) {
                    instance = new AppConfig();
                }
            }
        }

        return instance;
    }

    public void clear() {
        if (values != null) {
            values.clear();
        }
        if (stringValues != null)
            stringValues.clear();
    }

    public void clearState() {
        // Removes only slot 1, the share parameters; the cached display metrics in slot 0 stay.
        values.remove(1);
    }

    public String getChannelId() {
        // Returns the fixed channel literal; the channel text file would be read only if that
        // literal were empty.
        return TextUtils.isEmpty("170050") ? DeviceUtils.readChannelText().replaceAll("\n", "") : "170050";
    }

    public int getInt(int key) {
        // putInt stores a string, so the value is parsed back. Calling this on slot 0 or 1 would
        // parse the stored object's toString and throw NumberFormatException.
        if (values.get(key) != null) {
            return Integer.parseInt(values.get(key).toString());
        }

        return -1;
    }

    public long getLong(int key) {
        if (values.get(key) != null) {
            // An empty stored string is treated like a missing slot, so both give -1.
            if (TextUtils.isEmpty(values.get(key).toString())) {
                return -1;
            }
            return Long.parseLong(values.get(key).toString());
        }

        return -1;
    }

    public DisplayMetrics getDisplayMetrics() {
        DisplayMetrics metrics;

        // Computed on the first call and cached in slot 0; later calls return that same object
        // until clear runs.
        if (values.get(0) == null) {
            metrics = DensityUtils2.getDisplayMetrics(App.getInstance());
            putDisplayMetrics(metrics);
        } else {
            metrics = (DisplayMetrics) values.get(0);
        }

        return metrics;
    }

    public String getString(String key) {
        // The key gets the user suffix first: with user id "7", getString("inviteCode_42") looks
        // up "inviteCode_42_7". It returns "" rather than null when that key is absent.
        if (stringValues != null && stringValues.containsKey(key + "_" + UserSessionUtils.getUserId())) {
            return stringValues.get(key + "_" + UserSessionUtils.getUserId());
        }

        return "";
    }

    public SharePresenter.ShareParams getState() {
        if (values.get(1) != null) {
            return (SharePresenter.ShareParams) values.get(1);
        }

        return null;
    }

    public void putInt(int key, int value) {
        // Ints, longs and the two object slots share one key space, so putInt(0, …) or putInt(1,
        // …) would overwrite the display metrics or share parameters.
        values.put(key, String.valueOf(value));
    }

    public void putLong(int key, long value) {
        values.put(key, String.valueOf(value));
    }

    public void putDisplayMetrics(DisplayMetrics metrics) {
        values.put(0, metrics);
    }

    public void setState(SharePresenter.ShareParams shareParam) {
        values.put(1, shareParam);
    }

    public void putString(String key, String value) {
        if (stringValues == null) {
            stringValues = new HashMap<>();
        }

        stringValues.put(key + "_" + UserSessionUtils.getUserId(), value);
    }

    /** The invite code the server gave for sharing this book, kept for the session; "" if none. */
    public String getInviteCode(String bookId) {
        return getString("inviteCode_" + bookId);
    }

    /**
     * Writes under the same composed key that getInviteCode reads, so the code is kept per book
     * and per user.
     */
    public void saveInviteCode(String bookId, String inviteCode) {
        putString("inviteCode_" + bookId, inviteCode);
    }
}
