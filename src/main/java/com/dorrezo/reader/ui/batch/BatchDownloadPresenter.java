/*
 * Drives the batch chapter-download screen. It fetches and unpacks a book's chapter list, splits
 * that list into groups of 50 for display, and refreshes book info against the local Book store.
 * It also runs the order-info, payment and chapter-download requests and passes each result back
 * to the activity. Network calls are ApiServiceManager observables, and most callbacks return
 * early when the activity reference is null. The order, pay and download subscribers live in
 * fields that every new request overwrites, so the cancel methods reach only the latest order or
 * pay request.
 */
package com.dorrezo.reader.ui.batch;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.response.ChapterResponse;
import com.dorrezo.reader.api.response.DownloadFileResponse;
import com.dorrezo.reader.api.response.OrderInfoResponse;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.report.OrderParams;
import com.dorrezo.reader.rx.ReaderSubscriber;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.utils.BookAccessUtils;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.LogUtils;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.SharedGson;
import com.dorrezo.reader.utils.StoragePaths;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.utils.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * description:批量下载Presenter
 */

public class BatchDownloadPresenter {
    /**
     * Target of every result callback; only the constructor sets it.
     */
    private BatchDownloadChapActivity activity;
    /**
     * Kept so cancelOrderRequest and cancelPayRequest can unsubscribe; requestOrderInfo and
     * payOrder2 replace these fields with a new subscriber on every call.
     */
    ReaderSubscriber<OrderInfoResponse> orderInfoSubscriber;
    ReaderSubscriber<Integer> paySubscriber;
    ReaderSubscriber<DownloadFileResponse> downloadSubscriber;

    public BatchDownloadPresenter(BatchDownloadChapActivity activity) {
        this.activity = activity;
    }

    /**
     * Makes sure the chapter list for bookId is on disk. If ChapterCache already has it, the
     * activity is told at once. Otherwise the list is downloaded as a zip and unpacked into the
     * user's book directory.
     */
    public void downloadChapterList(String bookId) {
        if (activity == null) {
            return;
        }
        if (ChapterCache.getInstance().hasChaptersList(bookId)) {
            activity.downChapListFileSuccess();
            return;
        }
        HashMap<String, Object> jsonMap = new HashMap<>();
        jsonMap.put("bookId", bookId);
        ApiServiceManager.getInstance().downloadChapterZip(jsonMap)
                .subscribe(new ReaderSubscriber<DownloadFileResponse>() {
                    @Override
                    public void onNext(DownloadFileResponse response) {
                        if (activity == null) {
                            return;
                        }
                        // Only code 0 is handled; any other code ends with neither
                        // downChapListFileSuccess nor downChapListFileError.
                        if (response.getCode() == 0) {
                            response.getFile();
                            // The cached list is dropped before the new one is unpacked over
                            // rootDir + userId + bookId.
                            ChapterCache.getInstance().removeChaptersList(bookId);
                            String toPath = StoragePaths.rootDir + UserSessionUtils.getUserId() +
                                    File.separator + bookId;
                            if (ZipUtils.unzip(response.getFile(), toPath)) {
                                activity.downChapListFileSuccess();
                            } else {
                                activity.downChapListFileError();
                            }
                            // The downloaded zip is deleted whether or not unzipping succeeded.
                            response.getFile().delete();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (activity == null) {
                            return;
                        }
                        activity.downChapListFileError();
                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }

    /**
     * Splits the chapter list into groups of 50 on a worker thread and posts the result back. The
     * no-argument Handler binds to the calling thread's Looper, so this must be called from a
     * thread that has one, such as the main thread.
     */
    public void loadChapterGroups(final String bookId) {
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // what 1 carries a ChapterGroups in obj; what 2 means the grouping threw.
                switch (msg.what) {
                    case 1:
                        ChapterGroups groups = (ChapterGroups) msg.obj;
                        if (activity != null) {
                            activity.getChapterSuccess(groups);
                        }
                        break;
                    case 2:
                        if (activity != null) {
                            activity.getChapterFail();
                        }
                        break;
                }

            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<ChapterResponse> chapters = ChapterCache.getInstance().getChapterList(bookId);
                    List<List<ChapterResponse>> reslut = new ArrayList<>();
                    List<BatchDownAdapter.GroupItem> groupItems = new ArrayList<>();
                    int groupSize = 50;
                    // Ceiling division: 120 chapters give 120/50 = 2 plus 1 for the remainder, so
                    // 3 groups. 100 chapters give exactly 2, and an empty list gives 0 groups and
                    // an empty result.
                    int count = (chapters.size() % groupSize == 0) ? chapters.size() / groupSize :
                            chapters.size() / groupSize + 1;
                    for (int i = 0; i < count; i++) {
                        int startStart = i * groupSize;
                        int endIndex = (i + 1) * groupSize;
                        // The last group ends at the list size, so with 120 chapters the groups
                        // span indexes 0-50, 50-100 and 100-120.
                        if (i == count - 1) {
                            endIndex = chapters.size();
                        }
                        // subList returns a view backed by chapters, so each chunk shares that
                        // list's elements.
                        List<ChapterResponse> cc = chapters.subList(startStart, endIndex);
                        // A group counts as fully downloaded only if ChapterCache has every
                        // chapter in it, looked up by the chapter's index as a string; the scan
                        // stops at the first miss.
                        boolean isAllDown = true;
                        for (int j = 0; j < cc.size(); j++) {
                            if (!ChapterCache.getInstance().hasChapter(bookId, String.valueOf(cc.get(j).getIndex()))) {
                                isAllDown = false;
                                break;
                            }
                        }
                        // The label uses the 1-based first chapter and endIndex as the last, so
                        // the third group of 120 shows 101 and 120; the last argument is always
                        // false here.
                        BatchDownAdapter.GroupItem item = new BatchDownAdapter.GroupItem(String.format("第%d章-第%d章"
                                , ++startStart, endIndex), isAllDown, false);
                        groupItems.add(item);
                        reslut.add(cc);
                    }
                    ChapterGroups chapterGroups = new ChapterGroups();
                    chapterGroups.chapterChunks = reslut;
                    chapterGroups.chapterItems = groupItems;
                    handler.sendMessage(handler.obtainMessage(1, chapterGroups));
                } catch (Exception e) {
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    /**
     * Groups the list if ChapterCache has it, otherwise starts the download. After a download the
     * activity only receives downChapListFileSuccess, not the groups, so grouping has to be
     * requested again.
     */
    public void loadChapters(String bookId) {
        if (ChapterCache.getInstance().hasChaptersList(bookId)) {
            loadChapterGroups(bookId);
        } else {
            downloadChapterList(bookId);
        }
    }

    /**
     * While the stored Book is within expiry of its insert time, it is returned with no network
     * call. Otherwise the book is fetched and saved, and the activity is told whether the stored
     * copy was outdated.
     */
    public void loadBookInfo(String bookId) {
        if (activity == null) {
            return;
        }
        List<Book> bookCaches = Book.queryByBookId(bookId);
        if (!bookCaches.isEmpty() && BookAccessUtils.isWithinExpiry(bookCaches.get(0).getInsertTime())) {
            LogUtils.getInstance().log(bookCaches.get(0).getBookId() + " is in expires!");
            activity.loadBookInfoSuccess(bookCaches.get(0), false);
            return;
        }
        // Update date of the stored Book, or 0 when none exists; it is compared with the server's
        // date after the fetch.
        final long updateDate;
        List<Book> books = Book.queryByBookId(bookId);
        if (!books.isEmpty()) {
            updateDate = books.get(0).getUpdateDate();
        } else {
            updateDate = 0;
        }
        HashMap<String, Object> jsonMap = new HashMap<>();
        jsonMap.put("bookId", bookId);
        ApiServiceManager.getInstance().bookInfo(jsonMap)
                .subscribe(new ReaderSubscriber<Book>() {
                    @Override
                    public void onNext(Book response) {
                        if (activity == null) {
                            return;
                        }
                        Book.save(response);
                        // The chapter list is dropped when ChapterCache says it is older than the
                        // server's update date, so the next loadChapters downloads it again.
                        if (!ChapterCache.getInstance().isChaptersListUpToDate(response.getUpdateDate(),
                                response.getBookId())) {
                            ChapterCache.getInstance().removeChaptersList(response.getBookId());
                        }
                        if (response.getUpdateDate() != updateDate) {
                            LogUtils.getInstance().log("BOOK is updating----book.updateDate():" + response.getUpdateDate()
                                    + ";db-updateDate" + updateDate);
                            if (activity != null) {
                                // The flag is true only when a stored Book existed and its date
                                // differs; a first fetch has updateDate 0 and passes false.
                                activity.loadBookInfoSuccess(response, updateDate != 0);
                            }
                        } else {
                            if (activity != null) {
                                activity.loadBookInfoSuccess(response, false);
                            }
                            LogUtils.getInstance().log("BOOK is not need update----");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (activity == null) {
                            return;
                        }
                        activity.loadBookInfoError();
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
    }

    /**
     * Builds the subscriber for one chapter download, capturing bookId and chapterIndexes for its
     * callbacks.
     */
    private void initDownloadSubscriber(final String bookId, final String[] chapterIndexes) {
        downloadSubscriber = new ReaderSubscriber<DownloadFileResponse>() {
            @Override
            public void onNext(DownloadFileResponse response) {
                super.onNext(response);
                if (response.getCode() == 0) {
                    response.getFile();
                    // Unpacks into a fresh timestamped folder under the book directory, so the
                    // order file can be pulled out before the rest is merged.
                    String toPath = StoragePaths.rootDir + UserSessionUtils.getUserId() + File.separator +
                            bookId + File.separator + System.currentTimeMillis();
                    final File tempDir = new File(toPath);
                    if (!tempDir.exists()) {
                        tempDir.mkdirs();
                    }
                    boolean success = ZipUtils.unzip(response.getFile(), toPath);
                    if (success) {
                        OrderInfoResponse orderInfoResponse = null;
                        // If OrderInfo.json is present, it is read, deleted and parsed, so it is
                        // never merged into the book directory; an empty file leaves
                        // orderInfoResponse null.
                        File orderFile = new File(toPath + File.separator + "OrderInfo.json");
                        if (orderFile.exists()) {
                            String content = FileUtils.readFileToString(orderFile);
                            LogUtils.getInstance().log("有订单文件:" + content);
                            orderFile.delete();
                            if (!TextUtils.isEmpty(content)) {
                                orderInfoResponse = SharedGson.getInstance().gson.fromJson(content, OrderInfoResponse.class);
                            }
                        }
                        try {
                            // Merges the unpacked files into the book directory, then removes the
                            // temporary folder. An IOException here is only printed, and
                            // downloadChapterSuccess still runs.
                            FileUtils.copyDirectory(tempDir, StoragePaths.rootDir + UserSessionUtils.getUserId() + File.separator +
                                    bookId);
                            FileUtils.deleteDirectory(tempDir);
                            tempDir.delete();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        activity.downloadChapterSuccess(chapterIndexes, orderInfoResponse);
                    } else {
                        activity.downloadChapterError();
                    }
                    response.getFile().delete();
                }
            }

            @Override
            public void onSuccess(DownloadFileResponse fileData) {
                super.onSuccess(fileData);


            }

            @Override
            public void onError(RestError e) {
                super.onError(e);
                if (activity == null) {
                    return;
                }
                activity.downloadChapterError();

                // Stays 0 when no RestError is passed.
                int code = 0;
                if (e != null) {
                    code = e.getCode();
                }
                OrderParams orderParams = new OrderParams(bookId, chapterIndexes.toString(),
                        NetworkUtils.getNetworkType(App.getInstance()), code);
                String paramJson = orderParams.toString();
            }
        };
    }

    /**
     * Downloads the given chapters, sending the indexes in the range form built by
     * DeviceUtils.formatNumberRanges. The subscriber is rebuilt first, so its callbacks see this
     * call's bookId and indexes.
     */
    public void downloadChapters2(String bookId, String[] chapterIndexes) {
        initDownloadSubscriber(bookId, chapterIndexes);
        HashMap<String, Object> jsonMap = new HashMap<>();
        jsonMap.put("bookId", bookId);
        jsonMap.put("chapterIndexes", DeviceUtils.formatNumberRanges(chapterIndexes));

        ApiServiceManager.getInstance().downloadChapters(jsonMap)
                .subscribe(downloadSubscriber);
    }

    private void initOrderInfoSubscriber(final String[] chapterIndexes) {
        orderInfoSubscriber = new ReaderSubscriber<OrderInfoResponse>() {
            @Override
            public void onNext(OrderInfoResponse response) {
                super.onNext(response);
                if (activity == null) {
                    return;
                }
                activity.dismissLoadingDialog();
                activity.orderInfoSuccess(response, chapterIndexes);
            }

            @Override
            public void onSuccess(OrderInfoResponse orderInfoResponse) {
                super.onSuccess(orderInfoResponse);


            }

            @Override
            public void onError(RestError e) {
                super.onError(e);
                if (activity == null) {
                    return;
                }
                activity.dismissLoadingDialog();
                // Code 205 goes to orderInfoFree instead of orderInfoError.
                if (e.getCode() == 205) {
                    activity.orderInfoFree(chapterIndexes);
                } else {
                    activity.orderInfoError();
                }
            }
        };
    }

    /**
     * Asks the server for order info on the given chapters; the loading dialog is dismissed on
     * both success and error.
     */
    public void requestOrderInfo(String bookId, String[] chapterIndexes) {
        initOrderInfoSubscriber(chapterIndexes);
        HashMap<String, Object> jsonMap = new HashMap<>();
        jsonMap.put("bookId", bookId);
        jsonMap.put("chapterIndexes", DeviceUtils.formatNumberRanges(chapterIndexes));
        ApiServiceManager.getInstance().orderInfo(jsonMap)
                .subscribe(orderInfoSubscriber);
    }

    private void initPaySubscriber(final String[] chapterIndexes) {
        paySubscriber = new ReaderSubscriber<Integer>() {
            @Override
            public void onNext(Integer integer) {
                super.onNext(integer);
                if (activity == null) {
                    return;
                }
                activity.paySuccess(integer, chapterIndexes);
            }

            @Override
            public void onSuccess(Integer success) {
                super.onSuccess(success);
            }

            @Override
            public void onError(RestError e) {
                super.onError(e);
                if (activity == null) {
                    return;
                }

                // The error code and the indexes given to initPaySubscriber are passed to
                // payError.
                int code = e.getCode();
                activity.payError(code, chapterIndexes);
            }
        };
    }

    /**
     * The request carries chapterIndexes with autoBuy set to "0", while both pay callbacks report
     * payIndexes, which is a separate argument.
     */
    public void payOrder2(String bookId, String[] chapterIndexes, String[] payIndexes) {
        initPaySubscriber(payIndexes);
        HashMap<String, Object> jsonMap = new HashMap<>();
        jsonMap.put("bookId", bookId);
        jsonMap.put("chapterIndexes", DeviceUtils.formatNumberRanges(chapterIndexes));
        jsonMap.put("autoBuy", "0");

        ApiServiceManager.getInstance().payOrder(jsonMap)
                .subscribe(paySubscriber);
    }

    /**
     * Acts only on the most recent order-info subscriber, and only while it is still subscribed,
     * so its result no longer reaches the activity.
     */
    public void cancelOrderRequest() {
        if (orderInfoSubscriber != null && !orderInfoSubscriber.isUnsubscribed()) {
            LogUtils.getInstance().log("cancel order request!!!");
            orderInfoSubscriber.unsubscribe();
        }
    }

    /**
     * Same as cancelOrderRequest, but for the most recent pay subscriber.
     */
    public void cancelPayRequest() {
        if (paySubscriber != null && !paySubscriber.isUnsubscribed()) {
            LogUtils.getInstance().log("cancel pay request!!!");
            paySubscriber.unsubscribe();
        }
    }


    /**
     * Result of loadChapterGroups: chapterChunks and chapterItems are parallel lists, with one
     * entry per group at the same position.
     */
    public static final class ChapterGroups {
        public List<List<ChapterResponse>> chapterChunks;
        public List<BatchDownAdapter.GroupItem> chapterItems;
    }
}
