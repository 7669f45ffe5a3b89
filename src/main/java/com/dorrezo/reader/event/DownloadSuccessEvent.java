/*
 * Immutable holder for four strings given at construction: title, update log, download URL and
 * md5. The fields are final and exposed only through getters, and nothing checks them for null or
 * format.
 */
package com.dorrezo.reader.event;

public class DownloadSuccessEvent {
    private final String title;
    private final String updateLog;
    private final String downloadUrl;
    private final String md5;

    public DownloadSuccessEvent(String title, String updateLog, String downloadUrl, String md5) {
        this.title = title;
        this.updateLog = updateLog;
        this.downloadUrl = downloadUrl;
        this.md5 = md5;
    }

    public String getTitle() {
        return title;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getMd5() {
        return md5;
    }
}
