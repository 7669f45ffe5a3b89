package com.dorrezo.reader.ui.readV2;

import com.dorrezo.reader.ui.readV2.base.BasePresenter;

import java.util.List;

/**
 * Bound to BookEndPromotionView through the BasePresenter type parameter. Several calls here have
 * matching callbacks there, such as addGuardBook with addGuardBookSuccess and addGuardBookError.
 */
public interface BookEndPromotionPresenter extends BasePresenter<BookEndPromotionView> {

    void loadBookInfo(String bookId);

    void addGuardBook(String bookId);

    void downloadChapters3(String bookId, List<Integer> bookIds);

    void reloadChapters();

    /**
     * All four arguments, price included, are passed as strings.
     */
    void payBook(String chapterId,String chapter_price,String pay_type,String chapter_type);

    void loadChapterOrder(String bookId);

    void refreshPage();

    void subscribeChapters(boolean allSubscribe, boolean isNextChapter, String chapterId, List<Integer> chapterIds);

    void reportChapterContent2(String bookId, String chapterId, String errorTypeId, String errorTypeName);

    void getBookInviteCode2(boolean isChapterPage, String bookId, String bookName);

    void downloadSelectedChapters(boolean downloadNext, String currentChapterId, List<Integer> chapterIds);

    void payAndDownloadChapters(boolean needDownL, boolean isLoadInitData, boolean isNextPage, String bookId, List<Integer> chapterIds);

    void loadThoughtComments(String bookId);

    /**
     * payPrice is a string, like chapter_price in payBook.
     */
    void payChapterDownloads(boolean cosel, boolean needDownL, String bookId, List<Integer> bookIds,String payPrice);

    void loadChapterRange(String bookId);

    void refreshChapterOrder(boolean onlyFillOrder);

    void checkBookInviteCode(boolean downloadNext, String currentChapterId, boolean isNextPage);

    void downloadChapterNames(String bookId, String[] chapterIds);
}
