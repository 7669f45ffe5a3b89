/*
 * Holds one immutable audio-chapter record as a final subclass of AudioChapterDb. The constructor
 * takes a primitive id plus thirteen nullable values, and each getter hands its field back
 * unchanged. equals, hashCode and toString all cover the same fourteen values, so two records that
 * match field by field compare equal and hash alike. The class is package-private, so code outside
 * this package sees it only as an AudioChapterDb.
 */
package com.dorrezo.reader.db;

import android.support.annotation.Nullable;

final class AudioChapterRow extends AudioChapterDb {
  /**
   * The only value that cannot be null; equals compares it with == and hashCode folds its two
   * 32-bit halves together.
   */
  private final long id;
  private final Long chapterIndex;
  private final String chapterId;
  private final String bookId;
  private final String userId;
  private final Long buyStatus;
  private final Long fileSize;
  private final Long duration;
  private final String downloadUrl;
  private final String filePath;
  private final String price;
  private final String speaker;
  private final Long updateTime;
  private final String title;

  /**
   * Parameters arrive in the order the fields are declared and are stored as given, with no
   * checks, so any of the thirteen boxed or string values may stay null.
   */
  AudioChapterRow(long id, @Nullable Long chapterIndex, @Nullable String chapterId,
      @Nullable String bookId, @Nullable String userId, @Nullable Long buyStatus,
      @Nullable Long fileSize, @Nullable Long duration, @Nullable String downloadUrl,
      @Nullable String filePath, @Nullable String price, @Nullable String speaker,
      @Nullable Long updateTime, @Nullable String title) {
    this.id = id;
    this.chapterIndex = chapterIndex;
    this.chapterId = chapterId;
    this.bookId = bookId;
    this.userId = userId;
    this.buyStatus = buyStatus;
    this.fileSize = fileSize;
    this.duration = duration;
    this.downloadUrl = downloadUrl;
    this.filePath = filePath;
    this.price = price;
    this.speaker = speaker;
    this.updateTime = updateTime;
    this.title = title;
  }

  @Nullable
  @Override
  public String getUserId() {
    return userId;
  }

  @Nullable
  @Override
  public String getBookId() {
    return bookId;
  }

  @Override
  public long getId() {
    return id;
  }

  @Nullable
  @Override
  public Long getChapterIndex() {
    return chapterIndex;
  }

  @Nullable
  @Override
  public Long getUpdateTime() {
    return updateTime;
  }

  @Nullable
  @Override
  public String getChapterId() {
    return chapterId;
  }

  @Nullable
  @Override
  public String getPrice() {
    return price;
  }

  @Nullable
  @Override
  public Long getBuyStatus() {
    return buyStatus;
  }

  @Nullable
  @Override
  public String getFilePath() {
    return filePath;
  }

  @Nullable
  @Override
  public String getDownloadUrl() {
    return downloadUrl;
  }

  @Nullable
  @Override
  public String getSpeaker() {
    return speaker;
  }

  @Nullable
  @Override
  public Long getDuration() {
    return duration;
  }

  @Nullable
  @Override
  public Long getFileSize() {
    return fileSize;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any AudioChapterDb, not only this class, and reads the other side through its
    // getters, so a record of another subclass holding the same values counts as equal.
    if (o instanceof AudioChapterDb) {
      AudioChapterDb that = (AudioChapterDb) o;
      // Each nullable field matches only when both sides are null or equals() holds; boxed Longs
      // go through equals rather than ==, so two distinct Long objects holding 7 still match. The
      // && chain stops at the first field that differs.
      return (this.id == that.getId())
          && (this.chapterIndex == null ? that.getChapterIndex() == null : this.chapterIndex.equals(that.getChapterIndex()))
          && (this.chapterId == null ? that.getChapterId() == null : this.chapterId.equals(that.getChapterId()))
          && (this.bookId == null ? that.getBookId() == null : this.bookId.equals(that.getBookId()))
          && (this.userId == null ? that.getUserId() == null : this.userId.equals(that.getUserId()))
          && (this.buyStatus == null ? that.getBuyStatus() == null : this.buyStatus.equals(that.getBuyStatus()))
          && (this.fileSize == null ? that.getFileSize() == null : this.fileSize.equals(that.getFileSize()))
          && (this.duration == null ? that.getDuration() == null : this.duration.equals(that.getDuration()))
          && (this.downloadUrl == null ? that.getDownloadUrl() == null : this.downloadUrl.equals(that.getDownloadUrl()))
          && (this.filePath == null ? that.getFilePath() == null : this.filePath.equals(that.getFilePath()))
          && (this.price == null ? that.getPrice() == null : this.price.equals(that.getPrice()))
          && (this.speaker == null ? that.getSpeaker() == null : this.speaker.equals(that.getSpeaker()))
          && (this.updateTime == null ? that.getUpdateTime() == null : this.updateTime.equals(that.getUpdateTime()))
          && (this.title == null ? that.getTitle() == null : this.title.equals(that.getTitle()));
    }
    return false;
  }

  @Nullable
  @Override
  public String getTitle() {
    return title;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and, for each field in declaration order, multiplies by 1000003 and XORs in that
    // field's hash, with null counting as 0; int overflow simply wraps. The fields are the ones
    // equals compares, so equal records give equal hashes.
    int h = 1;
    h *= 1000003;
    // The compound ^= narrows the long result to int after (id >>> 32) ^ id mixes the high half
    // into the low half. For id 5, h is 1000003 (0xF4243) and 0xF4243 ^ 5 gives 0xF4246, which is
    // 1000006.
    h ^= (id >>> 32) ^ id;
    h *= 1000003;
    h ^= (chapterIndex == null) ? 0 : chapterIndex.hashCode();
    h *= 1000003;
    h ^= (chapterId == null) ? 0 : chapterId.hashCode();
    h *= 1000003;
    h ^= (bookId == null) ? 0 : bookId.hashCode();
    h *= 1000003;
    h ^= (userId == null) ? 0 : userId.hashCode();
    h *= 1000003;
    h ^= (buyStatus == null) ? 0 : buyStatus.hashCode();
    h *= 1000003;
    h ^= (fileSize == null) ? 0 : fileSize.hashCode();
    h *= 1000003;
    h ^= (duration == null) ? 0 : duration.hashCode();
    h *= 1000003;
    h ^= (downloadUrl == null) ? 0 : downloadUrl.hashCode();
    h *= 1000003;
    h ^= (filePath == null) ? 0 : filePath.hashCode();
    h *= 1000003;
    h ^= (price == null) ? 0 : price.hashCode();
    h *= 1000003;
    h ^= (speaker == null) ? 0 : speaker.hashCode();
    h *= 1000003;
    h ^= (updateTime == null) ? 0 : updateTime.hashCode();
    h *= 1000003;
    h ^= (title == null) ? 0 : title.hashCode();
    return h;
  }

  @Override
  public String toString() {
    // Prints the id under the key _id and opens with DBAudioChapter rather than this class's name;
    // null fields appear as the text null.
    return "DBAudioChapter{"
        + "_id=" + id + ", "
        + "chapterIndex=" + chapterIndex + ", "
        + "chapterId=" + chapterId + ", "
        + "bookId=" + bookId + ", "
        + "userId=" + userId + ", "
        + "buyStatus=" + buyStatus + ", "
        + "fileSize=" + fileSize + ", "
        + "duration=" + duration + ", "
        + "downloadUrl=" + downloadUrl + ", "
        + "filePath=" + filePath + ", "
        + "price=" + price + ", "
        + "speaker=" + speaker + ", "
        + "updateTime=" + updateTime + ", "
        + "title=" + title
        + "}";
  }

}
