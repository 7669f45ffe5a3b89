/*
 * Bridges the recharge web page screen to ApiServiceManager. Each public method builds a HashMap
 * of request parameters, subscribes a ReaderSubscriber to the matching service call, and reports
 * the outcome through callbacks on the RechargeWebPageActivity held in the activity field.
 * Callbacks that reach the activity check it for null first. Book info lookups try the local Book
 * table before the network. Cover downloads land in a file under StoragePaths.coverDir and are
 * announced on AppEventBus. Chapter list zips are unpacked into a per-user book directory.
 */
package com.dorrezo.reader.ui.webstore;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.response.BaseResponse;
import com.dorrezo.reader.api.response.DownloadFileResponse;
import com.dorrezo.reader.api.response.RewardFlowerSuccessResponse;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.event.AppEventBus;
import com.dorrezo.reader.event.BookCoverEvent;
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

public class WebStoreActionPresenter {
    public ApiServiceManager apiService;
    /**
     * Target of the results. Callbacks read this field when they fire, not when the request
     * starts, so setting it to null before a response arrives drops that response instead of
     * throwing.
     */
    public RechargeWebPageActivity activity;

    public WebStoreActionPresenter(RechargeWebPageActivity activity, ApiServiceManager apiService) {
        this.activity = activity;
        this.apiService = apiService;
    }

    /**
     * Asks the server to add one book to the cloud shelf. The id goes out as a one-element String
     * array under "bookIds". The activity then gets cloudAddSuccess with the same Book object, or
     * cloudAddError.
     */
    public void addToCloud(final Book book) {
        HashMap<String, Object> params = new HashMap<>();
        String[] bookIds = {book.getBookId()};
        params.put("bookIds", bookIds);
        apiService.cloudAdd(params).subscribe(new ReaderSubscriber<Boolean>() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                if (activity == null) {
                    return;
                }
                activity.cloudAddError();
            }

            @Override
            public void onNext(Boolean booleanBaseResponse) {
                if (activity == null) {
                    return;
                }
                activity.cloudAddSuccess(book);
            }
        });
    }

    /**
     * Makes sure a cover file exists at coverDir/<bookId>.cover (for book id "b17",
     * coverDir/b17.cover) and posts a BookCoverEvent on the default bus once it does.
     */
    public void downloadCover(final Book book) {
        final File coverFile = new File(StoragePaths.coverDir, book.getBookId() + ".cover");
        // An existing cover file skips the network request, and the event is posted at once.
        if (coverFile.exists()) {
            BookCoverEvent event = new BookCoverEvent();
            book.getBookId();
            AppEventBus.getInstance().postDefault(event);
            return;
        }
        apiService.downloadCover(book.getCoverUrl()).subscribe(new ReaderSubscriber<DownloadFileResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(DownloadFileResponse response) {
                // Only response code 0 counts as a finished download; any other code posts no
                // event.
                if (response.getCode() == 0) {
                    try {
                        // The file is copied into place before the event is posted, so listeners
                        // can find the cover on disk. A copy failure is only printed and posts no
                        // event.
                        FileUtils.copyFile(response.getFile(), coverFile);
                        BookCoverEvent event = new BookCoverEvent();
                        book.getBookId();
                        AppEventBus.getInstance().postDefault(event);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Downloads a book's chapter list as a zip and unpacks it, then reports
     * downChapterListSuccess(bookId) or downChapterListError with one fixed message. The request
     * goes through ApiServiceManager.getInstance() rather than the apiService field.
     */
    public void downloadChapterList(final String bookId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bookId", bookId);
        ApiServiceManager.getInstance().downloadChapterZip(params).subscribe(new ReaderSubscriber<DownloadFileResponse>() {
            @Override
            public void onError(Throwable throwable) {
                if (activity == null) {
                    return;
                }
                activity.downChapterListError("下载目录失败");
            }

            @Override
            public void onNext(DownloadFileResponse response) {
                if (response.getCode() == 0) {
                    response.getFile();

                    // The cached chapter list for this book is dropped before unzipping, so the
                    // cache does not keep handing out the old list once the new files are written.
                    ChapterCache.getInstance().removeChaptersList(bookId);
                    // With user id "42" and book id "b17", the target is booksDir + "42" +
                    // File.separator + "b17". A false result from ZipUtils.unzip is reported as an
                    // error just like a failed request.
                    boolean result = ZipUtils.unzip(response.getFile(), StoragePaths.booksDir + UserSessionUtils.getUserId() + File.separator + bookId);
                    if (result) {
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
                    // Once the outcome has been passed to a non-null activity, the downloaded zip
                    // is deleted, whether or not unzipping worked.
                    response.getFile().delete();
                } else {
                    if (activity == null) {
                        return;
                    }
                    activity.downChapterListError("下载目录失败");
                }
            }

            @Override
            public void onCompleted() {

            }
        });
    }

    /**
     * Delivers book details through loadBookInfoSuccess. It prefers the first stored row for the
     * id while BookAccessUtils.isNotExpired accepts that row's insert time. An empty query or an
     * expired row falls through to the bookInfo request.
     */
    public void loadBookInfo(String bookId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bookId", bookId);
        List<Book> books = Book.queryByBookId(bookId);
        if (!books.isEmpty() && BookAccessUtils.isNotExpired(books.get(0).getInsertTime())) {
            if (activity == null) {
                return;
            }
            activity.loadBookInfoSuccess(books.get(0));
        } else {
            apiService.bookInfo(params).subscribe(new ReaderSubscriber<Book>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    if (activity == null) {
                        return;
                    }
                    activity.loadBookInfoError();
                }

                @Override
                public void onNext(Book book) {
                    if (activity == null) {
                        return;
                    }
                    activity.loadBookInfoSuccess(book);
                }
            });
        }

    }

    /**
     * Same cache-then-network lookup as loadBookInfo, but results go to the getBookInfoForFreeRead
     * callbacks, keeping this flow apart from the plain book info one.
     */
    public void getBookInfoForFreeRead(String bookId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bookId", bookId);
        List<Book> books = Book.queryByBookId(bookId);
        if (!books.isEmpty() && BookAccessUtils.isNotExpired(books.get(0).getInsertTime())) {
            if (activity == null) {
                return;
            }
            activity.getBookInfoForFreeReadSuccess(books.get(0));
        } else {
            apiService.bookInfo(params).subscribe(new ReaderSubscriber<Book>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    if (activity == null) {
                        return;
                    }
                    activity.getBookInfoForFreeReadError();
                }

                @Override
                public void onNext(Book book) {
                    if (activity == null) {
                        return;
                    }
                    activity.getBookInfoForFreeReadSuccess(book);
                }
            });
        }

    }

    /**
     * Sends a gift reward. giftNum is sent as "num" and giftPrice as "quantity", so the parameter
     * names do not match the argument names.
     */
    public void reward(String bookId, String giftNum, String giftPrice, String giftId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bookId", bookId);
        params.put("num", giftNum);
        params.put("quantity", giftPrice);
        params.put("giftId", giftId);
        apiService.reward(params).subscribe(new ReaderSubscriber<BaseResponse<RewardFlowerSuccessResponse>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A RestError supplies its server message; any other throwable leaves the toast
                // text empty.
                String errorMsg = "";
                if (e instanceof RestError) {
                    errorMsg = ((RestError) e).getMsg();
                }
                if (activity == null) {
                    return;
                }
                // Failure order: show the toast, hide the loading dialog, then call rewardError.
                activity.showToast(errorMsg);
                activity.pdDismisLoadingDialog();
                activity.rewardError();
            }

            @Override
            public void onNext(BaseResponse<RewardFlowerSuccessResponse> rewardFlowerSuccessResponse) {
                if (activity == null) {
                    return;
                }
                // On success the result is handed over before the loading dialog is hidden, the
                // reverse of the error path's order.
                activity.rewardSuccess(rewardFlowerSuccessResponse);
                activity.pdDismisLoadingDialog();
            }
        });
    }

    /**
     * Same request and callback pattern as reward, sending only the book id and the count under
     * "num".
     */
    public void sendFlowers(String bookId, String giftNum) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bookId", bookId);
        params.put("num", giftNum);

        apiService.sendFlowers(params).subscribe(new ReaderSubscriber<BaseResponse<RewardFlowerSuccessResponse>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                String errorMsg = "";
                if (e instanceof RestError) {
                    errorMsg = ((RestError) e).getMsg();
                }
                if (activity == null) {
                    return;
                }
                activity.showToast(errorMsg);
                activity.pdDismisLoadingDialog();
                activity.sendFlowersError();
            }

            @Override
            public void onNext(BaseResponse<RewardFlowerSuccessResponse> rewardFlowerSuccessResponse) {
                if (activity == null) {
                    return;
                }
                activity.sendFlowersSuccess(rewardFlowerSuccessResponse);
                activity.pdDismisLoadingDialog();
            }
        });
    }

}
