package com.dorrezo.reader.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dorrezo.reader.TestServer;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import com.dorrezo.reader.R;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.db.UserTable;
import com.dorrezo.reader.ui.notify.ManageNotifyActivity;
import com.dorrezo.reader.ui.profile.ProfileV2Fragment;
import com.dorrezo.reader.utils.PrefsUtils;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.utils.NetworkUtils;
import java.time.Duration;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 15: sign out from the settings screen; the shelf-update switch of the notification screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @BeforeClass public static void server() throws Exception {
        TestServer.start();
    }

    /** ClickThrottle drops a tap within 500 ms (wall clock) of the one before. */
    private static void tap(View v) throws InterruptedException {
        Thread.sleep(510);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test public void logoutSignsOutAndShelfNotifySwitchPersists() throws Exception {
        assertTrue("the app must talk to the local stand-in only", NetworkUtils.SERVER_URL.startsWith("http://127.0.0.1:"));
        User u = new User();
        u.setUserId(42);
        u.setNickName("reader");
        u.setToken("t42");
        u.setAvatarUrl("");
        UserTable.insert(UserTable.fromUser(u, 1));
        assertTrue(UserSessionUtils.isLoggedIn());
        // The profile tab (which opens settings) is the screen that acts on the logout event.
        FragmentActivity home = Robolectric.setupActivity(FragmentActivity.class);
        home.getSupportFragmentManager().beginTransaction().add(new ProfileV2Fragment(), "profile").commitNow();

        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View logout = s.findViewById(R.id.tv_setting_logout);
        assertEquals(View.VISIBLE, logout.getVisibility());
        tap(logout);
        DialogFragment confirm = (DialogFragment) s.getSupportFragmentManager().findFragmentByTag("btns_dialog");
        tap(confirm.getView().findViewById(R.id.layout_dialog_confirm_positive_btn));
        assertTrue(s.isFinishing());
        assertFalse(UserSessionUtils.isLoggedIn());
        assertNull(UserSessionUtils.getCurrentUser());

        ManageNotifyActivity n = Robolectric.buildActivity(ManageNotifyActivity.class).setup().get();
        ImageView shelfSwitch = n.findViewById(R.id.iv_shelf_notify_flag);
        assertEquals(R.mipmap.btn_on, shadowOf(shelfSwitch.getDrawable()).getCreatedFromResId());
        tap(shelfSwitch);
        assertFalse(PrefsUtils.getBoolean2(n, "shelfNotifyFlag", true));
        assertEquals(R.mipmap.btn_off, shadowOf(shelfSwitch.getDrawable()).getCreatedFromResId());
        ManageNotifyActivity again = Robolectric.buildActivity(ManageNotifyActivity.class).setup().get();
        ImageView reopened = again.findViewById(R.id.iv_shelf_notify_flag);
        assertEquals(R.mipmap.btn_off, shadowOf(reopened.getDrawable()).getCreatedFromResId());
    }
}
