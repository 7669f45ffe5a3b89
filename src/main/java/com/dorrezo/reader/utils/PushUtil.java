package com.dorrezo.reader.utils;

import android.content.Context;

public class PushUtil {

    /** A push client id is bound to an account, so only a signed-in user binds one. */
    public static boolean canBindClient(Context context) {
        return UserSessionUtils.isLoggedIn(context);
    }

    /** The preference holding the client id last bound for the current user. */
    public static String getClientIdKey() {
        return "push_client_id_" + UserSessionUtils.getUserId();
    }
}
