/*
 * Holds one play-history record as an immutable value with a primitive record id and seven
 * nullable fields. equals and hashCode use exactly the same fields, so the row behaves
 * consistently as a map key or set member. toString renders every field in declaration order.
 */
package com.dorrezo.reader.db;

import android.support.annotation.Nullable;

final class PlayHistoryRow extends PlayHistory {

  private final long recordId;
  private final String chapterId;
  private final String bookId;
  /**
   * Stored as a String here, unlike the numeric chapterIndex, playTime, updateTime and
   * currentPosition fields below.
   */
  private final String userId;
  private final Long playTime;
  private final Long updateTime;
  private final Long chapterIndex;
  private final Long currentPosition;

  /**
   * Several neighbouring parameters share a type: chapterId, bookId and userId are Strings, and
   * the last four are Longs. Passing two of them in swapped order still compiles and silently
   * stores the wrong values.
   */
  PlayHistoryRow(
      long recordId,
      @Nullable String chapterId,
      @Nullable String bookId,
      @Nullable String userId,
      @Nullable Long playTime,
      @Nullable Long updateTime,
      @Nullable Long chapterIndex,
      @Nullable Long currentPosition) {
    this.recordId = recordId;
    this.chapterId = chapterId;
    this.bookId = bookId;
    this.userId = userId;
    this.playTime = playTime;
    this.updateTime = updateTime;
    this.chapterIndex = chapterIndex;
    this.currentPosition = currentPosition;
  }

  @Override
  @Nullable
  public String getUserId() {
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
  public Long getChapterIndex() {
    return chapterIndex;
  }

  @Override
  @Nullable
  public Long getUpdateTime() {
    return updateTime;
  }

  @Override
  public String toString() {
    // Labels recordId as _id; a null field shows up as null.
    return "DBPlayHistory{"
        + "_id=" + recordId + ", "
        + "chapterId=" + chapterId + ", "
        + "bookId=" + bookId + ", "
        + "userId=" + userId + ", "
        + "playTime=" + playTime + ", "
        + "updateTime=" + updateTime + ", "
        + "chapterIndex=" + chapterIndex + ", "
        + "currentPosition=" + currentPosition
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Matches any PlayHistory, reading the other side only through its getters, so a different
    // subclass with the same getter values is equal to this row.
    if (o instanceof PlayHistory) {
      PlayHistory that = (PlayHistory) o;
      // Conditions are joined with &&, so the check stops at the first field that differs,
      // starting with the cheap primitive id.
      return (this.recordId == that.getRecordId())
          && ((this.chapterId == null) ? (that.getChapterId() == null) : this.chapterId.equals(that.getChapterId()))
          && ((this.bookId == null) ? (that.getBookId() == null) : this.bookId.equals(that.getBookId()))
          && ((this.userId == null) ? (that.getUserId() == null) : this.userId.equals(that.getUserId()))
          && ((this.playTime == null) ? (that.getPlayTime() == null) : this.playTime.equals(that.getPlayTime()))
          && ((this.updateTime == null) ? (that.getUpdateTime() == null) : this.updateTime.equals
          (that.getUpdateTime()))
          && ((this.chapterIndex == null) ? (that.getChapterIndex() == null) : this.chapterIndex.equals
          (that.getChapterIndex()))
          && ((this.currentPosition == null) ? (that.getCurrentPosition() == null) : this.currentPosition.equals
          (that.getCurrentPosition()));
    }
    return false;
  }

  @Override
  @Nullable
  public Long getCurrentPosition() {
    return currentPosition;
  }

  @Override
  @Nullable
  public String getChapterId() {
    return chapterId;
  }

  @Override
  @Nullable
  public Long getPlayTime() {
    return playTime;
  }

  @Override
  public int hashCode() {
    // Walks the fields in equals order: each step multiplies the running value by 1000003 and XORs
    // in one field, with null giving 0.
    int h = 1;
    h *= 1000003;
    // For recordId 4294967296 (1L << 32), the upper half is 1 and the lower half is 0, so the fold
    // yields 1 and h becomes 1000003 ^ 1 = 1000002.
    h ^= (int) ((recordId >>> 32) ^ recordId);
    h *= 1000003;
    h ^= (chapterId == null) ? 0 : chapterId.hashCode();
    h *= 1000003;
    h ^= (bookId == null) ? 0 : bookId.hashCode();
    h *= 1000003;
    h ^= (userId == null) ? 0 : userId.hashCode();
    h *= 1000003;
    h ^= (playTime == null) ? 0 : playTime.hashCode();
    h *= 1000003;
    h ^= (updateTime == null) ? 0 : updateTime.hashCode();
    h *= 1000003;
    h ^= (chapterIndex == null) ? 0 : chapterIndex.hashCode();
    h *= 1000003;
    h ^= (currentPosition == null) ? 0 : currentPosition.hashCode();
    return h;
  }

}
