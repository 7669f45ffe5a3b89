/*
 * Logs the user in at launch and converts a stored pocket account, reporting each outcome to
 * SplashActivity. autoLogin returns at once when a session already exists. Otherwise it posts a
 * login with the first entry of loginMethods and, on success, reports the user to stats and
 * replaces the stored login row before calling autoLoginSuccess. pocketToDorrezo builds its
 * request from stored preferences and the current token. Each init*Callback runs before its
 * subscribe because it creates the subscriber that the request, and cancelPocketRequest, use.
 */
package com.dorrezo.reader.ui.splash;

import android.text.TextUtils;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.api.response.Pocket2DorrezoResponse;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.db.UserTable;
import com.dorrezo.reader.rx.ReaderSubscriber;
import com.dorrezo.reader.stats.StatsReporter;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.TokenUtils;
import com.dorrezo.reader.utils.UserPrefs;
import com.dorrezo.reader.utils.UserSessionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Subscriber;

/**
 * Runs the splash screen's automatic login and the pocket-to-dorrezo account request, reporting
 * results back to the activity.
 */
public class SplashPresenter {
    /**
     * Values sent as the "via" field, picked by loginMethodIndex; autoLogin always uses index 0,
     * "auto".
     */
    public String[] loginMethods = new String[]{"auto", "dorrezo", "mobile", "weixin", "qq", "weibo"};
    ReaderSubscriber<User> loginSubscriber;
    ReaderSubscriber<Pocket2DorrezoResponse> pocketSubscriber;
    SplashActivity activity;
    List<Subscriber> subscribers;
    /**
     * -1 until setLoginMethodIndex is called; indexing loginMethods with it before then would
     * throw.
     */
    private int loginMethodIndex = -1;
    public SplashPresenter(SplashActivity activity) {
        this.activity = activity;
        subscribers = new ArrayList<>();
    }

    private void handleLoginSuccess(User data) {
        // The existing login status is cleared before the new row is saved, so the freshly fetched
        // user is the one stored as logged in.
        UserTable userTable = UserTable.fromUser(data, 1L);

        UserTable.clearLoginStatus();
        UserTable.save(userTable);
        if (activity == null) {
            return;
        }
        activity.autoLoginSuccess();
    }

    public void autoLogin() {
        // An existing session skips the network call entirely and goes straight to the success
        // callback.
        if (UserSessionUtils.isLoggedIn(App.getInstance().getApplicationContext())) {
            activity.autoLoginSuccess();
            return;
        }
        setLoginMethodIndex(0);
        HashMap<String, Object> block = new HashMap<>();
        block.put("via", loginMethods[loginMethodIndex]);
        initLoginCallback();
        subscribers.add(loginSubscriber);
        ApiServiceManager.getInstance().login(block).subscribe(loginSubscriber.get());
    }

    public void cancelPocketRequest() {
        if (pocketSubscriber != null && !pocketSubscriber.isUnsubscribed()){
            pocketSubscriber.unsubscribe();
        }
    }

    public void initPocketCallback () {
        pocketSubscriber = new ReaderSubscriber<Pocket2DorrezoResponse>() {

            @Override
            public void onSuccess(Pocket2DorrezoResponse data) {
                super.onSuccess(data);
                if (activity == null) {
                    return;
                }
                activity.pocket2zhulangSuccess(data);
            }

            @Override
            public void onError(RestError e) {
                super.onError(e);
                if (activity == null) {
                    return;
                }
                // On error code 4001 the stored pocket key is incremented by one before the
                // activity is told about the failure.
                if (e.getCode() == 4001) {
                    UserPrefs.setPocketKey(UserPrefs.getPocketKey() + 1);
                }
                activity.pocket2zhulangError();
            }
        };
    }

    public void initLoginCallback() {
        loginSubscriber = new ReaderSubscriber<User>() {

            @Override
            public void onSuccess(User data) {
                super.onSuccess(data);
                StatsReporter.reportUser(data);
                handleLoginSuccess(data);
            }

            @Override
            public void onError(RestError e) {
                super.onError(e);
                if (activity == null) {
                    return;
                }
                activity.autoLoginError();
            }
        };
    }

    public void pocketToDorrezo() {
        String token = TokenUtils.getAuthorization();
        HashMap<String, Object> block = new HashMap<>();


        block.put("pocketId", UserPrefs.getUserId(App.getInstance()));
        block.put("pocketKey", UserPrefs.getUserKey(App.getInstance()));
        block.put("deviceId", DeviceUtils.getDeviceInfo());
        if (!TextUtils.isEmpty(token)) {
            // Only the part after the "Bearer " prefix is sent, e.g. "Bearer abc123" becomes
            // "abc123"; an empty token leaves the field out of the request.
            block.put("token", token.replaceAll("Bearer ", ""));
        }

        // Creates a fresh subscriber on each call, so cancelPocketRequest only affects the latest
        // request.
        initPocketCallback();
        ApiServiceManager.getInstance().pocket2zhulang(block).subscribe(
                pocketSubscriber.get()
        );

    }

    public void setLoginMethodIndex(int loginMethodIndex) {

        this.loginMethodIndex = loginMethodIndex;
    }


}
