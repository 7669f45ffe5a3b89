/*
 * Hosts a store and payment page in a WebView and links it to native code for payments, rewards,
 * flowers and adding books to the shelf. The launching intent supplies the page URL. buildWebUrl
 * merges common query parameters and a fresh token into it, and loadWebData loads the result. Page
 * requests arrive through a UrlSchemeClient subclass and through the JavaScript bridge named
 * "Native". They start Alipay, WeChat or QQ wallet payments, or presenter calls whose results come
 * back through payHandler, event-bus subscriptions and the public callback methods. A finished
 * payment either returns a result intent to the caller, chosen by payType, giftId and actType, or
 * reloads a status page. In both cases it reads the orderId, userId and zlbNum fields that were
 * stored when the payment started.
 */
package com.dorrezo.reader.ui.webstore;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.dorrezo.m.thirdloginshare.Constants;
import com.dorrezo.m.thirdloginshare.PackageUtil;
import com.dorrezo.reader.R;
import com.dorrezo.reader.pay.PayResult;
import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.api.response.BaseResponse;
import com.dorrezo.reader.api.response.RewardFlowerSuccessResponse;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.db.BookShelf2;
import com.dorrezo.reader.download2.DownloadManager;
import com.dorrezo.reader.event.BookShelfAddEvent;
import com.dorrezo.reader.event.ErrorInfo;
import com.dorrezo.reader.event.EventBus;
import com.dorrezo.reader.event.ParamsHolder;
import com.dorrezo.reader.event.RechargeSuccessEvent;
import com.dorrezo.reader.event.RefreshPageEvent;
import com.dorrezo.reader.event.PositionHolder;
import com.dorrezo.reader.event.Count;
import com.dorrezo.reader.event.Section;
import com.dorrezo.reader.webaction.check.WebUrlHelper;
import com.dorrezo.reader.ui.common.BaseActivity;
import com.dorrezo.reader.ui.home.MainActivity;
import com.dorrezo.reader.ui.readV2.ReadActivity;
import com.dorrezo.reader.ui.readV2.settings.ReadSettings;
import com.dorrezo.reader.ui.webstore.reward.UrlSchemeClient;
import com.dorrezo.reader.ui.webstore.reward.ValueHolder;
import com.dorrezo.reader.utils.ToastUtils;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.SharedGson;
import com.dorrezo.reader.utils.LogUtils;
import com.dorrezo.reader.utils.LongParseUtils;
import com.dorrezo.reader.utils.Md5Utils;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.PrefsUtils;
import com.dorrezo.reader.utils.StatusBarUtils;
import com.dorrezo.reader.utils.DensityUtils2;
import com.dorrezo.reader.utils.StatusBarUtils;
import com.dorrezo.reader.utils.StoragePaths;
import com.dorrezo.reader.utils.TokenUtils;
import com.dorrezo.reader.utils.UrlParamsUtils;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.widget.ProgressWebView;
import com.dorrezo.reader.widget.ZLTopBar;

import app.answer.track.AnswerTracker;
import app.analytics.EventLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Activity that both shows the page and receives the presenter's callbacks. It is also registered
 * as the top bar's click listener, so back-button taps on that bar reach onClick.
 */
public class RechargeWebPageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Value of the "from" extra that marks an entry from the profile screen; only then does
     * onVisitRecharge run the first-recharge warning.
     */
    public static final int from_profile = 0;
    public static final int from_webpage = 1;
    public static final String SOURCE_PROFILE = "profile";
    /**
     * Extra keys read by parseIntentExtras; newIntent writes most of them with literal strings of
     * the same values, so a renamed constant must be changed in both places.
     */
    public static final String FROM_EXTRA = "from";
    public static final String BOOK_EXTRA = "bookid";
    public static final String SOURCE_EXTRA = "source";
    public static final String URL_EXTRA = "URL";
    public static final String EXT_PARAM = "ext";
    public static final String PARAM_KEY_EXTRA = "PARAM_KEY";
    public static final String PARAM_VALUE_EXTRA = "PARAM_VALUE";
    public static final String CHAPTER_INDEXES = "chapterindexes";
    public static final String AUTOBUY = "autobuy";
    public static final String USER_TAG = "userTag";
    public static final String ACT_PARAM = "act";
    /**
     * Message codes for payHandler. SDK_PAY_FLAG carries the Alipay result map posted by
     * startAlipayPay's worker thread, and SDK_CHECK_FLAG just shows its object in a toast.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    /**
     * Int value of FROM_EXTRA, 0 when the extra is missing; 0 equals from_profile, so a missing
     * extra counts as a profile entry.
     */
    int fromPage;
    /**
     * Current page URL. It starts as the intent's URL and is replaced by the fully built URL on
     * every loadWebData, or by a status URL after a successful payment.
     */
    String url;
    String extParam;
    /**
     * Taken from the PARAM_VALUE extra. "order" makes every payment result return to the caller;
     * "sign" and "prime" choose the status page base, and "prime" also picks the JS back handler.
     */
    String payType;
    /**
     * Non-empty giftid extra: a payment result then returns the gift details to the caller instead
     * of reloading the page.
     */
    String giftId;
    @BindView(R.id.awebui_layout_swiperefresh_recharge)
    SwipeRefreshLayout refresh;
    Context context;
    ProgressBar loadingBar;
    ValueAnimator hideAnimator;
    WebStoreActionPresenter presenter;
    @BindView(R.id.btn_go_book_shelf)
    Button btnGo2BookShelf;
    private String amountText = "";
    /**
     * orderId, userId and zlbNum are copied from the pay request extras when a payment starts,
     * because result handlers run later and put them into the result intent or status URL.
     */
    String orderId = "";
    String userId = "";
    String zlbNum = "";
    @BindView(R.id.awebui_zltopbar_recharge)
    ZLTopBar zlTopBar;
    @BindView(R.id.awebui_webview_recharge)
    ProgressWebView webview;
    @BindView(R.id.fl_content)
    FrameLayout fl_content;
    /**
     * Set by the page through the bridge's setBackRefresh; no code in this class resets it, so
     * afterwards every onResume reloads the page.
     */
    boolean refreshOnResume = false;
    /**
     * The "act" extra; "guard" and "ad" make payment results return to the caller with a payResult
     * flag of 1 or 0.
     */
    String actType = "";

    @BindView(R.id.btn_retry)
    Button btnRetry;
    @BindView(R.id.ll_error)
    LinearLayout llError;

    /**
     * Becomes true once the page calls jsReady on the bridge; from then on onClick hands the back
     * button to page JavaScript instead of navigating natively.
     */
    boolean jsReady = false;
    /**
     * Created in initWxApi during onCreate; payWithWechat calls it without a null check, so it
     * must be created before any page can request a payment.
     */
    private IWXAPI wxApi;

    /**
     * Built with the no-argument Handler constructor on the thread that creates the activity. The
     * Alipay worker thread can therefore hand its result back to that thread's looper and touch
     * views safely.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // The loading dialog is dismissed first, so it closes even when the result map
                    // is missing and the method returns early.
                    pdDismisLoadingDialog();
                    if (msg.obj == null) {
                        return;
                    }
                    // PayResult wraps the raw result map. Its result string is parsed as JSON into
                    // ValueHolder to get the paid amount, and any parse failure is swallowed,
                    // leaving balance empty.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String payResultStr = payResult.getResult();
                    String balance = "";
                    try {
                        ValueHolder rewardResValue = new Gson().fromJson(payResultStr, ValueHolder.class);
                        if (rewardResValue != null && rewardResValue.getValue() != null
                                && rewardResValue.getValue().getData() != null) {
                            balance = rewardResValue.getValue().getData();
                        }
                    } catch (Exception e) {

                    }
                    // Converts the balance to an int scaled by 100 with truncation; for example
                    // "2.5" gives 250. An empty or non-numeric balance gives 0.
                    int payAmountCLE = 0;
                    if (!"".equals(balance)) {
                        try {
                            payAmountCLE = (int) (Double.parseDouble(balance) * 100);
                        } catch (NumberFormatException err) {
                            payAmountCLE = 0;
                        }
                    }
                    // Status "9000" is treated as success and "8000" as still being confirmed. Any
                    // other status shows the memo, or a generic failure toast when the memo is
                    // empty.
                    String resultInfo = payResult.getResultStatus();
                    String memo = payResult.getMemo();
                    // An "order" payment returns to the caller only on status "9000"; a failure
                    // toasts and keeps the page open. By the time the intent is built the status
                    // is "9000", so its payResult is 1.
                    if ("order".equals(payType)) {
                        if (!TextUtils.equals(resultInfo, "9000")) {
                            showToast("充值失败");
                            return;
                        }
                        // Chapter indexes, autobuy flag and user tag are copied back from the
                        // launching intent so the caller can resume the purchase it started,
                        // together with the order details stored at payment start.
                        Intent intent = new Intent();
                        intent.putExtra(CHAPTER_INDEXES, getIntent().getStringExtra(CHAPTER_INDEXES));
                        intent.putExtra(AUTOBUY, getIntent().getStringExtra(AUTOBUY));
                        intent.putExtra(USER_TAG, getIntent().getStringExtra(USER_TAG));
                        intent.putExtra(ACT_PARAM, "order");
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("userId", userId);
                        intent.putExtra("amount", getIntent().getStringExtra("amount"));
                        intent.putExtra("zlb_num", zlbNum);
                        intent.putExtra("payResult", TextUtils.equals(resultInfo, "9000") ? 1 : 0);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // Branch order matters: a non-empty giftId wins over actType, and the gift
                        // details are returned and the activity finished whatever the payment
                        // status.
                        if (!TextUtils.isEmpty(giftId)) {
                            Intent intent = new Intent();
                            intent.putExtra("giftid", getIntent().getStringExtra("giftid"));
                            intent.putExtra("amount", getIntent().getStringExtra("amount"));
                            intent.putExtra("number", getIntent().getStringExtra("number"));
                            intent.putExtra("bookid", getIntent().getStringExtra("bookid"));
                            setResult(RESULT_OK, intent);
                            finish();
                        } else if ("guard".equals(actType)) {
                            Intent intent = new Intent();
                            intent.putExtra("act", "guard");
                            intent.putExtra("bookid", getIntent().getStringExtra("bookid"));
                            intent.putExtra("payResult", TextUtils.equals(resultInfo, "9000") ? 1 : 0);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else if ("ad".equals(actType)) {
                            Intent intent = new Intent();
                            intent.putExtra("act", "ad");
                            intent.putExtra("payResult", TextUtils.equals(resultInfo, "9000") ? 1 : 0);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {

                            // For all other launches the page stays open. On success the url field
                            // becomes a status page URL marked pay_way=2, the page reloads and a
                            // RechargeSuccessEvent is posted.
                            if (TextUtils.equals(resultInfo, "9000")) {
                                ToastUtils.getInstance().showToastText(RechargeWebPageActivity.this, "支付成功", 0);
                                if (!TextUtils.isEmpty(payType) && "sign".equals(payType)) {
                                    url = NetworkUtils.UrlConstants.signUrl;
                                } else if (!TextUtils.isEmpty(payType) && "prime".equals(payType)) {
                                    url = NetworkUtils.UrlConstants.primeUrl;
                                } else {
                                    url = NetworkUtils.UrlConstants.rechargeUrl;
                                }
                                // The status parameters are appended straight after the base URL
                                // constant. loadWebData then passes url through buildWebUrl, which
                                // splits the query off again and merges in the common parameters
                                // and token.
                                url = url + "status=1&money=" + payAmountCLE + "&pay_way=2&orderId="+orderId+"&userId="+userId+"&zlb_num="+zlbNum;
                                loadWebData(WebStoreNavigator.getInstance().buildCommonParams());
                                EventBus.getInstance().postDefault(new RechargeSuccessEvent());
                            } else if (TextUtils.equals(resultInfo, "8000")) {
                                ToastUtils.getInstance().showToastText(RechargeWebPageActivity.this, "支付结果确认中", 0);
                            } else if (!TextUtils.isEmpty(memo)) {
                                ToastUtils.getInstance().showToastText(RechargeWebPageActivity.this, memo, 0);
                            } else {
                                ToastUtils.getInstance().showToastText(RechargeWebPageActivity.this, "充值失败", 0);
                            }
                        }
                    }
                    break;
                }
                // Shows the message object in a toast; string concatenation turns a null object
                // into the text "null".
                case SDK_CHECK_FLAG: {
                    ToastUtils.getInstance().showToastText(RechargeWebPageActivity.this, "检查结果为：" + msg.obj, 0);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Shows the auto-account warning only for a device-only account that has seen neither the sign
     * nor the recharge alert. The "isFirstRecharge" flag is written as true before its old value
     * is checked, so only the first qualifying call shows the dialog and returns true. Later calls
     * and logged-in accounts get false.
     */
    private boolean checkFirstRechargeWarning(String amountText) {
        //未提示之前不给后续机会,登录账号下return
        if (isDeviceOnly()
                && !isShowed() ) {
            boolean isFirst = PrefsUtils.getAppBoolean("isFirstRecharge");
            //不再提示下次不提示
            PrefsUtils.putBoolean2(App.getInstance(), "isFirstRecharge", true);
            if (!isFirst) {
                showConfirmDialog("提示",
                        getString(R.string.auto_account_warning),
                        getString(R.string.confirm),
                        getString(R.string.cancel), "user_tag_auto_account_warning");
                return true;
            }
        }
        return false;
    }

    /**
     * Same one-time rule as checkFirstRechargeWarning, with its own "isFirstSignIn" flag;
     * onVisitSign calls it regardless of fromPage.
     */
    private boolean checkFirstSignWarning(String amountText) {
        //未提示之前不给后续机会,登录账号下return
        if (isDeviceOnly()
                && !isShowed() ) {
            boolean isFirst = PrefsUtils.getAppBoolean("isFirstSignIn");
            //不再提示下次不提示
            PrefsUtils.putBoolean2(App.getInstance(), "isFirstSignIn", true);
            if (!isFirst) {
                showConfirmDialog("提示",
                        getString(R.string.auto_account_warning),
                        getString(R.string.confirm),
                        getString(R.string.cancel), "user_tag_auto_account_warning");
                return true;
            }
        }
        return false;
    }

    /**
     * Same one-time rule again, with the "isFirstTask" flag, called from onVisitTask.
     */
    private boolean checkFirstTaskWarning(String amountText) {
        //未提示之前不给后续机会,登录账号下return
        if (isDeviceOnly()
                && !isShowed() ) {
            boolean isFirst = PrefsUtils.getAppBoolean("isFirstTask");
            //不再提示下次不提示
            PrefsUtils.putBoolean2(App.getInstance(), "isFirstTask", true);
            if (!isFirst) {
                showConfirmDialog("提示",
                        getString(R.string.auto_account_warning),
                        getString(R.string.confirm),
                        getString(R.string.cancel), "user_tag_auto_account_warning");
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the final page URL by merging the common parameters, the URL's own query and a fresh
     * token into one query string. For keys present in the URL's query, the URL's value is kept
     * and the common copy dropped. userId and token are dropped from the URL's query, so only the
     * values from commonParams and TokenUtils remain.
     */
    private String buildWebUrl(String url) {
        HashMap<String, String> commonParams = WebStoreNavigator.getInstance().buildCommonParams();

        // wxid is taken from the channel id only when the common parameters lack it and the
        // channel id is non-empty.
        if (!commonParams.containsKey("wxid")) {
            if (!TextUtils.isEmpty(DeviceUtils.getChannelId())) {
                commonParams.put("wxid", DeviceUtils.getChannelId());
            }
        }

        // The original query is parsed out first so the bare URL can receive one freshly built
        // query string below; urlParam keeps the original values.
        HashMap<String, String> urlParam = WebStoreNavigator.getInstance().parseQueryParams(url);
        url = WebStoreNavigator.getInstance().getUrlWithoutQuery(url);

        // From here on, each key that the URL already carries is removed from the common set so
        // the URL's own value is the one sent.
        if (urlParam.containsKey("cver")) {
            commonParams.remove("cver");
        }

        if (urlParam.containsKey("channel")) {
            commonParams.remove("channel");
        }

        if (urlParam.containsKey("userId")) {
            urlParam.remove("userId");
        }

        if (urlParam.containsKey("token")) {
            urlParam.remove("token");
        }

        if (urlParam.containsKey("platform")) {
            commonParams.remove("platform");
        }

        if (urlParam.containsKey("build")) {
            commonParams.remove("build");
        }

        if (urlParam.containsKey("deviceId")) {
            commonParams.remove("deviceId");
        }

        if (urlParam.containsKey("deviceSDK")) {
            commonParams.remove(DeviceUtils.getSdkVersion());
        }

        if (urlParam.containsKey("imei")) {
            commonParams.remove("imei");
        }

        if (urlParam.containsKey("mac")) {
            commonParams.remove("mac");
        }

        if (urlParam.containsKey("gpid")) {
            commonParams.remove("gpid");
        }

        // The authorization value loses its "Bearer " prefix, so "Bearer abc" becomes the query
        // value "abc".
        String token = TokenUtils.getAuthorization();
        token = token.replace("Bearer ", "");

        commonParams.put("token", token);

        // URL parameters go in last, so on any remaining key clash they override the common value.
        commonParams.putAll(urlParam);

        String params = UrlParamsUtils.toQueryString(commonParams);
        if (!TextUtils.isEmpty(params)) {
            if (!url.contains("?")) {
                params = "?" + params;
            } else if (!url.endsWith("?")) {
                params = "&" + params;
            }
            url += params;
        }

        // extParam is appended as given after "&", once per build, without being parsed or
        // encoded.
        if (!TextUtils.isEmpty(extParam)) {
            url += "&" + extParam;
        }
        LogUtils.getInstance().log("url:"+url);
        return url;
    }

    /**
     * Copies launch extras into fields. It must run before initWebView and refreshPageStatus in
     * onCreate, because the first load reads url. Without the URL extra the activity finishes.
     */
    private void parseIntentExtras() {
        if (getIntent() != null && getIntent().hasExtra(URL_EXTRA)) {
            Intent intent = getIntent();
            url = intent.getStringExtra(URL_EXTRA);
            fromPage = intent.getIntExtra(FROM_EXTRA, 0);
            String paramKey = intent.getStringExtra(PARAM_KEY_EXTRA);
            payType = intent.getStringExtra(PARAM_VALUE_EXTRA);
            extParam = intent.getStringExtra(EXT_PARAM);
            String bookId = intent.getStringExtra("bookid");
            giftId = intent.getStringExtra("giftid");
            String amount = intent.getStringExtra("amount");
            String number = intent.getStringExtra("number");

            actType = intent.getStringExtra(ACT_PARAM);
        } else {
            finish();
        }
    }

    /**
     * Opens the reader for a book with request code 1001; onActivityResult below reacts only to
     * 8989, so a return from the reader does not reload this page.
     */
    private void openReadPage(String bookId) {
        startActivityForResult(ReadActivity.newIntent(this, bookId, null), 1001);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so anything the base class does during its own onCreate
        // already sees true.
        isFeedbackPage = true;
        super.onCreate(savedInstanceState);
        // The keyboard starts hidden, and the window resizes when it opens so focused page fields
        // are not covered.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        View barView = findViewById(R.id.view_status_bar);
        // On API 23 and later the status bar follows night mode and requests dark icons, which the
        // platform supports only from 23. On 21 and 22 it is white with alpha 64 instead.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ReadSettings.getInstance().isNightMode()) {
                StatusBarUtils.setStatusBarColorWithAlpha(this, getResources().getColor(R.color.read_drawer_night_color), 0);
            } else {
                StatusBarUtils.setStatusBarColorWithAlpha(this, getResources().getColor(R.color.white), 0);
            }

            StatusBarUtils.setLightStatusBar(this);
        } else if (Build.VERSION.SDK_INT >= 21) {
            StatusBarUtils.setStatusBarColorWithAlpha(this, getResources().getColor(R.color.white), 64);
        }
        // The placeholder status bar view, when present, is collapsed to zero height.
        if (barView != null) {
            ViewGroup.LayoutParams layoutParams = barView.getLayoutParams();
            layoutParams.height = 0;
            barView.setLayoutParams(layoutParams);
        }
        context = this;
        setContentView(R.layout.awebui_activity_recharge_web);
        ButterKnife.bind(this);
        zlTopBar.setOnClickListener(this);
        // The top bar's shadow strength follows the vertical scroll offset t reported by the web
        // view.
        webview.setObservableScrollListener(new ProgressWebView.ObservableScrollListener() {
            @Override
            public void onScrolled(int l, int t) {
                zlTopBar.setShadowAlphaByPixels(t);
            }
        });

        // A 32 by 9 dp centered indeterminate bar is added over the content. showLoadingView shows
        // it and hideLoadingView fades it out.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DensityUtils2.dpToPx(context, 32f), DensityUtils2.dpToPx(context, 9f));
        layoutParams.gravity = Gravity.CENTER;

        loadingBar = new ProgressBar(context);
        loadingBar.setLayoutParams(layoutParams);
        loadingBar.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.custom_progress_drawable));
        fl_content.addView(loadingBar);
        // The presenter must exist before initWebView, because client callbacks such as reward,
        // flowers and add-to-shelf call it directly.
        presenter = new WebStoreActionPresenter(this, ApiServiceManager.getInstance());
        // Order matters: extras fill url and payType, initWebView installs the clients and bridge,
        // and only then does refreshPageStatus start the first load.
        parseIntentExtras();
        initWebView();
        refreshPageStatus();
        initEmptyState();
        initWxApi();
    }


    /**
     * 微信
     */
    private void initWxApi() {
        // Only creates the API object; payWithWechat registers the app id that arrives with each
        // payment request just before sending it.
        wxApi = WXAPIFactory.createWXAPI(this, Constants.Weichat.APP_ID);
    }

    private void initEmptyState() {
    }

    /**
     * True when at least one shelf row exists for this book and the current user id.
     */
    private boolean isBookInShelf(String bookId) {
        List<BookShelf2> shelfs = BookShelf2.findByBookAndUser(bookId, UserSessionUtils.getUserId());
        return !shelfs.isEmpty();
    }

    /**
     * ButterKnife binds retry, btn_go_2_bs and ll_error here, and the top bar reaches this method
     * through setOnClickListener. Only btn_retry and back_bt have cases; other ids do nothing.
     */
    @OnClick({R.id.btn_retry, R.id.btn_go_2_bs, R.id.ll_error})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_retry:
                refreshPageStatus();
                break;

            case R.id.back_bt:
                // Once the page has reported jsReady, back navigation belongs to page JavaScript:
                // primeBack for a "prime" payType, chargeBack otherwise. Native code neither goes
                // back nor finishes.
                if (jsReady) {
                    if ("prime".equals(payType)) {
                        webview.loadUrl("javascript:window.web.primeBack()");
                    } else {
                        webview.loadUrl("javascript:window.web.chargeBack()");
                    }
                } else if (webview.canGoBack()) {
                    // On the recharge, task, guard or prime pages, or on any non-HTTP URL, back
                    // closes the activity instead of stepping back through history; other pages go
                    // back one entry.
                    String currentUrl = webview.getUrl();
                    if (currentUrl.contains(NetworkUtils.UrlConstants.rechargeUrl)
                            || currentUrl.contains(NetworkUtils.UrlConstants.taskUrl)
                            || currentUrl.contains(NetworkUtils.UrlConstants.guardUrl)
                            || currentUrl.contains(NetworkUtils.UrlConstants.primeUrl)
                            || !DeviceUtils.isHttpUrl(currentUrl)
                            ) {
                        scrollToFinishActivity();
                    } else {
                        webview.goBack();
                    }
                } else {
                    scrollToFinishActivity();
                }
                break;
        }
    }

    /**
     * 重新加载界面
     */
    public void refreshPageStatus() {
        // Hides the error view and loads again. Retry, onResume, commentSuccess, the 8989 activity
        // result and RefreshPageEvent all use it.
        hideErrorView();
        loadWebData(WebStoreNavigator.getInstance().buildCommonParams());
    }

    protected void hideErrorView() {
        llError.setVisibility(View.GONE);
    }

    protected void showErrorView() {
        llError.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Routes the system back key through the top bar's back button, so it takes the same path
        // as tapping that button.
        zlTopBar.backButton.performClick();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only after the page has called setBackRefresh.
        if (refreshOnResume) {
            refreshPageStatus();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Turns a JSON-like id list into a JSON array of bookId and inBookShelf pairs. It strips
     * brackets and double quotes, then splits on commas. For example ["7","9"] becomes "7,9" and
     * then two objects, each looked up in the shelf table for the current user. Spaces are not
     * trimmed, and an empty input yields one entry with an empty id.
     */
    private String queryBookStatusFromDB(String bookIds) {
        if (bookIds.contains("[")){
            bookIds = bookIds.replace("[", "");
        }
        if (bookIds.contains("]")){
            bookIds = bookIds.replace("]", "");
        }
        bookIds = bookIds.replaceAll("\"", "");
        JSONArray bookArray = new JSONArray();

        String[] allBookIds = null;
        if(bookIds.contains(",")){
            allBookIds = bookIds.split(",");
        }else{
            allBookIds = new String[1];
            allBookIds[0] = bookIds;
        }

        for (int i=0; i < allBookIds.length; i ++){
            String bookId = allBookIds[i];
            boolean isCloudData = false;
            isCloudData = isBookInShelf(allBookIds[i]);

            JSONObject bookStatus = new JSONObject();
            // A JSONException from put is ignored, and the object is still added to the array.
            try {
                bookStatus.put("bookId", allBookIds[i]);
                bookStatus.put("inBookShelf", isCloudData);
            } catch (JSONException e) {
            }
            bookArray.put(bookStatus);
        }
        return bookArray.toString();
    }

    private void initWebView() {
        btnGo2BookShelf.setVisibility(View.GONE);
        refresh.setColorSchemeResources(R.color.wk_red_f25656);
        refresh.setEnabled(true);
        // Pull-to-refresh reloads the current page; hideRefreshing stops the spinner later, from
        // onPageFinished or from the bridge's queryClientInfo.
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webview.reload();

            }
        });
        // Before KitKat images start disabled, and onPageFinished turns them on, so page text is
        // laid out before images are fetched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webview.getSettings().setLoadsImagesAutomatically(true);
        } else {
            webview.getSettings().setLoadsImagesAutomatically(false);
        }
        // Compatibility mode on API 21 and later lets some plain-HTTP subresources load inside
        // HTTPS pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        webview.getSettings().setSavePassword(false);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setUseWideViewPort(false);
        //将图片调整到适合webview的大小
        webview.getSettings().setLoadWithOverviewMode(true);
        // File access is off; cached page resources reach the WebView only as streams returned
        // from shouldInterceptRequest.
        webview.getSettings().setAllowFileAccess(false);
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webview.getSettings().setDefaultTextEncodingName("utf-8");
        webview.getSettings().setAppCacheEnabled(true);
        webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webview.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Only ERROR-level console messages are reported, serialized to JSON with device,
                // user and network details. Returning true marks every message as handled,
                // warnings included.
                if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                    EventLogger.getInstance().logWebError(App.getZLAnswerDevice(), SharedGson.getInstance().getGson().toJson(consoleMessage), UserSessionUtils.getUserId(), NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()), DeviceUtils.getClientIp(), App.getZlAnswerAppInfo());
                }
                return true;
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // Requests for a new window get a separate WebView that is never added to the
                // layout. Its client sends every URL to an ACTION_VIEW intent, so new windows open
                // in other apps rather than inside this activity.
                WebView newWebView = new WebView(view.getContext());
                newWebView.getSettings().setSavePassword(false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // These three JavaScript interface names are removed from the new view on API
                    // 11 and later.
                    newWebView.removeJavascriptInterface("searchBoxJavaBridge_");
                    newWebView.removeJavascriptInterface("accessibility");
                    newWebView.removeJavascriptInterface("accessibilityTraversal");
                }
                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Intent schemeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        view.getContext().startActivity(schemeIntent);
                        return true;
                    }
                });
                // Handing the view over through WebViewTransport and sending resultMsg completes
                // window creation; returning true tells the WebView a window was supplied.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (view instanceof ProgressWebView) {
                    ((ProgressWebView) view).updateProgress(view, newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Titles of pages loaded from a data: URL, such as the one from loadBlankPage, are
                // not put into the top bar.
                if (zlTopBar != null && title != null && !title.startsWith("data:text/html")) {
                    zlTopBar.setCenterTitle(title);
                }
            }
        });

        // Client that loads pages and turns the page's scheme requests into native actions; each
        // override calls super first and then adds this activity's behaviour.
        UrlSchemeClient urlSchemeWebClient = new UrlSchemeClient() {

            @Override
            public void onPayRequested(ParamsHolder params) {
                super.onPayRequested(params);
                // total picks the payment channel: 1 Alipay, 2 WeChat, 3 QQ wallet, 4
                // handleUnknownPay. Other values are ignored.
                if (params.total == 1) {
                    //支付宝
                    startAlipayPay(params);
                } else if (params.total == 2) {
                    //微信
                    payWithWechat(params);
                } else if (params.total == 3) {
                    //QQ
                    payWithQQ(params);
                } else if (params.total == 4) {
                    handleUnknownPay(params);
                }
            }

            @Override
            public void onRewardRequested(HashMap<String, String> params) {
                // The presenter reports back through rewardSuccess or rewardError, which call page
                // JavaScript.
                presenter.reward(params.get("bookid"), params.get("amount"), params.get("number"),params.get("giftid"));
            }

            @Override
            public void onFlowerRequested(HashMap<String, String> params) {
                // The outcome comes back through sendFlowersSuccess or sendFlowersError.
                presenter.sendFlowers(params.get("bookid"), params.get("amount"));
            }

            @Override
            public void onVisitRecharge() {
                super.onVisitRecharge();
                // The recharge warning is checked only when the activity was opened with the
                // profile value of the "from" extra.
                if (fromPage == from_profile){
                    checkFirstRechargeWarning("");
                }
            }

            @Override
            public void onVisitSign() {
                super.onVisitSign();
                checkFirstSignWarning("");
            }

            @Override
            public void onVisitTask() {
                super.onVisitTask();
                checkFirstTaskWarning("");
            }

            // Replaces a failed page with a plain white document, so the native error view sits on
            // an empty background rather than the WebView's own error page.
            public void loadBlankPage() {
                webview.loadData("<html>\n" +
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
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Each finished load, including the blank page, stops the pull-to-refresh spinner
                // and fades out the loading indicator.
                hideRefreshing();

                // Turns image loading back on after the first page on devices where initWebView
                // disabled it.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                hideLoadingView();
            }

            /**
             * 失败错误的结果
             *
             * @param view        WebView
             * @param errorCode   错误码
             * @param description 错误描述
             * @param failingUrl  最终失败的 URL
             */
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On API 23 and later the request-based overload below handles errors with a
                // main-frame check, so returning here keeps a failure from being handled twice.
                if (Build.VERSION.SDK_INT >= 23) {
                    return;
                }

                showErrorView();
                loadBlankPage();


            }

            @Override
            public void onAddToShelfRequested(String bookId) {
                super.onAddToShelfRequested(bookId);
                // The book's details are fetched first; loadBookInfoSuccess then writes the shelf
                // row and answers the page.
                ToastUtils.getInstance().showToastText(context, "正在收藏", 0);
                presenter.loadBookInfo(bookId);

            }

            @Override
            public void onPostCommentRequested(HashMap<String, String> params) {
                super.onPostCommentRequested(params);

            }

            @Override
            public void onFreeTrialRequested(String bookId) {
                super.onFreeTrialRequested(bookId);
                // The dialog closes in getBookInfoForFreeReadSuccess or Error, or after the
                // chapter list download.
                showLoadingDialog("正在加载书籍...", true);
                presenter.getBookInfoForFreeRead(bookId);
            }


            @Override
            public void onOpenCategory() {
                super.onOpenCategory();
                // The event is posted before MainActivity starts. CLEAR_TOP brings an existing
                // MainActivity to the front and closes activities above it, this one included.
                PositionHolder position = new PositionHolder();
                position.position = 2;
                EventBus.getInstance().postDefault(position);
                Intent intent = new Intent(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // The API 21 overload forwards just the URL string, so both entry points share one
                // cache path.
                return shouldInterceptRequest(view, request.getUrl().toString());
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Serves allowed resources from an offline cache when it is enabled. The file name
                // is the lowercase MD5 hex of the URL under offlineDir. Returning null lets the
                // WebView fetch from the network.
                if (!DeviceUtils.isOfflineCacheDisabled() && WebUrlHelper.isAllowedWebResource(url)) {
                    String cacheFileName = Md5Utils.getInstance().md5String(url).toLowerCase();
                    File cacheFile = new File(StoragePaths.offlineDir + cacheFileName);

                    if (cacheFile.exists()) {
                        try {
                            if (!DeviceUtils.isOfflineCacheMd5Disabled()) {
                                try {
                                    // The first 10 hex digits of the cached file's MD5 must appear
                                    // in the URL. For example, a URL ending in app.3f9a1c2b7d.js
                                    // matches a file whose MD5 starts with 3f9a1c2b7d. On a
                                    // mismatch the event is logged, the file deleted and
                                    // re-downloaded, and this request goes to the network.
                                    String md5StringLocal = Md5Utils.md5File(cacheFile.getAbsolutePath()).substring(0, 10);
                                    if (!url.contains(md5StringLocal)) {
                                        JSONObject systemProps = new JSONObject();
                                        systemProps.put("url", url);
                                        systemProps.put("localFileMD5", md5StringLocal);
                                        systemProps.put("localFileLength", cacheFile.length());
                                        EventLogger.getInstance().logCustomEvent(App.getZLAnswerDevice(), "error", "app", "offline_pack", "native", "", "", UserSessionUtils.getUserId(), NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()), DeviceUtils.getClientIp(), App.getZlAnswerAppInfo(), systemProps.toString());
                                        cacheFile.delete();
                                        DownloadManager.getInstance().download(url, StoragePaths.offlineCacheDir);
                                        return null;
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            FileInputStream inputStream = new FileInputStream(cacheFile);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                // The stream is returned with empty MIME type and encoding. Below
                                // API 11 it returns null, and a FileNotFoundException also ends in
                                // null, that is, network loading.
                                return new WebResourceResponse("", "", inputStream);
                            }
                            return null;
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A missing file starts a background download for next time, while this
                        // request goes to the network.
                        DownloadManager.getInstance().download(url, StoragePaths.offlineCacheDir);
                    }
                }
                return null;
            }

            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures show the error view; failed subresources leave the page
                // as it is.
                if (request.isForMainFrame()) {
                    showErrorView();
                    loadBlankPage();

                }
            }

        };

        // After this the client is installed and JsListener is exposed to page scripts under the
        // name "Native".
        urlSchemeWebClient.setWebNavigationEnabled(false);
        webview.setWebViewClient(urlSchemeWebClient);
        webview.addJavascriptInterface(new JsListener(), "Native");
    }

    /**
     * Posts the toast to the UI thread, so event subscriptions can call it whatever thread
     * delivers them.
     */
    private void showToastOnUi(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.getInstance().showToastText(context, msg, 0);
            }
        });
    }

    public void showLoadingView() {
        loadingBar.setVisibility(View.VISIBLE);
    }

    /**
     * Returns early if onCreate has not created the bar yet; otherwise the fade runs on the UI
     * thread.
     */
    public void hideLoadingView() {
        if (loadingBar == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (hideAnimator != null)
                    hideAnimator.cancel();
                // Any running fade is cancelled first so two animators cannot fight over alpha.
                // Alpha is 1 minus the fraction over a linear 200 ms, so at 100 ms it is 0.5. At
                // the end alpha is 0 and the bar becomes GONE.
                hideAnimator = ValueAnimator.ofFloat(1f, 0f);
                hideAnimator.setDuration(200);
                hideAnimator.setInterpolator(new LinearInterpolator());
                hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        final float alpha = 1f - animation.getAnimatedFraction();
                        if (alpha == 0f) {
                            loadingBar.setVisibility(View.GONE);
                        }
                        ViewHelper.setAlpha(loadingBar, alpha);
                    }
                });
                hideAnimator.start();
            }
        });
    }

    /**
     * Starts a WeChat payment from server-signed fields in the request extras. The result is not
     * returned here; it arrives later through one of the event subscriptions in rxSubscription.
     */
    private void payWithWechat(ParamsHolder paramsHolder) {
        if(!PackageUtil.checkApkExist(context, "com.tencent.mm")){
            ToastUtils.getInstance().showToastText(context, "亲，你还没有安装微信客户端哦~", 0);
            return;
        }

        // The installed client's supported API level is compared with a fixed minimum; a lower
        // level shows the too-old toast and sends nothing.
        boolean isPaySupported = wxApi.getWXAppSupportAPI() >= 570425345;
        if (!isPaySupported) {
            ToastUtils.getInstance().showToastText(context, "微信版本过低", 0);
            return;
        }
        // Stored before sending, so the later result handler can put them into the result intent
        // or status URL.
        orderId = paramsHolder.extras.get("orderId");
        zlbNum = paramsHolder.extras.get("zlb_num");
        userId = paramsHolder.extras.get("userId");
        final String appId = paramsHolder.extras.get("appid");
        final String partnnerId = paramsHolder.extras.get("partnerid");
        final String prepayId = paramsHolder.extras.get("prepayid");
        final String nonceStr = paramsHolder.extras.get("noncestr");
        final String timestamp = paramsHolder.extras.get("timestamp");
        final String packages = paramsHolder.extras.get("package");
        final String sign = paramsHolder.extras.get("sign");
        String payAmount = paramsHolder.extras.get("money");
        // The money extra rides along in extData, with a null value turned into an empty string.
        payAmount = payAmount == null ? "" : payAmount;

        PayReq request = new PayReq();
        request.appId = appId;
        request.partnerId = partnnerId;
        request.prepayId = prepayId;
        request.nonceStr = nonceStr;
        request.timeStamp = timestamp;
        request.packageValue = packages;
        request.sign = sign;
        request.extData = payAmount;
        // The app id sent by the server is registered immediately before the request is sent.
        wxApi.registerApp(appId);
        wxApi.sendReq(request);
    }

    /**
     * QQ钱包支付
     *
     * @param paramsHolder 用来接收支付参数
     */
    private void payWithQQ(ParamsHolder paramsHolder) {

        final String qqAppId = Constants.QQ.APP_ID;

        //1、 检查QQ客户端的有无
        boolean bSupportQQPay = OpenApiFactory.getInstance(this, qqAppId)
                .isMobileQQInstalled();
        if (!bSupportQQPay) {
            ToastUtils.getInstance().showToastText(context, "亲，你还没有安装QQ客户端哦~", 0);
            return;
        }

        //2、检查QQ中SDK的API版本
        boolean bSupportAPI = OpenApiFactory.getInstance(this,
                qqAppId).isMobileQQSupportApi("pay");
        if (!bSupportAPI) {
            ToastUtils.getInstance().showToastText(context, "QQ版本过低", 0);
            return;
        }

        //3、 组装支付参数
        orderId = paramsHolder.extras.get("orderId");
        zlbNum = paramsHolder.extras.get("zlb_num");
        userId = paramsHolder.extras.get("userId");
        String appId = paramsHolder.extras.get("appId");
        // The callback scheme is "qwallet" followed by the server's appId, so appId "100" gives
        // "qwallet100".
        String callBackScheme = "qwallet" + appId;
        String tokenId = paramsHolder.extras.get("tokenId");
        String bargainorId = paramsHolder.extras.get("bargainorId");
        String nonce = paramsHolder.extras.get("nonce");
        String pubAcc = paramsHolder.extras.get("pubAcc");
        String sig = paramsHolder.extras.get("sig");
        String sigType = paramsHolder.extras.get("sigType");
        String pubAccHint = paramsHolder.extras.get("pubAccHint");
        // The timestamp string is converted to a long by LongParseUtils before it goes into the
        // request.
        long timeStamp = LongParseUtils.parseStringToLong(paramsHolder.extras.get("timeStamp"));
        String serialNumber = paramsHolder.extras.get("serialNumber");

        PayApi payApi = new PayApi();
        payApi.appId = appId;
        payApi.serialNumber = serialNumber;
        payApi.callbackScheme = callBackScheme;
        payApi.tokenId = tokenId;
        payApi.pubAcc = pubAcc;
        payApi.pubAccHint = pubAccHint;
        payApi.nonce = nonce;
        payApi.timeStamp = timeStamp;
        payApi.bargainorId = bargainorId;
        payApi.sig = sig;
        payApi.sigType = sigType;

        // If checkParams fails, nothing is sent and no message is shown, although the order fields
        // were already stored.
        if (payApi.checkParams()) {
            OpenApiFactory.getInstance(this, qqAppId).execApi(payApi);
        }
    }

    /**
     * 启动支付
     */
    private void startAlipayPay(ParamsHolder paramsHolder) {
        // payV2 blocks until the user finishes in the Alipay UI, so it runs on a new thread. The
        // returned map goes to payHandler as an SDK_PAY_FLAG message, and payHandler handles it on
        // the thread that owns the handler.
        final String data = paramsHolder.extras.get("data");
        orderId = paramsHolder.extras.get("orderId");
        zlbNum = paramsHolder.extras.get("zlb_num") ;
        userId = paramsHolder.extras.get("userId");
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(RechargeWebPageActivity.this);
                Map<String, String> result = alipay.payV2(data, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void handleUnknownPay(ParamsHolder paramsHolder) {
    }

    /**
     * 下载目录
     */
    public void downChapterListSuccess(String showDialog) {
        // The string argument is passed on as the book id to openReadPage after the chapter list
        // is stored.
        pdDismisLoadingDialog();
        openReadPage(showDialog);
    }

    public void downChapterListError(String err) {
        pdDismisLoadingDialog();
    }

    /***********************
     * *试读接口
     * *******************/
    public void getBookInfoForFreeReadSuccess(Book book) {
        // The book is saved locally first. Books from one publisher need their chapter list
        // downloaded before the reader opens; the others open at once.
        pdDismisLoadingDialog();
        Book.save(book);
        if ("移动和阅读".equals(book.getPublisher())) {
            showLoadingDialog("正在加载目录...", true);
            presenter.downloadChapterList(book.getBookId());
        } else {
            openReadPage(book.getBookId());
        }
    }

    public void getBookInfoForFreeReadError() {
        pdDismisLoadingDialog();
        showToast("获取书籍新信息失败");
    }

    /***********************
     * *收藏接口
     * *******************/
    public void cloudAddSuccess(Book book) {
        // After the cloud add succeeds, the current user's shelf row for this book gets sync
        // status 1.
        BookShelf2.updateSyncStatus(book.getBookId(), 1, UserSessionUtils.getUserId());
    }

    public void cloudAddError() {

    }

    /***********************
     * *加载书籍信息
     * *******************/
    public void loadBookInfoSuccess(Book book) {

        // Saves the book and inserts a shelf row only when this user has none yet, so adding again
        // creates no duplicate. Creation and update times are in seconds.
        Book.save(book);

        //该userid下是否有这本书
        List<BookShelf2> shelf2List = BookShelf2.findByBookAndUser(book.getBookId(), UserSessionUtils.getUserId());
        if (shelf2List.isEmpty()) {
            //更新本地书架
            BookShelf2 bookShelf2 = BookShelf2.create(
                    LongParseUtils.parseStringToLong(UserSessionUtils.getUserId()),
                    book.getBookId(),
                    0L,
                    System.currentTimeMillis() / 1000,
                    System.currentTimeMillis() / 1000,
                    2L);
            BookShelf2.insert(bookShelf2);
        }
        // The id is wrapped in brackets so that queryBookStatusFromDB can be reused. For example
        // "7" becomes "[7]" and then a one-element array, which is inserted as a JavaScript
        // literal into the onGetBookStatus call.
        String bookStatus = "["+ book.getBookId() +"]";
        bookStatus = queryBookStatusFromDB(bookStatus);
        webview.loadUrl("javascript:window.web.onGetBookStatus("+bookStatus+")");
        ToastUtils.getInstance().showToastText(context, "收藏成功", 0);

        // After the page is told, a shelf event is posted, and the cloud add and cover download
        // are started.
        BookShelfAddEvent i = new BookShelfAddEvent();
        book.getBookId();
        EventBus.getInstance().postDefault(i);
        presenter.addToCloud(book);
        presenter.downloadCover(book);

    }

    public void loadBookInfoError() {
        ToastUtils.getInstance().showToastText(context, "链接错误", 0);
    }

    /**
     * 加载数据
     */
    public void loadWebData(HashMap<String, String> urlParams) {
        // Shows the loading bar, rebuilds url from its current value through buildWebUrl and loads
        // it; the field keeps the built URL for the next load.
        showLoadingView();

        url = buildWebUrl(url);
        LogUtils.getInstance().log("passUrl----" + url);
        webview.loadUrl(url);
    }

    public void commentSuccess() {
        // The keyboard is hidden and the page reloaded so the new comment shows.
        DeviceUtils.hideSoftInput(this);
        refreshPageStatus();
    }

    public void commentError(String message) {
        showToast(message);
    }

    public void rewardSuccess(BaseResponse<RewardFlowerSuccessResponse> response) {
        if (!TextUtils.isEmpty(response.getMessage()))
            ToastUtils.getInstance().showShortToast(response.getMessage());
        // The num value is inserted unquoted into the JavaScript call, so "120" runs
        // refreshAccount(120); it must be a valid JavaScript literal.
        if (!TextUtils.isEmpty(response.getData().getNum())) {
            webview.loadUrl("javascript:window.web.refreshAccount(" + response.getData().getNum() + ")");
        }
    }

    public void rewardError() {
        // Tells the page that the reward failed so it can update its own state.
        webview.loadUrl("javascript:window.web.sendRewardFail()");
    }

    public void sendFlowersSuccess(BaseResponse<RewardFlowerSuccessResponse> response) {
        if (!TextUtils.isEmpty(response.getMessage()))
            ToastUtils.getInstance().showShortToast(response.getMessage());
        if (!TextUtils.isEmpty(response.getData().getNum())) {
            // Same unquoted insertion as rewardSuccess, calling refreshFlower.
            webview.loadUrl("javascript:window.web.refreshFlower(" + response.getData().getNum() + ")");
        }
    }

    public void sendFlowersError() {
        webview.loadUrl("javascript:window.web.sendFlowerFail()");
    }

    /**
     * 支付回调,刷新状态
     */
     @Override
     public void rxSubscription() {
         // Subscribes to three payment result events and to RefreshPageEvent, adding each
         // subscription to subscriptionList. The three payment handlers branch in the same order
         // as payHandler: order, then giftId, then guard, then ad, then a status page reload.
         // Their pay_way values are 1, 8 and 3.
         super.rxSubscription();
         Subscription errorInfoSubscription = EventBus.getInstance().observe(1, ErrorInfo.class)
                 .subscribe(new Action1<ErrorInfo>() {
                     @Override
                     public void call(ErrorInfo errorInfo) {
                         //单独处理order
                         if ("order".equals(payType)) {
                             if (errorInfo.code != 0) {
                                 showToast("充值失败");
                                 return;
                             }
                             Intent intent = new Intent();
                             intent.putExtra(CHAPTER_INDEXES, getIntent().getStringExtra(CHAPTER_INDEXES));
                             intent.putExtra(AUTOBUY, getIntent().getStringExtra(AUTOBUY));
                             intent.putExtra(USER_TAG, getIntent().getStringExtra(USER_TAG));
                             intent.putExtra(ACT_PARAM, "order");
                             intent.putExtra("orderId", orderId);
                             intent.putExtra("userId", userId);
                             intent.putExtra("amount", getIntent().getStringExtra("amount"));
                             intent.putExtra("zlb_num", zlbNum);
                             intent.putExtra("payResult", errorInfo.code != 0 ? 0 : 1);
                             setResult(RESULT_OK, intent);
                             finish();
                         } else {
                             if (!TextUtils.isEmpty(giftId)) {
                                 Intent intent = new Intent();
                                 intent.putExtra("giftid", getIntent().getStringExtra("giftid"));
                                 intent.putExtra("amount", getIntent().getStringExtra("amount"));
                                 intent.putExtra("number", getIntent().getStringExtra("number"));
                                 intent.putExtra("bookid", getIntent().getStringExtra("bookid"));
                                 setResult(RESULT_OK, intent);
                                 finish();
                             } else if ("guard".equals(actType)) {
                                 Intent intent = new Intent();
                                 intent.putExtra("act", "guard");
                                 intent.putExtra("bookid", getIntent().getStringExtra("bookid"));
                                 intent.putExtra("payResult", errorInfo.code != 0 ? 0 : 1);
                                 setResult(RESULT_OK, intent);
                                 finish();
                             } else if ("ad".equals(actType)) {
                                 Intent intent = new Intent();
                                 intent.putExtra("act", "ad");
                                 intent.putExtra("bookid", getIntent().getStringExtra("bookid"));
                                 intent.putExtra("payResult", errorInfo.code != 0 ? 0 : 1);
                                 setResult(RESULT_OK, intent);
                                 finish();
                             } else {
                                 if (errorInfo.code == 0) {
                                     showToastOnUi("充值成功");
                                     if (!TextUtils.isEmpty(payType) && "sign".equals(payType)) {
                                         url = NetworkUtils.UrlConstants.signUrl;
                                     } else if (!TextUtils.isEmpty(payType) && "prime".equals(payType)) {
                                         url = NetworkUtils.UrlConstants.primeUrl;
                                     } else {
                                         url = NetworkUtils.UrlConstants.rechargeUrl;
                                     }
                                     // The money value is errorInfo.message as received, and
                                     // pay_way is 1.
                                     url = url + "status=1&money=" + errorInfo.message + "&pay_way=1&orderId="+orderId+"&userId="+userId+"&zlb_num="+zlbNum;
                                     loadWebData(WebStoreNavigator.getInstance().buildCommonParams());
                                     EventBus.getInstance().postDefault(new RechargeSuccessEvent());
                                 } else {
                                     showToastOnUi("充值失败");
                                 }
                             }
                         }

                     }
                 });
         subscriptionList.add(errorInfoSubscription);
         Subscription alipayReslutSubscription = EventBus.getInstance().observe(1, Section.class)
                 .subscribe(new Action1<Section>() {
                     @Override
                     public void call(Section response) {
                         //单独处理order
                         if ("order".equals(payType)) {
                             // For Section, index 0 means success; the branching matches the
                             // ErrorInfo handler.
                             if (response.index != 0) {
                                 showToast("充值失败");
                                 return;
                             }
                             Intent intent = new Intent();
                             intent.putExtra(CHAPTER_INDEXES, getIntent().getStringExtra(CHAPTER_INDEXES));
                             intent.putExtra(AUTOBUY, getIntent().getStringExtra(AUTOBUY));
                             intent.putExtra(USER_TAG, getIntent().getStringExtra(USER_TAG));
                             intent.putExtra(ACT_PARAM, "order");
                             intent.putExtra("orderId", orderId);
                             intent.putExtra("userId", userId);
                             intent.putExtra("amount", getIntent().getStringExtra("amount"));
                             intent.putExtra("zlb_num", zlbNum);
                             intent.putExtra("payResult", response.index != 0 ? 0 : 1);
                             setResult(RESULT_OK, intent);
                             finish();
                         } else {
                             //不是order情况下
                             if (!TextUtils.isEmpty(giftId)) {
                                 Intent intent = new Intent();
                                 intent.putExtra("giftid", getIntent().getStringExtra("giftid"));
                                 intent.putExtra("amount", getIntent().getStringExtra("amount"));
                                 intent.putExtra("number", getIntent().getStringExtra("number"));
                                 intent.putExtra("bookid", getIntent().getStringExtra("bookid"));
                                 setResult(RESULT_OK, intent);
                                 finish();
                             } else if ("guard".equals(actType)) {
                                 Intent intent = new Intent();
                                 intent.putExtra("act", "guard");
                                 intent.putExtra("bookid", getIntent().getStringExtra("bookid"));
                                 intent.putExtra("payResult", response.index != 0 ? 0 : 1);
                                 setResult(RESULT_OK, intent);
                                 finish();
                             } else if ("ad".equals(actType)) {
                                 Intent intent = new Intent();
                                 intent.putExtra("act", "ad");
                                 intent.putExtra("bookid", getIntent().getStringExtra("bookid"));
                                 intent.putExtra("payResult", response.index != 0 ? 0 : 1);
                                 setResult(RESULT_OK, intent);
                                 finish();
                             } else {
                                 if (response.index == 0) {
                                     showToastOnUi("充值成功");
                                     if (!TextUtils.isEmpty(payType) && "sign".equals(payType)) {
                                         url = NetworkUtils.UrlConstants.signUrl;
                                     } else if (!TextUtils.isEmpty(payType) && "prime".equals(payType)) {
                                         url = NetworkUtils.UrlConstants.primeUrl;
                                     } else {
                                         url = NetworkUtils.UrlConstants.rechargeUrl;
                                     }
                                     // The money value comes from the event's title, and pay_way
                                     // is 8.
                                     url = url + "status=1&money=" + response.title + "&pay_way=8&orderId="+orderId+"&userId="+userId+"&zlb_num="+zlbNum;
                                     loadWebData(WebStoreNavigator.getInstance().buildCommonParams());
                                     EventBus.getInstance().postDefault(new RechargeSuccessEvent());
                                 } else {
                                     showToastOnUi("充值失败");
                                 }
                             }
                         }


                     }
                 });
         subscriptionList.add(alipayReslutSubscription);

         Subscription qqReslutSubscription = EventBus.getInstance().observe(1, Count.class)
                 .subscribe(new Action1<Count>() {
                     @Override
                     public void call(Count response) {
                         // For Count, count 0 means success; the same order, gift, guard and ad
                         // branches apply.
                         if ("order".equals(payType)) {
                             if (response.count != 0) {
                                 showToast("充值失败");
                                 return;
                             }
                             Intent intent = new Intent();
                             intent.putExtra(CHAPTER_INDEXES, getIntent().getStringExtra(CHAPTER_INDEXES));
                             intent.putExtra(AUTOBUY, getIntent().getStringExtra(AUTOBUY));
                             intent.putExtra(USER_TAG, getIntent().getStringExtra(USER_TAG));
                             intent.putExtra(ACT_PARAM, "order");
                             intent.putExtra("orderId", orderId);
                             intent.putExtra("userId", userId);
                             intent.putExtra("amount", getIntent().getStringExtra("amount"));
                             intent.putExtra("zlb_num", zlbNum);
                             intent.putExtra("payResult", response.count != 0 ? 0 : 1);
                             setResult(RESULT_OK, intent);
                             finish();
                         } else {
                             //不是order情况下
                             if (!TextUtils.isEmpty(giftId)) {
                                 Intent intent = new Intent();
                                 intent.putExtra("giftid", getIntent().getStringExtra("giftid"));
                                 intent.putExtra("amount", getIntent().getStringExtra("amount"));
                                 intent.putExtra("number", getIntent().getStringExtra("number"));
                                 intent.putExtra("bookid", getIntent().getStringExtra("bookid"));
                                 setResult(RESULT_OK, intent);
                                 finish();
                             } else if ("guard".equals(actType)) {
                                 Intent intent = new Intent();
                                 intent.putExtra("act", "guard");
                                 intent.putExtra("bookid", getIntent().getStringExtra("bookid"));
                                 intent.putExtra("payResult", response.count != 0 ? 0 : 1);
                                 setResult(RESULT_OK, intent);
                                 finish();
                             } else if ("ad".equals(actType)) {
                                 Intent intent = new Intent();
                                 intent.putExtra("act", "ad");
                                 intent.putExtra("bookid", getIntent().getStringExtra("bookid"));
                                 intent.putExtra("payResult", response.count != 0 ? 0 : 1);
                                 setResult(RESULT_OK, intent);
                                 finish();
                             } else {
                                 // On the reload path, count -3 shows a cancel toast, -1 a
                                 // querying toast, and any other nonzero value a failure toast.
                                 if (response.count == 0) {
                                     int payAmountCLE = 0;
                                     if (!"".equals(amountText)) {
                                         try {
                                             // amountText is scaled by 100 with truncation, for
                                             // example "2.5" to 250; an empty or non-numeric text
                                             // gives 0.
                                             payAmountCLE = (int) (Double.parseDouble(amountText) * 100);
                                         } catch (NumberFormatException err) {
                                             payAmountCLE = 0;
                                         }
                                     }
                                     showToastOnUi("充值成功");
                                     if (!TextUtils.isEmpty(payType) && "sign".equals(payType)) {
                                         url = NetworkUtils.UrlConstants.signUrl;
                                     } else if (!TextUtils.isEmpty(payType) && "prime".equals(payType)) {
                                         url = NetworkUtils.UrlConstants.primeUrl;
                                     } else {
                                         url = NetworkUtils.UrlConstants.rechargeUrl;
                                     }
                                     // This status URL also carries payMethod=1, and pay_way is 3.
                                     url = url + "payMethod=1&status=1&money=" + payAmountCLE + "&pay_way=3&orderId="+orderId+"&userId="+userId+"&zlb_num="+zlbNum;
                                     loadWebData(WebStoreNavigator.getInstance().buildCommonParams());
                                     EventBus.getInstance().postDefault(new RechargeSuccessEvent());
                                 } else if (response.count == -3) {
                                     showToastOnUi("取消支付");
                                 } else if (response.count == -1) {
                                     showToastOnUi("正在查询支付结果...");
                                 } else {
                                     showToastOnUi("充值失败");
                                 }
                             }
                         }
                     }
                 });
         subscriptionList.add(qqReslutSubscription);

         Subscription refreshPageSubscription = EventBus.getInstance().observe(1, RefreshPageEvent.class)
                 .subscribe(new Action1<RefreshPageEvent>() {
                     @Override
                     public void call(RefreshPageEvent response) {
                         // Any RefreshPageEvent reloads the page through refreshPageStatus.
                         refreshPageStatus();
                     }
                 });
         subscriptionList.add(refreshPageSubscription);
    }

    /**
     * queryParams must be non-null and hold "from" as a decimal integer; otherwise
     * Integer.parseInt throws NumberFormatException. Optional keys with null values become empty
     * strings. PARAM_KEY, PARAM_VALUE and bookid are passed through unchanged and may be null.
     */
    public static Intent newIntent(Context context, String url, HashMap<String,String> queryParams) {
        Intent starter = new Intent(context, RechargeWebPageActivity.class);
        starter.putExtra(URL_EXTRA, url);
        starter.putExtra("PARAM_KEY", queryParams.get("PARAM_KEY"));
        starter.putExtra("PARAM_VALUE", queryParams.get("PARAM_VALUE"));
        starter.putExtra("bookid", queryParams.get("bookid"));
        starter.putExtra("from", Integer.parseInt(queryParams.get("from")));
        starter.putExtra("chapterindexes",queryParams.get("chapterindexes") == null ? "":  queryParams.get("chapterindexes"));
        starter.putExtra("autobuy", queryParams.get("autobuy") == null ? "" : queryParams.get("autobuy"));
        starter.putExtra("userTag", queryParams.get("userTag") == null ? "" : queryParams.get("userTag"));
        starter.putExtra("ext", queryParams.get("ext") == null ? "" : queryParams.get("ext"));
        starter.putExtra("amount", queryParams.get("amount") == null ? "" : queryParams.get("amount"));
        starter.putExtra("cashAmount", queryParams.get("cashAmount") == null ? "" : queryParams.get("cashAmount"));
        starter.putExtra("number", queryParams.get("number") == null ? "" : queryParams.get("number"));
        starter.putExtra("giftid", queryParams.get("giftid") == null ? "" : queryParams.get("giftid"));
        starter.putExtra(ACT_PARAM, queryParams.get(ACT_PARAM) == null ? "" : queryParams.get(ACT_PARAM));
        return starter;
    }

    /**
     * True only when a current user exists and its deviceOnly value is 1.
     */
    public boolean isDeviceOnly() {
        User user = UserSessionUtils.getCurrentUser();
        if (user != null && user.getDeviceOnly() == 1) {
            return true;
        }
        return false;
    }

    /**
     * True if either the sign alert or the recharge alert flag has been stored as true; both
     * default to false.
     */
    public boolean isShowed(){
       return PrefsUtils.getBoolean2(App.getInstance().getApplicationContext(), "isSignAlert", false)
               || PrefsUtils.getBoolean2(App.getInstance().getApplicationContext(), "isRechargeAlert", false);
    }

    public void initWifiApi() {
    }

    /**
     * Bridge object exposed to page scripts as "Native". The WebView calls its methods on a
     * background thread, not the main thread, so any view work inside is posted.
     */
    public final class JsListener{

        @JavascriptInterface
        public void trace(final String suffix, final String action, final String bookId) {
            // Forwards a page action with its book id to the event logger, tagged with the source
            // "web".
            EventLogger.getInstance().logUserAction(App.getZLAnswerDevice(), suffix, action,
                    "", "", bookId, "web", UserSessionUtils.getUserId(), NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()), DeviceUtils.getClientIp(), App.getZlAnswerAppInfo());
        }

        @JavascriptInterface
        public void domready() {
        }

        @JavascriptInterface
        public String queryClientInfo() {
            // Returns the user agent string to the page and, as a side effect, stops the
            // pull-to-refresh spinner through a posted call.
            hideRefreshing();

            return WebStoreNavigator.getInstance().getUserAgent();
        }

        @JavascriptInterface
        public void jsReady() {
            // Written on the bridge thread and read by onClick on the main thread.
            jsReady = true;
        }

        @JavascriptInterface
        public void log(final String subject, final String eventType, final String verb, final String bookId) {
            EventLogger.getInstance().logUserEvent(eventType, "web",
                    subject, verb, UserSessionUtils.getUserId(), NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()),
                    DeviceUtils.getClientIp(), bookId, App.getZlAnswerAppInfo(),
                    App.getZLAnswerDevice());

            // View events also record a page open, with the previous page code placed in
            // pageInfoExtMap.
            if ("view".equals(eventType)) {
                pageInfoExtMap.put("ext", "");
                pageInfoExtMap.put("prepagecode", AnswerTracker.sLastPage);
                AnswerTracker.trackPageOpen(subject, pageInfoExtMap);
            }
        }

        @JavascriptInterface
        public String queryBookStatus(final String bookIds) {
            // A synchronous database lookup; the JSON array string goes straight back to the
            // calling script.
            return queryBookStatusFromDB(bookIds);
        }

        @JavascriptInterface
        public void setBackRefresh() {
            // Makes every later onResume reload the page.
            refreshOnResume = true;
        }

        @JavascriptInterface
        public void finish() {
            // Closing is posted to the UI thread because bridge calls arrive on a background
            // thread. Inside JsListener an unqualified finish() refers to this method.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    scrollToFinishActivity();
                }
            });
        }
    }

    /**
     * Posts to the refresh view, so both the UI thread and the bridge thread can call it.
     */
    private void hideRefreshing() {
        refresh.post(new Runnable() {
            @Override
            public void run() {
                refresh.setRefreshing(false);
            }
        });
    }

    @Override
    public void confirmDialogPositiveEvent(String tag) {
        // A null tag is ignored. Tags containing the reward or flower confirm markers are consumed
        // here and not passed on; every other tag, including the auto-account warning tag, goes to
        // the base class.
        if (tag == null){
            return;
        }else if (tag.contains("user_tag_rewardconfirm_find")) {
            String[] tags = tag.split(",");
            if (tags.length < 3) return;
        } else if (tag.contains("user_tag_sendflowers_find")) {

        } else {
            super.confirmDialogPositiveEvent(tag);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 8989 reloads the page; other results, including the
        // reader's 1001, change nothing.
        if (resultCode == RESULT_OK && requestCode == 8989) {
            refreshPageStatus();
        }
    }

    @Override
    public String getPageName() {
        // Fixed page name returned to the base class.
        return "充值中心";
    }

    @Override
    public String getWkAnswerPageCode() {
        // Fixed page code returned to the base class.
        return "zlr37";
    }
}
