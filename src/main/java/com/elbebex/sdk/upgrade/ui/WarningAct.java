/*
 * Shows the data warning dialog and reports the user's choice through sendClickResult, which logs
 * upgrade_1020 for which 0 and upgrade_1021 otherwise. It then dispatches message what 4 with arg1
 * set to which to UpgradeManager and closes the activity.
 */
package com.elbebex.sdk.upgrade.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;

import com.elbebex.sdk.upgrade.core.UpgradeManager;
import com.elbebex.sdk.upgrade.util.ResourceUtils;
import com.elbebex.sdk.upgrade.util.UpgradeStats;
import com.elbebex.sdk.upgrade.widget.CustomDialog;
import com.wifi.openapi.common.log.WkLog;

public class WarningAct extends Activity {

    static void sendClickResult(WarningAct act, int which) {
        UpgradeStats.logEvent(which == 0 ? "upgrade_1020" : "upgrade_1021");
        Message msg = new Message();
        msg.what = 4;
        msg.arg1 = which;
        WkLog.d("dispatchOnclickMessage");
        UpgradeManager.dispatchMessage(msg);
        // Closing happens after the dispatch, so the message is already sent when the activity
        // goes away.
        act.finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0, 0 removes the exit animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UpgradeStats.logEvent("upgrade_1031");
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(ResourceUtils.getResId("wk_upgrade_dialog_warning_title", this));
        builder.setMessage(ResourceUtils.getResId("wk_upgrade_dialog_warning_message", this));
        builder.setPositiveButton(ResourceUtils.getResId("wk_upgrade_dialog_ok", this), new WarningPositiveListener(this));
        builder.setNegativeButton(ResourceUtils.getResId("wk_upgrade_dialog_cancle", this), new WarningNegativeListener(this));
        Dialog dialog = builder.create();
        // Outside touches do nothing; a back-press cancel is handled by WarningCancelListener
        // instead of the buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new WarningCancelListener(this));
        dialog.show();
    }
}
