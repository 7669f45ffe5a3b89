/*
 * Drives the settings screen by tapping real views, starting from ProfileV2Fragment hosted in a
 * bare FragmentActivity. From there it reaches teen mode, the notification screens and the logout
 * confirmation. The helpers chain together: tap spaces taps over wall time and then runs the main
 * looper, open taps a row and builds the activity that tap started, and settingsFromProfileTab
 * uses open to reach SettingActivity. The server is started once for the class, and the first test
 * checks that the app's server address is on the loopback host.
 */
package com.dorrezo.reader.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dorrezo.reader.TestServer;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.dorrezo.reader.R;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.db.UserTable;
import com.dorrezo.reader.ui.dialogFragment.MessageDialog;
import com.dorrezo.reader.ui.notify.ManageNotifyActivity;
import com.dorrezo.reader.ui.notify.RecommendSettingActivity;
import com.dorrezo.reader.ui.profile.ProfileV2Fragment;
import com.dorrezo.reader.ui.teenager.TeenagerModeActivity;
import com.dorrezo.reader.utils.PrefsUtils;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.utils.NetworkUtils;
import java.time.Duration;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 15: settings, opened from the profile tab: teen mode, the notification screen, sign out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @BeforeClass public static void server() throws Exception {
        TestServer.start();
    }

    /** ClickThrottle drops a tap within 500 ms (wall clock) of the one before. */
    private static void tap(View v) throws InterruptedException {
        // Sleeping 510 ms, just over the 500 ms window, keeps the throttle from dropping each tap;
        // it has to be a real sleep because the throttle reads the wall clock, not the looper's
        // clock.
        Thread.sleep(510);
        v.performClick();
        // Running the looper for a second lets work posted by the click, such as starting an
        // activity or showing a dialog, happen before the caller checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps the row with that id in the activity's window and opens the screen it starts. */
    private static <T extends Activity> T open(Activity from, int row, Class<T> expected) throws InterruptedException {
        tap(from.getWindow().getDecorView().findViewById(row));
        // Reading the next started intent consumes it, so each open call sees only the screen its
        // own tap started.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        // The screen is built with the started intent, so it receives whatever extras the tap put
        // there.
        return Robolectric.buildActivity(expected, i).setup().get();
    }

    /** The profile tab (the screen that also acts on the logout event) and its 设置 row. */
    private static SettingActivity settingsFromProfileTab() throws InterruptedException {
        FragmentActivity home = Robolectric.setupActivity(FragmentActivity.class);
        // commitNow attaches the fragment at once, so its llSetting row is in the window before
        // open looks it up.
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ProfileV2Fragment(), "profile").commitNow();
        return open(home, R.id.llSetting, SettingActivity.class);
    }

    @Test public void logoutSignsOutAndShelfNotifySwitchPersists() throws Exception {
        assertTrue("the app must talk to the local stand-in only", NetworkUtils.SERVER_URL.startsWith("http://127.0.0.1:"));
        User u = new User();
        u.setUserId(42);
        u.setNickName("reader");
        u.setToken("t42");
        u.setAvatarUrl("");
        // Saving a user with a token makes UserSessionUtils report a signed-in session, which the
        // logout at the end must clear.
        UserTable.insert(UserTable.fromUser(u, 1));
        assertTrue(UserSessionUtils.isLoggedIn());
        SettingActivity s = settingsFromProfileTab();
        // Only checks that the teen-mode row starts TeenagerModeActivity; the built screen is not
        // used again.
        open(s, R.id.ll_teenager_mode, TeenagerModeActivity.class);

        ManageNotifyActivity n = open(s, R.id.ll_setting_notify, ManageNotifyActivity.class);
        ImageView shelfSwitch = n.findViewById(R.id.iv_shelf_notify_flag);
        // The switch starts on, matching the true default read back below, and one tap turns it
        // off.
        assertEquals(R.mipmap.btn_on, shadowOf(shelfSwitch.getDrawable()).getCreatedFromResId());
        tap(shelfSwitch);
        assertFalse(PrefsUtils.getBoolean2(n, "shelfNotifyFlag", true));
        assertEquals(R.mipmap.btn_off, shadowOf(shelfSwitch.getDrawable()).getCreatedFromResId());
        // A second ManageNotifyActivity reads the flag again, so its off icon shows the value was
        // stored in preferences and not only in the first screen's view.
        ManageNotifyActivity again = Robolectric.buildActivity(ManageNotifyActivity.class).setup().get();
        ImageView reopened = again.findViewById(R.id.iv_shelf_notify_flag);
        assertEquals(R.mipmap.btn_off, shadowOf(reopened.getDrawable()).getCreatedFromResId());

        View logout = s.findViewById(R.id.tv_setting_logout);
        assertEquals(View.VISIBLE, logout.getVisibility());
        tap(logout);
        // The logout tap shows a confirmation fragment tagged btns_dialog, and its positive button
        // performs the sign-out.
        DialogFragment confirm = (DialogFragment) s.getSupportFragmentManager().findFragmentByTag("btns_dialog");
        tap(confirm.getView().findViewById(R.id.layout_dialog_confirm_positive_btn));
        assertTrue(s.isFinishing());
        assertFalse(UserSessionUtils.isLoggedIn());
        assertNull(UserSessionUtils.getCurrentUser());
    }

    /** With notifications off the system switch explains how to turn them on; back leaves both screens. */
    @Test public void notifySwitchShowsItsDialogAndBackReturns() throws Exception {
        // Notifications are reported as disabled so that tapping the system switch shows the
        // MessageDialog checked below.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        ManageNotifyActivity n = open(settingsFromProfileTab(), R.id.ll_setting_notify, ManageNotifyActivity.class);
        tap(n.findViewById(R.id.iv_notify_flag));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof MessageDialog && d.isShowing());
        assertEquals("开启通知，及时获取Dorrezo阅读的更新提醒", ((TextView) d.findViewById(R.id.message)).getText().toString());
        tap(d.findViewById(R.id.positive));
        assertFalse(d.isShowing());

        RecommendSettingActivity r = open(n, R.id.rl_recommend_setting, RecommendSettingActivity.class);
        // Back finishes the inner screen first and then the notification screen.
        tap(r.findViewById(R.id.btn_top_bar_back));
        assertTrue(r.isFinishing());
        tap(n.findViewById(R.id.btn_top_bar_back));
        assertTrue(n.isFinishing());
    }
}
