// Stand-in for the Weibo SDK 3.x/4.x log helper (com.sina.weibo.sdk.utils; not in the served 11.11.1 AAR).
package com.sina.weibo.sdk.utils;

import android.util.Log;

public class LogUtil {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
