/*
 * Observer callbacks registered through DownloadManager2, each receiving the affected
 * DownloadTask.
 */
package com.dorrezo.reader.download;

public interface DownloadListener2 {
    void onStart(DownloadTask info);

    void onPause(DownloadTask info);

    void onFinish(boolean success, DownloadTask info);

    void onProgress(DownloadTask info);
}
