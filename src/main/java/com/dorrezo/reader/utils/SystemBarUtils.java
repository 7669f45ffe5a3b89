/*
 * Shows, hides and makes transparent the status and navigation bars of an Activity, and measures
 * them. Visibility changes go through addSystemUiFlags and clearSystemUiFlags, which read the
 * decor view's current system UI bits and set or clear only the given ones, so other flags
 * survive; both do nothing below KitKat. Bar heights come from platform dimens in the App
 * resources. The navigation bar counts as present only when the window manager reports one and
 * neither the navigation_gesture_on nor the force_fsg_nav_bar setting is on.
 */
package com.dorrezo.reader.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.dorrezo.reader.app.App;

import java.lang.reflect.Method;

/**
 * 文件描述:控制一些状态栏/导航栏显示隐藏等
 */

public class SystemBarUtils {

    /**
     * 显示导航栏
     */
    public static void showNavigationBar(Activity activity) {
        clearSystemUiFlags(activity, View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * 显示状态栏
     */
    public static void showStatusBar(Activity activity) {
        clearSystemUiFlags(activity, View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * 取消systemUI flags
     */
    public static void clearSystemUiFlags(Activity activity, int systemUiFlags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final View decor = activity.getWindow().getDecorView();
            int sysUiVis = decor.getSystemUiVisibility();
            // Example: clearing HIDE_NAVIGATION from HIDE_NAVIGATION | FULLSCREEN leaves
            // FULLSCREEN set.
            sysUiVis &= ~systemUiFlags;
            decor.setSystemUiVisibility(sysUiVis);
        }
    }

    /**
     * 设置状态栏透明，通常伴随着{@link View#setFitsSystemWindows(boolean)}
     */
    public static void setTransparentStatusBarFlag(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop the layout extends under the status bar, which is coloured
            // transparent; KitKat lacks setStatusBarColor, so the translucent-status window flag
            // is used instead.
            setLayoutFullscreen(activity);
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            activity.getWindow().setAttributes(params);
        }
    }

    /**
     * 布局延伸到状态栏下方
     */
    public static void setLayoutFullscreen(Activity activity) {
        // LAYOUT_STABLE keeps insets constant as bars show and hide; LAYOUT_FULLSCREEN draws
        // content under the status bar without hiding it.
        int visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        addSystemUiFlags(activity, visibility);
    }


    /**
     * 隐藏状态栏（粘性沉浸）
     */
    public static void setImmersiveLayout(Activity activity) {
        int visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // FULLSCREEN hides the status bar; with IMMERSIVE_STICKY an edge swipe shows it briefly
        // and it hides again by itself.
        addSystemUiFlags(activity, visibility);
    }


    /**
     * 隐藏导航栏（粘性沉浸）
     */
    public static void setImmersiveMode(Activity activity) {
        int visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // LAYOUT_HIDE_NAVIGATION lays content out as if the navigation bar were gone, so the
        // layout does not jump when HIDE_NAVIGATION takes effect.
        addSystemUiFlags(activity, visibility);
    }

    /**
     * 添加systemUI flags
     */
    public static void addSystemUiFlags(Activity activity, int systemUiFlags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final View decor = activity.getWindow().getDecorView();
            int sysUiVis = decor.getSystemUiVisibility();
            sysUiVis |= systemUiFlags;
            decor.setSystemUiVisibility(sysUiVis);
        }
    }


    /**
     * 判断屏幕上是否有导航栏，开启手势导航或强制全面屏手势时视为没有
     */
    public static boolean hasNavigationBarOnScreen() {
        boolean hasNavigationBar = false;
        try {
            // WindowManagerGlobal is a hidden framework class reached by reflection; any failure
            // is printed and leaves hasNavigationBar false.
            Class c = Class.forName("android.view.WindowManagerGlobal");
            Method m = c.getDeclaredMethod("getWindowManagerService");
            m.setAccessible(true);
            Object windowManagerService = m.invoke(null);
            Method hasNavigationBarM = windowManagerService.getClass().getDeclaredMethod("hasNavigationBar");
            hasNavigationBarM.setAccessible(true);
            hasNavigationBar = (boolean) hasNavigationBarM.invoke(windowManagerService);
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean gestureNav = isGestureNavigationEnabled(App.getInstance().getApplicationContext());
        boolean forceNav = hasForceNavigationBar(App.getInstance().getApplicationContext());

        // Example: a bar reported by the window manager with navigation_gesture_on set to 1 still
        // returns false.
        return hasNavigationBar && !gestureNav && !forceNav;
    }

    /**
     * 获取导航栏高度，屏幕上没有导航栏时返回0
     */
    public static int getNavigationBarHeight() {
        int navigationHeight = 0;
        Resources resources = App.getInstance().getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // Zero is returned when the dimen is absent or the bar is judged absent.
        if (id > 0 && hasNavigationBarOnScreen()) {
            navigationHeight = resources.getDimensionPixelSize(id);
        }
        return navigationHeight;
    }

    public static boolean hasForceNavigationBar(Context context) {
        boolean hasForce = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Without a default, getInt throws SettingNotFoundException for a missing key,
                // which is caught here and gives false; below API 17 the setting is not read.
                int forceNavigationBar = Settings.Global.getInt(context.getContentResolver(), "force_fsg_nav_bar");
                hasForce = forceNavigationBar != 0;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        return hasForce;
    }

    /**
     * 判断是否开启手势导航
     */
    public static boolean isGestureNavigationEnabled(Context context) {
        // The default is 0, so a missing key reads as gesture navigation off.
        return (Settings.Secure.getInt(context.getContentResolver(),
                "navigation_gesture_on", 0) != 0);
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight() {
        Resources resources = App.getInstance().getResources();
        // Returns the platform dimen whether the status bar is currently shown or hidden.
        return resources.getDimensionPixelSize(
                resources.getIdentifier("status_bar_height", "dimen", "android"));
    }
}
