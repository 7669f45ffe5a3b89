/*
 * Base RxJava subscriber for API calls. It maps every failure to a RestError, sends it to
 * onError(RestError), and forwards successful values to the onSuccess hook. Error code 100
 * triggers an automatic login, throttled to one every 2000 ms per subscriber; it first posts a
 * Visibility(false) event. A successful automatic login stores the new token and user row, then
 * posts three refresh events on EventBus. Unsubscribing while isRequesting is true reports a
 * cancellation error with code 9901.
 */
package com.dorrezo.reader.rx;

import com.google.gson.JsonSyntaxException;
import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.db.UserTable;
import com.dorrezo.reader.event.AccountRefreshEvent;
import com.dorrezo.reader.event.EventBus;
import com.dorrezo.reader.event.LoginStateEvent;
import com.dorrezo.reader.event.UserInfoEvent;
import com.dorrezo.reader.event.Visibility;
import com.dorrezo.reader.stats.StatsReporter;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.TokenUtils;
import com.dorrezo.reader.utils.UserSessionUtils;

import java.util.HashMap;

import javax.net.ssl.SSLHandshakeException;

import retrofit2.adapter.rxjava.HttpException;

public class ReaderSubscriber<T> extends com.dorrezo.reader.rx.subscriber.SubscriberBase<T> {
    /**
     * Cleared by onNext, by onError(Throwable) and by the unsubscribe callback; only while it is
     * true does unsubscribing report a cancellation.
     */
    boolean isRequesting = false;

    public ReaderSubscriber() {
        //当subscriber unsubscribe时调用
        add(new rx.android.MainThreadSubscription() {
            @Override
            protected void onUnsubscribe() {
                // The flag is reset before onError so the cancellation is reported at most once.
                // Code 9901 goes straight to onError(RestError), so it never takes the code 100
                // branch.
                if (isRequesting) {
                    isRequesting = false;
                    RestError restError =  new RestError(9901 , "取消请求");
                    onError(restError);
                }
            }
        });
    }

    /**
     * Time in milliseconds of the last token error handled. It starts at 0, so the first code 100
     * error always passes the check.
     */
    long lastTokenError;

    public void onError(RestError error) {
        if (error.getCode() == 100) {//token err
            // Example: errors at 10000 and 11500 ms trigger only one login, since the gap of 1500
            // is not over 2000; another error at 12100 triggers a second.
            if ((System.currentTimeMillis() - lastTokenError) > 2000) {
                lastTokenError = System.currentTimeMillis();
                EventBus.getInstance().postDefault(new Visibility(false));
                autoLogin();
            }
        }
    }

    ReaderSubscriber login;

    /**
     * 自动登录
     */
    private void autoLogin() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("via", "auto");
        if (login != null && login.isUnsubscribed()) {
            login.unsubscribe();
        }
        // This subscriber overrides both onError and onNext. Its failures therefore skip the base
        // error routing and cannot start another auto-login, and its results skip onSuccess.
        login = new ReaderSubscriber<User>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                boolean isService = e instanceof RestError;
            }

            @Override
            public void onNext(User user) {
                // The token is saved and the stored login status is cleared before the new row is
                // saved. The events are posted last, so receivers run after the new row is stored.
                StatsReporter.reportUser(user);
                TokenUtils.saveToken(user.getToken());
                UserSessionUtils.logout();
                final UserTable userTable = UserTable.fromUser(user, 1L);
                UserTable.clearLoginStatus();
                UserTable.save(userTable);
                EventBus.getInstance().postDefault(new LoginStateEvent());
                EventBus.getInstance().postDefault(new UserInfoEvent());
                EventBus.getInstance().postDefault(new AccountRefreshEvent());
            }
        };
        // The request map has the single entry via=auto; subscribing starts the call.
        ApiServiceManager.getInstance()
                .login(map)
                .subscribe(login);
    }

    @Override

    public void onError(Throwable e) {
        isRequesting = false;
        if (e instanceof IllegalStateException) {
        } else if (e instanceof RestError) {
            RestError res = (RestError) e;
            onError(res);
        } else if (e instanceof JsonSyntaxException) {
            onError(RestError.JsonParseError(e.getMessage()));
        } else if (e instanceof HttpException) { //HTTP错误
            HttpException httpException = (HttpException) e;
            // For example, status 503 yields the message "503 服务器异常".
            onError(RestError.HttpError(httpException.code() + " 服务器异常"));
        } else if (e instanceof SSLHandshakeException) { //SSL握手失败
            UserSessionUtils.getUserId();
            DeviceUtils.getLocalIpAddress();
            sendSSH2Service(e.toString());
            onError(RestError.SSLNetworkError());
        } else if (NetworkUtils.isConnected()) {
            onError(RestError.NetwokrTimeOutError());
        } else {
            onError(RestError.NetwokrError());
        }
    }

    private void sendSSH2Service(final String em) {
    }

    @Override
    public void onCompleted() {
    }

    /**
     * Hook for subclasses; the default does nothing.
     */
    public void onSuccess(T t){
    }

    @Override

    public void onNext(T t) {
        isRequesting = false;
        onSuccess(t);
    }

    public ReaderSubscriber get() {
        return this;
    }


}
