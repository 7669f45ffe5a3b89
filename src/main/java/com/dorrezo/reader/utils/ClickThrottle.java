/*
 * Reports a click as too fast when it comes less than 500 ms after the last accepted click, shared
 * app-wide.
 */
package com.dorrezo.reader.utils;

/**
 * 解决按钮点击过快的问题
 */
public class ClickThrottle {

    private static long lastClickTime;

    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 500) {
            return true;
        }
        // Only accepted clicks reset the window.
        lastClickTime = time;
        return false;
    }
}
