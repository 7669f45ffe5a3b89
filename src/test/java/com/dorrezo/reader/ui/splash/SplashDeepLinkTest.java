/*
 * Drives SplashActivity under Robolectric with app links as view intents and checks the
 * MainActivity intent it starts. The launch helper builds the splash and can accept the
 * user-agreement dialog. It then idles the main looper and polls the splash's shadow for the next
 * started activity, failing unless that is MainActivity. Only the first launch in a test accepts
 * the agreement, so later splashes in the same test must go straight through to MainActivity. The
 * server must be started once per class before anything reads its address.
 */
package com.dorrezo.reader.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dorrezo.reader.TestServer;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import com.dorrezo.reader.R;
import com.dorrezo.reader.ui.home.MainActivity;
import com.dorrezo.reader.ui.webstore.BookStoreActivity;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.utils.NetworkUtils;
import java.time.Duration;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: launch links reach MainActivity, after the agreement is accepted, with the extras the splash parsed. */
@RunWith(RobolectricTestRunner.class)
public class SplashDeepLinkTest {
    /**
     * Runs once before any test, so the app's server address is set before the splash or
     * NetworkUtils first use it.
     */
    @BeforeClass public static void server() throws Exception {
        TestServer.start();
    }

    /**
     * Builds and sets up a splash for the link and returns the MainActivity intent it starts;
     * fails if nothing starts within about ten seconds of real time.
     */
    private static Intent launch(String link, boolean acceptAgreement) throws InterruptedException {
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        if (acceptAgreement) {
            // Five seconds of looper time lets the splash's timed wait run out, which proves the
            // agreement, not the timer, is what holds MainActivity back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertNull("nothing starts before the agreement is accepted", shadowOf(a).getNextStartedActivity());
            // The dialog is found by its fragment tag; if the dialog is not showing, this cast and
            // the view lookup fail with a NullPointerException.
            DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("USER_TAG_user_agreement");
            d.getView().findViewById(R.id.tv_agree).performClick();
        }
        Intent next = null;
        // A real nanoTime deadline with real sleeps between rounds gives work off the main thread
        // time to post back, while each round also advances looper time by 100 ms.
        for (long end = System.nanoTime() + 10_000_000_000L; next == null && System.nanoTime() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(a).getNextStartedActivity();
        }
        assertNotNull(link, next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test public void launchLinksReachMainWithTheirExtras() throws Exception {
        // Guards that the server URL is a loopback address, so every request in this test reaches
        // the local test server.
        assertTrue("the app must talk to the local stand-in only", NetworkUtils.SERVER_URL.startsWith("http://127.0.0.1:"));
        Intent book = launch("dorrezo://app/book?bookid=1001&type=normal", true);
        assertEquals("1001", book.getStringExtra("bookDetailBookId"));
        assertEquals("normal", book.getStringExtra("bookDetailBookType"));
        // Keys that a link does not set come through as empty strings, not null, so a book link
        // leaves the reader keys empty and a read link leaves the detail keys empty.
        assertEquals("", book.getStringExtra("launchBookId"));

        Intent read = launch("dorrezo://app/read?bookid=2001&chapterindex=3&type=audio", false);
        assertEquals("2001", read.getStringExtra("launchBookId"));
        assertEquals("3", read.getStringExtra("launchChapterIndex"));
        assertEquals("audio", read.getStringExtra("launchBookType"));
        assertEquals("", read.getStringExtra("bookDetailBookId"));

        // An audiobook link fills the detail keys with type "audio" only for android_version
        // 1.3.0; the same link with 1.2.0 leaves bookDetailBookId empty.
        Intent audio = launch("dorrezo://app/audiobook?bookid=2001&android_version=1.3.0", false);
        assertEquals("2001", audio.getStringExtra("bookDetailBookId"));
        assertEquals("audio", audio.getStringExtra("bookDetailBookType"));
        Intent otherVersion = launch("dorrezo://app/audiobook?bookid=2001&android_version=1.2.0", false);
        assertEquals("", otherVersion.getStringExtra("bookDetailBookId"));

        // The page URL carries its own query, so it is sent encoded with Uri.encode and must come
        // back in launchUrl exactly as before encoding.
        String page = NetworkUtils.UrlConstants.HOME_URL + "?a=1&b=2";
        Intent visit = launch("dorrezo://app/visit?url=" + Uri.encode(page), false);
        assertEquals(page, visit.getStringExtra("launchUrl"));
        assertEquals("", visit.getStringExtra("launchBookId"));
    }

    /**
     * Starts from a plain launcher intent, accepts the agreement, then taps the splash image while
     * the splash is still waiting.
     */
    @Test public void aTapDuringTheWaitStartsMainOnceAndALinkWithABarePercentStillOpens() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ((DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("USER_TAG_user_agreement"))
                .getView().findViewById(R.id.tv_agree).performClick();
        // the device sign-in answers while the splash still waits out its second
        for (int i = 0; i < 500 && !UserSessionUtils.isLoggedIn(); i++, Thread.sleep(20)) shadowOf(Looper.getMainLooper()).idle();
        // With no ad loaded the tap hits the plain image, which must not start a second
        // MainActivity alongside the timer's.
        splash.findViewById(R.id.iv_ad).performClick(); // no ad: the plain splash image
        // Drains every started activity over 50 rounds of 100 ms, five seconds of looper time in
        // all, counting MainActivity starts.
        int mains = 0;
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Intent next; (next = shadowOf(splash).getNextStartedActivity()) != null; ) {
                if (MainActivity.class.getName().equals(next.getComponent().getClassName())) mains++;
            }
        }
        // One start from the tap or the timer, never both.
        assertEquals(1, mains);

        // "100%" holds a bare percent; Uri.encode turns it into %25, and the splash must decode it
        // back to the single "%".
        String page = NetworkUtils.UrlConstants.HOME_URL + "?q=100%";
        Intent visit = launch("dorrezo://app/visit?url=" + Uri.encode(page), false);
        assertEquals(page, visit.getStringExtra("launchUrl"));
        // Opening MainActivity with that intent must not finish it, and it forwards launchUrl
        // unchanged to BookStoreActivity under URL_EXTRA.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, visit).setup().get();
        assertFalse(main.isFinishing());
        assertEquals(page, shadowOf(main).getNextStartedActivity().getStringExtra(BookStoreActivity.URL_EXTRA));
    }
}
