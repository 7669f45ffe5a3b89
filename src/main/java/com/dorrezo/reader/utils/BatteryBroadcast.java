/*
 * Handles only battery-changed broadcasts and stores the level divided by its scale.
 */
package com.dorrezo.reader.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/** Keeps the battery level (0..1) in the "Battery" preference, which the reader's page footer draws. */
public class BatteryBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            return;
        }
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // A missing level gives -1 and is skipped, as is a zero scale; level 45 with scale 50
        // stores 0.9.
        if (level >= 0 && scale > 0) {
            PrefsUtils.putFloat(context, "Battery", level / (float) scale);
        }
    }
}
