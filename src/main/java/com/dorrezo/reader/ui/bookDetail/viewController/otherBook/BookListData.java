/*
 * Holds the books for a book section; the list starts empty, and setBooks may store null, which
 * SameAuthorViewController shows as a load failure.
 */
package com.dorrezo.reader.ui.bookDetail.viewController.otherBook;

import com.dorrezo.reader.api.response.BookResponse;

import java.util.ArrayList;
import java.util.List;

public class BookListData {
    private List<BookResponse> books=new ArrayList<>();

    public List<BookResponse> getBooks() {
        return books;
    }

    public void setBooks(List<BookResponse> books) {
        this.books = books;
    }
}
