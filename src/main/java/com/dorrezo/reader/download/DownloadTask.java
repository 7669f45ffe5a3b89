/*
 * Plain record of one download, built by DownloadInfo.toTaskInfo or read from DownloadDb, and held
 * in DownloadManager's task map.
 */
package com.dorrezo.reader.download;

public class DownloadTask implements Comparable<DownloadTask> {
    public long taskId;

    public String key;

    public long ownerId;
    public String ownerTag;
    public String bookTitle;
    public String url;
    public String summary;

    /**
     * A value of 2 marks completion, as tested by isCompleted.
     */
    public int status;

    /** 创建时间 **/
    public long createdAt;

    /** 完成时间 **/
    public long updatedAt;

    /** 总下载字节 **/
    public long totalBytes;

    /** 已下载字节数 **/
    public long downloadedBytes;

    /** 保存路径 **/
    public String filePath;

    public String extra;

    public String extraInfo;

    /** 排序键 **/
    public long sortKey;

    /**
     * Orders by sortKey, descending. With sortKey 5 against 3 the difference 2 is positive, so
     * this returns -1 and 5 sorts first. A null argument compares as equal.
     */
    @Override
    public int compareTo(DownloadTask o) {
        if (o == null) {
            return 0;
        }

        long flag = sortKey - o.sortKey;
        if (flag == 0) {
            return 0;
        }

        return flag > 0 ? -1 : 1;
    }

    /**
     * Both constructors stamp createdAt with the current time, which DownloadManager.queryTask
     * copies into DownloadInfo.order.
     */
    public DownloadTask() {
        createdAt = System.currentTimeMillis();
    }

    public DownloadTask(long taskId, String key, long ownerId,
                        String ownerTag, String bookTitle,
                        String url, String summary,
                        String filePath, String extra, String extraInfo) {
        this.taskId = taskId;
        this.key = key;
        this.ownerId = ownerId;
        this.ownerTag = ownerTag;
        this.bookTitle = bookTitle;
        this.url = url;
        this.summary = summary;
        this.filePath = filePath;
        this.extra = extra;
        this.extraInfo = extraInfo;
        createdAt = System.currentTimeMillis();
    }

    public boolean isCompleted() {
        return 2 == status;
    }
}
