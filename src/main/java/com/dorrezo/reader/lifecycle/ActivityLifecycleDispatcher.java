/*
 * Forwards each framework activity lifecycle callback, unchanged and with the same arguments, to
 * the shared ActivityMonitor singleton, so that monitor becomes the single point where lifecycle
 * events are handled.
 */
package com.dorrezo.reader.lifecycle;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Application.ActivityLifecycleCallbacks exists only from API level 14, so this class may only be
 * registered on devices at that level or higher.
 */
@TargetApi(14)
public class ActivityLifecycleDispatcher implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ActivityMonitor.getInstance().onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ActivityMonitor.getInstance().onActivityDestroyed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ActivityMonitor.getInstance().onActivityPaused(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ActivityMonitor.getInstance().onActivityResumed(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        ActivityMonitor.getInstance().onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ActivityMonitor.getInstance().onActivityStarted(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        ActivityMonitor.getInstance().onActivityStopped(activity);
    }
}
