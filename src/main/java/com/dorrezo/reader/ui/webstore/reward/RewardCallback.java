/*
 * Callback contract through which reward-related operations report back to the UI. Reward, flower
 * sending, chapter-list download and cloud add each have a success and an error method, and
 * showToast carries messages. Success methods receive the server response, the book id, or the
 * added Book.
 */
package com.dorrezo.reader.ui.webstore.reward;

import com.dorrezo.reader.api.response.BaseResponse;
import com.dorrezo.reader.api.response.RewardFlowerSuccessResponse;
import com.dorrezo.reader.db.Book;

public interface RewardCallback {

    void showToast(String msg);

    void rewardSuccess(BaseResponse<RewardFlowerSuccessResponse> result);

    void sendFlowersSuccess(BaseResponse<RewardFlowerSuccessResponse> result);

    void rewardError();

    void sendFlowersError();

    void downChapterListSuccess(String bookId);

    void downChapterListError(String bookId);

    void cloudAddSuccess(Book book);

    void cloudAddError();
}
