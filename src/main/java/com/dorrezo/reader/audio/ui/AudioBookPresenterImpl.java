/*
 * Drives the audio book screen by choosing between stored data and network downloads, and reports
 * each outcome to the AudioBookView given at construction. loadBookInfo first shows any book
 * already saved in the database. It then decides from connectivity, and from whether the
 * chapter-list file exists, whether downloadBook must run. downloadBook chains a book-detail
 * request into a chapter zip download, saving the book and unpacking the chapters before it
 * reports. Each request kind keeps its Subscription in a field and cancels the previous one before
 * starting, so a superseded request of that kind stops delivering results.
 */
package com.dorrezo.reader.audio.ui;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.response.BookDetailResponse;
import com.dorrezo.reader.api.response.ChapterResponse;
import com.dorrezo.reader.api.response.DownloadFileResponse;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.rx.ReaderSubscriber;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.utils.BookAccessUtils;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.StoragePaths;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.utils.ZipUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.functions.Func1;

public class AudioBookPresenterImpl implements AudioBookPresenter {

    private AudioBookView view;
    Subscription downloadSubscription;
    Subscription bookDetailSubscription;
    Subscription purchasedSubscription;


    public AudioBookPresenterImpl(AudioBookView view) {
        this.view = view;
    }

    private void unsubscribeDownload() {
        if (downloadSubscription != null && !downloadSubscription.isUnsubscribed()) {
            downloadSubscription.unsubscribe();
        }
    }

    private void unsubscribePurchased() {
        if (purchasedSubscription != null && !purchasedSubscription.isUnsubscribed()) {
            purchasedSubscription.unsubscribe();
        }
    }


    private void unsubscribeBookDetail() {
        if (bookDetailSubscription != null && !bookDetailSubscription.isUnsubscribed()) {
            bookDetailSubscription.unsubscribe();
        }
    }


    /**
     * 下载小说
     */
    private void downloadBook(final int requestId, final String bookId) {

        // Only one detail/download chain runs at a time, and an earlier one is dropped so its late
        // results can't overwrite the new request's.
        unsubscribeBookDetail();

        view.showLoadingView();

        HashMap<String, Object> bodyParams = new HashMap<>();
        bodyParams.put("bookId", bookId);//bookid

        // bookDetail feeds its response into downloadChapterZip through flatMap, so a failure in
        // either request ends in the single onError below.
        bookDetailSubscription = ApiServiceManager.getInstance()
                .bookDetail(bodyParams)
                .flatMap(new Func1<BookDetailResponse, Observable<DownloadFileResponse>>() {
                    @Override
                    public Observable<DownloadFileResponse> call(BookDetailResponse bookDetailResponse) {

                        //数据库保存书籍
                        Book book = Book.fromBookDetail(bookDetailResponse);
                        // The book is saved before the zip request so onNext can read it back
                        // through findBookInfo.
                        Book.save(book);

                        //下载章节
                        HashMap<String, Object> bodyParams = new HashMap<>();
                        bodyParams.put("bookId", book.getBookId());

                        // The view gets the detail before the chapter download starts, so it can
                        // show book info while chapters are still loading.
                        view.audioBookDetailSuccess(bookDetailResponse);

                        return ApiServiceManager.getInstance().downloadChapterZip(bodyParams);
                    }
                })
                .subscribe(new ReaderSubscriber<DownloadFileResponse>() {

                    @Override
                    public void onError(RestError e) {//章节数据下载下来保存完失败
                        view.audioBookInfoUpdateError(requestId, false, e);
                        super.onError(e);
                    }

                    @Override
                    public void onNext(DownloadFileResponse downloadFileResponse) {
                        super.onNext(downloadFileResponse);

                        // Reads back the row saved in the flatMap step.
                        Book mBook = findBookInfo(bookId);

                        //保存章节文件
                        if (downloadFileResponse.getCode() == 0) {
                            downloadFileResponse.getFile();
                            // Clears the cached chapter list for this book before its files are
                            // replaced by the unzip.
                            ChapterCache.getInstance().removeChaptersList(bookId);
                            // Chapters unpack into a per-user, per-book folder: with user 7, book
                            // b1 and a "/" separator, the target is CHAPTER_DIR + "7/b1".
                            boolean flag = ZipUtils.unzip(downloadFileResponse.getFile(),
                                    StoragePaths.CHAPTER_DIR + UserSessionUtils.getUserId() +
                                            File.separator + bookId);

                            if (flag) {//保存成功
                                List<ChapterResponse> list = loadChapters(bookId);
                                // isLocal is true here for freshly downloaded data, while the
                                // database path in loadBookInfo passes false with a null list.
                                view.audioBookInfoDBData(requestId, true, mBook, list);
                            } else {
                                view.audioBookInfoUpdateError(requestId, false, RestError.DownloadChapterFileError("下载目录失败"));
                            }

                            // On the code 0 path the zip is deleted whether or not unzipping
                            // worked.
                            downloadFileResponse.getFile().delete();

                        } else {
                            view.audioBookInfoUpdateError(requestId, false, RestError.DownloadChapterFileError("下载目录失败"));
                        }
                    }

                });

    }


    @Override
    public void loadPurchasedChapters(final int requestId, final String bookId) {

        // A newer purchased-chapters request replaces any one still in flight.
        unsubscribePurchased();

        HashMap<String, Object> bodyParams = new HashMap<>();
        bodyParams.put("bookId", bookId);//bookid

        purchasedSubscription = ApiServiceManager.getInstance()
                .purchasedChapters(bodyParams)
                .subscribe(new ReaderSubscriber<HashMap<String, String>>() {
                    @Override
                    public void onSuccess(HashMap<String, String> result) {
                        super.onSuccess(result);
                        view.audioBookPurchasedChapterInfo(requestId, true, bookId, result);
                    }

                    @Override
                    public void onError(RestError e) {
                        super.onError(e);
                        // Failure is reported with isSuccess false and a null map, so the view
                        // must handle null.
                        view.audioBookPurchasedChapterInfo(requestId, false, bookId, null);
                    }
                });
    }

    @Override
    public void loadBookInfo(final int requestId, final String bookId) {//获取章节数据

        // The database copy is shown at once, and the network work below may follow it with
        // fresher data or an error.
        Book book = findBookInfo(bookId);

        //章节数据存在数据库
        if (book != null) {
            view.audioBookInfoDBData(requestId, false, book, null);
            //没有网络
            if (!NetworkUtils.isNetworkAvailable()) {
                //判断数据库里有没有该书籍
                if (book != null) {
                    //判断是否是本地书籍
                    if (BookAccessUtils.isLocalBook(book.getInsertTime())) {
                        // An offline local book is usable only if its chapter-list file is on
                        // disk; otherwise an error goes out.
                        if (!new File(ChapterCache.getInstance().getChaptersListPath(bookId)).exists()) {
                            view.audioBookInfoUpdateError(requestId, false, RestError.DownloadChapterFileError("没有连接网络"));
                        }
                    } else {
                        // Offline, a stored book that isn't local always gets the error, even
                        // though its stored info was already sent.
                        view.audioBookInfoUpdateError(requestId, false, RestError.DownloadChapterFileError("没有连接网络"));
                    }
                } else {
                    view.audioBookInfoUpdateError(requestId, false, RestError.DownloadChapterFileError("没有连接网络"));
                }

                //有网络
            } else {
                //本地书籍不更新
                if (BookAccessUtils.isLocalBook(book.getInsertTime())) {
                    // This refresh reports with the caller's requestId.
                    if (!new File(ChapterCache.getInstance().getChaptersListPath(bookId)).exists()) {
                        // Online, a local book downloads only when its chapter-list file is
                        // missing; otherwise its stored data stands.
                        downloadBook(requestId, bookId);
                    }
                } else {
                    // Other stored books are always refreshed from the server.
                    downloadBook(requestId, bookId);
                }
            }
            //数据库里面没有数据
        } else {
            // With no stored book nothing can be shown offline, so only the error is sent.
            if (!NetworkUtils.isNetworkAvailable()) {
                view.audioBookInfoUpdateError(requestId, false, RestError.DownloadChapterFileError("没有连接网络"));
            } else {
                downloadBook(requestId, bookId);
            }

        }

    }

    @Override
    public void cancel() {

        // Stops the detail/download chain; the purchased-chapters request is not touched here.
        unsubscribeDownload();
        unsubscribeBookDetail();

    }


    /**
     * Returns a new ArrayList holding the cache's chapters for the book, so callers can change it
     * without altering the cache's own list.
     */
    public List<ChapterResponse> loadChapters(String bookId) {

        List<ChapterResponse> list = new ArrayList<>();
        list.addAll(ChapterCache.getInstance().getChapterList(bookId));
        return list;
    }

    /**
     * 获取书籍信息
     */
    public Book findBookInfo(String bookId) {

        Book book = null;
        // When several rows share the bookId, the first row the query returns is used; no rows
        // gives null.
        List<Book> list = Book.queryByBookId(bookId);
        if (!list.isEmpty()) {
            book = list.get(0);
        }
        return book;
    }


}
