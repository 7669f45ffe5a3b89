/*
 * Lets the signed-in user delete their account by confirming a mobile number with an SMS code.
 * onCreate binds the views, attaches the input listeners and pre-fills the current user's number,
 * which can enable the resend button. A successful code request starts a one-second Timer whose
 * ticks reach the views through countdownHandler on the main thread. Submitting sends the number,
 * the "content" intent extra and the code to the account-removal API. On success the session is
 * logged out, the user row saved, four events posted and the activity finishes with RESULT_OK,
 * while onDestroy cancels the timer.
 */
package com.dorrezo.reader.ui.manageAccount;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrezo.reader.R;
import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.db.UserTable;
import com.dorrezo.reader.event.UserChangedEvent;
import com.dorrezo.reader.event.AccountRemovedEvent;
import com.dorrezo.reader.event.LogoutEvent;
import com.dorrezo.reader.event.EmptyListHolder;
import com.dorrezo.reader.event.EventDispatcher;
import com.dorrezo.reader.rx.ReaderSubscriber;
import com.dorrezo.reader.ui.common.BaseActivity;
import com.dorrezo.reader.utils.ToastUtils;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.utils.RegexUtils;
import com.dorrezo.reader.utils.ClickThrottle;
import com.dorrezo.reader.widget.ZLTopBar;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 验证码注销账号界面
 */

public class RemoveAccountWithMobileActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.zlTopBar)
    ZLTopBar zlTopBar;
    @BindView(R.id.etMobile)
    EditText etMobile;
    @BindView(R.id.ibClearMobile)
    ImageButton ibClearMobile;
    @BindView(R.id.etSmsCode)
    EditText etSmsCode;
    @BindView(R.id.tvSmsCodeInfo)
    TextView tvSmsCodeInfo;
    @BindView(R.id.btnRetryGetSmsCode)
    Button btnRetryGetSmsCode;
    @BindView(R.id.btnSubmit)
    Button btnSubmit;

    /**
     * Set to the field's text each time a code is requested; removal reads the field again instead
     * of this copy.
     */
    String mobileNum;
    User user;
    /**
     * Taken from the "content" intent extra in onCreate and sent as "info" with the removal
     * request; it stays null when the extra is absent.
     */
    String content;
    /**
     * Written by the mobile watcher on every edit and read by the code watcher to decide whether
     * submit is enabled.
     */
    boolean mobileValid = false;
    
    TimerTask timerTask = null;
    Timer timer = null;
    /**
     * Seconds left before a new code may be requested; only handleMessage changes it after
     * startSmsCodeTimer sets it.
     */
    int countdownSeconds;

    /**
     * A Handler built without a Looper attaches to the thread that runs the field initializer, the
     * thread creating the activity, so messages sent from the Timer thread are handled where views
     * may be touched.
     */
    final Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Pre-decrement: starting at 61, the first tick at delay 0 shows "60s", and the 61st
            // tick reaches 0 and swaps the label for the resend button, about 60 seconds after the
            // request succeeded.
            if (--countdownSeconds <= 0) {
                btnRetryGetSmsCode.setVisibility(View.VISIBLE);
                tvSmsCodeInfo.setVisibility(View.GONE);
            } else {
                tvSmsCodeInfo.setText(countdownSeconds + "s后重新获取");
            }
        }
    };

    /**
     * A cancelled java.util.Timer cannot schedule again, which is why startSmsCodeTimer creates a
     * fresh Timer after calling this.
     */
    public void cancelTimer() {
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        scrollToFinishActivity();
    }

    @Override
    @OnClick({R.id.zlLeftBack, R.id.btnRetryGetSmsCode, R.id.btnSubmit, R.id.ibClearMobile})
    public void onClick(View view) {
        //防止快速点击
        if (ClickThrottle.isFastClick()) return;

        switch (view.getId()) {
            case R.id.btn_top_bar_back://返回
                scrollToFinishActivity();
                break;
            case R.id.btnRetryGetSmsCode://重新发送验证码
                // The request is asynchronous, so focus moves to the code field at once without
                // waiting for the reply.
                requestSmsCode();
                etSmsCode.requestFocus();
                break;
            case R.id.btnSubmit: //注销账号
                // The submit button is enabled only by the code watcher, so a click here means the
                // code was non-blank and mobileValid was true at the last code edit.
                removeAccount2();
                break;
            case R.id.ibClearMobile://清空手机号
                etMobile.setText("");
                break;
            default:
                break;
        }
    }

    private void initListeners() {
        etMobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The clear button shows only while the field is focused and holds text.
                if (hasFocus && !TextUtils.isEmpty(etMobile.getText().toString())) {
                    ibClearMobile.setVisibility(View.VISIBLE);
                } else {
                    ibClearMobile.setVisibility(View.GONE);
                }
            }
        });

        etMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable.toString())) {
                    ibClearMobile.setVisibility(View.GONE);
                } else {
                    ibClearMobile.setVisibility(View.VISIBLE);
                }

                // An invalid number disables requesting a code and, through mobileValid, keeps
                // later code edits from enabling submit.
                if (RegexUtils.isPhoneNumber(etMobile.getText().toString())) {
                    btnRetryGetSmsCode.setEnabled(true);
                    mobileValid = true;
                } else {
                    btnRetryGetSmsCode.setEnabled(false);
                    mobileValid = false;
                }
            }
        });

        etSmsCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Example: " 12 " with a valid number trims to "12" and enables submit; only
                // spaces disables it. The check runs on code edits only, so a later number change
                // does not re-evaluate it.
                if (!TextUtils.isEmpty(editable.toString().trim()) && mobileValid) {
                    btnSubmit.setEnabled(true);
                } else {
                    btnSubmit.setEnabled(false);
                }
            }
        });
    }

    @Override
    public String getWkAnswerPageCode() {
        return "";
    }

    @Override
    public String getPageName() {
        return "注销账号";
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        setContentView(R.layout.activity_remove_account_with_mobile);

        ButterKnife.bind(this);

        content = getIntent().getStringExtra("content");

        zlTopBar.setOnClickListener(this);

        user = UserSessionUtils.getCurrentUser();


        // Listeners are attached before the pre-fill so the setText below fires afterTextChanged,
        // setting mobileValid and enabling resend for a valid stored number.
        initListeners();

        if (user != null) {
            if (!TextUtils.isEmpty(user.getMobileNum())) {
                etMobile.setText(user.getMobileNum());
            }
        }

    }

    /**
     * 注销账号
     */
    private void removeAccount2(){
        // The dialog is dismissed in both onError and onNext.
        showLoadingDialog("加载中...");

        HashMap<String, Object> param = new HashMap<>();
        param.put("mobileNum", etMobile.getText().toString());
        param.put("info", content);
        // The code is trimmed; the number goes as typed.
        param.put("smsCode", etSmsCode.getText().toString().trim());

        ApiServiceManager.getInstance()
                .removeAccount(param)
                .subscribe(new ReaderSubscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(RestError restError) {
                        super.onError(restError);
                        pdDismisLoadingDialog();

                        String error = restError.getMsg();
                        if (!TextUtils.isEmpty(error)) {
                            ToastUtils.getInstance().showShortToast(error);
                        }

                        // After a failed removal the resend button returns and the countdown label
                        // hides, so a fresh code can be requested at once.
                        btnRetryGetSmsCode.setVisibility(View.VISIBLE);
                        tvSmsCodeInfo.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(String resultHint) {
                        pdDismisLoadingDialog();

                        if (!TextUtils.isEmpty(resultHint)) {
                            ToastUtils.getInstance().showShortToast(resultHint);
                        }

                        // After logout, the user captured in onCreate is still saved through
                        // UserTable.fromUser with 1L.
                        UserSessionUtils.logout();

                        UserTable.save(UserTable.fromUser(user, 1L));

                        // These four events are posted in this order.
                        EventDispatcher.getInstance().postDefault(new EmptyListHolder());
                        EventDispatcher.getInstance().postDefault(new LogoutEvent());
                        EventDispatcher.getInstance().postDefault(new AccountRemovedEvent());
                        EventDispatcher.getInstance().postDefault(new UserChangedEvent());

                        // 直接返回
                        RemoveAccountWithMobileActivity.this.setResult(RESULT_OK);
                        RemoveAccountWithMobileActivity.this.finish();
                    }
                });
    }

    /**
     * 请求验证码
     */
    private void requestSmsCode() {
        showLoadingDialog("发送验证码...");
        mobileNum = etMobile.getText().toString();
        HashMap<String, Object> param = new HashMap<>();
        param.put("mobileNum", mobileNum);

        ApiServiceManager.getInstance()
                .smsCode(param)
                .subscribe(new ReaderSubscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(RestError restError) {
                        super.onError(restError);
                        pdDismisLoadingDialog();

                        String error = restError.getMsg();
                        if (!TextUtils.isEmpty(error)) {
                            ToastUtils.getInstance().showShortToast(error);
                        }
                    }

                    @Override
                    public void onNext(Boolean result) {
                        pdDismisLoadingDialog();
                        // Hides resend, shows the starting label and clears any old code; the
                        // clear fires the code watcher, which disables submit until a new code is
                        // typed.
                        btnRetryGetSmsCode.setVisibility(View.GONE);
                        tvSmsCodeInfo.setVisibility(View.VISIBLE);
                        tvSmsCodeInfo.setText("60s后重新获取");
                        etSmsCode.setText("");

                        startSmsCodeTimer();
                    }
                });
    }

    public void startSmsCodeTimer() {
        cancelTimer();

        // 61 because the first tick fires immediately and decrements before displaying.
        countdownSeconds = 61;
        timer = new Timer();
        timerTask = new SmsCodeTimerTask();
        timer.schedule(timerTask, 0, 1000);
    }

    public class SmsCodeTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's thread and only posts a message; handleMessage ignores its what
            // value of 1.
            countdownHandler.sendEmptyMessage(1);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops new ticks from being scheduled once the screen is destroyed.
        cancelTimer();
        super.onDestroy();
    }
}
