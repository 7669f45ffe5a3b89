/*
 * Immutable value of nine fields, where bookId and content are required and the other seven may be
 * null. equals compares against any ReadMark through its getters, and hashCode mixes the same nine
 * fields in the same order.
 */
package com.dorrezo.reader.db;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dorrezo.reader.db.entity.ChapterContent;

final class ReadMark2 extends ReadMark {
    private final String bookId;
    private final Long userId;
    private final Long chapterIndex;
    private final Long pageNum;
    private final Long pageCount;
    private final Long progress;
    private final String title;
    private final String content;
    private final Long createTime;

    /**
     * bookId is checked first, so when both bookId and content are null the message is "Null
     * bookId"; title may be null but content may not.
     */
    ReadMark2(String bookId, @Nullable Long userId, @Nullable Long chapterIndex, @Nullable Long pageNum, @Nullable Long pageCount, @Nullable Long progress, @Nullable String title, String content, @Nullable Long createTime) {
        if (bookId == null) {
            throw new NullPointerException("Null bookId");
        } else {
            this.bookId = bookId;
            this.userId = userId;
            this.chapterIndex = chapterIndex;
            this.pageNum = pageNum;
            this.pageCount = pageCount;
            this.progress = progress;
            this.title = title;
            if (content == null) {
                throw new NullPointerException("Null content");
            } else {
                this.content = content;
                this.createTime = createTime;
            }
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

    /**
     * Never null, because the constructor refuses a null content.
     */
    @Override
    @NonNull
    public String getContent() {
        return this.content;
    }

    @Override
    @Nullable
    public Long getChapterIndex() {
        return this.chapterIndex;
    }

    @Override
    @Nullable
    public Long getPageCount() {
        return this.pageCount;
    }

    @Override
    @Nullable
    public String getTitle() {
        return this.title;
    }

    @Override
    @Nullable
    public Long getPageNum() {
        return this.pageNum;
    }

    @Override
    @Nullable
    public Long getCreateTime() {
        return this.createTime;
    }

    @Override
    @Nullable
    public Long getProgress() {
        return this.progress;
    }

    @Override
    public String toString() {
        // Includes the whole content string, so the output grows with its length.
        return "ReadMark{bookId=" + this.bookId + ", userId=" + this.userId + ", chapterIndex=" + this.chapterIndex + ", pageNum=" + this.pageNum + ", pageCount=" + this.pageCount + ", progress=" + this.progress + ", title=" + this.title + ", content=" + this.content + ", createTime=" + this.createTime + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof ReadMark) {
            // bookId and content are compared with equals directly because neither can be null.
            // The seven nullable fields match only when both sides are null or both are equal.
            ChapterContent that = (ReadMark)o;
            return this.bookId.equals(that.getBookId()) && (this.userId == null ? that.getUserId() == null : this.userId.equals(that.getUserId())) && (this.chapterIndex == null ? that.getChapterIndex() == null : this.chapterIndex.equals(that.getChapterIndex())) && (this.pageNum == null ? that.getPageNum() == null : this.pageNum.equals(that.getPageNum())) && (this.pageCount == null ? that.getPageCount() == null : this.pageCount.equals(that.getPageCount())) && (this.progress == null ? that.getProgress() == null : this.progress.equals(that.getProgress())) && (this.title == null ? that.getTitle() == null : this.title.equals(that.getTitle())) && this.content.equals(that.getContent()) && (this.createTime == null ? that.getCreateTime() == null : this.createTime.equals(that.getCreateTime()));
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Uses the same multiply-by-1000003-then-XOR scheme as ReadLog2 over these nine fields;
        // bookId and content are hashed without a null check for the same reason as in equals.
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
        h ^= this.title == null ? 0 : this.title.hashCode();
        h *= 1000003;
        h ^= this.content.hashCode();
        h *= 1000003;
        h ^= this.createTime == null ? 0 : this.createTime.hashCode();
        return h;
    }
}
