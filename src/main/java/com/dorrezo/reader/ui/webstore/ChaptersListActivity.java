/*
 * Shows a book's chapter catalogue from the web store and leads from a tapped chapter into reading
 * it. On create it reads the book id and asks the list presenter for an update check. It then
 * parses a chapter-list JSON file, from disk or freshly fetched, into CatalogueAdapter. A tap
 * stores a 1-based chapter number in selectedIndex and fetches book info. It then either opens
 * ReadActivity or downloads the chapter zip and unpacks it into the book folder; if the zip
 * carries order info, a web order dialog opens, and a successful purchase leads on to the reader.
 * The sortDescending flag is shared by the adapter and the tap handler, so both use one numbering.
 */
package com.dorrezo.reader.ui.webstore;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorrezo.reader.R;
import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.response.ChapterResponse;
import com.dorrezo.reader.api.response.DownloadFileResponse;
import com.dorrezo.reader.api.response.OrderInfoResponse;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.db.BookInfo;
import com.dorrezo.reader.db.ReadRecord;
import com.dorrezo.reader.report.OrderParams;
import com.dorrezo.reader.presenter.ChapterContract;
import com.dorrezo.reader.presenter.ChapterPresenterImpl;
import com.dorrezo.reader.rx.ReaderSubscriber;
import com.dorrezo.reader.ui.common.BaseCommonActivity;
import com.dorrezo.reader.ui.dialogFragment.WebViewFragment;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.ui.readV2.ReadActivity;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.StoragePaths;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.DensityUtils2;
import com.dorrezo.reader.utils.SharedGson;
import com.dorrezo.reader.utils.NumberUtils;
import com.dorrezo.reader.utils.LogUtils;
import com.dorrezo.reader.utils.LongParseUtils;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.ToastUtils;
import com.dorrezo.reader.utils.TokenUtils;
import com.dorrezo.reader.utils.ZipUtils;
import com.dorrezo.reader.widget.CustomSwipeToRefresh;
import log.remote.error.ErrorLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ChaptersListActivity extends BaseCommonActivity implements ChapterContract.ChapterView, WebViewFragment.WebViewListener {

    /**
     * Holds the 1-based chapter number of the last tapped row, counted in ascending order whatever
     * the sort; it is -1 until a row is tapped. It feeds both the download request and the read
     * records.
     */
    int selectedIndex = -1;
    String bookId;
    FileUtils fileUtils;

    /**
     * Builds the launch intent; the id goes under the "bookId" extra that readBookIdFromIntent
     * reads back.
     */
    public static Intent newIntent(Context packageContext, String bid) {
        Intent intent = new Intent(packageContext, ChaptersListActivity.class);
        intent.putExtra("bookId", bid);
        return intent;
    }

    /**
     * ChaptersListActivity$$ViewBinder fills these when ButterKnife.bind runs in onCreate, so they
     * are null before that call.
     */
    @BindView(R.id.lv_chapters) ListView lvChapters;
    @BindView(R.id.btnRetry) Button btnRetry;
    @BindView(R.id.btnGo2BookShelf) Button btnGo2BookShelf;
    @BindView(R.id.llError) LinearLayout llError;
    @BindView(R.id.refresh) CustomSwipeToRefresh refresh;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_chapter_list);
        fileUtils = new FileUtils();
        // Binding must come after setContentView, because the views are looked up in that layout;
        // initTitleBar and the divider setup below use the bound fields.
        ButterKnife.bind(this);
        readBookIdFromIntent();
        initTitleBar();

        // The divider is 0.5 dp, converted to pixels through DensityUtils2.
        lvChapters.setDivider(new ColorDrawable(getResources().getColor(R.color.colorc1c1c1)));
        lvChapters.setDividerHeight(DensityUtils2.dip2px(this, 0.5f));

        // The list presenter must exist before requestChapterList, which uses it at once.
        listPresenter = new ChapterListPresenter(this, ApiServiceManager.getInstance());
        //加载书籍章节列表
        requestChapterList();
        chapterPresenter = new ChapterPresenterImpl(this);
        refresh.setColorSchemeResources(R.color.colorPrimary);
        // A swipe drops the cached list and repeats the update check; each result callback stops
        // the spinner again.
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                reloadChapters();
            }
        });
    }

    /**
     * Removes this book's entry from ChapterCache, then starts over from the update check.
     */
    private void reloadChapters() {
        ChapterCache.getInstance().removeChapterList(bookId);
        requestChapterList();
    }

    /**
     * Rows are colored by ChapterCache.hasChapter in getView. Redrawing here shows chapters
     * downloaded since the list was last drawn.
     */
    @Override protected void onResume() {
        super.onResume();
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Starts every load: checkBookUpdateSuccess leads to loadChapterList, and checkBookUpdateError
     * leads to the error panel.
     */
    private void requestChapterList() {
        listPresenter.checkBookUpdate(bookId);
    }

    /**
     * A chapter-list file already on disk is parsed without any network call. With no file and no
     * network, the user gets a toast and the retry panel. With a network, a loading dialog stays
     * up until downChapterListSuccess or downChapterListError dismisses it.
     */
    private void loadChapterList() {
        File chapterListFile = new File(listPresenter.getChapterListPath(bookId));
        if(chapterListFile.exists()) {
            downChapterListSuccess(chapterListFile.getAbsolutePath());
        } else {
            //            进行网络判断
            if(!NetworkUtils.isNetworkAvailable(this)) {
                ToastUtils.getInstance().show("网络不给力");
                showError();
            } else {
                showLoadingDialog();
                showLoadingDialog("正在加载目录...", true);
                listPresenter.fetchChapterList(bookId);
                hideError();
            }
        }
    }

    /**
     * 从intent中获取书籍id
     */
    private void readBookIdFromIntent() {
        // A missing extra and an empty id both close the screen.
        if(getIntent() != null && getIntent().hasExtra("bookId")) {
            bookId = getIntent().getStringExtra("bookId");
            if(TextUtils.isEmpty(bookId)) {
                scrollToFinishActivity();
            }
        } else {
            scrollToFinishActivity();
        }
    }

    private void initTitleBar() {
        tvLeftTitle.setText("目录");
        btnGo2BookShelf.setVisibility(View.GONE);

        // The right title button works as the sort toggle handled in onClick.
        ibRightButton.setVisibility(View.VISIBLE);
        ibRightButton.setImageResource(R.mipmap.ic_sort_white_24dp);
    }

    /**
     * Handles clicks from the view binder: the left title button closes the screen, the right one
     * flips the sort order, and retry reloads the list.
     */
    @OnClick({R.id.ib_left_button, R.id.ib_right_button, R.id.btnRetry}) public void onClick(View
                                                                                                    v) {
        switch(v.getId()) {
            case R.id.ib_left_button:
                scrollToFinishActivity();
                break;
            case R.id.ib_right_button:
                // The flag lives on the activity, so a later reload and the tap handler both see
                // the same order.
                sortDescending = !sortDescending;
                applySortOrder(sortDescending);
                break;
            case R.id.btnRetry:
                retryLoad();
                break;
            default:
                break;
        }

    }

    /**
     * Retry skips the update check and goes straight to the cached file or the fetch.
     */
    private void retryLoad() {
        loadChapterList();
    }

    public void showError() {
        llError.setVisibility(View.VISIBLE);
    }

    public void hideError() {
        llError.setVisibility(View.GONE);
    }

    boolean sortDescending = false;
    /**
     * Before the list has loaded there is no adapter, so the toggle only changes the flag, which
     * downChapterListSuccess applies later. Setting the same adapter again makes the list redraw
     * with the new row mapping.
     */
    private void applySortOrder(boolean descend) {
        if(adapter != null) {
            adapter.setReversed(descend);
            lvChapters.setAdapter(adapter);
        }
    }

    CatalogueAdapter adapter;
    /**
     * Releases both presenters before the base class tears down.
     */
    @Override public void onDestroy() {
        if(chapterPresenter != null) {
            chapterPresenter.release();
            chapterPresenter = null;
        }

        if(listPresenter != null) {
            listPresenter.release();
        }
        super.onDestroy();
    }
    ChapterContract.ChapterPresenter chapterPresenter;
    ChapterListPresenter listPresenter;
    /**
     * Stops the pull-to-refresh spinner through post, so it runs on the view's message queue, and
     * closes the loading dialog. Shows the server's message when the error passes the validity
     * check and a generic one otherwise, then reveals the retry panel.
     */
    @Override public void downChapterListError(RestError error) {
        refresh.post(new Runnable() {
            @Override public void run() {
                refresh.setRefreshing(false);
            }
        });

        pdDismisLoadingDialog();
        if(DeviceUtils.isValidRestError(error)) {
            ToastUtils.getInstance().show(error.getMsg());
        } else {
            showToast("下载目录失败");
        }
        showError();
    }

    /**
     * Runs for a file already on disk as well as for a fresh download; the spinner and loading
     * dialog are cleared before parsing.
     */
    @Override public void downChapterListSuccess(String zipPath) {
        refresh.post(new Runnable() {
            @Override public void run() {
                refresh.setRefreshing(false);
            }
        });

        pdDismisLoadingDialog();
        // The path names a JSON chapter list, which is read as text and parsed into
        // ChapterResponse items.
        File jsonFile = new File(zipPath);
        Gson gson = new Gson();
        List<ChapterResponse> chapterResponseList;
        try {
            String json = FileUtils.readFileToString(jsonFile);
            chapterResponseList =
                    gson.fromJson(json, new TypeToken<List<ChapterResponse>>() {}.getType());
        } catch(Exception e) {
            // Any read or parse failure is logged as a custom event with the book id, and the
            // catalogue is shown empty instead of failing.
            Answers.getInstance()
                    .logCustom(new CustomEvent("catalogue").putCustomAttribute("bookId", bookId));
            chapterResponseList = Collections.<ChapterResponse>emptyList();
        }
        // Each successful load builds a new adapter in the current sort order.
        adapter = new CatalogueAdapter(this, chapterResponseList, R.layout.item_catalog, bookId);
        adapter.setReversed(sortDescending);
        lvChapters.setAdapter(adapter);

        //监听章节点击事件
        lvChapters.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position,
                                              long id) {

                // Converts the row to a 1-based chapter number. In ascending order, position 0 is
                // chapter 1. Descending with 10 chapters, position 0 gives 10 - 0 = 10 and
                // position 9 gives chapter 1.
                if(!sortDescending) {
                    selectedIndex = position + 1;
                } else {
                    selectedIndex = adapter.getCount() - position;
                }
                showLoadingDialog("正在加载书籍...", true);
                // The download decision continues in getBookInfoForFreeReadSuccess once book info
                // arrives.
                listPresenter.getBookInfoForFreeRead(bookId);
            }
        });
    }

    /**
     * The update check is done, so read the list from disk or fetch it.
     */
    @Override public void checkBookUpdateSuccess() {
        loadChapterList();
    }

    @Override public void checkBookUpdateError(RestError error) {
        refresh.post(new Runnable() {
            @Override public void run() {
                refresh.setRefreshing(false);
            }
        });
        // Reuses the list-download failure handling, including the retry panel.
        downChapterListError(error);
    }

    public void downloadChapter(final BookInfo bookInfo) {
        // A single-element array, since each tap requests one chapter; the same array goes into
        // the error report as JSON.
        final String[] selectIndexes = new String[1];
        selectIndexes[0] = String.valueOf(selectedIndex);

        // For the book type matched by this literal, a chapter past the free count skips the
        // download and opens the reader directly. For example, with 20 free chapters, chapter 21
        // goes straight to openReadPage.
        if(";344;".equals(bookInfo.getType())
                && selectedIndex > bookInfo.getFreeChapterCount()) {
            openReadPage(bookId);
        } else {
            HashMap<String, Object> downloadReq = new HashMap<String, Object>();
            downloadReq.put("bookId", bookId);
            // DeviceUtils.formatNumberRanges turns the index strings into the request's
            // chapterIndexes value.
            downloadReq.put("chapterIndexes", DeviceUtils.formatNumberRanges(selectIndexes));

            ApiServiceManager.getInstance().downloadChapters(downloadReq)
                    .subscribe(new ReaderSubscriber<DownloadFileResponse>() {
                @Override public void onCompleted() {

                }

                @Override public void onError(Throwable e) {
                    // The code stays 0 unless the failure is a RestError. It goes into the order
                    // report with the book id, the requested indexes and the network type.
                    int code = 0;
                    if(e instanceof RestError) {
                        RestError error = (RestError)e;
                        if(error != null) {
                            code = error.getCode();
                        }
                    }
                    ToastUtils.getInstance().show("获取章节信息失败");
                    OrderParams errorReport =
                            new OrderParams(bookId, SharedGson.getInstance().getGson().toJson
                                    (selectIndexes),
                                    NetworkUtils.getNetworkType(App.getInstance()), code);
                    ErrorLogger errorLogger = null;
                    errorLogger.getInstance().report(errorReport.toString());
                }

                @Override public void onNext(DownloadFileResponse basicResponse) {
                    // Only a zero response code is acted on here.
                    if(basicResponse.getCode() == 0) {
                        //下载成功
                        File zipFile = basicResponse.getFile();
                        //unzip,解压订单文件和.json
                        String dest = StoragePaths.BOOK_ROOT + UserSessionUtils.getUserId() + File
                                .separator + bookId + File
                                .separator + System.currentTimeMillis();
                        File destFile = new File(dest);
                        if(!destFile.exists()) {
                            destFile.mkdirs();
                        }
                        if(ZipUtils.unzip(zipFile, dest)) {
                            //解压缩成功
                            OrderInfoResponse orderResponse = null;
                            File orderInfoFile = new File(dest + File.separator + "OrderInfo.json");
                            if(orderInfoFile.exists()) {
                                String orderJson = FileUtils.readFileToString(orderInfoFile);
                                LogUtils.getInstance().log("有订单文件:" + orderJson);
                                // The order file is deleted before the copy below, so it never
                                // lands in the book folder.
                                orderInfoFile.delete();
                                if(!TextUtils.isEmpty(orderJson)) {
                                    orderResponse = SharedGson.getInstance().gson
                                            .fromJson(orderJson, OrderInfoResponse.class);
                                }
                            }
                            //处理文件存放在一个book下面
                            //缓存资源到文件目录
                            try {
                                // Merges the unpacked chapter files into the book folder, then
                                // removes the temporary folder. A copy failure is only printed,
                                // and the flow still continues.
                                FileUtils.copyDirectory(destFile,
                                        StoragePaths.BOOK_ROOT + UserSessionUtils.getUserId()
                                                + File
                                                .separator + bookId);
                                FileUtils.deleteDirectory(destFile);
                                destFile.delete();
                            } catch(IOException exception) {
                                exception.printStackTrace();
                            }

                            // Order info means the chapter must be bought, so the order dialog
                            // opens at the first listed index. Without order info the reader
                            // opens. Order info with an empty index list does neither.
                            if(orderResponse != null) {
                                //处理订单文件
                                List<String> chapterIndexes = orderResponse.getChapterIndexes();
                                if(chapterIndexes != null && chapterIndexes.size() > 0) {
                                    showBookOrderDialog(bookId, Integer
                                            .parseInt(chapterIndexes.get(0)));
                                }
                            } else {
                                openReadPage(bookId);
                            }
                        } else {
                            ToastUtils.getInstance().show("获取章节信息异常");
                        }
                        // The downloaded zip is removed after the unzip attempt, whether the unzip
                        // succeeded or not.
                        zipFile.delete();
                    }
                }
            });
        }
    }


    /**
     * Shown only while isActive is set. Any dialog already under the same tag is dismissed first,
     * so one order page is up at a time. A negative index is raised to 0, and the token loses its
     * "Bearer " prefix before going into the query, e.g. book 7, chapter 3 gives
     * bookId=7&chapterIndex=3&batch=0&token=....
     */
    private void showBookOrderDialog(String bookId, int chapterIndex2) {
        if(isActive) {
            WebViewFragment webDialog = (WebViewFragment)getSupportFragmentManager()
                    .findFragmentByTag("dialog_xmlview");
            if(webDialog != null) {
                webDialog.dismiss();
            }
            if(chapterIndex2 < 0) {
                chapterIndex2 = 0;
            }
            int layoutId = R.layout.dialog_fragment_webview_layout;
            String url = NetworkUtils.AppUrls.ORDER_URL + "bookId=" + bookId
                    + "&chapterIndex=" + chapterIndex2
                    + "&batch=0&token=" + TokenUtils.getToken().replace("Bearer ", "");
            // The "book_order" tag is the value WebDialogOrder checks when the page calls back.
            webDialog = WebViewFragment.newInstance(layoutId, url,
                    "book_order", R.style.bookShelfDialog);
            webDialog.show(getSupportFragmentManager(), "dialog_xmlview");
        }
    }

    /**
     * Handles the order page's submit. chapterindexes is a comma list of single numbers or
     * inclusive ranges, expanded one by one, so "1-3,5" becomes 1, 2, 3, 5. autobuy must be a
     * decimal integer, because Integer.parseInt throws otherwise.
     */
    @Override public void WebDialogOrder(String click, HashMap<String, String> parMap) {
        if(click.contains("book_order")) {
            String bid = parMap.get("bookid");
            String indexes = parMap.get("chapterindexes");
            String[] allindexs = indexes.split(",");
            ArrayList<String> indexList = new ArrayList();
            for(int i = 0; i < allindexs.length; i++) {
                String jj = allindexs[i];
                String[] cpterArry = jj.split("-");
                int start = NumberUtils.toInt(cpterArry[0]);
                if(cpterArry.length > 1) {
                    int end = NumberUtils.toInt(cpterArry[1]);
                    for(int jnc = start; jnc <= end; jnc++) {
                        indexList.add(String.valueOf(jnc));
                    }
                } else {
                    indexList.add(String.valueOf(start));
                }
            }
            String[] chapterIndexes = new String[indexList.size()];
            indexList.toArray(chapterIndexes);
            String autoBuy = parMap.get("autobuy");
            chapterPresenter.buyChapters(false, bid, chapterIndexes, Integer.parseInt(autoBuy));
        }
    }

    /**
     * Only a successful purchase opens the reader; a failed one leaves the catalogue as it is.
     */
    @Override public void payResult(String bid, boolean isSuccess, boolean isAutoBuy,
                                    int chapterNumb, String[] chapterArray, int autoBuy) {
        if(isSuccess) {
            openReadPage(bid);
        }
    }
    /**
     * Holds the last book info accepted for download; openReadPage saves it and takes the book id
     * for a new record from it.
     */
    BookInfo bookInfo;

    @Override public void getBookInfoForFreeReadError(RestError error) {
        pdDismisLoadingDialog();
        if(DeviceUtils.isValidRestError(error)) {
            showToast(error.getMsg());
        } else {
            showToast("获取书籍信息失败");
        }
    }

    @Override public void getBookInfoForFreeReadSuccess(BookInfo bookInfo) {
        pdDismisLoadingDialog();

        // Status 1 goes on to the download. A null book info or any other status shows the
        // unavailable alert.
        if(bookInfo != null && bookInfo.getStatus() == 1) {
            this.bookInfo = bookInfo;
            downloadChapter(bookInfo);
        } else {
            ToastUtils.getInstance()
                    .show(getResources().getString(R.string.book_un_enable_alert));
        }
    }

    /**
     * Holds the read record most recently built or found by openReadPage or createReadRecord.
     */
    ReadRecord lastRecord;
    /**
     * Builds the fresh record for a first read: it starts at the tapped chapter with progress
     * "0.0%" and timestamps in seconds.
     */
    private void createReadRecord() {
        lastRecord = ReadRecord.create(bookId,
                LongParseUtils.toLong(UserSessionUtils.getUserId()),
                LongParseUtils.toLong(selectedIndex),
                1L,
                1L,
                1L,
                "0.0%", System.currentTimeMillis() / 1000, "UTF-8",
                System.currentTimeMillis() / 1000, "0.0%", "");
        ReadRecord.save(lastRecord);
    }

    /**
     * Saves the book info, then writes a record that starts the reader at selectedIndex. When
     * records already exist for this book and user, the first one returned supplies the progress
     * carried over; otherwise createReadRecord starts from zero. Request code 1001 tags the
     * reader's result.
     */
    private void openReadPage(String bookId) {
        //查询是否有阅读记录
        BookInfo.save(bookInfo);
        List<ReadRecord> records =
                ReadRecord.queryByBook(this.bookId, UserSessionUtils.getUserId());
        if(!records.isEmpty()) {
            ReadRecord lastRecord = records.get(0);
            this.lastRecord = lastRecord;
            ReadRecord newRecord = ReadRecord.create(bookInfo.getBookId(),
                    LongParseUtils.toLong(UserSessionUtils.getUserId()),
                    LongParseUtils.toLong(selectedIndex),
                    LongParseUtils.toLong(1),
                    LongParseUtils.toLong(1),
                    1L,
                    lastRecord.getProgress(), System.currentTimeMillis() / 1000, "UTF-8",
                    System.currentTimeMillis() / 1000, "0.0%", "");
            ReadRecord.save(newRecord);

        } else {
            createReadRecord();
        }
        startActivityForResult(ReadActivity.newIntent(this, bookId, null), 1001);

    }

    @Override public String getPageName() {
        return "书城目录";
    }

    /**
     * Adapts the parsed chapter list in server order. The reversed flag changes only how rows map
     * to items; the list itself is not reordered.
     */
    public static class CatalogueAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private int layoutId;
        private List<ChapterResponse> chapters = new ArrayList<>();
        private Context context;

        boolean sortFlag = false;

        /**
         * Six-entry color and icon tables indexed by themeIndex, which must stay within 0 to 5 for
         * getView.
         */
        int themeIndex, selectedColors[] = {
                R.color.catalog_bg1_selected,
                R.color.catalog_bg2_selected,
                R.color.catalog_bg3_selected,
                R.color.catalog_bg4_selected,
                R.color.catalog_bg5_selected,
                R.color.catalog_bg6_selected};

        int downloadedColors[] = {
                R.color.catalog_bg1_downloaded,
                R.color.catalog_bg2_downloaded,
                R.color.catalog_bg3_downloaded,
                R.color.catalog_bg4_downloaded,
                R.color.catalog_bg5_downloaded,
                R.color.catalog_bg6_downloaded,
        }, undownloadedColors[] = {
                R.color.catalog_bg1_un_downloaded,
                R.color.catalog_bg2_un_downloaded,
                R.color.catalog_bg3_un_downloaded,
                R.color.catalog_bg4_un_downloaded,
                R.color.catalog_bg5_un_downloaded,
                R.color.catalog_bg6_un_downloaded,
        }, priceFlagIcons[] = {
                R.mipmap.ic_price_flag1,
                R.mipmap.ic_price_flag2,
                R.mipmap.ic_price_flag3,
                R.mipmap.ic_price_flag4,
                R.mipmap.ic_price_flag5,
                R.mipmap.ic_price_flag6
        };
        private String bookId;

        @Override public Object getItem(int position) {
            return getChapter(position);
        }

        boolean reversed;

        /**
         * Keeps the given list as it is; a null list reads as zero rows through getCount.
         */
        public CatalogueAdapter(Context context, List<ChapterResponse> chapters,
                                int layoutId, String bookId) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.layoutId = layoutId;
            this.chapters = chapters;
            this.bookId = bookId;
        }

        @Override public int getCount() {
            return chapters == null ? 0 : chapters.size();
        }

        /**
         * Maps a row to a chapter: with 10 chapters reversed, row 0 maps to index 9 and row 9 to
         * index 0.
         */
        public ChapterResponse getChapter(int index) {
            if(reversed) {
                index = getCount() - 1 - index; // remap index
            }
            return chapters.get(index);
        }

        public void setReversed(boolean reversed) {
            this.reversed = reversed;
        }

        @Override public long getItemId(int position) {
            return position;
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Recycled rows are reused. A new row inflates the layout and caches its three views
            // in a ViewHolder tag, so later calls skip the lookups.
            if(convertView == null) {
                convertView = inflater.inflate(layoutId, null);
                holder = new ViewHolder();

                holder.titleView = (TextView)convertView.findViewById(R.id.tvCatalogueName);
                holder.typeView = (TextView)convertView.findViewById(R.id.tvCatalogueType);
                holder.iconView = (ImageView)convertView.findViewById(R.id.ivCatalogueType);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            ChapterResponse chapter = getChapter(position);
            // Uses the same 1-based numbering as selectedIndex in the tap handler; for example,
            // reversed with 10 chapters, row 2 is chapter 8.
            String chapterIndex = String.valueOf(position + 1);

            if(reversed) {
                chapterIndex = String.valueOf(getCount() - position);
            }

            holder.titleView.setText(chapter.getTitle());

            // The ChapterCache lookup picks the downloaded or not-downloaded text color for both
            // the title and the type label.
            if(ChapterCache.getInstance().hasChapter(bookId, chapterIndex)) {
                holder.titleView.setTextColor(
                        context.getResources().getColor(downloadedColors[themeIndex]));
                holder.typeView.setTextColor(
                        context.getResources().getColor(downloadedColors[themeIndex]));
            } else {
                holder.titleView.setTextColor(
                        context.getResources().getColor(undownloadedColors[themeIndex]));
                holder.typeView.setTextColor(
                        context.getResources().getColor(undownloadedColors[themeIndex]));
            }

            // The icon is hidden on every row. The type label shows for chapters with an empty or
            // "0" price. For any other price it is made invisible, which keeps its space.
            holder.iconView.setVisibility(View.GONE);
            if(TextUtils.isEmpty(chapter.getPrice()) || "0".equals(chapter.getPrice())) {
                holder.typeView.setVisibility(View.VISIBLE);
            } else {
                holder.typeView.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        static class ViewHolder {
            public TextView titleView;
            public TextView typeView;
            public ImageView iconView;
        }
    }
}
