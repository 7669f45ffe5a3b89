/*
 * Sends the user to this app's details page in the system settings, built from the activity's
 * package name, and falls back to the general settings screen when no activity handles that page.
 */
package com.dorrezo.reader.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/** Opens the system page of this app's permissions, where the user grants or revokes them. */
public class PermissionSettingsHelper {
    private final Activity activity;

    public PermissionSettingsHelper(Activity activity) {
        this.activity = activity;
    }

    public void openPermissionSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // This second start is not inside the try, so a device without a general settings
            // screen throws to the caller.
            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }
}
