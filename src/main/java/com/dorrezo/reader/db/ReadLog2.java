/*
 * Immutable value of twelve fields: a required bookId and eleven nullable ones. The constructor
 * rejects a null bookId, and the getters return the fields as stored. equals compares against any
 * ReadLog through its getters, and hashCode mixes the same twelve fields in the same order, so
 * equal values hash alike.
 */
package com.dorrezo.reader.db;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dorrezo.reader.db.entity.BookProgress;

final class ReadLog2 extends ReadLog {
    private final String bookId;
    /**
     * Boxed, so a record can carry no user at all, unlike Guardian2's primitive userId.
     */
    private final Long userId;
    private final Long chapterIndex;
    private final Long pageNum;
    private final Long pageCount;
    private final Long progress;
    private final String progressStr;
    private final Long modifyTime;
    private final String fileCharset;
    private final Long lastReadTime;
    private final String bookProgress;
    private final String lastReadTitle;

    /**
     * Only bookId is checked: a null bookId throws with the message "Null bookId" before any field
     * is set, while every other argument may be null.
     */
    ReadLog2(String bookId, @Nullable Long userId, @Nullable Long chapterIndex, @Nullable Long pageNum, @Nullable Long pageCount, @Nullable Long progress, @Nullable String progressStr, @Nullable Long modifyTime, @Nullable String fileCharset, @Nullable Long lastReadTime, @Nullable String bookProgress, @Nullable String lastReadTitle) {
        if (bookId == null) {
            throw new NullPointerException("Null bookId");
        } else {
            this.bookId = bookId;
            this.userId = userId;
            this.chapterIndex = chapterIndex;
            this.pageNum = pageNum;
            this.pageCount = pageCount;
            this.progress = progress;
            this.progressStr = progressStr;
            this.modifyTime = modifyTime;
            this.fileCharset = fileCharset;
            this.lastReadTime = lastReadTime;
            this.bookProgress = bookProgress;
            this.lastReadTitle = lastReadTitle;
        }
    }

    @Override
    @Nullable
    public Long getUserId() {
        return this.userId;
    }

    @Override
    @NonNull
    public String getBookId() {
        return this.bookId;
    }

    @Override
    @Nullable
    public Long getChapterIndex() {
        return this.chapterIndex;
    }

    @Override
    @Nullable
    public Long getPageNum() {
        return this.pageNum;
    }

    @Override
    @Nullable
    public Long getPageCount() {
        return this.pageCount;
    }

    @Override
    @Nullable
    public Long getProgress() {
        return this.progress;
    }

    @Override
    @Nullable
    public String getProgressStr() {
        return this.progressStr;
    }

    @Override
    @Nullable
    public Long getModifyTime() {
        return this.modifyTime;
    }

    @Override
    @Nullable
    public String getFileCharset() {
        return this.fileCharset;
    }

    @Override
    @Nullable
    public Long getLastReadTime() {
        return this.lastReadTime;
    }

    @Override
    @Nullable
    public String getBookProgress() {
        return this.bookProgress;
    }

    @Override
    @Nullable
    public String getLastReadTitle() {
        return this.lastReadTitle;
    }

    @Override
    public String toString() {
        // Lists all twelve fields in declaration order; a null field prints as "null".
        return "ReadLog{bookId=" + this.bookId + ", userId=" + this.userId + ", chapterIndex=" + this.chapterIndex + ", pageNum=" + this.pageNum + ", pageCount=" + this.pageCount + ", porgress=" + this.progress + ", progressStr=" + this.progressStr + ", modifyTime=" + this.modifyTime + ", fileCharset=" + this.fileCharset + ", lastReadTime=" + this.lastReadTime + ", bookProgress=" + this.bookProgress + ", lastReadTitle=" + this.lastReadTitle + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof ReadLog) {
            // Matches any ReadLog by its twelve getters. bookId is compared directly because the
            // constructor guarantees it is not null, and each nullable field matches only when
            // both sides are null or both are equal.
            BookProgress that = (ReadLog)o;
            return this.bookId.equals(that.getBookId()) && (this.userId == null ? that.getUserId() == null : this.userId.equals(that.getUserId())) && (this.chapterIndex == null ? that.getChapterIndex() == null : this.chapterIndex.equals(that.getChapterIndex())) && (this.pageNum == null ? that.getPageNum() == null : this.pageNum.equals(that.getPageNum())) && (this.pageCount == null ? that.getPageCount() == null : this.pageCount.equals(that.getPageCount())) && (this.progress == null ? that.getProgress() == null : this.progress.equals(that.getProgress())) && (this.progressStr == null ? that.getProgressStr() == null : this.progressStr.equals(that.getProgressStr())) && (this.modifyTime == null ? that.getModifyTime() == null : this.modifyTime.equals(that.getModifyTime())) && (this.fileCharset == null ? that.getFileCharset() == null : this.fileCharset.equals(that.getFileCharset())) && (this.lastReadTime == null ? that.getLastReadTime() == null : this.lastReadTime.equals(that.getLastReadTime())) && (this.bookProgress == null ? that.getBookProgress() == null : this.bookProgress.equals(that.getBookProgress())) && (this.lastReadTitle == null ? that.getLastReadTitle() == null : this.lastReadTitle.equals(that.getLastReadTitle()));
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Starts at 1, then for each field multiplies by 1000003 and XORs in the field's hash, or
        // 0 for null. With only bookId set, the result is (1000003 ^ bookId.hashCode()) multiplied
        // by 1000003 eleven more times, wrapping in int arithmetic. A field added to equals must
        // be added here too.
        int h = 1;
        h *= 1000003;
        h ^= this.bookId.hashCode();
        h *= 1000003;
        h ^= this.userId == null ? 0 : this.userId.hashCode();
        h *= 1000003;
        h ^= this.chapterIndex == null ? 0 : this.chapterIndex.hashCode();
        h *= 1000003;
        h ^= this.pageNum == null ? 0 : this.pageNum.hashCode();
        h *= 1000003;
        h ^= this.pageCount == null ? 0 : this.pageCount.hashCode();
        h *= 1000003;
        h ^= this.progress == null ? 0 : this.progress.hashCode();
        h *= 1000003;
        h ^= this.progressStr == null ? 0 : this.progressStr.hashCode();
        h *= 1000003;
        h ^= this.modifyTime == null ? 0 : this.modifyTime.hashCode();
        h *= 1000003;
        h ^= this.fileCharset == null ? 0 : this.fileCharset.hashCode();
        h *= 1000003;
        h ^= this.lastReadTime == null ? 0 : this.lastReadTime.hashCode();
        h *= 1000003;
        h ^= this.bookProgress == null ? 0 : this.bookProgress.hashCode();
        h *= 1000003;
        h ^= this.lastReadTitle == null ? 0 : this.lastReadTitle.hashCode();
        return h;
    }
}
