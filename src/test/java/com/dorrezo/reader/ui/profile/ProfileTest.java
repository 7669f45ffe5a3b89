/*
 * Exercises the profile screens against the test server. The first test attaches ProfileV2Fragment
 * to a bare FragmentActivity and drives its header through events. Enabled(true) triggers a device
 * sign-in, ProfileRefreshEvent redraws from the locally stored user, the swipe-refresh listener
 * reloads from the server and Visibility(false) signs out. The second test taps four rows of
 * MainActivity's profile tab. The third opens NewProfileActivity and uses its menu refresh after
 * an edit made through the API. Every wait goes through until, which idles the main looper between
 * sleeps.
 */
package com.dorrezo.reader.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dorrezo.reader.TestServer;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;
import com.dorrezo.reader.R;
import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.db.UserTable;
import com.dorrezo.reader.event.Enabled;
import com.dorrezo.reader.event.EventBus;
import com.dorrezo.reader.event.ProfileRefreshEvent;
import com.dorrezo.reader.event.Visibility;
import com.dorrezo.reader.ui.about.AboutActivity;
import com.dorrezo.reader.ui.autobuy.AutoBuyListActivity;
import com.dorrezo.reader.ui.home.MainActivity;
import com.dorrezo.reader.ui.splash.SplashPresenter;
import com.dorrezo.reader.ui.setting.SettingActivity;
import com.dorrezo.reader.ui.webstore.BookStoreActivity;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.UserSessionUtils;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubserver.StubServer;

/** Job 14: the profile tab's header shows the server's account when signed in and the guest view when signed out. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Started once for the class and stopped after it; the tests' sign-ins, edits and user reloads
     * go to it.
     */
    static StubServer server;

    @BeforeClass public static void startServer() throws Exception {
        server = TestServer.start();
    }

    @AfterClass public static void stopServer() {
        server.stop();
    }

    /**
     * Polls the condition, idling the main looper and sleeping 10 ms each round, and fails with
     * "timed out" after 1000 rounds, about ten seconds plus idling time.
     */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 1000);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test public void headerShowsServerAccountThenGuestViewAfterSignOut() throws Exception {
        // Starts signed out so the header first shows the guest values.
        UserSessionUtils.logout();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "profile0test"); // Robolectric has none
        FragmentActivity home = Robolectric.setupActivity(FragmentActivity.class);
        ProfileV2Fragment p = new ProfileV2Fragment(); // ContentFragment's page 3
        // commitNow attaches the fragment at once, so its view exists on the next line.
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, p, "profile").commitNow();
        TextView nick = p.getView().findViewById(R.id.tv_nick_name), balance = p.getView().findViewById(R.id.tv_account);
        assertEquals("小海豚", nick.getText().toString());
        assertEquals("0", balance.getText().toString());

        EventBus.getInstance().postDefault(new Enabled(true)); // another screen asks for a sign-in: a device account
        until(UserSessionUtils::isLoggedIn);
        User u = UserSessionUtils.getCurrentUser();
        String serverNick = u.getNickName();
        assertTrue(serverNick, serverNick.startsWith("游客"));
        // Changed only in the local table: the redraw shows these values while the server keeps
        // its own. The nickname gains a (游客) suffix, so 旧昵称 shows as 旧昵称(游客).
        u.setNickName("旧昵称");
        u.setBalance("88");
        UserTable.save(UserTable.fromUser(u, 1L));
        EventBus.getInstance().postDefault(new ProfileRefreshEvent());
        until(() -> nick.getText().toString().equals("旧昵称(游客)"));
        assertEquals("88", balance.getText().toString());

        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener"); // the user pulls to refresh
        // mListener is private, so it is made accessible before the listener is fetched and
        // called.
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(p.refresh)).onRefresh();
        // The server's answer replaces the local edits: its nickname returns with the suffix and
        // the balance drops back to 0.
        until(() -> nick.getText().toString().equals(serverNick + "(游客)"));
        assertEquals("0", balance.getText().toString());
        assertEquals(View.VISIBLE, p.getView().findViewById(R.id.tv_login_flag).getVisibility());

        EventBus.getInstance().postDefault(new Visibility(false)); // signed out, no new login
        // Signing out brings back the guest nickname and hides the user id.
        until(() -> nick.getText().toString().equals("小海豚"));
        assertFalse(UserSessionUtils.isLoggedIn());
        assertEquals("0", balance.getText().toString());
        assertEquals(View.GONE, p.getView().findViewById(R.id.tv_user_id).getVisibility());
    }

    /** 设置, 关于, 作家专区 and 自动购买 are labelled rows of the profile tab, each opening its screen. */
    @Test public void profileRowsOpenSettingsAboutWriterAndAutoBuy() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_profile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View tab = main.getWindow().getDecorView();
        // Each row holds the view id, the label expected inside that view and the screen its tap
        // must start.
        Object[][] rows = {{R.id.llSetting, "设置", SettingActivity.class}, {R.id.ll_about, "关于", AboutActivity.class},
                {R.id.ll_writer, "作家专区", BookStoreActivity.class}, {R.id.ll_auto_buy, "自动购买", AutoBuyListActivity.class}};
        for (Object[] row : rows) {
            View v = tab.findViewById((Integer) row[0]);
            ArrayList<View> label = new ArrayList<>();
            v.findViewsWithText(label, (String) row[1], View.FIND_VIEWS_WITH_TEXT);
            // The label appears exactly once within the row's view.
            assertEquals(row[1] + " row", 1, label.size());
            Thread.sleep(510); // ClickThrottle drops a tap within 500 ms (wall clock) of the one before
            v.performClick();
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) row[2]).getName(), opened.getComponent().getClassName());
            // The started screen is built from the same intent and must not finish during setup.
            assertFalse(Robolectric.buildActivity(((Class<?>) row[2]).asSubclass(Activity.class), opened)
                    .setup().get().isFinishing());
            // Only the writer row is checked for the URL extra, which must be the writer page.
            if (row[2] == BookStoreActivity.class)
                assertEquals(NetworkUtils.UrlConstants.WRITER_URL, opened.getStringExtra(BookStoreActivity.URL_EXTRA));
        }
    }

    /** The profile page's 更多 menu: 刷新 reloads the shown user from the server. */
    @Test public void profilePageMenuRefreshReloadsTheUser() throws Exception {
        UserSessionUtils.logout();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "profile-page");
        // A SplashPresenter with no view runs the same device sign-in as the start screen.
        new SplashPresenter(null).autoLogin(); // the start screen's device sign-in
        until(UserSessionUtils::isLoggedIn);
        String uid = UserSessionUtils.getUserId();
        User me = UserSessionUtils.getCurrentUser(); // an ad user whose author flag the server has since taken back
        me.setIsAdUser(1);
        me.setIsAuthor(1);
        // Saved locally so that, once the page loads, it shows which flags the server's reply
        // overwrites.
        UserTable.save(UserTable.fromUser(me, 1L));
        NewProfileActivity page = Robolectric.buildActivity(NewProfileActivity.class,
                NewProfileActivity.newIntent(Robolectric.setupActivity(Activity.class), uid)).setup().get();
        TextView nick = page.findViewById(R.id.tv_nickname);
        // A device account's nickname is the guest prefix followed by its user id.
        until(() -> nick.getText().toString().equals("游客" + uid));
        until(() -> UserSessionUtils.getCurrentUser().getIsAuthor() == 0); // the own profile's answer is kept
        // The ad-user flag set locally survives, while the author flag took the server's 0.
        assertEquals(1, UserSessionUtils.getCurrentUser().getIsAdUser());

        // A one-element array lets the lambdas store either the reply or the error. until stops on
        // either, so a failed edit only shows up as the final wait timing out.
        Object[] edited = {null}; // meanwhile the nickname is changed on another device
        ApiServiceManager.getInstance().edit(new HashMap<>(Map.of("nickName", "海边读者")))
                .subscribe(r -> edited[0] = r, e -> edited[0] = e);
        until(() -> edited[0] != null);
        page.findViewById(R.id.v_head_right).performClick(); // 更多
        shadowOf(Looper.getMainLooper()).idle();
        // The menu is a popup window, reached through the latest popup the application shadow
        // recorded.
        TextView refresh = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_menu_refresh);
        assertEquals("刷新", refresh.getText().toString());
        refresh.performClick();
        // The refresh shows the nickname that was edited on the server.
        until(() -> nick.getText().toString().equals("海边读者"));
    }
}
