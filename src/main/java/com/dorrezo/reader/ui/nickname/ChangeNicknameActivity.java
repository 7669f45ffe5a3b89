/*
 * Edits either the nickname or the personal signature, chosen by the boolean extra that newIntent
 * stores with the starting text. onCreate binds the views, fills the field, and routes both the
 * save button and the IME Done key to submitNickname. submitNickname validates the trimmed text
 * and sends it through UserInfoPresenter.updateUserInfo behind a loading dialog. The presenter
 * answers through updateUserInfoSuccess or updateUserInfoFail. On success the user is stored, an
 * event is posted, and the new values go back as the activity result.
 */
package com.dorrezo.reader.ui.nickname;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrezo.m.thirdloginshare.R;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.db.UserTable;
import com.dorrezo.reader.event.EventBus;
import com.dorrezo.reader.event.UserInfoChangedEvent;
import com.dorrezo.reader.ui.account.UserInfoCallback;
import com.dorrezo.reader.ui.account.UserInfoPresenter;
import com.dorrezo.reader.ui.common.BaseActivity;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.RegexUtils;
import com.dorrezo.reader.utils.ToastUtils;
import com.dorrezo.reader.widget.ZLTopBar;

/**
 * 更改昵称或个性签名
 */
public class ChangeNicknameActivity extends BaseActivity implements UserInfoCallback, View.OnClickListener {
    /**
     * These keys are read by initNicknameInput. The result intent built in updateUserInfoSuccess
     * uses its own keys, including "des" rather than "isDes".
     */
    public static final String EXA_NICKNAME = "nickname";
    public static final String EXA_ISDES = "isDes";
    @BindView(R.id.et_nickname)
    EditText etNickname;
    @BindView(R.id.ib_clear)
    ImageView ibClear;
    @BindView(R.id.zl_top_bar)
    com.dorrezo.reader.widget.ZLTopBar zlTopBar;
    @BindView(R.id.tv_nick_name_alert)
    TextView tv_nick_name_alert;
    /**
     * Assigned at the end of onCreate. Both submit paths call it, and clicks and editor actions
     * are only delivered after onCreate has returned.
     */
    UserInfoPresenter presenter;
    private boolean isDes;
    /**
     * The starting text from the intent. In signature mode, a trimmed entry equal to it closes the
     * screen without sending a request.
     */
    private String nickname;

    public static Intent newIntent(Context context, String nickname, boolean isDes) {
        Intent intent = new Intent(context, ChangeNicknameActivity.class);
        intent.putExtra(EXA_NICKNAME, nickname);
        intent.putExtra(EXA_ISDES, isDes);
        return intent;
    }

    /**
     * The views must already be bound. The text is set before the watcher is added, so the
     * prefilled text fires no afterTextChanged; the save button starts enabled only because
     * onCreate enables it afterwards.
     */
    private void initNicknameInput() {
        isDes = getIntent().getBooleanExtra(EXA_ISDES, false);
        nickname = getIntent().getStringExtra(EXA_NICKNAME);
        etNickname.setText(TextUtils.isEmpty(nickname) ? "" : nickname);
        etNickname.setSelection(etNickname.length());
        etNickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Tests the untrimmed text, so a field of only spaces still shows the clear button
                // and enables save. submitNickname then trims it to empty and shows the "please
                // enter" toast instead of sending.
                if (!TextUtils.isEmpty(s.toString())) {
                    ibClear.setVisibility(View.VISIBLE);
                    zlTopBar.rightText.setEnabled(true);
                } else {
                    ibClear.setVisibility(View.GONE);
                    zlTopBar.rightText.setEnabled(false);
                }
            }
        });
        etNickname.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 按下完成键时提交
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitNickname();
                }
                // Returns true for every action id, so each editor action counts as handled,
                // although only Done submits.
                return true;
            }
        });
    }

    /**
     * The checks run in order, and the first failure shows a one-second toast and returns.
     * Signature: empty, then unchanged from the original, then over 100 characters (100 passes,
     * 101 fails). Nickname: empty, then RegexUtils.isAlphanumericChinese, then over 14 characters.
     * So a 20-character name with a rejected character gets the character toast, not the length
     * one.
     */
    private void submitNickname() {
        if (isDes) {
            //个性签名
            String description = etNickname.getText().toString().trim();
            if (TextUtils.isEmpty(description)) {
                ToastUtils.getInstance().showToastText(this, "请输入个性签名", 1000);
                return;
            } else if (description.equals(nickname)) {
                scrollToFinishActivity();
                return;
            } else if (description.length() > 100) {
                ToastUtils.getInstance().showToastText(this, "个性签名不能超过100个字", 1000);
                return;
            }
            showLoadingDialog("正在保存...", true);
            presenter.updateUserInfo("", "", "", description);
        } else {
            //昵称
            String nickname = etNickname.getText().toString().trim();
            if (TextUtils.isEmpty(nickname)) {
                ToastUtils.getInstance().showToastText(this, "请输入昵称", 1000);
                return;
            } else if (!RegexUtils.isAlphanumericChinese(nickname)) {
                ToastUtils.getInstance().showToastText(this, "昵称请使用中文、英文、数字", 1000);
                return;
            } else if (nickname.length() > 14) {
                ToastUtils.getInstance().showToastText(this, "昵称最多只支持14个字符", 1000);
                return;
            }
            DeviceUtils.hideSoftInput(this);
            saveNickname();
        }
    }

    private void saveNickname() {
        showLoadingDialog("正在保存...", true);
        // Re-reads and trims the field rather than receiving the validated value from
        // submitNickname.
        presenter.updateUserInfo("", etNickname.getText().toString().trim(), "", "");

    }

    @Override
    @OnClick({R.id.ib_clear})
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ib_clear) {
            // Emptying the field fires afterTextChanged, which hides this button and disables
            // save.
            etNickname.setText("");
            etNickname.requestFocus();
            showKeyboard();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_set_nickname_acitivity);

        ButterKnife.bind(this);
        initNicknameInput();
        zlTopBar.rightText.setText("保存");
        zlTopBar.rightText.setEnabled(true);
        zlTopBar.rightText.setVisibility(View.VISIBLE);
        zlTopBar.rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitNickname();

            }
        });
        if (isDes) {
            zlTopBar.setCenterTitle("个性签名");
            tv_nick_name_alert.setVisibility(View.GONE);
        } else {
            zlTopBar.setCenterTitle("昵称");
        }
        zlTopBar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToFinishActivity();
            }
        });
        // Focuses the field and raises the keyboard 500 ms after creation rather than at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                etNickname.requestFocus();
                showKeyboard();
            }
        }, 500);

        presenter = new UserInfoPresenter(this);
    }

    /**
     * 显示键盘
     */
    public void showKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(etNickname, 0);

    }

    @Override
    public String getWkAnswerPageCode() {
        return "zlr29";
    }

    @Override
    public void updateUserInfoFail(RestError error) {
        // The toast appears only when DeviceUtils.isValidRestError accepts the error. Either way
        // the dialog closes and the screen stays open, so the user can edit and try again.
        pdDismisLoadingDialog();
        if (DeviceUtils.isValidRestError(error)) {
            ToastUtils.getInstance().showShortToast(error.getMsg());
        }
    }

    @Override
    public void updateUserInfoSuccess(String message, User result) {
        pdDismisLoadingDialog();
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.getInstance().showShortToast(message);
        }
        // Stores the returned user locally and posts UserInfoChangedEvent. It then returns the
        // server's nickname, profile and editable flag as RESULT_OK extras, so the caller sees the
        // server's values rather than the typed text.
        UserTable.save(UserTable.fromUser(result, 1L));
        EventBus.getInstance().postDefault(new UserInfoChangedEvent());
        Intent d = new Intent();
        d.putExtra("nickname", result.getNickName());
        d.putExtra("des", result.getPersonalProfile());
        d.putExtra("nickNameEditable", result.getNicknameEditable());
        setResult(RESULT_OK, d);
        scrollToFinishActivity();
    }
}
