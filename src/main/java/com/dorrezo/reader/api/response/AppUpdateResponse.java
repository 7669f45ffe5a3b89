/*
 * Describes the newest version the server offers: a numeric version code, a display name, the
 * title and log shown for the update, the package download address and an md5 string. Only title,
 * log, URL and md5 have setters, so the two version fields come only from Gson.
 */
package com.dorrezo.reader.api.response;

/**
 * The newest app version the server offers.
 */
public class AppUpdateResponse {
    /**
     * A missing key leaves 0.
     */
    private int versionCode;
    private String versionName;
    private String title;
    private String updateLog;
    private String downloadUrl;
    private String md5;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public void setUpdateLog(String updateLog) {
        this.updateLog = updateLog;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
