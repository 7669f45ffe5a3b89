/*
 * Opens a QQ chat with a given number through a mqqwpa URI. openQQ returns 0 when the intent was
 * started, and -1 when QQ is missing or the start throws.
 */
package com.dorrezo.m.thirdloginshare;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.tencent.tauth.Tencent;

public class OpenQQChat {

    /**
     * A single instance created eagerly when the class loads; openQQ is static and does not use
     * it.
     */
    private static OpenQQChat ourInstance = new OpenQQChat();

    public static OpenQQChat getInstance() {
        return ourInstance;
    }

    private OpenQQChat() {
    }

    public static int openQQ(Activity activity, String uin, String friendId) {
        // The Tencent instance is used only for its isQQInstalled check.
        Tencent mTencent = Tencent.createInstance(Constants.QQ.APP_ID, activity);
        if (!mTencent.isQQInstalled(activity)) {
            Toast.makeText(activity, "亲，你还没有安装QQ客户端哦~", Toast.LENGTH_SHORT).show();
            return -1;
        }
        try {
            // uin goes into the query unchanged; friendId is not part of the URI.
            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + uin;
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            return -1;
        }
        return 0;
    }
}
