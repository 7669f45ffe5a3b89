// Stand-in for the WiFi-key sign-in SDK (com.elbebex.sdk; no registry serves it, and the in-tree
// copy holds only its H5 authorisation view and upgrade screens): which host the H5 page loads.
package com.elbebex.sdk.openapi;

/**
 * Which authorisation host the H5 page loads: the production one; the test host is for the SDK's
 * own test builds.
 */
final class EnvConfig {
  static boolean useAlternateHost() {
    return false;
  }
}
