package com.dorrezo.reader.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;

public class NotifyPermissionUtils {

    /** Whether the user lets this app post notifications (its switch in the system settings). */
    public static boolean isNotifyEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** From API 33 posting also needs the runtime permission; before, the switch is all. */
    public static boolean isNotifyAppPermissionGranted(Context context) {
        if (Build.VERSION.SDK_INT >= 33) {
            return context.checkSelfPermission("android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED;
        }
        return isNotifyEnabled(context);
    }
}
