/*
 * Shows the signed-in user's bookshelf as a RecyclerView, with a header that holds a
 * recommended-book banner, a sign-in bar and announcements. The list is either a three-column grid
 * that ends in a store tile (shelfType 1) or a plain list, and it shows either synced BookShelf2
 * books or the Guardian reading list (localMode). ShelfPresenter does the network work and calls
 * back into the public methods here, such as setRecommendBooks, setAnnouncements, onShelfUpdate
 * and applySignInfo. EventBus events call refreshList or syncShelf. onAttach requires the host to
 * implement ShareMenuView, and onLazyLoad creates the presenter, so the code paths that use the
 * presenter depend on onLazyLoad having run. Edit-mode selection lives in the adapter, as a map
 * from item position to book id.
 */
package com.dorrezo.reader.ui.shelf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import app.analytics.EventLogger;
import app.answer.track.AnswerTracker;

import com.dorrezo.reader.R;
import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.response.AppConfResponse;
import com.dorrezo.reader.api.response.SignResponse;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.audio.model.MusicProvider;
import com.dorrezo.reader.cache.ReaderInfoCache;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.db.Guardian;
import com.dorrezo.reader.db.ReadLog;
import com.dorrezo.reader.db.ShelfItem;
import com.dorrezo.reader.db.BookShelf2;
import com.dorrezo.reader.db.ReadTime;
import com.dorrezo.reader.download.DownloadManager2;
import com.dorrezo.reader.event.AccountChangedEvent;
import com.dorrezo.reader.event.PositionHolder;
import com.dorrezo.reader.event.ShelfChangedEvent;
import com.dorrezo.reader.event.ShelfRefreshEvent;
import com.dorrezo.reader.event.SignInfoRefreshEvent;
import com.dorrezo.reader.event.EventBus;
import com.dorrezo.reader.event.IndexHolder;
import com.dorrezo.reader.event.ShelfSyncEvent;
import com.dorrezo.reader.event.RemoveBookEvent;
import com.dorrezo.reader.event.SignLayoutShownEvent;
import com.dorrezo.reader.event.Visibility;
import com.dorrezo.reader.event.Offset;
import com.dorrezo.reader.event.PlaybackState;
import com.dorrezo.reader.event.Enabled;
import com.dorrezo.reader.service.InnerBookService;
import com.dorrezo.reader.share.ShareMenuView;
import com.dorrezo.reader.rx.ReaderSubscriber;
import com.dorrezo.reader.ui.dialogFragment.XmlViewDialogFragment;
import com.dorrezo.reader.ui.history.HistoryReadActivity;
import com.dorrezo.reader.ui.home.BaseLazyFragment;
import com.dorrezo.reader.ui.local.LocalFilesActivity;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.ui.readV2.ReadActivity;
import com.dorrezo.reader.ui.webstore.BookStoreActivity;
import com.dorrezo.reader.ui.webstore.WebStoreNavigator;
import com.dorrezo.reader.utils.BookAccessUtils;
import com.dorrezo.reader.utils.BookCacheManager;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.IntentHelper;
import com.dorrezo.reader.utils.LogUtils;
import com.dorrezo.reader.utils.ToastUtils;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.ClickThrottle;
import com.dorrezo.reader.utils.ReportUtils;
import com.dorrezo.reader.utils.PrefsUtils;
import com.dorrezo.reader.utils.StatusBarUtils;
import com.dorrezo.reader.utils.DensityUtils2;
import com.dorrezo.reader.utils.GlideImageUtils;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.widget.MarqueeButton;
import com.dorrezo.reader.widget.Recycle.AutoScrollViewPager;
import com.dorrezo.reader.widget.Recycle.adapter.InfinitePagerAdapter;
import com.dorrezo.reader.widget.ZLTextView;
import com.dorrezo.reader.widget.ZLTopBar;
import com.dorrezo.reader.widget.scrollview.ZLObservableRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.circlenavigator.CircleNavigator;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action1;

/**
 * One onClick handles header views, top-bar buttons and the items of both popup menus, because
 * initPopupMenus forwards popup clicks here.
 */
public class ShelfFragment extends BaseLazyFragment implements View.OnClickListener, ShelfSuggestController.ShelfSuggestListener {
    /**
     * Filled from the sign response's keep text; set to an empty string when that text is empty.
     */
    public TextView keepText;
    /**
     * Gets the whole announcement list in setAnnouncements and is started there.
     */
    MarqueeButton announcementMarquee;
    @BindView(R.id.fl_center_layout)
    FrameLayout flCenterLayout;
    /**
     * 轮播图
     */
    AutoScrollViewPager bannerPager;
    /**
     * Circle indicator whose count is the banner's real item count; initBanner maps pager
     * positions onto it.
     */
    MagicIndicator bannerIndicator;
    View rootView;
    /**
     * Header frame with id xx. It starts hidden, and setRecommendBooks reveals it either at once
     * or through handler message 1 and toggleSignBar.
     */
    FrameLayout signLayout;

    /**
     * Display-mode popup, created in initPopupMenus; showMoreMenu creates it if it does not exist
     * yet.
     */
    ShelfDisplayModePopup moreMenu;
    /**
     * Options popup whose "all books" and "local" items switch localMode through onClick.
     */
    ShelfOptionsPopup filterMenu;
    @BindView(R.id.top_bar)
    public ZLTopBar zlTopBar;
    @BindView(R.id.recycler_view)
    ZLObservableRecyclerView mRecyclerView;
    @BindView(R.id.refresh)
    SwipeRefreshLayout refresh;
    @BindView(R.id.rl_guardain_empty)
    LinearLayout rlGuardainEmpty;
    @BindView(R.id.tv_go_store_guard)
    TextView tvGoStoreGuard;
    /**
     * 公告数据
     */
    TextView announcementText;
    LinearLayout announcementLayout;
    /**
     * 广告推荐书数据
     */
    RecommendBookAdapter recommendAdapter;
    public ZLTextView signButton;
    LinearLayout bottomLayout;
    View headerView;
    /**
     * 1 means grid, any other value means list. rebuildAdapter reloads it from the "shelfType"
     * preference each time, so the preference, not this field, decides the layout.
     */
    int shelfType = 1;
    /**
     * When true, the list shows Guardian reading lists and syncShelf syncs guardian books instead
     * of the cloud shelf.
     */
    boolean localMode = false;
    /**
     * Holds a ShelfGridAdapter or a ShelfAdapter. rebuildAdapter swaps it when the layout type
     * changes or a forced rebuild is asked for.
     */
    ShelfAdapterContract shelfAdapter;
    LinearLayoutManager linearLayoutManager;
    ShelfPresenter presenter;
    /**
     * Book id chosen for removal from the long-press menu. deleteSelectedBooks uses it when edit
     * mode has no selection.
     */
    private String pendingDeleteId = "";
    /**
     * 书籍查询
     */
    Subscription bookInfoSubscription;
    /**
     * While true, a deletion also drops chapter caches, sets the download task path, stops audio
     * for the playing book and removes the ReaderInfoCache entry.
     */
    boolean syncOnDelete = true;
    /**
     * Used as a set of book ids whose banner exposure was already reported. It is cleared whenever
     * a new banner list arrives, so each book is reported at most once per list.
     */
    HashMap<String, String> reportedBannerIds = new HashMap<>();
    /**
     * Read when the sign-bar animation ends; SignLayoutShownEvent is posted only while this is 0.
     */
    public int scrollY;
    /**
     * Created in onViewCreated. It runs message 1 (the sign-bar reveal) and the delayed
     * floatButtonRunnable.
     */
    Handler handler;
    /**
     * 书架Fragment提供分享给父容器，分享回调到书架的父容器或Activity
     */
    ShareMenuView shareCallback;
    /**
     * Set only by pull-to-refresh, so onShelfUpdate shows the "no updates" toast only for a
     * refresh the user started, then clears it.
     */
    boolean shelfUpdatePending = false;

    /**
     * Posted 800 ms after scrolling goes idle and removed when dragging starts, so floatButton2
     * runs only once the list has rested that long.
     */
    Runnable floatButtonRunnable = new Runnable() {
        @Override
        public void run() {
            if (shareCallback != null) {
                shareCallback.floatButton2();
            }
        }
    };

    /**
     * Without a logged-in user the spinner stops at once. Local mode syncs the guardian list.
     * Otherwise the two id lists from getSyncIds go to the presenter in that order.
     */
    private void syncShelf() {
        // The spinner is turned on even for syncs started by code, such as the lazy load or bus
        // events, and not only for pull-to-refresh.
        if (!refresh.isRefreshing()) {
            refresh.setRefreshing(true);
        }
        if (!UserSessionUtils.isLoggedIn(getActivity())) {
            stopRefreshing();
            return;
        }
        if (localMode) {
            presenter.syncGuardianBooks();
        } else {
            ArrayList<ArrayList<String>> bookIds = BookShelf2.getSyncIds(UserSessionUtils.getUserId());
            // Passing a zero-length array lets toArray allocate an array of the exact size of each
            // list.
            String[] arr1 = bookIds.get(0).toArray(new String[0]);
            String[] arr2 = bookIds.get(1).toArray(new String[0]);
            presenter.syncCloudShelf(arr1, arr2);
        }
    }

    /**
     * Sends the ids of every shelf book for the current user to presenter.syncFromCloud. It does
     * nothing when no user is logged in and, unlike syncShelf, never touches the refresh spinner.
     */
    private void syncBookList() {
        if (!UserSessionUtils.isLoggedIn(getActivity())) {
            return;
        }
        // Each array slot i holds the book id of shelf item i, so the array order follows
        // BookShelf2.getShelfBooks.
        List<ShelfItem> books = BookShelf2.getShelfBooks(UserSessionUtils.getUserId());
        String[] bookNameList = new String[books.size()];
        for (int i = 0; i < books.size(); i++) {
            bookNameList[i] = books.get(i).getBookId();
        }
        presenter.syncFromCloud(bookNameList);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Inflated with a null parent, so layout parameters on the layout's root element are not
        // applied. The header is built first because rebuildAdapter attaches it later.
        rootView = inflater.inflate(R.layout.fragment_shelf_2, null);
        initHeaderViews(inflater);

        // No ShelfFragment_ViewBinding exists, so the @BindView fields are looked up here.
        flCenterLayout = rootView.findViewById(R.id.fl_center_layout);
        zlTopBar = rootView.findViewById(R.id.top_bar);
        mRecyclerView = rootView.findViewById(R.id.recycler_view);
        refresh = rootView.findViewById(R.id.refresh);
        rlGuardainEmpty = rootView.findViewById(R.id.rl_guardain_empty);
        tvGoStoreGuard = rootView.findViewById(R.id.tv_go_store_guard);

        // A tap on the top bar's centre title opens the store page at STORE_URL.
        zlTopBar.centerTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = BookStoreActivity.newIntent(getContext(), NetworkUtils.UrlConstants.STORE_URL);
                startActivity(intent);
            }
        });
        tvGoStoreGuard.setOnClickListener(this);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Stays -1 if the layout manager matches neither type or no item is visible, and
                // the early return then skips the shadow update.
                int firstVisiblePosition = -1;
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    firstVisiblePosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                } else if (layoutManager instanceof GridLayoutManager) {
                    firstVisiblePosition = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
                }

                if (firstVisiblePosition == -1) {
                    return;
                }

                // findViewByPosition is given a position that was just reported visible, so the
                // view is expected to be laid out.
                View firstVisibleChildView = layoutManager.findViewByPosition(firstVisiblePosition);
                int itemHeight = firstVisibleChildView.getHeight();
                // Estimates the scroll distance by treating every earlier item as being as tall as
                // the first visible one. Example: position 3, height 200, top -50 and padding 0
                // give 3*200+50 = 650 px, which drives the top bar's shadow alpha.
                int offsetY = (firstVisiblePosition) * itemHeight - firstVisibleChildView.getTop() + recyclerView.getPaddingTop();
                zlTopBar.setShadowAlphaByPixels(offsetY);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Dragging cancels a pending floatButton2 and calls floatButton1 at once; going
                // idle schedules floatButton2 again after 800 ms.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    handler.removeCallbacks(floatButtonRunnable);
                    shareCallback.floatButton1();
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    handler.postDelayed(floatButtonRunnable, 800);
                }
                LogUtils.getInstance().log("shelf_RecyclerView_newState:" + newState);
            }
        });

        //状态栏view
        View statusBarView = rootView.findViewById(R.id.status_bar_view);
        // Above KitKat the placeholder takes the real status-bar height; on KitKat and older it
        // collapses to zero height.
        if (statusBarView != null) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                ViewGroup.LayoutParams lp = statusBarView.getLayoutParams();
                lp.height = StatusBarUtils.getStatusBarHeight(getContext());
                statusBarView.setLayoutParams(lp);
            } else {
                ViewGroup.LayoutParams lp = statusBarView.getLayoutParams();
                lp.height = 0;
                statusBarView.setLayoutParams(lp);
            }

        }
        zlTopBar.setOnClickListener(this);
        zlTopBar.setTopBarRightImageButton2BackgroundRes(R.drawable.topbar_more_btn);
        refresh.setColorSchemeResources(R.color.common_red);
        // With no network, pull-to-refresh stops the spinner and shows a toast. Otherwise it marks
        // the refresh as user-started before calling syncShelf.
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!NetworkUtils.isConnected(App.getInstance())) {
                    stopRefreshing();
                    ToastUtils.getInstance().show("网络不给力");
                    return;
                }
                shelfUpdatePending = true;
                syncShelf();
            }
        });

        return rootView;
    }

    private void hideAnnouncement() {
        announcementLayout.setVisibility(View.GONE);
    }

    /**
     * Inflates the shelf header and keeps references to its views. It must run before
     * rebuildAdapter, which attaches headerView to the list, and before setRecommendBooks, which
     * fills these views.
     */
    private void initHeaderViews(LayoutInflater inflater) {
        headerView = inflater.inflate(R.layout.shelf2_head_view, null);
        // MATCH_PARENT width with WRAP_CONTENT height, so the header spans the list and sizes
        // itself to its content.
        headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        keepText = (TextView) headerView.findViewById(R.id.tv_keep);
        bannerPager = (AutoScrollViewPager) headerView.findViewById(R.id.vp_recommend_book);
        bannerIndicator = (MagicIndicator) headerView.findViewById(R.id.magic_indicator_navigator);
        signButton = (ZLTextView) headerView.findViewById(R.id.tv_sign);
        signButton.setOnClickListener(this);
        announcementText = (TextView) headerView.findViewById(R.id.item_title);
        announcementMarquee = (MarqueeButton) headerView.findViewById(R.id.new_announcement);
        announcementLayout = (LinearLayout) headerView.findViewById(R.id.ll_latest);
        bottomLayout = (LinearLayout) headerView.findViewById(R.id.bottom);

        signLayout = (FrameLayout) headerView.findViewById(R.id.xx);
        FrameLayout emptyXX = (FrameLayout) headerView.findViewById(R.id.emptyXX);
        // The sign bar starts hidden; only setRecommendBooks or toggleSignBar show it.
        signLayout.setVisibility(View.GONE);
        signLayout.setOnClickListener(this);
    }

    /**
     * Links the circle indicator to the infinite banner pager. The pager's positions are shifted
     * by one, and (position - 1) % realCount maps them back. Example: with 3 books, position 4
     * maps to index 0 and position 2 maps to index 1; position 0 is ignored.
     */
    private void initBanner() {
        CircleNavigator circleNavigator = new CircleNavigator(getContext());
        circleNavigator.setCircleCount(recommendAdapter.getRealCount());
        circleNavigator.setCircleColor(Color.parseColor("#ff801a"));
        circleNavigator.setStrokeWidth(0);
        bannerIndicator.setNavigator(circleNavigator);
        bannerPager.setCustomOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // Position 0 is skipped because position - 1 would be negative and would not be a
                // valid indicator index.
                if (bannerIndicator != null && position > 0) {
                    bannerIndicator
                            .onPageScrolled((position - 1) % recommendAdapter.getRealCount(), positionOffset,
                                    positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (bannerIndicator != null && position > 0) {
                    bannerIndicator.onPageSelected((position - 1) % recommendAdapter.getRealCount());
                    int index = (position - 1) % recommendAdapter.getRealCount();
                    // The index already lies in 0..realCount-1, and realCount equals books.size(),
                    // so this check holds whenever the modulo ran.
                    if (index + 1 <= recommendAdapter.books.size()) {
                        // The exposure report is sent once per book id while this list is shown,
                        // and only when the fragment is resumed.
                        if (isResumed && !reportedBannerIds.containsKey(recommendAdapter.books.get(index).getBookId())) {
                            reportedBannerIds.put(recommendAdapter.books.get(index).getBookId(), recommendAdapter.books.get(index).getBookId());
                            ReportUtils.reportEvent("/shelf", "banner", ReportUtils.toBookIdsJson(new String[]{recommendAdapter.books.get(index).getBookId()})
                            );
                        }
                    }
                    // Unlike the deduplicated report above, this show event is tracked on every
                    // page selection while resumed.
                    if (isResumed) {
                        JSONObject extObject = new JSONObject();
                        try {
                            extObject.put("bookId", recommendAdapter.books.get(index % recommendAdapter.getRealCount())
                                    .getBookId());
                            extObject.put("uid", UserSessionUtils.getUserId());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        pageParams.put("prepagecode", AnswerTracker.sLastPage);
                        pageParams.put("itemcode", "zlr30101");
                        pageParams.put("poscode", "zlr301");
                        pageParams.put("ext", extObject.toString());
                        pageParams.put("scbookid", recommendAdapter.books.get(index % recommendAdapter.getRealCount())
                                .getBookId());
                        AnswerTracker.trackShow(getPageCode(), pageParams);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (bannerIndicator != null) {
                    bannerIndicator.onPageScrollStateChanged(state);
                }
            }
        });
    }

    /**
     * Creates both popup menus and routes their item clicks into this fragment's onClick, so ids
     * such as fl_mode, fl_edit and btn_all_books share one switch.
     */
    private void initPopupMenus() {
        moreMenu = new ShelfDisplayModePopup(getActivity());
        moreMenu.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShelfFragment.this.onClick(v);
            }
        });
        filterMenu = new ShelfOptionsPopup(getActivity());
        filterMenu.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShelfFragment.this.onClick(v);
            }
        });
    }

    /**
     * First real load. It creates the presenter that every later presenter call relies on, starts
     * the config, read-time and guardian-book requests, builds the list from the local database,
     * and starts the cloud sync one second later.
     */
    @Override
    public void onLazyLoad() {
        presenter = new ShelfPresenter(ApiServiceManager.getInstance(), this);
        presenter.loadShelfConfig();
        presenter.fetchReadTime();
        presenter.syncGuardianBooks();
        initPopupMenus();
        refreshList();

        // This Handler has no explicit looper, so it is bound to the thread that runs onLazyLoad,
        // and the delayed syncShelf runs on that thread.
        new Handler() {
        }.postDelayed(new Runnable() {
            @Override
            public void run() {
                syncShelf();
            }
        }, 1000);
        // First-run setup. When the "choose_gender" preference is empty and BookCacheManager is
        // not initialized, the preference is set to "show" and default books are inserted for the
        // current user, so this runs only until the preference is written.
        if (TextUtils.isEmpty(PrefsUtils.getString(App.getInstance().getApplicationContext(), "choose_gender"))) {
            if (!BookCacheManager.getInstance().isInitialized()) {
                PrefsUtils.putString(App.getInstance(), "choose_gender", "show");
                InnerBookService.startInsertBooks(UserSessionUtils.getUserId());
            }
        }
    }

    private void refreshList() {
        rebuildAdapter(false);
    }

    /**
     * Reads the layout preference, builds a new adapter and layout manager when the type changed
     * or force is true, then always reattaches the header, reloads items from the database,
     * updates the empty state and stops the spinner.
     */
    private void rebuildAdapter(boolean force) {
        shelfType = PrefsUtils.getInt(App.getInstance(), "shelfType", 1);
        if (shelfType == 1) {
            if (shelfAdapter == null || !(shelfAdapter instanceof ShelfGridAdapter) || force) {
                // Three columns. canScrollVertically always returns true, so vertical scrolling is
                // never disabled.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3) {
                    @Override
                    public boolean canScrollVertically() {
                        return true;
                    }
                };
                gridLayoutManager.setSmoothScrollbarEnabled(true);

                // Item width is the screen width minus two official_big_size margins, split three
                // ways. Example: if the screen were 1080 px and the margin 30 px, the item width
                // would be (1080-60)/3 = 340.
                float itemWidth = (DensityUtils2.getScreenWidth(App.getInstance().getApplicationContext())
                        - getResources().getDimensionPixelSize(R.dimen.official_big_size) * 2)
                        / 3.0F;
                // Removes 12.5 dp on each side. At density 3 that is 75 px, so 340 becomes 265,
                // and the cover height is 265/0.72, about 368 px.
                float viewWidth = itemWidth - DensityUtils2.dp2px(App.getInstance().getApplicationContext(), 12.5f) * 2;
                float coverHeight = viewWidth / 0.72F;
                // Row height is the cover plus 10, 14 and 30 dp of text and spacing, so at density
                // 3 the 368 px cover gives about 368+162 = 530 px.
                float height = coverHeight
                        + DensityUtils2.dp2px(App.getInstance().getApplicationContext(),
                        10.0f)
                        + DensityUtils2.dp2px(App.getInstance().getApplicationContext(),
                        14.0f)
                        + DensityUtils2.dp2px(App.getInstance().getApplicationContext(), 30);
                float wide = DensityUtils2.dp2px(App.getInstance().getApplicationContext(), 10.0f);
                mRecyclerView.setPadding((int) wide, (int) 0.0f, (int) wide, 0);

                shelfAdapter = new ShelfGridAdapter(getActivity(), itemWidth, height,
                        viewWidth, coverHeight);
                shelfAdapter.setItemListener(new ShelfAdapter.ItemListener() {
                    @Override
                    public void onItemClick(int position) {

                        //点击最后一个item商店按钮
                        if (position == shelfAdapter.getShelfCount() - 1) {
                            if ("girls".equals(PrefsUtils.getString(App.getInstance().getApplicationContext(), "default_tab_store"))) {
                                startActivity(WebStoreNavigator.getInstance()
                                        .createUrlIntent(App.getInstance().getApplicationContext(), NetworkUtils.UrlConstants.GIRL_URL));
                            } else {
                                startActivity(WebStoreNavigator.getInstance()
                                        .createStoreIntent(App.getInstance().getApplicationContext()));
                            }
                            return;
                        }

                        // In edit mode a tap toggles selection. The key is the position as a
                        // string and the value is the book id, so keys match adapter positions
                        // only until the data changes.
                        if (shelfAdapter.isEditMode()) {
                            if (shelfAdapter.getSelectedMap().containsKey(String.valueOf(position))) {
                                shelfAdapter.removeSelected(String.valueOf(position));

                            } else {
                                shelfAdapter.addSelected(String.valueOf(position), shelfAdapter.getItem(position)
                                        .getBookId());
                            }
                            zlTopBar.setCenterTitle("");
                            // The right button reads "cancel select all" only when every data item
                            // is selected; otherwise it reads "select all".
                            if (shelfAdapter.getSelectedMap().size() == shelfAdapter.getData().size()) {
                                zlTopBar.setRightButtonText("取消全选");
                            } else {
                                zlTopBar.setRightButtonText("全选");
                            }
                            shelfAdapter.refresh();
                            // Posts PlaybackState with code 8, whether anything is selected, and
                            // the current selection count.
                            if (shelfAdapter.getSelectedMap().size() > 0) {
                                EventBus.getInstance()
                                        .postDefault(new PlaybackState(8, true, shelfAdapter.getSelectedMap()
                                                .size()));
                            } else {
                                EventBus.getInstance()
                                        .postDefault(new PlaybackState(8, false, shelfAdapter.getSelectedMap()
                                                .size()));
                            }
                        } else {
                            if (shelfAdapter.getItem(position) == null) {
                                return;
                            }
                            // Only books whose status equals 1 can be opened; any other status
                            // shows the server-limit toast.
                            if (shelfAdapter.getItem(position)
                                    .getStatus().longValue() != 1L) {
                                ToastUtils.getInstance().show(getResources().getString(R.string.common_server_book_limit));
                                return;
                            }
                            if (shelfAdapter.getItem(position)
                                    .isLocal()) {
                                IntentHelper.openLocalBook(getContext(), shelfAdapter.getItem(position)
                                        .getBookId());
                            } else {
                                // The read time is recorded before ReadActivity starts with
                                // request code 1001, so the book's modify time is refreshed when
                                // it is opened.
                                recordReadTime(shelfAdapter.getItem(position)
                                        .getBookId());
                                startActivityForResult(ReadActivity.newIntent(
                                        getActivity(), shelfAdapter.getItem(position)
                                                .getBookId(), "shelf"), 1001);
                            }

                        }
                    }

                    @Override
                    public void onItemLongClick(int position) {
                        // A logged-out user gets a Visibility event instead of the book menu, and
                        // a long press during edit mode is ignored.
                        if (!UserSessionUtils.isLoggedIn(getActivity())) {
                            EventBus.getInstance().postDefault(new Visibility());
                            return;
                        }
                        if (shelfAdapter != null && shelfAdapter.isEditMode()) {
                            return;
                        }
                        showBookMenu(position);
                    }
                });


                // Reapplies the filter stored by setFilter, so a rebuilt adapter keeps the playing
                // info.
                if (!TextUtils.isEmpty(filterKey)) {
                    shelfAdapter.setPlayingInfo(filterKey, filterValue);
                }

                // The adapter is wrapped for header support, and HeaderSpanSizeLookup receives
                // that wrapper and the span count, so span sizes account for the header row.
                mRecyclerView
                        .setAdapter(new HeaderAndFooterRecyclerViewAdapter((ShelfGridAdapter) shelfAdapter));
                gridLayoutManager.setSpanSizeLookup(
                        new HeaderSpanSizeLookup((HeaderAndFooterRecyclerViewAdapter) mRecyclerView
                                .getAdapter(), gridLayoutManager.getSpanCount()));
                mRecyclerView.setLayoutManager(gridLayoutManager);

            }
        } else {
            // List branch: same rebuild rule as the grid, but with a plain LinearLayoutManager, 10
            // dp side padding and no store tile at the end.
            if (shelfAdapter == null || !(shelfAdapter instanceof ShelfAdapter) || force) {
                linearLayoutManager = new LinearLayoutManager(getActivity()) {
                    @Override
                    public boolean canScrollVertically() {
                        return true;
                    }
                };
                linearLayoutManager.setSmoothScrollbarEnabled(true);
                float wide = DensityUtils2.dp2px(App.getInstance().getApplicationContext(), 10.0f);
                mRecyclerView.setPadding((int) wide, (int) 0.0f, (int) wide, 0);
                mRecyclerView.setLayoutManager(linearLayoutManager);

                shelfAdapter = new ShelfAdapter(getActivity(), R.layout.pw_item_shelf);
                shelfAdapter.setItemListener(new ShelfAdapter.ItemListener() {

                    @Override
                    public void onItemClick(int position) {

                        // Same selection toggle as the grid branch; the list has no store item to
                        // intercept first.
                        if (shelfAdapter.isEditMode()) {
                            if (shelfAdapter.getSelectedMap().containsKey(String.valueOf(position))) {
                                shelfAdapter.removeSelected(String.valueOf(position));
                            } else {
                                shelfAdapter.addSelected(String.valueOf(position), shelfAdapter.getItem(position)
                                        .getBookId());

                            }
                            zlTopBar.setCenterTitle("");
                            if (shelfAdapter.getSelectedMap().size() == shelfAdapter.getData().size()) {
                                zlTopBar.setRightButtonText("取消全选");
                            } else {
                                zlTopBar.setRightButtonText("全选");
                            }
                            shelfAdapter.refresh();
                            if (shelfAdapter.getSelectedMap().size() > 0) {
                                EventBus.getInstance()
                                        .postDefault(new PlaybackState(8, true, shelfAdapter.getSelectedMap()
                                                .size()));
                            } else {
                                EventBus.getInstance()
                                        .postDefault(new PlaybackState(8, false, shelfAdapter.getSelectedMap()
                                                .size()));
                            }
                        } else {
                            if (shelfAdapter.getItem(position)
                                    .getStatus().longValue() != 1L) {
                                ToastUtils.getInstance().show(getResources().getString(R.string.common_server_book_limit));
                                return;
                            }
                            if (shelfAdapter.getItem(position)
                                    .isLocal()) {
                                IntentHelper.openLocalBook(getContext(), shelfAdapter.getItem(position)
                                        .getBookId());
                            } else {
                                recordReadTime(shelfAdapter.getItem(position)
                                        .getBookId());
                                startActivityForResult(ReadActivity.newIntent(
                                        getActivity(), shelfAdapter.getItem(position)
                                                .getBookId(), "shelf"), 1001);
                            }
                        }
                    }

                    @Override
                    public void onItemLongClick(int position) {
                        if (!UserSessionUtils.isLoggedIn(getActivity())) {
                            EventBus.getInstance().postDefault(new Visibility());
                            return;
                        }
                        if (shelfAdapter != null && shelfAdapter.isEditMode()) {
                            return;
                        }
                        showBookMenu(position);
                    }
                });

                if (!TextUtils.isEmpty(filterKey)) {
                    shelfAdapter.setPlayingInfo(filterKey, filterValue);
                }

                mRecyclerView
                        .setAdapter(new HeaderAndFooterRecyclerViewAdapter((ShelfAdapter) shelfAdapter));
            }
        }
        mRecyclerView.setHasFixedSize(false);
        // Runs on every call, including the ones that keep the existing adapter, so the header is
        // reattached after each rebuild.
        ShelfRecyclerHelper.attachHeader(mRecyclerView, headerView);

        // Rows for the default user "0" come first, then the current user's rows. The second query
        // is skipped when the current user is "0", so those rows are not added twice.
        List<ShelfItem> items = new ArrayList<ShelfItem>();
        if (localMode) {
            List<ShelfItem> defaultItems = Guardian.getReadingList("0");
            List<ShelfItem> userItems = new ArrayList<>();
            if (!"0".equals(UserSessionUtils.getUserId())) {
                userItems = Guardian.getReadingList(UserSessionUtils.getUserId());
            }
            items.addAll(defaultItems);
            items.addAll(userItems);
            // Local-mode title with the minute count rounded up: 150 s gives ceil(2.5) = 3
            // minutes, shown in bold through HTML.
            zlTopBar.setCenterTitle(Html.fromHtml("今日已读" + "<b>" + (int) Math.ceil(
                    ReadTime.sumTodayReadTime(UserSessionUtils.getUserId())
                            .longValue() / 60D) + "</b>" + "分钟"));
        } else {
            List<ShelfItem> defaultItems = BookShelf2.getSyncedBooks("0");
            List<ShelfItem> userItems = new ArrayList<ShelfItem>();
            if (!"0".equals(UserSessionUtils.getUserId())) {
                userItems = BookShelf2.getSyncedBooks(UserSessionUtils.getUserId());
            }
            items.addAll(defaultItems);
            items.addAll(userItems);
            updateReadTimeTitle();//显示今日已读时间
        }

        shelfAdapter.setData(items);
        // Leaving edit mode when the shelf is empty stops the selection UI from staying open with
        // nothing to select.
        if (shelfAdapter.isEditMode() && shelfAdapter.getShelfCount() == 0) {
            exitEditMode();
        }
        // The grid always has the store tile, so a grid with a count of 1 is empty; a list with a
        // count of 0 is empty.
        int emptyCount = 0;
        if (shelfType == 1) {
            //网格布局有一个商城
            emptyCount = 1;
        }
        rlGuardainEmpty.setVisibility(View.GONE);
        // An empty shelf shows the guardian empty view in local mode, and the suggestion
        // controller otherwise. The controller is created lazily on flCenterLayout.
        if (shelfAdapter.getShelfCount() == emptyCount) {
            if (localMode) {
                rlGuardainEmpty.setVisibility(View.VISIBLE);
            } else {
                if (emptyHelper == null) {
                    emptyHelper = new ShelfSuggestController(flCenterLayout, this);
                }
                emptyHelper.updateSuggestVisibility(true);
            }
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            if (emptyHelper != null) {
                emptyHelper.hideSuggest();
            }
        }
        stopRefreshing();
    }

    /**
     * Stops the spinner through the view's message queue, so it runs after the current pass rather
     * than in the middle of a rebuild.
     */
    private void stopRefreshing() {
        refresh.post(new Runnable() {
            @Override
            public void run() {
                refresh.setRefreshing(false);
            }
        });
    }

    /**
     * 更新阅读时间标题
     */
    private void updateReadTimeTitle() {
        if (!isAdded() || getActivity() == null) {
            return;
        }
        long read = ReadTime.sumTodayReadTime(UserSessionUtils.getUserId())
                .longValue();
        String msg = "今日已读 " + (int) Math.ceil(read / 60D) + " 分钟";
        // s marks where the trailing two-character unit starts. For 125 s the minutes are
        // ceil(2.08) = 3 and the message has 9 characters, so s is 7. Characters 4..7 (" 3 ") are
        // bold at 17 sp, and 0..4 and 7..9 are grey.
        int s = msg.length() - 2;
        SpannableString ss = new SpannableString(msg);
        StyleSpan bold = new StyleSpan(Typeface.BOLD);
        ss.setSpan(bold, 4, s, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(17, true), 4, s, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(0xff777777), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(0xff777777), s, msg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        zlTopBar.setCenterTitle(ss);
    }

    /**
     * 从书架移除
     */
    private void showRemoveConfirm() {
        // The tag passed here is what confirmDialogNegativeEvent matches to run
        // deleteSelectedBooks.
        showConfirmDialog("提示", "确实从书架上移除吗?", "移除", null, "user_tag_remove_boos");
    }

    /**
     * 删除选中记录
     */
    private void deleteSelectedBooks() {
        if (shelfAdapter.isEditMode() && !shelfAdapter.getSelectedMap()
                .isEmpty()) {
            List<String> localKey = new ArrayList<String>();
            Iterator<Map.Entry<String, String>> iterator = shelfAdapter.getSelectedMap()
                    .entrySet()
                    .iterator();
            List<String> bookNames = new ArrayList<String>();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                bookNames.add(entry.getValue());
                //改变书架的本地状态
                BookShelf2.updateSyncStatus(entry.getValue(), 3, UserSessionUtils.getUserId());

                // Keys are collected and removed after the loop, so the selection map is not
                // changed while it is being iterated.
                localKey.add(entry.getKey());
                if (syncOnDelete == true) {
                    ChapterCache.getInstance().removeBookCache(entry.getValue());
                    ChapterCache.getInstance().removeChapterCache(entry.getValue());
                    DownloadManager2.getInstance(getContext()).setTaskPath(UserSessionUtils.getUserId(), entry.getValue());

                    // If the deleted book is the one playing audio, playback is stopped before its
                    // caches are removed.
                    if (entry.getValue().equals(MusicProvider.getInstance().getPlayingBookId())) {
                        ChapterCache.getInstance().stopAudio(getContext());
                    }

                    ReaderInfoCache.getInstance().remove(entry.getValue());
                }
            }
            for (String str : localKey) {
                shelfAdapter.removeSelected(str);
            }
            // Called after the selection keys are cleared, so no stale position keys survive the
            // reload.
            refreshList();
            if (!bookNames.isEmpty()) {
                String[] bookNameList = new String[bookNames.size()];
                bookNames.toArray(bookNameList);
                presenter.deleteBooks(bookNameList);
            }
            if (getActivity() != null) {
                ToastUtils.getInstance().show(getActivity(), "删除成功", Toast.LENGTH_SHORT);
            }
        } else if (!TextUtils.isEmpty(pendingDeleteId)) {
            //改变书架的本地状态
            BookShelf2.updateSyncStatus(pendingDeleteId, 3, UserSessionUtils.getUserId());
            refreshList();
            String[] bookNameList = new String[]{pendingDeleteId};
            presenter.deleteBooks(bookNameList);

            if (syncOnDelete == true) {
                ChapterCache.getInstance().removeBookCache(pendingDeleteId);
                ChapterCache.getInstance().removeChapterCache(pendingDeleteId);
                DownloadManager2.getInstance(getContext()).setTaskPath(UserSessionUtils.getUserId(), pendingDeleteId);

                if (pendingDeleteId.equals(MusicProvider.getInstance().getPlayingBookId())) {
                    ChapterCache.getInstance().stopAudio(getContext());
                }

                ReaderInfoCache.getInstance().remove(pendingDeleteId);
            }
            if (getActivity() != null) {
                ToastUtils.getInstance().show(getActivity(), "删除成功", Toast.LENGTH_SHORT);
            }
        }
        // Counts of 1 for the grid (only the store tile) or 0 for the list mean nothing is left,
        // so edit mode ends. Otherwise the title is cleared and PlaybackState reports that nothing
        // is selected.
        if ((shelfType == 1 && shelfAdapter.getShelfCount() == 1) || (shelfType == 2 && shelfAdapter.getShelfCount()
                == 0)) {
            exitEditMode();
            refreshList();
        } else if (shelfAdapter.isEditMode()) {
            zlTopBar.setCenterTitle("");
            EventBus.getInstance()
                    .postDefault(new PlaybackState(8, false, shelfAdapter.getSelectedMap()
                            .size()));
        }
    }

    /**
     * Creates the popups if onLazyLoad has not yet done so, then binds the anchor button, layout
     * type and local mode before showing.
     */
    private void showMoreMenu() {
        if (moreMenu == null) {
            initPopupMenus();
        }
        moreMenu.bindState(zlTopBar.rightButton2, shelfType, localMode);
        moreMenu.showMenu();
    }

    /**
     * 显示公告
     */
    private void showAnnouncement() {
        announcementLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the first ReadLog's last read time as the modify time; with no log or no time it uses
     * the current time in seconds (milliseconds / 1000).
     */
    private void recordReadTime(String bookId) {
        List<ReadLog> books = ReadLog.getByBook(bookId, UserSessionUtils.getUserId());
        long readTime = !books.isEmpty() && books.get(0).getLastReadTime() != null
                ? books.get(0).getLastReadTime().longValue()
                : System.currentTimeMillis() / 1000L;
        ReadLog.updateModifyTime(bookId, UserSessionUtils.getUserId(), readTime);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Message 1 is the delayed sign-bar reveal that setRecommendBooks sends; other message
        // codes are ignored.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    toggleSignBar(signLayout);
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Clicks that ClickThrottle reports as too fast are dropped for every id handled below.
        if (ClickThrottle.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.atopbar_right_text1: // the top bar's left text, "取消" in edit mode
                if (shelfAdapter.isEditMode()) {
                    exitEditMode();
                }
                break;
            case R.id.atopbar_right_text: // the top bar's right text, "全选" in edit mode
                // When all data items are selected, the map is cleared; otherwise every index from
                // 0 to size-1 is selected with its book id.
                if (shelfAdapter.getSelectedMap()
                        .size() == shelfAdapter.getData()
                        .size()) {
                    shelfAdapter.getSelectedMap()
                            .clear();
                    zlTopBar.setRightButtonText("全选");
                    EventBus.getInstance()
                            .postDefault(new PlaybackState(8, false, shelfAdapter.getSelectedMap()
                                    .size()));
                } else {
                    for (int i = 0; i < shelfAdapter.getData()
                            .size(); i++) {
                        shelfAdapter.addSelected(String.valueOf(i), shelfAdapter.getItem(i)
                                .getBookId());
                    }
                    zlTopBar.setRightButtonText("取消全选");
                    EventBus.getInstance()
                            .postDefault(new PlaybackState(8, true, shelfAdapter.getSelectedMap()
                                    .size()));
                }
                shelfAdapter.refresh();
                break;
            case R.id.btn_hide_delete:
                showRemoveConfirm();
                break;
            case R.id.right_bt2: // the top bar's more button
            case R.id.btn_more:
                if (shelfAdapter != null && shelfAdapter.isEditMode()) {
                    ToastUtils.getInstance().show(getActivity(), "请您先完成编辑", Toast.LENGTH_SHORT);
                    break;
                }
                if (!UserSessionUtils.isLoggedIn(getActivity())) {
                    EventBus.getInstance().postDefault(new Visibility());
                    break;
                }
                showMoreMenu();
                break;
            case R.id.fl_mode:
                if (moreMenu != null) {
                    moreMenu.dismiss();
                }

                // Flips between 1 and 2 and writes the preference before refreshList, because
                // rebuildAdapter reads the layout from that preference.
                if (shelfType == 1) {
                    shelfType = 2;
                } else {
                    shelfType = 1;
                }
                PrefsUtils.putInt(App.getInstance(), "shelfType", shelfType);
                refreshList();
                break;
            case R.id.btn_all_books:
                if (filterMenu != null) {
                    filterMenu.dismiss();
                }
                localMode = false;
                refreshList();
                break;
            case R.id.ll_local:
                if (filterMenu != null) {
                    filterMenu.dismiss();
                }
                localMode = true;
                refreshList();
                break;
            case R.id.btn_mode:
                // Toggles local mode, while btn_all_books and ll_local set it to a fixed value.
                localMode = !localMode;
                if (moreMenu != null) {
                    moreMenu.dismiss();
                }
                refreshList();
                break;
            case R.id.fl_edit:
                if (moreMenu != null) {
                    moreMenu.dismiss();
                }

                if (!UserSessionUtils.isLoggedIn(getActivity())) {
                    EventBus.getInstance().postDefault(new Visibility());
                    return;
                }
                // Edit mode needs a logged-in user and a non-empty data list; either failure
                // returns before any edit-mode UI changes.
                if (shelfAdapter != null && shelfAdapter.getData()
                        .size() == 0) {
                    ToastUtils.getInstance().show("书架上没有书籍");
                    return;
                }

                EventBus.getInstance().postDefault(new PlaybackState(8, false, shelfAdapter.getSelectedMap().size()));

                // Pull-to-refresh is disabled while editing; exitEditMode enables it again.
                refresh.setEnabled(false);
                shelfAdapter.setEditMode(true);
                zlTopBar.setLeftButtonText("取消");
                zlTopBar.setCenterTitle("");
                bottomLayout.setVisibility(View.GONE);
                zlTopBar.leftText.setVisibility(View.VISIBLE);
                zlTopBar.backButton.setVisibility(View.GONE);
                zlTopBar.rightButton1.setVisibility(View.GONE);
                zlTopBar.rightButton2.setVisibility(View.GONE);
                zlTopBar.setRightButtonText("全选");
                break;
            case R.id.fl_import:
                if (moreMenu != null) {
                    moreMenu.dismiss();
                }
                // When the host implements the ad listener, its clickImport result can stop the
                // import screen from opening.
                if (getActivity() instanceof XmlViewDialogFragment.XmlViewDialogAdListener) {
                    if (!((XmlViewDialogFragment.XmlViewDialogAdListener) getActivity()).clickImport()) {
                        return;
                    }
                }
                if (!UserSessionUtils.isLoggedIn(getActivity())) {
                    EventBus.getInstance().postDefault(new Visibility());
                    return;
                }
                startActivity(new Intent(getActivity(), LocalFilesActivity.class));
                break;
            case R.id.fl_history:
                if (moreMenu != null) {
                    moreMenu.dismiss();
                }
                if (!UserSessionUtils.isLoggedIn(getActivity())) {
                    EventBus.getInstance().postDefault(new Visibility());
                    return;
                }
                startActivity(new Intent(getActivity(), HistoryReadActivity.class));
                break;
            case R.id.rl_guardain_bill:
                if (UserSessionUtils.isLoggedIn(null)) {
                    startActivity(WebStoreNavigator.getInstance().createUrlIntent(getActivity(), NetworkUtils.UrlConstants.guardUrl));
                } else {
                    EventBus.getInstance().postDefault(new Visibility());
                }
                break;
            case R.id.tv_sign:
            case R.id.xx:
                if (UserSessionUtils.isLoggedIn(null)) {
                    startActivity(WebStoreNavigator.getInstance().createUrlIntent(getActivity(), NetworkUtils.UrlConstants.SIGN_URL));
                } else {
                    EventBus.getInstance().postDefault(new Visibility());
                }
                break;
            case R.id.rl_guardain:
                Intent intent = new Intent(getActivity(), HistoryReadActivity.class);
                // Opens the history screen with "isMyGuard" set; a logged-out user gets the
                // Visibility event instead.
                intent.putExtra("isMyGuard", true);
                if (UserSessionUtils.isLoggedIn(null)) {
                    startActivity(intent);
                } else {
                    EventBus.getInstance().postDefault(new Visibility());
                }
                break;
            case R.id.move_to_store:
            case R.id.tv_go_store_guard:
                goToStore();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Cancels a book-info request still in flight, so its onNext and onError callbacks do not
        // run after the fragment is destroyed.
        if (bookInfoSubscription != null && !bookInfoSubscription.isUnsubscribed()) {
            bookInfoSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Registers the fragment's bus listeners on channel 1 and adds each subscription to
     * subscriptionList.
     */
    @Override
    protected void rxSubscription() {
        super.rxSubscription();
        Subscription subscription = EventBus.getInstance()
                .observe(1, ShelfRefreshEvent.class)
                .subscribe(new Action1<ShelfRefreshEvent>() {
                    @Override
                    public void call(ShelfRefreshEvent readScrollInfo) {
                        refreshList();
                    }
                });
        subscriptionList.add(subscription);

        subscription = EventBus.getInstance()
                .observe(1, ShelfChangedEvent.class)
                .subscribe(new Action1<ShelfChangedEvent>() {
                    @Override
                    public void call(ShelfChangedEvent readScrollInfo) {
                        refreshList();
                    }
                });
        subscriptionList.add(subscription);

        subscription = EventBus.getInstance()
                .observe(1, AccountChangedEvent.class)
                .subscribe(new Action1<AccountChangedEvent>() {
                    @Override
                    public void call(AccountChangedEvent event) {
                        // On account change, the cached chapter lists of the books on the shelf
                        // for the current user id are dropped, local mode is switched off, and
                        // config, guardian books, the list and the cloud sync are reloaded.
                        List<ShelfItem> items = BookShelf2.getShelfBooks(UserSessionUtils.getUserId());
                        for (int i = 0; i < items.size(); i++) {
                            ShelfItem item = items.get(i);
                            ChapterCache.getInstance().removeChapterList(item.getBookId());
                        }
                        localMode = false;
                        presenter.loadShelfConfig();

                        presenter.syncGuardianBooks();
                        refreshList();
                        syncShelf();

                        DeviceUtils.resetSignState();
                    }
                });
        subscriptionList.add(subscription);

        subscription = EventBus.getInstance().observe(1, ShelfSyncEvent.class)
                .subscribe(new Action1<ShelfSyncEvent>() {
                    @Override
                    public void call(ShelfSyncEvent event) {
                        syncShelf();
                    }
                });
        subscriptionList.add(subscription);

        subscription = EventBus.getInstance().observe(1, RemoveBookEvent.class)
                .subscribe(new Action1<RemoveBookEvent>() {
                    @Override
                    public void call(RemoveBookEvent event) {
                        showRemoveConfirm();
                    }
                });
        subscriptionList.add(subscription);

        subscription = EventBus.getInstance()
                .observe(1, Offset.class)
                .subscribe(new Action1<Offset>() {
                    @Override
                    public void call(Offset event) {
                        // Sign info is requested only at offset 0 and only if the stored request
                        // date for this user is not today; setRecommendBooks and applySignInfo
                        // write that date, so the request runs at most once a day after success.
                        if (event.getOffset() == 0 && !DeviceUtils.getToday()
                                .equals(PrefsUtils.getString(getActivity(), "sign_api_request_date" + UserSessionUtils.getUserId()))) {
                            presenter.requestSignInfo();
                        }
                    }
                });
        subscriptionList.add(subscription);

        subscription = EventBus.getInstance()
                .observe(1, SignInfoRefreshEvent.class)
                .subscribe(new Action1<SignInfoRefreshEvent>() {
                    @Override
                    public void call(SignInfoRefreshEvent event) {
                        presenter.requestSignInfo();
                    }
                });
        subscriptionList.add(subscription);

        subscription = EventBus.getInstance()
                .observe(1, Enabled.class)
                .subscribe(new Action1<Enabled>() {
                    @Override
                    public void call(Enabled event) {
                        // A full reload runs only when the event enables, a user is logged in and
                        // the sign bar is not visible.
                        if (event.enabled && UserSessionUtils.isLoggedIn(getActivity()) && signLayout.getVisibility()
                                != View.VISIBLE) {
                            presenter.loadShelfConfig();
                            presenter.syncGuardianBooks();
                            refreshList();
                            syncShelf();
                        }
                    }
                });

        subscriptionList.add(subscription);

        subscription = EventBus.getInstance()
                .observe(1, IndexHolder.class)
                .subscribe(new Action1<IndexHolder>() {
                    @Override
                    public void call(IndexHolder indexHolder) {
                        dismissLoadingDialog();

                        // Index 1 triggers a forced adapter rebuild, posted to the list's queue so
                        // it runs after the current layout work.
                        if (indexHolder.index == 1) {
                            mRecyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    rebuildAdapter(true);
                                }
                            });
                        }
                    }
                });
        subscriptionList.add(subscription);

    }

    /**
     * Both public reload entry points delegate to syncBookList.
     */
    public void reloadBookListOnEvent() {
        syncBookList();
    }

    public void reloadBookList() {
        syncBookList();
    }

    /**
     * Rebuilds the adapter, then sends one map per shelf book to the presenter with its id and
     * last chapter update time. A time of 0 is replaced by the book's update time, so a book with
     * 0 and update time 500 sends 500.
     */
    public void checkUpdates() {
        rebuildAdapter(true);
        List<ShelfItem> books = BookShelf2.getShelfBooks(UserSessionUtils.getUserId());
        List<HashMap<String, Object>> bookParams = new ArrayList<HashMap<String, Object>>();
        if (!books.isEmpty()) {
            for (int i = 0; i < books.size(); i++) {
                HashMap<String, Object> param = new HashMap<String, Object>();
                param.put("bookId", books.get(i)
                        .getBookId());
                Long lastChapterUpdateTime = books.get(i)
                        .getLastChapterUpdateTime();
                if (lastChapterUpdateTime == 0) {
                    lastChapterUpdateTime = books.get(i)
                            .getUpdateTime();
                }
                param.put("lastChapterUpdateTime", lastChapterUpdateTime);
                bookParams.add(param);
            }
        }
        presenter.checkShelfUpdate(bookParams);
    }

    public void showMessage(String msg) {
        ToastUtils.getInstance().show(msg);
    }

    /**
     * Deletes the BookShelf2 row of each id for the current user; the list is not refreshed here.
     */
    public void removeLocalBooks(String[] localBooks) {
        for (String localBook : localBooks) {
            BookShelf2.deleteByBookAndUser(localBook, UserSessionUtils.getUserId());
        }
    }

    public void showDownloadFailed() {
        ToastUtils.getInstance().show("下载可用章节失败");
    }

    @Override
    public void openBookDetail(String bookId) {
        startActivity(WebStoreNavigator.getInstance().createBookDetailIntent(getActivity(), bookId));
    }


    /**
     * A null or empty list hides the announcement row. Otherwise the marquee gets the whole list
     * and the text shows the first item's label.
     */
    public void setAnnouncements(List<AppConfResponse.AnnouncementBean> announcementBean) {
        if (announcementBean == null || announcementBean.isEmpty()) {
            hideAnnouncement();
        } else {
            showAnnouncement();
            announcementMarquee.setMdata(announcementBean);
            announcementMarquee.startMarquee();
            announcementText.setText(announcementBean.get(0)
                    .getLabel());
        }
    }

    @Override
    public void openBook(String bookId) {

        // A book already stored locally opens at once; otherwise a loading dialog is shown while
        // loadBookAndOpen fetches it.
        if (!Book.queryByBookId(bookId)
                .isEmpty()) {
            startActivity(ReadActivity.newIntent(getActivity(), bookId, "shelf"));
            return;
        }

        showLoadingDialog("正在加载书籍...");
        loadBookAndOpen(bookId);
    }

    /**
     * 加载书籍并打开
     */
    private void loadBookAndOpen(final String bookId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bookId", bookId);

        List<Book> books = Book.queryByBookId(bookId);
        // Opens directly only when a stored row exists and BookAccessUtils accepts its insert time
        // as readable; otherwise the book info is fetched again.
        if (!books.isEmpty() && BookAccessUtils.isReadable(books.get(0).getInsertTime())) {
            startActivity(ReadActivity.newIntent(getActivity(), bookId, "shelf"));
            return;
        }


        // Only one book-info request is kept; an earlier one still running is cancelled first.
        if (bookInfoSubscription != null && !bookInfoSubscription.isUnsubscribed()) {
            bookInfoSubscription.unsubscribe();
        }

        bookInfoSubscription = ApiServiceManager
                .getInstance()
                .bookInfo(params)
                .subscribe(new ReaderSubscriber<Book>() {
                    @Override
                    public void onNext(Book book) {
                        super.onNext(book);
                        Book.save(book);

                        // If the chapter cache has no entry for the book's total chapter count,
                        // the cached chapter list is removed before the reader opens.
                        if (!ChapterCache.getInstance().hasChapter(book.getBookId(), String.valueOf(book.getTotalChapters()))) {
                            ChapterCache.getInstance().removeChapterList(book.getBookId());
                        }
                        dismissLoadingDialog();
                        startActivity(ReadActivity.newIntent(getActivity(), book.getBookId(), "shelf"));
                    }

                    @Override
                    public void onError(RestError e) {
                        super.onError(e);
                        dismissLoadingDialog();
                        showToast("获取书籍信息失败");
                    }
                });

    }

    /**
     * With no recommendations or no sign info, today is stored as this user's sign date, any
     * pending reveal message is removed, and the sign bar is hidden. Otherwise the banner, its
     * tracking and the sign texts are set up, and the sign bar is revealed.
     */
    public void setRecommendBooks(List<AppConfResponse.RecommendBooksBean> mRecommendBooks, SignResponse mSignInfo) {
        if (mRecommendBooks == null || mRecommendBooks.isEmpty() || mSignInfo == null) {
            PrefsUtils.putString(App.getInstance(), "sign_date" + UserSessionUtils.getUserId(), DeviceUtils.getToday());
            handler.removeMessages(1);
            signLayout.setVisibility(View.GONE);
            return;
        }
        recommendAdapter = new RecommendBookAdapter(App.getInstance().getApplicationContext(), mRecommendBooks);
        recommendAdapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped book comes from the view tag that RecommendBookAdapter sets before
                // calling this listener.
                JSONObject object = new JSONObject();
                try {
                    AppConfResponse.RecommendBooksBean bean = (AppConfResponse.RecommendBooksBean) v.getTag(R.id.tag_recommend_book);
                    object.put("bookId", bean.getBookId());
                    object.put("uid", UserSessionUtils.getUserId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                pageParams.put("prepagecode", AnswerTracker.sLastPage);
                pageParams.put("itemcode", "zlr30101");
                pageParams.put("poscode", "zlr301");
                pageParams.put("ext", object.toString());

                AnswerTracker.trackClick(getPageCode(), pageParams);
                String extension = "";
                try {
                    JSONObject jsonObject1 = new JSONObject();
                    AppConfResponse.RecommendBooksBean bean = (AppConfResponse.RecommendBooksBean) v.getTag(R.id.tag_recommend_book);
                    jsonObject1.put("bookId", bean.getBookId());
                    jsonObject1.put("bookName", bean.getBookName());
                    extension = jsonObject1.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    extension = "";
                }
                EventLogger.getInstance()
                        .logCustomEvent(App.getZLAnswerDevice(), "info", "user", "click", "native", "/shelf", "banner",
                                UserSessionUtils.getUserId(), NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()), DeviceUtils.getAppVersion(),
                                App.getZlAnswerAppInfo(), extension);
                getActivity().startActivity(WebStoreNavigator.getInstance().createBookDetailIntent(v.getContext(), ((AppConfResponse.RecommendBooksBean) v.getTag(R.id.tag_recommend_book)).getBookId()));
            }
        });
        // Auto-scroll and cycling start on the new adapter, and the reported ids are cleared so
        // this list's books can be reported again.
        bannerPager.setAdapter(recommendAdapter);
        bannerPager.startAutoScroll();
        bannerPager.setCycle(true);
        reportedBannerIds.clear();

        initBanner();

        // The first banner page gets no page-selected callback, so its exposure is reported here.
        if (isResumed && !reportedBannerIds.containsKey(recommendAdapter.books.get(0).getBookId())) {
            reportedBannerIds.put(recommendAdapter.books.get(0).getBookId(), recommendAdapter.books.get(0).getBookId());
            ReportUtils.reportEvent("/shelf", "banner", ReportUtils.toBookIdsJson(new String[]{mRecommendBooks.get(0)
                            .getBookId()})
            );
        }

        // Storing today's request date stops the Offset listener from requesting sign info again
        // today.
        PrefsUtils.put("sign_api_request_date" + UserSessionUtils.getUserId(), DeviceUtils.getToday());
        PrefsUtils.put("alertOnExit", mSignInfo.getAlertOnExit());
        PrefsUtils.put("entranceSlogan", mSignInfo.getEntranceSlogan());
        signButton.setText(mSignInfo.getButton());
        keepText.setText(TextUtils.isEmpty(mSignInfo.getKeep()) ? "" : mSignInfo.getKeep());
        // On API 22 and lower the bar appears at once; newer versions animate it in through
        // handler message 1 after 2 seconds.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            signLayout.setVisibility(View.VISIBLE);
            EventBus.getInstance().postDefault(new SignLayoutShownEvent());
        } else {
            handler.sendEmptyMessageDelayed(1, 2000);
        }
        //服务器响应已签到更改本地数据
        if (mSignInfo.getSigned() == 1) {
            PrefsUtils.putString(App.getInstance(), "sign_date" + UserSessionUtils.getUserId(), DeviceUtils.getToday());
        }
    }

    /**
     * Reveals the given view. When the list is gone it shows the view at once; otherwise it grows
     * the height from about 0 to the measured height and ends at WRAP_CONTENT.
     */
    public void toggleSignBar(final View view) {
        if (this.mRecyclerView.getVisibility() == View.GONE) {
            LogUtils.getInstance().log("mRecyclerView.getVisibility()==View.GONE");
            signLayout.setVisibility(View.VISIBLE);
            EventBus.getInstance().postDefault(new SignLayoutShownEvent());
            return;
        }
        view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int initialHeight = view.getMeasuredHeight();
        // The view starts 1 px tall, so it is visible but collapsed when the animation begins.
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Height follows the interpolated fraction of the measured height, and the final
                // frame switches to WRAP_CONTENT so content can resize later.
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (initialHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (scrollY == 0) {
                    EventBus.getInstance().postDefault(new SignLayoutShownEvent());
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Duration is the height in dp times 5 ms: 180 px at density 3 is 60 dp, so 300 ms.
        a.setDuration((int) (initialHeight / view.getContext().getResources().getDisplayMetrics().density * 5));
        view.clearAnimation();
        view.startAnimation(a);
    }

    /**
     * 处理操作
     *
     * @param which
     */
    public void onBookMenuAction(int which) {
        switch (which) {
            case R.id.btn_book_detail:
                // Local books open in the local reader instead of the store detail page.
                if (selectedBook.isLocal()) {
                    IntentHelper.openLocalBook(getContext(), selectedBook.getBookId());
                }else{
                    startActivity(WebStoreNavigator.getInstance().createBookDetailIntent(getActivity(), selectedBook.getBookId()));
                }
                break;
            case R.id.ll_batch_download:
                ToastUtils.getInstance().show("开始下载可用章节");
                // Requests a batch download of the book's chapters, passing the array {"0"}.
                presenter.downloadBookChapters(selectedBook.getBookId(), selectedBook.getName(), new String[]{"0"});
                break;
            case R.id.btn_share:
                if (shareCallback != null) {
                    shareCallback.showShareDialog(selectedBook);
                }
                break;

            case R.id.btn_delete:
                // Records the book, then asks for confirmation; deleteSelectedBooks reads the
                // stored id after the user confirms.
                pendingDeleteId = selectedBook.getBookId();
                showRemoveConfirm();
                break;
            default:
                break;
        }
    }

    /**
     * Book whose long-press menu is open; set in showBookMenu and read in onBookMenuAction.
     */
    ShelfItem selectedBook;

    /**
     * 显示操作选项dialog
     */
    private void showBookMenu(int position) {
        // Shows the menu only while resumed and only for a position that is inside both the shelf
        // count and the data list and that holds a non-null item.
        if (isResumed) {
            if (shelfAdapter != null && shelfAdapter.getData() != null
                    && position <= shelfAdapter.getShelfCount() && position < shelfAdapter.getData()
                    .size() && shelfAdapter.getData()
                    .get(position) != null) {
                selectedBook = (ShelfItem) shelfAdapter.getData()
                        .get(position);

                String childFragmentTag;
                // Online books whose recommend flag is not 1 get the full-menu tag; local or
                // recommended books get the tag without batch download. confirmDialogNegativeEvent
                // recognises both tags.
                if (!selectedBook.isLocal() && selectedBook.getRecommend().longValue() != 1L) {
                    childFragmentTag = "user_tag_long_click_book";

                } else {
                    childFragmentTag = "user_tag_hide_batch_down_long_click_book";
                }
                XmlViewDialogFragment dialogFragment = (XmlViewDialogFragment) getChildFragmentManager()
                        .findFragmentByTag(childFragmentTag);
                // An open dialog with the same tag is dismissed first, so only one menu is shown.
                if (dialogFragment != null) {
                    dialogFragment.dismiss();
                }

                // Text views receive the name, description, last chapter title (empty when none),
                // author and a "1"/"0" local flag, and the book image view receives the cover URL.
                XmlViewDialogFragment
                        .newInstanceWithOptions(R.layout.pw_book_menu,
                                new int[]{R.id.tv_bookname, R.id.tv_book_summary, R.id.tv_last_chapter,
                                        R.id.btn_book_detail, R.id.iv_local_flag},
                                new String[]{selectedBook.getName(), selectedBook.getDescription(),
                                        TextUtils.isEmpty(selectedBook.getLastChapterTitle()) ? ""
                                                : selectedBook.getLastChapterTitle(),
                                        selectedBook.getAuthor(), selectedBook.isLocal() ? "1" : "0"},
                                new int[]{R.id.iv_book}, new String[]{selectedBook.getCoverUrl()}, childFragmentTag,
                                true, R.style.BookMenuDialog, "本地书籍".equals(selectedBook.getAuthor()), localMode,
                                selectedBook.getReadCount().longValue() != 1L || !UserSessionUtils.isAdUser())
                        .show(getChildFragmentManager(), childFragmentTag);

            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateReadTimeTitle();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement ShareMenuView, or attaching throws; shareCallback is cleared
        // again in onDetach.
        if (!(context instanceof ShareMenuView)) {
            throw new RuntimeException(
                    context.toString()
                            + " must implement ShareFragmentInterface");
        }
        shareCallback = (ShareMenuView) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        shareCallback = null;
    }

    /**
     * Handles confirmation by tag. The removal tag runs deleteSelectedBooks, and the menu tags
     * parse the text after the last comma as the action id for onBookMenuAction.
     */
    public void confirmDialogNegativeEvent(String tag) {
        if (tag.contains("user_tag_remove_boos")) {
            deleteSelectedBooks();
        } else if (tag.contains("user_tag_long_click_book")||tag.contains("user_tag_hide_batch_down_long_click_book")) {
            String[] tags = tag.split(",");
            onBookMenuAction(Integer.parseInt(tags[tags.length - 1]));
        }
    }

    @Override
    public boolean shouldTrackPage() {
        if (shelfAdapter != null && shelfAdapter.isEditMode()) {
            exitEditMode();
            return true;
        }
        return super.shouldTrackPage();
    }

    public String filterKey, filterValue;

    /**
     * Stores the key and value for adapters built later. On the current adapter, type 1 applies
     * them and any other type clears the playing info with empty strings.
     */
    public void setFilter(String key, int type, String value) {
        filterKey = key;
        filterValue = value;
        if (shelfAdapter != null) {
            if (type == 1) {
                shelfAdapter.setPlayingInfo(key, value);
            } else {
                shelfAdapter.setPlayingInfo("", "");
            }
        }
    }

    public void onRequestFinished() {
    }

    public void refreshTitle() {
        updateReadTimeTitle();
    }

    /**
     * An empty result gives a "no updates" toast only after a user-started refresh and only when
     * the "shelfNotifyFlag" preference (default true) allows it. A non-empty result is shown as a
     * toast under the same preference, and the list is reloaded.
     */
    public void onShelfUpdate(String book) {
        if (TextUtils.isEmpty(book)) {
            if (shelfUpdatePending) {
                shelfUpdatePending = false;
                if (PrefsUtils.getBoolean(getActivity(), "shelfNotifyFlag", true)) {
                    ToastUtils.getInstance().show(getActivity(), "暂无书籍更新", Toast.LENGTH_SHORT);
                }
            }
        } else {
            if (PrefsUtils.getBoolean(getActivity(), "shelfNotifyFlag", true)) {
                ToastUtils.getInstance().show(getActivity(), book, Toast.LENGTH_SHORT);
            }
            refreshList();
        }
    }

    /**
     * Always stores today's request date. A null response instead stores today as the sign date.
     */
    public void applySignInfo(SignResponse signInfo) {
        PrefsUtils.put("sign_api_request_date" + UserSessionUtils.getUserId(), DeviceUtils.getToday());
        if (signInfo != null) {
            PrefsUtils.put("alertOnExit", signInfo.getAlertOnExit());
            PrefsUtils.put("entranceSlogan", signInfo.getEntranceSlogan());
            signButton.setText(signInfo.getButton());
            keepText.setText(TextUtils.isEmpty(signInfo.getKeep()) ? "" : signInfo.getKeep());
        } else {
            PrefsUtils.putString(App.getInstance(), "sign_date" + UserSessionUtils.getUserId(), DeviceUtils.getToday());
        }
    }

    /**
     * Undoes fl_edit. It clears the selection, posts PlaybackState with code 0, enables
     * pull-to-refresh and restores the top bar. It also posts Offset(0), which this fragment
     * observes and may answer with a sign-info request.
     */
    public void exitEditMode() {
        shelfAdapter.clearSelected();
        EventBus.getInstance()
                .postDefault(new PlaybackState(0, true, shelfAdapter.getSelectedMap()
                        .size()));
        shelfAdapter.setEditMode(false);
        refresh.setEnabled(true);
        EventBus.getInstance().postDefault(new Offset(0));
        bottomLayout.setVisibility(View.VISIBLE);
        zlTopBar.backButton.setVisibility(View.VISIBLE);
        updateReadTimeTitle();
        zlTopBar.leftText.setVisibility(View.GONE);
        zlTopBar.rightButton1.setVisibility(View.VISIBLE);
        zlTopBar.rightButton2.setVisibility(View.VISIBLE);
        zlTopBar.setRightButtonText("");
    }

    /**
     * Created lazily the first time a non-local shelf is found empty in rebuildAdapter.
     */
    ShelfSuggestController emptyHelper;

    @Override
    public void goToStore() {
        // Posts a PositionHolder with position 1 for the bus subscriber that handles it.
        PositionHolder mHolder = new PositionHolder();
        mHolder.position = 1;
        //强制跳转到商店
        EventBus.getInstance().postDefault(mHolder);
    }

    @Override
    public String getPageCode() {
        // Page code sent with every AnswerTracker show and click event from this fragment.
        return "zlr3";
    }

    /**
     * Banner adapter over its own copy of the recommended books; getRealCount gives the number of
     * real pages the infinite pager cycles through.
     */
    public static class RecommendBookAdapter extends InfinitePagerAdapter {
        List<AppConfResponse.RecommendBooksBean> books = new ArrayList<>();
        /**
         * 条目点击事件
         */
        private View.OnClickListener itemClickListener;
        private LayoutInflater inflater;

        public RecommendBookAdapter(Context context, List<AppConfResponse.RecommendBooksBean> displayList) {
            this.inflater = LayoutInflater.from(context);
            this.books.addAll(displayList);
        }

        @Override
        public int getRealCount() {
            return books.size();
        }

        /**
         * Reuses a recycled view through its ViewHolder tag, then binds the ad badge, cover and
         * description for the real position.
         */
        @Override
        public View getRealView(final int position, View view, ViewGroup container) {
            ViewHolder holder;
            if (view != null) {
                holder = (ViewHolder) view.getTag();
            } else {
                view = inflater.inflate(R.layout.item_recommend_view, container, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            }

            // The ad badge shows only for ad users on books whose isShowAd is not 0; every other
            // case hides it.
            if(UserSessionUtils.isAdUser()) {
                if (books.get(position).getIsShowAd() == 0) {
                    holder.adBadge.setVisibility(View.GONE);
                    holder.adBadge.setImageResource(R.drawable.ad_title_2);
                } else {
                    holder.adBadge.setVisibility(View.VISIBLE);
                    holder.adBadge.setImageResource(R.drawable.ad_title_1);
                }
            }else{
                holder.adBadge.setVisibility(View.GONE);
            }

            GlideImageUtils.loadImageNoAnimate(App.getInstance().getApplicationContext(), books.get(position)
                    .getBookCoverUrl(), holder.cover);

            holder.description.setText(books.get(position)
                    .getBookDescription());

            // The tapped book is stored on the button's tag before the listener runs, so the
            // fragment's listener can read it back; with no listener set, taps do nothing.
            view.findViewById(R.id.btn_read)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (itemClickListener != null) {
                                v.setTag(R.id.tag_recommend_book, books.get(position));
                                itemClickListener.onClick(v);
                            }
                        }
                    });

            return view;
        }

        public void setOnItemClickListener(View.OnClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        /**
         * Caches the three views of one banner page, so a reused page skips the findViewById
         * lookups.
         */
        private static class ViewHolder {
            private TextView description;
            private ImageView cover;
            private ImageView adBadge;

            public ViewHolder(View view) {
                cover = (ImageView) view.findViewById(R.id.iv_book);
                adBadge = (ImageView) view.findViewById(R.id.iv_ad_badge);
                description = (TextView) view.findViewById(R.id.tv_description);
            }
        }
    }
}
