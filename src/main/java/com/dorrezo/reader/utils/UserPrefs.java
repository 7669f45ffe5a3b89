/*
 * Accessors for a few per-user values: an int kept in PrefsUtils' main file, and the login user id
 * and key kept in the separate user_login_info file.
 */
package com.dorrezo.reader.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrezo.reader.app.App;

public class UserPrefs {

    public static int getPocketKey() {
        return PrefsUtils.getInt2(App.getInstance(), "update_pocket_key", 0);
    }

    public static void setPocketKey(int key) {
        PrefsUtils.putInt(App.getInstance(), "update_pocket_key", key);
    }

    /**
     * 获取用户的userId
     *
     * @param context 上下文
     * @return String userId
     */
    public static String getUserId(Context context) {
        // Returns "" rather than null when the context is null or the key is absent. Mode 0 is
        // MODE_PRIVATE.
        String userId = "";

        if (context == null) {
            return userId;
        }

        SharedPreferences pref = context.getSharedPreferences("user_login_info", 0);
        if (pref == null) {
            return userId;
        }

        userId = pref.getString("user_id", "");
        return userId;

    }

    /**
     * Same lookup and empty-string fallbacks as getUserId, but for user_key.
     */
    public static String getUserKey(Context context) {
        String userKey = "";

        if (context == null) {
            return userKey;
        }

        SharedPreferences pref = context.getSharedPreferences("user_login_info", 0);
        if (pref == null) {
            return userKey;
        }

        userKey = pref.getString("user_key", "");
        return userKey;
    }

}
