/*
 * Singleton holding two chapter playlists of audio books, a current slot and an other slot, each
 * made of a metadata list, a map from combined media id to list position, and a map from the same
 * ids to AudioStatus. buildMetadataList reads chapters from AudioChapterDb and download tasks from
 * DownloadDb, fills one slot's maps and returns the metadata for loadCurrentBook or loadOtherBook
 * to store while state moves through INITIALIZING to INITIALIZED. activateOtherBook moves the
 * other slot into the current one. Lookups choose a slot by comparing a book id, or part 0 of a
 * split media id, with currentBookId and otherBookId. Purchase and download methods change
 * AudioStatus entries in place and write to AudioChapterDb.
 */
package com.dorrezo.reader.audio.model;

import android.graphics.Bitmap;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;

import com.dorrezo.reader.api.response.ChapterResponse;
import com.dorrezo.reader.audio.utils.AudioIdUtils;
import com.dorrezo.reader.cache.AppConfig;
import com.dorrezo.reader.db.AudioChapterDb;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.db.DownloadDb;
import com.dorrezo.reader.download.DownloadTask;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.NumberUtils;
import com.dorrezo.reader.utils.TimeFormatUtils;
import com.dorrezo.reader.utils.UserSessionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MusicProvider {

    /**
     * Created when the class is initialized, so getInstance normally returns it at once and its
     * locked branch runs only if instance is null.
     */
    private static MusicProvider instance = new MusicProvider();

    private boolean loaded;
    private boolean preloaded;
    private String currentSourceId;
    /**
     * Moves NON_INITIALIZED to INITIALIZING to INITIALIZED in the load methods; volatile so
     * unsynchronized readers such as getMetadataIterable see the latest value.
     */
    private volatile State state = State.NON_INITIALIZED;
    /**
     * The current slot: metadata in chapter order, currentIndexes mapping each combined media id
     * (chapter id plus book id via AudioIdUtils.buildMediaId) to its list position, and
     * currentIndexMap mapping the same keys to AudioStatus.
     */
    private List<MediaMetadataCompat> currentMetadata = new ArrayList<>();//当前播放列表
    private ConcurrentHashMap<String, Integer> currentIndexes = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, AudioStatus> currentIndexMap;
    /**
     * Empty string means no current book; lookups compare book ids against it and against
     * otherBookId to choose a slot.
     */
    private String currentBookId = "";
    /**
     * The other slot mirrors the current one with its own list, maps and book id;
     * activateOtherBook copies it into the current slot.
     */
    private ArrayList<MediaMetadataCompat> otherMetadata = new ArrayList<>();//下个播放列表
    private ConcurrentHashMap<String, Integer> otherIndexes = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, AudioStatus> otherStatusMap;//下个列表的状态
    private String otherBookId = "";
    private volatile boolean playing;
    /**
     * Never null, since setPlayingMediaId stores an empty string for null.
     */
    private volatile String playingMediaId = "";

    enum State {
        NON_INITIALIZED,
        INITIALIZING,
        INITIALIZED;
    }

    private MediaBrowserCompat.MediaItem toMediaItem(MediaMetadataCompat metadataCompat) {
        // The genre key holds the book id (see buildMetadataList), so the item id is rebuilt as
        // the combined key used by the index maps, while the metadata itself stores the plain
        // chapter id.
        String type = metadataCompat.getString(MediaMetadataCompat.METADATA_KEY_GENRE);
        String key = AudioIdUtils.buildMediaId(metadataCompat.getDescription().getMediaId(), type);
        MediaDescriptionCompat description =
                new MediaDescriptionCompat.Builder()
                        .setMediaId(key)
                        .setTitle(metadataCompat.getString(MediaMetadataCompat.METADATA_KEY_TITLE))
                        .setSubtitle(String.valueOf(metadataCompat.getLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER)))
                        .build();
        return new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
    }

    public static MusicProvider getInstance() {
        if (instance == null) {
            synchronized (AppConfig.class) {
                if (instance == null) {
                    instance = new MusicProvider();
                }
            }
        }
        return instance;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void onOtherBookUpdated(String bookId) {
        // Drops the other slot only when it holds bookId; bookId must not be null.
        if (bookId.equals(getOtherBookId())) {
            clearOther();
        }
    }

    public void loadBook(String bookId, LoadCallback loadCallback) {
        // Loads when there is no current book or bookId contains the current id as a substring, so
        // with current "12" both "12" and "123" pass.
        if (TextUtils.isEmpty(getCurrentBookId()) || bookId.contains(getCurrentBookId())) {
            loadBookInternal(bookId);
        }
        // The callback always receives true, whether or not anything was loaded.
        if (loadCallback != null) {
            loadCallback.onFinished(true);
        }
    }

    private synchronized void loadBookInternal(final String bookId) {
        try {
            // Runs only while state is NON_INITIALIZED; the book goes into the other slot, not the
            // current one, and state ends INITIALIZED even when no book row is found.
            if (state == State.NON_INITIALIZED) {
                state = State.INITIALIZING;
                final Book book = findBook(bookId);
                if (book != null) {
                    loadOtherBook(book);
                }

                state = State.INITIALIZED;
            }
        } finally {
            // An exception leaves state short of INITIALIZED, so it falls back to NON_INITIALIZED
            // and a later loadBook retries.
            if (state != State.INITIALIZED) {
                state = State.NON_INITIALIZED;
            }
        }
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setCurrentSourceId(String currentSourceId) {
        this.currentSourceId = currentSourceId;
    }

    public void setPreloaded(boolean preloaded) {
        this.preloaded = preloaded;
    }

    public void setCurrentBookId(String currentBookId) {
        this.currentBookId = currentBookId;
    }

    public void setOtherBookId(String otherBookId) {
        this.otherBookId = otherBookId;
    }

    public void markDownloaded(String bookId, HashMap<String, String> chapterMap) {
        // chapterMap values are chapter ids; each must already have a status entry in the slot
        // that holds bookId, and that entry becomes paid (payStatus 1) with downStatus 0.
        for (Map.Entry<String, String> entry : chapterMap.entrySet()) {
            if (otherStatusMap != null && bookId.equals(getOtherBookId())) {
                otherStatusMap.get(AudioIdUtils.buildMediaId(entry.getValue(), bookId)).payStatus = 1;
                otherStatusMap.get(AudioIdUtils.buildMediaId(entry.getValue(), bookId)).downStatus = 0;
            }
            if (currentIndexMap != null && bookId.equals(getCurrentBookId())) {
                currentIndexMap.get(AudioIdUtils.buildMediaId(entry.getValue(), bookId)).payStatus = 1;
                currentIndexMap.get(AudioIdUtils.buildMediaId(entry.getValue(), bookId)).downStatus = 0;
            }

        }
        // The purchase is written to the database for the signed-in user even when neither slot
        // holds bookId.
        AudioChapterDb.markChaptersBought(bookId, UserSessionUtils.getUserId(), chapterMap);
    }

    public void downloadChapters(String bookId, String[] strings) {
        if (strings == null) {
            return;
        }
        this.setLoaded(true);
        // Only strings[0] is read: a comma list of 1-based chapter numbers and inclusive ranges,
        // so "1-3,5" expands to 1, 2, 3, 5.
        String[] chapterStrs = strings[0].split(",");
        ArrayList<Integer> integers = new ArrayList<>();
        for (int i = 0; i < chapterStrs.length; i++) {
            String[] split = chapterStrs[i].split("-");
            int begin = NumberUtils.parseInt(split[0]);
            if (split.length > 1) {
                int end = NumberUtils.parseInt(split[1]);
                // A range whose end is below its start adds nothing.
                while (begin <= end) {
                    integers.add(begin);
                    begin++;
                }
            } else {
                integers.add(begin);
            }
        }

        String[] indexs = new String[integers.size()];
        for (int i = 0; i < integers.size(); i++) {
            int in = integers.get(i);
            indexs[i] = String.valueOf(in);
            // Chapter numbers are 1-based and list positions 0-based, so chapter 5 reads position
            // 4 of the slot holding bookId; that slot must be loaded and the position within it.
            MediaMetadataCompat metadataCompat = getMetadataAt(in - 1, bookId);
            String mediaId = metadataCompat.getDescription().getMediaId();

            if (currentIndexMap != null && bookId.equals(getCurrentBookId())) {
                currentIndexMap.get(AudioIdUtils.buildMediaId(mediaId, bookId)).payStatus = 1;
                currentIndexMap.get(AudioIdUtils.buildMediaId(mediaId, bookId)).downStatus = 0;
            }
            if (otherStatusMap != null && bookId.equals(getOtherBookId())) {
                otherStatusMap.get(AudioIdUtils.buildMediaId(mediaId, bookId)).payStatus = 1;
                otherStatusMap.get(AudioIdUtils.buildMediaId(mediaId, bookId)).downStatus = 0;
            }
        }
        // Stores the same 1-based numbers as strings, e.g. {"1","2","3","5"}.
        AudioChapterDb.markBoughtByIndex(bookId, UserSessionUtils.getUserId(), indexs);
    }

    /**
     * Parses strings[0] like downloadChapters but expects strings to be non-null; each chapter's
     * downStatus is reset to 0 and its decrypted audio source, read by 1-based number from
     * ChapterCache, replaces the metadata source and is saved with lastModified false.
     */
    public void downloadChaptersWithSource(String bookId, String[] strings) {
        this.setLoaded(true);
        String[] chapterStrs = strings[0].split(",");
        ArrayList<Integer> integers = new ArrayList<>();
        for (int i = 0; i < chapterStrs.length; i++) {
            String[] split = chapterStrs[i].split("-");
            int begin = NumberUtils.parseInt(split[0]);
            if (split.length > 1) {
                int end = NumberUtils.parseInt(split[1]);
                while (begin <= end) {
                    integers.add(begin);
                    begin++;
                }
            } else {
                integers.add(begin);
            }
        }
        for (int i : integers) {
            MediaMetadataCompat metadataCompat = getMetadataAt(i - 1, bookId);
            String mediaId = metadataCompat.getDescription().getMediaId();
            // getStatusMap gives a new empty map when no slot holds bookId, so the key must exist
            // in a loaded slot.
            getStatusMap(bookId).get(AudioIdUtils.buildMediaId(mediaId, bookId)).downStatus = 0;
            String source = ChapterCache.getInstance().readDecryptedAudio(bookId, String.valueOf(i));
            System.out.println("item i=" + i + " chapterId=" + mediaId + " source=" + source);
            updateMetadataSource(AudioIdUtils.buildMediaId(mediaId, bookId), bookId, source, false);
        }
    }

    /**
     * Icons are written only into the current slot; metadata in the other slot is left as it was.
     */
    public synchronized void updateMetadataIcons(String mediaId,
                                                 Bitmap albumArt, Bitmap icon) {
        MediaMetadataCompat track = getMetadata(mediaId);
        MediaMetadataCompat metadataCompat = new MediaMetadataCompat.Builder(track)
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, albumArt)
                .putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, icon)
                .build();
        if (currentIndexes.containsKey(mediaId)) {
            int currentIndex = currentIndexes.get(mediaId);
            if (currentIndex < 0 || currentIndex > currentIndexes.size()) {
                return;
            }
            currentMetadata.set(currentIndex, metadataCompat);
        }
    }

    /**
     * Update metadata source.
     */
    public synchronized void updateMetadataSource(String mediaId, String bookId, String source, boolean lastModified) {
        // Rebuilds the track with its source under the same "__SOURCE__" key buildMetadataList
        // uses; when both slots hold bookId, both lists get the new entry.
        MediaMetadataCompat track = getMetadata(mediaId);
        MediaMetadataCompat metadataCompat = new MediaMetadataCompat.Builder(track)
                .putString("__SOURCE__", source)
                .build();
        if (bookId.equals(getCurrentBookId()) && currentIndexes.containsKey(mediaId)) {
            int currentIndex = currentIndexes.get(mediaId);
            if (currentIndex < 0 || currentIndex > currentIndexes.size()) {
                // Returning here also skips the database write below.
                return;
            }
            currentMetadata.set(currentIndex, metadataCompat);
        }
        if (bookId.equals(getOtherBookId()) && otherIndexes.containsKey(mediaId)) {
            int currentIndex = otherIndexes.get(mediaId);
            if (currentIndex < 0 || currentIndex > otherIndexes.size()) {
                return;
            }
            otherMetadata.set(currentIndex, metadataCompat);
        }

        // Part 1 of the split key is the chapter id used for the database row.
        String[] ids = AudioIdUtils.splitMediaId(mediaId);
        AudioChapterDb.updateChapterSource(bookId, UserSessionUtils.getUserId(), ids[1], source, lastModified);
    }

    /**
     * Does nothing unless the other list has tracks. The current list and maps are emptied and
     * refilled in place rather than replaced, so references already handed out by getStatusMap or
     * getMetadataIterable see the new book.
     */
    public synchronized void activateOtherBook(String newBookId) {
        if (otherMetadata == null || otherMetadata.size() == 0) {
            return;
        }
        if (currentMetadata != null) {
            currentMetadata.clear();
            if (currentIndexes != null) {
                currentIndexes.clear();
            }
            if (currentIndexMap != null) {
                currentIndexMap.clear();
            }
        }
        if (otherMetadata != null) {
            currentMetadata.addAll(otherMetadata);
            currentIndexes.putAll(otherIndexes);
            if (currentIndexMap == null) {
                currentIndexMap = new ConcurrentHashMap<>();
            }
            // newBookId becomes the current id as given, not taken from otherBookId.
            setCurrentBookId(newBookId);
            // A non-empty other list is set only by loadOtherBook after buildMetadataList filled
            // otherIndexes and otherStatusMap, so these maps exist here; clearOther runs last
            // because it empties the other collections just copied.
            currentIndexMap.putAll(otherStatusMap);
            clearOther();
        }
    }

    /**
     * Empties both slots and both book ids; state, the loaded flags and the playing fields are
     * kept.
     */
    public void reset() {
        clearOther();
        clearCurrent();
    }

    public void clearCurrent() {
        if (currentMetadata != null) {
            currentMetadata.clear();
        }
        if (currentIndexes != null) {
            currentIndexes.clear();
        }
        if (currentIndexMap != null) {
            currentIndexMap.clear();
        }
        // Clearing the id keeps book-id checks from matching the emptied slot.
        setCurrentBookId("");
    }

    public void clearOther() {
        if (otherMetadata != null) {
            otherMetadata.clear();
        }
        if (otherIndexes != null) {
            otherIndexes.clear();
        }
        if (otherStatusMap != null) {
            otherStatusMap.clear();
        }
        setOtherBookId("");
    }

    public HashMap<String, DownloadTask> getDownloadInfoMap(String bookId, String userId) {
        // Empty when the database has no tasks for this user and book; a later task with a
        // repeated key replaces the earlier one.
        HashMap<String, DownloadTask> tasks = new HashMap<>();
        List<DownloadTask> infoList = DownloadDb.queryDownloads(userId, bookId);
        if (infoList == null || infoList.size() <= 0) {
            return tasks;
        }
        for (DownloadTask info : infoList) {
            tasks.put(info.key, info);
        }
        return tasks;
    }

    public Book findBook(String bookId) {
        List<Book> books = Book.queryByBookId(bookId);
        // First matching row, or null when none.
        return books.isEmpty() ? null : books.get(0);
    }

    public List<MediaBrowserCompat.MediaItem> getMediaItems(String bookId) {
        List<MediaBrowserCompat.MediaItem> result = new ArrayList<>();
        // Empty when bookId is in neither slot; the current slot wins if both ids match.
        if (bookId.equals(getCurrentBookId()) || bookId.equals(getOtherBookId())) {
            for (MediaMetadataCompat metadata : (bookId.equals(getCurrentBookId()) ? currentMetadata : otherMetadata)) {
                result.add(toMediaItem(metadata));
            }
        }
        return result;
    }

    public String getCurrentSourceId() {
        return currentSourceId;
    }

    public int getBookSize(String bookId) {
        // Any book id other than the current one, unknown ids included, is answered from the other
        // slot; the size is the number of index entries.
        if (bookId.equals(getCurrentBookId())) {
            if (currentIndexes == null || currentMetadata == null) {
                return -1;
            }
            return currentIndexes.size();
        }
        if (otherIndexes == null || otherMetadata == null) {
            return -1;
        }
        return otherIndexes.size();

    }

    /**
     * position is 0-based; null when the slot's list is empty, and like getBookSize any
     * non-current id reads the other slot.
     */
    public MediaMetadataCompat getMetadataAt(int position, String bookId) {
        if (bookId.equals(getCurrentBookId())) {
            if (currentIndexes == null || currentMetadata == null || currentMetadata.size() == 0) {
                return null;
            }
            return currentMetadata.get(position);
        }

        if (otherIndexes == null || otherMetadata == null || otherMetadata.size() == 0) {
            return null;
        }
        return otherMetadata.get(position);
    }

    public synchronized MediaMetadataCompat getMetadata(String id) {
        // Part 0 of the combined id is the book id, which chooses the slot; unknown ids and
        // unloaded slots give null.
        String[] ids = AudioIdUtils.splitMediaId(id);
        if (ids[0].equals(getCurrentBookId())) {
            if (currentIndexes == null || currentMetadata == null) {
                return null;
            }
            if (currentIndexes.containsKey(id)) {
                int currentIndex = currentIndexes.get(id);
                return currentIndex >= 0 && currentIndex <= currentIndexes.size() ? currentMetadata.get(currentIndex) : null;
            } else {
                return null;
            }
        }

        if (ids[0].equals(getOtherBookId()) && otherMetadata != null && otherIndexes != null && otherIndexes.containsKey(id)) {
            int currentIndex = otherIndexes.get(id);
            return currentIndex >= 0 && currentIndex <= otherIndexes.size() ? otherMetadata.get(currentIndex) : null;

        } else {
            return null;
        }
    }

    public Iterable<MediaMetadataCompat> getMetadataIterable(String bookId) {
        // Empty until a load has reached INITIALIZED; afterwards the slot's own list is returned,
        // not a copy.
        if (state != State.INITIALIZED) {
            return Collections.emptyList();
        }
        return bookId.equals(getOtherBookId()) ? otherMetadata : currentMetadata;
    }

    public int indexOfMetadata(String id) {
        // Returns the 0-based list position, or -1 when the id is not indexed; non-current ids are
        // looked up in the other slot.
        if (AudioIdUtils.splitMediaId(id)[0].equals(getCurrentBookId())) {
            if (currentIndexes == null || currentMetadata == null) {
                return -1;
            }
            return currentIndexes.containsKey(id) ? currentIndexes.get(id) : -1;
        } else {
            if (otherIndexes == null || otherMetadata == null) {
                return -1;
            }
            return otherIndexes.containsKey(id) ? otherIndexes.get(id) : -1;
        }
    }

    public ConcurrentHashMap<String, AudioStatus> getStatusMap(String bookId) {
        if (bookId.equals(getCurrentBookId())) {
            // A book in neither slot gets a new empty map, so entries written into it are not
            // kept.
            return currentIndexMap == null ? new ConcurrentHashMap<String, AudioStatus>() : currentIndexMap;
        }
        if (bookId.equals(getOtherBookId())) {
            return otherStatusMap == null ? new ConcurrentHashMap<String, AudioStatus>() : otherStatusMap;
        }
        return new ConcurrentHashMap<>();
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /**
     * The provider key of the chapter in the player, "" when none.
     */
    public String getCurrentAudioId() {
        return playingMediaId;
    }

    public void setPlayingMediaId(String mediaId) {
        // Null becomes an empty string so getPlayingBookId always has a string to split.
        playingMediaId = mediaId == null ? "" : mediaId;
    }

    public String getPlayingBookId() {
        return AudioIdUtils.splitMediaId(playingMediaId)[0];
    }

    public String getCurrentBookId() {
        return currentBookId;
    }

    public Iterable<MediaMetadataCompat> getShuffledCurrentMetadata() {
        // Shuffles a copy; currentMetadata keeps its order.
        if (state != State.INITIALIZED) {
            return Collections.emptyList();
        }
        List<MediaMetadataCompat> shuffled = new ArrayList<>(currentMetadata.size());
        if (currentMetadata != null && currentMetadata.size() > 0) {
            for (MediaMetadataCompat track : currentMetadata) {
                shuffled.add(track);
            }
        }
        Collections.shuffle(shuffled);
        return shuffled;
    }

    public String getOtherBookId() {
        return otherBookId;
    }

    /**
     * Function to fetch iterate through track list and build {@link MediaMetadataCompat} array.
     *
     * @param downloadInfoMap Can pass null
     */
    public synchronized ArrayList<MediaMetadataCompat> buildMetadataList(boolean useAsCurrent, Book book, String userId, HashMap<String, DownloadTask> downloadInfoMap) {

        // The slot's book id is set before the chapters are read, the slot's index and status maps
        // are replaced only at the end, and the metadata list is returned for the caller to store.
        if (useAsCurrent) {
            setCurrentBookId(book.getBookId());
        } else {
            setOtherBookId(book.getBookId());
        }
        // Chapters keep the order getChapters returns, and position i becomes the index-map value,
        // e.g. the third chapter maps to 2.
        final List<AudioChapterDb> chapters = AudioChapterDb.getChapters(book.getBookId(), userId);
        int size = chapters.size();
        ArrayList<MediaMetadataCompat> result = new ArrayList<>(size);
        HashMap<String, DownloadTask> infoMap = downloadInfoMap == null ? getDownloadInfoMap(book.getBookId(), userId) : downloadInfoMap;
        ConcurrentHashMap<String, Integer> indexes = new ConcurrentHashMap<>(size);
        ConcurrentHashMap<String, AudioStatus> otherStatusMap = new ConcurrentHashMap<>(size);
        for (int i = 0; i < size; i++) {
            AudioChapterDb chapter = chapters.get(i);
            String chapterId = AudioIdUtils.buildMediaId(chapter.getChapterId(), book.getBookId());
            String source = chapter.getDownloadUrl();
            // Download state is 2 with the local file as source when the task is completed, 1
            // while the task status is 1, otherwise 0 with the chapter's download URL; only tasks
            // whose key equals the chapter's combined media id count.
            int downStatus = 0;
            if (infoMap.containsKey(chapterId)) {
                DownloadTask downloadInfo = infoMap.get(chapterId);
                if (downloadInfo.isCompleted()) {
                    downStatus = 2;
                    source = downloadInfo.filePath;
                } else {
                    if (downloadInfo.status == 1) {
                        downStatus = 1;
                    }
                }
            }
            // The media id stored here is the plain chapter id and the genre holds the book id,
            // letting toMediaItem rebuild the combined key; NUM_TRACKS is the chapter count.
            result.add(new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, chapter.getChapterId())
                    .putString("__SOURCE__", source)
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, book.name())
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, book.getAuthor())
                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, chapter.getDuration())
                    .putString(MediaMetadataCompat.METADATA_KEY_GENRE, book.getBookId())
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, book.getCoverUrl())
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, chapter.getTitle())
                    .putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, chapter.getChapterIndex())
                    .putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, size)
                    .build());
            // payStatus comes from the chapter's buy status and sourceStatus from the book's sell
            // type; a null file size is formatted as 0.
            otherStatusMap.put(chapterId, new AudioStatus(chapter.getPrice(), downStatus, NumberUtils.parseNumber(chapter.getBuyStatus()),
                    TimeFormatUtils.formatDuration(NumberUtils.parseNumber(chapter.getDuration())),
                    FileUtils.formatSize(chapter.getFileSize() == null ? 0 : chapter.getFileSize()),
                    NumberUtils.parseNumber(book.getSellType())));
            indexes.put(chapterId, i);
        }
        // New map objects replace the slot's maps, so maps handed out earlier by getStatusMap no
        // longer follow this slot.
        if (useAsCurrent) {
            currentIndexes = indexes;
            currentIndexMap = otherStatusMap;
        } else {
            otherIndexes = indexes;
            this.otherStatusMap = otherStatusMap;
        }
        return result;
    }

    public synchronized void loadCurrentBook(Book book) {
        try {
            // Unlike loadBook this always rebuilds, even after an earlier load finished.
            state = State.INITIALIZING;

            ArrayList<MediaMetadataCompat> arrayList = buildMetadataList(true, book, UserSessionUtils.getUserId(), null);
            // An empty result also replaces the previous currentMetadata.
            if (arrayList != null) {
                this.currentMetadata = arrayList;
            }
            state = State.INITIALIZED;
        } finally {
            // If buildMetadataList throws, state returns to NON_INITIALIZED.
            if (state != State.INITIALIZED) {
                state = State.NON_INITIALIZED;
            }
        }
    }

    public synchronized void loadOtherBook(Book book) {
        try {
            state = State.INITIALIZING;

            ArrayList<MediaMetadataCompat> arrayList = buildMetadataList(false, book, UserSessionUtils.getUserId(), null);
            // Unlike loadCurrentBook, an empty result keeps the previous otherMetadata list, while
            // otherBookId, otherIndexes and otherStatusMap were already set by buildMetadataList.
            if (arrayList == null || arrayList.size() > 0) {
                this.otherMetadata = arrayList;
            }
            state = State.INITIALIZED;
        } finally {
            if (state != State.INITIALIZED) {
                state = State.NON_INITIALIZED;
            }
        }
    }

    public synchronized void saveChapters(Book book, List<ChapterResponse> chapters) {
        String userId = UserSessionUtils.getUserId();
        // Current download tasks are passed along with the chapters to
        // AudioChapterDb.saveChapters.
        HashMap<String, DownloadTask> infoMap = getDownloadInfoMap(book.getBookId(), userId);
        AudioChapterDb.saveChapters(book, book.getAuthor(), chapters, infoMap);
    }

    public synchronized void saveAndLoadChapters(Book book, List<ChapterResponse> chapters) {
        // Saves first so the rebuild of the other slot reads the new chapter rows; the nested
        // synchronized calls reenter the same lock.
        saveChapters(book, chapters);
        loadOtherBook(book);
    }

    public boolean isInitialized() {
        return state == State.INITIALIZED;
    }

    public boolean isPreloadedFlag() {
        return preloaded;
    }

    public interface LoadCallback {
        void onFinished(boolean success);
    }

}
