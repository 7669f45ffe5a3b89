// Stand-in for the WiFi-key sign-in SDK (com.elbebex.sdk; no registry serves it, and the in-tree
// copy holds only its H5 authorisation view and upgrade screens): starts an activity, shows a
// toast.
package com.elbebex.sdk.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public final class UIUtils {
  /** Starts the activity; returns false when nothing handles the intent. */
  public static boolean startActivity(Context context, Intent intent) {
    try {
      context.startActivity(intent);
      return true;
    } catch (ActivityNotFoundException e) {
      return false;
    }
  }

  public static void toast(Context context, String text) {
    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
  }
}
