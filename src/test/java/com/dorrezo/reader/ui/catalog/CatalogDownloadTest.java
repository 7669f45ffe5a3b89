package com.dorrezo.reader.ui.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dorrezo.reader.TestServer;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import com.dorrezo.reader.R;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.ui.readV2.ReadActivity;
import com.dorrezo.reader.utils.FileUtils;
import java.io.File;
import java.util.function.BooleanSupplier;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubserver.StubServer;

/** Job 7: the store catalogue lists a book's chapters; tapping one downloads it where the reader's ChapterCache reads it. */
@RunWith(RobolectricTestRunner.class)
public class CatalogDownloadTest {
    static StubServer server;

    @BeforeClass public static void startServer() throws Exception {
        server = TestServer.start();
    }

    @AfterClass public static void stopServer() {
        server.stop();
    }

    /** Requests run off the main thread and answer on the main looper: idle it until done, at most 10 s. */
    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (long end = System.nanoTime() + 10_000_000_000L; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue(what, System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test public void freeChaptersAreStoredForTheReaderAndAnUnboughtPaidOneIsNot() throws Exception {
        // 1002: four chapters, the first two free
        ChapterCache cache = ChapterCache.getInstance();
        cache.clear("1002"); // a book never downloaded (test classes share the files)
        App.initFolder(); // as SplashActivity.enterApp does at start
        Activity detail = Robolectric.setupActivity(Activity.class); // BookDetailActivity.go2CatePage's place
        WebStoreCatalogActivity c = Robolectric.buildActivity(WebStoreCatalogActivity.class, WebStoreCatalogActivity.newIntent(detail, "1002")).setup().get();
        ListView list = c.findViewById(R.id.chapter_list);
        await("chapter list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        assertEquals("第三章 坐标", cache.getChapterTitle("1002", "3"));
        assertFalse(cache.hasChapter("1002", "1"));

        tap(list, 0);
        await("chapter 1 stored", () -> cache.hasChapter("1002", "1"));
        Intent[] read = {null};
        await("the reader opens on the stored chapter", () -> (read[0] = shadowOf(c).getNextStartedActivity()) != null);
        assertEquals(ReadActivity.class.getName(), read[0].getComponent().getClassName());
        assertEquals("1002", read[0].getStringExtra(ReadActivity.BOOKID));
        File chapter = new File(cache.getChapterFilePath("1002", "1"));
        assertTrue(chapter.getName().endsWith(".kz")); // without a usable key the server sends plain text
        assertTrue(FileUtils.readFileToString(chapter).startsWith("补给船「拾光号」的雷达在第三百天响了起来。"));
        App.chapterResponseList = cache.getChapterList("1002"); // as ReadActivity does when it opens the book
        assertEquals(32, App.chapterResponseList.get(0).getMd5().length());
        assertFalse(cache.isChapterMd5Mismatch("1002", 1)); // the stored file is the one the chapter list names
        App.chapterResponseList = null; // as ReadActivity does when it closes
        assertFalse(cache.hasChapter("1002", "2")); // only what was asked for

        tap(list, 2);
        await("order dialog for the paid chapter", () -> c.getSupportFragmentManager().findFragmentByTag("web_dialog_flag") != null);
        assertFalse(cache.hasChapter("1002", "3"));
        assertFalse(new File(cache.getBookDir("1002"), "OrderInfo.json").exists());
    }
}
