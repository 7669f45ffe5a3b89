/*
 * Callback contract for BookActionPresenter. It receives the outcome of shelf-add, guard, reward,
 * flower-sending and book-info requests, plus showError with the code and message of a failed
 * request.
 */
package com.dorrezo.reader.ui.webstore;

import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.response.BaseResponse;
import com.dorrezo.reader.api.response.RewardFlowerSuccessResponse;
import com.dorrezo.reader.db.Book;

interface BookActionCallback {
    void addGuardBookError(RestError error);
    void onGuardAdded(final BaseResponse<Object> baseResponse, final String guardBookId);
    void rewardError();
    void rewardSuccess(BaseResponse<RewardFlowerSuccessResponse> success);
    void onFlowersSent(BaseResponse<RewardFlowerSuccessResponse> success);
    void sendFlowersError();
    void showError(int code, String msg);
    void onBookInfoLoaded(Book book);
    void onBookAddingToShelf(Book book);
}
