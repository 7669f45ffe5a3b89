/*
 * Checks which stored AppActivity2 row makes the home screen add its limit-free pop-up fragment.
 * After a device sign-in, the test stores the user's limit-free end time and four rows that must
 * not pop up: ended, not yet started, type 2, and another user's. It then adds one current type-1
 * row for the user. Only that row's link and image reach img_urls, and a third opening of the home
 * screen adds no fragment.
 */
package com.dorrezo.reader.ui.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.dorrezo.reader.TestServer;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.db.AppActivity2;
import com.dorrezo.reader.utils.PrefsUtils;
import com.dorrezo.reader.utils.UserSessionUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 21: the home screen's limit-free pop-up shows the user's current activity (AppActivity2 rows as SyncController stores them), once. */
@RunWith(RobolectricTestRunner.class)
public class LimitFreePopTest {
    @BeforeClass public static void server() throws Exception {
        TestServer.start();
    }

    private static Fragment openHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the opened screen added no pop-up fragment under this tag.
        return main.getSupportFragmentManager().findFragmentByTag("user_tag_limit_free");
    }

    @Test public void onlyTheUsersCurrentActivityPopsUpAndOnlyOnce() throws InterruptedException {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e7a11c0de000021");
        openHome(); // signs in a device account; the looper clock stands still meanwhile
        // At most 500 passes of idling plus a 20 ms sleep, about 10 s, for the sign-in to finish.
        for (int i = 0; i < 500 && !UserSessionUtils.isLoggedIn(); i++, Thread.sleep(20)) shadowOf(Looper.getMainLooper()).idle();
        String uid = UserSessionUtils.getUserId();
        // Makes sure a real id, not 0, came back before any rows are keyed to it.
        assertNotEquals("0", uid);
        long now = System.currentTimeMillis() / 1000;
        // as SyncController.fetchUserConf stores them: type 1 = pop-up dialog, times in seconds
        PrefsUtils.putLong(App.getInstance(), uid + "_limitFreeUserEndTime", now + 3600);
        AppActivity2.insert(AppActivity2.create("old.jpg", "dorrezo://app/old", now - 7200, now - 3600, uid, 1L));
        AppActivity2.insert(AppActivity2.create("soon.jpg", "dorrezo://app/soon", now + 3600, now + 7200, uid, 1L));
        AppActivity2.insert(AppActivity2.create("btn.jpg", "dorrezo://app/button", now - 60, now + 3600, uid, 2L));
        // uid + "9" is a different user id; for example 42 becomes 429, so this row belongs to
        // another user.
        AppActivity2.insert(AppActivity2.create("other.jpg", "dorrezo://app/other", now - 60, now + 3600, uid + "9", 1L));
        assertNull("no current pop-up activity", openHome());

        AppActivity2.insert(AppActivity2.create("now.jpg", "dorrezo://app/now", now - 60, now + 3600, uid, 1L));
        Fragment pop = openHome();
        assertNotNull(pop);
        assertArrayEquals(new String[]{"dorrezo://app/now", "now.jpg"}, pop.getArguments().getStringArray("img_urls"));
        // The current row is still stored, so this null shows the pop-up is shown only once.
        assertNull("shown once", openHome());
    }
}
