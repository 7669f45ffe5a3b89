/*
 * A read-only book record filled by Gson, with no setters. A key missing from a list answer leaves
 * numbers at 0 and text at null, so a 0 count or flag may mean either absent or zero.
 */
package com.dorrezo.reader.api.response;

/**
 * A book as the list endpoints send it; the keys and types follow BookDetailResponse.
 */
public class BookResponse {
    private String bookId;
    private String bookName;
    private String bookAuthor;
    private String bookCoverUrl;
    private String bookDescription;
    /**
     * bookSize and commentsNum are longs, so large counts do not overflow an int.
     */
    private long bookSize;
    private String className;
    private long commentsNum;
    /**
     * The flag fields from hasVip to isShowAd are ints, and a missing key reads 0.
     */
    private int hasVip;
    private int isFinished;
    private int isLimitFree;
    private int isReward;
    private int isShowAd;
    private String lastChapterTitle;
    /**
     * The time fields are longs with no unit implied here. The limit-free window is
     * limitFreeStartTime to limitFreeEndTime, both 0 when absent.
     */
    private long lastChapterUpdateTime;
    private long limitFreeStartTime;
    private long limitFreeEndTime;
    /**
     * Held as an int, 0 when the key is missing.
     */
    private int maxFreeChapter;
    private String publisher;
    private String publisherCode;
    /**
     * sellType and status are plain ints whose values are interpreted by the callers.
     */
    private int sellType;
    private String speaker;
    private int status;
    private int totalChapters;
    /**
     * Text, not an enum, so comparisons are by string.
     */
    private String type;
    private long updateTime;

    public String getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public String getBookAuthor() {
        return bookAuthor;
    }

    public String getBookCoverUrl() {
        return bookCoverUrl;
    }

    public String getBookDescription() {
        return bookDescription;
    }

    public long getBookSize() {
        return bookSize;
    }

    public String getClassName() {
        return className;
    }

    public long getCommentsNum() {
        return commentsNum;
    }

    public int getHasVip() {
        return hasVip;
    }

    public int getIsFinished() {
        return isFinished;
    }

    public int getIsLimitFree() {
        return isLimitFree;
    }

    public int getIsReward() {
        return isReward;
    }

    public int getIsShowAd() {
        return isShowAd;
    }

    public String getLastChapterTitle() {
        return lastChapterTitle;
    }

    public long getLastChapterUpdateTime() {
        return lastChapterUpdateTime;
    }

    public long getLimitFreeStartTime() {
        return limitFreeStartTime;
    }

    public long getLimitFreeEndTime() {
        return limitFreeEndTime;
    }

    public int getMaxFreeChapter() {
        return maxFreeChapter;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getPublisherCode() {
        return publisherCode;
    }

    public int getSellType() {
        return sellType;
    }

    public String getSpeaker() {
        return speaker;
    }

    public int getStatus() {
        return status;
    }

    public int getTotalChapters() {
        return totalChapters;
    }

    public String getType() {
        return type;
    }

    public long getUpdateTime() {
        return updateTime;
    }
}
