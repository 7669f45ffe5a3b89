/*
 * Buys book chapters through the API and then downloads and unpacks the bought chapters into the
 * user's book folder. pay() starts a visible purchase. Success leads to downloadOrderChapters, and
 * an OrderInfo.json inside a downloaded archive can start a further silent auto-buy. That chain
 * can repeat for as long as the server keeps asking for more. Results and messages go to the
 * PayResultListener given at construction.
 */
package com.dorrezo.reader.pay;

import android.text.TextUtils;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.response.DownloadFileResponse;
import com.dorrezo.reader.api.response.OrderInfoResponse;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.report.OrderParams;
import com.dorrezo.reader.rx.ReaderSubscriber;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.SharedGson;
import com.dorrezo.reader.utils.StoragePaths;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.utils.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;

public class OrderPresenter implements PayAction {
    /**
     * Each new request overwrites this field, so cancel() stops only the most recently started
     * purchase or download.
     */
    Subscription subscription;
    PayResultListener listener;

    public OrderPresenter(PayResultListener listener) {
        this.listener = listener;
    }

    /**
     * silent suppresses the success toast and the payResult callback but still downloads. A
     * failure still shows a toast and reports payResult even when silent.
     */
    private void requestPayOrder(final boolean isAutoBuy, final boolean silent, final String bookId, final String[] chapterIndexes, final int autoBuy) {
        Map<String, Object> m = new HashMap<>();
        m.put("bookId", bookId);
        List<String> formatIndexes = DeviceUtils.formatNumberRanges(chapterIndexes);
        m.put("chapterIndexes", formatIndexes);
        // The autoBuy value is sent only for manual purchases; auto-buy orders started from
        // OrderInfo.json omit it.
        if (!isAutoBuy) {
            m.put("autoBuy", autoBuy);
        }
        subscription = ApiServiceManager.getInstance()
                .payOrder(m)
                .subscribe(new ReaderSubscriber<Integer>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onNext(Integer integer) {
                        // A result of 0 means the purchase succeeded; any other value is ignored
                        // without a callback.
                        if (integer == 0) {
                            if (!silent) {
                                listener.showToast("购买成功");
                                listener.payResult(bookId, true, isAutoBuy, integer, chapterIndexes, autoBuy);
                                downloadOrderChapters(bookId, chapterIndexes);
                            } else {
                                downloadOrderChapters(bookId, chapterIndexes);
                            }
                        }
                    }

                    @Override
                    public void onError(RestError e) {
                        super.onError(e);
                        String message = "支付失败";
                        // Stays -1 unless the error carries its own code. The default message is
                        // kept unless DeviceUtils accepts the error as one whose server message
                        // can be shown.
                        int code = -1;
                        if (e instanceof RestError) {
                            code = e.getCode();
                            if (DeviceUtils.isValidRestError(e)) {
                                message = e.getMsg();
                            }
                        }
                        listener.showToast(message);
                        if (!silent) {
                            listener.payResult(bookId, false, isAutoBuy, code, chapterIndexes, autoBuy);
                        } else {
                            listener.payResult(bookId, false, isAutoBuy, code, chapterIndexes, autoBuy);
                        }
                    }
                });
    }

    @Override
    public void pay(final boolean isAutoBuy, final String bookId, final String[] chapterIndexes, final int autoBuy) {
        requestPayOrder(isAutoBuy, false, bookId, chapterIndexes, autoBuy);
    }

    @Override
    public void cancel() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    public void downloadOrderChapters(final String bookId, final String[] chapterIndexArray) {
        HashMap<String, Object> m = new HashMap<>();
        m.put("bookId", bookId);
        List<String> formatIndexes = DeviceUtils.formatNumberRanges(chapterIndexArray);
        m.put("chapterIndexes", formatIndexes);

        // With exactly one chapter, the request parameters are also registered with ChapterCache
        // under that chapter index.
        if (chapterIndexArray != null && chapterIndexArray.length == 1) {
            ChapterCache.getInstance().withParams(m, bookId, chapterIndexArray[0]);
        }
        subscription = ApiServiceManager.getInstance()
                .downloadChapters(m)
                .subscribe(new ReaderSubscriber<DownloadFileResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onNext(DownloadFileResponse downloadFileResponse) {
                        if (downloadFileResponse.getCode() == 0) {
                            downloadFileResponse.getFile();
                            // Each download unpacks into its own folder, bookPath +
                            // userId/bookId/<current millis>, which is merged into the book folder
                            // after processing.
                            String storagePath = StoragePaths.bookPath + UserSessionUtils.getUserId() + File.separator + bookId + File.separator + System.currentTimeMillis();
                            File storeFile = new File(storagePath);
                            if (!storeFile.exists()) {
                                storeFile.mkdirs();
                            }
                            if (ZipUtils.unzip(downloadFileResponse.getFile(), storagePath)) {
                                File orderInfoFile = new File(storagePath + File.separator + "OrderInfo.json");
                                if (orderInfoFile.exists()) {
                                    String jsonString = FileUtils.readFileToString(orderInfoFile);
                                    // Deleted before the copy below, so order metadata never lands
                                    // in the book folder.
                                    orderInfoFile.delete();
                                    if (!TextUtils.isEmpty(jsonString)) {
                                        OrderInfoResponse orderInfoResponse = SharedGson.getInstance().gson.fromJson(jsonString, OrderInfoResponse.class);
                                        // An autoBuy of "1" with at least one chapter index starts
                                        // a silent order for those chapters. On success that order
                                        // downloads them too, and may trigger the next step.
                                        if ("1".equals(orderInfoResponse.getAutoBuy())) {
                                            if (orderInfoResponse.getChapterIndexes().size() > 0) {
                                                String[] indexesArr = new String[orderInfoResponse.getChapterIndexes().size()];
                                                String[] indexes = orderInfoResponse.getChapterIndexes().toArray(indexesArr);
                                                requestPayOrder(true, true, bookId, indexes, Integer.parseInt(orderInfoResponse.getAutoBuy()));
                                            }
                                        }
                                    }
                                }
                                try {
                                    // Copying into the book folder and then deleting the temporary
                                    // folder keeps only the merged chapter files; an IOException
                                    // is printed and may leave the temporary folder behind.
                                    FileUtils.copyDirectory(storeFile, StoragePaths.bookPath + UserSessionUtils.getUserId() + File.separator + bookId);
                                    FileUtils.deleteDirectory(storeFile);
                                    storeFile.delete();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The downloaded archive is deleted whether or not unzipping
                            // succeeded.
                            downloadFileResponse.getFile().delete();
                        }
                    }

                    @Override
                    public void onError(RestError e) {
                        int code = e.getCode();
                        // The chapter array is serialized to a JSON string first, so the String
                        // constructor is the one chosen here.
                        OrderParams params = new OrderParams(bookId, SharedGson.getInstance().getGson().toJson(chapterIndexArray), NetworkUtils.getNetworkType(App.getInstance()), code);
                        params.toString();
                    }
                });
    }
}
