/*
 * Starts the application process and holds the app-wide static state that screens share. onCreate
 * stores the instance, then opens the search database and registers activity lifecycle tracking.
 * Further setup is exposed as static or instance helpers (cache, folders, analytics, downloads,
 * connectivity) for other code to call later. Most static helpers read instance, so they need
 * onCreate to have run. It also lazily loads head-background URLs and promotion books from JSON
 * files in the config directory, caches device and app info for event logging, and logs a suspend
 * event when the UI is hidden.
 */
package com.dorrezo.reader.app;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.dorrezo.reader.api.response.AppConfResponse;
import com.dorrezo.reader.api.response.BookResponse;
import com.dorrezo.reader.api.response.ChapterResponse;
import com.dorrezo.reader.api.response.CommentListResponse;
import com.dorrezo.reader.api.response.FeedbackAndReportResponse;
import com.dorrezo.reader.download.DownloadTask;
import com.dorrezo.reader.download.DownloadManager2;
import com.dorrezo.reader.download.DownloadListener2;
import com.dorrezo.reader.lifecycle.ActivityMonitor;
import com.dorrezo.reader.lifecycle.ActivityLifecycleDispatcher;
import com.dorrezo.reader.event.AppEventBus;
import com.dorrezo.reader.event.Enabled;
import com.dorrezo.reader.search.database.SearchDatabaseHelper;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.BitmapCache;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.OfflinePackManager;
import com.dorrezo.reader.utils.SharedGson;
import com.dorrezo.reader.utils.StoragePaths;
import com.dorrezo.reader.utils.UserSessionUtils;

import analytics.eguan.sdk.EguanAgent;
import app.answer.track.AnswerTracker;
import app.analytics.DeviceInfo;
import app.analytics.sdk.AppInfo;
import app.analytics.EventLogger;
import app.chinese.ChineseConverter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class App extends MultiDexApplication {

    public final static String TOUTIAO_APP_ID = "YOUR_TOUTIAO_APP_ID";
    public final static String TOUTIAO_SPLASH_AD_CODEID = "YOUR_SPLASH_AD_CODE_ID";
    public final static String TOUTIAO_READ_PAGE_AD_CODEID = "YOUR_READ_PAGE_AD_CODE_ID";
    public final static String TOUTIAO_BANNER_AD_CODEID = "YOUR_BANNER_AD_CODE_ID";
    public final static String TOUTIAO_CHECK_IN_REWARD_VIDEO_AD_CODEID = "YOUR_CHECK_IN_REWARD_VIDEO_AD_CODE_ID";
    public final static int TOUTIAO_FULLSCREEN_VIDEO = 600000;
    public final static String TOUTIAO_ORDER_REWARD_VIDEO_AD_CODEID = "YOUR_ORDER_REWARD_VIDEO_AD_CODE_ID";
    public final static String TOUTIAO_READ_PAGE_FULLSCREEN_VIDEO_AD_CODEID = "YOUR_READ_PAGE_FULLSCREEN_VIDEO_AD_CODE_ID";

    public final static int TOUTIAO_REWARD_DORREZO_NUM = 10;

    /**
     * Null until onCreate runs; every helper that reads it depends on onCreate having run first.
     */
    public static Application instance;
    public static long launchTime = 0;
    public static boolean isBackGround = false;
    /**
     * Filled lazily by getDetailHeadBgUrl from classification.json, keyed by classification title.
     */
    public static HashMap<String, String> detailHeadBgMap = new HashMap<>();
    /**
     * Replaced wholesale by the parsed result in getPromotionBook, which is why that method checks
     * it for null as well as empty.
     */
    public static List<BookResponse> promotionBooks = new ArrayList<>();
    public static List<ChapterResponse> chapterResponseList;
    public static HashMap<String, List<CommentListResponse>> bookThought = new HashMap<>();

    public static List<AppConfResponse.AnnouncementBean> notifyList;
    public static List<AppConfResponse.HotSearchBean> hotSearch;
    public static String disableOfflineCache;
    public static String disableSonic;
    public static String disableCheckOfflineCacheFileMD5;

    public static String key = "YOUR_RSA_PUBLIC_KEY";
    DownloadManager2 downloadManager;
    /**
     * Starts false, so the first broadcast reporting a connection posts Enabled(true), while a
     * first broadcast reporting no network posts nothing.
     */
    boolean isConnected;
    ConnectionReceiver connectReceiver;

    public static boolean isSuspend = false;

    /**
     * Arrays.asList gives a fixed-size list, so add or remove on it throws
     * UnsupportedOperationException; only set works.
     */
    public static final List<FeedbackAndReportResponse.FeedBackItemResponse> defaultFeedBackItemResponseList
            = Arrays.asList(
            new FeedbackAndReportResponse.FeedBackItemResponse(1, "无法加载"),
            new FeedbackAndReportResponse.FeedBackItemResponse(2, "客户端闪退"),
            new FeedbackAndReportResponse.FeedBackItemResponse(3, "内容有误"),
            new FeedbackAndReportResponse.FeedBackItemResponse(4, "重复扣费"));

    public static final List<FeedbackAndReportResponse.ReprotItemResponse> defaultReprotItemResponseList = Arrays.asList(
            new FeedbackAndReportResponse.ReprotItemResponse(1, "色情低俗", 0),
            new FeedbackAndReportResponse.ReprotItemResponse(2, "政治敏感", 0),
            new FeedbackAndReportResponse.ReprotItemResponse(3, "暴力恐怖", 0),
            new FeedbackAndReportResponse.ReprotItemResponse(4, "欺诈广告", 0),
            new FeedbackAndReportResponse.ReprotItemResponse(5, "其它类型", 1));

    public static int PageCount = 0;
    public static String url = "";
    public static long readTime = 0;
    /**
     * Wall-clock milliseconds of the most recent TRIM_MEMORY_UI_HIDDEN that passed the check in
     * onTrimMemory.
     */
    public static long UI_HIDDEN = 0;

    /**
     * Empty until getLogPath resolves and caches the directory path.
     */
    static String logPath = "";
    /**
     * Subtracted from seconds in onTrimMemory, so whoever sets it must store seconds since the
     * epoch, not milliseconds.
     */
    public long launchAppTime = 0;
    public long appLiveTime = 0;

    public static String getPlatform() {
        return "Android";
    }

    public static String getPlatformName() {
        return android.os.Build.MODEL;
    }

    public static String getPlatformVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getBuild() {
        return DeviceUtils.getBuildNumber();
    }

    public static String getChannel() {
        return DeviceUtils.getChannel();
    }

    /**
     * Builds the title-to-URL map only while it is empty. If the file is missing or parsing fails,
     * the map stays empty and the file is read again on the next call.
     */
    public static String getDetailHeadBgUrl(String title) {
        if (detailHeadBgMap == null || detailHeadBgMap.isEmpty()) {
            detailHeadBgMap = new HashMap<>();
            File file = new File(StoragePaths.configDir + "classification.json");
            if (file.exists()) {
                List<AppConfResponse.classificationBean> classifications = new ArrayList<>();
                try {
                    String jsonString = FileUtils.readFileToString(file);
                    // Any read or parse exception is swallowed and leaves classifications as the
                    // empty list created above. A null parse result is caught by the check below.
                    classifications = SharedGson.getInstance().getGson().fromJson(jsonString, new TypeToken<List<AppConfResponse.classificationBean>>() {
                    }.getType());
                } catch (Exception e) {

                }
                if (classifications != null) {
                    // Example: entries (A, "") then (A, "x") store "x", because an empty stored
                    // value does not block the later entry. Entries (A, "x") then (A, "y") keep
                    // "x".
                    for (AppConfResponse.classificationBean classificationBean : classifications) {
                        // keep the first non-empty background for a title
                        if (detailHeadBgMap.containsKey(classificationBean.getTitle()) && !TextUtils.isEmpty(detailHeadBgMap.get(classificationBean.getTitle()))) {
                            continue;
                        }
                        detailHeadBgMap.put(classificationBean.getTitle(), classificationBean.getBackgroundImageUrl());
                    }
                }
            }
        }
        // Returns null for an unknown title or when no configuration could be read.
        return detailHeadBgMap.get(title);
    }

    private static AppInfo zlAnswerAppInfo;

    /**
     * Returns the application context for any given context, so callers do not hold on to an
     * activity.
     */
    public static Context get(Context c) {
        return c.getApplicationContext();
    }

    public static Application getInstance() {
        return instance;
    }

    public String getShareBookId() {
        return shareBookID;
    }

    public void setShareBookId(String id) {
        shareBookID = id;
    }

    private String shareBookID;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be assigned before init, because initDb reads instance.
        instance = this;
        init();
    }

    @Override
    public void onTerminate() {
        // The receiver exists only if initConnect ran; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        if (connectReceiver != null) {
            unregisterReceiver(connectReceiver);
        }
        if (downloadManager != null) { // only SplashActivity runs initDownload
            downloadManager.removeListener(downloadJobListener);
            downloadManager.release();
        }
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Acts only when the whole UI leaves view and the DeviceUtils.checkState test passes. It
        // records the time, marks the app as backgrounded, then sends trace and suspend events.
        if (level == TRIM_MEMORY_UI_HIDDEN && DeviceUtils.checkState("-")) {
            UI_HIDDEN = System.currentTimeMillis();
            isBackGround = true;
            String p = DeviceUtils.getTraceParams();
            String liveJson = "";
            AnswerTracker.trackTrace("zlr570102", "zlr5701", "", p);
            DeviceUtils.startWkLog();
            //计算应用活跃时间
            appLiveTime = System.currentTimeMillis() / 1000 - launchAppTime;
            JSONObject root = new JSONObject();
            // If building the JSON fails, liveJson stays empty and the suspend event is still
            // logged with it.
            try {
                root.put("live", String.valueOf(appLiveTime));
                liveJson = root.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EventLogger.getInstance().logSuspend(getZLAnswerDevice(), UserSessionUtils.getUserId(), NetworkUtils.getNetworkType(instance.getApplicationContext()),
                    DeviceUtils.getCarrier(), getZlAnswerAppInfo(), liveJson);

        }
    }

    /**
     * Posts the Enabled event that subscribers use to react to regained connectivity; the receiver
     * calls it only on a state change.
     */
    public static void onConnectionEstablished() {
        AppEventBus.getInstance().postDefault(new Enabled(true));
    }

    public static void onConnectionLost() {
        AppEventBus.getInstance().postDefault(new Enabled(false));
    }

    /**
     * Each call replaces connectReceiver, so onTerminate unregisters only the receiver from the
     * latest call.
     */
    public void initConnect() {
        connectReceiver = new ConnectionReceiver();
        registerReceiver(connectReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void initDownload() {
        // Stops any jobs the shared manager still holds before this class's listener is attached.
        downloadManager = DownloadManager2.getInstance(this);
        downloadManager.stopAll();
        downloadManager.addListener(downloadJobListener);
    }

    private class ConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter already limits delivery to this action; the check guards against any
            // other intent reaching onReceive.
            if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                return;
            }

            final ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // A null active network means no network at all, so the state stays disconnected.
            boolean isConnected = false;
            if (activeNetworkInfo != null) {
                isConnected = activeNetworkInfo.isConnectedOrConnecting();
            }

            // Posts only on a change. Example: connected then connected again posts nothing, while
            // connected then no network posts Enabled(false) once.
            if (App.this.isConnected != isConnected) {
                App.this.isConnected = isConnected;
                if (isConnected) {
                    onConnectionEstablished();
                } else {
                    onConnectionLost();
                }
            }
        }
    }

    DownloadListener2 downloadJobListener = new DownloadListener2() {
        @Override
        public void onStart(DownloadTask task) {

        }

        @Override
        public void onPause(DownloadTask task) {

        }

        @Override
        public void onFinish(boolean isSucceed, DownloadTask task) {

        }

        @Override
        public void onProgress(DownloadTask task) {

        }
    };

    public void init() {

        // The database is opened before lifecycle tracking is registered, both during onCreate.
        initDb();
        initActivityLifecycleListener();
    }

    private void initActivityLifecycleListener() {
        // API 14 and above use the framework lifecycle callbacks; older versions fall back to
        // ActivityMonitor's instrumentation hook.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            registerActivityLifecycleCallbacks(new ActivityLifecycleDispatcher());
        } else {
            ActivityMonitor.getInstance().hookInstrumentation();
        }
    }

    /**
     * Reads instance, so it must be called after onCreate.
     */
    public static void initCache() {
        BitmapCache.initCache(instance);
    }

    public static void initFolder() {
        FileUtils.createAppDirs();
    }

    public static void initDb() {
        // Calling getWritableDatabase makes the helper create or upgrade the search database now,
        // not on first query.
        SearchDatabaseHelper.getInstance(instance).getWritableDatabase();
    }

    public static void initEguan() {
        EguanAgent.enabled = true;
        // The channel name is prefixed with "EG_" before it is passed to the agent.
        EguanAgent.init(instance, "YOUR_EGUAN_APP_KEY", "EG_" + DeviceUtils.getChannel());
    }


    public static void initZH() {
        // The converted result is discarded; the only effect is whatever ChineseConverter does on
        // its first call.
        ChineseConverter.convert("还", false);
    }


    public void initTouTiaoAd() {
    }

    public void initWifi() {
    }

    public void getPromotionBooks() {
    }

    public static void initLocalWebPageMap() {
        OfflinePackManager.getInstance().updateOfflinePack();
    }

    public static void initAnswers(){
        // Reuses the cached device and app info objects, so launch and suspend events carry
        // identical descriptors.
        EventLogger.getInstance().logLaunch(getZLAnswerDevice(), UserSessionUtils.getUserId(), NetworkUtils.getNetworkType(instance.getApplicationContext()),
                DeviceUtils.getCarrier(), getZlAnswerAppInfo());
    }

    /**
     * Built on first call and then reused for the life of the process, so later changes to
     * version, channel or ids are not reflected.
     */
    public static AppInfo getZlAnswerAppInfo() {
        if (zlAnswerAppInfo == null) {
            zlAnswerAppInfo = new AppInfo(Build.VERSION.RELEASE, String.valueOf(Build.VERSION.SDK_INT),
                    DeviceUtils.getVersionName(), DeviceUtils.getBuildNumber()
                    , DeviceUtils.getChannel(), DeviceUtils.getDeviceId(), DeviceUtils.getInstallId());
        }
        return zlAnswerAppInfo;
    }

    public static String getAppVersion() {
        return DeviceUtils.getVersionName();
    }

    public static String getDeviceId_2() {
        return DeviceUtils.getDeviceId();
    }


    public static String getUserId_2() {
        String userId = UserSessionUtils.getUserId();

        return userId;
    }


    private static DeviceInfo zlAnswerDevice;

    /**
     * Built once on first call and cached; it reads instance for the screen size and the log path,
     * so it needs onCreate to have run.
     */
    public static DeviceInfo getZLAnswerDevice() {
        if (zlAnswerDevice == null) {
            zlAnswerDevice = new DeviceInfo(Build.BRAND, Build.MANUFACTURER, Build.MODEL, DeviceUtils.getSystemName(),
                    DeviceUtils.getRomVersion(), DeviceUtils.getInstallId(), DeviceUtils.getScreenSize(instance.getApplicationContext()));
            zlAnswerDevice.setDeviceId(getLogPath());
        }

        return zlAnswerDevice;
    }

    /**
     * Context.getDir creates the private directory if it does not exist; its absolute path is
     * cached after the first call.
     */
    public static String getLogPath() {
        if (TextUtils.isEmpty(logPath)) {
            logPath = getInstance().getApplicationContext().getDir("answer_log", Context.MODE_PRIVATE).getAbsolutePath();
        }
        return logPath;
    }

    /**
     * Loads promotion.json only while the list is null or empty, swallowing read and parse errors.
     * Returns null when no books are loaded or excludeBookId is empty.
     */
    public static BookResponse getPromotionBook(String excludeBookId) {
        if (promotionBooks == null || promotionBooks.isEmpty()) {
            File file = new File(StoragePaths.configDir + "promotion.json");
            try {
                String jsonString = FileUtils.readFileToString(file);
                promotionBooks = SharedGson.getInstance().getGson().fromJson(jsonString, new TypeToken<List<BookResponse>>() {
                }.getType());
            } catch (Exception e) {

            }
        }
        if (promotionBooks != null && !promotionBooks.isEmpty() && !TextUtils.isEmpty(excludeBookId)) {
            Random random = new Random();
            // When the first pick's book id equals excludeBookId, one more index is drawn, and
            // that second draw is returned without another check.
            int index = random.nextInt(promotionBooks.size());
            if (promotionBooks.get(index) != null && excludeBookId.equals(promotionBooks.get(index).getBookId())) {
                index = random.nextInt(promotionBooks.size());
            }
            return promotionBooks.get(index);
        }
        return null;
    }

}
