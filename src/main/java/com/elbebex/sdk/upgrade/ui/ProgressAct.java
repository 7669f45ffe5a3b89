/*
 * Shows a "checking" ProgressDialog while an UpgradeCheckTask runs for the intent's check point,
 * with a CheckCallback bound to this activity. The static dismissProgressDialog closes the dialog
 * and clears the field, so a second call finds null and does nothing.
 */
package com.elbebex.sdk.upgrade.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.elbebex.sdk.upgrade.task.UpgradeCheckTask;
import com.elbebex.sdk.upgrade.util.ResourceUtils;

public class ProgressAct extends Activity {

    ProgressDialog progressDialog = null;
    private String checkPoint;

    static void dismissProgressDialog(ProgressAct act) {
        ProgressDialog dialog = act.progressDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        act.progressDialog = null;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only the intent is needed, so the check point can be read before super.onCreate.
        checkPoint = getIntent().getStringExtra("checkPoint");
        super.onCreate(savedInstanceState);
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(getString(ResourceUtils.getResId(
                "wk_upgrade_toast_is_checking",
                this)));
        // ProgressDismissListener gets this activity and is attached before show, so every
        // dismissal reaches it.
        progressDialog.setOnDismissListener(new ProgressDismissListener(this));
        progressDialog.show();
        CheckCallback callback = new CheckCallback(this);
        // The task starts after the dialog is showing and gets the same check point.
        new UpgradeCheckTask(checkPoint, callback).execute();
    }
}
