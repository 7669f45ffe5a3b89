/*
 * Runs a login screen with two pages: page 0 logs in with a phone number and an SMS code, page 1
 * with an account and password, and a row of buttons starts third-party logins. onCreate reads a
 * launch mode from the intent, inflates both pages into a ViewPager and wires text watchers that
 * enable the buttons. Depending on the mode, it either locks the screen to one page or lets the
 * user swipe, with a title and a page-view log for each page. Each login button first checks the
 * agreement checkbox, then, if audio is playing, shows a confirm dialog whose tag carries a
 * one-character source code; after that it hands off to LoginPresenter or to a base-class
 * third-party flow. Overridden callbacks then run the SMS countdown, store the logged-in user and
 * broadcast events, or react to the result of a screen started with request code 300.
 */
package com.dorrezo.reader.ui.login.v2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.dorrezo.m.thirdloginshare.R;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.db.UserTable;
import com.dorrezo.reader.event.AccountChangedEvent;
import com.dorrezo.reader.event.EventBus;
import com.dorrezo.reader.event.LoginSuccessEvent;
import com.dorrezo.reader.event.UserInfoChangedEvent;
import com.dorrezo.reader.ui.webstore.WebStoreNavigator;
import com.dorrezo.reader.utils.ToastUtils;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.RegexUtils;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.DensityUtils2;
import com.dorrezo.reader.utils.KeyboardUtils;
import com.dorrezo.reader.utils.ForegroundTracker;
import com.dorrezo.reader.utils.UserSessionUtils;

import com.nineoldandroids.animation.ValueAnimator;

import app.analytics.EventLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Login screen with two pages: SMS-code login at index 0 and account/password login at index 1,
 * plus third-party login buttons. The "isDorrezoLogin" extra can lock the screen to one of the two
 * pages.
 */
public class MobileLoginActivity extends BaseLoginActivity implements View.OnClickListener {

    /**
     * Must be checked before any login or SMS-code request. Otherwise onClick shows a toast and
     * returns before doing anything else.
     */
    @BindView(R.id.protocol_agree_cb)
    CheckBox protocol_agree_cb;

    /**
     * Row of third-party login buttons. The locked modes set it INVISIBLE rather than GONE, so it
     * still takes up its space in the layout.
     */
    @BindView(R.id.ll_other_login_type)
    LinearLayout llOtherLoginType;

    @BindView(R.id.login_vp)
    ViewPager viewPager;

    /**
     * Root views of the two pages. Both are inflated in onCreate and stored in pageViews in
     * page-index order.
     */
    View mobilePageView, dorrezoPageView;

    /**
     * One logo per page. hideBanner and showBanner change both heights together, frame by frame.
     */
    ImageView logoImageMobile, logoImageDorrezo;

    /* 手机快捷登录 START */
    Button btnTabMobile, btnTabPassword;
    EditText etMobile, etSmsCode;
    TextView tvCountdown;
    Button btnGetSmsCode, btnLoginSms;
    ImageButton btnClearMobile;
    /* 手机快捷登录 END */

    /* 账号密码登录 START */
    EditText etDorrezoAccount, etDorrezoPassword;
    ImageButton btnClearDorrezoAccount, btnTogglePassword;
    Button btnForgotPassword, btnLoginDorrezo;
    /* 账号密码登录 END */

    @BindView(R.id.btnSinaWeibo)
    ImageButton btnSinaWeibo;
    @BindView(R.id.btnWechat)
    ImageButton btnWechat;
    @BindView(R.id.btnQQ)
    ImageButton btnQQ;
    @BindView(R.id.btnWiFi)
    ImageButton btnWiFi;

    /**
     * Backing list for the pager adapter. Index 0 is the SMS page and index 1 the password page,
     * which matches every setCurrentItem call in this class.
     */
    List<View> pageViews = new ArrayList<>();

    /**
     * Created and registered with ForegroundTracker at the end of onCreate and removed in
     * onDestroy, so the tracker drops this listener, and the activity it refers to, when the
     * screen is destroyed.
     */
    private ForegroundTracker.ForegroundListener activityListener = null;

    /**
     * Records which transformation the password field currently has. It is flipped only by a
     * toggle click while the field is not empty, so it stays in step with the toggle icon.
     */
    boolean passwordVisible = false;

    LoginPresenter presenter;

    /**
     * Becomes true when an SMS-code request succeeds and goes back to false when a new image code
     * is confirmed. While it is true, the back and close buttons ask for confirmation before
     * leaving.
     */
    boolean smsCodeSent = false;

    /**
     * 登录方式，1，微博登录 2，微信登录 3，qq登录 4，手机登录 5,账号登录 6,wifi
     */
    public final String LOGIN_WEIBO = "1";
    /**
     * These final fields have constant initializers, which makes them compile-time constants that
     * confirmDialogPositiveEvent can use as switch case labels. Each must stay a single character,
     * because that method reads only the last character of the dialog tag.
     */
    public final String LOGIN_WECHAT = "2";
    public final String LOGIN_QQ = "3";
    public final String LOGIN_MOBILE = "4";
    public final String LOGIN_DORREZO = "5";
    public final String LOGIN_WIFI = "6";

    /**
     * 0，没有 1 从手机号登陆进来的 2 从账号登陆进来的
     */
    int loginType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_login);

        // 初始化登陆方式
        initLoginType();

        presenter = new LoginPresenter(this);
        // Inflated with a null parent. The page joins the view tree only when the adapter adds it
        // to the pager's container in instantiateItem.
        mobilePageView = LayoutInflater.from(this).inflate(R.layout.page_mobile_login, null);
        initMobileView();

        dorrezoPageView = LayoutInflater.from(this).inflate(R.layout.page_dorrezo_login, null);
        initDorrezoView();

        // The order of these adds fixes the page indexes: the SMS page first, the password page
        // second.
        pageViews.add(mobilePageView);
        pageViews.add(dorrezoPageView);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the item key, so an identity
                // comparison is enough to match a view to its key.
                return view == object;
            }

            @Override
            public int getItemPosition(Object object) {
                return super.getItemPosition(object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Attaches the cached page view from pageViews rather than inflating a new one.
                // The pager therefore always shows these two view instances.
                container.addView(pageViews.get(position));
                return pageViews.get(position);
            }
        });

        // Runs after initMobileView and initDorrezoView, because the watchers use views from both
        // pages.
        bindTextWatchers();

        btnWechat.setOnClickListener(this);
        btnQQ.setOnClickListener(this);
        btnSinaWeibo.setOnClickListener(this);
        btnWiFi.setOnClickListener(this);

        // Mode 1 locks the screen to the SMS page: it jumps to page 0 without animation, hides the
        // password tab and the third-party row, and shows the back button instead of the close
        // button. This branch registers no page-change listener and no keyboard observer.
        if (loginType == 1) {
            viewPager.setCurrentItem(0,false);
            btnTabPassword.setVisibility(View.GONE);
            llOtherLoginType.setVisibility(View.INVISIBLE);
            btnTopBarBack.setVisibility(View.VISIBLE);
            btnTopBarBack.setOnClickListener(this);
            tvTopBarTitle.setVisibility(View.VISIBLE);
            tvTopBarTitle.setText("手机快捷登录");
            btnTopBarRight.setVisibility(View.GONE);
            tvTopBarRightTitle.setVisibility(View.GONE);
            topBarLine.setVisibility(View.GONE);
            logoImageMobile.setVisibility(View.GONE);
            logoImageDorrezo.setVisibility(View.GONE);
            // Asks KeyboardUtils to bring up the soft keyboard on the phone field as soon as the
            // locked SMS page opens.
            KeyboardUtils.showSoftInput(etMobile, true);

            // 埋点
            EventLogger.getInstance().logPageView(App.getZLAnswerDevice(), "PAGE_LOGIN_MOBILE", "", "native", UserSessionUtils.getUserId(), NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()), DeviceUtils.getClientIp(), App.getZlAnswerAppInfo());
            // After the page view is logged above, a silent DeviceUtils.requestConfApiSilently
            // call runs whenever shouldUpload reports true for the log path. trackMobileLoginPage
            // and trackDorrezoLoginPage repeat the same pair.
            if (EventLogger.getInstance().shouldUpload(App.getLogPath())){
                DeviceUtils.requestConfApiSilently();
            }

        } else if (loginType == 2) {
            // Mirror of the branch above for mode 2. It locks to the password page, hides the tab
            // that leads back to the SMS page and focuses the account field.
            viewPager.setCurrentItem(1, false);
            btnTabMobile.setVisibility(View.GONE);
            llOtherLoginType.setVisibility(View.INVISIBLE);
            btnTopBarBack.setVisibility(View.VISIBLE);
            btnTopBarBack.setOnClickListener(this);
            tvTopBarTitle.setVisibility(View.VISIBLE);
            tvTopBarTitle.setText("云阅账号登录");
            btnTopBarRight.setVisibility(View.GONE);
            tvTopBarRightTitle.setVisibility(View.GONE);
            topBarLine.setVisibility(View.GONE);
            logoImageMobile.setVisibility(View.GONE);
            logoImageDorrezo.setVisibility(View.GONE);
            KeyboardUtils.showSoftInput(etDorrezoAccount, true);

            // 埋点
            EventLogger.getInstance().logPageView(App.getZLAnswerDevice(), "PAGE_LOGIN_DORREZO", "", "native", UserSessionUtils.getUserId(), NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()), DeviceUtils.getClientIp(), App.getZlAnswerAppInfo());
            if (EventLogger.getInstance().shouldUpload(App.getLogPath())){
                DeviceUtils.requestConfApiSilently();
            }

        } else {
            // In mode 0 the user may move between pages, so the title bar and the page-view log
            // follow whichever page is selected. Position 0 maps to the SMS page and every other
            // position to the password page.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    if (position == 0) {
                        trackMobileLoginPage();
                    } else {
                        trackDorrezoLoginPage();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // 埋点
            trackMobileLoginPage();

            // 注册键盘监听器
            KeyboardUtils.observeKeyboard(this, new KeyboardUtils.KeyboardListener() {
                @Override
                public void onVisibilityChanged(boolean isShow) {
                    // When the keyboard appears, both logos shrink to give the input fields room.
                    // When it hides, they grow back to full height.
                    if (isShow) {
                        hideBanner();
                    } else {
                        showBanner();
                    }
                }
            });
        }

        ((TextView) findViewById(R.id.tv_user_agreement)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ((TextView) findViewById(R.id.tv_privacy_policy)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // Each agreement link opens its fixed URL through an intent built by WebStoreNavigator.
        findViewById(R.id.tv_user_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(WebStoreNavigator.getInstance().createUrlIntent(MobileLoginActivity.this, NetworkUtils.UrlConstants.USER_AGREEMENT_URL));
            }
        });
        findViewById(R.id.tv_privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(WebStoreNavigator.getInstance().createUrlIntent(MobileLoginActivity.this, NetworkUtils.UrlConstants.PRIVACY_POLICY_URL));
            }
        });

        // activityListener is null on every new instance, so this check creates exactly one
        // listener per activity.
        if (activityListener == null){
            activityListener = new ForegroundTracker.ForegroundListener() {
                @Override
                public void onBecameForeground(Activity bodyActivity) {

                }

                @Override
                public void onBecameBackground(Activity bodyActivity) {
                    // While this screen is registered, it shows a toast built from two string
                    // resources each time the tracker reports that the app went to the background.
                    ToastUtils.getInstance().showShortToast(String.format(MobileLoginActivity.this.getString(R.string.logined_by_another_device_hint), MobileLoginActivity.this.getString(R.string.app_name)));
                }
            };
        }
        ForegroundTracker.getInstance(App.getInstance()).addListener(activityListener);
    }

    /**
     * 初始化登录类型
     */
    private void initLoginType() {
        // If the extra is absent, loginType keeps the int default 0, which is the free-swiping
        // mode. getIntExtra also falls back to 0.
        if (getIntent() != null && getIntent().hasExtra("isDorrezoLogin")) {
            // 0，没有 1 从手机号登陆进来的 2 从账号登陆进来的
            loginType = getIntent().getIntExtra("isDorrezoLogin", 0);
        }
    }

    /**
     * 初始化手机快捷登录的控件和事件
     */
    private void initMobileView() {
        // The lookups search mobilePageView, not the activity. The page is a separately inflated
        // tree that is not yet part of the content view.
        logoImageMobile = (ImageView) mobilePageView.findViewById(R.id.iv_boy_girl_main);
        etMobile = (EditText) mobilePageView.findViewById(R.id.et_mobile_login_activity_mobile);
        btnClearMobile = (ImageButton) mobilePageView.findViewById(R.id.btn_mobile_login_activity_clear_mobile);
        etSmsCode = (EditText) mobilePageView.findViewById(R.id.et_mobile_login_activity_sms_code);
        tvCountdown = (TextView) mobilePageView.findViewById(R.id.tv_count_down_close_mobile);
        btnGetSmsCode = (Button) mobilePageView.findViewById(R.id.btn_mobile_login_activity_send_sms_code);
        btnLoginSms = (Button) mobilePageView.findViewById(R.id.btn_mobile_login_activity_login_sms);
        // The tab that switches to page 1 sits on page 0. Hiding it in mode 1 therefore removes
        // the only tab button on the locked page.
        btnTabPassword = (Button) mobilePageView.findViewById(R.id.btn_mobile_login_activity_tab_password);

        btnClearMobile.setOnClickListener(this);
        btnGetSmsCode.setOnClickListener(this);
        btnLoginSms.setOnClickListener(this);
        btnTabPassword.setOnClickListener(this);
    }

    /**
     * 初始化账号密码登录的控件和事件
     */
    private void initDorrezoView() {
        // Same approach for the password page: lookups run against dorrezoPageView, and
        // btnTabMobile is the tab on page 1 that leads back to page 0.
        logoImageDorrezo = (ImageView) dorrezoPageView.findViewById(R.id.iv_boy_girl_main_dorrezo);
        etDorrezoAccount = (EditText) dorrezoPageView.findViewById(R.id.et_dorrezo_login_activity_account);
        btnClearDorrezoAccount = (ImageButton) dorrezoPageView.findViewById(R.id.btn_dorrezo_login_activity_clear_mobile);
        etDorrezoPassword = (EditText) dorrezoPageView.findViewById(R.id.et_dorrezo_login_activity_password);
        btnTogglePassword = (ImageButton) dorrezoPageView.findViewById(R.id.btn_dorrezo_login_activity_show_hide_password);
        btnForgotPassword = (Button) dorrezoPageView.findViewById(R.id.btn_dorrezo_login_activity_forgot_password);
        btnLoginDorrezo = (Button) dorrezoPageView.findViewById(R.id.btn_dorrezo_login_activity_login);
        btnTabMobile = (Button) dorrezoPageView.findViewById(R.id.btn_dorrezo_login_activity_tab_mobile);

        btnClearDorrezoAccount.setOnClickListener(this);
        btnTogglePassword.setOnClickListener(this);
        btnForgotPassword.setOnClickListener(this);
        btnLoginDorrezo.setOnClickListener(this);
        btnTabMobile.setOnClickListener(this);

        // The forgot-password button starts hidden in every mode.
        btnForgotPassword.setVisibility(View.GONE);
    }

    /**
     * 手机快捷登录页的标题栏和埋点
     */
    private void trackMobileLoginPage() {
        // Free-mode title bar: the back button is hidden, and the close button is shown with this
        // activity as its listener. This runs on create and again on each page selection. Setting
        // the same listener again simply replaces it.
        btnTopBarBack.setVisibility(View.GONE);
        tvTopBarTitle.setVisibility(View.VISIBLE);
        tvTopBarTitle.setText("手机快捷登录");
        btnTopBarRight.setVisibility(View.VISIBLE);
        btnTopBarRight.setOnClickListener(this);
        tvTopBarRightTitle.setVisibility(View.GONE);
        topBarLine.setVisibility(View.GONE);

        // 埋点
        EventLogger.getInstance().logPageView(App.getZLAnswerDevice(), "PAGE_LOGIN_MOBILE", "", "native", UserSessionUtils.getUserId(), NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()), DeviceUtils.getClientIp(), App.getZlAnswerAppInfo());
        if (EventLogger.getInstance().shouldUpload(App.getLogPath())){
            DeviceUtils.requestConfApiSilently();
        }
    }

    /**
     * 账号密码登录页的标题栏和埋点
     */
    private void trackDorrezoLoginPage() {
        // Identical to trackMobileLoginPage except for the title text and the logged page name.
        btnTopBarBack.setVisibility(View.GONE);
        tvTopBarTitle.setVisibility(View.VISIBLE);
        tvTopBarTitle.setText("云阅账号登录");
        btnTopBarRight.setVisibility(View.VISIBLE);
        btnTopBarRight.setOnClickListener(this);
        tvTopBarRightTitle.setVisibility(View.GONE);
        topBarLine.setVisibility(View.GONE);

        // 埋点
        EventLogger.getInstance().logPageView(App.getZLAnswerDevice(), "PAGE_LOGIN_DORREZO", "", "native", UserSessionUtils.getUserId(), NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()), DeviceUtils.getClientIp(), App.getZlAnswerAppInfo());
        if (EventLogger.getInstance().shouldUpload(App.getLogPath())){
            DeviceUtils.requestConfApiSilently();
        }
    }

    @Override
    public String getWkAnswerPageCode() {
        // The two locked modes report their own page codes. Mode 0, and any other value, uses the
        // base class's code.
        if (loginType == 1) {
            return "zlr16";
        } else if (loginType == 2) {
            return "zlr17";
        }
        return super.getWkAnswerPageCode();
    }

    /**
     * 绑定输入框的焦点，文本监听器
     */
    private void bindTextWatchers() {
        // On focus changes, the account clear button shows only while the field is focused and not
        // empty. The account text watcher below also shows it on any non-empty edit, whatever the
        // focus.
        etDorrezoAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !TextUtils.isEmpty(etDorrezoAccount.getText().toString())) {
                    btnClearDorrezoAccount.setVisibility(View.VISIBLE);
                } else {
                    btnClearDorrezoAccount.setVisibility(View.GONE);
                }
            }
        });

        etMobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !TextUtils.isEmpty(etMobile.getText().toString())) {
                    btnClearMobile.setVisibility(View.VISIBLE);
                } else {
                    btnClearMobile.setVisibility(View.GONE);
                }
            }
        });

        etMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Hides the clear button as soon as the phone field is emptied, for example by the
                // clear button's setText("").
                if (TextUtils.isEmpty(s.toString())) {
                    btnClearMobile.setVisibility(View.GONE);
                } else {
                    btnClearMobile.setVisibility(View.VISIBLE);

                    // 设置获取验证码按钮的状态
                    btnGetSmsCode.setEnabled(RegexUtils.isPhoneNumber(s.toString()));
                }

                // The SMS login button needs a non-empty code and a valid phone number. The
                // SMS-code watcher checks the same rule, so typing order does not matter: if
                // "123456" is typed first and the number is completed later, this watcher is the
                // one that enables login.
                if (!TextUtils.isEmpty(etSmsCode.getText().toString()) && RegexUtils.isPhoneNumber(etMobile.getText().toString())) {
                    btnLoginSms.setEnabled(true);
                } else {
                    btnLoginSms.setEnabled(false);
                }
            }
        });

        etDorrezoAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    btnClearDorrezoAccount.setVisibility(View.GONE);
                } else {
                    btnClearDorrezoAccount.setVisibility(View.VISIBLE);
                }

                // Login needs both the account and the password to be non-empty. The password
                // watcher evaluates the same rule, so whichever field changes last sets the final
                // state.
                if (!TextUtils.isEmpty(s.toString()) && !TextUtils.isEmpty(etDorrezoPassword.getText().toString())) {
                    btnLoginDorrezo.setEnabled(true);
                } else {
                    btnLoginDorrezo.setEnabled(false);
                }
            }
        });

        etSmsCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as in the phone watcher, evaluated from the code side.
                if (!TextUtils.isEmpty(s.toString()) && RegexUtils.isPhoneNumber(etMobile.getText().toString())) {
                    btnLoginSms.setEnabled(true);
                } else {
                    btnLoginSms.setEnabled(false);
                }
            }
        });

        etDorrezoPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Ignores hasFocus; the toggle button's visibility depends only on whether the
                // password is empty.
                if (TextUtils.isEmpty(etDorrezoPassword.getText().toString())) {
                    btnTogglePassword.setVisibility(View.GONE);
                } else {
                    btnTogglePassword.setVisibility(View.VISIBLE);
                }

            }
        });

        etDorrezoPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables the password login button only when both fields have text. The toggle
                // button also disappears once the password is cleared.
                if (!TextUtils.isEmpty(s.toString()) && !TextUtils.isEmpty(etDorrezoAccount.getText().toString())) {
                    btnLoginDorrezo.setEnabled(true);
                } else {
                    btnLoginDorrezo.setEnabled(false);
                }

                if (TextUtils.isEmpty(s.toString())) {
                    btnTogglePassword.setVisibility(View.GONE);
                } else {
                    btnTogglePassword.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    public void confirmDialogPositiveEvent(String mTag) {
        // The base class handles the tag first. Then the two tags this class creates are matched
        // here.
        super.confirmDialogPositiveEvent(mTag);

        if (mTag.contains("audio_playing_warning")){
            // The source code is the tag's last character. For example, "audio_playing_warning3"
            // gives "3", which matches LOGIN_QQ and starts tencentQQLogin.
            String s = mTag.substring(mTag.length() - 1, mTag.length());
            switch (s){
                case LOGIN_WECHAT:
                    showLoadingDialog("正在登录...", true);
                    tencentWeichatLogin();
                    break;
                case LOGIN_QQ:
                    showLoadingDialog("正在登录...", true);
                    tencentQQLogin();
                    break;
                case LOGIN_MOBILE:
                    showLoadingDialog("正在登录...", true);
                    // SMS login goes through the same presenter.dorrezoLogin as password login,
                    // with the phone number and SMS code passed as the two arguments.
                    presenter.dorrezoLogin(etMobile.getText().toString(), etSmsCode.getText().toString());
                    break;
                case LOGIN_DORREZO:
                    showLoadingDialog("正在登录...", true);
                    presenter.dorrezoLogin(etDorrezoAccount.getText().toString(), etDorrezoPassword.getText().toString());
                    break;
                case LOGIN_WIFI:
                    // The wifi case shows no loading dialog, just like the direct path in onClick.
                    wifiLogin();
                    break;
            }
        } else if (mTag.contains("mobile_exit_login")){
            // Positive answer to the unfinished-login prompt shown by the back or close button.
            closeActivity();
        }
    }

    public void showAudioPlayingLoginWaring(String source){
        // Appends the one-character source to the dialog tag. confirmDialogPositiveEvent reads it
        // back to resume the same login.
        showConfirmDialog("登录提示", "登录新账号后，正在播放中的节目将停止。", "取消", "继续登录", "audio_playing_warning"+source);
    }

    @Override
    public void onClick(View view) {
        // Single listener for both pages' buttons, the third-party row and the top bar.
        switch (view.getId()) {
            case R.id.btn_dorrezo_login_activity_tab_mobile://切换到手机登录
                // Animated switch. In mode 0 it also fires onPageSelected, which retitles the bar
                // and logs the page.
                viewPager.setCurrentItem(0);
                break;
            case R.id.btn_mobile_login_activity_tab_password://切换到密码登录
                viewPager.setCurrentItem(1);
                break;
            case R.id.btn_dorrezo_login_activity_forgot_password://忘记密码
                ToastUtils.getInstance().showShortToast("忘记密码");
                break;
            case R.id.btn_mobile_login_activity_login_sms://短信验证码登录
                // Order of checks: agreement first, then playing audio. The audio path returns
                // here and continues only from the confirm dialog.
                if (!protocol_agree_cb.isChecked()) {
                    ToastUtils.getInstance().showShortToast("请勾选并同意《隐私政策》和《云阅服务条款》");
                    return;
                }

                if (DeviceUtils.isMusicPlaying()) {
                    showAudioPlayingLoginWaring(LOGIN_MOBILE);
                    return;
                }

                showLoadingDialog("正在登录...", true);
                presenter.dorrezoLogin(etMobile.getText().toString(), etSmsCode.getText().toString());
                break;
            case R.id.btn_mobile_login_activity_send_sms_code://发送短信验证码
                if (!protocol_agree_cb.isChecked()) {
                    ToastUtils.getInstance().showShortToast("请勾选并同意《隐私政策》和《云阅服务条款》");
                    return;
                }
                // Sending a code checks the agreement but not playing audio, because no account
                // changes yet.
                showLoadingDialog("发送验证码...", true);
                // The first request carries an empty image code. imageCodeConfirmed repeats the
                // request with the code the user entered.
                presenter.sendSmsAndCheckRegistered(etMobile.getText().toString(), "");
                break;
            case R.id.btn_dorrezo_login_activity_clear_mobile://清空账号
                // setText("") fires the account watcher, which hides the clear button and disables
                // the login button.
                etDorrezoAccount.setText("");
                break;
            case R.id.btn_dorrezo_login_activity_show_hide_password://显示隐藏密码
                // With an empty password, the toggle does nothing, so the icon and passwordVisible
                // stay unchanged.
                if (TextUtils.isEmpty(etDorrezoPassword.getText().toString())){
                    return;
                }
                if (passwordVisible) {
                    // PasswordTransformationMethod masks the text; HideReturnsTransformationMethod
                    // shows it in plain form. The icon is swapped to match.
                    etDorrezoPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    btnTogglePassword.setImageResource(R.drawable.ic_password_visible);
                } else {
                    etDorrezoPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    btnTogglePassword.setImageResource(R.drawable.ic_password_invisible);
                }
                passwordVisible = !passwordVisible;
                // Puts the cursor back at the end of the password after the swap, but only when
                // the field has focus.
                if (etDorrezoPassword.hasFocus()) {
                    etDorrezoPassword.setSelection(etDorrezoPassword.getText().toString().length());
                }
                break;
            case R.id.btn_dorrezo_login_activity_login://账号密码登录
                if (!protocol_agree_cb.isChecked()) {
                    ToastUtils.getInstance().showShortToast("请勾选并同意《隐私政策》和《云阅服务条款》");
                    return;
                }

                if (DeviceUtils.isMusicPlaying()) {
                    showAudioPlayingLoginWaring(LOGIN_DORREZO);
                    return;
                }

                showLoadingDialog("正在登录...", true);
                presenter.dorrezoLogin(etDorrezoAccount.getText().toString(), etDorrezoPassword.getText().toString());
                break;
            case R.id.btn_mobile_login_activity_clear_mobile://清空手机号
                etMobile.setText("");
                break;
            case R.id.btnWechat://微信登录
                if (!protocol_agree_cb.isChecked()) {
                    ToastUtils.getInstance().showShortToast("请勾选并同意《隐私政策》和《云阅服务条款》");
                    return;
                }

                if (DeviceUtils.isMusicPlaying()) {
                    showAudioPlayingLoginWaring(LOGIN_WECHAT);
                    return;
                }

                showLoadingDialog("正在登录...", true);
                tencentWeichatLogin();
                break;
            case R.id.btnQQ://qq登录
                if (!protocol_agree_cb.isChecked()) {
                    ToastUtils.getInstance().showShortToast("请勾选并同意《隐私政策》和《云阅服务条款》");
                    return;
                }

                if (DeviceUtils.isMusicPlaying()) {
                    showAudioPlayingLoginWaring(LOGIN_QQ);
                    return;
                }

                showLoadingDialog("正在登录...", true);
                tencentQQLogin();
                break;
            case R.id.btnTopBarBack://返回按钮
            case R.id.btnTopBarRight://关闭按钮
                // Back and close share this path. Once a code has been sent, leaving goes through
                // a confirm dialog tagged "mobile_exit_login"; otherwise the screen closes at
                // once.
                if (smsCodeSent) {
                    showConfirmDialog("登录提醒", "未完成登录，是否退出登录", "取消", "退出", "mobile_exit_login");
                } else {
                    closeActivity();
                }
                break;
            case R.id.btnWiFi:
                if (!protocol_agree_cb.isChecked()) {
                    ToastUtils.getInstance().showShortToast("请勾选并同意《隐私政策》和《云阅服务条款》");
                    return;
                }

                if (DeviceUtils.isMusicPlaying()) {
                    showAudioPlayingLoginWaring(LOGIN_WIFI);
                    return;
                }

                wifiLogin();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Locked modes show the back button and mode 0 the close button. Both clicks reach the
        // same onClick case, so the system back key acts like the top-bar button.
        if (loginType > 0) {
            btnTopBarBack.performClick();
        } else {
            btnTopBarRight.performClick();
        }
    }

    @Override
    public void updateSmsTime(int time) {
        super.updateSmsTime(time);

        // At zero or below, the send-code button returns and the countdown label hides. Otherwise
        // the label shows the number, for example 12 gives "12s后重新获取".
        if (time <= 0) {
            btnGetSmsCode.setVisibility(View.VISIBLE);
            tvCountdown.setVisibility(View.GONE);
        } else {
            tvCountdown.setText(time + "s后重新获取");
        }
    }

    @Override
    public void imageCodeConfirmed(String code) {
        // A confirmed image code starts a fresh request, so the exit confirmation stays off until
        // that request succeeds.
        smsCodeSent = false;
        presenter.sendSmsAndCheckRegistered(etMobile.getText().toString(), code);
    }

    @Override
    public void sendSmsAndCheckRegisteredSuccess(Boolean isRegistered) {
        super.sendSmsAndCheckRegisteredSuccess(isRegistered);
        // Closes the image-code dialog, then swaps the send button for the countdown label at its
        // 30-second text before the timer starts.
        dismissImageCodeDialog();

        smsCodeSent = true;

        tvCountdown.setVisibility(View.VISIBLE);
        tvCountdown.setText("30s重新获取");
        btnGetSmsCode.setVisibility(View.GONE);

        startSmsCodeTimer();
    }

    @Override
    public void sendSmsAndCheckRegisteredFailed(RestError e) {
        super.sendSmsAndCheckRegisteredFailed(e);

        e.getCode();
    }

    @Override
    public void dorrezoLoginSuccess(User user) {
        super.dorrezoLoginSuccess(user);
        pdDismisLoadingDialog();
        // Clears the current session before saving the returned user, then posts three events.
        // RESULT_OK tells the caller the login finished.
        UserSessionUtils.logout();
        UserTable.save(UserTable.fromUser(user, 1L));
        EventBus.getInstance().postDefault(new LoginSuccessEvent());
        EventBus.getInstance().postDefault(new UserInfoChangedEvent());
        EventBus.getInstance().postDefault(new AccountChangedEvent());
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Releases the presenter's subscriptions and the foreground listener before the base
        // teardown.
        presenter.unsubscribeAll();
        ForegroundTracker.getInstance(App.getInstance()).removeListener(activityListener);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles only request code 300 with RESULT_OK. Without data or a loginFlag extra it
        // returns. Flag 1 finishes with RESULT_OK, 2 fills in the phone number and moves to the
        // SMS page, 3 only moves to the SMS page, and 4 finishes without setting a result here.
        if (requestCode == 300 && resultCode == RESULT_OK) {
            if (data == null || !data.hasExtra("loginFlag")) {
                return;
            }
            int loginFlag = data.getIntExtra("loginFlag", -1);
            if (loginFlag == 1) {
                setResult(RESULT_OK);
                finish();
            } else if (loginFlag == 2) {
                // A null or empty number leaves both fields untouched, but the pager still moves
                // to page 0 below.
                String mobile = data.getStringExtra("mobile");
                if (!TextUtils.isEmpty(mobile)) {
                    etMobile.setText(mobile);
                    etSmsCode.setText("");
                    etSmsCode.requestFocus();
                }

                if (viewPager.getCurrentItem() != 0) {
                    viewPager.setCurrentItem(0, false);
                }

                // Mode 2 had locked the screen to the password page. This moves the lock to the
                // SMS page by retitling the bar and hiding page 0's password tab; page 1's tab was
                // already hidden.
                if (loginType == 2) {
                    if (viewPager.getCurrentItem() != 0) {
                        viewPager.setCurrentItem(0, false);
                    }
                    tvTopBarTitle.setVisibility(View.VISIBLE);
                    tvTopBarTitle.setText("手机快捷登录");
                    btnTabPassword.setVisibility(View.GONE);
                }
            } else if (loginFlag == 3) {
                if (viewPager.getCurrentItem() != 0) {
                    viewPager.setCurrentItem(0, false);
                }
            } else if (loginFlag == 4) {
                finish();
            }
        }
    }

    @Override
    public void weichatAuthLogin(String code) {
        // Each third-party callback runs the base method first, then shows a loading dialog and
        // passes the credentials to the matching presenter call.
        super.weichatAuthLogin(code);
        showLoadingDialog("正在登录...");
        presenter.weichatLogin(code);
    }

    @Override
    public void qqAuthLogin(String openID, String accessToken) {
        super.qqAuthLogin(openID, accessToken);
        showLoadingDialog("正在登录...");
        presenter.qqLogin(openID, accessToken);
    }

    @Override
    public void weiboLogin(String code, String token) {
        super.weiboLogin(code, token);
        showLoadingDialog("正在登录...");
        presenter.weiboLogin(code, token);
    }

    @Override
    public void wifiAuthLogin(String code) {
        super.wifiAuthLogin(code);
        showLoadingDialog("正在登录...");
        presenter.wifiLogin(code);
    }

    /**
     * Shared by hideBanner and showBanner. Each cancels the running animator first, so only one
     * animation writes the logo heights at a time.
     */
    ValueAnimator bannerAnimator;

    /**
     * 隐藏Banner
     */
    public void hideBanner() {
        if (bannerAnimator != null) {
            bannerAnimator.cancel();
        }
        bannerAnimator = ValueAnimator.ofFloat(1.0F, 0.0F);
        bannerAnimator.setDuration(200L);
        bannerAnimator.setInterpolator(new DecelerateInterpolator());
        bannerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // getAnimatedFraction runs from 0 to 1 whatever values ofFloat was given, so the
                // direction comes from (1 - value) here and from value in showBanner. If dp2px
                // returns 100 for 50dp, a fraction of 0.25 gives 75 here and 25 in showBanner.
                float value = animator.getAnimatedFraction();

                // The cast requires the logo's parent to be a LinearLayout. The params object
                // taken from the SMS logo is also set on the other logo, so both share one height.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) logoImageMobile.getLayoutParams();
                layoutParams.height = (int) (DensityUtils2.dp2px(getApplicationContext(), 50f) * (1 - value));
                logoImageMobile.setLayoutParams(layoutParams);
                logoImageDorrezo.setLayoutParams(layoutParams);
            }
        });
        bannerAnimator.start();
    }

    /**
     * 显示Banner
     */
    public void showBanner() {
        if (bannerAnimator != null) {
            bannerAnimator.cancel();
        }
        bannerAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
        bannerAnimator.setDuration(200L);
        bannerAnimator.setInterpolator(new DecelerateInterpolator());
        bannerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float value = animator.getAnimatedFraction();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) logoImageMobile.getLayoutParams();
                layoutParams.height = (int) (DensityUtils2.dp2px(getApplicationContext(), 50f) * value);
                logoImageMobile.setLayoutParams(layoutParams);
                logoImageDorrezo.setLayoutParams(layoutParams);
            }
        });
        bannerAnimator.start();
    }


    /**
     * 启动登录页
     */
    public static Intent newIntent(Context context) {
        // Both of these overloads build an intent with no mode extra, which leaves loginType at 0.
        Intent intent = new Intent(context, MobileLoginActivity.class);
        return intent;
    }

    /**
     * 启动登录页
     */
    public static Intent newIntent(Activity activity) {
        Intent intent = new Intent(activity, MobileLoginActivity.class);
        return intent;
    }


    /**
     * 启动登录页
     *
     * @param isDorrezoLogin 0没有 1手机号登陆 2账号登陆
     */
    public static Intent newIntent(Activity activity, int isDorrezoLogin) {
        Intent intent = new Intent(activity, MobileLoginActivity.class);
        // The key must match the one initLoginType reads. A value of 1 locks the SMS page, 2 the
        // password page, and any other value gives the free-swiping layout.
        intent.putExtra("isDorrezoLogin", isDorrezoLogin);
        return intent;
    }
}
