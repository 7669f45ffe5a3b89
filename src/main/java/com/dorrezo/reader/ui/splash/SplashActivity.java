/*
 * Runs the launch screen: it reads launch extras and deep-link paths from the intent, may show a
 * cached image ad, and holds off startup until the user agreement is accepted, then calls
 * enterApp. enterApp starts background initialisation and creates the SplashPresenter, then either
 * imports pending guide books on an AsyncTask or calls routeToNextScreen, which chooses between an
 * account migration request, a timed wait and auto-login. The presenter reports back through
 * pocket2zhulangSuccess/Error and autoLoginSuccess/Error, and these post messages to the shared
 * handler. Its GO_TO_MAIN case holds goToMainTask back until a minimum display time measured from
 * startTime has passed. Ad clicks, skip buttons and a resume after onStop remove pending handler
 * work before they navigate.
 */
package com.dorrezo.reader.ui.splash;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import app.answer.track.AnswerTracker;
import app.lifecycle.report.LifecycleReporter;

import com.tencent.tauth.Tencent;
import com.dorrezo.m.thirdloginshare.R;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.api.response.BookResponse;
import com.dorrezo.reader.api.response.LoginResponse;
import com.dorrezo.reader.api.response.Pocket2DorrezoResponse;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.db.BookShelf2;
import com.dorrezo.reader.db.SplashAd;
import com.dorrezo.reader.db.UserTable;
import com.dorrezo.reader.service.AutoLoginService;
import com.dorrezo.reader.stats.StatsReporter;
import com.dorrezo.reader.ui.common.BaseSwipeBackActivity;
import com.dorrezo.reader.ui.dialogFragment.XmlViewDialogFragment;
import com.dorrezo.reader.ui.home.MainActivity;
import com.dorrezo.reader.ui.readV2.ReadActivity;
import com.dorrezo.reader.ui.readV2.settings.ReadSettings;
import com.dorrezo.reader.ui.teenager.TeenagerZoneActivity;
import com.dorrezo.reader.utils.AdUtils;
import com.dorrezo.reader.utils.BookCacheManager;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.ForegroundTracker;
import com.dorrezo.reader.utils.GlideImageUtils;
import com.dorrezo.reader.utils.LogUtils;
import com.dorrezo.reader.utils.LongParseUtils;
import com.dorrezo.reader.utils.Md5Utils;
import com.dorrezo.reader.utils.PrefsUtils;
import com.dorrezo.reader.utils.StatusBarUtils;
import com.dorrezo.reader.utils.StoragePaths;
import com.dorrezo.reader.utils.ThreadUtils;
import com.dorrezo.reader.utils.TokenUtils;
import com.dorrezo.reader.utils.ToastUtils;
import com.dorrezo.reader.utils.UserFileCache;
import com.dorrezo.reader.utils.UserPrefs;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.utils.ZipUtils;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ArgbEvaluator;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * 启动页
 */
public class SplashActivity extends BaseSwipeBackActivity implements XmlViewDialogFragment.XmlViewDialogListener {
    /**
     * Wall-clock time taken at the start of onCreate; every minimum-display calculation subtracts
     * it from the current time.
     */
    private long startTime;

    /** 从桌面传入的action */
    public static final String ACTION = "action";
    /** 从桌面传入的书id */
    public static final String AUDIO_DATA_BOOK_ID = "bookId";

    /**
     * Handler message codes read by handleMessage; they only need to be distinct from each other.
     */
    public static final int TIME_OUT = 5;

    /**
     * 直接进入主页面/引导页面
     */
    public static final int GO_TO_MAIN = 6;
    /** 直接进入主页面 */
    public static final int SPLASH_GO_TO_MAIN = 7;
    /**
     * Hidden in permissionIsGrant once the base class reports the permission grant.
     */
    public FrameLayout flPermissionAlert;

    /** 展示广告的布局 */
    public FrameLayout flToutiaoContianer;
    /** 广告的内容 */
    public FrameLayout flToutiaoContentContianer;

    /**
     * Set to this activity at the top of onCreate and used for intents, resources and login
     * checks.
     */
    Context context;
    /**
     * Filled by parseIntentData from the "/book" and "/audiobook" deep-link paths and forwarded by
     * goToMainTask.
     */
    String bookDetailBookId, bookDetailType;
    /** 从桌面启动的bookId */
    String shortCutBookId;
    /** url相关的参数 */
    String launchBookId, launchChapterIndex, launchBookType, launchUrl;

    /**
     * Created in enterApp, so a non-null value also tells onStartClick that startup has already
     * begun; onDestroy and cancelEvent use it to cancel the pocket request.
     */
    SplashPresenter startupFlow;
    
    /**
     * Full-size overlay created in onCreate; changeNightMode adds it to or removes it from the
     * content view and animates its background.
     */
    public LinearLayout mNightView;

    /** 展示启动页广告的控件 */
    ImageView adImage, adPlaceholder;
    /** 跳过广告的按钮 */
    TextView adTextPrimary, adTextSecondary;
    /**
     * showSplashAd makes one of these two layouts visible, together with its skip text, according
     * to the ad type.
     */
    RelativeLayout adLayoutPrimary, adLayoutSecondary;

    /**
     * stopped is set in onStop and read in onResume to restart navigation; when loginDone is true,
     * GO_TO_MAIN posts goToMainTask with no minimum wait.
     */
    private boolean stopped, loginDone;

    /**
     * Application instance, used by initAppModules to start its modules.
     */
    App app;
    /** 数数API统计页面数据 */
    HashMap<String, Object> pageInfoExt = new HashMap<>();
    
    /**
     * True while a night-mode colour animation runs; changeNightMode returns early during that
     * time, so a second call cannot start a competing animation.
     */
    public boolean isNighting = false;

    /** 前后台切换监听 */
    private ForegroundTracker.ForegroundListener foregroundListener = null;

    /** 自动登录超时后不再处理登录结果 */
    boolean autoLoginFailed = false;


    /**
     * 自动登录出错
     */
    public void autoLoginError() {
        // Once the TIME_OUT message has set autoLoginFailed, late failure reports are dropped
        // because navigation is already under way.
        if (autoLoginFailed) {
            return;
        }
        // Removes the pending timeout so that it cannot call this method a second time.
        handler.removeMessages(TIME_OUT);
        handler.sendEmptyMessage(GO_TO_MAIN);
    }

    /**
     * 自动登录成功后
     */
    public void autoLoginSuccess() {
        // Uses the same guard as autoLoginError: a success that arrives after the timeout is
        // ignored.
        if (autoLoginFailed) {
            return;
        }

        // Cancels the pending TIME_OUT so that the timeout path doesn't also send GO_TO_MAIN.
        handler.removeMessages(TIME_OUT);
        // 自动登录成功的话创建用户目录
        FileUtils.createUserDirs();
        // Clearing upgrading drops the GO_TO_MAIN wait from 1500 ms to minSplashDuration (1000 ms)
        // unless an image ad is shown. For example, at 300 ms after start goToMainTask is posted
        // 700 ms later instead of 1200 ms later.
        upgrading = false;
        // Clears the current ad in AdUtils before navigation; goToMainTask does the same for
        // logged-in users.
        AdUtils.getInstance().setCurrentAd(null);
        handler.sendEmptyMessage(GO_TO_MAIN);
    }

    /**
     * Shows the agreement dialog when the window attaches if the agreement hasn't been accepted;
     * the early return has nothing after it to skip.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (checkUserAgreement()) {
            return;
        }
    }

    /**
     * Dialog cancel callback from the base class; it stops the presenter's pocket request if one
     * was started.
     */
    @Override
    public void cancelEvent(String tag) {
        if (startupFlow != null) {
            startupFlow.cancelPocketRequest();
        }
    }

    /**
     * Shows or hides the night overlay. With isAnim it fades the background over 400 ms, with
     * isNighting set until the fade ends. Without it the end colour is applied at once.
     */
    public void changeNightMode(boolean toNightMode, boolean isAnim) {
        // Drops the call while an earlier animated change is still running.
        if(isNighting) {
            return;
        }
        // Overlay is attached to the activity's content view rather than to a separate window.
        final ViewGroup content = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
        if (toNightMode) {
            // Already attached, so there is nothing to add or animate.
            if (content.indexOfChild(mNightView) != -1) {
                return;
            }
            // MATCH_PARENT in both directions makes the overlay cover the whole content area.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);
            lp.gravity = Gravity.BOTTOM;
            lp.y = 0;
            // Any exception from addView is swallowed, and the colour is still set on the overlay
            // afterwards.
            try {
                content.addView(mNightView, lp);
            } catch (Exception ex) { 
               ;
            }
            // Going to night mode fades from the mask_bg_85 colour to the alpha colour; the other
            // branch runs the same pair in reverse.
            final int startColor = context.getResources().getColor(R.color.mask_bg_85);
            final int endColor = context.getResources().getColor(R.color.alpha);
            if(isAnim) {
                isNighting = true;
                // ArgbEvaluator interpolates each colour channel, so the fade passes through
                // blended colours instead of raw integer steps between the two packed ints.
                final ObjectAnimator colorAnim = ObjectAnimator.ofInt(mNightView, "backgroundColor", startColor, endColor);
                colorAnim.setPropertyName("backgroundColor");
                colorAnim.setIntValues(startColor, endColor);
                colorAnim.setDuration(400);
                colorAnim.setRepeatCount(0);
                colorAnim.setRepeatMode(1);
                colorAnim.setEvaluator(new ArgbEvaluator());
                colorAnim.setTarget(mNightView);
                colorAnim.start();
                colorAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(com.nineoldandroids.animation.Animator arg0) {
                    }

                    @Override
                    public void onAnimationRepeat(com.nineoldandroids.animation.Animator arg0) {
                    }

                    @Override
                    public void onAnimationCancel(com.nineoldandroids.animation.Animator arg0) {
                        
                    }

                    @Override
                    public void onAnimationEnd(com.nineoldandroids.animation.Animator arg0) {
                       // Releases the reentry guard once the fade has finished.
                       isNighting = false;
                    }
                });
            } else {
                mNightView.setBackgroundColor(endColor);
                isNighting = false;
            }
        } else {
            // Overlay isn't attached, so there is nothing to remove.
            if (content.indexOfChild(mNightView) == -1) {
                return;
            }
            final int endColor = context.getResources().getColor(R.color.mask_bg_85);
            final int startColor = context.getResources().getColor(R.color.alpha);
            if (isAnim) {
                isNighting = true;
                // Same 400 ms ArgbEvaluator fade as the night branch, but the view is removed only
                // after the fade ends.
                final ObjectAnimator colorAnim = ObjectAnimator.ofInt(mNightView, "backgroundColor", startColor, endColor);
                colorAnim.setPropertyName("backgroundColor");
                colorAnim.setIntValues(startColor, endColor);
                colorAnim.setDuration(400);
                colorAnim.setRepeatCount(0);
                colorAnim.setRepeatMode(1);
                colorAnim.setEvaluator(new ArgbEvaluator());
                colorAnim.setTarget(mNightView);
                colorAnim.start();
                colorAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(com.nineoldandroids.animation.Animator arg0) {
                    }

                    @Override
                    public void onAnimationRepeat(com.nineoldandroids.animation.Animator arg0) {
                    }

                    @Override
                    public void onAnimationCancel(com.nineoldandroids.animation.Animator arg0) {
                       
                    }

                    @Override
                    public void onAnimationEnd(com.nineoldandroids.animation.Animator arg0) {
                       isNighting = false;
                       // Removal waits for the animation end so that the fade stays visible until
                       // it completes.
                       content.removeView(mNightView);
                    }
                });
            } else {
                // Without animation the final colour is set, the view is removed and the guard is
                // cleared in one step.
                mNightView.setBackgroundColor(endColor);
                content.removeView(mNightView);
                isNighting = false;
            }
        }
    }

    @Override
    public void confirmDialogNegativeEvent(String tag) {
        super.confirmDialogNegativeEvent(tag);
        // For a dialog whose tag contains "user_tag_sign_check", the negative button opens the app
        // market and then ends this process.
        if (tag.contains("user_tag_sign_check")) {
            DeviceUtils.openAppMarket();
            Process.killProcess(Process.myPid());
        }
    }

    /**
     * Fills the page-tracking map once in onCreate; onPause and onResume reset "ext", and onResume
     * refreshes "prepagecode" before each tracking call.
     */
    public void initPageInfoExtMap() {

        pageInfoExt.put("pagecode", getWkAnswerPageCode()); // 页面编号
        pageInfoExt.put("sex", DeviceUtils.getDefaultTab()); // 频道名
        pageInfoExt.put("bookid", ""); // 统计事件的书id
        pageInfoExt.put("ext", ""); // 事件的其它信息 json结构

        pageInfoExt.put("prepagecode", AnswerTracker.sLastPage); // 上一页面id
        pageInfoExt.put("host", ""); // 网页host
        pageInfoExt.put("path", ""); // 网页path
        pageInfoExt.put("referer", ""); // 网页referer

        pageInfoExt.put("useragent", ""); // 网页userAgent
        pageInfoExt.put("query", ""); // 网页查询参数
        pageInfoExt.put("logtype", "native"); // 事件类型 native web nw
    }

    /** 单本引导页阅读第一本书*/
    public boolean isSingleBookFirstStart() {
        // True only while the "single_book_guide" preference is still empty and BookCacheManager
        // has pending books; importSingleBookGuide writes "1" to that preference so that this
        // returns false afterwards.
        return (TextUtils.isEmpty(PrefsUtils.getAppString("single_book_guide", "")))&& !BookCacheManager.getInstance().getPendingBooks().isEmpty();
    }
    
    /**
     * 是否打开了头条启动页广告
     */
    public boolean isTouTiaoSplashAdOpen() {
        // The "toutiao_ad_switch" preference defaults to 1, so the switch counts as on unless
        // stored otherwise, and the user must also pass UserSessionUtils.isAdUser.
        return (PrefsUtils.getInt2(App.getInstance().getApplicationContext(), "toutiao_ad_switch", 1) == 1) && UserSessionUtils.isAdUser();
    }

    /**
     * user转换
     */
    public User map(Pocket2DorrezoResponse pokcetResp){
        // Copies the account fields of the response into a new User one by one.
        LoginResponse loginResponse = pokcetResp.getAccount();
        User user= new User();
        user.setAvatarUrl(loginResponse.getAvatarUrl());
        user.setBalance(loginResponse.getBalance());
        user.setSubBalance(loginResponse.getSubBalance());
        user.setDeviceOnly(loginResponse.getDeviceOnly());
        user.setMobileNum(loginResponse.getMobileNum());
        user.setNickName(loginResponse.getNickName());
        user.setToken(loginResponse.getToken());
        // Integer.parseInt throws NumberFormatException when the user id isn't a decimal integer,
        // and nothing here catches it.
        user.setUserId(Integer.parseInt(loginResponse.getUserId()));
        user.setUserName(loginResponse.getUserName());
        user.setGender(loginResponse.getGender());
        user.setNicknameEditable(loginResponse.getNickNameEditable());
        user.setLevel(loginResponse.getLevel());
        user.setFlower(loginResponse.getFlower());
        return user;
    }
    
    /**
     * Order in onCreate: record start time, set up tracking, leave early on a brought-to-front
     * launch, bind views, parse the intent, maybe show the cached ad, then either enter the app or
     * wait for the agreement dialog.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        context = this;
        // Taken before super.onCreate so that the minimum splash time also counts base-class
        // setup.
        startTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        initPageInfoExtMap();
        // FLAG_ACTIVITY_BROUGHT_TO_FRONT is set when the system brings an existing task forward
        // instead of creating a new one; the splash then finishes at once and none of the startup
        // below runs.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        app = (App) getApplicationContext();
        // The overlay starts with the mask colour; changeNightMode attaches it and animates it.
        mNightView = new LinearLayout(context);
        mNightView.setBackgroundColor(getResources().getColor(R.color.mask_bg_85));

        setContentView(R.layout.activity_splash);

        flPermissionAlert = (FrameLayout) findViewById(R.id.fl_permission_alert);
        flToutiaoContianer = (FrameLayout) findViewById(R.id.fl_toutiao_container);
        flToutiaoContentContianer = (FrameLayout) findViewById(R.id.fl_toutiao_content_contianer);

        adTextPrimary = (TextView) findViewById(R.id.ad_text_primary); 
        adTextSecondary = (TextView) findViewById(R.id.ad_text_secondary);
        
        // The two skip texts behave the same way; showSplashAd decides which one is visible.
        adTextPrimary.setOnClickListener(this::onAdSkipPrimaryClick);
        adTextSecondary.setOnClickListener(this::onAdSkipSecondaryClick);
        
        adPlaceholder = (ImageView) findViewById(R.id.iv_placeholder);
        adLayoutPrimary = (RelativeLayout) findViewById(R.id.rl_primary_layout);
        adLayoutSecondary = (RelativeLayout) findViewById(R.id.rl_secondary_layout);
        adImage = (ImageView) findViewById(R.id.iv_ad);
        // Exceptions from intent parsing are swallowed, for example a VIEW URI whose getPath()
        // returns null. The launch fields then stay null and startup continues.
        try {
            parseIntentData();
        } catch (Exception ex) {
        	;
        }

        // A stored badge count above zero resets the launcher badge and the saved count to 0.
        if (PrefsUtils.getInt2(this, "badgeNumber", 0) > 0) {
            badge.BadgeManager.getInstance(this).setBadgeCount(0);
            PrefsUtils.putInt(this, "badgeNumber", 0);
        }

		// 获取通知进来所带的bundle
        Bundle pushExtra = null;
        // A notification launch carries this bundle; it suppresses the splash ad below and is
        // forwarded by goToMainTask.
        try {
            pushExtra = getIntent().getBundleExtra("push_extra_bundle");
        } catch (Exception ex) {
            ;
        }
        
        // Before enterApp has run, tapping the image starts it (see onStartClick); showSplashAd
        // replaces this listener with the ad click handler once an ad is shown.
        adImage.setOnClickListener(this::onStartClick);
        // The cached image ad is shown only on a plain launch: no shortcut, deep-link or push
        // data, and a logged-in user.
        if (TextUtils.isEmpty(shortCutBookId)
                && TextUtils.isEmpty(bookDetailBookId) && TextUtils.isEmpty(bookDetailType)
                && TextUtils.isEmpty(launchBookId) && TextUtils.isEmpty(launchChapterIndex) && TextUtils.isEmpty(launchUrl)
                && (pushExtra == null)
                && UserSessionUtils.isLoggedIn(this)) {
            showSplashAd();
        }
        // Inherited flag; clearing it here turns off the base class's storage permission check for
        // this screen.
        isNeedCheckSdcardPermission = false;
        // The launch screen must not be swipeable, so swipe-back is turned off.
        setSwipeBackEnable(false);
        StatusBarUtils.setStatusBarAlphaTranslucent(this, 0);
        
        // When the agreement isn't yet accepted, enterApp is deferred until the dialog answer "1"
        // arrives in XmlViewDialogEventString.
        if(!checkUserAgreement()) {
            enterApp();
        }
    
        if (foregroundListener == null) {
            // While the agreement is still not accepted, moving the app to the background shows a
            // toast made from the about-us message and the app name.
            foregroundListener = new ForegroundTracker.ForegroundListener() {
                @Override
                public void onBecameBackground(Activity activity) {
                    if (!DeviceUtils.isUserAgreementAccepted("启动面检查-")) {
                        ToastUtils.getInstance().showShortToast(String.format(SplashActivity.this.getString(R.string.about_us_dialog_msg), SplashActivity.this.getString(R.string.app_name)));
                    }
                }
                @Override
                public void onBecameForeground(Activity activity) {
                    
                }
            };
        }
        // Registered on every onCreate that gets this far, and removed again in onDestroy.
        ForegroundTracker.getInstance(App.getInstance()).addListener(foregroundListener);
    }
    
    
    /**
     * Teardown cancels the presenter request and all handler work, so no navigation fires after
     * the activity is gone.
     */
    @Override
    protected void onDestroy() {
       
        if (startupFlow != null) {
            startupFlow.cancelPocketRequest();
        }

        // A null token removes every pending message and runnable, including goToMainTask and the
        // delayed guide-book navigation.
        handler.removeCallbacksAndMessages(null);

        // The bitmap is detached from adImage before recycle so that the view never draws a
        // recycled bitmap.
        if (splashBitmap != null && !splashBitmap.isRecycled()) {
            adImage.setImageBitmap(null);
            splashBitmap.recycle();
        }
        ForegroundTracker.getInstance(App.getInstance()).removeListener(foregroundListener);
        super.onDestroy();
    }
    
    @Override
    protected void onPause() {
        // Lifecycle reporting and the page-close event run before super.onPause.
        LifecycleReporter.onActivityPause(this);
        pageInfoExt.put("ext", "");
        AnswerTracker.trackPageClose(getWkAnswerPageCode(), pageInfoExt);
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        LifecycleReporter.onActivityResume(this);
        // The "ext" value is reset and "prepagecode" refreshed on every resume before the
        // page-open event.
        pageInfoExt.put("ext", "");
        pageInfoExt.put("prepagecode", AnswerTracker.sLastPage); // 上一页面id
        AnswerTracker.trackPageOpen(getWkAnswerPageCode(), pageInfoExt);
        // On a return after onStop, the screen stops waiting for the ad or for login and goes
        // straight to GO_TO_MAIN, but only once the agreement is accepted; otherwise the dialog is
        // shown again.
        if(stopped) {
            if(!checkUserAgreement()) {
                // Pending timeouts and delayed navigation are cleared first, so only this
                // GO_TO_MAIN decides when to leave.
                handler.removeCallbacksAndMessages(null);
                handler.sendEmptyMessage(GO_TO_MAIN);
            }
            return;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Read in onResume to tell a return from the background apart from the first resume.
        stopped = true;
    }
    
    /**
     * Called by the base class after a permission grant; startup proceeds only once both inherited
     * flags, isPhone and isStorage, are true.
     */
    @Override
    public void permissionIsGrant() {
        super.permissionIsGrant();
        flPermissionAlert.setVisibility(View.GONE);
        if(isPhone && isStorage) {
            enterApp();
        }
    }

    public void pocket2zhulangError() {
        // Arms a 100 ms timeout. If the user is already logged in, autoLoginSuccess removes it at
        // once; otherwise autoLogin has 100 ms before TIME_OUT sends the screen onward.
        handler.sendEmptyMessageDelayed(TIME_OUT, 100);
        if (UserSessionUtils.isLoggedIn(context)) {
            autoLoginSuccess();
        } else {
            startupFlow.autoLogin();
        }
    }

    /**
     * The pocket key is incremented only on success; routeToNextScreen keeps retrying the
     * migration while the key is below 2. For example, a key of 0 becomes 1 after one success and
     * still triggers the request on the next launch.
     */
    public void pocket2zhulangSuccess(Pocket2DorrezoResponse pocket2DorrezoResponse) {
        UserPrefs.setPocketKey(UserPrefs.getPocketKey() + 1);
        // Account types "1", "2" and "3" all store the returned account the same way; any other
        // type stores nothing.
        if ("1".equals(pocket2DorrezoResponse.getAccountType())
                || "2".equals(pocket2DorrezoResponse.getAccountType())) {
            saveAccountFromPocket(pocket2DorrezoResponse);
        } else if ("3".equals(pocket2DorrezoResponse.getAccountType())) {
            saveAccountFromPocket(pocket2DorrezoResponse);
        }
        // Same completion path as pocket2zhulangError: a 100 ms timeout, then either success at
        // once or auto-login.
        handler.sendEmptyMessageDelayed(TIME_OUT, 100);
        if (UserSessionUtils.isLoggedIn(context)) {
            autoLoginSuccess();
        } else {
            startupFlow.autoLogin();
        }
    }

    /**
     * Forwards to the base two-argument version with null as the second argument.
     */
    @Override
    public void showLoadingDialog(String msg) {
        showLoadingDialog(msg, null);
    }

    /**
     * Secondary agreement dialog, shown after the user answers "0"; it isn't added again while a
     * visible instance with its tag exists.
     */
    public void showUserAgreementAgreeInfoDialog() {
        XmlViewDialogFragment dialog = (XmlViewDialogFragment) getSupportFragmentManager().findFragmentByTag("USER_TAG_info_user_agreement");
        if ((dialog == null) || !dialog.isVisible()) {
            XmlViewDialogFragment fragmentReg = XmlViewDialogFragment.newInstance(R.layout.item_dialog_user_agreement_hint, new int[]{
                    R.id.tv_user_agreement,
                    R.id.tv_user_privacy
                    }, new String[]{"",""},
                    "USER_TAG_info_user_agreement", false, 0);
            fragmentReg.show(getSupportFragmentManager(), "USER_TAG_info_user_agreement");
        }
    }
    
    /**
     * Shows the main agreement dialog only when neither that dialog nor the secondary one is
     * visible, so the two never stack.
     */
    public void showUserAgreementDialog() {
        XmlViewDialogFragment dialog = (XmlViewDialogFragment) getSupportFragmentManager().findFragmentByTag("USER_TAG_user_agreement");
        if ((dialog == null) || !dialog.isVisible()) {
            dialog = (XmlViewDialogFragment) getSupportFragmentManager().findFragmentByTag("USER_TAG_info_user_agreement");
            if ((dialog == null) || !dialog.isVisible()) {
                XmlViewDialogFragment fragmentReg = XmlViewDialogFragment.newInstance(R.layout.item_dialog_user_agreement, new int[]{
                        R.id.tv_user_agreement,
                        R.id.tv_user_privacy
                        }, new String[]{"",""},
                        "USER_TAG_user_agreement", false, 0);
                fragmentReg.show(getSupportFragmentManager(), "USER_TAG_user_agreement");
            }
        }
    }
    
    /**
     * Answers from the agreement dialogs: "1" starts the app and "0" opens the secondary dialog;
     * any other tag does nothing.
     */
    @Override
    public void XmlViewDialogEventString(String userTag) {
        LogUtils.getInstance().log("userTag:" + userTag);
        String tag = userTag;
        if(tag.equals("1")) {
            enterApp();
        } else if(tag.equals("0")) {
            showUserAgreementAgreeInfoDialog();
        }
    }
    
    @Override
    public void XmlViewDialogEditEventString(String userTag, String[] editStringList) {
        
    }
    
    /**
     * Main startup sequence, run once the agreement is accepted. It initialises the app, creates
     * the presenter and then chooses between the guide-book import and routeToNextScreen.
     */
    @SuppressLint("StaticFieldLeak")
    private void enterApp() {
        Tencent.setIsPermissionGranted(true);
        // 如果是第一次使用，则默认使用的tab为男生
        if (TextUtils.isEmpty(PrefsUtils.getAppString("default_tab_store", ""))) {
            PrefsUtils.putString(App.getInstance(), "default_tab_store", "boys");
        }
        // Applies the saved reader night mode to the splash overlay with animation.
        changeNightMode(ReadSettings.getInstance().isNightMode(), true);
        startupFlow = new SplashPresenter(this);

        // initFolder and initZH run on the UI thread before the background jobs start; cache,
        // answers and the local page map load on a background thread.
        App.initFolder();
        App.initZH();
        ThreadUtils.runInBackground(() -> {
            App.initCache();
            App.initAnswers();
            App.initLocalWebPageMap();
        });
        ThreadUtils.runAsync(this::initAppModules);
        // Runs on the UI thread before the guide check, so any user restored from the file cache
        // is in place before login checks run.
        syncLocalUser();
        ThreadUtils.runAsync(() -> {
            initThirdPartySdk();
        });

        // bind butter knife
        ButterKnife.bind(this);

        // The guide branch navigates by itself through the AsyncTask and never calls
        // routeToNextScreen, so no presenter login runs on this path.
        if (isSingleBookFirstStart()) { // 首次进入，将批量书籍保存到书架
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    return importSingleBookGuide();
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // The loading dialog covers the import and is dismissed in onPostExecute.
                    showLoadingDialog("正在加载...");
                }

                @Override
                protected void onPostExecute(final String bookid) {
                    pdDismisLoadingDialog();
                    // If more than minSplashDuration (1000 ms) has passed since startTime, the
                    // next screen opens now; otherwise it waits for the rest. For example, 300 ms
                    // elapsed gives a 700 ms delay.
                    long ts = System.currentTimeMillis();
                    if (ts - startTime > minSplashDuration) {
                        // A non-empty book id from the import opens the reader straight on that
                        // book; an empty id falls back to the main screen.
                        if (!TextUtils.isEmpty(bookid)) {
                            Intent intent = ReadActivity.newIntent(context, bookid, "directread");
                            intent.putExtra("isFromSplash", "true");
                            startActivity(intent);
                            // Users who aren't logged in get AutoLoginService started, because
                            // this path skips the presenter's login.
                            if (!UserSessionUtils.isLoggedIn(SplashActivity.this)) {
                                DeviceUtils.startServiceSafely(context, new Intent(context, AutoLoginService.class));
                            }
                        } else {
                            Intent intent = new Intent(context, MainActivity.class);
                            startActivity(intent);
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }
                        finish();
                    } else {
                        // Same navigation as the branch above, run after the remaining minimum
                        // time on the shared handler; onDestroy or a resume after onStop can
                        // remove it.
                        handler.postDelayed(() -> {
                            if (!TextUtils.isEmpty(bookid)) {
                                Intent intent = ReadActivity.newIntent(context, bookid, "directread");
                                intent.putExtra("isFromSplash", "true");
                                startActivity(intent);
                                if (!UserSessionUtils.isLoggedIn(SplashActivity.this)) {
                                    DeviceUtils.startServiceSafely(context, new Intent(context, AutoLoginService.class));
                                }
                            } else {
                                Intent intent = new Intent(context, MainActivity.class);
                                startActivity(intent);
                                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            }
                            finish();
                        }, minSplashDuration - (ts - startTime));
                    }
                    super.onPostExecute(bookid);
                }
            }.execute();

        } else {
            routeToNextScreen();
        }
        // 来到欢迎页面
        AnswerTracker.trackTrace("zlr570102", "zlr5701", "", DeviceUtils.getDefaultTab());
    }
    
     /**
     * 是否需要弹窗升级，或者进行登陆操作
     */
    private void routeToNextScreen() {
        // The migration request runs while the pocket key is below 2 and a channel id exists. The
        // dialog and upgrading = true stretch the GO_TO_MAIN wait to 1500 ms.
        if (UserPrefs.getPocketKey() < 2 && !TextUtils.isEmpty(DeviceUtils.getChannelId())) { // 管家版本升级
            showLoadingDialog("正在升级...");
            upgrading = true;
            startupFlow.pocketToDorrezo();
        } else if (UserSessionUtils.isLoggedIn(context)) { // 如果已经登录，直接去书城
            // Below Android M, runtime permissions don't apply, so both permissions count as
            // granted.
            boolean ignoreReadPhoneState = true, ignoreWriteExternalStorage = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ignoreReadPhoneState = checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
                ignoreWriteExternalStorage = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            }
            // 是否前置条件都满足
            if (!adShown && ignoreReadPhoneState && ignoreWriteExternalStorage && isTouTiaoSplashAdOpen()) { // 如果头条广告打开，且启动图广告没有展示，则等待广告
                // The 2000 ms wait is used only when no image ad is shown, both permissions are
                // granted and the ad switch is on.
                handler.sendEmptyMessageDelayed(GO_TO_MAIN, 2000);
            } else {
                // For a logged-in user, TIME_OUT is the route onward: 100 ms later it calls
                // autoLoginError, which sends GO_TO_MAIN.
                handler.sendEmptyMessageDelayed(TIME_OUT, 100);
            }
        } else { // 如果没有登录，自动登录
            // The 100 ms timeout is armed before autoLogin, so a slow login leads to GO_TO_MAIN
            // through TIME_OUT, and autoLoginFailed then drops the late result.
            handler.sendEmptyMessageDelayed(TIME_OUT, 100);
            upgrading = true;
            startupFlow.autoLogin();
        }
    }

    /**
     * 展示启动图片广告
     */
    private void showSplashAd() {
        // An empty list leaves the placeholder and the onStartClick listener in place.
        List<SplashAd> splashAdList = SplashAd.queryNonAds();
        if (splashAdList.isEmpty()) { // 没有广告就算了
            return;
        }

        // 有多张广告随机选一张展示
        SplashAd ad = splashAdList.get((int) (System.currentTimeMillis() % splashAdList.size()));
        // The cached image file is named by the MD5 of the image URL plus ".sp" in the cache
        // directory; no download happens here.
        String fileName = Md5Utils.getInstance().md5String(ad.getImageUrl());

        File adImageFile = new File(StoragePaths.cacheDir, fileName + ".sp");

        // A missing cache file leaves the screen without an ad, and adShown and hasAd stay false.
        if (adImageFile.exists()) {
            // adShown stops routeToNextScreen's 2000 ms wait; hasAd raises the GO_TO_MAIN delay to
            // AD_TIME (3000 ms).
            adShown = true;
            adPlaceholder.setVisibility(View.GONE);
            // Ad type "1" uses the secondary layout and skip text; every other type uses the
            // primary pair.
            if("1".equals(ad.getAdType())) {
                adLayoutPrimary.setVisibility(View.GONE);
                adLayoutSecondary.setVisibility(View.VISIBLE);
                adTextPrimary.setVisibility(View.GONE);
                adTextSecondary.setVisibility(View.VISIBLE);
            } else {
                adLayoutPrimary.setVisibility(View.VISIBLE);
                adLayoutSecondary.setVisibility(View.GONE);
                adTextPrimary.setVisibility(View.VISIBLE);
                adTextSecondary.setVisibility(View.GONE);
            }
            hasAd = true;
            GlideImageUtils.loadFileImage(adImageFile, adImage);
            // Replaces the onStartClick listener, so tapping the image now opens the ad's action
            // instead of starting the app.
            adImage.setOnClickListener(v -> onAdClick(ad, v));
        }
    }

    /**
     * 拼接跳转到SplashActivity的Intent
     */
    public static Intent newIntent(Context context, String action, String bookId) {
        // goToMainTask reads these two extras back from getIntent() and forwards them to
        // MainActivity.
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra(ACTION, action);
        intent.putExtra(AUDIO_DATA_BOOK_ID, bookId);
        return intent;
    }


    /**
     * Reads launch data into fields: a "shortCutBookId" extra wins; otherwise a VIEW intent is
     * routed by URI path ("/read", "/book", "/audiobook", "/visit"). Other paths leave every field
     * null.
     */
    private void parseIntentData() {
        // 获得通过Uri传过来的值
        Intent intent = getIntent();
        if (intent != null) {
            if (!TextUtils.isEmpty(intent.getStringExtra("shortCutBookId"))) {
                shortCutBookId = intent.getStringExtra("shortCutBookId");
            } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                Uri uri = intent.getData();
                if (uri != null) {
                    String path = uri.getPath();
                    if (path.equals("/read")) {
                        launchBookId = uri.getQueryParameter("bookid");
                        launchChapterIndex = uri.getQueryParameter("chapterindex");
                        launchBookType = uri.getQueryParameter("type");
                        launchBookType = "audio";// 只是音频的
                    } else if (path.equals("/book")) {
                        bookDetailBookId = uri.getQueryParameter("bookid");
                        bookDetailType = uri.getQueryParameter("type");
                    } else if (path.equals("/audiobook")) {
                        String version = uri.getQueryParameter("android_version");
                        // Only an "android_version" query value of exactly "1.3.0" is accepted;
                        // any other value returns without setting the book detail fields.
                        if (!"1.3.0".equals(version)) {
                            return;
                        }
                        bookDetailBookId = uri.getQueryParameter("bookid");
                        bookDetailType = "audio";
                    } else if (path.equals("/visit")) {
                        launchUrl = uri.getQueryParameter("url");
                    }
                }
            }
        }
    }
    
    /**
     * Replaces the local session with the migrated account; the row is built with the flag value
     * 1, as syncLocalUser also does.
     */
    private void saveAccountFromPocket(Pocket2DorrezoResponse pocket2DorrezoResponse) {
        User user = map(pocket2DorrezoResponse);
        // The current session is logged out and the stored login status cleared before the new row
        // is inserted.
        UserSessionUtils.logout();
        pdDismisLoadingDialog();
        UserTable userTable = UserTable.fromUser(user, 1);
        UserTable.clearLoginStatus();
        UserTable.insert(userTable);
    }


    /**
     * Restores a user from the file cache when there is no current user or the cached id differs;
     * with the same id nothing is written.
     */
    private void syncLocalUser() {
        User user = new UserFileCache().readUserFromCache();
        if (user != null) {
            User currentUser = UserSessionUtils.getCurrentUser();
            // The token is saved before the user row is inserted.
            if (currentUser == null || currentUser.getUserId() != user.getUserId()) {
                TokenUtils.saveToken(user.getToken());
                UserTable.insert(UserTable.fromUser(user, 1));
            }
        }
    }


    /**
     * Returns true and shows the agreement dialog when the agreement isn't accepted; callers stop
     * their work in that case.
     */
    private boolean checkUserAgreement() {
        if(!DeviceUtils.isUserAgreementAccepted("启动面检查-")) {
            showUserAgreementDialog();
            return true;
        }
        return false;
    }

    /**
     * Moves pending guide books onto the shelf and returns the first book's id, or "" when there
     * is nothing to import or the first entry is null.
     */
    private String importSingleBookGuide() {
        String bookid = "";
        // Re-checks the guide preference because this runs later on a background thread.
        if(TextUtils.isEmpty(PrefsUtils.getAppString("single_book_guide", ""))) {
            List<BookResponse> books = BookCacheManager.getInstance().getPendingBooks();
            if(!books.isEmpty()) {
                // Also writes "show_guide" = "0" and the recommendation date once per import.
                BookCacheManager.getInstance().clearPendingBooks();
                PrefsUtils.putString(App.getInstance(), "show_guide", "0");
                if(books.get(0) != null) {
                    bookid = books.get(0).getBookId();
                }
                PrefsUtils.putString(App.getInstance(), "recommend_book_date", DeviceUtils.getCurrentDate());
                int size = books.size();
                for(int i = 0; i < size; i++) {
                    BookResponse bookResp = books.get(i);
                    if(bookResp != null) {
                        BookCacheManager.getInstance().removePendingBook(bookResp.getBookId());

                        // Each book unzips to unzipDir/<userId>/<bookId> from a cache file named
                        // <bookId>.zl; without that file no unzip takes place, but the book is
                        // still saved and shelved.
                        String bookUnzipPath = StoragePaths.unzipDir + File.separator + UserSessionUtils.getUserId() + File.separator + bookResp.getBookId();
                        File bookZipFile = new File(StoragePaths.cacheDir, bookResp.getBookId() + ".zl");
                        if(bookZipFile.exists()) {
                            ZipUtils.unzip(bookZipFile, bookUnzipPath);
                            bookZipFile.deleteOnExit();
                        }
                        // 插入本地数据库
                        Book book = Book.fromBookResponse(bookResp);
                        Book.save(book);
                        // 添加到书架
                        long nowSecond = System.currentTimeMillis() / 1000;
                        // The shelf row is inserted only when none exists for this book and user,
                        // so a repeat import doesn't duplicate it; its time uses seconds, not
                        // milliseconds.
                        if (BookShelf2.findByBookAndUser(book.getBookId(),
                                UserSessionUtils.getUserId()).isEmpty()) {
                            BookShelf2 shelfBook = BookShelf2.create(LongParseUtils.parseStringToLong
                                            (UserSessionUtils.getUserId()),
                                    book.getBookId(), 0, nowSecond, 0L, 2L);
                            BookShelf2.insert(shelfBook);
                        }
                    }
                }
                // Marks the guide done, so isSingleBookFirstStart returns false on later launches.
                PrefsUtils.putString(App.getInstance(), "single_book_guide", "1");
            }
        }
        return bookid;
    }

    /**
     * Runs through ThreadUtils.runAsync from enterApp, so these module starts don't block the UI
     * thread.
     */
    private void initAppModules() {
        app.initTouTiaoAd();
        app.initWifi();
        app.initConnect();
        app.initDownload();
    }

    private void initThirdPartySdk() {
        StatsReporter.reportAppStart(getApplicationContext());
    }

    /**
     * An ad tap needs the accepted agreement, cancels every pending navigation, then opens the
     * main screen with empty launch fields and the ad's action URL ("" when absent).
     */
    private void onAdClick(SplashAd splashAd, View v) {
        if(checkUserAgreement()) {
            return;
        }
        handler.removeCallbacks(goToMainTask);
        handler.removeMessages(TIME_OUT);
        handler.removeMessages(GO_TO_MAIN);
        handler.removeMessages(SPLASH_GO_TO_MAIN);

        String actionUrl = splashAd.getActionUrl();

        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("shortCutBookId", "");
        intent.putExtra("bookDetailBookId", "");
        intent.putExtra("bookDetailBookType", "");
        intent.putExtra("launchBookId", "");
        intent.putExtra("launchChapterIndex", "");
        intent.putExtra("launchBookType", "");
        intent.putExtra("actionUrl", TextUtils.isEmpty(actionUrl) ? "" : actionUrl);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    /**
     * Single navigation timer for the screen; each message type ends in goToMainTask, directly or
     * after a delay.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // autoLoginError runs before the flag is set so that its guard passes and
                // GO_TO_MAIN is sent; after that, any login callback is ignored.
                case TIME_OUT:
                    autoLoginError();
                    autoLoginFailed = true;
                    break;
                case GO_TO_MAIN:
                    if (!loginDone) {
                        long ts = System.currentTimeMillis();
                        // Wait choice: AD_TIME (3000 ms) with an image ad, else 1500 ms while
                        // upgrading, else minSplashDuration (1000 ms). For example, upgrading with
                        // 600 ms elapsed posts goToMainTask after 900 ms.
                        long delay = minSplashDuration;
                        if (hasAd) {
                            delay = AD_TIME;
                        } else if (upgrading) {
                            delay = 1500;
                        }
                        if (ts - startTime > delay) {
                            handler.post(goToMainTask);
                        } else {
                            handler.postDelayed(goToMainTask, delay - (ts - startTime));
                        }
                    } else {
                        // loginDone skips the minimum wait.
                        handler.post(goToMainTask);
                    }
                    break;
                // Posts goToMainTask with no wait.
                case SPLASH_GO_TO_MAIN:
                    handler.post(goToMainTask);
                    break;
                default:
                    break;
            }

        }

    };

    /**
     * Final navigation: teenager mode clears the task and opens TeenagerZoneActivity; otherwise
     * MainActivity opens with the push bundle and all parsed launch data.
     */
    Runnable goToMainTask = new Runnable() {
        public void run() {
            boolean bLogin = UserSessionUtils.isLoggedIn(context);
            if (bLogin) {
                // Logged-in users have the current ad cleared before leaving.
                AdUtils.getInstance().setCurrentAd(null);
            }
            if (AdUtils.getInstance().isTeenagerMode()) {
                Intent intent = new Intent(context, TeenagerZoneActivity.class);
                // NEW_TASK with CLEAR_TASK removes existing activities from the task, so back
                // can't return past the teenager zone.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                return;
            }
            Intent intent = new Intent(context, MainActivity.class);
            Bundle pushExtra = null;
            // Exceptions from reading the push bundle are swallowed and the bundle stays null.
            try {
                pushExtra = getIntent().getBundleExtra("push_extra_bundle");
            } catch (Exception ex) {
                ;
            }
            try {
                String bookId = getIntent().getStringExtra(AUDIO_DATA_BOOK_ID);
                String action = getIntent().getStringExtra(ACTION);
                intent.putExtra(ACTION, action);
                intent.putExtra(AUDIO_DATA_BOOK_ID, TextUtils.isEmpty(bookId) ? "" : bookId);
            } catch (Exception ex) {
                ;
            }

            // Null launch fields become "" so that MainActivity always gets a string;
            // bookDetailType and launchBookType are passed as they are and may be null.
            intent.putExtra("shortCutBookId", TextUtils.isEmpty(shortCutBookId) ? "" : shortCutBookId); // 桌面图标那里过来的bookId
            intent.putExtra("bookDetailBookId", TextUtils.isEmpty(bookDetailBookId) ? "" : bookDetailBookId);
            intent.putExtra("bookDetailBookType", bookDetailType);
            intent.putExtra("launchBookId", TextUtils.isEmpty(launchBookId) ? "" : launchBookId); // 外部链接携带的书id
            intent.putExtra("launchUrl", TextUtils.isEmpty(launchUrl) ? "" : launchUrl); // url信息
            intent.putExtra("launchChapterIndex",  TextUtils.isEmpty(launchChapterIndex) ? "" : launchChapterIndex); // 外部链接携带的章节数信息
            intent.putExtra("launchBookType", launchBookType); // 只处理书籍类型是音频的
            if(pushExtra != null) {
                intent.putExtra("push_extra_bundle", pushExtra);
            }
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }
    };

    /**
     * Skip removes all pending navigation and leaves at once; the secondary skip does the same.
     */
    private void onAdSkipPrimaryClick(View adSkip) {
        handler.removeCallbacks(goToMainTask);
        handler.removeMessages(TIME_OUT);
        handler.removeMessages(GO_TO_MAIN);
        handler.removeMessages(SPLASH_GO_TO_MAIN);

        handler.post(goToMainTask);
    }

    private void onAdSkipSecondaryClick(View adSkip) {
        handler.removeCallbacks(goToMainTask);
        handler.removeMessages(TIME_OUT);
        handler.removeMessages(GO_TO_MAIN);
        handler.removeMessages(SPLASH_GO_TO_MAIN);

        handler.post(goToMainTask);
    }

    /**
     * Starts the app from an image tap only when the agreement is accepted and enterApp hasn't run
     * yet (startupFlow is still null).
     */
    private void onStartClick(View adSkip) {
        if (checkUserAgreement() || startupFlow != null) {
            return;
        }
        enterApp();
    }
    /**
     * Fixed page code used for the page open and close events and the "pagecode" tracking entry.
     */
    public String getWkAnswerPageCode() {
        return "zlr1";
    }

    /** splash图片广告的状态 */
    Bitmap splashBitmap = null;
    /**
     * adShown is set by showSplashAd and read by routeToNextScreen; upgrading selects the 1500 ms
     * wait in GO_TO_MAIN.
     */
    boolean adShown = false;
    boolean upgrading = false;
    /** 启动页最低显示时间, 只针对那些不显示广告的，显示广告的等广告显示完成之后再做切换 */
    int minSplashDuration = 1000;

    /** 广告显示的时间 */
    public int AD_TIME = 3000;

    /** 是否展示了启动图广告 */
    boolean hasAd = false;

    int permissionState = -1;
}
