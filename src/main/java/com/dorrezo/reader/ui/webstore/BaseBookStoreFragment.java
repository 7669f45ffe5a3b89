/*
 * Hosts a web book-store page inside a fragment and turns the page's custom actions into native
 * screens and server calls. After lazy load or resume, initTouchListeners installs a touch
 * listener, a scroll callback and a UrlActionRouter subclass on the NovelWebView, and refreshPage
 * loads the stored url with common parameters added. Page actions reach the router overrides,
 * which open recharge, gift, order, share or reader screens, or call BookActionPresenter.
 * Presenter results come back through the BookActionCallback methods, which update local Book,
 * BookShelf2 or Guardian rows and call window.web JavaScript functions in the page. url and title
 * come from the arguments in onCreate, and presenter and payAction are created in
 * onActivityCreated, so router actions that use them need that step to have run.
 */
package com.dorrezo.reader.ui.webstore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorrezo.reader.R;
import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.progress.listener.ProgressResponseListener;
import com.dorrezo.reader.api.response.BaseResponse;
import com.dorrezo.reader.api.response.RewardFlowerSuccessResponse;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.db.BookShelf2;
import com.dorrezo.reader.db.Guardian;
import com.dorrezo.reader.event.BookCollectedEvent;
import com.dorrezo.reader.event.EventDispatcher;
import com.dorrezo.reader.event.StoreRefreshEvent;
import com.dorrezo.reader.event.Visibility;
import com.dorrezo.reader.pay.OrderPresenter;
import com.dorrezo.reader.pay.PayAction;
import com.dorrezo.reader.pay.PayResultListener;
import com.dorrezo.reader.router.ParamListHandler;
import com.dorrezo.reader.router.UrlActionRouter;
import com.dorrezo.reader.webaction.check.WebUrlHelper;
import com.dorrezo.reader.share.ShareAction;
import com.dorrezo.reader.share.ShareHelper;
import com.dorrezo.reader.share.ShareMenuView;
import com.dorrezo.reader.share.SharePresenter;
import com.dorrezo.reader.share.ShareView;
import com.dorrezo.reader.ui.catalog.ZipExtractor;
import com.dorrezo.reader.ui.dialogFragment.WebViewFragment;
import com.dorrezo.reader.ui.dialogFragment.XmlViewDialogFragment;
import com.dorrezo.reader.ui.home.BaseLazyFragment;
import com.dorrezo.reader.ui.login.v2.LoginRouter;
import com.dorrezo.reader.ui.readV2.ReadActivity;
import com.dorrezo.reader.ui.web.widget.NovelWebView;
import com.dorrezo.reader.ui.web.widget.ProgressBarWebView;
import com.dorrezo.reader.utils.DanMuDialogFragment;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.ErrorCodes;
import com.dorrezo.reader.utils.IntentHelper;
import com.dorrezo.reader.utils.LogUtils;
import com.dorrezo.reader.utils.LongParseUtils;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.NumberUtils;
import com.dorrezo.reader.utils.StatusBarUtils;
import com.dorrezo.reader.utils.TokenUtils;
import com.dorrezo.reader.utils.ToastUtils;
import com.dorrezo.reader.utils.UserSessionUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Subclasses supply the layout through getLayoutId; it must contain the views bound below, and may
 * override onTabChanged and onPageUrlChanged to react to tab switches and page navigation.
 */
abstract public class BaseBookStoreFragment extends BaseLazyFragment implements View.OnClickListener, BookActionCallback, XmlViewDialogFragment.XmlViewDialogListener, ShareView, WebViewFragment.OrderCallback, PayResultListener {

    @BindView(R.id.progressBarWebView)
    ProgressBarWebView progressBarWebView;
    @BindView(R.id.ll_error)
    LinearLayout llError;
    @BindView(R.id.btn_retry)
    Button btnRetry;
    @BindView(R.id.btn_go_to_bookshelf)
    Button btnGo2BookShelf;

    /**
     * Holds the most recently enqueued download; each downloadChapters call overwrites it.
     */
    Call<ResponseBody> downloadCall;
    /**
     * Built in initTouchListeners and installed as the web view's scheme handler; onResume checks
     * for that handler to decide whether setup is still needed.
     */
    UrlActionRouter urlRouter;
    /**
     * Read from the "title" argument; refreshPage may swap it between the two tab titles it
     * checks.
     */
    public String title;
    /**
     * Read from the "URL" argument; refreshPage may replace it with the member or discover URL,
     * and initJsBridge loads it.
     */
    public String url;
    /**
     * Set by shareBook and read later in XmlViewDialogEventString when the user picks a share
     * target, so a share action must come before that callback.
     */
    Book bookToShare;
    /**
     * Created in onActivityCreated; it is null before that, and router callbacks such as openBook
     * and openTaskPage call it directly.
     */
    BookActionPresenter presenter;
    DanMuDialogFragment danMuDialog;
    /**
     * The last order dialog shown; onGuardAdded dismisses it once the purchase side effect is
     * done.
     */
    WebViewFragment orderFragment;
    /**
     * Created in onActivityCreated as an OrderPresenter; WebDialogOrder uses it, and its outcome
     * returns through payResult.
     */
    PayAction payAction;
    /**
     * Set in onAttach only when the host activity implements ShareMenuView; otherwise it stays
     * null and the float button calls are skipped.
     */
    ShareMenuView shareMenuView;

    /**
     * Each call installs a fresh JavaScript handler and reloads the page from the start. The
     * spinner shown here is hidden when the page reports close, and onPageFinished stops the
     * refresh indicator.
     */
    private void initJsBridge() {
        progressBarWebView.getNovelWebView().setJsHandler(new ParamListHandler() {
            @Override
            public void onClose() {
                super.onClose();
                progressBarWebView.hideSpinner();
            }

            @Override
            public void setLoading(boolean isLoading) {
                // While the page reports loading, ancestors are asked not to intercept touch
                // events, so parent scrolling or paging cannot steal gestures meant for the page.
                progressBarWebView.requestDisallowInterceptTouchEvent(isLoading);
            }
        });
        progressBarWebView.showSpinner();
        // The common parameters are added to a copy for loading; the url field itself is
        // unchanged, so repeated refreshes do not stack parameters.
        String pageUrl = WebStoreNavigator.getInstance().appendCommonParams(url);
        progressBarWebView.getNovelWebView().loadPage(true, pageUrl);
    }

    /**
     * Asks the server for the given chapters of a book and, when the response is successful, hands
     * the body to ZipExtractor with the book id. Progress callbacks and failures are ignored, so a
     * failed download has no visible effect.
     */
    public void downloadChapters(final String bookId, String[] chapterIndexes) {
        Map<String, Object> params = new HashMap<>();
        params.put("bookId", bookId);
        params.put("chapterIndexes", chapterIndexes);
        downloadCall = ApiServiceManager.getInstance().downloadEnableChapters(params, new ProgressResponseListener() {
            @Override
            public void onResponseProgress(long bytesRead, long contentLength, boolean done) {

            }
        });
        downloadCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only responses that Retrofit treats as successful (HTTP 2xx) are extracted.
                if (response.isSuccessful()) {
                    new ZipExtractor(null).extract(bookId, response);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }


    /**
     * Opens the recharge page for a logged-in account that is not device-only; otherwise it starts
     * login for a result and returns. The "from" value depends on type: "sign" gives 3, "reward"
     * adds no "from", any other value gives 4. The URL depends on act: empty gives RECHARGE_URL
     * unchanged, "sign" gives RECHARGE_URL + "sign=0&act=sign", and "vip" gives RECHARGE_URL +
     * "&act=vip".
     */
    private void openWebAction(final String source, final String act, final String type, String bookid, String ext) {
        // A detached or finishing activity cannot start the next screen, so the action is dropped.
        if (getActivity() == null || getActivity().isFinishing())
            return;
        if (!UserSessionUtils.isLoggedIn(getActivity())
                || UserSessionUtils.getCurrentUser().getDeviceOnly() == 1) {
            LoginRouter.getInstance().startLoginForResult(getActivity(), 8989);
            return;
        }

        HashMap<String, String> values = new HashMap<>();
        values.put("bookid", bookid);
        values.put("ext", ext);
        if (!"reward".equals(type)) {
            if ("sign".equals(type))
                values.put("from", "3");
            else
                values.put("from", "4");
        }
        // act also travels in the values map under these two keys, next to the URL, for
        // createRechargeIntent to use.
        values.put("PARAM_KEY", "&act");
        values.put("PARAM_VALUE", act);

        String baseUrl = NetworkUtils.UrlConstants.RECHARGE_URL;
        String url;
        if (TextUtils.isEmpty(act)) {
            url = baseUrl;
        } else {
            if (act.equals("sign")) {
                baseUrl += "sign=0";
            }
            url = baseUrl + "&act=" + act;
        }

        startActivity(WebStoreNavigator.getInstance().createRechargeIntent(getContext(), url, values));
    }

    /**
     * Copies params so the caller's map keeps its entries, removes the view, act, sign and version
     * keys, and joins the rest as key=value pairs separated by "&". For example, {bookid=5, act=x,
     * amount=10} gives "bookid=5&amount=10", or the reverse order, because HashMap iteration order
     * is unspecified. An empty map gives "". Values are not URL-encoded.
     */
    private String buildExtParams(HashMap<String, String> params) {
        HashMap<String, String> values = new HashMap<>();
        values.putAll(params);
        values.remove("view");
        values.remove("act");
        values.remove("sign");
        values.remove("version");
        Iterator iterator1 = values.entrySet().iterator();
        String ext = "";
        StringBuilder builder = new StringBuilder();
        while (iterator1.hasNext()) {
            Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator1.next();
            builder.append(entry.getKey() + "=" + entry.getValue() + "&");
        }
        ext = builder.toString();
        if (!ext.isEmpty() && ext.endsWith("&"))
            ext = ext.substring(0, ext.length() - 1);
        return ext;
    }

    /**
     * Does nothing unless the fragment is resumed. Any existing dialog with the same tag is
     * dismissed first, so only one order dialog is shown at a time.
     */
    private void showOrderDialog(HashMap<String, String> values) {
        if (!isResumed)
            return;
        orderFragment = (WebViewFragment) getChildFragmentManager().findFragmentByTag("web_dialog_flag");
        if (orderFragment != null) {
            orderFragment.dismiss();
        }

        String chapterIndex = values.get("chapterindex");
        // A missing bookid, chapterindex or batch key is concatenated into the URL as the text
        // "null". The token is the authorization header value with its "Bearer " prefix removed.
        orderFragment = WebViewFragment.newInstance(R.layout.fragment_webview, NetworkUtils.UrlConstants.BOOK_ORDER_URL + "bookId=" + values.get("bookid")
                + "&chapterIndex=" + chapterIndex + "&batch=" + values.get("batch")
                + "&token="+ TokenUtils.getAuthorization().replace("Bearer ", ""), "book_order", R.style.DocTrans);
        orderFragment.setCallback(this);
        orderFragment.show(getChildFragmentManager(), "web_dialog_flag");
    }

    /**
     * Unlike the order and share dialogs, this one lives in the activity's fragment manager.
     * openGiftBook passes tab 0 and openGiftCard passes tab 1, and the dialog receives it as
     * "index".
     */
    private void showGiftDialog(final int tab, String bookId) {
        if (!isResumed)
            return;
        danMuDialog = (DanMuDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("GiftDialog");

        if (danMuDialog != null) {
            danMuDialog.dismiss();
        }
        danMuDialog = new DanMuDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString("bookId", bookId);
        arguments.putInt("index", tab);
        danMuDialog.setArguments(arguments);
        danMuDialog.show(getActivity().getSupportFragmentManager(), "GiftDialog");
    }

    /**
     * Reads the book id from the "book_id" key, unlike the "bookid" key used by the other actions.
     * A fixed prefix and closing mark are stripped from the page title to leave the book name.
     */
    private void shareBook(HashMap<String, String> values) {
        String bookid = values.get("book_id");
        String name = values.get("title").replace("发现一本好书《", "").replace("》", "");
        String cover = values.get("image");
        String intro = values.get("desc");

        boolean v = isNavigationGestureOn(getActivity());
        // Without a book id nothing is shared and bookToShare keeps its earlier value.
        if (TextUtils.isEmpty(bookid))
            return;

        // Only id, name, cover and intro come from the page; the other fields are filled with
        // nulls and fixed numbers.
        bookToShare = Book.create(bookid, name, "", cover, intro, null, null,
                null, null, null, null, null,
                null, null, null, null, null,
                null, null, null, null, null, null,
                0L, 1L, "", 1L, 0L, 0L);
        showShareDialog(bookToShare);
    }

    /**
     * Replaces any open share dialog with a new one. Because this fragment is the listener, the
     * chosen item comes back through XmlViewDialogEventString, which shares bookToShare.
     */
    private void showShareDialog(final Book book) {
        if (!isResumed)
            return;
        XmlViewDialogFragment dialog = (XmlViewDialogFragment) getChildFragmentManager().findFragmentByTag("user_tag_book_share");

        if (dialog != null) {
            dialog.dismiss();
        }

        dialog = XmlViewDialogFragment.newInstanceWithImages(R.layout.fragment_share_list, null, null, null, null, "user_tag_book_share",true, R.style.DocTrans);
        dialog.show(getChildFragmentManager(), "user_tag_book_share");
        dialog.setListener(this);
    }

    /**
     * Called from onActivityResult after the gift recharge page returns; it reorders the values
     * into reward2's argument order of book, amount, number and gift.
     */
    public void onGiftSent(String giftId, String amount, String num, String bookId) {
        presenter.reward2(bookId, amount, num, giftId);
    }

    /**
     * Called from onCreate, so it needs the fragment to have been created with an arguments
     * bundle.
     */
    private void readArguments() {
        url = getArguments().getString("URL");
        title = getArguments().getString("title");
    }

    @Override
    protected void rxSubscription() {
        // Any StoreRefreshEvent on channel 1 reloads the page. The subscription is kept in the
        // base class's subscriptionList.
        Subscription subscription = EventDispatcher.getInstance().observe(1, StoreRefreshEvent.class).subscribe(new Action1<StoreRefreshEvent>() {
            @Override
            public void call(StoreRefreshEvent storeRefreshEvent) {
                refreshPage();
            }
        });
        subscriptionList.add(subscription);
    }

    public static boolean isNavigationGestureOn(Context context) {
        // Reads a secure setting that defaults to 0 when absent, so the result is false when the
        // setting does not exist.
        int val = Settings.Secure.getInt(context.getContentResolver(), "navigation_gesture_on", 0);
        return val != 0;
    }

    /**
     * Hook called by refreshPage after it switches between the member and discover pages.
     */
    public void onTabChanged() {

    }

    /**
     * Hook called by the router for real page URLs, and by onLazyLoad with the title instead of a
     * URL.
     */
    public void onPageUrlChanged(String url) {

    }

    public void resetErrorState() {
        btnGo2BookShelf.setVisibility(View.GONE);
        llError.setVisibility(View.GONE);
    }

    /**
     * Hides the error view, then reloads. When the title is one of the two tab titles checked,
     * isAdUser picks the member URL and title, or the discover URL and title, before loading, so
     * that tab can change content between refreshes.
     */
    public void refreshPage() {
        hideErrorView();
        if ("会员".equals(this.title) || "发现".equals(this.title)) {
            if (UserSessionUtils.isAdUser()) {
                this.url = NetworkUtils.UrlConstants.MEMBER_URL;
                this.title = "会员";
            } else {
                this.url = NetworkUtils.UrlConstants.DISCOVER_URL;
                this.title = "发现";
            }
            onTabChanged();
        }
        initJsBridge();
    }

    @Override
    public void setPresenter(ShareAction presenter) {
        this.shareAction = presenter;
    }

    /**
     * Scaled touch slop from ViewConfiguration, set in initTouchListeners; scroll steps at or
     * below it do not trigger floatButton1.
     */
    int touchSlop;
    ShareAction shareAction;


    protected void showErrorView() {
        llError.setVisibility(View.VISIBLE);
    }

    protected void hideErrorView() {
        llError.setVisibility(View.GONE);
    }

    /**
     * Runs from onLazyLoad and from onResume when no scheme handler is installed yet; each run
     * replaces the touch listener, scroll callback and router. A touch down cancels any pending
     * floatButtonTask, and lifting or cancelling posts it again, so floatButton2 runs 800 ms after
     * the last touch ends unless a new touch starts first.
     */
    protected void initTouchListeners() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        progressBarWebView.getNovelWebView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    handler.removeCallbacks(floatButtonTask);
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    handler.postDelayed(floatButtonTask, 800);
                }
                // Returning false leaves the event to the WebView, so page scrolling and taps keep
                // working.
                return false;
            }
        });
        progressBarWebView.getNovelWebView().setOnScrollChangedCallback(new NovelWebView.ScrollCallback() {
            @Override
            public void onScrolled(int l, int t, int oldl, int oldt) {
                int dy = t - oldl;
                if (dy > touchSlop) {
                    if (shareMenuView != null)
                        shareMenuView.floatButton1();
                }
            }
        });
        urlRouter = new UrlActionRouter(getContext()) {
            @Override
            public WebResourceResponse interceptRequest(WebView view, String url) {
                return null;
            }

            @Override
            public boolean handleUrl(Context context, String url) {
                return super.handleUrl(context, url);
            }

            @Override
            protected void share(Context context, HashMap<String, String> values) {
                shareBook(values);
            }

            @Override
            public void onReload() {
                refreshPage();
            }

            // Shows a toast and asks the presenter to add the book to the shelf; the result
            // arrives in onBookAddingToShelf.
            @Override
            public void openBook(String bookid) {
                super.openBook(bookid);
                ToastUtils.getInstance().showToastText(getContext(), "正在收藏", Toast.LENGTH_SHORT);
                presenter.addToShelf(bookid);
            }

            // A logged-in user gets the store screen; otherwise a Visibility event is posted for
            // another component to handle.
            @Override
            public void openSign() {
                super.openSign();
                if (UserSessionUtils.isLoggedIn(getContext()))
                    startActivity( WebStoreNavigator.getInstance().createStoreIntent(getContext()));
                else
                    EventDispatcher.getInstance().postDefault(new Visibility());
            }

            // Uses the local Book row when one exists, otherwise loads the book through the
            // presenter. Both paths end in onBookInfoLoaded, which opens the reader, as
            // freetrailBook does.
            @Override
            public void openFreeTrial(String bookid) {
                super.openFreeTrial(bookid);
                List<Book> books = Book.queryByBookId(bookid);
                if (!books.isEmpty())
                    onBookInfoLoaded(books.get(0));
                else
                    presenter.loadBookInfo(bookid);
            }

            @Override
            public void onUrlChanged(String url) {
                // Empty URLs and inline data:text/html pages, such as the blank page loaded after
                // an error, are not reported as page changes.
                if (!TextUtils.isEmpty(url)) {
                    if (!url.startsWith("data:text/html")) {
                        onPageUrlChanged(url);
                    }
                }
            }

            // When logged in it delegates to openWebAction, which repeats the login check and may
            // start login; otherwise it posts a Visibility event.
            @Override
            public void openRechargeAct(String source, String act, String bookId) {
                super.openRechargeAct(source, act, bookId);
                if (UserSessionUtils.isLoggedIn(getContext()))
                    openWebAction(source, act, source, null, bookId);
                else
                    EventDispatcher.getInstance().postDefault(new Visibility());
            }

            @Override
            public void openRechargeFrom(String type, String act, String from, String ext, String pagestatus) {
                super.openRechargeFrom(type, act, from, ext, pagestatus);
                if (UserSessionUtils.isLoggedIn(getContext()))
                    openWebAction(type, act, from, ext, pagestatus);
                else
                    EventDispatcher.getInstance().postDefault(new Visibility());
            }

            // Requires a full login, then forwards the gift to the recharge page with from="5",
            // the gift fields and the leftover values packed by buildExtParams into ext. The page
            // is started for result 107; an OK result carries the gift extras to onActivityResult,
            // which sends the reward.
            @Override
            public void openGift(HashMap<String, String> values) {
                if (getActivity() == null || getActivity().isFinishing())
                    return;
                if (!UserSessionUtils.isLoggedIn(getActivity())
                        || UserSessionUtils.getCurrentUser().getDeviceOnly() == 1) {
                    LoginRouter.getInstance().startLoginForResult(getActivity(), 8989);
                    return;
                }
                if (UserSessionUtils.isLoggedIn(App.getInstance().getApplicationContext())) {
                    String ext = buildExtParams(values);
                    HashMap<String,String> temp = new HashMap<>();
                    String from = "5";
                    temp.put("from", from);
                    temp.put("amount", values.get("amount"));
                    temp.put("number", values.get("number"));
                    temp.put("giftid", values.get("giftid"));
                    temp.put("bookid", values.get("bookid"));
                    temp.put("ext", ext);
                    String baseUrl = NetworkUtils.UrlConstants.RECHARGE_URL;
                    startActivityForResult(WebStoreNavigator.getInstance().createRechargeIntent(getContext(), baseUrl, temp), 107);
                }
                else
                    EventDispatcher.getInstance().postDefault(new Visibility());
            }

            @Override
            public void openListen(HashMap<String, String> values) {
                super.openListen(values);
                String bookId = values.get("bookid");
                IntentHelper.startAudioBookChapter(getContext(), bookId);
            }

            @Override
            public void openGiftCard(String bookId) {
                super.openGiftCard(bookId);
                showGiftDialog(1, bookId);
            }

            @Override
            public void openGiftBook(String bookId) {
                super.openGiftBook(bookId);
                showGiftDialog(0, bookId);
            }

            // Sends the reward straight to the presenter with no dialog; the outcome arrives in
            // rewardSuccess or rewardError.
            @Override
            public void openTaskPage(HashMap<String, String> values) {
                presenter.reward2(values.get("bookid"), values.get("amount"),
                        values.get("number"), values.get("giftid"));
            }

            @Override
            public void openCouponPage(HashMap<String, String> values) {
                // Sends flowers through the presenter; the outcome arrives in onFlowersSent or
                // sendFlowersError.
                presenter.sendFlowers2(values.get("bookid"), values.get("amount"));
            }

            @Override
            public void openOrderForm(HashMap<String, String> values) {
                super.openOrderForm(values);
                showOrderDialog(values);
            }

            // Replaces a failed page with a plain white document, so the error view shown by
            // onLoadError is not drawn over a browser error page.
            public void loadBlankPage() {
                String data = "<html>\n" +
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
                        "</html>";
                progressBarWebView.getNovelWebView().loadData(data, "text/html", "UTF-8");
            }

            @Override
            public void onLoadError() {
                super.onLoadError();
                showErrorView();
                loadBlankPage();
            }

            @Override
            public void onPageFinished(String url) {
                super.onPageFinished(url);
                progressBarWebView.stopRefreshing();
            }

        };
        // The router is enabled before it is installed; once it is installed, onResume finds a
        // scheme handler and skips setup.
        urlRouter.enabled = true;
        progressBarWebView.getNovelWebView().setSchemeHandler(urlRouter);
    }

    /**
     * Created with the fragment, so it posts to the looper of the thread that constructs it.
     */
    Handler handler = new Handler();
    Runnable floatButtonTask = new Runnable() {
        @Override
        public void run() {
            LogUtils.getInstance().log("BaseBookStoreFragment---mListener");
            // Copies the field into a local first, so the null check and the call use the same
            // reference.
            ShareMenuView shareMenuView2 = shareMenuView;
            if (shareMenuView2 != null)
                shareMenuView2.floatButton2();
        }
    };

    /**
     * Handles only tags containing "book_order". "chapterindexes" is a comma list where each item
     * is an index or an inclusive range: "1-3,7" becomes ["1","2","3","7"], and a range whose
     * start is greater than its end adds nothing. "autobuy" must be an integer string, because
     * Integer.parseInt throws otherwise.
     */
    @Override
    public void WebDialogOrder(String tag, HashMap<String ,String> values) {
        if (tag.contains("book_order")) {
            String bookId = values.get("bookid");
            String chapterindex = values.get("chapterindexes");

            String[] indexes = chapterindex.split(",");
            List<String> indexList = new ArrayList<String>();
            for (int i = 0; i < indexes.length; i++) {
                String[] index = indexes[i].split("-");
                int row = NumberUtils.parseInt(index[0]);
                if (index.length > 1) {
                    int row2 = NumberUtils.parseInt(index[1]);
                    for (int j = row; j <= row2; j++)
                        indexList.add(String.valueOf(j));
                }
                else
                    indexList.add(String.valueOf(row));
            }

            String[] result = new String[indexList.size()];
            indexList.toArray(result);

            String autobuy = values.get("autobuy");
            payAction.pay(false, bookId, result, Integer.parseInt(autobuy));
        }
    }

    /**
     * The tag ends with ",<position>"; that last part is parsed as the chosen share target and
     * passed with bookToShare to the share action. Without a network the user only sees a toast.
     */
    @Override
    public void XmlViewDialogEventString(String tag) {
        if (tag.contains("user_tag_book_share")) {
            if (!NetworkUtils.isNetworkAvailable()) {
                showToast(getString(R.string.network_not_available_string));
                return;
            }
            String[] temp = tag.split(",");
            int postion = Integer.parseInt(temp[temp.length - 1]);
            if (shareAction == null) {
                new SharePresenter(this);
            }
            shareAction.share(this.getActivity(), ShareHelper.shareInfoForBook(bookToShare, postion), postion, false);
        }
    }

    @Override
    public void XmlViewDialogEditEventString(String tag, String[] text) {

    }

    @Override
    public void dialogFragmentDismissEvent(String tag) {

    }

    @Override
    public void dialogFragmentCancelEvent(String tag) {

    }

    public abstract int getLayoutId();

    /**
     * Retry reloads the page only when a network is available; otherwise a toast is shown and the
     * error view stays.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_retry) {
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.getInstance().showShortToast("网络不给力");
                return;
            }
            refreshPage();
        }
    }

    /**
     * Only error codes that ErrorCodes treats as retryable produce a toast, and only when they
     * carry a message; other errors are silent here.
     */
    @Override
    public void showError(int errorCode, String errorMsg) {
        if (ErrorCodes.isRetryErrorCode(errorCode)) {
            if (!TextUtils.isEmpty(errorMsg))
                ToastUtils.getInstance().showShortToast(errorMsg);
        }
    }

    /**
     * The loading dialog shown here is dismissed in onGuardAdded or addGuardBookError, whichever
     * the presenter calls.
     */
    @Override
    public void addGuardBook(final String bookId) {
        showLoadingDialog("正在加载...");
        presenter.addGuard2(bookId);
    }

    @Override
    public void addGuardBookError(RestError restError) {
        dismissLoadingDialog();
        if (DeviceUtils.isValidRestError(restError)) {
            ToastUtils.getInstance().showShortToast(restError.getMsg());
        }
    }

    /**
     * Dismisses the order dialog, shows the server message, and records a local Guardian row for
     * this book and user if none exists, with timestamps in seconds. It then downloads chapter
     * index "0" and reloads the page so it shows the new state.
     */
    @Override
    public void onGuardAdded(BaseResponse<Object> data, String bookId) {
        dismissLoadingDialog();
        if (orderFragment != null)
            orderFragment.dismissSafely();
        if (data != null)
            ToastUtils.getInstance().showShortToast(data.getMessage());
        List<Guardian> guardians = Guardian.getByBookAndUser(bookId, UserSessionUtils.getUserId());
        if (guardians.isEmpty())
            Guardian.insert(Guardian.create(LongParseUtils.parseStringToLong(UserSessionUtils.getUserId()), bookId, 0, System.currentTimeMillis()
                    / 1000, System.currentTimeMillis() / 1000, 2L));
        downloadChapters(bookId, new String[]{"0"});
        refreshPage();
    }

    /**
     * Opens the reader from the local Book row when present, otherwise loads the book first; both
     * paths reach onBookInfoLoaded.
     */
    @Override
    public void freetrailBook(String bookId) {
        List<Book> books = Book.queryByBookId(bookId);
        if (!books.isEmpty())
            onBookInfoLoaded(books.get(0));
        else
            presenter.loadBookInfo(bookId);
    }

    /**
     * Saves the book and adds a BookShelf2 row for the current user if one is missing, with times
     * in epoch seconds. It then tells the page through window.web.onGetBookStatus, passing a
     * status JSON built for a one-element id list such as "[123]", and posts a BookCollectedEvent.
     */
    @Override
    public void onBookAddingToShelf(Book book) {
        Book.save(book);

        List<BookShelf2> bookshelf = BookShelf2.findByBookAndUser(book.getBookId(), UserSessionUtils.getUserId());
        if (bookshelf.isEmpty()) {
            BookShelf2.insert(BookShelf2.create(LongParseUtils.parseStringToLong(UserSessionUtils.getUserId()),
                    book.getBookId(), 0L, System.currentTimeMillis() / 1000, System.currentTimeMillis() / 1000, 2L));
        }
        String jsText = WebUrlHelper.buildBookShelfStatusJson("[" + book.getBookId() + "]");
        String script = "javascript:window.web.onGetBookStatus(" + jsText + ")";
        progressBarWebView.getNovelWebView().loadUrl(script);
        ToastUtils.getInstance().showToastText(getContext(), "收藏成功", Toast.LENGTH_SHORT);
        BookCollectedEvent event = new BookCollectedEvent();
        book.getBookId();
        EventDispatcher.getInstance().postDefault(event);
    }

    /**
     * Opens the reader with request code 1001.
     */
    @Override
    public void onBookInfoLoaded(Book book) {
        startActivityForResult(ReadActivity.newIntent(getActivity(), book.getBookId(), null), 1001);
    }

    /**
     * The message toast is optional, but getData() must be present. The flower count is placed raw
     * into the JavaScript call, so it must be a valid JS literal.
     */
    @Override
    public void onFlowersSent(BaseResponse<RewardFlowerSuccessResponse> response) {
        if (!TextUtils.isEmpty(response.getMessage()))
            showToast(response.getMessage());
        // Also notifies the parent fragment when this fragment is hosted inside the gift dialog.
        if (getParentFragment() instanceof DanMuDialogFragment)
            ((DanMuDialogFragment)getParentFragment()).onRewardSuccess(response);

        if (!TextUtils.isEmpty(response.getData().getNum())) {
            progressBarWebView.getNovelWebView().loadUrl("javascript:window.web.refreshFlower(" + response.getData().getNum() + ")");
        }
    }

    /**
     * Both presenters take this fragment as their view and are created once the activity exists,
     * so router actions and dialog callbacks that use them must come after this point.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter = new BookActionPresenter(this);
        payAction = new OrderPresenter(this);
    }

    /**
     * Only an OK result for request 107, the gift recharge page, is handled; its extras are turned
     * into a reward request through onGiftSent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 107) {
            String giftid = data.getStringExtra("giftid");
            String amount = data.getStringExtra("amount");
            String num = data.getStringExtra("number");
            String bookid = data.getStringExtra("bookid");
            LogUtils.getInstance().log("giftid:" + giftid + ";amount:" + amount + ";number:" + num + ";bookid:" + bookid);
            onGiftSent(giftid, amount, num, bookid);
        }
    }

    /**
     * The host activity serves as the float button target only when it implements ShareMenuView.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof ShareMenuView){
            shareMenuView = (ShareMenuView)context;
        }
    }

    /**
     * Ignores null tags and tags with fewer than three comma-separated parts before checking which
     * confirm dialog sent it.
     */
    public void confirmDialogPositiveEvent(String tag) {
        if (tag == null)
            return;
        String[] temp = tag.split(",");
        if (temp.length < 3)
            return;
        if (tag.contains("user_tag_rewardconfirm_find") || tag.contains("user_tag_rewardconfirm_bookstore")) {
        }
        else if (tag.contains("user_tag_sendflowers_bookstore") || tag.contains("user_tag_sendflowers_find")) {

        }
    }

    /**
     * Only month purchases are acted on here: a success toast, then the book is added to the
     * shelf, which continues in onBookAddingToShelf.
     */
    @Override
    public void payResult(String bookid, boolean isMonthPurchase, boolean buySingle, int costCoins, String[] indexes, int error) {
        if (isMonthPurchase) {
            showToast("购买成功");
            presenter.addToShelf(bookid);
        }
    }

    /**
     * Arguments are read here, so url and title are set before any view or lazy-load code uses
     * them.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    /**
     * A layout id of 0 falls back to the base class view. Otherwise the layout is inflated, the
     * optional status bar spacer is sized, and ButterKnife binds the views before they are used.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layoutId = getLayoutId();
        if (layoutId == 0)
            return super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(layoutId, container, false);
        View stausbar = v.findViewById(R.id.v_satusbar);
        if (stausbar != null) {
            // Above KitKat (API 19) the spacer takes the status bar height so content starts below
            // it; on older versions it is collapsed to 0.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                ViewGroup.LayoutParams params = stausbar.getLayoutParams();
                params.height = StatusBarUtils.getStatusBarHeight(getContext());
                stausbar.setLayoutParams(params);
            }
            else {
                ViewGroup.LayoutParams params = stausbar.getLayoutParams();
                params.height = 0;
                stausbar.setLayoutParams(params);
            }
        }

        ButterKnife.bind(this, v);
        // The retry button is wired only when the layout bound one.
        if (btnRetry != null)
            btnRetry.setOnClickListener(this);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sets up and loads only while the web view has no scheme handler, meaning initTouchListeners
     * has not run for it yet; later resumes leave the loaded page as it is.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (progressBarWebView != null && progressBarWebView.getNovelWebView() != null
                && progressBarWebView.getNovelWebView().getSchemeHandler() == null) {
            initTouchListeners();
            refreshPage();
        }
    }

    /**
     * Every lazy load resets the error views, reinstalls the listeners and router, and reloads,
     * which discards the current page state.
     */
    @Override
    public void onLazyLoad() {
        onPageUrlChanged(title);
        resetErrorState();
        initTouchListeners();
        refreshPage();
    }

    /**
     * Tells the page the reward failed so it can update itself.
     */
    @Override
    public void rewardError() {
        progressBarWebView.getNovelWebView().loadUrl("javascript:window.web.sendRewardFail()");
    }

    /**
     * Shows any message, notifies a hosting gift dialog, and passes the returned number raw to
     * window.web.refreshAccount; getData() must be present.
     */
    @Override
    public void rewardSuccess(BaseResponse<RewardFlowerSuccessResponse> data) {
        if (!TextUtils.isEmpty(data.getMessage()))
            showToast(data.getMessage());
        if (getParentFragment() instanceof DanMuDialogFragment)
            ((DanMuDialogFragment)getParentFragment()).onSendFlowersSuccess(data);

        if (!TextUtils.isEmpty(data.getData().getNum())) {
            progressBarWebView.getNovelWebView().loadUrl("javascript:window.web.refreshAccount(" + data.getData().getNum() + ")");
        }
    }

    /**
     * Tells the page the flower sending failed.
     */
    @Override
    public void sendFlowersError() {
        progressBarWebView.getNovelWebView().loadUrl("javascript:window.web.sendFlowerFail()");
    }

    @Override
    public void showToast(String errorMsg) {
        super.showToast(errorMsg);
    }

    @Override
    public void shareSucess(int type, boolean isSucess) {

    }
}
