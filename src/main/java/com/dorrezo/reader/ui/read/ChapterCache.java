/*
 * Process-wide singleton for the reader's chapter data: it keeps two in-memory LRU caches (parsed
 * chapter lists per book, and laid-out chapters keyed by chapter index), resolves, checks and
 * deletes per-user chapter files on disk, and decrypts chapter files. The paging and progress
 * helpers read the ChapterLayout cached under a chapter index to turn page numbers into character
 * offsets and percentages, so they return real answers only after a layout has been put in
 * bookCache and otherwise fall back to 1, -1 or empty values. The prefetch and window helpers
 * decide which chapter indexes to download or keep, and start background layout through
 * SeparateFileService for chapters already on disk. The rest stores reading and speech settings in
 * preferences and sends commands to MusicService.
 */
package com.dorrezo.reader.ui.read;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorrezo.reader.R;
import com.dorrezo.reader.api.response.ChapterResponse;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.audio.MusicService;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.db.ReadMark;
import com.dorrezo.reader.service.ReadStyleConfig;
import com.dorrezo.reader.service.separate.ChapterContent;
import com.dorrezo.reader.service.separate.SeparateFileService;
import com.dorrezo.reader.speech.view.SpeechListener;
import com.dorrezo.reader.ui.local.LocalBookScanner;
import com.dorrezo.reader.utils.AesUtils;
import com.dorrezo.reader.utils.ByteUtils;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.LogUtils;
import com.dorrezo.reader.utils.Md5Utils;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.NumberUtils;
import com.dorrezo.reader.utils.PrefsUtils;
import com.dorrezo.reader.utils.StoragePaths;
import com.dorrezo.reader.utils.UserSessionUtils;

import app.analytics.EventLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 章节管理类。
 * 1. 保存章节列表<br>
 * 2. 章节缓存<br>
 * 3. 章节预加载等
 */
public class ChapterCache {

    /**
     * Created eagerly, so every caller shares the same two caches.
     */
    private static final ChapterCache instance = new ChapterCache();

    private ChapterCache() {
    }

    public static ChapterCache getInstance() {
        return instance;
    }

    /**
     * 缓存章节列表，可以缓存最近打开过的两本书的章节列表
     */
    LruCache<String, List<ChapterResponse>> chapterListCache = new LruCache<>(2);

    /**
     * 章节排版缓存，按章节序号索引
     */
    public LruCache<String, ChapterLayout> bookCache = new LruCache<String, ChapterLayout>(20) {
        // Only defers to the default hook; nothing extra happens when a layout drops out of the
        // 20-entry cache.
        @Override
        protected void entryRemoved(boolean evicted, String key, ChapterLayout oldValue, ChapterLayout newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);
        }
    };

    /**
     * Five slots, all pointing at the same raw font resource.
     */
    public int[] resourceIds = new int[]{
            R.raw.font_zh_0, R.raw.font_zh_0, R.raw.font_zh_0, R.raw.font_zh_0, R.raw.font_zh_0};

    /**
     * One Gson instance is reused for every chapter-list parse.
     */
    Gson gson = new Gson();

    SpeechListener speechListener;

    /**
     * bookCache keys are chapter indexes alone, with no book id, so one book's layouts cannot be
     * picked out; the whole cache is emptied and book_id plays no part.
     */
    public synchronized void removeBookCache(String book_id) {
        if (bookCache != null) {
            bookCache.evictAll();
        }
    }

    public synchronized void clearCache() {
        if (bookCache != null) {
            bookCache.evictAll();
        }
    }

    /**
     * Forces the next getChapterList call for any book to read ChaptersList.json from disk again.
     */
    public void clearChapterListCache() {
        if (chapterListCache != null) {
            chapterListCache.evictAll();
        }
    }

    /**
     * Synchronized with the eviction methods, so a lookup never overlaps evictAll. Returns null
     * for an empty id or for a layout that was never cached or has been evicted.
     */
    public synchronized ChapterLayout getBookEntry(String chapterId) {
        return bookCache != null && !TextUtils.isEmpty(chapterId) ? bookCache.get(chapterId) : null;
    }

    /**
     * Bookmarks of this book that belong to the signed-in user.
     */
    public List<ReadMark> loadChapterEntries(String bookId) {
        List<ReadMark> chapterEntries = ReadMark.queryMarks(bookId, UserSessionUtils.getUserId());
        return chapterEntries;
    }

    /**
     * 获取指定章节的指定页面的内容
     */
    public String getChapterContent(final String bookid, final String index, String page) {
        ChapterLayout chapter = ChapterCache.getInstance().getBookEntry(index);
        // The page is 1-based, so "2" gives page_index 1. With no cached layout, or a page outside
        // it, the result is an empty string.
        int page_index = NumberUtils.toInt(page) - 1;
        if (chapter != null && page_index >= 0 && page_index < chapter.pages.size()) {
            ChapterLayout.PageData p = chapter.pages.get(page_index);
            ChapterContent pc = p.content;
            // Lines and marks are parallel lists, so marks must be at least as long as lines. A
            // newline follows each line marked "B"; other lines are joined with no separator.
            List<String> ls = pc.getLines();
            List<String> ms = pc.getMarks();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < ls.size(); i++) {
                sb.append(ls.get(i));
                if (ms.get(i).equals("B")) {
                    sb.append("\n");
                }
            }
            return sb.toString();
        }
        return "";
    }

    /**
     * 当前章节的指定偏移位置是第几页
     *
     * @param offset 当前偏移 1 开始
     */
    public int getPageIndex(final String book_id, final int chapter_id, int offset) {
        // Maps a 1-based character offset to a 1-based page, the first page whose end offset is at
        // least offset. With pageEnds [300, 620, 900], offset 450 and offset 620 both give page 2.
        // No layout, offset 1, or an offset past the last end all give page 1.
        List<Integer> pageEnds = getPageEnds(book_id, String.valueOf(chapter_id));
        if (pageEnds == null || pageEnds.isEmpty()) {
            return 1;
        }
        int page = 1;
        for (int i = 0; i < pageEnds.size(); i++) {
            int end = pageEnds.get(i);
            if (offset == 1) {
                page = 1;
                break;
            }
            if (offset <= end) {
                page = 1 + i;
                break;
            }
        }
        return page;
    }

    /**
     * 指定页在当前章节中的起始偏移
     *
     * @param offset 页码 1 开始
     */
    public int getPageOffset(final String book_id, final int chapter_id, int offset) {
        // The argument is a 1-based page number despite its name; after the decrement, page p
        // starts one past the end of page p-1. With pageEnds [300, 620, 900], page 3 gives
        // pageEnds.get(1) + 1 = 621. Page 1, page 0 or below, a page past the last one, and a
        // chapter with no layout all return 1.
        offset -= 1;
        List<Integer> pageEnds = getPageEnds(book_id, String.valueOf(chapter_id));
        if (pageEnds != null && offset > 0 && offset <= pageEnds.size() - 1) {
            int end = pageEnds.get(offset - 1);
            return 1 + end;
        } else {
            return 1;
        }
    }

    /**
     * Per-page end offsets from the cached layout, or null when the chapter has not been laid out.
     */
    public List<Integer> getPageEnds(String book_id, String chapter_id) {
        ChapterLayout chapter = getBookEntry(chapter_id);
        return chapter != null ? chapter.pageEnds : null;
    }

    /**
     * 获取指定阅读进度之后，需要预下载的章节。
     * WIFI 下会提高预下载章数
     *
     * @param book_id 书籍ID
     * @param index   当前观看的章节
     * @return 需要预下载的章节
     */
    public List<String> getChaptersToPrefetch(String book_id, int index, int offset, int end) {
        boolean isWifi = NetworkUtils.isWifi(App.getInstance().getApplicationContext());
        // How many chapters ahead to look: 5 on Wi-Fi, 3 otherwise.
        int N = isWifi ? 5 : 3;
        List<String> chaps = new ArrayList<>();
        // Here offset works as the upper chapter bound. When index is at or below it, chapters
        // index+1 through min(index+N, offset) are checked from the farthest back to the nearest:
        // index 10 with offset 100 on Wi-Fi checks 15, 14, 13, 12, 11, while index 98 checks only
        // 100 and 99.
        if (index <= offset) {
            int start = index;
            int end_ = Math.min(start + N, offset);
            for (int i = end_; i > start; i--) {
                // Chapters missing on disk are returned for download. Chapters already on disk
                // without a cached layout get one built in the background, unless their MD5
                // disagrees with the chapter list, in which case nothing is started for them.
                if (!ChapterCache.getInstance().hasChapter(book_id, String.valueOf(i))) {
                    chaps.add(String.valueOf(i));
                } else {
                    /**
                     * 异步生成ChapterLayout
                     */
                    ChapterLayout chapterLayout = getBookEntry(String.valueOf(i));
                    // The MD5 check hashes the whole file, so it runs only when no layout is
                    // cached.
                    boolean isMimatch = chapterLayout == null && isChapterMd5Mismatch(book_id, i);
                    if (chapterLayout == null && !isMimatch) {
                        SeparateFileService.startChapter(App.getInstance().getApplicationContext(), book_id,
                                String.valueOf(i));
                    }

                }
            }
        } else {
            // When index is past offset, only the single next chapter is considered, and only if
            // index is below end.
            if (index < end) {
                if (!ChapterCache.getInstance().hasChapter(book_id, String.valueOf(index + 1))) {
                    chaps.add(String.valueOf(index + 1));
                } else {
                    /**
                     * 异步生成ChapterLayout
                     */
                    ChapterLayout chapterLayout = getBookEntry(String.valueOf(index + 1));
                    boolean isMimatch = chapterLayout == null && isChapterMd5Mismatch(book_id, index + 1);
                    if (chapterLayout == null && !isMimatch) {
                        SeparateFileService.startChapter(App.getInstance().getApplicationContext(), book_id,
                                String.valueOf(index + 1));
                    }

                }
            }
        }
        return chaps;
    }

    /**
     * 获取需要保存的章节
     *
     * @param book_id 书籍ID
     * @param index   当前观看的章节
     * @return 需要保存的章节，注意头和尾不超过7章
     */
    public List<Integer> getChapterWindow(String book_id, int index, int max) {
        // The current index always comes first, then up to N following chapters capped at max,
        // then up to N preceding chapters floored at 1, each run in ascending order. N is 7 on
        // Wi-Fi and 3 otherwise. Off Wi-Fi, index 5 with max 20 gives [5, 6, 7, 8, 2, 3, 4]; index
        // 1 with max 1 gives [1].
        List<Integer> intl = new ArrayList<>();
        intl.add(index);
        int N = NetworkUtils.isWifi(App.getInstance().getApplicationContext()) ? 7 : 3;
        if (index < max) {
            int maxEnd = Math.min(max, index + N);
            for (int j = index + 1; j <= maxEnd; j++) {
                intl.add(j);
            }
        }
        if (index > 1) {
            int minStart = Math.max(1, index - N);
            for (int j = minStart; j <= index - 1; j++) {
                intl.add(j);
            }
        }
        return intl;
    }

    /**
     * 获取进度百分比
     */
    public String getProgressPercent(final String book_id, final int chapter_id, final int offset) {
        // offset is a page number here; pageOffset is the first character offset of that page.
        int pageOffset = getPageOffset(book_id, chapter_id, offset);
        String percent;
        if (pageOffset == 1) {
            percent = "0.00%";
        } else { // 当前页为本章最后一页
            // The last page shows exactly 100%. getPageCount returns -1 when no layout is cached,
            // so this branch cannot match then.
            if (offset == getPageCount(book_id, String.valueOf(chapter_id))) {
                percent = "100%";
            } else {
                // Otherwise the share is the page's start offset over the chapter's last end
                // offset: with pageEnds [300, 620, 900], page 2 gives 301 / 900 * 100, formatted
                // as "33.44%".
                double progress = pageOffset * 1.0 / getLastPage(book_id, chapter_id) * 100;
                percent = String.format("%.2f", progress) + "%";
            }
        }
        return percent;
    }

    /**
     * 获取全书阅读进度百分比，最小为 1%
     */
    public String getBookProgressPercent(final String book_id, final int chapter_id, final int offset,
                                         int chapterCount) {
        // Each chapter counts as an equal share of the book: finished chapters plus the fraction
        // of the current one, over chapterCount. Chapter 5 of 20 on page 2 with pageEnds [300,
        // 620, 900] gives (4/20 + 1/20 * 301/900) * 100 = 21.67, truncated to "21%". The first
        // page of chapter 1 returns "1%" at once, and any result below 1 is raised to 1.
        int pageOffset = getPageOffset(book_id, chapter_id, offset);
        if (pageOffset == 1 && chapter_id == 1) {
            return "1%";
        }
        double chapterProgress = offset == getPageCount(book_id, String.valueOf(chapter_id))
                ? 1.0 : pageOffset * 1.0 / getLastPage(book_id, chapter_id);
        // chapter_id 0 would give -1 here, which is clamped to 0 below.
        int finishedChapters = chapter_id - 1;
        double total = chapterCount;
        double progress = ((finishedChapters < 0 ? 0 : finishedChapters) * 1.0 / total
                + 1.0 / total * chapterProgress) * 100.0;
        int percent = (int) (progress < 1.0 ? 1.0 : progress);
        return String.format("%d", percent) + "%";
    }

    /**
     * The chapter's final end offset, which is the denominator of both percentage methods. It is 1
     * when no layout is cached, so those divisions never divide by zero.
     */
    public int getLastPage(String book_id, int chapter_id) {
        List<Integer> pageEnds = getPageEnds(book_id, String.valueOf(chapter_id));
        if (pageEnds == null || pageEnds.isEmpty()) {
            return 1;
        } else {
            return pageEnds.get(pageEnds.size() - 1);
        }
    }

    /**
     * 当前章节的总页数
     */
    public int getPageCount(String book_id, String chapter_id) {
        // Chapter "0" counts as a single page. Otherwise -1 signals that no layout is cached.
        if ("0".equals(chapter_id)) {
            return 1;
        }
        ChapterLayout chapter = getInstance().getBookEntry(chapter_id);
        return chapter != null ? chapter.pageCount : -1;
    }

    /**
     * 标识当前是封面
     */
    public boolean isCoverIndex(int chapterIndex) {
        return chapterIndex == 0;
    }

    /**
     * 指定页是否在阅读信息内
     */
    public boolean isChapterAvailable(String book_id, String chapter_id, String page_id) {
        ChapterLayout chapter = getBookEntry(chapter_id);
        int page = NumberUtils.toInt(page_id);
        // True only when a layout is cached and the page lies between 1 and its page count.
        return chapter != null && page > 0 && page <= chapter.pageCount;
    }

    public boolean matchesPosition(Book book, int chapterIndex, int chapterOffset) {
        // True at the book's last chapter on that chapter's last page. A missing layout makes
        // getPageCount return -1, so the result is then false for any positive offset.
        return chapterIndex == book.getChapterCount() && chapterOffset == getPageCount(book.getBookId(), String
                .valueOf(chapterIndex));
    }

    public int getFirstMissingChapter(String book_id, int chapterId, long total) {
        int missing = -1;
        // Scans from chapterId (raised to 1 if lower) through total inclusive and returns the
        // first chapter not on disk. Returns -1 when all of them are present or the start is past
        // total.
        for (int i = chapterId < 1 ? 1 : chapterId; i <= total; i++) {
            if (!ChapterCache.getInstance().hasChapter(book_id, String.valueOf(i))) {
                missing = i;
                break;
            }
        }
        return missing;
    }

    public List<ChapterResponse> getChapterList(String bookId) {
        List<ChapterResponse> chapterResponses = null;
        File chaptersListFile = null;
        // Memory is checked first; at most two books' lists stay cached. An empty bookId skips the
        // lookup but still builds a file path.
        List<ChapterResponse> cachedChapters = chapterListCache != null &&
                !TextUtils.isEmpty(bookId) ? chapterListCache.get(bookId) : null;
        if (cachedChapters != null) {
            chapterResponses = cachedChapters;
        } else {
            chaptersListFile = new File(getChaptersListPath(bookId));
            if (!chaptersListFile.exists()) {
                // A missing file gives an empty list that is not cached, so the file is checked
                // again on the next call.
                chapterResponses = Collections.emptyList();
            } else {
                try {
                    chapterResponses = gson.fromJson(FileUtils.readFileToString(chaptersListFile),
                            new TypeToken<List<ChapterResponse>>() {
                    }.getType());
                    // Only successful parses are cached. If the file parses to null, LruCache.put
                    // rejects the null value with an exception, and the catch turns that into an
                    // empty list.
                    chapterListCache.put(bookId, chapterResponses);
                } catch (Exception e) {
                    chapterResponses = Collections.emptyList();
                }
            }
        }
        return chapterResponses;
    }

    /**
     * 从章节列表中获取章节名称
     */
    public String getChapterTitle(int chapterId, List<ChapterResponse> chapterResponses) {
        String title = "";
        // chapterId is a 1-based position in the list. Outside the list, 0 becomes the cover title
        // and any other value a generated label: chapter 12 with 10 entries gives "第12章".
        if (chapterResponses != null && !chapterResponses.isEmpty() && chapterId >= 1 && chapterId <= chapterResponses.size()) {
            ChapterResponse chapterResponse = chapterResponses.get(chapterId - 1);
            title = chapterResponse.getTitle();
        } else {
            if (chapterId == 0) {
                title = "封面";
            } else {
                title = "第" + chapterId + "章";
            }
        }
        return title;
    }

    public String getChapterTitle(String book_id, String chapter_id) {
        // Same 1-based lookup after loading the list through getChapterList, but an id outside the
        // list gives an empty title instead of a generated one.
        int id = NumberUtils.toInt(chapter_id);
        List<ChapterResponse> chapterResponses = getChapterList(book_id);
        String title = "";
        if (chapterResponses != null && !chapterResponses.isEmpty() && id > 0 && id <= chapterResponses.size()) {
            ChapterResponse chapterResponse = chapterResponses.get(id - 1);
            title = chapterResponse.getTitle();
        }
        return title;
    }

    public String getChapterId(String book_id, String chapter_id) {
        // Turns a 1-based chapter index into the chapter id stored in the list. The result is
        // empty when the index is out of range or the list is empty.
        int id = NumberUtils.toInt(chapter_id);
        List<ChapterResponse> chapterResponses = getChapterList(book_id);
        String chapterId = "";
        if (chapterResponses != null && !chapterResponses.isEmpty() && id > 0 && id <= chapterResponses.size()) {
            ChapterResponse chapterResponse = chapterResponses.get(id - 1);
            chapterId = chapterResponse.getChapterId();
        }
        return chapterId;
    }

    public String getCacheFilePath(String book_id, String chapter_id) {
        // Cache copies sit in a cache folder inside the user's book directory, named after the
        // chapter with ".zl".
        String cacheFilePath = StoragePaths.BOOK_ROOT +
                UserSessionUtils.getUserId() + File.separator
                + book_id + "/cache/" + File.separator
                + chapter_id + ".zl";
        return cacheFilePath;
    }

    public String getChapterZlPath(String book_id, String chapter_id) {
        return StoragePaths.BOOK_ROOT +
                UserSessionUtils.getUserId() + File.separator
                + book_id + File.separator
                + chapter_id + ".zl";
    }

    //获取章节文件路径
    public String getChapterFilePath(String bookId, String chapterId) {
        // Lookup order is the cache copy, then the .kz file, then the .zl path. The .zl path is
        // returned even when that file does not exist.
        File cacheFile = new File(ChapterCache.getInstance().getCacheFilePath(bookId, chapterId));
        File kzChapter = new File(ChapterCache.getInstance().getChapterKzPath(bookId, chapterId));
        String path = "";
        if (cacheFile.exists()) {
            path = ChapterCache.getInstance().getCacheFilePath(bookId, chapterId);
        } else if (kzChapter.exists()) {
            path = ChapterCache.getInstance().getChapterKzPath(bookId, chapterId);
        } else {
            path = ChapterCache.getInstance().getChapterZlPath(bookId, chapterId);
        }
        return path;
    }

    /**
     * 获取 .kz 章节文件路径
     */
    public String getChapterKzPath(String bookId, String chapterId) {
        return StoragePaths.BOOK_ROOT + UserSessionUtils.getUserId() +
                File.separator + bookId + File.separator + chapterId + ".kz";
    }

    public String decryptChapter(File chapterFile, String bookId) {
        String s = "";
        byte[] b1 = null;
        // deriveKey and Integer.parseInt both need bookId to be a decimal integer; any other value
        // throws NumberFormatException out of this method.
        String key = deriveKey(bookId);
        b1 = LocalBookScanner.readFileBytes(chapterFile);
        int bookIdInt = Integer.parseInt(bookId);
        // An unreadable or empty file, or book id 0, is logged as an error event and returns an
        // empty string. The id and byte count go into the event only when the file exists.
        if (b1 == null || bookIdInt == 0 || b1.length == 0) {
            String attrJson = "";
            if (chapterFile.exists()) {
                chapterFile.getAbsolutePath();
                JSONObject attr = new JSONObject();
                try {
                    attr.put("bookIdInt", bookIdInt);
                    attr.put("encryptFileLength", b1 != null ? b1.length : 0);
                    attrJson = attr.toString();
                } catch (JSONException ignore) {
                    attrJson = "";
                }
            }

            EventLogger.getInstance().logCustomEvent(App.getZLAnswerDevice(),
                    "error", "app", "decryptChapter", "native", "/reader", "",
                    UserSessionUtils.getUserId(),
                    NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()), DeviceUtils.getDeviceInfo(),
                    App.getZlAnswerAppInfo(), attrJson);

            return s;
        }
        int length = b1.length;
        // The stored bytes are rotated by k positions before decompression. k is bookIdInt mod
        // length when the id is larger, otherwise length mod bookIdInt; length 10 with id 3 gives
        // k = 1.
        int k = bookIdInt > length ? bookIdInt % length : length % bookIdInt;
        byte[] b2 = new byte[length];
        // The loop moves the last k bytes to the front and shifts the rest after them: with length
        // 10 and k 1, b1[9] lands in b2[0] and b1[0..8] in b2[1..9]. When k is 0 the bytes are
        // copied unchanged.
        int removeIndex = length - k;
        for (int i = 0; i < length; i++) {
            if (i < removeIndex) {
                b2[length - removeIndex + i] = b1[i];
            } else {
                b2[i - removeIndex] = b1[i];
            }
        }
        // The rotated bytes are decompressed, then decrypted with the derived key and a constant
        // byte string. An exception from the decryption is logged with the book id and file path,
        // and the result stays empty.
        b2 = ByteUtils.decompress(b2);
        try {
            byte[] contentBytes = AesUtils.decryptAes(b2, key.getBytes(),
                    "CONTENT_AES_KEY_PLACEHOLDER".getBytes());
            s = new String(contentBytes);
        } catch (Exception e) {
            String content = "";
            if (chapterFile.exists()) {
                String chapterPath = chapterFile.getAbsolutePath();
                JSONObject attr = new JSONObject();
                try {
                    attr.put("bookId", bookId);
                    attr.put("filePath", chapterPath);
                    content = attr.toString();
                } catch (JSONException ignore) {
                    content = "";
                }
            }
            EventLogger.getInstance().logCustomEvent(App.getZLAnswerDevice(),
                    "error", "app", "decryptChapter", "native", "/reader", "",
                    UserSessionUtils.getUserId(),
                    NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()), DeviceUtils.getDeviceInfo(),
                    App.getZlAnswerAppInfo(), content);
        }
        return s;
    }

    /**
     * Chapter "0" always counts as present. Otherwise a chapter is present when a cache copy, a
     * .kz file or a .zl file exists. The id one past the book's total chapter count is also
     * reported present, with no file needed.
     */
    public boolean hasChapter(String bookId, String chapterId) {
        if ("0".equals(chapterId)) {
            return true;
        }
        // The book row is looked up on every call, before any file check.
        Book book = Book.findByBookId(bookId);
        File cacheFile = new File(ChapterCache.getInstance().getCacheFilePath(bookId, chapterId));
        File kzChapter = new File(ChapterCache.getInstance().getChapterKzPath(bookId, chapterId));
        File file;
        if (cacheFile.exists()) {
            return true;
        } else if (kzChapter.exists()) {
            return true;
        } else if (book != null && chapterId.equals(String.valueOf(book.getTotalChapters() + 1l))) {
            return true;
        } else {
            file = new File(ChapterCache.getInstance().getChapterZlPath(bookId, chapterId));
            return file.exists();
        }
    }

    public void clearState() {
        //暂无操作
    }

    public boolean hasChaptersList(String bookId) {
        return new File(getChaptersListPath(bookId)).exists();
    }

    public boolean is24HourClock(Context context) {
        return DateFormat.is24HourFormat(context);
    }

    public Typeface loadTypeface(int fontId) {
        String fontRoot = StoragePaths.FONT_ROOT;
        // The font file is named by its id inside FONT_ROOT. Id 0 or a missing file gives null.
        File fontFile = new File((new StringBuilder(fontRoot)).append(fontId).toString());
        return FileUtils.fileExists(fontFile) && fontId != 0 ?
                Typeface.createFromFile((new StringBuilder(fontRoot)).append(fontId).toString())
                : null;
    }

    public void clear(String bookId) {
        // Removes the book's contents, then the directory itself; an exception from the final
        // delete is swallowed.
        File bookDir = new File(getBookDir(bookId));
        FileUtils.deleteDirectory(bookDir);
        try {
            bookDir.delete();
        } catch (Exception e) {
            //do nothing
        }
    }

    public void cleanBookDir(String bookId, String chapterId) {
        // Regular files other than <chapterId>.zl are deleted directly. Every other entry,
        // subdirectories included, is passed to FileUtils.deleteDirectory. A directory that cannot
        // be listed leaves everything untouched.
        String rootDir1 = StoragePaths.BOOK_ROOT +
                UserSessionUtils.getUserId() + "/" + bookId;
        File directory = new File(rootDir1);
        File files[] = directory.listFiles();
        if (files == null) return;
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile() && !files[i].getName().equals(chapterId + ".zl")) {
                files[i].delete();
            } else {
                FileUtils.deleteDirectory(files[i]);
            }
        }
    }

    /**
     * 删除书籍缓存目录中除指定章节外的缓存文件
     */
    public void deleteStaleCacheFiles(String book_id, String chapterId) {
        // Two passes run. Loose files in cache other than <chapterId>.zl are deleted, then entries
        // in cache/ad other than a directory named chapterId go through FileUtils.deleteDirectory.
        // If the cache folder cannot be listed, the ad folder is not touched either.
        String rootDir1 = StoragePaths.BOOK_ROOT +
                UserSessionUtils.getUserId() + "/" + book_id + "/cache";
        String rootDir2 = StoragePaths.BOOK_ROOT +
                UserSessionUtils.getUserId() + "/" + book_id + "/cache/ad";
        File d1 = new File(rootDir1);
        File[] f1 = d1.listFiles();
        if (f1 == null) return;
        for (int i = 0; i < f1.length; i++) {
            if (f1[i].isFile() && !f1[i].getAbsolutePath().endsWith("/" + chapterId + ".zl"))
                f1[i].delete();
        }
        File d2 = new File(rootDir2);
        File[] f2 = d2.listFiles();
        if (f2 == null) return;
        for (int j = 0; j < f2.length; j++) {
            if (!f2[j].isDirectory() || !f2[j].getAbsolutePath().endsWith("/" + chapterId)) {
                FileUtils.deleteDirectory(f2[j]);
            }
        }
    }

    /**
     * 删除本地文件的同时会删除，整本书籍的全部缓存文件
     */
    public void removeChapterCache(String book_id) {
        //删除书籍缓存文件
        String rootDir = getBookDir(book_id);
        // The book directory under BOOK_ROOT is removed first, then the same user/book path under
        // the app's files directory.
        File d = new File(rootDir);
        FileUtils.deleteDirectory(d);
        try {
            d.delete();
        } catch (Exception e) {
            //do nothing
        }
        File booksRoot;
        // "mounted" is the value of Environment.MEDIA_MOUNTED. The internal files directory is
        // used when external storage is not mounted or getExternalFilesDir returns null.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            File externalFilesDir = App.getInstance().getExternalFilesDir(null);
            booksRoot = externalFilesDir == null ? App.getInstance().getFilesDir().getAbsoluteFile()
                    : externalFilesDir.getAbsoluteFile();
        } else {
            booksRoot = App.getInstance().getFilesDir().getAbsoluteFile();
        }
        String rootDir2 = booksRoot +
                File.separator + UserSessionUtils.getUserId() + File.separator + book_id + File.separator;
        File d2 = new File(rootDir2);
        FileUtils.deleteDirectory(d2);
        try {
            d2.delete();
        } catch (Exception e) {
            //do nothing
        }
    }

    public String getBookDir(String bookId) {
        return StoragePaths.BOOK_ROOT + UserSessionUtils.getUserId() +
                File.separator + bookId;
    }

    public String getChaptersListPath(String bookId) {
        return StoragePaths.BOOK_ROOT + UserSessionUtils.getUserId() +
                File.separator + bookId + File.separator + "ChaptersList.json";
    }

    public void sendChangeAccountAction(Context context) {
        Intent stopIntent = new Intent(context, MusicService.class);
        stopIntent.setAction("com.dorrezo.reader.audio.ACTION_CHANGE_ACCOUNT");
        // The intent is delivered through DeviceUtils.startServiceSafely using the application
        // context, whichever context was passed in.
        DeviceUtils.startServiceSafely(App.getInstance().getApplicationContext(), stopIntent);
    }

    public void removeChapterList(String book_id) {
        if (chapterListCache != null) {
            chapterListCache.remove(book_id);
        }
    }

    public void removeChaptersList(String book_id) {
        // Both the memory entry and the file are dropped, so the next getChapterList returns an
        // empty list until a new file is written.
        removeChapterList(book_id);
        File f1 = new File(getChaptersListPath(book_id));
        if (f1.exists()) {
            f1.delete();
        }
    }

    // 目录文件是否写于书籍最后更新之后
    public boolean isChaptersListUpToDate(final long bookUpdateSeconds, String book_id) {
        File f = new File(getChaptersListPath(book_id));
        // bookUpdateSeconds is in seconds while lastModified is in milliseconds, hence the factor
        // of 1000. A missing file is never up to date.
        if (f.exists())
            return (f.lastModified() > bookUpdateSeconds * 1000L);
        else
            return false;
    }

    public void saveLastReadChapter(String bookId, String chapterIndex) {
        // The key embeds the book id, so each book keeps its own value.
        PrefsUtils.putAppString("lastReadChapter_" + bookId, chapterIndex);
    }

    public void saveFreeReadChapter(String bookId, String chapterIndex) {
        PrefsUtils.putAppString("freeReadChapter_" + bookId, chapterIndex);
    }

    public void setSpeechListener(SpeechListener listener) {
        speechListener = listener;
    }

    public void saveFullScreenVideoShowTime() {
        PrefsUtils.putAppLong("fullScreenVideoShowTime", System.currentTimeMillis());
    }

    public void sendDeleteShelfAction(Context context) {
        Intent deleteShelfBookIntent = new Intent(context, MusicService.class);
        deleteShelfBookIntent.setAction("com.dorrezo.reader.audio.ACTION_DELETE_SHLEFT_BOOK ");
        DeviceUtils.startServiceSafely(App.getInstance().getApplicationContext(), deleteShelfBookIntent);
    }

    @Nullable
    public File getAudioFile(String bookId, String chapterId) {
        // The audio text file sits beside the chapter files as <chapterId>.mp; null when absent.
        String rootDir = StoragePaths.BOOK_ROOT + UserSessionUtils.getUserId()
                + File.separator + bookId + File.separator + chapterId + ".mp";
        File f = new File(rootDir);
        if (f.exists()) {
            return f;
        } else
            return null;
    }

    public String readDecryptedAudio(String bookId, String chapterId) {
        String content = "";
        File audioChapterFile = getAudioFile(bookId, chapterId);
        if (audioChapterFile != null) {
            // The file is decrypted the same way as a chapter file, and the file is deleted after
            // it is read.
            content = decryptChapter(audioChapterFile, bookId);
        }
        try {
            audioChapterFile.delete();
        } catch (Exception ignore) {
        }
        return content;
    }

    public ReadStyleConfig initSpeechService() {
        int fontSize = getFontSize();
        int fontId = getFontId();
        int bgStyle = getBgStyle();
        // The stored font, size and background are put into the shared ReadStyleConfig before
        // refreshPaints, so the paints are rebuilt from these values.
        ReadStyleConfig.getInstance().
                setFontIndex(fontId);
        ReadStyleConfig.getInstance().setTextSize(fontSize);
        ReadStyleConfig.getInstance().setStyleIndex(bgStyle);
        ReadStyleConfig.getInstance().refreshPaints();
        return ReadStyleConfig.getInstance();
    }

    public String getSpeakerCode() {
        String code = "";
        // Stored speaker id 1 maps to "3", 2 to "4", 3 to "1", and any other id to "0". The
        // default id 1 gives "3".
        switch (getInstance().getSpeechSpeakerId()) {
            case 1:
                code = "3";
                break;
            case 2:
                code = "4";
                break;
            case 3:
                code = "1";
                break;
            default:
                code = "0";
        }
        return code;
    }

    public String getSpeedCode() {
        // The stored speed is cut to one digit: the default 40 gives "4", 95 gives "9", and
        // anything from 100 up is capped at "9".
        int speed = getInstance().getSpeechSpeed() / 10;
        return String.valueOf(speed > 9 ? 9 : speed);
    }

    public void stopAudio(Context context) {
        Intent stopIntent = new Intent(context, MusicService.class);
        stopIntent.setAction("com.dorrezo.reader.audio.ACTION_CMD");
        // Stop goes out as the generic command action with CMD_NAME set to CMD_STOP.
        stopIntent.putExtra("CMD_NAME", "CMD_STOP");
        DeviceUtils.startServiceSafely(App.getInstance().getApplicationContext(), stopIntent);
    }

    public int getFontId() {
        // Defaults to 0, for which loadTypeface returns null.
        return PrefsUtils.getInt(App.getInstance().getApplicationContext(),
                "FONT_ID", 0);
    }

    public void setSpeechSpeakerId(int speakerId) {
        PrefsUtils.putInt(App.getInstance().getApplicationContext(), "speech_speaker_id", speakerId);
    }

    public int getSpeechSpeakerId() {
        return PrefsUtils.getInt(App.getInstance().getApplicationContext(),
                "speech_speaker_id",
                1);
    }

    public void setSpeechSpeed(int speed) {
        PrefsUtils.putInt(App.getInstance().getApplicationContext(), "speech_speed", speed);
    }

    public int getSpeechSpeed() {
        return PrefsUtils.getInt(App.getInstance().getApplicationContext(),
                "speech_speed",
                40);
    }

    public void setSpeechSleepTime(int time) {
        PrefsUtils.putInt(App.getInstance().getApplicationContext(), "speech_sleep_time", time);
    }

    public int getSpeechSleepTime() {
        // Returns -1 when no sleep time has been stored.
        return PrefsUtils.getInt(App.getInstance().getApplicationContext(),
                "speech_sleep_time",
                -1
        );
    }

    public static void setScreenOffTime(long time) {
        try {
            // Preference errors are swallowed; the getter below returns defaultTime on an error in
            // the same way.
            PrefsUtils.putAppLong("screenOffTimeLong", time);
        } catch (Exception e) {
        }
    }

    public static long getScreenOffTime(long defaultTime) {
        try {
            return PrefsUtils.getAppLong("screenOffTimeLong",
                    defaultTime);
        } catch (Exception e) {
        }
        return defaultTime;
    }

    public int getBgStyle() {
        return PrefsUtils.getInt(App.getInstance().getApplicationContext(),
                "BG_STYLE",
                2);
    }

    public int getFontSize() {
        return PrefsUtils.getInt(App.getInstance().getApplicationContext(), "FONT_SIZE",
                18);
    }

    public void setTurnType(int turnType) {
        PrefsUtils.putInt(App.getInstance().getApplicationContext(),
                "TURN_TYPE", turnType);
    }

    public int getTurnType() {
        return PrefsUtils.getInt(App.getInstance().getApplicationContext(), "TURN_TYPE",
                1);
    }

    public long getAdVideoFreq() {
        return PrefsUtils.getAppLong("adVideoFreq", -1L);
    }

    public void setAdVideoFreq(long adVideoFreq) {
        PrefsUtils.putAppLong("adVideoFreq", adVideoFreq);
    }

    public void setAdType(String adType) {
        PrefsUtils.putAppString("adType", adType);
    }

    public String getAdType() {
        return PrefsUtils.getStringOrDefault(App.getInstance().getApplicationContext(),
                "adType", "");
    }

    public boolean hasBookMark(String bookId, String chapterId, int index, int offsets) {
        return ReadMark.hasMarkInRange(bookId, UserSessionUtils.getUserId(), chapterId, index, offsets);
    }

    public boolean isBookFree(String bookId) {
        List<Book> books = Book.queryByBookId(bookId);
        // Free when the first stored row for the book has hasVip 0 and a publisher code other than
        // the given literal. Independently of the book, it is also free when
        // DeviceUtils.getLimitFreeEndTime() is below the current time in seconds. An unknown book
        // can only be free through that second test.
        return (!books.isEmpty() && books.get(0).getHasVip() == 0 && !";344;".equals(books.get(0).getPublisherCode()))
                ||
                (com.dorrezo.reader.utils.DeviceUtils.getLimitFreeEndTime()
                        < System.currentTimeMillis() / 1000);
    }

    //章节文件的 MD5 是否与章节列表中的不一致
    public boolean isChapterMd5Mismatch(String bookId, int chapterIndex) {
        // Reads the app-wide App.chapterResponseList, not this class's cache. Every uncertain case
        // returns false: no list, an index outside it, a chapter not on disk, no MD5 recorded, or
        // a read error.
        if (App.chapterResponseList == null || App.chapterResponseList.isEmpty())
            return false;
        int chapterListIndex = chapterIndex - 1;
        if (chapterListIndex < 0 || chapterListIndex >= App.chapterResponseList.size()) {
            return false;
        }
        if (!getInstance().hasChapter(bookId, String.valueOf(chapterIndex))) {
            return false;
        }
        ChapterResponse response = App.chapterResponseList.get(chapterListIndex);
        if (response == null || TextUtils.isEmpty(response.getMd5()))
            return false;
        String originalMD5 = response.getMd5().toLowerCase();
        String fileMD5 = "";
        try {
            // Hashes whichever file getChapterFilePath picks (cache, then .kz, then .zl) and
            // compares case-insensitively with the listed MD5.
            fileMD5 = Md5Utils.md5File(getChapterFilePath(bookId, String.valueOf(chapterIndex)));
            LogUtils.getInstance().log("fileMD5:" + fileMD5 + ";orgMD5:" + originalMD5);
            return (!TextUtils.isEmpty(originalMD5) && !fileMD5.toLowerCase().equals(originalMD5));
        } catch (IOException e) {
            return false;
        }

    }

    public boolean isCachedFile(String book_id, String chapter_id) {
        File chapterCacheFile = new File(getCacheFilePath(book_id, chapter_id));
        return chapterCacheFile.exists();
    }

    public HashMap<String, Object> withParams(HashMap<String, Object> params, String key, String value) {
        // Returns the given map unchanged; key and value are not added.
        return params;
    }

    private String deriveKey(String bookId) {
        // The book id is turned into hex (255 gives "ff") and hashed by Md5Utils. Characters 8
        // through 23 of the hash string form the 16-character key.
        String keyStr = Integer.toHexString(Integer.parseInt(bookId));
        String key = Md5Utils.getInstance().md5String
                (keyStr).substring(8, 24);
        return key;
    }
}
