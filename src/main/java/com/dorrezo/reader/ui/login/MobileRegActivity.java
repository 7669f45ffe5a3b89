/*
 * Registers an account from a mobile number, an SMS code and a password typed twice. Each field is
 * watched by an InputValidator stream, and one tap of the register button checks the latest
 * values. If every check passes, the trimmed mobile, code and first password go to
 * MobileRegPresenter.register. The presenter reports back through loginSuccess or loginError.
 * Success stores the user, posts the login and account events and returns RESULT_OK.
 */
package com.dorrezo.reader.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrezo.reader.R;
import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.db.UserTable;
import com.dorrezo.reader.event.AccountChangedEvent;
import com.dorrezo.reader.event.AppEventBus;
import com.dorrezo.reader.event.LoginSuccessEvent;
import com.dorrezo.reader.ui.common.BaseCommonActivity;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.InputValidator;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.utils.ToastUtils;
import com.dorrezo.reader.utils.ValidationRule;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func4;

public class MobileRegActivity extends BaseCommonActivity {


    @BindView(R.id.et_reg_mobile)
    EditText etRegMobile;
    @BindView(R.id.et_reg_sms_code)
    EditText etRegSmsCode;
    @BindView(R.id.et_reg_psw1)
    EditText etRegPsw1;
    @BindView(R.id.et_reg_psw2)
    EditText etRegPsw2;
    @BindView(R.id.btn_reg_mobile)
    Button btnRegMobile;
    MobileRegPresenter presenter;

    /**
     * Validity streams built in bindInputObservables and combined on each register tap.
     */
    Observable<Boolean> mobileValid;
    Observable<Boolean> smsCodeValid;
    Observable<Boolean> psw1Valid;
    Observable<Boolean> psw2Valid;

    public static Intent newIntent(Context context, String mobile) {
        Intent intent = new Intent(context, MobileRegActivity.class);
        intent.putExtra("mobile", mobile);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Assigned before super.onCreate so the base onCreate sees a non-null context.
        context = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_reg);
        presenter = new MobileRegPresenter(this, ApiServiceManager.getInstance());
        // Must come after setContentView. The title, validation and prefill steps that follow all
        // use the bound views.
        ButterKnife.bind(this);
        initTitle();
        bindInputObservables();
        fillMobileFromIntent();
    }

    private void initTitle() {
        tvLeftTitle.setText(R.string.reg);
    }

    private void bindInputObservables() {
        // The mobile field gets ValidationRule(1). The code and both password fields share one
        // ValidationRule(0).
        ValidationRule normalRule = new ValidationRule(0),
                mobileRule = new ValidationRule(1);
        mobileValid = InputValidator.observe(etRegMobile, mobileRule);
        smsCodeValid = InputValidator.observe(etRegSmsCode, normalRule);
        psw1Valid = InputValidator.observe(etRegPsw1, normalRule);
        psw2Valid = InputValidator.observe(etRegPsw2, normalRule);
    }

    @OnClick(R.id.btn_reg_mobile)
    public void onClick() {
        // Waits until all four streams have emitted. take(1) then uses that single combined value,
        // and completes quietly if the streams end without one.
        Observable.combineLatest(mobileValid, smsCodeValid, psw1Valid, psw2Valid,
                new Func4<Boolean, Boolean, Boolean, Boolean, Boolean>() {
            @Override
            public Boolean call(Boolean mobileValid, Boolean smsCodeValid, Boolean psw1Valid, Boolean psw2Valid) {
                // Only the first invalid field gets focus and a message. For example, an empty
                // code with empty passwords reports only the code.
                if (!mobileValid) {
                    etRegMobile.requestFocus();
                    showToast(R.string.mobile_is_empty);
                } else if (!smsCodeValid) {
                    etRegSmsCode.requestFocus();
                    showToast(R.string.sms_code_is_empty);
                } else if (!psw1Valid) {
                    etRegPsw1.requestFocus();
                    showToast(R.string.psw_is_empty);
                } else if (!psw2Valid) {
                    etRegPsw2.requestFocus();
                    showToast(R.string.psw_is_empty);
                }
                // The equality check runs no matter what the chain above found. For example, an
                // empty mobile plus mismatched passwords shows two toasts, and focus ends on the
                // first password field.
                boolean isPswEqual = etRegPsw1.getText().toString().trim().equals(etRegPsw2.getText().toString().trim());
                if (!isPswEqual) {
                    etRegPsw1.requestFocus();
                    showToast(R.string.psw_is_not_equals);
                }
                // Passwords are compared after trimming, so "abc " and "abc" count as equal.
                return mobileValid && smsCodeValid && psw1Valid && psw2Valid && isPswEqual;
            }
        }).take(1).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Boolean aBoolean) {
                if (aBoolean) {
                    showLoadingDialog("正在注册...", true);
                    // Only the first password is sent; the second is used only in the equality
                    // check.
                    presenter.register(etRegMobile.getText().toString().trim(), etRegSmsCode.getText().toString().trim(),
                            etRegPsw1.getText().toString().trim());
                }
            }
        });
    }

    /**
     * Success callback from the presenter. The old session is logged out before the returned user
     * is saved with 1L. The events are then posted and RESULT_OK is set before closing.
     */
    public void loginSuccess(User user) {
        pdDismisLoadingDialog();
        UserSessionUtils.logout();
        UserTable.save(UserTable.fromUser(user, 1L));
        AppEventBus.getInstance().post(new LoginSuccessEvent());
        AppEventBus.getInstance().post(new AccountChangedEvent());
        setResult(RESULT_OK);
        scrollToFinishActivity();
    }

    @Override
    public void onBackPressed() {
        scrollToFinishActivity();
    }

    @OnClick(R.id.ib_left_button)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_left_button:
                scrollToFinishActivity();
                break;
            default:
                break;
        }
    }

    /**
     * The dialog is always dismissed. The message is shown through ToastUtils, and only if
     * DeviceUtils.isValidRestError accepts the error.
     */
    public void loginError(RestError exception) {
        pdDismisLoadingDialog();
        if (DeviceUtils.isValidRestError(exception)) {
            ToastUtils.getInstance().show(exception.getMsg());
        }
    }

    @Override
    protected void onDestroy() {
        // The null check covers a destroy that happens before the presenter was created.
        if (presenter != null) {
            presenter.release();
        }
        super.onDestroy();
    }

    @Override
    public String getPageName() {
        return "注册";
    }

    /**
     * Unlike the account screen, any "mobile" extra is copied into the field without an emptiness
     * check.
     */
    private void fillMobileFromIntent() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("mobile")) {
            etRegMobile.setText(intent.getStringExtra("mobile"));
        }
    }
}
