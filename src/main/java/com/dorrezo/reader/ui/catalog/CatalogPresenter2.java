/*
 * Decides where a book's chapter list comes from and reports the result to the CatalogPresenter
 * passed to the constructor. loadBookChapters first loads the purchased-chapter map from a
 * per-user .info JSON file into ReaderInfoCache. It then either hands back an already extracted
 * list file, asks the server for book info, or downloads the chapter zip. loadBookInfo compares
 * the server's updateTime with the local one and calls downloadBook when they differ or the list
 * file is missing; downloadBook unzips into the user's book directory. Each request kind keeps one
 * Subscription field, and a new request of that kind cancels the previous one.
 */
package com.dorrezo.reader.ui.catalog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.response.DownloadFileResponse;
import com.dorrezo.reader.cache.ReaderInfoCache;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.rx.ReaderSubscriber;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.utils.StoragePaths;
import com.dorrezo.reader.utils.BookAccessUtils;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.utils.ZipUtils;

import java.io.File;
import java.util.HashMap;

import rx.Subscription;

/**
 * 目录数据获取
 */
public class CatalogPresenter2 implements CatalogCallback {

    /**
     * Receives every result and loading-state change; the constructor also registers this object
     * with it through setPresenter, so the two hold references to each other.
     */
    CatalogPresenter view;
    /**
     * One live request per kind: each field is reassigned only after the matching unsubscribe
     * helper cancels the old request, so a superseded response is not delivered to its subscriber.
     */
    Subscription downloadSubscription;
    Subscription bookInfoSubscription;
    Subscription purchaseSubscription;

    public CatalogPresenter2(CatalogPresenter treeView) {
        this.view = treeView;
        treeView.setPresenter(this);
    }

    /**
     * Does nothing when no request has been made yet, or when the previous one has already
     * completed or been cancelled.
     */
    private void unsubscribeDownload() {
        if (downloadSubscription != null && !downloadSubscription.isUnsubscribed()) {
            downloadSubscription.unsubscribe();
        }
    }

    private void unsubscribePurchase() {
        if (purchaseSubscription != null && !purchaseSubscription.isUnsubscribed()) {
            purchaseSubscription.unsubscribe();
        }
    }

    private void unsubscribeBookInfo() {
        if (bookInfoSubscription != null && !bookInfoSubscription.isUnsubscribed()) {
            bookInfoSubscription.unsubscribe();
        }
    }

    /**
     * Fetches the whole chapter zip for bookId and unpacks it under rootDir/<userId>/<bookId>; the
     * book argument is only forwarded to the view together with the resulting list path.
     */
    private void downloadBook(Book book, String bookId) {
        unsubscribeDownload();
        view.setLoading(true);//显示加载等待图标
        HashMap<String, Object> params = new HashMap<>();
        params.put("bookId", bookId);
        downloadSubscription = ApiServiceManager.getInstance().downloadChapterZip(params).subscribe(new ReaderSubscriber<DownloadFileResponse>() {
            @Override
            public void onNext(DownloadFileResponse responseBodyResponse) {
                super.onNext(responseBodyResponse);
                view.setLoading(false);//隐藏加载等待图标
                // With code 0 the returned file is unpacked; with any other code onNext only hides
                // the loading icon.
                if (responseBodyResponse.getCode() == 0){
                    responseBodyResponse.getFile();
                    // Clears ChapterCache's chapter list entry for this book before the new files
                    // are written.
                    ChapterCache.getInstance().removeChaptersList(bookId);
                    if (ZipUtils.unzip(responseBodyResponse.getFile(), StoragePaths.rootDir + UserSessionUtils.getUserId() + File.separator + bookId)) {
                        // The final true marks this result as coming from a fresh download, unlike
                        // the false passed wherever an existing list file is reused.
                        view.onBookChapterResult(book, ChapterCache.getInstance().getChaptersListPath(bookId), true);
                    } else {//解压失败
                        // Extraction failure is reported with code -10 through the same
                        // onChapterUnlocked path as request errors.
                        view.onChapterUnlocked("解压失败", -10);
                    }
                    // The downloaded zip is deleted whether or not extraction succeeded.
                    responseBodyResponse.getFile().delete();
                }
            }

            @Override
            public void onError(RestError e) {
                super.onError(e);
                view.setLoading(false);
                // Download failures reach the view through onChapterUnlocked, whereas loadBookInfo
                // reports its failures through onChapterDownloaded.
                view.onChapterUnlocked(e.getMsg(), e.getCode());
            }
        });
    }

    /**
     * updateTime is the locally known value, or 0 when the book is not stored, so for an unknown
     * book any nonzero server value takes the download branch.
     */
    private void loadBookInfo(final long updateTime, final String bookId) {
        unsubscribeBookInfo();
        HashMap<String, Object> params = new HashMap<>();
        params.put("bookId", bookId);
        bookInfoSubscription = ApiServiceManager.getInstance().bookInfo(params).subscribe(new ReaderSubscriber<Book>() {
            @Override
            public void onNext(Book book) {
                super.onNext(book);
                // Example: a stored updateTime of 1000 and a server value of 1200 clear the list,
                // fetch a full zip and save the new Book row; equal values reuse the list file if
                // it exists.
                if (book.getUpdateTime() != updateTime){//更新章节
                    ChapterCache.getInstance().removeChaptersList(bookId);
                    downloadBook(book, bookId);//下载书籍
                    // Runs as soon as downloadBook has started the request, not after it
                    // completes, because downloadBook returns without waiting.
                    Book.save(book);
                }else {
                    File chapterFile = new File(ChapterCache.getInstance().getChaptersListPath(bookId));//书籍下载路径
                    if (chapterFile.exists()) {
                        view.onBookChapterResult(book, chapterFile.getAbsolutePath(), false);
                    } else {
                        downloadBook(book, bookId);
                    }
                }
            }

            @Override
            public void onError(RestError e) {
                super.onError(e);
                view.onChapterDownloaded(e.getMsg(), e.getCode());
            }
        });
    }

    /**
     * 获取章节文件
     *
     * @param bookId
     */
    private void loadBook(final String bookId, boolean isOnline) {
        Book book = Book.findByBookId(bookId);//本地查找这本书籍
        if (book != null) {
            File chapterFile = new File(ChapterCache.getInstance().getChaptersListPath(bookId));
            if (chapterFile.exists()) {
                view.onBookChapterResult(book, chapterFile.getAbsolutePath(), false);
                // The local list is shown first and loadBookInfo runs afterwards; if the server's
                // updateTime differs, the view gets a second onBookChapterResult, with true, once
                // the new zip is unpacked.
                loadBookInfo(book.getUpdateTime(), book.getBookId());
            } else {//未下载过
                if (isOnline) {//联网
                    downloadBook(book, bookId);
                } else {
                    // Same message and code 9905 as the other offline paths in this class.
                    view.onChapterDownloaded("没有连接网络", 9905);
                }
            }
        } else {
            long updateTime = 0;
            if (book != null) {
                updateTime = book.getUpdateTime();
            }
            if (isOnline) {
                // With no stored book, loadBookInfo compares the server value against 0.
                loadBookInfo(updateTime, bookId);
            } else {
                view.onChapterDownloaded("没有连接网络", 9905);
            }
        }
    }

    /**
     * 获取已购买章节
     *
     * @param index
     * @param bookId
     */
    @Override
    public void syncChapterList(final int index, final String bookId) {
        // Requests the purchased-chapter map and passes the caller's index to showRewardVideo:
        // true with the map on success, false with null on error.
        unsubscribePurchase();
        HashMap<String, Object> params = new HashMap<>();
        params.put("bookId", bookId);
        purchaseSubscription = ApiServiceManager.getInstance().purchasedChapters(params).subscribe(new ReaderSubscriber<HashMap<String, String>>() {
            @Override
            public void onSuccess(HashMap<String, String> stringStringHashMap) {
                super.onSuccess(stringStringHashMap);
                view.showRewardVideo(index, true, bookId, stringStringHashMap);
            }

            @Override
            public void onError(RestError e) {
                super.onError(e);
                view.showRewardVideo(index, false, bookId, null);
            }
        });
    }

    @Override
    public void loadBookChapters(String bookId, boolean isOnline) {
        // Reads the purchased-chapter map from disk only when ReaderInfoCache has none for this
        // book; a missing or unparsable file leaves the cache unset, so the next call tries the
        // file again.
        ReaderInfoCache cacheManager = ReaderInfoCache.getInstance();//自定义缓存
        if (!cacheManager.hasMap(bookId)) {
            HashMap<String, String> map = readLocalInfo(bookId);//已购买章节的信息
            if (map != null) {
                cacheManager.putInvertedMap(bookId, map);
            }
        }

        Book book = Book.findByBookId(bookId);//数据库查找
        File chapterFile = new File(ChapterCache.getInstance().getChaptersListPath(bookId));//获取该书籍章节路径
        //本地书籍并已下载
        if (book != null && "本地书籍".equals(book.getDescription()) && chapterFile.exists()) {
            // A book whose description is exactly that string and whose list file exists is served
            // from disk with no connectivity check.
            view.onBookChapterResult(book, chapterFile.getAbsolutePath(), false);
            return;
        }
        // When isOnline is true, loadBook receives the live connectivity state; when it is false,
        // the connectivity checks happen below.
        if (isOnline) {
            loadBook(bookId, NetworkUtils.isConnected());
        } else {
            if (!NetworkUtils.isConnected()) {//未连接网络
                if (book != null) {
                    File chapterFile2 = new File(ChapterCache.getInstance().getChaptersListPath(bookId));
                    if (chapterFile2.exists()) {
                        view.onBookChapterResult(book, chapterFile2.getAbsolutePath(), false);
                        return;
                    }
                    // Offline with a stored book but no list file goes to onChapterUnlocked;
                    // offline with no stored book goes to onChapterDownloaded below.
                    view.onChapterUnlocked("没有连接网络", 9905);
                    return;
                }
                view.onChapterDownloaded("没有连接网络", 9905);
            } else if (book == null || !BookAccessUtils.isAccessible(book.getInsertTime())) {
                // Reached when connected and either no book is stored or its insertTime fails
                // BookAccessUtils.isAccessible; the server's book info then decides whether to
                // download.
                long updateTime = 0;
                if (book != null) {
                    updateTime = book.getUpdateTime();
                }
                loadBookInfo(updateTime, bookId);
            } else {
                // Connected with an accessible stored book: reuse the list file if present,
                // otherwise download without fetching book info first.
                File chapterFile3 = new File(ChapterCache.getInstance().getChaptersListPath(bookId));
                if (chapterFile3.exists()) {
                    view.onBookChapterResult(book, chapterFile3.getAbsolutePath(), false);
                } else {
                    downloadBook(book, bookId);
                }
            }
        }
    }

    @Override
    public void close() {
        // Cancels all three request kinds so that no further subscriber callbacks reach the view
        // after close.
        unsubscribeDownload();
        unsubscribeBookInfo();
        unsubscribePurchase();
    }

    /**
     * Reads <userId>_<bookId>.info from StoragePaths.infoDir (user 42 and book 7 give 42_7.info)
     * and parses it as a JSON object; returns null when the file is absent or Gson throws.
     */
    protected HashMap<String, String> readLocalInfo(String bookId) {
        String infoFileName = UserSessionUtils.getUserId() + "_" + bookId + ".info";
        File infoFile = new File(StoragePaths.infoDir, infoFileName);
        if (infoFile.exists()) {
            String jsonString = FileUtils.readFileToString(infoFile);
            Gson gson = new GsonBuilder().create();
            try {
                HashMap<String, String> map = gson.fromJson(jsonString, HashMap.class);
                return map;
            } catch (Exception e) {
            }
        }
        return null;
    }
}
