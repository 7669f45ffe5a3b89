/*
 * Stores the login token in preferences and returns it as an HTTP Authorization value; getToken
 * only delegates to getAuthorization.
 */
package com.dorrezo.reader.utils;

import android.text.TextUtils;

import com.dorrezo.reader.app.App;

public class TokenUtils {
    public static String getAuthorization(){

        if(TextUtils.isEmpty(PrefsUtils.getString2(App.getInstance().getApplicationContext(),"login_token"))){
            return "";
        }else {
            // E.g. a stored "abc" gives "Bearer abc", while a missing or empty token gives ""
            // above.
            return "Bearer "+PrefsUtils.getString2(App.getInstance().getApplicationContext(),"login_token");
        }
    }

    public static void saveToken(String token){
        PrefsUtils.putString(App.getInstance().getApplicationContext(),"login_token",token);
    }

    /** The stored login token as "Bearer <token>", or "" when signed out. */
    public static String getToken() {
        return getAuthorization();
    }
}
