package com.dorrezo.reader.ui.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dorrezo.reader.TestServer;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import com.dorrezo.reader.R;
import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.db.DownloadDb;
import com.dorrezo.reader.download.DownloadManager2;
import com.dorrezo.reader.download.DownloadTask;
import com.dorrezo.reader.utils.UserSessionUtils;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubserver.StubServer;

/** Job 12: an audiobook chapter is downloaded from the server into the download folder and table, listed, and deleted. */
@RunWith(RobolectricTestRunner.class)
public class AudioDownloadTest {
    static StubServer server;

    @BeforeClass public static void startServer() throws Exception {
        server = TestServer.start();
    }

    @AfterClass public static void stopServer() {
        server.stop();
    }

    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 1000);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test public void chapterDownloadsIntoFolderAndTableThenDeleteRemovesBoth() throws Exception {
        UserSessionUtils.logout();
        String user = UserSessionUtils.getUserId(), mediaId = "2001|2001-2";
        HashMap<String, Object> q = new HashMap<>();
        q.put("bookId", "2001");
        AtomicReference<Book> book = new AtomicReference<>();
        ApiServiceManager.getInstance().bookInfo(q).subscribe(book::set);
        until(() -> book.get() != null);
        Book.save(book.get());

        // as BaseAudioActivity.startDownload starts it for the chapter's metadata
        DownloadManager2.getInstance(App.getInstance()).createTask(System.currentTimeMillis(),
                System.getProperty("dorrezo.server") + "media/2001/2.wav", mediaId, user, "2001", "第二集", "2000",
                book.get().getCoverUrl()).build().delete();
        until(() -> DownloadDb.isDownloadFinished(mediaId, user));
        List<DownloadTask> rows = DownloadDb.queryDownloads(user, "2001");
        assertEquals(1, rows.size());
        File file = new File(rows.get(0).filePath);
        assertEquals(new File(App.getInstance().getFilesDir(), user + "/2001/第二集"), file); // no external storage mounted
        assertTrue(file.length() > 44); // a WAV header and samples
        assertEquals(file.length(), rows.get(0).totalBytes);

        DownloadListActivity list = Robolectric.buildActivity(DownloadListActivity.class).setup().get();
        list.viewPager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView books = list.downloadedFragment.getView().findViewById(R.id.recyclerView);
        books.measure(0, 0);
        books.layout(0, 0, 1080, 1920);
        assertEquals(book.get().name(), ((TextView) books.getChildAt(0).findViewById(R.id.title_view)).getText().toString());
        assertTrue(((TextView) books.getChildAt(0).findViewById(R.id.detail_view)).getText().toString().startsWith("已下载1章"));

        books.getChildAt(0).findViewById(R.id.download_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) list.downloadedFragment.getChildFragmentManager().findFragmentByTag("btns_dialog");
        assertEquals("删除", ((TextView) confirm.getView().findViewById(R.id.layout_dialog_confirm_positive_btn)).getText().toString());
        confirm.getView().findViewById(R.id.layout_dialog_confirm_positive_btn).performClick();
        until(() -> !file.exists());
        assertTrue(DownloadDb.queryDownloads(user, "2001").isEmpty());
        assertTrue(DownloadManager2.getInstance(App.getInstance()).getTaskInfos().isEmpty());
        assertEquals(1, books.getAdapter().getItemCount());
        assertEquals(0, books.getAdapter().getItemViewType(0)); // the empty placeholder
    }
}
