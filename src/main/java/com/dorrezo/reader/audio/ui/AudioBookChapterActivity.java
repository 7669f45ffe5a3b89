/*
 * Shows one audiobook's chapter list under a header with book details, price or limited-free state
 * and a fading title bar, plus a bottom playback bar. onCreate takes the book id from the intent
 * or saved state, builds the views and header geometry, binds any cached price, and asks the
 * presenter to load the book (type 0; pull-to-refresh uses 2). The presenter answers through the
 * AudioBookView callbacks: audioBookInfoDBData stores chapters in MusicProvider, binds the header
 * and subscribes the media browser, whose childrenCallback fills the adapter. currentBookId is the
 * shared key for the subscription, MusicProvider lookups and play history, and scrollOffset drives
 * the header fade. Taps are routed to handleAudioAction or dialogs with numeric action codes.
 */
package com.dorrezo.reader.audio.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.dorrezo.reader.R;
import com.dorrezo.reader.api.cache.ApiCache;
import com.dorrezo.reader.api.cache.BookDetailCache;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.response.BookDetailResponse;
import com.dorrezo.reader.api.response.ChapterResponse;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.audio.model.AudioStatus;
import com.dorrezo.reader.audio.model.MusicProvider;
import com.dorrezo.reader.audio.utils.AudioIdUtils;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.db.BookShelf2;
import com.dorrezo.reader.db.PlayHistory;
import com.dorrezo.reader.db.entity.AudioBookInfo;
import com.dorrezo.reader.event.BookShelfUpdateEvent;
import com.dorrezo.reader.event.RxBus;
import com.dorrezo.reader.ui.bookDetail.viewController.header.BookHeaderViewController;
import com.dorrezo.reader.ui.webstore.WebStoreNavigator;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.BlurTransformation;
import com.dorrezo.reader.utils.GlideImageUtils;
import com.dorrezo.reader.utils.IntentHelper;
import com.dorrezo.reader.utils.LongParseUtils;
import com.dorrezo.reader.utils.NumberUtils;
import com.dorrezo.reader.utils.StatusBarUtils;
import com.dorrezo.reader.utils.StatusBarUtils;
import com.dorrezo.reader.utils.TimeUtils;
import com.dorrezo.reader.utils.UserSessionUtils;

import java.util.HashMap;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 听书--章节目录
 */
public class AudioBookChapterActivity extends BaseAudioActivity implements BottomPlayControlsFragment.BottomPlayListener, AudioBookView {

    /**
     * Key used both in the launching intent and in the saved instance state; onCreate reads the
     * intent first and lets saved state override it.
     */
    private static final String INTENT_KEY_BOOKID = "INTENT_KEY_BOOKID";
    /**
     * Key for the media browser subscription, MusicProvider status and metadata lookups, play
     * history and shelf rows; subscribeToBook must unsubscribe the old value before replacing it.
     */
    String currentBookId = "";

    /**
     * Created in onCreate; its results come back through the AudioBookView callbacks below, and
     * the load type given to loadBookInfo is handed back as loadType.
     */
    AudioBookPresenter chapterPresenter;

    private Toolbar toolbar;
    /**
     * 标题上的书名
     */
    private TextView bookNameText;
    /**
     * 标题上的作者名
     */
    private TextView authorText;
    /**
     * 刷新控件
     */
    SwipeRefreshLayout refreshLayout;
    /**
     * 标题栏下的头部
     */
    private View headerContainer;
    /**
     * 章节列表
     */
    RecyclerView chapterList;
    /**
     * 标题栏背景封面
     */
    private ImageView headerCover;

    /**
     * Play button in the list header; starts the resume chapter or the first chapter.
     */
    View playButton;
    /**
     * Its icon is reset after every toggle to match the adapter's new sort direction.
     */
    ImageView sortButton;
    /**
     * Filled by updateChapterCount after rows load and on each playback state change.
     */
    TextView chapterCountText;
    /**
     * 章节列表适配器
     */
    AudioChapterRecyclerViewAdapter chapterAdapter;

    /**
     * Running sum of every dy reported by onScrolled, negatives included, so scrolling back lowers
     * it; only the scroll-to-top jump resets it by hand.
     */
    private int scrollOffset = 0;

    /**
     * Height of the list header background, read from its layout params in initHeaderLayout; not
     * the same value as the local headerHeight computed there.
     */
    private int headerHeight;

    /**
     * Scroll distance over which the header fades from transparent to opaque; set by
     * computeScrollThreshold.
     */
    private int scrollThreshold;

    /**
     * 字数
     */
    private TextView wordCountText;
    /**
     * 更新日期
     */
    private TextView updateTimeText;
    /**
     * 书本简介
     */
    private TextView descriptionText;
    /**
     * 书籍简介封面
     */
    private ImageView coverImage;

    /**
     * Root view of the inflated list header; receives the blurred cover as its background and
     * fades with the scroll.
     */
    private View headerBackground;

    /**
     * Shown struck through next to freeLabel only while a limited-free period is active.
     */
    private TextView discountText;

    /**
     * Rewritten every second by limitFreeTimer while a free period runs.
     */
    private TextView countdownText;

    /**
     * Last ApiCache lookup for currentBookId; null when nothing was cached.
     */
    BookDetailCache detailCache;

    /**
     * freeLabel and priceText are shown alternately by bindPriceInfo.
     */
    TextView freeLabel;

    TextView priceText;

    /**
     * At most one timer is live: startFreeCountdown cancels the previous one and onDestroy stops
     * it through stopTimer.
     */
    CountDownTimer limitFreeTimer;

    /**
     * Text and top icon switch between "add" and "already added" in updateShelfButton.
     */
    private TextView shelfButton;

    /**
     * One listener serves the toolbar back and download buttons and the header buttons, dispatched
     * by view id.
     */
    private View.OnClickListener headClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.base_title_left_button) {
                // 返回
                titleBackClick();
            } else if (v.getId() == R.id.base_title_right_button2) {
                // 下载
                titleDownClick();
            } else {
                // Shelf, source, share and comment buttons in the list header all end up here.
                headItemClick(v);
            }
        }
    };

    /**
     * Creates the adapter before the header is attached to it and wires every click;
     * initHeaderLayout relies on headerContainer, headerCover and headerBackground found here.
     */
    private void initViews() {

        toolbar = findViewById(R.id.common_bar);

        bookNameText = findViewById(R.id.title_bar_title);
        authorText = findViewById(R.id.title_bar_title2);
        headerContainer = findViewById(R.id.audioBookChapterHeader);
        headerCover = findViewById(R.id.base_title_cover);

        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        // A pull reloads the current book through the presenter with load type 2.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadBooById(currentBookId);
            }
        });
        // loadingView is an inherited field; the presenter callbacks hide it.
        loadingView = findViewById(R.id.loading_container);
        //章节列表
        RecyclerView recyclerView = findViewById(R.id.chapter_list);
        chapterList = recyclerView;
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        chapterList.setLayoutManager(layoutManager);
        chapterList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Accumulates dy so the header alpha follows total scroll rather than the single
                // step.
                scrollOffset += dy;
                updateHeaderAlpha(scrollOffset);
            }
        });
        // Must follow setLayoutManager and precede setHeaderView, which needs chapterAdapter.
        initChapterAdapter();

        // Inflated without a parent and given to the adapter as its header row, so adapter
        // position 0 is this view and chapters start at 1.
        View head = LayoutInflater.from(this).inflate(R.layout.dynamic_layout_audio_book_chapter_head, null);

        freeLabel = head.findViewById(R.id.freeLabelText);
        priceText = head.findViewById(R.id.priceText);

        discountText = head.findViewById(R.id.discountText);
        countdownText = head.findViewById(R.id.countdownText);


        headerBackground = head.findViewById(R.id.head);
        //添加头部章节数和播放、倒叙部分
        chapterAdapter.setHeaderView(head);
        playButton = head.findViewById(R.id.play_btn);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playResumeChapter();
            }
        });
        sortButton = head.findViewById(R.id.toggle_chapter_button);
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button can be tapped before or without an adapter only if initChapterAdapter
                // was skipped; the guard keeps the tap harmless.
                if (chapterAdapter == null)
                    return;

                chapterAdapter.toggleSortOrder();
                sortButton.setImageResource(chapterAdapter.isAscending() ? R.drawable.ic_sort_white_asc : R.drawable.ic_sort_white_desc);
            }
        });

        TextView chapterText = head.findViewById(R.id.chapter_text);
        chapterCountText = head.findViewById(R.id.total_chapter);

        wordCountText = head.findViewById(R.id.top_word_count);
        updateTimeText = head.findViewById(R.id.top_update_time);

        descriptionText = head.findViewById(R.id.book_description);

        coverImage = head.findViewById(R.id.book_cover);

        shelfButton = head.findViewById(R.id.add_bookshelf_button);


        // Both toolbar buttons and four header buttons share headClickListener.
        findViewById(R.id.base_title_left_button).setOnClickListener(headClickListener);
        findViewById(R.id.base_title_right_button2).setOnClickListener(headClickListener);
        head.findViewById(R.id.add_bookshelf_button).setOnClickListener(headClickListener);
        head.findViewById(R.id.book_source).setOnClickListener(headClickListener);
        head.findViewById(R.id.share_button).setOnClickListener(headClickListener);
        head.findViewById(R.id.comment_button).setOnClickListener(headClickListener);

    }

    /**
     * 章节
     */
    private void initChapterAdapter() {
        // Row taps go to onAudioListItemClick and row button taps to onAudioListItemBtnClick.
        AudioChapterRecyclerViewAdapter adapter = new AudioChapterRecyclerViewAdapter(1,
                new AudioBookChapterFragment.AudioChapterItemListener() {
                    @Override
                    public void onListBtnClick(MediaBrowserCompat.MediaItem mediaItem) {
                        onAudioListItemBtnClick(mediaItem);
                    }

                    @Override
                    public void onListFragmentInteraction(final MediaBrowserCompat.MediaItem mediaItem) {
                        onAudioListItemClick(mediaItem);
                    }
                });
        chapterAdapter = adapter;

        chapterList.setAdapter(adapter);
    }

    private void setupToolbar() {
        // The title text is hidden and no up arrow is shown; the layout's own title views carry
        // the book name and author.
        setSupportActionBar((Toolbar) findViewById(R.id.common_bar));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Swaps the browser subscription over to bookId through subscribeToBook.
     */
    private void switchBook(String bookId) {
        subscribeToBook(bookId);
    }

    /**
     * Pulls headerContainer up with a negative top margin so only a strip the height of the title
     * bar (plus the status bar on API 21+) shows, then records the list header height and the fade
     * threshold.
     */
    private void initHeaderLayout() {
        int rawHeight = getResources().getDimensionPixelSize(R.dimen.action_bar_number_overlap_height);
        int headerHeight = rawHeight;
        // 5.0以上加上状态栏高度
        int StatusBarHeight = 0;
        // Below API 21 the status bar height stays 0, so neither the header nor the content margin
        // account for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarHeight = StatusBarUtils.getStatusBarHeight(this);
            headerHeight += StatusBarHeight;

        }

        headerCover.setVisibility(View.VISIBLE);

        ViewGroup.LayoutParams params = headerContainer.getLayoutParams();
        ViewGroup.MarginLayoutParams headerParams = params instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) params
                : new ViewGroup.MarginLayoutParams(params);
        // Example: a 300 px container with a 120 px bar and an 80 px status bar gives headerHeight
        // 200 and top -100, hiding the upper 100 px.
        int top = -(params.height - headerHeight);
        headerParams.setMargins(0, top, 0, 0);
        headerContainer.setLayoutParams(headerParams);
        // 头部初始透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            headerContainer.setAlpha(0);
        } else {
            headerCover.setAlpha(0);
        }

        ViewGroup.LayoutParams paramsContent = findViewById(R.id.chapter_container).getLayoutParams();
        ViewGroup.MarginLayoutParams contentParams = paramsContent instanceof ViewGroup.MarginLayoutParams
                ? (ViewGroup.MarginLayoutParams) paramsContent
                : new ViewGroup.MarginLayoutParams(paramsContent);

        // Pushes the content down by the status bar height so it starts below it.
        contentParams.setMargins(0, StatusBarHeight, 0, 0);
        findViewById(R.id.chapter_container).setLayoutParams(contentParams);

        // Must be set before computeScrollThreshold, which subtracts from this field.
        this.headerHeight = headerBackground.getLayoutParams().height;
        computeScrollThreshold();
    }

    private void computeScrollThreshold() {
        // Adds the status bar height on every API level, unlike initHeaderLayout; example: a 600
        // px header, 120 px bar and 80 px status bar give a threshold of 400.
        int toolbarBottom = getResources().getDimensionPixelSize(R.dimen.action_bar_number_overlap_height) + StatusBarUtils.getStatusBarHeight(this);

        scrollThreshold = headerHeight - toolbarBottom;
    }

    private void setupScrollToTop() {
        findViewById(R.id.chapter_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 第一项可见时按其位置滚动，否则回到顶部
                 */
                if (chapterList.getChildLayoutPosition(chapterList.getChildAt(0)) == 0) {
                    int mistanceDown = chapterList.getChildAt(0).getTop();
                    if (mistanceDown == 0) {
                        int scroll = chapterList.getChildAt(0).getHeight();
                        chapterList.scrollBy(0, scroll);
                    } else
                        chapterList.scrollBy(0, mistanceDown);
                } else {
                    // scrollToPosition jumps without reporting the distance as dy, so scrollOffset
                    // is set to 0 here to match the top.
                    chapterList.scrollToPosition(0);
                    scrollOffset = 0;
                }
            }
        });
    }


    /**
     * Binds price state from ApiCache without a network call; a missing cache or response leaves
     * the price views as they are. Also re-run when the free countdown ends.
     */
    private void loadCachedBookDetail() {
        BookDetailCache bookDetailCache = ApiCache.getInstance().getDetailCache(currentBookId);
        detailCache = bookDetailCache;
        if (bookDetailCache == null) {
            return;
        }
        BookDetailResponse bookDetailResponse = bookDetailCache.getBookDetailResponse();
        if (bookDetailResponse == null) {
            return;
        }
        bindPriceInfo(bookDetailResponse);
    }

    /**
     * mediaBrowser 订阅回调
     */
    private final MediaBrowserCompat.SubscriptionCallback childrenCallback = new MediaBrowserCompat.SubscriptionCallback() {
        // Clears the rows, sets the status map, then appends the loaded children;
        // refreshChapterList uses the same order. Any exception during filling is caught here.
        @Override
        public void onChildrenLoaded(@NonNull String parentId,
                                     @NonNull List<MediaBrowserCompat.MediaItem> children) {
            try {
                chapterAdapter.clearItems();
                // 更新章节状态
                chapterAdapter.updateChapters(MusicProvider.getInstance().getStatusMap(currentBookId));
                chapterAdapter.appendItems(children);

                // Must run after appendItems because the count is read from the adapter's item
                // count.
                updateChapterCount();
            } catch (Exception e) {
            }
        }

        @Override
        public void onError(@NonNull String id) {
        }
    };

    /**
     * The old parent id must be unsubscribed before currentBookId is overwritten, or the previous
     * subscription could not be removed later.
     */
    private void subscribeToBook(String bookId) {
        //解除上一个
        getMediaBrowser().unsubscribe(currentBookId);

        //订阅回调初始化播放列表
        currentBookId = bookId;
        getMediaBrowser().subscribe(bookId, childrenCallback);

    }

    /**
     * Rebuilds rows from the provider's in-memory items for currentBookId, without a new browser
     * subscription.
     */
    private void refreshChapterList() {
        if (chapterAdapter != null) {
            chapterAdapter.clearItems();
            final List<MediaBrowserCompat.MediaItem> media = MusicProvider.getInstance().getMediaItems(currentBookId);
            chapterAdapter.updateChapters(MusicProvider.getInstance().getStatusMap(currentBookId));
            chapterAdapter.appendItems(media);
        }
    }

    /**
     * Clamps negative offsets to 0; below the threshold alpha is offset/threshold, otherwise 1.
     * Example: threshold 400, offset 100 gives 0.25 and a drawable alpha of 63; offset 500 gives
     * 255.
     */
    private void updateHeaderAlpha(int offset) {
        if (offset < 0) {
            offset = 0;
        }
        float offset2 = Math.abs(offset);
        float alpha = 1f;
        float percent = offset2 * 1.0f / scrollThreshold;
        if (offset < scrollThreshold) {
            alpha = percent;
        }

        // From API 11 the background and container views fade too; below, only the cover
        // drawable's alpha changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Drawable drawable = headerCover.getDrawable();
            if (drawable != null) {
                // mutate gives this drawable its own state so the alpha change does not reach
                // other drawables sharing it.
                drawable.mutate();
                drawable.setAlpha((int) (alpha * 255));
                headerCover.setImageDrawable(drawable);
            }

            headerBackground.setAlpha(alpha);
            headerContainer.setAlpha(alpha);

        } else {
            Drawable drawable = headerCover.getDrawable();
            if (drawable != null) {
                drawable.mutate();
                drawable.setAlpha((int) (alpha * 255));
                headerCover.setImageDrawable(drawable);
            }

        }

    }

    /**
     * 音频第一次加载成功或者加入到书架后,更新收藏按钮
     */
    private void updateShelfButton() {
        // book is an inherited field set in audioBookInfoDBData, so this does nothing before the
        // first load.
        if (book == null) {
            return;
        }
        // Any shelf row for this book and the current user shows the "already added" text and
        // icon.
        List<BookShelf2> bookshelf = BookShelf2.findByBookAndUser(book.getBookId(), UserSessionUtils.getUserId());
        if (bookshelf != null && bookshelf.size() > 0) {
            final Drawable img = getResources().getDrawable(R.drawable.bt2_22shujia);
            shelfButton.setText(R.string.shelf_add_already);
            img.setBounds(0, 0, img.getMinimumWidth(),
                    img.getMinimumHeight());
            shelfButton.setCompoundDrawables(null, img, null, null);
        } else {
            final Drawable img = getResources().getDrawable(R.drawable.bt_22shujia);
            shelfButton.setText(R.string.shelf_add);
            img.setBounds(0, 0, img.getMinimumWidth(),
                    img.getMinimumHeight());
            shelfButton.setCompoundDrawables(null, img, null, null);
        }
    }

    /**
     * 书籍加载
     *
     * @param imgUrl   书籍封面url
     *                 需要加载模糊背景和头部书籍(稍小)
     */
    private void loadCoverImage(String imgUrl) {
        // Loads the sharp cover into coverImage and a blurred copy into headerCover, the title bar
        // background.
        GlideImageUtils.loadImageWithPlaceholderNoCache(imgUrl, coverImage,
                R.drawable.cache_bg, R.drawable.cache_bg);

        Glide.with(this).load(imgUrl).bitmapTransform(new BlurTransformation(this, 14, 3)).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                // When the blurred image is ready the toolbar turns transparent and the image
                // starts at zero alpha, so updateHeaderAlpha reveals it with the scroll; returning
                // false lets Glide set the image itself.
                toolbar.setBackgroundColor(Color.TRANSPARENT);
                // setImageAlpha exists from API 16; older devices fade the whole view instead.
                if (Build.VERSION.SDK_INT >= 16) {
                    headerCover.setImageAlpha(0);
                } else {
                    headerCover.setAlpha(0);
                }
                headerCover.setVisibility(View.VISIBLE);
                return false;
            }
        }).into(headerCover);
    }

    /**
     * 首次加载或者下拉刷新
     *
     * @param book
     */
    private void bindBookInfo(Book book) {

        loadBlurredBackground(book.getCoverUrl());
        loadCoverImage(book.getCoverUrl());

        bookNameText.setText(book.name());
        // The description is wrapped in a formatted string resource, not shown raw.
        descriptionText.setText(getString(R.string.price_info_tip, book.getDescription()));
        authorText.setText(book.getAuthor());

        wordCountText.setText(String.valueOf(book.getBookSize()));
        updateTimeText.setText(String.valueOf(book.getUpdateTime()));


        updateShelfButton();

        addShelfSubscription();
    }

    /**
     * 加载封面图和高斯模糊背景
     *
     * @param imgUrl
     */
    private void loadBlurredBackground(String imgUrl) {
        //高斯模糊背景图
        GlideImageUtils.loadImageWithPlaceholderNoCache(imgUrl, coverImage,
                R.drawable.cache_bg, R.drawable.cache_bg);
        Glide.with(this)
                .load(imgUrl)
                .bitmapTransform(new BlurTransformation(this, 100))
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            headerBackground.setBackground(resource);
                        }
                    }
                });
    }


    /**
     * 更新倒计时
     */
    private void updateCountdownText(long timeLeft) {
        // timeLeft is in milliseconds; formatDuration receives whole seconds.
        countdownText.setText("限免中"+" | " + "还有" + BookHeaderViewController.formatDuration(timeLeft / 1000));
    }

    @Override
    protected void onSessionConnected() {
        // Controls are refreshed only once a media controller is attached to this activity.
        if (MediaControllerCompat.getMediaController(AudioBookChapterActivity.this) != null)
            refreshPlayControls();
    }

    @Override
    protected void onTrackMetadataChanged(MediaMetadataCompat metadata) {
        if (metadata == null) {
            return;
        }
        if (chapterAdapter != null) {
            final String mediaId = metadata.getDescription().getMediaId();
            // The book id of the playing track is read from the genre key; highlight and status
            // update only when it matches the book shown here.
            final String bookId = metadata.getString(MediaMetadataCompat.METADATA_KEY_GENRE);
            if (bookId.equals(currentBookId)) {

                // The adapter's selected id is the combined id built from the track id and the
                // book id.
                chapterAdapter.setSelectedId(AudioIdUtils.buildMediaId(mediaId, currentBookId));
                chapterAdapter.updateChapters(MusicProvider.getInstance().getStatusMap(currentBookId));
            }
        }
    }

    @Override
    protected void onPlaybackStateUpdated(final PlaybackStateCompat state) {

        // Recounts on each playback state change.
        updateChapterCount();

    }

    /**
     * Shows the row count minus the header, plus the chapter index stored in play history when it
     * is above 0. Example: 51 adapter items and index 12 give total_chapter with 50 and 12; no
     * history or index 0 gives total_charge_chapter with 50.
     */
    private void updateChapterCount() {
        if (chapterAdapter == null)
            return;
        AudioBookInfo item = PlayHistory.findByUserAndBook(UserSessionUtils.getUserId(), currentBookId);
        int freeChapterCount = 0;
        if (item != null) {
            freeChapterCount = NumberUtils.toInt(item.getChapterIndex());
        }
        // The adapter counts the list header as its first row.
        int chapterCount = chapterAdapter.getItemCount() - 1;
        String hint = "";
        if (freeChapterCount <= 0) {
            hint = getString(R.string.total_charge_chapter, String.valueOf(chapterCount));
        } else {
            hint = getString(R.string.total_chapter, String.valueOf(chapterCount), String.valueOf(freeChapterCount));
        }
        chapterCountText.setText(hint);
    }

    /**
     * 恢复播放
     */
    private void playResumeChapter() {
        String chapterId;
        AudioBookInfo resumeChapter = PlayHistory.findByUserAndBook(UserSessionUtils.getUserId(), currentBookId);
        if (resumeChapter != null) {
            chapterId = AudioIdUtils.buildMediaId(resumeChapter.getChapterId(), resumeChapter.getBookId());
        } else {
            // With no history and no loaded tracks there is nothing to play, so nothing happens.
            MediaMetadataCompat firstTrack = MusicProvider.getInstance().getMetadataAt(0, currentBookId);
            if (firstTrack == null) {
                return;
            }
            chapterId = AudioIdUtils.buildMediaId(firstTrack.getDescription().getMediaId(), currentBookId);
        }
        if (TextUtils.isEmpty(chapterId)) {
            //没有可播放的章节
            return;
        }
        //开始播放
        onListHeadPlayClick(chapterId);

        //恢复定位
        if (chapterAdapter == null) {
            return;
        }
        // The provider index assumes ascending order; in descending order it is mirrored from the
        // adapter's item count. Example: 51 items and index 10 give 41.
        int resumeIndex = MusicProvider.getInstance().indexOfMetadata(chapterId);
        if (!chapterAdapter.isAscending()) {
            resumeIndex = chapterAdapter.getItemCount() - resumeIndex;
        }

        if (resumeIndex < 0 || resumeIndex > chapterAdapter.getItemCount()) {
            return;
        }

        RecyclerView.LayoutManager layoutManager = chapterList.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            int firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            int lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            // Adds half the visible row count plus one for the header. Example: rows 0–7 visible
            // and index 10 give 10 + 4 + 1 = 15.
            int compensate = (lastVisibleItem - firstVisibleItem) + 1;
            compensate /= 2;
            resumeIndex += (compensate + 1);//第一项是头部
            // Keeps the target within the adapter after the compensation is added.
            if (resumeIndex > chapterAdapter.getItemCount())
                resumeIndex = chapterAdapter.getItemCount() - 1;
        }
        chapterList.scrollToPosition(resumeIndex);
    }

    @Override
    protected void setPlayControlsVisible(boolean visible) {
        // Gives the refresh layout a bottom margin equal to the play bar's height while the bar is
        // visible, and 0 otherwise, so the list ends above the bar.
        View refresh = findViewById(R.id.swipe_refresh_layout);
        View paddingView = refresh;
        ViewGroup.LayoutParams params = paddingView.getLayoutParams();
        ViewGroup.MarginLayoutParams paddingParams = params instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) params
                : new ViewGroup.MarginLayoutParams(params);
        paddingParams.setMargins(0,
                0,
                0,
                visible ? App.getInstance().getResources().getDimensionPixelSize(R.dimen.player_bottom_controls_height) : 0);
        paddingView.setLayoutParams(paddingParams);


    }

    public void reloadBooById(String id) {
        showLoadingView();
        // Load type 2 is handed back as loadType in the callbacks.
        chapterPresenter.loadBookInfo(2, id);
    }

    @Override
    public void onBackPressed() {
        // Tells MusicProvider the book is left and cancels pending presenter work, then finishes
        // without calling the superclass.
        MusicProvider.getInstance().onOtherBookUpdated(currentBookId);
        if (chapterPresenter != null) {
            chapterPresenter.cancel();
        }

        finish();
    }

    @Override
    public void onDestroy() {
        if (chapterPresenter != null) {
            chapterPresenter.cancel();
        }
        MediaBrowserCompat mediaBrowser = getMediaBrowser();
        // Unsubscribing is attempted only while the browser is connected.
        if (mediaBrowser != null && mediaBrowser.isConnected()) {
            if (currentBookId != null) {
                mediaBrowser.unsubscribe(currentBookId);
            }
        }
        // Stops the free countdown so its callbacks do not run after the activity is gone.
        stopTimer();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The play controls are refreshed 100 ms after resume, posted on a view; the chapter list
        // is rebuilt at once when the provider already holds data.
        updateTimeText.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshPlayControls();
            }
        }, 100);
        if (MusicProvider.getInstance().isLoaded()) {
            refreshChapterList();
        }

    }

    @Override
    public String getWkAnswerPageCode() {
        // Fixed page code returned to the base class.
        return "zlr33";
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Lets a recreated activity restore the same book.
        outState.putString(INTENT_KEY_BOOKID, currentBookId);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: views must exist before the header layout and cached price binding, and
        // the presenter load comes last so its callbacks find every view.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_toolbar);

        StatusBarUtils.setTranslucentStatusBar(this);

        currentBookId = getIntent().getStringExtra(INTENT_KEY_BOOKID);
        if (savedInstanceState != null) {
            // A saved id wins over the intent's id after recreation.
            currentBookId = savedInstanceState.getString(INTENT_KEY_BOOKID);
        }
        setupToolbar();

        initViews();

        initHeaderLayout();

        setupScrollToTop();

        initPlayControlFragment();

        // Shows any cached price immediately, before the network detail arrives.
        loadCachedBookDetail();

        chapterPresenter = new AudioBookPresenterImpl(this);
        chapterPresenter.loadBookInfo(0, currentBookId);

    }

    @Override
    public void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void audioBookInfoDBData(final int loadType, boolean result, final Book book2, List<ChapterResponse> chapters) {
        loadingView.setVisibility(View.GONE);

        refreshLayout.setRefreshing(false);

        if (!result) {
            if (book2 == null) {
                return;
            }
            //请求失败从本地缓存读
            MusicProvider.getInstance().loadOtherBook(book2);
        } else if (book2.getStatus().longValue() != 1L) {
            showToast("该书已经下线");
            finish();
            return;
        } else {
            //保存并加载章节
            MusicProvider.getInstance().saveAndLoadChapters(book2, chapters);
        }

        this.book = book2;
        bindBookInfo(book2);

        // Subscribes to currentBookId even when it was just subscribed. subscribeToBook first
        // unsubscribes it.
        switchBook(currentBookId);

        // Purchased chapters are requested only when the response held at least one chapter.
        if (chapters != null && chapters.size() > 0) {
            //请求已经购买章节
            chapterPresenter.loadPurchasedChapters(loadType, book2.getBookId());
        }

    }

    @Override
    public void paySuccess() {
        // After a payment the rows are rebuilt so their status is redrawn.
        refreshChapterList();
    }

    @Override
    public void refushDownloadStatus() {
        // Rebuilds rows so changed download states show.
        refreshChapterList();
    }

    @Override
    public void audioBookPurchasedChapterInfo(final int loadType, final boolean result, final String bookId, final HashMap<String, String> downloadedMediaIds) {
        loadingView.setVisibility(View.GONE);

        //请求成功标记已购章节
        if (result) {
            // Marks the returned ids in MusicProvider for this book and redraws, only on success
            // with a non-empty map.
            if (downloadedMediaIds.size() > 0) {
                MusicProvider.getInstance().markDownloaded(bookId, downloadedMediaIds);
                refreshChapterList();
            }
        }
    }

    @Override
    public void audioBookInfoUpdateError(int updateType, boolean result, RestError error) {
        loadingView.setVisibility(View.GONE);
        // Stops the refresh spinner on the chapter fragment only when it is visible; the network
        // toast appears only when result is false.
        AudioBookChapterFragment chapter = getChapterFragment();
        if (chapter != null && chapter.isVisible())
            chapter.stopRefreshing();
        if (!result) {
            showToast(R.string.network_error);
        }
    }

    @Override
    public void audioBookDetailSuccess(BookDetailResponse bookDetailResponse) {
        //显示价格相关
        bindPriceInfo(bookDetailResponse);
    }

    /**
     * 显示价格信息
     *
     * @param bookDetailResponse
     */
    private void bindPriceInfo(BookDetailResponse bookDetailResponse) {
        // Three cases: a server limited-free period that includes now (strictly between start and
        // end, in seconds); otherwise a free end time stored on the device that is still in the
        // future; otherwise the normal price. Example: start 1000, end 2000, now 1500 with the
        // flag at 1 counts down to 2000.
        boolean isLimitFree = NumberUtils.toInt(bookDetailResponse.getIsLimitFree()) == 1;

        long freeStartTime = bookDetailResponse.getLimitFreeStartTime();
        long freeEndTime = bookDetailResponse.getLimitFreeEndTime();
        long now = TimeUtils.currentTimeSeconds();
        if (isLimitFree && now < freeEndTime && now > freeStartTime) {
            freeLabel.setVisibility(View.VISIBLE);
            priceText.setVisibility(View.GONE);

            countdownText.setVisibility(View.VISIBLE);
            discountText.setVisibility(View.VISIBLE);

            discountText.getPaint().setAntiAlias(true);//抗锯齿
            // Setting the flags replaces existing ones, so anti-aliasing is included alongside the
            // strike-through.
            discountText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

            discountText.setText(bookDetailResponse.getDiscountInfo());

            startFreeCountdown(freeEndTime);
        } else if (DeviceUtils.getLimitFreeEndTime() > System.currentTimeMillis() / 1000) {
            freeLabel.setVisibility(View.VISIBLE);
            priceText.setVisibility(View.GONE);

            countdownText.setVisibility(View.VISIBLE);
            discountText.setVisibility(View.VISIBLE);

            discountText.getPaint().setAntiAlias(true);//抗锯齿
            discountText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

            discountText.setText(bookDetailResponse.getDiscountInfo());

            //之前设定了免费时间并未过期，继续倒计时
            startFreeCountdown(DeviceUtils.getLimitFreeEndTime());
        } else {
            freeLabel.setVisibility(View.GONE);
            countdownText.setVisibility(View.GONE);
            discountText.setVisibility(View.GONE);

            priceText.setVisibility(View.VISIBLE);
            priceText.setText(bookDetailResponse.getPriceInfo());
        }
    }

    /**
     * The end time is in seconds and becomes milliseconds left. Example: end 2000 s at 1,500,000
     * ms gives 500,000 ms, ticking each second; on finish the cached detail is re-bound so the
     * price view returns once the free period is over.
     */
    private void startFreeCountdown(Long freeEndTime) {
        if (limitFreeTimer != null) {
            limitFreeTimer.cancel();
        }
        long tickStep = 1000L;
        limitFreeTimer = new CountDownTimer(freeEndTime * 1000L - System.currentTimeMillis(), tickStep) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateCountdownText(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                loadCachedBookDetail();
            }
        };
        limitFreeTimer.start();
    }

    public void stopTimer() {
        if (limitFreeTimer != null) {
            limitFreeTimer.cancel();
        }
    }

    @Override
    public void updateStatusStop() {
        // The fragment is looked up lazily; nothing changes unless this activity and the fragment
        // are both added and resumed.
        if (bottomPlayControls == null) {
            bottomPlayControls = (BottomPlayControlsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_playback_controls);
        }
        if (!resumed || bottomPlayControls == null || !bottomPlayControls.isAdded() || !bottomPlayControls.isResumed)
            return;
        bottomPlayControls.setPlaying(false);
    }

    /*-------------------------------------------listener---------------------------------------------------*/

    /**
     * 回退事件
     */
    public void titleBackClick() {
        finish();
    }

    /**
     * 下载按钮
     */
    public void titleDownClick() {
        // Opens the download list screen.
        IntentHelper.startDownloadList(this);
    }

    /**
     * 头部按钮点击
     */
    public void headItemClick(View v) {
        switch (v.getId()) {
            case R.id.add_bookshelf_button: {
                // 加入书架
                if (book == null) {
                    return;
                }
                // Inserts a shelf row for the user (id parsed to a long), this book, 0, the
                // current time in seconds twice and 2, then redraws the button and posts a shelf
                // update event.
                BookShelf2 shelf = BookShelf2.create(LongParseUtils.parseStringToLong(
                        UserSessionUtils.getUserId()),
                        currentBookId,
                        0L,
                        System.currentTimeMillis() / 1000,
                        System.currentTimeMillis() / 1000,
                        2L);
                BookShelf2.insert(shelf);
                showToast("已加入书架");
                updateShelfButton();
                RxBus.getInstance().postDefault(new BookShelfUpdateEvent());
            }
            break;
            case R.id.share_button: {
                showShareDialog();
            }
            break;
            case R.id.book_source: {
                startActivity(WebStoreNavigator.getInstance().createBookLinkIntent(context, currentBookId));
            }
            break;
            // The comment button and any unmatched id share the order dialog for the current book.
            case R.id.comment_button:
            default:
                showOrderDialog(0, currentBookId, 0, 10);
                break;
        }
    }

    public void addShelfSubscription() {
        // Each string event of type 11 on the bus redraws the shelf button; the subscription is
        // stored in the inherited subscriptionList.
        Subscription downloadSubscription2 = RxBus.getInstance().observe(11, String.class)
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String placeholderModel) {
                        updateShelfButton();
                    }
                });
        subscriptionList.add(downloadSubscription2);
    }

    public void onAudioListItemClick(final MediaBrowserCompat.MediaItem mediaItem) {
        final String mediaId = mediaItem.getMediaId();
        // A row tap sends its media id with action code 3.
        handleAudioAction(mediaId, 3);
    }

    public void onAudioListItemBtnClick(MediaBrowserCompat.MediaItem mediaItem) {
        final String mediaId = mediaItem.getMediaId();
        // The book id is the first part of the split media id, and the status map of that book is
        // queried.
        final String bookId = AudioIdUtils.splitMediaId(mediaId)[0];
        AudioStatus status = MusicProvider.getInstance().getStatusMap(bookId).get(mediaId);
        if (status == null) {
            return;
        }
        // For pay status 1 or 2: download status 2 sends action 14, status 0 shows notice 9, and
        // other states do nothing.
        if (status.payStatus == 1 || status.payStatus == 2) {
            if (status.downStatus == 2) {
                handleAudioAction(mediaId, 14);
            } else if (status.downStatus == 0) {
                launchAudioNotice(mediaId, 9);
            }
            return;
        }
        if (status.payStatus == 0) {
            MediaMetadataCompat MediaMetadata = MusicProvider.getInstance().getMetadata(mediaId);
            // For pay status 0 the track number is used as the chapter index; 0 or less stops
            // before downloadChapterSource is called.
            int chapterIdx = NumberUtils.toInt(MediaMetadata.getLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER));
            if (chapterIdx <= 0) {
                return;
            }
            downloadChapterSource(2, bookId, String.valueOf(chapterIdx));
        }

    }

    public void onListHeadPlayClick(String mediaId) {
        // The header play button sends action code 1.
        handleAudioAction(mediaId, 1);
    }

    @Override
    public void onBottomPlayClick(String mediaId, int codeAction) {
        // The bottom bar's action code is forwarded unchanged.
        handleAudioAction(mediaId, codeAction);
    }

    @Override
    public String getPageName() {
        return "音频章节列表";
    }

    @Override
    public boolean isAbortAudioNotification() {
        // Always true for this screen.
        return true;
    }
}
