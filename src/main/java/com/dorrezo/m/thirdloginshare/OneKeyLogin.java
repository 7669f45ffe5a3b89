/*
 * Starts a third-party login with QQ, WeChat or Weibo for a host activity and reports to an
 * AuthListener. oneKeyAuthorize picks the platform. Each path first checks that the platform's app
 * is installed; if it is not, it shows a toast and calls authListener.onError(null). QQ gives the
 * listener's IUiListener to Tencent.login. The host must forward its activity result through
 * qqAuthorizeCallBack. WeChat only sends a SendAuth request here, and this class does not receive
 * its response.
 */
package com.dorrezo.m.thirdloginshare;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Starts QQ, WeChat or Weibo login for an activity. QQ results come back only through
 * qqAuthorizeCallBack.
 */
public class OneKeyLogin {

    public static void oneKeyAuthorize(Activity activity, Platform type, AuthListener authListener) {
        // Every Platform value has a case. A null type throws NullPointerException at the switch.
        switch (type) {
            case WEICHAT:
                weichatLogin(activity, authListener);
                break;
            case QQ:
                qqLogin(activity, authListener);
                break;
            case SINA_WEIBO:
                weiboLogin(activity, authListener);
                break;
        }
    }

    /**
     * A lock shared by all qqAuthorizeCallBack calls, so only one result at a time is handed to
     * the Tencent SDK.
     */
    private static final Object object = new Object();

    public static void qqAuthorizeCallBack(int requestCode, int resultCode, Intent data, AuthListener authListener) {
        // Any exception from the SDK call stops here, so the listener hears only what the SDK
        // passes to its IUiListener.
        try {
            synchronized (object) {
                Tencent.onActivityResultData(requestCode, resultCode, data, authListener.getQqIUiListener());
            }
        } catch (Exception e) {
        }
    }

    private static void qqLogin(Activity activity, AuthListener authListener) {
        // A new Tencent instance is created for each login from the configured QQ app id, the
        // application context and a provider authority string.
        Tencent mTencent = Tencent.createInstance(Constants.QQ.APP_ID, activity.getApplicationContext(), "com.dorrezo.reader.provider");
        // Without QQ installed, no login starts, and the listener gets onError with a null
        // argument.
        if (!mTencent.isQQInstalled(activity)) {
            Toast.makeText(activity, "亲，你还没有安装QQ客户端哦~", Toast.LENGTH_SHORT).show();
            authListener.onError(null);
            return;
        }
        // The scope string "all" is passed unchanged. The outcome reaches
        // authListener.getQqIUiListener() once the host forwards the result.
        mTencent.login(activity, "all", authListener.getQqIUiListener());
    }

    private static String readStream(InputStream is) {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            // Copies the stream one byte at a time until read returns -1, then decodes it with the
            // platform default charset. An IOException yields an empty string, and the stream is
            // not closed here.
            int i = is.read();
            while (i != -1) {
                bo.write(i);
                i = is.read();
            }
            return bo.toString();
        } catch (IOException e) {
            return "";
        }
    }

    private static void weichatLogin(Activity activity, AuthListener authListener) {
        // A new IWXAPI is created for each call with the WeChat app id; the third argument false
        // turns off signature checking.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, Constants.Weichat.APP_ID, false);
        if (!api.isWXAppInstalled()) {
            Toast.makeText(activity, "亲，你还没有安装微信客户端哦~", Toast.LENGTH_SHORT).show();
            authListener.onError(null);
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        // The scope and state are fixed strings. WeChat sends the state back with its response,
        // which lets a receiver match the reply to this request.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req);
    }

    /**
     * No Weibo SSO SDK is in the build: without the Weibo app the user sees a toast and the listener
     * gets onError(null); with it, the authorization ends as cancelled.
     */
    private static void weiboLogin(Activity activity, AuthListener authListener) {
        if (!PackageUtil.checkApkExist(activity, PackageUtil.WEIBO_PACKAGE)) {
            Toast.makeText(activity, "亲，你还没有安装微博客户端哦~", Toast.LENGTH_SHORT).show();
            authListener.onError(null);
            return;
        }
        authListener.onCancel();
    }

    /**
     * Forward of the host's onActivityResult for Weibo SSO; weiboLogin starts no SSO request, so
     * there is no result to hand on.
     */
    public static void weiboAuthorizeCallBack(int requestCode, int resultCode, Intent data) {
    }

    public static void getWeichatOpenId(String resp, AuthListener authListener) {
    }

    /**
     * 登录平台
     */
    public enum Platform {
        WEICHAT, QQ, SINA_WEIBO
    }
}
