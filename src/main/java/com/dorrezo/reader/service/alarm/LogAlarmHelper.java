/*
 * Cancels the alarm that broadcasts to LogAlarmReceiver, building the matching PendingIntent from
 * the App application context.
 */
package com.dorrezo.reader.service.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dorrezo.reader.app.App;
import com.dorrezo.reader.service.LogAlarmReceiver;

public class LogAlarmHelper {

    public static void cancelLogAlarm() {
        AlarmManager alarmManager = (AlarmManager) App.getInstance().getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(App.getInstance().getApplicationContext(), LogAlarmReceiver.class);
        // AlarmManager.cancel only removes alarms whose PendingIntent matches this one, so request
        // code 0 and this receiver intent must match the ones the alarm was scheduled with.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(App.getInstance().getApplicationContext(), 0, i, 0);
        alarmManager.cancel(pendingIntent);
    }
}
