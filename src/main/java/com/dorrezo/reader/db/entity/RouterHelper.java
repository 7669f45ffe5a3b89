package com.dorrezo.reader.db.entity;

import android.support.annotation.Nullable;

/**
 * Getters only. No column constants, values builder or cursor mapper are defined for this row
 * type.
 */
public interface RouterHelper {
  long getId();

  @Nullable String getUrl();

  @Nullable String getName();

  @Nullable String getDescription();

  @Nullable String getLabel();

  @Nullable String getTag();

  @Nullable String getCategory();

  @Nullable String getTitle();

  @Nullable String getSource();

  @Nullable Long getCount();

  @Nullable Long getPriority();

  @Nullable Long getStartTime();

  @Nullable Long getEndTime();

  @Nullable Long getSortOrder();
}
