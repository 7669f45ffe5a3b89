/*
 * Runs audio playback as a media browser service: it owns a media session, builds a
 * PlaybackManager and QueueNavigator in onCreate and turns their callbacks into session updates,
 * app-bus play-status events, progress records and prefetches of the next chapter's source. A
 * download listener and the pay callbacks update each chapter's AudioStatus and metadata source,
 * then announce changes with ordered broadcasts. onStartCommand takes intents for clearing
 * playback, the sleep timer, pause and stop commands, and media buttons. StopHandler stops the
 * service 30 seconds after the last pause or command unless playback is playing. The sleep timer
 * ticks on a background scheduler and is checked on the main thread.
 */
package com.dorrezo.reader.audio;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import com.dorrezo.reader.app.App;
import com.dorrezo.reader.audio.chapter.ChapterMessenger;
import com.dorrezo.reader.audio.chapter.ChapterMessengerImpl;
import com.dorrezo.reader.audio.chapter.PayCallback;
import com.dorrezo.reader.audio.utils.AudioIdUtils;
import com.dorrezo.reader.audio.queue.PlaybackManager;
import com.dorrezo.reader.audio.queue.PlaybackTracker;
import com.dorrezo.reader.audio.queue.QueueNavigator;
import com.dorrezo.reader.audio.model.AudioStatus;
import com.dorrezo.reader.audio.model.MusicProvider;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.db.BookShelf2;
import com.dorrezo.reader.db.PlayEvent;
import com.dorrezo.reader.db.PlayHistory;
import com.dorrezo.reader.db.ReadLog;
import com.dorrezo.reader.download.DownloadListener2;
import com.dorrezo.reader.download.DownloadManager2;
import com.dorrezo.reader.download.DownloadTask;
import com.dorrezo.reader.event.AppEventBus;
import com.dorrezo.reader.event.ReadProgressEvent;
import com.dorrezo.reader.ui.splash.SplashActivity;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.LongParseUtils;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.UserSessionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class MusicService extends MediaBrowserServiceCompat implements PlaybackManager.PlaybackCallback, PayCallback {

    /**
     * Delay in milliseconds (30 seconds) before a queued StopHandler message checks whether the
     * service can stop.
     */
    private static final int STOP_DELAY = 30000;
    MusicProvider musicProvider;
    DownloadManager2 downloadManager;
    private DownloadListener2 downloadListener;
    ChapterMessenger chapterMessenger;
    PlaybackTracker playbackTracker;
    private PlaybackManager playbackManager;
    private MediaSessionCompat mediaSession;
    private Bundle extras;
    /**
     * Created in the constructor, so it uses the looper of the thread that builds the service;
     * every callback that re-arms it removes pending messages first, so at most one stop check is
     * queued.
     */
    private final MusicService.StopHandler stopHandler;

    private MediaNotificationManager notificationManager;
    private ScheduledFuture<?> timerFuture;
    private final ScheduledExecutorService scheduler;
    /**
     * Receives the scheduler's ticks so that checkSleepTimer and the pause it may trigger run on
     * this handler's thread, not the scheduler thread.
     */
    private final Handler mainHandler;
    private final Runnable sleepTimerTask = new Runnable() {
        @Override
        public void run() {
            checkSleepTimer();
        }
    };
    /**
     * Start time comes from SystemClock.elapsedRealtime in milliseconds and is reset by each
     * startSleepTimer call; the duration is in minutes and defaults to 1 when the intent omits it.
     */
    long timerStartTime = 0;
    long timerDurationMinutes = 0;

    public MusicService() {
        musicProvider = MusicProvider.getInstance();
        stopHandler = new MusicService.StopHandler(this);
        scheduler = Executors.newSingleThreadScheduledExecutor();
        mainHandler = new Handler();
    }

    /**
     * Records progress for the chapter now playing, and does nothing if the provider has no
     * metadata for the id. The zero-based queue index is turned into a one-based count of chapters
     * reached: index 4 in a 20-chapter book gives 5 of 20 for the read log. The track number is
     * what reportPlay and the play history receive.
     */
    private void savePlaybackRecord(String id, String[] bookChapterId, long position) {
        MediaMetadataCompat mediaMetadataCompatTemp = MusicProvider.getInstance().getMetadata(id);
        if (mediaMetadataCompatTemp == null) {
            return;
        }
        long tempOrder = MusicProvider.getInstance().indexOfMetadata(id);
        long currentOrder = mediaMetadataCompatTemp.getLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER);
        String currentTitle = mediaMetadataCompatTemp.getString(MediaMetadataCompat.METADATA_KEY_TITLE);

        tempOrder++;
        long count = MusicProvider.getInstance().getBookSize(bookChapterId[0]);

        reportReadProgress(bookChapterId[0], tempOrder, count, currentTitle);
        reportPlay(bookChapterId[0], currentOrder, bookChapterId[1]);
        // Updates the existing history row for this user and book, or creates one with id 0 and
        // the current time as both of its timestamps.
        PlayHistory playHistory = PlayHistory.findByUserAndBook(UserSessionUtils.getUserId(), bookChapterId[0]);
        if (playHistory != null) {
            PlayHistory.updateProgress(bookChapterId[1], currentOrder, bookChapterId[0], UserSessionUtils.getUserId(), position);
        } else {
            PlayHistory playHistoryTemp = PlayHistory.create(0L, bookChapterId[1],
                    bookChapterId[0], UserSessionUtils.getUserId(),
                    System.currentTimeMillis(), System.currentTimeMillis(), currentOrder, position);
            PlayHistory.save(playHistoryTemp);
        }
    }

    /**
     * Compares elapsed time with the duration in milliseconds: 15 minutes gives 900000. Ticks come
     * one second after start and then every 60 seconds, so the pause lands on the first tick at or
     * past the limit, up to about a minute late.
     */
    private void checkSleepTimer() {
        long now = SystemClock.elapsedRealtime();
        if (now - timerStartTime >= timerDurationMinutes * 60000L) {
            cancelSleepTimer();
            pausePlayback();
        }
    }

    @Override
    public void onPlaybackStopped() {
        stopPlayback();
    }

    @Override
    public void onPlaybackStarted(String mediaId) {
        mediaSession.setActive(true);
        stopHandler.removeCallbacksAndMessages(null);
        DeviceUtils.startServiceCompat(getApplicationContext(), new Intent(getApplicationContext(), MusicService.class));
    }

    @Override
    public void onNotificationUpdate() {
        notificationManager.startNotification();
    }

    @Override
    public void onPlaybackPaused() {
        mediaSession.setActive(false);
        MusicProvider.getInstance().setPlaying(false);
        stopHandler.removeCallbacksAndMessages(null);
        stopHandler.sendEmptyMessageDelayed(0, STOP_DELAY);
        if (!playbackManager.getPlayback().isPlaying() && playbackManager.getPlayback().getState() != PlaybackStateCompat.STATE_BUFFERING) {
            postPlayStatus(false, "");
            MusicProvider.getInstance().setPlaying(false);
            sendPlayStopBroadcast(false);
        }
        stopForeground(true);
    }

    @Override
    public void onPlaybackEnded() {
        MusicProvider.getInstance().setPlaying(false);
        postPlayStatus(false, "");
        sendPlayStopBroadcast(false);
    }

    @Override
    public void onPlayMedia(String mediaId) {
        String[] bookChapterId = AudioIdUtils.splitMediaId(mediaId);
        MediaMetadataCompat metadata = MusicProvider.getInstance().getMetadata(mediaId);
        if (metadata != null) {
            String sourceStr = metadata.getString("__SOURCE__");
            if (!TextUtils.isEmpty(sourceStr)) {
                if(DeviceUtils.isRemoteSource(sourceStr)) {
                    if (!NetworkUtils.isConnected()) {
                        stopPlayback();
                        sendPlayStopBroadcast(true);
                        return;
                    }
                    playbackManager.playCurrentSource();
                } else {
                    playbackManager.playCurrentSource();
                }
            } else {
                if (DeviceUtils.isOffline(App.getInstance())) {
                    stopPlayback();
                } else {
                    stopPlayback();
                    chapterMessenger.fetchChapterSource(8, bookChapterId[0],
                            new String[]{String.valueOf(metadata.getLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER))});
                }
            }
        }
    }

    @Override
    public void showErrorToast(String message) {
    }

    @Override
    public void onPlaybackStateChanged(PlaybackStateCompat state) {
        mediaSession.setPlaybackState(state);
        if (state != null) {
            if (state.getState() == PlaybackStateCompat.STATE_PLAYING || state.getState() == PlaybackStateCompat.STATE_BUFFERING) {
                String currentId = playbackManager.getPlayback().getCurrentMediaId();
                if (currentId != null && currentId.length() > 0) {
                    MusicProvider.getInstance().setPlayingMediaId(currentId);
                    MusicProvider.getInstance().setPlaying(true);
                    postPlayStatus(true, MusicProvider.getInstance().getCurrentAudioId());
                    if (state.getState() == PlaybackStateCompat.STATE_PLAYING) {
                        String[] bookChapterId = AudioIdUtils.splitMediaId(currentId);
                        savePlaybackRecord(currentId, bookChapterId, state.getPosition());
                        requestNextChapter(currentId, bookChapterId);
                    }
                }
            } else if (state.getState() == PlaybackStateCompat.STATE_PAUSED
                    || state.getState() == PlaybackStateCompat.STATE_ERROR) {

                String currentId = playbackManager.getPlayback().getCurrentMediaId();
                if (currentId != null && currentId.length() > 2) {
                    String[] bookChapterId = AudioIdUtils.splitMediaId(currentId);
                    if (bookChapterId.length > 1) {
                        savePlaybackRecord(currentId, bookChapterId, state.getPosition());
                    }
                }
            }
        }
    }

    /**
     * Looks one chapter ahead: at index 4 of a 10-chapter map it checks index 5, while at index 9
     * the next index, 10, is past the end and it returns. A fetch of type 101 is sent only when
     * that chapter has no source yet but has a status entry; payResult never starts playback for
     * type 101.
     */
    private void requestNextChapter(String id, String[] bookChapterId) {
        int tempOrder = MusicProvider.getInstance().indexOfMetadata(id);
        tempOrder++;
        if (tempOrder >= MusicProvider.getInstance().getStatusMap(bookChapterId[0]).size()) {
            return;
        }

        MediaMetadataCompat mediaMetadataCompatTemp = MusicProvider.getInstance().getMetadataAt(tempOrder, bookChapterId[0]);
        String sourceStr = mediaMetadataCompatTemp.getString("__SOURCE__");
        String originStr = AudioIdUtils.buildMediaId(mediaMetadataCompatTemp.getDescription().getMediaId(), bookChapterId[0]);
        AudioStatus audioStatusTemp = MusicProvider.getInstance().getStatusMap(bookChapterId[0]).get(originStr);
        if (TextUtils.isEmpty(sourceStr) && audioStatusTemp != null) {
            chapterMessenger.fetchChapterSource(101, bookChapterId[0],
                    new String[]{String.valueOf(mediaMetadataCompatTemp.getLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER))});
        }
    }

    /**
     * Stores a "play" event with the user id parsed to a long and a timestamp in whole seconds.
     */
    private void reportPlay(String bookId, long chapterId, String mediaId) {
        PlayEvent playEvent = PlayEvent.create(0L,
                LongParseUtils.parseStringToLong(UserSessionUtils.getUserId()),
                DeviceUtils.getDeviceInfo(),
                "play",
                bookId,
                String.valueOf(chapterId),
                mediaId,
                System.currentTimeMillis() / 1000);
        PlayEvent.insertEvent(playEvent);
        String msg = "bookId[" + bookId + "] chapterId[" + mediaId + "]";
    }

    /**
     * Cancels any earlier timer first, so one repeating task at most is live. Nothing is scheduled
     * once the scheduler has been shut down in onDestroy.
     */
    private void startSleepTimer() {
        cancelSleepTimer();
        if (!scheduler.isShutdown()) {
            timerStartTime = SystemClock.elapsedRealtime();
            timerFuture = scheduler.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    mainHandler.post(sleepTimerTask);
                }
            }, 1L, 60L, TimeUnit.SECONDS);
        }
    }

    /**
     * Posts event code 10 with a payload of the form "1,<id>" while playing and "2," once stopped,
     * since callers pass an empty id when stopping.
     */
    private void postPlayStatus(boolean isPlay, String chapterId) {
        String audioIdTemp = (isPlay ? 1 : 2) + "," + chapterId;
        AppEventBus.getInstance().post(10, audioIdTemp);
    }

    /**
     * The network-error extra is added only when true, so receivers see its absence in every other
     * case.
     */
    private void sendPlayStopBroadcast(boolean networkError) {
        Intent intent = new Intent();
        intent.setAction("com.dorrezo.reader.audio.PLAY_STOP");
        if (networkError) {
            intent.putExtra("BROCAST_INTENT_KEY_SHOW_NETWORD_ERROR", true);
        }
        sendBroadcast(intent, null);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        downloadManager = DownloadManager2.getInstance(getApplicationContext());
        // Maps download events to chapter statuses: start gives 0 with the task URL, progress
        // gives 1, success gives 2 and failure gives 0, both of these with the file path.
        downloadManager.addListener(downloadListener = new DownloadListener2() {
            @Override
            public void onStart(DownloadTask task) {
                // On start the download address is passed in the path argument.
                updateDownloadStatus(0, task.ownerTag, task.key, task.url);
            }

            @Override
            public void onPause(DownloadTask task) {

            }

            @Override
            public void onFinish(boolean success, DownloadTask task) {
                updateDownloadStatus(success ? 2 : 0, task.ownerTag, task.key, task.filePath);
            }

            @Override
            public void onProgress(DownloadTask task) {
                updateDownloadStatus(1, task.ownerTag, task.key, task.filePath);
            }
        });
        QueueNavigator queueNavigator = new QueueNavigator(musicProvider, getResources(),
                new QueueNavigator.QueueCallback() {
                    @Override
                    public void onCurrentIndexChanged(int index) {
                        // Any change of queue index becomes a play request for the new current
                        // item.
                        playbackManager.handlePlayRequest();
                    }

                    @Override
                    public void onQueueChanged(String queueName, List<MediaSessionCompat.QueueItem> queueList) {
                        mediaSession.setQueue(queueList);
                        mediaSession.setQueueTitle(queueName);
                    }

                    @Override
                    public void onQueueEmpty() {
                        playbackManager.updatePlaybackState("Unable to retrieve metadata.");
                    }

                    @Override
                    public void onMetadataChanged(MediaMetadataCompat metadata) {
                        mediaSession.setMetadata(metadata);
                    }
                });

        chapterMessenger = new ChapterMessengerImpl(this);
        playbackTracker = new PlaybackTracker(this, musicProvider);
        playbackManager = new PlaybackManager(this, getResources(), musicProvider, queueNavigator, playbackTracker);
        // The session token is published before the session callback is set, and the initial
        // playback state is pushed before the notification manager is built.
        mediaSession = new MediaSessionCompat(this, "MusicService");
        setSessionToken(mediaSession.getSessionToken());
        mediaSession.setCallback(playbackManager.getMediaSessionCallback());
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        Context context = getApplicationContext();
        Intent intent = new Intent(context, SplashActivity.class);
        // Tapping the session opens the splash screen; FLAG_UPDATE_CURRENT reuses a pending intent
        // with request code 99 if one exists.
        PendingIntent pi = PendingIntent.getActivity(context, 99, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mediaSession.setSessionActivity(pi);
        extras = new Bundle();
        mediaSession.setExtras(extras);
        playbackManager.updatePlaybackState(null);

        try {
            // Built last, once the session and its token exist; a RemoteException becomes an
            // IllegalStateException, so onCreate fails instead of leaving the field null.
            notificationManager = new MediaNotificationManager(this);
        } catch (RemoteException e) {
            throw new IllegalStateException("Could not create a MediaNotificationManager", e);
        }
    }

    @Override
    public void onDestroy() {
        playbackManager.handleStopRequest(null);
        notificationManager.stopNotification();
        stopHandler.removeCallbacksAndMessages(null);
        mediaSession.release();
        cancelSleepTimer();
        if (scheduler != null) {
            scheduler.shutdown();
        }
        // The manager is a process-wide singleton: the listener would keep this service alive.
        // It is asked for again, as a sign-out may have released and replaced the one from onCreate.
        DownloadManager2.getInstance(getApplicationContext()).removeListener(downloadListener);
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String s, int i, @Nullable Bundle bundle) {
        // Every client gets the same root, whatever its package, uid or hints.
        return new BrowserRoot("Root", null);
    }

    @Override
    public void onLoadChildren(@NonNull final String parentMediaId, @NonNull final Result<List<MediaBrowserCompat.MediaItem>> result) {
        if ("EmptyRoot".equals(parentMediaId)) {
            result.sendResult(new ArrayList<MediaBrowserCompat.MediaItem>());
        } else if (musicProvider.isInitialized()) {
            result.sendResult(musicProvider.getMediaItems(parentMediaId));
        } else {
            // Load the book first and answer once it is ready
            result.detach();
            musicProvider.loadBook(parentMediaId, new MusicProvider.LoadCallback() {
                @Override
                public void onFinished(boolean success) {
                    result.sendResult(musicProvider.getMediaItems(parentMediaId));
                }
            });
        }
    }

    @Override
    public int onStartCommand(Intent startIntent, int flags, int startId) {
        if (startIntent != null) {
            String action = startIntent.getAction();
            if ("com.dorrezo.reader.audio.ACTION_DELETE_SHLEFT_BOOK ".equals(action)) {
                clearPlayback();
            } else if ("com.dorrezo.reader.audio.ACTION_CHANGE_ACCOUNT".equals(action)) {
                clearPlayback();
            } else if ("com.dorrezo.reader.audio.DOWNLOAD.SOURCE.SUCCESS".equals(action)) {
                playbackManager.playCurrentSource();
            } else if ("com.dorrezo.reader.audio.TIME_CONTROL".equals(action)) {
                boolean started = startIntent.getBooleanExtra("TIME_CONTROL_KEY_STATUS", false);
                if (started) {
                    // A true status starts the timer with the given minutes, defaulting to 1; a
                    // false one cancels it.
                    timerDurationMinutes = startIntent.getIntExtra("TIME_CONTROL_KEY_TYPE_MINUTE", 1);
                    startSleepTimer();
                } else {
                    cancelSleepTimer();
                }
            } else {
                String cmd = startIntent.getStringExtra("CMD_NAME");
                if ("com.dorrezo.reader.audio.ACTION_CMD".equals(action)) {
                    if ("CMD_PAUSE".equals(cmd)) {
                        playbackManager.handlePauseRequest();
                    } else if ("CMD_STOP_CASTING".equals(cmd)) {

                    } else if ("CMD_STOP".equals(cmd)) {
                        playbackManager.handleStopRequest(null);
                    }
                } else {
                    // Intents without a known action go to the media button receiver, which passes
                    // key events to the session callback.
                    MediaButtonReceiver.handleIntent(mediaSession, startIntent);
                }
                stopHandler.removeCallbacksAndMessages(null);
                stopHandler.sendEmptyMessageDelayed(0, STOP_DELAY);
            }
        }
        return START_STICKY;
    }

    /**
     * Converts chapters reached into a percentage string: 5 of 20 gives 0.25 and "25.00%". The
     * book's last update time in seconds is used when a book row has one, and the current time in
     * seconds otherwise.
     */
    private void reportReadProgress(String bookId, long orderId, long chapterCount, String chapterPos) {
        int hadReadChapterCount = (int) orderId;

        double readS = (double) hadReadChapterCount / chapterCount;
        String readRate = String.format("%.2f", readS * 100);
        readRate += "%";
        long chapterSrc = 10;
        long currentMilliseconds = System.currentTimeMillis();
        long sourceIds = 1;
        long readSource = 1;

        long lastUpdateTime = System.currentTimeMillis() / 1000;
        List<Book> bookList = Book.queryByBookId(bookId);
        if (!bookList.isEmpty()) {
            Book book = bookList.get(0);
            if (book.getLastUpdateTime() != null) {
                lastUpdateTime = book.getLastUpdateTime();
            }
        }

        ReadLog readLog = ReadLog.create(
                bookId,
                LongParseUtils.parseStringToLong(UserSessionUtils.getUserId()),
                orderId,
                readSource,
                sourceIds,
                chapterSrc,
                readRate,
                lastUpdateTime,
                "UTF-8",
                currentMilliseconds / 1000,
                readRate,
                chapterPos);

        ReadLog.insert(readLog);
        // The shelf read time and the progress event follow the read log insert, so listeners to
        // the event read the updated rows.
        saveBookRecord(bookId);
        // 数据库更新成功后再更新。
        AppEventBus.getInstance().postDefault(new ReadProgressEvent());
    }

    private void saveBookRecord(String bookId) {
        BookShelf2.updateReadTime(bookId, System.currentTimeMillis() / 1000, UserSessionUtils.getUserId());
    }

    /**
     * Stops playback first, then clears the provider's playing id and flag before resetting it.
     */
    private void clearPlayback() {
        stopPlayback();
        MusicProvider.getInstance().setPlayingMediaId("");
        MusicProvider.getInstance().setPlaying(false);
        MusicProvider.getInstance().reset();
    }

    @Override
    public void payResult(String bookId, boolean result, boolean isDownload, int type, String[] chapterIndexes, int position) {
        if (result) {
            if (isDownload) {
                // A download result is ignored unless it is for the book being played.
                String playMediaId = MusicProvider.getInstance().getPlayingBookId();
                if (playMediaId == null || !playMediaId.equals(bookId)) {
                    return;
                }
                MusicProvider.getInstance().downloadChaptersWithSource(bookId, chapterIndexes);
                if (type == 8) {
                    playbackManager.playCurrentSource();
                }
                Intent intent = new Intent();
                intent.putExtra("INTENT_KEY_MEDIAID", "");
                intent.setAction("com.dorrezo.reader.audio.DOWNLOAD_STATUS");
                sendOrderedBroadcast(intent, null);
            } else {
                MusicProvider.getInstance().downloadChapters(bookId, chapterIndexes);
            }
        } else {
            if (!isDownload) {
                if (type == 8) {
                    String origin = AudioIdUtils.buildMediaId(chapterIndexes[0], bookId);
                    pausePlayback();
                    sendShowOrder(origin);
                }
            }
        }
    }

    @Override
    public void payResultShowOrder(String bookId, int type, String[] chapterIndexes, int position) {
        if (type == 8) {
            String origin = AudioIdUtils.buildMediaId(chapterIndexes[0], bookId);
            sendShowOrder(origin);
        }
    }

    private void sendDownloadStatus(String mediaId) {
        Intent intent = new Intent();
        intent.putExtra("INTENT_KEY_MEDIAID", mediaId);
        intent.setAction("com.dorrezo.reader.audio.DOWNLOAD_STATUS");
        sendOrderedBroadcast(intent, null);
    }

    private void sendShowOrder(String originalId) {
        Intent intent = new Intent();
        intent.putExtra("INTENT_KEY_MEDIAIDNDEX", originalId);
        intent.setAction("com.dorrezo.reader.audio.SHOW.ORDER");
        sendOrderedBroadcast(intent, null);
    }

    /**
     * Ignored when the book's status map has no entry for the media id. Statuses 2 and 0 also
     * replace the metadata source with the given path, which is the URL on start and the file path
     * on finish; progress (1) only updates the status and broadcasts.
     */
    public void updateDownloadStatus(int status, String bookId, String mediaId, String downPath) {
        AudioStatus audioStatusTemp = MusicProvider.getInstance().getStatusMap(bookId).get(mediaId);
        if (audioStatusTemp != null) {
            audioStatusTemp.downStatus = status;
            if (status == 2 || status == 0) {
                MusicProvider.getInstance().updateMetadataSource(mediaId, bookId, downPath, true);
            }
            sendDownloadStatus(mediaId);
        }
    }

    public void pausePlayback() {
        playbackManager.handlePauseRequest();
    }

    public void stopPlayback() {
        playbackManager.handleStopRequest(null);
    }

    private void cancelSleepTimer() {
        // cancel(false) lets a tick that is already running finish. The future is kept, so a
        // second cancel does nothing harmful.
        if (timerFuture != null) {
            timerFuture.cancel(false);
        }
    }

    /**
     * Holds the service only weakly, so queued delayed messages do not keep a destroyed service
     * reachable. The service stops only when playback exists and is not playing.
     */
    private static class StopHandler extends Handler {
        private final WeakReference<MusicService> serviceRef;

        private StopHandler(MusicService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            MusicService service = serviceRef.get();
            if (service != null && service.playbackManager.getPlayback() != null) {
                if (service.playbackManager.getPlayback().isPlaying()) {
                    return;
                }
                service.stopSelf();
            }

        }
    }
}
