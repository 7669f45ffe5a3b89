/*
 * Holds one app activity row as six values (image URL, action URL, start and end time, user id,
 * type), set once in the constructor and read through AppActivity2's getters. equals and hashCode
 * both work over the same six values, so instances built from equal values compare equal and hash
 * alike. That makes them usable as map keys or set members, and toString prints the values in the
 * same order.
 */
package com.dorrezo.reader.db;

import android.support.annotation.Nullable;

import com.dorrezo.reader.db.entity.Banner;

/**
 * Immutable value type for an app activity row. Every field may be null.
 */
final class AppActivityRecord extends AppActivity2 {
   private final String imageUrl;
   private final String actionUrl;
   private final Long startTime;
   private final Long endTime;
   private final String userId;
   private final Long type;

   /**
    * Stores the arguments as given, with no checks; a null argument stays null and comes back as
    * null from its getter.
    */
   AppActivityRecord(@Nullable String imageUrl, @Nullable String actionUrl, @Nullable Long startTime, @Nullable Long endTime, @Nullable String userId,
         @Nullable Long type) {
      this.imageUrl = imageUrl;
      this.actionUrl = actionUrl;
      this.startTime = startTime;
      this.endTime = endTime;
      this.userId = userId;
      this.type = type;
   }

   @Override
   @Nullable
   public String getUserId() {
      return userId;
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
   public boolean equals(Object o) {
      // Same-instance shortcut, so an object equals itself before any field is read.
      if (o == this) {
         return true;
      }
      // Compares against any AppActivity2 through its getters. A null field equals only a null
      // field.
      if (o instanceof AppActivity2) {
         Banner that = (AppActivity2) o;
         return (imageUrl == null ? that.getImageUrl() == null : imageUrl.equals(that.getImageUrl()))
               && (actionUrl == null ? that.getActionUrl() == null : actionUrl.equals(that.getActionUrl()))
               && (startTime == null ? that.getStartTime() == null : startTime.equals(that.getStartTime()))
               && (endTime == null ? that.getEndTime() == null : endTime.equals(that.getEndTime()))
               && (userId == null ? that.getUserId() == null : userId.equals(that.getUserId()))
               && (type == null ? that.getType() == null : type.equals(that.getType()));
      }
      // Anything that is not an AppActivity2 is unequal, and so is null, since instanceof is false
      // for null.
      return false;
   }

   @Override
   public int hashCode() {
      // Mixes the same six fields that equals compares, so equal objects hash alike. Null fields
      // contribute 0.
      int hash = 1;
      // Each step multiplies by 1000003 before folding in the next field, so a value's position
      // changes its weight, and int overflow wraps silently. With all six fields null every xor
      // adds 0, so the result is 1000003 to the sixth power reduced to 32 bits.
      hash *= 1000003;
      hash ^= imageUrl == null ? 0 : imageUrl.hashCode();
      hash *= 1000003;
      hash ^= actionUrl == null ? 0 : actionUrl.hashCode();
      hash *= 1000003;
      hash ^= startTime == null ? 0 : startTime.hashCode();
      hash *= 1000003;
      hash ^= endTime == null ? 0 : endTime.hashCode();
      hash *= 1000003;
      hash ^= userId == null ? 0 : userId.hashCode();
      hash *= 1000003;
      hash ^= type == null ? 0 : type.hashCode();
      return hash;
   }

   @Override
   public String toString() {
      // Labelled with the parent type's name, not this class's name.
      return "AppActivity2{imageUrl=" + imageUrl + ", actionUrl=" + actionUrl + ", startTime=" + startTime + ", endTime=" + endTime + ", userId="
            + userId + ", type=" + type + "}";
   }

   @Override
   @Nullable
   public Long getType() {
      return type;
   }
}
