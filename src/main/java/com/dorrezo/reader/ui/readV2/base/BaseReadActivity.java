/*
 * Base activity for reading screens that fixes the order of setup and teardown and gives
 * subclasses shared dialogs, status-bar handling and an ad-install flow. onCreate sets the layout,
 * fills the tracking map and subscribes to four RxBus event types. It then calls the subclass
 * hooks initView and initData before attaching the presenter and registering a battery and clock
 * receiver, and onDestroy releases these again. Page open and close are reported to AnswerTracker
 * from onResume and onPause, and isRunning, true between them, gates confirm dialogs. An ad event
 * of type 2 is kept in pendingAd and installed at once when the platform allows it; otherwise a
 * confirm dialog is shown, and onRequestPermissionsResult can install it later.
 */
package com.dorrezo.reader.ui.readV2.base;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dorrezo.reader.R;
import com.dorrezo.reader.event.NameHolder;
import com.dorrezo.reader.event.KeyValuePair;
import com.dorrezo.reader.event.VoiceDownloadNotice;
import com.dorrezo.reader.event.RxBus;
import com.dorrezo.reader.event.ResultEntry;
import com.dorrezo.reader.service.ReadPageAdService;
import com.dorrezo.reader.ui.dialogFragment.ConfirmDialogFragment;
import com.dorrezo.reader.ui.home.MainActivity;
import com.dorrezo.reader.ui.readV2.dialog.ReadColorPickerDialog;
import com.dorrezo.reader.ui.readV2.dialog.ReadSettingDialog;
import com.dorrezo.reader.ui.readV2.dialog.SpeechDialog;
import com.dorrezo.reader.ui.readV2.page.PageRenderer;
import com.dorrezo.reader.ui.readV2.settings.ReadSettings;
import com.dorrezo.reader.utils.ToastUtils;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.Md5Utils;
import com.dorrezo.reader.utils.NotchUtils;
import com.dorrezo.reader.utils.StoragePaths;
import com.dorrezo.reader.utils.SystemBarUtils;
import app.answer.track.AnswerTracker;
import app.lifecycle.report.LifecycleReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * T is the presenter type; createPresenter supplies it and attachPresenter hands this activity to
 * it as the view.
 */
public abstract class BaseReadActivity<T extends BasePresenter> extends AppCompatActivity implements View.OnClickListener {

    Unbinder unbinder;

    /**
     * Cancelled in unSubscribe when set; the RxBus subscriptions themselves live in
     * subscriptionList.
     */
    CompositeSubscription compositeSubscription;

    protected T presenter;

    Toolbar toolbar;

    /**
     * Created in onCreate just before rxSubscription fills it, and cancelled entry by entry in
     * unSubscribe.
     */
    public List<Subscription> subscriptionList;

    /**
     * These dialogs are created lazily by the getters below and reused for the life of the
     * activity.
     */
    public ReadColorPickerDialog readColorPickerDialog;

    public ReadSettingDialog readSettingDialog;

    public SpeechDialog speechDialog;

    /**
     * Loaded together by loadAnimations and null until it is called.
     */
    protected Animation animEnterBottom, animFadeIn;
    protected Animation animEnterTop, animExitTop, animExitBottom;
    protected Animation animSlideOut, animSlideIn;

    /**
     * The permission-denied alert, kept so onDestroy can dismiss it.
     */
    Dialog dialog;

    /**
     * Last type-2 ad event with a non-empty text, kept so the install can resume after the
     * install-permission result.
     */
    ResultEntry pendingAd;

    /**
     * Request code matched in onRequestPermissionsResult for the storage-permission branch.
     */
    public final int REQUEST_WRITE_PERMISSION = 301;

    /**
     * Page attributes passed with both the AnswerTracker open and close reports; seeded by
     * initPageInfoExtMap and partly reset in onResume and onPause.
     */
    public HashMap<String, Object> pageInfoExtMap = new HashMap<>();

    /**
     * True between onResume and onPause; showConfirmDialog does nothing while it is false.
     */
    public boolean isRunning = false;

    /**
     * Request code matched in onRequestPermissionsResult for the install-permission branch.
     */
    public final int REQUEST_INSTLL_PERMISSION = 1011;

    /**
     * RxBus handler for NameHolder events; the holder's name is passed on as the book id.
     */
    private void onMessageEvent(NameHolder eventMessage) {
        onBookUpdated(eventMessage.getName());
    }

    protected abstract void onBookUpdated(String bookId);

    /**
     * RxBus handler for KeyValuePair events, forwarding key and value to refreshAdPage.
     */
    private void onAdPageEvent(KeyValuePair pair) {
        refreshAdPage(pair.getKey(), pair.getValue());
    }

    /**
     * Does nothing here; subclasses override it to handle the forwarded pair.
     */
    public void refreshAdPage(String key, String list) {

    }

    /**
     * Called once from initPresenterAndReceiver; the presenter must be non-null, since attachView
     * is called on it directly.
     */
    private void attachPresenter(T presenter) {
        this.presenter = presenter;
        presenter.attachView(this);
    }

    /**
     * The toolbar is optional: layouts without R.id.toolbar skip the action-bar setup, and when
     * present its home and up buttons are hidden.
     */
    private void initStatusBarAndToolbar() {
        toolbar = ButterKnife.findById(this, R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setDisplayShowHomeEnabled(false);
            }
        }

        // 刘海屏：布局延伸到状态栏下，状态栏透明
        if (NotchUtils.hasNotch(this)) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // setStatusBarColor exists only from Lollipop on, so older versions keep their default
            // bar color while the layout still extends under it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(Color.TRANSPARENT);
            }

        } else {
            SystemBarUtils.setTransparentStatusBarFlag(this);
        }

    }

    /**
     * Layout resource passed to setContentView at the very start of onCreate.
     */
    protected abstract int getLayoutId();

    /**
     * Runs after setContentView but before ButterKnife.bind on this activity, so fields bound by
     * that call are not yet set here.
     */
    protected abstract void initView(Bundle savedInstanceState);

    /**
     * Runs after the status bar and toolbar are set up; the presenter is attached only afterwards.
     */
    protected abstract void initData();

    /**
     * Called once from initPresenterAndReceiver; the result must not be null, because attachView
     * is called on it and onDestroy calls detach on it.
     */
    protected abstract T createPresenter();

    /**
     * Most keys start empty; ext and prepagecode are refreshed again in onResume, and ext is
     * cleared in onPause.
     */
    public void initPageInfoExtMap() {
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
     * Empty by default, so pages that do not override it report an empty page code.
     */
    public String getWkAnswerPageCode() {
        return "";
    }


    /**
     * Created on first use and reused afterwards, so callers always get the same dialog.
     */
    public SpeechDialog getSpeechDialog() {
        if (speechDialog == null) {
            speechDialog = new SpeechDialog(BaseReadActivity.this);
        }
        return speechDialog;
    }

    /**
     * The renderer is used only on the first call; later calls return the cached dialog and ignore
     * the argument.
     */
    public ReadColorPickerDialog getReadColorPickerDialog(PageRenderer currentTextPage){
        if (readColorPickerDialog == null){
            readColorPickerDialog = new ReadColorPickerDialog(BaseReadActivity.this, currentTextPage);
            readColorPickerDialog.setOnDismissListener(dialog -> {
                onColorPickerDismissed(dialog);
            });
        }
        return readColorPickerDialog;
    }

    /**
     * Calls the two-argument hideStatusBar, which is empty here, so the effect on dismiss comes
     * from a subclass override.
     */
    private void onColorPickerDismissed(DialogInterface dialog) {
        hideStatusBar(ReadSettings.getInstance().isFullScreen(), true);
    }

    /**
     * Same caching as getReadColorPickerDialog: the renderer passed on the first call is the one
     * the dialog keeps.
     */
    public ReadSettingDialog getSettingDialog(PageRenderer currentTextPage) {
        if (readSettingDialog == null) {
            readSettingDialog = new ReadSettingDialog(BaseReadActivity.this, currentTextPage);
            readSettingDialog.setOnDismissListener(dialog -> {
                onSettingDismissed(dialog);
            });
        }
        return readSettingDialog;
    }

    private void onSettingDismissed(DialogInterface dialog) {
        hideStatusBar(ReadSettings.getInstance().isFullScreen(), true);
    }


    /**
     * The APK is looked up under StoragePaths.rootDir by the MD5 of the given path string, not by
     * the path itself; if no such file exists the call returns silently.
     */
    private void installApk(String path) {
        File file = new File(StoragePaths.rootDir + Md5Utils.getInstance().md5String(path));
        if (!file.exists()) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), DeviceUtils.getAppPackageName() + ".provider", file);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        startActivity(intent);
    }

    /**
     * A null or empty bookId just finishes this screen; otherwise MainActivity is started with a
     * fade and this activity is not finished here.
     */
    public void closeActivity(String backToPage, String bookId) {
        if (TextUtils.isEmpty(bookId)) {
            finish();
        } else {
            startActivity(new Intent(this, MainActivity.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }


    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initPageInfoExtMap();

        // Must exist before rxSubscription, which adds to it.
        subscriptionList = new ArrayList<>();

        rxSubscription();

        initView(savedInstanceState);

        unbinder = ButterKnife.bind(this);

        Handler handler = new Handler();

        initStatusBarAndToolbar();

        initData();

        // Presenter and receiver come last, after initData; onDestroy relies on both having been
        // set up.
        initPresenterAndReceiver();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While the splash ad is showing, Back is consumed so it cannot close the screen; other
        // keys pass through.
        if (splashAdShow && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current level
     * right away; ACTION_TIME_TICK then arrives once a minute. The receiver is unregistered in
     * onDestroy, so this must run once per onCreate.
     */
    protected void initPresenterAndReceiver() {
        attachPresenter(createPresenter());

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(batteryReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Teardown mirrors onCreate: the presenter, the RxBus subscriptions and the receiver are
        // released before super.onDestroy.
        presenter.detach();
        unSubscribe();
        unregisterReceiver(batteryReceiver);
        ToastUtils.getInstance().release();
        // The permission-denied alert is dismissed so it is not left showing against a destroyed
        // activity.
        if (dialog != null) {
            dialog.dismiss();
        }

        super.onDestroy();
    }

    /**
     * All animations are loaded on the first call only; a non-null animEnterBottom marks them as
     * loaded.
     */
    protected void loadAnimations() {
        if (animEnterBottom == null) {
            animFadeIn = AnimationUtils.loadAnimation(this, R.anim.live_room_fade_in);

            animEnterBottom = AnimationUtils.loadAnimation(this, R.anim.live_room_settings_pop_enter);
            animExitTop = AnimationUtils.loadAnimation(this, R.anim.live_room_settings_pop_exit);
            animExitBottom = AnimationUtils.loadAnimation(this, R.anim.live_room_fade_out);

            animEnterTop = AnimationUtils.loadAnimation(this, R.anim.live_room_settings_title_enter);

            animSlideOut = AnimationUtils.loadAnimation(this, R.anim.menu_slide_out_bottom);
            animSlideIn = AnimationUtils.loadAnimation(this, R.anim.live_room_slide_in_bottom);
        }
    }

    /**
     * Dispatches battery and minute-tick broadcasts to the subclass hooks.
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The level extra defaults to 0 when absent and is passed on raw, not divided by the
            // broadcast's scale.
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // 当前电量
                int level = intent.getIntExtra("level", 0);
                onBatteryChanged(level);
            } else if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
                // 时钟更新
                onTimeTick();
            }
        }
    };

    /**
     * Receives the raw battery level from batteryReceiver.
     */
    abstract protected void onBatteryChanged(int level);

    /**
     * Called on each ACTION_TIME_TICK, about once a minute.
     */
    abstract protected void onTimeTick();

    /**
     * The close report is sent before super.onPause with ext cleared; isRunning then goes false,
     * so later confirm dialogs are dropped.
     */
    @Override
    protected void onPause() {
        pageInfoExtMap.put("ext", "");
        AnswerTracker.trackPageClose(getWkAnswerPageCode(), pageInfoExtMap);
        super.onPause();
        isRunning = false;
        LifecycleReporter.onActivityPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Install branch: on grant the stored pendingAd is preloaded and installed; on denial the
        // user is sent to the unknown-sources settings screen for this package.
        if (requestCode == REQUEST_INSTLL_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // pendingAd is null if no qualifying ad event has arrived, hence the recheck
                // before installing.
                if (pendingAd != null && !TextUtils.isEmpty(pendingAd.text)) {
                    ReadPageAdService.preloadRbtUrls(pendingAd.items);
                    installApk(pendingAd.text);
                }
            } else {
                Uri packageURI = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                startActivityForResult(intent, 10012);
            }
        } else if (requestCode == REQUEST_WRITE_PERMISSION) {
            // granted stays false when the result arrays are empty, which happens when the request
            // is interrupted.
            boolean granted = false;
            if (permissions.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    // If the permission appears more than once, the last matching entry decides.
                    if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    }
                }
            }
            if (!granted) {
                // shouldShowRequestPermissionRationale returns false after the user has chosen not
                // to be asked again, so only then is the settings dialog shown; a plain denial
                // shows nothing.
                boolean flag = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (!flag) {
                    showPermissionDeniedDialog();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        // prepagecode is re-read because AnswerTracker.sLastPage, a static field, may have changed
        // while this page was in the background.
        super.onResume();
        isRunning = true;
        LifecycleReporter.onActivityResume(this);
        pageInfoExtMap.put("ext", "");
        pageInfoExtMap.put("prepagecode", AnswerTracker.sLastPage);
        AnswerTracker.trackPageOpen(getWkAnswerPageCode(), pageInfoExtMap);
    }

    /**
     * Hook called just before the permission-denied dialog is built; empty here.
     */
    public void deniedPermission(){}

    /**
     * Cancel only closes the dialog; the positive button opens this app's details settings page so
     * the user can grant storage access by hand.
     */
    protected void showPermissionDeniedDialog() {
        deniedPermission();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示")
                .setCancelable(true)
                .setMessage("保存图片功能需要打开存储权限，请到设置页面手动授权")
                .setNegativeButton("取消", (dialog, which) -> {
                })
                .setPositiveButton("去授权", (dialog, which) -> {
                    openAppSettings(dialog, which);
                });
        dialog = builder.create();
        dialog.show();
    }

    private void openAppSettings(DialogInterface dialog, int which) {
        Uri packageURI = Uri.parse("package:" + DeviceUtils.getAppPackageName());
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        startActivity(intent);
    }

    /**
     * Keeps each Subscription in subscriptionList so unSubscribe can cancel it; subscriptionList
     * must already exist when this runs.
     */
    public void rxSubscription() {
        Subscription messageObservable = RxBus.getInstance().observe(1, ResultEntry.class).subscribe(event -> onAdEvent(event));
        subscriptionList.add(messageObservable);

        // Voice download notices become a short toast, skipped when the notice or its message is
        // empty.
        Subscription audio = RxBus.getInstance().observe(1, VoiceDownloadNotice.class).subscribe(voiceDownloadNotice -> {
            if (voiceDownloadNotice != null && !TextUtils.isEmpty(voiceDownloadNotice.message))
                ToastUtils.getInstance().showShortToast(voiceDownloadNotice.message);
        });
        subscriptionList.add(audio);

        Subscription eventMessageSubscrip = RxBus.getInstance().observe(1, NameHolder.class).subscribe(nameHolder -> onMessageEvent(nameHolder));
        subscriptionList.add(eventMessageSubscrip);

        Subscription adPageEvent = RxBus.getInstance().observe(1, KeyValuePair.class).subscribe(pair -> onAdPageEvent(pair));
        subscriptionList.add(adPageEvent);
    }

    //adCtrl
    public boolean splashAdShow = false;

    /**
     * Set true while a splash ad is on screen; dispatchKeyEvent then swallows Back.
     */
    public void setSplashAdShowStatus(boolean show) {
        splashAdShow = show;
    }

    /**
     * Only type 2 with a non-empty text acts here: the event is stored in pendingAd, then from
     * Android O on the APK is installed only if the app may request package installs, otherwise a
     * confirm dialog asks the user to allow it; below O it installs directly.
     */
    private void onAdEvent(ResultEntry eventMessage) {
        if (eventMessage.type == 2) {
            if (!TextUtils.isEmpty(eventMessage.text)) {
                pendingAd = eventMessage;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (getPackageManager().canRequestPackageInstalls()) {
                        ReadPageAdService.preloadRbtUrls(eventMessage.items);
                        installApk(eventMessage.text);
                    } else {
                        showConfirmDialog(0, "安装说明", "安装应用需要打开未知来源权限，请去设置中开启权限？", "马上设置", null, false, "user_tag_premission_install");
                    }
                } else {
                    ReadPageAdService.preloadRbtUrls(eventMessage.items);
                    installApk(eventMessage.text);
                }
            }

        } else if (eventMessage.type == 2) {
            ToastUtils.getInstance().showShortToast("正在努力下载，请耐心等待");
        }
    }


    /**
     * Short form: resId 0 and the close button shown.
     */
    public void showConfirmDialog(String title, String content, String n, String p, String userTag) {
        showConfirmDialog(0, title, content, n, p, true, userTag);
    }

    /**
     * Does nothing unless the activity is between onResume and onPause, and no second dialog is
     * added while one tagged btns_dialog already exists.
     */
    public void showConfirmDialog(int resId, String title, String content, String n, String p, boolean showClose, String userTag) {
        if (!isRunning) {
            return;
        }
        ConfirmDialogFragment dialogFragment = (ConfirmDialogFragment) getSupportFragmentManager().findFragmentByTag("btns_dialog");
        if (dialogFragment == null) {
            ConfirmDialogFragment.newInstance(resId, title, content, n, p, showClose, userTag).show(getSupportFragmentManager(), "btns_dialog");
        }

    }

    /**
     * Subscriptions that are null or already cancelled are skipped, so a second call cancels
     * nothing new.
     */
    protected void unSubscribe() {
        if (compositeSubscription != null) {
            compositeSubscription.unsubscribe();
        }
        for (Subscription subscription1 : subscriptionList) {
            if (subscription1 != null && !subscription1.isUnsubscribed()) {
                subscription1.unsubscribe();
            }
        }
    }

    /**
     * Notch devices skip the layout change because initStatusBarAndToolbar already extends their
     * layout under the status bar; fullScreen additionally applies setImmersiveMode.
     */
    public void hideStatusBar(boolean fullScreen) {
        if (!NotchUtils.hasNotch(this)) {
            SystemBarUtils.setImmersiveLayout(this);
        }
        if (fullScreen) {
            SystemBarUtils.setImmersiveMode(this);
        }
    }

    /**
     * Empty here; the dialog dismiss listeners call this overload, so subclasses override it to
     * restore the bars.
     */
    public void hideStatusBar(boolean fullScreen, boolean fullScreenMode) {
    }


    /**
     * Mirror of hideStatusBar(boolean): the status bar is restored only on devices without a
     * notch, and the navigation bar only when fullScreen is true.
     */
    public void showStatusBar(boolean fullScreen) {
        if (!NotchUtils.hasNotch(this)) {
            SystemBarUtils.showStatusBar(this);
        }
        if (fullScreen) {
            SystemBarUtils.showNavigationBar(this);
        }
    }


    /**
     * False when no fragment has the tag, and also when one exists but is not visible.
     */
    public boolean isDialogFragmentVisiable(String tag) {
        DialogFragment dialogFragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (dialogFragment != null) {
            return dialogFragment.isVisible();
        }
        return false;
    }


}
