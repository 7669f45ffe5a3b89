// Stand-in for the WiFi-key sign-in SDK (com.elbebex.sdk; no registry serves it, and the in-tree
// copy holds only its H5 authorisation view and upgrade screens): the device id the H5 page asks
// for.
package com.elbebex.sdk.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * The device id the authorisation page asks for ("dhid"), in two halves: taken from ANDROID_ID.
 */
public final class DeviceUtils {
  private static String deviceId(Context context) {
    String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    return id == null ? "" : id;
  }

  public static String getDhidPrefix(Context context) {
    String id = deviceId(context);
    return id.substring(0, id.length() / 2);
  }

  public static String getDhidSuffix(Context context) {
    String id = deviceId(context);
    return id.substring(id.length() / 2);
  }
}
