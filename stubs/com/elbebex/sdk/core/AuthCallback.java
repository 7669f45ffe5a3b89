// Stand-in for the WiFi-key sign-in SDK (com.elbebex.sdk; no registry serves it, and the in-tree
// copy holds only its H5 authorisation view and upgrade screens): the callback that gets the
// authorisation's answer.
package com.elbebex.sdk.core;

/**
 * Result of a WiFi-key authorisation: the auth token, or an error code.
 */
public interface AuthCallback {
  void onSuccess(String result);

  void onFailure(String code);
}
