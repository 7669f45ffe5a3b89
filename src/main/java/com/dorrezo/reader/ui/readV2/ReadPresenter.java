/*
 * Presenter for the reading screen: it sends requests through ApiServiceManager, writes returned
 * files to local storage and reports results to the attached view. Each kind of request keeps its
 * ReaderSubscriber in its own field, and refreshPage unsubscribes the stored ones. Three
 * chapter-download paths share one sequence: the archive is unpacked into a fresh staging folder,
 * OrderInfo.json and adChapterIndex.json are read and removed, listed ad chapters move to a cache
 * subfolder, and the rest is copied into the book folder. Calls also chain: subscribeChapters on a
 * monthly success calls downloadAfterPay, and redownloadChapters may call subscribeChapters.
 */
package com.dorrezo.reader.ui.readV2;

import android.text.TextUtils;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.progress.listener.ProgressResponseListener;
import com.dorrezo.reader.api.response.AdChapterIndex;
import com.dorrezo.reader.api.response.AppConfResponse;
import com.dorrezo.reader.api.response.BaseResponse;
import com.dorrezo.reader.api.response.BookDetailResponse;
import com.dorrezo.reader.api.response.BookResponse;
import com.dorrezo.reader.api.response.CommentListResponse;
import com.dorrezo.reader.api.response.DownloadFileResponse;
import com.dorrezo.reader.api.response.OrderInfoResponse;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.cache.ReaderInfoCache;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.db.ReadTime;
import com.dorrezo.reader.report.OrderParams;
import com.dorrezo.reader.rx.ReaderSubscriber;
import com.dorrezo.reader.ui.catalog.ZipExtractor;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.ui.readV2.base.BasePresenterImpl;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.GlideImageUtils;
import com.dorrezo.reader.utils.Md5Utils;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.NumberUtils;
import com.dorrezo.reader.utils.PrefsManager;
import com.dorrezo.reader.utils.SharedGson;
import com.dorrezo.reader.utils.StoragePaths;
import com.dorrezo.reader.utils.TokenUtils;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.utils.ZipUtils;

import retrofit2.Call;

import app.analytics.EventLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * Presenter for BookEndPromotionView; the inherited view field can be null, so most callbacks
 * check it before use.
 */
public class ReadPresenter extends BasePresenterImpl<BookEndPromotionView> implements BookEndPromotionPresenter {

    /**
     * Holds the request for the end-of-book promotion list; refreshPage unsubscribes it.
     */
    ReaderSubscriber promotionSubscriber;

    /**
     * 获取末章推荐书籍列表
     *
     * @param bookId
     */
    @Override
    public void loadAd(String bookId) {
        // releaseSubscriber has an empty body, so a request still running is not cancelled here;
        // the field is simply reassigned below.
        releaseSubscriber(promotionSubscriber);
        HashMap<String, Object> bookInfoMap = new HashMap<>();
        bookInfoMap.put("bookId", bookId);
        promotionSubscriber = new ReaderSubscriber<List<BookResponse>>() {
            @Override
            public void onError(RestError error) {
                super.onError(error);
            }

            @Override
            public void onNext(List<BookResponse> response) {
                super.onNext(response);
                // The whole list is written as JSON to a fixed file under StoragePaths.dataDir,
                // before any covers are fetched.
                File file = new File(StoragePaths.dataDir + "book_end_page_promotion.json");
                if(!file.exists()){
                    file.delete();
                }
                FileUtils.writeStringToFile(file,SharedGson.getInstance().getGson().toJson(response));

                // Only the first six books get their covers prefetched. The return at i >= 6
                // leaves onNext entirely, so nothing may be added after this loop. Example: 10
                // books gives downloads for indexes 0 to 5.
                for (int i = 0; i < response.size(); i++) {
                    if (i >= 6) return;
                    GlideImageUtils.downloadCover(App.getInstance().getApplicationContext(), response.get(i).getBookCoverUrl(), response.get(i).getBookId());
                }
            }

        };
        ApiServiceManager.getInstance().lastchapterPromotionbooks(bookInfoMap).subscribe(promotionSubscriber);
    }

    /**
     * Holds the add-guard request; reassigned on each addGuardBook call and unsubscribed by
     * refreshPage.
     */
    ReaderSubscriber guardSubscriber;

    @Override
    public void addGuardBook(String book_id) {
        releaseSubscriber(guardSubscriber);
        HashMap<String, Object> paramsMap = new HashMap<>();
        // The endpoint takes an array of ids, and a one-element array is sent here.
        paramsMap.put("bookIds", new String[]{book_id});
        guardSubscriber = new ReaderSubscriber<BaseResponse<Object>>() {
            @Override
            public void onNext(BaseResponse<Object> response) {
                super.onNext(response);
                if (view != null) {
                    view.addGuardBookSuccess(response);
                }
            }

            @Override
            public void onError(RestError error) {
                super.onError(error);
                if (view != null) {
                    view.addGuardBookError(error);
                }
            }
        };
        ApiServiceManager.getInstance().addGuard(paramsMap).subscribe(guardSubscriber);
    }


    /**
     * 批量下载章节
     */

    ReaderSubscriber downloadSubscriber;

    @Override
    public void redownloadChapters(final String bookId, final List<Integer> chapterIndex) {
        // Indexes are sent as strings. An empty list returns before the subscriber field or any
        // request is touched.
        List<String> chapterIndexS = new ArrayList<>();
        for (int i = 0; i < chapterIndex.size(); i++) {
            chapterIndexS.add(String.valueOf(chapterIndex.get(i).intValue()));
        }
        if (chapterIndexS.isEmpty()) return;
        // Same no-op release as elsewhere; downloadSubscriber is shared with preOrderChapters, so
        // whichever method runs last owns the field.
        releaseSubscriber(downloadSubscriber);
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("bookId", bookId);
        paramsMap.put("chapterIndexes", chapterIndexS);

        // Only for a single chapter is the request map handed to ChapterCache.withParams, together
        // with the book id and that chapter's index.
        if (chapterIndexS.size() == 1) {
            ChapterCache.getInstance().withParams(paramsMap, bookId, chapterIndexS.get(0));
        }

        // Handles the chapter archive returned by downloadChapters; onCompleted is left empty.
        downloadSubscriber = new ReaderSubscriber<DownloadFileResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onNext(DownloadFileResponse downloadFileResponse) {
                // Only response code 0 is processed; any other code leaves this callback without a
                // view call.
                if (view == null) return;
                //下回调里面的下载下来后的文件
                if (downloadFileResponse.getCode() == 0) {
                    String path = StoragePaths.bookDir;
                    String userId = UserSessionUtils.getUserId();
                    // Staging folder is bookDir + userId/bookId/<current millis>. A new folder per
                    // response keeps OrderInfo.json and adChapterIndex.json from this archive
                    // apart from the files already in the book folder.
                    String zipPath = path + userId + File.separator + bookId + File.separator + System.currentTimeMillis();
                    File zip = new File(zipPath);
                    if (!zip.exists()) {
                        zip.mkdirs();
                    }
                    // unzip reports success as a boolean; when it fails, nothing is moved and the
                    // view is not notified here.
                    if (ZipUtils.unzip(downloadFileResponse.getFile(), zipPath)) {
                        //获取到章节后把章节都放置到了 zip路径zipPath里面
                        zip.list();
                        //判断OrderInfo.json文件存在?
                        File checkFile = new File(zipPath + File.separator + "OrderInfo.json");
                        // A non-empty OrderInfo.json ends this method early. autoBuy "1" starts a
                        // purchase of the first requested chapter; any other value asks the view
                        // to show the order screen for it. The return also skips the file moves
                        // and downloadSuccessAndRefreshPage below.
                        if (checkFile.exists()) {
                            String s = FileUtils.readFileToString(checkFile);
                            // Deleted right after reading so the directory copy below does not
                            // carry it into the book folder.
                            checkFile.delete();
                            if (!TextUtils.isEmpty(s)) {
                                OrderInfoResponse orderInfoResponse = SharedGson.getInstance().gson.fromJson(s, OrderInfoResponse.class);
                                if (orderInfoResponse != null) {
                                    if ("1".equals(orderInfoResponse.getAutoBuy())) {
                                        List<Integer> cIndexArray = new ArrayList<>();
                                        cIndexArray.add((Integer) chapterIndex.get(0));
                                        // Example: chapterIndex [12, 13] marks 12 as the chapter
                                        // to pre-read, then calls subscribeChapters(false, false,
                                        // bookId, [12], "1").
                                        view.refreshChapterSetPreReadingChapterIndex(Integer.valueOf(chapterIndex.get(0)));
                                        ReadPresenter.this.subscribeChapters(false, false, bookId, cIndexArray, "1");
                                    } else {
                                        view.refreshChapterNeedShowOrder(Integer.valueOf(chapterIndex.get(0)));
                                    }
                                    return;
                                }
                            }
                        }
                        // An IOException from the ad handling or the copy is only printed;
                        // downloadSuccessAndRefreshPage still runs afterwards.
                        try {
                            //读取Ad视频的章节索引
                            File adChapterIndexFile = new File(zipPath + File.separator + "adChapterIndex.json");
                            // adChapterIndex.json lists chapter indexes whose .zl files go to the
                            // book's cache subfolder instead of its main folder.
                            if (adChapterIndexFile.exists()) {
                                String adStr = FileUtils.readFileToString(adChapterIndexFile);
                                adChapterIndexFile.delete();
                                if (!TextUtils.isEmpty(adStr)) {
                                    AdChapterIndex adChapterIndex = SharedGson.getInstance().gson.fromJson(adStr, AdChapterIndex.class);
                                    if (adChapterIndex != null && adChapterIndex.getChapterIndexArr() != null) {
                                        // cachePath is bookDir + userId/bookId/cache, created
                                        // before any file is moved there.
                                        String cachePath = path + UserSessionUtils.getUserId() + File.separator + bookId + "/cache";
                                        FileUtils.createDirectory(cachePath);
                                        for (int i = 0; i < adChapterIndex.getChapterIndexArr().size(); i++) {
                                            String cIndex = adChapterIndex.getChapterIndexArr().get(i);
                                            File fromFile = new File(zipPath + File.separator + cIndex + ".zl");
                                            File toFile = new File(path + UserSessionUtils.getUserId() + File.separator + bookId + "/cache/" + cIndex + ".zl");
                                            // The index strings come from the downloaded JSON, so
                                            // both paths are resolved canonically and must stay
                                            // under the staging and cache folders; an entry that
                                            // resolves elsewhere is skipped. Example: index "7"
                                            // moves zipPath/7.zl to .../cache/7.zl.
                                            if (isWithin(zip, fromFile) && isWithin(new File(cachePath), toFile)) {
                                                FileUtils.copyFile(fromFile, toFile);
                                                // The source is removed so the directory copy below
                                                // does not also place this chapter in the main book
                                                // folder.
                                                fromFile.delete();
                                            }
                                        }
                                    }
                                }
                            }
                            // What remains in staging is merged into bookDir + userId/bookId, then
                            // the staging folder is removed.
                            FileUtils.copyDirectory(zip, path + UserSessionUtils.getUserId() + File.separator + bookId);
                            FileUtils.deleteDirectory(zip);
                            zip.delete();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        //下载成功后,刷新页面
                        view.downloadSuccessAndRefreshPage(chapterIndex);
                    }
                    // The downloaded archive is deleted after processing whenever the code was 0.
                    downloadFileResponse.getFile().delete();
                }
            }

            @Override
            public void onError(RestError error) {
                super.onError(error);
                if (view == null) {
                    return;
                }
                // Failures are logged as a "warn" event holding the book id, indexes, network type
                // and error code. Here logging happens only after the view check passes.
                String param = new OrderParams(bookId, chapterIndex, NetworkUtils.getNetworkType(App.getInstance()), error.getCode()).toString();
                EventLogger.getInstance().logCustomEvent(App.getZLAnswerDevice(), "warn", "app", "downloadChapter", "native",
                        "/reader", "", UserSessionUtils.getUserId(), NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()), DeviceUtils.getClientIp(), App.getZlAnswerAppInfo(), param);
            }
        };
        ApiServiceManager.getInstance().downloadChapters(paramsMap)
                .subscribe(downloadSubscriber);
    }

    @Override
    public void loadReadConfig() {
        // appConf is sent with no parameters, and its subscriber is not stored, so refreshPage
        // cannot cancel it.
        HashMap<String, Object> hashMap = new HashMap<>();
        ApiServiceManager.getInstance().appConf(hashMap).subscribe(new ReaderSubscriber<BaseResponse<AppConfResponse>>() {
            @Override
            public void onNext(BaseResponse<AppConfResponse> reponse) {
                if (reponse.getData() != null) {
                    // Only a positive ad-video frequency and a non-empty ad type overwrite the
                    // values in ChapterCache; zero, negative or empty values keep whatever was
                    // there.
                    if (reponse.getData().getAdVideoFreq() > 0) {
                        ChapterCache.getInstance().setAdVideoFreq(reponse.getData().getAdVideoFreq());
                    }
                    if (!TextUtils.isEmpty(reponse.getData().getAdType())) {
                        ChapterCache.getInstance().setAdType(reponse.getData().getAdType());
                    }
                }
                super.onNext(reponse);
            }
        });
    }


    ReaderSubscriber feedbackSubscriber;

    @Override
    public void submitChapterFeedback(String bookId, String chapterIndex, String payType, String chapterId) {
        releaseSubscriber(feedbackSubscriber);
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("bookId", bookId);
        paramsMap.put("chapterIndex", chapterIndex);
        paramsMap.put("chapterId", chapterId);
        // payType is converted by NumberUtils.toInt before sending.
        paramsMap.put("type", NumberUtils.toInt(payType));
        paramsMap.put("osVersion", DeviceUtils.getOsVersion());
        // Every callback is empty and onError(Throwable) skips super, so results and failures of
        // the feedback request are dropped.
        feedbackSubscriber = new ReaderSubscriber<Boolean>() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Boolean aBoolean) {
            }
        };
        ApiServiceManager.getInstance().chapterFeedback(paramsMap).subscribe(feedbackSubscriber);
    }

    ReaderSubscriber bookInfoSubscriber;

    @Override
    public void loadBookInfoAndChapterList(final String bookId) {
        // Two requests run in sequence: bookInfo first, then the chapter-list archive is fetched
        // from inside its onNext.
        releaseSubscriber(bookInfoSubscriber);
        final HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("bookId", bookId);
        bookInfoSubscriber = new ReaderSubscriber<Book>() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(RestError error) {
                super.onError(error);
            }

            @Override
            public void onNext(final Book book) {
                // The cached chapter list is dropped as soon as book info arrives, before the new
                // archive is downloaded.
                ChapterCache.getInstance().removeChaptersList(book.getBookId());
                //下载章节列表
                ApiServiceManager.getInstance().downloadChapterZip(paramsMap).subscribe(new ReaderSubscriber<DownloadFileResponse>() {
                    @Override
                    public void onError(RestError error) {
                        super.onError(error);
                        if (view == null) {
                            return;
                        }
                        view.loadBookInfoAndChapterListError(error);
                    }

                    @Override
                    public void onNext(DownloadFileResponse responseBody) {
                        super.onNext(responseBody);
                        if (view == null) {
                            return;
                        }
                        //下回调里面的下载下来后的文件
                        if (responseBody.getCode() == 0) {
                            responseBody.getFile();
                            ChapterCache.getInstance().removeChaptersList(bookId);
                            String path = StoragePaths.bookDir;
                            String userId = UserSessionUtils.getUserId();
                            // The chapter-list archive is unpacked directly into the book folder,
                            // without a staging step; the view refreshes its catalog only when
                            // unzip succeeds.
                            if (ZipUtils.unzip(responseBody.getFile(), path + userId + File.separator + bookId)) {
                                view.refreshChapterList(false);// 解压成功之后刷新目录
                            }
                            responseBody.getFile().delete();
                        }
                        view.loadBookInfoAndChapterListSuccess(book);
                    }
                });
            }
        };
        ApiServiceManager.getInstance().bookInfo(paramsMap).subscribe(bookInfoSubscriber);
    }

    /**
     * Unsubscribed by refreshPage together with the other stored subscribers.
     */
    ReaderSubscriber pendingSubscriber;

    @Override
    public void refreshPage() {
        // Cancels each listed stored request; unsubscribeSafely skips null fields and ones already
        // unsubscribed.
        unsubscribeSafely(bookDetailSubscriber);
        unsubscribeSafely(zipSubscriber);
        unsubscribeSafely(downloadSubscriber);
        unsubscribeSafely(payDownloadSubscriber);
        unsubscribeSafely(payOrderSubscriber);
        unsubscribeSafely(feedbackSubscriber);
        unsubscribeSafely(reportSubscriber);
        unsubscribeSafely(bookInfoSubscriber);
        unsubscribeSafely(promotionSubscriber);
        unsubscribeSafely(guardSubscriber);
        unsubscribeSafely(inviteCodeSubscriber);
        unsubscribeSafely(pendingSubscriber);

    }

    @Override
    public void preOrderChapters(boolean isAuto, boolean isFree, String bookId, final List<Integer> chapterIndex) {
        // Chapters already in ChapterCache are left out of the request. Only a cached first entry
        // triggers an immediate success callback with null order info. Example: [5, 6, 7] with 5
        // and 7 cached reports success for the list and requests only "6".
        List<String> chapterIndexS = new ArrayList<>();
        for (int i = 0; i < chapterIndex.size(); i++) {
            int chapterIndex1 = chapterIndex.get(i);
            boolean hasChapter = ChapterCache.getInstance().hasChapter(bookId, String.valueOf(chapterIndex1));
            if (!hasChapter) {
                chapterIndexS.add(String.valueOf(chapterIndex1));
            } else {
                if (i == 0) {
                    //获取的第一个章节已经付费则直接回调付费成功,且不再请求
                    view.downloadChapterSuccess(isFree, null, chapterIndex);
                }
            }
        }
        // When every chapter is cached, the method returns after any immediate callback, without a
        // request.
        if (chapterIndexS.isEmpty()) return;
        releaseSubscriber(downloadSubscriber);
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("bookId", bookId);
        paramsMap.put("chapterIndexes", chapterIndexS);
        // The update time of the first locally stored Book with this id is sent when such a row
        // exists.
        List<Book> books = Book.queryByBookId(bookId);
        if (!books.isEmpty()) {
            paramsMap.put("updateTime", books.get(0).getUpdateTime());
        }
        if (chapterIndexS.size() == 1) {
            ChapterCache.getInstance().withParams(paramsMap, bookId, chapterIndexS.get(0));
        }
        // Unlike redownloadChapters, OrderInfo.json does not stop this flow; its parsed content,
        // or null, goes to downloadChapterSuccess after the files are moved.
        downloadSubscriber = new ReaderSubscriber<DownloadFileResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onNext(DownloadFileResponse downloadFileResponse) {
                if (view == null) {
                    return;
                }
                //下回调里面的下载下来后的文件
                if (downloadFileResponse.getCode() == 0) {
                    String path = StoragePaths.bookDir;
                    String userId = UserSessionUtils.getUserId();
                    String zipPath = path + userId + File.separator + bookId + File.separator + System.currentTimeMillis();
                    File zip = new File(zipPath);
                    if (!zip.exists()) {
                        zip.mkdirs();
                    }
                    if (ZipUtils.unzip(downloadFileResponse.getFile(), zipPath)) {
                        //获取到章节后把章节都放置到了 zip路径zipPath里面
                        File checkFile = new File(zipPath + File.separator + "OrderInfo.json");
                        OrderInfoResponse response = null;
                        if (checkFile.exists()) {
                            String s = FileUtils.readFileToString(checkFile);
                            checkFile.delete();
                            if (!TextUtils.isEmpty(s)) {
                                response = SharedGson.getInstance().gson.fromJson(s, OrderInfoResponse.class);
                            }
                        }
                        try {
                            //读取Ad视频的章节索引
                            File adChapterIndexFile = new File(zipPath + File.separator + "adChapterIndex.json");
                            if (adChapterIndexFile.exists()) {
                                String adStr = FileUtils.readFileToString(adChapterIndexFile);
                                adChapterIndexFile.delete();
                                if (!TextUtils.isEmpty(adStr)) {
                                    AdChapterIndex adChapterIndex = SharedGson.getInstance().gson.fromJson(adStr, AdChapterIndex.class);
                                    if (adChapterIndex != null && adChapterIndex.getChapterIndexArr() != null) {
                                        String cachePath = path + UserSessionUtils.getUserId() + File.separator + bookId + "/cache";
                                        FileUtils.createDirectory(cachePath);
                                        for (int i = 0; i < adChapterIndex.getChapterIndexArr().size(); i++) {
                                            String cIndex = adChapterIndex.getChapterIndexArr().get(i);
                                            File fromFile = new File(zipPath + File.separator + cIndex + ".zl");
                                            File toFile = new File(path + UserSessionUtils.getUserId() + File.separator + bookId + "/cache/" + cIndex + ".zl");
                                            if (isWithin(zip, fromFile) && isWithin(new File(cachePath), toFile)) {
                                                FileUtils.copyFile(fromFile, toFile);
                                                fromFile.delete();
                                            }
                                        }
                                    }
                                }
                            }
                            FileUtils.copyDirectory(zip, path + UserSessionUtils.getUserId() + File.separator + bookId);
                            FileUtils.deleteDirectory(zip);
                            zip.delete();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        view.downloadChapterSuccess(isFree, response, chapterIndex);
                    } else {
                        // A failed unzip is reported as a download error built by
                        // RestError.unZipChapterFile.
                        view.downloadChapterError(isFree, RestError.unZipChapterFile(""));
                    }
                    downloadFileResponse.getFile().delete();
                }
            }

            @Override
            public void onError(RestError error) {
                super.onError(error);
                // The event is logged before the view check, so it is logged even when no view is
                // attached.
                String param = new OrderParams(bookId, chapterIndex, NetworkUtils.getNetworkType(App.getInstance()), error.getCode()).toString();
                EventLogger.getInstance().logCustomEvent(App.getZLAnswerDevice(), "warn", "app", "downloadChapter", "native",
                        "/reader", "", UserSessionUtils.getUserId(), NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()), DeviceUtils.getClientIp(), App.getZlAnswerAppInfo(), param);
                if (view == null) {
                    return;
                }
                // This error overload also receives isAuto, which is otherwise only passed
                // through.
                view.downloadChapterError(isAuto, isFree, error);
            }
        };
        ApiServiceManager.getInstance().downloadChapters(paramsMap)
                .subscribe(downloadSubscriber);
    }


    ReaderSubscriber reportSubscriber;

    @Override
    public void reportChapterError(String bookId, String chapterId, String type, String rpContent) {
        releaseSubscriber(reportSubscriber);
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("bookId", bookId);
        // The free-text report goes in "memo", and the type string is converted to an int.
        paramsMap.put("memo", rpContent);
        paramsMap.put("chapterId", chapterId);
        paramsMap.put("type", NumberUtils.toInt(type));
        // Errors are swallowed because onError(Throwable) is empty and skips super. On success,
        // the server's string is handed to the view.
        reportSubscriber = new ReaderSubscriber<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(String aBoolean) {
                if (view == null) {
                    return;
                }
                view.reportChapterContentSuccess(aBoolean);
            }
        };
        ApiServiceManager.getInstance().reportChapterContent(paramsMap).subscribe(reportSubscriber);
    }

    ReaderSubscriber zipSubscriber;

    @Override
    public void loadGuardInfo(final String bookId) {
        // When a chapter list is cached, it is published to App.chapterResponseList and the view
        // refreshes at once, without a request. This branch does not check view for null.
        if (ChapterCache.getInstance().hasChaptersList(bookId)) {
            App.chapterResponseList = ChapterCache.getInstance().getChapterList(bookId);
            view.refreshChapterList(false);
        } else {
            releaseSubscriber(zipSubscriber);
            final HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("bookId", bookId);
            zipSubscriber = new ReaderSubscriber<DownloadFileResponse>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(RestError error) {
                    super.onError(error);
                }

                @Override
                public void onNext(DownloadFileResponse responseBody) {
                    if (view == null) {
                        return;
                    }
                    //下回调里面的下载下来后的文件
                    if (responseBody.getCode() == 0) {
                        responseBody.getFile();
                        // The cached list for the book is dropped before the new archive is
                        // unpacked.
                        ChapterCache.getInstance().removeChaptersList(bookId);
                        String path = StoragePaths.bookDir;
                        String userId = UserSessionUtils.getUserId();
                        if (ZipUtils.unzip(responseBody.getFile(), path + userId + File.separator + bookId)) {
                            view.refreshChapterList(false);

                            // After a successful unzip, the view also gets the locally stored Book
                            // when one exists; with no row, only the catalog refresh happens.
                            List<Book> books = Book.queryByBookId(bookId);
                            if (!books.isEmpty()) {
                                Book book = books.get(0);
                                view.loadBookInfoAndChapterListSuccess(book);
                            }
                        }
                        responseBody.getFile().delete();
                    }
                }
            };
            ApiServiceManager.getInstance().downloadChapterZip(paramsMap).subscribe(zipSubscriber);
        }
    }

    @Override
    public void subscribeChapters(boolean isMonthly, boolean isFree, String bookId, final List<Integer> chapterIndex, String autoBuy) {
        // Returns with no request when no view is attached.
        if (view == null) {
            return;
        }
        releaseSubscriber(payOrderSubscriber);
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("bookId", bookId);
        // Indexes are sent here as Integers, while the download methods send them as strings.
        paramsMap.put("chapterIndexes", chapterIndex);
        // autoBuy is sent only for paid chapters.
        if (!isFree) {
            paramsMap.put("autoBuy", autoBuy);
        }
        payOrderSubscriber = new ReaderSubscriber<Integer>() {
            @Override
            public void onError(RestError error) {
                super.onError(error);
                if (view == null) {
                    return;
                }
                // A failed monthly subscription is not reported to the view.
                if (!isMonthly) {
                    //支付店家回调
                    view.subscribeError(isMonthly, isFree, error, chapterIndex);
                }
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onNext(Integer o) {
                if (view == null) {
                    return;
                }
                // Only a result of 0 counts as success. It enables the ReaderInfoCache flag for
                // the book; monthly purchases download immediately with isPay true, others let the
                // view decide through subscribeSuccess. Any other value does nothing.
                if (o == 0) {// 处理支付后续的回调
                    ReaderInfoCache.getInstance().enableFlag(bookId);
                    if (isMonthly) {
                        downloadAfterPay(true, isMonthly, isFree, bookId, chapterIndex);
                    } else {
                        view.subscribeSuccess(isMonthly, isFree, chapterIndex);
                    }
                }
            }
        };
        ApiServiceManager.getInstance().payOrder(paramsMap).subscribe(payOrderSubscriber);
    }

    /**
     * Holds the purchase request; refreshPage unsubscribes it.
     */
    ReaderSubscriber payOrderSubscriber;

    /**
     * Kept apart from downloadSubscriber, so a download after payment does not replace an ordinary
     * chapter download in progress.
     */
    ReaderSubscriber payDownloadSubscriber;

    @Override
    public void downloadAfterPay(final boolean isPay, final boolean isMonthly, boolean isFree, final String bookId, final List<Integer> chapterIndex) {
        List<String> chapterIndexS = new ArrayList<>();
        for (int i = 0; i < chapterIndex.size(); i++) {
            chapterIndexS.add(String.valueOf(chapterIndex.get(i).intValue()));
        }
        if (chapterIndexS.isEmpty()) return;
        releaseSubscriber(payDownloadSubscriber);
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("bookId", bookId);
        paramsMap.put("chapterIndexes", chapterIndexS);
        if (chapterIndexS.size() == 1) {
            ChapterCache.getInstance().withParams(paramsMap, bookId, chapterIndexS.get(0));
        }
        payDownloadSubscriber = new ReaderSubscriber<DownloadFileResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(RestError error) {
                super.onError(error);
                // Logged before the view check, as in preOrderChapters.
                String param = new OrderParams(bookId, chapterIndex, NetworkUtils.getNetworkType(App.getInstance()), error.getCode()).toString();
                EventLogger.getInstance().logCustomEvent(App.getZLAnswerDevice(), "warn", "app", "downloadChapter", "native",
                        "/reader", "", UserSessionUtils.getUserId(), NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()), DeviceUtils.getClientIp(), App.getZlAnswerAppInfo(), param);

                if (view == null) {
                    return;
                }
                // This error overload takes isMonthly, and the unzip failure below uses the same
                // one.
                view.downloadChapterError(isMonthly, error);
            }

            @Override
            public void onNext(DownloadFileResponse downloadFileResponse) {
                if (view == null) {
                    return;
                }
                //下回调里面的下载下来后的文件
                if (downloadFileResponse.getCode() == 0) {
                    String path = StoragePaths.bookDir;
                    String userId = UserSessionUtils.getUserId();
                    String zipPath = path + userId + File.separator + bookId + File.separator + System.currentTimeMillis();
                    File zip = new File(zipPath);
                    if (!zip.exists()) {
                        zip.mkdirs();
                    }
                    if (ZipUtils.unzip(downloadFileResponse.getFile(), zipPath)) {
                        //获取到章节后把章节都放置到了 zip路径zipPath里面
                        File checkFile = new File(zipPath + File.separator + "OrderInfo.json");
                        OrderInfoResponse response = null;
                        if (checkFile.exists()) {
                            String s = FileUtils.readFileToString(checkFile);
                            checkFile.delete();
                            if (!TextUtils.isEmpty(s)) {
                                response = SharedGson.getInstance().gson.fromJson(s, OrderInfoResponse.class);
                            }
                        }
                        try {
                            //读取Ad视频的章节索引
                            File adChapterIndexFile = new File(zipPath + File.separator + "adChapterIndex.json");
                            if (adChapterIndexFile.exists()) {
                                String adStr = FileUtils.readFileToString(adChapterIndexFile);
                                adChapterIndexFile.delete();
                                if (!TextUtils.isEmpty(adStr)) {
                                    AdChapterIndex adChapterIndex = SharedGson.getInstance().gson.fromJson(adStr, AdChapterIndex.class);
                                    if (adChapterIndex != null && adChapterIndex.getChapterIndexArr() != null) {
                                        String cachePath = path + UserSessionUtils.getUserId() + File.separator + bookId + "/cache";
                                        FileUtils.createDirectory(cachePath);
                                        for (int i = 0; i < adChapterIndex.getChapterIndexArr().size(); i++) {
                                            String cIndex = adChapterIndex.getChapterIndexArr().get(i);
                                            File fromFile = new File(zipPath + File.separator + cIndex + ".zl");
                                            File toFile = new File(path + UserSessionUtils.getUserId() + File.separator + bookId + "/cache/" + cIndex + ".zl");
                                            if (isWithin(zip, fromFile) && isWithin(new File(cachePath), toFile)) {
                                                FileUtils.copyFile(fromFile, toFile);
                                                fromFile.delete();
                                            }
                                        }
                                    }
                                }
                            }
                            FileUtils.copyDirectory(zip, path + UserSessionUtils.getUserId() + File.separator + bookId);
                            FileUtils.deleteDirectory(zip);
                            zip.delete();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        view.paySuccessDownloadChapterSuccess(isPay, isMonthly, isFree, response, chapterIndex);
                    } else {
                        view.downloadChapterError(isMonthly, RestError.unZipChapterFile(""));
                    }
                    downloadFileResponse.getFile().delete();
                }
            }
        };

        ApiServiceManager.getInstance().downloadChapters(paramsMap).subscribe(payDownloadSubscriber);
    }


    /**
     * Holds the book-detail request; refreshPage unsubscribes it.
     */
    ReaderSubscriber bookDetailSubscriber;

    /**
     * 获取书籍详情
     *
     * @param bookId
     */
    @Override
    public void loadBookInfo(String bookId) {
        releaseSubscriber(bookDetailSubscriber);
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("bookId", bookId);
        bookDetailSubscriber = new ReaderSubscriber<BookDetailResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onNext(BookDetailResponse wrapper) {
                if (view == null) {
                    return;
                }

                // The detail response is turned into a Book for the view and for the freshness
                // check below.
                Book book = Book.fromBookDetail(wrapper);

                // Counts are formatted and stored with a unit suffix. Example: 25000 comments
                // becomes "2万条", and a reward of 12345 becomes "1.2万币".
                PrefsManager.getInstance().putString2("comments_num", formatCommentCount(wrapper.getCommentsNum()) + "条");
                PrefsManager.getInstance().putString2("fans_num", formatCommentCount(wrapper.getFansNum()) + "个");
                PrefsManager.getInstance().putString2("flower_num", formatCommentCount(wrapper.getFlowerNum()) + "朵");
                PrefsManager.getInstance().putString2("reward_num", formatRewardCount(wrapper.getRewardNum()) + "币");

                // The cached chapter list is removed when ChapterCache reports it is not current
                // for this book's update time.
                if (!ChapterCache.getInstance().isChaptersListUpToDate(book.getUpdateTime(),book.getBookId())) {
                    ChapterCache.getInstance().removeChaptersList(book.getBookId());
                }

                view.updateBookInfo(book, wrapper.getGuardAble(), wrapper.getIsGuard());
            }

            @Override
            public void onError(RestError error) {
                super.onError(error);
            }
        };
        ApiServiceManager.getInstance().bookDetail(paramsMap).subscribe(bookDetailSubscriber);
    }

    @Override
    public void uploadReadTime(boolean force) {
        // Only records of the current user that listUnsynced returns are uploaded.
        List<ReadTime> readTimes = ReadTime.listUnsynced(UserSessionUtils.getUserId());
        if (readTimes.isEmpty()) {
            return;
        }
        HashMap<String, Object> stringObjectHashMap = new HashMap<>();
        // localTime is in seconds, and the same value goes into both the request and the
        // signature.
        long localTime = System.currentTimeMillis() / 1000;
        long totalReadTime = 0;
        String data = "";
        // Builds "readDate-readTime," for each record and sums the times. Example: two records
        // with times 30 and 45 give "d1-30,d2-45," and a total of 75.
        for (ReadTime time : readTimes) {
            totalReadTime += time.getReadTime();
            data += (time.getReadDate() + "-" + time.getReadTime() + ",");
        }
        // A total of zero sends nothing.
        if (TextUtils.isEmpty(data) || totalReadTime == 0) {
            return;
        }

        // Totals under 60 wait for a later call unless force is set. Example: 45 with force false
        // returns here, while force true uploads it.
        if (totalReadTime < 60 && !force) {
            return;
        }

        // Removes the trailing comma left by the loop; data is non-empty here, so this is safe on
        // length.
        data = data.substring(0, data.length() - 1);
        // The MD5 signature covers data, localTime and the token without its "Bearer " prefix, in
        // that fixed order and format. Changing the data string or the field order changes the
        // signature.
        String sign = Md5Utils.getInstance().md5String("data=" + data + "&localTime=" + localTime + "&token=" + TokenUtils.getAuthorization().replace("Bearer ", ""));
        stringObjectHashMap.put("localTime", localTime);
        stringObjectHashMap.put("data", data);
        stringObjectHashMap.put("sign", sign);

        ApiServiceManager.getInstance().userReadTime(stringObjectHashMap).subscribe(new ReaderSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean reponse) {
                // On true, each uploaded record is deleted and saved again as a new record with
                // the same user, date and read time. Records added after the query are untouched,
                // because only the captured list is iterated.
                if (reponse) {
                    for (ReadTime rt : readTimes) {
                        ReadTime.deleteById(rt.getRecordId());
                        ReadTime.save(ReadTime.create(0L, rt.getUserId(), rt.getReadDate(), rt.getReadTime(), 1L));
                    }
                    List<ReadTime> all_time = ReadTime.listByUser(UserSessionUtils.getUserId());
                    System.out.println("all:");
                    for (ReadTime r : all_time) {
                        System.out.println("id:" + r.getRecordId() + ",readDate:" + r.getReadDate() + ",readTime:" + r.getReadTime() + ",sync:" + r.getSync());
                    }
                }

                super.onNext(reponse);
            }
        });
    }

    @Override
    public void downloadChapter(boolean isFree, String bookId, List<Integer> chapterIndex) {
        // Plain downloads go through preOrderChapters with isAuto false.
        preOrderChapters(false, isFree, bookId, chapterIndex);
    }

    ReaderSubscriber inviteCodeSubscriber;

    @Override
    public void loadBookInviteCode(boolean isPayChapter, String bookId, boolean isAuthorHome) {
        // The two flags are not sent; they are passed back unchanged to the view with the code.
        releaseSubscriber(inviteCodeSubscriber);
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("bookId", bookId);
        inviteCodeSubscriber = new ReaderSubscriber<String>() {
            @Override
            public void onNext(String s) {
                super.onNext(s);
                if (view == null) {
                    return;
                }
                view.getBookInviteCodeSuccess(isPayChapter, s, isAuthorHome);
            }

            @Override
            public void onError(RestError error) {
                super.onError(error);
            }
        };
        ApiServiceManager.getInstance().getBookInviteCode(paramsMap).subscribe(inviteCodeSubscriber);
    }

    ReaderSubscriber commentSubscriber;

    @Override
    public void loadThoughtComments(String bookId, final String chapterIndex) {
        // Requests the first page of up to 30 "thought" comments for one chapter.
        releaseSubscriber(commentSubscriber);
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("bookId", bookId);
        paramsMap.put("chapterIndex", chapterIndex);
        paramsMap.put("type", "thought");
        paramsMap.put("page", 1);
        paramsMap.put("count", 30);
        commentSubscriber = new ReaderSubscriber<List<CommentListResponse>>() {
            @Override
            public void onError(RestError error) {
                super.onError(error);
            }

            @Override
            public void onNext(List<CommentListResponse> comments) {
                super.onNext(comments);
                // Results are cached in App.bookThought by chapter index before the view check, so
                // they are kept even when no view is attached; a later response for the same
                // chapter replaces them.
                App.bookThought.put(chapterIndex, comments);
                if (view == null) {
                    return;
                }
                view.getThoughtCommentsSuccess(comments, chapterIndex);
            }
        };
        ApiServiceManager.getInstance().getBookCommentList(paramsMap).subscribe(commentSubscriber);
    }

    /**
     * Unsubscribes only a non-null subscriber that is still subscribed, so refreshPage can call it
     * on fields that were never set.
     */
    private void unsubscribeSafely(ReaderSubscriber subscriber) {
        if (subscriber != null && !subscriber.isUnsubscribed()) {
            subscriber.unsubscribe();
        }
    }

    /**
     * Retrofit call for downEnableChapter, kept in a field; refreshPage does not cancel it.
     */
    Call<ResponseBody> downloadEnableCall;


    @Override
    public void downEnableChapter(final String bookId, String[] chapterIndex) {
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("bookId", bookId);
        paramsMap.put("chapterIndexes", chapterIndex);
        downloadEnableCall = ApiServiceManager.getInstance().downloadEnableChapters(paramsMap, new ProgressResponseListener() {
            @Override
            public void onResponseProgress(long bytesRead, long contentLength, boolean done) {
            }
        });
        downloadEnableCall.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                // Chapters are saved only when response.isSuccessful() returns true.
                if (response.isSuccessful()) {
                    new ZipExtractor(null).extract(bookId, response);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {

            }
        });
    }

    /**
     * Empty body: the previous subscriber is left running, and callers only overwrite the field;
     * unsubscribing happens in refreshPage.
     */
    private void releaseSubscriber(ReaderSubscriber subscriber) {
        // 不做任何处理
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test. Appending the
     * separator keeps a sibling such as .../cache2/x from matching the base .../cache. Throws
     * IOException when a path cannot be resolved; the callers' try blocks catch it.
     */
    private static boolean isWithin(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Values under 10000 are printed as they are. Larger ones are divided by 10000 as a float and
     * shown with one decimal and 万, using the default locale. Example: 12345 gives 1.2345 and then
     * "1.2万".
     */
    private String formatRewardCount(long rewardNum) {
        String format = String.valueOf(rewardNum);
        if (rewardNum >= 10000) {
            //保留1位小数
            format = String.format("%.1f", (double) (rewardNum / 10000f)).toString();
            format = format + "万";
        }
        return format;
    }

    /**
     * Uses integer division, so the value is truncated rather than rounded. Example: 19999 gives
     * "1万", while 9999 stays "9999".
     */
    private String formatCommentCount(long number) {
        StringBuilder format = new StringBuilder();
        if (number >= 10000) {
            format.append(number / 10000);
            format.append("万");
        } else {
            format.append(number);
        }
        return format.toString();
    }
}
