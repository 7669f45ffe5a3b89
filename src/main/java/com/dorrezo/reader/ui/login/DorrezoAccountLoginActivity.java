/*
 * Collects an account and password, checks both, and hands the trimmed values to
 * DorrezoAccountPresenter. onCreate has a set order: the layout and presenter come first, then
 * ButterKnife.bind, then the steps that use the bound views. When login succeeds, the current
 * session is logged out and the returned user is saved. Two app events are posted and RESULT_OK is
 * returned before the screen closes.
 */
package com.dorrezo.reader.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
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
import com.dorrezo.reader.utils.ValidationRule;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func2;

/**
 * Account login screen. It checks both fields against the same rule, then passes trimmed values to
 * DorrezoAccountPresenter. Outcomes return through loginSuccess or dorrezoAccountLoginError.
 */
public class DorrezoAccountLoginActivity extends BaseCommonActivity {

    @BindView(R.id.et_dorrezo_account)
    EditText etDorrezoAccount;
    @BindView(R.id.et_dorrezo_psw)
    EditText etDorrezoPsw;
    @BindView(R.id.btn_dorrezo_account_login)
    Button btnDorrezoAccountLogin;
    DorrezoAccountPresenter presenter;

    /**
     * Validity streams from InputValidator.observe, read on each tap of the login button.
     */
    Observable<Boolean> accountValid;
    Observable<Boolean> pswValid;

    public static Intent newIntent(Context context, String mobile) {
        Intent intent = new Intent(context, DorrezoAccountLoginActivity.class);
        intent.putExtra("mobile", mobile);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate so it is already non-null while the base class's onCreate
        // runs.
        context = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dorrezo_account_login);
        presenter = new DorrezoAccountPresenter(this, ApiServiceManager.getInstance());
        // Binding has to follow setContentView so the ids resolve. initTitle, bindInputObservables
        // and fillAccountFromIntent all use bound views, so they run after it.
        ButterKnife.bind(this);
        initTitle();
        bindInputObservables();
        fillAccountFromIntent();
    }

    private void initTitle() {
        tvLeftTitle.setText(R.string.login);
    }

    private void fillAccountFromIntent() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("mobile")) {
            String mobile = intent.getStringExtra("mobile");
            // A missing or empty extra leaves both fields as they are. A non-empty value fills the
            // account field and also changes the password field's hint.
            if (!TextUtils.isEmpty(mobile)) {
                etDorrezoAccount.setText(mobile);
                etDorrezoPsw.setHint("验证码");
            }
        }
    }

    private void bindInputObservables() {
        // The one ValidationRule(0) instance is shared, so the account and password fields get the
        // same check.
        ValidationRule normalRule = new ValidationRule(0);
        accountValid = InputValidator.observe(etDorrezoAccount, normalRule);
        pswValid = InputValidator.observe(etDorrezoPsw, normalRule);
    }

    @OnClick(R.id.btn_dorrezo_account_login)
    public void onClick() {
        // combineLatest emits only after both sources have emitted. first() takes that one value
        // and ends the subscription, so each tap is judged once. If the sources complete without
        // emitting, first() signals an error, and the empty onError drops it.
        Observable.combineLatest(accountValid, pswValid, new Func2<Boolean, Boolean, Boolean>() {
            @Override
            public Boolean call(Boolean accountIsValid, Boolean pswIsValid) {
                // Only the first failing field gets focus and a toast. For example, if both fields
                // are invalid, only the account field is focused and only the account message
                // appears.
                if (!accountIsValid) {
                    etDorrezoAccount.requestFocus();
                    showToast(R.string.account_input_error);
                } else if (!pswIsValid) {
                    etDorrezoPsw.requestFocus();
                    showToast(R.string.psw_is_empty);
                }
                return accountIsValid && pswIsValid;
            }
        }).first().subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Boolean aBoolean) {
                if (aBoolean) {
                    // The dialog stays up until loginSuccess or dorrezoAccountLoginError dismisses
                    // it.
                    showLoadingDialog("正在登录...", true);
                    presenter.login(etDorrezoAccount.getText().toString().trim(),
                            etDorrezoPsw.getText().toString().trim());
                }
            }
        });
    }

    /**
     * The presenter's success callback. logout runs before save, so the previous session is
     * cleared before the new user row (flagged 1L) is stored.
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

    /**
     * Back closes the screen through scrollToFinishActivity instead of the default finish, and
     * sets no result.
     */
    @Override
    public void onBackPressed() {
        scrollToFinishActivity();
    }

    /**
     * Only ib_left_button is routed to this method, so the default branch does nothing.
     */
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
     * The dialog is always dismissed. A toast appears only when DeviceUtils.isValidRestError
     * accepts the error.
     */
    public void dorrezoAccountLoginError(RestError exception) {
        pdDismisLoadingDialog();
        if (DeviceUtils.isValidRestError(exception)) {
            showToast(exception.getMsg());
        }
    }

    @Override
    protected void onDestroy() {
        // The null check covers a destroy that happens before onCreate reached the presenter
        // assignment.
        if (presenter != null) {
            presenter.release();
        }
        super.onDestroy();
    }

    @Override
    public String getPageName() {
        return "示例账号登录";
    }
}
