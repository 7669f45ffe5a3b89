/*
 * Extends the framework Instrumentation so that each activity lifecycle call is first carried out
 * normally by the superclass and then reported to the ActivityMonitor singleton.
 * ActivityMonitor.hookInstrumentation installs an instance of it into the running ActivityThread.
 */
package com.dorrezo.reader.lifecycle;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Bundle;

public class InstrumentationHook extends Instrumentation {
    /**
     * The superclass runs first, so the activity's own onCreate has finished before the monitor
     * and its listeners see it.
     */
    public void callActivityOnCreate(Activity activity, Bundle icicle) {
        super.callActivityOnCreate(activity, icicle);
        com.dorrezo.reader.lifecycle.ActivityMonitor.getInstance().onActivityCreated(activity, icicle);
    }

    public void callActivityOnDestroy(Activity activity) {
        super.callActivityOnDestroy(activity);
        com.dorrezo.reader.lifecycle.ActivityMonitor.getInstance().onActivityDestroyed(activity);
    }

    public void callActivityOnPause(Activity activity) {
        super.callActivityOnPause(activity);
        com.dorrezo.reader.lifecycle.ActivityMonitor.getInstance().onActivityPaused(activity);
    }

    /**
     * The bundle being restored is passed to the monitor's save-instance-state callback, so
     * listeners get restores through that same method.
     */
    public void callActivityOnRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        super.callActivityOnRestoreInstanceState(activity, savedInstanceState);
        com.dorrezo.reader.lifecycle.ActivityMonitor.getInstance().onActivitySaveInstanceState(activity, savedInstanceState);
    }

    public void callActivityOnResume(Activity activity) {
        super.callActivityOnResume(activity);
        com.dorrezo.reader.lifecycle.ActivityMonitor.getInstance().onActivityResumed(activity);
    }

    public void callActivityOnStart(Activity activity) {
        super.callActivityOnStart(activity);
        com.dorrezo.reader.lifecycle.ActivityMonitor.getInstance().onActivityStarted(activity);
    }

    public void callActivityOnStop(Activity activity) {
        super.callActivityOnStop(activity);
        com.dorrezo.reader.lifecycle.ActivityMonitor.getInstance().onActivityStopped(activity);
    }
}
