/*
 * Holds the summary of one book as plain fields with getters and setters, a smaller set than
 * BookDetailResponse. Int fields read 0 and string fields read null when their key is absent.
 */
package com.dorrezo.reader.api.response;

public class TeenModeBookResponse {
    private String bookAuthor;
    private String bookCoverUrl;
    private String bookDescription;
    private String bookId;
    private String bookName;
    /**
     * An int here, while BookDetailResponse keeps bookSize as a long, so a size above 2147483647
     * fits there but cannot be held in this field.
     */
    private int bookSize;
    private String className;
    /**
     * An int flag rather than a boolean; this class gives its values no meaning, and an absent key
     * leaves it 0.
     */
    private int isFinished;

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

    public int getBookSize() {
        return bookSize;
    }

    public String getClassName() {
        return className;
    }

    public int getIsFinished() {
        return isFinished;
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

    public void setBookSize(int bookSize) {
        this.bookSize = bookSize;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setIsFinished(int isFinished) {
        this.isFinished = isFinished;
    }
}
