/*
 * Holds one download's identity, storage location and progress, and passes lifecycle requests to a
 * shared DownloadManager. Both constructors assign their fields first and call queryTask last, so
 * creating an instance also registers it with the scheduler. TaskBuilder feeds the private
 * constructor, whose file path comes from getStorageDir. The public constructor restores an
 * instance from a stored DownloadTask, and toTaskInfo converts back. Equality uses only the key,
 * and ordering uses order.
 */
package com.dorrezo.reader.download;

import android.os.Environment;
import android.text.TextUtils;

import com.dorrezo.reader.app.App;
import com.dorrezo.reader.utils.LongParseUtils;

import java.io.File;

public class DownloadInfo implements Comparable<DownloadInfo> {
    long id;//任务ID
    String createTime;
    String key;//任务唯一标识
    String url;//下载地址
    String dirPath;
    String dirName;
    String name;
    String filePath;
    long order;
    String suffix;
    String extension;
    TaskStatusListener listener;
    private DownloadManager scheduler;
    public long totalSize;
    public long downloadedSize;

    /**
     * 删除监听器
     */
    public void clearListener() {
        setListener(null);
    }

    /**
     * Sorts ascending by order using only the sign of the difference: 5 against 3 gives a diff of
     * 2 and returns 1. A null argument counts as equal.
     */
    @Override
    public int compareTo(DownloadInfo another) {
        if (another == null) {
            return 0;
        }
        long diff = order - another.order;
        return diff == 0 ? 0 : diff > 0 ? 1 : -1;
    }

    /**
     * Uses the app-specific external files directory when storage is mounted and that call returns
     * non-null, otherwise internal files. It then appends classId and bookDirName and creates any
     * missing folders. For example, prefix /files/, classId 12 and bookDirName b give
     * /files/12/b/, which ends in a separator so a file name can follow directly.
     */
    public String getStorageDir(String classId, String bookDirName) {
        String prefix;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File file = App.getInstance().getExternalFilesDir(null);//获取当前应用开外部存储目录
            if (file == null) {
                prefix = App.getInstance().getFilesDir().getAbsoluteFile() + File.separator;//获取内存存储所在路径前缀
            } else {
                prefix = file.getAbsolutePath() + File.separator;
            }
        } else {
            prefix = App.getInstance().getFilesDir().getAbsolutePath() + File.separator;
        }
        File dir = new File(prefix + classId + File.separator + bookDirName + File.separator);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return prefix + classId + File.separator + bookDirName + File.separator;
    }

    /**
     * Clears the listener field directly rather than through setListener, so no resumeTask or
     * bindListener call follows the removal.
     */
    public void detach() {
        scheduler.removeTask(this);
        listener = null;
    }

    DownloadTask toTaskInfo() {
        return new DownloadTask(id, key, LongParseUtils.parseStringToLong(createTime), dirName, suffix,
                url, name, filePath, dirPath, extension);
    }

    /**
     * Equal when the concrete classes match and the keys match, two null keys included; id, url
     * and paths play no part.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || DownloadInfo.class != object.getClass()) {
            return false;
        }
        DownloadInfo info = (DownloadInfo) object;
        return key != null ? key.equals(info.key) : info.key == null;
    }

    public String getExtension() {
        return extension;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void enqueue() {
        scheduler.pauseTask(this);
    }

    public void pause() {
        scheduler.resumeTask(this);
    }

    public void resume() {
        scheduler.restartTask(this);
    }

    public void attach() {
        scheduler.bindListener(this);
    }

    /**
     * Passing the same listener returns without touching the scheduler. Otherwise resumeTask runs
     * while the old listener is still set, then the new one is stored and bound if non-null.
     * clearListener goes through this path too.
     */
    public void setListener(TaskStatusListener listener) {
        if (this.listener == listener) {
            return;
        }
        scheduler.resumeTask(this);
        this.listener = listener;
        if (listener != null) {
            scheduler.bindListener(this);
        }
    }

    public void delete() {
        scheduler.startTask(this);
    }

    /**
     * Parameters land in differently named fields: path becomes key, classId becomes createTime
     * and the first folder, name becomes dirPath, and fileName is both name and the final segment
     * of filePath.
     */
    private DownloadInfo(DownloadManager scheduler,
                         long id,
                         String url,
                         String path,
                         String classId,
                         String bookDirName,
                         String suffix,
                         String fileName,
                         String name,
                         String extension,
                         TaskStatusListener listener) {
        this.scheduler = scheduler;
        this.id = id;
        this.url = url;
        this.name = fileName;
        this.filePath = getStorageDir(classId, bookDirName) + fileName;
        this.dirPath = name;
        this.key = path;
        this.createTime = classId;
        this.dirName = bookDirName;
        this.suffix = suffix;
        this.extension = extension;
        this.listener = listener;
        this.scheduler.queryTask(this);
    }

    /**
     * Restores from a stored DownloadTask: ownerId becomes createTime text, bookTitle the suffix,
     * summary the name, extra the dirPath, and createdAt the order that compareTo sorts by.
     */
    public DownloadInfo(DownloadManager scheduler, DownloadTask taskInfo, TaskStatusListener listener) {
        this.scheduler = scheduler;
        this.id = taskInfo.taskId;
        this.url = taskInfo.url;
        this.createTime = String.valueOf(taskInfo.ownerId);
        this.dirName = taskInfo.ownerTag;
        this.suffix = taskInfo.bookTitle;
        this.name = taskInfo.summary;
        this.filePath = taskInfo.filePath;
        this.dirPath = taskInfo.extra;
        this.key = taskInfo.key;
        this.extension = taskInfo.extraInfo;
        this.order = taskInfo.createdAt;
        this.listener = listener;
        this.scheduler.queryTask(this);
    }

    public static class TaskBuilder {
        private DownloadManager scheduler;
        private String name;
        private String suffix;
        private String url;
        private String fileName;
        private String filePath;
        private TaskStatusListener listener;
        private String dirPath;
        private String dirName;
        private long id;
        private String key;

        public TaskBuilder(DownloadManager scheduler) {
            this.scheduler = scheduler;
        }

        TaskBuilder setSuffix(String suffix) {
            this.suffix = suffix;
            return this;
        }

        TaskBuilder setDirPath(String dirPath) {
            this.dirPath = dirPath;
            return this;
        }

        public DownloadInfo build() {
            // A null or empty url throws IllegalArgumentException before the constructor creates
            // any folder.
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty("name")) {
                throw new IllegalArgumentException("url or name can't be empty!");
            }
            // Arguments bind by position: filePath becomes the key, fileName supplies createTime
            // and the first folder, dirPath supplies the second folder and dirName, name becomes
            // the file name, and key becomes the extension.
            return new DownloadInfo(scheduler, id, url, filePath, fileName, dirPath, suffix, name, dirName, key, listener);
        }

        public TaskBuilder setKey(String key) {
            this.key = key;
            return this;
        }

        TaskBuilder setId(long id) {
            this.id = id;
            return this;
        }

        TaskBuilder setFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        /**
         * Fills name, the value build passes on as the file name.
         */
        TaskBuilder setDirName(String name) {
            this.name = name;
            return this;
        }

        TaskBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        TaskBuilder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }
    }
}
