/*
 * Base for the reading screens. onCreate sets up a translucent, fullscreen window, runs the
 * rxSubscription hook and builds the audio broadcast receiver, which onResume then registers and
 * onPause unregisters. isRunning is true only between onResume and onPause, and the loading and
 * confirm dialog helpers do nothing outside that window. Subscriptions placed in subscriptionList
 * are cancelled in onDestroy. Several methods are empty or return fixed values for subclasses to
 * override, and confirm dialog button callbacks are routed by tag.
 */
package com.dorrezo.reader.ui.read;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.dorrezo.reader.app.App;
import com.dorrezo.reader.notification.AudioNotificationReceiver;
import com.dorrezo.reader.service.DownApkService;
import com.dorrezo.reader.ui.dialogFragment.ConfirmDialogFragment;
import com.dorrezo.reader.ui.dialogFragment.LoadingDialogFragment;
import com.dorrezo.reader.ui.read.dialog.PageSpeedDialog;
import com.dorrezo.reader.ui.read.dialog.ReadMenuDialog;
import com.dorrezo.reader.ui.read.dialog.ReadMenuPopup;
import com.dorrezo.reader.ui.read.dialog.ReadSettingsDialog;
import com.dorrezo.reader.ui.read.dialog.ReaderSettingsDialog;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.ToastUtils;

import app.lifecycle.report.LifecycleReporter;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/**
 * 阅读页面基类
 */
public class BaseReadPageActivity extends FragmentActivity implements ReadSettingsDialog.BgStyleListener, LoadingDialogFragment.LoadingDialogInteractionListener, ConfirmDialogFragment.ConfirmDialogInteractionListener {

    /**
     * Created in onCreate before rxSubscription runs, so a subclass can add to it there; every
     * entry still active is unsubscribed in onDestroy.
     */
    public List<Subscription> subscriptionList;
    public Context context;
    /**
     * Set last in onResume and cleared first in onPause; the dialog helpers check it so fragment
     * transactions are only made while the activity is resumed.
     */
    public boolean isRunning;

    Dialog permissionDialog;
    AudioNotificationReceiver audioReceiver;
    IntentFilter audioFilter;
    String[] permissions;
    /**
     * Updated only from the WRITE_EXTERNAL_STORAGE result of request code 201.
     */
    boolean storagePermitted = false;

    ReadMenuPopup settingsDialog;
    ReadMenuDialog shareDialog;
    ReaderSettingsDialog ratingDialog;
    PageSpeedDialog chapterDialog;
    ReadSettingsDialog shareDialogListener;

    /**
     * Overridable hook whose value is fixed into the receiver when onCreate builds it, so changing
     * the answer later does not affect the existing receiver.
     */
    public boolean isAbortAudioNotification() {
        return false;
    }

    private void initAudioReceiver() {
        audioReceiver = new AudioNotificationReceiver(isAbortAudioNotification());
        audioFilter = new IntentFilter("com.dorrezo.reader.AUDIONITIFACTION");
        // The receiver is only created here; onResume registers it with this filter and onPause
        // unregisters it.
        audioFilter.setPriority(1);
    }

    /**
     * dialog and which are unused; they only let this method fit the dialog click listener shape.
     */
    private void openAppSettings(DialogInterface dialog, int which) {
        // 设置意图，单位访问该包的设置页面
        Uri packageURI = Uri.parse("package:" + DeviceUtils.getPackageName2());
        // Opens the system details page for this app, where the user can grant the permission by
        // hand.
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        startActivity(intent);
    }

    protected void showStoragePermissionDialog() {
        // Subclass hook, called before the explanation dialog is built.
        deniedPermission();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示").setCancelable(true)
                .setMessage("保存图片功能需要打开存储权限，请到设置页面手动授权")
                .setNegativeButton("取消", (dialog, which) -> {

                }).setPositiveButton("去授权", (dialog, which) -> openAppSettings(dialog, which));
        // Kept in a field so onDestroy can dismiss it and the dialog window is not left attached
        // to a destroyed activity.
        permissionDialog = builder.create();
        permissionDialog.show();
    }

    @Override
    public void dialogFragmentDismissEvent(String tag) {

    }

    public void cancelEvent(String userTag) {

    }

    @Override
    public void dialogFragmentCancelEvent(String tag) {

    }

    @Override
    public void checkedBgStyle(int styleId) {

    }

    @Override
    public void confirmDialogNegativeEvent(String tag) {
        // The last two tags are matched with contains, so any tag holding those substrings
        // triggers them; the speech tag needs an exact match and does nothing on the negative
        // button.
        if (tag == null) return;

        if ("speech_download_res".equals(tag)) {

        } else if (tag.contains("user_tag_exitsdcard")) {
            // Ends the whole app process at once, with no further lifecycle callbacks.
            android.os.Process.killProcess(android.os.Process.myPid());
        } else if (tag.contains("user_tag_permission_setting")) {
            Uri packageURI = Uri.parse("package:" + DeviceUtils.getPackageName2());
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
            startActivity(intent);
        }
    }

    @Override
    public void confirmDialogPositiveEvent(String tag) {
        // Only the speech tag has a positive action: with no network a short toast is shown,
        // otherwise the TTS download is started with the application context.
        if ("speech_download_res".equals(tag)) {
            boolean canDownload = NetworkUtils.isConnected(App.getInstance());
            if (!canDownload) {
                ToastUtils.getInstance().showShortToast("网络不给力");
            } else {
                DownApkService.startTtsDownload(App.getInstance());
            }
        }
    }

    public void deniedPermission() {
    }

    public void showLoadingDialog() {
    }

    public void dismissLoadingDialog() {
        pdDismisLoadingDialog();
    }

    public String getPageName() {
        return "";
    }

    /**
     * On API levels above 15, and only with showImmersive, low profile dims the system bars. In
     * every case the window gets FLAG_FULLSCREEN and loses FLAG_FORCE_NOT_FULLSCREEN, which would
     * otherwise keep the status bar shown; showStatusBar undoes both.
     */
    public void hideStatusBar(boolean showImmersive) {
        if (Build.VERSION.SDK_INT > 15 && showImmersive) {
            int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(params);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    protected void rxSubscription() {
    }

    /**
     * Returns false when no fragment has this tag; the cast assumes any fragment found under the
     * tag is a DialogFragment.
     */
    public boolean isDialogFragmentVisiable(String fragmentTag) {
        DialogFragment fragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if (fragment != null) {
            return fragment.isVisible();
        }
        return false;
    }

    public void landscape() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Translucent status needs API 19, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Must exist before rxSubscription runs and before onDestroy iterates it.
        subscriptionList = new ArrayList<>();
        rxSubscription();
        hideStatusBar(true);
        this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // Built here so onResume has a receiver and filter to register.
        initAudioReceiver();
    }

    @Override
    protected void onDestroy() {
        if (permissionDialog != null) {
            permissionDialog.dismiss();
        }
        // Pending subscriptions are cancelled before the activity is torn down, so they stop
        // delivering to a destroyed screen.
        unsubscribe();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Cleared before anything else so the dialog helpers stop acting as soon as pausing
        // starts.
        isRunning = false;
        try {
            // unregisterReceiver throws IllegalArgumentException if the receiver is not currently
            // registered; the exception is swallowed so pausing always continues.
            this.unregisterReceiver(audioReceiver);
        } catch (Exception e) {
        }
        LifecycleReporter.onActivityPause(this);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results are read only when both arrays match the length of the stored permissions array,
        // so a cancelled request, which returns empty arrays, leaves storagePermitted unchanged.
        if (requestCode == 201) {
            // If request is cancelled, the result arrays are empty.
            if (permissions.length == this.permissions.length && grantResults.length == this.permissions.length) {
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                        int phoneState = grantResults[i];
                    } else if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        storagePermitted = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                    }
                }
            }
            // shouldShowRequestPermissionRationale is false once the user has chosen not to be
            // asked again, leaving the settings page as the only way to grant storage, which the
            // dialog offers.
            if (!storagePermitted && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showStoragePermissionDialog();
            }
        }
        // call the super implementation of this method
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        // After a suspension, launchTime is restarted in seconds and the flag is reset, so this
        // happens once per return.
        if (App.isSuspend) {
            App.isSuspend = false;
            App.launchTime = System.currentTimeMillis() / 1000;
        }
        DeviceUtils.requestConfApi();
        // Paired with the unregister in onPause.
        registerReceiver(audioReceiver, audioFilter);
        super.onResume();
        LifecycleReporter.onActivityResume(this);
        // Set after super.onResume so dialogs are only shown once resuming is done.
        isRunning = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void pdDismisLoadingDialog() {
        // Does nothing while not resumed, so a loading dialog asked to close during a pause stays
        // open until it is dismissed again.
        if (!isRunning) return;
        LoadingDialogFragment fragment = (LoadingDialogFragment) getSupportFragmentManager().findFragmentByTag("dialog_loading");
        if (fragment != null) {
            fragment.dismiss();
        }
    }

    public void portrait() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void showConfirmDialog(int imgId, String title, String message, String btn1, String btn2, boolean canCancel, String userTag) {
        if (!isRunning) return;
        // Only one confirm dialog is shown at a time: if one already exists under this tag, the
        // new request is dropped without updating it.
        ConfirmDialogFragment fragment = (ConfirmDialogFragment) getSupportFragmentManager().findFragmentByTag("btns_dialog");
        if (fragment == null) {
            fragment = ConfirmDialogFragment.newInstance(imgId, title, message, btn1, btn2, canCancel, userTag);
            fragment.show(getSupportFragmentManager(), "btns_dialog");
        }
    }

    public void showConfirmDialog(String title, String message, String btn1, String btn2, String userTag) {
        // Delegates with no image and a cancelable dialog.
        showConfirmDialog(0, title, message, btn1, btn2, true, userTag);
    }

    public void showLoadingDialog(String message, boolean canceledOnTouchOutside) {
        showLoadingDialog(message, null, canceledOnTouchOutside);
    }

    public void showLoadingDialog(String message, String userTag, boolean canceledOnTouchOutside) {
        if (!isRunning) return;
        LoadingDialogFragment fragment = (LoadingDialogFragment) getSupportFragmentManager().findFragmentByTag("dialog_loading");
        // An existing loading dialog is reused and its message, tag and touch-outside setting are
        // updated instead of stacking a second one.
        if (fragment == null) {
            fragment = LoadingDialogFragment.newInstanceWithCancel(message, userTag, canceledOnTouchOutside);
            fragment.show(getSupportFragmentManager(), "dialog_loading");
        } else {
            fragment.updateMessage(message, userTag, canceledOnTouchOutside);
        }
    }

    public void showStatusBar() {
        // Lays content out as if fullscreen and keeps that layout stable while the status bar is
        // shown.
        if (Build.VERSION.SDK_INT > 15) {
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void showToast(String message) {
        ToastUtils.getInstance().showToastText(context, message, Toast.LENGTH_SHORT);
    }

    public void showToast(int messageResId) {
        ToastUtils.getInstance().showToastById(context, messageResId, Toast.LENGTH_SHORT);
    }

    public void unsubscribe() {
        // Skips null and already cancelled entries; the list itself is not cleared.
        for (Subscription subscription : subscriptionList) {
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
    }
}
