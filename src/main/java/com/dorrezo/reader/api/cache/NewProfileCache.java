/*
 * Profile page snapshot of user info plus two book lists, saved and loaded by ApiCache under a
 * hashed user id. The lists start empty, and the setters replace the references rather than
 * copying them.
 */
package com.dorrezo.reader.api.cache;

import com.dorrezo.reader.api.response.BookResponse;
import com.dorrezo.reader.api.response.UserInfoResponse;

import java.util.ArrayList;
import java.util.List;

public class NewProfileCache {
    private UserInfoResponse userInfoResponse;
    private List<BookResponse> authorBooks = new ArrayList<>();

    private List<BookResponse> bookLists = new ArrayList<>();

    public List<BookResponse> getAuthorBooks() {
        return authorBooks;
    }

    public List<BookResponse> getBookLists() {
        return bookLists;
    }

    public UserInfoResponse getUserInfoResponse() {
        return userInfoResponse;
    }

    public void setAuthorBooks(List<BookResponse> authorBooks) {
        this.authorBooks = authorBooks;
    }

    public void setBookLists(List<BookResponse> bookLists) {
        this.bookLists = bookLists;
    }

    public void setUserInfoResponse(UserInfoResponse userInfoResponse) {
        this.userInfoResponse = userInfoResponse;
    }
}
