/*
 * Counts the app's started activities and notifies listeners only when that count moves from zero
 * to one or from one to zero. getInstance creates the single tracker and registers it with the
 * Application once; listeners are added afterwards and kept in a copy-on-write list, so a callback
 * may add or remove a listener while the loop runs.
 */
package com.dorrezo.reader.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Tells listeners when the app's last screen leaves the foreground and when one comes back. */
public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {

    public interface ForegroundListener {
        void onBecameForeground(Activity activity);

        void onBecameBackground(Activity activity);
    }

    private static ForegroundTracker instance;
    private final List<ForegroundListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Activities between onActivityStarted and onActivityStopped; when the next screen starts
     * before the previous one stops, the count goes 1, 2, 1, so no background event fires during
     * the switch.
     */
    private int startedCount;

    /**
     * Only the first call registers with an Application; the argument of later calls is ignored.
     */
    public static synchronized ForegroundTracker getInstance(Application application) {
        if (instance == null) {
            instance = new ForegroundTracker();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public void addListener(ForegroundListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ForegroundListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedCount++ == 0) {
            for (ForegroundListener l : listeners) {
                l.onBecameForeground(activity);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count at zero when a stop arrives without a matching start, such as
        // for an activity started before registration.
        if (startedCount > 0 && --startedCount == 0) {
            for (ForegroundListener l : listeners) {
                l.onBecameBackground(activity);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
