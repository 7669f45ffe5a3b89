/*
 * Callbacks the presenter uses to report results: loading start, fetched book detail, book with
 * chapter list, failures and purchased-chapter maps. All except the first two carry the caller's
 * requestId.
 */
package com.dorrezo.reader.audio.ui;

import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.response.BookDetailResponse;
import com.dorrezo.reader.api.response.ChapterResponse;
import com.dorrezo.reader.db.Book;

import java.util.HashMap;
import java.util.List;

interface AudioBookView {


    void showLoadingView();

    void audioBookDetailSuccess(BookDetailResponse result);

    /**
     * 书籍及章节目录数据，来自数据库或下载后
     */
    void audioBookInfoDBData(int requestId, boolean isLocal, Book book, List<ChapterResponse> list);

    void audioBookInfoUpdateError(int requestId, boolean isLocal, RestError e);

    void audioBookPurchasedChapterInfo(int requestId, boolean isSuccess, String bookId, HashMap<String, String> purchasedMap);
}
