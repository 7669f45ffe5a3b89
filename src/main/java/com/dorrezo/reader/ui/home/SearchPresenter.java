/*
 * Presenter behind the search screen: each public method sends one request through the injected
 * API service, or answers from local data where it can, and reports the outcome back to the
 * activity through its success or error callbacks. Work is started by the activity and results
 * arrive later in subscriber callbacks, so every callback first checks the shared activity field
 * and drops the result when it has been set to null. Cover and chapter downloads also write files
 * into the storage directories. Cover downloads announce themselves with a shelf refresh event
 * instead of a direct callback.
 */
package com.dorrezo.reader.ui.home;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.response.BaseResponse;
import com.dorrezo.reader.api.response.DownloadFileResponse;
import com.dorrezo.reader.api.response.RewardFlowerSuccessResponse;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.event.EventBus;
import com.dorrezo.reader.event.ShelfRefreshEvent;
import com.dorrezo.reader.rx.ReaderSubscriber;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.utils.BookAccessUtils;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.StoragePaths;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.utils.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class SearchPresenter {

    /**
     * Service used by most requests here; chapter downloads go through the shared instance
     * instead.
     */
    public ApiServiceManager apiService;
    /**
     * Receiver of every result; callbacks test it for null before use, so it can be cleared to
     * stop delivery.
     */
    public SearchActivity activity;

    public SearchPresenter(SearchActivity activity, ApiServiceManager apiService) {
        this.activity = activity;
        this.apiService = apiService;
    }

    /**
     * Sends the single book id as a one-element array under bookIds, so the same request shape can
     * carry several ids.
     */
    public void addToCloud(final Book book) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bookIds", new String[]{book.getBookId()});
        apiService.cloudAdd(params)
                .subscribe(new ReaderSubscriber<Boolean>() {
                    @Override
                    public void onError(Throwable e) {
                        if (activity == null) {
                            return;
                        }
                        activity.cloudAddError();
                    }

                    @Override
                    public void onNext(Boolean status) {
                        if (activity == null) {
                            return;
                        }
                        activity.cloudAddSuccess(book);
                    }
                });
    }

    /**
     * Covers are cached as <bookId>.cover in the cover directory; when that file already exists no
     * request is made and only the shelf refresh event is posted.
     */
    public void loadCover(final Book book) {
        final File file = new File(StoragePaths.coverDir, book.getBookId() + ".cover");
        if (file.exists()) {
            ShelfRefreshEvent shelfRefreshEvent = new ShelfRefreshEvent();
            book.getBookId();
            //更新表纸
            EventBus.getInstance().postDefault(shelfRefreshEvent);
            return;
        }
        // Download errors are ignored, so a failed cover leaves the shelf as it was and a later
        // call retries because the file still does not exist.
        apiService.downloadCover(book.getCoverUrl())
                .subscribe(new ReaderSubscriber<DownloadFileResponse>() {
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(DownloadFileResponse downloadFileResponse) {
                        // Only response code 0 is treated as a usable file; any other code and
                        // copy failures fall through silently without an event.
                        if (downloadFileResponse.getCode() == 0) {
                            try {
                                FileUtils.copyFile(downloadFileResponse.getFile(), file);
                                ShelfRefreshEvent shelfRefreshEvent = new ShelfRefreshEvent();
                                book.getBookId();
                                EventBus.getInstance().postDefault(shelfRefreshEvent);
                            } catch (IOException ignore) {
                            }
                        }
                    }
                });

    }

    /**
     * Fetches a zip of the book's chapter list and unpacks it into the per-user chapter directory,
     * for example chapterDir + userId + separator + bookId.
     */
    public void downloadChapters(final String bookId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bookId", bookId);

        ApiServiceManager.getInstance().downloadChapterZip(params)
                .subscribe(new ReaderSubscriber<DownloadFileResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        if (activity == null) {
                            return;
                        }
                        activity.downChapterListError("下载目录失败");
                    }

                    @Override
                    public void onNext(DownloadFileResponse downloadFileResponse) {
                        // Responses with a non-zero code produce no callback at all, neither
                        // success nor error.
                        if (downloadFileResponse.getCode() == 0) {
                            downloadFileResponse.getFile();
                            // The in-memory chapter list is dropped before unzipping so the next
                            // read loads the freshly extracted files rather than the old cached
                            // list.
                            ChapterCache.getInstance().removeChaptersList(bookId);
                            boolean unzipped = ZipUtils.unzip(downloadFileResponse.getFile(),
                                    StoragePaths.chapterDir + UserSessionUtils.getUserId()
                                            + File.separator + bookId);
                            if (unzipped) {
                                if (activity == null) {
                                    return;
                                }
                                activity.downChapterListSuccess(bookId);
                            } else {
                                if (activity == null) {
                                    return;
                                }
                                activity.downChapterListError("下载目录失败");
                            }

                            // The downloaded zip is removed after extraction whatever the unzip
                            // result, unless an early return for a null activity happened first.
                            downloadFileResponse.getFile().delete();
                        }
                    }
                });
    }

    /**
     * Answers from the local database when a record exists and its insert time still counts as up
     * to date; otherwise it asks the server, using the params built above only in that case.
     */
    public void loadBookInfo(String bookId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bookId", bookId);

        List<Book> books = Book.queryByBookId(bookId);
        // Only the first row for the id is checked; an empty result or a stale insert time both
        // lead to the network request.
        if (!books.isEmpty() && BookAccessUtils.isUpToDate(books.get(0).getInsertTime())) {
            if (activity == null) {
                return;
            }
            activity.loadBookInfoSuccess(books.get(0));
            return;
        }
        apiService.bookInfo(params)
                .subscribe(new ReaderSubscriber<Book>() {
                    @Override
                    public void onError(Throwable e) {
                        if(activity == null){
                            return;
                        }
                        activity.loadBookInfoError();
                    }

                    @Override
                    public void onNext(Book book) {
                        if(activity == null){
                            return;
                        }
                        activity.loadBookInfoSuccess(book);
                    }
                });

    }

    /**
     * Same lookup order as loadBookInfo, local fresh record first and then the server, but reports
     * through the free-read callbacks.
     */
    public void loadBookInfoForFreeRead(String bookId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bookId", bookId);

        List<Book> books = Book.queryByBookId(bookId);
        if (!books.isEmpty() && BookAccessUtils.isUpToDate(books.get(0).getInsertTime())) {
            if (activity == null) {
                return;
            }
            activity.getBookInfoForFreeReadSuccess(books.get(0));
            return;
        }
        apiService.bookInfo(params)
                .subscribe(new ReaderSubscriber<Book>() {
                    @Override
                    public void onError(Throwable e) {
                        if(activity == null){
                            return;
                        }
                        activity.getBookInfoForFreeReadError();
                    }

                    @Override
                    public void onNext(Book book) {
                        if(activity == null){
                            return;
                        }
                        activity.getBookInfoForFreeReadSuccess(book);
                    }
                });

    }


    /**
     * The counts are sent as strings unchanged; num carries the flower count and quantity the coin
     * count.
     */
    public void reward(String bookId, String flowerCounts, String payCoinCounts, String giftId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bookId", bookId);
        params.put("num", flowerCounts);
        params.put("quantity", payCoinCounts);
        params.put("giftId", giftId);
        apiService.reward(params)
                .subscribe(new ReaderSubscriber<BaseResponse<RewardFlowerSuccessResponse>>() {

                    @Override
                    public void onError(Throwable e) {
                        // The toast text is the server message only for RestError; any other
                        // failure shows an empty message before the error callback.
                        String msg = "";
                        if (e instanceof RestError) {
                            msg = ((RestError)e).getMsg();
                        }
                        if(activity == null){
                            return;
                        }
                        activity.showToast(msg);
                        activity.rewardError();
                    }

                    @Override
                    public void onNext(BaseResponse<RewardFlowerSuccessResponse> response) {
                        if(activity == null){
                            return;
                        }
                        activity.rewardSuccess(response);
                    }
                });
    }

    /**
     * Like reward but without coin amount or gift, and reported through the flower callbacks.
     */
    public void sendFlowers(String bookId, String flowerCounts) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bookId", bookId);
        params.put("num", flowerCounts);
        apiService.sendFlowers(params)
                .subscribe(new ReaderSubscriber<BaseResponse<RewardFlowerSuccessResponse>>() {

                    @Override
                    public void onError(Throwable e) {
                        // As in reward, non-RestError failures give an empty toast text.
                        String msg = "";
                        if (e instanceof RestError) {
                            msg = ((RestError) e).getMsg();
                        }
                        if(activity == null){
                            return;
                        }
                        activity.showToast(msg);
                        activity.sendFlowersError();
                    }

                    @Override
                    public void onNext(BaseResponse<RewardFlowerSuccessResponse> response) {
                        if(activity == null){
                            return;
                        }
                        activity.sendFlowersSuccess(response);
                    }
                });
    }
}
