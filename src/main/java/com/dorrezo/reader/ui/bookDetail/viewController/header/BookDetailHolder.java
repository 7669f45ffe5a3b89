/*
 * Holds one BookDetailResponse through a plain getter and setter, so code that shares the holder
 * sees the same detail object.
 */
package com.dorrezo.reader.ui.bookDetail.viewController.header;

import com.dorrezo.reader.api.response.BookDetailResponse;

public class BookDetailHolder {
    private BookDetailResponse bookDetail;

    public BookDetailResponse getBookDetail() {
        return bookDetail;
    }

    public void setBookDetail(BookDetailResponse bookDetail) {
        this.bookDetail = bookDetail;
    }
}
