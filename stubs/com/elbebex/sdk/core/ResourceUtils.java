// Stand-in for the WiFi-key sign-in SDK (com.elbebex.sdk; no registry serves it, and the in-tree
// copy holds only its H5 authorisation view and upgrade screens): finds the SDK's resources by
// name in the host app.
package com.elbebex.sdk.core;

import android.content.Context;

/**
 * Looks up the SDK's resources by name in the host app's package.
 */
public final class ResourceUtils {
  public static int getIdentifier(Context context, String type, String name) {
    return context.getResources().getIdentifier(name, type, context.getPackageName());
  }
}
