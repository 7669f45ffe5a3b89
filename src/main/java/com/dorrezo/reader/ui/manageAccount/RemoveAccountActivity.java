/*
 * Collects a free-text reason for deleting the account, caps it at maxInputLength characters and
 * shows a live count. The remove button turns enabled once at least five characters are present.
 * The remove button and the service row both open one warning dialog tagged
 * user_tag_account_remove. Confirming that dialog sends the trimmed text to
 * RemoveAccountWithMobileActivity, and an EmptyListHolder event with code 1 on RxBus finishes this
 * screen.
 */
package com.dorrezo.reader.ui.manageAccount;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrezo.reader.R;
import com.dorrezo.reader.event.EmptyListHolder;
import com.dorrezo.reader.event.RxBus;
import com.dorrezo.reader.ui.common.BaseActivity;
import com.dorrezo.reader.utils.ClickThrottle;
import com.dorrezo.reader.utils.ToastUtils;
import com.dorrezo.reader.widget.ZLTopBar;

import rx.Subscription;
import rx.functions.Action1;

public class RemoveAccountActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.zlTopBar)
    ZLTopBar zlTopBar;
    @BindView(R.id.et_remove_info)
    EditText etRemoveInfo;
    @BindView(R.id.tv_input_num)
    TextView tvInputNum;
    @BindView(R.id.tv_remove)
    TextView tvRemove;

    /**
     * Upper bound on the trimmed input, also shown in the counter label and in the toast.
     */
    int maxInputLength = 200;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.act_removeaccount);
        ButterKnife.bind(this);
        zlTopBar.setOnClickListener(this);
        etRemoveInfo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The limit is tested on trimmed text, so leading and trailing spaces do not count
                // toward it.
                int inputLeng = s.toString().trim().length();
                if (inputLeng > maxInputLength) {
                    // Example: pasting 205 characters with no outer spaces gives 205 > 200, so
                    // only the first 200 are kept; setText fires this watcher again, 200 is not
                    // over the limit, and the counter shows 200/200.
                    etRemoveInfo.setText(s.toString().substring(0, maxInputLength));
                    // Puts the cursor at the end of the truncated text, which is exactly
                    // maxInputLength characters long.
                    etRemoveInfo.setSelection(maxInputLength);
                    ToastUtils.getInstance().showShortToast("您最多能输入" + maxInputLength + "个字");
                } else {
                    updateInputCount(s.toString().length());
                }

            }
        });
    }

    private void updateInputCount(int len) {
        // The limit is joined into the format string, so a length of 7 gives the label 7/200.
        tvInputNum.setText(String.format("%d/" + maxInputLength, len));
        // A length of 4 leaves the button disabled and 5 enables it; a disabled view delivers no
        // clicks, so onClick's tv_remove case needs at least five characters.
        if (len >= 5) {
            tvRemove.setEnabled(true);
        } else {
            tvRemove.setEnabled(false);
        }
    }

    @Override
    public void rxSubscription() {
        super.rxSubscription();
        Subscription subscription = RxBus.getInstance().observe(1, EmptyListHolder.class).subscribe(new Action1<EmptyListHolder>() {
            @Override
            public void call(EmptyListHolder holder) {
                finish();
            }
        });
        subscriptionList.add(subscription);
    }

    @OnClick({R.id.tv_remove, R.id.rl_to_service})
    @Override
    public void onClick(View v) {
        if (ClickThrottle.isFastClick()) {
            return;
        }
        // Both tv_remove and rl_to_service open the same confirmation; the back_bt case is reached
        // only if the top bar passes a view with that id to this listener.
        switch (v.getId()) {
            case R.id.back_bt:
                scrollToFinishActivity();
                break;
            case R.id.tv_remove:
                showRemoveConfirm();
                break;
            case R.id.rl_to_service:
                showRemoveConfirm();
                break;
        }
    }

    private void showRemoveConfirm() {
        // The tag passed here is what confirmDialogPositiveEvent looks for, so the two must change
        // together.
        showConfirmDialog("重要提醒",
                "1.账号注销后，账号相关信息将永久删除 \n2.注销操作一旦申请不可恢复",
                "取消", "注销", "user_tag_account_remove");
    }

    @Override
    public void confirmDialogPositiveEvent(String confirmDialogTag) {
        // Uses contains rather than equals, so any tag that includes this text matches.
        if (confirmDialogTag.contains("user_tag_account_remove")) {
            Intent intent = new Intent(this, RemoveAccountWithMobileActivity.class);
            String inputInfo = etRemoveInfo.getText().toString().trim();
            intent.putExtra("content", inputInfo);
            // The reason travels as the content extra, and request code 100 identifies the result
            // that screen returns.
            startActivityForResult(intent, 100);
        }
    }

    @Override
    public void onBackPressed() {
        scrollToFinishActivity();
    }

    @Override
    public String getPageName() {
        return "注销账号";
    }

    @Override
    public String getWkAnswerPageCode() {
        return "";
    }
}
