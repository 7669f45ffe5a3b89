/*
 * Process-wide singleton that reports device details: build fields, a permission check,
 * android_id, a persistent unique id, screen size and language. Methods needing a Context read the
 * static AnswerTracker.sContext, so it must be set first; getAndroidId and getScreenSize return an
 * empty string while it is null, and getUniqueId delegates to DeviceId and caches the result here.
 */
package info.calvalio.wkanswerlibrary.uitls;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.lang.reflect.Method;

import app.answer.track.AnswerTracker;

/**
 * 设备信息
 */
public class DeviceInfo {


    /**
     * 单例
     */
    private static final DeviceInfo INSTANCE = new DeviceInfo();

    /**
     * 默认OS版本
     */
    public String osVersion = Build.VERSION.RELEASE;

    /**
     * 默认Brand
     */
    public String brand = Build.BRAND;

    /**
     * 默认Model
     */
    public String model = Build.MODEL;

    private String cachedUniqueId;


    private DeviceInfo() {

    }

    /**
     * 单例
     */
    public static DeviceInfo getInstance() {

        return INSTANCE;
    }


    /**
     * 是否有权限
     */
    public boolean hasPermission(Context context, String permission) {

        // From API 23 calls Context.checkSelfPermission reflectively; any reflection or invocation
        // failure reports the permission as missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            try {
                Class<?> contextCompat = Class.forName("android.content.Context");
                Method checkSelfPermission = contextCompat.getMethod("checkSelfPermission", String.class);
                int result = (Integer) checkSelfPermission.invoke(context, permission);
                return result == PackageManager.PERMISSION_GRANTED;
            } catch (Exception e) {
                return false;
            }
        } else {

            // Before API 23 asks PackageManager whether this package holds the permission.
            PackageManager pm = context.getPackageManager();

            int result = pm.checkPermission(permission, context.getPackageName());

            return result == PackageManager.PERMISSION_GRANTED;
        }

    }


    /**
     * 获取android_id，优先读取缓存
     */
    public String getAndroidId() {

        if (AnswerTracker.sContext == null || AnswerTracker.sContext.getApplicationContext() == null)
            return "";

        String aid;

        SharedPreferences settings = AnswerTracker.sContext.getApplicationContext().getSharedPreferences("device_id.xml", Context.MODE_PRIVATE);
        // Shares the "android_id" key in device_id.xml with DeviceId, so whichever reads Settings
        // first fills the cache for the other.
        aid = settings.getString("android_id", null);

        if (TextUtils.isEmpty(aid)) {
            aid = Settings.Secure.getString(
                    AnswerTracker.sContext.getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            if (!TextUtils.isEmpty(aid))
                settings.edit().putString("android_id", aid).apply();
        }

        // May be empty or null when neither the cache nor Settings.Secure has a value.
        return aid;
    }


    /**
     * 获取由 DeviceId 生成的设备唯一id，并缓存
     */
    public String getUniqueId() {

        if (TextUtils.isEmpty(cachedUniqueId)) {

            // Needs AnswerTracker.sContext set, unlike the other getters, which check it; the UUID
            // string is cached so DeviceId is built once per instance.
            cachedUniqueId = new DeviceId(AnswerTracker.sContext.getApplicationContext()).getUuid().toString();

        }

        return cachedUniqueId;
    }


    /**
     * 获取屏幕尺寸（高x宽）
     */
    public String getScreenSize() {

        if (AnswerTracker.sContext == null) {

            return "";
        }
        WindowManager wm = (WindowManager) AnswerTracker.sContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        // Height comes first, so a display 1080 wide and 1920 tall gives "1920x1080".
        return dm.heightPixels + "x" + dm.widthPixels;
    }


    /**
     * 获取语言
     */
    public String getLanguage2() {

        return java.util.Locale.getDefault().getLanguage();
    }


}
