/*
 * Base activity that layers shared behaviour onto AppCompatActivity for its subclasses: status bar
 * handling and a translucent night-mode overlay, reapplied on every setContentView; page open and
 * close tracking from onResume and onPause; and fragment dialogs found by tag, so a repeat request
 * reuses, replaces or drops the dialog already showing. Dialog buttons come back through the three
 * listener interfaces as tag strings. A tag beginning "user_tag_update," carries a comma-separated
 * download URL and md5, and it drives the update flow through the unknown-sources permission
 * request, the system settings screen and DownloadService. Most dialog helpers do nothing unless
 * isResumed is true; onResume sets it and onPause clears it. Subclasses hook in by overriding
 * getWkAnswerPageCode, rxSubscription, permissionIsGrant and isAbortAudioNotification.
 */
package com.dorrezo.reader.ui.home;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorrezo.reader.R;
import com.dorrezo.reader.api.response.AppUpdateResponse;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.db.SplashAd;
import com.dorrezo.reader.notification.AudioNotificationReceiver;
import com.dorrezo.reader.service.DownloadService;
import com.dorrezo.reader.ui.dialogFragment.ConfirmDialogFragment;
import com.dorrezo.reader.ui.dialogFragment.LoadingDialogFragment;
import com.dorrezo.reader.ui.dialogFragment.XmlViewDialogFragment;
import com.dorrezo.reader.ui.login.v2.LoginRouter;
import com.dorrezo.reader.ui.readV2.settings.ReadSettings;
import com.dorrezo.reader.ui.webstore.WebStoreNavigator;
import com.dorrezo.reader.utils.ClipboardUtils;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.StatusBarUtils;
import com.dorrezo.reader.utils.StatusBarUtils;
import com.dorrezo.reader.utils.ToastUtils;

import app.answer.track.AnswerTracker;
import app.lifecycle.report.LifecycleReporter;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Subscription;

public abstract class BaseMainActivity extends AppCompatActivity implements LoadingDialogFragment.LoadingDialogInteractionListener,
        ConfirmDialogFragment.ConfirmDialogInteractionListener,
        XmlViewDialogFragment.XmlViewDialogListener {
    public Context context;

    /**
     * Holds the "user_tag_update,<url>,<md5>" tag while the user is asked to allow unknown-source
     * installs. onSaveInstanceState stores it under "down_load_info" and onCreate restores it, so
     * it survives the activity being recreated during the trip to the settings screen.
     */
    private String pendingUpdateInfo;

    /**
     * Registered with audioIntentFilter in every onResume and unregistered in onPause, so it only
     * receives broadcasts while this activity is in the foreground.
     */
    AudioNotificationReceiver audioNotificationReceiver;
    IntentFilter audioIntentFilter;

    /**
     * Makes the clipboard invite-code check run once per activity instance; it is reset only when
     * the delayed check finds the activity paused.
     */
    private boolean inviteCodeChecked;

    /**
     * Created in onCreate just before rxSubscription runs, so subscriptions can only be added from
     * that point on. Every entry is unsubscribed in onDestroy.
     */
    public List<Subscription> subscriptionList;

    /**
     * Overlay that changeNightMode adds to the content view for night mode and removes for day
     * mode.
     */
    public LinearLayout mNightView;
    /**
     * Tracking parameters sent with every page open and close event; "ext" and "prepagecode" are
     * rewritten on each resume and pause.
     */
    HashMap<String, Object> pageInfoExtMap = new HashMap<>();

    /**
     * True while a night-mode colour animation runs; changeNightMode ignores every call until the
     * animation ends.
     */
    public boolean isNighting = false;

    Dialog permissionDialog;
    String[] pendingPermissions;
    /**
     * Gate for all dialog helpers below, so fragment transactions are not attempted while the
     * activity is paused.
     */
    boolean isResumed;
    boolean storagePermissionGranted = false;

    /**
     * While true, dispatchKeyEvent consumes the back key.
     */
    public boolean splashAdShow = false;


    public void showLoadingDialog() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs first so the tracking map holds its keys before onResume sends it; a
        // getWkAnswerPageCode override is called here, before the subclass's own onCreate body has
        // run.
        initPageInfoExtMap();

        // The overlay starts at the 50% white colour, the same colour the night-mode animation
        // starts from.
        mNightView = new LinearLayout(context);
        mNightView.setBackgroundColor(getResources().getColor(R.color.white_alpha50));

        applyStatusBarPadding();
        subscriptionList = new ArrayList<>();
        // subscriptionList already exists here, so overrides can add to it.
        rxSubscription();
        initAudioNotification();
        if (savedInstanceState != null) {
            pendingUpdateInfo = savedInstanceState.getString("down_load_info");
        }
    }

    /**
     * 系统版本低于5.0时给内容区留出状态栏高度
     */
    private void applyStatusBarPadding() {
        // Below Lollipop the window is laid out under the status bar, so the content frame is
        // padded down by the platform's status_bar_height dimension to keep it visible.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup content = findViewById(android.R.id.content);
            int statusBarId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight = getResources().getDimensionPixelSize(statusBarId);
            content.setPadding(0, statusBarHeight, 0, 0);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    private void initAudioNotification() {
        // The flag is read once, here, during super.onCreate; an override must not depend on
        // fields the subclass sets later.
        audioNotificationReceiver = new AudioNotificationReceiver(isAbortAudioNotification());
        audioIntentFilter = new IntentFilter("com.dorrezo.reader.AUDIONITIFACTION");
        // Priority 1 ranks this receiver ahead of receivers at the default priority 0 when the
        // broadcast is sent as an ordered broadcast.
        audioIntentFilter.setPriority(1);
    }

    public boolean isAbortAudioNotification() {
        return false;
    }


    /**
     * 弹窗事件
     */
    public void cancelEvent(String key) {

    }

    /**
     * rx 订阅
     */
    protected void rxSubscription() {

    }


    /**
     * Skips null and already-unsubscribed entries. The list is not cleared, so a second call only
     * re-checks them.
     */
    public void unsubscribe() {
        for (Subscription subscription : subscriptionList) {
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
    }

    @Override
    protected void onDestroy() {
        unsubscribe();
        super.onDestroy();
    }


    /**
     * 初始化埋点
     */
    public void initPageInfoExtMap() {
        // All keys get a value here, so every tracking event carries the same set of keys;
        // "prepagecode" is the last tracked page at creation time and is refreshed in onResume.
        pageInfoExtMap.put("pagecode", getWkAnswerPageCode());
        pageInfoExtMap.put("sex", DeviceUtils.getDefaultTab());
        pageInfoExtMap.put("bookid", "");
        pageInfoExtMap.put("ext", "");
        pageInfoExtMap.put("prepagecode", AnswerTracker.sLastPage);
        pageInfoExtMap.put("host", "");
        pageInfoExtMap.put("path", "");
        pageInfoExtMap.put("referer", "");
        pageInfoExtMap.put("useragent", "");
        pageInfoExtMap.put("query", "");
        pageInfoExtMap.put("logtype", "native");
    }


    /**
     * 获取埋点页面code码，默认返回""
     */
    public String getWkAnswerPageCode() {
        return "";
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Both the down and up events of the back key are consumed, so neither onBackPressed nor
        // any other back handling fires while the splash ad shows.
        if (splashAdShow
                && keyCode == KeyEvent.KEYCODE_BACK) {
            //开屏广告显示时屏蔽返回键
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // From API 23 the status bar is made transparent and themed directly; older versions use
        // the compat theming helper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtils.setTransparentStatusBarForViewCompat(this, null);
            StatusBarUtils.applyStatusBarTheme(this);
        } else {
            StatusBarUtils.applyStatusBarThemeCompat(this);
        }
        // A layout with a TitleBarLayout view uses it as a status bar spacer: above API 19 its
        // height becomes the status bar height, otherwise it collapses to 0.
        View title = findViewById(R.id.TitleBarLayout);
        if (title != null) {
            if (Build.VERSION.SDK_INT > 19) {
                ViewGroup.LayoutParams params = title.getLayoutParams();
                params.height = StatusBarUtils.getStatusBarHeight(this);
                title.setLayoutParams(params);
            } else {
                ViewGroup.LayoutParams params = title.getLayoutParams();
                params.height = 0;
                title.setLayoutParams(params);
            }
        }

        // Reapplied without animation after every layout change, so each new content view
        // immediately gets the current night setting from ReadSettings.
        changeNightMode(ReadSettings.getInstance().isNightMode(), false);
    }

    public void changeNightMode(boolean isNight, boolean isAnim) {
        // A call made during a running fade is dropped, not queued, so toggling back quickly
        // leaves the earlier mode in place.
        if (isNighting) {
            return;
        }
        ViewGroup rootLayout = getWindow().getDecorView().findViewById(android.R.id.content);
        if (isNight) {
            // The overlay is already attached, so night mode is already applied.
            if (rootLayout.indexOfChild(mNightView) != -1) {
                return;
            }
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.BOTTOM;
            params.y = 0;
            try {
                // Added as the last child of the content frame so it draws above the page; the
                // flags make it neither focusable nor touchable, so input still reaches the page.
                rootLayout.addView(mNightView, params);
            } catch (Exception e) {

            }

            int startColor = context.getResources().getColor(R.color.white_alpha50);
            int endColor = context.getResources().getColor(R.color.black_alpha66);
            // The fade goes from 50% white to 66% black over 400 ms. ArgbEvaluator blends each
            // colour channel separately; plain integer interpolation of packed ARGB values would
            // pass through unrelated colours.
            if (isAnim) {

                isNighting = true;
                ObjectAnimator animator = ObjectAnimator.ofInt(mNightView, "backgroundColor", startColor, endColor);
                animator.setPropertyName("backgroundColor");
                animator.setIntValues(startColor, endColor);
                animator.setDuration(400);
                animator.setRepeatCount(0);
                animator.setRepeatMode(1);
                animator.setEvaluator(new ArgbEvaluator());
                animator.setTarget(mNightView);
                animator.start();
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Only the end callback clears the flag, which lets later changeNightMode
                        // calls through again.
                        isNighting = false;
                    }
                });
            } else {
                mNightView.setBackgroundColor(endColor);
                isNighting = false;
            }
        } else {
            // No overlay is attached, so day mode is already applied.
            if (rootLayout.indexOfChild(mNightView) == -1) {
                return;
            }
            // Reverse of the night fade: from 66% black back to 50% white.
            int startColor = context.getResources().getColor(R.color.black_alpha66);
            int endColor = context.getResources().getColor(R.color.white_alpha50);
            if (isAnim) {
                isNighting = true;
                ObjectAnimator animator = ObjectAnimator.ofInt(mNightView, "backgroundColor", startColor, endColor);
                animator.setPropertyName("backgroundColor");
                animator.setIntValues(startColor, endColor);
                animator.setDuration(400);
                animator.setRepeatCount(0);
                animator.setRepeatMode(1);
                animator.setEvaluator(new ArgbEvaluator());
                animator.setTarget(mNightView);
                animator.start();
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        isNighting = false;
                        // The overlay is removed only after the fade, so the user sees the colour
                        // change before it disappears.
                        rootLayout.removeView(mNightView);
                    }
                });
            } else {
                mNightView.setBackgroundColor(endColor);
                rootLayout.removeView(mNightView);
                isNighting = false;
            }
        }
    }

    @Override
    public void dialogFragmentDismissEvent(String tag) {

    }

    @Override
    public void dialogFragmentCancelEvent(String tag) {

    }

    @Override
    public void confirmDialogPositiveEvent(String tag) {
        // Opens the login screen with request code 8989 for a result.
        if (tag.contains("user_tag_auto_account_warning")) {
            // 去登录
            LoginRouter.getInstance().startLoginForResult(this, 8989);
        }
    }

    @Override
    public void confirmDialogNegativeEvent(String tag) {
        // A null tag is ignored here; the other tag callbacks call contains directly on the tag.
        if (tag == null) {
            return;
        }
        if (tag.contains("user_tag_exitsdcard")) {
            // Ends this app process immediately.
            android.os.Process.killProcess(android.os.Process.myPid());
        } else if (tag.contains("user_tag_permission_setting")) {
            // Opens the system app-details settings page for the package returned by
            // DeviceUtils.getPackageName2.
            Uri packageURI = Uri.parse("package:" + DeviceUtils.getPackageName2());
            startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI));
        } else if (tag.contains("user_tag_premission_install")) {
            // Request code 1011 is answered in onRequestPermissionsResult, which either starts the
            // pending download or opens the unknown-sources settings screen.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, 1011);
        }
    }

    @Override
    public void XmlViewDialogEventString(String tag) {
        if (tag.contains("USER_TAG_open_invite")) {
            // The tag is "USER_TAG_open_invite,<code>", as built by showInviteCodeDialog, so index
            // 1 is the code; "USER_TAG_open_invite,AB12" opens INVITE_URL with "?icode=AB12". A
            // code with a comma would be cut at that comma.
            String icode = tag.split(",")[1];
            startActivity(WebStoreNavigator.getInstance().createUrlIntent(this, NetworkUtils.UrlConstants.INVITE_URL + "?icode=" + icode));
        }
        // A separate check, not an else branch: the whole tag is passed on, and installUpdate
        // parses the URL and md5 from it.
        if (tag.contains("user_tag_update")) {
            installUpdate(tag);
        }
    }

    @Override
    public void XmlViewDialogEditEventString(String key, String[] values) {

    }

    protected void installUpdate(String info) {
        if (TextUtils.isEmpty(info)) {
            return;
        }
        // From Android O, installing a downloaded APK needs the per-app unknown-sources
        // permission. Without it, the tag is stashed in pendingUpdateInfo and the explanation
        // dialog is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean b = getPackageManager().canRequestPackageInstalls();
            if (b) {
                //有安装未知来源应用的权限
                startApkDownload(info);
            } else {
                pendingUpdateInfo = info;
                //弹框提醒
                showUnknownSourcesDialog();
            }
        } else {
            startApkDownload(info);
        }
    }

    private void startApkDownload(String info) {
        // "user_tag_update,<url>,<md5>" splits into three parts: index 1 is the URL and index 2
        // the md5. A two-part tag "user_tag_update,<url>" sends an empty md5.
        String[] split = info.split(",");
        String url = split[1];
        String md5 = split.length == 2 ? "" : split[2];
        Intent intent = new Intent(this, DownloadService.class);
        intent.putExtra("apkUrl", url);
        intent.putExtra("updateApp", true);
        intent.putExtra("md5", md5);
        try {
            // Any exception from startService falls back to opening the app market.
            startService(intent);
        } catch (Exception e) {
            DeviceUtils.openAppMarket();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10012 is the return from the unknown-sources settings screen. installUpdate checks
        // canRequestPackageInstalls again, so if the permission is still off the explanation
        // dialog appears again.
        if (requestCode == 10012) {
            installUpdate(pendingUpdateInfo);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    protected void showUnknownSourcesDialog() {
        // Its tag routes confirm-dialog callbacks to the REQUEST_INSTALL_PACKAGES request in
        // confirmDialogNegativeEvent.
        showConfirmDialog(0, "安装说明", "安装应用需要打开未知来源权限，请去设置中开启权限？", "马上设置", null, false, "user_tag_premission_install");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("down_load_info", pendingUpdateInfo);
        super.onSaveInstanceState(outState);
    }


    @Override
    protected void onResume() {
        // When App.isSuspend is set, the flag is cleared and App.launchTime is reset to the
        // current time in epoch seconds.
        if (App.isSuspend) {
            App.isSuspend = false;
            App.launchTime = System.currentTimeMillis() / 1000;
        }
        DeviceUtils.requestConfApi();

        // Paired with unregisterReceiver in onPause, so it is registered at most once at a time.
        registerReceiver(audioNotificationReceiver, audioIntentFilter);

        super.onResume();
        LifecycleReporter.onActivityResume(this);
        // "ext" is cleared and "prepagecode" refreshed before the page-open event is sent with the
        // page code from getWkAnswerPageCode.
        pageInfoExtMap.put("ext", "");
        pageInfoExtMap.put("prepagecode", AnswerTracker.sLastPage);
        AnswerTracker.trackPageOpen(getWkAnswerPageCode(), pageInfoExtMap);
        isResumed = true;
        if (!inviteCodeChecked) {
            inviteCodeChecked = true;
            // new Handler() binds to the main looper because onResume runs on the main thread. The
            // clipboard check waits one second and is scheduled only once unless
            // showPendingInviteDialog resets the flag.
            new Handler().postDelayed(() -> showPendingInviteDialog(), 1000);
        }
    }

    private void showPendingInviteDialog() {
        // Paused within that second, so the flag is reset and the next onResume schedules the
        // check again.
        if (!isResumed) {
            //页面处于不可见状态，下次 onResume 时再检查
            inviteCodeChecked = false;
            return;
        }
        String icode = ClipboardUtils.readInviteCode();
        if (!TextUtils.isEmpty(icode)) {
            showInviteCodeDialog(icode);
        }
    }

    @Override
    protected void onPause() {
        isResumed = false;
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; that exception is caught here.
            unregisterReceiver(audioNotificationReceiver);
        } catch (Exception exception) {

        }
        LifecycleReporter.onActivityPause(this);
        pageInfoExtMap.put("ext", "");
        // Sent before super.onPause, so it uses the same page code and map as the matching open
        // event.
        AnswerTracker.trackPageClose(getWkAnswerPageCode(), pageInfoExtMap);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void showToast(String msg) {
        // Both toast overloads use the context field, not this activity.
        ToastUtils.getInstance().showToastText(context, msg, Toast.LENGTH_SHORT);
    }

    public void showToast(int msg) {
        ToastUtils.getInstance().showToastById(context, msg, Toast.LENGTH_SHORT);
    }

    public void showLoadingDialog(String message) {
        // Loading dialogs are cancelable unless the caller says otherwise.
        showLoadingDialog(message, true);
    }

    public void showLoadingDialog(String message, boolean canCanCeal) {
        showLoadingDialog(message, null, canCanCeal);
    }

    public void showLoadingDialog(String message, String ext, boolean canCanCeal) {
        if (!isResumed) {
            //页面处于不可见状态
            return;
        }
        // There is only one loading fragment, under the tag "dialog_loading". A second request
        // updates its message and cancel flag instead of stacking a new dialog.
        LoadingDialogFragment loadingDialogFragment = (LoadingDialogFragment) getSupportFragmentManager().findFragmentByTag("dialog_loading");
        if (loadingDialogFragment == null) {
            LoadingDialogFragment.newInstanceWithCancel(message, ext, canCanCeal).show(getSupportFragmentManager(), "dialog_loading");
        } else {
            loadingDialogFragment.updateMessage(message, ext, canCanCeal);
        }
    }

    public void showConfirmDialog(String title, String subtitle, String okTitle, String cancelTitle, String userTag) {
        // This overload passes icon 0 and a cancelable dialog.
        showConfirmDialog(0, title, subtitle, okTitle, cancelTitle, true, userTag);
    }

    public void showConfirmDialog(int icon, String title, String subtitle, String okTitle, String cancelTitle, boolean ceal, String userTag) {
        if (!isResumed) {
            //页面处于不可见状态
            return;
        }
        ConfirmDialogFragment confirmDialogFragment = (ConfirmDialogFragment) getSupportFragmentManager().findFragmentByTag("btns_dialog");

        // If a confirm dialog is already showing, the new request is dropped. The update, invite
        // and shelf dialogs instead dismiss the old dialog and show a new one.
        if (confirmDialogFragment == null) {
            ConfirmDialogFragment.newInstance(icon, title, subtitle, okTitle, cancelTitle, ceal, userTag).show(getSupportFragmentManager(), "btns_dialog");
        }
    }

    public void showInviteCodeDialog(String code) {
        // The tag includes the code, so only a dialog for the same code is replaced; a dialog for
        // a different code stays open.
        XmlViewDialogFragment dialg = (XmlViewDialogFragment) getSupportFragmentManager().findFragmentByTag("USER_TAG_open_invite," + code);
        if (dialg != null) {
            dialg.dismiss();
        }
        XmlViewDialogFragment.newInstance(R.layout.dialog_invite, new int[]{R.id.dialog_title, R.id.dialog_msg},
                new String[]{code, ""}, "USER_TAG_open_invite," + code, true, 0).show(getSupportFragmentManager(), "USER_TAG_open_invite," + code);
    }

    public void showAppUpdateDialog(AppUpdateResponse c) {
        // Returns early unless DeviceUtils.isRecommendDateToday passes for this key.
        if (!DeviceUtils.isRecommendDateToday("升级提醒时")) {
            return;
        }
        if (!isResumed) {
            //页面处于不可见状态
            return;
        }
        // The tag carries the download URL and md5. The same string comes back through
        // XmlViewDialogEventString and goes on to installUpdate and startApkDownload.
        XmlViewDialogFragment dialg = (XmlViewDialogFragment) getSupportFragmentManager().findFragmentByTag("user_tag_update," + c.getDownloadUrl() + "," + c.getMd5());
        if (dialg != null) {
            dialg.dismiss();
        }
        XmlViewDialogFragment.newInstance(R.layout.dialog_update, new int[]{R.id.dialog_title, R.id.dialog_msg},
                new String[]{c.getTitle(), c.getUpdateLog()}, "user_tag_update," + c.getDownloadUrl() + "," + c.getMd5(), true, 0).show(getSupportFragmentManager(), "user_tag_update," + c.getDownloadUrl() + "," + c.getMd5());

    }

    public void showShelfPopDialog(SplashAd c) {
        if (!isResumed) {
            //页面处于不可见状态
            return;
        }
        XmlViewDialogFragment dialg = (XmlViewDialogFragment) getSupportFragmentManager().findFragmentByTag("user_tag_shelf_pop");
        if (dialg != null) {
            dialg.dismiss();
        }
        // The image URL and action URL are passed as the text values for the dialog's two views.
        XmlViewDialogFragment.newInstance(R.layout.home_pop_dialog,
                new int[]{R.id.dialog_title, R.id.dialog_msg},
                new String[]{c.getImageUrl(), c.getActionUrl()}, "user_tag_shelf_pop", true, 0).
                show(getSupportFragmentManager(), "user_tag_shelf_pop");

    }

    public void dismissLoadingDialog() {
        pdDismisLoadingDialog();
    }

    public void pdDismisLoadingDialog() {
        // Dismissal is skipped while paused, so a loading dialog can stay open past onPause.
        if (!isResumed) {
            //页面处于不可见状态
            return;
        }
        LoadingDialogFragment loadingDialogFragment = (LoadingDialogFragment) getSupportFragmentManager().findFragmentByTag("dialog_loading");
        if (loadingDialogFragment != null) {
            loadingDialogFragment.dismiss();
        }
    }

    /**
     * 获取存储权限回调结果
     */
    public void permissionIsGrant() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // For request 101, storagePermissionGranted records the WRITE_EXTERNAL_STORAGE result.
        // permissionIsGrant then runs whatever the outcome, so overrides should read
        // storagePermissionGranted.
        if (requestCode == 101) {
            //写入存储权限
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    storagePermissionGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                }
            }
            permissionIsGrant();
            // A granted permission also makes shouldShowRequestPermissionRationale return false,
            // so showStoragePermissionDialog runs and calls permissionIsGrant a second time;
            // overrides must tolerate two calls.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showStoragePermissionDialog();
            }
        } else if (requestCode == 1011) {
            //允许未知来源安装
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startApkDownload(pendingUpdateInfo);
            } else {
                Uri packageURI = Uri.parse("package:" + getPackageName());
                // Request code 10012 brings the user back through onActivityResult, which retries
                // installUpdate with pendingUpdateInfo.
                startActivityForResult(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", packageURI), 10012);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * 显示权限提醒弹窗
     */
    private void showStoragePermissionDialog() {
        // Reached only when rationale is not to be shown: a granted permission calls back again,
        // otherwise the user is pointed to settings.
        if (storagePermissionGranted) {
            permissionIsGrant();
        } else {
            // 不允许-》 提示权限说明弹框
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示")
                    .setCancelable(true)
                    .setMessage("导入本地书籍功能需要打开存储权限，请到设置页面手动授权")
                    .setNegativeButton("取消",
                            (dialog, which) -> {
                            })
                    .setPositiveButton("去授权", this::openAppSettings);
            permissionDialog = builder.create();
            permissionDialog.show();
        }
    }

    private void openAppSettings(DialogInterface dialog, int whichButton) {
        // Opens the same app-details settings page as the "user_tag_permission_setting" confirm
        // tag.
        Uri packageURI = Uri.parse("package:" + DeviceUtils.getPackageName2());
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        startActivity(intent);
    }

    public void setSplashAdShowStatus(boolean showing) {
        // dispatchKeyEvent reads this flag to block the back key while the splash ad shows.
        splashAdShow = showing;
    }
}
