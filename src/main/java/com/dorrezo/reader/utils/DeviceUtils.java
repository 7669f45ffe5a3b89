/*
 * Gathers device and app facts for requests and logs (Android id, IMEI, install id, screen, OS,
 * package version, carrier, local IP), reads and writes small settings through PrefsUtils and the
 * device SharedPreferences, and loads lists from JSON files with built-in fallbacks. Several
 * lookups cache their result: the report and feedback lists in static fields here, the
 * offline-cache switches in static fields on App, and the Android id, IMEI and install id in
 * SharedPreferences, so a later change to the source is not seen until that cache is cleared.
 * Per-day gates (conf request, font log) compare a stored string with getCurrentDate. Services are
 * started through wrappers that swallow any exception.
 */
package com.dorrezo.reader.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorrezo.m.thirdloginshare.R;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.response.ChannelBean;
import com.dorrezo.reader.api.response.ChannelResponse;
import com.dorrezo.reader.api.response.FeedbackAndReportResponse;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.audio.model.MusicProvider;
import com.dorrezo.reader.cache.AppConfig;
import com.dorrezo.reader.download.DownloadInfo;
import com.dorrezo.reader.download.DownloadManager2;
import com.dorrezo.reader.service.LogService;
import com.dorrezo.reader.service.WkLogService;
import com.dorrezo.reader.service.alarm.LogAlarmHelper;
import com.dorrezo.reader.ui.read.ChapterCache;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import app.answer.track.AnswerTracker;
import app.analytics.EventLogger;

public class DeviceUtils {


    /**
     * Filled at most once by getFeedbackItems; public and mutable, so anything added or cleared by
     * other code is what later callers get.
     */
    public static List<FeedbackAndReportResponse.FeedBackItemResponse> feedbackItems = new ArrayList<>();
    public static List<FeedbackAndReportResponse.ReprotItemResponse> reportItems = new ArrayList<>();

    /**
     * Returns the shared static list itself, not a copy. The file is read only while the list is
     * empty; a missing or unparsable file leaves it empty, and the App defaults are then added, so
     * after the first call the list is never re-read from disk.
     */
    public static List<FeedbackAndReportResponse.ReprotItemResponse> getReportItems() {
        if (reportItems.isEmpty()) {
            File file = new File(StoragePaths.configDir + "report.json");
            if (file.exists()) {
                List<FeedbackAndReportResponse.ReprotItemResponse> data = new ArrayList<>();
                try {
                    String content = FileUtils.readFileToString(file);
                    // An empty file makes Gson return null, which the null check below keeps out
                    // of the list; a parse exception leaves data as the empty list.
                    data = SharedGson.getInstance().getGson().fromJson(
                            content, new TypeToken<List<FeedbackAndReportResponse.ReprotItemResponse>>() {
                            }.getType());
                } catch (Exception ignore) {

                }
                if (data != null) {
                    reportItems.addAll(data);
                }
            }
        }
        if (reportItems.isEmpty()) {
            reportItems.addAll(App.defaultReprotItemResponseList);
        }

        return reportItems;

    }


    public static String getScreenResolution() {
        WindowManager wm = (WindowManager) App.getInstance().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Height comes first, so a portrait 1080 by 2340 screen gives "2340x1080".
        return dm.heightPixels + "x" + dm.widthPixels;
    }

    public static SharedPreferences getDeviceInfoPrefs(Context context) {
        if (context == null) {
            return null;
        }
        // Null only when context is null; getInstallId passes the application context and so
        // relies on a non-null result.
        return context.getSharedPreferences("device_infos", Context.MODE_PRIVATE);
    }


    public static float getStatusBarHeight() {
        Resources resources = App.getInstance().getResources();
        // Looks up the framework's own dimen resource; the value returned is in pixels for the
        // current density.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimension(resourceId);
    }


    public static ArrayList<String> getUrlWhiteList() {
        // Stored as a JSON array of host names by saveUrlWhiteList; no stored value gives a new
        // empty list.
        String data = PrefsUtils.getAppString("url_white_list", null);

        if (data == null) {
            return new ArrayList<>();
        }
        return new Gson().fromJson(data, new TypeToken<ArrayList<String>>() {
        }.getType());
    }


    public static String getDefaultTab() {
        String defaultTab = PrefsUtils.getString(App.getInstance(), "default_tab_store");
        // Only the exact stored values "boys" and "girls" are mapped; anything else, including no
        // stored value, gives "".
        if ("boys".equals(defaultTab)) {
            return "boy";
        } else if ("girls".equals(defaultTab)) {
            return "girl";
        }
        return "";
    }


    public static String getUserLanguage() {
        return Locale.getDefault().getLanguage();
    }


    public static String getVersionCode() {
        // Package info is fetched twice; "-1" when the package cannot be found.
        return getPackageInfo2() == null ? String.valueOf(-1) : String.valueOf(getPackageInfo2().versionCode);
    }


    public static String getVersionName() {
        return getPackageInfo2() == null ? "" : String.valueOf(getPackageInfo2().versionName);
    }

    public static String getWifiAnalyticsId() {
        String wifiAnalyticsId = "";
        try {
            PackageManager packageManager = App.getInstance().getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo(App
                    .getInstance().getPackageName(), PackageManager.GET_META_DATA);
            // A NullPointerException from an absent meta-data bundle is caught as well, so the
            // result is "" or the stored value, which can be null if the key is missing.
            wifiAnalyticsId = info.metaData.getString("wifianalytics_id");
        } catch (Exception e) {
            // Nothing to do
        }
        return wifiAnalyticsId;
    }


    public static String getWebViewUserAgent() {
        return PrefsUtils.getAppString("webViewUserAgent", "");
    }


    public static void openAppMarket() {
        // Opens the store page of this app through the market scheme; FLAG_ACTIVITY_NEW_TASK is
        // needed because the application context is not an Activity.
        Uri uri = Uri.parse("market://details?id=" + App.getInstance().getApplicationContext().getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            App.getInstance().getApplicationContext().startActivity(intent);
        } catch (ActivityNotFoundException ignore) {

        }
    }


    public static void hideSoftInput(Activity context) {
        InputMethodManager imm = (InputMethodManager) (context.getSystemService(Context.INPUT_METHOD_SERVICE));
        // HIDE_NOT_ALWAYS keeps the keyboard up if the user opened it explicitly.
        imm.hideSoftInputFromWindow(context.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }


    public static boolean isAppInForeground(Context context, String pkg) {
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> rti = mActivityManager
                .getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo taskInfo : rti) {
            if (taskInfo.topActivity.getPackageName().equals(pkg) || taskInfo.baseActivity.getPackageName().equals(pkg)) {
                return true;
            }
        }
        return false;
    }


    public static boolean isFeatureEnabled(Context context) {
        return com.dorrezo.reader.lifecycle.ActivityMonitor.getInstance().isInBackground();
    }


    public static boolean isHttpUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMeizuDevice() {
        // Substring match on the brand, also case-sensitive.
        return Build.BRAND.contains("Meizu");
    }

    public static boolean isOppoDevice() {
        return Build.BRAND.contains("OPPO");
    }


    public static boolean isMusicPlaying() {
        return MusicProvider.getInstance().isPreloadedFlag();
    }


    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 30 running services are examined; a service beyond them reports false.
        List<ActivityManager.RunningServiceInfo> runningServiceInfos = activityManager.getRunningServices(30);

        if (runningServiceInfos.size() <= 0) {
            return false;
        }
        for (int i = 0; i < runningServiceInfos.size(); i++) {
            if (runningServiceInfos.get(i).service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }


    public static boolean isValidRestError(RestError error) {
        // All three must hold: a non-null error, a code ErrorCodes treats as retryable, and a
        // non-empty message.
        return (error != null)
                && ErrorCodes.isRetryErrorCode(error.getCode())
                && !TextUtils.isEmpty(error.getMsg());
    }

    public static String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }


    public static boolean isRecommendDateToday(String date) {
        return getCurrentDate().equals(PrefsUtils.getAppString("recommend_book_date", ""));
    }


    public static boolean isUserAgreementAccepted(String keyStr) {
        // "0", or no stored value, means not accepted; any other stored string counts as accepted.
        return !("0".equals(PrefsUtils.getAppString("userAgreementShow", "0")));
    }


    public static boolean isUrlInWhiteList(String url) {
        ArrayList<String> whiteList = getUrlWhiteList();
        boolean isWhite = false;
        try {
            // Parsing failures, including a null url, are caught and give false.
            URI uri = new URI(url);
            String scheme = uri.getScheme();
            if ("http".equals(scheme) || "https".equals(scheme)) {
                String host = uri.getHost();
                // Exact host match only: a subdomain of a listed host is not accepted unless it is
                // listed itself.
                isWhite = whiteList.contains(host);
            }
        } catch (Throwable ignore) {
        }
        return isWhite;
    }


    public static boolean isVideoReading() {
        String adType = ChapterCache.getInstance().getAdType();
        return "video".equals(adType);
    }


    public static HashMap<String, Object> addDeviceParams(HashMap<String, Object> params) {
        // Mutates and returns the caller's map; keys already present keep the caller's values, and
        // a null map is replaced by a new one.
        if (params == null) {
            params = new HashMap<>();
        }
        if (!params.containsKey("androidid")) {
            params.put("androidid", getAndroidId());
        }
        if (!params.containsKey("brand")) {
            params.put("brand", Build.BRAND);
        }
        if (!params.containsKey("model")) {
            params.put("model", Build.MODEL);
        }
        if (!params.containsKey("resolution")) {
            params.put("resolution", getScreenResolution());
        }
        if (!params.containsKey("userlanguage")) {
            params.put("userlanguage", getUserLanguage());
        }
        if (!params.containsKey("sysversion")) {
            params.put("sysversion", Build.VERSION.RELEASE);
        }
        return params;
    }


    public static boolean isDorrezoScheme(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("dorrezo://")) {
                return true;
            }
        }

        return false;
    }

    public static void setVolumeStream(Activity activity, boolean isReading) {
        if (isReading) {
            // While reading, volume keys drive the voice-call stream; otherwise Integer.MIN_VALUE
            // is AudioManager.USE_DEFAULT_STREAM_TYPE, which hands the choice back to the system.
            activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        } else {
            activity.setVolumeControlStream(Integer.MIN_VALUE);
        }
    }


    public static void logFontListClick(boolean isCancel) {
        // A non-cancel click is logged at most once per day: the first call today stores today's
        // date and falls through, a second call the same day returns. A cancel click skips the
        // gate and does not touch the stored date.
        if (!isCancel) {
            String logFont = PrefsUtils.getStringOrDefault(App.getInstance().getApplicationContext(), "logFont", "");
            if (logFont.equals(getCurrentDate())) {
                return;
            }
            PrefsUtils.putAppString("logFont", getCurrentDate());
        }
        JSONObject json = new JSONObject();
        try {
            // A failure to add the font id is ignored, so the event is then sent with "{}" as its
            // payload.
            json.put("id", ChapterCache.getInstance().getFontId());
        } catch (Exception ignore) {
        }

        EventLogger.getInstance().logCustomEvent(
                App.getZLAnswerDevice(), "info", "user", "click", "native", "/font_list", "font"
                , UserSessionUtils.getUserId(), NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()),
                getClientIp(), App.getZlAnswerAppInfo(), json.toString());
    }

    public static void setClientIp(String ip) {
        PrefsUtils.putAppString("client_ip", ip);
    }

    public static boolean isOfflineCacheMd5Disabled() {
        // The pref is read only while the App field is empty; once set to "0" or "1" later pref
        // writes are not seen until the field is reset.
        if (android.text.TextUtils.isEmpty(App.disableCheckOfflineCacheFileMD5)) {
            App.disableCheckOfflineCacheFileMD5 = PrefsUtils.getAppString("disableCheckOfflineCacheFileMD5", "0");
        }

        return "1".equals(App.disableCheckOfflineCacheFileMD5);
    }


    public static void setWebViewUserAgent(String useragent) {
        PrefsUtils.putAppString("webViewUserAgent", useragent);
    }


    public static String getAndroidId() {
        // The id is cached in its own prefs file so later calls skip the secure-settings lookup;
        // an empty platform value is not cached and is asked for again next time.
        SharedPreferences preferences = App.getInstance().getApplicationContext().getSharedPreferences("device_id.xml", Context.MODE_PRIVATE);
        String androidId = preferences.getString("android_id", null);
        if (TextUtils.isEmpty(androidId)) {
            androidId = Settings.Secure.getString(App.getInstance().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(androidId)) {
                preferences.edit().putString("android_id", androidId).apply();
            }
        }
        return androidId;
    }

    public static void toggleSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles rather than hides: if the keyboard is hidden, this shows it.
        if (imm.isActive()) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }


    public static void requestConfApi() {
        String currentDate = getCurrentDate();
        String confApiReqTime = PrefsUtils.getAppString("confApiReqTime", "");
        // Gated to one request per day by a stored date; this method does not write that date, so
        // the gate holds only once something else stores today's date under the same key.
        if (confApiReqTime.equals(currentDate)) {
            return;
        }
        final Intent serviceIntent = new Intent(App.getInstance().getApplicationContext(), LogService.class);
        // The true extra marks this as the once-a-day request; requestConfApiSilently sends the
        // same intent with false.
        serviceIntent.putExtra("requestConfApi", true);
        startServiceSafely(App.getInstance(), serviceIntent);

    }

    public static String getChannelId() {
        // Each of four known package names maps to a fixed id from "1" to "4"; any other package,
        // or an unknown package info, gives "".
        final String packageName = getPackageName2();
        if (packageName.equals("com.renroro.app.book")) {
            return "2";
        } else if (packageName.equals("com.renroro.app.book.xyd")) {
            return "1";
        } else if (packageName.equals("com.renroro.app.book.dorrezo")) {
            return "3";
        } else if (packageName.equals("com.renroro.app.book.fengniao")) {
            return "4";
        }
        return "";
    }

    public static void startServiceSafely(Context context, Intent intent) {
        try {
            // Any exception from starting the service, such as a background-start restriction, is
            // dropped and the call does nothing.
            context.startService(intent);
        } catch (Exception ignore) {
        }
    }

    public static String getCurrentChannel() {
        return AppConfig.getInstance().getChannelId();
    }

    public static void requestConfApiSilently() {
        final Intent serviceIntent = new Intent(App.getInstance().getApplicationContext(), LogService.class);
        serviceIntent.putExtra("requestConfApi", false);
        startServiceSafely(App.getInstance().getApplicationContext(), serviceIntent);
    }


    public static String getChargeAd() {
        // Returns the stored ad text, or the built-in default text when none has been stored by
        // setChargeAd.
        return PrefsUtils.getAppString("chargeAd", "首充1分钱");
    }

    public static void startWkLog() {
        // The tracker is flushed before the service starts, then the silent conf request follows.
        AnswerTracker.flush();
        final Intent serviceIntent = new Intent(App.getInstance().getApplicationContext(), WkLogService.class);

        startServiceSafely(App.getInstance().getApplicationContext(), serviceIntent);

        requestConfApiSilently();
    }

    public static String getClientIp() {
        return PrefsUtils.getAppString("client_ip", "");
    }


    public static void clearAllDownloads() {
        // The same DownloadManager2 instance is looked up for each step; the tasks are enqueued,
        // then the manager is released and stopAll is called, in that order.
        final List<DownloadInfo> tasks = DownloadManager2.getInstance(App.getInstance().getApplicationContext()).getTasks();
        for (DownloadInfo task : tasks) {
            task.enqueue();

        }
        DownloadManager2.getInstance(App.getInstance().getApplicationContext()).release();
        DownloadManager2.getInstance(App.getInstance().getApplicationContext()).stopAll();


    }


    public static String getCurrentDate() {
        // A new formatter per call with the default locale and time zone; callers compare these
        // strings as per-day keys.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    public static void initServices() {
        LogAlarmHelper.cancelLogAlarm();
    }


    public static String getNoneValue() {
        return "";
    }


    public static String getSystemName() {
        return "Android";
    }


    public static String getDeviceInfo() {
        // Builds a fresh collector on each call and returns the string form of what it collects.
        return new DeviceInfoCollector(App.getInstance().getApplicationContext()).collect().toString();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getScreenSize(Context context) {
        return DensityUtils2.getScreenHeight(context) + "x" + DensityUtils2.getScreenWidth(context);
    }

    public static String getPackageName2() {
        return getPackageInfo2() == null ? "" : getPackageInfo2().packageName;
    }

    private static PackageInfo getPackageInfo2() {
        PackageInfo pi = null;

        try {
            PackageManager pm = App.getInstance().getPackageManager();
            // Flags 0 asks only for the basic fields; not found gives null after printing the
            // stack trace, which callers turn into "" or "-1".
            pi = pm.getPackageInfo(App.getInstance().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return pi;
    }


    /**
     * Same load-once pattern as getReportItems, with feedback.json and the App feedback defaults.
     */
    public static List<FeedbackAndReportResponse.FeedBackItemResponse> getFeedbackItems() {
        if (feedbackItems.isEmpty()) {
            File file = new File(StoragePaths.configDir + "feedback.json");
            if (file.exists()) {
                List<FeedbackAndReportResponse.FeedBackItemResponse> data = new ArrayList<>();
                try {
                    String content = FileUtils.readFileToString(file);
                    data = SharedGson.getInstance().getGson().fromJson(
                            content, new TypeToken<List<FeedbackAndReportResponse.FeedBackItemResponse>>() {
                            }.getType());
                } catch (Exception ignore) {

                }
                if (data != null) {
                    feedbackItems.addAll(data);
                }
            }
        }
        if (feedbackItems.isEmpty()) {
            feedbackItems.addAll(App.defaultFeedBackItemResponseList);
        }

        return feedbackItems;

    }


    public static String getDeviceImei() {
        String imei = "";
        try {
            // Nothing is read, cached or returned until the user agreement is accepted.
            if (!isUserAgreementAccepted("启动面检查-")) {
                return "";
            }
            SharedPreferences p = getDeviceInfoPrefs(
                    App.getInstance().getApplicationContext());
            if (p == null) {
                return "";
            }
            // A cached IMEI is returned without a permission check; the telephony lookup happens
            // only when none is stored yet.
            imei = p.getString("device_imei", "");
            if (!TextUtils.isEmpty(imei)) {
                return imei;
            }

            if (!hasPermission(App.getInstance().getApplicationContext(), "android.permission.READ_PHONE_STATE")) {
                return "";
            }
            TelephonyManager tm = (TelephonyManager) App.getInstance().getApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Any failure here, including a SecurityException, is caught by the Throwable handler,
            // and imei then keeps whatever it held, which may be "" or a null from getDeviceId.
            imei = tm.getDeviceId();
            if (!TextUtils.isEmpty(imei)) {
                p.edit().putString("device_imei", imei).apply();
            }

        } catch (Throwable t) {

        }
        return imei;
    }

    public static boolean hasPermission(Context context, String permName) {
        boolean ok = false;
        // From API 23 the runtime grant is checked through Context.checkSelfPermission called by
        // reflection; a reflection failure leaves ok false. Below 23 the install-time grant is
        // checked through PackageManager.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            try {
                Class<?> context_clazz = Class.forName("android.content.Context");
                Method m = context_clazz.getMethod("checkSelfPermission", String.class);
                int res = (Integer) m.invoke(context, permName);
                ok = (res == PackageManager.PERMISSION_GRANTED);
            } catch (Exception e) {
            }
        } else {
            ok = (context.getPackageManager().checkPermission(
                    permName,
                    context.getPackageName()
            ) == PackageManager.PERMISSION_GRANTED);
        }
        return ok;
    }

    public static long getLimitFreeEndTime() {
        // The key is prefixed with the current user id, so each user has a separate value; -1 when
        // none is stored.
        return PrefsUtils.getAppLong(UserSessionUtils.getUserId() + "_limitFreeUserEndTime", -1);
    }

    public static void setChargeAd(String chargeAdWords) {
        PrefsUtils.putAppString("chargeAd", chargeAdWords);
    }


    public static String getLocalIpAddress() {
        try {
            // Returns the first address that is neither loopback nor link-local, in the order the
            // interfaces and addresses are listed, so it can be IPv4 or IPv6; null when none is
            // found or the interfaces cannot be listed.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        if (!inetAddress.isLinkLocalAddress()) {
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            return null;
        }
        return null;
    }

    /**
     * The selected channels (isSelected 1). The first channel is dropped when recommendFlag is
     * false. The flag defaults to true.
     */
    public static ArrayList<ChannelBean> getChannelList() {
        ArrayList<ChannelBean> ret = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        try {
            // The user's channel file (written from the server's list and by the channel editor)
            // wins over the bundled default list.
            File userChannels = new File(StoragePaths.DATA_DIR + UserSessionUtils.getUserId() + "channels.json");
            InputStream is = userChannels.exists() ? new FileInputStream(userChannels)
                    : App.getInstance().getApplicationContext().getAssets().open("default_channel.txt");

            // Lines are read as UTF-8 and rejoined with "\n"; an IO error prints the trace and
            // leaves whatever was read in sb.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
            String line;

            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            reader.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        List<ChannelResponse> channels =
                SharedGson.getInstance().getGson().fromJson(sb.toString(),
                        new TypeToken<List<ChannelResponse>>() {
                        }.getType());
        // The skip applies to index 0 whatever its isSelected value: with channels A(1), B(0),
        // C(1) and recommendFlag false, the result is [C]; with the flag true it is [A, C].
        for (int i = 0; i < channels.size(); i++) {
            if (i == 0 && !PrefsUtils.getBoolean(App.getInstance(), "recommendFlag", true)) {
                continue;
            }
            ChannelBean channel = ChannelResponse.map(channels.get(i));
            if (channel.getIsSelected() == 1) {
                ret.add(channel);
            }
        }

        return ret;
    }

    public static List<ChannelBean> loadDefaultChannels() {
        List<ChannelBean> ret = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        try {
            // Always the bundled asset, never the user's file, and no isSelected or recommendFlag
            // filter: every channel in the asset is mapped and returned in order.
            InputStream is = App.getInstance().getApplicationContext().getAssets().open("default_channel.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
            String line;

            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            reader.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        List<ChannelResponse> channels =
                SharedGson.getInstance().getGson().fromJson(sb.toString(),
                        new TypeToken<List<ChannelResponse>>() {
                        }.getType());
        for (int i = 0; i < channels.size(); i++) {
            ret.add(ChannelResponse.map(channels.get(i)));
        }

        return ret;
    }


    /**
     * Parses, de-duplicates and sorts the numbers, then joins consecutive runs. Trace
     * "5","1","2","3": sorted [1,2,3,5]; i=1 and i=2 extend end to 3; at i=3 the gap emits "1-3"
     * and starts a new run at 5, then the last-index branch emits "5", giving ["1-3","5"]. A
     * single value gives just that value. At least one element is required, as ret.get(0) is read
     * unconditionally.
     */
    public static List<String> formatNumberRanges(String[] args) {
        ArrayList<Integer> ret = new ArrayList<>();
        ArrayList<String> res = new ArrayList<>();

        for (int i = 0; i < args.length; i++) {

            int code = NumberUtils.parseInt(args[i]);
            if (!ret.contains(code)) {
                ret.add(code);
            }

        }


        Collections.sort(ret);
        int start = ret.get(0);
        int end = start;


        if (ret.size() == 1) {

            res.add(String.valueOf(start));
        } else {
            for (int i = 1; i < ret.size(); i++) {

                if (ret.get(i - 1) + 1 == ret.get(i)) {
                    end = ret.get(i);
                } else {

                    String range = (start == end) ? (String.valueOf(start)) : (start + "-" + end);
                    start = end = ret.get(i);


                    res.add(range);
                }
                // Closes the run that is still open when the loop reaches the last element;
                // without it the final range would be lost.
                if (i == ret.size() - 1) {

                    String range = (start == end) ? (String.valueOf(start)) : (start + "-" + end);
                    start = end = ret.get(i);


                    res.add(range);

                }

            }
        }

        return res;
    }

    public static String readChannelText() {
        StringBuilder sb = new StringBuilder();
        try {
            // Reads the whole asset as UTF-8 text; any failure prints the trace and returns what
            // was read so far, possibly "".
            InputStream is = App.getInstance().getApplicationContext().getAssets().open("channel.txt");

            BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
            String line;

            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            reader.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }


    public static String getAppName() {
        return App.getInstance().getResources().getString(R.string.app_name);
    }

    public static boolean isOfflineCacheDisabled() {
        // Same lazy App-field cache as isOfflineCacheMd5Disabled, for the separate offline-cache
        // switch.
        if (TextUtils.isEmpty(App.disableOfflineCache)) {
            App.disableOfflineCache = PrefsUtils.getAppString("disableOfflineCache", "0");
        }

        return "1".equals(App.disableOfflineCache);
    }

    public static void setSplashAdFrequency(int freq) {
        PrefsUtils.putAppInt("splashAdFreq", freq);
    }

    public static void saveUrlWhiteList(ArrayList<String> wlist) {
        // A null or empty list is ignored, so this method cannot clear a stored whitelist.
        if (wlist == null || wlist.size() == 0) {
            return;
        }
        PrefsUtils.putAppString("url_white_list", new Gson().toJson(wlist));
    }



    private static boolean readPageOpen;

    public static String getAppPackageName() {
        return App.getInstance().getPackageName();
    }

    public static String getAppVersion() {
        return getVersionName();
    }

    public static String getBuildNumber() {
        return getVersionCode();
    }

    /** The distribution channel, as the server knows it. */
    public static String getChannel() {
        return getCurrentChannel();
    }

    /** The boy/girl store the user reads in, sent as "sex" with trace events. */
    public static String getTraceParams() {
        return getDefaultTab();
    }

    public static String getTrackParams() {
        return getDefaultTab();
    }

    /** Background reporting only runs once the user agreement is accepted. */
    public static boolean checkState(String keyStr) {
        return isUserAgreementAccepted(keyStr);
    }

    public static String getCarrier() {
        TelephonyManager tm = (TelephonyManager) App.getInstance().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Null-safe: no telephony service or no operator name gives "".
        return tm == null || tm.getNetworkOperatorName() == null ? "" : tm.getNetworkOperatorName();
    }

    /** The IMEI where it may be read, else the Android id. */
    public static String getDeviceId() {
        String imei = getDeviceImei();
        // getDeviceImei returns "" before agreement, without permission or on failure, so the
        // Android id is used in those cases.
        return TextUtils.isEmpty(imei) ? getAndroidId() : imei;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getRomVersion() {
        return Build.DISPLAY;
    }

    /** A random id made on the first call after install and kept in the device prefs. */
    public static String getInstallId() {
        // Falls through to a new id only while the pref is empty, so the id stays the same for the
        // life of the install; the UUID without dashes is 32 hex characters.
        SharedPreferences p = getDeviceInfoPrefs(App.getInstance().getApplicationContext());
        String id = p.getString("install_id", "");
        if (TextUtils.isEmpty(id)) {
            id = java.util.UUID.randomUUID().toString().replace("-", "");
            p.edit().putString("install_id", id).apply();
        }
        return id;
    }

    public static String getDhidPrefix(Context context) {
        // Uses only build constants; the context argument is not read.
        return Build.MANUFACTURER + "_" + Build.MODEL;
    }

    public static String getDhidSuffix(Context context) {
        return getInstallId();
    }

    public static long getFreeReadEndTime() {
        return getLimitFreeEndTime();
    }

    public static String getToday() {
        return getCurrentDate();
    }

    public static boolean isOffline(Context context) {
        return !NetworkUtils.isNetworkAvailable(context);
    }

    public static boolean isOfflineMode() {
        return isOffline(App.getInstance().getApplicationContext());
    }

    public static boolean isRemoteSource(String source) {
        return isHttpUrl(source);
    }

    /** From API 30 a toast with a custom view is no longer shown from the background. */
    public static boolean isShortToastMode() {
        return Build.VERSION.SDK_INT >= 30;
    }

    /** After a login the sign-in state of the new user is asked of the server again. */
    public static void resetSignState() {
        // Both per-user dates are emptied, so any same-day check against them fails until they are
        // written again.
        PrefsUtils.putAppString("sign_date" + UserSessionUtils.getUserId(), "");
        PrefsUtils.putAppString("sign_api_request_date" + UserSessionUtils.getUserId(), "");
    }

    public static void setReadPageOpen(boolean open) {
        readPageOpen = open;
    }

    /** The end page shows the ad income tip to users who read with ads. */
    public static boolean shouldShowAdIncomeTip() {
        return UserSessionUtils.isAdUser();
    }

    public static void startServiceCompat(Context context, Intent intent) {
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                // From API 26 a service started while the app is in the background must be started
                // as a foreground service; any start failure is dropped.
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception ignore) {
        }
    }

    /** The push SDK's app id, from the manifest's meta-data; "" when none is set. */
    public static String getPushAppId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // An absent meta-data bundle gives ""; a lookup failure for the package also gives "".
            return info.metaData == null ? "" : String.valueOf(info.metaData.get("PUSH_APPID"));
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The coin exchange entry is offered to signed-in users. */
    public static boolean isChangeEnabled() {
        return UserSessionUtils.isLoggedIn();
    }

    /** A large or extra-large screen. */
    public static boolean isTablet(Context context) {
        // The size bits are UNDEFINED 0, SMALL 1, NORMAL 2, LARGE 3 and XLARGE 4, so this is true
        // for 3 and 4 only.
        return (context.getResources().getConfiguration().screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK)
                >= android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
