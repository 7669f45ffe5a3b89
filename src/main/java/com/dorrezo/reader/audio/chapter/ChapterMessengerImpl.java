/*
 * Sends chapter source and order requests and reports each outcome to the PayCallback. A source
 * request downloads a zip archive and unpacks it into a fresh timestamped folder under the book
 * folder. It then either reports that an order is needed, when OrderInfo.json is present, or
 * copies the files into the book folder. All requests are kept in one CompositeSubscription, so
 * cancel drops every pending answer while the messenger stays usable.
 */
package com.dorrezo.reader.audio.chapter;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.response.DownloadFileResponse;
import com.dorrezo.reader.rx.ReaderSubscriber;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.NumberUtils;
import com.dorrezo.reader.utils.ZipUtils;

import rx.subscriptions.CompositeSubscription;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Downloads chapter archives into the book folder, where ChapterCache reads the audio sources
 * (".mp" files). An archive holding OrderInfo.json means the chapters must be bought first.
 */
public class ChapterMessengerImpl implements ChapterMessenger {
    private final PayCallback callback;
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public ChapterMessengerImpl(PayCallback callback) {
        this.callback = callback;
    }

    /**
     * "1-3,7" gives 1, 2, 3, 7.
     */
    private static List<String> expand(String[] chapterIndexes) {
        List<String> result = new ArrayList<>();
        // Only chapterIndexes[0] is read, and a reversed range such as "5-3" adds nothing because
        // the inner loop never runs.
        for (String part : chapterIndexes[0].split(",")) {
            String[] range = part.split("-");
            int begin = NumberUtils.parseInt(range[0]);
            // A part without "-" is a single chapter, with begin equal to end.
            int end = range.length > 1 ? NumberUtils.parseInt(range[1]) : begin;
            for (int i = begin; i <= end; i++) {
                result.add(String.valueOf(i));
            }
        }
        return result;
    }

    @Override
    public void fetchChapterSource(final int type, final String bookId, final String[] chapterIndexes) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bookId", bookId);
        params.put("chapterIndexes", expand(chapterIndexes));
        subscriptions.add(ApiServiceManager.getInstance().downloadChapters(params).subscribe(new ReaderSubscriber<DownloadFileResponse>() {
            @Override
            public void onNext(DownloadFileResponse response) {
                // A nonzero code reports a failed fetch (isSingle true) without touching the disk.
                if (response.getCode() != 0) {
                    callback.payResult(bookId, false, true, type, chapterIndexes, 0);
                    return;
                }
                String bookDir = ChapterCache.getInstance().getBookDir(bookId);
                // Unpacking into a new folder named by the current time keeps the archive's files
                // apart from the book's existing ones until the order check is done.
                File tmp = new File(bookDir + File.separator + System.currentTimeMillis());
                tmp.mkdirs();
                boolean unzipped = ZipUtils.unzip(response.getFile(), tmp.getAbsolutePath());
                // The downloaded archive is deleted whether or not unpacking worked.
                response.getFile().delete();
                File orderInfo = new File(tmp, "OrderInfo.json");
                // An order file means the server sent an order instead of sources, so nothing is
                // copied and the order screen is requested.
                if (unzipped && orderInfo.exists()) {
                    FileUtils.deleteDirectory(tmp);
                    callback.payResultShowOrder(bookId, type, chapterIndexes, 0);
                    return;
                }
                try {
                    if (unzipped) {
                        FileUtils.copyDirectory(tmp, bookDir);
                    }
                } catch (IOException e) {
                    // A failed copy is reported as a failure, the same as a failed unzip.
                    unzipped = false;
                }
                // The temporary folder is removed on every path that reaches here.
                FileUtils.deleteDirectory(tmp);
                callback.payResult(bookId, unzipped, true, type, chapterIndexes, 0);
            }

            @Override
            public void onError(RestError error) {
                super.onError(error);
                // A request error reaches only showErrorToast; payResult is not called for it.
                callback.showErrorToast(error.getMsg());
            }
        }));
    }

    @Override
    public void orderChapters(final int type, final String bookId, final String[] chapterIndexes, int autoBuy) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bookId", bookId);
        params.put("chapterIndexes", expand(chapterIndexes));
        params.put("autoBuy", String.valueOf(autoBuy));
        subscriptions.add(ApiServiceManager.getInstance().payOrder(params).subscribe(new ReaderSubscriber<Integer>() {
            @Override
            public void onNext(Integer code) {
                // Only code 0 means the order is paid.
                callback.payResult(bookId, code != null && code == 0, false, type, chapterIndexes, 0);
            }

            @Override
            public void onError(RestError error) {
                super.onError(error);
                callback.showErrorToast(error.getMsg());
            }
        }));
    }

    @Override
    public void cancel() {
        subscriptions.clear();
    }
}
