package com.dorrezo.reader.db.entity;

import android.support.annotation.Nullable;

/**
 * Row contract of the DBAudioChapter table (one chapter of one audio book for one user). Getters
 * only; AudioChapterDb reads and writes the columns itself.
 */
public interface RouterHelper {
  long getId();

  @Nullable Long getChapterIndex();

  @Nullable String getChapterId();

  @Nullable String getBookId();

  @Nullable String getUserId();

  @Nullable Long getBuyStatus();

  @Nullable Long getFileSize();

  @Nullable Long getDuration();

  @Nullable String getDownloadUrl();

  @Nullable String getFilePath();

  @Nullable String getPrice();

  @Nullable String getSpeaker();

  @Nullable Long getUpdateTime();

  @Nullable String getTitle();
}
