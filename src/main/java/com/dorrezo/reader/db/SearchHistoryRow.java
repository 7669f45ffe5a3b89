/*
 * Holds one search-history record as an immutable value: a primitive id plus a user id, search
 * word, type and update time, all nullable. equals and hashCode cover all five fields, and
 * toString prints them.
 */
package com.dorrezo.reader.db;

import android.support.annotation.Nullable;

final class SearchHistoryRow extends SearchHistory {

  private final long recordId;
  private final Long userId;
  private final String word;
  private final Long type;
  private final Long updateTime;

  SearchHistoryRow(
      long recordId,
      @Nullable Long userId,
      @Nullable String word,
      @Nullable Long type,
      @Nullable Long updateTime) {
    this.recordId = recordId;
    this.userId = userId;
    this.word = word;
    this.type = type;
    this.updateTime = updateTime;
  }

  @Override
  @Nullable
  public Long getUserId() {
    return userId;
  }

  @Override
  @Nullable
  public String getWord() {
    return word;
  }

  /**
   * Returns recordId under the name getId, which equals also uses when reading the other side.
   */
  @Override
  public long getId() {
    return recordId;
  }

  @Override
  @Nullable
  public Long getUpdateTime() {
    return updateTime;
  }

  @Override
  public String toString() {
    return "DBSearchHistory{"
        + "_id=" + recordId + ", "
        + "userId=" + userId + ", "
        + "word=" + word + ", "
        + "type=" + type + ", "
        + "updateTime=" + updateTime
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SearchHistory) {
      SearchHistory that = (SearchHistory) o;
      // Compares against any SearchHistory through its getters, with the type read through type(),
      // and matches two nulls as equal.
      return (this.recordId == that.getId())
          && ((this.userId == null) ? (that.getUserId() == null) : this.userId.equals
          (that.getUserId()))
          && ((this.word == null) ? (that.getWord() == null) : this.word.equals(that.getWord()))
          && ((this.type == null) ? (that.type() == null) : this.type.equals(that.type()))
          && ((this.updateTime == null) ? (that.getUpdateTime() == null) : this.updateTime.equals
          (that.getUpdateTime()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Combines fields in the same order that equals checks them: multiply by 1000003, then XOR,
    // with null giving 0.
    int h = 1;
    h *= 1000003;
    h ^= (int) ((recordId >>> 32) ^ recordId);
    h *= 1000003;
    h ^= (userId == null) ? 0 : userId.hashCode();
    h *= 1000003;
    // The word's String hash is used, so case matters: "a" gives 97 and "A" gives 65.
    h ^= (word == null) ? 0 : word.hashCode();
    h *= 1000003;
    h ^= (type == null) ? 0 : type.hashCode();
    h *= 1000003;
    h ^= (updateTime == null) ? 0 : updateTime.hashCode();
    return h;
  }

  @Override
  @Nullable
  public Long type() {
    return type;
  }

}
