package com.dorrezo.reader.db;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;


import java.util.Objects;

/**
 * Immutable value type for a shelf row. equals and hashCode cover all six fields.
 */
final class BookShelfRecord extends BookShelf2 {
   private final long userId;
   private final String bookId;
   private final long categoryId;
   private final Long updateTime;
   private final Long lastReadTime;
   private final Long syncStatus;

   BookShelfRecord(long userId, String bookId, long categoryId, @Nullable Long updateTime, @Nullable Long lastReadTime, @Nullable Long syncStatus) {
      this.userId = userId;
      // bookId is the only required field. A null value fails here, so equals and hashCode can
      // dereference it unchecked.
      Objects.requireNonNull(bookId, "Null bookId");
      this.bookId = bookId;
      this.categoryId = categoryId;
      this.updateTime = updateTime;
      this.lastReadTime = lastReadTime;
      this.syncStatus = syncStatus;
   }

   @Override
   public long getUserId() {
      return userId;
   }

   @Override
   @NonNull
   public String getBookId() {
      return bookId;
   }

   @Override
   @Nullable
   public Long getUpdateTime() {
      return updateTime;
   }

   @Override
   public boolean equals(Object o) {
      if (o == this) {
         return true;
      }
      // Accepts any BookShelf2 and compares through getters, so another BookShelf2 subclass with
      // the same field values counts as equal.
      if (o instanceof BookShelf2) {
         BookShelf2 that = (BookShelf2) o;
         return userId == that.getUserId()
               && bookId.equals(that.getBookId())
               && categoryId == that.getCategoryId()
               && (updateTime == null ? that.getUpdateTime() == null : updateTime.equals(that.getUpdateTime()))
               && (lastReadTime == null ? that.getLastReadTime() == null : lastReadTime.equals(that.getLastReadTime()))
               && (syncStatus == null ? that.getSyncStatus() == null : syncStatus.equals(that.getSyncStatus()));
      }
      return false;
   }

   @Override
   @Nullable
   public Long getLastReadTime() {
      return lastReadTime;
   }

   @Override
   public long getCategoryId() {
      return categoryId;
   }

   @Override
   @Nullable
   public Long getSyncStatus() {
      return syncStatus;
   }

   @Override
   public int hashCode() {
      // Mixes the same six fields that equals compares, keeping equal objects' hashes equal. Null
      // fields contribute 0.
      int hash = 1;
      hash *= 1000003;
      // Folds the 64-bit value into 32 bits the way Long.hashCode does.
      hash ^= (int) (userId ^ (userId >>> 32));
      hash *= 1000003;
      hash ^= bookId.hashCode();
      hash *= 1000003;
      hash ^= (int) (categoryId ^ (categoryId >>> 32));
      hash *= 1000003;
      hash ^= updateTime == null ? 0 : updateTime.hashCode();
      hash *= 1000003;
      hash ^= lastReadTime == null ? 0 : lastReadTime.hashCode();
      hash *= 1000003;
      hash ^= syncStatus == null ? 0 : syncStatus.hashCode();
      return hash;
   }

   @Override
   public String toString() {
      return "BookShelf{userId=" + userId + ", bookId=" + bookId + ", categoryId=" + categoryId + ", updateTime=" + updateTime + ", lastReadTime="
            + lastReadTime + ", syncStatus=" + syncStatus + "}";
   }
}
