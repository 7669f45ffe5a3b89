/*
 * Runs the web store's server calls through ApiServiceManager and reports each outcome to a
 * RewardCallback view, or, for book info, to a caller-supplied BookInfoCallback. Each request
 * subscribes with a ReaderSubscriber whose onNext and onError forward to the callback and whose
 * onCompleted is empty. The view is fixed at construction and may be null, so each view call is
 * preceded by a null check that returns early. Book info prefers a fresh local Book record over
 * the network, and chapter downloads unpack the returned zip into the user's book directory.
 */
package com.dorrezo.reader.ui.webstore;

import android.text.TextUtils;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.response.BaseResponse;
import com.dorrezo.reader.api.response.DownloadFileResponse;
import com.dorrezo.reader.api.response.RewardFlowerSuccessResponse;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.rx.ReaderSubscriber;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.ui.webstore.reward.RewardCallback;
import com.dorrezo.reader.utils.BookAccessUtils;
import com.dorrezo.reader.utils.StoragePaths;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.utils.ZipUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class WebStorePresenter {
    /**
     * Receives the results of addToCloud, sendFlowers3, sendReward and downloadChapters;
     * loadBookInfo reports through its own callback instead.
     */
    private RewardCallback view;

    public WebStorePresenter(RewardCallback view) {
        this.view = view;
    }

    /**
     * Only the first record from Book.queryByBookId is considered, and it is used when
     * BookAccessUtils.isCacheValid accepts its insert time. Otherwise the book is fetched, stored
     * with Book.save, then passed to the callback, so a later call can be served locally while the
     * record is still valid.
     */
    public void loadBookInfo(String bookId, final BookInfoCallback callback) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("bookId", bookId);

        //读取本地缓存
        List<Book> books = Book.queryByBookId(bookId);
        if (!books.isEmpty() && BookAccessUtils.isCacheValid(books.get(0).getInsertTime())) {
            if (callback == null) {
                return;
            }
            callback.onBookLoaded(books.get(0));
        } else {
            //读取网络
            ApiServiceManager.getInstance().bookInfo(param)
                    .subscribe(new ReaderSubscriber<Book>() {
                        @Override
                        public void onNext(Book book) {
                            if (callback == null) {
                                return;
                            }
                            Book.save(book);
                            callback.onBookLoaded(book);
                        }

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (callback == null) {
                                return;
                            }
                            callback.onError(e);
                        }
                    });
        }
    }

    public interface BookInfoCallback {
        void onBookLoaded(Book b);

        void onError(Throwable e);
    }

    public void addToCloud(final Book book) {
        HashMap<String, Object> param = new HashMap<>();
        // bookIds goes out as a one-element array, and on success the same Book object passed in
        // is handed back to the view.
        param.put("bookIds", new String[]{book.getBookId()});
        ApiServiceManager.getInstance().cloudAdd(param)
                .subscribe(new ReaderSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (view == null)return;
                        view.cloudAddSuccess(book);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view == null)return;
                        view.cloudAddError();
                    }
                });

    }

    public void sendFlowers3(String bookId, String flowerCount) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("bookId", bookId);
        param.put("num", flowerCount);
        ApiServiceManager.getInstance().sendFlowers(param)
                .subscribe(new ReaderSubscriber<BaseResponse<RewardFlowerSuccessResponse>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only a RestError carries a server message. It is shown as a toast when
                        // non-empty, and sendFlowersError runs either way.
                        String message = "";
                        if (e instanceof RestError) {
                            RestError restError = (RestError) e;
                            message = restError.getMsg();
                        }
                        if (view == null)return;
                        if (!TextUtils.isEmpty(message)) {
                            view.showToast(message);
                        }
                        view.sendFlowersError();
                    }

                    @Override
                    public void onNext(BaseResponse<RewardFlowerSuccessResponse> rewardFlowerSuccessResponseBaseResponse) {
                        if (view == null)return;
                        view.sendFlowersSuccess(rewardFlowerSuccessResponseBaseResponse);
                    }
                });
    }

    /**
     * The request keys differ from the parameter names: giftNum is sent as num, rewardMoney as
     * quantity and goodId as giftId. Result handling matches sendFlowers3, calling rewardSuccess
     * or rewardError.
     */
    public void sendReward(String bookId, String giftNum, String rewardMoney, String goodId) {
        HashMap<String, Object> param = new HashMap<>();

        param.put("bookId", bookId);
        param.put("num", giftNum);
        param.put("quantity", rewardMoney);
        param.put("giftId", goodId);

        ApiServiceManager.getInstance().reward(param)
                .subscribe(new ReaderSubscriber<BaseResponse<RewardFlowerSuccessResponse>>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        String message = "";
                        if (e instanceof RestError) {
                            RestError restError = (RestError) e;
                            message = restError.getMsg();
                        }
                        if (view == null)return;
                        if (!TextUtils.isEmpty(message)) {
                            view.showToast(message);
                        }
                        view.rewardError();
                    }

                    @Override
                    public void onNext(BaseResponse<RewardFlowerSuccessResponse> rewardFlowerSuccessResponseBaseResponse) {
                        if (view == null)return;
                        view.rewardSuccess(rewardFlowerSuccessResponseBaseResponse);
                    }
                });
    }

    public void downloadChapters(final String bookId) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("bookId", bookId);
        ApiServiceManager.getInstance().downloadChapterZip(param)
                .subscribe(new ReaderSubscriber<DownloadFileResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        if (view == null)return;
                        // A failed request reports the same fixed message as a failed unzip or a
                        // non-zero response code.
                        view.downChapterListError("下载目录失败");
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onNext(DownloadFileResponse downloadFileResponse) {
                        // Only code 0 is extracted. Any other code goes to the error callback of
                        // the view.
                        if (downloadFileResponse.getCode() == 0) {
                            downloadFileResponse.getFile();
                            // The book's chapter list is dropped from ChapterCache before the new
                            // files are unpacked.
                            ChapterCache.getInstance().removeChaptersList(bookId);
                            //开始解压
                            String unzipCatalogDir = StoragePaths.BOOKS_DIR + UserSessionUtils.getUserId() + File.separator + bookId;
                            boolean unzipResult = ZipUtils.unzip(downloadFileResponse.getFile(), unzipCatalogDir);
                            if (unzipResult) {
                                if (view == null)return;
                                view.downChapterListSuccess(bookId);
                            } else {
                                if (view == null)return;
                                view.downChapterListError("下载目录失败");
                            }
                            // The downloaded zip is deleted after the view has been told the
                            // result, whether the unzip succeeded or failed.
                            downloadFileResponse.getFile().delete();
                        } else {
                            if (view == null)return;
                            view.downChapterListError("下载目录失败");
                        }
                    }
                });

    }
}
