/*
 * Turns an audio intent carrying a book id into an activity launch. If ActivityMonitor reports
 * live activities, a service-side request that finds AudioBookChapterActivity current just brings
 * the app forward, and any other request opens that activity for the book. With no live
 * activities, the splash screen is started with the notification action and the book id. One
 * eagerly built instance is shared by the receivers.
 */
package com.dorrezo.reader.notification;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dorrezo.reader.audio.ui.AudioBookChapterActivity;
import com.dorrezo.reader.lifecycle.ActivityMonitor;
import com.dorrezo.reader.ui.splash.SplashActivity;
import com.dorrezo.reader.utils.IntentHelper;

/**
 * 声音播放广播效应
 *
 */

public class AudioIntentRouter {
    private static AudioIntentRouter instance = new AudioIntentRouter();

    private AudioIntentRouter() {

    }

    public static AudioIntentRouter getInstance() {
        return instance;
    }

    public void routeAudioIntent(Context context, Intent intent, boolean fromService) {
        String bookid = intent.getStringExtra("INTENT_KEY_BOOKID");

        // A missing or empty book id ends routing without any launch.
        if (TextUtils.isEmpty(bookid)) {
            return;
        }
        if (ActivityMonitor.getInstance().getActivityCount() > 0) {
            if (fromService &&
                    ActivityMonitor.getInstance().getCurrentActivity() != null &&
                    (ActivityMonitor.getInstance().getCurrentActivity()
                            instanceof AudioBookChapterActivity)) {
                //当前是AudioBookChapterActivity，直接调到前台
                IntentHelper.launchApp(context);
            } else {
                Intent i = new Intent(context, AudioBookChapterActivity.class);
                // NEW_TASK is needed because the context here may belong to a receiver rather than
                // an activity.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("INTENT_KEY_BOOKID", bookid);
                context.startActivity(i);
            }

        } else {
            //如果进程已经杀死了，那么启动进程
            Intent i = SplashActivity.newIntent(context, "com.dorrezo.reader.AUDIONITIFACTION", bookid);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }


}
