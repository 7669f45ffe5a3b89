/*
 * Downloads the APK for the upgrade info named by the intent's check point and shows progress in a
 * dialog that cannot be cancelled. If the APK is already ready, onCreate dispatches message what 3
 * and closes. Otherwise it goes straight to checkExistingDownload, or, on a mobile network without
 * forced upgrade, first shows a warning dialog whose listeners receive the manager and record.
 * checkExistingDownload resumes a pending or running record, or removes any other record and
 * enqueues a new request. observeDownload sets the shared cursor and observer, the static
 * updateProgress reads the cursor and dispatches what 3 once the byte count reaches the total, and
 * onDestroy unregisters the observer and closes the cursor.
 */
package com.elbebex.sdk.upgrade.ui;

import android.app.Activity;
import android.app.Dialog;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.elbebex.dm.DownloadManager;
import com.elbebex.dm.utils.CheckSelfPermissionUtil;
import com.elbebex.sdk.upgrade.model.DownloadRecord;
import com.elbebex.sdk.upgrade.model.UpgradeInfo;
import com.elbebex.sdk.upgrade.core.UpgradeManager;
import com.elbebex.sdk.upgrade.util.NetworkUtils;
import com.elbebex.sdk.upgrade.util.ResourceUtils;
import com.elbebex.sdk.upgrade.util.ToastUtils;
import com.elbebex.sdk.upgrade.util.UpgradeStats;
import com.elbebex.sdk.upgrade.util.UpgradeUtils;
import com.elbebex.sdk.upgrade.widget.CustomDialog;
import com.elbebex.sdk.upgrade.widget.LtPrgHorizontalDlg;
import com.wifi.openapi.common.log.WkLog;

public class DownloadAct extends Activity {

    LtPrgHorizontalDlg progressDialog;
    private String checkPoint;
    UpgradeInfo upgradeInfo;
    Cursor cursor;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity.
     */
    private ContentObserver observer = new DownloadObserver(this, new Handler());

    /**
     * 观察下载状态
     *
     * @param downloadId
     */
    private void observeDownload(long downloadId) {
        // Queries one row by id through a manager built on the activity; the cursor field keeps
        // that row for updateProgress and onDestroy.
        DownloadManager downloadManager = new DownloadManager(this);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        cursor = downloadManager.query(query);
        if (cursor != null) {
            cursor.registerContentObserver(observer);
        }
    }

    /**
     * 启动下载任务
     *
     * @param downloadManager
     */
    private void startDownload(DownloadManager downloadManager) {
        UpgradeStats.logEvent("upgrade_1024");
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(upgradeInfo.downloadUrl));
        // With the permission the file goes to the app's external Downloads directory; without it,
        // it goes to an "upgrade" folder under the internal files directory.
        if (CheckSelfPermissionUtil.checkSelfPermission(UpgradeManager.getContext())) {
            request.setDestinationInExternalFilesDir(
                    Environment.DIRECTORY_DOWNLOADS,
                    upgradeInfo.getFileName());
        } else {
            WkLog.d("no permission set inner dir! " + UpgradeManager.getContext().getFilesDir().getAbsolutePath());
            request.setDestinationInInnerFilesDir(UpgradeManager.getContext().getFilesDir().getAbsolutePath()
                    + "/upgrade/", upgradeInfo.getFileName());
        }
        // Both the notification and the downloads UI are hidden, so the progress dialog is the
        // only visible progress.
        request.setShowRunningNotification(false);
        request.setVisibleInDownloadsUi(false);
        long downloadId = downloadManager.enqueue(request);
        // A negative id means the enqueue failed; the user sees a toast and the activity closes
        // without a progress dialog.
        if (downloadId >= 0) {
            showProgressDialog();
            observeDownload(downloadId);
        } else {
            ToastUtils.showToast(this, "下载失败");
            finish();
        }
    }

    /**
     * 检测已有的下载任务记录，并采取相应操作
     *
     * @param downloadManager
     * @param downloadRecord
     */
    final void checkExistingDownload(DownloadManager downloadManager, DownloadRecord downloadRecord) {
        if (null == downloadRecord) {
            startDownload(downloadManager);
            return;
        }

        // 190: 等待中, 192: 下载中
        if (downloadRecord.status == 190
                || downloadRecord.status == 192) {
            UpgradeStats.logEvent("upgrade_1025");
            showProgressDialog();
            observeDownload(downloadRecord.downloadId);
            downloadManager.resumeDownload(downloadRecord.downloadId);
        } else {
            // Any other status removes the old job by id and enqueues a fresh one for the same
            // URL.
            UpgradeStats.logEvent("upgrade_1026");
            downloadManager.remove(downloadRecord.downloadId);
            startDownload(downloadManager);
        }
    }

    /**
     * 根据下载记录刷新进度，下载完成后通知并关闭
     */
    static void updateProgress(DownloadAct act) {
        Cursor cursor = act.cursor;
        // An empty or null cursor makes this call do nothing.
        if (cursor != null && cursor.moveToFirst()) {
            int totalIndex = act.cursor.getColumnIndexOrThrow("total_size");
            int currentIndex = act.cursor.getColumnIndexOrThrow("bytes_so_far");
            long totalSize = act.cursor.getLong(totalIndex);
            long currentSize = act.cursor.getLong(currentIndex);
            WkLog.d("currentsize " + currentSize + " totalsize " + totalSize);
            // A negative total from the row falls back to the size in the upgrade info.
            if (totalSize < 0L) {
                totalSize = act.upgradeInfo.apkSize;
            }
            LtPrgHorizontalDlg dialog = act.progressDialog;
            if (dialog != null) {
                // Keeps the bar's max above zero; an unknown total with apkSize 0 becomes 100.
                if (totalSize <= 0L) {
                    totalSize = 100L;
                }
                if (currentSize <= 0L) {
                    currentSize = 0L;
                }
                dialog.setMax((int) totalSize);
                act.progressDialog.setProgress((int) currentSize);
            }
            // With a dialog present, the comparison uses the clamped values; for example a total
            // of 1000 with 1000 bytes so far logs upgrade_1027, dispatches what 3, dismisses the
            // dialog and closes.
            if (totalSize == currentSize) {
                UpgradeStats.logEvent("upgrade_1027");
                Message msg = new Message();
                msg.what = 3;
                act.progressDialog.dismiss();
                UpgradeManager.dispatchMessage(msg);
                act.finish();
            }
        }
    }

    private void showProgressDialog() {
        progressDialog = new LtPrgHorizontalDlg(DownloadAct.this);
        progressDialog.show(ResourceUtils.getResId("wk_upgrade_act_new_version_downloading_title", DownloadAct.this),
                ResourceUtils.getResId("wk_upgrade_act_new_version_downloading", DownloadAct.this));
        progressDialog.setTitleGone();
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // The first max comes from the expected APK size, and progress starts at 1 until
        // updateProgress overwrites both from the cursor.
        progressDialog.setMax((int) upgradeInfo.apkSize);
        progressDialog.setProgress(1);
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0, 0 closes the activity with no transition animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during setup is only logged.
        try {
            checkPoint = getIntent().getStringExtra("checkPoint");
            if (TextUtils.isEmpty(checkPoint)) {
                finish();
                return;
            }

            upgradeInfo = UpgradeManager.getUpgradeInfo(checkPoint);

            if (null == upgradeInfo) {
                finish();
                return;
            }

            // When the APK is already present, the activity sends the same what 3 message as a
            // finished download and never touches the download manager.
            if (UpgradeUtils.isApkReady(upgradeInfo)) {
                UpgradeStats.logEvent("upgrade_1023");
                Message msg = new Message();
                msg.what = 3;
                UpgradeManager.dispatchMessage(msg);
                finish();
                return;
            }

            // The record is looked up by download URL and may be null, which checkExistingDownload
            // treats as no prior download.
            DownloadRecord downloadRecord = UpgradeUtils.findDownloadRecord(upgradeInfo.downloadUrl);
            // Built on the UpgradeManager context, unlike the manager in observeDownload, which
            // uses the activity.
            DownloadManager downloadManager = new DownloadManager(UpgradeManager.getContext());

            // 如果是强制升级 或者网络类型不是运营商网络直接下载
            if (UpgradeManager.isForceUpgrade() || !NetworkUtils.isMobileNetwork(this)) {
                checkExistingDownload(downloadManager, downloadRecord);
            } else {
                UpgradeStats.logEvent("upgrade_1032");
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle(ResourceUtils.getResId("wk_upgrade_dialog_warning_title", this));
                builder.setMessage(ResourceUtils.getResId("wk_upgrade_dialog_warning_message", this));
                builder.setPositiveButton(ResourceUtils.getResId("wk_upgrade_dialog_ok", this), new DownloadPositiveListener(this, downloadManager, downloadRecord));
                builder.setNegativeButton(ResourceUtils.getResId("wk_upgrade_dialog_cancle", this), new DownloadNegativeListener(this));
                Dialog dialog = builder.create();
                // Outside touches are ignored, so only the buttons or a cancel, handled by
                // DownloadCancelListener, close the warning.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnCancelListener(new DownloadCancelListener(this));
                dialog.show();
            }
        } catch (Exception e) {
            WkLog.d("DownloadAct",e.toString());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cursor exists only if observeDownload ran; failures while unregistering or closing
        // are swallowed.
        if (null != cursor) {
            try {
                cursor.unregisterContentObserver(observer);
                cursor.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }
}
