/*
 * Carries the account as the server sends it: identity, session token, avatar, balances, profile
 * fields and the membership end. Fields are read only through getters, so the object is filled
 * from a response rather than built in code. Flags come in two forms: deviceOnly, isAuthor and
 * isAdUser are ints, while nickNameEditable and newUser are strings.
 */
package com.dorrezo.reader.api.response;

/**
 * The account the login, account and edit endpoints return; deviceOnly 1 = an account made for this device only, newUser "1" = just registered.
 */
public class LoginResponse {
    private String userId;
    private String userName;
    private String nickName;
    private String token;
    private String avatarUrl;
    /**
     * Both balances are kept as text, so any arithmetic on them needs parsing first.
     */
    private String balance;
    private String subBalance;
    /**
     * An int flag, unlike newUser, which is compared as the string "1".
     */
    private int deviceOnly;
    private String mobileNum;
    private String gender;
    private String nickNameEditable;
    private String level;
    private String flower;
    private int isAuthor;
    private int isAdUser;
    private String origChannel;
    private String registerTime;
    private String origVersion;
    /**
     * Membership end is a long, while registerTime is kept as text, so the two cannot be compared
     * without converting one of them.
     */
    private long membershipEndTime;
    private String personalProfile;
    private String newUser;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getToken() {
        return token;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getBalance() {
        return balance;
    }

    public String getSubBalance() {
        return subBalance;
    }

    public int getDeviceOnly() {
        return deviceOnly;
    }

    public String getMobileNum() {
        return mobileNum;
    }

    public String getGender() {
        return gender;
    }

    public String getNickNameEditable() {
        return nickNameEditable;
    }

    public String getLevel() {
        return level;
    }

    public String getFlower() {
        return flower;
    }

    public int getIsAuthor() {
        return isAuthor;
    }

    public int getIsAdUser() {
        return isAdUser;
    }

    public String getOrigChannel() {
        return origChannel;
    }

    public String getRegisterTime() {
        return registerTime;
    }

    public String getOrigVersion() {
        return origVersion;
    }

    public long getMembershipEndTime() {
        return membershipEndTime;
    }

    public String getPersonalProfile() {
        return personalProfile;
    }

    public String getNewUser() {
        return newUser;
    }
}
