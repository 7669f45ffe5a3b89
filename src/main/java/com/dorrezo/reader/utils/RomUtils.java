package com.dorrezo.reader.utils;

import android.os.Build;

public class RomUtils {

    /** Huawei's EMUI (Huawei and Honor phones). */
    public static boolean isEmui() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "honor".equalsIgnoreCase(Build.BRAND);
    }
}
