/*
 * Declares the callbacks through which results reach the reading screen: book and chapter-list
 * loading, adding guard books, chapter downloads, subscriptions, downloads after payment, chapter
 * error reports, thought comments and invite codes. A failure arrives as a RestError in the
 * matching error callback.
 */
package com.dorrezo.reader.ui.readV2;

import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.response.BaseResponse;
import com.dorrezo.reader.api.response.CommentListResponse;
import com.dorrezo.reader.api.response.OrderInfoResponse;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.ui.readV2.base.BaseView;

import java.util.List;

public interface BookEndPromotionView extends BaseView {

    void loadBookInfoAndChapterListSuccess(Book book);

    void loadBookInfoAndChapterListError(RestError restError);

    void addGuardBookSuccess(BaseResponse<Object> baseResponse);

    void addGuardBookError(RestError restError);

    void refreshChapterList(boolean onlyFillOrder);

    void downloadChapterSuccess(boolean saveInHistory,OrderInfoResponse order,List<Integer> chapters);

    void downloadSuccessAndRefreshPage(List<Integer> chapters);

    void downloadChapterError(boolean saveInHistory,RestError restError);

    void updateBookInfo(Book book, int lastChapterCount, int lastUpdateTime);

    void refreshChapterNeedShowOrder(int index);

    void refreshChapterSetPreReadingChapterIndex(int chapterIndex);

    void reportChapterContentSuccess(String chapterId);

    void subscribeSuccess(boolean downLoadNext, boolean isNextPage, List<Integer> bookIds);

    void subscribeError(boolean isPreLoading, boolean isNextPage, RestError restError, List<Integer> subChapters);

    void getThoughtCommentsSuccess(List<CommentListResponse> list,String from);

    void paySuccessDownloadChapterSuccess(boolean needDownL, boolean isLoadInitData, boolean isNextPage, OrderInfoResponse order, List<Integer> chapters);

    /**
     * Overloads downloadChapterError. This three-argument form and the two-argument form above are
     * separate methods, so every implementer must provide both, and the number of arguments at the
     * call picks which one runs.
     */
    void downloadChapterError(boolean isPreLoading, boolean isNextPage, RestError restError);

    void getBookInviteCodeSuccess(boolean isChapterPage, String bookId, boolean isComment);
}
