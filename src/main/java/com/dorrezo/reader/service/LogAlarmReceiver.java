/*
 * On every broadcast it receives, starts LogService with requestConfApi false, so only the log
 * upload runs and the config request is skipped.
 */
package com.dorrezo.reader.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorrezo.reader.utils.DeviceUtils;

public class LogAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent(context, LogService.class);
        i.putExtra("requestConfApi", false);
        DeviceUtils.startServiceSafely(context, i);
    }
}
