/*
 * Exercises audiobook downloads and the chapter list against the test server in three cases. In
 * the first, a chapter is downloaded, listed and deleted. In the second, a paused half download is
 * resumed and replaced by the full body the server sends. In the third, a store link opens the
 * chapter screen, where tapping a row or its button fetches a chapter that the key does not open,
 * and the analytics log records it. The until helper polls a condition while idling the main
 * looper. Each case logs out first, so all of them run under the same signed-out user id.
 */
package com.dorrezo.reader.ui.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dorrezo.reader.TestServer;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import com.dorrezo.reader.R;
import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.audio.MusicService;
import com.dorrezo.reader.audio.ui.AudioBookChapterActivity;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.db.DownloadDb;
import com.dorrezo.reader.download.DownloadManager2;
import com.dorrezo.reader.download.DownloadTask;
import com.dorrezo.reader.ui.web.widget.ProgressBarWebView;
import com.dorrezo.reader.ui.webstore.BookStoreActivity;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.UserSessionUtils;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import stubserver.StubServer;

/** Job 12: an audiobook chapter is downloaded from the server into the download folder and table, listed, and deleted; the chapter list's rows fetch their chapter. */
@RunWith(RobolectricTestRunner.class)
public class AudioDownloadTest {
    /**
     * The server is started once for the class and stopped after it.
     */
    static StubServer server;

    @BeforeClass public static void startServer() throws Exception {
        server = TestServer.start();
    }

    @AfterClass public static void stopServer() {
        server.stop();
    }

    /**
     * Polls done, idling the main looper and sleeping 10 ms each round, and fails after 1000
     * rounds (about 10 s).
     */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 1000);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test public void chapterDownloadsIntoFolderAndTableThenDeleteRemovesBoth() throws Exception {
        UserSessionUtils.logout();
        // After logout, getUserId still gives an id, which owns the download rows and folder. The
        // media id has the form book|book-chapter, here chapter 2 of book 2001.
        String user = UserSessionUtils.getUserId(), mediaId = "2001|2001-2";
        HashMap<String, Object> q = new HashMap<>();
        q.put("bookId", "2001");
        AtomicReference<Book> book = new AtomicReference<>();
        ApiServiceManager.getInstance().bookInfo(q).subscribe(book::set);
        until(() -> book.get() != null);
        // Saves the book into the local table before its download is listed.
        Book.save(book.get());

        // as BaseAudioActivity.startDownload starts it for the chapter's metadata
        DownloadManager2.getInstance(App.getInstance()).createTask(System.currentTimeMillis(),
                System.getProperty("dorrezo.server") + "media/2001/2.wav", mediaId, user, "2001", "第二集", "2000",
                book.get().getCoverUrl()).build().delete();
        // The transfer runs asynchronously, and DownloadDb reports the row finished once it
        // completes.
        until(() -> DownloadDb.isDownloadFinished(mediaId, user));
        List<DownloadTask> rows = DownloadDb.queryDownloads(user, "2001");
        assertEquals(1, rows.size());
        File file = new File(rows.get(0).filePath);
        // With no external storage mounted, the file is placed under the app's files directory, by
        // user id, then book id, then chapter title.
        assertEquals(new File(App.getInstance().getFilesDir(), user + "/2001/第二集"), file); // no external storage mounted
        // 44 bytes is a WAV header alone, so a longer file also holds samples.
        assertTrue(file.length() > 44); // a WAV header and samples
        // The row's totalBytes matches the number of bytes on disk.
        assertEquals(file.length(), rows.get(0).totalBytes);

        DownloadListActivity list = Robolectric.buildActivity(DownloadListActivity.class).setup().get();
        // Tab 0 holds the list of downloaded books.
        list.viewPager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView books = list.downloadedFragment.getView().findViewById(R.id.recyclerView);
        // Measuring and laying out by hand makes the RecyclerView create its child rows, which
        // getChildAt then reads.
        books.measure(0, 0);
        books.layout(0, 0, 1080, 1920);
        assertEquals(book.get().name(), ((TextView) books.getChildAt(0).findViewById(R.id.title_view)).getText().toString());
        // The detail text begins with the number of downloaded chapters, here one.
        assertTrue(((TextView) books.getChildAt(0).findViewById(R.id.detail_view)).getText().toString().startsWith("已下载1章"));

        books.getChildAt(0).findViewById(R.id.download_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The confirm dialog is looked up by its tag in the fragment's child manager, not in the
        // activity's manager.
        DialogFragment confirm = (DialogFragment) list.downloadedFragment.getChildFragmentManager().findFragmentByTag("btns_dialog");
        assertEquals("删除", ((TextView) confirm.getView().findViewById(R.id.layout_dialog_confirm_positive_btn)).getText().toString());
        confirm.getView().findViewById(R.id.layout_dialog_confirm_positive_btn).performClick();
        // Deleting runs asynchronously, and the file's removal marks its end.
        until(() -> !file.exists());
        assertTrue(DownloadDb.queryDownloads(user, "2001").isEmpty());
        assertTrue(DownloadManager2.getInstance(App.getInstance()).getTaskInfos().isEmpty());
        assertEquals(1, books.getAdapter().getItemCount());
        // After the delete, the adapter still holds one item, of view type 0.
        assertEquals(0, books.getAdapter().getItemViewType(0)); // the empty placeholder
    }

    @Test public void aPausedChapterResumedFromTheDownloadListIsStoredWholeWhenTheServerSendsTheFullBody() throws Exception {
        UserSessionUtils.logout();
        String user = UserSessionUtils.getUserId(), mediaId = "2001|2001-3", url = System.getProperty("dorrezo.server") + "media/2001/3.wav";
        byte[] wav;
        // Reads the whole body from the server first: it is used to build the half file and to
        // compare against at the end.
        try (InputStream in = new URL(url).openStream()) {
            wav = in.readAllBytes();
        }
        // paused half-way in an earlier run: the row and the bytes so far, as DownloadTask2 stores them on a pause
        File file = new File(App.getInstance().getFilesDir(), user + "/2001/第三集");
        file.getParentFile().mkdirs();
        // Writes the first wav.length / 2 bytes (rounded down) as the partial file.
        Files.write(file.toPath(), Arrays.copyOf(wav, wav.length / 2));
        DownloadTask row = new DownloadTask(System.currentTimeMillis(), mediaId, Long.parseLong(user), "2001", "2000", url,
                "第三集", file.getPath(), null, null);
        // Status 4 makes the row show as paused in the list below.
        row.status = 4;
        row.totalBytes = wav.length;
        row.downloadedBytes = wav.length / 2;
        DownloadDb.insertDownload(row);
        DownloadManager2 downloads = DownloadManager2.getInstance(App.getInstance());
        downloads.stopAll(); // as App.initDownload loads the rows at start
        // Loading the rows is asynchronous, so the row becomes a task only after some looper and
        // real time.
        until(() -> !downloads.getTasks().isEmpty());
        shadowOf((ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true)); // no mobile-data notice

        DownloadListActivity list = Robolectric.buildActivity(DownloadListActivity.class).setup().get(); // opens on "下载中"
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = list.downloadingFragment.getView().findViewById(R.id.recyclerView);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        assertEquals("已暂停", ((TextView) rows.getChildAt(0).findViewById(R.id.downloading_item_status)).getText().toString());
        rows.getChildAt(0).findViewById(R.id.action_button).performClick(); // resume: the stand-in answers the range with 200
        // isActive turns false once the resumed transfer stops.
        until(() -> !downloads.isActive());
        assertEquals(wav.length, file.length()); // the body from the start, not after the old bytes
        // The bytes match the server's body exactly, so the old half was overwritten rather than
        // appended to.
        assertTrue(Arrays.equals(wav, Files.readAllBytes(file.toPath())));
        assertEquals(2, DownloadDb.queryDownloads(user, "2001").get(0).status); // finished
        downloads.removeTask(mediaId); // the next case finds no download
    }

    /** The analytics log's text: ChapterCache notes there each chapter file that the key does not open. */
    static String log() throws Exception {
        // Concatenates every file in the log directory as UTF-8 text, in listFiles order.
        StringBuilder text = new StringBuilder();
        for (File f : new File(App.getLogPath()).listFiles()) text.append(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
        return text.toString();
    }

    @Test public void storeLinkListsEveryChapterAndARowOrItsButtonFetchesTheChapterUpToTheWithheldKey() throws Exception {
        UserSessionUtils.logout();
        // the screen's MediaBrowser binds to MusicService: Robolectric is handed the service's binder
        MusicService music = Robolectric.buildService(MusicService.class).create().get();
        // Binding to MusicService by its component name now yields the created service's binder,
        // so the screen's MediaBrowser can connect.
        shadowOf(App.getInstance()).setComponentNameAndServiceForBindService(new ComponentName(App.getInstance(), MusicService.class),
                music.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        BookStoreActivity store = Robolectric.buildActivity(BookStoreActivity.class,
                BookStoreActivity.newIntent(App.getInstance(), NetworkUtils.UrlConstants.HOME_URL)).setup().get();
        WebView web = ((ProgressBarWebView) store.findViewById(R.id.boystore_bottom_webView)).getNovelWebView();
        // The store page's client turns the app-scheme book link into a started activity, which
        // the next line builds from the started intent.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "dorrezo://app/book?bookid=2001&type=audio&version=1.0.0");
        AudioBookChapterActivity screen = Robolectric.buildActivity(AudioBookChapterActivity.class,
                shadowOf(store).getNextStartedActivity()).setup().get();
        RecyclerView list = screen.findViewById(R.id.chapter_list);
        // The adapter has four items: the header at position 0 and the three chapters at positions
        // 1 to 3.
        until(() -> list.getAdapter().getItemCount() == 4); // the book's header, then its chapters
        assertEquals("共3章", ((TextView) screen.getWindow().getDecorView().findViewById(R.id.total_chapter)).getText().toString());
        String[] titles = {"第1集 开播", "第2集 来电", "第3集 晚安"};
        for (int i = 1; i <= 3; i++) { // the user scrolls to each row
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(titles[i - 1], ((TextView) row.findViewById(R.id.title)).getText().toString());
            // Each row must be shown, with its button visible and enabled.
            assertTrue(row.isShown() && row.findViewById(R.id.itemButton).isShown() && row.findViewById(R.id.itemButton).isEnabled());
        }

        View loading = screen.findViewById(R.id.loading_container);
        list.scrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking row 1 itself, not its button, asks the server for chapter 1.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(View.VISIBLE, loading.getVisibility()); // asking the server for chapter 1
        until(() -> loading.getVisibility() == View.GONE);
        // No player screen opens when the chapter has no playable source.
        assertNull(shadowOf(screen).getNextStartedActivity()); // no source to play
        // Polls for up to 500 × 20 ms = 10 s until the log names the chapter 1 file.
        for (int i = 0; i < 500 && !log().contains("1.mp"); i++) Thread.sleep(20); // the log is written every 3 s
        assertTrue(log().contains("decryptChapter") && log().contains("1.mp"));

        list.scrollToPosition(2);
        shadowOf(Looper.getMainLooper()).idle();
        // This time the row's button is clicked, asking for chapter 2.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.itemButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Off Wi-Fi, a confirm dialog asks first, and its positive button lets the request go on.
        DialogFragment notice = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("btns_dialog"); // not on WiFi
        TextView go = notice.getView().findViewById(R.id.layout_dialog_confirm_positive_btn);
        assertEquals("继续", go.getText().toString());
        go.performClick();
        assertEquals(View.VISIBLE, loading.getVisibility()); // asking the server for chapter 2
        until(() -> loading.getVisibility() == View.GONE);
        // with no source the download task refuses to start, which the request's subscriber reports so
        assertEquals("网络请求超时，请稍后重试", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 500 && !log().contains("2.mp"); i++) Thread.sleep(20);
        // The chapter 2 file is logged the same way as chapter 1.
        assertTrue(log().contains("2.mp"));
    }
}
