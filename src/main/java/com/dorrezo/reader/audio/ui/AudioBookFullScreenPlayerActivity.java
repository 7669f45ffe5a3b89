/*
 * Runs the full-screen audiobook player: it shows the current chapter's title, author, cover and
 * blurred background, and sends play, pause, seek and skip requests through the media session's
 * transport controls and the inherited handleAudioAction. Playback state and metadata arrive
 * through the base-class callbacks and update the shared fields chapterId, currentBookId,
 * bookName, trackIndex and playbackState. A single-thread scheduler posts one-second ticks to a
 * main-thread Handler, both to move the seek bar and to count down a sleep timer whose length and
 * start time are kept in AppConfig. The class also toggles the chapter-list fragment, shows up to
 * three commenter avatars fetched from the API, and on leaving offers to add the book to the shelf
 * if the current user has not shelved it. onCreate must bind the views before loadCover runs,
 * because loadCover feeds cached metadata into methods that write to those views.
 */
package com.dorrezo.reader.audio.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dorrezo.reader.R;
import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.response.CommentListResponse;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.audio.MusicService;
import com.dorrezo.reader.audio.model.AudioStatus;
import com.dorrezo.reader.audio.model.MusicProvider;
import com.dorrezo.reader.audio.utils.AudioIdUtils;
import com.dorrezo.reader.audio.view.PlayerSeekBar;
import com.dorrezo.reader.cache.AppConfig;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.db.BookShelf2;
import com.dorrezo.reader.download.DownloadManager2;
import com.dorrezo.reader.event.AppEventBus;
import com.dorrezo.reader.rx.ReaderSubscriber;
import com.dorrezo.reader.ui.audio.PlayerTimerDialog;
import com.dorrezo.reader.ui.readV2.settings.ReadSettings;
import com.dorrezo.reader.ui.webstore.WebStoreNavigator;
import com.dorrezo.reader.utils.BlurTransformation;
import com.dorrezo.reader.utils.CircleCropTransform;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.IntentHelper;
import com.dorrezo.reader.utils.LongParseUtils;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.NumberUtils;
import com.dorrezo.reader.utils.StatusBarUtils;
import com.dorrezo.reader.utils.TimeFormatUtils;
import com.dorrezo.reader.utils.UserSessionUtils;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import app.analytics.EventLogger;
import app.answer.track.AnswerTracker;
import rx.Subscription;

/**
 * Fields used here but not declared, such as loadingView, book, mediaBrowser, resumed,
 * pageInfoExtMap and handleAudioAction, come from BaseAudioActivity. The chapter fragment reports
 * taps through the listener methods, and PlayerTimerDialog reports a chosen timer length through
 * taskTimeChanged.
 */
public class AudioBookFullScreenPlayerActivity extends BaseAudioActivity implements AudioBookChapterFragment.AudioChapterFragmentInteractionListener, PlayerTimerDialog.TimerListener {

    /**
     * One thread serves both the progress ticker and the timer ticker. onDestroy shuts it down,
     * and after that both start methods skip scheduling instead of throwing.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * The Handler is built when the activity is constructed on the main thread, so the runnables
     * posted from scheduler ticks touch views only on that thread.
     */
    private final Handler handler = new Handler();
    private TextView titleText;
    private TextView albumText;
    private ImageView coverView;
    private ImageView playPauseButton;
    private ImageView nextButton;
    private ImageView prevButton;
    private TextView artistView;
    private View chapterEntryView;
    private View controlPanel;
    private PlayerSeekBar progressBar;
    private TextView elapsedText;
    private TextView durationText;
    private View backgroundView;
    /**
     * Handle of the repeating progress tick. It is cancelled whenever playback is not advancing or
     * the user drags the seek bar.
     */
    private ScheduledFuture<?> progressTask;
    /**
     * Last state received from the session. updateProgress uses it to estimate the current
     * position between state updates.
     */
    private PlaybackStateCompat playbackState;
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    /**
     * Chapter media id without the book part. AudioIdUtils.buildMediaId combines it with
     * currentBookId to form the id the provider and session use.
     */
    String chapterId;
    String currentBookId;
    String bookName;
    /**
     * Zero-based index of the chapter within the book: track number 1 in the metadata gives index
     * 0. It decides whether the previous and next buttons are enabled.
     */
    int trackIndex;
    /**
     * Pending comment-list request. It is kept so that a new request or onDestroy can unsubscribe
     * it before results arrive.
     */
    Subscription commentSubscription;

    /**
     * The chapter container and both chapter buttons toggle the same list, so a tap on the open
     * container closes it again. The popular entry opens the store page for currentBookId.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.fragment_container || v.getId() == R.id.chapter_button) {
                toggleChapterList();
            } else if (v.getId() == R.id.view_timer_btn) {
                showTimerDialog();
            } else if (v.getId() == R.id.ll_audipchapter) {
                toggleChapterList();
            } else if (v.getId() == R.id.ll_audiopopular) {
                startActivity(WebStoreNavigator.getInstance().createBookLinkIntent(context, currentBookId));
            }
        }
    };

    private TextView hintText;
    /**
     * Exactly three avatar slots, which matches the cap of three applied in loadCommentAvatars.
     */
    private ImageView[] avatarViews;
    Dialog exitDialog;
    Button leaveButton;
    Button addToShelfButton;
    View dialogHintView;
    /**
     * Base time for the sleep timer, in SystemClock.elapsedRealtime milliseconds. It is stored
     * under AppConfig key 7 so that restoreTimer can resume the countdown.
     */
    long timerStartTime = 0;
    /**
     * Timer length in minutes, mirrored in AppConfig key 6. A negative value from the dialog
     * cancels the ticker.
     */
    long timerMinutes = 0;
    private ScheduledFuture<?> timerTask;
    private final Runnable timerUpdater = new Runnable() {
        @Override
        public void run() {
            updateTimerCountdown();
        }
    };

    @Override
    protected void onPlaybackStateUpdated(PlaybackStateCompat playbackState) {
        updatePlaybackState(playbackState);
    }

    @Override
    protected void onTrackMetadataChanged(MediaMetadataCompat metadata) {
        // Null metadata leaves every field untouched.
        if (metadata == null) {
            return;
        }
        this.chapterId = metadata.getDescription().getMediaId();
        // The book id is read from the genre key and the book name from the album key, so metadata
        // from the provider must carry them there for the id checks in updateMediaInfo to match.
        this.currentBookId = metadata.getString(MediaMetadataCompat.METADATA_KEY_GENRE);
        this.bookName = metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM);
        // Track numbers are one-based, so track 3 becomes index 2.
        this.trackIndex = NumberUtils.toInt(metadata.getLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER)) - 1;
        updateMediaInfo(metadata);
        // Setting the duration afterwards fixes the seek bar maximum used by updateProgress and
        // the seek handler.
        setDuration(metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION));
    }

    /**
     * Writes title, author and book name only when the metadata's book id and media id are both
     * non-null and equal the current ones. onSessionConnected passes the controller's metadata
     * without first updating the ids, so metadata left over from another chapter or book is
     * ignored there.
     */
    private void updateMediaInfo(MediaMetadataCompat metadata) {
        if (metadata == null) {
            return;
        }
        MediaDescriptionCompat desc = metadata.getDescription();
        String mediaId = desc.getMediaId();
        String metadataBookId = metadata.getString(MediaMetadataCompat.METADATA_KEY_GENRE);
        if (metadataBookId != null && metadataBookId.equals(this.currentBookId) && mediaId != null && mediaId.equals(this.chapterId)) {//确定不是错误的元数据
            titleText.setText(desc.getTitle());
            artistView.setText(getString(R.string.audio_icon_auther_text,
                    metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST)));
            albumText.setText(bookName);
        }
    }

    /**
     * Stores the state for updateProgress and sets the loading view, play/pause icon, progress
     * ticks and cover spin for each state. Every branch, including the default one, recomputes the
     * skip buttons: previous is off at index 0, and next is off at the last index. For example,
     * with 10 chapters, index 9 disables next.
     */
    private void updatePlaybackState(PlaybackStateCompat state) {
        if (state == null) {
            return;
        }
        this.playbackState = state;
        // The button is enabled for every state and then disabled again only while buffering, so a
        // tap cannot queue a command while the stream is loading.
        playPauseButton.setEnabled(true);

        switch (state.getState()) {
            case PlaybackStateCompat.STATE_PLAYING:
                loadingView.setVisibility(View.INVISIBLE);
                playPauseButton.setImageResource(R.drawable.icon_player_pause);
                controlPanel.setVisibility(View.VISIBLE);
                startProgressTask();
                startCoverRotation();
                prevButton.setEnabled(this.trackIndex != 0);
                nextButton.setEnabled(this.trackIndex != (MusicProvider.getInstance().getBookSize(currentBookId) - 1));
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                controlPanel.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.INVISIBLE);
                playPauseButton.setImageResource(R.drawable.icon_player_play);
                cancelProgressTask();
                stopCoverRotation();
                prevButton.setEnabled(this.trackIndex != 0);
                nextButton.setEnabled(this.trackIndex != (MusicProvider.getInstance().getBookSize(currentBookId) - 1));
                break;
            // Buffering leaves the control panel's visibility as it was and shows the loading view
            // until a playing or paused state arrives.
            case PlaybackStateCompat.STATE_BUFFERING:
                playPauseButton.setEnabled(false);
                loadingView.setVisibility(View.VISIBLE);
                cancelProgressTask();
                stopCoverRotation();
                prevButton.setEnabled(this.trackIndex != 0);
                nextButton.setEnabled(this.trackIndex != (MusicProvider.getInstance().getBookSize(currentBookId) - 1));
                break;
            case PlaybackStateCompat.STATE_ERROR:
            // Error, stopped and none hide the loading view with GONE rather than INVISIBLE, so it
            // gives up its layout space.
            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_NONE:
                loadingView.setVisibility(View.GONE);
                playPauseButton.setImageResource(R.drawable.icon_player_play);
                cancelProgressTask();
                stopCoverRotation();
                prevButton.setEnabled(this.trackIndex != 0);
                nextButton.setEnabled(this.trackIndex != (MusicProvider.getInstance().getBookSize(currentBookId) - 1));
                break;
            default:
                prevButton.setEnabled(this.trackIndex != 0);
                nextButton.setEnabled(this.trackIndex != (MusicProvider.getInstance().getBookSize(currentBookId) - 1));
                break;
        }
    }

    /**
     * While playing, the position is extrapolated from the last update. For example, position
     * 30000 ms, last update 2000 ms ago and speed 1.0 give 32000 ms. In other states the reported
     * position is used as is. The value is in milliseconds, matching the maximum that setDuration
     * sets.
     */
    private void updateProgress() {
        if (this.playbackState == null) {
            return;
        }
        long currentPosition = playbackState.getPosition();
        if (playbackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
            //需要计算上次的时间从而计算应该播放的位置
            long timeDiff = SystemClock.elapsedRealtime() - playbackState.getLastPositionUpdateTime();
            // The elapsed time is cast to int before multiplying, so the estimate relies on
            // updates arriving far more often than the int range allows.
            currentPosition = (long) (currentPosition + (int) timeDiff * playbackState.getPlaybackSpeed());
        }

        progressBar.setProgress((int) currentPosition);
    }

    @Override
    public void reloadBooById(String bookId) {
    }

    @Override
    public String getPageName() {
        return "音频全屏播放";
    }

    @Override
    public String getWkAnswerPageCode() {
        // The same code is passed as the page argument of AnswerTracker.trackClick when play is
        // pressed.
        return "zlr34";
    }

    /**
     * Back goes through the shelf check, so it can open the add-to-shelf dialog instead of closing
     * the screen.
     */
    @Override
    public void onBackPressed() {
        shelfCheck();
    }

    /**
     * overridePendingTransition is called right after finish so that the fade animations replace
     * the default exit transition.
     */
    private void finishWithTransition() {
        finish();
        overridePendingTransition(R.anim.gs_fade_in, R.anim.gs_fade_out);
    }

    /**
     * Unsubscribing drops the pending response, so loadCommentAvatars is not run for an older
     * request or after destroy.
     */
    private void cancelCommentRequest() {
        if (commentSubscription != null && !commentSubscription.isUnsubscribed()) {
            commentSubscription.unsubscribe();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_player_book_fullscreen);
        chapterId = getIntent().getStringExtra("INTENT_KEY_CHAPTERID");
        currentBookId = getIntent().getStringExtra("INTENT_KEY_BOOKID");
        bookName = getIntent().getStringExtra("INTENT_KEY_BOOKNAME");
        // Saved state takes priority over the intent extras, so a recreated activity reopens the
        // book and chapter it last showed.
        if (savedInstanceState != null) {
            currentBookId = savedInstanceState.getString("INTENT_KEY_BOOKID");
            chapterId = savedInstanceState.getString("INTENT_KEY_CHAPTERID");
            bookName = savedInstanceState.getString("INTENT_KEY_BOOKNAME");
        }

        // A book that is not stored closes the screen. The id and name are taken from the stored
        // book rather than from the extras.
        book = Book.findByBookId(currentBookId);
        if (book == null) {
            finish();
            return;
        }
        currentBookId = book.getBookId();
        bookName = book.name();
        getIntent().getIntExtra("KEY_SCREEN_FROM", -1);
        setupToolbar();
        // Views must be bound before loadCover, adjustLayoutSizes and the timer run, because each
        // of them writes to views.
        bindViews();
        loadCover();
        setupListeners();
        adjustLayoutSizes();
        // Invalidating the menu makes onPrepareOptionsMenu choose between the two menu resources.
        updateDownloadButton();
        restoreTimer();
        getCommentList(currentBookId);

        // The provider's position of this chapter replaces the index taken from the track number
        // in loadCover. A result of 0 or below leaves that earlier value in place.
        String mediaId = AudioIdUtils.buildMediaId(chapterId, currentBookId);
        int index = MusicProvider.getInstance().indexOfMetadata(mediaId);
        if (index > 0) {
            trackIndex = index;
        }
        // The toolbar view is passed to the status-bar helper only on KitKat and later; older
        // versions pass null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarUtils.setTransparentStatusBarWithAlpha(this, 0, findViewById(R.id.toolbar));
        } else {
            StatusBarUtils.setTransparentStatusBarWithAlpha(this, 0, null);
        }
    }

    /**
     * Builds the add-to-shelf dialog once. showExitDialog then reuses it, and the button fields
     * stay bound to this one layout.
     */
    private void createExitDialog() {
        exitDialog = new Dialog(this, R.style.ShareDialogStyle);
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tool_exit_dialog, null);
        dialogHintView = layout.findViewById(R.id.alphaBackground);
        leaveButton = (Button) layout.findViewById(R.id.btnLeave);
        addToShelfButton = (Button) layout.findViewById(R.id.btnAddToShelf);
        leaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exitDialog != null) {
                    exitDialog.dismiss();
                    finishWithTransition();
                }
            }
        });
        // Dismisses the dialog, inserts a shelf row for the current user and book with both
        // timestamps in whole seconds (for example, 5500 ms gives 5), posts event 11 on the app
        // bus and closes the screen.
        addToShelfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exitDialog != null) {
                    exitDialog.dismiss();
                }
                long userId = LongParseUtils.parseLong(UserSessionUtils.getUserId());
                BookShelf2 shelf = BookShelf2.create(userId, book.getBookId(), 0L, System.currentTimeMillis() / 1000,
                        System.currentTimeMillis() / 1000, 2L);
                BookShelf2.insert(shelf);
                AppEventBus.getInstance().post(11, "");
                finishWithTransition();
            }
        });

        // A minimum width larger than any screen makes the inflated content stretch to the full
        // width the dialog window allows.
        layout.setMinimumWidth(10000);

        // 获取当前对话框的窗口对象
        Window window = exitDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // 设置X轴偏移
        layoutParams.x = 0;
        // 设置Y轴偏移
        layoutParams.y = -1000;
        // Bottom gravity anchors the dialog to the lower edge. The attributes only take effect
        // once onWindowAttributesChanged receives them.
        layoutParams.gravity = Gravity.BOTTOM;
        // 允许设置的窗口位置生效
        exitDialog.onWindowAttributesChanged(layoutParams);
        // Touching outside only dismisses the dialog; the screen stays open in that case.
        exitDialog.setCanceledOnTouchOutside(true);
        exitDialog.setContentView(layout);

    }

    /**
     * An empty shelf query for this book and the current user shows the dialog. Any existing row
     * closes the screen directly.
     */
    public void shelfCheck() {
        if (BookShelf2.findByBookAndUser(currentBookId, UserSessionUtils.getUserId()).isEmpty()) {
            showExitDialog();//弹书架
        } else {
            finishWithTransition();
        }

    }

    private void showExitDialog() {
        if (exitDialog == null) {
            createExitDialog();
        }
        // The night-mode overlay is set again on every show, because the reading setting can
        // change between two shows of the reused dialog.
        if (!exitDialog.isShowing()) {
            //解决夜间模式
            if (dialogHintView != null) {
                if (ReadSettings.getInstance().isNightMode()) {
                    dialogHintView.setVisibility(View.VISIBLE);
                } else {
                    dialogHintView.setVisibility(View.GONE);
                }
            }
            exitDialog.show();
        }
    }


    private void setupToolbar() {
        Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
        tb.setNavigationIcon(R.drawable.icon_arrow_back_normal);
        setSupportActionBar(tb);
        // The toolbar's back arrow follows the same shelf check as the hardware back button.
        tb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shelfCheck();
            }
        });
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }
    }

    private void bindViews() {
        backgroundView = findViewById(R.id.layout_player_background);
        controlPanel = findViewById(R.id.linear_player_control);
        titleText = (TextView) findViewById(R.id.txt_player_chapter_title);
        artistView = (TextView) findViewById(R.id.txt_player_chapter_authorinfo);
        loadingView = findViewById(R.id.layout_loading);
        albumText = (TextView) findViewById(R.id.txt_player_bookname);
        hintText = (TextView) findViewById(R.id.listen_tip_txt);
        avatarViews = new ImageView[3];
        avatarViews[0] = (ImageView) findViewById(R.id.imgAvatar1);
        avatarViews[1] = (ImageView) findViewById(R.id.imgAvatar2);
        avatarViews[2] = (ImageView) findViewById(R.id.imgAvatar3);
        coverView = (ImageView) findViewById(R.id.img_player_fullscreen_cover);
        prevButton = (ImageView) controlPanel.findViewById(R.id.img_player_previous);
        // Previous, next and play start disabled, and only the first state passed to
        // updatePlaybackState enables them, so no command is sent before the session reports.
        prevButton.setEnabled(false);
        nextButton = (ImageView) controlPanel.findViewById(R.id.img_player_next);
        nextButton.setEnabled(false);
        playPauseButton = (ImageView) controlPanel.findViewById(R.id.img_player_play);
        playPauseButton.setEnabled(false);
        progressBar = (PlayerSeekBar) controlPanel.findViewById(R.id.view_seekbar_player);
        elapsedText = (TextView) controlPanel.findViewById(R.id.player_position_text);
        durationText = (TextView) controlPanel.findViewById(R.id.player_max_position_text);
        // All five views share clickListener, which branches on the view id.
        findViewById(R.id.fragment_container).setOnClickListener(clickListener);
        findViewById(R.id.chapter_button).setOnClickListener(clickListener);
        findViewById(R.id.view_timer_btn).setOnClickListener(clickListener);
        findViewById(R.id.ll_audipchapter).setOnClickListener(clickListener);
        findViewById(R.id.ll_audiopopular).setOnClickListener(clickListener);
    }

    /**
     * The hint is right-aligned with the recommendation text when avatars exist, and left-aligned
     * with the empty text otherwise. Only the first count slots are made visible and loaded as
     * circles; the rest keep their layout visibility. More than three URLs would overrun
     * avatarViews, which is why callers cap the count.
     */
    private void showAvatars(String... avatarUrls) {
        int count = avatarUrls.length;
        if (count > 0) {
            hintText.setGravity(Gravity.RIGHT);
            hintText.setText(getResources().getString(R.string.audio_icon_listen_post));
        } else {
            hintText.setGravity(Gravity.LEFT);
            hintText.setText(getResources().getString(R.string.audio_icon_listen_no_post));
        }
        for (int i = 0; i < count; i++) {
            avatarViews[i].setVisibility(View.VISIBLE);
            Glide.with(this).load(avatarUrls[i]).transform(new CircleCropTransform(this)).into(avatarViews[i]);
        }
    }

    /**
     * Takes the avatars of at most the first three comments. For example, five comments show three
     * avatars, and an empty list shows the no-comment hint with no avatars.
     */
    private void loadCommentAvatars(List<CommentListResponse> beanList) {
        int reviewCount = beanList.size();
        if (reviewCount > 3) {
            reviewCount = 3;
        }
        String[] avatarUrls = new String[reviewCount];
        for (int i = 0; i < reviewCount; i++) {
            avatarUrls[i] = beanList.get(i).getUser().getAvatarUrl();
        }
        showAvatars(avatarUrls);
    }

    /**
     * Shows the book name at once, then replays any metadata the provider has cached for this
     * chapter so the title and duration appear before the session connects. The cover URL is
     * loaded twice: circle-cropped with full disk caching into the cover view, and blurred as the
     * page background.
     */
    private void loadCover() {
        albumText.setText(bookName);
        MediaMetadataCompat metadata = MusicProvider.getInstance().getMetadata(AudioIdUtils.buildMediaId(chapterId, currentBookId));
        if (metadata != null) {
            onTrackMetadataChanged(metadata);
        }
        String url = book.getCoverUrl();
        Glide.with(this).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).
                transform(new CircleCropTransform(this)).into(coverView);
        Glide.with(this)
                .load(url)
                .bitmapTransform(new BlurTransformation(this, 100))
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        // View.setBackground exists only from Jelly Bean, so older devices keep
                        // the layout's background.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            backgroundView.setBackground(resource);
                        }
                    }
                });
    }


    /**
     * The three square sizes are computed once and cached under AppConfig keys 3, 4 and 5; a key 3
     * value of 0 or below means they have not been computed yet. For example, a 1080 px wide
     * display gives an outer size of 756, an inner size of 756 minus the padding dimension, and a
     * cover size of 540.
     */
    private void adjustLayoutSizes() {
        int screenHeight = 0;
        int diskCachePadding = 0;
        int btnSize = 0;
        AppConfig appConfig = AppConfig.getInstance();
        screenHeight = appConfig.getInt(3);
        if (screenHeight <= 0) {
            screenHeight = appConfig.getDisplayMetrics().widthPixels * 7 / 10;
            appConfig.putInt(3, screenHeight);
            diskCachePadding = screenHeight - App.getInstance().getResources().getDimensionPixelSize(R.dimen.use_dimen_audio_img_xiaopadding);
            appConfig.putInt(4, diskCachePadding);
            btnSize = appConfig.getDisplayMetrics().widthPixels / 2;
            appConfig.putInt(5, btnSize);
        } else {
            diskCachePadding = appConfig.getInt(4);
            btnSize = appConfig.getInt(5);
        }

        // Each of the three views gets equal width and height, so the outer ring, inner ring and
        // rotating cover stay square at any screen width.
        View cover = findViewById(R.id.cover_diskcache);
        ViewGroup.LayoutParams coverLayoutParams = cover.getLayoutParams();
        coverLayoutParams.height = screenHeight;
        coverLayoutParams.width = screenHeight;
        cover.setLayoutParams(coverLayoutParams);

        View innsifView = findViewById(R.id.cover_diskcachein);
        ViewGroup.LayoutParams coverinLayoutParams = innsifView.getLayoutParams();
        coverinLayoutParams.height = diskCachePadding;
        coverinLayoutParams.width = diskCachePadding;
        innsifView.setLayoutParams(coverinLayoutParams);

        ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();
        layoutParams.height = btnSize;
        layoutParams.width = btnSize;
        coverView.setLayoutParams(layoutParams);

    }

    private void setupListeners() {
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is in milliseconds, while formatElapsedTime takes seconds: 65000
                // becomes "01:05". The label changes for ticks and drags alike.
                elapsedText.setText(DateUtils.formatElapsedTime(progress / 1000));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the ticks while dragging so updateProgress does not pull the thumb back.
                // They restart when a later playing state reaches updatePlaybackState.
                cancelProgressTask();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                MediaControllerCompat controllerCompat = MediaControllerCompat.getMediaController(
                        AudioBookFullScreenPlayerActivity.this);
                if (controllerCompat != null) {
                    MediaControllerCompat.TransportControls controls = controllerCompat.getTransportControls();
                    // Playing the current chapter's media id first means a seek also works from a
                    // stopped state. The seek then goes to the dragged position in milliseconds.
                    controls.playFromMediaId(AudioIdUtils.buildMediaId(chapterId, currentBookId), null);
                    controls.seekTo(seekBar.getProgress());
                }

            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipTrack(true);
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipTrack(false);
            }
        });

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the state from the controller rather than from the playbackState field. If
                // the controller has no state, the tap does nothing.
                PlaybackStateCompat stateCompat = MediaControllerCompat.getMediaController(
                        AudioBookFullScreenPlayerActivity.this).getPlaybackState();
                if (stateCompat != null) {
                    MediaControllerCompat.TransportControls controls = MediaControllerCompat.getMediaController(
                            AudioBookFullScreenPlayerActivity.this).getTransportControls();
                    int state = stateCompat.getState();
                    switch (state) {
                        // None, stopped and paused all start playback: the tap is logged with the
                        // book and chapter ids as a JSON extra, a click is tracked, and action
                        // code 7 is sent for the current media id.
                        case PlaybackStateCompat.STATE_NONE:
                        case PlaybackStateCompat.STATE_STOPPED:
                        case PlaybackStateCompat.STATE_PAUSED:
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("bookId", currentBookId);
                                jsonObject.put("chapterId", chapterId);
                            } catch (JSONException e) {
                                // A failure to build the JSON extra is only printed; the event is
                                // still logged with whatever the object holds.
                                e.printStackTrace();
                            }
                            EventLogger.getInstance().logCustomEvent(App.getZLAnswerDevice(), "info", "user", "play",
                                    "native", "/audio_player", "play_button", UserSessionUtils.getUserId(),
                                    NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()), DeviceUtils.getClientIp(),
                                    App.getZlAnswerAppInfo(), jsonObject.toString());
                            pageInfoExtMap.put("prepagecode", AnswerTracker.sLastPage);
                            pageInfoExtMap.put("itemcode", "zlr340101");
                            pageInfoExtMap.put("poscode", "zlr3401");
                            pageInfoExtMap.put("ext", jsonObject.toString());
                            AnswerTracker.trackClick(getWkAnswerPageCode(), pageInfoExtMap);
                            handleAudioAction(AudioIdUtils.buildMediaId(chapterId, currentBookId), 7);
                            cancelProgressTask();
                            break;
                        case PlaybackStateCompat.STATE_PLAYING:
                            // Playing re-enables the seek bar and then falls through, so playing
                            // and every unlisted state pause the session and update the icon and
                            // cover at once, without waiting for the state callback.
                            progressBar.setEnabled(true);
                            // fall through
                        default:
                            controls.pause();
                            cancelProgressTask();
                            playPauseButton.setImageResource(R.drawable.icon_player_play);
                            stopCoverRotation();
                            break;
                    }
                }
            }
        });
    }

    private void showTimerDialog() {
        // Does nothing while resumed is false. Any dialog already shown under the tag is dismissed
        // first, so only one instance exists.
        if (!resumed) return;
        PlayerTimerDialog playerTimerDialog = (PlayerTimerDialog) getSupportFragmentManager().findFragmentByTag("dialog_playtimer");
        if (playerTimerDialog != null) {
            playerTimerDialog.dismiss();
        }
        playerTimerDialog = new PlayerTimerDialog();
        playerTimerDialog.show(getSupportFragmentManager(), "dialog_playtimer");
        AppConfig appConfig = AppConfig.getInstance();
        int value = appConfig.getInt(6);
        // With a stored timer length, a positive timerMinutes restarts the ticker that feeds the
        // dialog; otherwise the dialog receives "0:00" with -1.
        if (value > 0) {
            if (timerMinutes > 0) {
                startTimerTask();
            } else {
                playerTimerDialog.showTimer("0:00", -1);
            }
        }
    }

    private void startTimerTask() {
        // Cancelling first keeps a single repeating timer tick. The first tick comes after 100 ms,
        // then one every second, each posted to the main thread.
        cancelTimerTask();
        if (!scheduler.isShutdown()) {
            timerTask = scheduler.scheduleAtFixedRate(
                    new Runnable() {
                        @Override
                        public void run() {
                            handler.post(timerUpdater);
                        }
                    }, 100, 1000, TimeUnit.MILLISECONDS);
        }
    }

    private void cancelTimerTask() {
        if (timerTask != null) {
            TextView timeTextView = (TextView) findViewById(R.id.timer_text);
            // Clears the countdown label whenever a running timer is cancelled. cancel(false) does
            // not interrupt a tick that is already running.
            timeTextView.setText(" ");
            timerTask.cancel(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_audio_main_full, menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared and rebuilt on every invalidation, choosing one of the two resources
        // by whether DownloadManager2 is active.
        menu.clear();
        if (DownloadManager2.getInstance(getApplicationContext()).isActive()) {
            getMenuInflater().inflate(R.menu.menu_audio_main_full, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_live_main_full, menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The saved-state keys match the intent extra names, so onCreate reads both sources with
        // the same keys.
        outState.putString("INTENT_KEY_BOOKID", currentBookId);
        outState.putString("INTENT_KEY_CHAPTERID", chapterId);
        outState.putString("INTENT_KEY_BOOKNAME", bookName);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_share) {
            showShareDialog();
        } else if (id == android.R.id.home) {
            // The home item finishes directly, without the shelf check or the fade transition.
            finish();
        } else if (id == R.id.action_downloads) {
            IntentHelper.startDownloadList(AudioBookFullScreenPlayerActivity.this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Tasks are cancelled before the scheduler is shut down. After shutdown, any later start
        // call sees isShutdown and schedules nothing.
        cancelCommentRequest();
        cancelProgressTask();
        cancelTimerTask();
        if (!scheduler.isShutdown()) {
            scheduler.shutdown();
        }
        super.onDestroy();
    }

    public void updateDownloadButton() {
        supportInvalidateOptionsMenu();
    }

    /**
     * Shows the loading view and sets the skip buttons from trackIndex and the provider's chapter
     * count. For example, 5 chapters with trackIndex 4 disables next, and trackIndex 0 disables
     * previous. Cached metadata for the new chapter is then replayed, which can recompute
     * trackIndex from its track number.
     */
    private void refreshNavButtons() {
        loadingView.setVisibility(View.VISIBLE);
        int size = MusicProvider.getInstance().getBookSize(currentBookId);
        if ((trackIndex + 1) >= size) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
        if ((trackIndex - 1) < 0) {
            prevButton.setEnabled(false);
        } else {
            prevButton.setEnabled(true);
        }

        String mediaid = AudioIdUtils.buildMediaId(chapterId, currentBookId);
        MediaMetadataCompat metadataCompat = MusicProvider.getInstance().getMetadata(mediaid);
        if (metadataCompat != null) {
            onTrackMetadataChanged(metadataCompat);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        getIntent().getIntExtra("KEY_SCREEN_FROM", -1);
        // Extras are handled only once the browser is connected, since the queue and session must
        // be ready. Both extras must be present, because bookId and chapterId are dereferenced.
        if (mediaBrowser != null && mediaBrowser.isConnected()) {
            String chapterId = getIntent().getStringExtra("INTENT_KEY_CHAPTERID");
            String bookId = getIntent().getStringExtra("INTENT_KEY_BOOKID");
            if (!bookId.equals(currentBookId)) {
                currentBookId = bookId;
                this.chapterId = chapterId;
                // A new book is read from the database and must have at least one row; an empty
                // result throws on get(0). ensureMediaQueue then loads it into the provider.
                book = Book.queryByBookId(bookId).get(0);
                bookName = book.name();
                ensureMediaQueue();
            } else if (!chapterId.equals(this.chapterId)) {
                this.chapterId = chapterId;
                String mediaId = AudioIdUtils.buildMediaId(this.chapterId, currentBookId);
                int index = MusicProvider.getInstance().indexOfMetadata(mediaId);
                // For the same book with a new chapter, trackIndex moves only when the provider
                // finds the id. When neither the book nor the chapter changed, nothing happens.
                if (index >= 0) {
                    trackIndex = index;
                }
                refreshNavButtons();
            }
        }
    }

    private void ensureMediaQueue() {
        // The book is reloaded into the provider only when the provider has no current book, an
        // empty id, or a different book, so reconnecting to the same book keeps its queue.
        if (MusicProvider.getInstance().getCurrentBookId() == null ||
                MusicProvider.getInstance().getCurrentBookId().length() == 0 ||
                (!this.currentBookId.equals(MusicProvider.getInstance().getCurrentBookId()))) {
            MusicProvider.getInstance().loadCurrentBook(book);
        }
        AudioIdUtils.buildMediaId(chapterId, currentBookId);
        refreshNavButtons();
    }

    /*------  start of ChapterListFragment --------*/
    @Override
    public void onListFragmentInteraction(MediaBrowserCompat.MediaItem item) {
        // The chosen item's media id is sent with action code 3.
        handleAudioAction(item.getMediaId(), 3);//切换播放
    }

    @Override
    public void onListHeadPlayClick(String bookId) { }

    @Override
    public void onListBtnClick(MediaBrowserCompat.MediaItem item) {
        String mediaId = item.getMediaId();
        String bookId;
        // The first segment of the split media id is the book id, which selects the provider's
        // status map for that book. The map must hold a status for this id.
        String[] segs = AudioIdUtils.splitMediaId(mediaId);
        bookId = segs[0];
        AudioStatus audioStatus = (AudioStatus) MusicProvider.getInstance().getStatusMap(bookId).get(mediaId);
        // Pay status 1 or 2 sends action 14 when the download status is 2, opens notice 9 when it
        // is 0, and does nothing for other download statuses.
        if (audioStatus.payStatus == 1
                || audioStatus.payStatus == 2) {

            if (audioStatus.downStatus == 2) {
                handleAudioAction(mediaId, 14);
            } else if (audioStatus.downStatus == 0) {
                launchAudioNotice(mediaId, 9);
            }
        } else if (audioStatus.payStatus == 0) {
            // Pay status 0 requests the chapter source by its one-based track number. A track
            // number of 0 or below sends nothing.
            int uint = NumberUtils.toInt(MusicProvider.getInstance().getMetadata(mediaId).getLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER));
            if (uint > 0) {
                downloadChapterSource(2, bookId, String.valueOf(uint));
            }
        }
    }

    /*------  end of ChapterListFragment --------*/


    public void getCommentList(String bookId) {
        // Cancelling first ensures that only the latest request can fill the avatars. Errors go to
        // ReaderSubscriber's handling, and a null list changes nothing.
        cancelCommentRequest();
        HashMap<String, Object> map = new HashMap<>();
        map.put("bookId", bookId);
        commentSubscription = ApiServiceManager.getInstance()
                .getBookCommentList(map)
                .subscribe(new ReaderSubscriber<List<CommentListResponse>>() {
                    @Override
                    public void onError(RestError error) {
                        super.onError(error);
                    }

                    @Override
                    public void onNext(List<CommentListResponse> beanList) {
                        super.onNext(beanList);
                        if (beanList != null) {
                            loadCommentAvatars(beanList);
                        }
                    }
                });
    }

    private void showChapterList() {
        // The container is looked up on the first show and kept, and hideChapterList relies on
        // that. Since toggleChapterList always shows first, the field is set before any hide.
        if (chapterEntryView == null) {
            chapterEntryView = findViewById(R.id.fragment_container);
        }
        chapterEntryView.setVisibility(View.VISIBLE);
        AudioBookChapterFragment audioBookChapterFragment = getChapterFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        String mediaId = AudioIdUtils.buildMediaId(chapterId, currentBookId);
        // The first show creates the fragment for the current book and chapter and puts it into
        // the container; later shows only unhide it. Both paths refresh the chapters and select
        // the current media id before the commit.
        if (audioBookChapterFragment == null) {
            audioBookChapterFragment = AudioBookChapterFragment.newInstance(currentBookId, 0, mediaId);
            transaction.replace(R.id.container, audioBookChapterFragment, "audio_chapter_fragmet");
        } else {
            transaction.show(audioBookChapterFragment);
        }
        audioBookChapterFragment.refreshChapters();
        audioBookChapterFragment.selectChapter(mediaId);
        transaction.setCustomAnimations(R.anim.gs_up_in, R.anim.gs_up_out, R.anim.gs_up_out, R.anim.gs_alpha);
        transaction.commit();
    }

    private void hideChapterList() {
        AudioBookChapterFragment audioBookChapterFragment = getChapterFragment();
        // The fragment is hidden only if it exists and is visible, but the container is hidden in
        // every case.
        if (audioBookChapterFragment != null && audioBookChapterFragment.isVisible()) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().hide(audioBookChapterFragment)
                    .setCustomAnimations(R.anim.gs_up_out, R.anim.gs_up_in, R.anim.gs_up_out, R.anim.gs_alpha)
                    .commit();
        }
        chapterEntryView.setVisibility(View.GONE);
    }

    /**
     * Flipped after every toggle, so it assumes each show or hide took effect.
     */
    boolean chapterListShown;

    private void toggleChapterList() {
        // Does nothing while resumed is false, so no fragment transaction is committed while the
        // activity is not resumed.
        if (!resumed) {
            return;
        }
        if (chapterListShown) {
            hideChapterList();
        } else {
            showChapterList();
        }
        chapterListShown = !chapterListShown;
    }

    @Override
    protected void onSessionConnected() {
        // On connect, the order is: make sure the provider holds this book, apply the session's
        // state and metadata, set the position once, then start ticks if the state is playing or
        // buffering.
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(this);
        ensureMediaQueue();
        PlaybackStateCompat state = controller.getPlaybackState();
        updatePlaybackState(state);
        MediaMetadataCompat metadata = controller.getMetadata();
        if (metadata != null) {
            this.updateMediaInfo(metadata);
            long duration = metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
            setDuration(duration);
        }

        updateProgress();
        if (state != null && (state.getState() == PlaybackStateCompat.STATE_PLAYING ||
                state.getState() == PlaybackStateCompat.STATE_BUFFERING)) {
            startProgressTask();
        }
        AudioBookChapterFragment fragment = getChapterFragment();
        // The chapter fragment subscribes to media only when it is visible and the activity is
        // resumed.
        if (fragment != null && fragment.isVisible() && resumed) {
            fragment.subscribeMedia();
        }
    }

    private void startProgressTask() {
        // Cancelling first keeps one progress ticker. Ticks start after 100 ms and repeat every
        // second, each posting progressUpdater to the main thread.
        cancelProgressTask();
        if (!scheduler.isShutdown()) {
            progressTask = scheduler.scheduleAtFixedRate(
                    new Runnable() {
                        @Override
                        public void run() {
                            handler.post(progressUpdater);
                        }
                    }, 100, 1000, TimeUnit.MILLISECONDS);
        }
    }

    private void startCoverRotation() {
        // The rotation is loaded once and reused. The linear interpolator keeps the spin at a
        // constant speed.
        if (this.coverRotation == null) {
            coverView.clearAnimation();
            coverRotation = AnimationUtils.loadAnimation(this, R.anim.player_cover_rotate);
            LinearInterpolator lin = new LinearInterpolator();
            coverRotation.setInterpolator(lin);
        }
        coverView.startAnimation(coverRotation);
    }

    private void stopCoverRotation() {
        // Clearing the animation resets the cover to its unrotated position.
        Animation animation = coverView.getAnimation();
        if (animation != null) {
            coverView.clearAnimation();
        }
    }

    private void cancelProgressTask() {
        if (progressTask != null) {
            progressTask.cancel(false);
        }

    }

    // Convenience method for setting the track duration.
    private void setDuration(long duration) {
        if (duration < 0) return;
        progressBar.setMax((int) duration);
        durationText.setText(DateUtils.formatElapsedTime((int) duration / 1000));
    }

    private Animation coverRotation;

    /**
     * Takes the position from the provider's index of the current media id rather than from
     * trackIndex, and returns at either end. For example, with 10 chapters at index 8, next moves
     * to 9 and disables next because 10 >= 10. The new chapter is sent with action code 5 for next
     * and 4 for previous.
     */
    private void skipTrack(boolean skipNext) {
        String centralMediaId = AudioIdUtils.buildMediaId(chapterId, currentBookId);
        int count = MusicProvider.getInstance().getBookSize(currentBookId);
        int centralIndex = MusicProvider.getInstance().indexOfMetadata(centralMediaId);
        if (skipNext) {
            centralIndex += 1;
            if (centralIndex >= count) {
                return;
            }
            nextButton.setEnabled((centralIndex + 1) >= count ? false : true);
        } else {
            centralIndex -= 1;
            if (centralIndex < 0) {
                return;
            }
            prevButton.setEnabled((centralIndex - 1) <= 0 ? false : true);
        }
        // The media id of the chapter at the new position is combined with the book id again
        // before it is handed to handleAudioAction.
        MediaMetadataCompat metadata = MusicProvider.getInstance().getMetadataAt(centralIndex, currentBookId);
        if (metadata != null) {
            handleAudioAction(AudioIdUtils.buildMediaId(metadata.getDescription().getMediaId(), currentBookId),
                    skipNext ? 5 : 4);
        }
    }

    private void updateTimerCountdown() {

        // Remaining time is the length in milliseconds minus the time elapsed since the start. For
        // example, 30 minutes started 10 minutes ago leaves 1200000 ms.
        long current = SystemClock.elapsedRealtime();
        long expired = current - timerStartTime;
        long mills = timerMinutes * 60 * 1000;
        long rest = mills - expired;
        if (rest <= 0) {
            //时间到
            cancelTimerTask();
            //时间到了通知MusicService暂停
            Intent intent = new Intent(AudioBookFullScreenPlayerActivity.this, MusicService.class);
            intent.setAction("com.dorrezo.reader.audio.ACTION_CMD");
            intent.putExtra("CMD_NAME", "CMD_PAUSE");
            // On expiry the ticker stops, a pause command is sent to MusicService, and the
            // remaining time is clamped to 0 for display.
            DeviceUtils.startServiceSafely(App.getInstance().getApplicationContext(), intent);
            rest = 0;
        }
        String timeCountDownStr = TimeFormatUtils.formatDuration(rest);
        TextView timeTextView = (TextView) findViewById(R.id.timer_text);
        timeTextView.setText(timeCountDownStr);
        PlayerTimerDialog playerTimerDialog = (PlayerTimerDialog) getSupportFragmentManager().findFragmentByTag("dialog_playtimer");
        if (playerTimerDialog != null && playerTimerDialog.isVisible()) {
            int value = AppConfig.getInstance().getInt(6);
            // An open timer dialog receives the same text, with -1 once the timer has run out and
            // the stored minutes otherwise.
            playerTimerDialog.showTimer(timeCountDownStr, rest <= 0 ? -1 : value);
        }
    }

    @Override
    public void taskTimeChanged(int mins) {
        // The start time is taken from elapsedRealtime and stored with the minutes, so
        // restoreTimer can compute the same end time later.
        timerStartTime = SystemClock.elapsedRealtime();
        AppConfig appConfig = AppConfig.getInstance();
        appConfig.putInt(6, mins);
        appConfig.putLong(7, timerStartTime);

        timerMinutes = mins;
        // Negative minutes cancel the ticker; 0 or more start it. A value of 0 runs out on the
        // first tick and sends the pause command.
        if (timerMinutes < 0) {
            cancelTimerTask();
        } else {
            startTimerTask();
        }
        Intent intent = new Intent(AudioBookFullScreenPlayerActivity.this, MusicService.class);
        intent.setAction("com.dorrezo.reader.audio.TIME_CONTROL");
        // The service is told whether a timer is active (minutes above 0) and for how many
        // minutes.
        intent.putExtra("TIME_CONTROL_KEY_STATUS", mins > 0);
        intent.putExtra("TIME_CONTROL_KEY_TYPE_MINUTE", mins);
        DeviceUtils.startServiceSafely(App.getInstance().getApplicationContext(), intent);
    }

    private void restoreTimer() {
        AppConfig appConfig = AppConfig.getInstance();
        int value = appConfig.getInt(6);
        if (value > 0) {
            long start = appConfig.getLong(7);
            // The countdown resumes only while the stored end time (minutes × 60000 + start) is
            // still ahead. For example, 15 minutes from a start of 100000 end at 1000000, so it
            // resumes at 400000.
            if (value * 60 * 1000 + start > SystemClock.elapsedRealtime()) {//还没有过期
                timerMinutes = value;
                timerStartTime = start;
                //恢复倒计时
                startTimerTask();
            }
        }
    }

    /**
     * Matches the stopped branch of updatePlaybackState, but also shows the control panel and
     * enables the play button.
     */
    @Override
    public void updateStatusStop() {
        loadingView.setVisibility(View.GONE);
        controlPanel.setVisibility(View.VISIBLE);
        playPauseButton.setEnabled(true);
        playPauseButton.setImageResource(R.drawable.icon_player_play);
        cancelProgressTask();
        stopCoverRotation();
    }
}
