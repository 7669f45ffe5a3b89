/*
 * Process-wide facade that owns one DownloadManager and exposes its operations by delegation.
 * getInstance lazily builds the single instance from the application context. The constructor
 * creates the scheduler and registers a no-op observer, and release undoes both and clears the
 * static reference so the next getInstance starts over. Tasks are created in two steps: createTask
 * returns a filled TaskBuilder, and the caller's build call constructs the DownloadInfo that
 * registers itself with the scheduler.
 */
package com.dorrezo.reader.download;

import android.content.Context;

import util.check.ManagerGuard;

import java.util.ArrayList;
import java.util.List;

public class DownloadManager2 {
    private static DownloadManager2 instance;
    private DownloadManager scheduler;
    private DownloadListener2 defaultListener = new DownloadListener2() {
        @Override
        public void onStart(DownloadTask info) {
        }

        @Override
        public void onPause(DownloadTask info) {
        }

        @Override
        public void onFinish(boolean success, DownloadTask info) {
        }

        @Override
        public void onProgress(DownloadTask info) {
        }
    };

    public static DownloadManager2 getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadManager2.class) {
                // Keeps only the application context so the static instance does not hold on to an
                // activity.
                context = context.getApplicationContext();
                instance = new DownloadManager2(context);
            }
        }
        return instance;
    }

    private DownloadManager2(Context context) {
        scheduler = new DownloadManager(context, 3);
        scheduler.addObserver(defaultListener);
    }

    public void addListener(DownloadListener2 listener) {
        ManagerGuard.check(scheduler);
        scheduler.addObserver(listener);
    }

    /**
     * Only fills the builder; nothing reaches the scheduler until the caller calls build. classId
     * goes to setKey, which build passes on as the info's extension, and dirName goes to
     * setDirName.
     */
    public DownloadInfo.TaskBuilder createTask(long id, String url, String path, String fileName, String dirPath,
                                  String dirName, String suffix, String classId) {
        ManagerGuard.check(scheduler);
        DownloadInfo.TaskBuilder builder = new DownloadInfo.TaskBuilder(scheduler);
        builder.setId(id);
        builder.setUrl(url);// 下载的URL
        builder.setFilePath(path);
        builder.setFileName(fileName);// 文件名称
        builder.setDirPath(dirPath);
        builder.setSuffix(suffix);
        builder.setKey(classId);
        builder.setDirName(dirName);
        return builder;
    }

    public void setTaskPath(String classId, String adder) {
        ManagerGuard.check(scheduler);
        scheduler.removeTasksByOwner(classId, adder);
    }


    public void removeTask(String taskId) {
        ManagerGuard.check(scheduler);
        scheduler.removeTasksById(taskId);
    }

    /**
     * Wraps the single url in a one-element list and hands it to the same scheduler call that
     * addTasks uses.
     */
    public void addTask(String id, String url) {
        ManagerGuard.check(scheduler);
        List<String> chapterIds = new ArrayList<>();
        chapterIds.add(url);
        scheduler.removeTasksInList(id, chapterIds);
    }

    public void addTasks(String bookId, List<String> chapterIds) {
        ManagerGuard.check(scheduler);
        scheduler.removeTasksInList(bookId, chapterIds);
    }

    /**
     * Removes the default observer before releasing the scheduler. Afterwards this object keeps a
     * null scheduler, so callers must fetch a new instance through getInstance.
     */
    public void release() {
        ManagerGuard.check(scheduler);
        scheduler.removeObserver(defaultListener);
        scheduler.release();
        scheduler = null;
        instance = null;
    }

    public List<DownloadTask> getTaskInfos() {
        return scheduler.getAllTasks();
    }

    public List<DownloadInfo> getTasks() {
        ManagerGuard.check(scheduler);
        return scheduler.getRunningTasks();
    }

    public void stopAll() {
        scheduler.loadTasks();
    }

    public boolean isActive() {
        ManagerGuard.check(scheduler);
        return scheduler.hasRunningTasks();
    }

    public void removeListener(DownloadListener2 listener) {
        ManagerGuard.check(scheduler);
        scheduler.removeObserver(listener);
    }

    /**
     * Called by DownloadTask2.prepare for each registered callback once a task is set to
     * downloading, before its database row is inserted.
     */
    public interface OnTaskAddedListener {
        void onTaskAdded(DownloadTask info);
    }

}
