/*
 * Holds one immutable message record as a final, package-private subclass of Message2, built from
 * nine nullable values and carrying no numeric id. The constructor's type argument is kept in
 * msgType and returned by type(), which equals also calls on the other record. equals, hashCode
 * and toString all cover the same nine fields, so equal records hash alike.
 */
package com.dorrezo.reader.db;

import android.support.annotation.Nullable;

final class MsgRow extends Message2 {

  private final Long userId;
  private final String title;
  private final String content;
  private final String url;
  /**
   * Stores the constructor's type argument; toString prints it under the key type.
   */
  private final String msgType;
  private final Long timestamp;
  private final Long endTimestamp;
  private final String referObject;
  private final String referUrl;

  /**
   * Every argument may be null and is stored unchecked.
   */
  MsgRow(@Nullable Long userId, @Nullable String title, @Nullable String content,
      @Nullable String url, @Nullable String type, @Nullable Long timestamp,
      @Nullable Long endTimestamp, @Nullable String referObject, @Nullable String referUrl) {
    this.userId = userId;
    this.title = title;
    this.content = content;
    this.url = url;
    this.msgType = type;
    this.timestamp = timestamp;
    this.endTimestamp = endTimestamp;
    this.referObject = referObject;
    this.referUrl = referUrl;
  }

  @Nullable
  @Override
  public Long getUserId() {
    return userId;
  }

  @Nullable
  @Override
  public String getReferUrl() {
    return referUrl;
  }

  @Nullable
  @Override
  public String getContent() {
    return content;
  }

  @Nullable
  @Override
  public Long getEndTimestamp() {
    return endTimestamp;
  }

  @Nullable
  @Override
  public Long getTimestamp() {
    return timestamp;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any Message2 is accepted and read through its getters and type(); with no id among the
    // fields, two records built from the same nine values always compare equal.
    if (o instanceof Message2) {
      Message2 that = (Message2) o;
      // Each clause treats null as equal only to null and otherwise defers to equals(); the &&
      // chain stops at the first field that differs.
      return (this.userId == null ? that.getUserId() == null
          : this.userId.equals(that.getUserId())) && (this.title == null
          ? that.getTitle() == null
          : this.title.equals(that.getTitle())) && (this.content == null
          ? that.getContent() == null
          : this.content.equals(that.getContent())) && (this.url == null
          ? that.getUrl() == null
          : this.url.equals(that.getUrl())) && (this.msgType == null ? that.type() == null
          : this.msgType.equals(that.type())) && (this.timestamp == null
          ? that.getTimestamp() == null
          : this.timestamp.equals(that.getTimestamp())) && (this.endTimestamp == null
          ? that.getEndTimestamp() == null
          : this.endTimestamp.equals(that.getEndTimestamp())) && (this.referObject == null
          ? that.getReferObject() == null
          : this.referObject.equals(that.getReferObject())) && (this.referUrl == null
          ? that.getReferUrl() == null
          : this.referUrl.equals(that.getReferUrl()));
    }
    return false;
  }

  @Nullable
  @Override
  public String getTitle() {
    return title;
  }

  @Nullable
  @Override
  public String getReferObject() {
    return referObject;
  }

  @Nullable
  @Override
  public String getUrl() {
    return url;
  }

  @Override
  public int hashCode() {
    // Multiplies by 1000003 before XORing in each field's hash, with null as 0, in the order
    // equals uses. With only userId set to 1L, h becomes 1000003 ^ 1 = 1000002 and is then
    // multiplied by 1000003 eight more times in wrapping int arithmetic.
    int h = 1;
    h *= 1000003;
    h ^= (userId == null) ? 0 : userId.hashCode();
    h *= 1000003;
    h ^= (title == null) ? 0 : title.hashCode();
    h *= 1000003;
    h ^= (content == null) ? 0 : content.hashCode();
    h *= 1000003;
    h ^= (url == null) ? 0 : url.hashCode();
    h *= 1000003;
    h ^= (msgType == null) ? 0 : msgType.hashCode();
    h *= 1000003;
    h ^= (timestamp == null) ? 0 : timestamp.hashCode();
    h *= 1000003;
    h ^= (endTimestamp == null) ? 0 : endTimestamp.hashCode();
    h *= 1000003;
    h ^= (referObject == null) ? 0 : referObject.hashCode();
    h *= 1000003;
    h ^= (referUrl == null) ? 0 : referUrl.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "DBMsg{"
        + "userId=" + userId + ", "
        + "title=" + title + ", "
        + "content=" + content + ", "
        + "url=" + url + ", "
        + "type=" + msgType + ", "
        + "timestamp=" + timestamp + ", "
        + "endTimestamp=" + endTimestamp + ", "
        + "referObject=" + referObject + ", "
        + "referUrl=" + referUrl
        + "}";
  }

  /**
   * Returns msgType; this accessor, not a getType method, is what equals reads from the other
   * record.
   */
  @Nullable
  @Override
  public String type() {
    return msgType;
  }
}
