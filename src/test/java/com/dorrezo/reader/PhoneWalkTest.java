/*
 * Starts from the launch screen, accepts the agreement dialog, waits for the sign-in and the next
 * screen, and adds a book to the cloud shelf through the test server. It then opens the main
 * screen and touches each tab and several entry controls. touch sends real down and up events at a
 * control's centre through its root view, so whatever lies on top there receives them. opens then
 * checks the class of the activity that touch started. Started screens are only recorded and
 * checked, except the book detail, which is started to go one step deeper.
 */
package com.dorrezo.reader;

import static com.dorrezo.reader.MainScreen.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import com.dorrezo.reader.utils.TokenUtils;
import com.dorrezo.reader.utils.UserSessionUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * On a phone of 360 x 740 dp, with the real layout drawn, a user gets from the start to each tab and the
 * screens behind them by touch: every control the walk touches shows with a size, lies on the screen and takes
 * the touch at its centre (nothing covers it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class PhoneWalkTest {
    /**
     * The server is started once for the class, before the walk needs the network.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Test
    public void walkFromTheStartByTouch() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Set before launch, so the app sees this id from its first read.
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "5e7a11c0de000026");
        Activity splash = RunApp.start(ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName()));
        DialogFragment agreement = (DialogFragment) ((FragmentActivity) splash).getSupportFragmentManager()
                .findFragmentByTag("USER_TAG_user_agreement");
        touch(agreement.getDialog().findViewById(R.id.tv_agree));
        Intent next = null;
        // Polls up to 500 times, 10 ms of real time apart. The looper clock advances only once
        // signed in, or after 250 tries, so the splash's timed steps wait for the sign-in.
        for (int i = 0; i < 500 && next == null; i++, Thread.sleep(10)) {
            if (UserSessionUtils.isLoggedIn() || i > 250) run(10);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("the agreement led nowhere", next);
        // Posted before the main screen opens, so its first shelf sync includes book 1001.
        RunApp.post("api/cloudAdd", "bookIds=1001", TokenUtils.getAuthorization()); // as from another device
        Activity main = RunApp.start(next);
        run(3000);
        ViewPager pages = main.findViewById(R.id.main_view_pager);
        MainScreen.runUntil(() -> MainScreen.find(page(pages), "雾港来信") != null); // the shelf's sync
        // Touching store, category, profile, then shelf must show pages 1, 2, 3 and 0: tab i leads
        // to page (i + 1) % 4.
        int[] tabs = {R.id.tab_store, R.id.tab_category, R.id.tab_profile, R.id.tab_shelf};
        for (int i = 0; i < tabs.length; i++) {
            touch(main.findViewById(tabs[i]));
            assertEquals("tab " + i, (i + 1) % 4, pages.getCurrentItem());
        }
        opens(main.findViewById(R.id.center_title), "ui.webstore.BookStoreActivity");
        // The title's text view may not take clicks; its nearest clickable ancestor is the book's
        // cell.
        View book = MainScreen.find(page(pages), "雾港来信");
        while (!book.isClickable()) book = (View) book.getParent();
        opens(book, "ui.readV2.ReadActivity");
        // Uses the btn_read on the carousel page now shown, since the other pages carry the same
        // id. The detail screen is really started so its own controls can be touched.
        Activity detail = RunApp.start(opens(onScreen(page(pages), R.id.btn_read), "ui.bookDetail.BookDetailActivity"));
        // Gives the detail screen time to load before its comment control is touched.
        run(1500);
        opens(detail.findViewById(R.id.tv_write_comment), "comment.PostCommentActivity");
        // Each tab is selected again before its page's entry control is looked up, because page()
        // only returns the page in view.
        touch(main.findViewById(R.id.tab_store));
        opens(page(pages).findViewById(R.id.txt_search), "ui.home.SearchActivity");
        touch(main.findViewById(R.id.tab_category));
        opens(page(pages).findViewById(R.id.iv_search), "ui.home.SearchActivity");
        touch(main.findViewById(R.id.tab_profile));
        opens(page(pages).findViewById(R.id.llSetting), "ui.setting.SettingActivity");
    }

    /**
     * Found by position rather than child index: the match is the child whose left edge lines up
     * with the scroll offset.
     */
    private static View page(ViewPager pages) {
        for (int i = 0; i < pages.getChildCount(); i++) {
            View p = pages.getChildAt(i);
            if (p.getLeft() - pages.getScrollX() == 0) return p;
        }
        throw new AssertionError("no page shown");
    }

    /** The view with this id that the screen shows now (a carousel holds one per page). */
    private static View onScreen(View v, int id) {
        if (v.getId() == id && v.isShown()) {
            int[] s = new int[2];
            v.getLocationOnScreen(s);
            // Only a left edge within the screen width counts, which skips neighbouring carousel
            // pages laid out off-screen.
            if (s[0] >= 0 && s[0] < v.getResources().getDisplayMetrics().widthPixels) return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = onScreen(((ViewGroup) v).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * touch clears earlier started activities, so the intent read here is the one this touch
     * started.
     */
    private static Intent opens(View control, String screen) throws InterruptedException {
        touch(control);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(name(control) + " opened nothing", started);
        // Screen names are given relative to the app package.
        assertEquals("com.dorrezo.reader." + screen, started.getComponent().getClassName());
        return started;
    }

    /** A finger on the centre of the control, in its window, after the app's 500 ms double-tap guard. */
    private static void touch(View v) throws InterruptedException {
        assertNotNull("control not found", v);
        assertTrue(name(v) + " not shown", v.isShown());
        assertTrue(name(v) + " is " + v.getWidth() + "x" + v.getHeight() + " px", v.getWidth() > 0 && v.getHeight() > 0);
        v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true); // a swipe, where a list scrolls
        // Lets any scroll settle before positions are read.
        run(100);
        int[] s = new int[2];
        v.getLocationOnScreen(s);
        android.util.DisplayMetrics d = v.getResources().getDisplayMetrics();
        // The centre in screen pixels must fall inside the display; the events themselves use
        // window coordinates.
        int x = s[0] + v.getWidth() / 2, y = s[1] + v.getHeight() / 2;
        assertTrue(name(v) + " off the screen at " + x + "," + y, x >= 0 && y >= 0 && x < d.widthPixels && y < d.heightPixels);
        int[] w = new int[2];
        v.getLocationInWindow(w);
        float wx = w[0] + v.getWidth() / 2f, wy = w[1] + v.getHeight() / 2f;
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Thread.sleep(510);
        // Dispatching at the root rather than to v means the topmost view at that point gets the
        // touch, so a covered control fails to open its screen.
        View root = v.getRootView();
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, wx, wy, 0);
        root.dispatchTouchEvent(down);
        // An up 50 ms after the down at the same point makes a tap, not a long press or a drag.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, wx, wy, 0));
        // Time for the screen to react and record any started activity.
        run(400);
    }

    private static String name(View v) {
        // Used in failure messages: the id's entry name, or the view's toString when it has no id.
        return v.getId() == View.NO_ID ? v.toString() : v.getResources().getResourceEntryName(v.getId());
    }
}
