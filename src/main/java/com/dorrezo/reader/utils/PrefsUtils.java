/*
 * Reads and writes typed values in the shared-preferences file named by PREFS_NAME, plus a
 * separate file that holds a one-time recommendation flag. Methods taking a Context open the file
 * through it, while the App variants go through App.getInstance(). The short-named methods near
 * the end only forward to the numbered ones, so both sets share the same keys. Every write uses
 * commit, which blocks until the value is saved and returns whether it succeeded. Reading a key as
 * a different type than it was written with makes SharedPreferences throw ClassCastException.
 */
package com.dorrezo.reader.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.dorrezo.reader.app.App;

/**
 * SharedPreferences读写工具，采用键值对的方式存储数据
 */
public class PrefsUtils {
    /*
     * SharedPreferences文件名
     */
    public static String PREFS_NAME = "m.dorrezo.sp";

    /**
     * 获取boolean类型的常量值
     * 
     * @param context
     *            上下文
     * @param key
     *            常量key
     * @param defValue
     *            默认值
     * @return 常量值
     */
    public static boolean getBoolean2(Context context, String key, boolean defValue) {
        // MODE_PRIVATE limits the file to this app. A key that was never written returns defValue.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(key, defValue);
    }

    /**
     * 获取Application级别的boolean类型的常量值
     * 
     * @param key
     *            常量key
     * @return 常量值
     */
    public static boolean getAppBoolean(String key) {
        // Keys that were never written read as false.
        return getBoolean2(App.getInstance(), key, false);
    }

    // 判断是否为第一次有推荐项出现
    public static boolean isFirstRecommend(Context context) {
        // Uses its own file, not PREFS_NAME, so no other method here touches it. It reads true
        // until markRecommendShown stores false.
        SharedPreferences prefs = context.getSharedPreferences("isFirstRecommendBook", Context.MODE_PRIVATE);
        return prefs.getBoolean("recommend_status", true);
    }

    public static float getFloat2(Context context, String key, float defValue) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getFloat(key, defValue);
    }

    public static int getInt2(Context context, String key, int defValue) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getInt(key, defValue);
    }

    @Deprecated
    public static long getLong2(Context context, String key, long defValue) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getLong(key, defValue);
    }

    public static long getAppLong(String key, long defValue) {
        // Goes through the deprecated getLong2 with the App instance as context.
        return getLong2(App.getInstance(), key, defValue);
    }

    public static String getString2(Context context, String key) {
    	// Passes null as the default, so a missing key yields null. The read goes through App, and
    	// the given context is not used.
    	return getStringOrDefault(context, key, null);
    }

    @Deprecated
    public static String getStringOrDefault(Context context, String key, String value) {
    	// Ignores context and delegates to getAppString, so the value comes from the same file
    	// whichever context is passed.
    	return getAppString(key, value);
    }

    public static String getAppString(String key, String defValue) {
        // Without an App instance it returns the default and never opens preferences.
        if (App.getInstance() == null)
            return defValue;

        SharedPreferences settings = App.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString(key, defValue);
    }

    public static boolean putBoolean2(Context context, String key, boolean value) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public static boolean putFloat(Context context, String key, float value) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putFloat(key, value);
        return editor.commit();
    }

    public static boolean putInt(Context context, String key, int value) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    public static boolean putAppInt(String key, int value) {
        // Same write as putInt but through App, so callers need no context. The value lands in the
        // same file.
        SharedPreferences settings = App.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    @Deprecated
    public static boolean putLong(Context context, String key, long value) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    public static boolean putAppLong(String key, long value) {
        // Goes through the deprecated putLong with the App instance. A value stored here is read
        // back with getAppLong.
        return putLong(App.getInstance(), key, value);
    }

    @Deprecated
    public static boolean putString(Context context, String key, String value) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    public static boolean putAppString(String key, String value) {
        SharedPreferences settings = App.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    /*
     * 设置推荐项只出现一次
     */
    public static void markRecommendShown(Context context) {
        // Writes false to the separate recommendation file read by isFirstRecommend. The commit
        // result is discarded.
        SharedPreferences preferences = context.getSharedPreferences("isFirstRecommendBook", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putBoolean("recommend_status", false);
        editor.commit();
    }

    // The forms below are the ones most callers use; they read and write the same file.
    public static boolean getBoolean(Context context, String key, boolean defValue) {
        // Equivalent to getBoolean2: same file, same key, same default handling.
        return getBoolean2(context, key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return getInt2(context, key, defValue);
    }

    public static String getString(Context context, String key) {
        // Returns null, not an empty string, for a missing key, because getString2 passes null as
        // the default.
        return getString2(context, key);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        return putBoolean2(context, key, value);
    }

    public static boolean putString(String key, String value) {
        // Overloads the deprecated Context form but writes through App, so both land in
        // PREFS_NAME.
        return putAppString(key, value);
    }

    public static boolean put(String key, String value) {
        // Same as putString(String, String); both store into PREFS_NAME through putAppString.
        return putAppString(key, value);
    }

    /** The offline-cache switches are kept as "0"/"1" text, read back with getAppString. */
    public static boolean putAppBoolean(String key, String value) {
        // Despite the name, the value is written with putString, so reading this key with
        // getBoolean throws ClassCastException.
        return putAppString(key, value);
    }

}
