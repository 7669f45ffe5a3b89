/*
 * Colours the status bar in ways that depend on the API level. From API 21 the window paints the
 * bar itself, in a colour darkened by blendColorWithAlpha. On API 19–20 the bar is made
 * translucent and a StatusBarView as tall as the bar is appended to the decor view, and the
 * content's first child is made to fit system windows so it starts below the bar. The translucent
 * modes also place a black mask view as the content frame's second child. Icon colour is switched
 * through SYSTEM_UI_FLAG_LIGHT_STATUS_BAR from API 23, and several public methods only forward to
 * others.
 */
package com.dorrezo.reader.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class StatusBarUtils {

    /**
     * 添加一个黑色的阴影
     */
    private static void addStatusBarMask(Activity activity, int mask) {
        // The content frame needs its first child (the layout from setContentView) in place,
        // because the mask is looked for at index 1.
        ViewGroup mContentView = (ViewGroup) activity.findViewById(android.R.id.content);
        View view = null;
        // getChildAt returns null past the last child. A second call therefore recolours whatever
        // view already sits at index 1 instead of stacking another mask.
        if ((view = mContentView.getChildAt(1)) != null) {
            view.setBackgroundColor(Color.argb(mask, 0, 0, 0));
            return;
        }
        view = createAlphaStatusBarView(activity, mask);
        // Appended after the layout, so it lands at index 1 and is found again on the next call.
        mContentView.addView(view);
    }

    /**
     * 删除状态栏假View
     */
    @TargetApi(19)
    private static void removeStatusBarView(Activity activity) {
        // 移除半透明矩形,以免叠加
        ViewGroup window = (ViewGroup) activity.getWindow().getDecorView();
        int childs = window.getChildCount();
        // A fake bar is recognised only as the decor view's last child being a StatusBarView.
        // Anything added to the decor after it hides it from this check.
        if (childs > 0 && (window.getChildAt(childs - 1) instanceof StatusBarView)) {
            window.removeViewAt(childs - 1);
            // The padding that fitsSystemWindows gave the content's first child is cleared, so the
            // layout goes back up to the top edge.
            ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
            ((ViewGroup) contentView.getChildAt(0)).setPadding(0, 0, 0, 0);
        }
    }

    /**
     * 创建一个假的状态栏View
     */
    private static StatusBarView createStatusBarView(Activity mActivity, @ColorInt int statusBarColor, int alpha) {
        // 绘制一个和状态栏一样高的矩形
        StatusBarView statusBarView = new StatusBarView(mActivity);
        // Full width and exactly the system status bar height, so the view covers the translucent
        // bar.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                getStatusBarHeight(mActivity));
        statusBarView.setLayoutParams(params);
        // The colour is darkened by alpha but kept opaque, matching what API 21 and up gets from
        // setStatusBarColor.
        statusBarView.setBackgroundColor(blendColorWithAlpha(statusBarColor, alpha));
        return statusBarView;
    }

    private static StatusBarView createAlphaStatusBarView(Activity mActivity, int alpha) {
        // 绘制一个和状态栏一样高的矩形
        StatusBarView statusBarView = new StatusBarView(mActivity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                getStatusBarHeight(mActivity));
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
        return statusBarView;
    }


    /**
     * 获取状态栏高度
     *
     * @param context context
     * @return 状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        // 获得状态栏高度
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The height is looked up by name in the android package and returned in pixels for the
        // current density.
        return context.getResources().getDimensionPixelSize(resourceId);
    }

    /**
     * WithAlpha 0-255（完全透明-完全不透明）
     */
    public static void setStatusBarColor2(Activity activity, @ColorInt int statusColor) {
        // 112 of 255 scales each channel by about 0.56.
        setStatusBarColorWithAlpha(activity, statusColor, 112);
    }

    /**
     * @param activity    activity
     * @param statusColor color
     * @param alpha       0-255（完全透明-完全不透明）
     */
    public static void setStatusBarColorWithAlpha(Activity activity, @ColorInt int statusColor, int alpha) {
        final int API = Build.VERSION.SDK_INT;
        // From API 21 the window draws the bar, and the translucent flag has to be cleared or
        // setStatusBarColor would not show.
        if (API >= Build.VERSION_CODES.LOLLIPOP) {
            //由窗口绘制系统栏背景
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //清除透明状态栏
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().setStatusBarColor(blendColorWithAlpha(statusColor, alpha));
        } else if (API >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup window = (ViewGroup) activity.getWindow().getDecorView();
            int childs = window.getChildCount();
            // Reuses an existing fake bar, so repeated calls only recolour it instead of adding
            // another one.
            if (childs > 0 && (window.getChildAt(childs - 1) instanceof StatusBarView)) {
                window.getChildAt(childs - 1).setBackgroundColor(blendColorWithAlpha(statusColor, alpha));
            } else {
                window.addView(createStatusBarView(activity, statusColor, alpha));
            }
            // Without this the layout would draw under the translucent bar and the fake bar.
            fitContentUnderStatusBar(activity);
        }
    }

    //view需要预留出状态栏位置,防止StatusBarView顶部全屏
    private static void fitContentUnderStatusBar(Activity mActivity) {
        ViewGroup contentView = (ViewGroup) mActivity.findViewById(android.R.id.content);
        // Assumes the content's first child is a ViewGroup; another root type fails the cast.
        ViewGroup mContentChild = ((ViewGroup) contentView.getChildAt(0));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // fitsSystemWindows pads this view by the system insets, which moves its children
            // below the bar.
            mContentChild.setFitsSystemWindows(true);
        }
        mContentChild.setClipToPadding(true);
    }

    /**
     * 透明状态栏并添加黑色掩膜
     *
     * @param activity activity
     * @param alpha    0-255（透明-不透明）
     */
    public static void setStatusBarAlphaTranslucent(Activity activity, int alpha) {
        final int API = Build.VERSION.SDK_INT;
        if (API < 19) {
            return;
        }
        // Transparency and fitting come first, so the mask added next sits over an already cleared
        // bar.
        setTranslucentStatusBar(activity);
        addStatusBarMask(activity, alpha);
    }

    /**
     * 透明状态栏，并且高度沉浸
     * <p>
     * 全透明fitsSystemWindows 需要特殊处理
     *
     * @param activity       activity
     * @param alpha          0-255（透明-不透明）
     * @param contentLayoutId 需要留出状态栏高度的View
     */
    public static void setTransparentStatusBarWithAlpha(Activity activity, int alpha, View contentLayoutId) {
        final int API = Build.VERSION.SDK_INT;
        if (API < 19) {
            return;
        } else if (API >= 21) {
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            // LAYOUT_FULLSCREEN lets content draw under the bar; LAYOUT_STABLE keeps the insets
            // from changing when system bars show or hide.
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        addStatusBarMask(activity, alpha);
        View view = contentLayoutId;
        // Only on API 21 and up does the given view get pushed down by the bar height. Its layout
        // params must be MarginLayoutParams, and its other margins are set to 0.
        if (view != null && API >= 21) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(0, getStatusBarHeight(activity), 0, 0);
        }
    }


    /**
     * 透明状态栏，4.4 上另外移除假状态栏View
     *
     * @param activity activity
     * @param alpha    alpha
     * @param view     view
     */
    public static void setTransparentStatusBarWithAlphaCompat(Activity activity, int alpha, View view) {
        setTransparentStatusBarWithAlpha(activity, alpha, view);
        int API = Build.VERSION.SDK_INT;
        // On 19–20 this removes a decor-level fake bar left by setStatusBarColorWithAlpha, which
        // would otherwise cover the transparent bar.
        if (API >= Build.VERSION_CODES.KITKAT && API < Build.VERSION_CODES.LOLLIPOP) {
            removeStatusBarView(activity);
        }
    }

    /**
     * 全透明StatusBar
     *
     * @param activity activity
     */
    public static void setTranslucentStatusBar(Activity activity) {
        final int API = Build.VERSION.SDK_INT;
        if (API < 19) {
            return;
        }
        setTransparentStatusBar(activity);
        fitContentUnderStatusBar(activity);
    }

    /**
     * 全透明StatusBar
     *
     * @param activity activity
     */
    public static void setTransparentStatusBarForView(Activity activity, View view) {
        // Alpha 0 makes the mask fully clear, so the content shows through the bar.
        setTransparentStatusBarWithAlpha(activity, 0, view);
    }

    /**
     * Transparent 兼容处理
     *
     * @param activity activity
     */
    public static void setTransparentStatusBarForViewCompat(Activity activity, View view) {
        setTransparentStatusBarWithAlphaCompat(activity, 0, view);
    }

    /**
     * 全透明状态栏
     *
     * @param activity activity
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setTransparentStatusBar(Activity activity) {
        // Same flag handling as the API 21 branch of setStatusBarColorWithAlpha, but with a fully
        // transparent colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //由窗口绘制系统栏背景
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //清除透明状态栏
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 将ColorInt按alpha变暗，结果不透明
     * alpha: 0~255 (颜色不变~纯黑)
     *
     * @param color color
     * @param alpha alpha
     */
    private static int blendColorWithAlpha(@ColorInt int color, int alpha) {
        // a is the fraction of each channel that is kept: alpha 0 leaves the colour unchanged and
        // alpha 255 gives black.
        float a = 1 - alpha / 255f;
        // Shifts bind tighter than &, so each channel is extracted before masking. The input's own
        // alpha byte is ignored.
        int red = color >> 16 & 0xff;
        int green = color >> 8 & 0xff;
        int blue = color & 0xff;
        // Rounds to nearest, for example red 200 with alpha 51: a = 0.8, 200 × 0.8 + 0.5 = 160.5,
        // giving 160.
        red = (int) (red * a + 0.5);
        green = (int) (green * a + 0.5);
        blue = (int) (blue * a + 0.5);
        // The alpha byte is always 0xff, so the result is opaque.
        return 0xff << 24 | red << 16 | green << 8 | blue;
    }

    /** Dark status bar icons, for light title bars (API 23 and up). */
    public static void setStatusBarLightMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            // OR keeps the other system UI flags already set on the decor view.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Same as setStatusBarLightMode.
     */
    public static void setLightStatusBar(Activity activity) {
        setStatusBarLightMode(activity);
    }

    public static void applyStatusBarTheme(Activity activity) {
        setStatusBarLightMode(activity);
    }

    /** Light status bar icons again. */
    public static void setStatusBarDarkMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            // AND-NOT clears only the light-icon flag and leaves the others.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Same as setStatusBarDarkMode.
     */
    public static void setDarkStatusBar(Activity activity) {
        setStatusBarDarkMode(activity);
    }

    /** Below API 23 the icons stay white, so a light title bar gets a darkened bar behind them. */
    public static void setStatusBarColorCompat(Activity activity) {
        // White through alpha 112 gives 255 × (1 − 112/255) + 0.5 = 143.5, so the bar becomes
        // opaque grey 0xFF8F8F8F on 21+.
        setStatusBarColor2(activity, Color.WHITE);
    }

    /**
     * Same as setStatusBarColorCompat.
     */
    public static void applyStatusBarThemeCompat(Activity activity) {
        setStatusBarColorCompat(activity);
    }

    /**
     * Same as setTranslucentStatusBar, which also fits the content below the bar.
     */
    public static void setTranslucent(Activity activity) {
        setTranslucentStatusBar(activity);
    }

    /** Window flags only: BaseLoginActivity calls this before its content view is set. */
    public static void setTranslucentStatus(Activity activity) {
        setTransparentStatusBar(activity);
    }
}
