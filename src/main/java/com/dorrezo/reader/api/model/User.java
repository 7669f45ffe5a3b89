/*
 * A mutable bean for the signed-in account, with a getter and setter per field. The field names
 * are the JSON keys Gson matches, because no field carries a SerializedName annotation; renaming a
 * field leaves it at its default on parse. A key missing from the JSON leaves an int or long field
 * at 0 and a String field at null. CommentListResponse reuses this type for a commenter, where
 * only some keys are present.
 */
package com.dorrezo.reader.api.model;

/**
 * The signed-in account as the app keeps it (see UserTable for the stored row). deviceOnly 1 = an
 * account made for this device only; isAuthor and isAdUser are 0/1 flags.
 */
public class User {
    /**
     * An absent key gives 0, so 0 cannot be told apart from a missing id.
     */
    private int userId;
    private String userName;
    private String nickName;
    /**
     * Kept as sent. Whether it already carries the "Bearer " prefix is up to the code that stores
     * it.
     */
    private String token;
    private String avatarUrl;
    /**
     * Balances stay as text. Arithmetic needs parsing, and a missing key gives null rather than
     * zero.
     */
    private String balance;
    private String subBalance;
    /**
     * Holds the deviceOnly flag as an int. A missing key reads as 0.
     */
    private int deviceOnly;
    private String mobileNum;
    private String gender;
    /**
     * Text rather than a boolean, so checks must compare strings.
     */
    private String nicknameEditable;
    private String level;
    private String flower;
    /**
     * Both flags are ints. A missing key reads as 0, the same as an explicit 0.
     */
    private int isAuthor;
    private int isAdUser;
    private String origChannel;
    private String registertime;
    private String origversion;
    /**
     * A long with no unit implied here. It is 0 when the key is absent.
     */
    private long membershipEndTime;
    private String personalProfile;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getSubBalance() {
        return subBalance;
    }

    public void setSubBalance(String subBalance) {
        this.subBalance = subBalance;
    }

    public int getDeviceOnly() {
        return deviceOnly;
    }

    public void setDeviceOnly(int deviceOnly) {
        this.deviceOnly = deviceOnly;
    }

    public String getMobileNum() {
        return mobileNum;
    }

    public void setMobileNum(String mobileNum) {
        this.mobileNum = mobileNum;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getNicknameEditable() {
        return nicknameEditable;
    }

    public void setNicknameEditable(String nicknameEditable) {
        this.nicknameEditable = nicknameEditable;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getFlower() {
        return flower;
    }

    public void setFlower(String flower) {
        this.flower = flower;
    }

    public int getIsAuthor() {
        return isAuthor;
    }

    public void setIsAuthor(int isAuthor) {
        this.isAuthor = isAuthor;
    }

    public int getIsAdUser() {
        return isAdUser;
    }

    public void setIsAdUser(int isAdUser) {
        this.isAdUser = isAdUser;
    }

    public String getOrigChannel() {
        return origChannel;
    }

    public void setOrigChannel(String origChannel) {
        this.origChannel = origChannel;
    }

    public String getRegistertime() {
        return registertime;
    }

    public void setRegistertime(String registertime) {
        this.registertime = registertime;
    }

    public String getOrigversion() {
        return origversion;
    }

    public void setOrigversion(String origversion) {
        this.origversion = origversion;
    }

    public long getMembershipEndTime() {
        return membershipEndTime;
    }

    public void setMembershipEndTime(long membershipEndTime) {
        this.membershipEndTime = membershipEndTime;
    }

    public String getPersonalProfile() {
        return personalProfile;
    }

    public void setPersonalProfile(String personalProfile) {
        this.personalProfile = personalProfile;
    }
}
