/*
 * Feeds app links straight to the WebViewClient that the store screens install on their web views,
 * then checks which activity, toast or sheet results. Each test builds a BookStoreActivity for the
 * home URL, or a BoyAndGirlFragment in a plain FragmentActivity, and gets its web view and client
 * through Robolectric shadows. Most routes start their activity during the call; the free-trial
 * route finishes later, so the test idles and polls for it. Links with an unknown action, a
 * version other than 1.0.0, a missing view or a bad escape must neither crash nor start anything
 * unexpected.
 */
package com.dorrezo.reader.ui.webstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dorrezo.reader.R;
import com.dorrezo.reader.TestServer;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.dorrezo.reader.ui.bookDetail.BookDetailActivity;
import com.dorrezo.reader.ui.browser.BrowserWebPageActivity;
import com.dorrezo.reader.ui.catalog.WebStoreCatalogActivity;
import com.dorrezo.reader.ui.dialogFragment.XmlViewDialogFragment;
import com.dorrezo.reader.ui.readV2.ReadActivity;
import com.dorrezo.reader.utils.NetworkUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Job 4: the store page's dorrezo://app/... links, as BookStoreActivity's web view hands them to its router. */
@RunWith(RobolectricTestRunner.class)
public class StoreLinkRoutingTest {
    /**
     * Runs once before any test, so the app's server address is set before the screens first use
     * it.
     */
    @BeforeClass public static void server() throws Exception {
        TestServer.start();
    }

    @Test public void storeLinksOpenDetailReaderAndCatalogueAndUnknownOnesNothing() throws Exception {
        // Guards that the server URL is a loopback address, so the reader fetch in this test
        // reaches the local test server.
        assertTrue("the app must talk to the local stand-in only", NetworkUtils.SERVER_URL.startsWith("http://127.0.0.1:"));
        BookStoreActivity a = Robolectric.buildActivity(BookStoreActivity.class,
                BookStoreActivity.newIntent(RuntimeEnvironment.getApplication(), NetworkUtils.UrlConstants.HOME_URL)).setup().get();
        WebView web = a.webview.getNovelWebView();
        // Calling shouldOverrideUrlLoading on this client stands for the page following a link.
        WebViewClient client = shadowOf(web).getWebViewClient();
        ShadowActivity shadow = shadowOf(a);

        // The book route claims the link by returning true and starts BookDetailActivity during
        // the call, with the id under "bookId".
        assertTrue(client.shouldOverrideUrlLoading(web, "dorrezo://app/book?bookid=1001&version=1.0.0"));
        Intent detail = shadow.getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1001", detail.getStringExtra("bookId"));

        // The free-trial start comes only after further work finishes, so the loop idles the
        // looper and polls for up to ten seconds of real time, sleeping 20 ms between rounds.
        client.shouldOverrideUrlLoading(web, "dorrezo://app/freetrail?bookid=1001&version=1.0.0");
        Intent read = null;
        for (long end = System.nanoTime() + 10_000_000_000L; read == null && System.nanoTime() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            read = shadow.getNextStartedActivity();
        }
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("1001", read.getStringExtra(ReadActivity.BOOKID));

        // The openview route uses its "view" parameter to choose the screen; "chapterslist" opens
        // the catalogue for the book.
        client.shouldOverrideUrlLoading(web, "dorrezo://app/openview?view=chapterslist&bookid=1001&version=1.0.0");
        Intent catalog = shadow.getNextStartedActivity();
        assertEquals(WebStoreCatalogActivity.class.getName(), catalog.getComponent().getClassName());
        assertEquals("1001", catalog.getStringExtra("bookId"));

        client.shouldOverrideUrlLoading(web, "dorrezo://app/nosuchaction?bookid=1001&version=1.0.0");
        // With version 1.0.0 the same book link opens the detail screen; 2.0.0 must start nothing.
        client.shouldOverrideUrlLoading(web, "dorrezo://app/book?bookid=1001&version=2.0.0"); // other link versions are not for this app
        // Idling runs anything these links posted, so the null check also covers starts that would
        // come later.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadow.getNextStartedActivity());
    }

    @Test public void aBadPercentEscapeOrAnOpenViewWithoutViewDoesNotCrash() {
        BookStoreActivity a = Robolectric.buildActivity(BookStoreActivity.class,
                BookStoreActivity.newIntent(RuntimeEnvironment.getApplication(), NetworkUtils.UrlConstants.HOME_URL)).setup().get();
        WebView web = a.webview.getNovelWebView();
        WebViewClient client = shadowOf(web).getWebViewClient();

        // "100%" has no valid escape after the percent sign, so decoding must fall back to the raw
        // value rather than throw.
        assertTrue(client.shouldOverrideUrlLoading(web, "dorrezo://app/toast?msg=100%&version=1.0.0"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("100%", ShadowToast.getTextOfLatestToast()); // the undecodable value is kept as is

        // An openview link without a view is still claimed (true) but opens nothing.
        assertTrue(client.shouldOverrideUrlLoading(web, "dorrezo://app/openview?bookid=1001&version=1.0.0"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test public void aStandaloneLinkWithAnEmptyUrlOpensABrowserThatCloses() {
        BookStoreActivity a = Robolectric.buildActivity(BookStoreActivity.class,
                BookStoreActivity.newIntent(RuntimeEnvironment.getApplication(), NetworkUtils.UrlConstants.HOME_URL)).setup().get();
        WebView web = a.webview.getNovelWebView();
        // A standalone openurl link with an empty url still starts BrowserWebPageActivity.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "dorrezo://app/openurl?type=standalone&url=");
        Intent browser = shadowOf(a).getNextStartedActivity();
        assertEquals(BrowserWebPageActivity.class.getName(), browser.getComponent().getClassName());

        // Given the empty url, the browser screen finishes itself during setup.
        assertTrue(Robolectric.buildActivity(BrowserWebPageActivity.class, browser).setup().get().isFinishing());
    }

    /** A store tab page's share link opens the share sheet, which closes once a target is tapped. */
    @Test public void aStorePagesShareLinkOpensTheShareSheetThatClosesOnATap() {
        // A plain FragmentActivity hosts the store tab page in place of the home screen.
        FragmentActivity home = Robolectric.setupActivity(FragmentActivity.class);
        BoyAndGirlFragment page = BoyAndGirlFragment.newInstance(NetworkUtils.UrlConstants.HOME_URL, "男生");
        // commitNow creates the fragment's view at once, so its web view exists for the next line.
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        WebView web = page.progressBarWebView.getNovelWebView();
        // The title is filled in while image and desc are empty, and the share route must still
        // open the sheet.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "dorrezo://app/share?book_id=1001&title=发现一本好书《雾港来信》&image=&desc=&version=1.0.0");
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet is added to the page's child fragment manager under the tag
        // "user_tag_book_share".
        XmlViewDialogFragment sheet = (XmlViewDialogFragment) page.getChildFragmentManager().findFragmentByTag("user_tag_book_share");
        assertTrue(sheet.isAdded());
        // Tapping a share target dismisses the sheet, so it is no longer added once the looper has
        // run.
        sheet.getDialog().findViewById(R.id.ll_share_qq).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sheet.isAdded());
    }
}
