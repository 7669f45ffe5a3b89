/*
 * Tracks activity lifecycle for the whole app through one eagerly created singleton. Events reach
 * it either from ActivityLifecycleDispatcher or, after hookInstrumentation(), from
 * InstrumentationHook. Each event is first passed to every registered listener, then the monitor
 * updates its own state. That state is a live-activity counter and the most recent foreground
 * activity. On resume it also logs a page view and handles the return from background using flags
 * and times held on the App object.
 */
package com.dorrezo.reader.lifecycle;

import android.app.Activity;
import android.os.Bundle;

import com.dorrezo.reader.app.App;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.UserSessionUtils;

import app.analytics.DeviceInfo;
import app.analytics.EventLogger;
import app.answer.track.AnswerTracker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ActivityMonitor implements ActivityCallback {
    /**
     * Set on both create and resume, so it holds the activity most recently created or resumed. It
     * is null only after that same activity is destroyed.
     */
    public Activity currentActivity;
    /**
     * Incremented on create and decremented on destroy, so it counts activities not yet destroyed;
     * for example, two creates and one destroy leave 1.
     */
    int activityCount;
    /**
     * Every lifecycle event is passed to each listener in insertion order, before the monitor
     * updates its own fields.
     */
    List<ActivityCallback> listeners = new ArrayList<ActivityCallback>();
    private static ActivityMonitor instance = new ActivityMonitor();

    private ActivityMonitor() {
    }

    public static ActivityMonitor getInstance() {
        return instance;
    }

    public int getActivityCount() {
        return activityCount;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    // Replaces the Instrumentation of the current ActivityThread so activity lifecycle calls are forwarded here.
    public void hookInstrumentation() {
        // Reflection swaps the ActivityThread's mInstrumentation for an InstrumentationHook, so
        // activity callbacks from then on are forwarded here. Any failure, such as a missing class
        // or field, is only printed and leaves the framework instrumentation in place.
        try {
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getDeclaredMethod("currentActivityThread")
                    .invoke(null);
            Field mInstrumentationField = activityThreadClass.getDeclaredField("mInstrumentation");
            mInstrumentationField.setAccessible(true);
            InstrumentationHook hook = new InstrumentationHook();
            mInstrumentationField.set(activityThread, hook);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the background flag from App rather than deriving it from activityCount.
     */
    public boolean isInBackground() {
        App app = (App) App.getInstance();
        return app.isBackGround;
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        for (ActivityCallback listener : listeners) {
            listener.onActivityCreated(activity, savedInstanceState);
        }
        activityCount++;
        currentActivity = activity;
        // Opening the splash screen resets the launch time, stored in whole seconds: 5,999 ms
        // since the epoch becomes 5.
        if(activity.getComponentName().getClassName().equals("com.dorrezo.reader.ui.splash.SplashActivity")){
            App app = (App) App.getInstance();
            app.launchAppTime = System.currentTimeMillis()/1000;
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (ActivityCallback listener : listeners) {
            listener.onActivityDestroyed(activity);
        }
        activityCount--;
        // Cleared only when the destroyed activity is the current one.
        if (currentActivity == activity) {
            currentActivity = null;
        }
        if(activityCount==0){
            if(activity.getLocalClassName().equals("ui.read.ReadPageActivity")){
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (ActivityCallback listener : listeners) {
            listener.onActivityPaused(activity);
        }
    }


    @Override
    public void onActivityResumed(Activity activity) {
        for (ActivityCallback listener : listeners) {
            listener.onActivityResumed(activity);
        }

        // Assigned before the early return below, so the splash screen still becomes current even
        // when page logging is skipped.
        currentActivity = activity;
        String currentActivityName = activity.getComponentName().getClassName();
        // Until the user agreement is accepted, resuming the splash screen skips page-view logging
        // and the return-from-background handling below.
        if ("com.dorrezo.reader.ui.splash.SplashActivity".equals(currentActivityName)) {
            if (!DeviceUtils.isUserAgreementAccepted("启动面检查-")) {
                return;
            }
        }
        DeviceInfo device = App.getZLAnswerDevice();
        // A configuration request goes out only when the page view was logged and the logger
        // reports that the log at App.getLogPath() should be uploaded.
        if (EventLogger.getInstance().logPageView(device, currentActivityName, "", "native", UserSessionUtils.getUserId(),NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()), DeviceUtils.getClientIp(), App.getZlAnswerAppInfo())
                && EventLogger.getInstance().shouldUpload(App.getLogPath())) {
            DeviceUtils.requestConfApiSilently();
        }
        App app = (App) App.getInstance();
        // The flag is cleared before tracking, so only the first resume after going to background
        // logs a resume event and resets the launch time.
        if(app.isBackGround){
            app.isBackGround =false;
            AnswerTracker.trackTrace("zlr570102", "zlr5701", "", DeviceUtils.getDefaultTab());
            app.launchAppTime = System.currentTimeMillis()/1000;
            EventLogger.getInstance().logResume(App.getZLAnswerDevice(), UserSessionUtils.getUserId(),NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()), DeviceUtils.getClientIp(),App.getZlAnswerAppInfo(),"");
        }


    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        for (ActivityCallback listener : listeners) {
            listener.onActivitySaveInstanceState(activity, outState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (ActivityCallback listener : listeners) {
            listener.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (ActivityCallback listener : listeners) {
            listener.onActivityStopped(activity);
        }
    }
}
