/*
 * Shows a web book store page in a WebView and connects the page's actions to native screens,
 * dialogs, payment and the local bookshelf. onCreate reads the intent extras and builds a
 * UrlActionRouter for scheme callbacks and a ParamListHandler for script calls. It then loads
 * currentUrl through loadWebData, which rejects any address that fails the whitelist check. Native
 * results go back into the page by loading "javascript:window.web..." URLs. When a classification
 * extra is present, three sift dialogs edit shared sift fields, and changeSift rebuilds currentUrl
 * from them before each reload. Fields such as currentUrl, bookId and book are shared state:
 * callbacks change them, and later loads, shares and log events read them.
 */
package com.dorrezo.reader.ui.webstore;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrezo.m.thirdloginshare.AuthListener;
import com.dorrezo.m.thirdloginshare.OneKeyLogin;
import com.dorrezo.reader.R;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.api.response.BaseResponse;
import com.dorrezo.reader.api.response.RewardFlowerSuccessResponse;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.share.ShareAction;
import com.dorrezo.reader.share.ShareHelper;
import com.dorrezo.reader.share.SharePresenter;
import com.dorrezo.reader.share.ShareView;
import com.dorrezo.reader.router.ParamListHandler;
import com.dorrezo.reader.router.UrlActionRouter;
import com.dorrezo.reader.webaction.check.WebUrlHelper;
import com.dorrezo.reader.webbridge.WebUrlHandler;
import com.dorrezo.reader.comment.PostCommentActivity;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.db.BookShelf2;
import com.dorrezo.reader.event.BookAddedEvent;
import com.dorrezo.reader.event.BookStatusEvent;
import com.dorrezo.reader.event.Offset;
import com.dorrezo.reader.event.PageRefreshEvent;
import com.dorrezo.reader.event.PositionHolder;
import com.dorrezo.reader.event.RxEventBus;
import com.dorrezo.reader.event.Visibility;
import com.dorrezo.reader.pay.OrderPresenter;
import com.dorrezo.reader.pay.PayAction;
import com.dorrezo.reader.pay.PayResultListener;
import com.dorrezo.reader.ui.account.UserInfoActivity;
import com.dorrezo.reader.ui.common.BaseActivity;
import com.dorrezo.reader.ui.dialogFragment.WebViewFragment;
import com.dorrezo.reader.ui.dialogFragment.XmlViewDialogFragment;
import com.dorrezo.reader.ui.home.MainActivity;
import com.dorrezo.reader.ui.login.v2.LoginRouter;
import com.dorrezo.reader.ui.notify.ManageNotifyActivity;
import com.dorrezo.reader.ui.notify.RecommendSettingActivity;
import com.dorrezo.reader.ui.readV2.ReadActivity;
import com.dorrezo.reader.ui.web.widget.NovelWebView;
import com.dorrezo.reader.ui.web.widget.ProgressBarWebView;
import com.dorrezo.reader.ui.webstore.dialog.SiftSizeAndFlagDialog;
import com.dorrezo.reader.ui.webstore.dialog.SiftSortDialog;
import com.dorrezo.reader.ui.webstore.dialog.SiftSubClassificationDialog;
import com.dorrezo.reader.ui.webstore.reward.RewardCallback;
import com.dorrezo.reader.ui.webstore.reward.RewardPopupWindow;
import com.dorrezo.reader.utils.DanMuDialogFragment;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.IntentHelper;
import com.dorrezo.reader.utils.LongParseUtils;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.NumberUtils;
import com.dorrezo.reader.utils.PrefsUtils;
import com.dorrezo.reader.utils.TokenUtils;
import com.dorrezo.reader.utils.ToastUtils;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.widget.ZLTopBar;

import app.analytics.EventLogger;
import app.answer.track.AnswerTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Implements the callback interfaces of the reward, share, order and payment presenters and of the
 * three sift dialogs, so their results come back to this activity.
 */
public class BookStoreActivity extends BaseActivity implements RewardCallback, View.OnClickListener, ShareView,
        WebViewFragment.OrderCallback, PayResultListener, SiftSubClassificationDialog.DismissListener, SiftSortDialog.SortDialogListener, SiftSizeAndFlagDialog.SizeAndFlagListener {

    @BindView(R.id.btnRetry)
    Button btnRetry;
    @BindView(R.id.btnGo2BookShelf)
    Button btnGo2BookShelf;
    @BindView(R.id.web)
    ProgressBarWebView webview;
    @BindView(R.id.zlTopBar)
    ZLTopBar zlTopBar;
    @BindView(R.id.llError)
    LinearLayout llError;

    /**
     * Extra keys for the factory methods below; parseIntent finishes the activity when URL_EXTRA
     * is absent.
     */
    public static final String URL_EXTRA = "URL";
    public static final String CLASSIFICATION_EXTRA = "classification";
    public static final String IS_PRIVACY = "is_privacy";
    @BindView(R.id.tv_sub_catalogue)
    TextView tv_sub_catalogue;
    @BindView(R.id.ll_sub_catalogue)
    LinearLayout ll_sub_catalogue;
    @BindView(R.id.tv_sort)
    TextView tv_sort;
    @BindView(R.id.ll_sort)
    LinearLayout ll_sort;
    @BindView(R.id.tv_sift)
    TextView tv_sift;
    @BindView(R.id.ll_sift)
    LinearLayout ll_sift;
    @BindView(R.id.ll_catalogue_tab)
    LinearLayout ll_catalogue_tab;
    /**
     * Address that loadWebData opens. changeSift and openSelfTarget replace it, and its prefix
     * chooses the tracking page code and whether PageRefreshEvent reloads the page.
     */
    String currentUrl;
    /**
     * A non-empty value turns on the sift bar and becomes the "main=" parameter of the sift URL.
     */
    String classification;
    /**
     * Presenter that fetches book info, syncs shelf entries to the cloud, sends rewards and
     * flowers, and downloads chapter lists for the reader flow.
     */
    WebStorePresenter bookInfoLoader;
    /**
     * Book last passed to the share dialog or the free-read path; its id is saved in
     * onSaveInstanceState and restored in onCreate.
     */
    public Book book;
    /**
     * Share presenter supplied through setPresenter and used when a share platform is picked.
     */
    ShareAction presenter;
    /**
     * Payment presenter created in onCreate; onDestroy cancels it and sets it to null.
     */
    PayAction cancelableTask;
    /**
     * When set, the URL router is disabled unless openInBrowser already disabled it.
     */
    boolean fromMessage;
    /**
     * Browser mode disables the URL router, and loadWebData appends parameters without
     * authorization.
     */
    boolean openInBrowser;
    /**
     * Privacy pages open http links in an external browser instead of handling them in the app.
     */
    boolean isPrivacy;

    DanMuDialogFragment giftDialog;

    SiftSubClassificationDialog subClassificationDialog;
    SiftSortDialog sortDialog;
    SiftSizeAndFlagDialog sizeAndFlagDialog;
    /**
     * Sift selections that resetSift fills with defaults; changeSift concatenates them into
     * currentUrl.
     */
    public String siftSubClassificationId;
    public String siftClickedBy;
    public String siftSubClassificationName;
    public String siftClickedByName;
    public String siftWorld;
    public String siftBookStatus;

    /**
     * Set by the page's onStart call; once true, every onResume reloads the page.
     */
    boolean needRefresh = false;
    /**
     * Js交互类
     */
    ParamListHandler jsHandler;
    /**
     * 分享+充值
     */
    RewardPopupWindow shareHelper;
    Dialog shareDialog;
    /**
     * Filled from jsHandler.lastItem in getStringValue; it gates shareBook and is used by the menu
     * share action and the log events.
     */
    String bookId;
    boolean isPromotionBook;
    /**
     * Entry source handed to ReadActivity; the free-trial paths set it to "bookdetail" before
     * opening the reader.
     */
    String pageSource = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is assigned before the router and handlers are built, because their callbacks
        // start activities with it.
        context = this;
        setContentView(R.layout.activity_webstore);
        ButterKnife.bind(this);
        // The vertical scroll offset t sets the top bar's shadow alpha, so the shadow follows how
        // far the page has scrolled.
        webview.getNovelWebView().setOnScrollChangedCallback(new NovelWebView.ScrollCallback() {
            @Override
            public void onScrolled(int l, int t, int oldl, int oldt) {
                zlTopBar.setShadowAlphaByPixels(t);
            }
        });
        zlTopBar.setOnClickListener(this);
        fromMessage = getIntent().getBooleanExtra("frommsg", false);
        openInBrowser = getIntent().getBooleanExtra("brower", false);
        isPrivacy = getIntent().getBooleanExtra(IS_PRIVACY, false);
        bookInfoLoader = new WebStorePresenter(this);

        // parseIntent must run before initWebView because initWebView reads classification, and
        // initWebView must run before the first load because loadWebData attaches jsHandler.
        parseIntent();
        initWebView();
        refreshPageStatus();
        cancelableTask = new OrderPresenter(this);
        // Restores the shared book from the "bookid" key that onSaveInstanceState writes, looked
        // up in the local Book table.
        if (savedInstanceState != null) {
            String bookId = savedInstanceState.getString("bookid");
            if (!TextUtils.isEmpty(bookId)) {
                book = Book.findByBookId(bookId);
            }
        }

    }

    /**
     * Builds an intent that opens a sift-enabled category page for the given classification.
     */
    public static Intent newIntent(Context context, String url, String classification) {
        Intent intent = new Intent(context, BookStoreActivity.class);
        intent.putExtra(URL_EXTRA, url);
        intent.putExtra(CLASSIFICATION_EXTRA, classification);
        return intent;
    }

    /**
     * Builds an intent for a privacy page, on which http links go to an external browser.
     */
    public static Intent newIntent(Context context, String url, boolean isPrivacy) {
        Intent intent = new Intent(context, BookStoreActivity.class);
        intent.putExtra(URL_EXTRA, url);
        intent.putExtra(IS_PRIVACY, isPrivacy);
        return intent;
    }

    public static Intent newIntent(Context context, String url) {
        Intent intent = new Intent(context, BookStoreActivity.class);
        intent.putExtra(URL_EXTRA, url);
        return intent;
    }

    /**
     * Shared reload entry point for retry, login return, resume, sift changes and page refresh
     * events; it hides any earlier error layout first.
     */
    private void refreshPageStatus() {
        hideErrorLayout();
        loadWebData();
    }

    protected void hideErrorLayout() {
        llError.setVisibility(View.GONE);
    }

    protected void showErrorLayout() {
        llError.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化ShareHelper控件
     */
    private void initShareHelper() {
        shareHelper = new RewardPopupWindow(this);
        shareHelper.setClickListener(this);
    }

    private void parseIntent() {
        if (getIntent() == null || !getIntent().hasExtra(URL_EXTRA)) {
            finish();
            return;
        }

        currentUrl = getIntent().getStringExtra(URL_EXTRA);
        isPromotionBook = getIntent().getBooleanExtra("isPromotionBook", false);
        classification = getIntent().getStringExtra(CLASSIFICATION_EXTRA);
        isClassifyPage();
        // Coupon pages get a right-side top bar text that opens the coupon rule page in a new
        // store activity.
        if (currentUrl.contains(NetworkUtils.UrlConstants.couponUrlMarker)) {
            zlTopBar.rightText.setVisibility(View.VISIBLE);
            zlTopBar.rightText.setText("优惠券说明");
            zlTopBar.rightText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(WebStoreNavigator.getInstance().createUrlIntent(context, NetworkUtils.UrlConstants.couponRuleUrl));
                }
            });
        }
    }

    /**
     * Fetches the book and saves it locally. A shelf row is inserted only when this user has none
     * for the book. The page is then told the new shelf status, a BookAddedEvent is posted and the
     * book is pushed to the cloud; cloudAddSuccess later marks the row synced. silent suppresses
     * both the success and the failure toast.
     */
    private void addBookToShelf(final String bookId, final boolean silent) {
        bookInfoLoader.loadBookInfo(bookId, new WebStorePresenter.BookInfoCallback() {

            @Override
            public void onBookLoaded(Book b) {
                Book.save(b);
                List<BookShelf2> lists = BookShelf2.findByBookAndUser(bookId, UserSessionUtils.getUserId());
                if (lists.isEmpty()) {
                    // The added and updated times are in seconds: millis divided by 1000, so
                    // 1234567 ms becomes 1234 s.
                    BookShelf2 bookShelf2 = BookShelf2.create(LongParseUtils.parseStringToLong(UserSessionUtils.getUserId()), b.getBookId(), 0L, System.currentTimeMillis() / 1000, System.currentTimeMillis() / 1000, 2L);
                    BookShelf2.insert(bookShelf2);
                }
                // The id is wrapped as a one-element list, so book id 42 gives "[42]" before it is
                // turned into the status JSON the page expects.
                String jsonData = WebUrlHelper.buildBookShelfStatusJson("[" + b.getBookId() + "]");
                webview.getNovelWebView().loadUrl("javascript:window.web.onGetBookStatus(" + jsonData + ")");
                if (!silent) {
                    ToastUtils.getInstance().showToastText(context, "已加入书架", Toast.LENGTH_SHORT);
                }
                BookAddedEvent bookAddedEvent = new BookAddedEvent();
                b.getBookId();
                RxEventBus.getInstance().postDefault(bookAddedEvent);
                bookInfoLoader.addToCloud(b);
            }

            @Override
            public void onError(Throwable e) {
                // Dismisses the loading dialog started by callers such as the menu share path; the
                // error toast is shown only when not silent.
                pdDismisLoadingDialog();
                if (!silent) {
                    showToast("获取书籍信息失败");
                }

            }
        });
    }

    /**
     * Starts the reader with the current pageSource value, so that value must be set before this
     * call.
     */
    private void openReadPage(String bookId) {
        Intent intent = ReadActivity.newIntent(this, bookId, pageSource);
        startActivity(intent);
    }

    /**
     * Resets the sift fields and builds the sift URL before the first load, so a category page
     * opens with the sift URL instead of the intent URL.
     */
    private void initSiftViews() {
        resetSift();
        changeSift();
        ll_catalogue_tab.setVisibility(View.VISIBLE);
        ll_sub_catalogue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSubClassificationDialog();
            }
        });
        ll_sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortDialog();
            }
        });
        ll_sift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSizeAndFlagDialog();
            }
        });
    }

    /**
     * Shows the sift bar when a classification exists, then attaches the scheme router, the
     * download handler and the JS handler to the WebView.
     */
    private void initWebView() {
        if (!TextUtils.isEmpty(classification)) {
            initSiftViews();
            findViewById(R.id.catalogue_divider).setVisibility(View.VISIBLE);
        }
        btnGo2BookShelf.setVisibility(View.GONE);
        UrlActionRouter urlRouter = new UrlActionRouter(context) {

            @Override
            public void onUrlChanged(String url) {
                // data: pages come from loadBlankPage, so they are skipped to keep raw HTML out of
                // the title.
                if (zlTopBar != null && url != null && !url.startsWith("data:text/html")) {
                    zlTopBar.setCenterTitle(url);
                }
            }

            @Override
            public void onReload() {
                refreshPageStatus();
            }

            @Override
            public void openBook(String bookid) {
                // Logs a collect event, then adds the book to the shelf with a toast.
                super.openBook(bookid);
                logCollectBook();
                addBookToShelf(bookid, false);
            }

            @Override
            public void openCustomUrl(String jsonUrl) {
                // Only http URLs are acted on; any other value is ignored.
                if (WebUrlHandler.isHttpUrl(jsonUrl)) {
                    if (isPrivacy) {
                        UrlActionRouter.openBrowser(context, jsonUrl);
                    } else {
                        handleUrl(context, jsonUrl);
                    }
                }
            }

            @Override
            public void openHome(HashMap<String, String> params) {
                // Page comment actions arrive here and open the comment composer with the page's
                // parameters.
                startCommentActivity(params);
            }

            @Override
            public void openShelf() {
                // Each of these entry points posts the MainActivity tab index before starting it
                // with CLEAR_TOP: shelf is 0, store is 1, prime is 2 and user center is 3.
                PositionHolder positionHolder = new PositionHolder();
                positionHolder.position = 0;
                RxEventBus.getInstance().postDefault(positionHolder);
                Intent intent = new Intent(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

            @Override
            public void openStore() {
                PositionHolder positionHolder = new PositionHolder();
                positionHolder.position = 1;
                RxEventBus.getInstance().postDefault(positionHolder);
                Intent intent = new Intent(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

            @Override
            public void openUserCenter() {
                PositionHolder positionHolder = new PositionHolder();
                positionHolder.position = 3;
                RxEventBus.getInstance().postDefault(positionHolder);
                Intent intent = new Intent(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

            @Override
            public void openFreeTrial(String bookId) {
                // Uses the local copy when the book is already stored; otherwise it fetches the
                // info behind a loading dialog. A sale status other than 1 blocks reading. Books
                // from one specific publisher first need their chapter list downloaded, after
                // which downChapterListSuccess opens the reader.
                super.openFreeTrial(bookId);
                logReadBook();
                pageSource = "bookdetail";
                List<Book> results = Book.queryByBookId(bookId);
                if (!results.isEmpty()) {
                    openReadPage(results.get(0).getBookId());
                } else {
                    showLoadingDialog("正在加载书籍...", true);
                    bookInfoLoader.loadBookInfo(bookId, new WebStorePresenter.BookInfoCallback() {
                        @Override
                        public void onBookLoaded(final Book b) {
                            pdDismisLoadingDialog();
                            if (b != null && b.getSaleStatus() != 1L) {
                                ToastUtils.getInstance().showShortToast(getResources().getString(R.string.dialog_book_out_of_sale_desc));
                                return;
                            }
                            Book.save(b);
                            if ("移动和阅读".equals(b.getPublisher())) {
                                showLoadingDialog("正在加载目录...", true);
                                bookInfoLoader.downloadChapters(b.getBookId());
                            } else {
                                openReadPage(b.getBookId());
                            }
                        }

                        @Override
                        public void onError(Throwable err) {
                            pdDismisLoadingDialog();
                            BookStoreActivity.this.showToast("获取书籍信息失败");
                        }
                    });
                }
            }

            @Override
            public void openListen(HashMap<String, String> params) {
                super.openListen(params);
                // The book id is taken from the "bookid" parameter and opens the audio chapter
                // screen.
                String bookId = params.get("bookid");
                IntentHelper.startAudioBookChapter(context, bookId);

            }

            @Override
            public void openGiftBook(String bookId) {
                super.openGiftBook(bookId);
                // Index 0 opens the gift dialog on its book-gift tab; openGiftCard uses 1.
                showGiftDialog(0, bookId);
            }

            @Override
            public void share(Context context, HashMap<String, String> params) {
                shareBook(params);
            }

            @Override
            public void subscribe(Context context, HashMap<String, String> params, String refPage) {
                super.subscribe(context, params, refPage);
            }

            @Override
            public void openSelfTarget(String url) {
                // Loads the new target in this same activity rather than starting another one, so
                // currentUrl now points at it.
                currentUrl = url;
                loadWebData();
            }

            @Override
            public void openRechargeFrom(String refType, String refUrl, String from, String value, String ext) {
                // Logged-in users go on to the recharge page; otherwise a Visibility event is
                // posted on the bus instead of opening anything here.
                if (UserSessionUtils.isLoggedIn(context)) {
                    openLoginOrWebPage(refType, refUrl, from, value, ext);
                } else {
                    RxEventBus.getInstance().postDefault(new Visibility());
                }
            }

            @Override
            public void openTaskPage(HashMap<String, String> params) {
                // Forwards the page's bookid, amount, number and giftid to the presenter;
                // rewardSuccess or rewardError then reports the result back to the page.
                bookInfoLoader.sendReward(params.get("bookid"), params.get("amount"), params.get("number"), params.get("giftid"));
            }

            @Override
            public void openCouponPage(HashMap<String, String> params) {
                // Sends flowers for the page's bookid and amount through the presenter.
                bookInfoLoader.sendFlowers3(params.get("bookid"), params.get("amount"));
            }

            @Override
            public void onPageFinished(String url) {
                super.onPageFinished(url);
                // Ends the pull-to-refresh indicator once the page has loaded.
                webview.stopRefreshing();
            }

            @Override
            public void onLoadError() {
                super.onLoadError();
                // Shows the native error layout and replaces the failed page with a blank white
                // page, so the broken content is not left behind the retry button.
                showErrorLayout();
                loadBlankPage();
            }

            @Override
            public void openGiftCard(String bookId) {
                super.openGiftCard(bookId);
                showGiftDialog(1, bookId);
            }

            @Override
            public void exchangeCode(String code, String desc) {
                super.exchangeCode(code, desc);
                // Code "0" marks a successful exchange; only then is Offset(3) posted and the
                // description shown.
                if ("0".equals(code)) {
                    RxEventBus.getInstance().postDefault(new Offset(3));
                    ToastUtils.getInstance().showShortToast(desc);
                }
            }

            @Override
            public void openRechargeAct(String refType, String refUrl, String value) {
                super.openRechargeAct(refType, refUrl, value);
                if (UserSessionUtils.isLoggedIn(context)) {
                    // refType is passed both as the URL origin and as the from value, and there is
                    // no book id, so openLoginOrWebPage maps from through the same reward, sign or
                    // other rule.
                    openLoginOrWebPage(refType, refUrl, refType, null, value);
                } else {
                    RxEventBus.getInstance().postDefault(new Visibility());
                }

            }

            @Override
            public void openSign() {
                super.openSign();
                if (UserSessionUtils.isLoggedIn(context)) {
                    // Signing in requires a logged-in session; guests trigger the same Visibility
                    // event as the recharge routes.
                    startActivity(WebStoreNavigator.getInstance().createStoreIntent(context));
                } else {
                    RxEventBus.getInstance().postDefault(new Visibility());
                }
            }

            @Override
            public void openRechargeVisit() {
                super.openRechargeVisit();
                // Each visit check may show a one-time account warning to device-only users; the
                // empty token argument is not read by the checks.
                checkFirstRecharge("");
            }

            @Override
            public void openSignVisit() {
                super.openSignVisit();
                checkFirstSignIn("");
            }

            @Override
            public void openTaskVisit() {
                super.openTaskVisit();
                checkFirstTask("");
            }

            @Override
            public void openAccount() {
                startActivity(UserInfoActivity.newIntent(context));
            }

            @Override
            public void openPrime() {
                PositionHolder positionHolder = new PositionHolder();
                positionHolder.position = 2;
                RxEventBus.getInstance().postDefault(positionHolder);
                Intent intent = new Intent(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

            @Override
            public void openOrderForm(HashMap<String, String> params) {
                // Opens the chapter order dialog page, which reports the purchase choice back
                // through WebDialogOrder.
                showOrderDialog(params);
            }

            // Loads an empty full-size white document as a data page; onUrlChanged ignores data
            // URLs, so the title is kept.
            public void loadBlankPage() {
                webview.getNovelWebView().loadData(
                        "<html>\n" +
                                "<head>\n" +
                                "    <title></title>\n" +
                                "    <style>\n" +
                                "#div1{\n" +
                                "    background:#FFFFFF;\n" +
                                "    width:100%;\n" +
                                "    height:100%;\n" +
                                "}\n" +
                                "\n" +
                                "\n" +
                                "    </style>\n" +
                                "</head>\n" +
                                "<body bgcolor=\"#FFFFFF\">\n" +
                                "<div id=\"div1\" >\n" +
                                "</div>\n" +
                                "</body>\n" +
                                "</html>", "text/html", "UTF-8");
            }

            @Override
            public WebResourceResponse interceptRequest(WebView view, String url) {
                // No request is replaced here: every URL gets null.
                return null;
            }
        };
        // The router handles custom schemes only when the page is neither in browser mode nor
        // opened from a message.
        if (openInBrowser) {
            urlRouter.enabled = false;
        } else {
            urlRouter.enabled = !fromMessage;
        }
        webview.getNovelWebView().setSchemeHandler(urlRouter);
        webview.getNovelWebView().setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // Any download link is handed to whatever app handles ACTION_VIEW for that URI
                // instead of being saved by the WebView.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });


        jsHandler = new ParamListHandler() {
            @Override
            public void onClose() {
                super.onClose();
                // The spinner shown by loadWebData is hidden when the page reports it has closed.
                webview.hideSpinner();
            }

            @Override
            public String getStringValue(String field) {
                String s = super.getStringValue(field);

                // A non-empty lastItem becomes the current bookId and reveals the top bar's more
                // button. The drawable change is posted to the bar so it runs on the UI thread.
                if (!TextUtils.isEmpty(lastItem) && zlTopBar != null) {
                    bookId = lastItem;
                    zlTopBar.post(new Runnable() {
                        @Override
                        public void run() {
                            zlTopBar.setTopBarRightImageButton2BackgroundRes(R.drawable.ic_more_vert_white_24dp);
                        }
                    });
                }
                return s;
            }

            @Override
            public void onStart() {
                super.onStart();
                // After this, each return to the activity reloads the page in onResume.
                needRefresh = true;
            }

            @Override
            public void onRefresh() {
                super.onRefresh();
                // Message 1 goes through messageHandler, which finishes the activity on the main
                // thread.
                messageHandler.sendEmptyMessage(1);
            }

            @Override
            public void onShare(String pageId, String partId, String moduleIndex, String itemIndex) {
                super.onShare(pageId, partId, moduleIndex, itemIndex);
                // Only the "view" part counts as an exposure. The ext map is filled once if empty,
                // then the page code, path, empty ext and previous page are set before tracking.
                if ("view".equals(partId)) {//页面曝光
                    if (pageInfoExtMap.isEmpty()) {
                        initPageInfoExtMap();
                    }
                    pageInfoExtMap.put("pagecode", getWkAnswerPageCode());
                    pageInfoExtMap.put("path", pageId);
                    pageInfoExtMap.put("ext", "");
                    pageInfoExtMap.put("prepagecode", AnswerTracker.sLastPage);
                    AnswerTracker.trackPageOpen(pageId, pageInfoExtMap);
                }

            }

            @Override
            public void onLogin() {
                // This page callback opens the recommendation settings screen.
                Intent intent = new Intent(context, RecommendSettingActivity.class);
                startActivity(intent);
            }

            @Override
            public void onRecharge() {
                // This page callback opens the notification management screen.
                Intent intent = new Intent(context, ManageNotifyActivity.class);
                startActivity(intent);
            }
        };
        webview.getNovelWebView().setJsHandler(jsHandler);
    }

    private void openLoginOrWebPage(String urlFrom, String urlRef, String from, String value, String extValue) {
        // Only logged-in accounts that are not device-only reach the recharge page; everyone else
        // goes to login with request 8989, and a successful result reloads this page. The from
        // value maps "reward" to "2", "sign" to "3" and anything else to "5".
        if (UserSessionUtils.isLoggedIn(this) && UserSessionUtils.getCurrentUser().getDeviceOnly() != 1) {
            HashMap<String, String> params = new HashMap<>();
            params.put("bookid", value);
            params.put("ext", extValue);
            if ("reward".equals(from)) {
                params.put("from", "2");
            } else if ("sign".equals(from)) {
                params.put("from", "3");
            } else {
                params.put("from", "5");
            }
            params.put("PARAM_KEY", "&act");
            params.put("PARAM_VALUE", urlRef);
            String urlHead = NetworkUtils.UrlConstants.baseUrl;
            // For urlRef "sign" the URL becomes baseUrl + "sign=0&act=sign"; for "vip" it is
            // baseUrl + "&act=vip"; an empty urlRef leaves baseUrl unchanged.
            if (!TextUtils.isEmpty(urlRef)) {
                if (urlRef.equals("sign")) {
                    urlHead = urlHead + "sign=0";
                }
                urlHead = urlHead + "&act=" + urlRef;
            }
            context.startActivity(WebStoreNavigator.getInstance().createRechargeIntent(context, urlHead, params));
        } else {
            LoginRouter.getInstance().startLoginForResult(this, 8989);
        }
    }

    private void startCommentActivity(HashMap<String, String> params) {
        // Copies the page's comment fields into the composer intent. A non-empty replyto becomes a
        // reply hint prefix such as "回复 name:", and request 8990 returns the result to
        // onActivityResult.
        Intent intent = new Intent(this, PostCommentActivity.class);
        intent.putExtra("POST_MAP_KEY_bookId", params.get("bookid"));
        intent.putExtra("POST_MAP_KEY_TITLE", "");
        intent.putExtra("POST_MAP_KEY_refContent", params.get("refcontent"));
        intent.putExtra("POST_MAP_KEY_chapIndex", "0");
        intent.putExtra("POST_MAP_KEY_commentId", params.get("commentid"));
        intent.putExtra("POST_MAP_KEY_type", params.get("type"));
        if (!TextUtils.isEmpty(params.get("replyto"))) {
            intent.putExtra("POST_MAP_KEY_edithit", "回复 " + params.get("replyto") + ":");
        } else {
            intent.putExtra("POST_MAP_KEY_edithit", "");
        }
        startActivityForResult(intent, 8990);
    }

    private void sendCommentResult(String info) {
        // info is inserted unquoted as the script argument, so it must already be a valid
        // JavaScript expression such as a JSON object.
        webview.getNovelWebView().loadUrl("javascript:window.web.onPostCommentReturn(" + info + ")");
    }

    private void shareBook(HashMap<String, String> params) {
        // Sharing needs bookId, which getStringValue fills; without it nothing happens. The Book
        // built from the page's title, image and description exists only in memory and is not
        // saved.
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        book = Book.create(jsHandler.lastItem, params.get("title"), "", params.get("image"), params.get("desc"), null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, 0L, 1L, "", 1L, 0L, 0L);
        showShareDialog(book);
    }

    /**
     * Returns all three sift labels to gray with down arrows; it runs whenever any sift dialog is
     * dismissed.
     */
    private void resetSiftColors() {
        tv_sub_catalogue.setTextColor(getResources().getColor(R.color.gray_deep));
        tv_sort.setTextColor(getResources().getColor(R.color.gray_deep));
        tv_sift.setTextColor(getResources().getColor(R.color.gray_deep));
        tv_sub_catalogue.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_arrow_drop_down_24dp), null);
        tv_sort.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_arrow_drop_down_24dp), null);
        tv_sift.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_arrow_drop_down_24dp), null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The third-party login callback is handed every result first, whatever the request code.
        OneKeyLogin.qqAuthorizeCallBack(requestCode, resultCode, data, new AuthListener() {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
            }
        });
        // 8989 is the login request from openLoginOrWebPage and reloads the page; 8990 is the
        // comment composer, whose "info" extra goes back to the page.
        if (resultCode == RESULT_OK) {
            if (requestCode == 8989) {
                refreshPageStatus();
            } else if (requestCode == 8990) {
                String info = data.getStringExtra("info");
                sendCommentResult(info);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // needRefresh is never reset here, so once the page sets it every resume reloads.
        if (needRefresh) {
            refreshPageStatus();
        }
    }

    @Override
    public String getWkAnswerPageCode() {
        // Pages under the zlr7 prefix report "zlr7"; everything else, including an empty URL,
        // reports "zlr54".
        return (!TextUtils.isEmpty(currentUrl) && currentUrl.startsWith(NetworkUtils.UrlConstants.zlr7PagePrefix)) ? "zlr7" : "zlr54";
    }

    /**
     * Main-thread handler for the page's refresh call; message 1 closes the activity.
     */
    final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                scrollToFinishActivity();
            }
        }
    };

    @Override
    public void onBackPressed() {
        // The result is set before finishing so the caller receives RESULT_OK.
        setResult(RESULT_OK);
        scrollToFinishActivity();
    }

    @Override
    @OnClick({R.id.btn_retry, R.id.btn_go2bookself, R.id.ll_error})
    public void onClick(View v) {
        // Receives the bound error-layout views, the top bar buttons and the more-menu rows, since
        // this activity is the listener for each of them.
        switch (v.getId()) {
            //重试
            case R.id.btn_retry: {
                refreshPageStatus();
            }
            break;
            case R.id.back_bt:
                setResult(RESULT_OK);
                scrollToFinishActivity();
                break;
            case R.id.right_bt2:
                // The more popup is created on first use and reused afterwards.
                if (shareHelper == null) {
                    initShareHelper();
                }
                shareHelper.showNearView(v);
                shareHelper.updateVipTipVisibility();
                break;
            case R.id.ll_menu_refresh:
                if (shareHelper != null) {
                    shareHelper.dismiss();
                }
                refreshPageStatus();
                break;
            case R.id.ll_menu_share:
                if (shareHelper != null) {
                    shareHelper.dismiss();
                }
                // Shares the locally stored book when available; otherwise it fetches the info
                // behind a loading dialog, and on failure only dismisses the dialog.
                List<Book> results = Book.queryByBookId(bookId);
                if (!results.isEmpty()) {
                    showShareDialog(results.get(0));
                } else {
                    showLoadingDialog("正在加载...", true);
                    bookInfoLoader.loadBookInfo(bookId, new WebStorePresenter.BookInfoCallback() {
                        @Override
                        public void onBookLoaded(Book book) {
                            pdDismisLoadingDialog();
                            showShareDialog(book);
                        }

                        @Override
                        public void onError(Throwable err) {
                            pdDismisLoadingDialog();
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    public void showRewardVideo(String bookId, HashMap<String, String> params) {

    }

    @Override
    public void cloudAddSuccess(Book book) {
        // Marks this user's shelf row for the book as synced with status 1 once the cloud add
        // succeeds.
        BookShelf2.updateSyncStatus(book.getBookId(), 1, UserSessionUtils.getUserId());
    }

    @Override
    public void cloudAddError() {

    }

    @Override
    public void addGuardBook(String bookId) {
    }


    @Override
    public void onDestroy() {
        // Pending payment work is cancelled before the activity is torn down.
        if (cancelableTask != null) {
            cancelableTask.cancel();
            cancelableTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores only the book id; onCreate looks the book up again from the local table.
        if (book != null) {
            outState.putString("bookid", book.getBookId());
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * 分享的WebView页面方法
     *
     * @param index
     */
    @Override
    public void XmlViewDialogEventString(String index) {
        super.XmlViewDialogEventString(index);
        if (index.contains("user_tag_book_share")) {
            if (NetworkUtils.isNetworkAvailable()) {
                String[] strs = index.split(",");
                int platform = Integer.parseInt(strs[strs.length - 1]);
                if (presenter == null) {
                    new SharePresenter(this);

                }
                presenter.share(BookStoreActivity.this, ShareHelper.shareInfoForBook(book, platform), platform, false);
            } else {
                showToast(getString(R.string.dialog_network_error));
            }
        }
    }

    @Override
    public void XmlViewDialogEditEventString(String index, String[] info) {

    }

    public void failure(int type, boolean isCancel) {

    }

    public void commentError(String msg){
        pdDismisLoadingDialog();
        showToast(msg);
    }

    public void commentSuccess() {

    }

    @Override
    public void shareSucess(int type, boolean isCancel) {

    }

    private void showOrderDialog(HashMap<String, String> params) {

        // Dialogs open only while the activity is resumed; an existing dialog with the same tag is
        // dismissed first so only one is shown.
        if (!isResumed) {
            return;
        }
        DialogFragment dialog = (WebViewFragment) getSupportFragmentManager().findFragmentByTag("web_dialog_flag");
        if (dialog != null) {
            dialog.dismiss();
        }

        String chapterindex = params.get("chapterindex");
        String bookid = params.get("bookid");
        String batch = params.get("batch");

        String token = TokenUtils.getAuthorization();

        // The "Bearer " prefix is stripped so only the bare token goes into the query string.
        token = token.replace("Bearer ", "");

        // For bookid 9, chapter index 3 and batch 10 this gives orderDialogUrl +
        // "bookId=9&chapterIndex=3&batch=10&token=..." with the stripped token.
        String url = NetworkUtils.UrlConstants.orderDialogUrl + "bookId=" + bookid + "&chapterIndex="+ chapterindex+ "&batch="+batch + "&token=" +token;
        dialog = WebViewFragment.newInstance(R.layout.layout_dialog_error, url, "book_order", R.style.RewardDialog);
        dialog.show(getSupportFragmentManager(), "web_dialog_flag");
    }

    /**
     * Stores the book for the later platform pick in XmlViewDialogEventString and replaces any
     * share dialog already showing.
     */
    private void showShareDialog(Book book) {
        if (!isResumed) {
            return;
        }
        this.book = book;
        DialogFragment dialog = (XmlViewDialogFragment) getSupportFragmentManager().findFragmentByTag("user_tag_book_share");
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = XmlViewDialogFragment.newInstanceWithImages(R.layout.layout_dialog_error_record_share, null, null, null, null, "user_tag_book_share", true, R.style.RewardDialog);
        dialog.show(getSupportFragmentManager(), "user_tag_book_share");
    }

    /**
     * 设置分享
     *
     * @param presenter
     */
    @Override
    public void setPresenter(ShareAction presenter) {
        this.presenter = presenter;
    }

    /**
     * Each sift dialog is created once and reused. It is shown only if not already added, and its
     * label is highlighted with an up arrow until the dismiss callback resets it.
     */
    private void showSubClassificationDialog() {
        if (subClassificationDialog == null) {
            subClassificationDialog = SiftSubClassificationDialog.newInstance(classification);
        }
        if (!subClassificationDialog.isAdded()) {
            subClassificationDialog.show(getSupportFragmentManager(), "siftSubClassificationDialog");
        }
        tv_sub_catalogue.setTextColor(getResources().getColor(R.color.gray_deepest));
        tv_sub_catalogue.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_arrow_drop_up_24dp), null);
    }

    private void showSortDialog() {
        if (sortDialog == null) {
            sortDialog = new SiftSortDialog();
        }
        if (!sortDialog.isAdded()) {
            sortDialog.show(getSupportFragmentManager(), "siftSortDialog");
        }
        tv_sort.setTextColor(getResources().getColor(R.color.gray_deepest));
        tv_sort.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_arrow_drop_up_24dp), null);
    }

    private void showSizeAndFlagDialog() {
        if (sizeAndFlagDialog == null) {
            sizeAndFlagDialog = new SiftSizeAndFlagDialog();
        }
        if (!sizeAndFlagDialog.isAdded()) {
            sizeAndFlagDialog.show(getSupportFragmentManager(), "siftSizeAndFlagDialog");
        }
        tv_sift.setTextColor(getResources().getColor(R.color.gray_deepest));
        tv_sift.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_arrow_drop_up_24dp), null);
    }

    /**
     * type is passed as the "index" argument, 0 from openGiftBook and 1 from openGiftCard,
     * together with the book id; any earlier gift dialog is dismissed first.
     */
    private void showGiftDialog(int type, String bookId) {
        if (!isResumed) {
            return;
        }
        giftDialog = (DanMuDialogFragment) getSupportFragmentManager().findFragmentByTag("GiftDialog");
        if (giftDialog != null) {
            giftDialog.dismiss();
        }

        giftDialog = new DanMuDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("bookId", bookId);
        bundle.putInt("index", type);
        giftDialog.setArguments(bundle);
        giftDialog.show(getSupportFragmentManager(), "GiftDialog");
    }

    @Override
    public void onSifiSubClassificationDialogDismiss() {
        resetSiftColors();
    }

    /**
     * The size dialog and the sort dialog share the same reset as the subclassification dialog,
     * because each dismissal restores all three labels.
     */
    @Override
    public void onSizeAndFlagDialogDismiss() {
        onSifiSubClassificationDialogDismiss();
    }

    @Override
    public void onSortDialogDismiss() {
        onSifiSubClassificationDialogDismiss();
    }

    @Override
    public void sortByChanged(String key, String value) {
        changeSiftClickedBy(key, value);
    }

    @Override
    public void subClassificationIdChanged(String id, String name) {
        changeSubClassificationId(id, name);
    }

    @Override
    public void sizeAndFlag(String size, String flag) {
        changeSiftWorldAndSiftBookStatus(size, flag);
    }

    /**
     * Each change setter stores the selection, updates the matching label where there is one,
     * rebuilds the sift URL and reloads the page.
     */
    public void changeSubClassificationId(String id, String name) {
        siftSubClassificationId = id;
        siftSubClassificationName = name;
        tv_sub_catalogue.setText(name);
        changeSift();
        refreshPageStatus();
    }

    public void changeSiftClickedBy(String id, String name) {
        siftClickedBy = id;
        siftClickedByName = name;
        tv_sort.setText(name);
        changeSift();
        refreshPageStatus();
    }

    public void changeSiftWorldAndSiftBookStatus(String siftWorld, String siftBookStatus) {
        this.siftWorld = siftWorld;
        this.siftBookStatus = siftBookStatus;
        changeSift();
        refreshPageStatus();
    }

    /**
     * With classification "5" and the defaults this gives siftUrl +
     * "main=5&sub=all&size=0&flag=0&order=2"; unset fields would appear as "null".
     */
    public void changeSift() {
        currentUrl = NetworkUtils.UrlConstants.siftUrl + "main=" + classification + "&sub=" + siftSubClassificationId + "&size=" + siftWorld + "&flag=" + siftBookStatus + "&order=" + siftClickedBy;
    }

    /**
     * Defaults: all subclasses, order "2" with the popularity label, and size and status "0"; only
     * the subclass and sort labels show text.
     */
    public void resetSift() {
        siftSubClassificationId = "all";
        siftSubClassificationName = "全部";
        siftClickedBy = "2";
        siftClickedByName = "按人气";
        siftWorld = "0";
        siftBookStatus = "0";
        tv_sub_catalogue.setText(siftSubClassificationName);
        tv_sort.setText(siftClickedByName);
    }

    @Override
    public void rewardError() {
        pdDismisLoadingDialog();
        // Tells the page the reward failed so its script can react, after the loading dialog is
        // closed.
        webview.getNovelWebView().loadUrl("javascript:window.web.sendRewardFail()");
    }

    @Override
    public void rewardSuccess(BaseResponse<RewardFlowerSuccessResponse> result) {
        pdDismisLoadingDialog();
        if (!TextUtils.isEmpty(result.getMessage())) {
            ToastUtils.getInstance().showShortToast(result.getMessage());
        }
        // A non-empty count is passed unquoted to the page's refreshAccount function; the server
        // message, if any, is shown as a toast first.
        if (!TextUtils.isEmpty(result.getData().getNum())) {
            webview.getNovelWebView().loadUrl("javascript:window.web.refreshAccount(" + result.getData().getNum() + ")");
        }

    }

    @Override
    public void sendFlowersError() {
        pdDismisLoadingDialog();
        webview.getNovelWebView().loadUrl("javascript:window.web.sendFlowerFail()");
    }

    @Override
    public void sendFlowersSuccess(BaseResponse<RewardFlowerSuccessResponse> result) {
        pdDismisLoadingDialog();
        if (!TextUtils.isEmpty(result.getMessage())) {
            ToastUtils.getInstance().showShortToast(result.getMessage());
        }
        if (!TextUtils.isEmpty(result.getData().getNum())) {
            // Same pattern as rewardSuccess, but the count goes to refreshFlower.
            webview.getNovelWebView().loadUrl("javascript:window.web.refreshFlower(" + result.getData().getNum() + ")");
        }
    }

    /**
     * 章节订购的dialog回调
     *
     * @param index
     * @param params
     */
    @Override
    public void WebDialogOrder(String index, HashMap<String, String> params) {
        // Expands the comma list of chapter indexes and dash ranges into single indexes, so
        // "3,5-7" gives 3, 5, 6 and 7. A reversed range such as "7-5" adds nothing because its
        // loop never runs. The expanded list and the autobuy flag then go to the payment
        // presenter, which answers through payResult.
        if (index.contains("book_order")) {
            String bookid = params.get("bookid");
            String chapterindexes = params.get("chapterindexes");

            String[] chapterindex = chapterindexes.split(",");

            List<String> chapterindexlist = new ArrayList<>();
            for (int i = 0, cout = chapterindex.length; i < cout; i++) {
                String zhengti = chapterindex[i];
                String[] zhengtis = zhengti.split("-");
                int ss = NumberUtils.toInt(zhengtis[0]);
                if (zhengtis.length > 1) {
                    int ee = NumberUtils.toInt(zhengtis[1]);
                    for (int j = ss; j <= ee; j++) {
                        chapterindexlist.add(String.valueOf(j));
                    }
                } else {
                    chapterindexlist.add(String.valueOf(ss));
                }
            }
            String[] indexes = new String[chapterindexlist.size()];
            chapterindexlist.toArray(indexes);
            String autobuy = params.get("autobuy");
            cancelableTask.pay(false, bookid, indexes, Integer.parseInt(autobuy));
        }
    }

    @Override
    public void rxSubscription() {
        super.rxSubscription();
        // When a book's shelf status changes, the shelf status for jsHandler.originalUrl is sent
        // again so the page stays current; nothing happens without an original URL.
        Subscription subscription = RxEventBus.getInstance().observe(1, BookStatusEvent.class)
                .subscribe(new Action1<BookStatusEvent>() {
                    @Override
                    public void call(BookStatusEvent o) {
                        if (TextUtils.isEmpty(jsHandler.originalUrl)) {
                            return;
                        }
                        String jsonData = WebUrlHelper.buildBookShelfStatusJson(jsHandler.originalUrl);
                        webview.getNovelWebView().loadUrl("javascript:window.web.onGetBookStatus(" + jsonData + ")");
                    }
                });
        subscriptionList.add(subscription);
        // Refresh events reload only pages under the reward prefix; others ignore them.
        Subscription subscription1 = RxEventBus.getInstance().observe(1, PageRefreshEvent.class)
                .subscribe(new Action1<PageRefreshEvent>() {
                    @Override
                    public void call(PageRefreshEvent o) {
                        if (currentUrl.startsWith(NetworkUtils.UrlConstants.rewardPagePrefix)) {
                            refreshPageStatus();
                        }
                    }
                });
        subscriptionList.add(subscription1);
    }

    @Override
    public void payResult(String bookId, boolean isSuccess, boolean isAutoBuy, int autoBuyNumber, String[] chapterIndexes, int status) {
        // After a successful purchase the book is added to the shelf silently, so only the
        // purchase toast appears.
        if (isSuccess) {
            showToast("购买成功");
            addBookToShelf(bookId, true);
        }
    }

    @Override
    public void downChapterListSuccess(String bookId) {
        // Final step of the publisher-specific path: once the chapter list is downloaded the
        // reader opens.
        openReadPage(bookId);
    }

    @Override
    public void downChapterListError(String message) {
        pdDismisLoadingDialog();
    }

    public void loadBookInfoError() {

        ToastUtils.getInstance().showToastText(this, "链接错误", Toast.LENGTH_SHORT);
    }

    @Override
    public void freetrailBook(String bookId) {
        // Same flow as the router's openFreeTrial: log, set the page source, prefer the local
        // copy, otherwise fetch and check the sale status.
        logReadBook();
        pageSource = "bookdetail";
        List<Book> results = Book.queryByBookId(bookId);
        if (!results.isEmpty()) {
            openReadPage(results.get(0).getBookId());
        } else {
            showLoadingDialog("正在加载书籍...", true);
            bookInfoLoader.loadBookInfo(bookId, new WebStorePresenter.BookInfoCallback() {
                @Override
                public void onBookLoaded(final Book b) {
                    pdDismisLoadingDialog();
                    if (b != null && b.getSaleStatus() != 1L) {
                        ToastUtils.getInstance().showShortToast(getResources().getString(R.string.dialog_book_out_of_sale_desc));
                        return;
                    }
                    Book.save(b);
                    if ("移动和阅读".equals(b.getPublisher())) {
                        showLoadingDialog("正在加载目录...", true);
                        bookInfoLoader.downloadChapters(b.getBookId());
                    } else {
                        openReadPage(b.getBookId());
                    }
                }

                @Override
                public void onError(Throwable err) {
                    pdDismisLoadingDialog();
                    showToast("获取书籍信息失败");
                }
            });
        }
    }

    public void getBookInfoForFreeReadSuccess(Book b) {
        // A sale status other than 1 stops here. Audio books open the audio chapter screen without
        // being saved; other books are saved and remembered, then either have their chapter list
        // downloaded or open in the reader.
        if (b != null && b.getSaleStatus() != 1L) {
            ToastUtils.getInstance().showShortToast(getResources().getString(R.string.dialog_book_out_of_sale_desc));
            return;
        }
        if ("audio".equals(b.type())) {
            IntentHelper.startAudioBookChapter(context, b.getBookId());
            return;
        }
        Book.save(b);
        this.book = b;
        if ("移动和阅读".equals(b.getPublisher())) {
            bookInfoLoader.downloadChapters(b.getBookId());
        } else {
            openReadPage(b.getBookId());
        }
    }

    public void getBookInfoForFreeReadError() {
        showToast("获取书籍新信息失败");
    }

    public void logReadBook() {
        // The ext JSON carries bookId and the promotion flag; any failure while building it is
        // ignored and whatever was built is still logged.
        JSONObject ext = new JSONObject();
        try {
            ext.put("bookId", bookId);
            ext.put("isPromotionBook", isPromotionBook);
        } catch (Exception e) {

        }
        EventLogger.getInstance().logCustomEvent(App.getZLAnswerDevice(), "info", "user", "click", "native", "/book_detail", "startread", UserSessionUtils.getUserId(), NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()), DeviceUtils.getClientIp(), App.getZlAnswerAppInfo(), ext.toString());
    }

    public void logCollectBook() {
        // Same payload as logReadBook, but logged as the collect button click.
        JSONObject ext = new JSONObject();
        try {
            ext.put("bookId", bookId);
            ext.put("isPromotionBook", isPromotionBook);
        } catch (Exception e) {

        }
        EventLogger.getInstance().logCustomEvent(App.getZLAnswerDevice(), "info", "user", "click", "native", "/book_detail", "collectbutton", UserSessionUtils.getUserId(), NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()), DeviceUtils.getClientIp(), App.getZlAnswerAppInfo(), ext.toString());
    }

    private boolean checkFirstRecharge(String token) {
        // Applies only to device-only users when neither alert flag is set. The flag is stored as
        // true before the earlier value is tested, and the warning shows only when that earlier
        // value was false. It returns whether the dialog was shown.
        if (isDeviceOnly() && !isShowed()) {
            boolean isFirstRecharge = PrefsUtils.getAppBoolean("isFirstRecharge");
            PrefsUtils.putBoolean2(App.getInstance(), "isFirstRecharge", true);
            if (!isFirstRecharge) {
                showConfirmDialog("提示", getString(R.string.dialog_warning_alter_account), getString(R.string.text_button_cancel), getString(R.string.text_button_sure), "user_tag_auto_account_warning");
                return true;
            }

        }
        return false;
    }

    private boolean checkFirstSignIn(String token) {
        // Same rule as checkFirstRecharge, keyed by "isFirstSignIn".
        if (isDeviceOnly() && !isShowed()) {
            boolean isFirstSignIn = PrefsUtils.getAppBoolean("isFirstSignIn");
            PrefsUtils.putBoolean2(App.getInstance(), "isFirstSignIn", true);
            if (!isFirstSignIn) {
                showConfirmDialog("提示", getString(R.string.dialog_warning_alter_account), getString(R.string.text_button_cancel), getString(R.string.text_button_sure), "user_tag_auto_account_warning");
                return true;
            }

        }
        return false;
    }

    private boolean checkFirstTask(String token) {
        // Same rule keyed by "isFirstTask", but the dialog gets the "user_tag_task" tag, so the
        // positive button is told apart from the recharge and sign warnings.
        if (isDeviceOnly() && !isShowed()) {
            boolean isFirstTask = PrefsUtils.getAppBoolean("isFirstTask");
            PrefsUtils.putBoolean2(App.getInstance(), "isFirstTask", true);
            if (!isFirstTask) {
                showConfirmDialog("提示", getString(R.string.dialog_warning_alter_account), getString(R.string.text_button_cancel), getString(R.string.text_button_sure), "user_tag_task");
                return true;
            }

        }
        return false;
    }

    @Override
    public void confirmDialogPositiveEvent(String index) {
        super.confirmDialogPositiveEvent(index);
        // A null tag or one with fewer than three comma fields is ignored after the base class has
        // handled it.
        if (index == null) {
            return;
        }
        String[] indexList = index.split(",");
        if (indexList.length < 3) {
            return;
        }
        if (index.contains("user_tag_rewardconfirm_find")) {
        } else if (index.contains("user_tag_sendflowers_find")) {
        }
    }

    public boolean isDeviceOnly() {
        // With no current user the account is treated as not device-only.
        User mUser = UserSessionUtils.getCurrentUser();
        if (mUser != null) {
            return mUser.getDeviceOnly() == 1;
        }
        return false;
    }


    public boolean isShowed() {
        // True when either the sign alert or the recharge alert flag is set, which suppresses the
        // first-visit warnings.
        boolean isSignShow = PrefsUtils.getBoolean2(App.getInstance().getApplicationContext(), "isSignAlert", false);
        boolean isRechargeShow = PrefsUtils.getBoolean2(App.getInstance().getApplicationContext(), "isRechargeAlert", false);
        return isSignShow || isRechargeShow;
    }

    public boolean isClassifyPage() {
        // False for an empty URL; otherwise true only when the URL starts with the classify page
        // prefix.
        return !TextUtils.isEmpty(currentUrl) && currentUrl.startsWith(NetworkUtils.UrlConstants.classifyPagePrefix);
    }

    /**
     * 隐藏分享内容
     */
    public void shareDialogDismiss() {
        // Dismisses the share dialog only when it exists and is showing.
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
    }

    /**
     * 设置Js交互类
     */
    public void initSonic() {
        // The JS handler is attached again before each load, so every page that loadWebData opens
        // gets the bridge.
        webview.getNovelWebView().setJsHandler(jsHandler);
    }

    public void loadWebData() {
        // Addresses outside the whitelist show a rejection toast and are never loaded.
        if (!DeviceUtils.isUrlInWhiteList(currentUrl)) {
            ToastUtils.getInstance().showToastText(this, "非法请求", Toast.LENGTH_SHORT);
            return;
        }
        webview.showSpinner();
        initSonic();
        // Common parameters are added only to the loaded copy, so currentUrl stays bare and later
        // reloads do not repeat them; browser mode uses the variant without authorization.
        String openUrl = WebStoreNavigator.getInstance().appendCommonParams(currentUrl);
        if (openInBrowser) {
            openUrl = WebStoreNavigator.getInstance().appendParamsWithoutAuth(currentUrl);
        }
        webview.getNovelWebView().loadUrl(openUrl);
    }
}
