/*
 * Tests whether an app is installed by asking the PackageManager for its application info.
 * Constants hold the WeChat, QQ, QZone and Weibo package names used by the share and login code.
 */
package com.dorrezo.m.thirdloginshare;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtil {

    public static final String WEICHAT_PACKAGE = "com.tencent.mm";
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String QQ_ZONE_PACKAGE = "com.qzone";
    public static final String WEIBO_PACKAGE = "com.sina.weibo";

    /**
     * check apk is install
     *
     * @param packageName :eg. com.tencent.mobileqq
     */
    public static boolean checkApkExist(Context context, String packageName) {
        // Null or empty names return false without asking the PackageManager.
        if (packageName == null || "".equals(packageName)) {
            return false;
        }
        try {
            // Only whether the lookup succeeds matters; the returned ApplicationInfo is discarded.
            // NameNotFoundException means the package is not installed.
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
