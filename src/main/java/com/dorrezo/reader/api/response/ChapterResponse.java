package com.dorrezo.reader.api.response;

/**
 * One catalog entry. price is the price in coins as text, "0" or empty for a free chapter;
 * duration (seconds) and fileSize are set for audio chapters.
 */
public class ChapterResponse {
    private String chapterId;
    private int index;
    private String title;
    private String price;
    private String md5;
    private String duration;
    private long fileSize;

    public String getChapterId() {
        return chapterId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public String getMd5() {
        return md5;
    }

    public String getDuration() {
        return duration;
    }

    public long getFileSize() {
        return fileSize;
    }
}
