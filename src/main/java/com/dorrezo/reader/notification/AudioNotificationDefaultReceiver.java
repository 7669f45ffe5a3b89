/*
 * Routes the ordered notification broadcast with fromService set, then aborts it so lower-priority
 * receivers never see it.
 */
package com.dorrezo.reader.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioNotificationDefaultReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AudioIntentRouter.getInstance().routeAudioIntent(context,intent,true);
        this.abortBroadcast();
    }
}
