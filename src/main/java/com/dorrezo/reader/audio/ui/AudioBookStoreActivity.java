/*
 * Hosts a web store page for audio books in a WebView and keeps the bottom audio playback controls
 * from the base activity. onCreate binds the views and reads the start URL and an optional
 * classification from the intent. It then builds a URL router and a JavaScript handler for the
 * page and loads it. Page actions arrive through the router's overrides, which open native screens
 * or dialogs or call a presenter. The presenter and payment results come back through this
 * activity's callbacks and are pushed into the page as javascript: URLs calling window.web
 * functions. The url field is shared state: the filter methods and openSelfTarget rewrite it, and
 * every reload reads it again.
 */
package com.dorrezo.reader.audio.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.dorrezo.reader.comment.PostCommentActivity;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.db.BookShelf2;
import com.dorrezo.reader.event.BookShelfChangedEvent;
import com.dorrezo.reader.event.BookStatusChangedEvent;
import com.dorrezo.reader.event.PositionHolder;
import com.dorrezo.reader.event.RefreshPageEvent;
import com.dorrezo.reader.event.RxBus;
import com.dorrezo.reader.event.Visibility;
import com.dorrezo.reader.share.ShareAction;
import com.dorrezo.reader.share.ShareHelper;
import com.dorrezo.reader.share.SharePresenter;
import com.dorrezo.reader.share.ShareView;
import com.dorrezo.reader.router.ParamListHandler;
import com.dorrezo.reader.router.UrlActionRouter;
import com.dorrezo.reader.webaction.check.WebUrlHelper;
import com.dorrezo.reader.pay.OrderPresenter;
import com.dorrezo.reader.pay.PayAction;
import com.dorrezo.reader.pay.PayResultListener;
import com.dorrezo.reader.ui.account.UserInfoActivity;
import com.dorrezo.reader.ui.dialogFragment.WebViewFragment;
import com.dorrezo.reader.ui.dialogFragment.XmlViewDialogFragment;
import com.dorrezo.reader.ui.home.MainActivity;
import com.dorrezo.reader.ui.login.v2.LoginRouter;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.ui.readV2.ReadActivity;
import com.dorrezo.reader.ui.web.widget.NovelWebView;
import com.dorrezo.reader.ui.web.widget.ProgressBarWebView;
import com.dorrezo.reader.ui.webstore.WebStoreNavigator;
import com.dorrezo.reader.ui.webstore.WebStorePresenter;
import com.dorrezo.reader.ui.webstore.dialog.SiftSizeAndFlagDialog;
import com.dorrezo.reader.ui.webstore.dialog.SiftSortDialog;
import com.dorrezo.reader.ui.webstore.dialog.SiftSubClassificationDialog;
import com.dorrezo.reader.ui.webstore.reward.RewardCallback;
import com.dorrezo.reader.utils.IntentHelper;
import com.dorrezo.reader.utils.LongParseUtils;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.NumberUtils;
import com.dorrezo.reader.utils.PrefsUtils;
import com.dorrezo.reader.utils.TokenUtils;
import com.dorrezo.reader.utils.ToastUtils;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.widget.ZLTopBar;

import app.answer.track.AnswerTracker;

import java.util.ArrayList;
import java.util.HashMap;

import rx.Subscription;
import rx.functions.Action1;

public class AudioBookStoreActivity extends BaseAudioActivity
    implements BottomPlayControlsFragment.BottomPlayListener, RewardCallback, View.OnClickListener, ShareView, WebViewFragment.OrderCallback, PayResultListener, SiftSubClassificationDialog.DismissListener, SiftSortDialog.SortDialogListener, SiftSizeAndFlagDialog.SizeAndFlagListener {

    /**
     * Extra keys for the launch intent. The newIntent factories write them and readIntentArgs
     * reads them back. An intent without the URL extra makes the activity finish.
     */
    public static final String URL_EXTRA = "URL";
    public static final String CLASSIFICATION_EXTRA = "classification";
    /**
     * Set to true by the JavaScript handler's onStart. Nothing in this class sets it back to
     * false, so from then on every onResume reloads the page.
     */
    boolean needRefresh = false;
    @BindView(R.id.zlTopBar)
    ZLTopBar zlTopBar;
    @BindView(R.id.webview)
    ProgressBarWebView webview;
    @BindView(R.id.llError)
    LinearLayout llError;
    @BindView(R.id.btnGo2BookShelf)
    Button btnGo2BookShelf;
    @BindView(R.id.btnRetry)
    Button btnRetry;
    /**
     * Created in onCreate before initWebView, because the router's callbacks use it for book info,
     * chapter downloads, rewards, flowers and cloud shelf sync.
     */
    WebStorePresenter bookPresenter;
    /**
     * The page URL before common parameters are added. changeSift and openSelfTarget replace it,
     * and loadWebData appends the parameters again on every load.
     */
    String url;
    String classificationId;
    public Book book;
    /**
     * Filter state for classification pages. resetSift fills in the defaults and changeSift folds
     * these values into url.
     */
    public String siftSubClassificationId;
    public String siftSubClassificationName;
    public String siftBookStatus;
    public String siftWorld;
    public String siftClickedBy;
    public String siftClickedByName;

    /**
     * Bridge for page JavaScript. Its lastItem is used as the book id when sharing, and its
     * originalUrl is used when the page's shelf status is queried again.
     */
    ParamListHandler jsHandler;
    boolean fromMessage;
    /**
     * The order dialog that is currently shown. It stays referenced so a successful recharge
     * (request 106) can dismiss it.
     */
    WebViewFragment webDialog2;
    /**
     * Book id of the last order dialog. The recharge result is handled only while this is
     * non-empty.
     */
    String orderBookId;
    /**
     * Order presenter created at the end of onCreate and cancelled in onDestroy. WebDialogOrder
     * sends chapter purchases through it.
     */
    PayAction pendingTask;
    ShareAction presenter2;

    /**
     * Message 1 is sent by the JavaScript handler's onRefresh. Handling it here moves the close
     * onto this handler's looper instead of running it inside the page callback.
     */
    final Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                scrollToFinishActivity();
            }
        }
    };

    /**
     * Adds a book to the shelf and tells the page about it. Success saves the book, drops a stale
     * chapter list, inserts a shelf row, updates the page button, posts a shelf event and syncs to
     * the cloud. The router's openBook calls this with isSilence false and payResult calls it with
     * isSilence true, so the toasts appear only in the first case.
     */
    private void loadBookInfo(final String bookId, final boolean isSilence) {
        bookPresenter.loadBookInfo(bookId, new WebStorePresenter.BookInfoCallback() {
            @Override
            public void onBookLoaded(final Book book) {
                Book.save(book);
                // A cached chapter list older than the book's update time is removed, so the
                // reader fetches a fresh one.
                if (!ChapterCache.getInstance().isChaptersListUpToDate(book.getUpdateTime(), book.getBookId())) {
                    ChapterCache.getInstance().removeChaptersList(book.getBookId());
                }
                // Both timestamps are in seconds. For example, 1,700,000,000,123 ms divided by
                // 1000 gives 1,700,000,000. The user id string is parsed to a long.
                BookShelf2.insert(BookShelf2.create(
                    LongParseUtils.parseStringToLong(UserSessionUtils.getUserId()),
                    book.getBookId(),
                    0L,
                    System.currentTimeMillis() / 1000,
                    System.currentTimeMillis() / 1000,
                    2L));
                // The id is wrapped as a one-element list, for example "[42]", before it is turned
                // into the status JSON the page expects.
                String json = WebUrlHelper.buildBookShelfStatusJson("[" + book.getBookId() + "]");
                webview.getNovelWebView().loadUrl("javascript:window.web.onGetBookStatus("+ json +")");
                if (!isSilence) {
                    ToastUtils.getInstance().showToastText(context, "已加入书架", Toast.LENGTH_SHORT);
                }
                BookShelfChangedEvent event = new BookShelfChangedEvent();
                book.getBookId();
                RxBus.getInstance().postDefault(event);
                // A successful cloud add comes back in cloudAddSuccess, which sets the shelf row's
                // sync status to 1.
                bookPresenter.addToCloud(book);
            }

            @Override
            public void onError(Throwable error) {
                pdDismisLoadingDialog();
                if (!isSilence) {
                    showToast("获取书籍信息失败");
                }
            }
        });
    }

    /**
     * Shows the first-time alert only to a device-only account, and only while neither the sign
     * alert flag nor the recharge alert flag is set. The flag is written as true right after it is
     * read, so the dialog appears at most once. The method returns true only when it showed the
     * dialog.
     */
    private boolean showFirstRechargeWarning(String act) {
        if (isDeviceOnly() && !isShowed()) {
            boolean xx = PrefsUtils.getAppBoolean("isFirstRecharge");
            PrefsUtils.putBoolean2(App.getInstance(), "isFirstRecharge", true);
            if (!xx) {
                showConfirmDialog("提示", getString(R.string.no_login_user_first_recharge_alert), getString(R.string.get_it), getString(R.string.donot_alert), "user_tag_auto_account_warning");
                return true;
            }
        }
        return false;
    }

    /**
     * Same as the recharge warning but with its own preference key, so the sign-in warning is
     * shown once, apart from the other two.
     */
    private boolean showFirstSignInWarning(String act) {
        if (isDeviceOnly() && !isShowed()) {
            boolean xx = PrefsUtils.getAppBoolean("isFirstSignIn");
            PrefsUtils.putBoolean2(App.getInstance(), "isFirstSignIn", true);
            if (!xx) {
                showConfirmDialog("提示", getString(R.string.no_login_user_first_recharge_alert), getString(R.string.get_it), getString(R.string.donot_alert), "user_tag_auto_account_warning");
                return true;
            }
        }
        return false;
    }

    /**
     * Same as the other warnings with its own key. The dialog tag differs, so the positive-button
     * event can tell this dialog from the others.
     */
    private boolean showFirstTaskWarning(String act) {
        if (isDeviceOnly() && !isShowed()) {
            boolean xx = PrefsUtils.getAppBoolean("isFirstTask");
            PrefsUtils.putBoolean2(App.getInstance(), "isFirstTask", true);
            if (!xx) {
                showConfirmDialog("提示", getString(R.string.no_login_user_first_recharge_alert), getString(R.string.get_it), getString(R.string.donot_alert), "user_tag_task");
                return true;
            }
        }
        return false;
    }

    /**
     * A missing intent or URL extra finishes the activity. The return keeps the fields from being
     * read from a null intent.
     */
    private void readIntentArgs() {
        if (getIntent() == null || !getIntent().hasExtra(URL_EXTRA)) {
            finish();
            return;
        }
        url = getIntent().getStringExtra(URL_EXTRA);
        classificationId = getIntent().getStringExtra(CLASSIFICATION_EXTRA);
    }

    /**
     * Opens the reader for a book with request code 1001.
     */
    private void openReadPage(String bookId) {
        startActivityForResult(ReadActivity.newIntent(this, bookId, null), 1001);
    }

    private void resetSiftAndChange() {
        resetSift();
        changeSift();
    }

    /**
     * Builds the recharge store intent. "reward" sets from to "2" and "sign" sets it to "3"; any
     * other act leaves from out. For example, sign "sign" gives WEB_STORE_URL + "sign=0&act=sign",
     * sign "vip" gives WEB_STORE_URL + "&act=vip", and an empty sign leaves the base URL.
     */
    private void openWebStoreUrl(String urlFrom, String sign, String act, String bookId, String ext) {
        HashMap<String, String> map = new HashMap<>();
        map.put("bookid", bookId);
        map.put("ext", ext);
        if ("reward".equals(act)) {
            map.put("from", "2");
        } else if ("sign".equals(act)) {
            map.put("from", "3");
        }
        map.put("PARAM_KEY", "&act");
        map.put("PARAM_VALUE", sign);
        String url = NetworkUtils.UrlConstants.WEB_STORE_URL;
        if (!TextUtils.isEmpty(sign)) {
            if (sign.equals("sign")) {
                url = url + "sign=0";
            }
            url = url + "&act=" + sign;
        }
        context.startActivity(WebStoreNavigator.getInstance().createRechargeIntent(context, url, map));
    }

    /**
     * The string is inserted as a raw JavaScript argument, so it must already be valid JSON or a
     * valid JS expression.
     */
    private void sendCommentResult(String jsonStr) {
        webview.getNovelWebView().loadUrl("javascript:window.web.onPostCommentReturn(" + jsonStr + ")");
    }

    /**
     * Must run after readIntentArgs, because it reads url and classificationId. It sets up the top
     * bar, the filters, the URL router and the JavaScript handler, and installs the last two on
     * the WebView.
     */
    private void initWebView() {
        if (url.startsWith(NetworkUtils.UrlConstants.bookDetailUrlPrefix)) {
            // 显示下载列表
            zlTopBar.rightButton2.setVisibility(View.VISIBLE);
            zlTopBar.setTopBarRightImageButton2BackgroundRes(R.drawable.download_list);
            zlTopBar.rightButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentHelper.startDownloadList(context);
                }
            });
        } else {
            zlTopBar.setTopBarRightImageButton2BackgroundRes(0);
        }
        // 从分类进入时显示筛选
        if (!TextUtils.isEmpty(classificationId)) {
            resetSiftAndChange();
            findViewById(R.id.tvSift).setVisibility(View.VISIBLE);
        }
        btnGo2BookShelf.setVisibility(View.GONE);
        // Routes actions requested by the page to native code. Most overrides call super first and
        // then add this activity's own handling.
        UrlActionRouter router = new UrlActionRouter(context) {

            @Override
            public void onUrlChanged(String url) {
                // Skips inline data pages, so loading the blank error page does not turn its data
                // URL into the title.
                if (zlTopBar != null && url != null && !url.startsWith("data:text/html")) {
                    zlTopBar.setCenterTitle(url);
                }
            }

            @Override
            public void onReload() {
                refreshPageStatus();
            }

            @Override
            public void openBook(String bookId) {
                super.openBook(bookId);
                // After the base handling, the book is fetched and added to the shelf with a
                // toast.
                loadBookInfo(bookId, false);
            }

            @Override
            public void openSign() {
                super.openSign();
                // Logged-in users get the store screen. Guests only get a Visibility event on the
                // bus.
                if (UserSessionUtils.isLoggedIn(context)) {
                    startActivity(WebStoreNavigator.getInstance().createStoreIntent(context));
                } else {
                    RxBus.getInstance().postDefault(new Visibility());
                }
            }

            @Override
            public void openHome(HashMap<String, String> params) {
                // Starts the comment composer with the page's parameters.
                startPostComment(params);
            }

            @Override
            public void onLoadError() {
                // Shows the native error panel and replaces the failed page with a plain white
                // page.
                super.onLoadError();
                showErrorView();
                loadBlankPage();
            }

            @Override
            public void openFreeTrial(String bookId) {
                super.openFreeTrial(bookId);
                showLoadingDialog("正在加载书籍...", true);
                // Any status other than 1 stops here with a toast. Otherwise the book is saved,
                // and the stale chapter cache is cleared as in loadBookInfo. Books from one named
                // publisher first download their chapter list, and downChapterListSuccess then
                // opens the reader. All other books open the reader right away.
                bookPresenter.loadBookInfo(bookId, new WebStorePresenter.BookInfoCallback() {
                    @Override
                    public void onBookLoaded(final Book book) {
                        pdDismisLoadingDialog();
                        if (book != null && book.getStatus().longValue() != 1) {
                            ToastUtils.getInstance().showShortToast(getResources().getString(R.string.tips_all_finish_subscribe));
                            return;
                        }
                        Book.save(book);
                        if (!ChapterCache.getInstance().isChaptersListUpToDate(book.getUpdateTime(), book.getBookId())) {
                            ChapterCache.getInstance().removeChaptersList(book.getBookId());
                        }
                        if ("移动和阅读".equals(book.getPublisher())) {
                            showLoadingDialog("正在加载目录...", true);
                            bookPresenter.downloadChapters(book.getBookId());
                        } else {
                            openReadPage(book.getBookId());
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        pdDismisLoadingDialog();
                        AudioBookStoreActivity.this.showToast("获取书籍信息失败");
                    }
                });
            }

            @Override
            public void openAccount() {
                startActivity(UserInfoActivity.newIntent(context));
            }

            @Override
            public void openPrime() {
                // Tab indices 2, 0, 1 and 3 are posted before MainActivity is started.
                // FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing MainActivity in the
                // task, this one included.
                PositionHolder holder = new PositionHolder();
                holder.position = 2;
                RxBus.getInstance().postDefault(holder);
                Intent intent = new Intent(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

            @Override
            public void openRechargeAct(String from, String sign, String act) {
                super.openRechargeAct(from, sign, act);
                // Guests and device-only accounts are sent to login with request 8989, and a
                // RESULT_OK there reloads the page. Note the argument order: from is passed as
                // both urlFrom and act, and act is passed as ext.
                if (!UserSessionUtils.isLoggedIn(context) ||
                        UserSessionUtils.getCurrentUser().getDeviceOnly() == 1) {

                    LoginRouter.getInstance().startLoginForResult(AudioBookStoreActivity.this, 8989);

                    return;
                }
                if (UserSessionUtils.isLoggedIn(context)) {
                    openWebStoreUrl(from, sign, from, null, act);
                } else {
                    RxBus.getInstance().postDefault(new Visibility());
                }
            }

            @Override
            public void openRechargeFrom(String from, String sign, String act, String bookId, String ext) {
                // Only posts a Visibility event for guests.
                if (!UserSessionUtils.isLoggedIn(context)) {
                    RxBus.getInstance().postDefault(new Visibility());
                }
            }

            @Override
            public void openShelf() {
                PositionHolder holder = new PositionHolder();
                holder.position = 0;
                RxBus.getInstance().postDefault(holder);
                Intent intent = new Intent(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

            @Override
            public void openStore() {
                PositionHolder holder = new PositionHolder();
                holder.position = 1;
                RxBus.getInstance().postDefault(holder);
                Intent intent = new Intent(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

            @Override
            public void openUserCenter() {
                PositionHolder holder = new PositionHolder();
                holder.position = 3;
                RxBus.getInstance().postDefault(holder);
                Intent intent = new Intent(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

            @Override
            public void onPageFinished(String url) {
                super.onPageFinished(url);
                // Ends the pull-to-refresh indicator once the page finishes loading.
                webview.stopRefreshing();
            }

            @Override
            public void openSelfTarget(String url1) {
                // Storing the new URL means later reloads, such as retry, onResume or filter
                // changes, reload this page and not the original one.
                url = url1;
                loadWebData();
            }

            @Override
            public WebResourceResponse interceptRequest(WebView view, String url) {
                // Returning null lets the WebView load every request itself.
                return null;
            }

            @Override
            public void openListen(HashMap<String, String> params) {
                super.openListen(params);
                // A missing bookid key yields null, and that null goes to the chapter screen as
                // is.
                String bookid = params.get("bookid");
                IntentHelper.startAudioBookChapter(context, bookid);
            }

            @Override
            public void openTaskPage(HashMap<String, String> params) {
                // Missing keys are passed on as null. The result arrives through one of the
                // presenter callbacks below, which clear the loading dialog and notify the page.
                bookPresenter.sendReward(params.get("bookid"), params.get("amount"), params.get("number"), params.get("giftid"));
            }

            @Override
            public void openCouponPage(HashMap<String, String> params) {
                bookPresenter.sendFlowers3(params.get("bookid"), params.get("amount"));
            }
            @Override
            public void openOrderForm(HashMap<String, String> params) {
                showBookOrderDialog(params);
            }

            @Override
            public void openRechargeVisit() {
                super.openRechargeVisit();
                // A visit to a recharge page may show the one-time warning to a device-only
                // account.
                showFirstRechargeWarning("");
            }

            @Override
            public void openSignVisit() {
                super.openSignVisit();
                showFirstSignInWarning("");
            }

            @Override
            public void openTaskVisit() {
                super.openTaskVisit();
                showFirstTaskWarning("");
            }

            // Loaded after a load error so the broken page is covered by an empty white document.
            public void loadBlankPage() {
                WebView webView = webview.getNovelWebView();
                String data = "<html>\n<head>\n    <title></title>\n    <style>\n#div1{\n    background:#FFFFFF;\n    width:100%;\n    height:100%;\n}\n\n\n    </style>\n</head>\n<body bgcolor=\"#FFFFFF\">\n<div id=\"div1\" >\n</div>\n</body>\n</html>";
                webView.loadData(data, "text/html", "UTF-8");
            }

            @Override
            public void share(Context context, HashMap<String, String> urlParams) {
                // The book id comes from the JavaScript handler's last item, not from the share
                // parameters.
                shareBook(urlParams);
            }

            @Override
            public void subscribe(Context context, HashMap<String, String> params, String ext) {
                super.subscribe(context, params, ext);
            }

        };
        // Pages opened from a message get a disabled router.
        router.enabled = !fromMessage;
        webview.getNovelWebView().setSchemeHandler(router);
        jsHandler = new ParamListHandler() {
            @Override
            public void onClose() {
                super.onClose();
                // Hides the spinner that loadWebData shows.
                webview.hideSpinner();
            }

            @Override
            public void onRefresh() {
                super.onRefresh();
                // Closes the activity through scrollHandler, not directly.
                scrollHandler.sendEmptyMessage(1);
            }

            @Override
            public void onShare(String commentId, String avatar, String userName, String content) {
                super.onShare(commentId, avatar, userName, content);
                // With avatar "view" this is used to track a page view: commentId carries the page
                // path. The map is filled once and then overwritten on each view.
                if ("view".equals(avatar)) {
                    if (pageInfoExtMap.isEmpty()) {
                        initPageInfoExtMap();
                    }
                    pageInfoExtMap.put("pagecode", getWkAnswerPageCode());
                    pageInfoExtMap.put("path", commentId);
                    pageInfoExtMap.put("ext", "");
                    AnswerTracker.trackPageOpen(commentId, pageInfoExtMap);
                }
            }

            @Override
            public String getStringValue(String key) {
                return super.getStringValue(key);
            }

            @Override
            public void onStart() {
                super.onStart();
                // From now on, every onResume reloads the page.
                needRefresh = true;
            }
        };
        webview.getNovelWebView().setJsHandler(jsHandler);
    }

    /**
     * Does nothing unless the activity is resumed, because showing a fragment after state is saved
     * throws IllegalStateException. Any earlier order dialog is dismissed so only one is shown.
     * The token loses its "Bearer " prefix, so "Bearer abc" becomes "abc".
     */
    private void showBookOrderDialog(HashMap<String, String> params) {
        if (!resumed) return;
        webDialog2 = (WebViewFragment) getSupportFragmentManager().findFragmentByTag("web_dialog_flag");
        if (webDialog2 != null) {
            webDialog2.dismiss();
        }
        orderBookId = params.get("bookid");
        String url = NetworkUtils.UrlConstants.bookOrderUrl + "bookId=" + params.get("bookid") + "&chapterIndex=" + params.get("chapterindex") + "&batch=" + params.get("batch") + "&token=" + TokenUtils.getAuthorization().replace("Bearer ", "");
        webDialog2 = WebViewFragment.newInstance(R.layout.dialog_reward, url, "book_order", R.style.dialog);
        webDialog2.show(getSupportFragmentManager(), "web_dialog_flag");
    }

    /**
     * Stores the book so the dialog's share event in XmlViewDialogEventString knows what to share.
     * An existing share dialog is dismissed first.
     */
    private void showBookShareDialog(Book book) {
        if (!resumed) return;
        this.book = book;
        XmlViewDialogFragment xmlViewDialogFragment = (XmlViewDialogFragment) getSupportFragmentManager().findFragmentByTag("user_tag_book_share");
        if (xmlViewDialogFragment != null) {
            xmlViewDialogFragment.dismiss();
        }
        xmlViewDialogFragment = XmlViewDialogFragment.newInstanceWithImages(R.layout.dialog_share, null, null, null, null, "user_tag_book_share", true, R.style.dialog);
        xmlViewDialogFragment.show(getSupportFragmentManager(), "user_tag_book_share");
    }

    /**
     * Result code 8990 sends the composer's "info" extra back to the page. A non-empty replyto
     * adds a reply hint, for example replyto "x" gives "回复 x:".
     */
    private void startPostComment(HashMap<String, String> params) {
        Intent intent = new Intent(this, PostCommentActivity.class);
        intent.putExtra("POST_MAP_KEY_bookId", params.get("bookid"));
        intent.putExtra("POST_MAP_KEY_TITLE", "");
        intent.putExtra("POST_MAP_KEY_refContent", params.get("refcontent"));
        intent.putExtra("POST_MAP_KEY_chapIndex", "0");
        intent.putExtra("POST_MAP_KEY_commentId", params.get("commentid"));
        intent.putExtra("POST_MAP_KEY_type", params.get("type"));
        intent.putExtra("POST_MAP_KEY_edithit", TextUtils.isEmpty(params.get("replyto")) ? "" : "回复 " + params.get("replyto") + ":");
        startActivityForResult(intent, 8990);
    }

    /**
     * Builds a minimal Book holding only an id, title, image and intro, with nulls and fixed
     * numbers for the rest. It exists only to feed the share dialog.
     */
    private void shareBook(HashMap<String, String> params) {
        String bid = jsHandler.lastItem;
        String name = params.get("title");
        String logo = params.get("image");
        String intro = params.get("desc");
        book = Book.create(bid, name, "", logo, intro,
                null, null, null, null, null, null,
                null, null, null, null, null, null,
                null, null, null, null, null, null,
                0L, 1L, "", 1L, 0L, 0L);
        showBookShareDialog(book);
    }

    /**
     * Left empty, so requests from the base class to show or hide the play controls have no effect
     * here.
     */
    @Override
    protected void setPlayControlsVisible(boolean visible) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is first offered to the third-party login callback, whatever the request
        // code.
        OneKeyLogin.qqAuthorizeCallBack(requestCode, resultCode, data, new AuthListener() {
            @Override
            public void onError(Exception e) {
                super.onError(e);
            }

            @Override
            public void onSuccess(Object obj) {
                super.onSuccess(obj);
            }
        });
        // Only RESULT_OK results are handled. 8989 (login) reloads the page, 8990 (comment) passes
        // the reply JSON to the page, and 106 (recharge) continues a pending chapter order.
        if (resultCode == RESULT_OK) {
            if (requestCode == 8989) {
                refreshPageStatus();
                return;
            } else if (requestCode == 8990) {
                sendCommentResult(data.getStringExtra("info"));
                return;
            } else if (requestCode == 106 && data != null && !TextUtils.isEmpty(orderBookId)) {
                int result = data.getIntExtra("payResult", 0);
                // When payResult is 1, the order dialog is closed and the purchase starts. The
                // selected chapters and the auto-buy flag come from the result and the book id
                // from orderBookId.
                if (result == 1) {
                    ToastUtils.getInstance().showShortToast("充值成功");
                    if (webDialog2 != null) {
                        webDialog2.dismiss();
                    }
                    HashMap<String, String> orderParams = new HashMap<>();
                    orderParams.put("bookid", orderBookId);
                    orderParams.put("chapterindexes", data.getStringExtra("chapterindexes"));
                    orderParams.put("autobuy", data.getStringExtra("autobuy"));
                    showLoadingDialog("正在购买章节...", "", false);
                    WebDialogOrder(data.getStringExtra("userTag"), orderParams);
                } else {
                    ToastUtils.getInstance().showShortToast("充值失败");
                }
                return;
            }
        }
    }

    @Override
    public void onBottomPlayClick(final String action, final int id) {
        // Playback actions from the bottom controls are handled by the base activity.
        handleAudioAction(action, id);
    }

    /**
     * ButterKnife binds three buttons to this method, and the top bar uses it as its click
     * listener. The bottom and left-button paths set RESULT_OK before closing; the back-button
     * path does not.
     */
    @OnClick({R.id.btnRetry, R.id.btnGo2BookShelf, R.id.llError})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_top_bar_back:
                scrollToFinishActivity();
                break;
            case R.id.vBottom:
            case R.id.vLeftButton:
                setResult(RESULT_OK);
                scrollToFinishActivity();
                break;
            case R.id.btnRetry:
                refreshPageStatus();
                break;
            case R.id.btnGo2BookShelf:
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context must be set first, because the router, the toasts and the intents created later
        // all use it.
        context = this;
        setContentView(R.layout.activity_web_store);
        initPlayControlFragment();
        // Binding must follow setContentView, or the bound views would not yet exist.
        ButterKnife.bind(this);
        zlTopBar.setOnClickListener(this);
        webview.getNovelWebView().setOnScrollChangedCallback(new NovelWebView.ScrollCallback() {
            @Override
            public void onScrolled(int l, int t, int oldl, int oldt) {
                // The top bar's shadow follows the vertical scroll offset t of the page.
                zlTopBar.setShadowAlphaByPixels(t);
            }
        });
        // Read before initWebView, which uses it to enable or disable the router.
        fromMessage = getIntent().getBooleanExtra("frommsg", false);

        bookPresenter = new WebStorePresenter(this);
        readIntentArgs();
        // readIntentArgs comes before initWebView and refreshPageStatus, because both depend on
        // url.
        initWebView();
        refreshPageStatus();

        pendingTask = new OrderPresenter(this);
    }



    @Override
    public void onDestroy() {
        // Cancels the order presenter before the base teardown and drops the reference.
        if (pendingTask != null) {
            pendingTask.cancel();
            pendingTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back always returns RESULT_OK to the caller.
        setResult(RESULT_OK);
        scrollToFinishActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(needRefresh) {
            refreshPageStatus();
        }
        // Play controls are refreshed 100 ms later through the top bar button's message queue, not
        // right away in onResume.
        zlTopBar.rightButton2.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshPlayControls();
            }
        }, 100);
    }

    /**
     * 刷新当前状态
     */
    private void refreshPageStatus() {
        // The error panel is hidden before loading, so a retry starts from a clean state.
        hideErrorView();
        loadWebData();
    }

    @Override
    protected void onSessionConnected() {
        // The playback state is pushed only when the bottom controls fragment is attached and
        // shown.
        PlaybackStateCompat state = MediaControllerCompat.getMediaController(this).getPlaybackState();
        if (bottomPlayControls != null && bottomPlayControls.isAdded() && bottomPlayControls.isShown)
            bottomPlayControls.updatePlaybackState(state);
    }

    @Override
    public void rxSubscription() {
        // Both subscriptions are kept in subscriptionList before the base subscriptions are set
        // up. A book status change queries the page's shelf status again, but only once the
        // handler knows the original URL.
        Subscription subscription = RxBus.getInstance().toObservable(1, BookStatusChangedEvent.class).subscribe(new Action1<BookStatusChangedEvent>() {
            @Override
            public void call(BookStatusChangedEvent event) {
                if (TextUtils.isEmpty(jsHandler.originalUrl)) {
                    return;
                }
                String json = WebUrlHelper.buildBookShelfStatusJson(jsHandler.originalUrl);
                webview.getNovelWebView().loadUrl("javascript:window.web.onGetBookStatus(" + json + ")");
            }
        });
        subscriptionList.add(subscription);
        Subscription subscription1 = RxBus.getInstance().toObservable(1, RefreshPageEvent.class).subscribe(new Action1<RefreshPageEvent>() {
            @Override
            public void call(RefreshPageEvent event) {
                // A refresh event reloads only pages whose URL starts with the auto-refresh
                // prefix.
                if (url.startsWith(NetworkUtils.UrlConstants.autoRefreshUrl)) {
                    refreshPageStatus();
                }
            }
        });
        subscriptionList.add(subscription1);
        super.rxSubscription();
    }

    //----------------------------------------------充值 start--------------------------------------------------------------

    @Override
    public void WebDialogOrder(String orderTag, HashMap<String, String> paramsMap) {
        // Expands the chapter spec into single indexes. For example, "1-3,7" gives 1, 2, 3, 7. A
        // range whose end is below its start adds nothing. autobuy goes through Integer.parseInt,
        // which throws NumberFormatException when it is null or not numeric. Any other tag only
        // closes the loading dialog.
        if (orderTag.contains("book_order")) {
            String bookId = paramsMap.get("bookid");
            String[] segments = paramsMap.get("chapterindexes").split(",");
            ArrayList<String> orderIndexes = new ArrayList<>();
            for (int i = 0; i < segments.length; i++) {
                String[] indexes = segments[i].split("-");
                int start = NumberUtils.parseInt(indexes[0]);
                if (indexes.length > 1) {
                    int end = NumberUtils.parseInt(indexes[1]);
                    while (start <= end) {
                        orderIndexes.add(String.valueOf(start));
                        start++;
                    }
                } else {
                    orderIndexes.add(String.valueOf(start));
                }
            }
            String[] array = new String[orderIndexes.size()];
            orderIndexes.toArray(array);
            String autoBuy = paramsMap.get("autobuy");
            pendingTask.pay(false, bookId, array, Integer.parseInt(autoBuy));
        } else {
            pdDismisLoadingDialog();
        }
    }

    @Override
    public void payResult(String bookId, boolean result, boolean isOverDraft, int overDraftType, String[] array, int autoBuy) {
        // A successful purchase re-runs loadBookInfo silently, which puts the book on the shelf
        // and updates its status on the page.
        pdDismisLoadingDialog();
        if (result) {
            showToast("购买成功");
            loadBookInfo(bookId, true);
        }
    }
    //----------------------------------------------充值 end--------------------------------------------------------------

    //----------------------------------------------数据加载 start--------------------------------------------------------------

    @Override
    public String getPageName() {
        return "音频书城";
    }

    /**
     * 加载数据
     */
    public void loadWebData() {
        // Each load shows the spinner, attaches the JavaScript handler again and adds the common
        // parameters to url.
        webview.showSpinner();
        initSonic();
        String loadUrl = WebStoreNavigator.getInstance().appendCommonParams(url);
        webview.getNovelWebView().loadUrl(loadUrl);
    }

    protected void showErrorView() {
        llError.setVisibility(View.VISIBLE);
    }

    protected void hideErrorView() {
        llError.setVisibility(View.GONE);
    }

    public void initSonic() {
        webview.getNovelWebView().setJsHandler(jsHandler);
    }

    //----------------------------------------------数据加载 end--------------------------------------------------------------

    public void resetSift() {
        // Default filters: all subclasses, sorted by popularity ("2"), with size and status both
        // "0".
        siftSubClassificationId = "all";
        siftSubClassificationName = "全部";
        siftClickedBy = "2";
        siftClickedByName = "按人气";
        siftWorld = "0";
        siftBookStatus = "0";
    }

    public void changeSift() {
        // For example, classification 12 with the defaults gives siftUrl +
        // "main=12&sub=all&size=0&flag=0&order=2". This only rewrites url, so callers must reload
        // afterwards.
        url = NetworkUtils.UrlConstants.siftUrl + "main=" + classificationId + "&sub=" + siftSubClassificationId + "&size=" + siftWorld + "&flag=" +
                siftBookStatus + "&order=" + siftClickedBy;
    }

    /**
     * Each filter setter stores its values, rebuilds url and reloads right away.
     */
    public void changeSiftClickedBy(String clickedBy, String clickedByName) {
        siftClickedBy = clickedBy;
        siftClickedByName = clickedByName;
        changeSift();
        refreshPageStatus();
    }

    public void changeSiftWorldAndSiftBookStatus(String world, String bookStatus) {
        siftWorld = world;
        siftBookStatus = bookStatus;
        changeSift();
        refreshPageStatus();
    }

    @Override
    public void sizeAndFlag(String size, String flag) {
        changeSiftWorldAndSiftBookStatus(size, flag);
    }

    public void changeSubClassificationId(String classificationId, String classificationName) {
        siftSubClassificationId = classificationId;
        siftSubClassificationName = classificationName;
        changeSift();
        refreshPageStatus();
    }

    @Override
    public void sortByChanged(String orderBy, String orderByName) {
        changeSiftClickedBy(orderBy, orderByName);
    }

    @Override
    public void subClassificationIdChanged(String id, String name) {
        changeSubClassificationId(id, name);
    }

    @Override
    public void onSifiSubClassificationDialogDismiss() {
        onSiftDismiss();
    }

    @Override
    public void onSortDialogDismiss() {
        onSiftDismiss();
    }

    @Override
    public void onSizeAndFlagDialogDismiss() {
        onSiftDismiss();
    }

    private void onSiftDismiss() {
    }

    //----------------------------------------------收藏/下载 start--------------------------------------------------------------
    @Override
    public void cloudAddSuccess(Book book) {
        // Sets the shelf row's sync status to 1 for the current user once the cloud add succeeds.
        BookShelf2.updateSyncStatus(book.getBookId(), 1, UserSessionUtils.getUserId());
    }

    @Override
    public void cloudAddError() {

    }

    //----------------------------------------------收藏/下载 end--------------------------------------------------------------

    //----------------------------------------------分享/支付/订阅/打赏/下载start--------------------------------------------------------------
    @Override
    public void setPresenter(ShareAction presenter) {
        presenter2 = presenter;
    }

    @Override
    public void shareSucess(int platform, boolean shareToAuthor) {
    }

    @Override
    public void XmlViewDialogEventString(String tagValue) {
        super.XmlViewDialogEventString(tagValue);
        // The platform is the last comma-separated part of the tag, for example
        // "user_tag_book_share,3" gives 3. The network is checked first so that no share starts
        // offline.
        if (tagValue.contains("user_tag_book_share")) {
            if (!NetworkUtils.isNetworkAvailable()) {
                showErrorToast(getString(R.string.net_error));
                return;
            }
            String[] vv = tagValue.split(",");
            int platform = Integer.parseInt(vv[vv.length - 1]);
            if (presenter2 == null) {
                new SharePresenter(this);
            }
            presenter2.share(this, ShareHelper.shareInfoForBook(book, platform), platform, false);
        }
    }

    @Override
    public void XmlViewDialogEditEventString(String tagValue, String[] values) {

    }

    public void commentSuccess() {
    }


    public void commentError(String msg) {
        pdDismisLoadingDialog();
        showToast(msg);
    }


    @Override
    public void rewardError() {
        pdDismisLoadingDialog();
        webview.getNovelWebView().loadUrl("javascript:window.web.sendRewardFail()");
    }

    @Override
    public void rewardSuccess(BaseResponse<RewardFlowerSuccessResponse> response) {
        // Shows the server message if there is one. The count is passed to the page as a raw
        // JavaScript argument.
        pdDismisLoadingDialog();
        if (!TextUtils.isEmpty(response.getMessage())) {
            ToastUtils.getInstance().showShortToast(response.getMessage());
        }
        if (!TextUtils.isEmpty(response.getData().getNum())) {
           webview.getNovelWebView().loadUrl("javascript:window.web.refreshAccount(" + response.getData().getNum() + ")");
        }
    }

    @Override
    public void sendFlowersError() {
        pdDismisLoadingDialog();
        webview.getNovelWebView().loadUrl("javascript:window.web.sendFlowerFail()");
    }

    @Override
    public void sendFlowersSuccess(BaseResponse<RewardFlowerSuccessResponse> response) {
        // Same flow as rewardSuccess, but the page's flower count is refreshed.
        pdDismisLoadingDialog();
        if (!TextUtils.isEmpty(response.getMessage())) {
            ToastUtils.getInstance().showShortToast(response.getMessage());
        }
        if (!TextUtils.isEmpty(response.getData().getNum())) {
           webview.getNovelWebView().loadUrl("javascript:window.web.refreshFlower(" + response.getData().getNum() + ")");
        }
    }
    @Override
    public void confirmDialogPositiveEvent(String tagValue) {
        super.confirmDialogPositiveEvent(tagValue);
        // A null tag or a tag with fewer than three comma-separated parts is ignored.
        if (tagValue == null) {
            return;
        }
        String[] vvv = tagValue.split(",");
        if (vvv.length < 3) {
            return;
        }
        if (!tagValue.contains("user_tag_rewardconfirm_find")) {
            tagValue.contains("user_tag_sendflowers_find");
        }
    }

    @Override
    public String getWkAnswerPageCode() {
        return "zlr54";
    }


    public void loadBookInfoError() {
        ToastUtils.getInstance().showToastText(this, "链接错误", Toast.LENGTH_SHORT);
    }

    @Override
    public void updateStatusStop() {
        // The controls fragment is looked up in its container if it is not held yet. The play
        // state is changed only while resumed and while the fragment is attached and shown.
        if (bottomPlayControls == null) {
            bottomPlayControls = (BottomPlayControlsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_bottom);
        }
        if (!resumed) return;
        if (bottomPlayControls == null || !bottomPlayControls.isAdded()) return;
        if (bottomPlayControls.isShown) {
            bottomPlayControls.setPlaying(false);
        }
    }

    @Override
    public void showRewardVideo(String show, HashMap<String, String> params) {

    }

    public boolean isShowed() {
        // True if either alert flag was ever stored. A missing key counts as false.
        return PrefsUtils.getBoolean2(App.getInstance().getApplicationContext(), "isSignAlert", false) ||
                PrefsUtils.getBoolean2(App.getInstance().getApplicationContext(), "isRechargeAlert", false);
    }

    public boolean isDeviceOnly() {
        User user = UserSessionUtils.getCurrentUser();
        // A null user counts as not device-only.
        return user!=null && user.getDeviceOnly() == 1;
    }
    //----------------------------------------------分享/支付/订阅/打赏/下载 end--------------------------------------------------------------

    @Override
    public void downChapterListSuccess(String bookId) {
        // Ends the free-trial path by opening the reader once the chapter list is downloaded.
        openReadPage(bookId);
    }



    @Override
    public void downChapterListError(String msg) {
        pdDismisLoadingDialog();
    }

    @Override
    public void failure(final int requestType, final boolean isXiaoShuo) {

    }

    @Override
    public void addGuardBook(String bookID) {

    }

    @Override
    public void freetrailBook(String bookId) {

    }

    /**
     * Starts the activity with only a URL, so no filters are shown.
     */
    public static Intent newIntent(Context context, String url) {
        Intent newIntent = new Intent(context, AudioBookStoreActivity.class);
        newIntent.putExtra(URL_EXTRA, url);
        return newIntent;
    }

    /**
     * Passing a non-empty classification turns on the filters and replaces the given URL with the
     * filter URL.
     */
    public static Intent newIntent(Context context, String url, String classificationId) {
        Intent newIntent = new Intent(context, AudioBookStoreActivity.class);
        newIntent.putExtra(URL_EXTRA, url);
        newIntent.putExtra(CLASSIFICATION_EXTRA, classificationId);
        return newIntent;
    }

}
