/*
 * Holds one bookshelf entry as a mutable bean whose fields are filled through setters, read
 * through getters and null until set. Beyond plain access, it derives a few answers from the
 * stored fields: getDescription never returns null, isAudio reads type, isLocal reads description
 * and hasUpdate compares update times. None of the methods touch a database, and toString prints
 * most fields, quoting the text ones.
 */
package com.dorrezo.reader.db;

import android.text.TextUtils;

public class ShelfItem implements Comparable<ShelfItem> {
	private String bookId;
	private String name;
	private String author;
	private String coverUrl;
	/**
	 * Read raw by isLocal, while callers of getDescription get null or empty mapped to the empty
	 * string.
	 */
	private String description;
	private String publisher;
	private String fileFormat;
	private Long isReward;
	private Long isFinished;
	private Long isLimitFree;
	private Long limitFreeStartTime;
	private Long limitFreeEndTime;
	private Long maxFreeChapter;
	private Long totalChapters;
	private Long status;
	private Long updateDate;
	/**
	 * Reference time for hasUpdate when readLogLastChapterUpdateTime is null or not positive; it
	 * is unboxed into a long there, so it must be set before that call.
	 */
	private Long updateTime;
	private Long lastReadTime; // 上次阅读时间
	private Long syncStatus;
	private String lastChapterTitle;
	private String bookProgress;
	private String lastReadTitle;
	/**
	 * Compared case-insensitively with audio by isAudio.
	 */
	private String type;
	/**
	 * The newest chapter time that hasUpdate checks the reference time against.
	 */
	private Long lastChapterUpdateTime;
	/**
	 * Takes precedence over updateTime in hasUpdate, but only when it is non-null and above 0.
	 */
	private Long readLogLastChapterUpdateTime;
	private Long readCount;

	public void setFileFormat(String fileFormat) {
		this.fileFormat = fileFormat;
	}

	public void setIsFinished(Long isFinished) {
		this.isFinished = isFinished;
	}

	public void setIsLimitFree(Long isLimitFree) {
		this.isLimitFree = isLimitFree;
	}

	public void setIsReward(Long isReward) {
		this.isReward = isReward;
	}

	public void setReadCount(Long readCount) {
		this.readCount = readCount;
	}

	public void setLastChapterTitle(String lastChapterTitle) {
		this.lastChapterTitle = lastChapterTitle;
	}

	public void setLastChapterUpdateTime(Long lastChapterUpdateTime) {
		this.lastChapterUpdateTime = lastChapterUpdateTime;
	}

	public void setLastReadTime(Long lastReadTime) {
		this.lastReadTime = lastReadTime;
	}

	public void setLastReadTitle(String lastReadTitle) {
		this.lastReadTitle = lastReadTitle;
	}

	public void setLimitFreeEndTime(Long limitFreeEndTime) {
		this.limitFreeEndTime = limitFreeEndTime;
	}

	public void setLimitFreeStartTime(Long limitFreeStartTime) {
		this.limitFreeStartTime = limitFreeStartTime;
	}

	public void setMaxFreeChapter(Long maxFreeChapter) {
		this.maxFreeChapter = maxFreeChapter;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public void setReadLogLastChapterUpdateTime(Long readLogLastChapterUpdateTime) {
		this.readLogLastChapterUpdateTime = readLogLastChapterUpdateTime;
	}

	public void setStatus(Long status) {
		this.status = status;
	}

	public void setSyncStatus(Long syncStatus) {
		this.syncStatus = syncStatus;
	}

	public void setTotalChapters(Long totalChapters) {
		this.totalChapters = totalChapters;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUpdateDate(Long updateDate) {
		this.updateDate = updateDate;
	}

	public void setUpdateTime(Long updateTime) {
		this.updateTime = updateTime;
	}

	@Override
	public int compareTo(ShelfItem another) {
		if (another.bookId.equalsIgnoreCase(bookId)) {

		}
		return 0;
	}

	public String getAuthor() {
		return author;
	}

	public String getBookId() {
		return bookId;
	}

	public String getBookProgress() {
		return bookProgress;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	/**
	 * Null and empty both come back as "", so callers can use the result without a null check.
	 */
	public String getDescription() {
		if (TextUtils.isEmpty(description)) {
			return "";
		}

		return description;
	}

	public Long getIsFinished() {
		return isFinished;
	}

	public Long getIsLimitFree() {
		return isLimitFree;
	}

	public Long getReadCount() {
		return readCount;
	}

	public String getLastChapterTitle() {
		return lastChapterTitle;
	}

	public Long getLastChapterUpdateTime() {
		return lastChapterUpdateTime;
	}

	public Long getLastReadTime() {
		return lastReadTime;
	}

	public String getLastReadTitle() {
		return lastReadTitle;
	}

	public String getName() {
		return name;
	}

	public String getPublisher() {
		return publisher;
	}

	public Long getStatus() {
		return status;
	}

	public String getType() {
		return type;
	}

	public Long getUpdateDate() {
		return updateDate;
	}

	public Long getSyncStatus() {
		return syncStatus;
	}

	public Long getUpdateTime() {
		return updateTime;
	}

	public boolean isAudio() {
		// With the constant on the left this does not throw on a null type; null or "book" give
		// false, while "audio" or "AUDIO" give true.
		return "audio".equalsIgnoreCase(getType());
	}

	/**
	 * Imported local books carry "本地书籍" as their description.
	 */
	public boolean isLocal() {
		return "本地书籍".equals(description);
	}

	/** No shelf row marks a book as recommended: 0 for every book. */
	public Long getRecommend() {
		return 0L;
	}

	@Override
	public String toString() {
		// Text fields are wrapped in single quotes, so a null shows as 'null' and an empty value
		// as ''; readCount is not printed.
		return "ShelfItem{" +
				"bookId='" + bookId + '\'' +
				", name='" + name + '\'' +
				", author='" + author + '\'' +
				", coverUrl='" + coverUrl + '\'' +
				", description='" + description + '\'' +
				", publisher='" + publisher + '\'' +
				", fileFormat='" + fileFormat + '\'' +
				", isReward=" + isReward +
				", isFinished=" + isFinished +
				", isLimitFree=" + isLimitFree +
				", limitFreeStartTime=" + limitFreeStartTime +
				", limitFreeEndTime=" + limitFreeEndTime +
				", maxFreeChapter=" + maxFreeChapter +
				", totalChapters=" + totalChapters +
				", status=" + status +
				", updateDate=" + updateDate +
				", updateTime=" + updateTime +
				", lastReadTime=" + lastReadTime +
				", syncStatus=" + syncStatus +
				", lastChapterTitle='" + lastChapterTitle + '\'' +
				", bookProgress='" + bookProgress + '\'' +
				", lastReadTitle='" + lastReadTitle + '\'' +
				", type='" + type + '\'' +
				", lastChapterUpdateTime=" + lastChapterUpdateTime +
				", readLogLastChapterUpdateTime=" + readLogLastChapterUpdateTime +
				'}';
	}

	/**
	 * Picks the reference time first, then asks whether the latest chapter is newer. With
	 * updateTime 100, readLogLastChapterUpdateTime 0 and lastChapterUpdateTime 150, curr is 100
	 * and the result is true; with readLogLastChapterUpdateTime 200, curr becomes 200 and the
	 * result is false.
	 */
	public boolean hasUpdate() {
		long curr = updateTime;
		if (readLogLastChapterUpdateTime != null && readLogLastChapterUpdateTime > 0) {
			curr = readLogLastChapterUpdateTime;
		}

		// Strict less-than, so a chapter updated at exactly the reference time does not count;
		// lastChapterUpdateTime is unboxed here and must be set.
		return curr < lastChapterUpdateTime;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public void setBookProgress(String bookProgress) {
		this.bookProgress = bookProgress;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
