/*
 * Settings screen for push notifications and the bookshelf notification switch, with a link to the
 * recommendation settings. The bookshelf switch is a stored preference that onClick toggles. The
 * system notification switch is only displayed: onResume recomputes it from NotifyPermissionUtils
 * each time, and tapping it can open an informational dialog. All taps go through onClick, which
 * first drops any click that ClickThrottle reports as too fast.
 */
package com.dorrezo.reader.ui.notify;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrezo.m.thirdloginshare.R;
import com.dorrezo.reader.ui.common.BaseActivity;
import com.dorrezo.reader.ui.dialogFragment.MessageDialog;
import com.dorrezo.reader.utils.ClickThrottle;
import com.dorrezo.reader.utils.NotifyPermissionUtils;
import com.dorrezo.reader.utils.PrefsUtils;
import com.dorrezo.reader.widget.ZLTopBar;

public class ManageNotifyActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.zl_top_bar)
    ZLTopBar zlTopBar;
    @BindView(R.id.iv_notify_flag)
    ImageView ivNotifyFlag;
    @BindView(R.id.tv_notify_flag)
    TextView tvNotifyFlag;
    @BindView(R.id.iv_shelf_notify_flag)
    ImageView ivShelfNotifyFlag;
    /**
     * Mirrors the "shelfNotifyFlag" preference and defaults to true when it is unset.
     */
    boolean shelfNotifyEnabled;
    /**
     * Replaced on each showPermissionDialog call; the dismiss callbacks close whichever dialog is
     * current.
     */
    private MessageDialog notifyDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_notify_manage);
        ButterKnife.bind(this);
        // The bar's own id matches no case in onClick, so this listener does nothing there; the
        // back button is bound separately.
        zlTopBar.setOnClickListener(this);

        PrefsUtils.getBoolean2(this, "recommendFlag", true);
        shelfNotifyEnabled = PrefsUtils.getBoolean2(this, "shelfNotifyFlag", true);
        ivShelfNotifyFlag.setImageResource(shelfNotifyEnabled ? R.mipmap.btn_on : R.mipmap.btn_off);
    }

    /**
     * 通知关闭时提示权限
     */
    private void requestNotifyPermissionWhenOff() {
        // onClick calls this only when isNotifyEnabled is false, and calls
        // requestNotifyPermissionWhenOn only when it is true. Together they show the dialog
        // whenever hasNotifyAppPermission returns false, as long as isNotifyEnabled gives the same
        // answer on both calls.
        if (!NotifyPermissionUtils.isNotifyEnabled(this) && !hasNotifyAppPermission()) {
            showPermissionDialog();
        }
    }

    /**
     * 通知开启时提示权限
     */
    private void requestNotifyPermissionWhenOn() {
        if (NotifyPermissionUtils.isNotifyEnabled(this) && !hasNotifyAppPermission()) {
            showPermissionDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed here rather than in onCreate, so the switch also updates each time the screen
        // returns to the front.
        refreshNotifyFlagViews();
    }

    private void refreshNotifyFlagViews() {
        boolean notifyEnabled = NotifyPermissionUtils.isNotifyEnabled(this);

        ivNotifyFlag.setImageResource(notifyEnabled ? R.mipmap.btn_on : R.mipmap.btn_off);
        if (notifyEnabled) {
            tvNotifyFlag.setText("关闭后将无法收到推送消息通知。");
        } else {
            tvNotifyFlag.setText("开启后，书籍更新，客户回复等消息会及时通知您。");
        }
    }

    private void dismissPermissionDialog(DialogInterface dialogInterface) {
        notifyDialog.dismiss();
    }

    private void showPermissionDialog() {
        notifyDialog = new MessageDialog(this);
        // The message is a string resource formatted with the app name.
        String content = getString(R.string.notify_setting_content, getResources().getString(R.string.app_name));
        notifyDialog.setMessage(content);
        // Only a confirm button labelled "知道了" ("Got it") is shown. Confirm, cancel and the cancel
        // listener all just dismiss the dialog.
        notifyDialog.setCancelHidden(true);
        notifyDialog.setConfirmText("知道了");
        notifyDialog.setListener(new MessageDialog.DialogListener() {
            @Override
            public void onCancel() {
                notifyDialog.dismiss();
            }

            @Override
            public void onConfirm() {
                notifyDialog.dismiss();
            }
        });
        notifyDialog.setOnCancelListener(this::dismissPermissionDialog);
        notifyDialog.show();
    }

    @Override
    public String getPageName() {
        return "";
    }

    @Override
    public String getWkAnswerPageCode() {
        return "";
    }
    /**
     * 判断APP是否有通知权限
     */
    private boolean hasNotifyAppPermission() {
        return NotifyPermissionUtils.isNotifyAppPermissionGranted(this);
    }


    @Override
    public void onBackPressed() {
        // Finishes through scrollToFinishActivity instead of the default back handling.
        scrollToFinishActivity();
    }

    @Override
    @OnClick({R.id.btn_top_bar_back, R.id.iv_notify_flag, R.id.rl_recommend_setting, R.id.iv_shelf_notify_flag})
    public void onClick(View v) {
        if (ClickThrottle.isFastClick()) return;

        int id = v.getId();
        switch (id) {
            case R.id.btn_top_bar_back:
                scrollToFinishActivity();
                break;
            case R.id.iv_shelf_notify_flag:
                // Flips the flag, stores it, then updates the icon. Nothing is sent to a server,
                // unlike the switches in RecommendSettingActivity.
                shelfNotifyEnabled = !shelfNotifyEnabled;
                PrefsUtils.putBoolean2(this, "shelfNotifyFlag", shelfNotifyEnabled);
                ivShelfNotifyFlag.setImageResource(shelfNotifyEnabled ? R.mipmap.btn_on : R.mipmap.btn_off);
                break;
            case R.id.iv_notify_flag:
                // This switch changes no preference; at most it shows the permission dialog.
                if (!NotifyPermissionUtils.isNotifyEnabled(this)) {
                    requestNotifyPermissionWhenOff();
                } else {
                    requestNotifyPermissionWhenOn();
                }
                break;
            case R.id.rl_recommend_setting:
                startActivity(new Intent(this, RecommendSettingActivity.class));
                break;
        }

    }

}
