/*
 * Holds a user's profile and reading statistics as a mutable bean with one getter and one setter
 * per field and no logic between them. Most values, including counts and flags such as expLv,
 * booksNum, isAuthor and nicknameEditable, are kept as strings, so callers parse or compare them
 * as text. Only authorTime, totalReadTime and registerTime are longs. Unset string fields read
 * back as null and unset long fields as 0.
 */
package com.dorrezo.reader.api.response;

/**
 * Mutable with no copying or checks, so any holder of an instance can change every field after it
 * is filled.
 */
public class UserInfoResponse {
    private String userId;
    private String nickName;
    private String mobileNum;
    private String avatarUrl;
    /**
     * Kept as text, so a caller that needs a numeric level must parse it and handle null or
     * non-numeric values itself.
     */
    private String expLv;
    private String subscribeBooks;
    private String totalWords;
    private String booksNum;
    private String gender;
    /**
     * A string rather than a boolean, so callers test it by comparing text, and null means it was
     * never set.
     */
    private String isAuthor;
    /**
     * Defaults to 0 when never set, so 0 cannot be told apart from a value that was absent.
     */
    private long authorTime;
    private String checkInDays;
    private String nicknameEditable;
    private String personalProfile;
    /**
     * No unit is applied or converted here; both longs come back exactly as their setters received
     * them.
     */
    private long totalReadTime;
    private long registerTime;

    public String getCheckInDays() {
        return checkInDays;
    }

    public void setCheckInDays(String checkInDays) {
        this.checkInDays = checkInDays;
    }

    public String getNicknameEditable() {
        return nicknameEditable;
    }

    public void setNicknameEditable(String nicknameEditable) {
        this.nicknameEditable = nicknameEditable;
    }

    public String getPersonalProfile() {
        return personalProfile;
    }

    public void setPersonalProfile(String personalProfile) {
        this.personalProfile = personalProfile;
    }

    public long getAuthorTime() {
        return authorTime;
    }

    public void setAuthorTime(long authorTime) {
        this.authorTime = authorTime;
    }

    public String getBooksNum() {
        return booksNum;
    }

    public void setBooksNum(String booksNum) {
        this.booksNum = booksNum;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getIsAuthor() {
        return isAuthor;
    }

    public void setIsAuthor(String isAuthor) {
        this.isAuthor = isAuthor;
    }

    public long getTotalReadTime() {
        return totalReadTime;
    }

    public void setTotalReadTime(long totalReadTime) {
        this.totalReadTime = totalReadTime;
    }

    public long getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(long registerTime) {
        this.registerTime = registerTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getMobileNum() {
        return mobileNum;
    }

    public void setMobileNum(String mobileNum) {
        this.mobileNum = mobileNum;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getExpLv() {
        return expLv;
    }

    public void setExpLv(String expLv) {
        this.expLv = expLv;
    }

    public String getSubscribeBooks() {
        return subscribeBooks;
    }

    public void setSubscribeBooks(String subscribeBooks) {
        this.subscribeBooks = subscribeBooks;
    }

    public String getTotalWords() {
        return totalWords;
    }

    public void setTotalWords(String totalWords) {
        this.totalWords = totalWords;
    }

}
