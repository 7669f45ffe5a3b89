/*
 * Holds one book record as a required id plus many nullable String and Long fields, implemented
 * through Book's accessors. equals and hashCode both cover every field in the same declaration
 * order, and the other side is read through Book's getters, so two records match only if every
 * field matches. toString prints all the fields under the label Book.
 */
package com.dorrezo.reader.db;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Immutable Book value. All fields are final and of immutable types (String, Long) and are set
 * once in the constructor. Only bookId is mandatory. The constructor is package-private, so
 * instances come only from code in com.dorrezo.reader.db.
 */
final class BookValue extends Book {

    /**
     * The only field rejected when null; equals and hashCode dereference it directly, relying on
     * the constructor's guard.
     */
    private final String bookId;
    private final String name;
    private final String author;
    private final String coverUrl;
    private final String description;
    private final String publisher;
    private final String fileFormat;
    /**
     * Long fields keep null distinct from any number, including 0, and equals treats null as
     * matching only null. Nothing here restricts the values of flag-like fields such as isReward
     * to 0 or 1.
     */
    private final Long isReward;
    private final Long isFinished;
    private final Long isLimitFree;
    /**
     * Kept exactly as supplied; no ordering between the start and end times is checked.
     */
    private final Long limitFreeStartTime;
    private final Long limitFreeEndTime;
    private final Long maxFreeChapter;
    private final Long totalChapters;
    private final Long status;
    private final Long updateDate;
    private final Long insertTime;
    private final String lastChapterTitle;
    private final String publisherCode;
    private final Long commentsNum;
    private final String type;
    private final String player;
    private final String desUrl;
    private final Long lastChapterUpdateTime;
    private final Long bookSize;
    private final String className;
    private final Long hasVip;
    private final Long sellType;
    private final Long isShowAd;

    /**
     * Parameters follow the field declaration order exactly. Because almost all of them are String
     * or Long, swapping two neighbouring arguments of the same type still compiles and silently
     * puts values in the wrong fields.
     */
    BookValue(
            String bookId,
            @Nullable String name, @Nullable String author,
            @Nullable String coverUrl, @Nullable String description,
            @Nullable String publisher, @Nullable String fileFormat,
            @Nullable Long isReward, @Nullable Long isFinished,
            @Nullable Long isLimitFree, @Nullable Long limitFreeStartTime,
            @Nullable Long limitFreeEndTime, @Nullable Long maxFreeChapter,
            @Nullable Long totalChapters, @Nullable Long status,
            @Nullable Long updateDate, @Nullable Long insertTime,
            @Nullable String lastChapterTitle, @Nullable String publisherCode,
            @Nullable Long commentsNum, @Nullable String type,
            @Nullable String player, @Nullable String desUrl,
            @Nullable Long lastChapterUpdateTime, @Nullable Long bookSize,
            @Nullable String className, @Nullable Long hasVip,
            @Nullable Long sellType, @Nullable Long isShowAd) {
        // Fails at construction so no record can exist without an id; every other argument may be
        // null and is stored as given.
        if (bookId == null) {
            throw new NullPointerException("Null bookId");
        }
        this.bookId = bookId;
        this.name = name;
        this.author = author;
        this.coverUrl = coverUrl;
        this.description = description;
        this.publisher = publisher;
        this.fileFormat = fileFormat;
        this.isReward = isReward;
        this.isFinished = isFinished;
        this.isLimitFree = isLimitFree;
        this.limitFreeStartTime = limitFreeStartTime;
        this.limitFreeEndTime = limitFreeEndTime;
        this.maxFreeChapter = maxFreeChapter;
        this.totalChapters = totalChapters;
        this.status = status;
        this.updateDate = updateDate;
        this.insertTime = insertTime;
        this.lastChapterTitle = lastChapterTitle;
        this.publisherCode = publisherCode;
        this.commentsNum = commentsNum;
        this.type = type;
        this.player = player;
        this.desUrl = desUrl;
        this.lastChapterUpdateTime = lastChapterUpdateTime;
        this.bookSize = bookSize;
        this.className = className;
        this.hasVip = hasVip;
        this.sellType = sellType;
        this.isShowAd = isShowAd;
    }

    /**
     * Getters return the stored references directly; the values are immutable Strings and Longs,
     * so callers cannot change this object through them.
     */
    @Nullable
    @Override
    public Long getLastChapterUpdateTime() {
        return lastChapterUpdateTime;
    }

    @Nullable
    @Override
    public Long getCommentsNum() {
        return commentsNum;
    }

    @NonNull
    @Override
    public String getBookId() {
        // Non-null is guaranteed by the constructor check, unlike every other getter here.
        return bookId;
    }

    @Nullable
    @Override
    public Long getStatus() {
        return status;
    }

    @Nullable
    @Override
    public Long getLimitFreeStartTime() {
        return limitFreeStartTime;
    }

    @Nullable
    @Override
    public String getDesUrl() {
        return desUrl;
    }

    @Nullable
    @Override
    public Long getTotalChapters() {
        return totalChapters;
    }

    @Nullable
    @Override
    public Long getSellType() {
        return sellType;
    }

    @Nullable
    @Override
    public Long getIsFinished() {
        return isFinished;
    }

    @Nullable
    @Override
    public String getDescription() {
        return description;
    }

    @Nullable
    @Override
    public String getPublisherCode() {
        return publisherCode;
    }

    @Nullable
    @Override
    public String getLastChapterTitle() {
        return lastChapterTitle;
    }

    @Nullable
    @Override
    public Long getIsReward() {
        return isReward;
    }

    @Nullable
    @Override
    public String getAuthor() {
        return author;
    }

    @Nullable
    @Override
    public Long getMaxFreeChapter() {
        return maxFreeChapter;
    }

    @Nullable
    @Override
    public Long getIsLimitFree() {
        return isLimitFree;
    }

    @Nullable
    @Override
    public Long getIsShowAd() {
        return isShowAd;
    }

    @Nullable
    @Override
    public Long getHasVip() {
        return hasVip;
    }

    @Nullable
    @Override
    public Long getLimitFreeEndTime() {
        return limitFreeEndTime;
    }

    @Nullable
    @Override
    public String getCoverUrl() {
        return coverUrl;
    }

    @Nullable
    @Override
    public Long getBookSize() {
        return bookSize;
    }

    @Nullable
    @Override
    public String getPublisher() {
        return publisher;
    }

    @Nullable
    @Override
    public String getClassName() {
        return className;
    }

    @Nullable
    @Override
    public String getFileFormat() {
        return fileFormat;
    }

    @Nullable
    @Override
    public Long getInsertTime() {
        return insertTime;
    }

    @Nullable
    @Override
    public Long getUpdateDate() {
        return updateDate;
    }

    @Nullable
    @Override
    public String getPlayer() {
        return player;
    }

    /**
     * Accepts any Book, not only BookValue, and compares through the other object's accessors. A
     * different Book implementation with the same values is equal from this side; whether it
     * agrees from its side depends on that class's own equals.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false without a separate check.
        if (o instanceof Book) {
            Book that = (Book) o;
            // Each nullable field matches when both are null or when equals holds. Long.equals
            // needs a Long of the same value, so 5L matches 5L but not a null.
            return this.bookId.equals(that.getBookId())
                    && (this.name == null ? that.name() == null
                    : this.name.equals(that.name()))
                    && (this.author == null ? that.getAuthor() == null
                    : this.author.equals(that.getAuthor()))
                    && (this.coverUrl == null ? that.getCoverUrl() == null
                    : this.coverUrl.equals(that.getCoverUrl()))
                    && (this.description == null ? that.getDescription() == null
                    : this.description.equals(that.getDescription()))
                    && (this.publisher == null ? that.getPublisher() == null
                    : this.publisher.equals(that.getPublisher()))
                    && (this.fileFormat == null ? that.getFileFormat() == null
                    : this.fileFormat.equals(that.getFileFormat()))
                    && (this.isReward == null ? that.getIsReward() == null
                    : this.isReward.equals(that.getIsReward()))
                    && (this.isFinished == null ? that.getIsFinished() == null
                    : this.isFinished.equals(that.getIsFinished()))
                    && (this.isLimitFree == null ? that.getIsLimitFree() == null
                    : this.isLimitFree.equals(that.getIsLimitFree()))
                    && (this.limitFreeStartTime == null ? that.getLimitFreeStartTime() == null
                    : this.limitFreeStartTime.equals(that.getLimitFreeStartTime()))
                    && (this.limitFreeEndTime == null ? that.getLimitFreeEndTime() == null
                    : this.limitFreeEndTime.equals(that.getLimitFreeEndTime()))
                    && (this.maxFreeChapter == null ? that.getMaxFreeChapter() == null
                    : this.maxFreeChapter.equals(that.getMaxFreeChapter()))
                    && (this.totalChapters == null ? that.getTotalChapters() == null
                    : this.totalChapters.equals(that.getTotalChapters()))
                    && (this.status == null ? that.getStatus() == null
                    : this.status.equals(that.getStatus()))
                    && (this.updateDate == null ? that.getUpdateDate() == null
                    : this.updateDate.equals(that.getUpdateDate()))
                    && (this.insertTime == null ? that.getInsertTime() == null
                    : this.insertTime.equals(that.getInsertTime()))
                    && (this.lastChapterTitle == null ? that.getLastChapterTitle() == null
                    : this.lastChapterTitle.equals(that.getLastChapterTitle()))
                    && (this.publisherCode == null ? that.getPublisherCode() == null
                    : this.publisherCode.equals(that.getPublisherCode()))
                    && (this.commentsNum == null ? that.getCommentsNum() == null
                    : this.commentsNum.equals(that.getCommentsNum()))
                    && (this.type == null ? that.type() == null
                    : this.type.equals(that.type()))
                    && (this.player == null ? that.getPlayer() == null
                    : this.player.equals(that.getPlayer()))
                    && (this.desUrl == null ? that.getDesUrl() == null
                    : this.desUrl.equals(that.getDesUrl()))
                    && (this.lastChapterUpdateTime == null ? that.getLastChapterUpdateTime() == null
                    : this.lastChapterUpdateTime.equals(that.getLastChapterUpdateTime()))
                    && (this.bookSize == null ? that.getBookSize() == null
                    : this.bookSize.equals(that.getBookSize()))
                    && (this.className == null ? that.getClassName() == null
                    : this.className.equals(that.getClassName()))
                    && (this.hasVip == null ? that.getHasVip() == null
                    : this.hasVip.equals(that.getHasVip()))
                    && (this.sellType == null ? that.getSellType() == null
                    : this.sellType.equals(that.getSellType()))
                    && (this.isShowAd == null ? that.getIsShowAd() == null
                    : this.isShowAd.equals(that.getIsShowAd()));
        }
        return false;
    }

    /**
     * Starts at 1, then for each field multiplies by 1000003 and XORs in the field's hash, with
     * null counting as 0; int overflow wraps silently, which is harmless here. For bookId "1"
     * (hash 49) the first step gives 1000003 ^ 49 = 1000050. Because the fields are mixed in
     * order, swapping two fields' values changes the result. Objects that equals calls equal
     * produce the same hash, since both methods cover the same fields.
     */
    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        // No null branch is needed, because the constructor rejects a null bookId.
        h ^= this.bookId.hashCode();
        h *= 1000003;
        h ^= (name == null) ? 0 : this.name.hashCode();
        h *= 1000003;
        h ^= (author == null) ? 0 : this.author.hashCode();
        h *= 1000003;
        h ^= (coverUrl == null) ? 0 : this.coverUrl.hashCode();
        h *= 1000003;
        h ^= (description == null) ? 0 : this.description.hashCode();
        h *= 1000003;
        h ^= (publisher == null) ? 0 : this.publisher.hashCode();
        h *= 1000003;
        h ^= (fileFormat == null) ? 0 : this.fileFormat.hashCode();
        h *= 1000003;
        h ^= (isReward == null) ? 0 : this.isReward.hashCode();
        h *= 1000003;
        h ^= (isFinished == null) ? 0 : this.isFinished.hashCode();
        h *= 1000003;
        h ^= (isLimitFree == null) ? 0 : this.isLimitFree.hashCode();
        h *= 1000003;
        h ^= (limitFreeStartTime == null) ? 0 : this.limitFreeStartTime.hashCode();
        h *= 1000003;
        h ^= (limitFreeEndTime == null) ? 0 : this.limitFreeEndTime.hashCode();
        h *= 1000003;
        h ^= (maxFreeChapter == null) ? 0 : this.maxFreeChapter.hashCode();
        h *= 1000003;
        h ^= (totalChapters == null) ? 0 : this.totalChapters.hashCode();
        h *= 1000003;
        h ^= (status == null) ? 0 : this.status.hashCode();
        h *= 1000003;
        h ^= (updateDate == null) ? 0 : this.updateDate.hashCode();
        h *= 1000003;
        h ^= (insertTime == null) ? 0 : this.insertTime.hashCode();
        h *= 1000003;
        h ^= (lastChapterTitle == null) ? 0 : this.lastChapterTitle.hashCode();
        h *= 1000003;
        h ^= (publisherCode == null) ? 0 : this.publisherCode.hashCode();
        h *= 1000003;
        h ^= (commentsNum == null) ? 0 : this.commentsNum.hashCode();
        h *= 1000003;
        h ^= (type == null) ? 0 : this.type.hashCode();
        h *= 1000003;
        h ^= (player == null) ? 0 : this.player.hashCode();
        h *= 1000003;
        h ^= (desUrl == null) ? 0 : this.desUrl.hashCode();
        h *= 1000003;
        h ^= (lastChapterUpdateTime == null) ? 0 : this.lastChapterUpdateTime.hashCode();
        h *= 1000003;
        h ^= (bookSize == null) ? 0 : this.bookSize.hashCode();
        h *= 1000003;
        h ^= (className == null) ? 0 : this.className.hashCode();
        h *= 1000003;
        h ^= (hasVip == null) ? 0 : this.hasVip.hashCode();
        h *= 1000003;
        h ^= (sellType == null) ? 0 : this.sellType.hashCode();
        h *= 1000003;
        h ^= (isShowAd == null) ? 0 : this.isShowAd.hashCode();
        return h;
    }

    /**
     * name and type use accessor names without the get prefix, and equals calls them that way on
     * the other Book.
     */
    @Nullable
    @Override
    public String name() {
        return name;
    }

    @Nullable
    @Override
    public String type() {
        return type;
    }

    @Override
    public String toString() {
        // Prints each field as name=value, with nulls shown as the text null, for example
        // "Book{bookId=1, name=null, …}". The label is Book rather than the runtime class name.
        return "Book{"
                + "bookId=" + bookId + ", "
                + "name=" + name + ", "
                + "author=" + author + ", "
                + "coverUrl=" + coverUrl + ", "
                + "description=" + description + ", "
                + "publisher=" + publisher + ", "
                + "fileFormat=" + fileFormat + ", "
                + "isReward=" + isReward + ", "
                + "isFinished=" + isFinished + ", "
                + "isLimitFree=" + isLimitFree + ", "
                + "limitFreeStartTime=" + limitFreeStartTime + ", "
                + "limitFreeEndTime=" + limitFreeEndTime + ", "
                + "maxFreeChapter=" + maxFreeChapter + ", "
                + "totalChapters=" + totalChapters + ", "
                + "status=" + status + ", "
                + "updateDate=" + updateDate + ", "
                + "insertTime=" + insertTime + ", "
                + "lastChapterTitle=" + lastChapterTitle + ", "
                + "publisherCode=" + publisherCode + ", "
                + "commentsNum=" + commentsNum + ", "
                + "type=" + type + ", "
                + "player=" + player + ", "
                + "desUrl=" + desUrl + ", "
                + "lastChapterUpdateTime=" + lastChapterUpdateTime + ", "
                + "bookSize=" + bookSize + ", "
                + "className=" + className + ", "
                + "hasVip=" + hasVip + ", "
                + "sellType=" + sellType + ", "
                + "isShowAd=" + isShowAd
                + "}";
    }

}
