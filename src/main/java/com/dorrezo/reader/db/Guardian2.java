/*
 * Immutable value holding a user id, a book id and a category id plus three nullable Long fields.
 * The constructor rejects a null bookId. equals and hashCode both cover all six fields, so equal
 * values hash alike.
 */
package com.dorrezo.reader.db;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dorrezo.reader.db.entity.ShelfEntry;

final class Guardian2 extends Guardian {
    private final long userId;
    private final String bookId;
    private final long categoryId;
    private final Long updateTime;
    private final Long lastReadTime;
    private final Long syncStatus;

    /**
     * A null bookId throws before any other field is stored; the three Long arguments may be null.
     */
    Guardian2(long userId, String bookId, long categoryId, @Nullable Long updateTime, @Nullable Long lastReadTime, @Nullable Long syncStatus) {
        this.userId = userId;
        if (bookId == null) {
            throw new NullPointerException("Null bookId");
        } else {
            this.bookId = bookId;
            this.categoryId = categoryId;
            this.updateTime = updateTime;
            this.lastReadTime = lastReadTime;
            this.syncStatus = syncStatus;
        }
    }

    @Override
    public long getUserId() {
        return this.userId;
    }

    @Override
    @NonNull
    public String getBookId() {
        return this.bookId;
    }

    @Override
    @Nullable
    public Long getLastReadTime() {
        return this.lastReadTime;
    }

    @Override
    public long getCategoryId() {
        return this.categoryId;
    }

    @Override
    @Nullable
    public Long getUpdateTime() {
        return this.updateTime;
    }

    @Override
    @Nullable
    public Long getSyncStatus() {
        return this.syncStatus;
    }

    @Override
    public String toString() {
        return "Guardain{userId=" + this.userId + ", bookId=" + this.bookId + ", categoryId=" + this.categoryId + ", updateTime=" + this.updateTime + ", lastReadTime=" + this.lastReadTime + ", syncStatus=" + this.syncStatus + "}";
    }

    @Override
    public boolean equals(Object o) {
        // Accepts any Guardian, not only this class, and compares through its getters; a nullable
        // field matches only when both sides are null or both are equal.
        if (o == this) {
            return true;
        } else if (o instanceof Guardian) {
            ShelfEntry that = (Guardian) o;
            return this.userId == that.getUserId() && this.bookId.equals(that.getBookId()) && this.categoryId == that.getCategoryId() && (this.updateTime == null ? that.getUpdateTime() == null : this.updateTime.equals(that.getUpdateTime())) && (this.lastReadTime == null ? that.getLastReadTime() == null : this.lastReadTime.equals(that.getLastReadTime())) && (this.syncStatus == null ? that.getSyncStatus() == null : this.syncStatus.equals(that.getSyncStatus()));
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Each step multiplies by 1000003 and XORs in the next field. Longs are folded as value ^
        // (value >>> 32), so userId 5 contributes 5. A null field contributes 0, leaving only the
        // multiplication.
        int h = 1;
        h *= 1000003;
        h = (int)((long)h ^ this.userId ^ this.userId >>> 32);
        h *= 1000003;
        h ^= this.bookId.hashCode();
        h *= 1000003;
        h = (int)((long)h ^ this.categoryId ^ this.categoryId >>> 32);
        h *= 1000003;
        h ^= this.updateTime == null ? 0 : this.updateTime.hashCode();
        h *= 1000003;
        h ^= this.lastReadTime == null ? 0 : this.lastReadTime.hashCode();
        h *= 1000003;
        h ^= this.syncStatus == null ? 0 : this.syncStatus.hashCode();
        return h;
    }
}
