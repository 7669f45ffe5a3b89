// Stand-in for the WiFi-key sign-in SDK (com.elbebex.sdk; no registry serves it, and the in-tree
// copy holds only its H5 authorisation view and upgrade screens): one authorisation request.
package com.elbebex.sdk.openapi;

/**
 * One WiFi-key authorisation request: the third-party app, the scope it asks for and how it is
 * shown on the authorisation page.
 */
public class AuthParams {
  public final String type;
  public String thirdAppId;
  public String scope;
  public String appName;
  public String appIcon;
  public String packageName;

  public AuthParams(String type) {
    this.type = type;
  }
}
