/*
 * Carries the details of one book as read from a JSON reply, with getters and setters and no logic
 * of its own. Several fields take their value from a differently named key through
 * @SerializedName, so the Java name and the wire key must be told apart when searching or
 * renaming. Flags such as hasVip, isFinished and isReward are ints rather than booleans, and like
 * every int or long field here they fall back to 0 when the key is absent, while object fields
 * fall back to null.
 */
package com.dorrezo.reader.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BookDetailResponse {
    private String bookAuthor;
    private String bookCoverUrl;
    private String bookDescription;
    private String bookId;
    private String bookName;
    /**
     * A long, unlike the int bookSize in TeenModeBookResponse, so a value above 2147483647 fits
     * here but not there.
     */
    private long bookSize;
    private String className;
    /**
     * Filled from the key hitsNum, not clickNum; the getter and setter keep the Java name.
     */
    @SerializedName("hitsNum")
    private int clickNum;
    private long commentsNum;
    /**
     * Read from maxDiscountInfo, so a plain discountInfo key in the input is skipped for this
     * field.
     */
    @SerializedName("maxDiscountInfo")
    private String discountInfo;
    /**
     * Bound to the key written exactly as follwersNum; any change to that string must be matched
     * by the data source, or fansNum stays 0.
     */
    @SerializedName("follwersNum")
    private int fansNum;
    /**
     * The key is flowersNum, with an s, while the field is flowerNum.
     */
    @SerializedName("flowersNum")
    private int flowerNum;
    private int guardAble;
    /**
     * A count held as a String from guardiansNum, so arithmetic needs parsing first, and a missing
     * key gives null rather than 0.
     */
    @SerializedName("guardiansNum")
    private String guardCount;
    private String guardPicUrl;
    private int hasVip;
    private int isFinished;
    private int isGuard;
    private int isLimitFree;
    private int isReward;
    private int isShowAd;
    private String lastChapterTitle;
    /**
     * Held as a long with no unit fixed by this class; the same goes for limitFreeStartTime and
     * limitFreeEndTime, and none is checked against another, so an end before a start is stored as
     * given.
     */
    private long lastChapterUpdateTime;
    private long limitFreeEndTime;
    private long limitFreeStartTime;
    private int maxFreeChapter;
    /**
     * The annotation repeats the field name, so it binds the same key as it would without it; it
     * only keeps the key fixed if the field is renamed.
     */
    @SerializedName("priceInfo")
    private String priceInfo;
    private String publisher;
    private String publisherCode;
    /**
     * Filled from rewardCount; rewardUsers is a separate list with no size tie to this number.
     */
    @SerializedName("rewardCount")
    private int rewardNum;
    /**
     * Null when the key is absent, not an empty list, so check for null before iterating.
     */
    private List<RewardUser> rewardUsers;
    /**
     * Key saleType maps to sellType here, while OrderInfoResponse keeps saleType as a String field
     * under its own name.
     */
    @SerializedName("saleType")
    private int sellType;
    private String speaker;
    private int status;
    private int totalChapters;
    private String type;
    private long updateTime;

    public String getBookAuthor() {
        return bookAuthor;
    }

    public String getBookCoverUrl() {
        return bookCoverUrl;
    }

    public String getBookDescription() {
        return bookDescription;
    }

    public String getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public long getBookSize() {
        return bookSize;
    }

    public String getClassName() {
        return className;
    }

    public int getClickNum() {
        return clickNum;
    }

    public long getCommentsNum() {
        return commentsNum;
    }

    public String getDiscountInfo() {
        return discountInfo;
    }

    public int getFansNum() {
        return fansNum;
    }

    public int getFlowerNum() {
        return flowerNum;
    }

    public int getGuardAble() {
        return guardAble;
    }

    public String getGuardCount() {
        return guardCount;
    }

    public String getGuardPicUrl() {
        return guardPicUrl;
    }

    public int getHasVip() {
        return hasVip;
    }

    public int getIsFinished() {
        return isFinished;
    }

    public int getIsGuard() {
        return isGuard;
    }

    public int getIsLimitFree() {
        return isLimitFree;
    }

    public int getIsReward() {
        return isReward;
    }

    public int getIsShowAd() {
        return isShowAd;
    }

    public String getLastChapterTitle() {
        return lastChapterTitle;
    }

    public long getLastChapterUpdateTime() {
        return lastChapterUpdateTime;
    }

    public long getLimitFreeEndTime() {
        return limitFreeEndTime;
    }

    public long getLimitFreeStartTime() {
        return limitFreeStartTime;
    }

    public int getMaxFreeChapter() {
        return maxFreeChapter;
    }

    public String getPriceInfo() {
        return priceInfo;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getPublisherCode() {
        return publisherCode;
    }

    public int getRewardNum() {
        return rewardNum;
    }

    public List<RewardUser> getRewardUsers() {
        return rewardUsers;
    }

    public int getSellType() {
        return sellType;
    }

    public String getSpeaker() {
        return speaker;
    }

    public int getStatus() {
        return status;
    }

    public int getTotalChapters() {
        return totalChapters;
    }

    public String getType() {
        return type;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setBookAuthor(String bookAuthor) {
        this.bookAuthor = bookAuthor;
    }

    public void setBookCoverUrl(String bookCoverUrl) {
        this.bookCoverUrl = bookCoverUrl;
    }

    public void setBookDescription(String bookDescription) {
        this.bookDescription = bookDescription;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setBookSize(long bookSize) {
        this.bookSize = bookSize;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setClickNum(int clickNum) {
        this.clickNum = clickNum;
    }

    public void setCommentsNum(long commentsNum) {
        this.commentsNum = commentsNum;
    }

    public void setDiscountInfo(String discountInfo) {
        this.discountInfo = discountInfo;
    }

    public void setFansNum(int fansNum) {
        this.fansNum = fansNum;
    }

    public void setFlowerNum(int flowerNum) {
        this.flowerNum = flowerNum;
    }

    public void setGuardAble(int guardAble) {
        this.guardAble = guardAble;
    }

    public void setGuardCount(String guardCount) {
        this.guardCount = guardCount;
    }

    public void setGuardPicUrl(String guardPicUrl) {
        this.guardPicUrl = guardPicUrl;
    }

    public void setHasVip(int hasVip) {
        this.hasVip = hasVip;
    }

    public void setIsFinished(int isFinished) {
        this.isFinished = isFinished;
    }

    public void setIsGuard(int isGuard) {
        this.isGuard = isGuard;
    }

    public void setIsLimitFree(int isLimitFree) {
        this.isLimitFree = isLimitFree;
    }

    public void setIsReward(int isReward) {
        this.isReward = isReward;
    }

    public void setLastChapterTitle(String lastChapterTitle) {
        this.lastChapterTitle = lastChapterTitle;
    }

    public void setLastChapterUpdateTime(long lastChapterUpdateTime) {
        this.lastChapterUpdateTime = lastChapterUpdateTime;
    }

    public void setLimitFreeEndTime(long limitFreeEndTime) {
        this.limitFreeEndTime = limitFreeEndTime;
    }

    public void setLimitFreeStartTime(long limitFreeStartTime) {
        this.limitFreeStartTime = limitFreeStartTime;
    }

    public void setMaxFreeChapter(int maxFreeChapter) {
        this.maxFreeChapter = maxFreeChapter;
    }

    public void setPriceInfo(String priceInfo) {
        this.priceInfo = priceInfo;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public void setPublisherCode(String publisherCode) {
        this.publisherCode = publisherCode;
    }

    public void setRewardNum(int rewardNum) {
        this.rewardNum = rewardNum;
    }

    public void setRewardUsers(List<RewardUser> rewardUsers) {
        this.rewardUsers = rewardUsers;
    }

    public void setSellType(int sellType) {
        this.sellType = sellType;
    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTotalChapters(int totalChapters) {
        this.totalChapters = totalChapters;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Declared without static, so each RewardUser is tied to an enclosing BookDetailResponse, and
     * Java code must create one as detail.new RewardUser().
     */
    public class RewardUser {
        private String userId;
        private String userPic;

        public String getUserId() {
            return userId;
        }

        public String getUserPic() {
            return userPic;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setUserPic(String userPic) {
            this.userPic = userPic;
        }
    }
}
