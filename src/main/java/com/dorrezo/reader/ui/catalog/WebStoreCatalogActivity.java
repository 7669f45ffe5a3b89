/*
 * Shows a book's chapter list in a BookStoreChapterFragment and turns chapter taps into either
 * opening ReadActivity or downloading the chapter. A download arrives as a zip that is unpacked
 * into a per-request folder and merged into the user's book folder. An OrderInfo.json inside the
 * zip means the chapter must be paid for: the code then buys it automatically or opens a web order
 * dialog. Purchases run through WebDialogOrder, payOrder, payOrderAndDownload and payResult, and
 * bought chapters are fetched again silently by preDownloadChap. The methods share bookId from the
 * intent, the tapped chapter state (currentBook, chapterIndex, source) and the webDialog last
 * shown; recharge results come back through onActivityResult with request code 106.
 */
package com.dorrezo.reader.ui.catalog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.R;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.progress.listener.ProgressResponseListener;
import com.dorrezo.reader.api.response.BaseResponse;
import com.dorrezo.reader.api.response.ChapterResponse;
import com.dorrezo.reader.api.response.DownloadFileResponse;
import com.dorrezo.reader.api.response.OrderInfoResponse;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.cache.ReaderInfoCache;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.db.BookShelf2;
import com.dorrezo.reader.db.Guardian;
import com.dorrezo.reader.db.ReadLog;
import com.dorrezo.reader.db.ReadMark;
import com.dorrezo.reader.event.BookShelfRefreshEvent;
import com.dorrezo.reader.event.EventBus;
import com.dorrezo.reader.event.GuardListRefreshEvent;
import com.dorrezo.reader.report.OrderParams;
import com.dorrezo.reader.rx.ReaderSubscriber;
import com.dorrezo.reader.ui.common.BaseActivity;
import com.dorrezo.reader.ui.dialogFragment.WebViewFragment;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.ui.readV2.ReadActivity;
import com.dorrezo.reader.ui.webstore.WebStorePresenter;
import com.dorrezo.reader.utils.BookAccessUtils;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.LongParseUtils;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.NumberUtils;
import com.dorrezo.reader.utils.SharedGson;
import com.dorrezo.reader.utils.StoragePaths;
import com.dorrezo.reader.utils.ToastUtils;
import com.dorrezo.reader.utils.TokenUtils;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.utils.ZipUtils;
import com.dorrezo.reader.widget.ZLTopBar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * Acts as the chapter fragment's listener and the web dialog's order callback, so taps, purchases
 * and guard requests all land in this class.
 */
public class WebStoreCatalogActivity extends BaseActivity implements
        BaseChapterFragment.ChapterFragmentListener, WebViewFragment.OrderCallback {
    BookStoreChapterFragment bookChapterFragment;
    /**
     * Read from the "bookId" extra during onCreate; the activity finishes when it is empty, and
     * most requests below use it as their book id.
     */
    String bookId;
    Call<ResponseBody> downloadCall;
    /**
     * First existing read log of the book, or the fresh log created by saveChapterOrder;
     * openReadPageWithCheck copies its progress string into a new log.
     */
    ReadLog currentOrder;
    /**
     * Index of the last tapped chapter; openReadPageWithCheck writes it into the read log so the
     * reader starts there.
     */
    int chapterIndex;
    String source;
    /**
     * Set only in chapterItemClick; openReadPageWithCheck (when a log exists) and
     * addGuardBookSuccess read its book id, so both expect a chapter tap to have happened first.
     */
    Book currentBook;
    /**
     * Order dialog last created by showWebOrderDialog; recharge, payment and guard results notify
     * or dismiss it only when it is non-null.
     */
    WebViewFragment webDialog;
    @BindView(R.id.zl_top_bar)
    ZLTopBar zlTopBar;
    private View loadingView;

    /**
     * Builds the launch intent; the "bookId" extra is the only value readBookIdFromIntent reads.
     */
    public static Intent newIntent(Context context, String bookId) {
        Intent intent = new Intent(context, WebStoreCatalogActivity.class);
        intent.putExtra("bookId", bookId);
        return intent;
    }

    @Override public void chapterBookMarkItemClick(ReadMark bookMark) {

    }

    /**
     * Records the tap with source "catalog". If ChapterCache already holds the chapter, the reader
     * opens; otherwise downloadChapter fetches it and then opens the reader, pays automatically or
     * shows the order dialog.
     */
    @Override public void chapterItemClick(Book books, ChapterResponse chapterResponse) {
        chapterIndex = chapterResponse.getIndex();
        source = "catalog";
        currentBook = books;
        if (ChapterCache.getInstance()
                .hasChapter(bookId, String.valueOf(chapterResponse.getIndex()))) {
            openReadPageWithCheck(bookId);
        } else {
            downloadChapter(books, books.getBookId(), chapterResponse.getIndex());
        }

    }

    /**
     * Opens the reader only while the "bookChapter" fragment exists and is visible, so a download
     * or payment finishing after the list is hidden does not launch it. Before launching, it
     * stores the tapped chapter as the reading position. When logs exist, a new entry reuses the
     * first log's progress string; otherwise saveChapterOrder writes one at "0.0%".
     */
    private void openReadPageWithCheck(String bookId) {
        if (getSupportFragmentManager().findFragmentByTag("bookChapter") == null
                || !getSupportFragmentManager().findFragmentByTag("bookChapter").isVisible()) {
            return;
        }
        List<ReadLog> logs = ReadLog.getByBook(bookId, UserSessionUtils.getUserId());
        if (!logs.isEmpty()) {
            currentOrder = logs.get(0);
            ReadLog.insert(ReadLog.create(currentBook.getBookId(),
                    LongParseUtils.parseStringToLong(UserSessionUtils.getUserId()),
                    LongParseUtils.parseIntToLong(chapterIndex), LongParseUtils.parseIntToLong(1),
                    LongParseUtils.parseIntToLong(1), 1L, currentOrder.getProgressStr(), 0L, "UTF-8",
                    System.currentTimeMillis() / 1000, "0.0%", ""));
        } else {
            saveChapterOrder(bookId, chapterIndex);
        }
        // Request code 1001; onActivityResult acts only on 106, so nothing happens when the reader
        // returns.
        startActivityForResult(ReadActivity.newIntent(this, bookId, source), 1001);
    }

    /**
     * Creates a read log for the current user at the given chapter with zero progress, and keeps
     * it in currentOrder.
     */
    private void saveChapterOrder(String bookId, int chapterIndex1) {
        currentOrder = ReadLog.create(bookId,
                LongParseUtils.parseStringToLong(UserSessionUtils.getUserId()),
                LongParseUtils.parseIntToLong(chapterIndex1), 1L,
                1L, 1L, "0.0%", 0L, "UTF-8",
                System.currentTimeMillis() / 1000, "0.0%", "");
        ReadLog.insert(currentOrder);
    }

    @Override public void chapterDownloadFreeAndBuyed(String books) {
    }

    @Override public void chapterFragmentClose() {
    }

    private void onBackClick(View v) {
        scrollToFinishActivity();
    }

    /**
     * Binds the views and attaches the chapter fragment, which depends on bookId already having
     * been read from the intent.
     */
    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_web_store_catalog);
        ButterKnife.bind(this);
        loadingView = findViewById(R.id.ll_loading_group);
        // finish() only schedules closing, so with an empty id the rest of onCreate still runs and
        // the fragment is created with that id.
        readBookIdFromIntent();
        zlTopBar.backButton.setOnClickListener(v -> onBackClick(v));
        findViewById(R.id.container).setVisibility(View.VISIBLE);
        // Reuses a fragment the FragmentManager kept under the "bookChapter" tag rather than
        // adding a second one; openReadPageWithCheck looks up the same tag.
        bookChapterFragment = (BookStoreChapterFragment) getSupportFragmentManager().findFragmentByTag("bookChapter");
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (bookChapterFragment == null) {
            bookChapterFragment = BookStoreChapterFragment.newInstance(bookId);
            ft.replace(R.id.container, bookChapterFragment, "bookChapter");
        } else {
            ft.show(bookChapterFragment);
        }
        ft.commit();

    }

    /**
     * Acts only on request 106 with RESULT_OK and data present. payResult 1 counts as a successful
     * recharge, and "act" then chooses what follows. "guard" guards the book, "order" passes the
     * order back to the web dialog, and any other value closes the dialog and buys the chapters in
     * "chapterindexes".
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 106 && data != null) {
                int payResult = data.getIntExtra("payResult", 0);
                String act = data.getStringExtra("act");
                String orderid = data.getStringExtra("orderId");
                String userid = data.getStringExtra("userId");
                String zlbnum = data.getStringExtra("zlb_num");
                if (payResult != 1) {
                    ToastUtils.getInstance().showShortToast("充值失败");
                } else {
                    ToastUtils.getInstance().showShortToast("充值成功");
                    if ("guard".equals(act)) {
                        addGuardBook(bookId);
                    } else if ("order".equals(act)) {
                        if (webDialog != null) {
                            webDialog.notifyOrderResult(orderid, userid, zlbnum);
                        }
                    } else {
                        if (webDialog != null) {
                            webDialog.dismiss();
                        }
                        HashMap<String, String> map = new HashMap<>();
                        map.put("bookid", bookId);
                        map.put("chapterindexes", data.getStringExtra("chapterindexes"));
                        map.put("autobuy", data.getStringExtra("autobuy"));
                        showLoadingDialog("正在购买章节...", "", false);
                        // The purchase goes ahead only if userTag contains "book_order"; for any
                        // other tag WebDialogOrder just closes the loading dialog opened above.
                        WebDialogOrder(data.getStringExtra("userTag"), map);
                    }
                }
            }
        }
    }

    @Override public void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override public void hiddenLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the single id as an array under "bookIds". Success goes to addGuardBookSuccess, which
     * stores a local Guardian row and downloads chapters; failure goes to addGuardBookError.
     */
    @Override public void addGuardBook(String books) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("bookIds", new String[] { books });
        ReaderSubscriber<BaseResponse<Object>> hashMapReaderSubscriber = new ReaderSubscriber<BaseResponse<Object>>() {
            @Override public void onNext(BaseResponse<Object> hashMapBaseResponse) {
                super.onNext(hashMapBaseResponse);
                addGuardBookSuccess(hashMapBaseResponse);
            }

            @Override public void onError(RestError e) {
                super.onError(e);
                addGuardBookError(e);
            }
        };
        ApiServiceManager.getInstance().addGuard(map).subscribe(hashMapReaderSubscriber);
    }

    @Override
    public String getWkAnswerPageCode() {
        return "zlr25";
    }

    /**
     * Leaves bookId null when there is no intent, and then finishes, as for an empty id.
     */
    private void readBookIdFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            bookId = intent.getStringExtra("bookId");
        }
        if (TextUtils.isEmpty(bookId)) {
            finish();
        }
    }

    /**
     * Loads the book from cache or network and saves it. A stale cached chapter list, judged by
     * the book's last update time, is dropped. A shelf row is inserted if this user has none, then
     * a shelf refresh is posted and the book is synced to the cloud. The "已加入书架" toast appears
     * only when showToast is false; both callers here pass true.
     */
    private void addBookToShelf(String bookId, boolean showToast) {
        WebStorePresenter.BookInfoCallback bookInfoCallback = new WebStorePresenter.BookInfoCallback() {
            @Override public void onBookLoaded(Book book) {
                Book.save(book);
                if (!ChapterCache.getInstance().isChaptersListUpToDate(book.getLastUpdateTime(), book.getBookId())) {
                    ChapterCache.getInstance().removeChaptersList(book.getBookId());
                }
                List<BookShelf2> bookShelves = BookShelf2.findByBookAndUser(bookId,
                        UserSessionUtils.getUserId());
                if (bookShelves.isEmpty()) {
                    BookShelf2 item = BookShelf2.create(
                            LongParseUtils.parseStringToLong(UserSessionUtils.getUserId()),
                            book.getBookId(), 0L, System.currentTimeMillis() / 1000,
                            System.currentTimeMillis() / 1000, 2L);
                    BookShelf2.insert(item);
                }
                if (!showToast) {
                    ToastUtils.getInstance()
                            .showToastText(WebStoreCatalogActivity.this.context, "已加入书架",
                                    Toast.LENGTH_SHORT);
                }
                EventBus.getInstance().postDefault(new BookShelfRefreshEvent());
                cloudAddBook(book);
            }

            // Network or cache lookup failed: closes the loading dialog, and no shelf row or cloud
            // sync happens.
            @Override public void onError(Throwable throwable) {
                pdDismisLoadingDialog();
                if (!showToast) {
                    showToast("获取书籍信息失败");
                }
            }
        };

        loadBookInfo(bookId, bookInfoCallback);
    }

    /**
     * Adds the book to the server-side shelf. On success cloudAddSuccess marks the local shelf row
     * with sync status 1; errors go to the empty cloudAddError.
     */
    private void cloudAddBook(Book book) {
        HashMap<String, Object> requestParams = new HashMap<>();
        String[] bookIds = { book.getBookId() };
        requestParams.put("bookIds", bookIds);
        ApiServiceManager.getInstance().cloudAdd(requestParams)
                .subscribe(new ReaderSubscriber<Boolean>() {
                    @Override public void onNext(Boolean aBoolean) {
                        cloudAddSuccess(book);
                    }

                    @Override public void onError(Throwable e) {
                        cloudAddError();
                    }

                    @Override public void onCompleted() {

                    }

                });
    }

    public void cloudAddError() {

    }

    public void showRewardVideo(String bookid, HashMap<String, String> hashMap) {
    }

    public void cloudAddSuccess(Book book) {
        BookShelf2.updateSyncStatus(book.getBookId(), 1, UserSessionUtils.getUserId());
    }

    public void downChapterListSuccess(String bookId) {
        openReadPage(bookId);
    }

    public void downChapterListError(String errorName) {
    }

    /**
     * Unlike openReadPageWithCheck, launches the reader without checking the fragment and without
     * writing a read log.
     */
    private void openReadPage(String bookId) {
        Intent intent = ReadActivity.newIntent(this, bookId, source);
        startActivityForResult(intent, 1001);
    }

    /**
     * Expands the comma-separated "chapterindexes" into single indexes, where "a-b" means every
     * index from a to b inclusive; for example, "3,5-7" gives [3,5,6,7]. "chapterindexes" must be
     * present and "autobuy" must be numeric, because split and Integer.parseInt run on them
     * directly.
     */
    @Override public void WebDialogOrder(String userTag, HashMap<String, String> info) {
        if (userTag.contains("book_order")) {
            String bookId = info.get("bookid");
            String[] chapidx = info.get("chapterindexes").split(",");
            List<String> chaps = new ArrayList<>();
            for (int i = 0; i < chapidx.length; i++) {
                String s = chapidx[i];
                String[] split = s.split("-");
                int startIdx = NumberUtils.parseInt(split[0]);
                if (split.length > 1) {
                    int endIdx = NumberUtils.parseInt(split[1]);
                    // A reversed range such as "7-5" adds no indexes.
                    for (int j = startIdx; j <= endIdx; j++) {
                        chaps.add(String.valueOf(j));
                    }
                } else {
                    chaps.add(String.valueOf(startIdx));
                }
            }
            String[] chapterArray = new String[chaps.size()];
            chaps.toArray(chapterArray);
            payOrder(false, bookId, chapterArray, Integer.parseInt(info.get("autobuy")));
        } else {
            pdDismisLoadingDialog();
        }
    }

    /**
     * A plain purchase from the order dialog: it is neither download-triggered nor a silent
     * pre-download, and it always sends autoBuy.
     */
    private void payOrder(final boolean neverAutoBuy, final String bookId,
            final String[] chapterIndexes, final int autoBuy) {
        payOrderAndDownload(false, neverAutoBuy, false, bookId, chapterIndexes, autoBuy);
    }

    /**
     * Posts a purchase, with the indexes compacted by formatNumberRanges. autoBuy is left out when
     * neverAutoBuy is true. fromDownload marks purchases started by a downloaded chapter asking
     * for payment. preDownload marks silent purchases whose only follow-up is fetching the
     * chapters.
     */
    private void payOrderAndDownload(final boolean fromDownload, final boolean neverAutoBuy,
            final boolean preDownload, final String bookId, final String[] chapterIndexes,
            final int autoBuy) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("bookId", bookId);
        map.put("chapterIndexes", DeviceUtils.formatNumberRanges(chapterIndexes));
        if (!neverAutoBuy) {
            map.put("autoBuy", autoBuy);
        }
        ApiServiceManager.getInstance().payOrder(map).subscribe(new ReaderSubscriber<Integer>() {
            @Override public void onNext(Integer integer) {
                pdDismisLoadingDialog();
                // Only result 0 counts as bought; any other value just closes the loading dialog,
                // with no toast.
                if (integer == 0) {
                    ReaderInfoCache.getInstance().enableFlag(bookId);
                    if (!preDownload) {
                        showToast("购买成功");
                        payResult(fromDownload, bookId, true, neverAutoBuy, integer,
                                chapterIndexes, autoBuy);
                        // Runs after payResult, so the bought chapters are fetched even when the
                        // reader has already been opened.
                        preDownloadChap(bookId, chapterIndexes);
                    } else {
                        preDownloadChap(bookId, chapterIndexes);
                    }
                }
            }

            @Override public void onError(RestError e) {
                super.onError(e);
                pdDismisLoadingDialog();
                // Failures always reach payResult with code -1 and res false. payResult acts on
                // that only for fromDownload purchases, which also skip the failure toast.
                int code = -1;
                if (!fromDownload) {
                    showToast("支付失败");
                }
                if (!preDownload) {
                    payResult(fromDownload, bookId, false, neverAutoBuy, code, chapterIndexes,
                            autoBuy);
                } else {
                    payResult(fromDownload, bookId, false, neverAutoBuy, code, chapterIndexes,
                            autoBuy);
                }
            }

            @Override public void onCompleted() {

            }
        });
    }

    /**
     * On success, adds the book to the shelf, sets err to 1 and passes it to
     * webDialog.notifyBookStatus. The reader opens only when a dialog exists and reports that it
     * did not handle the status. When a download-triggered purchase fails, the order dialog
     * reopens at the first requested chapter.
     */
    public void payResult(final boolean fromDownload, final String bookId, boolean res,
            boolean neverAutoBuy, int err, final String[] chapterindexes, int autoBuy) {
        if (res) {
            showToast("购买成功");
            addBookToShelf(bookId, true);
            if (res) {
                err = 1;
            } else {
                if (err == 204) {
                    err = -2;
                } else {
                    err = -1;
                }
            }
            if (webDialog != null && !webDialog.notifyBookStatus(err, this.bookId)) {
                openReadPageWithCheck(bookId);
            }
        } else {
            if (fromDownload) {
                if (chapterindexes != null && chapterindexes.length > 0) {
                    showWebOrderDialog(bookId, NumberUtils.parseInt(chapterindexes[0]));
                }
            }
        }
    }

    /**
     * Downloads one chapter zip, unpacks it into a folder named by the current millisecond time
     * under the user's book directory, and merges it into the book folder. An OrderInfo.json in
     * the zip means payment is needed. With autoBuy "1" the first listed chapter is bought at
     * once; otherwise the order dialog opens. Without that file the reader opens.
     */
    public void downloadChapter(Book book, final String bookId, int index) {
        final String[] chapterIndexes = { String.valueOf(index) };
        // Past this chapter such books are opened directly instead of being downloaded here
        if (";344;".equals(book.getPublisherCode()) && index > book.getMaxFreeChapter()) {
            openReadPage(book.getBookId());
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("bookId", bookId);
        map.put("chapterIndexes", DeviceUtils.formatNumberRanges(chapterIndexes));
        ChapterCache.getInstance().withParams(map, bookId, chapterIndexes[0]);
        ApiServiceManager.getInstance().downloadChapters(map).subscribe(new ReaderSubscriber<DownloadFileResponse>() {
            @Override public void onNext(DownloadFileResponse value) {
                if (value.getCode() == 0) {
                    String basePath = StoragePaths.BOOK_PATH;
                    // The timestamped folder keeps the new files apart, so OrderInfo.json and
                    // adChapterIndex.json can be taken out before anything reaches the shared book
                    // folder.
                    String decompressPath =
                            basePath + UserSessionUtils.getUserId() + File.separator + bookId
                                    + File.separator + System.currentTimeMillis();
                    File targetDir = new File(decompressPath);
                    if (!targetDir.exists()) {
                        targetDir.mkdirs();
                    }
                    boolean unzip = ZipUtils.unzip(value.getFile(), decompressPath);
                    if (unzip) {
                        File orderInfoFile =
                                new File(decompressPath + File.separator + "OrderInfo.json");
                        OrderInfoResponse orderInfoResponse = null;
                        if (orderInfoFile.exists()) {
                            String orderInfo = FileUtils.readFileToString(orderInfoFile);
                            // Deleted right after reading so it is never copied into the book
                            // folder.
                            orderInfoFile.delete();
                            if (!TextUtils.isEmpty(orderInfo)) {
                                orderInfoResponse = SharedGson.getInstance().gson
                                        .fromJson(orderInfo, OrderInfoResponse.class);
                            }
                        }
                        try {
                            File adIndex = new File(
                                    decompressPath + File.separator + "adChapterIndex.json");
                            if (adIndex.exists()) {
                                adIndex.delete();
                            }
                            // Copying and then deleting moves the files into the book folder. If
                            // an IOException is thrown, it is only printed; the temporary folder
                            // may stay, and the order checks below still run.
                            FileUtils.copyDirectory(targetDir,
                                    basePath + UserSessionUtils.getUserId() + File.separator
                                            + bookId);
                            FileUtils.deleteDirectory(targetDir);
                            targetDir.delete();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (orderInfoResponse != null) {
                            if ("1".equals(orderInfoResponse.getAutoBuy())) {
                                List<String> orderChapters = orderInfoResponse.getChapterIndexes();
                                // If the list is null or empty, an empty index string is sent to
                                // payOrderAndDownload.
                                String orderChapter = "";
                                if (orderChapters != null && orderChapters.size() > 0) {
                                    orderChapter = orderChapters.get(0);
                                }
                                // fromDownload is true, so a failed payment reopens the order
                                // dialog for this chapter instead of showing the failure toast.
                                payOrderAndDownload(true, false, false, bookId,
                                        new String[] { orderChapter }, 1);
                            } else {
                                List<String> orderChapters = orderInfoResponse.getChapterIndexes();
                                if (orderChapters != null && orderChapters.size() > 0) {
                                    showWebOrderDialog(bookId, Integer.parseInt(orderChapters.get(0)));
                                }
                            }
                        } else {
                            openReadPageWithCheck(bookId);
                        }
                    } else {
                        ToastUtils.getInstance().showShortToast("获取章节信息异常");
                    }
                    // The zip is removed whether unzip worked or not; a non-zero response code
                    // skips everything, including this delete.
                    value.getFile().delete();
                }
            }

            // Shows a failure toast and collects the book, indexes, network type and error code
            // into OrderParams; the chapter is not retried.
            @Override public void onError(RestError e) {
                super.onError(e);
                int code = e.getCode();
                ToastUtils.getInstance().showShortToast("获取章节信息失败");
                OrderParams params = new OrderParams(bookId,
                        SharedGson.getInstance().getGson().toJson(chapterIndexes),
                        NetworkUtils.getNetworkType(App.getInstance()), code);
                params.toString();
            }

            @Override public void onCompleted() {

            }
        });
    }

    /**
     * Silent form of downloadChapter for chapters just bought or unlocked: the same unpack and
     * merge, with no reader, dialog or toast. If OrderInfo.json still asks for auto-buy and lists
     * chapters, they are bought with neverAutoBuy and preDownload set. That purchase calls this
     * method again for those chapters.
     */
    public void preDownloadChap(final String bookId, final String[] chapterIndexes) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("bookId", bookId);
        map.put("chapterIndexes", DeviceUtils.formatNumberRanges(chapterIndexes));
        // ChapterCache is given the request only when exactly one chapter is fetched.
        if (chapterIndexes != null && chapterIndexes.length == 1) {
            ChapterCache.getInstance().withParams(map, bookId, chapterIndexes[0]);
        }
        ReaderSubscriber<DownloadFileResponse> readerSubscriber = new ReaderSubscriber<DownloadFileResponse>() {
            @Override public void onNext(DownloadFileResponse value) {
                if (value.getCode() == 0) {
                    String basePath = StoragePaths.BOOK_PATH;
                    String decompressPath =
                            basePath + UserSessionUtils.getUserId() + File.separator + bookId
                                    + File.separator + System.currentTimeMillis();
                    File targetDir = new File(decompressPath);
                    if (!targetDir.exists()) {
                        targetDir.mkdirs();
                    }
                    boolean unzip = ZipUtils.unzip(value.getFile(), decompressPath);
                    if (unzip) {
                        File orderInfoFile =
                                new File(decompressPath + File.separator + "OrderInfo.json");
                        if (orderInfoFile.exists()) {
                            String orderInfo = FileUtils.readFileToString(orderInfoFile);
                            orderInfoFile.delete();
                            if (!TextUtils.isEmpty(orderInfo)) {
                                OrderInfoResponse orderInfoResponse = SharedGson.getInstance().gson
                                        .fromJson(orderInfo, OrderInfoResponse.class);
                                // getChapterIndexes() is dereferenced here, so it must be non-null
                                // whenever the file is present and parses.
                                if ("1".equals(orderInfoResponse.getAutoBuy())
                                        && orderInfoResponse.getChapterIndexes().size() > 0) {
                                    String[] autoBuyChapters = orderInfoResponse.getChapterIndexes()
                                            .toArray(new String[orderInfoResponse.getChapterIndexes().size()]);
                                    payOrderAndDownload(false, true, true, bookId, autoBuyChapters,
                                            Integer.parseInt(orderInfoResponse.getAutoBuy()));
                                }
                            }
                        }
                        // Unlike downloadChapter, adChapterIndex.json is not removed before
                        // merging.
                        try {
                            FileUtils.copyDirectory(targetDir,
                                    basePath + UserSessionUtils.getUserId() + File.separator
                                            + bookId);
                            FileUtils.deleteDirectory(targetDir);
                            targetDir.delete();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    value.getFile().delete();
                }
            }

            // Failures here are silent: no toast, no retry.
            @Override public void onError(RestError e) {
                int code = e.getCode();
                OrderParams params = new OrderParams(bookId,
                        SharedGson.getInstance().getGson().toJson(chapterIndexes),
                        NetworkUtils.getNetworkType(App.getInstance()), code);
                params.toString();
            }

            @Override public void onCompleted() {

            }
        };
        ApiServiceManager.getInstance().downloadChapters(map).subscribe(readerSubscriber);
    }

    /**
     * Returns early unless the activity is resumed, so an order request that arrives in the
     * background is dropped, not queued. A dialog already shown under the tag is dismissed first,
     * and a negative chapter index is clamped to 0.
     */
    private void showWebOrderDialog(String bookId, final int chapindex) {
        if (!isResumed) {
            return;
        }
        String tag = "web_dialog_flag";
        webDialog = (WebViewFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (webDialog != null) {
            webDialog.dismiss();
        }
        int chapteridx = chapindex;
        if (chapteridx < 0) {
            chapteridx = 0;
        }
        // For example, bookId 42 and chapter 5 give
        // "bookId=42&chapterIndex=5&batch=0&token=…&vadLoaded=0", with the token stripped of its
        // "Bearer " prefix.
        String params = "bookId=" + bookId + "&chapterIndex=" + chapteridx + "&batch=0"
                + "&token=" + TokenUtils.getToken().replace("Bearer ", "")
                + "&vadLoaded=0";
        String url = NetworkUtils.UrlConstants.ORDER_URL + params;
        int theme = R.style.CommonDialogStyle;
        // Tagged "book_order", the same text WebDialogOrder looks for in userTag before buying.
        webDialog = WebViewFragment.newInstance(R.layout.dialog_fragment_webview_layout, url,
                "book_order", theme);
        webDialog.show(getSupportFragmentManager(), tag);
    }

    /**
     * Expands start and count into consecutive indexes and pre-downloads them; for example, start
     * "4" and count "3" give ["4","5","6"], and count "0" gives an empty array. A non-empty
     * orderId is shown as a toast.
     */
    public void unlockChapterSuccess(String start, String count, String orderId) {
        if (!TextUtils.isEmpty(orderId)) {
            ToastUtils.getInstance().showShortToast(orderId);
        }
        addBookToShelf(bookId, true);
        String[] chapterIndex = new String[NumberUtils.parseInt(count)];
        int tempStartIndex = NumberUtils.parseInt(start);
        int tempEndIndex = NumberUtils.parseInt(start) + NumberUtils.parseInt(count) - 1;
        for (int i = tempStartIndex, index = 0; i <= tempEndIndex; i++, index++) {
            chapterIndex[index] = i + "";
        }
        preDownloadChap(bookId, chapterIndex);
    }

    /**
     * A free trial opens the reader under the same fragment-visibility check as a cached chapter.
     */
    @Override
    public void freetrailBook(String bookId) {
        openReadPageWithCheck(bookId);
    }

    /**
     * Uses the first locally stored Book while BookAccessUtils treats its insert time as valid;
     * otherwise it fetches the book and saves it. With a null callback the cached path does
     * nothing, and the network path drops the result without saving it.
     */
    public void loadBookInfo(String bookId, WebStorePresenter.BookInfoCallback callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("bookId", bookId);
        List<Book> bookList = Book.queryByBookId(bookId);
        if (!bookList.isEmpty() && BookAccessUtils.isCacheValid(bookList.get(0).getInsertTime())) {
            if (callback == null) return;
            callback.onBookLoaded(bookList.get(0));
        } else {
            ReaderSubscriber<Book> netBookInfo = new ReaderSubscriber<Book>() {
                @Override public void onNext(Book book) {
                    if (callback == null) return;
                    Book.save(book);
                    callback.onBookLoaded(book);
                }

                @Override public void onError(Throwable e) {
                    if (callback == null) return;
                    callback.onError(e);
                }

                @Override public void onCompleted() {

                }
            };
            ApiServiceManager.getInstance().bookInfo(map).subscribe(netBookInfo);
        }
    }

    /**
     * Closes the loading view and dialog and toasts the server message. If this user has no
     * Guardian row for the book, it inserts one and posts a guard-list refresh, then requests
     * enabled chapters with the index list ["0"]. The existence check uses bookId, but the new row
     * takes its id from currentBook.
     */
    public void addGuardBookSuccess(BaseResponse<Object> result) {
        pdDismisLoadingDialog();
        if (webDialog != null) {
            webDialog.dismissSafely();
        }
        if (result != null) {
            ToastUtils.getInstance().showShortToast(result.getMessage());
        }
        List<Guardian> guardianList = Guardian.getByBookAndUser(bookId, UserSessionUtils.getUserId());
        if (guardianList.isEmpty()) {
            Guardian guardian = Guardian.create(
                    LongParseUtils.parseStringToLong(UserSessionUtils.getUserId()), currentBook.getBookId(), 0L,
                    System.currentTimeMillis() / 1000, System.currentTimeMillis() / 1000, 2L);
            Guardian.insert(guardian);
            GuardListRefreshEvent event = new GuardListRefreshEvent();
            EventBus.getInstance().postDefault(event);
        }
        downloadEnableChapters(bookId, new String[] { "0" });
    }

    /**
     * Toasts the server message only when DeviceUtils.isValidRestError accepts the error.
     */
    public void addGuardBookError(RestError error) {
        pdDismisLoadingDialog();
        if (DeviceUtils.isValidRestError(error)) {
            ToastUtils.getInstance().showShortToast(error.getMsg());
        }
    }

    /**
     * Unlike the other downloads, this sends the raw index array without formatNumberRanges,
     * through a Retrofit Call kept in downloadCall. A successful body goes to ZipExtractor;
     * progress and failures are ignored.
     */
    public void downloadEnableChapters(final String bookId, final String[] chapterIndexes) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("bookId", bookId);
        map.put("chapterIndexes", chapterIndexes);
        downloadCall = ApiServiceManager.getInstance().downloadEnableChapters(map, new ProgressResponseListener() {
            @Override public void onResponseProgress(long bytesRead, long contentLength, boolean
                    done) {
            }
        });
        downloadCall.enqueue(new Callback<ResponseBody>() {
            @Override public void onResponse(Call<ResponseBody> call,
                    Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    ZipExtractor zipExtractor = new ZipExtractor(null);
                    zipExtractor.extract(bookId, response);
                }
            }

            @Override public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

}
