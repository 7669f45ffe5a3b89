package com.elbebex.sdk.core;

/**
 * Result of a WiFi-key authorisation: the auth token, or an error code.
 */
public interface AuthCallback {
  void onSuccess(String result);

  void onFailure(String code);
}
