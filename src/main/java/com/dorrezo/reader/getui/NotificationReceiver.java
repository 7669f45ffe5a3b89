/*
 * Handles a broadcast that carries a PushBean under the "push" extra, as the notifications posted
 * by PushReceiver do when tapped, and opens the app with a "push_extra_bundle" Bundle. That Bundle
 * holds the action code, the title, only the first content line and the action param. When the app
 * is in the foreground, MainActivity is started directly. Otherwise the package's launch intent is
 * used, so the app starts from its launcher entry. A bean that is missing or of another type ends
 * the broadcast without starting anything.
 */
package com.dorrezo.reader.getui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dorrezo.reader.ui.home.MainActivity;
import com.dorrezo.reader.utils.DeviceUtils;

public class NotificationReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        PushBean pushBean = (PushBean) intent.getSerializableExtra("push");

        if (pushBean == null)
            return;

        // Foreground case: MainActivity is targeted explicitly. NEW_TASK is needed because a
        // receiver Context is not an Activity.
        if (DeviceUtils.isAppInForeground(context, DeviceUtils.getAppPackageName())) {
            Intent newIntent = new Intent(context, MainActivity.class);
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Bundle bundle = new Bundle();
            bundle.putInt("action", pushBean.action);

            if (pushBean.title != null)
                bundle.putString("title", pushBean.title);

            // Only the first line goes to the activity; a null or empty list leaves "content"
            // absent from the Bundle.
            if (pushBean.contents != null && !pushBean.contents.isEmpty())
                bundle.putString("content", pushBean.contents.get(0));

            // Put without a null check, so "actionParam" may be present with a null value.
            bundle.putString("actionParam", pushBean.param);

            newIntent.putExtra("push_extra_bundle", bundle);
            context.startActivity(newIntent);

        } else {
            // Background case: the launcher intent brings the app up fresh. RESET_TASK_IF_NEEDED
            // lets the system clear an old task when it is brought to the front.
            Intent newIntent = context.getPackageManager().getLaunchIntentForPackage(DeviceUtils.getAppPackageName());
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

            Bundle bundle = new Bundle();
            bundle.putInt("action", pushBean.action);
            bundle.putString("title", pushBean.title);

            if (pushBean.title != null)
                bundle.putString("title", pushBean.title);

            if (pushBean.contents != null && !pushBean.contents.isEmpty())
                bundle.putString("content", pushBean.contents.get(0));

            bundle.putString("actionParam", pushBean.param);

            newIntent.putExtra("push_extra_bundle", bundle);
            context.startActivity(newIntent);
        }
    }
}
