package com.dorrezo.reader.ui.login.v2;

import android.os.Bundle;
import android.view.View;

import com.elbebex.sdk.b.a_2;
import com.elbebex.sdk.openapi.WkH5AuthorView;
import com.elbebex.sdk.openapi.c;
import com.elbebex.sdk.openapi.k;
import com.dorrezo.reader.R;
import com.dorrezo.reader.event.AuthResultEvent;
import com.dorrezo.reader.event.AppEventBus;
import com.dorrezo.reader.ui.common.BaseActivity;
import com.dorrezo.reader.utils.AppUtil;

/**
 * Hosts a web authorization view. Either outcome posts an AuthResultEvent on AppEventBus and then
 * finishes the activity.
 */
public class WkAppNoInstalled extends BaseActivity {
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
        authorView = c.b(this);
        k authParams = new k("login");

        // Taken from the "appid" extra of the starting intent.
        authParams.m = getIntent().getStringExtra("appid");
        authParams.b = getResources().getString(R.string.app_name);
        authParams.a = "BASE";
        authParams.n = AppUtil.getPackageName();
        authParams.c  = "http://cdn.example/q/ic_launcher.png";
        authorView.a(authParams);

        authorView.setAuthorizationCallback(new a_2() {

            @Override
            public void a(String code) {
                AuthResultEvent event = new AuthResultEvent();
                event.code = code;
                AppEventBus.getInstance().post(event);
                finish();
            }

            @Override
            public void b(String message) {
                AuthResultEvent event = new AuthResultEvent();
                AppEventBus.getInstance().post(event);
                finish();
            }
        });
        return authorView;
    }
}
