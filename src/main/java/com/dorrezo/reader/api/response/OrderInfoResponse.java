/*
 * Holds the figures of one order reply as plain fields with getters and setters and no logic.
 * Every scalar, including balance, price, discountPrice, chaptersCount and words, is a String, so
 * any comparison or sum needs parsing by the caller, and a null or non-numeric value fails there
 * rather than here.
 */
package com.dorrezo.reader.api.response;

import java.util.List;

public class OrderInfoResponse {
    /**
     * A String rather than a boolean or int, so checks on it must compare text.
     */
    private String autoBuy;
    private String balance;
    private String bookId;
    /**
     * chapterIndexes and title are separate lists; nothing here checks that they have equal length
     * or matching order, and either may be null.
     */
    private List<String> chapterIndexes;
    private String chaptersCount;
    private String discountInfo;
    private String discountPrice;
    private String price;
    private String saleType;
    private List<String> title;
    private String words;

    public String getAutoBuy() {
        return autoBuy;
    }

    public String getBalance() {
        return balance;
    }

    public String getBookId() {
        return bookId;
    }

    public List<String> getChapterIndexes() {
        return chapterIndexes;
    }

    public String getChaptersCount() {
        return chaptersCount;
    }

    public String getDiscountInfo() {
        return discountInfo;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public String getPrice() {
        return price;
    }

    public String getSaleType() {
        return saleType;
    }

    public List<String> getTitle() {
        return title;
    }

    public String getWords() {
        return words;
    }

    public void setAutoBuy(String autoBuy) {
        this.autoBuy = autoBuy;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setChapterIndexes(List<String> chapterIndexes) {
        this.chapterIndexes = chapterIndexes;
    }

    public void setChaptersCount(String chaptersCount) {
        this.chaptersCount = chaptersCount;
    }

    public void setDiscountInfo(String discountInfo) {
        this.discountInfo = discountInfo;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setSaleType(String saleType) {
        this.saleType = saleType;
    }

    public void setTitle(List<String> title) {
        this.title = title;
    }

    public void setWords(String words) {
        this.words = words;
    }
}
