// Stand-in for the Getui push SDK (com.igexin.sdk, served only from Getui's own repository).
// Nothing registers with a push service here, so there is no client id: getClientid answers null.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public String getClientid(Context context) {
        return null;
    }
}
