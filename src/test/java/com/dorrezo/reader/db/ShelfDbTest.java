/*
 * Checks the shelf, reading log and bookmark rules directly through the static helpers of Book,
 * BookShelf2, ReadLog and ReadMark, then drives the shelf tab on a MainActivity opened by
 * MainScreen. The database tests share only the helpers below: saveBook fills a book row in which
 * just the id and name vary, addToShelf inserts a shelf row only when none exists, and shelf lists
 * ids in the order getShelfBooks returns them. The two screen tests open the more menu by tapping,
 * follow its import and edit entries, and wait for the server's answers with MainScreen.runUntil.
 * The server is started once for the class, before any test runs.
 */
package com.dorrezo.reader.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.dorrezo.reader.MainScreen;
import com.dorrezo.reader.R;
import com.dorrezo.reader.TestServer;
import com.dorrezo.reader.ui.history.HistoryReadActivity;
import com.dorrezo.reader.ui.home.MainActivity;
import com.dorrezo.reader.ui.local.LocalFilesActivity;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.utils.UserSessionUtils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The shelf, reading log and bookmark rules on the app's own database (SearchDatabaseHelper via app.App); the shelf
 * tab's more menu and its edit mode, tapped on the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfDbTest {
    /**
     * Started before any test, because the app reads the server address once per JVM.
     */
    @BeforeClass public static void server() throws Exception {
        TestServer.start();
    }

    /** Taps the shelf's top-bar more button and returns the menu it shows. */
    private static View moreMenu(View screen) throws InterruptedException {
        // The more button must be visible; in edit mode it is GONE, so this assertion also shows
        // that edit mode is off.
        View more = screen.findViewById(R.id.right_bt2);
        assertEquals(View.VISIBLE, more.getVisibility());
        MainScreen.tap(more);
        // The menu is the latest popup the application has shown, and it must still be open.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        return menu.getContentView();
    }

    /**
     * The button label carries the selection count, for example "删除所选(1)" for one book; the second
     * tap confirms with "移除" in the dialog that follows.
     */
    private static void removeSelected(View screen, int count) throws InterruptedException {
        MainScreen.tap(screen, "删除所选(" + count + ")");
        MainScreen.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "移除");
    }

    private static void saveBook(String id, String name) {
        // Every other field is fixed, so the tests differ only in the id and the name.
        Book.save(Book.create(id, name, "作者", null, "简介", "示例", "txt", 0L, 0L, 0L, 0L, 0L, 0L, 30L, 1L,
                1000L, 1000L, "第三十章", null, 0L, "normal", null, "", 0L, 0L, null, 0L, 0L, 0L));
    }

    /** As BookDetailActivity/ShelfPresenter add: only when the book is not on the user's shelf yet. */
    private static void addToShelf(String bookId, String userId, long time) {
        // Check, then insert: adding a book a second time keeps the first row and its time. A new
        // row takes time as both its read time and its update time, and sync status 2, which
        // getSyncIds lists first.
        if (BookShelf2.findByBookAndUser(bookId, userId).isEmpty()) {
            BookShelf2.insert(BookShelf2.create(Long.parseLong(userId), bookId, 0L, time, time, 2L));
        }
    }

    private static List<String> shelf(String userId) {
        List<String> ids = new ArrayList<>();
        // Ids come back in getShelfBooks order, which the assertions expect to put the most
        // recently read book first.
        for (ShelfItem item : BookShelf2.getShelfBooks(userId)) ids.add(item.getBookId());
        return ids;
    }

    @Test
    public void aBookIsAddedFoundReadSyncedAndRemovedOnOneUsersShelfOnly() {
        saveBook("s1", "三体");
        saveBook("s2", "球状闪电");
        saveBook("s3", "流浪地球");
        addToShelf("s1", "1001", 100L);
        addToShelf("s2", "1001", 200L);
        // s1 stays with read time 100, not 300, as the check on its read time shows.
        addToShelf("s1", "1001", 300L); // already there: no second row, time kept
        addToShelf("s3", "2002", 100L);

        List<BookShelf2> found = BookShelf2.findByBookAndUser("s1", "1001");
        assertEquals(1, found.size());
        assertEquals(1001L, found.get(0).getUserId());
        assertEquals(Long.valueOf(100L), found.get(0).getLastReadTime());
        assertEquals(Long.valueOf(2L), found.get(0).getSyncStatus());
        assertTrue(BookShelf2.findByBookAndUser("s1", "2002").isEmpty());
        // s2, read at 200, comes before s1, read at 100.
        assertEquals(Arrays.asList("s2", "s1"), shelf("1001")); // last read first
        assertEquals("三体", BookShelf2.getShelfBooks("1001").get(1).getName());

        // ReadActivity: reportReadingRecord then reportBookShelfStats
        ReadLog.insert(ReadLog.create("s1", 1001L, 5L, 3L, 20L, 1L, "12.5%", 0L, "UTF-8", 400L, "16.7%", "第五章"));
        // Read time 400 moves s1 to the front; the progress and last title asserted next are the
        // values of the ReadLog row inserted just before.
        BookShelf2.updateReadTime("s1", 400L, "1001");
        ShelfItem read = BookShelf2.getShelfBooks("1001").get(0);
        assertEquals("s1", read.getBookId());
        assertEquals("16.7%", read.getBookProgress());
        assertEquals("第五章", read.getLastReadTitle());
        assertEquals(Long.valueOf(400L), read.getLastReadTime());
        assertEquals(Long.valueOf(400L), read.getUpdateTime());
        // reading on: the log for the book is replaced, not doubled
        ReadLog.insert(ReadLog.create("s1", 1001L, 6L, 1L, 18L, 1L, "20.0%", 0L, "UTF-8", 500L, "20.0%", "第六章"));
        // The second log for the same book and user replaces the first: one row, holding chapter 6
        // and page 1.
        List<ReadLog> logs = ReadLog.getByBook("s1", "1001");
        assertEquals(1, logs.size());
        assertEquals(Long.valueOf(6L), logs.get(0).getChapterIndex());
        assertEquals(Long.valueOf(1L), logs.get(0).getPageNum());
        assertEquals("第六章", BookShelf2.getShelfBooks("1001").get(0).getLastReadTitle());

        // sync lists (ShelfFragment -> syncCloudShelf): added locally (2) first, deleted locally (3) second
        BookShelf2.updateSyncStatus("s2", 3, "1001");
        // Index 0 lists the books with sync status 2 and index 1 those with status 3: after s2 is
        // set to 3, the lists are [s1] and [s2].
        ArrayList<ArrayList<String>> sync = BookShelf2.getSyncIds("1001");
        assertEquals(Arrays.asList("s1"), sync.get(0));
        assertEquals(Arrays.asList("s2"), sync.get(1));
        // Status 1 takes s1 off the first list.
        BookShelf2.updateSyncStatus("s1", 1, "1001");
        assertTrue(BookShelf2.getSyncIds("1001").get(0).isEmpty());
        assertTrue(BookShelf2.getPendingUploadBooks("1001").isEmpty()); // MainActivity's upload lists
        assertEquals("s2", BookShelf2.getBooksWithSyncStatus3("1001").get(0).getBookId());

        // removed (ShelfPresenter): shelf row and reading log go, the other user keeps his book
        BookShelf2.deleteByBookAndUser("s1", "1001");
        ReadLog.deleteByBook("s1", "1001");
        assertTrue(BookShelf2.findByBookAndUser("s1", "1001").isEmpty());
        assertTrue(ReadLog.getByBook("s1", "1001").isEmpty());
        assertEquals(Arrays.asList("s2"), shelf("1001"));
        assertEquals(Arrays.asList("s3"), shelf("2002"));
        // This deletes by book and user together, so user 2002's row for s3 stays.
        BookShelf2.deleteByBookAndUser("s3", "1001");
        assertEquals(Arrays.asList("s3"), shelf("2002"));
        // Search matches part of a book name, only among that user's shelf books.
        assertEquals(1, BookShelf2.searchShelfBooks("2002", "流浪").size());
        assertTrue(BookShelf2.searchShelfBooks("2002", "三体").isEmpty());
    }

    /** 最近浏览 (profile -> history): each read book shows when it was read, whatever its free chapters. */
    @Test
    public void theReadingHistoryShowsWhenEachBookWasRead() {
        Book.save(Book.create("h1", "白鹿原", "作者", null, "简介", "示例", "txt", 0L, 1L, 0L, 0L, 0L, 0L, 30L, 1L,
                1000L, 1000L, "第三十章", null, 0L, "normal", null, "", 0L, 0L, null, 0L, 0L, 0L)); // finished, no free chapter
        // The read time is in seconds, 120 s before now; the history row only has to show some
        // non-empty time.
        ReadLog.insert(ReadLog.create("h1", 1001L, 2L, 1L, 20L, 1L, "5.0%", 0L, "UTF-8",
                System.currentTimeMillis() / 1000 - 120, "5.0%", "第二章"));
        HistoryReadActivity history = Robolectric.setupActivity(HistoryReadActivity.class);
        // The history list's first row belongs to h1, the only book with a reading log in this
        // test.
        View row = ((ViewGroup) history.findViewById(R.id.mRecyclerView)).getChildAt(0);
        TextView time = row.findViewById(R.id.tv_time);
        assertEquals(View.VISIBLE, time.getVisibility());
        assertFalse(time.getText().toString().isEmpty());
    }

    @Test
    public void aGuestsShelfAndBookmarksMoveToTheUserWhoSignsIn() {
        saveBook("g1", "雪中");
        // User "0" is the signed-out user whose rows move to 3003 below.
        addToShelf("g1", "0", 100L);
        // ReadActivity.toggleBookmark as a guest: chapter 3, page 2 of 10, from char 480
        long id = ReadMark.insertMark(ReadMark.createMark("g1", 0L, 3L, 2L, 10L, 480L, "第三章", "夜色渐深", 1000L));
        assertNotEquals(-1L, id);
        // Returns -1 for the same book, user, chapter, page and position, even at a later time.
        assertEquals(-1L, ReadMark.insertMark(ReadMark.createMark("g1", 0L, 3L, 2L, 10L, 480L, "第三章", "夜色渐深", 2000L)));
        ReadMark.insertMark(ReadMark.createMark("g1", 0L, 4L, 1L, 12L, 0L, "第四章", "天亮了", 3000L));
        // A mark at 480 falls within 400–600 but not within 481–900, and chapter 5 has no mark.
        assertTrue(ChapterCache.getInstance().hasBookMark("g1", "3", 400, 600));
        assertFalse(ChapterCache.getInstance().hasBookMark("g1", "3", 481, 900));
        assertFalse(ChapterCache.getInstance().hasBookMark("g1", "5", 0, 900));
        List<ReadMark> marks = ReadMark.queryMarks("g1", "0");
        assertEquals(2, marks.size());
        // Listed newest first: the mark with time 3000 comes before the one with time 1000.
        assertEquals("第四章", marks.get(0).getTitle()); // newest first
        assertEquals(Long.valueOf(480L), marks.get(1).getProgress());
        assertEquals(Long.valueOf(2L), marks.get(1).getPageNum());
        assertEquals(Long.valueOf(10L), marks.get(1).getPageCount());
        assertEquals("夜色渐深", marks.get(1).getContent());

        // toggled off again
        ReadMark.deleteMark("g1", "0", "4", 0L);
        // Deleting chapter "4" at position 0 removes the second mark and leaves the chapter 3
        // mark.
        assertEquals(1, ReadMark.queryMarks("g1", "0").size());

        // AutoLoginService / InnerBookService after sign-in
        BookShelf2.reassignUserId("3003");
        ReadMark.assignUserToGuestMarks("3003");
        assertTrue(BookShelf2.getShelfBooks("0").isEmpty());
        assertTrue(shelf("3003").contains("g1"));
        assertTrue(ReadMark.queryGuestMarks().isEmpty());
        assertEquals(1, ReadMark.queryMarks("g1", "3003").size());
        assertTrue(ReadMark.hasMarkForChapter("g1", "3003", "3"));
    }

    @Test
    public void theShelfsMoreButtonOpensTheMenuWhoseImportOpensLocalFiles() throws Exception {
        MainActivity main = MainScreen.open("5e7a11c0de001803", null);
        View screen = main.getWindow().getDecorView();
        MainScreen.tap(moreMenu(screen), "本地导入"); // first the storage permission is asked for
        // Without the storage permission, the first tap only starts the permission request.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        shadowOf(main).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The menu is opened again for the second tap, which now starts LocalFilesActivity.
        MainScreen.tap(moreMenu(screen), "本地导入");
        assertEquals(LocalFilesActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editingTheShelfRemovesTheSelectedBooksFromTheGridAtOnce() throws Exception {
        MainActivity main = MainScreen.open("5e7a11c0de001804", "1001,1002");
        View screen = main.getWindow().getDecorView();
        String uid = UserSessionUtils.getUserId();
        View grid = screen.findViewById(R.id.recycler_view);
        // The grid fills from the server asynchronously, so the test waits for the first book.
        MainScreen.runUntil(() -> MainScreen.find(grid, "雾港来信") != null);
        assertNotNull(MainScreen.find(grid, "雾港来信"));
        MainScreen.tap(moreMenu(screen), "编辑书架");
        // In edit mode the top bar's cancel text ("取消") takes the place of the more button.
        View cancel = screen.findViewById(R.id.top_bar).findViewById(R.id.atopbar_right_text1);
        assertEquals(View.GONE, screen.findViewById(R.id.right_bt2).getVisibility());
        assertEquals(View.VISIBLE, cancel.getVisibility()); // 取消
        MainScreen.tap(grid, "雾港来信");
        removeSelected(screen, 1);
        // The book leaves the grid at once, while its database row goes only after the server
        // answers, which runUntil waits for.
        assertNull(MainScreen.find(grid, "雾港来信"));
        assertNotNull(MainScreen.find(grid, "星海拾光"));
        MainScreen.runUntil(() -> BookShelf2.findByBookAndUser("1001", uid).isEmpty());
        assertTrue(BookShelf2.findByBookAndUser("1001", uid).isEmpty()); // the server dropped it
        // the last book: the shelf is empty and edit mode ends, so the more button is back
        MainScreen.tap(grid, "星海拾光");
        removeSelected(screen, 1);
        assertNull(MainScreen.find(grid, "星海拾光"));
        // With the shelf empty, edit mode ends; moreMenu then asserts that the more button is
        // visible and that its menu opens.
        assertEquals(View.GONE, cancel.getVisibility());
        moreMenu(screen);
    }
}
