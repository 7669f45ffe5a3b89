/*
 * onCreate uses the view from createAuthorView as the whole screen. createAuthorView fills
 * AuthParams from the "appid" extra, the app's name and package, a fixed icon URL and the "BASE"
 * scope, starts the view, and then attaches the callback. On success the posted TextHolder carries
 * the returned code. On failure no text is assigned and the failure message is not passed on.
 */
package com.dorrezo.reader.ui.login.v2;

import android.os.Bundle;
import android.view.View;

import com.elbebex.sdk.core.AuthCallback;
import com.elbebex.sdk.openapi.WkH5AuthorView;
import com.elbebex.sdk.openapi.AuthApiFactory;
import com.elbebex.sdk.openapi.AuthParams;
import com.dorrezo.reader.R;
import com.dorrezo.reader.event.AppEventBus;
import com.dorrezo.reader.event.TextHolder;
import com.dorrezo.reader.ui.common.BaseActivity;
import com.dorrezo.reader.utils.DeviceUtils;

/**
 * Hosts a web authorization view. Either outcome posts a TextHolder on AppEventBus and then
 * finishes the activity.
 */
public class WkAppNoInstalled extends BaseActivity {
    /**
     * Set once in createAuthorView and kept for the life of the activity.
     */
    WkH5AuthorView authorView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(createAuthorView());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private View createAuthorView()
    {
        authorView = AuthApiFactory.createAuthorView(this);
        AuthParams authParams = new AuthParams("login");

        // Comes from the launching Intent; null if the caller did not supply "appid".
        authParams.thirdAppId = getIntent().getStringExtra("appid");
        authParams.appName = getResources().getString(R.string.app_name);
        authParams.scope = "BASE";
        authParams.packageName = DeviceUtils.getAppPackageName();
        authParams.appIcon  = "http://cdn.example/q/ic_launcher.png";
        authorView.start(authParams);

        authorView.setAuthorizationCallback(new AuthCallback() {

            @Override
            public void onSuccess(String code) {
                TextHolder event = new TextHolder();
                event.text = code;
                AppEventBus.getInstance().post(event);
                finish();
            }

            @Override
            public void onFailure(String message) {
                // Unlike onSuccess, no text is assigned, so listeners receive the event without a
                // code.
                TextHolder event = new TextHolder();
                AppEventBus.getInstance().post(event);
                finish();
            }
        });
        return authorView;
    }
}
