package com.dorrezo.m.swipebacklib;

import android.app.Activity;
import android.app.ActivityOptions;
import android.os.Build;

import java.lang.reflect.Method;

public class SwipeBackUtils {

    /**
     * Makes the window translucent (hidden Activity.convertToTranslucent), so the screen below shows
     * while this one slides away. Where the platform refuses, the window stays as it is.
     */
    public static void convertActivityToTranslucent(Activity activity) {
        try {
            Class<?> listener = null;
            for (Class<?> c : Activity.class.getDeclaredClasses()) {
                if (c.getSimpleName().contains("TranslucentConversionListener")) {
                    listener = c;
                }
            }
            if (Build.VERSION.SDK_INT >= 21) {
                Method m = Activity.class.getDeclaredMethod("convertToTranslucent", listener, ActivityOptions.class);
                m.setAccessible(true);
                m.invoke(activity, null, null);
            } else {
                Method m = Activity.class.getDeclaredMethod("convertToTranslucent", listener);
                m.setAccessible(true);
                m.invoke(activity, new Object[]{null});
            }
        } catch (Throwable ignored) {
        }
    }
}
