package com.dorrezo.reader.ui.readV2.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import com.dorrezo.reader.R;
import com.dorrezo.reader.TestServer;
import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.db.ReadLog;
import com.dorrezo.reader.db.ReadMark;
import com.dorrezo.reader.db.UserTable;
import com.dorrezo.reader.rx.ReaderSubscriber;
import com.dorrezo.reader.ui.catalog.CatalogAndMarkActivity;
import com.dorrezo.reader.ui.home.MainActivity;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.ui.read.ChapterFeedBackActivity;
import com.dorrezo.reader.ui.read.ReadPageSettingActivity;
import com.dorrezo.reader.ui.readV2.ReadActivity;
import com.dorrezo.reader.ui.readV2.settings.ReadSettings;
import com.dorrezo.reader.ui.readV2.view.ReaderView;
import com.dorrezo.reader.ui.webstore.RechargeWebPageActivity;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import rx.Observable;
import stubserver.StubServer;

/**
 * A chapter laid out into pages and the page-turn rules, as ReadActivity drives PageRenderer; the
 * reader opened from the shelf, its menu and the screens it opens, by tapping the real views.
 */
@RunWith(RobolectricTestRunner.class)
public class PageRendererTest {
    private static final int W = 480, H = 800;
    static StubServer server;

    @BeforeClass public static void startServer() throws Exception { // anything that loads NetworkUtils reads it once
        server = TestServer.start();
    }

    /** Writes a plain-text chapter where ChapterCache finds it and returns the text as it should be shown. */
    private static String writeChapter(String bookId, int n, int paragraphs) throws Exception {
        StringBuilder file = new StringBuilder(), shown = new StringBuilder();
        for (int i = 0; i < paragraphs; i++) {
            String p = "第" + n + "章第" + i + "段" + "文字".repeat(i % 7);
            file.append(i % 5 == 0 ? "\u3000 " + p + "  \n\n" : p + "\n");
            shown.append("\u3000\u3000").append(p);
        }
        File f = new File(ChapterCache.getInstance().getChapterKzPath(bookId, String.valueOf(n)));
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), file.toString().getBytes(StandardCharsets.UTF_8));
        return shown.toString();
    }

    @Test
    public void chapterIsPaginatedAndPagesTurnAcrossChapters() throws Exception {
        String text1 = writeChapter("1001", 1, 70);
        writeChapter("1001", 2, 30);
        Book book = Book.create("1001", "书", "作者", "", "", "", "txt", 0L, 1L, 0L, 0L, 0L, 0L, 2L, 0L, 0L, 0L,
                "", "", 0L, "", "", "", 0L, 0L, "", 0L, 0L, 0L);
        PageRenderer r = new ReaderView(RuntimeEnvironment.getApplication()).getPageLoader(false);
        r.setBook(book);
        r.setScreenSize(W, H);
        r.openBook(ReadLog.create("1001", 0L, 1L, 1L, 1L, 1L, "0.0%", 0L, "UTF-8", 0L, "0.0%", ""));

        // Layout: drawn page by page, chapter 1 shows every character once, in order, inside the
        // band between the top and bottom status rows; the page offsets chain without gaps.
        List<PageItem> pages1 = r.pages;
        assertTrue(pages1.size() >= 3);
        StringBuilder drawn = new StringBuilder();
        int end = 0;
        for (PageItem page : pages1) {
            assertEquals(end + 1, page.startOffset);
            end = page.endOffset;
            r.currentPage = page;
            Canvas canvas = new Canvas(Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888));
            r.drawPageContent(canvas);
            ShadowCanvas sc = shadowOf(canvas);
            for (int i = 0; i < sc.getTextHistoryCount(); i++) {
                ShadowCanvas.TextHistoryEvent e = sc.getDrawnTextEvent(i);
                if (e.paint != r.chapterPaint) continue;
                drawn.append(e.text);
                assertTrue("line above the header", e.y + e.paint.ascent() >= r.topMargin + r.statusTextSize);
                assertTrue("line below the page end: " + e.y, e.y + e.paint.descent() <= H - r.bottomMargin - r.statusTextSize);
            }
        }
        assertEquals(text1, drawn.toString());
        assertEquals(text1.length(), end);

        // Turns: next walks chapter 1 page by page, then lands on chapter 2's first page; previous
        // comes back to chapter 1's last page.
        r.currentPage = pages1.get(0);
        for (int i = 1; i < pages1.size(); i++) {
            assertTrue(r.turnToNextPage());
            assertSame(pages1.get(i), r.currentPage);
        }
        assertTrue(r.turnToNextPage());
        assertEquals(2, r.getChapterIndex());
        assertEquals(0, r.currentPage.index);
        assertTrue(r.currentPage.lines.get(0).contains("第2章第0段"));
        assertTrue(r.turnToPrevPage());
        assertEquals(1, r.getChapterIndex());
        assertEquals(pages1.size() - 1, r.currentPage.index);
        assertEquals(pages1.get(pages1.size() - 1).lines, r.currentPage.lines);

        // Book start: back through chapter 1 to the cover (chapter 0); no turn before it.
        while (r.getChapterIndex() == 1) assertTrue(r.turnToPrevPage());
        assertEquals(0, r.getChapterIndex());
        assertEquals("-1", r.currentPage.chapterTitle);
        assertFalse(r.turnToPrevPage());
        assertEquals(0, r.getChapterIndex());

        // Book end: forward from the cover through both chapters to the end page (chapter 3); no
        // turn after it.
        while (r.getChapterIndex() < 3) assertTrue(r.turnToNextPage());
        assertTrue(r.currentPage.isEndPage);
        assertFalse(r.turnToNextPage());
        assertEquals(3, r.getChapterIndex());
    }

    /** Requests answer on the main looper: let it run until done, at most 10 s. */
    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (long end = System.nanoTime() + 10_000_000_000L; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue(what, System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static Object call(Observable<?> o) throws InterruptedException {
        Object[] out = {null};
        o.subscribe(new ReaderSubscriber<Object>() {
            @Override public void onNext(Object t) { out[0] = t; }
            @Override public void onError(RestError e) { out[0] = e; }
        });
        await("answer", () -> out[0] != null);
        return out[0];
    }

    private static void tap(View v) {
        assertTrue(v.isShown());
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger on the reader's window at (fx, fy) of its size. */
    private static void touch(Activity a, float fx, float fy) {
        View root = a.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        float x = root.getWidth() * fx, y = root.getHeight() * fy;
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The menu, by a tap in the middle band of a chapter page below the end-of-chapter book block these short chapters leave there. */
    private static void menu(Activity a) {
        touch(a, 0.5f, 0.7f);
        assertTrue(a.findViewById(R.id.total_top).isShown());
    }

    private static View popupItem(int id) {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    private static PageRenderer page(Activity a) {
        return ((ReaderView) a.findViewById(R.id.reader)).getPageLoader(false);
    }

    /** Signed in by phone, 星海拾光 (1002: chapters 1-2 free, 3-4 paid) on the cloud shelf; the reader opened from the shelf. */
    private static ReadActivity openFromShelf() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "reader-menu");
        ApiServiceManager api = ApiServiceManager.getInstance();
        String mobile = "13700137017";
        call(api.smsCode(new HashMap<>(Map.of("mobileNum", mobile))));
        User user = (User) call(api.login(new HashMap<>(Map.of("via", "mobile", "mobileNum", mobile, "smsCode", server.smsCode(mobile)))));
        UserTable.save(UserTable.fromUser(user, 1L)); // as the phone sign-in does
        call(api.cloudAdd(new HashMap<>(Map.of("bookIds", new String[]{"1002"}))));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView shelf = main.findViewById(R.id.recycler_view);
        await("the book on the shelf", () -> shelf.findViewHolderForAdapterPosition(2) != null); // header, book, store
        tap(shelf.findViewHolderForAdapterPosition(1).itemView);
        Intent read = shadowOf(main).getNextStartedActivity();
        assertEquals("1002", read.getStringExtra(ReadActivity.BOOKID));
        ReadActivity r = Robolectric.buildActivity(ReadActivity.class, read).setup().get();
        await("the first page", () -> page(r).currentPage != null);
        touch(r, 0.5f, 0.5f); // the first-use guide over the page goes with the first tap
        assertFalse(r.findViewById(R.id.ll_read_guide).isShown());
        return r;
    }

    /** Opens the contents from the menu; returns the contents screen and its request. */
    private static ShadowActivity.IntentForResult contents(ReadActivity r) {
        tap(r.findViewById(R.id.llCatalogue));
        ShadowActivity.IntentForResult open = shadowOf(r).getNextStartedActivityForResult();
        assertEquals(CatalogAndMarkActivity.class.getName(), open.intent.getComponent().getClassName());
        return open;
    }

    /** The menu's contents, on their bookmark tab. */
    private static ListView bookmarks(ReadActivity r) {
        menu(r);
        CatalogAndMarkActivity c = Robolectric.buildActivity(CatalogAndMarkActivity.class, contents(r).intent).setup().get();
        tap(c.findViewById(R.id.tab_right));
        ListView list = (ListView) c.findViewById(R.id.bookmark_list);
        assertTrue(list.isShown());
        return list;
    }

    @Test
    public void theMiddleOfTheCoverShowsTheMenuWhoseSettingsReachThePage() throws Exception {
        ReadActivity r = openFromShelf();
        assertEquals(0, page(r).getChapterIndex()); // a new book opens on its cover
        touch(r, 0.5f, 0.5f);
        assertTrue(r.findViewById(R.id.total_top).isShown());
        assertTrue(r.findViewById(R.id.ll_total_bottom).isShown());

        // night mode and back
        TextView night = r.findViewById(R.id.tv_total_bottom_night_text);
        tap(r.findViewById(R.id.llNight));
        assertTrue(ReadSettings.getInstance().isNightMode());
        assertEquals("日间", night.getText().toString());
        tap(r.findViewById(R.id.llNight));
        assertFalse(ReadSettings.getInstance().isNightMode());
        assertEquals("夜间", night.getText().toString());

        // font: the settings panel; a bigger size reaches the page's text
        tap(r.findViewById(R.id.llFont));
        // the settings panel among the shown dialogs (a loading dialog may have come after it)
        Dialog panel = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && d.findViewById(R.id.btn_font_increase) != null).findFirst().orElse(null);
        assertNotNull("the settings panel shows", panel);
        int size = ReadSettings.getInstance().getTextSize();
        float px = page(r).chapterPaint.getTextSize();
        tap(panel.findViewById(R.id.btn_font_increase));
        assertEquals(size + 2, ReadSettings.getInstance().getTextSize());
        assertTrue(page(r).chapterPaint.getTextSize() > px);

        // the panel's settings screen: line spacing and Simplified/Traditional
        tap(panel.findViewById(R.id.tv_settings));
        ShadowActivity.IntentForResult open = shadowOf(r).getNextStartedActivityForResult();
        assertEquals(102, open.requestCode);
        ReadPageSettingActivity settings = Robolectric.buildActivity(ReadPageSettingActivity.class, open.intent).setup().get();
        tap(settings.findViewById(R.id.btnLine1));
        assertEquals(1, ReadSettings.getInstance().getLineType());
        tap(settings.findViewById(R.id.btnLine5));
        assertEquals(5, ReadSettings.getInstance().getLineType());
        tap(settings.findViewById(R.id.btnFan2));
        assertEquals(2, ReadSettings.getInstance().getChineseMode());
        tap(settings.findViewById(R.id.btnFan1));
        assertEquals(1, ReadSettings.getInstance().getChineseMode());
    }

    @Test
    public void contentsOpenAPickedChapterAndListTheBookmarkTheMoreMenuAdds() throws Exception {
        ReadActivity r = openFromShelf();
        menu(r);
        ShadowActivity.IntentForResult open = contents(r);
        CatalogAndMarkActivity c = Robolectric.buildActivity(CatalogAndMarkActivity.class, open.intent).setup().get();
        ListView chapters = (ListView) c.findViewById(R.id.chapter_list);
        await("the chapter list", () -> chapters.getAdapter() != null && chapters.getAdapter().getCount() == 4);
        chapters.performItemClick(chapters.getAdapter().getView(1, null, chapters), 1, 1);
        shadowOf(r).receiveResult(open.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        await("chapter 2 shown", () -> page(r).getChapterIndex() == 2 && page(r).getPageText().contains("船长让大家轮流守着频道"));

        // more -> bookmark: listed under the contents' bookmark tab; the same item on the same page takes it away
        menu(r);
        tap(r.findViewById(R.id.btnMore));
        assertEquals("添加书签", ((TextView) popupItem(R.id.bookmark_status)).getText().toString());
        tap(popupItem(R.id.ll_menu_bookmark));
        ListView marks = bookmarks(r);
        assertEquals(1, marks.getAdapter().getCount());
        assertEquals(Long.valueOf(2L), ((ReadMark) marks.getAdapter().getItem(0)).getChapterIndex());
        menu(r);
        tap(r.findViewById(R.id.btnMore));
        assertEquals("删除书签", ((TextView) popupItem(R.id.bookmark_status)).getText().toString());
        tap(popupItem(R.id.ll_menu_bookmark));
        assertEquals(0, bookmarks(r).getAdapter().getCount());

        // more -> feedback
        menu(r);
        tap(r.findViewById(R.id.btnMore));
        tap(popupItem(R.id.ll_menu_feedback));
        ShadowActivity.IntentForResult feedback = shadowOf(r).getNextStartedActivityForResult();
        assertEquals(ChapterFeedBackActivity.class.getName(), feedback.intent.getComponent().getClassName());
        assertTrue(feedback.intent.getBooleanExtra("isFeedback", false));
    }

    @Test
    public void readAloudAsksForTheVoicePackFirst() throws Exception {
        ReadActivity r = openFromShelf();
        touch(r, 0.5f, 0.5f);
        tap(r.findViewById(R.id.tvNextChap));
        await("chapter 1", () -> page(r).getChapterIndex() == 1);
        touch(r, 0.5f, 0.7f); // the menu closes; opened again on chapter 1 it has the read-aloud button
        menu(r);
        tap(r.findViewById(R.id.btnTTS));
        DialogFragment ask = (DialogFragment) r.getSupportFragmentManager().findFragmentByTag("btns_dialog");
        assertTrue(ask.getDialog().isShowing());
        assertTrue(((TextView) ask.getDialog().findViewById(R.id.layout_one_line_confirm_dlg_message)).getText().toString().contains("语音包"));
    }

    /** The order page the dialog loads is the one for chapter 3 of 1002 alone. */
    private static void assertOrderPage(WebView web) {
        Uri url = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertTrue(url.getPath().endsWith("/order.html"));
        assertEquals("1002 3 0", url.getQueryParameter("bookId") + " " + url.getQueryParameter("chapterIndex") + " " + url.getQueryParameter("batch"));
    }

    @Test
    public void aPaidChapterWithZeroBalanceLeadsToRecharge() throws Exception {
        ReadActivity r = openFromShelf();
        touch(r, 0.5f, 0.5f);
        for (int chapter = 1; chapter <= 2; chapter++) {
            tap(r.findViewById(R.id.tvNextChap));
            int c = chapter;
            await("chapter " + c, () -> page(r).getChapterIndex() == c);
        }
        tap(r.findViewById(R.id.tvNextChap)); // chapter 3 is paid: its order page opens
        DialogFragment[] order = {null};
        await("order page", () -> (order[0] = (DialogFragment) r.getSupportFragmentManager().findFragmentByTag("web_dialog_flag")) != null);
        WebView web = order[0].getDialog().findViewById(R.id.pwv_user_order);
        assertOrderPage(web);

        // the page's buy button (the H5 page, which the stand-in does not serve, hands the app this link)
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "dorrezo://app/subscribe?bookid=1002&chapterindexes=3&autobuy=0");
        DialogFragment[] again = {null};
        await("balance too small: the order page again", () -> (again[0] = (DialogFragment) r.getSupportFragmentManager()
                .findFragmentByTag("web_dialog_flag")) != null && again[0] != order[0] && again[0].getDialog() != null);
        assertEquals(1, server.orders().size());
        assertEquals("unpaid", server.orders().get(0).get("status"));
        WebView web2 = again[0].getDialog().findViewById(R.id.pwv_user_order);
        assertOrderPage(web2);

        // its recharge button
        shadowOf(web2).getWebViewClient().shouldOverrideUrlLoading(web2, "dorrezo://app/openview?version=1.0.0&view=recharge&bookid=1002&chapterindexes=3");
        ShadowActivity.IntentForResult recharge = shadowOf(r).getNextStartedActivityForResult();
        assertEquals(RechargeWebPageActivity.class.getName(), recharge.intent.getComponent().getClassName());
        assertEquals(106, recharge.requestCode);
    }
}
