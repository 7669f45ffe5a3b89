/*
 * Holds one splash-ad record as an immutable value of seven nullable fields, keyed by a String id
 * rather than a numeric record id. equals and hashCode both cover every field, so two splashes
 * with the same id but different image, link, time window or type are different values.
 */
package com.dorrezo.reader.db;

import android.support.annotation.Nullable;

final class SplashRow extends SplashAd {

  /**
   * Exposed through getId(), not under its own name, and printed under the label id.
   */
  private final String splashId;
  private final String imageUrl;
  private final String actionUrl;
  private final Long startTime;
  private final Long endTime;
  /**
   * Kept as a String while adType is a Long, so equals compares this field as text.
   */
  private final String fullScreen;
  private final Long adType;

  /**
   * Parameter order matters: startTime and endTime are both Long, and the three leading Strings
   * can also be swapped without any compile error.
   */
  SplashRow(
      @Nullable String splashId,
      @Nullable String imageUrl,
      @Nullable String actionUrl,
      @Nullable Long startTime,
      @Nullable Long endTime,
      @Nullable String fullScreen,
      @Nullable Long adType) {
    this.splashId = splashId;
    this.imageUrl = imageUrl;
    this.actionUrl = actionUrl;
    this.startTime = startTime;
    this.endTime = endTime;
    this.fullScreen = fullScreen;
    this.adType = adType;
  }

  @Override
  @Nullable
  public Long getAdType() {
    return adType;
  }

  @Override
  @Nullable
  public String getActionUrl() {
    return actionUrl;
  }

  @Override
  @Nullable
  public Long getStartTime() {
    return startTime;
  }

  @Override
  @Nullable
  public String getImageUrl() {
    return imageUrl;
  }

  @Override
  @Nullable
  public Long getEndTime() {
    return endTime;
  }

  @Override
  @Nullable
  public String getFullScreen() {
    return fullScreen;
  }

  @Override
  public String toString() {
    // Prints the id under the label id; each null field appears as null.
    return "DBSplash{"
        + "id=" + splashId + ", "
        + "imageUrl=" + imageUrl + ", "
        + "actionUrl=" + actionUrl + ", "
        + "startTime=" + startTime + ", "
        + "endTime=" + endTime + ", "
        + "fullScreen=" + fullScreen + ", "
        + "adType=" + adType
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Reads the other SplashAd only through its getters, including getId() for the id, so equality
    // does not depend on the concrete class.
    if (o instanceof SplashAd) {
      SplashAd that = (SplashAd) o;
      return ((this.splashId == null) ? (that.getId() == null) : this.splashId.equals(that.getId()))
          && ((this.imageUrl == null) ? (that.getImageUrl() == null) : this.imageUrl.equals(that
          .getImageUrl()))
          && ((this.actionUrl == null) ? (that.getActionUrl() == null) : this.actionUrl.equals
          (that.getActionUrl()))
          && ((this.startTime == null) ? (that.getStartTime() == null) : this.startTime.equals
          (that.getStartTime()))
          && ((this.endTime == null) ? (that.getEndTime() == null) : this.endTime.equals(that
          .getEndTime()))
          && ((this.fullScreen == null) ? (that.getFullScreen() == null) : this.fullScreen.equals
          (that.getFullScreen()))
          && ((this.adType == null) ? (that.getAdType() == null) : this.adType.equals(that
          .getAdType()));
    }
    return false;
  }

  @Override
  @Nullable
  public String getId() {
    return splashId;
  }

  @Override
  public int hashCode() {
    // Folds the fields in equals order: multiply by 1000003, then XOR in each field's hash, with
    // null adding 0. A splash with all seven fields null therefore hashes from the multiplications
    // alone.
    int h = 1;
    h *= 1000003;
    h ^= (splashId == null) ? 0 : splashId.hashCode();
    h *= 1000003;
    h ^= (imageUrl == null) ? 0 : imageUrl.hashCode();
    h *= 1000003;
    h ^= (actionUrl == null) ? 0 : actionUrl.hashCode();
    h *= 1000003;
    h ^= (startTime == null) ? 0 : startTime.hashCode();
    h *= 1000003;
    h ^= (endTime == null) ? 0 : endTime.hashCode();
    h *= 1000003;
    h ^= (fullScreen == null) ? 0 : fullScreen.hashCode();
    h *= 1000003;
    h ^= (adType == null) ? 0 : adType.hashCode();
    return h;
  }

}
