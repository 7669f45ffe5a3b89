package com.dorrezo.reader.download;

/**
 * DownloadTask2 calls these through posts to manager.mainHandler, and once directly from
 * addListener.
 */
public interface TaskStatusListener {

    /**
     * 状态变化回调
     *
     * @param key       状态变化的ID
     * @param newStatus 新状态
     */
    void onStateChanged(String key, int newStatus);

    /**
     * 更新下载进度
     *
     * @param downloaded 已经下载的字节数
     * @param total      总字节数
     */
    void onProgressUpdate(String key, long downloaded, long total);
}
