package com.dorrezo.reader.lifecycle;

import android.app.Activity;
import android.os.Bundle;

/** The activity lifecycle events that ActivityMonitor receives and passes on to its listeners. */
public interface ActivityCallback {
    void onActivityCreated(Activity activity, Bundle savedInstanceState);

    void onActivityStarted(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityStopped(Activity activity);

    void onActivitySaveInstanceState(Activity activity, Bundle outState);

    void onActivityDestroyed(Activity activity);
}
