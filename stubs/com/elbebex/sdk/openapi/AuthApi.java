// Stand-in for the WiFi-key sign-in SDK (com.elbebex.sdk; no registry serves it, and the in-tree
// copy holds only its H5 authorisation view and upgrade screens): tells whether the WiFi-key app
// is installed; a request sent to it ends as backed out.
package com.elbebex.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Sign-in through the installed WiFi-key app. No such app can answer here, so a request ends as
 * one the user backed out of: nothing is signed in.
 */
public class AuthApi {
  static final String WIFI_KEY_PACKAGE = "com.snda.wifilocating";
  private Context context;

  AuthApi(Context context) {
    this.context = context.getApplicationContext();
  }

  public boolean isAppInstalled() {
    if (context == null) {
      return false;
    }
    try {
      context.getPackageManager().getPackageInfo(WIFI_KEY_PACKAGE, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  /** Returns whether the request was handed to the WiFi-key app; the user backs out, so never. */
  public boolean sendAuthRequest(AuthParams params) {
    return false;
  }

  public void release() {
    context = null;
  }
}
