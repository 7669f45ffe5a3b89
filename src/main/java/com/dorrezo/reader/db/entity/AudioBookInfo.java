package com.dorrezo.reader.db.entity;

import android.support.annotation.Nullable;

/**
 * Getters only. No column constants, values builder or cursor mapper are defined for it.
 */
public interface AudioBookInfo {
  long getId();

  @Nullable String getTitle();

  @Nullable String getCoverUrl();

  @Nullable String getBookId();

  @Nullable Long getDuration();

  @Nullable Long getPosition();

  @Nullable Long getProgress();

  @Nullable Long getStatus();
}
