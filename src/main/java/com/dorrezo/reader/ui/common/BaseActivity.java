/*
 * Shared base for the app's screens, tying together lifecycle tracking, dialogs, a night-mode
 * overlay, audio-book prompts and the in-app update flow. onCreate creates the subscription list
 * before super.onCreate, subscribes to night-mode and toast events, and builds the audio receiver
 * that onResume registers and onPause unregisters. The isResumed flag is set at the end of
 * onResume and cleared at the start of onPause, and it gates showing and dismissing the dialog
 * fragments; a loading-dialog dismiss asked for while paused is kept in pendingDismissLoading and
 * replayed in onResume. Dialogs report back with comma-separated tags, which the confirm and
 * XML-view callbacks split to route audio play or download, login, recharge or APK download.
 * downloadInfo carries the update tag across the install-permission round trip and across saved
 * instance state.
 */
package com.dorrezo.reader.ui.common;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorrezo.m.swipebacklib.app.SwipeBackActivity;
import com.dorrezo.reader.R;
import com.dorrezo.reader.api.response.AppUpdateResponse;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.cache.AppConfig;
import com.dorrezo.reader.event.EventBus;
import com.dorrezo.reader.event.NightModeEvent;
import com.dorrezo.reader.event.ValueWrapper;
import com.dorrezo.reader.notification.AudioNotificationReceiver;
import com.dorrezo.reader.service.DownloadService;
import com.dorrezo.reader.ui.dialogFragment.ConfirmDialogFragment;
import com.dorrezo.reader.ui.dialogFragment.LoadingDialogFragment;
import com.dorrezo.reader.ui.dialogFragment.XmlViewDialogFragment;
import com.dorrezo.reader.ui.login.v2.LoginRouter;
import com.dorrezo.reader.ui.readV2.settings.ReadSettings;
import com.dorrezo.reader.ui.webstore.WebStoreNavigator;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.NumberUtils;
import com.dorrezo.reader.utils.StatusBarUtils;
import com.dorrezo.reader.utils.StatusBarUtils;
import com.dorrezo.reader.utils.ToastUtils;
import com.dorrezo.reader.utils.UserSessionUtils;

import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Subscription;

/**
 * activity基类
 */
public abstract class BaseActivity extends SwipeBackActivity implements LoadingDialogFragment.LoadingDialogInteractionListener, ConfirmDialogFragment.ConfirmDialogInteractionListener, XmlViewDialogFragment.XmlViewDialogListener {
    /**
     * 页面配置信息
     */
    public HashMap<String, Object> pageInfoExtMap = new HashMap<>();
    /**
     * Set to this in onCreate; dismissLoadingDialog treats null as "onCreate has not run yet".
     */
    public Context context;
    /**
     * Event-bus subscriptions added by rxSubscription and released by unsubscribe in onDestroy.
     */
    public List<Subscription> subscriptionList;
    /**
     * Built once in onCreate and registered only between onResume and onPause.
     */
    AudioNotificationReceiver audioReceiver;
    IntentFilter audioFilter;
    /**
     * When true, adjustStatusBarPadding and setContentView leave the status bar and content
     * padding alone.
     */
    public boolean isFeedbackPage;
    /**
     * Translucent overlay placed over the content view in night mode; created lazily by
     * changeNightMode and reused.
     */
    public LinearLayout mNightView;

    /**
     * True only between the end of onResume and the start of onPause; dialog methods check it
     * before touching fragments.
     */
    protected boolean isResumed;
    /**
     * Set when a loading-dialog dismiss arrives while not resumed, so onResume can perform it.
     */
    private boolean pendingDismissLoading;
    /**
     * True while a night-mode color animation runs; changeNightMode returns early meanwhile, so a
     * second toggle cannot start mid-fade.
     */
    public boolean isNighting = false;
    /**
     * While true, dispatchKeyEvent swallows the Back key.
     */
    public boolean splashAdShow = false;
    /**
     * Update tag of the form "user_tag_update,url,md5" kept while the user grants install
     * permission; saved under "down_load_info" and restored in onCreate.
     */
    private String downloadInfo;

    /**
     * Page code sent with the open and close tracking events and stored in pageInfoExtMap; the
     * base returns an empty string and subclasses override it.
     */
    public String getWkAnswerPageCode() {
        return "";
    }

    /**
     * 是否屏蔽听书系统通知
     */
    public boolean isAbortAudioNotification() {
        // Read once, when initAudioReceiver builds the receiver in onCreate.
        return false;
    }

    /**
     * 听书播放
     */
    public void audioPlay(String bookId, int chapterId) {
    }

    /**
     * 听书下载
     */
    public void audioDownload(String bookId, int chapterId) {
    }


    /**
     * 处理听书按钮的点击逻辑
     */
    public void checkAudioLauncherNotice(boolean isPlay, String bookId, int chapterId) {
        // On Wi-Fi the action runs at once. On other networks it runs at once only if the
        // AppConfig flag reads 1, which confirmDialogPositiveEvent writes after the user confirms
        // the prompt; otherwise the prompt is shown. Without a network only a toast appears.
        if (NetworkUtils.isNetworkAvailable()) {
            if (NetworkUtils.isWifi(App.getInstance())) {
                if (isPlay) {
                    audioPlay(bookId, chapterId);
                } else {
                    audioDownload(bookId, chapterId);
                }
            } else {
                // Key 9 belongs to playing and key 8 to downloading. For example, the first play
                // on mobile data finds key 9 not equal to 1 and shows the dialog; confirming
                // writes 1 under key 9, so later plays skip the dialog.
                boolean isRemind = AppConfig.getInstance().getInt(isPlay ? 9 : 8) == 1;
                if (!isRemind) {
                    showAudioNotice(isPlay, chapterId, bookId);
                } else {
                    if (isPlay) {
                        audioPlay(bookId, chapterId);
                    } else {
                        audioDownload(bookId, chapterId);
                    }
                }
            }
        } else {
            showToast("当前的网络不给力");
        }
    }

    /**
     * 听书/下载提示
     */
    public void showAudioNotice(boolean isPlay, int chapterId, String bookId) {
        // The tag packs action, bookId and chapterId with commas, e.g.
        // "user_tag_book_download,b12,7", so playOrDownloadAudio can split it back; a bookId must
        // therefore not contain a comma.
        showConfirmDialog(0, getString(isPlay ? R.string.txt_listen_book_tips : R.string.txt_book_down_tips),
                getString(R.string.txt_book_down_msg), getString(R.string.txt_btn_cancel), getString(R.string.txt_btn_continue), true, (isPlay ? "user_tag_audio_book_play" : "user_tag_book_download") + "," + bookId + "," + chapterId);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Created before anything else so rxSubscription, called below, has a list to add to.
        subscriptionList = new ArrayList<>();
        super.onCreate(savedInstanceState);
        // Fills the tracking map using getWkAnswerPageCode, which subclasses may override.
        initPageInfoExtMap();
        this.context = this;
        rxSubscription();
        initAudioReceiver();
        adjustStatusBarPadding();
        App app = (App) getApplicationContext();
        // Restoring the pending update tag lets onActivityResult resume the install after the
        // process was recreated while the user was in system settings.
        if (savedInstanceState != null) {
            downloadInfo = savedInstanceState.getString("down_load_info");
        }
    }

    /**
     * 低于5.0时留出状态栏位置，避免内容被状态栏遮盖
     */
    private void adjustStatusBarPadding() {

        // Pages flagged as feedback pages keep the default layout.
        if (isFeedbackPage) {
            return;
        }
        // Below API 21, the content container gets a top padding equal to the system
        // status_bar_height dimension so content starts below the status bar, and the window is
        // allowed to draw over the whole screen.
        if (Build.VERSION.SDK_INT < 21) {
            ViewGroup ll_content = (ViewGroup) findViewById(android.R.id.content);
            int identifier = getResources().getIdentifier("status_bar_height", "dimen", "android");
            //将ContentView 上移至状态栏下方
            ll_content.setPadding(0, getResources().getDimensionPixelSize(identifier), 0, 0);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 初始化听书通知广播
     */
    private void initAudioReceiver() {
        // Passes the subclass's choice of whether to abort audio notifications.
        audioReceiver = new AudioNotificationReceiver(isAbortAudioNotification());
        audioFilter = new IntentFilter("com.dorrezo.reader.AUDIONITIFACTION");
        // Priority 1 places this receiver ahead of default-priority receivers for ordered
        // broadcasts of this action.
        audioFilter.setPriority(1);
    }


    @Override
    protected void onPause() {
        // Cleared first, so dialog calls made during the rest of pause are skipped or deferred.
        isResumed = false;
        try {
            // unregisterReceiver throws if the receiver is not registered, so the exception is
            // ignored here.
            unregisterReceiver(audioReceiver);
        } catch (Exception ignored) {

        }
        app.lifecycle.report.LifecycleReporter.onActivityPause(this);
        // ext is reset to empty before the page-close event is sent.
        pageInfoExtMap.put("ext", "");
        //WKAnswer 页面访问关闭事件
        app.answer.track.AnswerTracker.trackPageClose(getWkAnswerPageCode(), pageInfoExtMap);

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When App.isSuspend is set, returning to the foreground restarts the launch clock, stored
        // in seconds.
        if (App.isSuspend) {
            // 应用切到后台，再回前台（启动时间从0计时）
            App.isSuspend = false;
            App.launchTime = System.currentTimeMillis() / 1000;
        }

        DeviceUtils.requestConfApi();
        // Paired with the unregister in onPause, so the receiver is only live while the page is in
        // the foreground.
        registerReceiver(audioReceiver, audioFilter);
        app.lifecycle.report.LifecycleReporter.onActivityResume(this);

        // pagecode and ext are refreshed before each page-open event.
        pageInfoExtMap.put("pagecode", getWkAnswerPageCode());
        pageInfoExtMap.put("ext", "");
        //WKAnswer 页面访问开始事件
        app.answer.track.AnswerTracker.trackPageOpen(getWkAnswerPageCode(), pageInfoExtMap);

        // Set before replaying the pending dismiss, so pdDismisLoadingDialog gets past its
        // isResumed check instead of deferring again.
        isResumed = true;
        if (pendingDismissLoading) {
            pendingDismissLoading = false;
            pdDismisLoadingDialog();
        }
    }


    /**
     * Default no-op; subclasses override to react to cancelled dialogs by tag.
     */
    @Override
    public void dialogFragmentCancelEvent(String tag) {

    }

    @Override
    public void dialogFragmentDismissEvent(String tag) {

    }

    public void pdDismisLoadingDialog() {
        // Dialog fragments are touched only between onResume and onPause. A dismiss outside that
        // window waits for onResume.
        if (!isResumed) {
            pendingDismissLoading = true;
            return;
        }

        // "dialog_loading" is the same tag showLoadingDialog uses, so this finds the one loading
        // dialog if it is shown; with none shown nothing happens.
        LoadingDialogFragment loadingDialogFragment = (LoadingDialogFragment) getSupportFragmentManager().findFragmentByTag("dialog_loading");
        if (loadingDialogFragment != null) {
            loadingDialogFragment.dismiss();
        }
    }

    /**
     * 不含说明文字的Loading
     */
    public void showLoadingDialog() {
    }

    public void showLoadingDialog(String message) {
        /* 默认退出loadingdialog */
        showLoadingDialog(message, true);
    }

    /**
     * Passes no tag.
     */
    public void showLoadingDialog(String message, boolean cancel) {
        showLoadingDialog(message, null, cancel);
    }

    /**
     * Unlike dismissing, showing is dropped rather than deferred when not resumed. If a loading
     * dialog is already shown, its message, tag and cancel flag are updated in place, so at most
     * one exists under "dialog_loading".
     */
    public void showLoadingDialog(String message, String tag, boolean cancel) {
        if (!isResumed)
            return;

        LoadingDialogFragment loadingDialogFragment = (LoadingDialogFragment) getSupportFragmentManager().findFragmentByTag("dialog_loading");
        if (loadingDialogFragment == null) {

            loadingDialogFragment = LoadingDialogFragment.newInstanceWithCancel(message, tag, cancel);
            loadingDialogFragment.show(getSupportFragmentManager(), "dialog_loading");

        } else {
            loadingDialogFragment.updateMessage(message, tag, cancel);
        }
    }

    /**
     * 不带图标的确认弹框
     */
    public void showConfirmDialog(String title, String msg, String confirm, String cancel, String tag) {
        // Shown with no icon and with the cancel button visible.
        showConfirmDialog(0, title, msg, confirm, cancel, true, tag);
    }

    /**
     * Only one confirm dialog lives under "btns_dialog"; a request while one is shown is dropped,
     * neither queued nor updated, and is also dropped when not resumed.
     */
    public void showConfirmDialog(int icon, String title, String msg, String confirm, String cancel, boolean isShowCancel, String tag) {
        if (!isResumed)
            return;

        ConfirmDialogFragment confirmDialogFragment = (ConfirmDialogFragment) getSupportFragmentManager().findFragmentByTag("btns_dialog");
        if (confirmDialogFragment == null) {
            confirmDialogFragment = ConfirmDialogFragment.newInstance(icon, title, msg, confirm, cancel,
                    isShowCancel, tag);
            confirmDialogFragment.show(getSupportFragmentManager(), "btns_dialog");

        }
    }

    /**
     * 确认框确定事件分发
     *
     * @param tag 标识
     */
    @Override
    public void confirmDialogPositiveEvent(String tag) {
        // Tags are matched by substring in this order and the first match wins; 8989 is the login
        // request code.
        if (tag.contains("user_tag_auto_account_warning") || tag.contains("user_tag_task")) {//跳转登录
            LoginRouter.getInstance().startLoginForResult(this, 8989);
        } else if (tag.contains("user_tag_audio_book_play")) {
            playOrDownloadAudio(true, tag);
            // Remembers that the user accepted playback off Wi-Fi, so checkAudioLauncherNotice
            // skips the prompt next time.
            AppConfig.getInstance().putInt(9, 1);
        } else if (tag.contains("user_tag_book_download")) {
            playOrDownloadAudio(false, tag);
            // Same for downloads, under key 8.
            AppConfig.getInstance().putInt(8, 1);
        } else if (tag.contains("last_read")) {
        }
    }

    /**
     * 确认框取消事件分发
     *
     * @param tag 标识
     */
    @Override
    public void confirmDialogNegativeEvent(String tag) {
        // A null tag is ignored.
        if (tag == null)
            return;

        if (tag.contains("user_tag_exitsdcard")) {
            // 退出应用
            android.os.Process.killProcess(android.os.Process.myPid());
        } else if (tag.contains("user_tag_auto_account_warning")) {
            // The suffix picks the button: ",0" opens login when no user is logged in or the user
            // has getDeviceOnly() == 1, and otherwise opens recharge with from=4 and bookid "-";
            // ",1" opens the store.
            if (tag.contains(",0")) {
                if (!UserSessionUtils.isLoggedIn(this) ||
                        UserSessionUtils.getCurrentUser().getDeviceOnly() == 1) {
                    LoginRouter.getInstance().startLoginForResult(this, 8989);
                } else {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("from", "4");
                    params.put("bookid", "-");
                    startActivity(WebStoreNavigator.getInstance().createRechargeIntent(this, NetworkUtils.UrlConstants.RECHARGE_URL, params));
                }
            } else if (tag.contains(",1")) {
                startActivity(WebStoreNavigator.getInstance().createStoreIntent(context));
            }
        } else if (tag.equals("last_read")) {
        } else if (tag.contains("user_tag_premission_install")) {
            // Request code 1011 is handled in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, 1011);
        }
    }

    /**
     * 播放或下载听书
     */
    private void playOrDownloadAudio(boolean islaunch, String tag) {
        // Expects "action,bookId,chapterId"; e.g. "user_tag_audio_book_play,b12,7" gives bookId
        // "b12" and chapter 7.
        String[] customers = tag.split(",");
        String bookId = customers[1];
        int chapterId = NumberUtils.toInt(customers[2]);
        if (islaunch) {
            audioPlay(bookId, chapterId);
        } else {
            audioDownload(bookId, chapterId);
        }
    }

    public void cancelEvent(String tag) {
    }

    @Override
    public void XmlViewDialogEventString(String tag) {
        // The second comma field is the invite code, e.g. "USER_TAG_open_invite,AB12" opens
        // INVITE_URL?icode=AB12.
        if (tag.contains("USER_TAG_open_invite")) {
            String icode = tag.split(",")[1];
            startActivity(WebStoreNavigator.getInstance().createUrlIntent(this, NetworkUtils.UrlConstants.INVITE_URL + "?icode=" + icode));
        } else if (tag.contains("user_tag_update")) {
            startUpdateInstall(tag);
        }
    }

    protected void startUpdateInstall(String tag) {
        // An empty or null tag, e.g. downloadInfo never set, does nothing.
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        // From API 26 installing APKs needs the unknown-sources grant; without it the tag is
        // stashed in downloadInfo so the download can resume after the grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean installPackages = getPackageManager().canRequestPackageInstalls();
            if (installPackages) {
                startApkDownload(tag);
            } else {
                downloadInfo = tag;
                showInstallPermissionDialog();
            }
        } else {
            startApkDownload(tag);
        }
    }

    protected void showInstallPermissionDialog() {
        // The permission request is issued from confirmDialogNegativeEvent when this tag comes
        // back.
        showConfirmDialog(0, "安装说明", "安装应用需要打开未知来源权限，请去设置中开启权限？", "马上设置",
                null, false, "user_tag_premission_install");
    }

    private void startApkDownload(String tag) {
        // The tag is "user_tag_update,url[,md5]"; with only two fields md5 is empty, e.g.
        // "user_tag_update,u" sends md5 "", and "user_tag_update,u,abc" sends "abc".
        String[] customers = tag.split(",");
        String downloadUrl = customers[1];
        String md5 = customers.length == 2 ? "" : customers[2];
        Intent intent = new Intent(this, DownloadService.class);
        intent.putExtra("apkUrl", downloadUrl);
        intent.putExtra("updateApp", true);
        intent.putExtra("md5", md5);
        try {
            // If the download service cannot be started, the app market is opened instead.
            startService(intent);
        } catch (Exception e) {
            DeviceUtils.openAppMarket();
        }
    }

    @Override
    public void XmlViewDialogEditEventString(String tag, String[] values) {
    }

    /**
     * Base page name is empty; subclasses may override.
     */
    public String getPageName() {
        return "";
    }

    public void showToast(String msg) {
        // Uses the context field set in onCreate.
        ToastUtils.getInstance().showToastText(context, msg, Toast.LENGTH_SHORT);
    }

    public void showToast(int stringId) {
        ToastUtils.getInstance().showToastById(context, stringId, Toast.LENGTH_SHORT);
    }

    public void unsubscribe() {
        // Null and already-unsubscribed entries are skipped; the list is not cleared, so calling
        // this twice does no harm.
        for (Subscription subscription : subscriptionList) {
            if (null != subscription && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
    }

    public void dismissLoadingDialog() {
        // Before onCreate has set context there is nothing to dismiss.
        if (context == null) {
            return;
        }
        pdDismisLoadingDialog();
    }

    /**
     * Subscribes with first argument 1 to NightModeEvent and ValueWrapper events; both
     * subscriptions are kept for unsubscribe in onDestroy.
     */
    public void rxSubscription() {
        Subscription ss = EventBus.getInstance().
                observe(1,
                        NightModeEvent.class).subscribe(model -> onNightModeEvent(model));
        subscriptionList.add(ss);

        Subscription ss1 = EventBus.getInstance().
                observe(1,
                        ValueWrapper.class).subscribe(model -> onToastEvent(model));
        subscriptionList.add(ss1);
    }


    private void onNightModeEvent(NightModeEvent model) {
        // The event's contents are not used; the current setting is reread from ReadSettings and
        // applied without animation.
        if (ReadSettings.getInstance().isNightMode()) {
            changeNightMode(true, false);
        } else {
            changeNightMode(false, false);
        }
    }

    /**
     * 通用处理消息的地方
     *
     * @param valueWrapper 消息体
     */
    private void onToastEvent(ValueWrapper valueWrapper) {
        showToastOnUiThread(valueWrapper.getValue());
    }

    private void showToastOnUiThread(final String message) {
        // Events may arrive off the main thread, so the toast is posted through runOnUiThread.
        runOnUiThread(() -> ToastUtils.getInstance().showShortToast(message));
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Decoration runs after the layout is inflated, since it looks up views inside it.
        super.setContentView(layoutResID);

        if (isFeedbackPage) {
            return;
        }

        // Optional placeholder view at the top of the layout; pages without it skip the resize
        // below.
        View mStatusBar = findViewById(R.id.v_title_status_bar);

        // From API 23 the status bar is made transparent with light-mode styling; older versions
        // get a compatible color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtils.setTransparentStatusBarForView(this, null);
            StatusBarUtils.setStatusBarLightMode(this);
        } else {
            StatusBarUtils.setStatusBarColorCompat(this);
        }
        if (null != mStatusBar) {
            // Above API 19 the placeholder takes the status bar's height; at 19 and below it
            // collapses to 0.
            if (Build.VERSION.SDK_INT > 19) {
                ViewGroup.LayoutParams lp = mStatusBar.getLayoutParams();
                lp.height = StatusBarUtils.getStatusBarHeight(this);
                mStatusBar.setLayoutParams(lp);
            } else {
                ViewGroup.LayoutParams lp = mStatusBar.getLayoutParams();
                lp.height = 0;
                mStatusBar.setLayoutParams(lp);
            }
        }

        boolean isNight = ReadSettings.getInstance().isNightMode();
        // Applies the stored night setting without animation so every new layout starts with the
        // right overlay.
        changeNightMode(isNight, false);
    }

    public void showAppUpdateDialog(AppUpdateResponse appUpdateResponse) {
        if (!isResumed)
            return;

        // Download URL and MD5 are joined into one tag that serves both as fragment tag and as the
        // event tag returned to XmlViewDialogEventString, which routes it to startUpdateInstall;
        // an existing dialog with the same tag is dismissed so only the new one shows.
        XmlViewDialogFragment xmlView = (XmlViewDialogFragment) getSupportFragmentManager().
                findFragmentByTag("user_tag_update," + appUpdateResponse.getDownloadUrl()
                        + "," + appUpdateResponse.getMd5());
        if (xmlView != null) {
            xmlView.dismiss();
        }

        XmlViewDialogFragment.newInstance(
                R.layout.dialog_app_update,
                new int[]{R.id._xvd_title, R.id._xvd_text_content_msg},
                new String[]{
                        appUpdateResponse.getTitle(),
                        appUpdateResponse.getUpdateLog()
                },
                "user_tag_update," + appUpdateResponse.getDownloadUrl()
                        + "," + appUpdateResponse.getMd5(),
                true, Gravity.NO_GRAVITY).show(getSupportFragmentManager(),
                "user_tag_update," + appUpdateResponse.getDownloadUrl() + "," + appUpdateResponse.getMd5());
    }

    /**
     * Adds or removes a translucent overlay on the content view, fading its color over 400 ms when
     * anim is true. Calls made while a fade runs are ignored.
     */
    public void changeNightMode(boolean isNight, boolean anim) {
        if (isNighting)
            return;

        if (mNightView == null) {
            mNightView = new LinearLayout(context);
            mNightView.setBackgroundColor(getResources().getColor(R.color.read_themebackground_original_transparent));
        }

        final ViewGroup contentView = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
        if (isNight) {
            // Already overlaid; nothing changes.
            if (contentView.indexOfChild(mNightView) != -1) {
                return;
            } else {
                // MATCH_PARENT sizes the overlay to the whole content view; adding it last puts it
                // above the existing children.
                WindowManager.LayoutParams mLayoutParams
                        = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        PixelFormat.TRANSLUCENT);
                mLayoutParams.gravity = Gravity.BOTTOM;
                mLayoutParams.y = 0;
                try {
                    // If adding fails the overlay stays detached and the color changes below have
                    // no visible effect.
                    contentView.addView(mNightView, mLayoutParams);
                } catch (Exception ignored) {
                }
            }
            int startColor = context.getResources().getColor(R.color.read_themebackground_original_transparent);
            int endColor = context.getResources().getColor(R.color.read_themebackground_nightmode_transparent);

            if (anim) {
                isNighting = true;

                ObjectAnimator colorAnim = ObjectAnimator.ofInt(
                        mNightView, "backgroundColor", startColor, endColor);
                colorAnim.setPropertyName("backgroundColor");
                colorAnim.setIntValues(startColor, endColor);
                colorAnim.setDuration(400L);
                colorAnim.setRepeatCount(0);
                colorAnim.setRepeatMode(1);
                // ArgbEvaluator blends each color channel; ofInt alone would step the packed int
                // as one number and flash through unrelated colors.
                colorAnim.setEvaluator(new com.nineoldandroids.animation.ArgbEvaluator());
                colorAnim.setTarget(mNightView);
                colorAnim.start();
                colorAnim.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                    @Override
                    public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                        // Clearing the flag lets the next toggle through.
                        isNighting = false;
                    }

                    @Override
                    public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
                    }

                    @Override
                    public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {

                    }
                });
            } else {
                // No animation, so the flag stays clear and the night color applies at once.
                isNighting = false;
                mNightView.setBackgroundColor(endColor);
            }
        } else {//日间
            // No overlay present means day mode is already shown.
            if (contentView.indexOfChild(mNightView) == -1) {
                return;
            }
            int startColor = context.getResources().getColor(R.color.read_themebackground_nightmode_transparent);
            int endColor = context.getResources().getColor(R.color.read_themebackground_original_transparent);

            if (anim) {
                isNighting = true;
                ObjectAnimator colorAnim = ObjectAnimator.ofInt(
                        mNightView, "backgroundColor", startColor, endColor);
                colorAnim.setPropertyName("backgroundColor");
                colorAnim.setIntValues(startColor, endColor);
                colorAnim.setDuration(400L);
                colorAnim.setRepeatCount(0);
                colorAnim.setRepeatMode(1);
                colorAnim.setEvaluator(new com.nineoldandroids.animation.ArgbEvaluator());
                colorAnim.setTarget(mNightView);
                colorAnim.start();
                colorAnim.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                    @Override
                    public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                        isNighting = false;
                        // The overlay is removed only after the fade back to the transparent color
                        // finishes.
                        contentView.removeView(mNightView);
                    }

                    @Override
                    public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
                    }

                    @Override
                    public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {

                    }
                });
            } else {
                mNightView.setBackgroundColor(endColor);
                // Without animation the overlay is recolored and removed at once.
                contentView.removeView(mNightView);
                isNighting = false;
            }
        }
    }

    public void setSplashAdShowStatus(boolean isShow) {
        splashAdShow = isShow;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only Back is swallowed while the splash ad shows; other keys pass through.
        if (splashAdShow) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 初始注册信息 默认参数初始化
     */
    public void initPageInfoExtMap() {
        // Default tracking fields; onResume and onPause later overwrite pagecode and ext.
        // prepagecode takes AnswerTracker.sLastPage as it stands when this page is created.
        pageInfoExtMap.put("pagecode", getWkAnswerPageCode());
        //WKAnswer 用户标签
        pageInfoExtMap.put("sex", DeviceUtils.getDefaultTab());
        //当前阅读书籍id
        pageInfoExtMap.put("bookid", "");
        //(如页面扩展字段ext)
        pageInfoExtMap.put("ext", "");
        //前一页面Actvity页面唯一编码
        pageInfoExtMap.put("prepagecode", app.answer.track.AnswerTracker.sLastPage);
        //请求域名
        pageInfoExtMap.put("host", "");
        //请求地址路径
        pageInfoExtMap.put("path", "");
        //接口请求来源
        pageInfoExtMap.put("referer", "");
        //请求UA
        pageInfoExtMap.put("useragent", "");
        //接口请求参数query
        pageInfoExtMap.put("query", "");
        //日志类型
        pageInfoExtMap.put("logtype", "native");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the pending update tag across process recreation; onCreate reads it back.
        outState.putString("down_load_info", downloadInfo);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Subscriptions are released so event-bus callbacks stop reaching this destroyed activity.
        unsubscribe();
        // 释放Toast
        ToastUtils.getInstance().release();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10012 is the return from the unknown-sources settings page; startUpdateInstall checks
        // the permission again and prompts again if it is still off.
        if (requestCode == 10012) {
            startUpdateInstall(downloadInfo);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1011) {
            // On grant the stashed update tag is downloaded; on denial the app's unknown-sources
            // settings page opens with request code 10012.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startApkDownload(downloadInfo);
            } else {//去系统设置界面，开启权限
                Uri packageURI = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                startActivityForResult(intent, 10012);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
