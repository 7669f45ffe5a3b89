/*
 * Shows a book's chapter list and its bookmarks on two switchable tabs and returns the picked
 * chapter, plus a bookmark's progress, to the caller as an activity result. onCreate binds views,
 * applies orientation and background, and reads the intent extras; then initData asks the
 * downloader for book info, starts a worker thread that loads the chapter list from ChapterCache,
 * loads bookmarks, colours the views by theme and wires the listeners. The worker writes the
 * shared chapters field and posts a message, and uiHandler builds the list adapter on the main
 * thread. When no chapters are found, the handler asks ChapterDownloader for the list, and its
 * success callback starts loadChapters again.
 */
package com.dorrezo.reader.ui.catalog;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorrezo.reader.R;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.response.ChapterResponse;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.db.BookInfo;
import com.dorrezo.reader.db.MarkInfo;
import com.dorrezo.reader.service.ThemeManager;
import com.dorrezo.reader.ui.common.BaseActivity;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.DensityUtils2;
import com.dorrezo.reader.utils.NumberUtils;
import com.dorrezo.reader.utils.PrefsUtils;
import com.dorrezo.reader.utils.StatusBarUtils;
import com.dorrezo.reader.utils.ToastUtils;
import com.dorrezo.reader.widget.CustomSwipeToRefresh;
import com.dorrezo.reader.widget.DrawableCenterTextView;

import java.util.ArrayList;
import java.util.List;

public class CatalogActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.tv_line1)
    TextView tvLine1;
    @BindView(R.id.tvBookName)
    TextView tvBookName;
    /**
     * Key for every ChapterCache and downloader call. It comes from the "bookId" extra, and the
     * activity finishes if it is empty.
     */
    String bookId;
    String bookName;
    /**
     * 1-based chapter number of the open chapter, taken from the "curIndex" extra with a default
     * of 1. It is shifted down by one for list selection and sent back unchanged on back press.
     */
    int curChapterIndex;
    /**
     * First database row for bookId, or null when there is none. Null makes buildChapterList
     * return nothing and leaves the download row visible.
     */
    BookInfo bookInfo;

    @BindView(R.id.ibBack)
    TextView ibBack;
    @BindView(R.id.tvCatalogue)
    TextView tvCatalogue;
    @BindView(R.id.tvMark)
    TextView tvMark;
    @BindView(R.id.tv_line2)
    TextView tvLine2;
    @BindView(R.id.tv_line3)
    TextView tvLine3;
    @BindView(R.id.llCatalogueAndMark)
    LinearLayout llCatalogueAndMark;
    @BindView(R.id.lvCatalogue)
    ListView lvCatalogue;
    @BindView(R.id.lvMarks)
    ListView lvMarks;
    @BindView(R.id.tvEmpty)
    TextView tvEmpty;

    @BindView(R.id.pbDown)
    ProgressBar pbDown;

    @BindView(R.id.tv_line4)
    TextView tvLine4;
    @BindView(R.id.llDownEnableChapter)
    LinearLayout llDownEnableChapter;
    @BindView(R.id.rlContainer)
    RelativeLayout rlContainer;
    @BindView(R.id.tvEnable)
    DrawableCenterTextView tvEnable;

    /**
     * Written by the worker thread in loadChapters and read on the main thread by the handler and
     * the tab click. It is null before the first load, and the handler replaces a null or empty
     * result with an empty list.
     */
    List<ChapterResponse> chapters;
    CatalogAdapter catalogAdapter;
    MarkAdapter markAdapter;
    ChapterDownloader downloader;
    @BindView(R.id.tab_enable_flag)
    TextView tabEnableFlag;
    /**
     * Bookmarks for the book from ChapterCache; may be null, which the mark tab treats as empty.
     */
    List<MarkInfo> marks;
    /**
     * Message code the worker thread posts to uiHandler once the chapters field has been filled.
     */
    final int catalogMessageWhat = 0x01;
    /**
     * Looked up by hand in onCreate after initData, so code that runs inside the first initData
     * cannot use it yet.
     */
    CustomSwipeToRefresh swipeRefresh;

    public void portrait() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void landscape() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 取消窗口标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature has to run before any content is set, which is why it precedes
        // super.onCreate and setContentView.
        super.onCreate(savedInstanceState);

        this.context = this;
        setContentView(R.layout.activity_catalog);
        StatusBarUtils.setTransparentStatusBarWithAlpha(this, 0, null);

        // Must precede every use of a bound field, including rlContainer just below and tvBookName
        // in readIntentExtras.
        ButterKnife.bind(this);
        // A missing preference counts as true, so the screen is portrait unless "isPortrait" was
        // stored as false.
        boolean isPortrait = PrefsUtils.getBoolean(context,
                "isPortrait", true);
        rlContainer.setBackgroundColor(getResources().getColor(
                ThemeManager.getInstance().getBackgroundColorRes()));
        if (isPortrait) {
            portrait();
        } else {
            landscape();
        }
        // Created before initData because loadBookChapters and the handler's download path call
        // into it.
        downloader = new ChapterDownloader(this);
        // Runs before initData so that bookId and bookInfo are set when loading starts. If bookId
        // is empty, finish only schedules the close, and the rest of onCreate still runs.
        readIntentExtras();
        initData();
        swipeRefresh = (CustomSwipeToRefresh) findViewById(R.id.refresh);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        // A pull on the catalogue list starts a full reload of the chapter list.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadCatalog();

            }
        });
    }

    /**
     * Drops both the in-memory list and this book's cached chapter list before rerunning initData.
     * As a result, the handler's empty check can lead to downloadChapterList. initData also
     * rebuilds the mark adapter and sets the listeners again.
     */
    private void reloadCatalog() {
        chapters = null;
        ChapterCache.getInstance().removeChapterList(bookId);
        initData();
    }

    @Override
    protected void onDestroy() {
        // Null check covers the case where onCreate never reached the downloader's creation.
        if (downloader != null) {
            downloader.cancel();
        }
        super.onDestroy();
    }

    /**
     * Loading order: book info request, chapter list on a worker thread, bookmarks, then theme
     * colours and listeners. The chapter list arrives later through uiHandler, so the catalogue
     * adapter is not set when this method returns.
     */
    public void initData() {
        // The list of uncached chapter numbers is computed here, but the result is not used.
        buildChapterList();
        loadBookChapters();
        //db查询目录
        loadChapters();
        loadMarks();
        // Built from the marks just loaded, which may be null.
        markAdapter = new MarkAdapter(this, marks, R.layout.item_marks);
        // Theme index 0 to 4 picks the text colour and the divider and line colour. Any other
        // index keeps the layout defaults. Divider height is 0.5 dp converted to pixels.
        if (ThemeManager.getInstance().getThemeIndex() == 0) {
            //字体
            ibBack.setTextColor(getResources().getColor(R.color.cata_back1));
            tvBookName.setTextColor(getResources().getColor(R.color.cata_back1));
            tvMark.setTextColor(getResources().getColor(R.color.cata_back1));
            tvEnable.setTextColor(getResources().getColor(R.color.cata_back1));
            tabEnableFlag.setTextColor(getResources().getColor
                    (R.color.cata_back1));
            //线条color
            lvCatalogue.setDivider(new ColorDrawable(getResources().getColor
                    (R.color.colorc1c1c1)));
            lvMarks.setDivider(new ColorDrawable(getResources().getColor(R
                    .color.colorc1c1c1)));
            lvCatalogue.setDividerHeight(DensityUtils2.dip2px(this, (float) 0.5));
            lvMarks.setDividerHeight(DensityUtils2.dip2px(this, (float) 0.5));
            tvLine1.setBackgroundColor(getResources().getColor(R.color
                    .colorc1c1c1));
            tvLine2.setBackgroundColor(getResources().getColor(R.color
                    .colorc1c1c1));
            tvLine3.setBackgroundColor(getResources().getColor(R.color
                    .colorc1c1c1));
            tvLine4.setBackgroundColor(getResources().getColor(R.color
                    .colorc1c1c1));
        } else if (ThemeManager.getInstance().getThemeIndex() == 1) {
            //字体
            ibBack.setTextColor(getResources().getColor(R.color.cata_back2));
            tvBookName.setTextColor(getResources().getColor(R.color.cata_back2));
            tvMark.setTextColor(getResources().getColor(R.color.cata_back2));
            tvEnable.setTextColor(getResources().getColor(R.color.cata_back2));
            tabEnableFlag.setTextColor(getResources().getColor(R.color.cata_back2));
            //分割线
            lvCatalogue.setDivider(new ColorDrawable(getResources().getColor
                    (R.color.colorb1ccb1)));
            lvMarks.setDivider(new ColorDrawable(getResources().getColor(R
                    .color.colorb1ccb1)));
            lvCatalogue.setDividerHeight(DensityUtils2.dip2px(this, (float) 0.5));
            lvMarks.setDividerHeight(DensityUtils2.dip2px(this, (float) 0.5));

            tvLine1.setBackgroundColor(getResources().getColor(R.color
                    .colorb1ccb1));
            tvLine2.setBackgroundColor(getResources().getColor(R.color
                    .colorb1ccb1));
            tvLine3.setBackgroundColor(getResources().getColor(R.color
                    .colorb1ccb1));
            tvLine4.setBackgroundColor(getResources().getColor(R.color
                    .colorb1ccb1));
        } else if (ThemeManager.getInstance().getThemeIndex() == 2) {
            //字体
            ibBack.setTextColor(getResources().getColor(R.color.cata_back3));
            tvBookName.setTextColor(getResources().getColor(R.color.cata_back3));
            tvMark.setTextColor(getResources().getColor(R.color.cata_back3));
            tvEnable.setTextColor(getResources().getColor(R.color.cata_back3));
            tabEnableFlag.setTextColor(getResources().getColor(R.color.cata_back3));
            lvCatalogue.setDivider(new ColorDrawable(getResources().getColor
                    (R.color.colorac946f)));
            lvMarks.setDivider(new ColorDrawable(getResources().getColor(R
                    .color.colorac946f)));
            lvCatalogue.setDividerHeight(DensityUtils2.dip2px(this, (float) 0.5));
            lvMarks.setDividerHeight(DensityUtils2.dip2px(this, (float) 0.5));
            tvLine1.setBackgroundColor(getResources().getColor(R.color
                    .colorac946f));
            tvLine2.setBackgroundColor(getResources().getColor(R.color
                    .colorac946f));
            tvLine3.setBackgroundColor(getResources().getColor(R.color
                    .colorac946f));
            tvLine4.setBackgroundColor(getResources().getColor(R.color
                    .colorac946f));
        } else if (ThemeManager.getInstance().getThemeIndex() == 3) {
            //字体
            ibBack.setTextColor(getResources().getColor(R.color.cata_back4));
            tvBookName.setTextColor(getResources().getColor(R.color.cata_back4));
            tvMark.setTextColor(getResources().getColor(R.color.cata_back4));
            tvEnable.setTextColor(getResources().getColor(R.color.cata_back4));
            tabEnableFlag.setTextColor(getResources().getColor(R.color.cata_back4));
            //分割线
            lvCatalogue.setDivider(new ColorDrawable(getResources().getColor
                    (R.color.colorcaa9b5)));
            lvMarks.setDivider(new ColorDrawable(getResources().getColor(R
                    .color.colorcaa9b5)));
            lvCatalogue.setDividerHeight(DensityUtils2.dip2px(this, (float) 0.5));
            lvMarks.setDividerHeight(DensityUtils2.dip2px(this, (float) 0.5));
            tvLine1.setBackgroundColor(getResources().getColor(R.color
                    .colorcaa9b5));
            tvLine2.setBackgroundColor(getResources().getColor(R.color
                    .colorcaa9b5));
            tvLine3.setBackgroundColor(getResources().getColor(R.color
                    .colorcaa9b5));
            tvLine4.setBackgroundColor(getResources().getColor(R.color
                    .colorcaa9b5));
        } else if (ThemeManager.getInstance().getThemeIndex() == 4) {
            //字体
            ibBack.setTextColor(getResources().getColor(R.color.cata_back5));
            tvBookName.setTextColor(getResources().getColor(R.color.cata_back5));
            tvMark.setTextColor(getResources().getColor(R.color.cata_back5));
            tvEnable.setTextColor(getResources().getColor(R.color.cata_back5));
            tabEnableFlag.setTextColor(getResources().getColor(R.color.cata_back5));
            //分割线
            lvCatalogue.setDivider(new ColorDrawable(getResources().getColor
                    (R.color.color3e3e3e)));
            lvMarks.setDivider(new ColorDrawable(getResources().getColor(R
                    .color.color3e3e3e)));
            lvCatalogue.setDividerHeight(DensityUtils2.dip2px(this, (float) 0.5));
            lvMarks.setDividerHeight(DensityUtils2.dip2px(this, (float) 0.5));
            tvLine1.setBackgroundColor(getResources().getColor(R.color
                    .color3e3e3e));

            tvLine2.setBackgroundColor(getResources().getColor(R.color
                    .color3e3e3e));
            tvLine3.setBackgroundColor(getResources().getColor(R.color
                    .color3e3e3e));
            tvLine4.setBackgroundColor(getResources().getColor(R.color
                    .color3e3e3e));
        }
        lvMarks.setAdapter(markAdapter);
        ibBack.setOnClickListener(this);
        tvCatalogue.setOnClickListener(this);
        tvMark.setOnClickListener(this);
        tvEnable.setOnClickListener(this);
        tvCatalogue.performLongClick();
        lvCatalogue.setOnItemClickListener(new AdapterView
                .OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int
                    position, long id) {
                Intent intent = new Intent();
                // List rows are 0-based and chapters are 1-based, so the row at position 0 returns
                // chapterIndex 1.
                intent.putExtra("chapterIndex", position + 1);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        lvMarks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int
                    position, long id) {
                // Bookmark fields are strings. NumberUtils.toInt turns chapter and progress into
                // the ints the caller reads.
                MarkInfo markInfo = marks.get(position);
                Intent intent = new Intent();
                intent.putExtra("chapterIndex", NumberUtils.toInt(markInfo.getChapterIndex()));
                intent.putExtra("progress", NumberUtils.toInt(markInfo.getProgress()));
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back press reports RESULT_CANCELED but still carries the incoming chapter index, so a
        // caller reading the extra gets the chapter it started from.
        Intent intent = new Intent();
        intent.putExtra("chapterIndex", curChapterIndex);
        setResult(RESULT_CANCELED, intent);
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    private void loadMarks() {
        // Reads synchronously on the calling thread, unlike the chapter list.
        marks = ChapterCache.getInstance().loadChapterEntries(bookId);
    }

    private void hideDownEnable() {
        llDownEnableChapter.setVisibility(View.GONE);
    }

    private void updateDownEnableVisibility() {
        // Books whose source equals the local-books literal hide the download row. A null bookInfo
        // keeps the row visible.
        if (bookInfo != null && "本地书籍".equals(bookInfo.getSource())) {
            hideDownEnable();
        } else {
            llDownEnableChapter.setVisibility(View.VISIBLE);
        }
    }

    private void loadChapters() {
        // Cache access runs off the main thread. Adapter and view work is left to uiHandler
        // because views must be touched on the main thread.
        new Thread() {
            @Override
            public void run() {
                chapters = ChapterCache.getInstance().getChapterList(bookId);
                // Result is not used here either, so this call only repeats the cache checks.
                buildChapterList();
                uiHandler.sendEmptyMessage(catalogMessageWhat);
                super.run();
            }
        }.start();
    }

    /**
     * A Handler made with the no-argument constructor is tied to the looper of the thread that
     * creates it. This field is set while the activity is constructed on the main thread, so
     * handleMessage runs there.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case catalogMessageWhat:
                    // A null or empty list starts a download. An empty list is put in its place so
                    // the adapter always gets non-null data, and the download's success callback
                    // runs loadChapters again.
                    if (chapters == null || chapters.isEmpty()) {
                        //未找到目录
                        downloadChapterList();
                        chapters = new ArrayList<>();
                    }
                    catalogAdapter = new CatalogAdapter(App.getInstance()
                            .getApplicationContext(), chapters, R.layout
                            .item_catalog, curChapterIndex, bookId);
                    catalogAdapter.setTheme(ThemeManager.getInstance().getThemeIndex());
                    lvCatalogue.setAdapter(catalogAdapter);
                    // Selection is 0-based: curChapterIndex 5 selects row 4, which holds chapter 5
                    // under the 1-based mapping used on click.
                    lvCatalogue.setSelection(curChapterIndex - 1);
                    updateDownEnableVisibility();
                    break;
            }
        }
    };

    // 收集尚未缓存的章节序号
    private List<String> buildChapterList() {
        // Collects the numbers from 1 to getChapterCount that ChapterCache lacks. For example, a
        // count of 3 with only chapter 2 cached gives ["1","3"]. With no bookInfo the list is
        // empty.
        List<String> list = new ArrayList<>();
        if (bookInfo == null) {
            return list;
        }
        for (int i = 1; i <= bookInfo.getChapterCount(); i++) {
            if (!ChapterCache.getInstance().hasChapter(bookId, String.valueOf(i))) {
                list.add(String.valueOf(i));
            }
        }
        return list;
    }

    private void downloadChapterList() {
        downloader.downloadChapterList(bookId);
    }

    /**
     * Called by the downloader when the chapter-list download fails. It stops the pull-to-refresh
     * spinner and any loading dialog.
     */
    public void downChapListFileError() {
        pdDismisLoadingDialog();
        swipeRefresh.setRefreshing(false);
        ToastUtils.getInstance().show("下载目录失败");
    }

    /**
     * Called by the downloader when the chapter list has been fetched. It reads the list again
     * through the worker thread and uiHandler.
     */
    public void downChapListFileSuccess() {
        swipeRefresh.setRefreshing(false);
        loadChapters();
    }

    /**
     * The parameter shadows the field, so the fetched info is saved to the database but the
     * bookInfo field stays as it was. A local flag of 1 hides the download row.
     */
    public void loadBookInfoSuccess(BookInfo bookInfo) {
        BookInfo.save(bookInfo);
        if (bookInfo.getLocalFlag() == 1) {
            hideDownEnable();
        }
    }

    /**
     * On failure the decision falls back to the bookInfo already loaded from the database. A
     * message is shown only for errors DeviceUtils accepts as valid.
     */
    public void loadBookInfoError(RestError restError) {
        if (bookInfo != null && bookInfo.getLocalFlag() == 1) {
            hideDownEnable();
        }
        if (DeviceUtils.isValidRestError(restError)) {
            ToastUtils.getInstance().show(restError.getMsg());
        }
    }

    private void loadBookChapters() {
        // Despite the method name, this asks only for book info; the result comes back through
        // loadBookInfoSuccess or loadBookInfoError.
        downloader.loadBookInfo(bookId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibBack:
                onBackPressed();
                break;
            case R.id.tvCatalogue:
                // Only the catalogue tab allows pull-to-refresh; the mark tab hides and disables
                // it.
                swipeRefresh.setVisibility(View.VISIBLE);
                swipeRefresh.setEnabled(true);
                // Theme 4 uses cata_tab_selected2 for the active tab, and themes 0 to 3 use
                // cata_tab_selected1. The other tab gets the theme's normal text colour.
                if (ThemeManager.getInstance().getThemeIndex() == 0) {
                    tvCatalogue.setTextColor(getResources().getColor(R.color
                            .cata_tab_selected1));
                    tvMark.setTextColor(getResources().getColor(R.color
                            .cata_back1));
                } else if (ThemeManager.getInstance().getThemeIndex() == 1) {
                    tvCatalogue.setTextColor(getResources().getColor(R.color
                            .cata_tab_selected1));
                    tvMark.setTextColor(getResources().getColor(R.color
                            .cata_back2));
                } else if (ThemeManager.getInstance().getThemeIndex() == 2) {
                    tvCatalogue.setTextColor(getResources().getColor(R.color
                            .cata_tab_selected1));
                    tvMark.setTextColor(getResources().getColor(R.color
                            .cata_back3));
                } else if (ThemeManager.getInstance().getThemeIndex() == 3) {
                    tvCatalogue.setTextColor(getResources().getColor(R.color
                            .cata_tab_selected1));
                    tvMark.setTextColor(getResources().getColor(R.color
                            .cata_back4));
                } else if (ThemeManager.getInstance().getThemeIndex() == 4) {
                    tvCatalogue.setTextColor(getResources().getColor(R.color
                            .cata_tab_selected2));
                    tvMark.setTextColor(getResources().getColor(R.color
                            .cata_back5));
                }
                // With no chapters both lists are hidden and the empty text is set. The visibility
                // of tvEmpty itself is not changed here.
                if (chapters == null || chapters.isEmpty()) {
                    lvMarks.setVisibility(View.GONE);
                    lvCatalogue.setVisibility(View.GONE);
                    tvEmpty.setText("暂无目录");
                } else {
                    lvMarks.setVisibility(View.GONE);
                    lvCatalogue.setVisibility(View.VISIBLE);
                }
                updateDownEnableVisibility();
                break;
            case R.id.tvMark:
                swipeRefresh.setVisibility(View.GONE);
                swipeRefresh.setEnabled(false);
                if (ThemeManager.getInstance().getThemeIndex() == 0) {
                    tvMark.setTextColor(getResources().getColor(R.color
                            .cata_tab_selected1));
                    tvCatalogue.setTextColor(getResources().getColor(R.color
                            .cata_back1));
                } else if (ThemeManager.getInstance().getThemeIndex() == 1) {
                    tvMark.setTextColor(getResources().getColor(R.color
                            .cata_tab_selected1));
                    tvCatalogue.setTextColor(getResources().getColor(R.color
                            .cata_back2));
                } else if (ThemeManager.getInstance().getThemeIndex() == 2) {
                    tvMark.setTextColor(getResources().getColor(R.color
                            .cata_tab_selected1));
                    tvCatalogue.setTextColor(getResources().getColor(R.color
                            .cata_back3));
                } else if (ThemeManager.getInstance().getThemeIndex() == 3) {
                    tvMark.setTextColor(getResources().getColor(R.color
                            .cata_tab_selected1));
                    tvCatalogue.setTextColor(getResources().getColor(R.color
                            .cata_back4));
                } else if (ThemeManager.getInstance().getThemeIndex() == 4) {
                    tvMark.setTextColor(getResources().getColor(R.color
                            .cata_tab_selected2));
                    tvCatalogue.setTextColor(getResources().getColor(R.color
                            .cata_back5));
                }
                if (marks == null || marks.isEmpty()) {
                    lvMarks.setVisibility(View.GONE);
                    lvCatalogue.setVisibility(View.GONE);
                    tvEmpty.setText("暂无书签");
                } else {
                    lvCatalogue.setVisibility(View.GONE);
                    lvMarks.setVisibility(View.VISIBLE);
                }
                // The download row is always hidden on the mark tab, whatever the book's source.
                hideDownEnable();
                break;
            case R.id.tvEnable:
                downloadEnableChapters();
                break;
        }
    }

    private void downloadEnableChapters() {
        // The toast appears before the request. The outcome arrives later through
        // downloadChapterSuccess or downloadChapterError.
        ToastUtils.getInstance().show("开始下载可用章节");
        downloader.downloadChapters(bookId, new String[]{"0"});
    }

    public void downloadChapterError(RestError restError) {
        swipeRefresh.setRefreshing(false);
        if (DeviceUtils.isValidRestError(restError)) {
            ToastUtils.getInstance().show(restError.getMsg());
        }
    }

    /**
     * Redrawing the adapter lets rows pick up the newly cached chapters. Afterwards the download
     * row's visibility is checked again against the book's source.
     */
    public void downloadChapterSuccess() {
        swipeRefresh.setRefreshing(false);
        if (catalogAdapter != null) {
            catalogAdapter.notifyDataSetChanged();
        }
        ToastUtils.getInstance().show(bookName + " 全部可用章节下载成功");
        updateDownEnableVisibility();
    }

    /**
     * Reads bookId, name and curIndex from the starting intent, sets the title, and takes the
     * first stored BookInfo for that id.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            bookId = intent.getStringExtra("bookId");
            bookName = intent.getStringExtra("name");
            curChapterIndex = intent.getIntExtra("curIndex", 1);
            // Needs the views bound, which onCreate does before calling this method.
            tvBookName.setText(bookName);
            List<BookInfo> bookInfos = BookInfo.queryByBookId(bookId);
            if (!bookInfos.isEmpty()) {
                bookInfo = bookInfos.get(0);
            }
        }
        // An empty or missing bookId shows a toast and closes the screen, because every load
        // depends on it.
        if (TextUtils.isEmpty(bookId)) {
            ToastUtils.getInstance().show("bookId is null");
            finish();
        }
    }

    /**
     * 获取页面名称
     */
    @Override
    public String getPageName() {
        return "阅读器-目录";
    }
}
