/*
 * Callbacks a presenter uses to hand the view the result or RestError of each profile request.
 */
package com.dorrezo.reader.ui.profile;

import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.response.BookResponse;
import com.dorrezo.reader.api.response.UserInfoResponse;

import java.util.List;

public interface ProfileView {
    /**
     * Called with the RestError when the author-book request fails.
     */
    void geAuthorBooksError(RestError err);

    void getAuthorBooksSuccess(List<BookResponse> bookResponses);

    void getUserInfoError(RestError err);

    void getUserInfoSuccess(UserInfoResponse userInfoResponse);
}
