/*
 * Writes two .txt files, one GBK and one UTF-8, into a folder on the shadowed external storage and
 * imports them through the file browser. Tapping a file imports it and starts ReadActivity. The
 * browser's right-hand action scans the shown folder and passes the count it found to
 * BookImportActivity, where select all and confirm import the rest. Books are keyed by the MD5 of
 * the file path, which links the started intent, the shelf row, the Book record and the
 * ChapterCache entries that assertBook checks.
 */
package com.dorrezo.reader.ui.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dorrezo.reader.TestServer;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import com.dorrezo.reader.R;
import com.dorrezo.reader.api.response.ChapterResponse;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.db.BookShelf2;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.ui.readV2.ReadActivity;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.Md5Utils;
import com.dorrezo.reader.utils.UserSessionUtils;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Job 18: .txt files found on the storage the screen browses land on the shelf, split into chapters. */
@RunWith(RobolectricTestRunner.class)
public class LocalImportTest {
    /**
     * Repeated eight times into one long body paragraph, as P3 is below.
     */
    private static final String P1 = "夜色渐深，城外的官道上只剩下一辆马车缓缓而行，赶车的老人抬头望了望天。".repeat(8);
    // longer than a heading may be, so body text, though it starts like one (第…回)
    private static final String P2 = "第二天，他们一起回到了村子里，老人说今晚怕是要下雨了，我们得在前面的客栈歇一歇。";
    private static final String P3 = "车里的少年掀开帘子，看着远处的灯火，没有说话。".repeat(8);

    /**
     * Clicks every row whose FileInfo Name equals the given name, passing no view, then idles the
     * main looper so the click's posted work runs. A name with no row clicks nothing, so the
     * failure only shows in later assertions.
     */
    private static void tap(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (((FileInfo) list.getItemAtPosition(i)).Name.equals(name)) list.performItemClick(null, i, i);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks one imported file: exactly one shelf row for the current user, the Book's name and
     * chapter count, and each chapter's title and stored text. Chapter files are looked up by a
     * 1-based number string, so the first title pairs with "1".
     */
    private static void assertBook(File txt, String name, String[] titles, String[] texts) {
        String id = Md5Utils.getInstance().md5String(txt.getPath());
        assertEquals(1, BookShelf2.findByBookAndUser(id, UserSessionUtils.getUserId()).size());
        Book book = Book.queryByBookId(id).get(0);
        assertEquals(name, book.name());
        // Boxed as Long because the getter returns a Long; an int would box to Integer and never
        // equal it.
        assertEquals(Long.valueOf(titles.length), book.getTotalChapters());
        assertEquals("本地书籍", book.getDescription()); // ReadActivity reads it as a local book
        List<ChapterResponse> chapters = ChapterCache.getInstance().getChapterList(id);
        assertEquals(titles.length, chapters.size());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], chapters.get(i).getTitle());
            String path = ChapterCache.getInstance().getChapterFilePath(id, String.valueOf(i + 1));
            assertEquals(texts[i], FileUtils.readFileToString(new File(path)));
        }
    }

    @BeforeClass public static void server() throws Exception { // anything that loads NetworkUtils reads it once
        TestServer.start();
    }

    @Test
    public void gbkAndUtf8TextFilesAreImportedOntoTheShelfChapterByChapter() throws Exception {
        // Reports external storage as mounted before any file is written or browsed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Runs each AsyncTask body on the calling thread, so an import has finished when the click
        // returns and only its main-thread results need idling.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File dir = new File(Environment.getExternalStorageDirectory(), "小说");
        dir.mkdirs();
        File gbk = new File(dir, "风起.txt");
        Files.write(gbk.toPath(), String.join("\n", "第一章 风起", P1, "第二章 夜雨", P2, "第三章 归途", P3).getBytes("GBK"));
        File utf8 = new File(dir, "归途.txt");
        // Worked case: the preamble line, P3 and an empty line come before the first heading and
        // open chapter one, with the blank line dropped. The padded heading is trimmed to its
        // title. P2 and P3 both fall into chapter two, joined by the file's \r\n.
        Files.write(utf8.toPath(), String.join("\r\n", "序", P3, "", "第一章 上路", P1, "  第二章 夜雨  ", P2, P3).getBytes("UTF-8"));

        // ShelfFragment's "local books" entry: browse to the folder and tap the GBK file
        LocalFilesActivity files = Robolectric.buildActivity(LocalFilesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LocalFilesActivity.class)).setup().get();
        tap(files.list, "小说");
        tap(files.list, "风起.txt");
        Intent read = shadowOf(files).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        // The read intent carries the same MD5-of-path id that assertBook checks, and the file
        // name, extension included, becomes the book name.
        assertEquals(Md5Utils.getInstance().md5String(gbk.getPath()), read.getStringExtra("bookId"));
        assertBook(gbk, "风起.txt", new String[]{"第一章 风起", "第二章 夜雨", "第三章 归途"}, new String[]{P1, P2, P3});

        // the scan of the shown folder finds both; select all takes only the one not imported yet
        files.tvRight.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent scanned = shadowOf(files).getNextStartedActivity();
        assertEquals(BookImportActivity.class.getName(), scanned.getComponent().getClassName());
        // Both files in the folder are counted, including the GBK one already imported.
        assertEquals(2, scanned.getIntExtra("filesize", 0));
        BookImportActivity importer = Robolectric.buildActivity(BookImportActivity.class, scanned).setup().get();
        importer.findViewById(R.id.import_books_selectall).performClick();
        Button ok = importer.findViewById(R.id.import_books_ok);
        // Select all leaves out the imported GBK file, so the confirm button counts one.
        assertEquals("确认导入(1)", ok.getText().toString());
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ok.isEnabled());
        assertBook(utf8, "归途.txt", new String[]{"第一章 上路", "第二章 夜雨"},
                new String[]{"序\r\n" + P3 + "\r\n" + P1, P2 + "\r\n" + P3});
        // The GBK file still has exactly one shelf row, so it was not imported a second time.
        assertEquals(1, BookShelf2.findByBookAndUser(Md5Utils.getInstance().md5String(gbk.getPath()), UserSessionUtils.getUserId()).size());
        assertTrue(LocalBookScanner.isBookImported(importer, utf8.getPath()));
    }
}
