/*
 * Lists the book detail screen's data loaders and actions, plus showBookDetail for display and
 * detachView for teardown.
 */
package com.dorrezo.reader.ui.bookDetail;

import com.dorrezo.reader.api.response.BookDetailResponse;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.rx.ReaderSubscriber;

public interface BookDetailView {
    /**
     * The only loader that takes a caller-supplied subscriber, which receives the Book.
     */
    void getBookInfo(String bookId, ReaderSubscriber<Book> readerSubscriber);

    void getBookDetail(String bookId);

    void addGuardBook(String bookId);

    void getSameAuthor(String bookId, String author);

    void getRecommendBooks(String bookId);

    void getCommentList(String bookId);

    void praiseComment(String commentId, String bookId);

    void showBookDetail(BookDetailResponse bookDetailResponse);

    /** Cancels the running requests and lets go of the screen. */
    void detachView();

}
