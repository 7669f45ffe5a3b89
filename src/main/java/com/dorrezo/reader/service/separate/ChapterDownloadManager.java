/*
 * Runs chapter-splitting tasks on a small shared thread pool and tracks them, so a new request for
 * the same chapter or book first cancels the task still registered for it. Whole-book tasks are
 * keyed by book id, and single-chapter tasks by book id, an underscore and chapter id, so the two
 * kinds never replace each other. Cancelling only sets the task's flag, and the task stops at its
 * next check.
 */
package com.dorrezo.reader.service.separate;

import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.utils.StoragePaths;
import com.dorrezo.reader.utils.UserSessionUtils;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ChapterDownloadManager {


    private final int poolSize;
    private final int cpuCount;
    private static ChapterDownloadManager instance = new ChapterDownloadManager();
    ConcurrentHashMap<String, ChapterSplitTask> tasks = new ConcurrentHashMap<String, ChapterSplitTask>();
    private ChapterDownloadManager() {
        cpuCount = Runtime.getRuntime().availableProcessors();
        // Core size is the smaller of 3 and processors plus one: 1 CPU gives 2 threads, and 2 or
        // more CPUs give 3. Core equals max and the queue is unbounded, so extra tasks wait
        // instead of adding threads, and idle core threads exit after 10 seconds.
        poolSize = cpuCount + 1;
        int corePoolSize = 3;
        if (corePoolSize > poolSize) {
            corePoolSize = poolSize;
        }
        executor = new ThreadPoolExecutor(
                corePoolSize,
                corePoolSize,
                10, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);

    }

    public static ChapterDownloadManager getInstance() {
        return instance;
    }

    ThreadPoolExecutor executor;

    public void downloadChapter(String bookId, String chapId) {
        cancelChapter(bookId, chapId);
        // A chapter that ChapterCache does not hold is skipped, after any earlier task for it has
        // already been cancelled.
        if(!ChapterCache.getInstance().hasChapter(bookId, chapId)){
            return;
        }
        ChapterSplitTask splitTask = new ChapterSplitTask(bookId, chapId, false);
        executor.submit(splitTask);
        tasks.put(bookId + "_" + chapId, splitTask);
    }

    public void downloadBook(String bookId, String chapId) {
        cancelBook(bookId);
        File bookFile=new File(StoragePaths.rootDir + UserSessionUtils.getUserId() + File.separator + bookId);
        // Nothing is split unless the per-user book folder (root dir, user id, book id) exists as
        // a directory.
        if(!bookFile.exists()||!bookFile.isDirectory()){
            return;
        }
        ChapterSplitTask splitTask = new ChapterSplitTask(bookId, chapId, true);
        executor.submit(splitTask);
        tasks.put(bookId, splitTask);

    }

    public void cancelBook(String bookId) {
        if (tasks.containsKey(bookId)) {
            tasks.get(bookId).cancel();
            tasks.remove(bookId);
        }
    }
    public void cancelChapter(String bookId, String chapId) {
        if (tasks.containsKey(bookId + "_" + chapId)) {
            tasks.get(bookId + "_" + chapId).cancel();
            tasks.remove(bookId + "_" + chapId);
        }
    }
}
