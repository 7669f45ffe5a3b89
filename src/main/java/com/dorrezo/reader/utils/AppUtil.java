/*
 * Static helpers shared across the reader app that read device and app identity, keep small
 * settings in SharedPreferences through SPUtil, load channel and feedback lists, and start
 * background logging services. Several getters read SPUtil keys that a setter in this same class
 * writes, such as the URL whitelist, client IP and WebView user agent. Once-per-day checks compare
 * a stored yyyy-MM-dd string with getToday, so every such key must hold that exact format.
 * Feedback and report entries are cached in public static lists that are filled lazily from JSON
 * files under PathConfig.baseDir, falling back to App defaults. The static initializer loads a
 * native library, so the first use of any member needs that library to be present.
 */
package com.dorrezo.reader.utils;

import android.Manifest;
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
import android.os.Environment;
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
import com.dorrezo.reader.account.AccountManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.response.ChannelBean;
import com.dorrezo.reader.api.response.ChannelResponse;
import com.dorrezo.reader.api.response.FeedbackAndReportResponse;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.audio.model.MusicProvider;
import com.dorrezo.reader.channel.ChannelManager;
import com.dorrezo.reader.client.Client;
import com.dorrezo.reader.client.ClientManager;
import com.dorrezo.reader.service.LogService;
import com.dorrezo.reader.service.WkLogService;
import com.dorrezo.reader.service.task.ServiceTask;
import com.dorrezo.reader.ui.read.ChapterCache;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import app.analytics.EventLogger;
import wk.analytics.core.WkAnalytics;

public class AppUtil {
    /**
     * Shared cache for getFeedbackItems. It starts empty and is filled at most once per process
     * unless something clears it. Callers receive this same list, so any change they make alters
     * the cache.
     */
    public static List<FeedbackAndReportResponse.FeedBackItemResponse> feedbackItems;
    /**
     * Shared cache for getReportItems, following the same lazy-fill and shared-instance rules as
     * feedbackItems.
     */
    public static List<FeedbackAndReportResponse.ReprotItemResponse> reportItems;

    static {
        // Runs once when the class is first initialized. If the library cannot be found,
        // System.loadLibrary throws UnsatisfiedLinkError and the class fails to initialize, so no
        // helper here can be used.
        System.loadLibrary("zl");
        feedbackItems = new ArrayList<>();
        reportItems = new ArrayList<>();
    }

    public static native String b(Context context, int i);

    public static native String c(Context context, int i);


    /**
     * 返回空字符串
     *
     * @return
     */
    public static String getEmptyString() {
        return "";
    }

     /**
     * 获取包信息
     *
     * @return
     */
    private static PackageInfo getPackageInfo() {
        // Stays null when the package manager does not know this app's own package name. Every
        // caller checks for null before reading fields.
        PackageInfo packageInfo = null;
        try {
            packageInfo = App.getInstance().getPackageManager()
                    .getPackageInfo(App.getInstance().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    /**
     * 获取屏幕尺寸
     *
     * @param context
     * @return
     */
    public static String getScreenSize(Context context) {
        // Width comes first, for example "1080x1920" on a portrait phone.
        return DisplayUtil.getScreenWidth(context) + "x" + DisplayUtil.getScreenHeight(context);
    }

    /**
     * 获取分辨率
     *
     * @return
     */
    public static String getResolution() {
        WindowManager wm = (WindowManager) App.getInstance().getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        // The order here is height then width, the reverse of getScreenSize. A 1080-wide,
        // 1920-high portrait display gives "1920x1080".
        return screenHeight + "x" + screenWidth;
    }

    public static SharedPreferences getDeviceSharedPreferences(Context context) {
        if (context == null) {
            // A null context gives null instead of throwing, so callers such as getDeviceImei must
            // check the result.
            return null;
        }
        return context.getSharedPreferences("device_infos", Context.MODE_PRIVATE);
    }


    /**
     * 获取ANDROID_ID
     *
     * @return
     */
    public static String getAndroidId() {
        // The id is cached in its own preference file, so the system setting is read only until a
        // non-empty value has been stored once.
        SharedPreferences sp = App.getInstance().getApplicationContext().getSharedPreferences("device_id.xml", Context.MODE_PRIVATE);
        String androidId = sp.getString("android_id", null);
        if (TextUtils.isEmpty(androidId)) {
            androidId = Settings.Secure.getString(App.getInstance().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(androidId)) {
                // An empty or null id is never stored, so the next call queries Settings.Secure
                // again.
                sp.edit().putString("android_id", androidId).apply();
            }
        }
        return androidId;
    }

    /**
     * 获取状态栏高度
     *
     * @return 状态栏高度
     */
    public static float getStatusBarHeight() {
        Resources res = App.getInstance().getResources();
        // getIdentifier returns 0 when the resource is missing, and getDimension(0) then throws
        // Resources.NotFoundException. The result is in pixels.
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        return res.getDimension(resourceId);
    }

    /**
     * 获取WebView的url白名单
     *
     * @return
     */
    public static ArrayList<String> getUrlWhiteList() {
        String codeArray = SPUtil.getString("url_white_list", null);
        // No stored whitelist gives a fresh empty list, so isUrlInWhiteList matches nothing.
        if (codeArray == null) {
            return new ArrayList<>();
        } else {
            // The stored value is the JSON array that setUrlWhiteList writes with Gson, decoded
            // back into a list of host strings.
            return new Gson().fromJson(codeArray, new TypeToken<ArrayList<String>>() {
            }.getType());
        }
    }

    /**
     * 获取默认选项卡
     *
     * @return 默认选项卡
     */
    public static String getDefaultTabStore() {
        String defaultTab = SPUtil.loadString(App.getInstance(), "default_tab_store");
        // Maps the stored plural values to singular ones: "boys" becomes "boy" and "girls" becomes
        // "girl". Anything else, including no stored value, gives an empty string.
        if ("boys".equals(defaultTab)) {
            return "boy";
        } else if ("girls".equals(defaultTab)) {
            return "girl";
        } else {
            return "";
        }
    }

    /**
     * 获取应用名称
     *
     * @return
     */
    public static String getAppName() {
        return App.getInstance().getResources().getString(R.string.app_name);
    }

    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage();
    }

    /**
     * 获取应用VersionCode
     *
     * @return
     */
    public static String getVersionCode() {
        // When package info is missing the result is the string "-1", not an empty string.
        // getPackageInfo is called a second time to read the field.
        return getPackageInfo() == null ? String.valueOf(-1) : String.valueOf(getPackageInfo().versionCode);
    }

    /**
     * 获取应用VersionName
     *
     * @return
     */
    public static String getVersionName() {
        return getPackageInfo() == null ? "" : String.valueOf(getPackageInfo().versionName);
    }

    /**
     * 获取WiFi分析ID
     *
     * @return
     */
    public static String getWifiAnalyticsId() {
        String wifiAnalyticId = "";
        try {
            ApplicationInfo info = App.getInstance().getPackageManager()
                    .getApplicationInfo(App.getInstance().getPackageName(), PackageManager.GET_META_DATA);
            // A missing metaData bundle throws a NullPointerException, which is caught and leaves
            // the empty string. A bundle without the key gives null instead.
            wifiAnalyticId = info.metaData.getString("wifianalytics_id");
        } catch (Exception ignored) {

        }
        return wifiAnalyticId;
    }

    /**
     * 获取WebViewUserAgent
     *
     * @return
     */
    public static String getWebViewUserAgent() {
        return SPUtil.getString("webViewUserAgent", "");
    }

    /**
     * 打开应用商店
     */
    public static void openMarket() {
        Uri uri = Uri.parse("market://details?id=" + App.getInstance().getApplicationContext().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // Needed because the activity is started from the application context rather than from an
        // activity.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // With no app that handles the market URI, ActivityNotFoundException is swallowed and
            // nothing happens.
            App.getInstance().getApplicationContext().startActivity(goToMarket);
        } catch (ActivityNotFoundException ignore) {

        }
    }

    /**
     * 隐藏软键盘
     *
     * @param act
     */
    public static void hideSoftInput(Activity act) {
        InputMethodManager inputMethodManager = (InputMethodManager) act
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS hides the keyboard only if the user did not open it explicitly. The
        // token comes from the activity's decor view, so the activity must have a window.
        inputMethodManager.hideSoftInputFromWindow(act.getWindow().getDecorView().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 检查是否已登录
     *
     * @return
     */
    public static boolean isLogin() {
        // Any non-guest account counts as logged in. needLogin below returns the exact negation.
        return !AccountManager.getInstance().isGuest();
    }

    /**
     * 检查是否需要登录
     *
     * @return
     */
    public static boolean needLogin(Context context) {
        return AccountManager.getInstance().isGuest();
    }

    /**
     * 检查正在运行的任务中，是否有栈顶或栈底activity属于指定包名
     *
     * @return false或true
     */
    public static boolean isActivityOnTop(Context context,String activityName) {
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);
        // Looks at up to 100 running tasks. On newer Android versions the system may return only
        // this app's own tasks.
        List<ActivityManager.RunningTaskInfo> appTaskList = mActivityManager.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo runningTaskInfo : appTaskList) {
            // Compares package names, not activity class names, so the argument must be a package
            // name. A task matches if either its top or its base activity belongs to that package.
            if (
                    runningTaskInfo.topActivity.getPackageName().equals(activityName)||
                    runningTaskInfo.baseActivity.getPackageName().equals(activityName)
                    ) {
                return true;
            }
        }
        return false;
    }

    public static boolean isHttpUrl(String uri) {
        return !TextUtils.isEmpty(uri) && (uri.startsWith("http://") || uri.startsWith("https://"));
    }

    public static boolean isDorrezoScheme(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith("dorrezo://");
    }

    /**
     * 检查是否为魅族手机
     */
    public static boolean isMeizu() {
        // Brand matching is a case-sensitive substring test on Build.BRAND.
        if (Build.BRAND.contains("Meizu")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 检查是否为OPPO手机
     */
    public static boolean isOppo() {
        if (Build.BRAND.contains("OPPO")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 当前是否播放音乐
     *
     * @return
     */
    public static boolean isMusicPlaying() {
        return MusicProvider.getInstance().isPlaying();
    }

    /**
     * 当前服务是否运行
     *
     * @return
     */
    public static boolean isServiceRunning(Context activity, String serviceClassName) {
        ActivityManager myManager = (ActivityManager) activity
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningService = myManager
                .getRunningServices(30);
        // Only the first 30 running services reported by ActivityManager are checked.
        if (runningService.size() <= 0) {
            return false;
        }
        for (int i = 0; i < runningService.size(); i++) {
            // Needs the fully qualified class name, because ComponentName.getClassName returns it
            // that way.
            if (runningService.get(i).service.getClassName().equals(serviceClassName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否为 带message 的 error
     *
     * @return
     */
    public static boolean isErrorWithMessage(RestError restError) {
        // All three must hold: the error is non-null, ErrorCodeUtil classes its code as a message
        // code, and the message text is non-empty.
        return restError != null && ErrorCodeUtil.isMessageCode(restError.getCode()) && !TextUtils.isEmpty(restError.getMsg());
    }

    /**
     * 判断今天是否已记录过推荐书籍日期
     *
     * @return
     */
    public static boolean isRecommendBookToday(String fileName) {
        // True only when the stored recommend_book_date equals today's yyyy-MM-dd. The key is read
        // from SPUtil's default store.
        return getToday().equals(SPUtil.getString("recommend_book_date", ""));
    }

    /**
     * 获取userAgreementShow的值
     *
     * @return
     */
    public static boolean isUserAgreementShown(String fileName) {
        // A missing key defaults to "0", so the agreement counts as shown only once a value other
        // than "0" has been stored.
        return !"0".equals(SPUtil.getString("userAgreementShow", "0"));
    }


    /**
     * 是否禁用离线缓存的MD5检测
     *
     * @return
     */
    public static boolean isOfflineCacheMd5Disabled() {
        // The flag is loaded into a static field on App only while that field is empty. After the
        // first load, later changes to the preference are not seen until the field is reset.
        if (TextUtils.isEmpty(App.disableCheckOfflineCacheFileMD5)) {
            App.disableCheckOfflineCacheFileMD5 = SPUtil.getString("disableCheckOfflineCacheFileMD5", "0");
        }
        // Only the exact string "1" means disabled. Any other stored value means enabled.
        return "1".equals(App.disableCheckOfflineCacheFileMD5);
    }

    /**
     * 是否禁用离线缓存
     *
     * @return
     */
    public static boolean isOfflineCacheDisabled() {
        if (TextUtils.isEmpty(App.disableOfflineCache)) {
            // Uses the same lazy caching in an App field and the same "1"-only rule as
            // isOfflineCacheMd5Disabled.
            App.disableOfflineCache = SPUtil.getString("disableOfflineCache", "0");
        }
        return "1".equals(App.disableOfflineCache);
    }


    public static void setChargeAd(String adText) {
        SPUtil.putString("chargeAd", adText);

    }

    public static String getChargeAd() {
        // When no text has been stored through setChargeAd, a built-in default text is returned.
        return SPUtil.getString("chargeAd", "首充1分钱");
    }

    /**
     * 补充设备信息
     */
    public static HashMap<String, Object> addDeviceInfo(HashMap<String, Object> hashMap) {
        // A null map is replaced by a new one. Otherwise the caller's map is changed in place and
        // then returned.
        if (hashMap == null) {
            hashMap = new HashMap<>();
        }
        // Each key is filled only if it is absent, so values the caller already put in, even null
        // ones, are kept.
        if (!hashMap.containsKey("androidid")) {
            hashMap.put("androidid", getAndroidId());
        }
        if (!hashMap.containsKey("brand")) {
            hashMap.put("brand", Build.BRAND);
        }
        if (!hashMap.containsKey("model")) {
            hashMap.put("model", Build.MODEL);
        }
        if (!hashMap.containsKey("resolution")) {
            hashMap.put("resolution", getResolution());
        }
        if (!hashMap.containsKey("userlanguage")) {
            hashMap.put("userlanguage", getLanguage());
        }
        if (!hashMap.containsKey("sysversion")) {
            hashMap.put("sysversion", Build.VERSION.RELEASE);
        }
        return hashMap;
    }

    /**
     * 判断url的host是否在白名单中
     *
     * @param url
     * @return
     */
    public static boolean isUrlInWhiteList(String url) {
        ArrayList<String> whiteList = getUrlWhiteList();
        String host;
        try {
            host = new URI(url).getHost();
        } catch (URISyntaxException e) {
            return false;
        }
        // A URL without a host, such as a relative path, gives a null host, which matches no host
        // string in the list.
        return whiteList.contains(host);
    }

    /**
     * 判断SD卡是否存在
     *
     * @return
     */
    public static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts. A read-only mount reports a different state and returns
        // false.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 设置音量键控制的音频流
     *
     * @param activity
     * @param enable
     */
    public static void setVolumeControl(Activity activity, boolean enable) {
        if (enable) {
            activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        } else {
            // Integer.MIN_VALUE equals AudioManager.USE_DEFAULT_STREAM_TYPE, which gives the
            // volume keys back to the system default stream.
            activity.setVolumeControlStream(Integer.MIN_VALUE);
        }
    }

    /**
     * 将数字合并为连续区间，如 1-3、5
     *
     * @param stringArray
     * @return
     */
    public static List<String> getDayRanges(String[] stringArray) {
        // The array must hold at least one element, because integerList.get(0) is read without a
        // size check.
        List<Integer> integerList = new ArrayList<>();
        List<String> stringList = new ArrayList<>();
        for (int i = 0; i < stringArray.length; i++) {
            // Each string is turned into an int by NumberUtil and added only if it is not already
            // present, so duplicates are dropped before sorting.
            int day = NumberUtil.toInt(stringArray[i]);
            if (!integerList.contains(day)) {
                integerList.add(day);
            }
        }
        Collections.sort(integerList);
        // startDay and endDay mark the run being built. They are reset at each gap.
        int startDay = integerList.get(0);
        int endDay = integerList.get(0);
        if (integerList.size() == 1) {
            stringList.add(String.valueOf(startDay));
        } else {
            for (int i = 1; i < integerList.size(); i++) {
                // Adjacent values extend the current run. A gap closes the run and starts a new
                // one at the current value.
                if (integerList.get(i - 1) + 1 == integerList.get(i)) {
                    endDay = integerList.get(i);
                } else {
                    String intervalText;
                    if (startDay != endDay) {
                        intervalText = startDay + "-" + endDay;
                    } else {
                        intervalText = String.valueOf(startDay);
                    }
                    startDay = integerList.get(i);
                    endDay = integerList.get(i);
                    stringList.add(intervalText);
                }
                // At the last index the open run is closed separately, because the loop ends
                // without a further gap. Trace for ["5","1","2","3","3"]: the sorted list is
                // 1,2,3,5; indexes 1 and 2 extend the run to 1-3; index 3 is a gap, so "1-3" is
                // added and a new run starts at 5; the last-index branch then adds "5". The result
                // is ["1-3","5"].
                if (i == integerList.size() - 1) {
                    int day = integerList.get(i);
                    String intervalText;
                    if (startDay != day) {
                        intervalText = startDay + "-" + day;
                    } else {
                        intervalText = String.valueOf(startDay);
                    }
                    startDay = integerList.get(i);
                    endDay = integerList.get(i);
                    stringList.add(intervalText);
                }
            }
        }
        return stringList;
    }

    /**
     * 隐藏和显示软键盘
     *
     * @param mEditText 输入框
     */
    public static void toggleKeyboard(View mEditText) {
        InputMethodManager inputMethodManager = (InputMethodManager)
                mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The toggle runs only when the input method manager reports itself active. The view
        // passed in is used only to get a Context.
        if (inputMethodManager.isActive()) {
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 反馈字体列表
     *
     * @param clickAction
     */
    public static void reportFontList(boolean clickAction) {
        // Automatic reports are limited to once a day through the logFont date. Click-driven
        // reports always log and leave the stored date unchanged.
        if (!clickAction) {
            String showDate = SPUtil.readString(App.getInstance().getApplicationContext(), "logFont", "");
            if (showDate.equals(getToday())) {
                return;
            }
            SPUtil.putString("logFont", getToday());
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // If reading the font id fails, the JSON stays empty and the event is still logged
            // with "{}" as its payload.
            jsonObject.put("id", ChapterCache.getInstance().getFontId());
        } catch (Exception ignored) {

        }
        // The event carries the user id, network type and the client IP last saved with
        // setClientIp, plus fixed category strings.
        EventLogger.getInstance().logCustomEvent(App.getZLAnswerDevice(),
                "info",
                "user",
                "click",
                "native",
                "/font_list",
                "font",
                UserUtil.getUserId(),
                NetworkUtil.getNetworkType(App.getInstance().getApplicationContext()),
                getClientIp(),
                App.getZlAnswerAppInfo(),
                jsonObject.toString());
    }

    /**
     * 判断是否为视频模式
     *
     * @return
     */
    public static boolean isVideoMode() {
        // Only the exact ad type "video" counts as video mode.
        return "video".equals(ChapterCache.getInstance().getAdType());
    }

    /**
     * 获取用户中心推荐列表
     *
     * @return
     */
    public static ArrayList<ChannelBean> getRecommendChannels() {
        ArrayList<ChannelBean> channelBeans = new ArrayList<>();
        List<ChannelResponse> channels;
        String json;
        StringBuilder Result = new StringBuilder();
        try {
            // The stream is closed only when reading succeeds. An IOException is printed and
            // leaves whatever text was read so far.
            InputStream is = App.getInstance().getApplicationContext().getAssets().open("default_channel.txt");
            BufferedReader bufReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            while ((json = bufReader.readLine()) != null)
                Result.append(json + "\n");
            bufReader.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The asset must hold a JSON array of ChannelResponse objects. Each line was joined with
        // "\n".
        channels = GsonHolder.getInstance().getGson().fromJson(Result.toString(),
                new TypeToken<List<ChannelResponse>>() {
                }.getType());
        for (int i = 0; i < channels.size(); i++) {
            // The first channel is left out only when recommendFlag is stored as false, and the
            // default is true. With three channels and the flag false, only entries 1 and 2 are
            // mapped.
            if (i != 0 || SPUtil.getBoolean(App.getInstance(), "recommendFlag", true)) {
                channelBeans.add(ChannelResponse.map(channels.get(i)));
            }
        }
        return channelBeans;
    }

    /**
     * 获取全部默认channel
     *
     * @return
     */
    public static List<ChannelBean> getDefaultChannels() {
        // Reads the same asset as getRecommendChannels but maps every entry, with no recommendFlag
        // check.
        List<ChannelBean> channelBeans = new ArrayList<>();
        List<ChannelResponse> channels;
        String json;
        StringBuilder Result = new StringBuilder();
        try {
            InputStream is = App.getInstance().getApplicationContext().getAssets().open("default_channel.txt");
            BufferedReader bufReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            while ((json = bufReader.readLine()) != null)
                Result.append(json + "\n");
            bufReader.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        channels = GsonHolder.getInstance().getGson().fromJson(Result.toString(),
                new TypeToken<List<ChannelResponse>>() {
                }.getType());
        for (int i = 0; i < channels.size(); i++) {
            channelBeans.add(ChannelResponse.map(channels.get(i)));
        }
        return channelBeans;
    }

    public static String readChannelFile() {
        String json;
        StringBuilder Result = new StringBuilder();
        try {
            InputStream is = App.getInstance().getApplicationContext().getAssets().open("channel.txt");
            BufferedReader bufReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            // A newline is added after every line, including the last. Any exception leaves the
            // text read so far, so a failed open returns an empty string.
            while ((json = bufReader.readLine()) != null)
                Result.append(json + "\n");
            bufReader.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Result.toString();
    }

    /**
     * 启动日志service
     */
    public static void startLogService() {
        Intent intentService = new Intent(App.getInstance().getApplicationContext(), LogService.class);
        // A false flag starts LogService without asking it to request configuration.
        // requestConfApi passes true instead.
        intentService.putExtra("requestConfApi", false);
        startServiceSafely(App.getInstance().getApplicationContext(), intentService);
    }

    /**
     * 当天未请求过时，启动日志service并请求配置
     */
    public static void requestConfApi() {
        String date = getToday();
        // This method only reads confApiReqTime and does not write it. It starts the service
        // whenever the stored date differs from today, including when no date is stored.
        String requestTime = SPUtil.getString("confApiReqTime", "");
        if (!requestTime.equals(date)) {
            Intent intentService = new Intent(App.getInstance().getApplicationContext(), LogService.class);
            intentService.putExtra("requestConfApi", true);
            startServiceSafely(App.getInstance(), intentService);
        }
    }

    /**
     * 设置IP
     *
     * @param ip
     */
    public static void setClientIp(String ip) {
        SPUtil.putString("client_ip", ip);
    }

    /**
     * 获取IP
     *
     * @return
     */
    public static String getClientIp() {
        return SPUtil.getString("client_ip", "");
    }

    /**
     * 获取系统版本
     *
     * @return
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取sdk版本
     *
     * @return
     */
    public static String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * 设置闪屏页面广告间隔
     */
    public static void setSplashAdFreq(int freq) {
        SPUtil.putInt("splashAdFreq", freq);
    }

    /**
     * 设置WebView白名单
     */
    public static void setUrlWhiteList(ArrayList<String> array) {
        // A null or empty list is ignored, so the previously stored whitelist stays in place.
        if (array != null && array.size() != 0) {
            SPUtil.putString("url_white_list", new Gson().toJson(array));
        }
    }

    /**
     * 解析渠道id
     *
     * @return
     */
    public static String getChannelId() {
        return ChannelManager.getInstance().getChannelId();
    }

    /**
     * 获取渠道号
     *
     * @return
     */
    public static String getChannelCode() {
        String packageName = getPackageName();
        String channelNo = "";
        // Exact package-name matches give "1" to "4". Any other package, or an empty name when
        // package info is missing, gives an empty string.
        if (packageName.equals("com.renroro.app.book")) {
            channelNo = "2";
        } else if (packageName.equals("com.renroro.app.book.xyd")) {
            channelNo = "1";
        } else if (packageName.equals("com.renroro.app.book.dorrezo")) {
            channelNo = "3";
        } else if (packageName.equals("com.renroro.app.book.fengniao")) {
            channelNo = "4";
        }
        return channelNo;
    }

    /**
     * 获取包名
     *
     * @return packageName包名
     */
    public static String getPackageName() {
        // Falls back to an empty string, which getChannelCode then maps to no channel number.
        return getPackageInfo() == null ? "" : getPackageInfo().packageName;
    }

    /**
     * 获取客户端操作系统名称
     *
     * @return OsName操作系统
     */
    public static String getOsName() {
        return "Android";
    }

    /**
     * 启动service防崩溃
     *
     * @param context
     * @param intent
     */
    public static void startServiceSafely(Context context, Intent intent) {
        try {
            // Any exception from startService, for example one thrown when a service is started
            // while the app is in the background, is swallowed. The caller gets no sign that the
            // service did not start.
            context.startService(intent);
        } catch (Exception ignored) {
            if (intent != null && intent.getComponent() != null) {
                String className = intent.getComponent().getClassName();
            }
        }
    }

    /**
     * 获取今天日期
     *
     * @return yyyy-MM-dd
     */
    public static String getToday() {
        // The format uses the default locale and time zone. A new instance is made on each call
        // because SimpleDateFormat is not thread-safe.
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDate.format(new Date());
    }

    /**
     * 关闭全部client并清理
     */
    public static void clearCaches() {
        // Each client is closed first, while the manager still holds them. Only then does the
        // manager clear its list and release itself.
        for (Client client : ClientManager.getInstance(App.getInstance().getApplicationContext()).getClients()) {
            client.close();
        }
        ClientManager.getInstance(App.getInstance().getApplicationContext()).clear();
        ClientManager.getInstance(App.getInstance().getApplicationContext()).release();
    }

    /**
     * 启动wk日志服务和日志服务
     */
    public static void startWkLogService() {
        // Analytics starts before the services. WkLogService starts first, then LogService without
        // a configuration request.
        WkAnalytics.start();
        Intent serviceIntent = new Intent(App.getInstance().getApplicationContext(), WkLogService.class);
        startServiceSafely(App.getInstance().getApplicationContext(), serviceIntent);
        startLogService();
    }

    /**
     * 获取设备信息
     *
     * @return 设备信息
     */
    public static String getDeviceInfoJson() {
        return new DeviceInfo(App.instance.getApplicationContext()).toJson().toString();
    }

    /**
     * 开始服务任务
     */
    public static void runServiceTask() {
        ServiceTask.run();
    }

    public static List<FeedbackAndReportResponse.FeedBackItemResponse> getFeedbackItems() {
        // Loads the file only while the cache is empty. Once filled, later calls return the cached
        // list without reading the file again.
        if (feedbackItems.isEmpty()) {
            File file = new File(PathConfig.baseDir + "feedback.json");
            if (file.exists()) {
                List<FeedbackAndReportResponse.FeedBackItemResponse> tempItems = new ArrayList<>();
                try {
                    // Any read or parse failure is swallowed and leaves tempItems as the empty
                    // list. Gson returns null for an empty file, which the null check below
                    // handles.
                    String json = FileUtil.readToString(file);
                    tempItems = GsonHolder.getInstance().getGson().fromJson(json,
                            new TypeToken<List<FeedbackAndReportResponse.FeedBackItemResponse>>() {
                            }.getType());
                } catch (Exception ignored) {

                }
                if (tempItems != null) {
                    feedbackItems.addAll(tempItems);
                }
            }
        }
        // Falls back to App's defaults when neither the cache nor the file supplied any items, so
        // the result is empty only if those defaults are empty too.
        if (feedbackItems.isEmpty()) {
            feedbackItems.addAll(App.defaultFeedBackItemResponseList);
        }
        return feedbackItems;
    }

    public static List<FeedbackAndReportResponse.ReprotItemResponse> getReportItems() {
        // Same lazy load from report.json with the same rules as getFeedbackItems: read only while
        // the cache is empty, failures swallowed, and App defaults as the fallback.
        if (reportItems.isEmpty()) {
            File file = new File(PathConfig.baseDir + "report.json");
            if (file.exists()) {
                List<FeedbackAndReportResponse.ReprotItemResponse> tempItems = new ArrayList<>();
                try {
                    String json = FileUtil.readToString(file);
                    tempItems = GsonHolder.getInstance().getGson().fromJson(json,
                            new TypeToken<List<FeedbackAndReportResponse.ReprotItemResponse>>() {
                            }.getType());
                } catch (Exception ignored) {

                }
                if (tempItems != null) {
                    reportItems.addAll(tempItems);
                }
            }
        }
        if (reportItems.isEmpty()) {
            reportItems.addAll(App.defaultReprotItemResponseList);
        }
        return reportItems;
    }

    public static native String a(Context context);

    public static boolean checkPermission(Context context, String permission) {
        boolean result = false;
        // Runtime permissions arrive with API 23, so from then on the result reflects whether the
        // user has granted the permission.
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                Class<?> clazz = Class.forName("android.content.Context");
                Method method = clazz.getMethod("checkSelfPermission", String.class);
                // Context.checkSelfPermission is called by reflection. Any reflective or
                // invocation failure counts as not granted.
                int rest = (Integer) method.invoke(context, permission);
                if (rest == PackageManager.PERMISSION_GRANTED) {
                    result = true;
                } else {
                    result = false;
                }
            } catch (Exception e) {
                result = false;
            }
        } else {
            // Below API 23, permissions are granted at install, so the package manager check
            // against this app's own package is used.
            PackageManager pm = context.getPackageManager();
            if (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                result = true;
            }
        }
        return result;
    }

    public static String getDeviceImei() {
        String deviceId = "";
        try {
            // Nothing is read until the user agreement has been shown, and the empty string is
            // returned before that.
            if (!isUserAgreementShown("启动面检查-")) {
                return "";
            }
            SharedPreferences sharedPreferences = getDeviceSharedPreferences(App.getInstance().getApplicationContext());
            if (sharedPreferences == null) {
                return "";
            }
            // A cached IMEI in the device_infos preferences is returned without touching
            // TelephonyManager again.
            deviceId = sharedPreferences.getString("device_imei", "");
            if (!TextUtils.isEmpty(deviceId)) {
                return deviceId;
            }

            // Without READ_PHONE_STATE the result is an empty string and nothing is cached.
            if (!checkPermission(App.getInstance().getApplicationContext(), Manifest.permission.READ_PHONE_STATE)) {
                return "";
            }
            TelephonyManager tm = (TelephonyManager) App.getInstance().getApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId may return null, and may throw SecurityException on newer Android
            // versions. The exception is caught by the Throwable handler, so deviceId keeps the
            // empty string read from preferences.
            deviceId = tm.getDeviceId();
            if (!TextUtils.isEmpty(deviceId)) {
                // Only a non-empty id is cached, so a failed lookup is retried on the next call.
                sharedPreferences.edit().putString("device_imei", deviceId).apply();
            }
        } catch (Throwable ignored) {

        }
        return deviceId;
    }

    public static String getLocalIpAddress() {
        try {
            // Walks every interface and every address on it, in the order the system lists them.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                    .hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
                        .hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Returns the first address that is neither loopback nor link-local. It may be
                    // IPv4 or IPv6, depending on that order.
                    if (!inetAddress.isLoopbackAddress() && (!inetAddress.isLinkLocalAddress())) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ignored) {

        }
        // Reached when no address qualifies or the interfaces cannot be listed, so callers must
        // handle null.
        return null;
    }

    public static void setWebViewUserAgent(String userAgent) {
        SPUtil.putString("webViewUserAgent", userAgent);
    }

    public static long getLimitFreeUserEndTime() {
        // The key is built per user, for example user id "42" gives "42_limitFreeUserEndTime". -1
        // means no end time has been stored.
        return SPUtil.getLong(UserUtil.getUserId() + "_limitFreeUserEndTime", -1L);
    }


}
