// Stand-in for the WiFi-key sign-in SDK (com.elbebex.sdk; no registry serves it, and the in-tree
// copy holds only its H5 authorisation view and upgrade screens): dp to pixels.
package com.elbebex.sdk.utils;

import android.content.Context;

public final class DensityUtils {
  public static int dip2px(Context context, float dpValue) {
    return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
  }
}
