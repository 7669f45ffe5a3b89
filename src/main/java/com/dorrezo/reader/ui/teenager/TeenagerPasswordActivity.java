/*
 * Drives a four-digit password screen in one of three modes chosen by the extra_type extra:
 * setting a password, confirming it, or entering it to leave the mode. The set step opens a fresh
 * copy of this screen in confirm mode, passes the first entry along as an extra, and finishes
 * itself. The confirm step compares the two entries, saves the password through the AdUtils
 * singleton and asks it to open the mode. The exit step checks the entry through the same
 * singleton and asks it to close the mode. Typing clears any shown error and enables confirm once
 * four characters are present.
 */
package com.dorrezo.reader.ui.teenager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.dorrezo.reader.R;
import com.dorrezo.reader.ui.common.BaseSwipeBackActivity;
import com.dorrezo.reader.ui.home.MainActivity;
import com.dorrezo.reader.utils.AdUtils;
import com.dorrezo.reader.utils.ClickThrottle;
import com.dorrezo.reader.utils.ToastUtils;
import com.dorrezo.reader.widget.ZLTopBar;

public class TeenagerPasswordActivity extends BaseSwipeBackActivity {

    /**
     * Values for the extra_type extra. A missing or empty extra is treated as TYPE_SET_PASSWORD in
     * onCreate; an unknown non-empty value gets no mode-specific text, and submit does nothing
     * after its checks.
     */
    public static final String TYPE_CONFIRM_PASSWORD = "confirm_password";
    public static final String TYPE_EXIT_PASSWORD = "exit_password";
    public static final String TYPE_SET_PASSWORD = "set_password";

    private String type;
    /**
     * The first entry from the set step. Only startForConfirm supplies it, so it is null in the
     * other modes and is read only in confirm mode.
     */
    private String firstPassword;
    /**
     * Whether the input holds at least four characters. updateConfirmState writes it, and submit
     * checks it before any other step.
     */
    private boolean inputValid = false;

    private TextView titleView;
    private TextView hintView;
    private PasswordInputView passwordInput;
    private TextView errorView;
    private TextView forgetView;
    private TextView confirmView;

    private AdUtils teenModeManager;

    public static void start(Context context, String type) {
        Intent intent = new Intent(context, TeenagerPasswordActivity.class);
        intent.putExtra("extra_type", type);
        context.startActivity(intent);
    }

    /**
     * Used by the set step. The new screen gets the first entry through its intent, so confirm
     * mode can compare the two without saving anything yet.
     */
    public static void startForConfirm(Context context, String firstPwd) {
        Intent intent = new Intent(context, TeenagerPasswordActivity.class);
        intent.putExtra("extra_type", TYPE_CONFIRM_PASSWORD);
        intent.putExtra("extra_first_password", firstPwd);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teenager_password);
        context = this;
        teenModeManager = AdUtils.getInstance();

        type = getIntent().getStringExtra("extra_type");
        firstPassword = getIntent().getStringExtra("extra_first_password");
        if (TextUtils.isEmpty(type)) {
            type = TYPE_SET_PASSWORD;
        }

        initViews();
        updateUiForType();
        passwordInput.requestFocusDelayed();
    }

    @Override
    public String getPageName() {
        return "青少年模式密码页";
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.teen_password_title);
        hintView = (TextView) findViewById(R.id.teen_password_hint);
        passwordInput = (PasswordInputView) findViewById(R.id.teen_password_input);
        errorView = (TextView) findViewById(R.id.teen_password_error);
        forgetView = (TextView) findViewById(R.id.teen_password_forget);
        confirmView = (TextView) findViewById(R.id.teen_password_confirm);
        ZLTopBar topBar = (ZLTopBar) findViewById(R.id.teen_password_top_bar);
        topBar.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View view) {
                TeenagerPasswordActivity.this.onTopBarClick(view);
            }
        });
        // Four matches the length test in onTextChanged and the message in submit, so all three
        // must change together.
        passwordInput.setMaxLength(4);
        passwordInput.setIndicatorHeight(2);
        passwordInput.setIndicatorWidth(32);
        passwordInput.setIndicatorFillet(true);
        passwordInput.setTextSize(24);
        passwordInput.setTextColor(R.color.teenager_password_text);
        passwordInput.setTextWatcher(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            // Every edit hides the previous error and recomputes validity. For example, a third
            // digit leaves confirm at 0.5 alpha, and the fourth raises it to 1.0.
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                TeenagerPasswordActivity.this.hideError();
                TeenagerPasswordActivity.this.updateConfirmState(charSequence.length() >= 4);
            }
        });
        forgetView.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View view) {
                TeenagerPasswordActivity.this.onForgetClick(view);
            }
        });
        confirmView.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View view) {
                TeenagerPasswordActivity.this.onConfirmClick(view);
            }
        });
    }

    /**
     * The forget link appears only in exit mode. The final updateConfirmState(false) resets the
     * flag, so submit rejects input until four characters are typed.
     */
    private void updateUiForType() {
        switch (this.type) {
            case TYPE_SET_PASSWORD:
                titleView.setText("设置密码");
                hintView.setText("开启青少年模式，需要先设置独立密码");
                confirmView.setText("下一步");
                confirmView.setAlpha(0.5f);
                forgetView.setVisibility(View.GONE);
                break;
            case TYPE_CONFIRM_PASSWORD:
                titleView.setText("确认密码");
                hintView.setText("确认密码后即可开启青少年模式");
                confirmView.setText("开启青少年模式");
                confirmView.setAlpha(0.5f);
                forgetView.setVisibility(View.GONE);
                break;
            case TYPE_EXIT_PASSWORD:
                titleView.setText("关闭青少年模式");
                hintView.setText("请输入密码以关闭");
                confirmView.setText("确定关闭");
                confirmView.setAlpha(0.5f);
                forgetView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        updateConfirmState(false);
    }

    private void onTopBarClick(View view) {
        // Throttled, so a burst of quick taps on the top bar is ignored.
        if (ClickThrottle.isFastClick()) {
            return;
        }
        if (view.getId() == R.id.homepage_body_top_bar_back) {
            finish();
        }
    }

    private void onForgetClick(View view) {
        ForgetTeenagerPasswordActivity.start(this.context);
    }

    private void onConfirmClick(View view) {
        submit();
    }

    /**
     * The checks run in order: the length flag, then the AdUtils format check, then the mode's own
     * step. A three-digit entry therefore always gets the four-digit message, never the format
     * one.
     */
    private void submit() {
        if (!this.inputValid) {
            showError("请输入4位密码");
            return;
        }
        String password = this.passwordInput.getPassword();
        if (!this.teenModeManager.isValidPassword(password)) {
            showError("密码至少4位数字");
            return;
        }
        switch (this.type) {
            case TYPE_SET_PASSWORD:
                // The confirm screen starts before this one finishes, so the first entry exists
                // only in that screen's intent.
                startForConfirm(this.context, password);
                finish();
                break;
            case TYPE_EXIT_PASSWORD:
                if (!this.teenModeManager.checkPassword(password)) {
                    // showError comes after clearPassword. If clearing fires the text watcher, its
                    // hideError runs first and cannot hide the new message.
                    this.passwordInput.clearPassword();
                    showError("密码错误");
                    return;
                }
                // The loading dialog is dismissed in both callbacks. On success, the zone screen
                // is finished through its static hook, then the main screen is started and this
                // one finishes.
                showLoadingDialog("正在关闭...");
                this.teenModeManager.closeTeenMode(new AdUtils.TeenModeCallback() {
                    @Override
                    public void onSuccess(boolean z) {
                        TeenagerPasswordActivity.this.pdDismisLoadingDialog();
                        ToastUtils.getInstance().show("青少年模式已关闭");
                        TeenagerZoneActivity.finishIfActive();
                        Intent intent = new Intent(TeenagerPasswordActivity.this.context, MainActivity.class);
                        intent.setFlags(268468224);
                        TeenagerPasswordActivity.this.startActivity(intent);
                        TeenagerPasswordActivity.this.finish();
                    }

                    @Override
                    public void onError(String message) {
                        TeenagerPasswordActivity.this.pdDismisLoadingDialog();
                        ToastUtils.getInstance().show(message);
                    }
                });
                break;
            case TYPE_CONFIRM_PASSWORD:
                if (!password.equals(this.firstPassword)) {
                    this.passwordInput.clearPassword();
                    showError("两次密码输入不一致");
                    return;
                }
                // The password is saved before openTeenMode is called, so it stays stored even
                // when onError runs and the mode is not opened.
                this.teenModeManager.savePassword(password);
                showLoadingDialog("正在开启...");
                this.teenModeManager.openTeenMode(new AdUtils.TeenModeCallback() {
                    @Override
                    public void onSuccess(boolean z) {
                        TeenagerPasswordActivity.this.pdDismisLoadingDialog();
                        ToastUtils.getInstance().show("青少年模式已开启");
                        Intent intent = new Intent(TeenagerPasswordActivity.this.context, TeenagerZoneActivity.class);
                        intent.setFlags(268468224);
                        TeenagerPasswordActivity.this.startActivity(intent);
                        TeenagerPasswordActivity.this.finish();
                    }

                    @Override
                    public void onError(String message) {
                        TeenagerPasswordActivity.this.pdDismisLoadingDialog();
                        ToastUtils.getInstance().show(message);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Only the flag and the alpha change; the button stays clickable. A tap with fewer than four
     * characters still reaches submit and shows the length error.
     */
    private void updateConfirmState(boolean valid) {
        this.inputValid = valid;
        if (valid) {
            this.confirmView.setAlpha(1.0f);
        } else {
            this.confirmView.setAlpha(0.5f);
        }
    }

    private void showError(String message) {
        this.errorView.setText(message);
        this.errorView.setVisibility(View.VISIBLE);
    }

    private void hideError() {
        // INVISIBLE rather than GONE keeps the error's space in the layout, so the views around it
        // do not shift as errors appear and clear.
        this.errorView.setVisibility(View.INVISIBLE);
    }
}
