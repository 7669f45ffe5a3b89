// Stand-in for the WiFi-key sign-in SDK (com.elbebex.sdk; no registry serves it, and the in-tree
// copy holds only its H5 authorisation view and upgrade screens): the names of the H5 page's
// analytics events.
package com.elbebex.sdk.app;

/**
 * Names of the analytics events of the H5 authorisation page.
 */
public final class EventIds {
  public static final String H5_AUTH_SHOW = "h5_auth_show";
  public static final String H5_AUTH_LOGIN_SUCCESS = "h5_auth_login_success";
  public static final String H5_AUTH_LOGIN_FAILED = "h5_auth_login_failed";
  public static final String H5_AUTH_LOAD_ERROR = "h5_auth_load_error";
}
