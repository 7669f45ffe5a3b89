/*
 * Carries out the web store fragment's book requests and calls back into BookStoreWebFragment:
 * cloud shelf add, chapter-zip download, opening a book, showing details, rewards and flowers.
 * Unlike BookActionPresenter, it keeps no subscriber fields. Each call subscribes a fresh
 * anonymous subscriber, so overlapping calls all deliver and none can be cancelled from here.
 * Every callback checks the fragment for null first. Most requests use the injected apiService;
 * downloadChapter alone uses ApiServiceManager.getInstance().
 */
package com.dorrezo.reader.ui.webstore;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.response.BaseResponse;
import com.dorrezo.reader.api.response.DownloadFileResponse;
import com.dorrezo.reader.api.response.RewardFlowerSuccessResponse;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.rx.ReaderSubscriber;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.utils.BookAccessUtils;
import com.dorrezo.reader.utils.StoragePaths;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.utils.ZipUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class BookStoreWebPresenter {

    /**
     * Public and nullable; the subscribers skip their callbacks when it is null.
     */
    public BookStoreWebFragment fragment;
    public ApiServiceManager apiService;

    public BookStoreWebPresenter(BookStoreWebFragment fragment
            , ApiServiceManager apiService) {
        this.fragment = fragment;
        this.apiService = apiService;
    }

    /**
     * Adds an already loaded book to the cloud shelf, with no local lookup and no sync-status
     * update.
     */
    public void addToShelf(final Book book) {
        HashMap<String, Object> bookidMap = new HashMap<>();
        bookidMap.put("bookIds", new String[]{book.getBookId()});
        apiService.cloudAdd(bookidMap)
                .subscribe(new ReaderSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean o) {
                        if (fragment == null) return;
                        fragment.addToCollection(book);
                    }

                    @Override
                    public void onError(RestError error) {

                        super.onError(error);
                        if (fragment == null) return;
                        // A failed add is reported through onNothing rather than with an error
                        // message.
                        fragment.onNothing();
                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }

    /**
     * Downloads the book's chapter archive, drops the cached chapter list and unzips into booksDir
     * + userId + separator + bookId; a successful unzip opens the reader. Responses with a nonzero
     * code produce no callback.
     */
    public void downloadChapter(final String bookId) {
        HashMap<String, Object> bookMap = new HashMap<>();
        bookMap.put("bookId", bookId);
        ApiServiceManager.getInstance().downloadChapterZip(bookMap).subscribe(new ReaderSubscriber<DownloadFileResponse>() {
            @Override
            public void onNext(DownloadFileResponse downloadFileResponse) {
                if (downloadFileResponse.getCode() == 0) {
                    downloadFileResponse.getFile();
                    // Cleared before unzipping so no cached list for this book sits alongside the
                    // new files.
                    ChapterCache.getInstance().removeChaptersList(bookId);
                    // For user 42 and book b7 the target is booksDir + "42" + File.separator +
                    // "b7"; no separator is inserted after booksDir.
                    if (ZipUtils.unzip(downloadFileResponse.getFile(), StoragePaths.booksDir + UserSessionUtils.getUserId() + File.separator + bookId)) {
                        if (fragment == null) return;
                        fragment.openReadPageByUrl(bookId);
                    } else {
                        if (fragment == null) return;
                        fragment.onPageTitleChanged("下载目录失败");
                    }
                    // The archive is deleted after unzipping, whether the unzip worked or not, as
                    // long as the fragment is attached.
                    downloadFileResponse.getFile().delete();//解压后删除目录文件
                }
            }

            @Override
            public void onError(RestError error) {
                super.onError(error);
                if (fragment == null) return;
                fragment.onPageTitleChanged("下载目录失败");
            }

            @Override
            public void onCompleted() {
            }
        });
    }

    /**
     * Opens a book. A recent stored copy goes straight to onBookCollected with no network call;
     * otherwise the server's book info is used, and a failure shows a link error.
     */
    public void openBook(final String bookId) {

        HashMap<String, Object> bookMap = new HashMap<>();
        bookMap.put("bookId", bookId);

        List<Book> books = Book.queryByBookId(bookId);
        if (!books.isEmpty() && BookAccessUtils.isRecent(books.get(0).getInsertTime())) {
            if (fragment == null) return;
            fragment.onBookCollected(books.get(0));
            return;
        }

        apiService.bookInfo(bookMap)
                .subscribe(new ReaderSubscriber<Book>() {
                    @Override
                    public void onNext(Book b) {
                        if (fragment == null) return;
                        fragment.onBookCollected(b);
                    }

                    @Override
                    public void onError(RestError error) {
                        super.onError(error);
                        if (fragment == null) return;
                        fragment.showLinkError();
                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }

    /**
     * Same lookup as openBook, but results go to onBookItemClick and a failure goes to
     * showFetchBookFailed.
     */
    public void showBookDetail(final String bookId) {

        final HashMap<String, Object> bookMap = new HashMap<>();
        bookMap.put("bookId", bookId);

        List<Book> books = Book.queryByBookId(bookId);
        if (!books.isEmpty() && BookAccessUtils.isRecent(books.get(0).getInsertTime())) {
            // A null fragment returns here as well, so no request is made.
            if (fragment == null) return;
            fragment.onBookItemClick(books.get(0));
            return;
        }

        apiService.bookInfo(bookMap)
                .subscribe(new ReaderSubscriber<Book>() {
                    @Override
                    public void onNext(Book b) {
                        if (fragment == null) return;
                        fragment.onBookItemClick(b);
                    }

                    @Override
                    public void onError(RestError error) {
                        super.onError(error);
                        if (fragment == null) return;
                        fragment.showFetchBookFailed();
                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }

    /**
     * Builds the same request map as BookActionPresenter.reward2, with activityId sent as giftId.
     * Errors toast the server message and then call rewardError.
     */
    public void reward(String bookId, String songNumStr, String flowerNumStr, String activityId) {
        HashMap<String, Object> bookMap = new HashMap<>();
        bookMap.put("bookId", bookId);
        bookMap.put("num", songNumStr);
        bookMap.put("quantity", flowerNumStr);
        bookMap.put("giftId", activityId);
        apiService.reward(bookMap)
                .subscribe(new ReaderSubscriber<BaseResponse<RewardFlowerSuccessResponse>>() {
                    @Override
                    public void onNext(BaseResponse<RewardFlowerSuccessResponse> o) {
                        if (fragment == null) return;
                        fragment.rewardSuccess(o);
                    }

                    @Override
                    public void onError(RestError error) {
                        super.onError(error);
                        String message = error.getMsg();
                        if (fragment == null) return;
                        fragment.showToast(message);
                        fragment.rewardError();
                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }

    /**
     * Success is routed to onRewardFlowerSuccess; failure toasts the server message and then calls
     * sendFlowersError.
     */
    public void sendFlowers(String bookId, String flowerNumStr) {
        HashMap<String, Object> bookMap = new HashMap<>();
        bookMap.put("bookId", bookId);
        bookMap.put("num", flowerNumStr);

        apiService.sendFlowers(bookMap)
                .subscribe(new ReaderSubscriber<BaseResponse<RewardFlowerSuccessResponse>>() {
                    @Override
                    public void onNext(BaseResponse<RewardFlowerSuccessResponse> o) {
                        if (fragment == null) return;
                        fragment.onRewardFlowerSuccess(o);
                    }

                    @Override
                    public void onError(RestError error) {
                        super.onError(error);
                        String message = error.getMsg();
                        if (fragment == null) return;
                        fragment.showToast(message);
                        fragment.sendFlowersError();
                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }
}
