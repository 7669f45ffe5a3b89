/*
 * Shares content to a QQ chat, QZone, a WeChat chat or the WeChat timeline. oneKeyShare dispatches
 * on Platform. Each path first asks PackageUtil whether the needed app is installed; if not, it
 * only shows a toast, and the listener gets no callback. The QQ and QZone paths read item.qq and
 * report through an anonymous IUiListener, while the WeChat paths read item.weichat and send a
 * SendMessageToWX request without calling the listener. In every path, a non-empty image file path
 * selects an image share; otherwise a link with title, summary and cover is shared.
 */
package com.dorrezo.m.thirdloginshare;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class OneKeyShare {
    public static byte[] bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 is ignored. The bitmap is not recycled here,
        // unlike OneUtil.bmpToByteArray with needRecycle true.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    public static void oneKeyShare(Activity activity, Platform type, ShareItem item, AuthListener authListener) {
        // Every Platform value has a case. A null type throws NullPointerException at the switch.
        switch (type) {
            case WEICHAT:
                weichatShare(activity, item, authListener);
                break;
            case QQ:
                qqShare(activity, item, authListener);
                break;
            case QQ_ZONE:
                qqZoneShare(activity, item, authListener);
                break;
            case FRIEND:
                friendShare(activity, item, authListener);
                break;
        }
    }

    private static void qqShare(Activity activity, ShareItem item, final AuthListener authListener) {
        // Unlike the QQ login path, a missing QQ app ends the call with only a toast and no
        // listener call.
        if (!PackageUtil.checkApkExist(activity, PackageUtil.QQ_PACKAGE)) {
            Toast.makeText(activity, "亲，你还没有安装QQ客户端哦~", Toast.LENGTH_SHORT).show();
            return;
        }
        ShareItem.QQ qq = item.qq;
        // No provider authority is passed here, unlike in OneKeyLogin.qqLogin.
        Tencent mTencent = Tencent.createInstance(Constants.QQ.APP_ID, activity.getApplicationContext());
        // A non-empty local image path takes priority. Only that image is sent, with an empty
        // appName, and the title, summary and link are left out.
        if (!TextUtils.isEmpty(qq.getImageFilePath())) {
            Bundle params = new Bundle();
            params.putString("imageLocalUrl", qq.getImageFilePath());
            params.putString("appName", "");
            params.putInt("req_type", 5);

            mTencent.shareToQQ(activity, params, new IUiListener() {
                @Override
                public void onCancel() {
                    authListener.onCancel();
                }

                @Override
                public void onComplete(Object o) {
                    // Success is reported as the fixed text "shareResult__qq success", not the
                    // SDK's result object. Any UiError is reduced to onError(null), and warnings
                    // are dropped.
                    authListener.onSuccess("shareResult__" + "qq success");
                }

                @Override
                public void onError(UiError uiError) {
                    authListener.onError(null);
                }

                @Override
                public void onWarning(int i) {

                }
            });
        } else {
            final Bundle params = new Bundle();
            params.putInt("req_type", 1);
            Log.d("OneKeyShare", "qq.getCoverUrl():" + qq.getCoverUrl());
            // The cover is optional: imageUrl is put only when the cover URL is non-empty. The
            // title, summary and target URL are put even when they are null.
            if (!TextUtils.isEmpty(qq.getCoverUrl())) {
                params.putString("imageUrl", qq.getCoverUrl());
            }
            params.putString("title", qq.getTitle());
            params.putString("summary", qq.getSummry());
            params.putString("targetUrl", qq.getActionUrl());
            mTencent.shareToQQ(activity, params, new IUiListener() {
                @Override
                public void onCancel() {
                    authListener.onCancel();
                }

                @Override
                public void onComplete(Object o) {
                    authListener.onSuccess("shareResult__" + "qq success");
                }

                @Override
                public void onError(UiError uiError) {
                    authListener.onError(null);
                }

                @Override
                public void onWarning(int i) {

                }
            });
        }

    }

    private static void qqZoneShare(Activity activity, ShareItem item, final AuthListener authListener) {
        if (!PackageUtil.checkApkExist(activity, PackageUtil.QQ_PACKAGE)) {
            Toast.makeText(activity, "亲，你还没有安装QQ客户端哦~", Toast.LENGTH_SHORT).show();
            return;
        }
        ShareItem.QQ qq = item.qq;
        Tencent mTencent = Tencent.createInstance(Constants.QQ.APP_ID, activity.getApplicationContext());
        Bundle params = new Bundle();
        // For QZone, the local image path goes into the imageUrl list with req_type 3 and an empty
        // summary. It is sent through publishToQzone rather than shareToQzone.
        if (!TextUtils.isEmpty(qq.getImageFilePath())) {
            ArrayList<String> remoteUrl = new ArrayList<>();
            remoteUrl.add(qq.getImageFilePath());
            params.putInt("req_type", 3);
            params.putString("summary", "");
            params.putStringArrayList("imageUrl", remoteUrl);
            mTencent.publishToQzone(activity, params, new IUiListener() {
                @Override
                public void onCancel() {
                    authListener.onCancel();
                }

                @Override
                public void onComplete(Object o) {
                    // The image post reports "shareResult__qq success", the same text as a QQ chat
                    // share. Only the link branch below reports "qqZone success".
                    authListener.onSuccess("shareResult__" + "qq success");
                }

                @Override
                public void onError(UiError uiError) {
                    authListener.onError(null);
                }

                @Override
                public void onWarning(int i) {

                }
            });
        } else {
            params.putInt("req_type", 1);
            params.putString("title", qq.getTitle());
            params.putString("summary", qq.getSummry());
            params.putString("targetUrl", qq.getActionUrl());

            // imageUrl is always put, as an empty list when there is no cover URL.
            ArrayList<String> remoteUrl = new ArrayList<>();
            if (!TextUtils.isEmpty(qq.getCoverUrl())) {
                remoteUrl.add(qq.getCoverUrl());
            }
            params.putStringArrayList("imageUrl", remoteUrl);
            mTencent.shareToQzone(activity, params, new IUiListener() {
                @Override
                public void onCancel() {
                    authListener.onCancel();
                }

                @Override
                public void onComplete(Object o) {
                    authListener.onSuccess("shareResult__" + "qqZone success");
                }

                @Override
                public void onError(UiError uiError) {
                    authListener.onError(null);
                }

                @Override
                public void onWarning(int i) {

                }
            });
        }


    }

    private static void weichatShare(Activity activity, ShareItem item, AuthListener listener) {
        if (!PackageUtil.checkApkExist(activity, PackageUtil.WEICHAT_PACKAGE)) {
            Toast.makeText(activity, "亲，你还没有安装微信客户端哦~", Toast.LENGTH_SHORT).show();
            return;
        }

        // item.weichat is read without a null check. The listener passed in is never called in
        // this method, so WeChat's reply is not reported here.
        ShareItem.Weichat weichat = item.weichat;
        if (!TextUtils.isEmpty(weichat.getImageFilePath())) {
            WXImageObject imgObj = new WXImageObject();
            // The image is referenced by its file path, not sent as bytes.
            imgObj.imagePath = weichat.getImageFilePath();

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction joins the content kind with the current time in milliseconds; a time
            // of 12345 gives "image12345". Two sends in the same millisecond get the same value.
            req.transaction = "image" + String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // WXSceneSession sends to a chat. friendShare builds the same request but uses
            // WXSceneTimeline.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            WXAPIFactory.createWXAPI(activity, Constants.Weichat.APP_ID, false).sendReq(req);
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            // The page link, title, description and thumbnail bytes all come from item.weichat.
            webpage.webpageUrl = weichat.getWebpageUrl();
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = weichat.getTitle();
            msg.description = weichat.getDescription();
            msg.thumbData = weichat.getThumbData();
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "webpage" + String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            // A fresh IWXAPI with signature checking off is created for each send.
            WXAPIFactory.createWXAPI(activity, Constants.Weichat.APP_ID, false).sendReq(req);
        }
    }

    /**
     * Builds exactly the same image or webpage request as weichatShare; only the scene differs. As
     * there, a missing WeChat app gets a toast, and the listener is never called.
     */
    private static void friendShare(Activity activity, ShareItem item, AuthListener listener) {
        if (!PackageUtil.checkApkExist(activity, PackageUtil.WEICHAT_PACKAGE)) {
            Toast.makeText(activity, "亲，你还没有安装微信客户端哦~", Toast.LENGTH_SHORT).show();
            return;
        }

        ShareItem.Weichat weichat = item.weichat;
        if (!TextUtils.isEmpty(weichat.getImageFilePath())) {
            WXImageObject imgObj = new WXImageObject();
            imgObj.imagePath = weichat.getImageFilePath();

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "image" + String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // The timeline scene is the one difference from weichatShare's image branch.
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            WXAPIFactory.createWXAPI(activity, Constants.Weichat.APP_ID, false).sendReq(req);
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = weichat.getWebpageUrl();
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = weichat.getTitle();
            msg.description = weichat.getDescription();
            msg.thumbData = weichat.getThumbData();
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "webpage" + String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            WXAPIFactory.createWXAPI(activity, Constants.Weichat.APP_ID, false).sendReq(req);
        }
    }

    public enum Platform {
        WEICHAT, QQ, QQ_ZONE, FRIEND
    }

}
