/*
 * Holds one immutable message record as a final, package-private subclass of MessageRecord. A
 * primitive id and six nullable values go in through the constructor and come back through
 * matching getters. equals, hashCode and toString all cover the same seven values, so rows that
 * match field by field compare equal and hash alike.
 */
package com.dorrezo.reader.db;

import android.support.annotation.Nullable;

final class MessageRow extends MessageRecord {
  private final long id;
  private final Long userId;
  private final String title;
  private final String content;
  private final Long time;
  private final String actionType;
  private final String actionParams;

  /**
   * Values are stored exactly as given, with no null or range checks.
   */
  MessageRow(long id, @Nullable Long userId, @Nullable String title, @Nullable String content,
      @Nullable Long time, @Nullable String actionType, @Nullable String actionParams) {
    this.id = id;
    this.userId = userId;
    this.title = title;
    this.content = content;
    this.time = time;
    this.actionType = actionType;
    this.actionParams = actionParams;
  }

  @Nullable
  @Override
  public Long getUserId() {
    return userId;
  }

  @Nullable
  @Override
  public String getContent() {
    return content;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any MessageRecord is accepted and read through its getters, so a record of another subclass
    // with the same values matches; a null field matches only a null one.
    if (o instanceof MessageRecord) {
      MessageRecord that = (MessageRecord) o;
      return (this.id == that.getId())
          && (this.userId == null ? that.getUserId() == null : this.userId.equals(that.getUserId()))
          && (this.title == null ? that.getTitle() == null : this.title.equals(that.getTitle()))
          && (this.content == null ? that.getContent() == null : this.content.equals(that.getContent()))
          && (this.time == null ? that.getTime() == null : this.time.equals(that.getTime()))
          && (this.actionType == null ? that.getActionType() == null : this.actionType.equals(that.getActionType()))
          && (this.actionParams == null ? that.getActionParams() == null : this.actionParams.equals(that.getActionParams()));
    }
    return false;
  }

  @Nullable
  @Override
  public String getTitle() {
    return title;
  }

  @Override
  public long getId() {
    return id;
  }

  @Nullable
  @Override
  public Long getTime() {
    return time;
  }

  @Override
  public int hashCode() {
    // Multiplies by 1000003, then XORs in each field's hash, with null as 0, in declaration order,
    // as the other row classes here do. The id line narrows (id >>> 32) ^ id to int through ^=, so
    // for an id below 2^32 the id itself is what gets mixed in.
    int h = 1;
    h *= 1000003;
    h ^= (id >>> 32) ^ id;
    h *= 1000003;
    h ^= (userId == null) ? 0 : userId.hashCode();
    h *= 1000003;
    h ^= (title == null) ? 0 : title.hashCode();
    h *= 1000003;
    h ^= (content == null) ? 0 : content.hashCode();
    h *= 1000003;
    h ^= (time == null) ? 0 : time.hashCode();
    h *= 1000003;
    h ^= (actionType == null) ? 0 : actionType.hashCode();
    h *= 1000003;
    h ^= (actionParams == null) ? 0 : actionParams.hashCode();
    return h;
  }

  @Nullable
  @Override
  public String getActionParams() {
    return actionParams;
  }

  @Nullable
  @Override
  public String getActionType() {
    return actionType;
  }

  @Override
  public String toString() {
    return "DBMessage{"
        + "id=" + id + ", "
        + "userId=" + userId + ", "
        + "title=" + title + ", "
        + "content=" + content + ", "
        + "time=" + time + ", "
        + "actionType=" + actionType + ", "
        + "actionParams=" + actionParams
        + "}";
  }

}
