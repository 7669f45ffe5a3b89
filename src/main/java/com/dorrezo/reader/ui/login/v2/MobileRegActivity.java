/*
 * Runs a two-page registration by mobile number: the first pager page takes a phone number, and
 * the second takes an SMS code and a password. Taps reach LoginPresenter through onClick, and its
 * results come back through the overridden callbacks (checkRegisteredSuccess, sendSmsSuccess,
 * regSuccess, updateSmsTime), which move the pager and update views. When the launching intent
 * carries a mobile, the screen opens on the SMS page with that number; otherwise it opens on the
 * number page. Results go back to the caller as a loginFlag extra with RESULT_OK, and a page view
 * is logged each time a page is shown.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;

import com.dorrezo.reader.R;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.db.UserTable;
import com.dorrezo.reader.event.AccountChangedEvent;
import com.dorrezo.reader.event.AppEventBus;
import com.dorrezo.reader.event.UserInfoChangedEvent;
import com.dorrezo.reader.event.UserLoginEvent;
import com.dorrezo.reader.ui.webstore.WebStoreNavigator;
import com.dorrezo.reader.utils.KeyboardUtils;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.RegexUtils;
import com.dorrezo.reader.utils.UserSessionUtils;

import app.analytics.EventLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机号注册
 */

public class MobileRegActivity extends BaseLoginActivity implements View.OnClickListener {

    /**
     * Created near the end of onCreate; the click handlers and callbacks below go through it, and
     * onDestroy unsubscribes it.
     */
    LoginPresenter presenter;
    /**
     * Holds the two inflated pages, the number page at index 0 and the SMS page at index 1; the
     * adapter serves pages straight from this list.
     */
    List<View> pageViews = new ArrayList<>();

    View regPageView;
    View smsPageView;

    /**
     * Set when a code has been sent, or treated as sent when a mobile came with the intent; back
     * handling asks to confirm the exit only once this is true.
     */
    boolean smsSent = false;
    EditText etMobile;
    ImageButton btnClearMobile;
    Button btnNext;

    TextView tvMobileTip;
    EditText etSmsCode;
    Button btnGetSms;
    TextView tvSmsCountdown;
    EditText etPassword;
    ImageButton btnTogglePassword;
    Button btnRegister;
    /**
     * True while the password shows as plain text; it flips only when the field is not empty.
     */
    boolean passwordVisible = false;

    @BindView(R.id.regViewPager)
    ViewPager viewPager;
    /**
     * initialMobile comes from the intent and decides whether the number page can be reached.
     * mobile is the number sent to the presenter: it starts from the intent and is overwritten
     * when Next is pressed.
     */
    String initialMobile;
    String mobile;

    /**
     * The isDorrezoLogin intent extra, or 0 when it is absent; only whether it is positive
     * matters.
     */
    int accountLoginFlag;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_reg_activity);

        // Runs first so that mobile and initialMobile are set before resetSmsStep and the choice
        // of starting page read them.
        initArguments();

        //初始化ViewPage
        regPageView = LayoutInflater.from(this).inflate(R.layout.reg_page_one, null);
        initPageOne();
        initTopBar();

        smsPageView = LayoutInflater.from(this).inflate(R.layout.reg_page_two, null);
        initPageTwo();

        pageViews.add(regPageView);
        pageViews.add(smsPageView);

        // Each page's key object is the stored view itself, so isViewFromObject is a plain
        // identity check.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public int getItemPosition(Object object) {
                return super.getItemPosition(object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {

                // Adds the view that was already inflated instead of inflating a new one, so the
                // fields set in initPageOne and initPageTwo keep pointing at the views on screen.
                container.addView(pageViews.get(position));
                return pageViews.get(position);
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }
        });

        // Must come after both pages are inflated, because the watchers read fields from both
        // pages, for example etSmsCode inside the password watcher.
        bindInputListeners();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 is the number page and any other position is the SMS page; each logs
                // its own page code.
                if (position == 0) {
                    //埋点:手机号注册页曝光
                    EventLogger.getInstance().logPageView(App.getZLAnswerDevice(), "PAGE_REG_GET_SMS", "",
                            "native", UserSessionUtils.getUserId(),
                            NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()), DeviceUtils.getCarrier(), App.getZlAnswerAppInfo());
                    // The config request is made only when the logger reports that an upload is
                    // due for the log path.
                    if (EventLogger.getInstance().shouldUpload(App.getLogPath())) {
                        DeviceUtils.requestConfApiSilently();
                    }

                } else {
                    //埋点:获取验证码页曝光
                    EventLogger.getInstance().logPageView(App.getZLAnswerDevice(), "PAGE_REG_SUBMIT", "",
                            "native", UserSessionUtils.getUserId(),
                            NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()), DeviceUtils.getCarrier(), App.getZlAnswerAppInfo());
                    if (EventLogger.getInstance().shouldUpload(App.getLogPath())) {
                        DeviceUtils.requestConfApiSilently();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        //如果传入了手机号，直接显示验证码页面
        if (!TextUtils.isEmpty(initialMobile)){
            // A mobile came with the intent: skip the number page, treat the code as already sent
            // and start the countdown with that number shown. This path makes no sendSms call.
            smsSent = true;
            viewPager.setCurrentItem(1, false);
            resetSmsStep();

            //埋点:获取验证码页曝光
            EventLogger.getInstance().logPageView(App.getZLAnswerDevice(), "PAGE_REG_SUBMIT", "",
                    "native", UserSessionUtils.getUserId(),
                    NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()), DeviceUtils.getCarrier(), App.getZlAnswerAppInfo());
            if (EventLogger.getInstance().shouldUpload(App.getLogPath())) {
                DeviceUtils.requestConfApiSilently();
            }
        }else{
            // No mobile was given: start on the number page and raise the keyboard on the number
            // field.
            viewPager.setCurrentItem(0, false);
            KeyboardUtils.showSoftInput(etMobile, true);

            //埋点:手机号注册页曝光
            EventLogger.getInstance().logPageView(App.getZLAnswerDevice(), "PAGE_REG_GET_SMS", "",
                    "native", UserSessionUtils.getUserId(),
                    NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()), DeviceUtils.getCarrier(), App.getZlAnswerAppInfo());
            if (EventLogger.getInstance().shouldUpload(App.getLogPath())) {
                DeviceUtils.requestConfApiSilently();
            }
        }


        presenter = new LoginPresenter(this);

        ((TextView)findViewById(R.id.tvArgreement)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
        ((TextView)findViewById(R.id.tvPrivacy)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );

        findViewById(R.id.tvArgreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = WebStoreNavigator.getInstance().createUrlIntent(MobileRegActivity.this, NetworkUtils.UrlConstants.USER_AGREEMENT_URL);
                startActivity(i);
            }
        });

        findViewById(R.id.tvPrivacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = WebStoreNavigator.getInstance().createUrlIntent(MobileRegActivity.this, NetworkUtils.UrlConstants.PRIVACY_POLICY_URL);
                startActivity(i);
            }
        });
    }

    /**
     * Shows the back button, the title and a text login link on the right, and hides the right
     * image button and the divider line; back and the text link are handled in onClick.
     */
    private void initTopBar() {
        btnTopBarBack.setVisibility(View.VISIBLE);
        tvTopBarTitle.setVisibility(View.VISIBLE);
        tvTopBarTitle.setText("快速注册");

        tvTopBarRightTitle.setVisibility(View.VISIBLE);
        tvTopBarRightTitle.setText("登录");
        btnTopBarRight.setVisibility(View.GONE);

        tvTopBarRightTitle.setOnClickListener(this);
        btnTopBarBack.setOnClickListener(this);

        topBarLine.setVisibility(View.GONE);
    }

    /**
     * Views are looked up inside the inflated page, not the activity, because the pages are
     * inflated without a parent and only join the pager through the adapter.
     */
    private void initPageOne() {
        etMobile = regPageView.findViewById(R.id.etMobile);

        btnClearMobile = regPageView.findViewById(R.id.btnClearMobile);
        btnNext = regPageView.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);
        btnClearMobile.setOnClickListener(this);
    }

    private void initPageTwo() {
        tvMobileTip = smsPageView.findViewById(R.id.tvMobileTip);
        etSmsCode = smsPageView.findViewById(R.id.etSmsCode);
        btnGetSms = smsPageView.findViewById(R.id.btnGetSms);

        tvSmsCountdown = smsPageView.findViewById(R.id.tvSmsCountdown);

        etPassword = smsPageView.findViewById(R.id.etPassword);
        btnTogglePassword = smsPageView.findViewById(R.id.btnTogglePassword);
        btnRegister = smsPageView.findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(this);
        btnTogglePassword.setOnClickListener(this);
        tvMobileTip.setOnClickListener(this);
    }

    /**
     * Keeps the buttons in step with the inputs: Next follows the phone check, Register needs both
     * the code and the password, and the clear and show-password buttons appear only when their
     * field has text.
     */
    private void bindInputListeners() {
        etMobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear button shows only while the field has focus and holds text; losing
                // focus always hides it.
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
                if (TextUtils.isEmpty(s.toString())) {
                    btnClearMobile.setVisibility(View.GONE);
                } else {
                    btnClearMobile.setVisibility(View.VISIBLE);
                }
                // Checked again on every edit, so Next is enabled only while RegexUtils accepts
                // the current number.
                if (RegexUtils.isPhoneNumber(etMobile.getText().toString())) {
                    btnNext.setEnabled(true);
                } else {
                    btnNext.setEnabled(false);
                }
            }
        });

        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each watcher also checks the other field, so Register is enabled whichever field
                // is filled last.
                if (!TextUtils.isEmpty(s.toString()) && !TextUtils.isEmpty(etSmsCode.getText().toString())) {
                    btnRegister.setEnabled(true);
                } else {
                    btnRegister.setEnabled(false);
                }

                if (TextUtils.isEmpty(s.toString())) {
                    btnTogglePassword.setVisibility(View.GONE);
                } else {
                    btnTogglePassword.setVisibility(View.VISIBLE);
                }
            }
        });

        etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Unlike the mobile field, visibility here ignores focus and depends only on
                // whether the field has text.
                if (!TextUtils.isEmpty(etPassword.getText().toString())) {
                    btnTogglePassword.setVisibility(View.VISIBLE);
                } else {
                    btnTogglePassword.setVisibility(View.GONE);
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
                // Same rule as the password watcher, seen from the code field.
                if (!TextUtils.isEmpty(s.toString()) && !TextUtils.isEmpty(etPassword.getText().toString())) {
                    btnRegister.setEnabled(true);
                } else {
                    btnRegister.setEnabled(false);
                }
            }
        });

        btnGetSms.setOnClickListener(this);
    }

    /**
     * Puts the SMS page in its just-sent state. Emptying both inputs fires their watchers, which
     * disables Register and hides the password toggle, so a new code and password are needed after
     * each send.
     */
    private void resetSmsStep() {
        tvMobileTip.setText(mobile);
        btnGetSms.setOnClickListener(this);
        btnGetSms.setVisibility(View.GONE);
        tvSmsCountdown.setVisibility(View.VISIBLE);
        tvSmsCountdown.setText("60s后重新获取");
        etSmsCode.setText("");
        etPassword.setText("");
        startSmsCodeTimer();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvArgreement:
                Intent i = WebStoreNavigator.getInstance().createUrlIntent(this, NetworkUtils.UrlConstants.USER_AGREEMENT_URL);
                startActivity(i);
                break;
            // Placed mid-switch but ending in break, so it only catches ids that have no case.
            default:
                break;
            case R.id.btnClearMobile:
                etMobile.setText("");
                break;
            // The typed number is stored in mobile here because the later sendSms and regByMobile
            // calls read mobile, not the field.
            case R.id.btnNext:
                showLoadingDialog("加载中...");
                mobile = etMobile.getText().toString();
                presenter.checkRegistered((mobile));
                break;
            // Resends after the countdown, to the stored mobile; on the intent path that is the
            // number that was passed in.
            case R.id.btnGetSms:
                imageCodeBitmap = null;
                showLoadingDialog("发送验证码...");
                presenter.sendSms(mobile);
                break;
            case R.id.btnRegister:
                showLoadingDialog("正在注册...");
                // Uses the stored mobile rather than the page-one field, so the number registered
                // is the one that was checked and sent.
                presenter.regByMobile(mobile, etSmsCode.getText().toString(),
                        etPassword.getText().toString());
                break;
            case R.id.tvMobileTip:
                // With a mobile from the intent, the number page is never reached this way, so
                // that number cannot be changed here.
                if (TextUtils.isEmpty(initialMobile)) {
                    viewPager.setCurrentItem(0);
                }
                break;
            case R.id.btnTopBarBack:
                // Ask to confirm the exit when a code was sent and either the number page is
                // showing or a passed-in mobile is on the SMS page. With no passed-in mobile on
                // the SMS page, go back to page 0; otherwise close. Example: with no intent
                // mobile, after a send on page 1, the first back goes to page 0 and the second
                // back asks to confirm.
                if (smsSent &&
                        (
                                (viewPager.getCurrentItem() == 0) ||
                                        (!TextUtils.isEmpty(initialMobile) && viewPager.getCurrentItem() == 1))
                ) {
                    showConfirmDialog("注册提醒", "未完成注册，是否退出注册", "取消", "退出", "mobile_exit_registered_alet");
                } else {
                    if (TextUtils.isEmpty(initialMobile) && viewPager.getCurrentItem() == 1) {
                        viewPager.setCurrentItem(0);
                    } else {
                        closeActivity();
                    }
                }
                break;
            case R.id.btnTogglePassword:
                if (TextUtils.isEmpty(etPassword.getText().toString())){
                    return;
                }
                // passwordVisible true means plain text is showing, so this branch masks it again
                // and switches the icon.
                if (passwordVisible) {
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    btnTogglePassword.setImageResource(R.drawable.pdp_btn_on);
                } else {
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    btnTogglePassword.setImageResource(R.drawable.pdp_btn_off);
                }
                passwordVisible = !passwordVisible;
                // Puts the cursor back at the end of the password after the switch, but only while
                // the field has focus.
                if (etPassword.hasFocus())
                    etPassword.setSelection(etPassword.getText().toString().length());
                break;
            case R.id.tvTopBarRightTitle:
                Intent intent = new Intent();
                // Returned to the caller: 4 when a positive isDorrezoLogin flag came in, otherwise
                // 3.
                intent.putExtra("loginFlag", accountLoginFlag > 0 ? 4 : 3);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
        }
    }

    /**
     * Reached after a new send: it marks the code as sent, moves to the SMS page, closes the
     * loading and image-code dialogs, then resets the page, which restarts the countdown at 60s.
     */
    @Override
    public void sendSmsSuccess() {
        super.sendSmsSuccess();
        smsSent = true;
        viewPager.setCurrentItem(1);
        pdDismisLoadingDialog();
        dismissImageCodeDialog();

        resetSmsStep();
    }

    @Override
    public void sendSmsFail(RestError restError) {
        super.sendSmsFail(restError);
        restError.getCode();
    }

    /**
     * A registered number gets a dialog tagged mobile_registered, whose login label is handled in
     * confirmDialogNegativeEvent. A new number goes straight to sendSms.
     */
    @Override
    public void checkRegisteredSuccess(Boolean registered) {
        pdDismisLoadingDialog();

        if (registered) {
            showConfirmDialog("注册提醒", "该手机号(" + etMobile.getText().toString() + ")已经注册，请直接登录。", "登录", "", "mobile_registered");
        } else {
            showLoadingDialog("发送验证码...");
            presenter.sendSms(mobile);
        }
    }

    @Override
    public void confirmDialogNegativeEvent(String tag) {
        super.confirmDialogNegativeEvent(tag);
        // contains, not equals, so any tag holding this text matches; the typed number goes back
        // with loginFlag 2.
        if (tag.contains("mobile_registered")) {
            Intent intent = new Intent();
            intent.putExtra("loginFlag", 2);
            intent.putExtra("mobile", etMobile.getText().toString());
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void confirmDialogPositiveEvent(String tag) {
        super.confirmDialogPositiveEvent(tag);
        // The exit dialog's confirming button leaves without registering.
        if (tag.contains("mobile_exit_registered_alet")) {
            closeActivity();
        }
    }

    @Override
    public void imageCodeConfirmed(String code) {
        super.imageCodeConfirmed(code);
        pdDismisLoadingDialog();
        showLoadingDialog("发送验证码...");
        presenter.sendSms(mobile);
    }

    @Override
    public void onBackPressed() {
        btnTopBarBack.performClick();
    }

    @Override
    public void regSuccess(User user) {
        super.regSuccess(user);
        pdDismisLoadingDialog();
        UserSessionUtils.logout();
        UserTable.save(UserTable.fromUser(user, 1L));

        AppEventBus.getInstance().postDefault(new UserLoginEvent());
        AppEventBus.getInstance().postDefault(new UserInfoChangedEvent());
        AppEventBus.getInstance().postDefault(new AccountChangedEvent());
        Intent intent = new Intent();
        intent.putExtra("loginFlag", 1);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        presenter.unsubscribeAll();
        cancelTimer();
        super.onDestroy();
    }

    @Override
    public void updateSmsTime(int sec) {
        super.updateSmsTime(sec);
        if (sec <= 0) {
            btnGetSms.setVisibility(View.VISIBLE);
            tvSmsCountdown.setVisibility(View.GONE);
        } else {
            tvSmsCountdown.setText(sec + "s后重新获取");
        }
    }

    /**
     * A null or empty mobile makes onCreate open on the number page.
     */
    public static Intent newIntent(Context context, String mobile) {
        Intent intent = new Intent(context, MobileRegActivity.class);
        intent.putExtra("mobile", mobile);
        return intent;
    }

    /**
     * accountLoginFlag travels as isDorrezoLogin; the two-argument version leaves it absent, which
     * initArguments reads as 0.
     */
    public static Intent newIntent(Context context, String mobile, int accountLoginFlag) {
        Intent intent = new Intent(context, MobileRegActivity.class);
        intent.putExtra("mobile", mobile);
        intent.putExtra("isDorrezoLogin", accountLoginFlag);
        return intent;
    }

    private void initArguments() {
        initialMobile = getIntent().getStringExtra("mobile");
        accountLoginFlag = getIntent().getIntExtra("isDorrezoLogin", 0);
        mobile = initialMobile;
    }

    @Override
    public String getWkAnswerPageCode() {
        return "zlr31";
    }
}
