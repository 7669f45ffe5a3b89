/*
 * Runs a login authorization inside an SDK web view and reports the result. It builds the request
 * from the launching intent's "appid" extra and this app's name, package and icon, then starts the
 * view. On success, the raw JSON is posted on the app bus as a WifiLoginEvent. On failure, a toast
 * is shown. The activity finishes in both cases.
 */
package com.dorrezo.reader.ui.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.elbebex.sdk.utils.UIUtils;
import com.elbebex.sdk.core.AuthCallback;
import com.elbebex.sdk.openapi.WkH5AuthorView;
import com.elbebex.sdk.openapi.AuthApiFactory;
import com.elbebex.sdk.openapi.AuthParams;
import com.dorrezo.reader.R;
import com.dorrezo.reader.event.AppEventBus;
import com.dorrezo.reader.event.WifiLoginEvent;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.LogUtils;

public class WkAppNoInstalled extends Activity {

    /**
     * Assigned in createAuthView, which onCreate calls to build the content view.
     */
    WkH5AuthorView authorView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(createAuthView());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private View createAuthView() {
        authorView = AuthApiFactory.createAuthorView(this);
        AuthParams loginRequest = new AuthParams("login");
        // Comes straight from the "appid" extra; if the extra is absent the value is null.
        loginRequest.thirdAppId = getIntent().getStringExtra("appid");
        loginRequest.appName = getResources().getString(R.string.app_name);
        loginRequest.scope = "BASE";
        loginRequest.packageName = DeviceUtils.getAppPackageName();
        loginRequest.appIcon = "http://static.example/q/ic_launcher.png";
        authorView.start(loginRequest);

        authorView.setAuthorizationCallback(new AuthCallback() {
            @Override
            public void onSuccess(String json) {
                // The JSON is passed along unparsed on the event.
                WifiLoginEvent wifiLoginEvent = new WifiLoginEvent();
                wifiLoginEvent.json = json;
                LogUtils.getInstance().debug("wifi登录");
                AppEventBus.getInstance().post(wifiLoginEvent);
                WkAppNoInstalled.this.finish();
            }

            @Override
            public void onFailure(String json) {
                // The toast uses the application context because the activity finishes right
                // after.
                UIUtils.toast(WkAppNoInstalled.this.getApplication(), "授权失败");
                WkAppNoInstalled.this.finish();
            }
        });
        return authorView;
    }
}
