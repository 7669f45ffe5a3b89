/*
 * Declares the results of the book detail requests: each request has a success method receiving
 * the parsed data and an error method receiving a RestError.
 */
package com.dorrezo.reader.ui.bookDetail;

import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.response.BaseResponse;
import com.dorrezo.reader.api.response.BookDetailResponse;
import com.dorrezo.reader.api.response.BookResponse;
import com.dorrezo.reader.api.response.CommentListResponse;

import java.util.List;

public interface BookDetailCallback {

    /**
     * Receives the whole add-guard-book response, whose data is typed as Object.
     */
    void addGuardBookSuccess(BaseResponse<Object> response);

    void addGuardBookError(RestError e);

    void getBookDetailSuccess(BookDetailResponse book);

    void getBookDetailError(RestError e);

    void getSameAuthorSuccess(List<BookResponse> sameAuthorResponses);

    void getSameAuthorError(RestError e);

    void getRecommendBooksSuccess(List<BookResponse> bookResponses);

    void getRecommendBooksError(RestError e);

    void getCommentListSuccess(List<CommentListResponse> commentListResponses);

    void getCommentListError(RestError e);

    /**
     * Passes the praised comment's id.
     */
    void praiseCommentSuccess(String commentId);

    void praiseCommentError(RestError e);

}
