/*
 * Plays a downloaded three-chapter audiobook through MusicService and checks the saved position,
 * the chapter order, the stop after the last chapter and the notification's buttons; a second test
 * checks that creating and destroying the service leaves the download manager's observer list the
 * same size. The book's info comes from the server started once per class, while the chapter
 * files, download rows and chapter list are written locally so that the service finds them. The
 * session callback is read from the service's private playbackManager field. With the media player
 * shadowed, each chapter file is reported as 2000 ms long, and idling the main looper for a span
 * advances playback by that much.
 */
package com.dorrezo.reader.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dorrezo.reader.TestServer;
import android.app.Notification;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.KeyEvent;
import android.support.v4.media.session.MediaSessionCompat;
import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.response.ChapterResponse;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.audio.model.MusicProvider;
import com.dorrezo.reader.audio.queue.PlaybackManager;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.db.DownloadDb;
import com.dorrezo.reader.db.PlayHistory;
import com.dorrezo.reader.download.DownloadManager;
import com.dorrezo.reader.download.DownloadManager2;
import com.dorrezo.reader.download.DownloadTask;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import stubserver.StubServer;

/** Job 11: the music service plays a downloaded audiobook's chapters in order, skips, stops after the last, keeps the position; the notification's buttons reach it. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlaybackTest {
    /**
     * Shared by both tests: started before the first and stopped after the last.
     */
    static StubServer server;

    @BeforeClass public static void startServer() throws Exception {
        server = TestServer.start();
    }

    @AfterClass public static void stopServer() {
        server.stop();
    }

    /**
     * Polls the condition, idling the main looper and sleeping 10 ms between checks; after 1000
     * failed checks (at least 10 s) the assertion fails with "timed out".
     */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 1000);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Moves the looper's clock forward by ms and runs everything that falls due, which is how
     * playback time passes here: play(2100) carries a 2000 ms chapter past its end.
     */
    private static void play(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test public void chaptersPlayInOrderSkipAndStopAfterTheLastWithPositionSaved() throws Exception {
        // Logged out first, so the user id below, and with it the file folder, download rows and
        // play history, belong to the signed-out user.
        UserSessionUtils.logout();
        String user = UserSessionUtils.getUserId();
        HashMap<String, Object> q = new HashMap<>();
        q.put("bookId", "2001");
        AtomicReference<Book> book = new AtomicReference<>();
        // bookInfo answers asynchronously, so the result is kept in an AtomicReference the lambda
        // can set, and until() waits for it.
        ApiServiceManager.getInstance().bookInfo(q).subscribe(book::set);
        until(() -> book.get() != null);
        Book.save(book.get());
        for (int i = 1; i <= 3; i++) { // three downloaded 2 s chapters in the download folder and table
            File f = new File(App.getInstance().getFilesDir(), user + "/2001/ch" + i);
            f.getParentFile().mkdirs();
            // The file only has to exist; its length and content do not matter, because the
            // duration comes from the media info registered on the next line.
            Files.write(f.toPath(), new byte[64]);
            // Duration 2000 ms, no preparation delay: playback can start at once and ends 2000 ms
            // later.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
            // The audio id takes the form "book|chapter", the same form that onPlayFromMediaId and
            // getCurrentAudioId use below.
            DownloadTask t = new DownloadTask(i, "2001|2001-" + i, Long.parseLong(user), "2001", "2", "", "ch" + i, f.getPath(), "", "");
            t.status = 2;
            DownloadDb.insertDownload(t);
        }
        List<ChapterResponse> chapters = new Gson().fromJson("[{chapterId:'2001-1',index:1,title:'第一集',price:'0',duration:'2'},"
                + "{chapterId:'2001-2',index:2,title:'第二集',price:'0',duration:'2'},{chapterId:'2001-3',index:3,title:'第三集',price:'0',duration:'2'}]",
                new TypeToken<List<ChapterResponse>>() { }.getType());
        MusicProvider provider = MusicProvider.getInstance();
        provider.saveChapters(book.get(), chapters);
        provider.loadCurrentBook(book.get()); // as the chapter list does before a tap plays

        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        // Robolectric's MediaController does not carry transport commands to the session, so the test
        // calls the session callback the service registers (what a MediaBrowser client's taps reach).
        Field f = MusicService.class.getDeclaredField("playbackManager");
        f.setAccessible(true);
        MediaSessionCompat.Callback controls = ((PlaybackManager) f.get(service)).getMediaSessionCallback();
        // Robolectric's MediaController reads no metadata from the session, so the notification's
        // controller is given the chapter's, as the session holds it.
        Field n = MusicService.class.getDeclaredField("notificationManager"), c = MediaNotificationManager.class.getDeclaredField("controller");
        n.setAccessible(true);
        c.setAccessible(true);
        // The framework controller inside the compat controller is given chapter 1's metadata
        // before playback starts, so the notification built on the first play has titles to show.
        shadowOf((MediaController) ((MediaControllerCompat) c.get(n.get(service))).getMediaController())
                .setMetadata((MediaMetadata) provider.getMetadata("2001|2001-1").getMediaMetadata());
        controls.onPlayFromMediaId("2001|2001-1", null);
        // Plays 1200 ms of chapter 1; together with the later 10 ms idles, this is the position
        // the pause must save.
        play(1200);
        assertEquals("2001|2001-1", provider.getCurrentAudioId());
        assertTrue(provider.isPlaying());
        Notification shown = shadowOf(service).getLastForegroundNotification();
        String[] titles = {"上一章", "暂停", "下一章"};
        int[] keys = {KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.KEYCODE_MEDIA_NEXT};
        for (int i = 0; i < 3; i++) { // each button's intent goes through the MediaButtonReceiver to MusicService
            assertEquals(titles[i], shown.actions[i].title.toString());
            // Cleared so that getNextStartedService returns the service start made by this button
            // alone.
            shadowOf(App.getInstance()).clearStartedServices();
            shown.actions[i].actionIntent.send();
            play(10);
            Intent started = shadowOf(App.getInstance()).getNextStartedService();
            assertEquals(MusicService.class.getName(), started.getComponent().getClassName());
            assertEquals(keys[i], started.<KeyEvent>getParcelableExtra(Intent.EXTRA_KEY_EVENT).getKeyCode());
        }
        // The pause command is delivered straight to onStartCommand, with no flags and start id 1,
        // as the notification's command intent would arrive.
        service.onStartCommand(new Intent("com.dorrezo.reader.audio.ACTION_CMD").putExtra("CMD_NAME", "CMD_PAUSE"), 0, 1); // notification
        play(10);
        assertFalse(provider.isPlaying());
        PlayHistory h = PlayHistory.findByUserAndBook(user, "2001");
        assertEquals("2001-1", h.getChapterId());
        // A range rather than an exact value: 1200 ms of play plus four 10 ms idles gives about
        // 1240 ms, and the check allows anything from 1000 to 1500.
        assertTrue(String.valueOf(h.getCurrentPosition()), h.getCurrentPosition() >= 1000 && h.getCurrentPosition() <= 1500);

        // Skipping is checked right after one short idle: chapter 2 is current and playing, and
        // the history already names it.
        controls.onSkipToNext();
        play(10);
        assertEquals("2001|2001-2", provider.getCurrentAudioId());
        assertTrue(provider.isPlaying());
        assertEquals("2001-2", PlayHistory.findByUserAndBook(user, "2001").getChapterId());
        play(2100); // chapter 2 ends, chapter 3 follows
        assertEquals("2001|2001-3", provider.getCurrentAudioId());
        assertTrue(provider.isPlaying());
        // Cleared so that only broadcasts sent once the last chapter ends are searched below.
        shadowOf(App.getInstance()).clearBroadcastIntents();
        // 2100 ms is past chapter 3's 2000 ms, so its completion is reached.
        play(2100); // the last chapter ends: the book stops instead of starting over
        assertFalse(provider.isPlaying());
        assertEquals("2001|2001-3", provider.getCurrentAudioId());
        assertEquals("2001-3", PlayHistory.findByUserAndBook(user, "2001").getChapterId());
        List<Intent> sent = shadowOf(App.getInstance()).getBroadcastIntents();
        assertTrue(sent.stream().anyMatch(i -> "com.dorrezo.reader.audio.PLAY_STOP".equals(i.getAction())));
    }

    /** A destroyed service leaves the download manager, so it is not kept alive nor called twice when it starts again. */
    @Test public void aDestroyedServiceStopsListeningToDownloads() throws Exception {
        // Reaches the observers list of DownloadManager through the private scheduler field of
        // DownloadManager2; both field names are read by reflection.
        Field s = DownloadManager2.class.getDeclaredField("scheduler"), o = DownloadManager.class.getDeclaredField("observers");
        s.setAccessible(true);
        o.setAccessible(true);
        List<?> observers = (List<?>) o.get(s.get(DownloadManager2.getInstance(App.getInstance())));
        int before = observers.size();
        Robolectric.buildService(MusicService.class).create().destroy();
        // An unchanged count after create and destroy means the service holds no observer
        // registration once it is destroyed.
        assertEquals(before, observers.size());
    }
}
