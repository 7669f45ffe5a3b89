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
