package com.dorrezo.reader.utils;

public class SessionManager {

    /** Notes when the server last bound this device's push client id to the signed-in user. */
    public static void onPushBound() {
        PrefsUtils.putAppLong("push_bound_time_" + UserSessionUtils.getUserId(), System.currentTimeMillis() / 1000);
    }
}
