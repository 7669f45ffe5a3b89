/*
 * Shows the upgrade prompt for the upgrade info stored under the intent's check point. The message
 * is built from the version name, the APK size in megabytes and the alert text, and bits of the
 * strategy type choose force mode or a cancel button. Confirm and cancel clicks notify the state
 * listener, log a stats event, dispatch a message with what 2 and arg1 0 (confirm) or 1 (cancel)
 * to UpgradeManager, then let the base dialog handle the click. onCreate must run first, because
 * the click handlers read the strategyType it sets.
 */
package com.elbebex.sdk.upgrade.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.elbebex.sdk.upgrade.openapi.UpgradeStateListener;
import com.elbebex.sdk.upgrade.model.UpgradeInfo;
import com.elbebex.sdk.upgrade.core.UpgradeManager;
import com.elbebex.sdk.upgrade.util.ResourceUtils;
import com.elbebex.sdk.upgrade.util.UpgradeStats;
import com.wifi.openapi.common.log.WkLog;

import java.math.BigDecimal;

public class AlertActivity extends DialogActivity {
    private UpgradeInfo upgradeInfo;
    private String checkPoint;
    /**
     * Stays -1 when the intent lacks the extra, and onCreate then closes the activity.
     */
    private int strategyType = -1;

    /**
     * 上报点击事件并分发点击结果
     */
    private static void sendClickResult(int which) {
        // which 0 means confirm and logs upgrade_1028; any other value logs upgrade_1029.
        UpgradeStats.logEvent(which == 0 ? "upgrade_1028" : "upgrade_1029");
        Message msg = new Message();
        msg.what = 2;
        msg.arg1 = which;
        WkLog.d("dispatchOnclickMessage");
        UpgradeManager.dispatchMessage(msg);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every finish, including the early exits in onCreate, so the listener can get a
        // dismiss without a prior show.
        UpgradeStateListener listener = UpgradeManager.getStateListener();
        if (listener != null) {
            listener.onUpgradeDialogDismiss();
        }
    }

    @Override
    protected final void onConfirmClick() {
        final UpgradeStateListener listener = UpgradeManager.getStateListener();
        if (null != listener) {
            // Bits 3 to 5 hold the dialog type; for example strategyType 0x10 gives (16 & 0x38) >>
            // 3 = 2, the force case.
            int dialogType = (strategyType & 0x38) >> 3;// 获取对话框类型
            // 强制升级
            if (dialogType == 2) {
                listener.onForceConfirmClick();
            } else {
                listener.onConfirmClick();
            }
        }
        // The listener is called first, then the message is dispatched, then the base class
        // handles the click.
        sendClickResult(0);
        super.onConfirmClick();
    }

    @Override
    protected final void onCancelClick() {
        UpgradeStateListener listener = UpgradeManager.getStateListener();
        if (null != listener) {
            listener.onCancelClick();
        }
        sendClickResult(1);
        super.onCancelClick();
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null) {
            strategyType = getIntent().getIntExtra("strategyType", -1);
            checkPoint = getIntent().getStringExtra("checkPoint");
        }

        UpgradeStats.logEvent("upgrade_1038");

        // Both extras are required; a missing or empty check point closes the activity before any
        // lookup.
        if (strategyType < 0 || TextUtils.isEmpty(checkPoint)) {
            finish();
            return;
        }
        WkLog.d("checkPoint " + checkPoint);

        upgradeInfo = UpgradeManager.getUpgradeInfo(checkPoint);
        if (null == upgradeInfo) {
            finish();
            return;
        }

        // 新版本
        StringBuilder sb = new StringBuilder(
                getString(ResourceUtils.getResId("wk_upgrade_dialog_new_version", this)));
        sb.append(upgradeInfo.versionName);
        sb.append("\n");

        // 新版本 大小
        sb.append(getString(ResourceUtils.getResId("wk_upgrade_dialog_new_size", this)));
        // Converts bytes to megabytes and rounds half up to two places; 5,767,168 bytes gives
        // 5.50, which doubleValue appends as "5.5".
        double size = upgradeInfo.apkSize / 1024. / 1024.;
        BigDecimal bigDecimal = new BigDecimal(size);
        bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
        sb.append(bigDecimal.doubleValue());
        sb.append("M\n\n");
        // Minus one leaves out the second newline, so the gray span covers the version and size
        // lines but not the blank line before the prompt title.
        int promptLen = sb.length() - 1;
        // 升级提示
        sb.append(getString(ResourceUtils.getResId("wk_upgrade_dialog_new_prompt_title", this)));
        sb.append("\n\n");
        sb.append(upgradeInfo.alertMessage);
        SpannableString text = new SpannableString(sb.toString());
        text.setSpan(new ForegroundColorSpan(Color.GRAY), 0, promptLen, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        setDialogTitle(upgradeInfo.alertTitle);
        setDialogMessage(text);
        // Decoded the same way as in onConfirmClick, so the layout and the click callback agree on
        // the type.
        int dialogType = (strategyType & 0x38) >> 3;// 获取对话框类型
        // 强制升级
        if (dialogType == 2) {
            setForceMode();
        }
        // 设置取消按钮
        if (dialogType == 1) {
            setCancelText(upgradeInfo.cancelString);
        }
        setConfirmText(upgradeInfo.confirmString);

        // The show callback fires only when setup got past both early exits.
        UpgradeStateListener listener = UpgradeManager.getStateListener();
        if (null != listener) {
            listener.onUpgradeDialogShow();
        }
    }

}
