/*
 * Value holder with public, mutable fields that its only constructor fills; there are no getters
 * or setters.
 */
package com.dorrezo.reader.api.response;

public class ShelfSuggestResponse {
    public String bookAuthor;

    public String bookCoverUrl;

    public String bookDescription;

    public String bookId;

    public String bookName;

    public int percent;

    /**
     * Parameters arrive as bookId, bookName, bookAuthor, bookDescription, bookCoverUrl, percent,
     * an order that differs from the field list, so callers must follow this signature.
     */
    public ShelfSuggestResponse(String bookId, String bookName, String bookAuthor, String bookDescription, String bookCoverUrl, int percent) {
        this.bookAuthor = bookAuthor;
        this.bookCoverUrl = bookCoverUrl;
        this.bookDescription = bookDescription;
        this.bookId = bookId;
        this.bookName = bookName;
        this.percent = percent;
    }
}
