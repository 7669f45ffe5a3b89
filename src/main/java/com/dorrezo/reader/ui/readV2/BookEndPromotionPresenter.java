/*
 * Declares what a presenter for BookEndPromotionView must do: load book details and chapter lists,
 * order, subscribe to and pay for chapters, download chapters, report chapter errors and feedback,
 * load comments and guard information, and upload read time. The interface holds no state or
 * logic; each implementation decides how every call reaches the view.
 */
package com.dorrezo.reader.ui.readV2;

import com.dorrezo.reader.ui.readV2.base.BasePresenter;

import java.util.List;

/**
 * BasePresenter's type argument ties every implementation to BookEndPromotionView.
 */
public interface BookEndPromotionPresenter extends BasePresenter<BookEndPromotionView> {

    void loadAd(String bookId);

    void addGuardBook(String bookId);

    void redownloadChapters(String bookId, List<Integer> bookIds);

    void loadReadConfig();

    void submitChapterFeedback(String chapterId,String chapter_price,String pay_type,String chapter_type);

    void loadBookInfoAndChapterList(String bookId);

    void refreshPage();

    void preOrderChapters(boolean allSubscribe, boolean isNextChapter, String chapterId, List<Integer> chapterIds);

    void reportChapterError(String bookId, String chapterId, String errorTypeId, String errorTypeName);

    void loadThoughtComments(String bookId, String chapterIndex);

    void downloadChapter(boolean downloadNext, String currentChapterId, List<Integer> chapterIds);

    void downloadAfterPay(boolean needDownL, boolean isLoadInitData, boolean isNextPage, String bookId, List<Integer> chapterIds);

    void loadGuardInfo(String bookId);

    void subscribeChapters(boolean cosel, boolean needDownL, String bookId, List<Integer> bookIds,String payPrice);

    void loadBookInfo(String bookId);

    void uploadReadTime(boolean onlyFillOrder);

    void loadBookInviteCode(boolean downloadNext, String currentChapterId, boolean isNextPage);

    void downEnableChapter(String bookId, String[] chapterIds);
}
