/*
 * Runs one HTTP download of a DownloadTask on the manager's executor, resuming from the stored
 * byte count with a Range request and writing into the target file at that offset. startTask marks
 * the task waiting and submits it; run calls prepare, streams the body and ends as done, failed or
 * cancelled, persisting those states through DownloadDb. State and progress changes are posted to
 * the manager's mainHandler as coalesced runnables that notify the registered TaskStatusListeners
 * and report to the manager. The listener list is guarded by the class-wide lock, which every
 * instance shares.
 */
package com.dorrezo.reader.download;

import com.dorrezo.reader.db.DownloadDb;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 任务状态: 1 下载中, 2 完成, 3 失败, 4 取消, 5 等待中
 */
public class DownloadTask2 implements Runnable {
    private List<TaskStatusListener> listeners;
    private DownloadManager manager;
    private DownloadTask taskInfo;
    private boolean cancelled;
    private Runnable progressNotification = new Runnable() {
        @Override
        public void run() {
            synchronized (DownloadTask2.class) {
                for (TaskStatusListener listener : listeners) {
                    listener.onProgressUpdate(taskInfo.key, taskInfo.downloadedBytes, taskInfo.totalBytes);
                }
            }
        }
    };
    /**
     * Reads the status when it runs rather than when posted, so a coalesced post reports only the
     * latest state. Status 2 also calls reset, which nulls taskInfo and manager, so later posts
     * find taskInfo null and do nothing.
     */
    private Runnable statusNotification = new Runnable() {
        @Override
        public void run() {
            synchronized (DownloadTask2.class) {
                if (taskInfo != null) {
                    for (TaskStatusListener listener : listeners) {
                        listener.onStateChanged(taskInfo.key, taskInfo.status);
                    }
                    switch (taskInfo.status) {
                        case 2:
                            manager.onTaskFinished(true, taskInfo);
                            reset();
                            break;
                        case 3:
                        case 4:
                            manager.onTaskFinished(false, taskInfo);
                            break;
                        case 1:
                            manager.notifyTaskUpdated(taskInfo);
                            break;
                    }
                }
            }
        }
    };

    public DownloadTask2(DownloadManager manager, DownloadTask task) {
        this.manager = manager;
        this.taskInfo = task;
        this.listeners = new ArrayList<>();
    }

    /**
     * 重置状态
     */
    private void reset() {
        listeners.clear();
        this.manager = null;
        this.taskInfo = null;
    }

    /**
     * 更新进度
     */
    private void updateProgress(long downloadedBytes, long totalBytes) {
        taskInfo.downloadedBytes = downloadedBytes;
        taskInfo.totalBytes = totalBytes;
        // Removing the pending post first keeps at most one progress runnable queued, and it reads
        // the byte counts when it runs, so a busy main thread sees only the newest values.
        manager.mainHandler.removeCallbacks(progressNotification);
        manager.mainHandler.post(progressNotification);
    }

    /**
     * 设置任务状态
     */
    private void setState(int state, boolean atOnce) {
        taskInfo.status = state;
        // run passes true for its final states; prepare passes false and writes the row itself.
        if (atOnce) {
            DownloadDb.updateDownload(taskInfo);
        }
        manager.mainHandler.removeCallbacks(statusNotification);
        manager.mainHandler.post(statusNotification);
    }

    /**
     * 准备工作
     */
    private boolean prepare() {
        // A pause between submission and execution ends here: the task is reported cancelled and
        // its row is inserted or updated.
        if (cancelled) {
            setState(4, false);
            if (!DownloadDb.isDownloaded(taskInfo)) {
                DownloadDb.insertDownload(taskInfo);
            } else {
                DownloadDb.updateDownload(taskInfo);
            }
            return false;
        }
        setState(1, false);
        updateProgress(taskInfo.downloadedBytes, taskInfo.totalBytes);
        if (manager.callbacks != null) {
            for (DownloadManager2.OnTaskAddedListener callback : manager.callbacks) {
                callback.onTaskAdded(taskInfo);
            }
        }
        // Inserts only when DownloadDb.isDownloaded returns false, so a resumed task keeps its
        // existing row.
        if (!DownloadDb.isDownloaded(taskInfo)) {
            DownloadDb.insertDownload(taskInfo);
        }
        return true;
    }

    void addListener(TaskStatusListener listener) {
        synchronized (DownloadTask2.class) {
            if (listener != null && !listeners.contains(listener)) {
                // A new listener is told the current status at once, before it receives posted
                // changes; null and duplicate listeners are ignored.
                listener.onStateChanged(taskInfo.key, taskInfo.status);
                listeners.add(listener);
            }
        }
    }

    void start() {
        startTask();
    }

    DownloadTask getTaskInfo() {
        return taskInfo;
    }

    boolean isDownloading() {
        return taskInfo != null && 1 == taskInfo.status;
    }

    /**
     * While a download runs only the flag is set, and the read loop records state 4 itself. A
     * waiting task is reported cancelled at once, and its queued run later stops in prepare.
     */
    void pause() {
        cancelled = true;
        if (taskInfo.status != 5) {
            return;
        }
        setState(4, false);
    }

    void removeListener(TaskStatusListener listener) {
        synchronized (DownloadTask2.class) {
            if (listener != null && listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    void startTask() {
        if (isDownloading()) {
            return;
        }

        // Status 5 and a cleared flag are set before submission so run sees them, which lets a
        // task paused earlier start again.
        setState(5, false);
        cancelled = false;
        manager.taskExecutor.submit(this);
    }

    @Override
    public void run() {
        if (!prepare()) {
            return;
        }
        // fileTotalBytes starts as the resume offset and counts the bytes on disk; writeBytes
        // holds the expected total.
        long fileTotalBytes = taskInfo.downloadedBytes;
        HttpURLConnection connection = null;
        RandomAccessFile output = null;
        InputStream input = null;
        try {
            long writeBytes = taskInfo.totalBytes;
            URL url = new URL(taskInfo.url);
            connection = (HttpURLConnection) url.openConnection();
            connection.setAllowUserInteraction(true);
            connection.setConnectTimeout(15 * 1000);
            connection.setReadTimeout(0);
            connection.setRequestMethod("GET");
            // Resumes only when the offset is non-zero and the total is known; 4096 of 10000, for
            // example, sends bytes=4096-10000. Otherwise the total comes from Content-Length,
            // which is -1 when absent and then fails below.
            if (fileTotalBytes != 0 && writeBytes > 0) {
                connection.setRequestProperty("Range", "bytes=" + fileTotalBytes + "-" + writeBytes);
            } else {
                writeBytes = connection.getContentLength();
            }
            int code = connection.getResponseCode();
            // A full 200 body starts at the beginning of the file.
            if (code == HttpURLConnection.HTTP_OK) {
                fileTotalBytes = 0;
            }
            if (writeBytes <= 0 || (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL)) {
                setState(3, true);
                return;
            }
            input = connection.getInputStream();
            output = new RandomAccessFile(new File(taskInfo.filePath), "rw");
            output.seek(fileTotalBytes);
            byte[] buff = new byte[1024 * 20];
            int len;
            // The flag is checked before each read, so a pause takes effect within one 20 KB
            // chunk.
            while (!cancelled && (len = input.read(buff)) != -1) {
                output.write(buff, 0, len);
                fileTotalBytes += len;
                updateProgress(fileTotalBytes, writeBytes);
            }
            connection.disconnect();
            if (cancelled) {
                setState(4, true);
            } else if (fileTotalBytes == writeBytes) {
                taskInfo.sortKey = System.currentTimeMillis();
                setState(2, true);
            } else {
                setState(3, true);
            }
        } catch (Exception e) {
            setState(3, true);
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException e2) {
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
