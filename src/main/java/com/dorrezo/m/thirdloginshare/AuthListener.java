package com.dorrezo.m.thirdloginshare;

import android.os.Bundle;

import com.google.gson.Gson;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * Result of a third-party login or share; callers override what they need. The QQ SDK reports
 * through getQqIUiListener(), which turns a login grant into a QQResponse for onSuccess.
 */
public class AuthListener {

    private IUiListener qqIUiListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            if (o instanceof JSONObject) {
                onSuccess(new Gson().fromJson(o.toString(), QQResponse.class));
            } else {
                onError(null);
            }
        }

        @Override
        public void onError(UiError uiError) {
            AuthListener.this.onError(null);
        }

        @Override
        public void onCancel() {
            AuthListener.this.onCancel();
        }

        @Override
        public void onWarning(int i) {
        }
    };

    public IUiListener getQqIUiListener() {
        return qqIUiListener;
    }

    public void setQqIUiListener(IUiListener qqIUiListener) {
        this.qqIUiListener = qqIUiListener;
    }

    public void onSuccess(Object result) {
    }

    public void onError(Exception e) {
    }

    public void onCancel() {
    }

    /** Weibo authorization granted: the token values. */
    public void onComplete(Bundle values) {
    }

    public void onWeiboException(WeiboException e) {
    }
}
