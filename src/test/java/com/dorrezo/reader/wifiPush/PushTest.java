/*
 * Feeds a shelf-update push to PushReceiver and checks when it posts a notification and what
 * tapping it does. atHour moves the default time zone so the receiver's clock reads a chosen hour.
 * The first test then shows that night time, the app's notifyFlag preference and the system
 * notification switch each hold the notification back. It restores the zone in finally, then
 * delivers the notification's saved content intent to NotificationReceiver and reads the
 * MainActivity extras. The second test checks that empty or malformed payloads post nothing.
 */
package com.dorrezo.reader.wifiPush;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.dorrezo.reader.TestServer;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import com.dorrezo.reader.R;
import com.dorrezo.reader.ui.home.MainActivity;
import com.dorrezo.reader.utils.PrefsUtils;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** Job 20: PollingService's shelf-update push is shown by PushReceiver, and its tap opens MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Makes the device's local time fall in the given hour (PushReceiver reads the wall clock). */
    private static void atHour(int hour) {
        // Same offset formula as for teen mode: for hour 3 and UTC hour 10, (3 - 10 + 36) % 24 = 5
        // and 5 - 12 = -7, so local time is 10 - 7 = 3.
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(((hour - utc + 36) % 24) - 12)));
    }

    @BeforeClass public static void server() throws Exception { // anything that loads NetworkUtils reads it once
        TestServer.start();
    }

    @Test
    public void aShelfUpdatePushIsShownInTheDayWhenSwitchedOnAndItsTapOpensMain() {
        // as PollingService.notifyShelfUpdates sends it
        PushBean bean = new PushBean();
        bean.id = "m7";
        // The action doubles as the notification id, which is why the notification is later looked
        // up as 1018.
        bean.action = 1018;
        bean.title = "2本书更新了";
        bean.contents = Arrays.asList("三体  第三十章", "雪中  第五章");
        Intent push = new Intent("com.dorrezo.action.push.notice");
        Bundle bundle = new Bundle();
        // The receiver reads the push from the bytes of bean.toString() under "push_msg", so that
        // string form is the payload format.
        bundle.putByteArray("push_msg", bean.toString().getBytes());
        push.putExtras(bundle);
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        TimeZone zone = TimeZone.getDefault();
        try {
            // At 3 o'clock the push is dropped as night time.
            atHour(3);
            new PushReceiver().onReceive(app, push);
            assertEquals(0, notifications.size()); // night
            atHour(12);
            // The app's own switch, stored under "notifyFlag", holds the notification back at
            // noon.
            PrefsUtils.putBoolean2(app, "notifyFlag", false);
            new PushReceiver().onReceive(app, push);
            assertEquals(0, notifications.size()); // switched off
            PrefsUtils.putBoolean2(app, "notifyFlag", true);
            // With the system switch off, nothing is posted even though notifyFlag is back on.
            notifications.setNotificationsEnabled(false); // ManageNotifyActivity's system switch
            new PushReceiver().onReceive(app, push);
            assertEquals(0, notifications.size());
            notifications.setNotificationsEnabled(true);
            // Noon, notifyFlag on and the system switch on: the only combination here that posts.
            new PushReceiver().onReceive(app, push);
        } finally {
            TimeZone.setDefault(zone);
        }
        // Exactly one, so none of the three earlier deliveries posted anything.
        assertEquals(1, notifications.size());
        Notification n = notifications.getNotification(1018);
        // The title is the app name, a full-width colon, then the push title.
        assertEquals(app.getString(R.string.app_name) + "：2本书更新了", n.extras.getString(Notification.EXTRA_TITLE));
        // The collapsed text is the first content line, and the expanded view lists every line.
        assertEquals("三体  第三十章", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertArrayEquals(new CharSequence[]{"三体  第三十章", "雪中  第五章"}, n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));

        // tapped while the app runs
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // A fake running task with MainActivity at its top and base makes the app look already
        // open when the notification is tapped.
        task.topActivity = task.baseActivity = new ComponentName(app, MainActivity.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        // Delivers the notification's saved content intent straight to NotificationReceiver, as a
        // tap would.
        new NotificationReceiver().onReceive(app, shadowOf(n.contentIntent).getSavedIntent());
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The push's action, id, title and first content line reach MainActivity inside the
        // "push_extra_bundle" bundle.
        Bundle extras = main.getBundleExtra("push_extra_bundle");
        assertEquals(1018, extras.getInt("action"));
        assertEquals("m7", extras.getString("msgId"));
        assertEquals("2本书更新了", extras.getString("title"));
        assertEquals("三体  第三十章", extras.getString("content"));
    }

    @Test
    public void anEmptyOrMalformedPayloadIsDroppedWhenSwitchedOn() {
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        for (String payload : new String[]{"", "{bad"}) {
            Intent push = new Intent("com.dorrezo.action.push.notice");
            // Sets the bytes as a direct extra rather than through a Bundle; both end up as the
            // same "push_msg" extra.
            push.putExtra("push_msg", payload.getBytes());
            new PushReceiver().onReceive(app, push); // notifyFlag and the system switch are on by default
        }
        // Neither the empty payload nor the malformed one posts a notification.
        assertEquals(0, notifications.size());
    }
}
