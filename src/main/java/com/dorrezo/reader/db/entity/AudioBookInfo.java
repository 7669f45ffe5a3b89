package com.dorrezo.reader.db.entity;

import android.support.annotation.Nullable;

/**
 * Row contract of the DBPlayHistory table: where a user stopped in an audio book. Getters only;
 * PlayHistory reads and writes the columns itself.
 */
public interface AudioBookInfo {
  long getRecordId();

  @Nullable String getChapterId();

  @Nullable String getBookId();

  @Nullable String getUserId();

  @Nullable Long getPlayTime();

  @Nullable Long getUpdateTime();

  @Nullable Long getChapterIndex();

  @Nullable Long getCurrentPosition();

  int getUpdateCount();
}
