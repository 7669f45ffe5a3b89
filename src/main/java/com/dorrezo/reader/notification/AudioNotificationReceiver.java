/*
 * Receives the ordered notification broadcast, routes it with fromService false unless muted, and
 * aborts it in either case.
 */
package com.dorrezo.reader.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioNotificationReceiver extends BroadcastReceiver {
    public AudioNotificationReceiver() {
    }

    //静音
    public boolean muted = false;

    public AudioNotificationReceiver(boolean muted) {
        this.muted = muted;
    }

    /**
     * 如果设置muted 为true
     * 则不响应任何广播
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        if (!muted) {
            AudioIntentRouter.getInstance().routeAudioIntent(context, intent, false);
        }
        //丢弃不用
        this.abortBroadcast();
    }
}
