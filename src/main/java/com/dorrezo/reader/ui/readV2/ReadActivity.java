/*
 * Hosts the paged book reader. It turns a book id into a Book row, fetching book detail and a
 * zipped chapter catalogue when no row is stored. It opens the saved ReadLog position through the
 * PageRenderer that ReaderView supplies. Chapter moves go through ChapterCache: a cached file that
 * passes the md5 check opens at once, otherwise the presenter downloads a window of chapters and
 * its callbacks open the page only when the first returned index equals preReadingChapterIndex.
 * Around this sit keyword search driven by searchHandler messages, speech playback that swaps
 * ReaderView for SpeechSurfaceView, menus, comments, sharing, purchase dialogs and reading-time
 * statistics, with onResume restarting the time counters and onPause flushing them.
 */
package com.dorrezo.reader.ui.readV2;

import com.dorrezo.reader.R;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.dorrezo.m.thirdloginshare.AuthListener;
import com.dorrezo.m.thirdloginshare.OneKeyLogin;
import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.api.response.BaseResponse;
import com.dorrezo.reader.api.response.BookDetailResponse;
import com.dorrezo.reader.api.response.ChapterResponse;
import com.dorrezo.reader.api.response.CommentListResponse;
import com.dorrezo.reader.api.response.DownloadFileResponse;
import com.dorrezo.reader.api.response.OrderInfoResponse;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.cache.AppConfig;
import com.dorrezo.reader.cache.ReaderInfoCache;
import com.dorrezo.reader.comment.CommentCallback;
import com.dorrezo.reader.comment.CommentPanel;
import com.dorrezo.reader.comment.CommentPanelImpl;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.db.BookShelf2;
import com.dorrezo.reader.db.Guardian;
import com.dorrezo.reader.db.ReadLog;
import com.dorrezo.reader.db.ReadMark;
import com.dorrezo.reader.db.ReadTime;
import com.dorrezo.reader.db.UserTable;
import com.dorrezo.reader.db.entity.BookModel;
import com.dorrezo.reader.event.BookShelfRefreshEvent;
import com.dorrezo.reader.event.EventBus;
import com.dorrezo.reader.event.NightModeChangedEvent;
import com.dorrezo.reader.event.PositionHolder;
import com.dorrezo.reader.event.TypedText;
import com.dorrezo.reader.event.UserInfoRefreshEvent;
import com.dorrezo.reader.rx.ReaderSubscriber;
import com.dorrezo.reader.service.DownApkService;
import com.dorrezo.reader.service.ReadStyleConfig;
import com.dorrezo.reader.service.separate.ChapterContent;
import com.dorrezo.reader.share.ShareAction;
import com.dorrezo.reader.share.ShareHelper;
import com.dorrezo.reader.share.SharePresenter;
import com.dorrezo.reader.share.ShareView;
import com.dorrezo.reader.speech.view.SpeechListener;
import com.dorrezo.reader.speech.view.SpeechSurfaceView;
import com.dorrezo.reader.tts.TtsController;
import com.dorrezo.reader.tts.TtsError;
import com.dorrezo.reader.tts.TtsListener;
import com.dorrezo.reader.tts.TtsPlayer;
import com.dorrezo.reader.ui.catalog.CatalogAndMarkActivity;
import com.dorrezo.reader.ui.dialogFragment.ConfirmDialogFragment;
import com.dorrezo.reader.ui.dialogFragment.LoadingDialogFragment;
import com.dorrezo.reader.ui.dialogFragment.WebViewFragment;
import com.dorrezo.reader.ui.dialogFragment.XmlViewDialogFragment;
import com.dorrezo.reader.ui.home.MainActivity;
import com.dorrezo.reader.ui.login.v2.LoginRouter;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.ui.read.ChapterFeedBackActivity;
import com.dorrezo.reader.ui.read.ChapterLayout;
import com.dorrezo.reader.ui.read.dialog.ReadMenuPopup;
import com.dorrezo.reader.ui.read.dialog.ReaderDialogManager;
import com.dorrezo.reader.ui.read.dialog.ShareDialog;
import com.dorrezo.reader.ui.readV2.base.BaseReadActivity;
import com.dorrezo.reader.ui.readV2.dialog.SpeechDialog;
import com.dorrezo.reader.ui.readV2.page.PageItem;
import com.dorrezo.reader.ui.readV2.page.PageRenderer;
import com.dorrezo.reader.ui.readV2.search.ParaSearchBean;
import com.dorrezo.reader.ui.readV2.settings.ReadSettings;
import com.dorrezo.reader.ui.readV2.view.ReaderView;
import com.dorrezo.reader.ui.readV2.view.animation.AdPageAnimation;
import com.dorrezo.reader.ui.webstore.WebStoreNavigator;
import com.dorrezo.reader.utils.AdUtils;
import com.dorrezo.reader.utils.BrightnessUtils;
import com.dorrezo.reader.utils.ClipboardUtils;
import com.dorrezo.reader.utils.DanMuDialogFragment;
import com.dorrezo.reader.utils.DensityUtils2;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.GlideImageUtils;
import com.dorrezo.reader.utils.IntentHelper;
import com.dorrezo.reader.utils.KeyboardUtils;
import com.dorrezo.reader.utils.LogUtils;
import com.dorrezo.reader.utils.LongParseUtils;
import com.dorrezo.reader.utils.Md5Utils;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.NumberUtils;
import com.dorrezo.reader.utils.PrefsUtils;
import com.dorrezo.reader.utils.RomUtils;
import com.dorrezo.reader.utils.DensityUtils2;
import com.dorrezo.reader.utils.SpeechEngineUtils;
import com.dorrezo.reader.utils.StatusBarUtils;
import com.dorrezo.reader.utils.StoragePaths;
import com.dorrezo.reader.utils.SystemBarUtils;
import com.dorrezo.reader.utils.TimeUtils;
import com.dorrezo.reader.utils.ToastUtils;
import com.dorrezo.reader.utils.TokenUtils;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.utils.ZipUtils;
import com.dorrezo.reader.widget.DividerItemDecoration;
import com.dorrezo.reader.widget.SelectableView;

import app.analytics.EventLogger;
import app.answer.track.AnswerTracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;

/**
 * Acts as the presenter's BookEndPromotionView and as the listener for its dialogs, comment panel,
 * share flow, speech engine, page animation and text selection. createPresenter supplies a
 * ReadPresenter as the presenter.
 */
public class ReadActivity extends BaseReadActivity<BookEndPromotionPresenter> implements
        BookEndPromotionView, WebViewFragment.OrderCallback, LoadingDialogFragment.LoadingDialogInteractionListener,
        XmlViewDialogFragment.XmlViewDialogListener, ShareView, ConfirmDialogFragment.ConfirmDialogInteractionListener,
        CommentCallback, SpeechListener, TtsListener, SpeechDialog.SpeechListener,
        AdPageAnimation.AdLayoutListener, ReaderView.SelectionListener {

    //书籍ID
    public static final String BOOKID = "bookId";
    /**
     * Intent extra naming the launching page. closeActivity receives it together with the splash
     * marker whenever the activity has to close before reading starts.
     */
    public static final String FROM = "from";

    @BindView(R.id.btn_comment_post)
    ImageButton btnTotalBottomCommentPost;
    @BindView(R.id.btn_revert)
    ImageButton btnTotalBottomProgressTipRevert;
    @BindView(R.id.btnBuy)
    Button btnTotalTopBuy;
    @BindView(R.id.btnComment)
    ImageButton btnTotalTopComment;
    @BindView(R.id.btnMore)
    ImageButton btnTotalTopMore;
    @BindView(R.id.btnTTS)
    ImageButton btnTotalTopTTs;
    /**
     * Hidden together with rlExportMenu and flIconListener when AdUtils reports pure mode, in
     * initData.
     */
    @BindView(R.id.fl_add_shelf)
    View flAddShelf;
    @BindView(R.id.fl_icon_listener)
    View flIconListener;
    /**
     * Overlay shown while the READ_PHONE_STATE request from checkPhoneStatePermission is pending;
     * onRequestPermissionsResult hides it when the result carries permissionRequestCode.
     */
    @BindView(R.id.fl_permission_alert)
    FrameLayout fl_permission_alert;
    @BindView(R.id.readpage_top_back)
    ImageButton ibTotalTopBack;
    @BindView(R.id.iv_night_flag)
    ImageView ivTotalBottomNightFlag;
    /**
     * First-run guide. initData shows it while the read_guide preference is empty, and
     * dismissReadGuide stores a value so it stays hidden on later launches.
     */
    @BindView(R.id.ll_read_guide)
    FrameLayout llReadGuide;
    @BindView(R.id.ll_total_bottom)
    LinearLayout llTotalBottom;
    @BindView(R.id.llCatalogue)
    LinearLayout llTotalBottomCatalogue;
    @BindView(R.id.llFont)
    LinearLayout llTotalBottomFont;
    @BindView(R.id.llNight)
    LinearLayout llTotalBottomNight;
    //进度条拖动提示内容
    @BindView(R.id.llProgressTip)
    LinearLayout llTotalBottomProgressTip;
    @BindView(R.id.ll_publish_comment)
    LinearLayout llTotalBottomPublishComment;
    /**
     * Page-turning view. initData takes pageRenderer from its getPageLoader, and it is set GONE
     * while speech mode shows speechSurfaceView instead.
     */
    @BindView(R.id.reader_view)
    ReaderView readerView;
    @BindView(R.id.rl_export_menu)
    View rlExportMenu;
    /**
     * Chapter slider. Its max is the book's chapter total and its progress is the chapter index,
     * which counts from 1 against App.chapterResponseList, so progress 0 shows no index text.
     */
    @BindView(R.id.seekBar)
    SeekBar sbTotalBottomSeekBar;
    /**
     * Visible only in speech mode. It draws the renderer's current page bitmap with the speech
     * lines that loadSpeechLines gives it.
     */
    @BindView(R.id.speechSurfaceView)
    SpeechSurfaceView speechSurfaceView;
    /**
     * Top menu bar. Its visibility is the test hideMenusIfShown, onBackPressed, onKeyDown and
     * updateBookInfo use to decide whether the menus are open.
     */
    @BindView(R.id.total_top)
    AppBarLayout totalTop;
    /**
     * One button with two jobs, chosen by its label in onClick: "加入书架" (add to shelf) inserts the
     * shelf row, and "成为守护者" (become guardian) opens the guard order dialog.
     */
    @BindView(R.id.tv_add_book_shelf)
    TextView tvAddBookShelf;
    @BindView(R.id.tvNextChap)
    TextView tvTotalBottomNextChap;
    @BindView(R.id.tvNightText)
    TextView tvTotalBottomNightText;
    @BindView(R.id.tvPreChap)
    TextView tvTotalBottomPreChap;
    @BindView(R.id.tvChapIndex)
    TextView tvTotalBottomProgressTipChapIndex;
    @BindView(R.id.tvTitle)
    TextView tvTotalBottomProgressTipTitle;
    @BindView(R.id.tv_comment_num)
    TextView tvTotalTopCommentNum;

    /**
     * Ad containers found in initData. hideAdLayout and onPageAnimationEnd set them GONE.
     */
    RelativeLayout adLayoutTop, adLayoutBottom, adLayoutLeft, adLayoutRight;
    /**
     * Text entries inside the ad containers. A tap on any of the four opens openPrimeWebStore.
     */
    TextView adPrimeOne, adPrimeTwo, adPrimeThree, adPrimeFour;

    /**
     * bookId is required: initView and initPresenterAndReceiver close the activity when it is
     * empty. splashSource holds the isFromSplash extra, and when it is non-empty each exit path
     * starts MainActivity before finishing.
     */
    private String bookId, fromPage, splashSource;

    /**
     * Built lazily by createExitDialog the first time an exit is attempted for a book that is not
     * on the shelf.
     */
    private Dialog exitDialog;
    Button exitDialogLeaveButton, exitDialogAddShelfButton;
    View exitDialogAdLayout;

    /**
     * Current Book row. loadBookDetail, updateBookInfo, loadBookInfoAndChapterListSuccess and
     * onBookUpdated replace it, and most chapter checks read getTotalChapters from it.
     */
    Book book;
    PopupWindow thoughtPopup;
    RecyclerView thoughtList;
    TextView thoughtPostView;
    /**
     * Latest order web dialog, shown under tag web_dialog_flag. Purchase results are forwarded to
     * it while it is visible and has a statusCallbackName; otherwise toasts are shown.
     */
    WebViewFragment webDialogFragment;
    /**
     * Guard flag set by updateBookInfo and set to 1 by addGuardBookSuccess. Together with
     * bookStatus it feeds isBookSubscribed, which is true when bookStatus is 0 or guardStatus is
     * 1.
     */
    int guardStatus;
    int bookStatus;
    /**
     * Created in initData from readerView. Holds the open chapter index and the 0-based page
     * index. The chapter index runs from 1 to the chapter total, with 0 and totalChapters + 1 used
     * as extra positions before and after the chapters.
     */
    PageRenderer pageRenderer;

    // 存放tts播放的文字
    HashMap<String, String> speechTexts = new HashMap<>();
    /**
     * Created once, on the first TTS press, inside an AsyncTask, and reused by later presses;
     * onDestroy releases it.
     */
    TtsController ttsController;
    /**
     * Line currently spoken, and also the utterance id passed to the controller. It works with
     * speechLineOffset, where speaking of that line began, and speechProgressOffset, the character
     * reached so far, so that speed or speaker changes resume mid-line.
     */
    int speechLineIndex;
    private int speechLineOffset;
    private int speechProgressOffset;
    /**
     * Set by the first progress callback and cleared by exitSpeech. While it is true, onKeyDown
     * leaves the volume keys to the system.
     */
    boolean speechPlaying = false;
    /**
     * Chapter layout whose texts fill speechTexts. Callers null it before reloadSearchCache so
     * that a fresh layout is fetched from pageRenderer after a chapter change.
     */
    ChapterLayout speechLayout;

    /**
     * Timer for the speech sleep countdown. A cancelled java.util.Timer cannot schedule again, so
     * startSleepTimer builds a new Timer and task each time.
     */
    Timer sleepTimer;
    TimerTask sleepTimerTask;

    /**
     * Created on first use by showThoughtEditor; onDestroy cancels it and drops the reference.
     */
    CommentPanel commentPanel;
    Context appContext;
    /**
     * Chapter the reader is waiting for, or -1. It is set before a download request. The download
     * callbacks open a page only when the first returned index equals it, then reset it to -1.
     */
    int preReadingChapterIndex = -1;
    //弹幕
    DanMuDialogFragment danmuDialog;
    ReadLog readLog;
    /**
     * Chapter shown when the bottom menu was last opened. The revert button jumps back to it after
     * the user drags the seek bar; it stays -1 until the menu is first opened.
     */
    int lastProgressChapter = -1;
    /**
     * Comment total from the server, compared with lastCommentCount, the total stored in the Book
     * row when comments were last opened. Their difference is the badge number.
     */
    long commentCount = 0;
    long lastCommentCount = 0;

    /**
     * System screen-off timeout read at start, or 180000 ms when unset, and written back in
     * onStop. sleepScreenTimeout is the reader's own value in minutes, applied in onStart and
     * after settings return with request 102; 0 leaves the system value alone.
     */
    long originalScreenOffTimeout;
    long sleepScreenTimeout;
    long defaultScreenOffMinutes = 0;
    /**
     * Guards the one delayed invite-code check per resume. showInviteCodeIfPending resets it when
     * the activity was no longer running, so the next onResume schedules the check again.
     */
    private boolean hasShownInviteDialog;
    ShareAction shareAction;
    /**
     * Set when the stored Book's description is "本地书籍" (local book). Local books skip server
     * chapter downloads and book-info loading, end one chapter earlier, and hide their comment
     * controls.
     */
    private boolean isLocalBook = false;
    /**
     * True while loadBookDetail and its catalogue archive are in flight. It stops
     * initPresenterAndReceiver from also calling presenter.loadBookInfo, and onChapterListReady
     * clears it.
     */
    private boolean bookDetailLoading = false;
    SelectableView selectableView;

    /**
     * Preference audioKeyEnable, default true: the volume keys turn pages. touchPageDown, default
     * false, is passed to pageRenderer. Both are read again after the settings screen returns with
     * request 102.
     */
    boolean audioKeyEnabled;
    private boolean defaultAudioKeyEnable = true;
    boolean touchPageDown;
    private boolean defaultTouchPageDown = false;

    /**
     * The More popup, built in setupProgressSeekBar. The onClick cases for the ll_menu_* ids
     * dismiss it before acting.
     */
    ReadMenuPopup readMenuPopup;

    // 阅读时长统计
    long readStartTime = 0;
    /**
     * Seconds of the last page turn, speech advance or resume. Each new turn adds to
     * activeDuration the part of the gap that exceeds 180 seconds.
     */
    private long resumeTime;
    // 超过3分钟未操作的时间，不计入阅读时长
    private long activeDuration;

    /**
     * Chapter id captured where a catalogue refresh may renumber chapters: at start, before
     * opening the catalogue, and after a download error. loadBookInfoAndChapterListSuccess maps it
     * to the new index once and then clears it.
     */
    public String oldChapterId = "";
    /**
     * Counts chapter views; on the 20th, checkPhoneStatePermission resets it and may ask for
     * READ_PHONE_STATE. permissionRequestCode marks that request in onRequestPermissionsResult.
     */
    int permissionCheckCount = 0;
    int permissionRequestCode = 1004;

    /**
     * Button listener handed to the comment panel. It routes to handleCommentExit, so a draft that
     * is not empty asks for confirmation before closing.
     */
    private final View.OnClickListener commentExitListener = v -> onReaderMenuClicked(v);

    ////////////////////////////////////////////
    ///////////search  搜索////////////////////
    ////////////////////////////////////////////
    LinearLayout searchPanel;
    EditText searchInput;
    ImageButton clearSearchButton;
    TextView searchFooterText;
    LinearLayout searchNotFoundLayout;
    TextView searchNotFoundText;
    ListView searchResultList;
    TextView searchResultCountText;
    /**
     * Results in reading order: matches from earlier chapters are prepended and those from later
     * chapters appended.
     */
    SearchResultAdapter searchResultAdapter;
    /**
     * Floating previous, search and next bar shown after a result is picked. Touching its
     * background closes it and leaves search mode.
     */
    LinearLayout searchBarLayout;
    ImageButton prevMatchButton, openSearchButton, nextMatchButton;
    /**
     * Keyword of the running search. Each handler message carries the key it was computed for, and
     * a mismatch ends that chain.
     */
    String searchKeyword;
    /**
     * searchStartIndex is the chapter the search began at. searchPrevChapterIndex and
     * searchNextChapterIndex are the outermost chapters reached so far on each side, and each step
     * moves one of them by one.
     */
    int searchStartIndex, searchPrevChapterIndex, searchNextChapterIndex;
    /**
     * During the first search it tells message 1 which side the result belongs to: true appends it
     * after, false prepends it before. It then flips, so the sides alternate.
     */
    boolean searchingNext = false;
    /**
     * Makes searchReadPage return early while a chain is running. Every handler path that ends a
     * chain clears it.
     */
    boolean searchInProgress = false;
    /**
     * Adapter position of the result last jumped to; the previous and next buttons walk outward
     * from it.
     */
    int searchResultIndex = 0;

    /**
     * Results gathered by the current chain before they are handed to the adapter; both lists are
     * cleared whenever a chain ends.
     */
    List<ParaSearchBean> preSearchResults = new ArrayList<>();
    List<ParaSearchBean> nextSearchResults = new ArrayList<>();

    ShareDialog shareDialog;
    /**
     * Invite code for this book, cached in AppConfig. Sharing needs it, so a missing code is
     * fetched first and getBookInviteCodeSuccess opens the share dialog with shareThoughtText, the
     * text held meanwhile.
     */
    public String bookInviteCode = "";
    String shareThoughtText = "";

    /**
     * Main-thread handler for search results sent from worker threads. Message 1 grows the first
     * search outward from searchStartIndex, alternating sides until 20 results; 2 shows what was
     * gathered; 3 drops it; 4 and 5 page further back or forward after scrolling, until 20 more
     * results; 6 and 7 flush when chapter 1 or the last chapter is passed. Every stopping path
     * clears both lists and searchInProgress.
     */
    @SuppressLint("HandlerLeak")
    Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    // A result computed for an older keyword stops the chain without showing
                    // anything.
                    if (searchKeyword.equals(message.getData().getString("searchKey"))) {
                        // Example with start 5 of 6 chapters: results arrive for 5 (after), 4
                        // (before), 6 (after), then 3 (before). Chapter 7 is out of range and
                        // returns an empty list, so the walk goes on backwards until both ends are
                        // passed and message 2 shows the lot.
                        if (searchingNext) {
                            nextSearchResults.addAll((List<ParaSearchBean>) message.obj);
                            if (preSearchResults.size() + nextSearchResults.size() < 20) {
                                // searchingNext is flipped after the request is sent. This works
                                // because the reply is a queued message, handled only after this
                                // handleMessage returns.
                                searchChapter(--searchPrevChapterIndex, searchKeyword);
                                searchingNext = false;
                            } else {
                                showSearchResultList(preSearchResults, nextSearchResults);
                                preSearchResults.clear();
                                nextSearchResults.clear();
                                searchInProgress = false;
                            }
                        } else {
                            // Earlier chapters go to the front so the list stays in reading order.
                            preSearchResults.addAll(0, (List<ParaSearchBean>) message.obj);
                            if (preSearchResults.size() + nextSearchResults.size() < 20) {
                                searchChapter(++searchNextChapterIndex, searchKeyword);
                                searchingNext = true;
                            } else {
                                showSearchResultList(preSearchResults, nextSearchResults);
                                preSearchResults.clear();
                                nextSearchResults.clear();
                                searchInProgress = false;
                            }
                        }
                    } else {
                        searchInProgress = false;
                    }

                    break;
                case 2:
                    showSearchResultList(preSearchResults, nextSearchResults);
                    preSearchResults.clear();
                    nextSearchResults.clear();
                    searchInProgress = false;
                    break;
                case 3:
                    preSearchResults.clear();
                    nextSearchResults.clear();
                    searchInProgress = false;
                    break;
                case 4:
                    // Paging backwards after a scroll to the top: earlier chapters keep being
                    // prepended until 20 new results, then updatePreChapterList hands them to the
                    // adapter.
                    if (searchKeyword.equals(message.getData().getString("searchKey"))) {
                        preSearchResults.addAll(0, (List<ParaSearchBean>) message.obj);
                        if (preSearchResults.size() < 20) {
                            searchPreChapter();
                        } else {
                            updatePreChapterList(preSearchResults);
                            preSearchResults.clear();
                            nextSearchResults.clear();
                            searchInProgress = false;
                        }
                    } else {
                        searchInProgress = false;
                    }
                    break;
                case 5:
                    // Paging forwards after a scroll to the bottom, the mirror of message 4: later
                    // chapters are appended until 20 new results.
                    if (searchKeyword.equals(message.getData().getString("searchKey"))) {
                        nextSearchResults.addAll((List<ParaSearchBean>) message.obj);
                        if (nextSearchResults.size() < 20) {
                            searchNextChapter();
                        } else {
                            updateNextChapterList(nextSearchResults);
                            preSearchResults.clear();
                            nextSearchResults.clear();
                            searchInProgress = false;
                        }
                    } else {
                        searchInProgress = false;
                    }
                    break;
                // Chapter 1 or the last chapter was passed while paging, so whatever was gathered
                // is published.
                case 6:
                    updatePreChapterList(preSearchResults);
                    preSearchResults.clear();
                    nextSearchResults.clear();
                    searchInProgress = false;
                    break;
                case 7:
                    updateNextChapterList(nextSearchResults);
                    preSearchResults.clear();
                    nextSearchResults.clear();
                    searchInProgress = false;
                    break;
                default:
                    break;
            }

            super.handleMessage(message);
        }
    };

    /**
     * Opens the prime recharge page with request code 106 and act set to "ad". The 106 branch of
     * onActivityResult refreshes the account when the act it gets back is "ad".
     */
    private void openPrimeWebStore() {
        HashMap<String, String> params = new HashMap<>();
        params.put("from", "0");
        params.put("bookid", "-");
        String url = NetworkUtils.UrlConstants.PRIME_URL + "&act=prime";
        params.put("PARAM_KEY", "&act");
        params.put("PARAM_VALUE", "prime");
        params.put("act", "ad");
        startActivityForResult(WebStoreNavigator.getInstance().createRechargeIntent(getApplicationContext(), url, params), 106);
    }

    /**
     * Plays the exit animation and hides the add-to-shelf button.
     */
    private void hideAddShelfButton() {
        tvAddBookShelf.startAnimation(animExitBottom);
        tvAddBookShelf.setVisibility(View.GONE);
    }

    private void onExitSpeechClicked(View view) {
        exitSpeech();
    }

    /**
     * Closes the top menu or, failing that, the settings dialog, and returns true if either was
     * open. The touch listener uses the result so that a tap which closes a menu does not also
     * turn the page.
     */
    private boolean hideMenusIfShown() {
        hideStatusBar(ReadSettings.getInstance().isFullScreen());

        // totalTop can be null here, so it is looked up again before its visibility is read.
        ensureTopBarInitialized();
        if (totalTop != null && totalTop.getVisibility() == View.VISIBLE) {
            toggleTopMenu(true);
            return true;
        }

        if (readSettingDialog != null && readSettingDialog.isShowing()) {
            readSettingDialog.dismiss();
            return true;
        }

        return false;
    }

    /**
     * Looks up and wires the search panel views. Its list pages through further chapters when
     * scrolling stops at either end.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initReaderViews() {
        // Above KitKat the fake status bar takes the real status-bar height, so the search panel
        // content starts below the system bar.
        View fakeStatusBar = findViewById(R.id.search_fake_status_bar);
        if (fakeStatusBar != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            ViewGroup.LayoutParams lp = fakeStatusBar.getLayoutParams();
            lp.height = StatusBarUtils.getStatusBarHeight(App.getInstance().getApplicationContext());
            fakeStatusBar.setLayoutParams(lp);
        }

        findViewById(R.id.ib_close).setOnClickListener(this::onHideSearchPanel);

        searchPanel = (LinearLayout) findViewById(R.id.ll_search);

        searchInput = (EditText) findViewById(R.id.actInput);
        clearSearchButton = (ImageButton) findViewById(R.id.ibClear);
        clearSearchButton.setOnClickListener(this::clearSearchInput);

        // The clear button shows only while the input has text.
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    clearSearchButton.setVisibility(View.VISIBLE);
                } else {
                    clearSearchButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        searchInput.setOnEditorActionListener(this::onSearchEditorAction);
        findViewById(R.id.btn_search1).setOnClickListener(this::onSearchButtonClicked);

        searchFooterText = (TextView) findViewById(R.id.tv_search_tips);
        searchNotFoundLayout = (LinearLayout) findViewById(R.id.ll_search_empty);
        searchNotFoundText = (TextView) findViewById(R.id.tv_search_empty);
        searchResultList = (ListView) findViewById(R.id.lv_result);
        searchResultAdapter = new SearchResultAdapter();
        searchResultList.setAdapter(searchResultAdapter);
        searchResultList.setOnItemClickListener(this::onSearchResultClicked);
        // When scrolling stops on the last row, later chapters are searched while any remain; on
        // the first row, earlier ones while searchPrevChapterIndex is above 1. Any other scroll
        // state hides the keyboard.
        searchResultList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        LogUtils.getInstance().log("搜索后面的章节,nextChapterIndex >= book.totalChapters()?"
                                + (searchNextChapterIndex >= book.getTotalChapters()));
                        if (searchNextChapterIndex < book.getTotalChapters()) {
                            searchNextChapter();
                        }
                    } else if (view.getFirstVisiblePosition() == 0) {
                        LogUtils.getInstance().log("搜索前面的章节,preChapterIndex <= 1?" + (searchPrevChapterIndex <= 1));
                        if (searchPrevChapterIndex > 1) {
                            searchPreChapter();
                        }
                    }
                } else {
                    if (KeyboardUtils.isKeyboardShowing(ReadActivity.this)) {
                        KeyboardUtils.hideKeyboard(searchInput);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });

        searchResultCountText = (TextView) findViewById(R.id.tv_search_loading);
        showSearchHint();
        searchBarLayout = (LinearLayout) findViewById(R.id.ll_search_buttons);
        prevMatchButton = (ImageButton) findViewById(R.id.btn_search_pre);
        openSearchButton = (ImageButton) findViewById(R.id.btn_search);
        nextMatchButton = (ImageButton) findViewById(R.id.btn_search_next);

        searchBarLayout.setOnTouchListener(this::onSearchBarTouched);

        openSearchButton.setOnClickListener(this::onOpenSearchClicked);
        prevMatchButton.setOnClickListener(this::onPrevSearchMatchClicked);
        nextMatchButton.setOnClickListener(this::onNextSearchMatchClicked);
    }

    /**
     * Menu and exit button of the comment panel; handleCommentExit decides whether a confirmation
     * is needed.
     */
    private void onReaderMenuClicked(View v) {
        handleCommentExit();
    }

    /**
     * Builds the More popup and the chapter seek bar. On KitKat and above the top bar is padded by
     * the status-bar height so its content sits below the system bar.
     */
    private void setupProgressSeekBar() {
        readMenuPopup = ReaderDialogManager.getInstance().createPopupWindow(this, this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            totalTop.setPadding(0, SystemBarUtils.getStatusBarHeight(), 0, 0);
        }
        sbTotalBottomSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                        // Example: dragging to 12 in a 40-chapter book shows "12/40" and chapter
                        // 12's title; position 0 shows no index text.
                        if (progress > 0) {
                            tvTotalBottomProgressTipChapIndex.setText(progress + "/" + book.getTotalChapters());
                        } else {
                            tvTotalBottomProgressTipChapIndex.setText("");
                        }
                        tvTotalBottomProgressTipTitle.setText(
                                ChapterCache.getInstance().getChapterTitle(progress, App.chapterResponseList)
                        );
                        if (llTotalBottomProgressTip.getVisibility() != View.VISIBLE) {
                            llTotalBottomProgressTip.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // 获取章节想法
                        if (!App.bookThought
                                .containsKey(String.valueOf(seekBar.getProgress()))) {
                            // Thoughts are fetched only for chapters not yet in App.bookThought.
                            presenter.loadThoughtComments(bookId, String.valueOf(seekBar.getProgress()));
                        }

                        // The md5 check runs only when a file exists, and it deletes a stale file,
                        // so a mismatch falls through to the download branch.
                        if (ChapterCache.getInstance()
                                .hasChapter(bookId, String.valueOf(seekBar.getProgress()))
                                && !isChapterCacheInvalid(seekBar.getProgress())) {
                            pageRenderer.openChapter(seekBar.getProgress());
                            refreshBottomButtons();
                        } else {
                            // The download branch waits on the chapter. preReadingChapterIndex
                            // lets downloadChapterSuccess open it when the first downloaded index
                            // matches.
                            showLoadingDialog("正在下载章节", null, true);
                            preReadingChapterIndex = seekBar.getProgress();
                            presenter.downloadChapter(false, bookId,
                                    ChapterCache.getInstance().getChapterWindow(bookId, preReadingChapterIndex,
                                            NumberUtils.toInt(book.getTotalChapters())));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }
                });
    }

    /**
     * True when a BookShelf2 row exists for this book and the current user.
     */
    private boolean isBookOnShelf() {
        return !BookShelf2.findByBookAndUser(bookId, UserSessionUtils.getUserId()).isEmpty();
    }

    /**
     * Speech engine error: the loading dialog goes, then exitSpeech gets the error code. -301 gets
     * its own toast there.
     */
    private void handleSpeechError(TtsError error) {
        pdDismisLoadingDialog();
        exitSpeech(error.code);
    }

    /**
     * True at chapter index 0, the position before chapter 1, where refreshBottomButtons hides the
     * top buttons.
     */
    private boolean isFirstChapter() {
        return pageRenderer.getChapterIndex() == 0;
    }

    /**
     * A book counts as subscribed when bookStatus is 0 or the user is its guardian.
     */
    private boolean isBookSubscribed() {
        return bookStatus == 0 || guardStatus == 1;
    }

    /**
     * Runs one second after onResume. If by then the activity has paused or is finishing, it
     * resets hasShownInviteDialog so the next resume tries again. Otherwise it shows the invite
     * dialog when ClipboardUtils yields a code.
     */
    private void showInviteCodeIfPending() {
        if (!isRunning || isFinishing()) {
            hasShownInviteDialog = false;
            return;
        }
        String inviteCode = ClipboardUtils.readInviteCode();
        if (!TextUtils.isEmpty(inviteCode)) {
            showInviteCodeDialog(inviteCode);
        }
    }

    /**
     * Leave without adding to the shelf. It finishes only when the dialog exists, relaunching
     * MainActivity first when the reader was opened from the splash screen.
     */
    private void onExitDialogLeaveClicked(View v) {
        if (exitDialog != null) {
            exitDialog.dismiss();
            if (!TextUtils.isEmpty(splashSource)) {
                startActivity(new Intent(appContext, MainActivity.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
            finish();
        }
    }

    /**
     * Posted through readerView after a paid download and opens the first chapter in the list.
     */
    private void onPaidChapterDownloaded(List<Integer> chapterIndices) {
        pageRenderer.openChapter(chapterIndices.get(0));
    }

    /**
     * Adds the book to the shelf, logs the click with the book id as ext, and finishes; the dialog
     * is dismissed first when present.
     */
    private void onExitDialogAddShelfClicked(View v) {
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
        reportAddBookShelf();
        if (!TextUtils.isEmpty(splashSource)) {
            startActivity(new Intent(appContext, MainActivity.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }

        JSONObject ext = new JSONObject();
        try {
            ext.put("bookId", bookId);
        } catch (JSONException ignore) {
        }

        pageInfoExtMap.put("prepagecode", AnswerTracker.sLastPage);
        pageInfoExtMap.put("itemcode", "zlr190301");
        pageInfoExtMap.put("poscode", "zlr1903");
        pageInfoExtMap.put("ext", ext.toString());

        AnswerTracker.trackClick(getWkAnswerPageCode(), pageInfoExtMap);
        AnswerTracker.addTraceEvent(AnswerTracker.sLastPage, "wkr27", "wkr270101", "wkr2701", "",
                DeviceUtils.getChannel());

        finish();
    }

    /**
     * Redraws the current page, run on the UI thread from refreshAdPage.
     */
    private void refreshAdPageContent() {
        pageRenderer.refreshPage();
    }

    private void onChapterDownloadedRefresh(List<Integer> chapterIndices) {
        pageRenderer.openChapter(chapterIndices.get(0));
    }

    /**
     * Handles TypedText events from the subscription set up in rxSubscription. Type 2 opens the
     * thought editor with the text; type 3 shares it, loading the invite code first when none is
     * cached. Other types are ignored.
     */
    private void onBookEventReceived(TypedText textEvent) {
        switch (textEvent.type) {
            case 2:
                showThoughtEditor(textEvent.text);
                break;
            case 3:
                shareThoughtText = textEvent.text;
                if (TextUtils.isEmpty(bookInviteCode)) {
                    // needShowShareDialog true makes getBookInviteCodeSuccess open the share
                    // dialog with shareThoughtText once the code arrives.
                    presenter.loadBookInviteCode(false, bookId, true);
                } else {
                    showShareBookMarkDialog(false, textEvent.text);
                }
                break;
        }
    }

    private void onChapterDownloadedAndRefreshed(List<Integer> chapterIndices) {
        pageRenderer.openChapter(chapterIndices.get(0));
    }

    /**
     * Runs on the thread started by searchChapter. It searches one chapter and posts message 1
     * tagged with the keyword; any exception becomes message 2, which shows the results so far and
     * ends the search.
     */
    private void searchChapterInBackground(int chapterIndex, String searchText) {
        try {
            Message msg = searchHandler.obtainMessage(1,
                    pageRenderer.searchChapter(chapterIndex, searchText));
            Bundle data = new Bundle();
            data.putString("searchKey", searchText);
            msg.setData(data);
            searchHandler.sendMessage(msg);
        } catch (Exception e) {
            searchHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Registered as pageRenderer's chapter download listener. Local books have no server copy, so
     * they report success at once with no order info; others go through the presenter.
     */
    private void downloadChapters(boolean isAutoBuy, List<Integer> indexes) {
        if (isLocalBook) {
            downloadChapterSuccess(isAutoBuy, null, indexes);
        } else {
            presenter.downloadChapter(isAutoBuy, bookId, indexes);
        }
    }

    /**
     * Worker-thread body for forward paging. It searches searchNextChapterIndex, which
     * searchNextChapter has already advanced, and posts message 5 tagged with the keyword.
     */
    private void searchNextChapterInBackground() {
        Message msg = searchHandler.obtainMessage(5, pageRenderer.searchChapter(searchNextChapterIndex, searchKeyword));
        Bundle data = new Bundle();
        data.putString("searchKey", searchKeyword);
        msg.setData(data);
        searchHandler.sendMessage(msg);
    }

    /**
     * Clearing the input also hides the clear button through the TextWatcher.
     */
    private void clearSearchInput(View view) {
        searchInput.setText("");
    }

    /**
     * Worker-thread body for backward paging, posting message 4 for searchPrevChapterIndex.
     */
    private void searchPreChapterInBackground() {
        Message msg = searchHandler.obtainMessage(4, pageRenderer.searchChapter(searchPrevChapterIndex, searchKeyword));
        Bundle data = new Bundle();
        data.putString("searchKey", searchKeyword);
        msg.setData(data);
        searchHandler.sendMessage(msg);
    }

    /**
     * Only the keyboard's search action starts a search, and blank input shows a toast instead. It
     * returns true for every action, so none reach the default handling.
     */
    private boolean onSearchEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (TextUtils.isEmpty(searchInput.getText().toString().trim())) {
                ToastUtils.getInstance().showWithDuration(appContext, "请输入关键词", 1000);
                return true;
            }
            DeviceUtils.hideSoftInput(this);
            searchReadPage();
        }
        return true;
    }

    /**
     * The post link in the thought popup closes the popup and opens the editor for a new thought.
     */
    private void onThoughtPostClicked(View v) {
        if (thoughtPopup != null) {
            thoughtPopup.dismiss();
        }
        showThoughtEditor(null);
    }

    /**
     * Same check as the keyboard action; the keyboard is hidden after the search starts.
     */
    private void onSearchButtonClicked(View v) {
        if (TextUtils.isEmpty(searchInput.getText().toString().trim())) {
            ToastUtils.getInstance().showWithDuration(appContext, "请输入关键词", 1000);
            return;
        }
        searchReadPage();
        KeyboardUtils.hideKeyboard(searchInput);
    }

    /**
     * Shows the order dialog for the first chapter in the list, posted from subscribeError.
     */
    private void loadChapterOrderDialog(List<Integer> chapterIndices) {
        loadChapterOrder(false, false, bookId, chapterIndices.get(0), 1);
    }

    /**
     * getPageNum counts from 1 and jumpToPosition takes a 0-based page, hence the -1. The page
     * opens in search mode with the panel hidden and the previous and next bar shown.
     */
    private void onSearchResultClicked(AdapterView<?> parent, View view, int position, long id) {
        searchResultIndex = position;
        pageRenderer.setSearchMode(true);
        pageRenderer.jumpToPosition(searchResultAdapter.getItem(position).getChapterIndex(), 0,
                searchResultAdapter.getItem(position).getPageNum() - 1);

        searchPanel.setVisibility(View.GONE);
        hideStatusBar(true);

        if (KeyboardUtils.isKeyboardShowing(this)) {
            KeyboardUtils.hideKeyboard(searchInput);
        }

        searchBarLayout.setVisibility(View.VISIBLE);
        searchBarLayout.startAnimation(animSlideOut);
    }

    /**
     * Ends the detail-loading state and asks the presenter for book info and the chapter list.
     */
    private void onChapterListReady() {
        bookDetailLoading = false;
        presenter.loadBookInfoAndChapterList(bookId);
    }

    /**
     * Fetches detail for a book with no stored row. A null response, or a status other than 1,
     * ends the activity with a toast. Success saves the Book and continues with
     * downloadChapterZip, which dismisses the loading dialog.
     */
    private void loadBookDetail(String bookId) {
        bookDetailLoading = true;
        HashMap<String, Object> map = new HashMap<>();
        map.put("bookId", bookId);
        ApiServiceManager
                .getInstance()
                .bookDetail(map)
                .subscribe(new ReaderSubscriber<BookDetailResponse>() {
                    @Override
                    public void onNext(BookDetailResponse bookDetailResponse) {
                        if (bookDetailResponse == null) {
                            pdDismisLoadingDialog();
                            ToastUtils
                                    .getInstance()
                                    .show("书籍信息获取失败");
                            finish();
                            return;
                        }
                        if (bookDetailResponse.getStatus() != 1) {
                            pdDismisLoadingDialog();
                            ToastUtils
                                    .getInstance()
                                    .show(ReadActivity.this.getResources().getString(R.string.book_un_enable_alert));
                            finish();
                            return;
                        }
                        Book detailBook = Book.fromBookDetail(bookDetailResponse);
                        Book.save(detailBook);
                        book = detailBook;

                        downloadChapterZip(bookId);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        pdDismisLoadingDialog();
                        ToastUtils
                                .getInstance()
                                .show("加载书籍失败，请重试");
                        finish();
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
    }

    /**
     * Consumes every touch on the bar. On ACTION_DOWN it hides the bar, leaves search mode and
     * redraws the page.
     */
    private boolean onSearchBarTouched(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            searchBarLayout.setVisibility(View.GONE);
            pageRenderer.setSearchMode(false);
            pageRenderer.refreshPage();
        }
        return true;
    }

    /**
     * Sets the top-bar buttons for the current chapter. At chapter 0 and at totalChapters + 1 the
     * buy, comment, more, TTS, post and add-to-shelf controls are all hidden.
     */
    private void refreshBottomButtons() {
        if (UserSessionUtils.isLoggedIn() && UserSessionUtils.isVip() && book != null
                && book.getHasVip().longValue() == 1L) {
            // "会员" (member) is shown for a logged-in VIP reading a VIP book, otherwise "购买" (buy).
            // onClick reads this label to choose between ordering and opening the recharge page.
            btnTotalTopBuy.setText("会员");
        } else {
            btnTotalTopBuy.setText("购买");
        }

        if (!isFirstChapter()) {
            if (pageRenderer == null || book == null
                    || pageRenderer.getChapterIndex() != book.getTotalChapters().longValue() + 1L) {
                // The buy button is hidden when the book is limit-free, has no VIP flag, a
                // free-read period is still running (end time in seconds after now), or the book
                // is VIP and the logged-in user is not.
                if (book != null && (book.getIsLimitFree().longValue() == 1L || 0L == book.getHasVip().longValue()
                        || DeviceUtils.getFreeReadEndTime() > System.currentTimeMillis() / 1000L
                        || book.getHasVip().longValue() == 1L && UserSessionUtils.isLoggedIn()
                        && !UserSessionUtils.isVip())) {
                    btnTotalTopBuy.setVisibility(View.GONE);
                } else {
                    btnTotalTopBuy.setVisibility(View.VISIBLE);
                }

                btnTotalTopComment.setVisibility(View.VISIBLE);

                // The badge shows new comments since last seen: 130 on the server against 20 seen
                // gives 110, shown as "99+". Zero hides it, and a negative difference leaves it as
                // it was.
                long num = commentCount - lastCommentCount;
                if (num >= 0) {
                    if (num <= 0) {
                        tvTotalTopCommentNum.setVisibility(View.GONE);
                    } else {
                        tvTotalTopCommentNum.setText(num > 99 ? "99+" : String.valueOf(num));
                        tvTotalTopCommentNum.setVisibility(View.VISIBLE);
                    }
                }

                btnTotalTopMore.setVisibility(View.VISIBLE);
                btnTotalTopTTs.setVisibility(View.VISIBLE);
                btnTotalBottomCommentPost.setVisibility(View.VISIBLE);

                // Shelf comes first, then guardianship. When the book is on the shelf and
                // subscribed, the button is left as it is.
                if (!isBookOnShelf()) {
                    tvAddBookShelf.setText("加入书架");
                    showAddShelfButton();
                } else if (!isBookSubscribed()) {
                    tvAddBookShelf.setText("成为守护者");
                    showAddShelfButton();
                }

                // Local books have no comments, so their comment controls are hidden even though
                // the lines above showed them.
                if (isLocalBook) {
                    btnTotalTopComment.setVisibility(View.GONE);
                    tvTotalTopCommentNum.setVisibility(View.GONE);
                    llTotalBottomPublishComment.setVisibility(View.GONE);
                }
                return;
            }
        }

        btnTotalTopBuy.setVisibility(View.GONE);
        btnTotalTopComment.setVisibility(View.GONE);
        tvTotalTopCommentNum.setVisibility(View.GONE);
        btnTotalTopMore.setVisibility(View.GONE);
        btnTotalBottomCommentPost.setVisibility(View.GONE);
        tvAddBookShelf.setVisibility(View.GONE);
        btnTotalTopTTs.setVisibility(View.GONE);
    }

    /**
     * Cancels the task and the timer; either may still be null before the first sleep time is set.
     */
    private void cancelTimer() {
        if (sleepTimerTask != null) {
            sleepTimerTask.cancel();
        }
        if (sleepTimer != null) {
            sleepTimer.cancel();
        }
    }

    /**
     * The magnifier on the floating bar reopens the search panel with its previous results and the
     * keyboard.
     */
    private void onOpenSearchClicked(View v) {
        searchBarLayout.setVisibility(View.GONE);
        searchPanel.setVisibility(View.VISIBLE);
        searchPanel.startAnimation(animEnterTop);
        KeyboardUtils.showKeyboard(searchInput, true);
    }

    /**
     * Sends an error report with the user's text for the current chapter id; an empty type is
     * ignored.
     */
    private void submitErrorFeedback(String errorType, String content) {
        if (TextUtils.isEmpty(errorType)) {
            return;
        }

        presenter.submitChapterFeedback(bookId,
                ChapterCache.getInstance().getChapterId(bookId, String.valueOf(pageRenderer.getChapterIndex())),
                errorType, content);
    }

    /**
     * Stores the server total as the last-seen count in the Book row, so the next badge counts
     * from it, then zeroes commentCount and hides the badge.
     */
    private void resetCommentCount() {
        Book.updateCommentsNum(bookId, commentCount);
        commentCount = 0;
        tvTotalTopCommentNum.setVisibility(View.GONE);
    }

    /**
     * Walks back from searchResultIndex to the nearest result on a page other than the one shown,
     * and jumps there. With results (ch 3, p 2), (3, 2), (3, 5), index 2 and page 5 shown, index 2
     * is skipped and the jump goes to index 1.
     */
    private void onPrevSearchMatchClicked(View v) {
        if (searchResultIndex <= 0) {
            ToastUtils.getInstance().show("已经到第一个");
        } else {
            for (int i = searchResultIndex; i >= 0; i--) {
                if (searchResultAdapter.searchResults.get(i).getPageNum() - 1 != pageRenderer.getPageIndex()
                        || searchResultAdapter.searchResults.get(i).getChapterIndex() != pageRenderer
                        .getChapterIndex()) {
                    searchResultIndex = i;
                    pageRenderer.setSearchMode(true);
                    pageRenderer.jumpToPosition(
                            searchResultAdapter.getItem(i).getChapterIndex(),
                            0,
                            searchResultAdapter.getItem(i).getPageNum() - 1);
                    break;
                }
            }
        }
    }

    /**
     * Writes a ReadLog row for the current spot: chapter, 1-based page, page count, chapter and
     * book percentages, the book's last update time, a timestamp in seconds and the chapter title.
     * It then stamps the shelf and guardian rows. Nothing happens before the book and renderer
     * exist.
     */
    private void reportReadingRecord() {
        if (TextUtils.isEmpty(bookId) || book == null || pageRenderer == null) {
            return;
        }

        long historyBookLatestUpdateTimeInterval = book.getLastChapterUpdateTime() != null
                ? book.getLastChapterUpdateTime().longValue() : 0L;

        ReadLog.insert(
                ReadLog.create(
                        book.getBookId(),
                        LongParseUtils.parse(UserSessionUtils.getUserId()),
                        LongParseUtils.fromInt(pageRenderer.getChapterIndex()),
                        LongParseUtils.fromInt(pageRenderer.getPageIndex() + 1),
                        LongParseUtils.fromInt(pageRenderer.getPageCount()),
                        1L,
                        ChapterCache.getInstance().getProgressPercent(
                                bookId,
                                pageRenderer.getChapterIndex(),
                                pageRenderer.getPageIndex() + 1
                        ),
                        historyBookLatestUpdateTimeInterval,
                        "UTF-8",
                        System.currentTimeMillis() / 1000L,
                        ChapterCache.getInstance()
                                .getBookProgressPercent(bookId,
                                        pageRenderer.getChapterIndex(),
                                        pageRenderer.getPageIndex() + 1,
                                        NumberUtils.toInt(book.getTotalChapters())
                                ),
                        ChapterCache.getInstance().getChapterTitle(pageRenderer.getChapterIndex(),
                                App.chapterResponseList)
                )
        );
        reportBookShelfStats();
    }

    /**
     * Closes the current reading interval without asking the server to save it.
     */
    private void recordReadDuration() {
        recordReadDurationAndSave(false);
    }

    /**
     * Mirror of the previous-match walk going forward; at the last result it only shows a toast.
     */
    private void onNextSearchMatchClicked(View v) {
        if (searchResultIndex >= searchResultAdapter.searchResults.size() - 1) {
            ToastUtils.getInstance().show("已经到最后一个");
        } else {
            for (int i = searchResultIndex; i < searchResultAdapter.searchResults.size(); i++) {
                if (searchResultAdapter.searchResults.get(i).getPageNum() - 1 != pageRenderer.getPageIndex()
                        || searchResultAdapter.searchResults.get(i).getChapterIndex() != pageRenderer
                        .getChapterIndex()) {
                    searchResultIndex = i;
                    pageRenderer.setSearchMode(true);
                    pageRenderer.jumpToPosition(searchResultAdapter.getItem(i).getChapterIndex(), 0,
                            searchResultAdapter.getItem(i).getPageNum() - 1);
                    break;
                }
            }
        }
    }

    /**
     * Closes the current reading interval and reports it. The idle part of the gap since the last
     * turn (beyond 180 s) joins activeDuration, which is subtracted from the time since
     * readStartTime. Example: start 1000, turns at 1100 and 1500 (220 s idle), recording at 1550
     * reports 550 - 220 = 330. All counters then restart from now.
     */
    private void recordReadDurationAndSave(boolean shouldSaveRecord) {
        if (resumeTime != 0) {
            activeDuration += Math.max(System.currentTimeMillis() / 1000 - resumeTime - 180, 0);
        }
        long readDuration = System.currentTimeMillis() / 1000 - readStartTime - activeDuration;
        readStartTime = System.currentTimeMillis() / 1000;
        resumeTime = System.currentTimeMillis() / 1000;
        activeDuration = 0;
        reportReadDuration(shouldSaveRecord, readDuration);
    }

    /**
     * Badge update for the comment count; skipped for local books and while no server count is
     * known.
     */
    private void updateCommentCount() {
        if (isLocalBook || commentCount <= 0) return;
        long num = commentCount - lastCommentCount;
        if (num >= 0) {
            if (num <= 0) {
                tvTotalTopCommentNum.setVisibility(View.GONE);
            } else {
                tvTotalTopCommentNum.setText(num > 99 ? "99+" : String.valueOf(num));
                tvTotalTopCommentNum.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Asks ChapterCache whether a bookmark exists in the current chapter between the page's start
     * and end character positions; the More popup uses it to show the bookmark state.
     */
    private boolean isCurrentPageHasMark() {
        return ChapterCache.getInstance()
                .hasBookMark(book.getBookId(), String.valueOf(pageRenderer.getChapterIndex()),
                        pageRenderer.getStartCharPos(), pageRenderer.getEndCharPos());
    }

    /**
     * Inserts the shelf row for the current user, with created and updated times in seconds.
     */
    private void reportAddBookShelf() {
        BookShelf2.insert(
                BookShelf2.create(
                        LongParseUtils.parse(UserSessionUtils.getUserId()),
                        book.getBookId(),
                        0L,
                        System.currentTimeMillis() / 1000L,
                        System.currentTimeMillis() / 1000L,
                        2L
                )
        );
    }

    /**
     * Close button of the search panel: leaves search mode and redraws the page.
     */
    private void onHideSearchPanel(View v) {
        searchPanel.setVisibility(View.GONE);
        hideStatusBar(true);
        KeyboardUtils.hideKeyboard(searchInput);
        pageRenderer.setSearchMode(false);
        pageRenderer.refreshPage();
    }

    /**
     * Builds the exit dialog on first use. Each time it is shown, the fl_night layer is made
     * visible in night mode and hidden otherwise.
     */
    private void showExitConfirmDialog() {
        if (exitDialog == null) {
            createExitDialog();
        }
        if (!exitDialog.isShowing()) {
            if (null != exitDialogAdLayout) {
                if (ReadSettings.getInstance().isNightMode()) {
                    exitDialogAdLayout.setVisibility(View.VISIBLE);
                } else {
                    exitDialogAdLayout.setVisibility(View.GONE);
                }
            }
            exitDialog.show();
        }
    }

    /**
     * Adds or removes a bookmark at the page's first character. The excerpt is the page text with
     * line breaks and ideographic spaces (U+3000) removed. When insertMark returns -1, the mark at
     * that chapter and character position is deleted instead, so repeated actions alternate.
     */
    private void toggleBookmark(boolean isValid) {
        int largestVisibleCharPos = pageRenderer.getStartCharPos();
        String firstShowParagraph = pageRenderer.getPageText().trim().replace("\n", "");
        if (firstShowParagraph.contains("　")) {
            firstShowParagraph = firstShowParagraph.replace("　", "");
        }

        long ret = ReadMark.insertMark(
                ReadMark.createMark(
                        bookId,
                        Long.valueOf(LongParseUtils.parse(UserSessionUtils.getUserId())),
                        Long.valueOf(LongParseUtils.fromInt(pageRenderer.getChapterIndex())),
                        Long.valueOf(LongParseUtils.fromInt(pageRenderer.getPageIndex() + 1)),
                        Long.valueOf(LongParseUtils.fromInt(pageRenderer.getPageCount())),
                        Long.valueOf(LongParseUtils.fromInt(largestVisibleCharPos)),
                        ChapterCache.getInstance()
                                .getChapterTitle(pageRenderer.getChapterIndex(), App.chapterResponseList),
                        firstShowParagraph,
                        Long.valueOf(System.currentTimeMillis())
                )
        );
        if (ret != -1L) {
            ToastUtils
                    .getInstance()
                    .show("添加书签成功");

        } else {
            ReadMark.deleteMark(bookId,
                    UserSessionUtils.getUserId(),
                    String.valueOf(pageRenderer.getChapterIndex()),
                    largestVisibleCharPos);

            ToastUtils
                    .getInstance()
                    .show("书签已删除");
        }
    }

    /**
     * Fades the button in only when it is not already visible, so repeated calls do not replay the
     * animation.
     */
    private void showAddShelfButton() {
        if (tvAddBookShelf.getVisibility() != View.VISIBLE) {
            tvAddBookShelf.startAnimation(animFadeIn);
            tvAddBookShelf.setVisibility(View.VISIBLE);
        }
    }

    private void onSelectableViewClicked(View v) {
        hideSelectableView();
    }

    /**
     * Opens the order dialog with batchType -1, so the batch flag is derived from chapterCount.
     */
    private void loadChapterOrder(boolean autoBuy, boolean isBatch, String orderBookId, int chapterIndex,
                                  int chapterCount) {
        showOrderDialog(autoBuy, isBatch, orderBookId, chapterIndex, chapterCount, -1);
    }

    private void ensureTopBarInitialized() {
        if (null == totalTop) {
            totalTop = (AppBarLayout) findViewById(R.id.total_top);
        }
    }

    /**
     * Replaces any dialog under web_dialog_flag with a new order WebViewFragment. batch is
     * batchType when positive, else 0 for one chapter and 1 for more; a negative location becomes
     * 0. Example: count 10, batchType -1 and location 7 give chapterIndex=7&batch=1. The tag
     * "book_order,1" or "book_order,0" carries isBatch back to WebDialogOrder.
     */
    private void showOrderDialog(boolean autoBuy, boolean isBatch, String orderBookId, int location, int count,
                                 int batchType) {
        if (isRunning && !isFinishing()) {
            webDialogFragment = (WebViewFragment) getSupportFragmentManager().findFragmentByTag("web_dialog_flag");
            if (webDialogFragment != null) {
                webDialogFragment.dismissSafely();
            }
            int batch = batchType <= 0 ? (count <= 1 ? 0 : 1) : batchType;
            int chapterIndex = location < 0 ? 0 : location;
            // The order URL takes the token without its "Bearer " prefix.
            String token = TokenUtils.getToken().replace("Bearer ", "");
            String orderQuery = "bookId=" + orderBookId + "&chapterIndex=" + chapterIndex + "&batch=" + batch;
            String url = NetworkUtils.UrlConstants.ORDER_URL + orderQuery + "&token=" + token + "&vadLoaded=0";
            // 日志中不输出token
            Log.d("readpage", "orderUrl------" + NetworkUtils.UrlConstants.ORDER_URL + orderQuery);
            webDialogFragment = WebViewFragment.newInstance(R.layout.dialog_fragment_webview_layout, url,
                    "book_order," + (isBatch ? "1" : "0"), R.style.CommonDialogStyle);
            webDialogFragment.show(getSupportFragmentManager(), "web_dialog_flag");
        }
    }

    /**
     * Compares the cached chapter file's md5 with the catalogue md5, ignoring case. On a mismatch
     * it deletes the file and returns true. The catalogue entry sits at chapterIndex - 1. It
     * returns false when the catalogue is empty, the index is out of range, no file is cached, the
     * entry has no md5 or hashing throws IOException. Because of the delete, most callers test
     * hasChapter before it.
     */
    private boolean isChapterCacheInvalid(int chapterIndex) {
        List<ChapterResponse> chapterResponseList = App.chapterResponseList;
        boolean remove = false;
        if (chapterResponseList != null && !chapterResponseList.isEmpty()) {
            int listIndex = chapterIndex - 1;
            if (listIndex >= 0 && listIndex < App.chapterResponseList.size()
                    && ChapterCache.getInstance().hasChapter(bookId, String.valueOf(chapterIndex))) {
                // 检查当前本地章节md5值是否匹配，不匹配就需要重新下载
                ChapterResponse chapter = App.chapterResponseList.get(listIndex);
                if (chapter != null && !TextUtils.isEmpty(chapter.getMd5())) {
                    String md5String = chapter.getMd5().toLowerCase();
                    try {
                        String localMd5 = Md5Utils.md5File(ChapterCache.getInstance()
                                .getChapterFilePath(bookId, String.valueOf(chapterIndex)));
                        if (!TextUtils.isEmpty(md5String) && !localMd5.toLowerCase().equals(md5String)) {
                            new File(ChapterCache.getInstance().getChapterFilePath(bookId, String.valueOf(chapterIndex)))
                                    .delete();
                            remove = true;
                        }
                    } catch (IOException e) {
                    }
                }
            }
        }
        return remove;
    }

    /**
     * All four ad text entries lead to the same recharge page.
     */
    private void onAdPrimeOneClicked(View v) {
        openPrimeWebStore();
    }

    /**
     * Replaces any dialog tagged GiftDialog with a new DanMuDialogFragment carrying the book id
     * and an index, 0 from reward taps and 1 from ticket taps. Nothing is shown while the activity
     * is paused or finishing.
     */
    private void showDanmuDialog(int index, String danmuBookId) {
        if (isRunning && !isFinishing()) {
            DanMuDialogFragment fragment = (DanMuDialogFragment) getSupportFragmentManager()
                    .findFragmentByTag("GiftDialog");
            danmuDialog = fragment;
            if (fragment != null) {
                fragment.dismiss();
            }
            danmuDialog = new DanMuDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("bookId", danmuBookId);
            bundle.putInt("index", index);
            danmuDialog.setArguments(bundle);
            danmuDialog.show(getSupportFragmentManager(), "GiftDialog");
        }
    }

    /**
     * Intent for opening a book; the bookId extra is required, as initView closes the activity
     * without it.
     */
    public static Intent newIntent(Context packageContext, String bookId, String from) {
        Intent i = new Intent(packageContext, ReadActivity.class);
        i.putExtra(BOOKID, bookId);
        i.putExtra(FROM, from);
        return i;
    }

    /**
     * An empty draft closes the panel directly. Otherwise a confirm dialog tagged
     * user_tag_exit_edit decides, and confirmDialogNegativeEvent closes the panel for that tag.
     */
    private void handleCommentExit() {
        if (commentPanel.isEmpty()) {
            commentPanel.hide();
        } else {
            showConfirmDialog(0, getString(R.string.exit_edit), getString(R.string.exit_edit_notice), getString(R.string.exit),
                    getString(R.string.continue_edit), false, "user_tag_exit_edit");
        }
    }

    /**
     * Opens the comment panel over activity_read for the current page. Slot 0 holds the book id, 1
     * the chapter title, 2 the trimmed page text, 3 the chapter index, 4 "0" and 6 "thought". Mode
     * 3 is used when thoughtDetail has text, 0 otherwise.
     */
    private void showThoughtEditor(String thoughtDetail) {
        if (commentPanel == null) {
            commentPanel = new CommentPanelImpl(this);
        }
        String pageText = pageRenderer.getPageText();
        String chapterTitle = ChapterCache.getInstance()
                .getChapterTitle(pageRenderer.getChapterIndex(), App.chapterResponseList);
        SparseArray<String> data = new SparseArray<>();
        data.put(0, bookId);
        data.put(1, chapterTitle);
        data.put(2, pageText.trim());
        data.put(3, String.valueOf(pageRenderer.getChapterIndex()));
        data.put(4, "0");
        data.put(6, "thought");
        commentPanel.show(findViewById(R.id.activity_read), !TextUtils.isEmpty(thoughtDetail) ? 3 : 0, data);
        commentPanel.setButtonListener(commentExitListener);
    }

    /**
     * On the 20th chapter view it resets the count and requests READ_PHONE_STATE, but only when
     * shouldShowRequestPermissionRationale is true, which Android reports after an earlier denial
     * without "don't ask again".
     */
    private void checkPhoneStatePermission() {
        if (permissionCheckCount >= 20) {
            permissionCheckCount = 0;
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                String[] perms = {Manifest.permission.READ_PHONE_STATE};
                fl_permission_alert.setVisibility(View.VISIBLE);
                ActivityCompat.requestPermissions(this, perms, permissionRequestCode);
            }
        }
    }

    private void onAdPrimeTwoClicked(View v) {
        openPrimeWebStore();
    }

    /**
     * Empty-result state: hides the list and shows the keyword in the not-found message.
     */
    private void showSearchNotFound() {
        searchFooterText.setVisibility(View.GONE);
        searchNotFoundLayout.setVisibility(View.VISIBLE);
        searchNotFoundText.setText("未找到\"" + searchInput.getText().toString().trim() + "\"相关的内容，更换下关键词试试？");
        searchResultList.setVisibility(View.GONE);
        searchResultCountText.setVisibility(View.GONE);
    }

    /**
     * Inflates dialog_read_exit into a dialog at the bottom of the screen that closes on an
     * outside touch. Its buttons either leave or add the book to the shelf and leave.
     */
    private void createExitDialog() {
        exitDialog = new Dialog(this, R.style.CommonDialogStyle);

        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_read_exit, null);

        exitDialogAdLayout = linearLayout.findViewById(R.id.fl_night);

        exitDialogLeaveButton = (Button) linearLayout.findViewById(R.id.btn_cancel);
        exitDialogAddShelfButton = (Button) linearLayout.findViewById(R.id.btn_confirm);

        exitDialogLeaveButton.setOnClickListener(this::onExitDialogLeaveClicked);
        exitDialogAddShelfButton.setOnClickListener(this::onExitDialogAddShelfClicked);

        linearLayout.setMinimumWidth(10000);

        // 设置window属性
        WindowManager.LayoutParams params = exitDialog.getWindow().getAttributes();
        params.x = 0;
        params.y = -1000;
        params.gravity = Gravity.BOTTOM;
        //将属性设置给窗体
        exitDialog.onWindowAttributesChanged(params);
        exitDialog.setCanceledOnTouchOutside(true);
        exitDialog.setContentView(linearLayout);
    }

    /**
     * Shows the list and hides the hint, empty and loading views.
     */
    private void showSearchResults() {
        searchFooterText.setVisibility(View.GONE);
        searchNotFoundLayout.setVisibility(View.GONE);
        searchResultList.setVisibility(View.VISIBLE);
        searchResultCountText.setVisibility(View.GONE);
    }

    /**
     * Copies the current page's lines, line types and start offset into a ChapterContent for the
     * selection view. The new lists keep later changes to the page's lists out of the selection.
     */
    private ChapterContent buildSelectableConfig() {
        ChapterContent config = new ChapterContent();
        ArrayList<String> marks = new ArrayList<String>();
        marks.addAll(pageRenderer.currentPage.lineTypes);
        ArrayList<String> lines = new ArrayList<String>();
        lines.addAll(pageRenderer.currentPage.lines);

        config.assignMarks(marks);
        config.assignLines(lines);
        config.setCount(pageRenderer.currentPage.startOffset);
        return config;
    }

    private void onAdPrimeThreeClicked(View v) {
        openPrimeWebStore();
    }

    /**
     * Initial panel state: only the hint is visible.
     */
    private void showSearchHint() {
        searchFooterText.setVisibility(View.VISIBLE);
        searchNotFoundLayout.setVisibility(View.GONE);
        searchResultList.setVisibility(View.GONE);
        searchResultCountText.setVisibility(View.GONE);
    }

    /**
     * Called when moving into a cached chapter. It bumps the permission counter, closes the
     * read-time interval, then logs a read event and a click carrying the book id, chapter index
     * and chapter id.
     */
    private void reportChapterView(int chapterIndex) {
        permissionCheckCount++;
        checkPhoneStatePermission();

        recordReadDuration();
        JSONObject ext = new JSONObject();
        try {
            ext.put("bookId", bookId);
            ext.put("chapterIndex", chapterIndex);
            ext.put("chapterId", ChapterCache.getInstance().getChapterId(bookId, String.valueOf(chapterIndex)));
        } catch (JSONException ignore) {
        }
        EventLogger.getInstance().logCustomEvent(App.getZLAnswerDevice(), "info", "user", "read", "native", "/reader", "",
                UserSessionUtils.getUserId(), NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()),
                DeviceUtils.getDeviceId(), App.getZlAnswerAppInfo(), ext.toString());

        pageInfoExtMap.put("prepagecode", AnswerTracker.sLastPage);
        pageInfoExtMap.put("itemcode", "zlr190101");
        pageInfoExtMap.put("poscode", "zlr1901");
        pageInfoExtMap.put("ext", ext.toString());

        AnswerTracker.trackClick(getWkAnswerPageCode(), pageInfoExtMap);
    }

    private void refreshSpeechText() {
        ChapterCache.getInstance().setSpeechListener(this);
        for (int i = speechLineIndex; i < speechTexts.size(); i++) {
            if (i == speechLineIndex) {
                String content = speechTexts.get(String.valueOf(speechLineIndex));
                if (speechLineOffset >= content.length()) speechLineOffset = 0;
                content = content.substring(speechLineOffset);
                ttsController.speak(content, String.valueOf(speechLineIndex));
            } else {
                ttsController.speak(speechTexts.get(String.valueOf(i)), String.valueOf(i));
            }
        }
    }

    /**
     * Logs the seconds since App.readTime, set in onResume, as a keepread event; 0 means no resume
     * has set it yet.
     */
    private void reportReadTime() {
        if (App.readTime == 0) {
            return;
        }

        JSONObject ext = new JSONObject();
        try {
            ext.put("bookId", bookId);
            ext.put("duration", System.currentTimeMillis() / 1000 - App.readTime);
        } catch (JSONException ignore) {
        }
        EventLogger.getInstance().logCustomEvent(App.getZLAnswerDevice(), "info", "user", "keepread", "native", "/reader", "",
                UserSessionUtils.getUserId(), NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()),
                DeviceUtils.getDeviceId(), App.getZlAnswerAppInfo(), ext.toString());
    }

    private void onAdPrimeFourClicked(View v) {
        openPrimeWebStore();
    }

    /**
     * Moves speech on by one page. On the last page it opens the next chapter if cached,
     * prefetches chapters after it and restarts speaking at the page's first speech line; with no
     * cached next chapter, speech ends. On other pages the first page pre-buys a missing next
     * chapter, then speakNextPage turns the page. The idle-time accounting matches the page-turn
     * checks.
     */
    private void advanceSpeech() {
        if (resumeTime != 0) {
            activeDuration += Math.max(System.currentTimeMillis() / 1000 - resumeTime - 180, 0);
        }
        resumeTime = System.currentTimeMillis() / 1000;
        if (speechSurfaceView != null && speechSurfaceView.getVisibility() == View.VISIBLE) {
            if (pageRenderer.isLastPage()) {
                if (!App.bookThought.containsKey(String.valueOf(pageRenderer.getChapterIndex() + 1))) {
                    presenter.loadThoughtComments(bookId, String.valueOf(pageRenderer.getChapterIndex() + 1));
                }
                // 打开下一章节
                if (ChapterCache.getInstance().hasChapter(bookId,
                        String.valueOf(pageRenderer.getChapterIndex() + 1))) {
                    pageRenderer.openChapter(pageRenderer.getChapterIndex() + 1);
                    LogUtils.getInstance().log("开始预下载章节");
                    presenter.downloadChapter(false, bookId,
                            ChapterCache.getInstance().getChapterWindow(bookId,
                                    pageRenderer.getChapterIndex() + 1,
                                    NumberUtils.toInt(book.getTotalChapters())));

                    // speechLayout is nulled so reloadSearchCache fetches the new chapter's
                    // layout.
                    if (speechTexts != null) speechTexts.clear();
                    speechLayout = null;

                    reloadSearchCache();

                    if (speechTexts == null || speechTexts.isEmpty()) {
                        // Nothing to speak in the new chapter, so only the loading dialog is
                        // dismissed.
                        runOnUiThread(this::pdDismisLoadingDialog);
                        return;
                    }
                    speechSurfaceView.setCurBitmap(pageRenderer.getCurrentBitmap());
                    speechSurfaceView.loadSpeechLines(speechLayout, pageRenderer.getPageIndex() + 1);

                    speechLineIndex = speechSurfaceView.getFirstSpeechLineIndex();
                    speechLineOffset = speechSurfaceView.getFirstSpeechLineRange();
                    ttsController.setSpeed(ChapterCache.getInstance().getSpeedCode());
                    ttsController.setSpeaker(ChapterCache.getInstance().getSpeakerCode());
                    refreshSpeechText();
                } else {
                    // Exit goes through runOnUiThread so the view changes run on the main thread.
                    runOnUiThread(this::exitSpeech);
                }
            } else {
                if (pageRenderer.isFirstPage() && pageRenderer.getChapterIndex() + 1 <= book.getTotalChapters()
                        && !ChapterCache.getInstance().hasChapter(bookId,
                        String.valueOf(pageRenderer.getChapterIndex() + 1))) {
                    LogUtils.getInstance().log("开始预购买下一章节");
                    List<Integer> chapterIndices = new ArrayList<>();
                    chapterIndices.add(Integer.valueOf(pageRenderer.getChapterIndex() + 1));
                    presenter.downloadChapter(true, bookId, chapterIndices);
                }
                pageRenderer.speakNextPage();
            }
            // Redraws the surface with the renderer's current bitmap and the speech lines for the
            // 1-based page number.
            speechSurfaceView.setCurBitmap(pageRenderer.getCurrentBitmap());
            speechSurfaceView.loadSpeechLines(speechLayout, pageRenderer.getPageIndex() + 1);
        }
    }

    /**
     * Logs a view of the reader menu with the book id.
     */
    private void reportMenuView() {
        JSONObject ext = new JSONObject();
        try {
            ext.put("bookId", bookId);
        } catch (JSONException ignore) {
        }
        EventLogger.getInstance().logCustomEvent(App.getZLAnswerDevice(), "info", "user", "view", "native", "/reader/menu", "",
                UserSessionUtils.getUserId(), NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()),
                DeviceUtils.getDeviceId(), App.getZlAnswerAppInfo(), ext.toString());
    }

    /**
     * Schedules the end of speech after the given minutes; 30 gives 1,800,000 ms. Any earlier
     * timer is cancelled first.
     */
    private void startSleepTimer(int time) {
        cancelTimer();
        sleepTimer = new Timer();
        sleepTimerTask = new SleepTimerTask();

        sleepTimer.schedule(sleepTimerTask, time * 60L * 1000L);
    }

    /**
     * Downloads the catalogue archive for a newly fetched book. On code 0 it clears the cached
     * chapters, unzips under BOOK_DIR/<user id>/<book id>, deletes the archive, loads the chapter
     * list and continues with onChapterListReady. Any failure finishes the activity with a toast.
     */
    private void downloadChapterZip(String zipBookId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("bookId", zipBookId);
        ApiServiceManager.getInstance().downloadChapterZip(map)
                .subscribe(new ReaderSubscriber<DownloadFileResponse>() {
                    @Override
                    public void onNext(DownloadFileResponse response) {
                        pdDismisLoadingDialog();
                        if (response.getCode() == 0) {
                            ChapterCache.getInstance().clear(zipBookId);
                            String bookDir = StoragePaths.BOOK_DIR + UserSessionUtils.getUserId() + File.separator
                                    + zipBookId;
                            boolean unzipped = ZipUtils.unzip(response.getFile(), bookDir);
                            response.getFile().delete();
                            if (unzipped) {
                                App.chapterResponseList = ChapterCache.getInstance().getChapterList(zipBookId);
                                onChapterListReady();
                            } else {
                                ToastUtils.getInstance().show("章节目录加载失败");
                                finish();
                            }
                        } else {
                            ToastUtils.getInstance().show("加载章节目录失败");
                            finish();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        pdDismisLoadingDialog();
                        ToastUtils.getInstance().show("加载章节目录失败");
                        finish();
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
    }

    /**
     * Hides the guide and stores the read_guide preference so initData keeps it hidden later.
     */
    private void dismissReadGuide(View view) {
        llReadGuide.setVisibility(View.GONE);
        PrefsUtils.putString("read_guide", "isShow");
    }

    /**
     * Hides both menus if the top bar is visible, else shows them. On hide the status bar is
     * hidden only when full screen is on and full is true. On show the buttons are refreshed, the
     * seek bar moves to the current chapter and that chapter is kept for the revert button.
     */
    private void toggleTopMenu(boolean full) {
        ensureTopBarInitialized();

        if (totalTop.getVisibility() == View.VISIBLE) {
            totalTop.startAnimation(animExitTop);
            llTotalBottom.startAnimation(animSlideIn);
            totalTop.setVisibility(View.GONE);
            llTotalBottom.setVisibility(View.GONE);
            hideStatusBar(ReadSettings.getInstance().isFullScreen() && full);
            if (tvAddBookShelf.getVisibility() == View.VISIBLE) {
                hideAddShelfButton();
            }
        } else {
            refreshBottomButtons();

            lastProgressChapter = pageRenderer.getChapterIndex();
            sbTotalBottomSeekBar.setProgress(lastProgressChapter);
            llTotalBottomProgressTip.setVisibility(View.GONE);
            updateNightModeButton();
            totalTop.setVisibility(View.VISIBLE);
            llTotalBottom.setVisibility(View.VISIBLE);
            totalTop.startAnimation(animEnterBottom);
            llTotalBottom.startAnimation(animEnterTop);
            showStatusBar(ReadSettings.getInstance().isFullScreen());
        }
    }

    /**
     * Sends a problem type for the current chapter; the feedback result calls it when isFeedback
     * is true.
     */
    private void submitCommentReport(String msgType) {
        if (TextUtils.isEmpty(msgType)) {
            return;
        }

        presenter.reportChapterError(bookId,
                String.valueOf(pageRenderer.getChapterIndex()),
                msgType,
                ChapterCache.getInstance().getChapterId(bookId, String.valueOf(pageRenderer.getChapterIndex())));
    }

    /**
     * Stamps the current read time in seconds on this book's shelf and guardian rows.
     */
    private void reportBookShelfStats() {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }

        BookShelf2.updateReadTime(bookId, System.currentTimeMillis() / 1000, UserSessionUtils.getUserId());
        Guardian.updateReadTime(bookId, System.currentTimeMillis() / 1000, UserSessionUtils.getUserId());
    }

    //遍历目录，找到新的章节index
    private int findChapterIndexById(int preIndex, String chapId) {
        LogUtils.getInstance().log("findNewChapterIndex()--chapterIndex:" + preIndex + ";chapterId:" + chapId);
        int newIndex = -1;
        for (int i = 0; i < App.chapterResponseList.size(); i++) {
            if (chapId.equals(App.chapterResponseList.get(i).getChapterId())) {
                newIndex = i + 1;
                break;
            }
        }
        if (preIndex <= book.getTotalChapters()) {
            preIndex = newIndex;
        }
        LogUtils.getInstance().log("newChapterIndex:" + preIndex);
        return preIndex;
    }

    /**
     * Posted from initData so the status bar follows the full-screen setting once the view is
     * ready.
     */
    private void applyStatusBarVisibility() {
        hideStatusBar(ReadSettings.getInstance().isFullScreen());
    }

    /**
     * The label names the mode a tap switches to: "日间" (day) while night mode is on, "夜间" (night)
     * otherwise.
     */
    private void updateNightModeButton() {
        if (ReadSettings.getInstance().isNightMode()) {
            tvTotalBottomNightText.setText("日间");
            ivTotalBottomNightFlag.setBackgroundResource(R.drawable.read_menu_day_icon);
        } else {
            tvTotalBottomNightText.setText("夜间");
            ivTotalBottomNightFlag.setBackgroundResource(R.drawable.read_menu_night_icon);
        }
    }

    /**
     * Saves the seconds under today's start for the current user and asks the presenter to upload
     * them; save is true only from onPause.
     */
    private void reportReadDuration(boolean save, long duration) {
        Long zero = 0L;
        ReadTime.save(ReadTime.create(zero, Long.parseLong(UserSessionUtils.getUserId()),
                TimeUtils.getTodayStartSeconds(), duration, zero));
        presenter.uploadReadTime(save);
    }

    /**
     * Refills speechTexts from the chapter layout's texts. The layout is fetched only when
     * speechLayout is null, so callers null it first to pick up a new chapter.
     */
    private void reloadSearchCache() {
        if (speechTexts != null) {
            speechTexts.clear();
        }

        if (speechLayout == null) {
            speechLayout = pageRenderer.getChapterLayout();
        }
        if (speechLayout != null) {
            speechTexts.putAll(speechLayout.texts);
        }
    }

    private void onSpeechNextClicked(View view) {
        advanceSpeech();
    }

    /**
     * Turns a purchase callback into a subscribe request. chapterindexes is a comma list of single
     * indexes or ranges: "3-5,8" gives 3, 4, 5, 8. isBatch comes from the second field of the tag,
     * where "book_order,1" means batch. Any other tag only dismisses the loading dialog.
     */
    @Override
    public void WebDialogOrder(String userTag, HashMap<String, String> options) {
        if (userTag.contains("book_order")) {
            String bookId = options.get("bookid");
            String[] ranges = options.get("chapterindexes").split(",");
            ArrayList<String> list = new ArrayList<>();
            for (String range : ranges) {
                String[] bounds = range.split("-");
                int item = NumberUtils.parseInt(bounds[0]);
                if (bounds.length > 1) {
                    int max = NumberUtils.parseInt(bounds[1]);
                    for (; item <= max; item++) {
                        list.add(String.valueOf(item));
                    }
                } else {
                    list.add(String.valueOf(item));
                }
            }
            String autoBuy = options.get("autobuy");
            boolean isBatch = userTag.split(",")[1].equals("1");
            List<Integer> chapterIndices = new ArrayList<>();
            for (String chapterIndex : list) {
                chapterIndices.add(Integer.valueOf(NumberUtils.parseInt(chapterIndex)));
            }
            presenter.subscribeChapters(false, isBatch, bookId, chapterIndices, autoBuy);
        } else {
            pdDismisLoadingDialog();
        }
    }

    /**
     * Dispatches XmlView dialog events by tag. Open-invite opens the invite page with the code
     * after the comma; book share shares the book using the type in the last field; ad prime opens
     * the recharge page; bookmark share sends the saved image file from IMAGE_DIR.
     */
    @Override
    public void XmlViewDialogEventString(String userTag) {
        if (userTag.contains("USER_TAG_open_invite")) {
            String inviteCode = userTag.split(",")[1];
            startActivity(WebStoreNavigator.getInstance().createUrlIntent(this,
                    NetworkUtils.UrlConstants.INVITE_URL + "?icode=" + inviteCode));
        } else if (userTag.contains("user_tag_book_share")) {
            String[] parts = userTag.split(",");
            int shareType = Integer.parseInt(parts[parts.length - 1]);
            // shareAction is assigned only in setPresenter; a SharePresenter is created here when
            // it is still missing.
            if (shareAction == null) {
                new SharePresenter(this);
            }
            shareAction.share(this, ShareHelper.shareInfoForBook(book, shareType), shareType, false);
        } else if (userTag.contains("USER_TAG_ad_open_prime")) {
            openPrimeWebStore();
        } else if (userTag.contains("user_tag_book_mark_share")) {
            String[] parts = userTag.split(",");
            File file = new File(StoragePaths.IMAGE_DIR, "dorrezo");
            int shareType = Integer.parseInt(parts[parts.length - 1]);
            // Share types 2, 3, 4 and 5 each pick a different ShareHelper target; other types
            // share nothing. Each listener writes share_dialog_flag "hide" on success and "" on
            // error, and onResume reports a non-empty flag as a finished share.
            if (shareType != 2) {
                if (shareType != 3) {
                    if (shareType != 4) {
                        if (shareType == 5) {
                            ShareHelper.shareQQZone(this, "", "", "", file.getAbsolutePath(), new AuthListener() {
                                @Override
                                public void onError(Exception e) {
                                    super.onError(e);
                                    PrefsUtils.putString("share_dialog_flag", "");
                                }

                                @Override
                                public void onSuccess(Object result) {
                                    super.onSuccess(result);
                                    PrefsUtils.putString("share_dialog_flag", "hide");
                                }
                            });
                        }
                    } else {
                        ShareHelper.shareQQ(this, "", "", "", "", file.getAbsolutePath(), new AuthListener() {
                            @Override
                            public void onError(Exception e) {
                                super.onError(e);
                                PrefsUtils.putString("share_dialog_flag", "");
                            }

                            @Override
                            public void onSuccess(Object result) {
                                super.onSuccess(result);
                                PrefsUtils.putString("share_dialog_flag", "hide");
                            }
                        });
                    }
                } else {
                    ShareHelper.shareWeichatFriend(this, "", "", "", null, "", file.getAbsolutePath(),
                            new AuthListener() {
                                @Override
                                public void onError(Exception e) {
                                    super.onError(e);
                                    PrefsUtils.putString("share_dialog_flag", "");
                                }

                                @Override
                                public void onSuccess(Object result) {
                                    super.onSuccess(result);
                                    PrefsUtils.putString("share_dialog_flag", "hide");
                                }
                            });
                }
            } else {
                ShareHelper.shareWeichat(this, "", "", "", null, "", file.getAbsolutePath(), new AuthListener() {
                    @Override
                    public void onError(Exception e) {
                        super.onError(e);
                        PrefsUtils.putString("share_dialog_flag", "");
                    }

                    @Override
                    public void onSuccess(Object result) {
                        super.onSuccess(result);
                        PrefsUtils.putString("share_dialog_flag", "hide");
                    }
                });
            }
        }
    }

    /**
     * Shows a loading dialog with cancel set to false and asks the presenter to add a guard with
     * the token. The 106 result with act "guard" calls it with the book id.
     */
    @Override
    public void addGuardBook(String token) {
        showLoadingDialog("正在加载...", "", false);
        presenter.addGuardBook(token);
    }

    @Override
    public void addGuardBookError(RestError t) {
        pdDismisLoadingDialog();
        if (DeviceUtils.isValidRestError(t)) {
            ToastUtils.getInstance().show(t.getMsg());
        }
    }

    /**
     * Closes the order dialog and stores a Guardian row if none exists for this user and book. The
     * add-shelf button then asks for the shelf or hides, guardStatus becomes 1, and the newly
     * enabled chapters are requested.
     */
    @Override
    public void addGuardBookSuccess(BaseResponse<Object> baseResponse) {
        pdDismisLoadingDialog();
        if (webDialogFragment != null) {
            webDialogFragment.dismissSafely();
        }
        if (baseResponse != null) {
            ToastUtils.getInstance().show(baseResponse.getMessage());
        }
        if (Guardian.getByBookAndUser(bookId, UserSessionUtils.getUserId()).isEmpty()) {
            Guardian.insert(
                    Guardian.create(LongParseUtils.parse(UserSessionUtils.getUserId()),
                            book.getBookId(),
                            0L,
                            System.currentTimeMillis() / 1000L,
                            System.currentTimeMillis() / 1000L,
                            2L));
        }

        if (!isBookOnShelf()) {
            tvAddBookShelf.setText("加入书架");
        } else {
            hideAddShelfButton();
        }
        guardStatus = 1;

        downEnableChapter();
    }

    /**
     * Reloads the current chapter's thoughts after a post succeeds, so the thought list includes
     * it.
     */
    protected void refreshCommentListAfterPost() {
        presenter.loadThoughtComments(bookId, String.valueOf(pageRenderer.getChapterIndex()));
    }

    /**
     * -1 marks no sleep time in ChapterCache.
     */
    @Override
    public void cancelSleep() {
        ChapterCache.getInstance().setSpeechSleepTime(-1);
        cancelTimer();
        ToastUtils
                .getInstance()
                .show("取消倒计时");
    }

    /**
     * Passes the display mode to the speech surface.
     */
    public void changeChineseMode(int mode) {
        speechSurfaceView.setReadMode(mode);
    }

    /**
     * Restarts speech with the new speaker from the character reached so far, copying
     * speechProgressOffset into speechLineOffset before queueing again.
     */
    @Override
    public void changeSpeaker(int person) {
        ChapterCache.getInstance().setSpeechSpeakerId(person);
        ttsController.stop();
        ttsController.setSpeaker(ChapterCache.getInstance().getSpeakerCode());
        speechLineOffset = speechProgressOffset;
        refreshSpeechText();
    }

    /**
     * Callback of the share dialog. On Android 6.0 and above it returns false and starts a request
     * with code 301 when WRITE_EXTERNAL_STORAGE is missing; otherwise it returns true.
     */
    public boolean checkWritePermission() {
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
            if (!granted) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 301);
            }
        }
        return granted;
    }

    /**
     * Closing the keyboard also hides the status bar again.
     */
    @Override
    public void closeInput() {
        DeviceUtils.hideSoftInput(this);
        hideStatusBar(true);
    }

    /**
     * Negative buttons by tag: the auto-account warning opens login for result 8989; exit-edit
     * closes the comment panel; install permission requests REQUEST_INSTALL_PACKAGES with code
     * 1011.
     */
    @Override
    public void confirmDialogNegativeEvent(String userTag) {
        if (userTag.contains("user_tag_auto_account_warning")) {
            LoginRouter.getInstance().startLoginForResult(this, 8989);
        } else if (userTag.contains("user_tag_exit_edit")) {
            if (commentPanel != null && commentPanel.isShowing()) {
                commentPanel.hide();
            }
        } else if (userTag.contains("user_tag_premission_install")) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.REQUEST_INSTALL_PACKAGES"}, 1011);
        }
    }

    /**
     * Only the speech resource dialog has a positive action here: it starts the TTS resource
     * download when the network is available.
     */
    @Override
    public void confirmDialogPositiveEvent(String userTag) {
        if ("speech_download_res".equals(userTag)) {
            ToastUtils.getInstance().show("下载TTS语音文件");
            if (!NetworkUtils.isNetworkAvailable(App.getInstance())) {
                ToastUtils.getInstance().show("网络不给力");
                return;
            }
            DownApkService.startTtsDownload(App.getInstance());
        }
    }

    @Override
    public void deniedPermission() {
        super.deniedPermission();
    }

    /**
     * A closed dialog resumes speech when a controller exists.
     */
    @Override
    public void dialogDismiss() {
        hideStatusBar(true);
        if (ttsController != null) {
            ttsController.resume();
        }
    }

    public void dismissBookMarkDialog() {
        if (shareDialog != null && shareDialog.isVisible()) {
            shareDialog.dismiss();
        }
    }

    /**
     * Asks the presenter for the chapters the user may now read.
     */
    public void downEnableChapter() {
        presenter.downEnableChapter(bookId, new String[]{"0"});
    }

    /**
     * Callback without the autoBuy flag; it is treated as false.
     */
    @Override
    public void downloadChapterError(boolean subscribe, RestError t) {
        downloadChapterError(false, subscribe, t);
    }

    /**
     * Auto-buy downloads only continue into a subscription when the server order info has autoBuy
     * "1". Plain downloads act only for the chapter being waited on: open it if its file is now
     * cached, subscribe to it if auto-buy is on, else show the one-chapter order dialog. Opening
     * is posted to readerView.
     */
    @Override
    public void downloadChapterSuccess(boolean autoBuy, OrderInfoResponse orderInfoResponse, List<Integer> chapterIndices) {
        pdDismisLoadingDialog();
        if (autoBuy) {
            if (orderInfoResponse != null && "1".equals(orderInfoResponse.getAutoBuy())) {
                presenter.subscribeChapters(true, false, bookId, chapterIndices, "1");
            }
            return;
        }
        if (chapterIndices.get(0).intValue() == preReadingChapterIndex) {
            if (ChapterCache.getInstance().hasChapter(bookId, String.valueOf(chapterIndices.get(0)))) {
                readerView.post(() -> onChapterDownloadedRefresh(chapterIndices));
                preReadingChapterIndex = -1;
            } else if (orderInfoResponse != null && "1".equals(orderInfoResponse.getAutoBuy())) {
                List<Integer> indices = new ArrayList<>();
                indices.add(chapterIndices.get(0));
                presenter.subscribeChapters(false, false, bookId, indices, "1");
            } else {
                loadChapterOrder(false, false, bookId, chapterIndices.get(0).intValue(), 1);
            }
        }
    }

    /**
     * Opens the first chapter if its file arrived, then stops waiting whether it arrived or not.
     */
    @Override
    public void downloadSuccessAndRefreshPage(List<Integer> chapterIndexes) {
        pdDismisLoadingDialog();
        if (ChapterCache.getInstance().hasChapter(bookId, String.valueOf(chapterIndexes.get(0)))) {
            readerView.post(() -> onChapterDownloadedAndRefreshed(chapterIndexes));
        }
        preReadingChapterIndex = -1;
    }

    /**
     * Reloads a book changed elsewhere and runs the catalogue refresh path, but only for the open
     * book.
     */
    @Override
    protected void onBookUpdated(String updatedBookId) {
        if (bookId.equals(updatedBookId)) {
            book = Book.findByBookId(updatedBookId);
            Book.save(book);
            pageRenderer.setBook(book);
            sbTotalBottomSeekBar.setMax(NumberUtils.toInt(book.getTotalChapters()));
            loadBookInfoAndChapterListSuccess(book);
        }
    }

    @Override
    public void endChapter() {
        endLine();
    }

    /**
     * The end of a spoken unit moves speech on through advanceSpeech.
     */
    @Override
    public void endLine() {
        if (speechSurfaceView != null) {
            advanceSpeech();
        }
    }

    /**
     * Returns to page view and resets speech. -301 shows the too-long toast, others the exit
     * toast. The sleep time is cleared to -1, speech stopped, and both the activity's and the
     * dialog's timers cancelled.
     */
    public void exitSpeech(int errorCode) {
        speechPlaying = false;
        readerView.setVisibility(View.VISIBLE);
        speechSurfaceView.setVisibility(View.GONE);

        if (errorCode == -301) {
            showToast("当前段落合成文本长度过长");
        } else {
            showToast("已退出语音朗读");
        }
        ChapterCache.getInstance().setSpeechSleepTime(-1);

        ttsController.stop();
        cancelTimer();
        if (speechDialog != null) {
            speechDialog.cancelTimer();
            speechDialog.clearTimeText();
            speechDialog.updateSleepSelection(-1);
            speechDialog.dismiss();
        }
    }

    /**
     * Reads bookId from the intent, falling back to the saved state, and closes when it is still
     * empty. A stored book is checked for status and the local marker; with no stored book, detail
     * loading starts.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        appContext = this;
        bookId = getIntent().getStringExtra(BOOKID);
        fromPage = getIntent().getStringExtra(FROM);
        if (TextUtils.isEmpty(bookId) && savedInstanceState != null) {
            bookId = savedInstanceState.getString(BOOKID);
        }

        splashSource = getIntent().getStringExtra("isFromSplash");
        if (TextUtils.isEmpty(bookId)) {
            closeActivity(fromPage, splashSource);
            return;
        }

        List<Book> books = Book.queryByBookId(bookId);
        if (!books.isEmpty()) {
            Book cachedBook = books.get(0);
            book = cachedBook;
            if (cachedBook != null) {
                // A stored book with a status other than 1 is disabled, so the activity closes
                // with a toast.
                if (cachedBook.getStatus().longValue() != 1L) {
                    ToastUtils.getInstance().show(getResources().getString(R.string.book_un_enable_alert));
                    closeActivity(fromPage, splashSource);
                } else if ("本地书籍".equals(book.getDescription())) {
                    isLocalBook = true;
                }
            }
        } else {
            // No stored book: its detail and catalogue are fetched before reading can start.
            showLoadingDialog("正在加载书籍...", null, true);
            loadBookDetail(bookId);
        }
    }

    /**
     * Caches the code per book and opens the share dialog when one was requested and text is
     * waiting.
     */
    @Override
    public void getBookInviteCodeSuccess(boolean isSpeech, String bookInviteCode, boolean needShowShareDialog) {
        this.bookInviteCode = bookInviteCode;
        AppConfig.getInstance().saveInviteCode(bookId, bookInviteCode);
        if (needShowShareDialog && !TextUtils.isEmpty(shareThoughtText)) {
            showShareBookMarkDialog(isSpeech, shareThoughtText);
        }
    }

    /**
     * Builds share text from the open chapter: lines are joined, with a newline after lines of
     * type "B". Chapters past getMaxFreeChapter contribute only their first page and end with
     * "...". Once the running length passes 4000 characters it returns at once with "\n ..." and
     * leaves out the line that crossed. Returns "" without renderer or book.
     */
    public String getChapterContent() {
        if (pageRenderer != null && book != null) {
            int pageCount = pageRenderer.pages.size();
            if (pageRenderer.getChapterIndex() > book.getMaxFreeChapter()) {
                pageCount = 1;
            }

            StringBuilder builder = new StringBuilder();
            int wordNum = 0;
            for (int i = 0; i < pageCount; i++) {
                PageItem page = pageRenderer.pages.get(i);
                if (page != null && page.lines != null && page.lineTypes != null) {
                    for (int l = 0; l < page.lines.size(); l++) {
                        wordNum += page.lines.get(l).length();
                        if (wordNum > 4000) {
                            return builder.append("\n ...").toString();
                        }
                        builder.append(page.lines.get(l));
                        if ("B".equals(page.lineTypes.get(l))) {
                            builder.append("\n");
                        }
                    }
                }
            }

            if (pageRenderer.getChapterIndex() > book.getMaxFreeChapter()) {
                builder.append("...");
            }
            return builder.toString();
        }
        return "";
    }

    /**
     * New thoughts for a chapter make readerView redraw its thought marks.
     */
    @Override
    public void getThoughtCommentsSuccess(List<CommentListResponse> list, String chapterIndex) {
        if (readerView != null) {
            readerView.refreshThoughts();
        }
    }

    /**
     * Hides each ad container that is present and visible.
     */
    @Override
    public void hideAdLayout() {
        if (adLayoutTop != null && adLayoutTop.getVisibility() == View.VISIBLE) {
            adLayoutTop.setVisibility(View.GONE);
        }
        if (adLayoutLeft != null && adLayoutLeft.getVisibility() == View.VISIBLE) {
            adLayoutLeft.setVisibility(View.GONE);
        }
        if (adLayoutBottom != null && adLayoutBottom.getVisibility() == View.VISIBLE) {
            adLayoutBottom.setVisibility(View.GONE);
        }
        if (adLayoutRight != null && adLayoutRight.getVisibility() == View.VISIBLE) {
            adLayoutRight.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the selection view and clears its selection.
     */
    public void hideSelectableView() {
        selectableView.setVisibility(View.GONE);
        selectableView.clearSelection();
    }

    /**
     * True unless RomUtils.isEmui() holds and the display height equals the real screen height.
     * onConfigurationChanged uses it to reserve room for the navigation bar in landscape.
     */
    public boolean isHuaweiHasNavigationBar() {
        return !RomUtils.isEmui()
                || DensityUtils2.getDisplayHeight(App.getInstance().getApplicationContext())
                != DensityUtils2.getRealScreenSize(App.getInstance().getApplicationContext())[1];
    }

    /**
     * True while the selection popup is shown; back closes it first.
     */
    public boolean isShowSelectView() {
        return selectableView != null && selectableView.isPopupShown();
    }

    /**
     * Needs the pageRenderer that initData creates. It reads settings, opens the saved ReadLog
     * position and starts the presenter loads for book info, ads, thoughts, read config, invite
     * code and end-of-book promotions.
     */
    @Override
    protected void initPresenterAndReceiver() {
        super.initPresenterAndReceiver();

        DeviceUtils.setReadPageOpen(false);
        // Keeps the screen on while reading; the timeout read here is what onStop writes back.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        originalScreenOffTimeout = Settings.System
                .getLong(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 180000L);
        sleepScreenTimeout = ChapterCache.getScreenOffTime(defaultScreenOffMinutes);
        audioKeyEnabled = PrefsUtils.getBoolean(appContext, "audioKeyEnable", defaultAudioKeyEnable);
        touchPageDown = PrefsUtils.getBoolean(appContext, "touchPageDown", defaultTouchPageDown);
        pageRenderer.setTouchPageDown(touchPageDown);
        if (TextUtils.isEmpty(bookId)) {
            closeActivity(fromPage, splashSource);
            return;
        }

        pageRenderer.setOnChapterDownloadListener(this::downloadChapters);

        App.chapterResponseList = ChapterCache.getInstance().getChapterList(bookId);
        // The saved ReadLog decides where the book opens; its chapter id is kept in oldChapterId
        // so a catalogue refresh can map it to a new index.
        readLog = pageRenderer.getReadLog(bookId);

        oldChapterId = ChapterCache.getInstance().getChapterId(bookId, String.valueOf(readLog.getChapterIndex()));

        // Local books have no server info, so the seek-bar max comes from the stored book.
        if (!isLocalBook) {
            if (!bookDetailLoading) {
                presenter.loadBookInfo(bookId);
            }
        } else {
            sbTotalBottomSeekBar.setMax(NumberUtils.toInt(book.getTotalChapters()));
        }

        pageRenderer.setBook(book);

        // Waits on the opening chapter, so a download reported for it opens the page.
        preReadingChapterIndex = NumberUtils.toInt(readLog.getChapterIndex());
        pageRenderer.openBook(readLog);
        sbTotalBottomSeekBar.setProgress(pageRenderer.getChapterIndex());
        if (!AdUtils.getInstance().isPureMode()) {
            presenter.loadAd(bookId);
        }
        // App.bookThought is shared state, cleared so another book's thoughts do not show.
        App.bookThought.clear();
        presenter.loadThoughtComments(bookId, String.valueOf(readLog.getChapterIndex()));

        // An ad video frequency of -1 means the read config has not been loaded yet.
        if (ChapterCache.getInstance().getAdVideoFreq() == -1L) {
            presenter.loadReadConfig();
        }

        // The invite code is taken from AppConfig and fetched only when empty, without opening the
        // share dialog.
        if (TextUtils.isEmpty(
                bookInviteCode = AppConfig.getInstance().getInviteCode(bookId))) {
            presenter.loadBookInviteCode(false, bookId, false);
        }

        BookEndPromotionManager.getInstance().requestPromotionBooks(bookId,
                ChapterCache.getInstance().getChapterId(bookId, String.valueOf(readLog.getChapterIndex())),
                ChapterCache.getInstance().getChapterTitle(bookId, String.valueOf(readLog.getChapterIndex()))
        );
    }

    /**
     * The presenter type is BookEndPromotionPresenter; this screen uses the ReadPresenter
     * subclass.
     */
    @Override
    protected BookEndPromotionPresenter createPresenter() {
        return new ReadPresenter();
    }

    /**
     * After book info and the catalogue load, this updates the badge, saves the book and maps the
     * open chapter through oldChapterId. A vanished chapter has its file deleted and is downloaded
     * again at the current index. An unchanged index with a valid file needs nothing more.
     * Otherwise the file at the new index is deleted and the chapters around it downloaded.
     * oldChapterId is then cleared.
     */
    @Override
    public void loadBookInfoAndChapterListSuccess(Book bookMark) {
        final List<Book> cachedBooks = Book.queryByBookId(bookId);
        // lastCommentCount is the stored count, and commentCount comes from the new book when a
        // stored count exists.
        if (!cachedBooks.isEmpty() && cachedBooks.get(0).getCommentCount() != null) {
            lastCommentCount = cachedBooks.get(0).getCommentCount();
        }
        commentCount = cachedBooks.get(0).getCommentCount() == null ? 0 : bookMark.getCommentCount().longValue();
        updateCommentCount();

        book = bookMark;
        Book.save(bookMark);
        pageRenderer.setBook(bookMark);

        sbTotalBottomSeekBar.setMax(NumberUtils.toInt(bookMark.getTotalChapters()));
        App.chapterResponseList = ChapterCache.getInstance().getChapterList(bookId);

        if (TextUtils.isEmpty(oldChapterId)) {
            return;
        }

        // 找到当前章节在刷新后的目录中的chapterIndex
        int newCurIndex = findChapterIndexById(pageRenderer.getChapterIndex(), oldChapterId);

        oldChapterId = "";
        if (newCurIndex == -1) {
            File cacheFile = new File(ChapterCache.getInstance().getChapterFilePath(bookId,
                    String.valueOf(pageRenderer.getChapterIndex())));
            if (cacheFile.exists()) {
                cacheFile.delete();
            }
            if (NetworkUtils.isConnected()) {
                ToastUtils
                        .getInstance()
                        .show("正在加载章节");
            }
            preReadingChapterIndex = pageRenderer.getChapterIndex();
            LogUtils.getInstance().log("preReadingChapterIndex:" + preReadingChapterIndex);
            presenter.downloadChapter(false, bookId,
                    ChapterCache.getInstance().getChapterWindow(bookId, preReadingChapterIndex,
                            NumberUtils.toInt(bookMark.getTotalChapters())));
            return;
        }
        if (newCurIndex == pageRenderer.getChapterIndex() && !isChapterCacheInvalid(newCurIndex)) {
            return;
        }
        File cacheFile = new File(ChapterCache.getInstance().getChapterFilePath(bookId, String.valueOf(newCurIndex)));
        if (cacheFile.exists()) {
            cacheFile.delete();
        }
        if (NetworkUtils.isConnected()) {
            ToastUtils
                    .getInstance()
                    .show("正在加载章节");
        }
        preReadingChapterIndex = newCurIndex;
        LogUtils.getInstance().log("preReadingChapterIndex:" + preReadingChapterIndex);
        presenter.downloadChapter(false, bookId,
                ChapterCache.getInstance().getChapterWindow(bookId, preReadingChapterIndex,
                        NumberUtils.toInt(bookMark.getTotalChapters())));
    }

    /**
     * Sets up views, listeners and pageRenderer, which later steps and initPresenterAndReceiver
     * depend on.
     */
    @Override
    protected void initData() {
        loadAnimations();

        if (!ReadSettings.getInstance().isSystemBrightness()) {
            // Applies the reader's own brightness unless the system brightness setting is chosen.
            BrightnessUtils.setScreenBrightness(this, ReadSettings.getInstance().getBrightness());
        }
        ChapterCache.getInstance().clearCache();

        selectableView = (SelectableView) findViewById(R.id.selectable_view);
        selectableView.setVisibility(View.GONE);
        selectableView.setOnClickListener(this::onSelectableViewClicked);

        adLayoutTop = (RelativeLayout) findViewById(R.id.rl_big_image_ad);
        adLayoutBottom = (RelativeLayout) findViewById(R.id.rl_small_ad);
        adLayoutLeft = (RelativeLayout) findViewById(R.id.rl_group_ad);
        adLayoutRight = (RelativeLayout) findViewById(R.id.rl_banner_ad);

        adPrimeOne = (TextView) findViewById(R.id.tv_ad_big_image);
        adPrimeTwo = (TextView) findViewById(R.id.tv_ad_small);
        adPrimeThree = (TextView) findViewById(R.id.tv_ad_group);
        adPrimeFour = (TextView) findViewById(R.id.tv_banner_ad_download);
        adPrimeOne.setOnClickListener(this::onAdPrimeOneClicked);
        adPrimeTwo.setOnClickListener(this::onAdPrimeTwoClicked);
        adPrimeThree.setOnClickListener(this::onAdPrimeThreeClicked);
        adPrimeFour.setOnClickListener(this::onAdPrimeFourClicked);
        // Pure mode hides rlExportMenu, flAddShelf and flIconListener.
        if (AdUtils.getInstance().isPureMode()) {
            rlExportMenu.setVisibility(View.GONE);
            flAddShelf.setVisibility(View.GONE);
            flIconListener.setVisibility(View.GONE);
        }
        llReadGuide.setOnClickListener(this::dismissReadGuide);
        if (TextUtils.isEmpty(PrefsUtils.getString(appContext, "read_guide"))) {
            llReadGuide.setVisibility(View.VISIBLE);
        }

        // Posted to run after initialisation finishes on the main thread.
        readerView.post(this::applyStatusBarVisibility);
        readerView.setPageAnimListener(this);

        setupProgressSeekBar();

        ChapterCache.getInstance().initSpeechService();

        // Reader touch callbacks. The page checks return false to hold the page while a chapter
        // downloads, and they update the idle-time counters used for the read duration.
        readerView.setTouchListener(new ReaderView.TouchListener() {
            @Override
            public void onGoToBookStore() {
                // Tells MainActivity through a PositionHolder event to show position 1, brings it
                // forward with CLEAR_TOP and finishes; onGoToBookShelf does the same with position
                // 0.
                PositionHolder ph = new PositionHolder();
                ph.position = 1;
                EventBus.getInstance().postDefault(ph);
                Intent i = new Intent(appContext, MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }

            @Override
            public void onRewardTap() {
                showDanmuDialog(0, bookId);
            }

            @Override
            public void onShareTap() {
                if (isRunning && !isFinishing()) {
                    XmlViewDialogFragment fragment = (XmlViewDialogFragment) getSupportFragmentManager()
                            .findFragmentByTag("user_tag_book_share");
                    if (fragment != null) {
                        fragment.dismiss();
                    }
                    XmlViewDialogFragment.newInstanceWithImages(R.layout.dialog_xml_book_share, null, null, null, null, "user_tag_book_share", true,
                            R.style.CommonDialogStyle).show(getSupportFragmentManager(), "user_tag_book_share");
                }
            }

            @Override
            public void onRecommendTap() {
                startActivity(WebStoreNavigator
                        .getInstance()
                        .createBookPromoIntent(appContext, bookId));
            }

            @Override
            public boolean isTouchEnabled() {
                // A tap that closes a menu is consumed instead of turning the page.
                return !hideMenusIfShown();
            }

            @Override
            public void onThoughtTap() {
                showThoughtDialog();
            }

            @Override
            public void onPromotionBookTap() {
                if (pageRenderer != null && pageRenderer.getPromotionBook() != null) {
                    JSONObject ext = new JSONObject();
                    try {
                        ext.put("bookId", pageRenderer.getPromotionBook().getBookId());
                    } catch (JSONException ignore) {
                    }
                    pageInfoExtMap.put("prepagecode", AnswerTracker.sLastPage);
                    pageInfoExtMap.put("itemcode", "zlr190401");
                    pageInfoExtMap.put("poscode", "zlr1904");
                    pageInfoExtMap.put("ext", ext.toString());

                    AnswerTracker.trackClick(getWkAnswerPageCode(), pageInfoExtMap);

                    JSONObject extc = new JSONObject();
                    try {
                        extc.put("bookId", pageRenderer.getPromotionBook().getBookId());
                    } catch (Exception ignore) {
                    }
                    EventLogger.getInstance().logCustomEvent(App.getZLAnswerDevice(), "info", "user", "click", "native",
                            "/reader", "promotionbook", UserSessionUtils.getUserId(),
                            NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()),
                            DeviceUtils.getDeviceId(), App.getZlAnswerAppInfo(), extc.toString());
                    Intent i = WebStoreNavigator
                            .getInstance()
                            .createBookDetailIntent(appContext, pageRenderer.getPromotionBook().getBookId());
                    i.putExtra("isPromotionBook", true);
                    startActivity(i);
                }
            }

            @Override
            public boolean isNextPageAvailable() {
                // Adds any gap beyond 180 s since the last turn to the idle time, then restarts
                // the gap from now.
                if (resumeTime != 0) {
                    activeDuration += Math.max(System.currentTimeMillis() / 1000 - resumeTime - 180, 0);
                }
                resumeTime = System.currentTimeMillis() / 1000;
                // The end comes at totalChapters for local books and at totalChapters + 1
                // otherwise.
                if (pageRenderer.isLastPage()) {
                    if (isLocalBook && pageRenderer.getChapterIndex() >= book.getTotalChapters()
                            || pageRenderer.getChapterIndex() >= book.getTotalChapters() + 1L) {
                        ToastUtils.getInstance().show("已经是最后一章");
                        return false;
                    }

                    // Moving into a real chapter: a cached, valid one opens at once, with thoughts
                    // and promotions prefetched and the view reported.
                    if (pageRenderer.getChapterIndex() != book.getTotalChapters().longValue()) {
                        if (ChapterCache.getInstance()
                                .hasChapter(bookId, String.valueOf(pageRenderer.getChapterIndex() + 1))
                                && !isChapterCacheInvalid(pageRenderer.getChapterIndex() + 1)) {
                            if (!App.bookThought.containsKey(String.valueOf(pageRenderer.getChapterIndex() + 1))) {
                                presenter.loadThoughtComments(bookId, String.valueOf(pageRenderer.getChapterIndex() + 1));
                            }
                            BookEndPromotionManager.getInstance().requestPromotionBooks(bookId,
                                    ChapterCache.getInstance().getChapterId(bookId,
                                            String.valueOf(pageRenderer.getChapterIndex() + 1)),
                                    ChapterCache.getInstance().getChapterTitle(bookId,
                                            String.valueOf(pageRenderer.getChapterIndex() + 1))
                            );
                            reportChapterView(pageRenderer.getChapterIndex() + 1);
                            return true;
                        }
                        if (!App.bookThought.containsKey(String.valueOf(pageRenderer.getChapterIndex() + 1))) {
                            presenter.loadThoughtComments(bookId, String.valueOf(pageRenderer.getChapterIndex() + 1));
                        }
                        // Missing chapter: download it with the chapters around it, mark it
                        // awaited and refuse the turn, so the page opens from the download
                        // callback.
                        showLoadingDialog("正在下载章节", null, true);
                        BookEndPromotionManager.getInstance().requestPromotionBooks(bookId,
                                ChapterCache.getInstance().getChapterId(bookId,
                                        String.valueOf(pageRenderer.getChapterIndex() + 1)),
                                ChapterCache.getInstance().getChapterTitle(bookId,
                                        String.valueOf(pageRenderer.getChapterIndex() + 1))
                        );
                        preReadingChapterIndex = pageRenderer.getChapterIndex() + 1;
                        presenter.downloadChapter(false, bookId,
                                ChapterCache.getInstance().getChapterWindow(bookId, preReadingChapterIndex,
                                        NumberUtils.toInt(book.getTotalChapters())));
                        return false;
                    }
                    // From the last real chapter, the turn to the position after it is allowed.
                    if (!App.bookThought.containsKey(String.valueOf(pageRenderer.getChapterIndex() + 1))) {
                        presenter.loadThoughtComments(bookId, String.valueOf(pageRenderer.getChapterIndex() + 1));
                    }
                } else {
                    hideStatusBar(ReadSettings.getInstance().isFullScreen());
                    if (pageRenderer.isFirstPage()) {
                        if (!App.bookThought.containsKey(String.valueOf(pageRenderer.getChapterIndex() + 1))) {
                            presenter.loadThoughtComments(bookId, String.valueOf(pageRenderer.getChapterIndex() + 1));
                        }
                        // 预购买当前章节后面未缓存的一个章节
                        if (pageRenderer.getChapterIndex() + 1 <= book.getTotalChapters()
                                && !ChapterCache.getInstance().hasChapter(bookId,
                                String.valueOf(pageRenderer.getChapterIndex() + 1))) {
                            List<Integer> chapterIndexes = new ArrayList<>();
                            chapterIndexes.add(Integer.valueOf(pageRenderer.getChapterIndex() + 1));
                            presenter.preOrderChapters(true, true, bookId, chapterIndexes);
                        }
                    }
                }
                return true;
            }

            @Override
            public void onGoToBookShelf() {
                PositionHolder ph = new PositionHolder();
                ph.position = 0;
                EventBus.getInstance().postDefault(ph);
                Intent i = new Intent(appContext, MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }

            @Override
            public void onTicketTap() {
                showDanmuDialog(1, bookId);
            }

            // Mirror of isNextPageAvailable going back. Chapter 0 is the first position, and a
            // missing previous chapter is downloaded and awaited while the turn is refused.
            @Override
            public boolean isPrevPageAvailable() {
                if (resumeTime != 0) {
                    activeDuration += Math.max(System.currentTimeMillis() / 1000 - resumeTime - 180, 0);
                }
                resumeTime = System.currentTimeMillis() / 1000;
                if (pageRenderer.isFirstPage()) {
                    if (pageRenderer.getChapterIndex() <= 0) {
                        ToastUtils.getInstance().show("已经是第一章");
                        return false;
                    }
                    if (ChapterCache.getInstance()
                            .hasChapter(bookId, String.valueOf(pageRenderer.getChapterIndex() - 1))
                            && !isChapterCacheInvalid(pageRenderer.getChapterIndex() - 1)) {
                        if (!App.bookThought.containsKey(String.valueOf(pageRenderer.getChapterIndex() - 1))) {
                            presenter.loadThoughtComments(bookId, String.valueOf(pageRenderer.getChapterIndex() - 1));
                        }
                        BookEndPromotionManager.getInstance().requestPromotionBooks(bookId,
                                ChapterCache.getInstance().getChapterId(bookId,
                                        String.valueOf(pageRenderer.getChapterIndex() - 1)),
                                ChapterCache.getInstance().getChapterTitle(bookId,
                                        String.valueOf(pageRenderer.getChapterIndex() - 1))
                        );
                        reportChapterView(pageRenderer.getChapterIndex() - 1);
                        return true;
                    }
                    if (!App.bookThought.containsKey(String.valueOf(pageRenderer.getChapterIndex() - 1))) {
                        presenter.loadThoughtComments(bookId, String.valueOf(pageRenderer.getChapterIndex() - 1));
                    }
                    BookEndPromotionManager.getInstance().requestPromotionBooks(bookId,
                            ChapterCache.getInstance().getChapterId(bookId,
                                    String.valueOf(pageRenderer.getChapterIndex() - 1)),
                            ChapterCache.getInstance().getChapterTitle(bookId,
                                    String.valueOf(pageRenderer.getChapterIndex() - 1))
                    );
                    showLoadingDialog("正在下载章节", null, true);
                    preReadingChapterIndex = pageRenderer.getChapterIndex() - 1;
                    presenter.downloadChapter(false, bookId,
                            ChapterCache.getInstance().getChapterWindow(bookId, preReadingChapterIndex,
                                    NumberUtils.toInt(book.getTotalChapters())));
                    return false;
                }
                hideStatusBar(ReadSettings.getInstance().isFullScreen());
                return true;
            }

            // Toggles the menus and logs a menu view only when the toggle opened them.
            @Override
            public void onCenterTap() {
                toggleTopMenu(true);
                if (null != llTotalBottom && llTotalBottom.getVisibility() == View.VISIBLE) {
                    reportMenuView();
                }
            }

            // Logs the related-book click, then opens the audio chapter screen for listen books or
            // the book detail page for others.
            @Override
            public void onRelatedBookTap(boolean isListenBook, String relatedBookId) {
                String ext = "";
                try {
                    JSONObject extJson = new JSONObject();
                    extJson.put("bookId", relatedBookId);
                    ext = extJson.toString();
                } catch (JSONException ignore) {
                }
                EventLogger.getInstance().logCustomEvent(App.getZLAnswerDevice(), "info", "user", "click", "native",
                        "/reader/backcover", "related_books", UserSessionUtils.getUserId(),
                        NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()),
                        DeviceUtils.getDeviceId(), App.getZlAnswerAppInfo(), ext);
                if (isListenBook) {
                    IntentHelper.startAudioBookChapter(appContext, relatedBookId);
                } else {
                    Intent i = WebStoreNavigator.getInstance().createBookDetailIntent(appContext, relatedBookId);
                    i.putExtra("isPromotionBook", true);
                    startActivity(i);
                }
            }

            // Opening the comment list resets the new-comment badge.
            @Override
            public void onCommentTap() {
                resetCommentCount();
                startActivity(WebStoreNavigator
                        .getInstance()
                        .createCommentListIntent(appContext, bookId));
            }

            @Override
            public void cancel() {

            }
        });

        // From here on pageRenderer exists, together with the current book.
        pageRenderer = readerView.getPageLoader(false);
        pageRenderer.setBook(book);

        speechSurfaceView.setListener(this);
        findViewById(R.id.btn_speech_next_page).setOnClickListener(this::onSpeechNextClicked);
        findViewById(R.id.btn_exit_speech).setOnClickListener(this::onExitSpeechClicked);

        BookEndPromotionManager.getInstance().reloadPromotionBooks(bookId);
        initReaderViews();
    }

    /**
     * Results by request code: 101 catalogue pick, 102 settings, 104 reading style, 1005 chapter
     * feedback, 106 recharge page, 10104 share result, 3003 background image pick. Any other code
     * goes to the login callback.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            // Catalogue pick: progress 0 opens the chapter start, any other value opens at that
            // offset; uncached or stale chapters are downloaded and awaited instead.
            int chapterIndex = data.getIntExtra("chapterIndex", pageRenderer.getChapterIndex());
            int offset = data.getIntExtra("progress", 0);

            if (ChapterCache.getInstance().hasChapter(bookId, String.valueOf(chapterIndex))
                    && !isChapterCacheInvalid(chapterIndex)) {
                if (offset == 0)
                    pageRenderer.openChapter(chapterIndex);
                else
                    pageRenderer.openChapterAt(chapterIndex, offset);
            } else {
                if (NetworkUtils.isConnected()) {
                    ToastUtils
                            .getInstance()
                            .show("正在加载章节");
                }
                preReadingChapterIndex = chapterIndex;
                presenter.downloadChapter(false, bookId,
                        ChapterCache.getInstance().getChapterWindow(bookId, preReadingChapterIndex,
                                NumberUtils.toInt(book.getTotalChapters())));
            }
        } else if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            // Settings came back: the screen timeout, key and touch preferences are applied again.
            // The page mode changes only when it differs, and a line or font change re-applies the
            // text size.
            sleepScreenTimeout = ChapterCache.getScreenOffTime(defaultScreenOffMinutes);
            if (sleepScreenTimeout != 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(getApplicationContext())) {
                        Settings.System.putLong(getContentResolver(),
                                Settings.System.SCREEN_OFF_TIMEOUT,
                                sleepScreenTimeout * 60 * 1000);
                    }
                } else {
                    Settings.System.putLong(getContentResolver(),
                            Settings.System.SCREEN_OFF_TIMEOUT,
                            sleepScreenTimeout * 60 * 1000);
                }
            }
            audioKeyEnabled = PrefsUtils.getBoolean(appContext, "audioKeyEnable", defaultAudioKeyEnable);
            touchPageDown = PrefsUtils.getBoolean(appContext, "touchPageDown", defaultTouchPageDown);
            pageRenderer.setTouchPageDown(touchPageDown);
            int readMode = ReadSettings.getInstance().getLineType();
            int pageMode = ReadSettings.getInstance().getTurnMode();
            int textMode = ReadSettings.getInstance().getLayoutType();
            if (pageMode != pageRenderer.pageMode) {
                pageRenderer.setPageModeAndSave(pageMode);
            }
            if (readMode != pageRenderer.readMode || textMode != pageRenderer.fontFamily) {
                pageRenderer.setTextSize(ReadSettings.getInstance().getTextSize());
            }
        } else if (requestCode == 104) {
            // A changed background style index is stored and applied to the renderer.
            if (pageRenderer.getReadStyle() != ChapterCache.getInstance().getBgStyle()) {
                ReadStyleConfig.getInstance().setStyleIndex(ChapterCache.getInstance().getBgStyle());
                pageRenderer.setReadStyle(ReadStyleConfig.getInstance().getStyleIndex());
            }
        } else if (requestCode == 1005 && data != null) {
            // isFeedback true sends a problem type only; false sends the type with the user's
            // text.
            String msgType = data.getStringExtra("type");
            boolean isFeedback = data.getBooleanExtra("isFeedback", true);
            String inputContent = data.getStringExtra("inputContent");
            LogUtils.getInstance().log("type=" + msgType + ";isFeedback=" + isFeedback + ";inputContent=" + inputContent);
            if (!TextUtils.isEmpty(msgType)) {
                if (isFeedback) {
                    ToastUtils
                            .getInstance()
                            .show("谢谢，我们会尽快修复");
                    submitCommentReport(msgType);
                } else {
                    submitErrorFeedback(msgType, inputContent);
                }
            }
        } else if (requestCode == 106 && data != null) {
            // payResult 1 is success. The act extra chooses the follow-up: "ad" refreshes the
            // account and downloads again, "guard" adds the guard, "order" hands the order to the
            // web dialog, and anything else buys the chapters in the returned extras.
            int payResult = data.getIntExtra("payResult", 0);
            String from = data.getStringExtra("act");
            String orderId = data.getStringExtra("orderId");
            String userId = data.getStringExtra("userId");
            String zlbNum = data.getStringExtra("zlb_num");
            if (payResult == 1) {
                ToastUtils
                        .getInstance()
                        .show("充值成功");
                if ("ad".equals(from)) {
                    ApiServiceManager
                            .getInstance()
                            .account()
                            .subscribe(new ReaderSubscriber<User>() {
                                @Override
                                public void onNext(User user) {
                                    super.onNext(user);
                                    UserTable.save(UserTable.fromUser(user, 1L));
                                    EventBus.getInstance().postDefault(new BookShelfRefreshEvent());
                                    EventBus.getInstance().postDefault(new UserInfoRefreshEvent());
                                    refreshBottomButtons();
                                    // "-1" is stored as the last read chapter before the chapters
                                    // around the current one are downloaded again.
                                    ChapterCache.getInstance().saveLastReadChapter(bookId, "-1");
                                    preReadingChapterIndex = pageRenderer.getChapterIndex();
                                    presenter.downloadChapter(false, bookId,
                                            ChapterCache.getInstance().getChapterWindow(bookId,
                                                    preReadingChapterIndex,
                                                    NumberUtils.toInt(book.getTotalChapters())));
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    super.onError(throwable);
                                }
                            });
                } else if ("guard".equals(from)) {
                    addGuardBook(bookId);
                } else if ("order".equals(from)) {
                    if (webDialogFragment != null) {
                        webDialogFragment.notifyOrderResult(orderId, userId, zlbNum);
                    }
                } else {
                    if (webDialogFragment != null) {
                        webDialogFragment.dismiss();
                    }
                    HashMap<String, String> options = new HashMap<>();
                    options.put("bookid", bookId);
                    options.put("chapterindexes", data.getStringExtra("chapterindexes"));
                    options.put("autobuy", data.getStringExtra("autobuy"));
                    showLoadingDialog("正在购买章节...", "", false);
                    WebDialogOrder(data.getStringExtra("userTag"), options);
                }
            } else {
                ToastUtils
                        .getInstance()
                        .show("充值失败");
            }
        } else if (requestCode == 10104) {
            // Share result for request 10104: on completion the share flag is cleared, success is
            // shown and the share dialog closes.
            Tencent.onActivityResultData(requestCode, resultCode, data, new IUiListener() {
                @Override
                public void onComplete(Object v) {
                    PrefsUtils.putString("share_dialog_flag", "");
                    ToastUtils
                            .getInstance()
                            .show("分享成功");
                    dismissBookMarkDialog();
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onError(UiError e) {
                }

                @Override
                public void onWarning(int i) {

                }
            });
        } else if (requestCode == 3003 && resultCode == Activity.RESULT_OK) {
            // Copies the picked image into the cache directory in 4 KB chunks and sets it as a
            // custom background; any exception shows a read-failure toast.
            if (data != null && data.getData() != null) {
                Uri uri = data.getData();
                try {
                    InputStream inputStream = getContentResolver().openInputStream(uri);
                    if (inputStream != null) {
                        File localFile = new File(getCacheDir(), "local_bg_" + System.currentTimeMillis());
                        FileOutputStream fos = new FileOutputStream(localFile);
                        byte[] buffer = new byte[4096];
                        int length;
                        while ((length = inputStream.read(buffer)) != -1) {
                            fos.write(buffer, 0, length);
                        }
                        fos.close();
                        inputStream.close();
                        if (localFile.exists()) {
                            ReadSettings.getInstance().setLocalImageChosen(true);
                            ReadSettings.getInstance().setLocalImagePath(localFile.getAbsolutePath());
                            pageRenderer.hasCustomBackground = true;
                            pageRenderer.setBackgroundImage(localFile.getAbsolutePath());
                        } else {
                            ToastUtils.getInstance().show("未选择照片");
                        }
                    } else {
                        ToastUtils.getInstance().show("未选择照片");
                    }
                } catch (Exception e) {
                    ToastUtils.getInstance().show("读取图片失败");
                }
            } else {
                ToastUtils.getInstance().show("未选择照片");
            }
        } else {
            // Remaining request codes go to the third-party login callback.
            OneKeyLogin.qqAuthorizeCallBack(requestCode, resultCode, data, new AuthListener() {
                @Override
                public void onError(Exception e) {
                    super.onError(e);
                }

                @Override
                public void onSuccess(Object result) {
                    super.onSuccess(result);
                }
            });
        }
    }

    /**
     * Back closes, in order: selection, floating search bar, search panel, comment panel, open
     * menus, then speech. Only after those does it run the exit flow.
     */
    @Override
    public void onBackPressed() {
        if (isShowSelectView()) {
            hideSelectableView();
            return;
        } else if (searchBarLayout.getVisibility() == View.VISIBLE) {
            searchBarLayout.setVisibility(View.GONE);
            pageRenderer.setSearchMode(false);
            pageRenderer.refreshPage();
            return;
        } else if (searchPanel.getVisibility() == View.VISIBLE) {
            searchPanel.setVisibility(View.GONE);
            hideStatusBar(true);
            pageRenderer.setSearchMode(false);
            pageRenderer.refreshPage();
            return;
        } else if (null != commentPanel && commentPanel.isShowing()) {
            handleCommentExit();
            return;
        } else if (totalTop != null && totalTop.getVisibility() == View.VISIBLE) {
            hideMenusIfShown();
            if (AdUtils.getInstance().isPureMode()) {
                finish();
                return;
            }
            // Not on the shelf: the first press shows the exit dialog, and a press while it shows
            // finishes.
            if (BookShelf2.findByBookAndUser(bookId, UserSessionUtils.getUserId()).isEmpty()) {
                if (exitDialog != null && exitDialog.isShowing()) {
                    if (!TextUtils.isEmpty(splashSource)) {
                        startActivity(new Intent(appContext, MainActivity.class));
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                    finish();
                } else {
                    showExitConfirmDialog();
                }
            } else {
                if (!TextUtils.isEmpty(splashSource)) {
                    startActivity(new Intent(appContext, MainActivity.class));
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
                finish();
            }
            return;
        } else if (readerView.getVisibility() == View.GONE
                && speechSurfaceView.getVisibility() == View.VISIBLE) {
            exitSpeech();
        } else {
            if (BookShelf2.findByBookAndUser(bookId, UserSessionUtils.getUserId()).isEmpty()) {
                if (AdUtils.getInstance().isPureMode()) {
                    finish();
                    return;
                }
                if (exitDialog != null && exitDialog.isShowing()) {
                    if (!TextUtils.isEmpty(splashSource)) {
                        startActivity(new Intent(appContext, MainActivity.class));
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                    finish();
                } else {
                    showExitConfirmDialog();
                }
            } else {
                if (!TextUtils.isEmpty(splashSource)) {
                    startActivity(new Intent(appContext, MainActivity.class));
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    finish();
                    return;
                }
                finish();
            }
        }
    }

    @Override
    @SuppressLint("StaticFieldLeak")
    @OnClick({R.id.readpage_top_back, R.id.btnBuy, R.id.btnTTS, R.id.btnComment, R.id.btnMore, R.id.ll_publish_comment, R.id.btn_comment_post, R.id.btn_revert,
            R.id.tvPreChap, R.id.tvNextChap, R.id.llCatalogue, R.id.llNight, R.id.llFont, R.id.ll_total_bottom, R.id.tv_add_book_shelf})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBuy:
                // The label set by refreshBottomButtons decides: "购买" (buy) orders ten chapters
                // from the current one as a batch with auto-buy, the other label opens the
                // recharge page.
                if ("购买".equals(btnTotalTopBuy.getText().toString())) {
                    loadChapterOrder(true, true, bookId, pageRenderer.getChapterIndex(), 10);
                } else {
                    JSONObject ext = new JSONObject();
                    try {
                        ext.put("bookId", bookId);
                    } catch (JSONException ignore) {
                    }
                    EventLogger.getInstance().logCustomEvent(App.getZLAnswerDevice(), "info", "user", "click", "native",
                            "/reader/menu", "recharge", UserSessionUtils.getUserId(),
                            NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()),
                            DeviceUtils.getDeviceId(), App.getZlAnswerAppInfo(), ext.toString());
                    openPrimeWebStore();
                }
                break;
            case R.id.btnComment:
                toggleTopMenu(true);
                resetCommentCount();
                startActivity(WebStoreNavigator.getInstance().createCommentListIntent(appContext, bookId));
                break;
            case R.id.btnMore:
                if (null != readMenuPopup) {
                    // The popup shows the bookmark item only when sellType is 1, and hides other
                    // items for local, unsubscribed or empty ad pages.
                    readMenuPopup.setBookmarkVisible(book.getSellType().longValue() == 1L);
                    readMenuPopup.setBookmarked(isCurrentPageHasMark());
                    readMenuPopup.setItemsVisible(isLocalBook, isBookSubscribed(),
                            pageRenderer != null && pageRenderer.isCurPageShowAd && pageRenderer.currentPage.isEmptyPage);
                    readMenuPopup.showAnchored(v);
                }
                break;
            case R.id.btnTTS:
                hideMenusIfShown();
                // Speech needs the offline resources. A running download or missing resources stop
                // here with a toast or a download prompt.
                if (DownApkService.isTtsResDownloading()) {
                    showToast("语音文件已经在下载");
                    break;
                }
                if (!SpeechEngineUtils.isOfflineTtsReady()) {
                    showConfirmDialog("下载语音文件", "首次使用朗读功能需下载语音包（大小7.6M），是否立即下载？", "取消", "立即下载",
                            "speech_download_res");
                    break;
                }
                if (ttsController == null) {
                    // The first press builds the TtsPlayer on a worker thread behind a loading
                    // dialog, and onPostExecute on the main thread sets the listener and enters
                    // speech mode. Later presses take the path below with the existing controller.
                    new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... voids) {
                            ttsController = new TtsPlayer();
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            ttsController.setListener(ReadActivity.this);

                            hideStatusBar(true);
                            ReaderDialogManager.getInstance().dismissAll();

                            if (speechTexts != null) speechTexts.clear();
                            speechLayout = null;

                            reloadSearchCache();

                            // Speech starts only when the chapter has text; onSpeechStart later
                            // dismisses the loading dialog.
                            if (speechTexts != null && !speechTexts.isEmpty()) {
                                speechSurfaceView.setPageLoader(pageRenderer);
                                speechSurfaceView.setVisibility(View.VISIBLE);
                                speechSurfaceView.setCurBitmap(pageRenderer.getCurrentBitmap());
                                readerView.setVisibility(View.GONE);
                                speechSurfaceView.loadSpeechLines(speechLayout, pageRenderer.getPageIndex() + 1);

                                speechLineIndex = speechSurfaceView.getFirstSpeechLineIndex();
                                speechLineOffset = speechSurfaceView.getFirstSpeechLineRange();
                                ttsController.setSpeed(ChapterCache.getInstance().getSpeedCode());
                                ttsController.setSpeaker(ChapterCache.getInstance().getSpeakerCode());

                                refreshSpeechText();
                                return;
                            }
                            pdDismisLoadingDialog();
                        }

                        @Override
                        protected void onPreExecute() {
                            showLoadingDialog("正在载入语音朗读...", null, true);
                            super.onPreExecute();
                        }
                    }.execute();
                    break;
                }
                hideStatusBar(true);
                ReaderDialogManager.getInstance().dismissAll();

                if (speechTexts != null) speechTexts.clear();
                speechLayout = null;
                reloadSearchCache();
                if (speechTexts != null && !speechTexts.isEmpty()) {
                    speechSurfaceView.setPageLoader(pageRenderer);
                    speechSurfaceView.setVisibility(View.VISIBLE);
                    speechSurfaceView.setCurBitmap(pageRenderer.getCurrentBitmap());
                    readerView.setVisibility(View.GONE);
                    speechSurfaceView.loadSpeechLines(speechLayout, pageRenderer.getPageIndex() + 1);

                    speechLineIndex = speechSurfaceView.getFirstSpeechLineIndex();
                    speechLineOffset = speechSurfaceView.getFirstSpeechLineRange();
                    ttsController.setSpeed(ChapterCache.getInstance().getSpeedCode());
                    ttsController.setSpeaker(ChapterCache.getInstance().getSpeakerCode());
                    refreshSpeechText();
                    break;
                }
                pdDismisLoadingDialog();
                break;
            case R.id.btn_comment_post:
                if (null != readMenuPopup) {
                    readMenuPopup.dismiss();
                }
                toggleTopMenu(false);
                showThoughtEditor(null);
                break;
            // Returns to the chapter shown when the menu opened. Here the cached chapter opens
            // before the md5 check; a mismatch deletes the file and asks the presenter to download
            // it again.
            case R.id.btn_revert:
                if (-1 != lastProgressChapter && lastProgressChapter != pageRenderer.getChapterIndex()) {
                    sbTotalBottomSeekBar.setProgress(lastProgressChapter);

                    if (ChapterCache.getInstance()
                            .hasChapter(bookId, String.valueOf(lastProgressChapter))) {
                        pageRenderer.openChapter(lastProgressChapter);
                        preReadingChapterIndex = -1;
                        if (isChapterCacheInvalid(lastProgressChapter)) {
                            List<Integer> chapterIndices = new ArrayList<>();
                            chapterIndices.add(Integer.valueOf(lastProgressChapter));
                            presenter.redownloadChapters(bookId, chapterIndices);
                        }
                        break;
                    }
                    showLoadingDialog("正在下载章节", null, true);
                    preReadingChapterIndex = lastProgressChapter;
                    presenter.downloadChapter(false, bookId,
                            ChapterCache.getInstance().getChapterWindow(bookId, preReadingChapterIndex,
                                    NumberUtils.toInt(book.getTotalChapters())));
                }
                break;
            case R.id.llCatalogue:
                // The current chapter id is kept so a refreshed catalogue can map it to a new
                // index after the catalogue screen.
                oldChapterId = ChapterCache.getInstance().getChapterId(bookId,
                        String.valueOf(pageRenderer.getChapterIndex()));
                toggleTopMenu(true);
                hideStatusBar(false);
                ReaderDialogManager.getInstance().dismissAll();
                Intent catalogIntent = new Intent(this, CatalogAndMarkActivity.class);
                catalogIntent.putExtra("bookId", bookId);
                catalogIntent.putExtra("name", book.name());
                catalogIntent.putExtra("curIndex", pageRenderer.getChapterIndex());
                startActivityForResult(catalogIntent, 101);
                // 取消activity动画
                overridePendingTransition(0, 0);
                break;
            case R.id.llFont:
                toggleTopMenu(false);
                getSettingDialog(pageRenderer).show();
                break;
            case R.id.llNight:
                // Flips night mode, redraws the page, updates the label and tells other screens
                // through NightModeChangedEvent.
                boolean isNight = ReadSettings.getInstance().isNightMode();
                ReadSettings.getInstance().setNightMode(!isNight);
                pageRenderer.switchNightMode();
                if (ReadSettings.getInstance().isNightMode()) {
                    tvTotalBottomNightText.setText("日间");
                    ivTotalBottomNightFlag.setBackgroundResource(R.drawable.read_menu_day_icon);
                } else {
                    tvTotalBottomNightText.setText("夜间");
                    ivTotalBottomNightFlag.setBackgroundResource(R.drawable.read_menu_night_icon);
                }
                EventBus.getInstance().postDefault(new NightModeChangedEvent());
                break;
            case R.id.ll_book_info:
                if (null != readMenuPopup) {
                    readMenuPopup.dismiss();
                }
                toggleTopMenu(true);
                startActivity(WebStoreNavigator.getInstance().createBookDetailIntent(appContext, bookId));
                break;
            case R.id.ll_menu_bookmark:
                if (null != readMenuPopup) {
                    readMenuPopup.dismiss();
                }
                toggleTopMenu(true);
                toggleBookmark(true);
                pageRenderer.refreshPage();
                break;
            case R.id.ll_menu_feedback: {
                if (null != readMenuPopup) {
                    readMenuPopup.dismiss();
                }
                toggleTopMenu(true);

                Intent i = new Intent(appContext, ChapterFeedBackActivity.class);
                i.putExtra("isFeedback", true);
                startActivityForResult(i, 1005);
                break;
            }
            case R.id.ll_publish_comment:
                toggleTopMenu(true);
                break;
            // Guard entry: the order dialog for ten chapters from the current one, with batchType
            // 3.
            case R.id.ll_user_guard:
                if (null != readMenuPopup) {
                    readMenuPopup.dismiss();
                }
                showOrderDialog(true, true, bookId, pageRenderer.getChapterIndex(), 10, 3);
                break;
            case R.id.readpage_top_back:
                // Same exit flow as back from the menu: pure mode finishes, a book not on the
                // shelf gets the exit dialog first.
                if (AdUtils.getInstance().isPureMode()) {
                    finish();
                    return;
                }

                if (BookShelf2.findByBookAndUser(bookId, UserSessionUtils.getUserId()).isEmpty()) {
                    if (exitDialog != null && exitDialog.isShowing()) {
                        if (!TextUtils.isEmpty(splashSource)) {
                            startActivity(new Intent(appContext, MainActivity.class));
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }
                        finish();
                    } else {
                        showExitConfirmDialog();
                    }
                } else {
                    if (!TextUtils.isEmpty(splashSource)) {
                        startActivity(new Intent(appContext, MainActivity.class));
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                    finish();
                }

                break;
            case R.id.tvNextChap:
                // Next chapter from the bottom bar: refused at the chapter total, opened when
                // cached and valid, otherwise downloaded and awaited.
                if (pageRenderer.getChapterIndex() >= book.getTotalChapters()) {
                    ToastUtils.getInstance().show("已经是最后一页");
                    return;
                }

                if (ChapterCache.getInstance().hasChapter(bookId,
                        String.valueOf(pageRenderer.getChapterIndex() + 1))
                        && !isChapterCacheInvalid(pageRenderer.getChapterIndex() + 1)) {
                    pageRenderer.openChapter(pageRenderer.getChapterIndex() + 1);
                } else {
                    showLoadingDialog("正在下载章节", null, true);
                    preReadingChapterIndex = pageRenderer.getChapterIndex() + 1;
                    presenter.downloadChapter(false, bookId,
                            ChapterCache.getInstance().getChapterWindow(bookId, preReadingChapterIndex,
                                    NumberUtils.toInt(book.getTotalChapters())));
                }
                refreshBottomButtons();
                break;
            case R.id.tvPreChap:
                // Previous chapter: refused at chapter 0, otherwise mirrors the next-chapter case.
                if (pageRenderer.getChapterIndex() <= 0) {
                    ToastUtils.getInstance().show("已经是第一页");
                    return;
                }

                if (ChapterCache.getInstance().hasChapter(bookId,
                        String.valueOf(pageRenderer.getChapterIndex() - 1))
                        && !isChapterCacheInvalid(pageRenderer.getChapterIndex() - 1)) {
                    pageRenderer.openChapter(pageRenderer.getChapterIndex() - 1);
                } else {
                    showLoadingDialog("正在下载章节", null, true);
                    preReadingChapterIndex = pageRenderer.getChapterIndex() - 1;
                    presenter.downloadChapter(false, bookId,
                            ChapterCache.getInstance().getChapterWindow(bookId, preReadingChapterIndex,
                                    NumberUtils.toInt(book.getTotalChapters())));
                }
                refreshBottomButtons();
                break;
            case R.id.tv_add_book_shelf:
                // After the shelf row is added the button turns into the guardian prompt, or hides
                // when the book is already subscribed.
                if (tvAddBookShelf.getText().toString().equals("加入书架")) {
                    reportAddBookShelf();

                    JSONObject ext = new JSONObject();
                    try {
                        ext.put("bookId", bookId);
                    } catch (JSONException ignore) {
                    }

                    pageInfoExtMap.put("prepagecode", AnswerTracker.sLastPage);
                    pageInfoExtMap.put("itemcode", "zlr190202");
                    pageInfoExtMap.put("poscode", "zlr1902");
                    pageInfoExtMap.put("ext", ext.toString());

                    AnswerTracker.trackClick(getWkAnswerPageCode(), pageInfoExtMap);
                    AnswerTracker.addTraceEvent(AnswerTracker.sLastPage, "wkr27", "wkr270101", "wkr2701", "",
                            DeviceUtils.getChannel());

                    if (!isBookSubscribed()) {
                        tvAddBookShelf.setText("成为守护者");
                    } else {
                        hideAddShelfButton();
                    }
                    break;
                }
                if (tvAddBookShelf.getText().toString().equals("成为守护者")) {
                    showOrderDialog(true, true, bookId, pageRenderer.getChapterIndex(), 10, 3);
                }
                break;
            case R.id.ll_menu_refresh: {
                if (null != readMenuPopup) {
                    readMenuPopup.dismiss();
                }
                toggleTopMenu(true);
                // Deletes the current chapter file and downloads it again with the chapters around
                // it.
                String chapterPath = ChapterCache.getInstance().getChapterFilePath(bookId,
                        String.valueOf(pageRenderer.getChapterIndex()));
                File chapterFile = new File(chapterPath);
                if (chapterFile.exists()) {
                    chapterFile.delete();
                }
                showLoadingDialog("正在下载章节", null, true);
                preReadingChapterIndex = pageRenderer.getChapterIndex();
                presenter.downloadChapter(false, bookId,
                        ChapterCache.getInstance().getChapterWindow(bookId, preReadingChapterIndex,
                                NumberUtils.toInt(book.getTotalChapters())));
                break;
            }
            case R.id.ll_menu_report: {
                if (null != readMenuPopup) {
                    readMenuPopup.dismiss();
                }
                toggleTopMenu(true);

                Intent i = new Intent(appContext, ChapterFeedBackActivity.class);
                i.putExtra("isFeedback", false);
                startActivityForResult(i, 1005);
                break;
            }
            case R.id.ll_menu_reward: {
                if (null != readMenuPopup) {
                    readMenuPopup.dismiss();
                }
                toggleTopMenu(true);
                // Opens the reward dialog and logs the menu click twice, once through EventLogger
                // and once through AnswerTracker.
                showDanmuDialog(0, bookId);
                HashMap<String, String> rewardParams = new HashMap<>();
                rewardParams.put("src", "/reader/menu");
                rewardParams.put("uid", UserSessionUtils.getUserId());
                EventLogger.getInstance().logCustomEvent(App.getZLAnswerDevice(), "info", "user", "click", "native",
                        "/reader/menu", "reward", UserSessionUtils.getUserId(),
                        NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()),
                        DeviceUtils.getDeviceId(), App.getZlAnswerAppInfo(), "");

                JSONObject ext = new JSONObject();
                try {
                    ext.put("bookId", bookId);
                } catch (JSONException ignore) {
                }

                pageInfoExtMap.put("prepagecode", AnswerTracker.sLastPage);
                pageInfoExtMap.put("itemcode", "zlr190201");
                pageInfoExtMap.put("poscode", "zlr1902");
                pageInfoExtMap.put("ext", ext.toString());

                AnswerTracker.trackClick(getWkAnswerPageCode(), pageInfoExtMap);
                break;
            }
            case R.id.ll_menu_search:
                if (null != readMenuPopup) {
                    readMenuPopup.dismiss();
                }
                toggleTopMenu(true);
                // Shows the search panel over the page with the keyboard, while the activity is
                // running.
                showStatusBar(false);
                if (isRunning && !isFinishing()) {
                    searchPanel.setVisibility(View.VISIBLE);
                    searchPanel.startAnimation(animEnterTop);
                    KeyboardUtils.showKeyboard(searchInput, true);
                }
                break;
            case R.id.ll_menu_share:
                if (null != readMenuPopup) {
                    readMenuPopup.dismiss();
                }
                toggleTopMenu(true);

                if (isRunning && !isFinishing()) {
                    // Shares the current chapter text from getChapterContent, fetching the invite
                    // code first when missing.
                    shareThoughtText = getChapterContent();
                    if (TextUtils.isEmpty(bookInviteCode)) {
                        presenter.loadBookInviteCode(true, bookId, true);
                    } else {
                        showShareBookMarkDialog(true, shareThoughtText);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Below KitKat nothing changes. In landscape the top bar gets a right margin of the
     * navigation-bar height when isHuaweiHasNavigationBar is true; portrait resets it to 0.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i("test", "newConfig.screenHeightDp:" + newConfig.screenHeightDp + ", newConfig.screenWidthDp"
                + newConfig.screenWidthDp);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return;
        int screenOrientation = newConfig.orientation;
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (totalTop != null) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) totalTop.getLayoutParams();
                params.rightMargin = isHuaweiHasNavigationBar() ? SystemBarUtils.getNavigationBarHeight() : 0;
                totalTop.setLayoutParams(params);
            }
        } else if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (totalTop != null) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) totalTop.getLayoutParams();
                params.rightMargin = 0;
                totalTop.setLayoutParams(params);
            }
        }
    }

    /**
     * Stops timers and speech, flushes the read record, saves the last read chapter (and the
     * free-read chapter during a free period), asks the shelf to refresh, then releases the
     * presenter, renderer and comment panel.
     */
    @Override
    protected void onDestroy() {
        cancelTimer();
        if (getSpeechDialog() != null) {
            getSpeechDialog().cancelTimer();
        }

        if (ttsController != null) {
            ttsController.release();
        }
        EventLogger.getInstance().logCustomEvent(App.getZLAnswerDevice(), "info", "user", "close", "native", "/reader", "",
                UserSessionUtils.getUserId(), NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()),
                DeviceUtils.getDeviceId(), App.getZlAnswerAppInfo(), "");

        // App.chapterResponseList is static state, emptied so it does not outlive this book.
        App.chapterResponseList = null;
        pdDismisLoadingDialog();

        reportReadingRecord();

        if (DeviceUtils.getFreeReadEndTime() > System.currentTimeMillis() / 1000) {
            ChapterCache.getInstance()
                    .saveFreeReadChapter(bookId, String.valueOf(pageRenderer.getChapterIndex()));
        }

        ChapterCache.getInstance()
                .saveLastReadChapter(bookId, String.valueOf(pageRenderer.getChapterIndex()));
        EventBus.getInstance().postDefault(new BookShelfRefreshEvent());

        readSettingDialog = null;
        if (presenter != null) {
            presenter.detach();
        }
        if (pageRenderer != null) {
            pageRenderer.release();
        }
        if (commentPanel != null) {
            commentPanel.cancel();
            commentPanel = null;
        }
        System.gc();
        super.onDestroy();
    }

    /**
     * Speech errors are handled on the UI thread.
     */
    @Override
    public void onError(String utteranceId, TtsError error) {
        runOnUiThread(() -> handleSpeechError(error));
    }

    /**
     * Volume keys turn pages when audioKeyEnabled is on and no menu, dialog or speech is active:
     * up goes back a page, down forward. Otherwise the key goes to the system after the status bar
     * is hidden.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (totalTop != null && totalTop.getVisibility() == View.VISIBLE
                || getSettingDialog(pageRenderer).isShowing()
                || getSpeechDialog().isShowing() || speechPlaying) {
            hideStatusBar(true);
            return super.onKeyDown(keyCode, event);
        }
        if (keyCode != KeyEvent.KEYCODE_VOLUME_UP) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && audioKeyEnabled) {
                return pageRenderer.pageDown();
            }
        } else if (audioKeyEnabled) {
            return pageRenderer.pageUp();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Ads are hidden once a page turn animation finishes.
     */
    @Override
    public void onPageAnimationEnd() {
        adLayoutBottom.setVisibility(View.GONE);
        adLayoutLeft.setVisibility(View.GONE);
        adLayoutTop.setVisibility(View.GONE);
        adLayoutRight.setVisibility(View.GONE);
    }

    /**
     * isRunning is cleared first, so dialog helpers stop touching fragments. The keep-read event,
     * the read log and the duration (with save true) are then flushed.
     */
    @Override
    protected void onPause() {
        isRunning = false;
        // 用户统计阅读时长
        reportReadTime();
        // 用户上次成功阅读统计
        reportReadingRecord();
        recordReadDurationAndSave(true);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the phone-state request hides the permission overlay.
        if (requestCode == permissionRequestCode) {
            fl_permission_alert.setVisibility(View.GONE);
        }
    }

    /**
     * The reading clocks restart here, and App.readTime is what reportReadTime measures from. The
     * invite-code check runs 1 s after the first resume, or after the next one if the screen was
     * left before then. A non-empty
     * share_dialog_flag means a share finished while away; it is reported and cleared.
     */
    @Override
    protected void onResume() {
        super.onResume();

        activeDuration = 0;
        readStartTime = System.currentTimeMillis() / 1000;
        resumeTime = System.currentTimeMillis() / 1000;
        App.readTime = System.currentTimeMillis() / 1000;

        // 设置页显示时，不隐藏菜单界面
        if (llTotalBottom.getVisibility() != View.VISIBLE) {
            if ((readSettingDialog == null || !readSettingDialog.isShowing())
                    && searchPanel.getVisibility() != View.VISIBLE) {
                readerView.post(this::hideMenusIfShown);
            }
        }
        isRunning = true;

        if (!hasShownInviteDialog) {
            hasShownInviteDialog = true;
            new Handler().postDelayed(this::showInviteCodeIfPending, 1000L);
        }

        if (!TextUtils.isEmpty(PrefsUtils.getString(App.getInstance().getApplicationContext(), "share_dialog_flag"))) {
            ToastUtils.getInstance().show("分享成功");
            dismissBookMarkDialog();
            PrefsUtils.putString("share_dialog_flag", "");
        }
    }

    /**
     * Stores bookId so initView can recover it when the intent lacks it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (!TextUtils.isEmpty(bookId)) {
            outState.putString(BOOKID, bookId);
        }

        super.onSaveInstanceState(outState);
    }

    // TTS消息播放完成回调
    @Override
    public void onSpeechFinish(String utteranceId) {
        // Moves to the next line with offsets reset; on the last line the index stays.
        if (speechLineIndex + 1 < speechTexts.size()) {
            speechLineIndex++;
            speechLineOffset = 0;
            speechProgressOffset = 0;
        }
    }

    @Override
    public void onSpeechMidClick() {
        // A tap on the middle of the speech page opens the speech dialog unless it is already
        // shown.
        if (getSpeechDialog().isShowing()) {
            return;
        }
        getSpeechDialog().show();
    }

    // TTS消息播放进度回调
    @Override
    public void onSpeechProgressChanged(String utteranceId, int progress) {
        speechPlaying = true;
        // progress counts from where the utterance started, so the absolute offset adds
        // speechLineOffset: a line resumed at 10 with progress 25 is at 35.
        speechProgressOffset = speechLineOffset + progress;
        speechSurfaceView.notifySpeechEnd(utteranceId, speechProgressOffset, speechLayout,
                pageRenderer.getPageIndex() + 1);
    }

    // TTS消息播放开始回调
    @Override
    public void onSpeechStart(String utteranceId) {
        // The loading dialog shown while speech loads closes when speaking begins.
        if (isDialogFragmentVisiable("dialog_loading")) {
            pdDismisLoadingDialog();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Applies the reader's screen-off minutes to the system setting (5 gives 300000 ms), 0
        // leaves it alone. From Android 6.0 the write needs the write-settings permission,
        // otherwise it is skipped.
        sleepScreenTimeout = ChapterCache.getScreenOffTime(defaultScreenOffMinutes);
        if (sleepScreenTimeout != 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(getApplicationContext())) {
                    Settings.System.putLong(
                            getContentResolver(),
                            Settings.System.SCREEN_OFF_TIMEOUT,
                            sleepScreenTimeout * 60 * 1000
                    );
                }
            } else {
                Settings.System.putLong(
                        getContentResolver(),
                        Settings.System.SCREEN_OFF_TIMEOUT,
                        sleepScreenTimeout * 60 * 1000
                );
            }
        }
    }

    @Override
    protected void onStop() {
        // Writes back the system timeout read at start, under the same permission rule as onStart.
        if (originalScreenOffTimeout != 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(getApplicationContext())) {
                    Settings.System.putLong(
                            getContentResolver(),
                            Settings.System.SCREEN_OFF_TIMEOUT,
                            originalScreenOffTimeout
                    );
                }
            } else {
                Settings.System.putLong(
                        getContentResolver(),
                        Settings.System.SCREEN_OFF_TIMEOUT,
                        originalScreenOffTimeout
                );
            }
        }
        super.onStop();
    }

    /**
     * A success toast appears only for an auto-buy download that needed no payment. The awaited
     * chapter opens when its file exists, and waiting then ends in every case.
     */
    @Override
    public void paySuccessDownloadChapterSuccess(boolean autoBuy, boolean paid, boolean subscribeAll,
                                                 OrderInfoResponse orderInfoResponse, List<Integer> chapterIndices) {
        pdDismisLoadingDialog();
        if (!paid && autoBuy) {
            ToastUtils
                    .getInstance()
                    .show("下载成功");
        }
        if (chapterIndices.get(0).intValue() == preReadingChapterIndex
                && ChapterCache.getInstance().hasChapter(bookId, String.valueOf(chapterIndices.get(0)))) {
            readerView.post(() -> onPaidChapterDownloaded(chapterIndices));
        }
        preReadingChapterIndex = -1;
    }

    /**
     * Does nothing while paused or finishing, matching showLoadingDialog.
     */
    public void pdDismisLoadingDialog() {
        if (isRunning && !isFinishing()) {
            LoadingDialogFragment pd = (LoadingDialogFragment) getSupportFragmentManager()
                    .findFragmentByTag("dialog_loading");
            if (null != pd) {
                pd.dismiss();
            }
        }
    }

    /**
     * A successful post closes the panel and reloads the chapter's thoughts.
     */
    @Override
    public void postCommentResult(boolean isSuccess, int reason, String msg, String reasonMsg) {
        showToast(msg);
        if (isSuccess) {
            commentPanel.hide();
            refreshCommentListAfterPost();
        }
    }

    /**
     * Redraws only when the ad refresh is for the open book and chapter, and the current page is
     * an empty page not yet showing an ad.
     */
    @Override
    public void refreshAdPage(String adBookId, String chapterIndex) {
        super.refreshAdPage(adBookId, chapterIndex);

        if (pageRenderer != null) {
            BookModel bookInfo = pageRenderer.bookInfo;
            if (bookInfo != null && adBookId.equals(bookInfo.getBookId())
                    && chapterIndex.equals("" + pageRenderer.getChapterIndex())) {
                LogUtils.getInstance().log("pageLoader.isCurPageShowAd:" + pageRenderer.isCurPageShowAd
                        + ";pageLoader.mCurPage.isAdPage:" + pageRenderer.currentPage.isEmptyPage);
                if (!pageRenderer.isCurPageShowAd && pageRenderer.currentPage.isEmptyPage) {
                    runOnUiThread(this::refreshAdPageContent);
                }
            }
        }
    }

    /**
     * Reloads the chapter list. After auto-buy a stale current chapter (md5 mismatch, file
     * deleted) is downloaded again.
     */
    @Override
    public void refreshChapterList(boolean autoBuy) {
        App.chapterResponseList = ChapterCache.getInstance().getChapterList(bookId);

        if (autoBuy && isChapterCacheInvalid(pageRenderer.getChapterIndex())) {
            List<Integer> chapterIndices = new ArrayList<>();
            chapterIndices.add(Integer.valueOf(pageRenderer.getChapterIndex()));
            presenter.redownloadChapters(bookId, chapterIndices);
        }

        ReaderInfoCache.getInstance().disableFlag(bookId);
    }

    @Override
    public void refreshChapterNeedShowOrder(int chapterIndex) {
        // Shows the one-chapter order dialog the presenter asked for.
        loadChapterOrder(false, false, bookId, chapterIndex, 1);
    }

    @Override
    public void refreshChapterSetPreReadingChapterIndex(int preReadingChapterIndex) {
        this.preReadingChapterIndex = preReadingChapterIndex;
    }

    @Override
    public void reportChapterContentSuccess(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        ToastUtils
                .getInstance()
                .showWithDuration(this, msg, 0);
    }

    /**
     * Adds the TypedText subscription, observed with key 1, to subscriptionList.
     */
    @Override
    public void rxSubscription() {
        super.rxSubscription();
        Subscription s = EventBus
                .getInstance()
                .observe(1, TypedText.class)
                .subscribe(this::onBookEventReceived);
        subscriptionList.add(s);
    }

    /**
     * Searches one chapter on a new thread when it lies in 1 to totalChapters. Out of range, it
     * sends message 2 when both sides are exhausted, else an empty message 1 so the alternation
     * carries on with the other side.
     */
    public void searchChapter(int chapterIndex, String searchText) {
        if (chapterIndex > 0 && chapterIndex <= book.getTotalChapters()) {
            new Thread(() -> searchChapterInBackground(chapterIndex, searchText)).start();
        } else if (searchPrevChapterIndex <= 0 && searchNextChapterIndex > book.getTotalChapters()) {
            searchHandler.sendEmptyMessage(2);
        } else {
            Message msg = searchHandler.obtainMessage(1, new ArrayList<ParaSearchBean>());
            Bundle data = new Bundle();
            data.putString("searchKey", searchText);
            msg.setData(data);
            searchHandler.sendMessage(msg);
        }
    }

    /**
     * Advances searchNextChapterIndex and searches it on a worker thread; an uncached chapter
     * gives an empty message 5, so the chain skips it. Past the last chapter it sends 7.
     */
    public void searchNextChapter() {
        if (searchNextChapterIndex >= book.getTotalChapters()) {
            searchHandler.sendEmptyMessage(7);
            return;
        }
        searchNextChapterIndex++;
        if (ChapterCache.getInstance().hasChapter(bookId, "" + searchNextChapterIndex)) {
            new Thread(this::searchNextChapterInBackground).start();
        } else {
            Message msg = searchHandler.obtainMessage(5, new ArrayList<ParaSearchBean>());
            Bundle data = new Bundle();
            data.putString("searchKey", searchKeyword);
            msg.setData(data);
            searchHandler.sendMessage(msg);
        }
    }

    /**
     * Backward counterpart: steps down from searchPrevChapterIndex, skips uncached chapters with
     * an empty message 4, and sends 6 once chapter 1 is reached.
     */
    public void searchPreChapter() {
        if (searchPrevChapterIndex <= 1) {
            searchHandler.sendEmptyMessage(6);
            return;
        }
        searchPrevChapterIndex = searchPrevChapterIndex - 1;
        if (ChapterCache.getInstance().hasChapter(bookId, "" + searchPrevChapterIndex)) {
            new Thread(this::searchPreChapterInBackground).start();
        } else {
            Message msg = searchHandler.obtainMessage(4, new ArrayList<ParaSearchBean>());
            Bundle data = new Bundle();
            data.putString("searchKey", searchKeyword);
            msg.setData(data);
            searchHandler.sendMessage(msg);
        }
    }

    /**
     * Starts a search at the current chapter unless one is running. The index fields are set after
     * the first request is sent, which works because the reply is handled on the main thread only
     * after this method returns.
     */
    public void searchReadPage() {
        if (searchInProgress) {
            return;
        }
        searchInProgress = true;
        preSearchResults.clear();
        nextSearchResults.clear();
        searchStartIndex = pageRenderer.getChapterIndex();
        searchKeyword = searchInput.getText().toString().trim();
        searchChapter(searchStartIndex, searchInput.getText().toString().trim());
        searchNextChapterIndex = searchPrevChapterIndex = searchStartIndex;
        searchingNext = true;
    }

    /**
     * Stores the sleep minutes and starts the countdown.
     */
    @Override
    public void setSleepTime(int time) {
        ChapterCache.getInstance().setSpeechSleepTime(time);
        startSleepTimer(time);
    }

    /**
     * Nothing is shown when a btns_dialog already exists, so one confirm dialog at a time.
     */
    @Override
    public void showConfirmDialog(int code, String title, String msg, String posi, String nege,
                                  boolean isAllSpan, String userTag) {
        if (isRunning && !isFinishing()
                && (ConfirmDialogFragment) getSupportFragmentManager().findFragmentByTag("btns_dialog") == null) {
            ConfirmDialogFragment
                    .newInstance(code, title, msg, posi, nege, isAllSpan, userTag)
                    .show(getSupportFragmentManager(), "btns_dialog");
        }
    }

    /**
     * Replaces any invite dialog for the same code with a new one tagged with that code.
     */
    public void showInviteCodeDialog(String inviteCode) {
        XmlViewDialogFragment xmlViewDialogFragment = (XmlViewDialogFragment) getSupportFragmentManager()
                .findFragmentByTag("USER_TAG_open_invite," + inviteCode);
        if (xmlViewDialogFragment != null) {
            xmlViewDialogFragment.dismiss();
        }
        XmlViewDialogFragment.newInstance(R.layout.dialog_open_invite, new int[]{R.id.tv_title, R.id.tv_content},
                new String[]{inviteCode, ""}, "USER_TAG_open_invite," + inviteCode, true, 0)
                .show(getSupportFragmentManager(), "USER_TAG_open_invite," + inviteCode);
    }

    /**
     * Updates an existing dialog_loading fragment instead of stacking a second one.
     */
    public void showLoadingDialog(String content, String title, boolean isCancel) {
        if (isRunning && !isFinishing()) {
            LoadingDialogFragment pd = (LoadingDialogFragment) getSupportFragmentManager()
                    .findFragmentByTag("dialog_loading");
            if (null == pd) {
                LoadingDialogFragment.newInstanceWithCancel(content, title, isCancel).show(
                        getSupportFragmentManager(), "dialog_loading");
            } else {
                pd.updateMessage(content, title, isCancel);
            }
        }
    }

    /**
     * Refills the adapter with earlier then later results and selects the first later result,
     * which is the first match of the starting chapter when it has any.
     */
    public void showSearchResultList(List<ParaSearchBean> preResults, List<ParaSearchBean> nextResults) {
        searchResultAdapter.clearResults();
        searchResultAdapter.addResultsToFront(preResults);
        searchResultAdapter.addResults(nextResults);
        searchResultAdapter.notifyDataSetChanged();
        if (!preResults.isEmpty()) {
            searchResultList.setSelection(preResults.size());
        } else {
            searchResultList.setSelection(0);
        }
        if (searchResultAdapter.getCount() > 0) {
            showSearchResults();
        } else {
            showSearchNotFound();
        }
    }

    /**
     * Selection works on real chapter pages with lines, not at chapter 0. The view gets the page
     * bitmap and a copy of the page text, then selects at the touch point.
     */
    @Override
    public void showSelectableView(float x, float y) {
        if (pageRenderer.getChapterIndex() != 0 && pageRenderer.currentPage != null
                && pageRenderer.currentPage.lines != null && !pageRenderer.currentPage.lines.isEmpty()) {
            selectableView.setBook(bookId,
                    String.valueOf(pageRenderer.getChapterIndex()),
                    String.valueOf(pageRenderer.getPageIndex() + 1),
                    pageRenderer.getCurrentBitmap(),
                    buildSelectableConfig()
            );
            selectableView.setVisibility(View.VISIBLE);
            selectableView.postInvalidate();
            selectableView.selectAt((int) x, (int) y);
        }
    }

    /**
     * Clears the share flag first, so onResume reports only shares made from this dialog.
     */
    public void showShareBookMarkDialog(boolean isSpeech, String desc) {
        if (isRunning && !isFinishing()) {
            PrefsUtils.putString("share_dialog_flag", "");
            shareDialog = ShareDialog.newInstance(isSpeech, bookId, desc, bookInviteCode,
                    ChapterCache.getInstance().getChapterTitle(NumberUtils.toInt(pageRenderer.getChapterIndex()),
                            App.chapterResponseList));
            shareDialog.setShareCallback(this::checkWritePermission);
            shareDialog.show(getSupportFragmentManager(), "share_dialog_flag");
        }
    }

    /**
     * A popup as wide as the screen, 30 dp above the bottom-left, listing the thoughts cached for
     * the current chapter; ThoughtAdapter copes with no list.
     */
    public void showThoughtDialog() {
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_thought, null);
        thoughtList = (RecyclerView) dialogView.findViewById(R.id.rv_thought);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(appContext, 1);
        thoughtList.addItemDecoration(dividerItemDecoration);
        thoughtList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        thoughtList.setAdapter(new ThoughtAdapter(appContext, R.layout.item_thought,
                App.bookThought.get(String.valueOf(pageRenderer.getChapterIndex()))));

        thoughtPostView = (TextView) dialogView.findViewById(R.id.tv_thought);
        thoughtPostView.setOnClickListener(this::onThoughtPostClicked);

        thoughtPopup = new PopupWindow(dialogView, getResources().getDisplayMetrics().widthPixels,
                LinearLayout.LayoutParams.WRAP_CONTENT, false);
        thoughtPopup.setBackgroundDrawable(new ColorDrawable());
        thoughtPopup.setOutsideTouchable(true);
        thoughtPopup.setTouchable(true);
        thoughtPopup.setFocusable(true);
        thoughtPopup.setAnimationStyle(R.style.ThoughtPopupAnimation);
        thoughtPopup.showAtLocation(readerView, Gravity.START | Gravity.BOTTOM, 0,
                DensityUtils2.dp2px(appContext, 30.0F));
    }

    @Override
    public void showToast(String msg) {
        ToastUtils
                .getInstance()
                .showWithDuration(appContext, msg, 0);
    }

    /**
     * Stores the new speed, stops and resumes speech from the character reached.
     */
    @Override
    public void speechSpeechChanged(int speed) {
        ChapterCache.getInstance().setSpeechSpeed(speed);
        ttsController.setSpeed(ChapterCache.getInstance().getSpeedCode());
        ttsController.stop();
        speechLineOffset = speechProgressOffset;
        refreshSpeechText();
    }

    /**
     * Shows a valid server message, then routes by code. At or below 0 it reports a failed
     * payment. 204 tells the web dialog -2 or shows the order dialog. 205 downloads again: every
     * chapter when subscribeAll is set, otherwise just the first. Other codes do nothing more.
     */
    @Override
    public void subscribeError(boolean isSpeech, boolean subscribeAll, RestError throwable,
                               List<Integer> chapterIndexes) {
        if (DeviceUtils.isValidRestError(throwable)) {
            ToastUtils
                    .getInstance()
                    .show(throwable.getMsg());
        }
        int code = throwable.getCode();
        if (code <= 0) {
            if (webDialogFragment != null && webDialogFragment.isVisible()
                    && !TextUtils.isEmpty(webDialogFragment.statusCallbackName)) {
                webDialogFragment.notifyBookStatus(-1, bookId);
            } else {
                ToastUtils.getInstance().show("支付失败");
            }
        } else if (code == 204) {
            if (webDialogFragment != null && webDialogFragment.isVisible()
                    && !TextUtils.isEmpty(webDialogFragment.statusCallbackName)) {
                webDialogFragment.notifyBookStatus(-2, bookId);
            } else {
                readerView.post(() -> loadChapterOrderDialog(chapterIndexes));
            }
        } else if (code == 205) {
            if (subscribeAll) {
                presenter.downloadChapter(true, bookId, chapterIndexes);
            } else {
                int index = chapterIndexes.get(0).intValue();
                List<Integer> indexes = new ArrayList<>();
                indexes.add(Integer.valueOf(index));
                presenter.downloadChapter(false, bookId, indexes);
            }
        }
    }

    /**
     * Manual purchases report success to the web dialog or as a toast. A loading dialog appears
     * unless the web dialog takes status callbacks, then the paid chapters are downloaded.
     */
    @Override
    public void subscribeSuccess(boolean isAutoBuy, boolean isBatch, List<Integer> indices) {
        if (!isAutoBuy) {
            if (webDialogFragment != null && webDialogFragment.isVisible()
                    && !TextUtils.isEmpty(webDialogFragment.statusCallbackName)) {
                webDialogFragment.notifyBookStatus(1, bookId);
            } else {
                ToastUtils.getInstance().show("订阅成功");
            }
        }
        if (webDialogFragment == null || !webDialogFragment.isVisible()
                || TextUtils.isEmpty(webDialogFragment.statusCallbackName)) {
            showLoadingDialog("正在下载章节", null, true);
        }
        presenter.downloadAfterPay(true, isAutoBuy, isBatch, bookId, indices);
    }

    @Override
    public void surfaceCreated() {
        // A recreated surface in speech mode redraws the line being spoken.
        if (speechSurfaceView != null && speechSurfaceView.getVisibility() == View.VISIBLE
                && readerView.getVisibility() != View.VISIBLE) {
            speechSurfaceView.drawSpeechLine(String.valueOf(speechLineIndex), speechLayout,
                    pageRenderer.getPageIndex() + 1);
        }
    }

    /**
     * Shows the server message when the error carries a valid one.
     */
    public void unlockChapterError(RestError t) {
        if (DeviceUtils.isValidRestError(t)) {
            ToastUtils
                    .getInstance()
                    .show(t.getMsg());
        }
    }

    /**
     * Downloads the unlocked chapters from startChapterIndex for batch chapters, capped at the
     * total: start 8, batch 5 and 10 chapters give 8, 9 and 10.
     */
    public void unlockChapterSuccess(String message, String startChapterIndex, String batch) {
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
        List<Integer> indices = new ArrayList<>();
        int count = NumberUtils.parseInt(batch);
        int position = NumberUtils.parseInt(startChapterIndex);
        long lastIndex = Math.min(NumberUtils.parseInt(startChapterIndex) + count - 1,
                book.getTotalChapters().longValue());
        for (; position <= lastIndex; position++) {
            indices.add(Integer.valueOf(position));
        }
        presenter.downloadAfterPay(false, false, false, bookId, indices);
    }

    /**
     * Updates the badge, book, renderer and seek bar, asks for guard info and stores the statuses.
     * The add-shelf button's label is refreshed, but it is made visible only while the top bar is
     * open.
     */
    @Override
    public void updateBookInfo(Book bookInfo, int subscribe, int guard) {
        final List<Book> cachedBooks = Book.queryByBookId(bookId);
        if (!cachedBooks.isEmpty() && cachedBooks.get(0).getCommentCount() != null) {
            lastCommentCount = cachedBooks.get(0).getCommentCount();
        }
        commentCount = cachedBooks.get(0).getCommentCount() == null ? 0 : bookInfo.getCommentCount().longValue();
        updateCommentCount();

        book = bookInfo;
        Book.save(bookInfo);
        pageRenderer.setBook(bookInfo);
        presenter.loadGuardInfo(bookId);

        sbTotalBottomSeekBar.setMax(NumberUtils.toInt(bookInfo.getTotalChapters()));
        bookStatus = subscribe;
        guardStatus = guard;
        if (!isBookOnShelf()) {
            tvAddBookShelf.setText("加入书架");
            if (totalTop.getVisibility() == View.VISIBLE) {
                tvAddBookShelf.setVisibility(View.VISIBLE);
            }
        } else if (!isBookSubscribed()) {
            tvAddBookShelf.setText("成为守护者");
            if (totalTop.getVisibility() == View.VISIBLE) {
                tvAddBookShelf.setVisibility(View.VISIBLE);
            }
        } else {
            tvAddBookShelf.setVisibility(View.GONE);
        }
    }

    /**
     * Appends forward-paged results below the list.
     */
    public void updateNextChapterList(List<ParaSearchBean> list) {
        searchResultAdapter.addResults(list);
        searchResultAdapter.notifyDataSetChanged();
    }

    public void updatePreChapterList(List<ParaSearchBean> list) {
        searchResultAdapter.addResultsToFront(list);
        searchResultAdapter.notifyDataSetChanged();
        // Keeps the same rows in view after prepending by selecting the first older row.
        if (!list.isEmpty()) {
            searchResultList.setSelection(list.size());
        }
    }

    /**
     * The server message shows only for a plain download of an awaited chapter. Plain or auto-buy
     * failures reload book info and the catalogue, keeping the current chapter id so the success
     * path can map it again or download it.
     */
    @Override
    public void downloadChapterError(boolean autoBuy, boolean subscribe, RestError t) {
        if (!subscribe && preReadingChapterIndex != -1 && DeviceUtils.isValidRestError(t)) {
            ToastUtils.getInstance().show(t.getMsg());
        }
        pdDismisLoadingDialog();
        if (!subscribe || autoBuy) {
            oldChapterId = ChapterCache.getInstance().getChapterId(bookId,
                    String.valueOf(pageRenderer.getChapterIndex()));
            presenter.loadBookInfoAndChapterList(bookId);
        }
    }

    /**
     * The only place shareAction is set.
     */
    @Override
    public void setPresenter(ShareAction shareAction) {
        this.shareAction = shareAction;
    }

    /**
     * Exit with -1, which shows the ordinary exit toast.
     */
    @Override
    public void exitSpeech() {
        exitSpeech(-1);
    }

    @Override
    protected void onTimeTick() {
        // The status bar clock is drawn with the page.
        if (pageRenderer != null && readerView.getVisibility() == View.VISIBLE) {
            pageRenderer.refreshPage();
        }
    }

    @Override
    public void XmlViewDialogEditEventString(String userTag, String[] values) {
    }

    @Override
    protected void onBatteryChanged(int level) {
    }

    public void cancelEvent(String cancelEventMsg) {
    }

    public void complete() {
    }

    @Override
    public void dialogFragmentCancelEvent(String tag) {
    }

    @Override
    public void dialogFragmentDismissEvent(String tag) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_read;
    }

    public void failure(int code, boolean isSpeech) {
    }

    @Override
    public void freetrailBook(String responseId) {
    }

    /**
     * Page code attached to this screen's tracking events.
     */
    @Override
    public String getWkAnswerPageCode() {
        return "zlr19";
    }

    @Override
    public void loadBookInfoAndChapterListError(RestError t) {
    }

    @Override
    public void shareSucess(int shareType, boolean isSpeech) {
    }

    public void showError() {
    }

    public void showRewardVideo(String userTag, HashMap<String, String> options) {
    }

    /**
     * List adapter for search hits. Its searchResults list is read directly by the previous and
     * next match buttons.
     */
    public static class SearchResultAdapter extends BaseAdapter {

        List<ParaSearchBean> searchResults = new ArrayList<>();

        public void addResults(List<ParaSearchBean> results) {
            searchResults.addAll(results);
        }

        public void addResultsToFront(List<ParaSearchBean> results) {
            searchResults.addAll(0, results);
        }

        public void clearResults() {
            searchResults.clear();
        }

        @Override
        public ParaSearchBean getItem(int position) {
            return searchResults.get(position);
        }

        @Override
        public int getCount() {
            return searchResults.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused through the holder stored as the view tag. The hit text is rendered
            // from HTML and the chapter title looked up by index.
            SearchResultViewHolder holder;
            if (null == convertView) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_read_search_result, null);
                holder = new SearchResultViewHolder(convertView);
            } else {
                holder = (SearchResultViewHolder) convertView.getTag();
            }

            holder.lightTextView.setText(Html.fromHtml(getItem(position).getLightText()));
            holder.chapterTitleView.setText(ChapterCache.getInstance()
                    .getChapterTitle(getItem(position).getChapterIndex(), App.chapterResponseList));
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Creating a holder also stores it as the view's tag for later reuse.
         */
        public static class SearchResultViewHolder {
            TextView lightTextView;
            TextView chapterTitleView;

            public SearchResultViewHolder(View convertView) {
                lightTextView = (TextView) convertView.findViewById(R.id.tv_light_text);
                chapterTitleView = (TextView) convertView.findViewById(R.id.tv_light_title);
                convertView.setTag(this);
            }
        }
    }

    /**
     * Thought list for the current chapter. It copies the given list, so later changes to
     * App.bookThought do not reach it.
     */
    public static class ThoughtAdapter
            extends RecyclerView.Adapter<ThoughtAdapter.ViewHolder> {

        List<CommentListResponse> items;
        public Context context;
        public int itemLayoutRes;

        public ThoughtAdapter(Context context, int itemLayoutRes, List<CommentListResponse> list) {
            items = new ArrayList<>();
            this.context = context;
            this.itemLayoutRes = itemLayoutRes;
            if (list != null) {
                items.addAll(list);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Returns null for an index outside the list instead of throwing.
         */
        public CommentListResponse getCommentAt(int i) {
            if (items != null && i >= 0 && i <= items.size() - 1) {
                return items.get(i);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (getCommentAt(position) == null) {
                return;
            }
            CommentListResponse item = getCommentAt(position);

            // Avatar, nickname and comment text come from the comment; the level row hides when
            // the level is empty.
            GlideImageUtils.loadImageWithTransformPlaceholder(context, item.getUser().getAvatarUrl(),
                    holder.ivAvatar, R.mipmap.default_photo, R.mipmap.default_photo);

            holder.tvCommentNickname.setText(item.getUser().getNickName());
            if (!TextUtils.isEmpty(item.getUser().getLevel())) {
                holder.tvLevel.setVisibility(View.VISIBLE);
                holder.tvLevel.setText(item.getUser().getLevel());
            } else {
                holder.tvLevel.setVisibility(View.GONE);
            }

            holder.tvCommentText.setText(item.getComment());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(itemLayoutRes, parent, false));
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.iv_avatar)
            public ImageView ivAvatar;
            @BindView(R.id.tv_comment_nick_name)
            public TextView tvCommentNickname;
            @BindView(R.id.tv_comment_text)
            public TextView tvCommentText;
            @BindView(R.id.tv_level)
            public TextView tvLevel;

            public ViewHolder(View view) {
                super(view);
                ButterKnife.bind(this, view);
            }
        }
    }

    /**
     * Fires on the Timer's own thread and moves to the UI thread to show the toast and end speech.
     */
    public class SleepTimerTask extends TimerTask {
        private void showSleepTimeUpToast() {
            ToastUtils
                    .getInstance()
                    .show("倒计时结束了");

            ReadActivity.this.exitSpeech();
        }

        @Override
        public void run() {
            ReadActivity.this.runOnUiThread(this::showSleepTimeUpToast);
        }
    }
}
