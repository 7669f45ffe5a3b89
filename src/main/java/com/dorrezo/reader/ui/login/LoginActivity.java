/*
 * Runs the login screen: phone number plus image captcha, and logins through Weibo, WeChat, QQ, an
 * in-app account screen and a Wi-Fi app. Taps reach onClick, which either validates input and
 * calls the presenter or starts an SDK authorization. SDK results come back through listeners,
 * RxBus events or onActivityResult, and they too end in presenter calls. Public methods such as
 * setImageCode, loginSuccess and the error handlers take the outcome, most of them dismissing the
 * loading dialog shown on the tap. onCreate must bind views before initValid and the first captcha
 * load, and onDestroy releases the Wi-Fi API and the presenter.
 */
package com.dorrezo.reader.ui.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elbebex.sdk.utils.UIUtils;
import com.elbebex.sdk.openapi.AuthApi;
import com.elbebex.sdk.openapi.AuthApiFactory;
import com.elbebex.sdk.openapi.AuthParams;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.dorrezo.m.thirdloginshare.AuthListener;
import com.dorrezo.m.thirdloginshare.OneKeyLogin;
import com.dorrezo.m.thirdloginshare.QQResponse;
import com.dorrezo.m.thirdloginshare.WeiboAccessTokenKeeper;
import com.dorrezo.reader.R;
import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.db.UserTable;
import com.dorrezo.reader.event.LoginEvent;
import com.dorrezo.reader.event.RxBus;
import com.dorrezo.reader.event.AuthEvent;
import com.dorrezo.reader.event.UserInfoChangedEvent;
import com.dorrezo.reader.ui.common.BaseCommonActivity;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.InputValidator;
import com.dorrezo.reader.utils.ToastUtils;
import com.dorrezo.reader.utils.ValidationRule;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.utils.LogUtils;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Func2;

/**
 * 登录界面
 */
public class LoginActivity extends BaseCommonActivity {

    /**
     * Wi-Fi login SDK handle. It is created at the end of onCreate and released in onDestroy.
     */
    AuthApi wifiApi;
    /**
     * Receives every login request from this screen. It is built after the views are bound and
     * destroyed in onDestroy.
     */
    LoginPresenter presenter;

    /**
     * 登录横幅图片
     */
    @BindView(R.id.iv_login_banner)
    ImageView ivLoginBanner;
    /**
     * 手机号码输入框
     */
    @BindView(R.id.et_mobile)
    EditText etMobile;
    /**
     * 验证码输入框
     */
    @BindView(R.id.et_image_code)
    EditText etImageCode;
    /**
     * 验证码图片
     */
    @BindView(R.id.iv_image_code)
    ImageView ivImageCode;
    /**
     * 验证码布局
     */
    @BindView(R.id.ll_image_code)
    LinearLayout llImageCode;
    /**
     * 新浪微博登录按钮
     */
    @BindView(R.id.ll_weibo_login)
    LinearLayout llWeiboLogin;
    /**
     * 微信登录按钮
     */
    @BindView(R.id.ll_weichat_login)
    LinearLayout llWeichatLogin;
    /**
     * qq登录按钮
     */
    @BindView(R.id.ll_qq_login)
    LinearLayout llQqLogin;
    /**
     * 账号登录
     */
    @BindView(R.id.ll_dorrezo_login)
    LinearLayout llDorrezoLogin;
    /**
     * WiFi登录
     */
    @BindView(R.id.ll_wifi_login)
    LinearLayout llWifiLogin;
    /**
     * 手机号登录按钮
     */
    @BindView(R.id.btn_mobile_login)
    Button btn_mobile_login;
    /**
     * 手机号输入有效性检查
     */
    Observable<Boolean> mobileValid;
    /**
     * 验证码输入有效性检查
     */
    Observable<Boolean> imageCodeValid;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Assigned before super.onCreate so the field is already set while the base class's
        // onCreate runs.
        context = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Binding has to come first because initValid reads etMobile and etImageCode.
        ButterKnife.bind(this);
        presenter = new LoginPresenter(this, ApiServiceManager.getInstance());
        initTitleView();
        initValid();

        // Fetches the first captcha image as soon as the screen opens; tapping the image fetches
        // another.
        presenter.loadImageCode();

        wifiApi = AuthApiFactory.createApi(this);
    }

    @Override
    public void rxSubscription() {
        super.rxSubscription();
        // Receives the WeChat authorization response posted on the bus. Errors from that stream go
        // to onAuthError, which only shows a toast.
        Subscription wechatAuthSubscription = RxBus
                .getInstance()
                .toObservable(1, SendAuth.Resp.class)
                .subscribe(
                        resp -> onWeChatAuthResp(resp),
                        err -> onAuthError(err));

        // Added to the base class's subscriptionList so it shares the lifetime the base gives that
        // list.
        subscriptionList.add(wechatAuthSubscription);

        // Each AuthEvent posted on the bus goes to onAuthEvent, which turns its code into a
        // presenter login.
        Subscription qqAuthSubscription = RxBus
                .getInstance()
                .toObservable(1, AuthEvent.class)
                .subscribe(authEvent -> onAuthEvent(authEvent));

        subscriptionList.add(qqAuthSubscription);
    }

    /**
     * Reached through the SendAuth.Resp subscription. Like onAuthEvent, an empty code ends with a
     * toast, and the loading dialog shown on the tap is dismissed.
     */
    private void onWeChatAuthResp(SendAuth.Resp resp) {
        String code = resp.code;
        // A null or empty code stops here, before any login request is sent.
        if (TextUtils.isEmpty(code)) {
            pdDismisLoadingDialog();
            ToastUtils.getInstance().show("授权失败");
            return;
        }
        showLoadingDialog("正在登录...", true);
        presenter.weChatLogin(code);
    }

    private void onAuthEvent(AuthEvent authEvent) {
        // A null or empty code only shows a toast, and this path dismisses no dialog.
        if (TextUtils.isEmpty(authEvent.code)) {
            ToastUtils.getInstance().show("授权失败");
            return;
        }

        String token = authEvent.code;
        showLoadingDialog("正在登录...", true);
        presenter.loginWithAuthCode(token);
    }

    private void onAuthError(Throwable error) {
        showToast("授权失败11");
    }

    /**
     * 头部布局初始化
     */
    private void initTitleView() {
        tvLeftTitle.setText(R.string.login);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Each observable emits whether its field currently meets its rule. onClick combines the two
     * when the mobile login button is tapped.
     */
    private void initValid() {
        // 验证码的验证规则
        ValidationRule rule = new ValidationRule(0);
        // 手机验证规则
        ValidationRule mobileRule = new ValidationRule(1);

        mobileValid = InputValidator.observe(etMobile, mobileRule);
        imageCodeValid = InputValidator.observe(etImageCode, rule);
    }

    @Override
    public void onBackPressed() {
        scrollToFinishActivity();
    }

    @OnClick({R.id.ib_left_button, R.id.iv_image_code, R.id.btn_mobile_login, R.id.iv_login_banner,
            R.id.ll_weibo_login, R.id.ll_weichat_login, R.id.ll_qq_login, R.id.ll_dorrezo_login, R.id.ll_wifi_login})
    public void onClick(View view) {
        // Every id in the annotation above lands here, and the id picks the action.
        switch (view.getId()) {
            case R.id.ib_left_button:
                scrollToFinishActivity();
                break;
            case R.id.iv_image_code:
                presenter.loadImageCode();
                break;
            case R.id.btn_mobile_login:
                // Receives the single combined validity result, and only a true value starts the
                // login.
                Subscriber<Object> submitSubscriber = new Subscriber<Object>() {
                    private void submitLogin(boolean canPass) {
                        if (canPass) {
                            showLoadingDialog("正在登录...", true);
                            presenter.mobileLogin(etMobile.getText().toString().trim(), etImageCode.getText().toString().trim());
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        submitLogin((boolean) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only RestError failures are shown, and they move focus to the captcha
                        // field; any other error is ignored.
                        if (e instanceof RestError) {
                            etImageCode.requestFocus();
                            RestError error = (RestError) e;
                            showToast(error.getMessage());
                        }
                    }
                };
                // combineLatest emits only once both observables have produced a value; only its
                // first result is taken for each tap.
                Observable.combineLatest(mobileValid, imageCodeValid, new Func2<Boolean, Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean mv, Boolean check) {
                        return validateInputs(mv, check);
                    }

                    // The mobile check wins. With mv false and check false, focus goes to
                    // etMobile, only the mobile toast shows, and false is returned, so submitLogin
                    // does nothing. With mv true and check false, the captcha toast shows instead.
                    private boolean validateInputs(Boolean mv, Boolean check) {
                        if (!mv) {
                            etMobile.requestFocus();
                            showToast(R.string.mobile_is_empty);
                        } else if (!check) {
                            etImageCode.requestFocus();
                            showToast(R.string.image_code_is_empty);
                        }
                        return mv && check;
                    }
                }).take(1).subscribe(submitSubscriber);
                break;
            case R.id.ll_weibo_login:
                // 新浪微博登录
                showLoadingDialog("正在登录...", true);
                sinaWeiboLogin();
                break;
            case R.id.ll_weichat_login:
                // 腾讯微信登录
                showLoadingDialog("正在登录...", true);
                tencentWeichatLogin();
                break;
            case R.id.ll_qq_login:
                // 腾讯QQ登录
                showLoadingDialog("正在登录...", true);
                tencentQQLogin();
                break;
            case R.id.ll_dorrezo_login:
                // 账号登录
                dorrezoAccountLogin();
                break;
            case R.id.ll_wifi_login:
                // WiFi登录
                boolean isInstalled = wifiApi.isAppInstalled();
                AuthParams req = new AuthParams("login");
                req.thirdAppId = "YOUR_APP_ID";

                // The branch follows the boolean returned by wifiApi.isAppInstalled(). req.thirdAppId is set before the
                // branch because both paths read it.
                if (isInstalled) {
                    req.appName = getResources().getString(R.string.app_name);
                    req.scope = "BASE";
                    req.appIcon = "http://stc.example/q/ic_launcher.png";
                    req.packageName = DeviceUtils.getAppPackageName();
                    wifiApi.sendAuthRequest(req);
                } else {
                    // The not-installed screen gets the app id under the extra key "appid".
                    // NEW_TASK is added before UIUtils starts it.
                    Intent i = new Intent(this, WkAppNoInstalled.class);
                    i.putExtra("appid", req.thirdAppId);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    UIUtils.startActivity(this, i);
                }
                break;
        }
    }

    /**
     * Passes an empty phone string, whereas showDorrezoMobileLogin passes the trimmed input.
     */
    private void dorrezoAccountLogin() {
        // Request code 1001 is shared with showDorrezoMobileLogin, and onActivityResult handles
        // both the same way.
        startActivityForResult(DorrezoAccountLoginActivity.newIntent(context, ""), 1001);
    }

    public void setImageCode(Bitmap bitmap) {
        ivImageCode.setImageBitmap(bitmap);
    }

    public void showDorrezoMobileLogin() {
        // Dismisses the dialog shown when the mobile login was submitted, then hands the trimmed
        // phone number to the account screen.
        pdDismisLoadingDialog();
        showToast(" 验证码已发送");
        startActivityForResult(DorrezoAccountLoginActivity.newIntent(context, etMobile.getText().toString().trim()), 1001);
    }

    /**
     * Same as showDorrezoMobileLogin, but opens registration under request code 1002.
     */
    public void showMobileReg() {
        pdDismisLoadingDialog();
        showToast(" 验证码已发送");
        startActivityForResult(MobileRegActivity.newIntent(context, etMobile.getText().toString().trim()), 1002);
    }

    /**
     * The toast appears only when DeviceUtils.isValidRestError accepts the error, but the dialog
     * is dismissed in every case.
     */
    public void mobileLoginOrRegError(RestError error) {
        if (DeviceUtils.isValidRestError(error)) {
            ToastUtils.getInstance().show(error.getMsg());
        }
        pdDismisLoadingDialog();
    }

    /**
     * 新浪微博登录
     */
    public void sinaWeiboLogin() {
        LogUtils.getInstance().log("sina weibo login button click!");
        OneKeyLogin.oneKeyAuthorize(this, OneKeyLogin.Platform.SINA_WEIBO, new AuthListener() {
            @Override
            public void onCancel() {
                showToast("取消授权");
                super.onCancel();
            }

            @Override
            public void onComplete(Bundle values) {
                // parseAccessToken reads the token from the SDK's bundle, and only a session-valid
                // token is stored and sent to the presenter.
                Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
                if (accessToken.isSessionValid()) {
                    // Removes the previously stored token before the new one is written.
                    WeiboAccessTokenKeeper.clear(context);
                    WeiboAccessTokenKeeper.writeAccessToken(context, accessToken);
                    showToast("授权成功");
                    LogUtils.getInstance().log("sina weibo authorize success!_uid:" + accessToken.getUid());
                    // 验证新浪微博Token
                    showLoadingDialog("正在登录...", true);
                    presenter.weiboLogin(accessToken.getToken(), accessToken.getUid());
                } else {
                    // An invalid session only logs the code from the bundle, and no login request
                    // is made.
                    String code = values.getString("code");
                    LogUtils.getInstance().log("code:" + code);
                }
                super.onComplete(values);
            }

            @Override
            public void onWeiboException(WeiboException e) {
                super.onWeiboException(e);
            }
        });
    }

    /**
     * 腾讯微信登录
     */
    public void tencentWeichatLogin() {
        // A plain listener is enough here, because the WeChat code reaches this screen through the
        // SendAuth.Resp subscription set up in rxSubscription.
        OneKeyLogin.oneKeyAuthorize(this, OneKeyLogin.Platform.WEICHAT, new AuthListener());
    }

    /**
     * 腾讯QQ登录
     */
    public void tencentQQLogin() {
        OneKeyLogin.oneKeyAuthorize(this, OneKeyLogin.Platform.QQ, new AuthListener() {
            @Override
            public void onSuccess(Object object) {
                // Only a QQResponse result starts a login; any other object goes straight to the
                // base listener.
                if (object instanceof QQResponse) {
                    QQResponse qqResponse = (QQResponse) object;
                    LogUtils.getInstance().log("tencent qq login success!OpenId:" + qqResponse.getOpenid());
                    showLoadingDialog("正在登录...", true);
                    presenter.qqLogin(qqResponse.getAccess_token(), qqResponse.getOpenid());
                }
                super.onSuccess(object);
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful return from the account screen (1001) or from registration (1002) means
        // that flow finished, so this screen passes RESULT_OK to its caller and closes.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == 1002 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        } else {
            // SSO授权回调
            OneKeyLogin.weiboAuthorizeCallBack(requestCode, resultCode, data);
            OneKeyLogin.qqAuthorizeCallBack(requestCode, resultCode, data, new AuthListener() {
                @Override
                public void onSuccess(Object object) {
                    super.onSuccess(object);
                }

                @Override
                public void onError(Exception e) {
                    super.onError(e);
                }
            });
        }
    }

    public void loginSuccess(User user) {
        pdDismisLoadingDialog();
        // The old session is ended before the new user row is saved.
        UserSessionUtils.logout();
        UserTable.save(UserTable.fromUser(user, 1L));
        // Both events are posted after the save, so a subscriber that reads UserTable on
        // LoginEvent finds the new user.
        RxBus.getInstance().post(new LoginEvent());
        RxBus.getInstance().post(new UserInfoChangedEvent());
        // RESULT_OK is set before the exit so the caller sees the login succeeded.
        setResult(RESULT_OK);
        scrollToFinishActivity();
    }

    /**
     * Handled the same way as mobileLoginOrRegError: a toast only for an accepted error, and the
     * dialog always dismissed.
     */
    public void loginError(RestError error) {
        if (DeviceUtils.isValidRestError(error)) {
            ToastUtils.getInstance().show(error.getMsg());
        }
        pdDismisLoadingDialog();
    }


    public void smsCodeError(String message) {
        ToastUtils.getInstance().show(message);
    }


    public void cancelSplash(View view) {

    }

    @Override
    public String getPageName() {
        return "登录";
    }

    public void smsSendError(RestError error) {
        if (DeviceUtils.isValidRestError(error)) {
            ToastUtils.getInstance().show(error.getMsg());
        }
        pdDismisLoadingDialog();
        // A failed send also fetches a new captcha image, so the next attempt uses a fresh
        // picture.
        presenter.loadImageCode();
    }

    @Override
    protected void onDestroy() {
        // Both teardown calls run before super.onDestroy, so the SDK handle and the presenter are
        // released before the base class finishes.
        if (wifiApi != null) {
            wifiApi.release();
        }
        if (presenter != null) {
            presenter.destroy();
        }
        super.onDestroy();
    }
}
