/*
 * Keeps download state in three collections. tasks holds every known record, runningTasks holds a
 * DownloadTask2 runner for records that have not finished successfully, and activeTasks lists
 * started runners, which drive an ongoing notification. startTask creates or restarts a runner,
 * and onTaskFinished retires it. The remove methods delete records, files and database rows
 * together. loadTasks fills the maps from DownloadDb on an I/O thread and posts the update to the
 * main thread, so queries before it completes see no stored tasks.
 */
package com.dorrezo.reader.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.dorrezo.reader.R;
import com.dorrezo.reader.db.DownloadDb;
import com.dorrezo.reader.utils.UserSessionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadManager {
    // For Download
    static final String downloadDir = Environment.getExternalStorageDirectory().getPath() + File.separator + "Download";

    /**
     * The task pool never has more than one thread above the processor count.
     */
    private static final int CORE_POOL_SIZE = Runtime.getRuntime().availableProcessors();
    private static final int MAX_POOL_SIZE = CORE_POOL_SIZE + 1;

    Context context;

    private ThreadPoolExecutor ioExecutor;
    ThreadPoolExecutor taskExecutor;

    Handler mainHandler;

    private Map<String, DownloadTask> tasks;
    private Map<String, DownloadTask2> runningTasks;
    private List<DownloadTask2> activeTasks;

    private List<DownloadListener2> observers;
    List<DownloadManager2.OnTaskAddedListener> callbacks;

    // Notification
    private NotificationManager notificationManager;

    /**
     * Rebuilds the ongoing notification from activeTasks. With no active runners it cancels the
     * notification; otherwise it shows a count summary plus one inbox line per runner still
     * downloading. Cancel and notify use the same id, so each run replaces the previous
     * notification.
     */
    private Runnable notifyRunnable = new Runnable() {
        @Override
        public void run() {
            int activeTaskCount = activeTasks.size();
            if (activeTaskCount == 0) {
                notificationManager.cancel(10000);
            } else {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

                Intent backToHome = new Intent();
                backToHome.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                Resources res = context.getResources();
                String title = res.getString(R.string.notification_default_title);
                String summary = res.getString(R.string.notification_default_summary, activeTaskCount);
                builder.setSmallIcon(R.drawable.app_notify)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setContentTitle(title)
                        .setContentText(summary)
                        .setWhen(System.currentTimeMillis())
                        .setOngoing(true);

                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                inboxStyle.setBigContentTitle(title);
                inboxStyle.setSummaryText(summary);
                DownloadTask2 task;
                for (int i = 0; i < activeTaskCount; ++i) {
                    task = activeTasks.get(i);
                    if (task != null && task.isDownloading()) {
                        inboxStyle.addLine(task.getTaskInfo().summary);
                    }
                }

                builder.setStyle(inboxStyle);
                notificationManager.notify(10000, builder.build());
            }
        }
    };

    /**
     * N sets the task pool size but is capped at MAX_POOL_SIZE. On a 4-core device MAX_POOL_SIZE
     * is 5, so N = 3 gives 3 threads and N = 8 gives 5. Core and maximum sizes are equal and the
     * queue is unbounded, so extra work waits in the queue instead of adding threads, and idle
     * threads exit after 10 seconds.
     */
    DownloadManager(Context context, int N) {
        this.context = context.getApplicationContext();

        runningTasks = new HashMap<>();
        tasks = new HashMap<>();
        activeTasks = new ArrayList<>();

        callbacks = new ArrayList<>();

        observers = new ArrayList<>();

        mainHandler = new Handler(Looper.getMainLooper());

        int poolSize = N <= MAX_POOL_SIZE ? N : MAX_POOL_SIZE;
        taskExecutor = new ThreadPoolExecutor(poolSize,
                poolSize,
                10, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        taskExecutor.allowCoreThreadTimeOut(true);

        // A single I/O thread runs database loads and file deletions one at a time, in submission
        // order.
        ioExecutor = new ThreadPoolExecutor(1,
                1,
                10, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        ioExecutor.allowCoreThreadTimeOut(true);

        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Debounces notification updates. Each call drops the pending run and reschedules it 100 ms
     * out, so a burst of calls within that window produces one rebuild after the last call.
     */
    void scheduleNotification() {
        mainHandler.removeCallbacks(notifyRunnable);
        mainHandler.postDelayed(notifyRunnable, 100);
    }

    void addObserver(DownloadListener2 observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    /**
     * Reports state 0 for an unknown key, and 2 for a known key with no runner, which is the value
     * DownloadTask.isCompleted tests for. For a key with a runner, the listener is attached to the
     * runner instead.
     */
    void bindListener(DownloadInfo downloadInfo) {
        String key = downloadInfo.key;
        if (!tasks.containsKey(key)) {
            if (downloadInfo.listener == null) {
                return;
            }

            downloadInfo.listener.onStateChanged(key, 0);
        } else {
            if (!runningTasks.containsKey(key)) {
                if (downloadInfo.listener == null) {
                    return;
                }

                downloadInfo.listener.onStateChanged(key, 2);

            } else {
                runningTasks.get(key).addListener(downloadInfo.listener);
            }
        }
    }

    /**
     * Acts only on the exact instance stored in tasks, since DownloadTask does not override
     * equals. On the main thread the database row is removed immediately and the file deletion
     * goes to the I/O thread; on other threads both happen inline.
     */
    void deleteTaskFile(final DownloadTask task) {
        if (task == null || !tasks.containsValue(task)) {
            return;
        }
        tasks.remove(task.key);
        if (isMainThread()) {
            DownloadDb.deleteDownload(task);
            ioExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    File file = new File(task.filePath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            });
        } else {
            DownloadDb.deleteDownload(task);
            File file = new File(task.filePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    void removeTask(DownloadInfo downloadInfo) {
        String key = downloadInfo.key;
        if (!runningTasks.containsKey(key)) {
            return;
        }

        // The runner's record is passed on, so its file and row are deleted only if that record is
        // the instance held in tasks.
        DownloadTask2 task = runningTasks.remove(downloadInfo.key);
        deleteTaskFile(task.getTaskInfo());
        if (!activeTasks.contains(task)) {
            return;
        }

        activeTasks.remove(task);
        scheduleNotification();
    }

    void removeTasksByOwner(String bookId, String ownerTag) {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }

        if (TextUtils.isEmpty(ownerTag)) {
            return;
        }

        // Matches are collected first because deleteTaskFile removes entries from tasks, which
        // would break this iterator if done inside the loop.
        List<DownloadTask> deleteList = new ArrayList<>();
        Iterator<Map.Entry<String, DownloadTask>> taskEntryIt = tasks.entrySet().iterator();
        DownloadTask task;
        while (taskEntryIt.hasNext()) {
            task = taskEntryIt.next().getValue();
            // ownerId is compared as text, so bookId "42" matches ownerId 42.
            if (task.ownerTag.equals(ownerTag) && bookId.equals(String.valueOf(task.ownerId))) {
                deleteList.add(task);
            }
        }

        for (DownloadTask task2 : deleteList) {
            deleteTaskFile(task2);
            for (DownloadListener2 observer : observers) {
                observer.onStart(task2);
            }
            String key = task2.key;
            // Completed records have no runner, so only the file and record removal applies to
            // them.
            if (!runningTasks.containsKey(key)) {
                continue;
            }

            DownloadTask2 task3 = runningTasks.remove(key);
            if (!activeTasks.contains(task3)) {
                continue;
            }

            activeTasks.remove(task3);
        }
        scheduleNotification();
    }

    /**
     * Unlike the other removal methods, this one leaves runningTasks, activeTasks and the
     * notification untouched.
     */
    void removeTasksById(String taskId) {
        if (TextUtils.isEmpty(taskId)) {
            return;
        }

        List<DownloadTask> deleteList = new ArrayList<>();
        Iterator<Map.Entry<String, DownloadTask>> taskEntryIt = tasks.entrySet().iterator();
        DownloadTask task;
        while (taskEntryIt.hasNext()) {
            task = taskEntryIt.next().getValue();
            if (task.key.equals(taskId)) {
                deleteList.add(task);
            }
        }

        for (DownloadTask task2 : deleteList) {
            deleteTaskFile(task2);
            for (DownloadListener2 observer : observers) {
                observer.onStart(task2);
            }
        }
    }

    /**
     * Removes records whose key is in taskIdList and whose owner matches bookId, along with their
     * runners. An empty bookId or list does nothing.
     */
    void removeTasksInList(String bookId, List<String> taskIdList) {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }

        if (taskIdList == null || taskIdList.isEmpty()) {
            return;
        }

        List<DownloadTask> deleteList = new ArrayList<>();
        Iterator<Map.Entry<String, DownloadTask>> taskEntryIt = tasks.entrySet().iterator();
        DownloadTask task;
        while (taskEntryIt.hasNext()) {
            task = taskEntryIt.next().getValue();
            if (taskIdList.contains(task.key) && bookId.equals(String.valueOf(task.ownerId))) {
                deleteList.add(task);
            }
        }

        for (DownloadTask task2 : deleteList) {
            deleteTaskFile(task2);
            for (DownloadListener2 observer : observers) {
                observer.onStart(task2);
            }
            String key = task2.key;
            if (!runningTasks.containsKey(key)) {
                continue;
            }

            DownloadTask2 task3 = runningTasks.remove(key);
            if (!activeTasks.contains(task3)) {
                continue;
            }

            activeTasks.remove(task3);
        }
        scheduleNotification();
    }

    /**
     * Shuts both pools down, letting already queued work finish, and drops the task-added
     * callbacks. Observers and maps are left as they are.
     */
    void release() {
        ioExecutor.shutdown();
        taskExecutor.shutdown();
        callbacks.clear();
    }

    /**
     * A runner that exists but is not downloading is started again and marked active. A key
     * present in tasks without a runner, such as a completed download, is ignored, so a finished
     * file is not fetched twice. Otherwise a new record and runner are created, notifyTaskAdded
     * runs, and the caller's listener is attached before start.
     */
    void startTask(DownloadInfo downloadInfo) {
        DownloadTask2 task2;

        String key = downloadInfo.key;
        if (runningTasks.containsKey(key)) {
            task2 = runningTasks.get(key);
            if (task2.isDownloading()) {
                return;
            }
            task2.start();
            activeTasks.add(task2);
        } else {
            if (tasks.containsKey(key)) {
                return;
            }

            DownloadTask task = downloadInfo.toTaskInfo();
            task2 = new DownloadTask2(this, task);
            tasks.put(key, task);
            runningTasks.put(key, task2);

            notifyTaskAdded(task);

            task2.addListener(downloadInfo.listener);
            task2.start();
            activeTasks.add(task2);
        }

        scheduleNotification();
    }

    /**
     * Reads the current user's saved downloads on the I/O thread, then fills the maps on the main
     * thread. Completed records go only into tasks, so they get no runner.
     */
    void loadTasks() {
        ioExecutor.submit(new Runnable() {
            @Override
            public void run() {
                final List<DownloadTask> cacheList = DownloadDb.getDownloads(UserSessionUtils.getUserId());

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        DownloadTask task;
                        DownloadTask2 task2;
                        Iterator<DownloadTask> it = cacheList.iterator();
                        while (it.hasNext()) {
                            task = it.next();
                            tasks.put(task.key, task);
                            if (task.isCompleted()) {
                                continue;
                            }
                            task2 = new DownloadTask2(DownloadManager.this, task);
                            runningTasks.put(task.key, task2);
                        }
                    }
                });

            }
        });
    }

    boolean hasRunningTasks() {
        return activeTasks.size() > 0;
    }

    /**
     * Returns a sorted copy, highest sortKey first, following DownloadTask.compareTo.
     */
    List<DownloadTask> getAllTasks() {
        List<DownloadTask> list = new ArrayList<>(tasks.values());
        Collections.sort(list);
        return list;
    }

    /**
     * Wraps each runner's record in a fresh DownloadInfo with no listener and sorts by
     * DownloadInfo's own ordering.
     */
    List<DownloadInfo> getRunningTasks() {
        List<DownloadInfo> list = new ArrayList<>();

        Iterator<DownloadTask2> it = runningTasks.values().iterator();
        DownloadTask2 task;
        while (it.hasNext()) {
            task = it.next();
            list.add(new DownloadInfo(this, task.getTaskInfo(), null));
        }
        Collections.sort(list);
        return list;
    }

    /**
     * Every finish removes the runner from the active list and refreshes the notification, but
     * only a success drops the runner. A failed download keeps its runner, so startTask or
     * restartTask can try again.
     */
    void onTaskFinished(boolean successed, DownloadTask task) {
        String key = task.key;
        DownloadTask2 task2 = runningTasks.get(key);
        activeTasks.remove(task2);
        scheduleNotification();

        if (successed) {
            runningTasks.remove(key);
        }

        for (DownloadListener2 observer : observers) {
            observer.onFinish(successed, task);
        }
    }

    void notifyTaskAdded(DownloadTask task) {
        for (DownloadListener2 observer : observers) {
            observer.onProgress(task);
        }
    }

    void notifyTaskUpdated(DownloadTask task) {
        scheduleNotification();

        for (DownloadListener2 observer : observers) {
            observer.onPause(task);
        }
    }

    void removeObserver(DownloadListener2 observer) {
        if (observer != null && observers.contains(observer)) {
            observers.remove(observer);
        }
    }

    /**
     * Fills the caller's DownloadInfo with sizes and creation time from the stored record. It then
     * reports the stored status if there is no runner, or attaches the listener if there is one.
     */
    void queryTask(DownloadInfo downloadInfo) {
        String key = downloadInfo.key;
        if (!tasks.containsKey(key)) {
            if (downloadInfo.listener == null) {
                return;
            }

            downloadInfo.listener.onStateChanged(key, 0);
            return;
        }

        DownloadTask task = tasks.get(key);
        downloadInfo.totalSize = task.totalBytes;
        downloadInfo.order = task.createdAt;
        downloadInfo.downloadedSize = task.downloadedBytes;
        if (!runningTasks.containsKey(key)) {
            if (downloadInfo.listener == null) {
                return;
            }

            downloadInfo.listener.onStateChanged(key, task.status);

        } else {
            runningTasks.get(key).addListener(downloadInfo.listener);
        }
    }

    /**
     * Does nothing for keys without a runner, including completed downloads.
     */
    void pauseTask(DownloadInfo downloadInfo) {
        String key = downloadInfo.key;
        if (!runningTasks.containsKey(key)) {
            return;
        }

        runningTasks.get(key).pause();
    }

    /**
     * Calls startTask on the runner rather than start, and adds it to the active list only when it
     * is not already downloading.
     */
    void restartTask(DownloadInfo downloadInfo) {
        String key = downloadInfo.key;
        if (!runningTasks.containsKey(key)) {
            return;
        }

        DownloadTask2 task2 = runningTasks.get(key);
        if (task2.isDownloading()) {
            return;
        }

        task2.startTask();
        activeTasks.add(task2);
        scheduleNotification();
    }

    void resumeTask(DownloadInfo downloadInfo) {
        String key = downloadInfo.key;
        if (!runningTasks.containsKey(key)) {
            return;
        }

        runningTasks.get(key).removeListener(downloadInfo.listener);
    }
}
