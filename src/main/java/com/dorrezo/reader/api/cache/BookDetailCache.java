/*
 * Holds what the book detail page needs to redraw from cache: the detail response, comment lists,
 * recommended books and same-author books. ApiCache writes a whole instance as JSON with Gson and
 * reads it back. The lists start empty, so a fresh instance serializes them as empty arrays. The
 * setters replace the list reference, so after setting null the matching getter returns null.
 */
package com.dorrezo.reader.api.cache;

import com.dorrezo.reader.api.response.BookDetailResponse;
import com.dorrezo.reader.api.response.BookResponse;
import com.dorrezo.reader.api.response.CommentListResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 书籍详情缓存数据类
 */

public class BookDetailCache {
    private BookDetailResponse bookDetailResponse;
    private List<CommentListResponse> commentListResponses = new ArrayList<>();
    private List<BookResponse> recommendBooks = new ArrayList<>();
    private List<BookResponse> sameAuthorBooks = new ArrayList<>();

    public BookDetailResponse getBookDetailResponse() {
        return bookDetailResponse;
    }

    public List<CommentListResponse> getCommentListResponses() {
        return commentListResponses;
    }

    public List<BookResponse> getRecommendBooks() {
        return recommendBooks;
    }

    public List<BookResponse> getSameAuthorBooks() {
        return sameAuthorBooks;
    }

    public void setBookDetailResponse(BookDetailResponse bookDetailResponse) {
        this.bookDetailResponse = bookDetailResponse;
    }

    public void setCommentListResponses(List<CommentListResponse> commentListResponses) {
        this.commentListResponses = commentListResponses;
    }

    public void setRecommendBooks(List<BookResponse> recommendBooks) {
        this.recommendBooks = recommendBooks;
    }

    public void setSameAuthorBooks(List<BookResponse> sameAuthorBooks) {
        this.sameAuthorBooks = sameAuthorBooks;
    }
}
