/*
 * Drives the book detail screen against the stub server that the class starts once. The first
 * three tests each set an Android id, sign in through the start screen's device sign-in, and open
 * BookDetailActivity from WebStoreNavigator's intent. The first test checks the page fields, one
 * shelf row that is later marked synced, and a comment from PostCommentActivity that comes back as
 * the newest of three. The others reach share and refresh through the popup under the more button,
 * and check that CommentPanelImpl.hide calls closeInput.
 */
package com.dorrezo.reader.ui.bookDetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dorrezo.reader.TestServer;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;
import android.view.View;
import com.dorrezo.reader.R;
import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.comment.CommentCallback;
import com.dorrezo.reader.comment.CommentPanelImpl;
import com.dorrezo.reader.comment.PostCommentActivity;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.db.BookShelf2;
import com.dorrezo.reader.ui.bookDetail.viewController.comment.CommentAdapter;
import com.dorrezo.reader.ui.splash.SplashPresenter;
import com.dorrezo.reader.ui.webstore.WebStoreNavigator;
import com.dorrezo.reader.utils.UserSessionUtils;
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
import org.robolectric.shadows.ShadowActivity;
import stubserver.StubServer;

/** Job 6: the book page from the server, "add to shelf", and a comment posted from the page. */
@RunWith(RobolectricTestRunner.class)
public class BookDetailTest {
    /**
     * Set once in startServer and stopped in stopServer, so every test in the class talks to the
     * same server.
     */
    static StubServer server;

    @BeforeClass public static void startServer() throws Exception {
        server = TestServer.start();
    }

    @AfterClass public static void stopServer() {
        server.stop();
    }

    /** Requests run on Schedulers.io() and answer on the main looper: idle it until done, at most 10 s. */
    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        // Checks done first, so a condition that is already true returns without idling. Otherwise
        // each pass idles the main looper and sleeps 20 ms, giving about 500 passes before the 10
        // s deadline (10_000_000_000 ns) fails the assertion named by what.
        for (long end = System.nanoTime() + 10_000_000_000L; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue(what, System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String text(Activity a, int id) {
        TextView v = a.findViewById(id);
        // A view not yet in the layout reads as the empty string, so await conditions can call
        // equals before the page has loaded without a null pointer.
        return v == null ? "" : v.getText().toString();
    }

    @Test public void pageShowsTheBookAddsItToTheShelfAndListsAPostedComment() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "detail-test");
        UserSessionUtils.logout(); // a session of an earlier test class holds a token of its own server
        new SplashPresenter(null).autoLogin(); // the start screen's device sign-in
        // The sign-in answers asynchronously, so the user id below is read only once the session
        // reports logged in.
        await("signed in", UserSessionUtils::isLoggedIn);
        String uid = UserSessionUtils.getUserId();
        // Clears any shelf row this user id already holds for 1001, so the shelf is empty as
        // asserted before the click.
        BookShelf2.deleteByBookAndUser("1001", uid); // user ids start over on each server

        Intent intent = WebStoreNavigator.getInstance().createBookDetailIntent(Robolectric.setupActivity(Activity.class), "1001");
        // setup() drives the activity to resumed; its content is checked only after await has
        // idled the main looper.
        BookDetailActivity d = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        await("detail and comments", () -> text(d, R.id.tv_comment_num).equals("2条")); // the server's two comments on 1001
        assertEquals("雾港来信", text(d, R.id.tv_book_name));
        assertTrue(text(d, R.id.tv_author_and_cate).startsWith("林晚 | "));
        assertEquals("共3章", text(d, R.id.tv_last_chapter)); // finished book

        TextView add = d.findViewById(R.id.tv_add_shelf);
        assertTrue(add.isEnabled());
        assertTrue(BookShelf2.findByBookAndUser("1001", uid).isEmpty());
        add.performClick();
        assertFalse(add.isEnabled());
        assertEquals("已在书架", add.getText().toString());
        assertEquals(1, BookShelf2.findByBookAndUser("1001", uid).size());
        // Long.valueOf(1L).equals keeps a null sync status from unboxing into a
        // NullPointerException; the wait ends once the stored row's status becomes 1.
        await("shelf synced to the server", () -> Long.valueOf(1L).equals(BookShelf2.findByBookAndUser("1001", uid).get(0).getSyncStatus()));

        d.findViewById(R.id.tv_write_comment).performClick();
        // The write-comment click starts an activity for a result; the shadow records that intent
        // instead of launching it.
        ShadowActivity.IntentForResult post = shadowOf(d).getNextStartedActivityForResult();
        assertEquals(PostCommentActivity.class.getName(), post.intent.getComponent().getClassName());
        PostCommentActivity p = Robolectric.buildActivity(PostCommentActivity.class, post.intent).setup().get();
        ((EditText) p.findViewById(R.id.edit)).setText("灯塔那一章写得真动人");
        p.findViewById(R.id.comment_post).performClick();
        await("comment posted", p::isFinishing);
        // The post screen was built on its own, so its result code and intent are handed to the
        // detail page by hand, as Android would do when it finishes.
        shadowOf(d).receiveResult(post.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        await("comment listed", () -> text(d, R.id.tv_comment_num).equals("3条"));
        RecyclerView list = d.findViewById(R.id.commentRecyclerView);
        // Reads the item by creating and binding a holder for position 0 directly, which does not
        // depend on the RecyclerView having laid out its children.
        CommentAdapter.ViewHolder first = (CommentAdapter.ViewHolder) list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(0));
        list.getAdapter().bindViewHolder(first, 0);
        assertEquals("灯塔那一章写得真动人", first.tvCommentText.getText().toString()); // newest first
    }

    private static View tap(View v) {
        // Tapping a view that is not shown fails the test, so a hidden menu item cannot pass by
        // accident.
        assertTrue(v.isShown());
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return v;
    }

    private static View moreMenuItem(BookDetailActivity d, int id) {
        tap(d.findViewById(R.id.right_bt1)); // 更多
        // Each call taps the more button again, so the item is looked up in the popup that this
        // tap just opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** Signs in on a device of this Android id, as the start screen does, and opens the book's detail. */
    private static BookDetailActivity openSignedIn(String androidId, String bookId) throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        UserSessionUtils.logout();
        new SplashPresenter(null).autoLogin();
        await("signed in", UserSessionUtils::isLoggedIn);
        Intent intent = WebStoreNavigator.getInstance().createBookDetailIntent(Robolectric.setupActivity(Activity.class), bookId);
        return Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
    }

    @Test public void moreMenuSharesTheBookAndRefreshesThePage() throws Exception {
        BookDetailActivity d = openSignedIn("detail-more", "1003");
        await("detail without comments", () -> d.findViewById(R.id.tv_comment_empty) != null && d.findViewById(R.id.tv_comment_empty).isShown());

        assertEquals("成为守护者", ((TextView) moreMenuItem(d, R.id.ll_menu_guard)).getText().toString()); // guardable, not guarded
        TextView share = (TextView) moreMenuItem(d, R.id.ll_menu_share);
        assertEquals("分享", share.getText().toString());
        tap(share);
        await("share sheet", () -> d.getSupportFragmentManager().findFragmentByTag("user_tag_book_share") != null);

        // The holder gets either the response or the error, so the wait ends on failure as well as
        // on success.
        Object[] posted = {null}; // meanwhile a comment comes from another device
        ApiServiceManager.getInstance().comment(new HashMap<>(Map.of("bookId", "1003", "comment", "竹笋那篇真香")))
                .subscribe(r -> posted[0] = r, e -> posted[0] = e);
        await("comment posted", () -> posted[0] != null);
        TextView refresh = (TextView) moreMenuItem(d, R.id.ll_menu_refresh);
        assertEquals("刷新", refresh.getText().toString());
        tap(refresh);
        // The page showed no comments when it opened, so a count of 1 can only come from the
        // reload after the comment posted above.
        await("page reloaded", () -> text(d, R.id.tv_comment_num).equals("1条"));
    }

    @Test public void shareFetchesABookThatIsNotStoredYet() throws Exception {
        BookDetailActivity d = openSignedIn("detail-share", "1002");
        await("detail", () -> text(d, R.id.tv_book_name).equals("星海拾光"));
        Book.deleteByBookId("1002"); // the page keeps its detail, the Book table no longer holds the book

        tap(moreMenuItem(d, R.id.ll_menu_share));
        await("share sheet", () -> d.getSupportFragmentManager().findFragmentByTag("user_tag_book_share") != null);
    }

    /** The comment panel closes even when it was never shown: the keyboard is let go and nothing throws. */
    @Test public void aCommentPanelNeverShownClosesQuietly() {
        boolean[] inputClosed = {false};
        new CommentPanelImpl(new CommentCallback() {
            @Override public void showToast(String msg) { }
            @Override public void closeInput() { inputClosed[0] = true; }
            @Override public void postCommentResult(boolean isSuccess, int mode, String msg, String resInfo) { }
        }).hide();
        assertTrue(inputClosed[0]);
    }
}
