/*
 * Shows a store web page in a WebView and bridges it to native features. The URL from the
 * launching intent is combined in loadWebData with client parameters and a token before loading.
 * The refresh gesture, the retry button, the menu refresh, bus refresh events and comment, reward
 * or flower success all reload through refreshPageStatus. Page actions arrive through the
 * StoreWebViewClient callbacks and the JsListener object exposed to scripts as "Native", and
 * results come back through the public ...Success and ...Error methods, often ending in a call to
 * the page's window.web.onGetBookStatus with JSON shelf status. queryBookIds and currentBookId are
 * shared by the script bridge, the bus subscriber and the share menu.
 */
package com.dorrezo.reader.ui.webstore;

import com.dorrezo.reader.stats.StatsReporter;
import java.util.Collections;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sina.weibo.sdk.utils.LogUtil;
import com.dorrezo.m.thirdloginshare.AuthListener;
import com.dorrezo.m.thirdloginshare.OneKeyLogin;
import com.dorrezo.reader.R;
import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.db.BookInfo;
import com.dorrezo.reader.db.BookShelfDao;
import com.dorrezo.reader.event.AddBookEvent;
import com.dorrezo.reader.event.BookStatusEvent;
import com.dorrezo.reader.event.RefreshEvent;
import com.dorrezo.reader.event.RxBus;
import com.dorrezo.reader.event.WebPageActionEvent;
import com.dorrezo.reader.ui.share.ShareDialogPresenter;
import com.dorrezo.reader.ui.share.ShareDialogUtil;
import com.dorrezo.reader.ui.share.contract.SharePresenter;
import com.dorrezo.reader.ui.share.contract.ShareView;
import com.dorrezo.reader.ui.common.BaseCommonActivity;
import com.dorrezo.reader.ui.dialogFragment.XmlViewDialogFragment;
import com.dorrezo.reader.ui.readV2.ReadActivity;
import com.dorrezo.reader.ui.webstore.support.ShareMenuPopup;
import com.dorrezo.reader.ui.webstore.support.StoreWebViewClient;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.KeyboardUtils;
import com.dorrezo.reader.utils.LogUtils;
import com.dorrezo.reader.utils.LongParseUtils;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.UrlParamsUtils;
import com.dorrezo.reader.utils.TokenUtils;
import com.dorrezo.reader.utils.ToastUtils;
import com.dorrezo.reader.utils.BitmapUtils;
import com.dorrezo.reader.widget.CustomSwipeToRefresh;
import com.dorrezo.reader.widget.ProgressWebView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action1;

/**
 * The activity is also the share menu's click listener, because createShareMenu passes this. That
 * is why onClick handles the menu ids ll_menu_share and ll_menu_refresh as well as its own
 * buttons.
 */
public class BookStoreWebPageActivity extends BaseCommonActivity implements View.OnClickListener, ShareView {

    public static final String URL_EXTRA = "URL";
    SharePresenter sharePresenter;//分享presenter
    Activity activity;
    @BindView(R.id.ib_left_button)
    ImageButton ibLeftButton;
    @BindView(R.id.tv_left_title)
    TextView tvLeftTitle;
    //排行榜
    @BindView(R.id.tv_rank_title)
    TextView tvRankTitle;
    //签到日志
    @BindView(R.id.tv_check_in_log)
    TextView tvCheckInLog;

    @BindView(R.id.ib_right_button)
    ImageButton ibRightButton;
    @BindView(R.id.btnRetry)
    Button btnRetry;
    @BindView(R.id.btnGo2BookShelf)
    Button btnGo2BookShelf;
    @BindView(R.id.llError)
    LinearLayout llError;
    String url;
    @BindView(R.id.progress_web_view)
    ProgressWebView webview;
    @BindView(R.id.refresh)
    CustomSwipeToRefresh refresh;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.ll_comment)
    LinearLayout llComment;
    @BindView(R.id.et_comment_input)
    EditText etCommentInput;
    @BindView(R.id.btn_comment)
    Button btnComment;


    ShareMenuPopup shareMenu;

    BookStorePresenter presenter;

    String bookId;
    String commentId;
    String replyToId;
    Dialog shareDialog;
    boolean resumed = false;

    /**
     * The intent targets BookStoreActivity and carries the page URL under URL_EXTRA.
     */
    public static Intent newIntent(Context context, String url) {
        Intent intent = new Intent(context, BookStoreActivity.class);
        intent.putExtra(URL_EXTRA, url);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;
        // The layout must be set before ButterKnife.bind, and bind must run before readIntentUrl
        // and setupViews, which both touch bound views. readIntentUrl must also run before
        // refreshPageStatus, because loadWebData builds the request from this.url.
        setContentView(R.layout.activity_webpage_layout);
        ButterKnife.bind(this);
        presenter = new BookStorePresenter(this, ApiServiceManager.getInstance());
        readIntentUrl();
        setupViews();
        refreshPageStatus();//刷新页面
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        resumed = true;
        super.onResume();
        // backRefreshPending is set by the page's setBackRefresh call and nothing in this class
        // clears it. Once the page has called it, every later resume reloads the page.
        if (backRefreshPending) {
            refreshPageStatus();
        }
    }

    /**
     * Both subscriptions go into subscriptionList with the activity's other subscriptions.
     */
    @Override
    public void rxSubscription() {
        //书籍状态变化时，通知网页
        Subscription mSubscription = RxBus.getInstance().toObservable(1, BookStatusEvent.class)
                .subscribe(new Action1<BookStatusEvent>() {
                    @Override
                    public void call(BookStatusEvent bookStatusEvent) {
                        onBookStatus(bookStatusEvent);
                    }

                    public void onBookStatus(BookStatusEvent bookStatusEvent) {
                        // queryBookIds is filled only when the page has called queryBookStatus;
                        // while it is empty, the page has asked about no books and nothing is
                        // pushed.
                        if (!TextUtils.isEmpty(queryBookIds)) {
                            String json = buildBookStatusJson(queryBookIds);
                            LogUtils.getInstance().debug("bookIsOnBookShelfJson:" + json);
                            // The JSON array literal is passed straight as the argument of the
                            // page's window.web.onGetBookStatus function.
                            webview.loadUrl("javascript:window.web.onGetBookStatus(" + json + ")");
                        }
                    }
                });
        subscriptionList.add(mSubscription);
        //刷新页面
        Subscription mSubscription1 = RxBus.getInstance().toObservable(1, RefreshEvent.class)
                .subscribe(new Action1<RefreshEvent>() {
                    @Override
                    public void call(RefreshEvent refreshEvent) {
                        onRefreshEvent(refreshEvent);
                    }

                    public void onRefreshEvent(RefreshEvent refreshEvent) {
                        LogUtils.getInstance().debug("refresh webpage !   " + url);
                        // The reload happens only while the current url starts with the store URL;
                        // other pages ignore refresh events.
                        if (url.startsWith(NetworkUtils.AppUrls.STORE_URL)) {
                            refreshPageStatus();
                        }
                    }
                });
        subscriptionList.add(mSubscription1);
    }


    @Override
    public void confirmDialogPositiveEvent(String evenntString) {
        // The event string is the tag built by showRewardConfirm or showSendFlowersConfirm,
        // formatted as "tag,bookId,value". For example "user_tag_rewardconfirm_find,12,50" splits
        // into three parts and calls presenter.reward("12", "50"). A value that itself contains a
        // comma passes only its first piece.
        if (evenntString != null) {
            String[] eventData = evenntString.split(",");
            if (eventData.length >= 3)
                if (evenntString.contains("user_tag_rewardconfirm_find")) {
                    showLoadingDialog("正在打赏...", true);
                    presenter.reward(eventData[1], eventData[2]);
                } else if (evenntString.contains("user_tag_sendflowers_find")) {
                    showLoadingDialog("正在送花...", true);
                    presenter.sendFlowers(eventData[1], eventData[2]);
                }
        }
    }

    private void showRewardConfirm(String bookId, String bookName) {
        // The tag prefix tells confirmDialogPositiveEvent which confirmation fired, and the
        // trailing fields carry the arguments it forwards to the presenter.
        showConfirmDialog(android.R.drawable.ic_dialog_info, "提示", "你要打赏" + bookName + "逐浪币吗?", "取消", "打赏", true, "user_tag_rewardconfirm_find," + bookId + "," + bookName);
    }

    private void showSendFlowersConfirm(String bookId, String bookName) {
        showConfirmDialog(android.R.drawable.ic_dialog_info, "提示", "你要送出" + bookName + "个鲜花吗?", "取消", "送出", true, "user_tag_sendflowers_find," + bookId + "," + bookName);

    }

    //设置评论回复对象，弹出软键盘
    private void setCommentReplyTarget(String replyToName) {
        if (!TextUtils.isEmpty(replyToName)) {
            // The "@name:" prefix is drawn into a TextView, turned into a drawable and laid as an
            // ImageSpan over a one-space placeholder. The prefix therefore takes a single
            // character and is deleted as a unit. setSelection(1) puts the cursor just after it.
            SpannableString spannableString = new SpannableString(" ");
            TextView tv = new TextView(this);
            tv.setTextColor(Color.parseColor("#333333"));
            tv.setText("@" + replyToName + ":");
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.comment_size));
            Drawable drawable = BitmapUtils.fromView(tv);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            spannableString.setSpan(new ImageSpan(drawable), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            etCommentInput.setText(spannableString);
            etCommentInput.setSelection(1);
        } else {
            // A null or empty reply target clears the input, so the comment starts with no prefix.
            etCommentInput.setText("");
        }
        // Focus is made possible and requested before the keyboard is shown, so the soft input
        // opens on this field.
        etCommentInput.setFocusable(true);
        etCommentInput.setFocusableInTouchMode(true);
        etCommentInput.requestFocus();
        //弹出软键盘
        KeyboardUtils.showSoftInput(etCommentInput, false);
    }


    private void setupViews() {
        etCommentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //处理评论id
                if (s.toString().length() == 0) {
                    commentId = "";
                }
            }
        });
        ibRightButton.setVisibility(View.GONE);
        btnGo2BookShelf.setVisibility(View.GONE);
        refresh.setColorSchemeResources(R.color.colorPrimary);
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshPageStatus();
            }
        });
        // Below KitKat, image loading starts off and onPageFinished turns it back on, so the page
        // text lays out before its images load.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webview.getSettings().setLoadsImagesAutomatically(true);
        } else {
            webview.getSettings().setLoadsImagesAutomatically(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP content, such as images,
            // instead of blocking all of it.
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webview.getSettings().setJavaScriptEnabled(true);
        //设置自适应屏幕，两者合用
        webview.getSettings().setUseWideViewPort(false);
        webview.getSettings().setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);// 排版适应屏幕
        // 开启 Application Caches 功能
        webview.getSettings().setAppCacheEnabled(true);

        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The title callback can arrive at any time during loading, so the field is
                // checked for null before the header is updated.
                if (tvLeftTitle != null) {
                    tvLeftTitle.setText(title);//设置titile
                }
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                if (view instanceof ProgressWebView) {
                    ((ProgressWebView) view).updateProgress(view, progress);
                }
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog,
                                          boolean isUserGesture, Message resultMsg) {
                // Popup requests get a throwaway WebView whose first navigation is sent to an
                // external VIEW intent. Content opened this way leaves the app instead of
                // replacing the store page.
                WebView newWebView = new WebView(view.getContext());
                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        LogUtils.getInstance().debug("MainActivity", "shouldOverrideUrlLoading__new__webview__" + url);
                        Intent launchBroswer = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        view.getContext().startActivity(launchBroswer);
                        return true;
                    }
                });
                // Handing the new view back through the transport message and sending it completes
                // the WebView's window-creation handshake; returning true reports that a window
                // was made.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }
        });
        //不支持缩放
        webview.getSettings().setSupportZoom(false);
        webview.getSettings().setDomStorageEnabled(true);
        webview.setObservableScrollListener(new ProgressWebView.ScrollListener() {
            @Override
            public void onScroll(int l, int t) {
                DeviceUtils.hideSoftInput(activity);
            }
        });
        webview.setWebViewClient(new StoreWebViewClient() {


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // An empty document replaces the WebView's built-in error page before the native
                // error layout is shown.
                view.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                showErrorView();
            }

            @Override
            public void onPageFinished(WebView view, final String url) {
                super.onPageFinished(view, url);
                hideRefreshing();
                // This restores image loading that setupViews turned off below KitKat.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler onResult, SslError error) {
                super.onReceivedSslError(view, onResult, error);
            }

            @Override
            public void onLoadUrl(String url) {
                // The url the client reports is stored and reloaded through loadWebData, so the
                // same client parameters and token are appended as for the first load.
                BookStoreWebPageActivity.this.url = url;
                loadWebData(WebStoreInfoProvider.getInstance().getClientParams());
            }


            //收藏
            @Override
            public void onAddToShelf(final String bookId) {
                super.onAddToShelf(bookId);
                StatsReporter.onEvent(App.getInstance(), "favorite", Collections.singletonMap("userid", UserSessionUtils.getUserId()));
                ToastUtils.getInstance().show(context, "正在收藏", 0);
                presenter.addToShelf(bookId);
            }

            //评论
            @Override
            public void onComment(HashMap<String, String> data) {
                super.onComment(data);
                llComment.setVisibility(View.VISIBLE);
                etCommentInput.requestFocus();
                bookId = data.get("bookid");
                // A missing comment id becomes "" so submitComment and the text watcher treat "no
                // comment id" uniformly as empty.
                commentId = TextUtils.isEmpty(data.get("commentid")) ? "" : data.get("commentid");//评论Id
                replyToId = data.get("replyto");//回复对象
                //回复事件统计
                if (!TextUtils.isEmpty(replyToId)) {
                    StatsReporter.onEvent(App.getInstance(), "reply", Collections.singletonMap("userid", UserSessionUtils.getUserId()));
                } else {
                    StatsReporter.onEvent(App.getInstance(), "comment", Collections.singletonMap("userid", UserSessionUtils.getUserId()));
                }
                // The prefix drawn in the input is the page's replyto value, which is also what
                // submitComment later writes after the reply marker.
                setCommentReplyTarget(replyToId);
            }

            //打赏
            @Override
            public void onReward(String bookId, String bookName) {
                super.onReward(bookId, bookName);
                showRewardConfirm(bookId, bookName);
            }

            //送花
            @Override
            public void onSendFlowers(String bookId, String bookName) {
                super.onSendFlowers(bookId, bookName);
                showSendFlowersConfirm(bookId, bookName);
            }

            //阅读
            @Override
            public void onRead(String bookId) {
                super.onRead(bookId);
                showLoadingDialog("正在加载书籍...", true);
                presenter.loadBookInfoForFreeRead(bookId);
            }

            //登陆
            @Override
            public void onLogin() {
                super.onLogin();
                // Login, ranking and check-in log each post a WebPageActionEvent and close this
                // page with RESULT_OK. The action codes set here are 2 for login, 0 for ranking
                // and 1 for the check-in log.
                WebPageActionEvent event = new WebPageActionEvent();
                event.action = 2;
                RxBus.getInstance().post(event);
                setResult(Activity.RESULT_OK);
                finish();
            }

            //排行榜
            @Override
            public void onOpenRanking() {
                super.onOpenRanking();
                WebPageActionEvent event = new WebPageActionEvent();
                event.action = 0;
                RxBus.getInstance().post(event);
                setResult(Activity.RESULT_OK);
                finish();
            }

            //签到日志
            @Override
            public void onOpenCheckInLog() {
                super.onOpenCheckInLog();
                WebPageActionEvent event = new WebPageActionEvent();
                event.action = 1;
                RxBus.getInstance().post(event);
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        // The JsListener methods become callable from page scripts as window.Native; only its
        // @JavascriptInterface methods are exposed.
        webview.addJavascriptInterface(new JsListener(), "Native");
    }

    private void readIntentUrl() {
        // Without a URL extra the activity finishes immediately.
        if (getIntent() != null && getIntent().hasExtra(URL_EXTRA)) {
            url = getIntent().getStringExtra(URL_EXTRA);
            refresh.setEnabled(true);
        } else {
            finish();
        }
    }

    @Override
    @OnClick({R.id.title_left, R.id.tv_right,
            R.id.btn_comment, R.id.btnGo2BookShelf, R.id.llError, R.id.ib_left_button, R.id.btnRetry})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left://返回键
            case R.id.ib_left_button:
                // Back steps through the WebView's history first and closes the activity only when
                // there is no earlier page.
                if (webview.canGoBack()) {
                    webview.goBack();
                } else {
                    scrollToFinishActivity();//关闭界面
                }
                break;
            case R.id.tv_right://分享
                // The popup is created lazily on the first share tap and reused afterwards.
                if (shareMenu == null) {
                    createShareMenu();
                }
                shareMenu.show(v);
                break;
            case R.id.btn_comment://提交评论
                // The check uses the trimmed text, so the single-space placeholder behind an @name
                // prefix does not count. For example, "  abc " trims to 3 characters and is
                // rejected.
                if (etCommentInput.getText().toString().trim().length() < 5) {
                    showToast("您输入的内容不足5个字！");
                    etCommentInput.requestFocus();
                } else {
                    // When offline, break leaves the switch without submitting and keeps the typed
                    // text.
                    if (!NetworkUtils.isConnected(this)) {
                        ToastUtils.getInstance().show("网络不给力");
                        break;
                    }
                    submitComment(bookId, commentId, replyToId);
                }
                break;
            case R.id.ll_menu_share://分享

                if (shareMenu != null) {
                    shareMenu.dismiss();
                }
                //初始化分享model
                List<BookInfo> books = BookInfo.findByBookId(currentBookId);
                if (!books.isEmpty()) {
                    showShareDialog(books.get(0));
                } else {
                    //加载数据
                    showLoadingDialog("正在加载...", true);
                    presenter.loadBookInfoForShare(currentBookId);
                }

                break;
            case R.id.ll_menu_refresh://刷新
                if (shareMenu != null) {
                    shareMenu.dismiss();
                }
                refreshPageStatus();

                break;
            case R.id.btnRetry:
                refreshPageStatus();
                break;
            // llError and btnGo2BookShelf have click listeners but reach this default and do
            // nothing.
            default:
                break;
        }
    }

    //分享结束或者取消后进行的操作
    public void shareDialogDismiss() {
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
    }

    /**
     * showShareDialog stores the book here and XmlViewDialogEventString reads it to build the
     * share content, so a share event relies on an earlier showShareDialog.
     */
    public BookInfo book;

    private void showShareDialog(BookInfo book) {
        // Nothing is shown while the activity is not in the foreground. Any dialog with the same
        // tag is dismissed first, so at most one share dialog is open.
        if (isForeground) {
            this.book = book;
            XmlViewDialogFragment xmlViewDialogFragment = (XmlViewDialogFragment) getSupportFragmentManager().findFragmentByTag("dialog_xmlview");
            if (xmlViewDialogFragment != null) {
                xmlViewDialogFragment.dismiss();
            }
            // The "user_tag_book_share" tag routes the platform the user picks back to
            // XmlViewDialogEventString.
            xmlViewDialogFragment = XmlViewDialogFragment.newInstance(R.layout.dialog_share_layout, null, null, null, null, "user_tag_book_share", true, R.style.bookShelfDialog);
            xmlViewDialogFragment.show(getSupportFragmentManager(), "dialog_xmlview");
        }
    }


    private void createShareMenu() {
        shareMenu = new ShareMenuPopup(this);
        shareMenu.setMenuClickListener(this);
    }

    private void submitComment(String bookId, String commentId, String name) {
        String clientId = UserSessionUtils.getUserId();
        //提交评论
        String comment = "";
        // For a reply, the marker and the reply target are put before the text. For example,
        // commentId "42", name "7" and input " good book " produce "回复 7:good book", because trim
        // also removes the span placeholder.
        if (!TextUtils.isEmpty(commentId)) {
            comment = "回复 " + name + ":";
        }
        comment = comment + etCommentInput.getText().toString().trim();
        showLoadingDialog("正在评论...", true);
        presenter.comment(bookId, comment, commentId);
    }

    @Override
    public void onBackPressed() {
        // Clicking the title-bar back view makes the hardware back key follow the same
        // history-first path as the on-screen back.
        titleLeft.performClick();
    }

    //加载书籍信息失败
    public void loadBookInfoError() {
        ToastUtils.getInstance().show(context, "链接错误", 0);
    }

    //加载书籍信息成功
    public void loadBookInfoSuccess(BookInfo bookInfo) {
        // The book is saved locally, and a shelf record for the current user is inserted with both
        // timestamps in seconds.
        BookInfo.save(bookInfo);
        //修改数据库
        BookShelfDao.insert(BookShelfDao.newRecord(LongParseUtils.parse(UserSessionUtils.getUserId()), bookInfo.getBookId(), 0L, System.currentTimeMillis() / 1000, System.currentTimeMillis() / 1000, 2L));

        // The id is wrapped in brackets to match the list format the page sends. This call also
        // makes it the currentBookId.
        String json = buildBookStatusJson("[" + bookInfo.getBookId() + "]");
        LogUtils.getInstance().debug("bookIsOnBookShelfJson:" + json);
        webview.loadUrl("javascript:window.web.onGetBookStatus(" + json + ")");

        ToastUtils.getInstance().show(context, "收藏成功", 0);
        // After telling the page and other listeners, the book is added to the cloud shelf and
        // synced; cloudAddSuccess later marks the local record.
        AddBookEvent addBookEvent = new AddBookEvent();
        addBookEvent.bookId = bookInfo.getBookId();
        RxBus.getInstance().post(addBookEvent);
        presenter.addToCloudShelf(bookInfo);
        presenter.syncBook(bookInfo);
    }


    //添加书籍到用户云端失败
    public void cloudAddError() {
    }

    public void cloudAddSuccess(BookInfo bookInfo) {
        BookShelfDao.updateCloudFlag(bookInfo.getBookId(), 1, UserSessionUtils.getUserId());
    }

    public void commentError(String msg) {
        pdDismisLoadingDialog();
        showToast(msg);
    }

    public void commentSuccess() {
        pdDismisLoadingDialog();
        llComment.setVisibility(View.GONE);
        DeviceUtils.hideSoftInput(this);
        refreshPageStatus();
    }

    public void rewardSuccess() {
        pdDismisLoadingDialog();
        refreshPageStatus();
    }

    public void sendFlowersSuccess() {
        pdDismisLoadingDialog();
        refreshPageStatus();
    }

    public void getBookInfoForFreeReadError() {
        pdDismisLoadingDialog();
        showToast("获取书籍新信息失败");
    }

    public void getBookInfoForFreeReadSuccess(BookInfo bookInfo) {
        pdDismisLoadingDialog();
        BookInfo.save(bookInfo);
        // Books whose source matches this literal need their chapter list downloaded first, and
        // downChapterListSuccess then opens the reader. Other books open directly.
        if ("移动和阅读".equals(bookInfo.getSource())) {
            //加载目录
            showLoadingDialog("正在加载目录...", true);
            presenter.downloadChapterList(bookInfo.getBookId());
        } else {
            openReadPage(bookInfo.getBookId());
        }
    }

    private void openReadPage(String bookId) {
        // onActivityResult does not check request code 1001; it only forwards results to the login
        // callbacks.
        startActivityForResult(ReadActivity.newIntent(this, bookId, null), 1001);
    }

    public void downChapterListError(String bookId) {
        // A failed chapter download only closes the loading dialog, and the reader is not opened.
        pdDismisLoadingDialog();
    }

    public void downChapterListSuccess(String bookId) {
        pdDismisLoadingDialog();
        openReadPage(bookId);
    }

    public void loadBookInfoForShareSuccess(BookInfo bookInfo) {
        pdDismisLoadingDialog();
        showShareDialog(bookInfo);
    }

    public void loadBookInfoForShareError() {
        pdDismisLoadingDialog();
        ToastUtils.getInstance().show("获取书籍信息失败");
    }

    	private String buildBookStatusJson(String bookIds) {
		//返回：[{bookId:bookid,inBookShelf:false},{bookId:bookid,inBookShelf:false}]
		if (bookIds.contains("[")) {
			// Brackets and double quotes are stripped and the rest is split on commas. For
			// example, "[\"12\",\"34\"]" becomes "12,34" and yields
			// [{"bookId":"12","inBookShelf":…},{"bookId":"34",…}]. Spaces are kept, so "[1, 2]"
			// produces the id " 2", and an empty input yields one entry with an empty id.
			bookIds = bookIds.replace("[", "");
		}
		if(bookIds.contains("]")){
			bookIds = bookIds.replace("]", "");
		}
		bookIds = bookIds.replaceAll("\"", "");
		//循环id
		JSONArray jsonArray = new JSONArray();
		String bookIdArr[];
		if (bookIds.contains(",")) {
			bookIdArr = bookIds.split(",");
		} else {
			bookIdArr = new String[]{bookIds};
		}
		//循环遍历
		for (int i = 0; i < bookIdArr.length; i++) {
            // After the loop, currentBookId holds the last id in the list; onClick's share item
            // and queryBookStatus depend on that.
            currentBookId = bookIdArr[i];
			LogUtil.e("bookStore", "bookIdArr[" + i + "]=" + bookIdArr[i]);
			boolean isOnShelf = isInBookShelf(bookIdArr[i]);
			JSONObject jsonObject = new JSONObject();
			// The keys are non-null literals, so put does not throw here and the empty catch is
			// never reached.
			try {
				jsonObject.put("bookId", bookIdArr[i]);
				jsonObject.put("inBookShelf", isOnShelf);
			} catch (JSONException e) {
			}
			jsonArray.put(jsonObject);
		}
		LogUtil.e("bookStore", "changeBookStatus()-- webview.loadUrl:" + jsonArray.toString());
		return jsonArray.toString();
	}
    private boolean isInBookShelf(String bookId) {
        // A book counts as on the shelf when the current user has at least one shelf record for
        // it.
        return !BookShelfDao.findByBookId(bookId, UserSessionUtils.getUserId()).isEmpty();
    }



    private void hideRefreshing() {
        // Posting to the view runs the change on the main thread. This matters because
        // queryClientInfo calls this method from the JavaScript bridge thread.
        refresh.post(new Runnable() {
            @Override
            public void run() {
                refresh.setRefreshing(false);
            }
        });
    }

    //刷新界面
    public void refreshPageStatus() {
        // When offline, the error layout is shown and the old page stays loaded; otherwise the
        // error layout is hidden before the reload.
        if (!NetworkUtils.isConnected(this)) {
            ToastUtils.getInstance().show("网络不给力");
            showErrorView();
        } else {
            hideErrorView();
            loadWebData(WebStoreInfoProvider.getInstance().getClientParams());
        }
    }

    protected void hideErrorView() {
        llError.setVisibility(View.GONE);
    }

    protected void showErrorView() {
        llError.setVisibility(View.VISIBLE);
    }

    public void loadWebData(HashMap<String,String> webParams) {
        // Client parameters that the url already carries (cver, platform, gpid) are removed from
        // the map that was passed in, so they are not sent twice.
        HashMap<String,String> predefinedParams = WebStoreInfoProvider.getInstance().parseUrlParams(this.url);
        if (predefinedParams.containsKey("cver")) {
            webParams.remove("cver");
        }
        if (predefinedParams.containsKey("platform")) {
            webParams.remove("platform");
        }
        if (predefinedParams.containsKey("gpid")) {
            webParams.remove("gpid");
        }
        predefinedParams.remove("userId");
        predefinedParams.remove("token");
        // The token is always added, without its "Bearer " prefix.
        webParams.put("token", TokenUtils.getToken().replace("Bearer ",""));
        String paramString = UrlParamsUtils.toQueryString(webParams);
        String url = this.url;
        if (!TextUtils.isEmpty(paramString)) {
            // The separator is "?" when the url has none, nothing when it ends with "?", and "&"
            // otherwise. For example, "store?cver=3" with token abc becomes
            // "store?cver=3&token=abc".
            url = url + (!url.contains("?")?"?":(url.endsWith("?")?"":"&")) + paramString;
        }
        LogUtils.getInstance().debug("url:" + url);
        webview.loadUrl(url);
    }

    @Override
    public String getPageName() {
        return "客户端网页";
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    //使用选中的bookid
    String queryBookIds = "";
    String currentBookId = "";


    /**
     * The handler is created with the activity on the main thread, so message 1 from the script
     * bridge's finish() runs scrollToFinishActivity on the UI thread.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    scrollToFinishActivity();
                    break;
            }
        }
    };
    boolean backRefreshPending = false;

    /**
     * The page calls these methods on a background bridge thread, so any view work is posted to
     * the UI thread.
     */
    public final class JsListener {

        @JavascriptInterface
        public String queryBookStatus(String status) {
            // The raw id list is kept so later shelf changes can push a fresh status through the
            // bus subscriber. The JSON is returned synchronously to the calling script.
            queryBookIds = status;
            String rtnStatus = buildBookStatusJson(status);
            LogUtils.getInstance().info("BaseStore-JsListener--queryBookStatus()" + status + ";bookId:" + currentBookId);
            // A resolved current book makes the share button visible and enables refresh; both are
            // posted because this runs off the UI thread.
            if (!TextUtils.isEmpty(currentBookId) && tvRight != null) {//当前书籍id不空时
                tvRight.post(new Runnable() {
                    @Override
                    public void run() {
                        tvRight.setVisibility(View.VISIBLE);
                        refresh.setEnabled(true);
                    }
                });
            }
            return rtnStatus;
        }

        @JavascriptInterface
        public void domready() {
            LogUtils.getInstance().info("BaseStore-JsListener--domready()");
        }

        @JavascriptInterface
        public String queryClientInfo() {
            // The page asking for client info is taken as the point to stop the refresh spinner.
            hideRefreshing();
            return WebStoreInfoProvider.getInstance().getClientInfoJson();
        }

        @JavascriptInterface
        public void finish() {
            handler.sendEmptyMessage(1);
        }

        @JavascriptInterface
        public void setBackRefresh() {
            LogUtils.getInstance().info("BaseStore-JsListener--setBackRefresh()");
            backRefreshPending = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SSO 授权回调
        OneKeyLogin.weiboAuthorizeCallBack(requestCode, resultCode, data);
        OneKeyLogin.qqAuthorizeCallBack(requestCode, resultCode, data, new AuthListener() {
            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
            }
        });
    }

    @Override
    public void XmlViewDialogEventString(String evenntString) {
        if (evenntString.contains("user_tag_book_share")) {
            // The last comma-separated field is parsed as the platform number; a non-numeric last
            // field throws NumberFormatException.
            String[] data = evenntString.split(",");
            int platform = Integer.parseInt(data[data.length - 1]);
            // sharePresenter is assigned only through setPresenter. The share call below uses that
            // field and the book stored by showShareDialog.
            if (sharePresenter == null) {
                new ShareDialogPresenter(this);
            }
            sharePresenter.share(this, ShareDialogUtil.buildShareContent(book, platform), platform, false);
        }

    }

    @Override
    public void XmlViewDialogEditEventString(String evenntString, String[] editTexts) {
    }

    @Override
    public void setPresenter(SharePresenter presenter) {
        this.sharePresenter = presenter;
    }

    @Override
    public void shareSucess(int platform, boolean isCircleOfFriends) {

    }

    public void failure(int platform, boolean isCircleOfFriends) {

    }

}
