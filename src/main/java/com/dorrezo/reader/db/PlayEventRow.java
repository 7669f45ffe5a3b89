/*
 * Holds one play-event record as an immutable value. Its eight fields are final and hold only Long
 * and String values, which cannot change once stored. Equality and hashing cover the same eight
 * fields, so rows built from the same values compare equal and hash alike. toString prints every
 * field for logging.
 */
package com.dorrezo.reader.db;

import android.support.annotation.Nullable;

final class PlayEventRow extends PlayEvent {

  /**
   * The only primitive field, so it can never be null; each of the other seven is boxed and may be
   * null.
   */
  private final long recordId;
  private final Long userId;
  private final String deviceId;
  private final String eventType;
  private final String bookId;
  private final String chapterIndex;
  private final String chapterId;
  private final Long createTime;

  PlayEventRow(
      long recordId,
      @Nullable Long userId,
      @Nullable String deviceId,
      @Nullable String eventType,
      @Nullable String bookId,
      @Nullable String chapterIndex,
      @Nullable String chapterId,
      @Nullable Long createTime) {
    this.recordId = recordId;
    this.userId = userId;
    this.deviceId = deviceId;
    this.eventType = eventType;
    this.bookId = bookId;
    this.chapterIndex = chapterIndex;
    this.chapterId = chapterId;
    this.createTime = createTime;
  }

  @Override
  @Nullable
  public Long getUserId() {
    return userId;
  }

  @Override
  @Nullable
  public String getBookId() {
    return bookId;
  }

  @Override
  public long getRecordId() {
    return recordId;
  }

  @Override
  @Nullable
  public String getChapterIndex() {
    return chapterIndex;
  }

  @Override
  public String toString() {
    // A null field prints as the text null, and recordId appears under the label _id.
    return "DBPlayEvent{"
        + "_id=" + recordId + ", "
        + "userId=" + userId + ", "
        + "deviceId=" + deviceId + ", "
        + "eventType=" + eventType + ", "
        + "bookId=" + bookId + ", "
        + "chapterIndex=" + chapterIndex + ", "
        + "chapterId=" + chapterId + ", "
        + "createTime=" + createTime
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares against the PlayEvent supertype through its getters, so any PlayEvent whose eight
    // getters return equal values counts as equal, not just another PlayEventRow.
    if (o instanceof PlayEvent) {
      PlayEvent that = (PlayEvent) o;
      // Each boxed field is compared null-safely: two nulls match, but a null never matches a
      // value.
      return (this.recordId == that.getRecordId())
          && ((this.userId == null) ? (that.getUserId() == null) : this.userId.equals(that.getUserId()))
          && ((this.deviceId == null) ? (that.getDeviceId() == null) : this.deviceId.equals(that.getDeviceId()))
          && ((this.eventType == null) ? (that.getEventType() == null) : this.eventType.equals(that.getEventType()))
          && ((this.bookId == null) ? (that.getBookId() == null) : this.bookId.equals(that.getBookId()))
          && ((this.chapterIndex == null) ? (that.getChapterIndex() == null) : this.chapterIndex.equals
          (that.getChapterIndex()))
          && ((this.chapterId == null) ? (that.getChapterId() == null) : this.chapterId.equals(that.getChapterId()))
          && ((this.createTime == null) ? (that.getCreateTime() == null) : this.createTime.equals(that.getCreateTime()));
    }
    return false;
  }

  @Override
  @Nullable
  public String getChapterId() {
    return chapterId;
  }

  @Override
  @Nullable
  public Long getCreateTime() {
    return createTime;
  }

  @Override
  public int hashCode() {
    // Mixes fields in the same order that equals checks them: multiply by 1000003, then XOR in the
    // next field, with null adding 0.
    int h = 1;
    h *= 1000003;
    // Folds the 64-bit id into 32 bits by XORing its two halves. For recordId 5 this gives 5, so h
    // becomes 1000003 ^ 5 = 1000006. For recordId -1 the halves cancel to 0, the same contribution
    // a null field makes.
    h ^= (int) ((recordId >>> 32) ^ recordId);
    h *= 1000003;
    h ^= (userId == null) ? 0 : userId.hashCode();
    h *= 1000003;
    h ^= (deviceId == null) ? 0 : deviceId.hashCode();
    h *= 1000003;
    h ^= (eventType == null) ? 0 : eventType.hashCode();
    h *= 1000003;
    h ^= (bookId == null) ? 0 : bookId.hashCode();
    h *= 1000003;
    h ^= (chapterIndex == null) ? 0 : chapterIndex.hashCode();
    h *= 1000003;
    h ^= (chapterId == null) ? 0 : chapterId.hashCode();
    h *= 1000003;
    h ^= (createTime == null) ? 0 : createTime.hashCode();
    return h;
  }

  @Override
  @Nullable
  public String getDeviceId() {
    return deviceId;
  }

  @Override
  @Nullable
  public String getEventType() {
    return eventType;
  }

}
