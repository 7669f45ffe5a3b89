/*
 * Runs the network work behind the bookshelf screen: each public method sends one request, or a
 * chained pair, through the API service. It writes the results into local tables, JSON files in
 * the app directory, preferences and static fields on App, DeviceUtils and ChapterCache, then
 * calls back into the shelf fragment so it can refresh. Most callbacks check the fragment
 * reference for null before using it, so a response that arrives after the fragment is gone still
 * updates local data. syncFromCloud and syncGuardianBooks end by calling checkUpdates on the
 * fragment whether the request succeeded or failed, so that step always continues.
 */
package com.dorrezo.reader.ui.shelf;

import android.os.Handler;
import android.text.TextUtils;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.response.AppConfResponse;
import com.dorrezo.reader.api.response.BaseResponse;
import com.dorrezo.reader.api.response.DownloadFileResponse;
import com.dorrezo.reader.api.response.OrderInfoResponse;
import com.dorrezo.reader.api.response.ReadTimeResponse;
import com.dorrezo.reader.api.response.SignResponse;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.db.BookShelf2;
import com.dorrezo.reader.db.Guardian;
import com.dorrezo.reader.db.MessageRecord;
import com.dorrezo.reader.db.ReadLog;
import com.dorrezo.reader.db.ReadTime;
import com.dorrezo.reader.db.SplashAd;
import com.dorrezo.reader.event.EventBus;
import com.dorrezo.reader.event.RecommendHolder;
import com.dorrezo.reader.report.OrderParams;
import com.dorrezo.reader.rx.ReaderSubscriber;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.LongParseUtils;
import com.dorrezo.reader.utils.Md5Utils;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.PrefsUtils;
import com.dorrezo.reader.utils.SharedGson;
import com.dorrezo.reader.utils.StoragePaths;
import com.dorrezo.reader.utils.TimeUtils;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.utils.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class ShelfPresenter {
    /**
     * Used by most calls; some methods go through ApiServiceManager.getInstance() instead.
     */
    private ApiServiceManager api;
    /**
     * Receives every UI callback; each callback reads it when it runs rather than at subscription
     * time.
     */
    private ShelfFragment shelfFragment;

    public ShelfPresenter(ApiServiceManager api, ShelfFragment shelfFragment) {
        this.api = api;
        this.shelfFragment = shelfFragment;
    }

    /**
     * Goes through cacheCover, so an image whose hashed cache file already exists is not
     * downloaded again.
     */
    private void preloadCover(String url) {
        final String internet = url;
        cacheCover(internet);
    }

    /**
     * Adds maxMessageId, the highest stored message id for the current user, only when a user id
     * exists. Anonymous requests carry the device parameters alone.
     */
    public void loadShelfConfig() {
        String userCode = UserSessionUtils.getUserId();
        HashMap<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(userCode)) {
            long id = MessageRecord.queryMaxId(userCode);
            params.put("maxMessageId", id);
        }
        // Keeps the map returned by addDeviceParams, so the request sends whatever that call
        // returns.
        params = DeviceUtils.addDeviceParams(params);
        api.appConf(params).subscribe(new ReaderSubscriber<BaseResponse<AppConfResponse>>() {
            @Override
            public void onNext(BaseResponse<AppConfResponse> it) {
                super.onNext(it);
                if (it.getData() != null) {
                    // Everything in this block depends on a non-null ads list: feedback items,
                    // white hosts, report items, classifications, the ad switch and splash ads. If
                    // the server leaves ads out, none of these are refreshed.
                    if (it.getData().getAds() != null) {
                        File file = new File(StoragePaths.appDir + "feedback.json");
                        if (it.getData().getFeedBackItemResponseList() != null) {
                            // Deletes the file, rewrites it, and clears and refills the in-memory
                            // list from the same response. The cached JSON and
                            // DeviceUtils.feedbackItems therefore hold the same items.
                            if (file.exists()) {
                                file.delete();
                            }
                            DeviceUtils.feedbackItems.clear();
                            DeviceUtils.feedbackItems.addAll(it.getData().getFeedBackItemResponseList());
                            FileUtils.writeStringToFile(file, SharedGson.getInstance().getGson().toJson(it.getData().getFeedBackItemResponseList()));
                        }
                        // Replaces the host list only when the response has at least one entry. An
                        // empty or missing list keeps the previous one.
                        if (it.getData().getWhiteHosts() != null && it.getData().getWhiteHosts().size() != 0) {
                            DeviceUtils.saveUrlWhiteList(new ArrayList<>(it.getData().getWhiteHosts()));
                        }
                        file = new File(StoragePaths.appDir + "report.json");
                        if (it.getData().getReprotItemResponseList() != null) {
                            if (file.exists()) {
                                file.delete();
                            }
                            // Handled the same way as feedback items: the static list is cleared
                            // and refilled, and the file is rewritten from the same list.
                            DeviceUtils.reportItems.clear();
                            DeviceUtils.reportItems.addAll(it.getData().getReprotItemResponseList());
                            FileUtils.writeStringToFile(file, SharedGson.getInstance().getGson().toJson(it.getData().getReprotItemResponseList()));
                        }

                        // Unlike the two lists above, this file is rewritten even when the
                        // classification list is null.
                        file = new File(StoragePaths.appDir + "classification.json");
                        if (file.exists()) {
                            file.delete();
                        }
                        FileUtils.writeStringToFile(file, SharedGson.getInstance().getGson().toJson(it.getData().getClassifications()));
                        PrefsUtils.putInt(App.getInstance().getApplicationContext(), "toutiao_ad_switch", it.getData().getAdSwitch());
                        PrefsUtils.putString(App.getInstance().getApplicationContext(), "ads", SharedGson.getInstance().gson.toJson(it.getData().getAds()));
                        //广告页广告
                        List<AppConfResponse.AdsBean> ads = it.getData().getAds();
                        // Clears every stored ad of type 0 before inserting, so an ad the server
                        // no longer sends is dropped. Type 1 is replaced the same way below, from
                        // the shelf activity list.
                        SplashAd.deleteByAdType(0);
                        for (int i = 0; i < ads.size(); i++) {
                            SplashAd.insert(
                                    SplashAd.create(
                                            ads.get(i).getId(),
                                            ads.get(i).getImageUrl(),
                                            ads.get(i).getActionUrl(),
                                            ads.get(i).getStartTime(),
                                            ads.get(i).getEndTime(),
                                            ads.get(i).getFullScreen(),
                                            0l));
                            // Preloads only images whose URL passes isHttpUrl. Other image values
                            // are stored but not fetched.
                            if (DeviceUtils.isHttpUrl(ads.get(i).getImageUrl())) {
                                preloadCover(ads.get(i).getImageUrl());
                            }
                        }
                    }
                }
                if (it.getData() != null) {
                    // Overwrites the cached frequency only for positive values, so 0 or a negative
                    // value keeps the current setting.
                    if (it.getData().getAdVideoFreq() > 0) {
                        ChapterCache.getInstance().setAdVideoFreq(it.getData().getAdVideoFreq());
                    }
                    // An empty or missing ad type leaves the existing ChapterCache value as it is.
                    if (!TextUtils.isEmpty(it.getData().getAdType())) {
                        ChapterCache.getInstance().setAdType(it.getData().getAdType());
                    }
                }
                if (it.getData() != null) {
                    if (it.getData().getShelfActivity() != null) {
                        File file = new File(StoragePaths.appDir + "classification.json");
                        if (!file.exists()) {
                            file.delete();
                        }
                        List<AppConfResponse.AdsBean> ads = it.getData().getShelfActivity();
                        // Handled like the splash ads above, but tagged as type 1, so the two
                        // lists are replaced independently.
                        SplashAd.deleteByAdType(1);
                        for (int i = 0; i < ads.size(); i++) {
                            SplashAd.insert(
                                    SplashAd.create(
                                            ads.get(i).getId(),
                                            ads.get(i).getImageUrl(),
                                            ads.get(i).getActionUrl(),
                                            ads.get(i).getStartTime(),
                                            ads.get(i).getEndTime(),
                                            ads.get(i).getFullScreen(),
                                            1l));
                            if (DeviceUtils.isHttpUrl(ads.get(i).getImageUrl())) {
                                preloadCover(ads.get(i).getImageUrl());
                            }
                        }
                    }
                }
                // Runs even when data is null: any successful response stamps today's date under
                // confApiReqTime. The preference is written only when the stored date differs from
                // today.
                String curDate = DeviceUtils.getCurrentDate(); //获取当前日期
                String lastApiRequestDate = PrefsUtils.getAppString("confApiReqTime", ""); //获取SP里面保存的调用配置接口的时间
                if (!lastApiRequestDate.equals(curDate)) {//今天还未调用过配置接口，更新SP记录的时间
                    PrefsUtils.putString(App.getInstance().getApplicationContext(), "confApiReqTime", curDate);
                }
                AppConfResponse confData = it.getData();
                // From here on every step needs the config body, so a null body stops processing
                // after the date stamp.
                if (confData == null) {
                    return;
                }
                DeviceUtils.setSplashAdFrequency(confData.getSplashAdFreq());
                DeviceUtils.setChargeAd(confData.getChargeAd() == null ? "" : confData.getChargeAd());
                App.disableOfflineCache = confData.getDisableOfflineCache();
                App.disableSonic = confData.getDisableSonic();
                App.disableCheckOfflineCacheFileMD5 = confData.getDisableOfflineCacheMd5Check();
                // Saves the three flags just copied onto App, so the same values can be read back
                // from preferences.
                PrefsUtils.putAppBoolean("disableOfflineCache", App.disableOfflineCache);
                PrefsUtils.putAppBoolean("disableSonic", App.disableSonic);
                PrefsUtils.putAppBoolean("disableCheckOfflineCacheFileMD5", App.disableCheckOfflineCacheFileMD5);
                PrefsUtils.putAppString("upload_app_log", confData.getLogUploadUrl());
                PrefsUtils.putAppString("wk_upload_app_log", confData.getWkLogUploadUrl());

                final RecommendHolder recommendHolder = new RecommendHolder();
                recommendHolder.books = confData.getRecommendBooks();
                // The no-argument Handler binds to the current thread's Looper, so this callback
                // must run on a thread that has one. The event is posted 1000 ms later, not at
                // once.
                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getInstance().postDefault(recommendHolder);
                    }
                }, 1000);

                App.notifyList = confData.getAnnouncement();
                App.hotSearch = confData.getHotSearch();
                // Unlike most callbacks here, this call has no null check on the fragment.
                shelfFragment.setAnnouncements(confData.getAnnouncement());

                // Fetches sign info only after the config arrives, so the banner books from
                // confData and the sign response reach the fragment in a single call. If this
                // request fails, the banner books are never delivered.
                ApiServiceManager.getInstance().userSign().subscribe(new ReaderSubscriber<SignResponse>() {
                    @Override
                    public void onNext(SignResponse signResponse) {
                        super.onNext(signResponse);
                        if (shelfFragment == null) {
                            return;
                        }
                        shelfFragment.setRecommendBooks(confData.getBannerBooks(), signResponse);
                    }

                    @Override
                    public void onError(RestError error) {
                        super.onError(error);
                    }
                });
            }

            @Override
            public void onError(RestError error) {
                super.onError(error);
            }
        });
    }

    /**
     * Chooses one of four paths depending on which arrays are non-empty. With adds ["a"] and
     * deletes ["b"], it uploads "a", marks it synced, sends the delete for "b", and only after
     * that succeeds removes "b" locally and reloads. If the add fails, the delete is never sent.
     * If both arrays are null or empty, it just reloads the local shelf.
     */
    public void syncCloudShelf(final String[] bookIdList, final String[] deleteBookIdList) {
        if (bookIdList != null && bookIdList.length > 0 && deleteBookIdList != null && deleteBookIdList.length > 0) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("bookIds", bookIdList);
            // flatMap makes the delete request start only after the add request has emitted. The
            // Boolean it emits is ignored.
            ApiServiceManager.getInstance().cloudAdd(params).flatMap(new Func1<Boolean, Observable<Boolean>>() {
                @Override
                public Observable<Boolean> call(Boolean ignore) {
                    for (int i = 0; i < bookIdList.length; i++) {
                        // Status 1 marks the shelf row as uploaded for the current user. The rows
                        // are updated before the delete is sent, so a later delete failure does
                        // not undo them.
                        BookShelf2.updateSyncStatus(bookIdList[i], 1, UserSessionUtils.getUserId());
                    }
                    HashMap<String, Object> params2 = new HashMap<>();
                    params2.put("bookIds", deleteBookIdList);
                    return ApiServiceManager.getInstance().cloudDelete(params2);
                }
            }).subscribe(new ReaderSubscriber<Boolean>() {
                @Override
                public void onNext(Boolean aBoolean) {
                    super.onNext(aBoolean);
                    // Local rows are removed only after the server confirms the delete. On error
                    // the rows stay, and the fragment reloads instead.
                    for (int i = 0; i < deleteBookIdList.length; i++) {
                        BookShelf2.deleteByBookAndUser(deleteBookIdList[i], UserSessionUtils.getUserId());
                    }
                    if (shelfFragment == null) {
                        return;
                    }
                    shelfFragment.reloadBookListOnEvent();
                }

                @Override
                public void onError(RestError error) {
                    super.onError(error);
                    if (shelfFragment == null) {
                        return;
                    }
                    // The error paths call reloadBookList, while the success paths call
                    // reloadBookListOnEvent.
                    shelfFragment.reloadBookList();
                }
            });
        } else if (bookIdList != null && bookIdList.length > 0) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("bookIds", bookIdList);
            ApiServiceManager.getInstance().cloudAdd(params).subscribe(new ReaderSubscriber<Boolean>() {
                @Override
                public void onNext(Boolean aBoolean) {
                    super.onNext(aBoolean);
                    for (int i = 0; i < bookIdList.length; i++) {
                        BookShelf2.updateSyncStatus(bookIdList[i], 1, UserSessionUtils.getUserId());
                    }
                    if (shelfFragment == null) {
                        return;
                    }
                    shelfFragment.reloadBookListOnEvent();
                }

                @Override
                public void onError(RestError error) {
                    super.onError(error);
                    if (shelfFragment == null) {
                        return;
                    }
                    shelfFragment.reloadBookList();
                }
            });
        } else if (deleteBookIdList != null && deleteBookIdList.length > 0) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("bookIds", deleteBookIdList);
            ApiServiceManager.getInstance().cloudDelete(params).subscribe(new ReaderSubscriber<Boolean>() {
                @Override
                public void onNext(Boolean aBoolean) {
                    super.onNext(aBoolean);
                    for (int i = 0; i < deleteBookIdList.length; i++) {
                        BookShelf2.deleteByBookAndUser(deleteBookIdList[i], UserSessionUtils.getUserId());
                    }
                    if (shelfFragment == null) {
                        return;
                    }
                    shelfFragment.reloadBookListOnEvent();
                }

                @Override
                public void onError(RestError error) {
                    super.onError(error);
                    if (shelfFragment == null) {
                        return;
                    }
                    shelfFragment.reloadBookList();
                }
            });
        } else {// 都为空则刷新本地书架
            if (shelfFragment == null) {
                return;
            }
            shelfFragment.reloadBookListOnEvent();
        }
    }

    /**
     * Removes books from the fragment's list only after the server confirms the delete. On error
     * the fragment is only told the request finished, and the books stay.
     */
    public void deleteBooks(final String[] bookIdList) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bookIds", bookIdList);
        api.cloudDelete(params).subscribe(new ReaderSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                super.onNext(aBoolean);
                if (shelfFragment != null) {
                    shelfFragment.removeLocalBooks(bookIdList);
                }
            }

            @Override
            public void onError(RestError error) {
                super.onError(error);
                if (shelfFragment != null) {
                    shelfFragment.onRequestFinished();
                }
            }
        });
    }

    /**
     * 从云端同步账户书籍信息
     */
    public void syncFromCloud(final String[] bookIdList) {
        // Asks the server about the given ids. Each returned book with status 1 is saved and added
        // to the shelf. Any other status removes the book, its shelf row and its read log for the
        // current user.
        HashMap<String, Object> params = new HashMap<>();
        params.put("bookIds", bookIdList);
        api.cloudSync(params).subscribe(new ReaderSubscriber<List<Book>>() {
            @Override
            public void onNext(List<Book> books) {
                super.onNext(books);
                String userCode = UserSessionUtils.getUserId();
                for (Book book : books) {
                    if (book.getStatus() == 1) {
                        Book.save(book);
                        // When the book's update date shows the cached chapter list is out of
                        // date, that list is dropped so it will be fetched again.
                        boolean upToDate = ChapterCache.getInstance().isChaptersListUpToDate(book.getUpdateDate(), book.getBookId());
                        if (!upToDate) {
                            ChapterCache.getInstance().removeChaptersList(book.getBookId());
                        }
                        // Inserts a shelf row only when none exists for this book and user, so
                        // repeated syncs do not duplicate it. The row's timestamp is the current
                        // time in seconds.
                        if (BookShelf2.findByBookAndUser(book.getBookId(), userCode).isEmpty()) {
                            BookShelf2.insert(BookShelf2.create(LongParseUtils.parseStringToLong(userCode),
                                    book.getBookId(), 0L, System.currentTimeMillis() / 1000, 0L, 1L));
                        }
                    } else {
                        Book.deleteByBookId(book.getBookId());
                        BookShelf2.deleteByBookAndUser(book.getBookId(), UserSessionUtils.getUserId());
                        ReadLog.deleteByBook(book.getBookId(), UserSessionUtils.getUserId());
                    }
                }
                if (shelfFragment == null) {
                    return;
                }
                // Called on both success and error, so the next step runs even when the sync
                // fails.
                shelfFragment.checkUpdates();
            }

            @Override
            public void onError(RestError error) {
                super.onError(error);
                if (shelfFragment == null) {
                    return;
                }
                shelfFragment.checkUpdates();
            }
        });
    }

    /**
     * 下载书籍章节
     */
    public void downloadBookChapters(final String bookId, final String bookName, final String[] bookIndexList) {
        // Requests the chapters as one zip file. Passes the parameters through
        // ChapterCache.withParams only when exactly one chapter index is requested.
        HashMap<String, Object> params = new HashMap<>();
        params.put("bookId", bookId);
        params.put("chapterIndexes", bookIndexList);
        if (bookIndexList != null && bookIndexList.length == 1) {
            ChapterCache.getInstance().withParams(params, bookId, bookIndexList[0]);
        }
        ApiServiceManager.getInstance().downloadChapters(params).subscribe(new ReaderSubscriber<DownloadFileResponse>() {
            @Override
            public void onNext(DownloadFileResponse downloadFileResponse) {
                super.onNext(downloadFileResponse);
                // Only code 0 is handled. Any other code shows no message and leaves the
                // downloaded file in place.
                if (downloadFileResponse.getCode() == 0) { //下载成功
                    File zipFile = downloadFileResponse.getFile();
                    // Unzips into a fresh subdirectory, named after the current milliseconds,
                    // under the user's directory for this book, for example downloadDir +
                    // "<user>/<book>/<millis>". This keeps each download separate until it is
                    // merged.
                    String zipDirPath = StoragePaths.downloadDir + UserSessionUtils.getUserId() + File.separator + bookId + File.separator + System.currentTimeMillis();
                    File zipDir = new File(zipDirPath);
                    if (!zipDir.exists()) {
                        zipDir.mkdirs();
                    }
                    boolean state = ZipUtils.unzip(zipFile, zipDirPath);
                    if (state) {
                        File orderInfoFile = new File(zipDirPath + File.separator + "OrderInfo.json");
                        // OrderInfo.json is read and deleted before the copy below, so it never
                        // reaches the book's permanent directory.
                        if (orderInfoFile.exists()) {//解压后读取并删除订单信息文件
                            String content = FileUtils.readFileToString(orderInfoFile);
                            orderInfoFile.delete();
                            if (!TextUtils.isEmpty(content)) {
                                OrderInfoResponse orderInfoResponse = SharedGson.getInstance().gson.fromJson(content, OrderInfoResponse.class);
                            }
                        }

                        try {
                            // Merges the unzipped files into the book's directory and then removes
                            // the temporary one. An IOException is only printed, and the success
                            // message below is still shown.
                            FileUtils.copyDirectory(zipDir, StoragePaths.downloadDir + UserSessionUtils.getUserId() + File.separator + bookId);
                            FileUtils.deleteDirectory(zipDir);
                            zipDir.delete();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (shelfFragment != null) {
                            shelfFragment.showMessage(bookName + " 全部可用章节下载成功");
                        }
                    } else {//解压失败
                        if (shelfFragment != null) {
                            shelfFragment.showDownloadFailed();
                        }
                    }
                    // The downloaded zip is deleted whether or not unzipping worked.
                    zipFile.delete();
                }
            }

            @Override
            public void onError(RestError error) {
                super.onError(error);
                int errorCode = 0;
                // Stays 0 when no error object is given.
                if (error != null) errorCode = error.getCode();
                OrderParams params = new OrderParams(bookId, SharedGson.getInstance().getGson().toJson(bookIndexList), NetworkUtils.getNetworkType(App.getInstance()), errorCode);
                String orderTxt = params.toString();
                if (shelfFragment == null) {
                    return;
                }
                shelfFragment.showDownloadFailed();
            }
        });
    }

    /**
     * 缓存封面图片
     */
    public void cacheCover(String url) {
        // The cache file name is the MD5 of the URL plus ".sp" in the app directory. A second call
        // with the same URL finds the file and returns without a request.
        final Md5Utils md5Utils = Md5Utils.getInstance();
        final String md5 = md5Utils.md5String(url);
        final File coverFile = new File(StoragePaths.appDir, md5 + ".sp");
        if (coverFile.exists()) {
            return;
        }
        api.downloadCover(url).subscribe(new ReaderSubscriber<DownloadFileResponse>() {

            // Both overrides are empty and do not call super, so a failed or finished cover
            // download is silent and skips ReaderSubscriber's default handling.
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(DownloadFileResponse fileContainer) {
                // Copies the file only for code 0, and only when the cache file was missing at the
                // time of the call.
                if (fileContainer.getCode() == 0) {
                    try {
                        FileUtils.copyFile(fileContainer.getFile(), coverFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        });
    }

    /**
     * Replaces the synced read-time rows with two new rows: the total read time stored at
     * yesterday's start and today's read time stored at today's start, both in seconds. It then
     * marks this user's read time as fetched in preferences.
     */
    public void fetchReadTime() {
        api.getUserReadTime().subscribe(new ReaderSubscriber<ReadTimeResponse>() {
            @Override
            public void onNext(ReadTimeResponse readTimeResponse) {
                super.onNext(readTimeResponse);
                // Checked before any saving, so a response that arrives after the fragment is gone
                // stores nothing and does not set the preference flag.
                if (shelfFragment == null) {
                    return;
                }
                // Removes the rows flagged as synced before the two new ones are saved with flag
                // 1. Repeated calls therefore do not pile up rows.
                ReadTime.deleteSynced();
                ReadTime.save(ReadTime.create(0L, LongParseUtils.parseStringToLong(UserSessionUtils.getUserId()), TimeUtils.getYesterdayStartSeconds(),
                        LongParseUtils.parseStringToLong(readTimeResponse.getTotalReadTime()), 1L));
                ReadTime.save(ReadTime.create(0L, LongParseUtils.parseStringToLong(UserSessionUtils.getUserId()), TimeUtils.getTodayStartSeconds(),
                        LongParseUtils.parseStringToLong(readTimeResponse.getTodayReadTime()), 1L));
                shelfFragment.refreshTitle();
                PrefsUtils.putBoolean2(App.getInstance(), "requestUserReadTime_" + UserSessionUtils.getUserId(), true);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    /**
     * A null or empty list sends no request and reports an empty message at once. On error, the
     * error's message is passed to the fragment instead.
     */
    public void checkShelfUpdate(List<HashMap<String, Object>> bookInfoList) {
        if (bookInfoList != null && !bookInfoList.isEmpty()) {
            api.shelfCheckUpdate(bookInfoList).subscribe(new ReaderSubscriber<List<Book>>() {
                @Override
                public void onError(RestError error) {
                    super.onError(error);
                    if (shelfFragment == null) {
                        return;
                    }
                    shelfFragment.onShelfUpdate(error.getMessage());
                }

                @Override
                public void onNext(List<Book> books) {
                    super.onNext(books);
                    String updateMessage = "";
                    // Builds the message from the first returned book and the count. For books [X,
                    // Y, Z] it gives "<<X>>等3本书更新了". An empty result gives "".
                    if (!books.isEmpty()) {
                        updateMessage += ("<<" + books.get(0).name() + ">>");
                        updateMessage += ("等" + books.size() + "本书更新了");
                        for (Book foreach : books) {
                            Book.save(foreach);
                            // Stale chapter lists are dropped for each updated book, as in
                            // syncFromCloud.
                            boolean upToDate = ChapterCache.getInstance().isChaptersListUpToDate(foreach.getUpdateDate(), foreach.getBookId());
                            if (!upToDate) {
                                ChapterCache.getInstance().removeChaptersList(foreach.getBookId());
                            }
                        }
                    }
                    if (shelfFragment == null) {
                        return;
                    }
                    shelfFragment.onShelfUpdate(updateMessage);
                }
            });
        } else {
            shelfFragment.onShelfUpdate("");
        }
    }

    /**
     * Rebuilds the user's guardian list from the server: all of the user's rows are deleted first,
     * then one row is inserted for each returned book.
     */
    public void syncGuardianBooks() {
        api.userGuard().subscribe(new ReaderSubscriber<List<Book>>() {
            @Override
            public void onNext(List<Book> books) {
                super.onNext(books);
                String userCode = UserSessionUtils.getUserId();
                Guardian.deleteByUserId(userCode);
                for (Book book : books) {
                    Book.save(book);
                    boolean upToDate = ChapterCache.getInstance().isChaptersListUpToDate(book.getUpdateDate(), book.getBookId());
                    if (!upToDate) {
                        ChapterCache.getInstance().removeChaptersList(book.getBookId());
                    }
                    // Since the user's rows were just cleared, this check only stops a book listed
                    // twice in the same response from being inserted twice.
                    if (Guardian.getByBookAndUser(book.getBookId(), userCode).isEmpty()) {
                        Guardian.insert(Guardian.create(LongParseUtils.parseStringToLong(userCode), book.getBookId(),
                                0l, System.currentTimeMillis() / 1000, 0l, 1l));
                    }
                }
                if (shelfFragment == null) {
                    return;
                }
                shelfFragment.checkUpdates();
            }

            @Override
            public void onError(RestError error) {
                super.onError(error);
                if (shelfFragment == null) {
                    return;
                }
                shelfFragment.checkUpdates();
            }
        });
    }

    /**
     * Errors are left to ReaderSubscriber's default handling, and the fragment is not notified of
     * them.
     */
    public void requestSignInfo() {
        ApiServiceManager.getInstance().userSign().subscribe(new ReaderSubscriber<SignResponse>() {
            @Override
            public void onNext(SignResponse signResponse) {
                super.onNext(signResponse);
                if (shelfFragment == null) {
                    return;
                }
                shelfFragment.applySignInfo(signResponse);
            }

            @Override
            public void onError(RestError error) {
                super.onError(error);
            }
        });
    }
}
