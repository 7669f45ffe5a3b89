/*
 * Runs the splash screen twice from the launcher intent. On the first start the user agreement is
 * accepted, and the main screen it reaches caches the two ad images as .sp files in the app
 * directory. On the second start the cached splash ad is drawn, and tapping it leads through
 * MainActivity to BookStoreActivity with the ad's page. The test then waits for the shelf pop-up
 * on that main screen and checks that tapping it opens the shelf page. await advances both wall
 * time and looper time, because the awaited results may depend on either.
 */
package com.dorrezo.reader.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dorrezo.reader.TestServer;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.View;
import com.dorrezo.reader.R;
import com.dorrezo.reader.ui.home.MainActivity;
import com.dorrezo.reader.utils.StoragePaths;
import com.dorrezo.reader.ui.webstore.BookStoreActivity;
import java.io.File;
import java.time.Duration;
import java.util.function.Supplier;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Ads: the stand-in's splash ad and shelf pop-up, cached on the first start, show on the second and open their pages when tapped. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {
    @BeforeClass public static void server() throws Exception {
        TestServer.start();
    }

    /** Lets real and looper time pass (at most 10 s) until the supplier gives something. */
    private static <T> T await(Supplier<T> next) throws InterruptedException {
        // Polls up to 500 times, with 20 ms of looper time plus a 20 ms sleep each round, and
        // returns null when time runs out, so callers assert non-null with a message.
        T t = null;
        for (int i = 0; i < 500 && t == null; i++, Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            t = next.get();
        }
        return t;
    }

    private static Intent launcher() {
        // The package's launch intent starts SplashActivity the way the launcher would.
        return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.dorrezo.reader");
    }

    @Test public void cachedAdsShowOnTheNextStartAndOpenTheirPages() throws Exception {
        // Fixing the device id before any activity starts means both starts, and every screen
        // between them, read the same value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e7a11c0de0000ad");
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
        ((DialogFragment) first.getSupportFragmentManager().findFragmentByTag("USER_TAG_user_agreement"))
                .getDialog().findViewById(R.id.tv_agree).performClick();
        Intent main = await(() -> shadowOf(first).getNextStartedActivity());
        assertNotNull("the first start reached no screen", main);
        Robolectric.buildActivity(MainActivity.class, main).setup(); // the shelf loads the app config and caches the ads' images
        File cache = new File(StoragePaths.appDir);
        // The lambda returns the directory itself only when exactly two .sp files are present, one
        // per ad, since await stops on any non-null value.
        assertNotNull("both images cached", await(() -> cache.list((d, n) -> n.endsWith(".sp")).length == 2 ? cache : null));
        // The server address comes from the dorrezo.server system property, and both ad pages are
        // expected at fixed paths under it.
        String server = System.getProperty("dorrezo.server");
        String splashPage = server + "h5/activity/splash.html", shelfPage = server + "h5/activity/shelf.html";

        SplashActivity second = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
        View ad = second.findViewById(R.id.iv_ad);
        assertEquals("the splash ad shows instead of the placeholder", View.GONE, second.findViewById(R.id.iv_placeholder).getVisibility());
        assertNotNull("the cached ad image is drawn", await(() -> ((android.widget.ImageView) ad).getDrawable()));
        ad.performClick();
        // The ad tap starts MainActivity carrying the page as actionUrl, and that MainActivity in
        // turn starts BookStoreActivity with the same page as URL_EXTRA.
        Intent opened = shadowOf(second).getNextStartedActivity();
        assertEquals(splashPage, opened.getStringExtra("actionUrl"));
        MainActivity home = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(BookStoreActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(splashPage, page.getStringExtra(BookStoreActivity.URL_EXTRA));

        // the shelf pop-up comes 2 s after the main screen opens
        DialogFragment pop = await(() -> (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("user_tag_shelf_pop"));
        // The pop-up's delay passes inside await, whose 20 ms looper steps add up well past it
        // before the 10 s limit.
        assertNotNull("the shelf pop-up shows", pop);
        pop.getDialog().findViewById(R.id.iv_shelf_pop).performClick();
        // The tap's screen start may be posted rather than immediate, so it is awaited instead of
        // read directly.
        Intent shelfOpened = await(() -> shadowOf(home).getNextStartedActivity());
        assertEquals(shelfPage, shelfOpened.getStringExtra(BookStoreActivity.URL_EXTRA));
    }
}
