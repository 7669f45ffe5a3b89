/*
 * Holds one user record as an immutable value: a primitive user id plus eighteen nullable String
 * or Long fields, covering profile text, balances, flags and a membership end time. equals
 * compares all nineteen fields, and hashCode mixes the same nineteen in the same order, so equal
 * users hash alike. toString prints each field, with userName under the label name. Nothing here
 * parses or converts values; each is returned exactly as stored.
 */
package com.dorrezo.reader.db;

import android.support.annotation.Nullable;

final class UserRow extends UserTable {

  /**
   * The only primitive field, so it is never null, and it is the first field that both equals and
   * hashCode consider.
   */
  private final long userId;
  private final String userName;
  private final String nickName;
  /**
   * Balances are kept as text, so equals compares them character by character: "1.0" and "1.00"
   * are different values.
   */
  private final String balance;
  private final String subBalance;
  private final String avatarUrl;
  private final String mobileNum;
  /**
   * Flag-like fields such as this one, status, isAuthor and isAdUser are Longs, compared with
   * Long.equals, so null and 0L count as different.
   */
  private final Long deviceOnly;
  private final String token;
  private final Long status;
  private final String gender;
  private final String nicknameEditable;
  private final String level;
  private final String flower;
  private final String origChannel;
  private final Long isAuthor;
  private final Long isAdUser;
  private final Long membershipEndTime;
  private final String personalProfile;

  /**
   * Nineteen positional parameters with long runs of the same type: userName and nickName are both
   * Strings, as are balance and subBalance. Reordering arguments compiles silently and stores
   * values in the wrong fields.
   */
  UserRow(
      long userId,
      @Nullable String userName,
      @Nullable String nickName,
      @Nullable String balance,
      @Nullable String subBalance,
      @Nullable String avatarUrl,
      @Nullable String mobileNum,
      @Nullable Long deviceOnly,
      @Nullable String token,
      @Nullable Long status,
      @Nullable String gender,
      @Nullable String nicknameEditable,
      @Nullable String level,
      @Nullable String flower,
      @Nullable String origChannel,
      @Nullable Long isAuthor,
      @Nullable Long isAdUser,
      @Nullable Long membershipEndTime,
      @Nullable String personalProfile) {
    this.userId = userId;
    this.userName = userName;
    this.nickName = nickName;
    this.balance = balance;
    this.subBalance = subBalance;
    this.avatarUrl = avatarUrl;
    this.mobileNum = mobileNum;
    this.deviceOnly = deviceOnly;
    this.token = token;
    this.status = status;
    this.gender = gender;
    this.nicknameEditable = nicknameEditable;
    this.level = level;
    this.flower = flower;
    this.origChannel = origChannel;
    this.isAuthor = isAuthor;
    this.isAdUser = isAdUser;
    this.membershipEndTime = membershipEndTime;
    this.personalProfile = personalProfile;
  }

  @Override
  public long getUserId() {
    return userId;
  }

  @Override
  @Nullable
  public String getNicknameEditable() {
    return nicknameEditable;
  }

  @Override
  @Nullable
  public Long getStatus() {
    return status;
  }

  @Override
  @Nullable
  public Long getIsAuthor() {
    return isAuthor;
  }

  @Override
  @Nullable
  public String getBalance() {
    return balance;
  }

  @Override
  @Nullable
  public String getToken() {
    return token;
  }

  @Override
  @Nullable
  public Long getIsAdUser() {
    return isAdUser;
  }

  @Override
  @Nullable
  public Long getMembershipEndTime() {
    return membershipEndTime;
  }

  @Override
  @Nullable
  public Long getDeviceOnly() {
    return deviceOnly;
  }

  @Override
  @Nullable
  public String getNickName() {
    return nickName;
  }

  @Override
  @Nullable
  public String getPersonalProfile() {
    return personalProfile;
  }

  @Override
  @Nullable
  public String getOrigChannel() {
    return origChannel;
  }

  @Override
  @Nullable
  public String getSubBalance() {
    return subBalance;
  }

  @Override
  @Nullable
  public String getLevel() {
    return level;
  }

  /**
   * Returns userName under the name name(), which is also what equals reads on the other side.
   */
  @Override
  @Nullable
  public String name() {
    return userName;
  }

  @Override
  @Nullable
  public String getGender() {
    return gender;
  }

  @Override
  @Nullable
  public String getMobileNum() {
    return mobileNum;
  }

  @Override
  @Nullable
  public String getAvatarUrl() {
    return avatarUrl;
  }

  @Override
  @Nullable
  public String getFlower() {
    return flower;
  }

  @Override
  public String toString() {
    // Fields are listed in declaration order, not in the order the getters appear in this class.
    return "DBUser{"
        + "userId=" + userId + ", "
        + "name=" + userName + ", "
        + "nickName=" + nickName + ", "
        + "balance=" + balance + ", "
        + "subBalance=" + subBalance + ", "
        + "avatarUrl=" + avatarUrl + ", "
        + "mobileNum=" + mobileNum + ", "
        + "deviceOnly=" + deviceOnly + ", "
        + "token=" + token + ", "
        + "status=" + status + ", "
        + "gender=" + gender + ", "
        + "nicknameEditable=" + nicknameEditable + ", "
        + "level=" + level + ", "
        + "flower=" + flower + ", "
        + "origChannel=" + origChannel + ", "
        + "isAuthor=" + isAuthor + ", "
        + "isAdUser=" + isAdUser + ", "
        + "membershipEndTime=" + membershipEndTime + ", "
        + "personalProfile=" + personalProfile
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any UserTable and reads it only through getters, so a different implementation with
    // identical getter values is equal.
    if (o instanceof UserTable) {
      UserTable that = (UserTable) o;
      // Comparisons are chained with &&, starting with the primitive id, so the check stops at the
      // first field that differs. Every boxed field uses the same null-safe pattern: two nulls
      // match, and null never matches a value.
      return (this.userId == that.getUserId())
          && ((this.userName == null) ? (that.name() == null) : this.userName.equals(that.name()))
          && ((this.nickName == null) ? (that.getNickName() == null) : this.nickName.equals(that
          .getNickName()))
          && ((this.balance == null) ? (that.getBalance() == null) : this.balance.equals(that
          .getBalance()))
          && ((this.subBalance == null) ? (that.getSubBalance() == null) : this.subBalance.equals
          (that.getSubBalance()))
          && ((this.avatarUrl == null) ? (that.getAvatarUrl() == null) : this.avatarUrl.equals
          (that.getAvatarUrl()))
          && ((this.mobileNum == null) ? (that.getMobileNum() == null) : this.mobileNum.equals
          (that.getMobileNum()))
          && ((this.deviceOnly == null) ? (that.getDeviceOnly() == null) : this.deviceOnly.equals
          (that.getDeviceOnly()))
          && ((this.token == null) ? (that.getToken() == null) : this.token.equals(that.getToken
          ()))
          && ((this.status == null) ? (that.getStatus() == null) : this.status.equals(that
          .getStatus()))
          && ((this.gender == null) ? (that.getGender() == null) : this.gender.equals(that
          .getGender()))
          && ((this.nicknameEditable == null) ? (that.getNicknameEditable() == null) : this
          .nicknameEditable.equals
          (that.getNicknameEditable()))
          && ((this.level == null) ? (that.getLevel() == null) : this.level.equals(that.getLevel
          ()))
          && ((this.flower == null) ? (that.getFlower() == null) : this.flower.equals(that
          .getFlower()))
          && ((this.origChannel == null) ? (that.getOrigChannel() == null) : this.origChannel
          .equals
          (that.getOrigChannel()))
          && ((this.isAuthor == null) ? (that.getIsAuthor() == null) : this.isAuthor.equals(that
          .getIsAuthor()))
          && ((this.isAdUser == null) ? (that.getIsAdUser() == null) : this.isAdUser.equals(that
          .getIsAdUser()))
          && ((this.membershipEndTime == null) ? (that.getMembershipEndTime() == null) : this
          .membershipEndTime.equals
          (that.getMembershipEndTime()))
          && ((this.personalProfile == null) ? (that.getPersonalProfile() == null) : this
          .personalProfile.equals
          (that.getPersonalProfile()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Nineteen rounds of multiply by 1000003 then XOR, one per field in equals order. A null
    // contributes 0, so it hashes like a field whose own hash is 0.
    int h = 1;
    h *= 1000003;
    // Folds the 64-bit id by XORing its halves. For userId 4294967297 (upper half 1, lower half 1)
    // the halves cancel to 0, so this id contributes the same as userId 0.
    h ^= (int) ((userId >>> 32) ^ userId);
    h *= 1000003;
    h ^= (userName == null) ? 0 : userName.hashCode();
    h *= 1000003;
    h ^= (nickName == null) ? 0 : nickName.hashCode();
    h *= 1000003;
    h ^= (balance == null) ? 0 : balance.hashCode();
    h *= 1000003;
    h ^= (subBalance == null) ? 0 : subBalance.hashCode();
    h *= 1000003;
    h ^= (avatarUrl == null) ? 0 : avatarUrl.hashCode();
    h *= 1000003;
    h ^= (mobileNum == null) ? 0 : mobileNum.hashCode();
    h *= 1000003;
    h ^= (deviceOnly == null) ? 0 : deviceOnly.hashCode();
    h *= 1000003;
    h ^= (token == null) ? 0 : token.hashCode();
    h *= 1000003;
    h ^= (status == null) ? 0 : status.hashCode();
    h *= 1000003;
    h ^= (gender == null) ? 0 : gender.hashCode();
    h *= 1000003;
    h ^= (nicknameEditable == null) ? 0 : nicknameEditable.hashCode();
    h *= 1000003;
    h ^= (level == null) ? 0 : level.hashCode();
    h *= 1000003;
    h ^= (flower == null) ? 0 : flower.hashCode();
    h *= 1000003;
    h ^= (origChannel == null) ? 0 : origChannel.hashCode();
    h *= 1000003;
    h ^= (isAuthor == null) ? 0 : isAuthor.hashCode();
    h *= 1000003;
    h ^= (isAdUser == null) ? 0 : isAdUser.hashCode();
    h *= 1000003;
    h ^= (membershipEndTime == null) ? 0 : membershipEndTime.hashCode();
    h *= 1000003;
    h ^= (personalProfile == null) ? 0 : personalProfile.hashCode();
    return h;
  }

}
