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
