/*
 * Sets the current activity window's brightness from a 0–255 value by scaling it to the window's
 * 0–1 range; any error is only printed.
 */
package com.dorrezo.reader.utils;

import android.app.Activity;
import android.view.WindowManager;

public class BrightnessUtils
{
    /**
     * 设置阅读器的亮度
     *
     * @param activity   当前阅读器的上下文
     * @param brightness -1代表获取APP默认亮度值，0-255之间的数字代表的是有效的亮度值
     */
    public static void setScreenBrightness(Activity activity, int brightness)
    {
        try
        {
            //获取窗口属性
            WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
            //该数值为0-1
            float f = 1f / 255f;

            // For example, 255 gives 1.0 and 128 gives about 0.502, while -1 gives a small
            // negative value, which the window treats as using the preferred brightness.
            layoutParams.screenBrightness = (Float.valueOf(brightness)) * f;

            //受影响范围：使用getWindow()的Activity对应的Window
            activity.getWindow().setAttributes(layoutParams);
        }
        catch(Exception e)
        {
            e.printStackTrace();

        }
    }

}
