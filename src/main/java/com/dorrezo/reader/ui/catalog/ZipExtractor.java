/*
 * Saves a downloaded zip response to a temporary file and unpacks it into the current user's
 * directory for a book, off the calling thread. extract runs processResponse on a small thread
 * pool created on demand. processResponse writes the body under tempDir, unzips it into a
 * timestamped subdirectory, copies that into the book directory, removes the intermediate files
 * and reports a status through the ExtractCallback. shutdownExecutor stops the pool, and a later
 * extract builds a new one.
 */
package com.dorrezo.reader.ui.catalog;

import com.dorrezo.reader.utils.StoragePaths;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.utils.ZipUtils;

import retrofit2.Response;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

/**
 * 从压缩文件中解压出文件
 */
public class ZipExtractor {
    /**
     * Up to 6 threads with a SynchronousQueue, so each task needs an idle or new thread; with all
     * 6 busy, execute rejects the next task. Idle threads, core included, exit after 10 minutes.
     */
    private ThreadPoolExecutor executor;

    private ExtractCallback callback;

    public ZipExtractor(ExtractCallback listener) {
        callback = listener;

        if (executor == null || executor.isTerminated()) {
            executor = new ThreadPoolExecutor(1, 6, 10, TimeUnit.MINUTES, new SynchronousQueue<Runnable>());
            executor.allowCoreThreadTimeOut(true);//允許核心线程超时退出
        }
    }

    /**
     * 回调解压结果
     *
     * @param bookId
     * @param ok
     * @param status
     */
    private void notifyResult(String bookId, boolean ok, int status) {
        if (callback != null) {
            callback.onExtractResult(bookId, ok, status);
        }
    }


    /**
     * 响应成功下载
     *
     * @param bookId
     * @param response
     */
    private void processResponse(String bookId, Response<ResponseBody> response) {
        // The temporary file is named from the current time in milliseconds, for example
        // 1700000000000.ca.
        String name = System.currentTimeMillis() + ".ca";
        String tempDir = StoragePaths.tempDir;
        File tempFile = new File(tempDir, name);

        boolean ok = new FileUtils().saveResponseBody(response.body(), tempDir, name);
        if (ok) {
            // Extracts first into rootDir/<userId>/<bookId>/<millis> and then copies up into the
            // book directory, so files reach the book directory only after the whole unzip has
            // finished.
            String path = StoragePaths.rootDir + UserSessionUtils.getUserId() + File.separator + bookId + File.separator + System.currentTimeMillis();
            File pathFile = new File(path);
            if (!pathFile.exists()) {
                pathFile.mkdirs();
            } else {
                notifyResult(bookId, false, 101);
            }
            ok = ZipUtils.unzip(tempFile, path);
            if (ok) {
                try {
                    // Status 0 is sent only after the copy and cleanup; an IOException from
                    // copying or deleting gives 103, a failed unzip 102, and a failed save of the
                    // body 100.
                    FileUtils.copyDirectory(pathFile, StoragePaths.rootDir + UserSessionUtils.getUserId() + File.separator + bookId);
                    FileUtils.deleteDirectory(pathFile);
                    pathFile.delete();
                    tempFile.delete();
                    notifyResult(bookId, true, 0);
                } catch (IOException e) {
                    notifyResult(bookId, false, 103);
                    e.printStackTrace();
                }
            } else {
                notifyResult(bookId, false, 102);
            }
        } else {
            notifyResult(bookId, false, 100);
        }
    }

    /**
     * shutdown lets tasks that are already running finish; the field is cleared so that extract
     * creates a new pool.
     */
    public void shutdownExecutor() {
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
            executor = null;
        }
    }

    public void extract(final String id, final Response<ResponseBody> response) {
        if (executor == null || executor.isTerminated()) {
            executor = new ThreadPoolExecutor(1, 6, 10, TimeUnit.MINUTES, new SynchronousQueue<Runnable>());
            executor.allowCoreThreadTimeOut(true);
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                processResponse(id, response);
            }
        });
    }

    /**
     * status is 0 on success, or a failure code between 100 and 103 from processResponse.
     */
    public interface ExtractCallback {
        /**
         * 解压结果
         *
         * @param id
         * @param result
         * @param status
         */
        void onExtractResult(String id, boolean result, int status);
    }
}
