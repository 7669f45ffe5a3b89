/*
 * Holds one read-time record as an immutable value of five nullable Long fields, including the
 * record id. equals and hashCode cover all five, and toString prints them for logging.
 */
package com.dorrezo.reader.db;

import android.support.annotation.Nullable;

final class ReadTimeRow extends ReadTime {

  /**
   * Boxed, unlike the id in the other row classes, so a row can exist before any id has been
   * assigned.
   */
  private final Long recordId;
  private final Long userId;
  private final Long readDate;
  private final Long readTime;
  private final Long sync;

  ReadTimeRow(
      @Nullable Long recordId,
      @Nullable Long userId,
      @Nullable Long readDate,
      @Nullable Long readTime,
      @Nullable Long sync) {
    this.recordId = recordId;
    this.userId = userId;
    this.readDate = readDate;
    this.readTime = readTime;
    this.sync = sync;
  }

  @Override
  @Nullable
  public Long getUserId() {
    return userId;
  }

  @Override
  @Nullable
  public Long getReadTime() {
    return readTime;
  }

  @Override
  @Nullable
  public Long getRecordId() {
    return recordId;
  }

  @Override
  @Nullable
  public Long getSync() {
    return sync;
  }

  @Override
  @Nullable
  public Long getReadDate() {
    return readDate;
  }

  @Override
  public String toString() {
    return "DBReadTime{"
        + "_id=" + recordId + ", "
        + "userId=" + userId + ", "
        + "readDate=" + readDate + ", "
        + "readTime=" + readTime + ", "
        + "sync=" + sync
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ReadTime) {
      ReadTime that = (ReadTime) o;
      // The id is compared null-safely like every other field, so two rows that both lack an id
      // can still be equal if the remaining fields match.
      return ((this.recordId == null) ? (that.getRecordId() == null) : this.recordId.equals
          (that.getRecordId()))
          && ((this.userId == null) ? (that.getUserId() == null) : this.userId.equals
          (that.getUserId()))
          && ((this.readDate == null) ? (that.getReadDate() == null) : this.readDate.equals
          (that.getReadDate()))
          && ((this.readTime == null) ? (that.getReadTime() == null) : this.readTime.equals
          (that.getReadTime()))
          && ((this.sync == null) ? (that.getSync() == null) : this.sync.equals(that
          .getSync()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each Long contributes Long.hashCode, the same fold of its two 32-bit halves that the
    // primitive ids use elsewhere.
    int h = 1;
    h *= 1000003;
    h ^= (recordId == null) ? 0 : recordId.hashCode();
    h *= 1000003;
    h ^= (userId == null) ? 0 : userId.hashCode();
    h *= 1000003;
    h ^= (readDate == null) ? 0 : readDate.hashCode();
    h *= 1000003;
    // A readTime of 0L and a null readTime both contribute 0 here, so such rows can collide;
    // equals still tells them apart.
    h ^= (readTime == null) ? 0 : readTime.hashCode();
    h *= 1000003;
    h ^= (sync == null) ? 0 : sync.hashCode();
    return h;
  }

}
