/*
 * Shows the teen-mode agreement screen in one of two modes taken from the launching intent. In the
 * opening mode the open button works only while the agreement box is checked, and it leads to the
 * password screen in "set_password" mode. In the closing mode refreshUi hides the controls, starts
 * the password screen in "exit_password" mode and finishes this screen immediately. Setup runs
 * inside a try block, so a failure there shows a toast with the exception message instead of
 * crashing.
 */
package com.dorrezo.reader.ui.teenager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrezo.reader.R;
import com.dorrezo.reader.ui.common.BaseSwipeBackActivity;
import com.dorrezo.reader.utils.ToastUtils;
import com.dorrezo.reader.widget.ZLTopBar;

public class TeenagerModeActivity extends BaseSwipeBackActivity {
    /**
     * Extra read in onCreate; when it is missing, the opening mode is assumed.
     */
    private static final String EXTRA_IS_OPEN = "extra_is_open";
    
    private boolean isOpen;
    private LinearLayout settingsLayout;
    private TextView openButton;
    private CheckBox agreeCheckBox;
    private TextView skipButton;
    private TextView hintText;

    public static void start(Context context, boolean isOpen) {
        Intent intent = new Intent(context, TeenagerModeActivity.class);
        intent.putExtra(EXTRA_IS_OPEN, isOpen);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_teenager_mode);

            context = this;
            // Defaults to true, the opening mode.
            isOpen = getIntent().getBooleanExtra(EXTRA_IS_OPEN, true);

            initViews();
            refreshUi();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.getInstance().showShortToast("页面加载失败: " +  e.getMessage());
        }
    }

    private void initViews() {
        ZLTopBar topBar = findViewById(R.id.top_bar);
        topBar.setOnClickListener(this::onBackClick);

        agreeCheckBox = findViewById(R.id.agreeCheckBox);
        TextView agreeTextView = findViewById(R.id.agreeTextView);
        openButton = findViewById(R.id.openButton);
        skipButton = findViewById(R.id.skipButton);
        TextView docTextView = findViewById(R.id.docTextView);

        hintText = findViewById(R.id.hintText);

        settingsLayout = findViewById(R.id.settingsLayout);

        docTextView.setOnClickListener(v -> {});
        agreeCheckBox.setOnCheckedChangeListener(this::onAgreeChanged);
        agreeTextView.setOnClickListener(this::onAgreeToggle);
        openButton.setOnClickListener(this::onOpenClick);
        skipButton.setOnClickListener(this::onSkipClick);

        // Sets the initial half-transparent, disabled open button before the user touches the
        // checkbox.
        refreshOpenButton();
    }

    private void onBackClick(View view) {
        scrollToFinishActivity();
    }

    private void onAgreeChanged(CompoundButton buttonView, boolean isChecked) {
        refreshOpenButton();
    }

    /**
     * Only in opening mode, tapping the agreement text flips the checkbox; setChecked then also
     * fires onAgreeChanged, which applies the same alpha and enabled state again.
     */
    private void onAgreeToggle(View view) {
        if (isOpen) {
            boolean isAgree = !agreeCheckBox.isChecked();
            openButton.setAlpha(isAgree ? 1.0f : 0.5f);
            openButton.setEnabled(isAgree);
            agreeCheckBox.setChecked(isAgree);
        }
    }

    private void onOpenClick(View view) {
        if (isOpen) {
            // A tap with the box unchecked only shows a toast and opens nothing.
            if (!agreeCheckBox.isChecked()) {
                ToastUtils.getInstance().showShortToast("请先阅读并同意相关条例");
                return;
            }
            TeenagerPasswordActivity.start(context, "set_password");

        } else {
            TeenagerPasswordActivity.start(context, "exit_password");
        }
    }

    private void onSkipClick(View view) {
        scrollToFinishActivity();
    }

    private void refreshOpenButton() {
        if (isOpen) {
            boolean isAgree = agreeCheckBox.isChecked();
            // Full opacity when agreed and half when not, e.g. unchecked gives alpha 0.5 and a
            // disabled button.
            openButton.setAlpha(isAgree ? 1.0f : 0.5f);
            openButton.setEnabled(isAgree);
        }
    }

    private void refreshUi() {
        if (isOpen) {
            openButton.setVisibility(View.VISIBLE);
            openButton.setText("开启青少年模式");
            skipButton.setText("暂不开启");

            settingsLayout.setVisibility(View.VISIBLE);
        } else {
            openButton.setVisibility(View.GONE);
            settingsLayout.setVisibility(View.GONE);
            skipButton.setVisibility(View.GONE);
            hintText.setText("关闭青少年模式需要验证密码");
            // The closing mode never stays on this screen: it hands off to the password check and
            // finishes.
            TeenagerPasswordActivity.start(context, "exit_password");
            finish();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public String getPageName() {
        return "青少年模式协议页";
    }
}
