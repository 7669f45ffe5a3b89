/*
 * Writes and clears a Weibo grant in one private preferences file; a null context, or a null token
 * when writing, makes the call do nothing.
 */
package com.dorrezo.m.thirdloginshare;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/** Keeps the Weibo grant (uid and token) in the app's preferences. */
public class WeiboAccessTokenKeeper {
    private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        if (context == null || token == null) {
            return;
        }
        // apply saves in the background; a null uid or token removes that key instead of storing
        // it.
        prefs(context).edit()
                .putString("uid", token.getUid())
                .putString("access_token", token.getToken())
                .apply();
    }

    public static void clear(Context context) {
        if (context != null) {
            // Empties the whole file, not only the two keys written above.
            prefs(context).edit().clear().apply();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
