// Stand-in for the WiFi-key sign-in SDK (com.elbebex.sdk; no registry serves it, and the in-tree
// copy holds only its H5 authorisation view and upgrade screens): makes the app-to-app API and
// the H5 authorisation view.
package com.elbebex.sdk.openapi;

import android.content.Context;

/**
 * Entry point of the WiFi-key sign-in SDK: the app-to-app API and the H5 authorisation view.
 */
public final class AuthApiFactory {
  public static AuthApi createApi(Context context) {
    return new AuthApi(context);
  }

  public static WkH5AuthorView createAuthorView(Context context) {
    return new WkH5AuthorView(context);
  }
}
