/*
 * Loads chapter pages for the reader view from chapter files cached on disk, and tells a listener
 * which chapter indexes to load after a chapter is set or the reader moves to another chapter.
 * Page loading and search read a chapter file the same way: a path ending in .zl is decrypted with
 * the book id, and any other file is read as plain text. The text then goes to paginate or
 * searchInText from the base class. Index 0 and index chapterCount + 1 stand for a header page and
 * an end page instead of files. Every path returns early or throws when bookInfo is null, so a
 * book must be set before any other call does work.
 */
package com.dorrezo.reader.ui.readV2.page;

import android.support.annotation.Nullable;

import com.dorrezo.reader.app.App;
import com.dorrezo.reader.db.ReadLog;
import com.dorrezo.reader.service.ReadPageAdService;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.ui.readV2.search.ParaSearchBean;
import com.dorrezo.reader.ui.readV2.view.ReaderView;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.NumberUtils;
import com.dorrezo.reader.utils.UserSessionUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 加载上下章节
 */
public class ChapterPageLoader extends PageRenderer {

    public ChapterPageLoader(ReaderView readerView){
        super(readerView);
    }

    /**
     * Moves the current chapter's cached file to the path from getChapterZlPath. Any file already
     * at that path is deleted, a new one is created and filled by copy, and only then is the old
     * file removed. On IOException the trace is printed and the old file stays, so the chapter is
     * still found in the cache. Does nothing when the chapter is not a cached file.
     */
    private void commitCachedChapter() {
        if (bookInfo == null) {
            return;
        }

        if (ChapterCache.getInstance().isCachedFile(bookInfo.getBookId(), String.valueOf(chapterIndex))) {
            File oldCacheFile = new File(ChapterCache.getInstance().getCacheFilePath(bookInfo.getBookId(), String.valueOf(chapterIndex)));
            File newCacheFile = new File(ChapterCache.getInstance().getChapterZlPath(bookInfo.getBookId(), String.valueOf(chapterIndex)));
            if (newCacheFile.exists()) {
                newCacheFile.delete();
            }
            try {
                newCacheFile.createNewFile();
                FileUtils.copyFile(oldCacheFile, newCacheFile);
                oldCacheFile.delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void notifyCurrentPages() {
        if (bookInfo == null) return;
        if (listener != null) {
            // The window of indexes comes from ChapterCache around chapterIndex and is bounded by
            // the book's chapter count; the listener gets false as the first argument, as in
            // preloadPageIndexes.
            List<Integer> changes = ChapterCache.getInstance().getChapterWindow(bookInfo.getBookId(), chapterIndex, NumberUtils.toInt(bookInfo.getChapterCount()));
            listener.onPagesChanged(false, changes);
        }
    }

    /**
     * Sends the current chapter and the chapters after it to the listener, capped at the chapter
     * count. For example, chapterIndex 5 in a 6-chapter book gives [5, 6], and in a 20-chapter
     * book it gives [5, 6, 7, 8].
     */
    private void preloadPageIndexes() {
        if (bookInfo == null) return;
        if (listener != null) {
            List<Integer> changes = new ArrayList<>();
            changes.add(chapterIndex);
            int max = NumberUtils.parseInt(bookInfo.getChapterCount() + "");
            // the current chapter plus up to three following ones
            int tempindex = chapterIndex + 1;
            int end = Math.min(chapterIndex + 3, max);
            for (int i = tempindex; i <= end; i++) {
                if (!changes.contains(i)) {
                    changes.add(i);
                }
            }
            listener.onPagesChanged(false, changes);
        }
    }

    @Override
    public void openChapter(int chapterIndex) {
        super.openChapter(chapterIndex);
        // Pages are loaded only after the base class has handled the new index.
        loadPages();
    }

    @Override
    @Nullable
    public List<ParaSearchBean> searchChapter(int chapterIndex, String key) {
        if (bookInfo == null) {
            throw new IllegalArgumentException("book is null.");
        }
        List<ParaSearchBean> searchBeanList = new ArrayList<>();
        File chapterFile = new File(ChapterCache.getInstance().getChapterFilePath(bookInfo.getBookId(), String.valueOf(chapterIndex)));
        // A chapter with no file on disk yields an empty list rather than null.
        if (!chapterFile.exists()) return searchBeanList;
        String content;

        if (chapterFile.getAbsolutePath().endsWith(".zl")) {
            content = ChapterCache.getInstance().decryptChapter(chapterFile, bookInfo.getBookId());
        } else {
            content = FileUtils.readFileToString(chapterFile);
        }
        BufferedReader br = new BufferedReader(new StringReader(content));

        String title = ChapterCache.getInstance().getChapterTitle(chapterIndex, App.chapterResponseList);
        // Computed the same way as in loadChapterPages and passed on to searchInText, so search
        // and pagination get the same flag for a chapter.
        boolean isUseCache = !DeviceUtils.isVideoReading() &&
                UserSessionUtils.isAdUser() &&
                UserSessionUtils.isMembershipExpired() &&
                UserSessionUtils.isMembershipExpired() &&
                ChapterCache.getInstance().isCachedFile(bookInfo.getBookId(), String.valueOf(chapterIndex));
        searchBeanList.addAll(searchInText(chapterIndex, title, br, isUseCache, key));
        return searchBeanList;
    }

    @Nullable
    @Override
    protected List<PageItem> loadChapterPages(int chapterIndex) {
        if (bookInfo == null) {
            throw new IllegalArgumentException("book is null.");
        }
        List<PageItem> pageItems = new ArrayList<>();
        // Index 0 yields a single header page marked by chapterTitle "-1", and chapterCount + 1
        // yields a single end page; with 30 chapters, for example, index 31 is the end page.
        // Neither case reads a file.
        if (chapterIndex == 0) {
            PageItem header = new PageItem();
            header.chapterTitle = "-1";
            pageItems.add(header);
        } else if (chapterIndex == bookInfo.getChapterCount().longValue() + 1L) {
            PageItem footer = new PageItem();
            footer.isEndPage = true;
            pageItems.add(footer);
        } else {
            File chapterFile = new File(ChapterCache.getInstance().getChapterFilePath(bookInfo.getBookId(), String.valueOf(chapterIndex)));
            // Null here, unlike the empty list from searchChapter, means the chapter file is not
            // on disk.
            if (!chapterFile.exists()) return null;

            String content;
            if (chapterFile.getAbsolutePath().endsWith(".zl")) {
                content = ChapterCache.getInstance().decryptChapter(chapterFile, bookInfo.getBookId());
            } else {
                content = FileUtils.readFileToString(chapterFile);
            }
            BufferedReader br = new BufferedReader(new StringReader(content));
            String title = ChapterCache.getInstance().getChapterTitle(chapterIndex, App.chapterResponseList);
            boolean isUseCache = !DeviceUtils.isVideoReading() &&
                    UserSessionUtils.isAdUser() &&
                    UserSessionUtils.isMembershipExpired() &&
                    UserSessionUtils.isMembershipExpired() &&
                    ChapterCache.getInstance().isCachedFile(bookInfo.getBookId(), String.valueOf(chapterIndex));
            pageItems.addAll(paginate(title, br, isUseCache));

            // Ads are requested only for the chapter the reader is on, not for neighbouring
            // chapters paged in advance. The count passed is the page count divided by three with
            // integer division, so 10 pages give 3 and 2 pages give 0.
            if (isUseCache && this.chapterIndex == chapterIndex) {
                ChapterCache.getInstance().clearState();
                ReadPageAdService.requestAd(bookInfo.getBookId(), String.valueOf(chapterIndex), pageItems.size() / 3);
            }
        }
        return pageItems;
    }

    @Override
    public boolean loadNextChapter() {
        if (!super.loadNextChapter()) return false;
        // After a successful move in the base class, loadState 2 sends the current chapter and up
        // to three following ones and returns true. loadState 1 sends the ChapterCache window and
        // returns false, as does any other state.
        if (loadState == 2) {
            preloadPageIndexes();
            return true;
        } else if (loadState == 1) {
            notifyCurrentPages();
        }
        return false;
    }

    @Override
    public void setChapter(ReadLog logBookInfo) {
        super.setChapter(logBookInfo);
        // isLoaded is cleared before the listener hears of the new chapter.
        isLoaded = false;
        // The cached file is left in place only when the user is an ad user with an expired
        // membership, which are the session conditions under which loadChapterPages and
        // searchChapter can set isUseCache.
        if (!UserSessionUtils.isAdUser() || !UserSessionUtils.isMembershipExpired()) {
            //用户不可见广告，则直接转换后缀名
            commitCachedChapter();
        }
        notifyCurrentPages();
    }

    @Override
    public boolean loadPrevChapter() {
        if (!super.loadPrevChapter()) return false;
        // Unlike loadNextChapter, both handled states notify with the ChapterCache window; only
        // state 2 returns true.
        if (loadState == 2) {
            notifyCurrentPages();
            return true;
        } else if (loadState == 1) {
            notifyCurrentPages();
            return false;
        }
        return false;
    }
}
