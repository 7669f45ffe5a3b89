/*
 * Shows a web page inside a dialog and turns links in that page that use the app's custom scheme
 * into native actions such as recharge, subscription, free trial, guard and toasts. newInstance
 * writes the layout, URL, tag and theme into the arguments, onCreate reads them back, and
 * onCreateView inflates the layout, configures the WebView through setupWebView and loads the URL
 * with the common parameters added. The host activity, when it implements OrderCallback, or a
 * listener given to setCallback, receives dismiss and cancel events and order, guard and
 * free-trial requests. The page can name JavaScript callbacks through a webcallback parameter,
 * which the fragment stores and later calls from notifyOrderResult and notifyBookStatus. The
 * JsBridge, exposed to page script as "Native", lets the page close the dialog, step back, read
 * client info and log events.
 */
package com.dorrezo.reader.ui.dialogFragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrezo.reader.R;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.router.UrlActionRouter;
import com.dorrezo.reader.webaction.check.WebUrlHelper;
import com.dorrezo.reader.ui.login.v2.LoginRouter;
import com.dorrezo.reader.ui.readV2.settings.ReadSettings;
import com.dorrezo.reader.ui.webstore.WebStoreNavigator;
import com.dorrezo.reader.utils.ClickThrottle;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.LogUtils;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.SharedGson;
import com.dorrezo.reader.utils.ToastUtils;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.widget.ProgressWebView;

import app.analytics.EventLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * web类弹窗
 */

public class WebViewFragment extends DialogFragment{
    /**
     * The layout inflated in onCreateView. It must contain layout_web_error (with tv_offline_hint
     * and btn_reload) and pwv_user_order, because those views are used without null checks;
     * const_back, iv_close_img and tv_tittle are looked up but allowed to be absent.
     */
    private int layoutResId;
    private String url;
    /**
     * Taken from the context in onAttach when it implements OrderCallback, or set through
     * setCallback, and cleared in onDetach, so every use checks it for null first.
     */
    OrderCallback callback;
    /**
     * Name of a page function to call with the order result. It is rewritten on each recharge
     * request, to the webcallback parameter or to empty, and notifyOrderResult calls nothing while
     * it is empty.
     */
    public String orderCallbackName;
    /**
     * Name of a page function to call with the book status. It is set by handleSubscribe, and when
     * it is empty notifyBookStatus closes the dialog instead of calling the page.
     */
    public String statusCallbackName;
    /**
     * Passed back with dismiss, cancel and order events and copied into recharge parameters;
     * onStart checks it for "book_order" to switch to the bottom-sheet window layout.
     */
    private String userTag;
    /**
     * Read from the "textview_ids" and "textview_strings" argument keys, which newInstance never
     * writes, so both stay null unless the caller adds them to the Bundle itself.
     */
    private int[] textViewIds;
    private String[] textViewStrings; // 第i个字符串是textViewIds[i]对应View的文本
    /**
     * A positive value applies STYLE_NO_TITLE with this theme in onCreate; 0, which getInt returns
     * when the key is missing, keeps the default dialog style.
     */
    private int themeId;
    /**
     * Held from onAttach to onDetach and used to launch recharge and gift screens; dismissSafely
     * refuses to dismiss while it is null or finishing.
     */
    private Activity activity;

    TextView titleView;
    ProgressWebView webView;
    /**
     * Steps back through web history first, so the dialog closes only when the page has no history
     * left.
     */
    void onBackClick(View view) {
        // 返回键
        if(webView != null && webView.canGoBack()) webView.goBack();
        else dismissSafely();

    }

    void onCloseClick(View view) {
        // 关闭图标
        if(ClickThrottle.isFastClick() || !isVisible()) return;
        dismissSafely();

    }

    View errorView;

    /**
     * Goes through loadPage rather than loading the URL straight away, so the network is checked
     * again and the error view stays up while offline.
     */
    void onReloadClick(View view) {
        // 重新加载
        loadPage();

    }

    /**
     * Key listener installed in onStart for book_order dialogs. Only the ACTION_DOWN of BACK is
     * considered. Returning true consumes the key after stepping back in the WebView; returning
     * false when there is no history lets the cancelable dialog handle the key and cancel itself.
     */
    private boolean onKeyBack(DialogInterface dialog, int keyCode, KeyEvent event) {

        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return goBackInWebView();
        } else {
            return false;
        }

    }


    /**
     * Values go into the argument Bundle so they survive fragment recreation; the keys must match
     * those read in onCreate.
     */
    public static WebViewFragment newInstance(int layoutId, String url, String userTag, int styleId)
    {
        WebViewFragment webViewFragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("rootResId", layoutId);
        bundle.putString("url",url);
        bundle.putString("usertag",userTag);
        bundle.putInt("themeid", styleId);
        webViewFragment.setArguments(bundle);
        return webViewFragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity and callback references are taken separately, so a host activity can serve
        // for launching screens without being an OrderCallback.
        if(context instanceof Activity) activity = (Activity)context;
        if(context instanceof WebViewFragment.OrderCallback) {
            callback = (WebViewFragment.OrderCallback)context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
        activity = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The host is notified before super.onDismiss, while the fragment is still attached.
        if(callback != null) {
            callback.dialogFragmentDismissEvent(userTag);
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancel from back or an outside touch also dismisses the dialog, so the callback
        // receives the cancel event followed by the dismiss event.
        if(callback != null) {
            callback.dialogFragmentCancelEvent(userTag);
        }
        super.onCancel(dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null){
            layoutResId= getArguments().getInt("rootResId");
            url=getArguments().getString("url");
            userTag=getArguments().getString("usertag");
            themeId=getArguments().getInt("themeid");
            textViewIds=getArguments().getIntArray("textview_ids");
            textViewStrings= getArguments().getStringArray("textview_strings");
            if(themeId>0){
                setStyle(STYLE_NO_TITLE, themeId);
            }
        }
    }

    /**
     * The inflated root is wrapped in a new FrameLayout and that frame is returned, so in night
     * mode a second child can be drawn over the whole page.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setCancelable(true);
        View rootView = inflater.inflate(layoutResId, container, false);

        //夜间模式下在页面上覆盖一层遮罩
        FrameLayout frameLayout=new FrameLayout(getContext());
        frameLayout.addView(rootView);
        if (ReadSettings.getInstance().isNightMode()){


            // This overlay is added after rootView, so it draws on top of it, and FrameLayout's
            // default layout params make it fill the frame.
            LinearLayout linearLayout=new LinearLayout(getContext());
            linearLayout.setBackgroundColor(getResources().getColor(R.color.color_light_night_shallow));
            frameLayout.addView(linearLayout);

        }



        // Router for custom-scheme paths that shouldOverrideUrlLoading does not handle itself.
        actionHandler = new UrlActionRouter(getContext());
        errorView = rootView.findViewById(R.id.layout_web_error);
        backButton= (ImageButton) rootView.findViewById(R.id.const_back);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    onBackClick(view);
                }
            });
        }

        // The offline hint is hidden here; the error view shows only its reload button.
        View offlineHintView = errorView.findViewById(R.id.tv_offline_hint);
        offlineHintView.setVisibility(View.GONE);
        View reloadView = errorView.findViewById(R.id.btn_reload);
        reloadView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onReloadClick(view);

            }
        });
        if(textViewIds!=null&&textViewIds.length>0)
        {
            // Each id is paired with the string at the same index, so textViewStrings must be at
            // least as long as textViewIds and every id must name a TextView in the layout.
            for (int i =0;i<textViewIds.length;i++){
                TextView tv = (TextView)rootView.findViewById(textViewIds[i]);
                tv.setText(textViewStrings[i]);
            }
        }

        titleView = (TextView)rootView.findViewById(R.id.tv_tittle);
        View closeView = rootView.findViewById(R.id.iv_close_img);
        if (closeView != null) {
            closeView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    onCloseClick(view);
                }
            });
        }
        webView = (ProgressWebView)rootView.findViewById(R.id.pwv_user_order);
        // The WebView is fully configured, including the JavaScript bridge, before the first
        // loadUrl, so the first page can already call Native.
        setupWebView(webView);

        // The same URL building is used by loadPage on reload, so the first load and any reload
        // request the same address.
        String handleredUrl = WebStoreNavigator.getInstance().appendCommonParams(url);
        webView.loadUrl(handleredUrl);
        return frameLayout;
    }

    /**
     * Runs before super.onStart, which shows the dialog, so the width, gravity and key listener
     * are in place on first display. book_order dialogs span the full screen width and sit at the
     * bottom.
     */
    @Override
    public void onStart() {
        if(userTag.contains("book_order")) {
            getDialog().getWindow().getAttributes().width = getResources().getDisplayMetrics().widthPixels;
            getDialog().getWindow().setGravity(Gravity.BOTTOM);
            getDialog().setOnKeyListener(WebViewFragment.this::onKeyBack);
        }
        super.onStart();
    }

    /**
     * Settings come first, then the chrome client, the page client and the bridge.
     */
    private void setupWebView(ProgressWebView webView) {
        configWebSettings(webView);
        setChromeClient(webView);
        bindWebViewClient(webView);
        addJsBridge(webView);
    }

    private void addJsBridge(ProgressWebView webView) {
        JsBridge jsBridge = new JsBridge();
        webView.addJavascriptInterface(jsBridge, "Native");
    }

    private void configWebSettings(ProgressWebView webView) {
        // Before KitKat, images are held back during loading; onPageFinished turns automatic
        // loading back on, so text appears before images.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            webView.getSettings().setLoadsImagesAutomatically(false);
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed content compatibility mode lets an HTTPS page load some HTTP subresources.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setAllowFileAccess(false);

        // Removes interfaces that some platform versions register under these names, so that
        // Native remains the bridge the page script is meant to use.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }
    private void setChromeClient(ProgressWebView webView) {
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

                // Only error-level console messages are reported. The message is serialized with
                // Gson and sent along with the device, user, network type and client IP. Returning
                // true marks every console message as handled.
                if(consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                    // 日志上报，查问题用
                    EventLogger.getInstance().logWebError(App.getZLAnswerDevice(), SharedGson.getInstance().getGson().toJson(consoleMessage), UserSessionUtils.getUserId(), NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()), DeviceUtils.getClientIp(), App.getZlAnswerAppInfo());
                }

                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The progress bar is updated only when the view is a ProgressWebView.
                if(view instanceof ProgressWebView) {
                    ((ProgressWebView)view).updateProgress(view, newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The document title is shown in the header, but a title parameter found in
                // shouldOverrideUrlLoading also sets it, so whichever arrives last wins.
                super.onReceivedTitle(view, title);

                if (titleView != null)
                    titleView.setText(title);
            }
        });
    }

    private void bindWebViewClient(final ProgressWebView webView) {
        webView.setWebViewClient(new WebViewClient() {

            // On M and later this older overload returns early, because the request-based overload
            // below handles errors there and would otherwise show the error view a second time.
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }
                showError();
            }

            @TargetApi(23)
            @Override
            public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(webView,request,error);
                // Only failures of the main document show the error view; a failed image or script
                // leaves the page visible.
                if(request.isForMainFrame()){
                    showError();
                }
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                // This undoes the pre-KitKat deferral set in configWebSettings once the page text
                // has loaded.
                if(!webView.getSettings().getLoadsImagesAutomatically()) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }
                //如果webview后退到首页就把回退按钮去掉
               if(webView.canGoBack()){
                   // The back button is shown only while history exists. INVISIBLE keeps its
                   // space, so the header does not shift.
                   backButton.setVisibility(View.VISIBLE);
               }else {
                   backButton.setVisibility(View.INVISIBLE);
               }
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // The default implementation cancels the load; the view is then replaced by an
                // empty HTML document rather than a partially loaded page.
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            }

            // Every clicked URL has its query parsed first, and a title parameter replaces the
            // header text even for ordinary links. Custom-scheme URLs lose their scheme prefix and
            // are split at the first '?'. For example, "<scheme>://app/toast?msg=Hi" gives the
            // path "app/toast", and map.get("msg") is then shown as a toast. Returning true keeps
            // the WebView from loading the URL.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                HashMap<String, String> map = WebStoreNavigator.getInstance().parseQueryParams(url);
                String title = map.get("title");
                // 拦截标题
                if(titleView != null && title != null) {
                    titleView.setText(title);
                }
                LogUtils.getInstance().log("srcUrl---" + url);
                if(url.startsWith("dorrezo:")) {
                    String path = url.replaceAll("dorrezo://", "");
                    // The '?' is escaped because split takes a regex. A path of just "?" yields a
                    // zero-length array, since trailing empty strings are dropped, and the method
                    // then returns false.
                    String[] urlItem = path.split("\\?");
                    if(urlItem.length == 0) {
                        super.shouldOverrideUrlLoading(webView, path);
                    } else {
                        // Free-trial, toast and unknown paths break and return true. openview and
                        // guard return their handler's result, so false lets the WebView try the
                        // URL itself.
                        switch(urlItem[0]) {
                            case "app/freetrail":
                                handleFreeTrial(map);
                                break;
                            case "app/subscribe":
                                LogUtils.getInstance().log("subScribe");
                                // The part after '?' is passed as the second argument, or an empty
                                // string when there is none.
                                handleSubscribe(map,urlItem.length > 1 ? urlItem[1] : "");
                                return true;
                            case "app/openview":
                                return handleOpenView(webView.getContext(), map);
                            case "app/guard":
                                return handleGuard(webView.getContext(), map);
                            case "app/toast":
                                ToastUtils.getInstance().showToastText(getContext(), map.get("msg"), Toast.LENGTH_SHORT);
                                break;
                            // Any other path goes to UrlActionRouter with the full original URL,
                            // scheme included.
                            default:
                                // 余下跳转下个页面
                                actionHandler.handleUrl(getContext(), url);
                                break;
                        }
                        return true;
                    }

                } else {
                    // Ordinary http(s) links fall through to return false, so the WebView loads
                    // them itself.
                    super.shouldOverrideUrlLoading(webView, url);
                }
                return false;
            }
        });
    }

    /**
     * Only version "1.0.0" is accepted; the book id is then handed to the host even if it is
     * missing. An unsupported version returns false, leaving the URL to the WebView.
     */
    private boolean handleGuard(Context context, HashMap<String, String> urlParams) {
        String version = urlParams.get("version");
        if(isVersionSupported(version)) {
            if(callback != null) {
                callback.addGuardBook(urlParams.get("bookid"));
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true when the link is consumed. Returns false for an unsupported version, or for a
     * recharge that cannot start because the user is not logged in, is on a device-only account,
     * or the activity is gone.
     */
    private boolean handleOpenView(Context context, HashMap<String, String> urlParams) {
        String version = urlParams.get("version");
        if(isVersionSupported(version)) {
            String view = urlParams.get("view");
            if(view == null) {
                return true;
            }
            if(view.equals("recharge")) {
                if(getActivity() != null && !getActivity().isFinishing()) {
                    // Recharge needs a logged-in user whose account is not device-only
                    // (getDeviceOnly() != 1); otherwise the login screen is opened with request
                    // code 8989.
                    if(UserSessionUtils.isLoggedIn(getActivity()) && UserSessionUtils.getCurrentUser().getDeviceOnly() != 1){
                        String rechargeUrl = NetworkUtils.UrlConstants.RECHARGE_URL;
                        HashMap<String, String> rechageParams = new HashMap<>();
                        // Missing page values get defaults: chapterindexes, amount and bookid
                        // become an empty string, and autobuy and cashAmount become "0".
                        rechageParams.put("chapterindexes", urlParams.get("chapterindexes") == null ? "" : urlParams.get("chapterindexes"));
                        rechageParams.put("autobuy", urlParams.get("autobuy") == null ? "0" : urlParams.get("autobuy"));
                        rechageParams.put("userTag", userTag == null ? "" : userTag);
                        rechageParams.put("amount", urlParams.get("amount") == null ? "" : urlParams.get("amount"));
                        rechageParams.put("cashAmount", urlParams.get("cashAmount") == null ? "0" : urlParams.get("cashAmount"));
                        rechageParams.put("from", "0");
                        String bookId ="";
                        if(urlParams.containsKey("bookid"))
                            bookId = urlParams.get("bookid");
                        rechageParams.put("bookid",bookId);
                        // The callback name is reset on every recharge, so a later recharge
                        // without webcallback stops notifyOrderResult from calling an earlier
                        // function.
                        if (urlParams.containsKey("webcallback"))
                            orderCallbackName = urlParams.get("webcallback");
                        else
                            orderCallbackName = "";
                        String ext = buildExtParams(urlParams);
                        rechageParams.put("ext", ext);
                        // With act=sign, the URL becomes RECHARGE_URL + "sign=0&act=sign" and from
                        // becomes "3". With act=prime, the base switches to PRIME_RECHARGE_URL
                        // before "&act=prime" is appended. Without act, only "mode=lite" is
                        // appended.
                        if (urlParams.containsKey("act"))
                        {
                            String act = urlParams.get("act");
                            if ("prime".equals(act))
                            {
                                rechargeUrl = NetworkUtils.UrlConstants.PRIME_RECHARGE_URL;
                            }
                            if (act.equals("sign"))
                            {
                                rechargeUrl += "sign=0";
                                rechageParams.put("from", "3");//从签到进入
                            }
                            rechargeUrl += "&act=" + act;
                            rechageParams.put("PARAM_KEY", "&act");
                            rechageParams.put("PARAM_VALUE", act);
                            rechageParams.put("act", act);
                        }
                        else
                        {
                            rechargeUrl += "mode=lite";
                        }
                        if (activity != null) {
                            // The recharge screen is started from the host activity with request
                            // code 106, so its result goes to the activity's onActivityResult, not
                            // to this fragment.
                            activity .startActivityForResult(WebStoreNavigator.getInstance().createRechargeIntent(context, rechargeUrl, rechageParams),106);
                        }
                        return true;
                    }
                    // 未登录或仅设备账号时先登录
                    LoginRouter.getInstance().startLoginForResult(getActivity(), 8989);
                }
                return false;
            } else if(view.equals("gift")) {
                String type = "";
                String bookid ="";
                if(urlParams.containsKey("type"))
                    type = urlParams.get("type");
                if(urlParams.containsKey("bookid"))
                    bookid = urlParams.get("bookid");
                // Type "1" opens the book-related gift screen and type "2" the gift web page; any
                // other type does nothing, but the link is still consumed.
                if("1".equals(type)) {
                    //打开书相关礼物
                    if (activity != null)
                        activity.startActivity(WebStoreNavigator.getInstance().createBookRelatedIntent(activity, bookid));
                }else if ("2".equals(type)){
                    //打开赠送web
                    if (activity != null)
                        activity.startActivity(WebStoreNavigator.getInstance().createBookWebIntent(activity, bookid));
                }
            } else if(view.equals("fans")) {
                //打开votiveweb
                String type = "";
                String bookid = "";
                if(urlParams.containsKey("type"))
                    type = urlParams.get("type");
                if(urlParams.containsKey("bookid"))
                    bookid = urlParams.get("bookid");
                // Type "1" opens the fan ranking and type "2" the reward ranking for the book id,
                // which defaults to an empty string.
                if("1".equals(type)) {
                    //打开书粉丝榜单
                    if (activity != null)
                        activity.startActivity(WebStoreNavigator.getInstance().createFansRankIntent(activity, bookid));
                }else if ("2".equals(type)){
                    //打开书打赏榜
                    if (activity != null)
                        activity.startActivity(WebStoreNavigator.getInstance().createRewardRankIntent(activity, bookid));
                }
            } else if(view.equals("coupon")) {
                //优惠券
                if (activity != null)
                    activity.startActivity(WebStoreNavigator.getInstance().createUrlIntent(activity, NetworkUtils.UrlConstants.COUPON_URL));
            } else if(view.equals("prime")) {
                handlePrime();
            }
            // Every view other than recharge, including unknown names, returns true once the
            // version matches.
            return true;
        } else {
            return false;
        }
    }

    private void handlePrime() {

    }

    /**
     * Works on a copy, so the caller's map keeps view, act, sign and version. The remaining pairs
     * are joined as key=value with '&', values inserted as they are, in HashMap iteration order.
     * For example, {view=recharge, bookid=12, amount=5} gives "bookid=12&amount=5" or
     * "amount=5&bookid=12". An empty result stays "".
     */
    private String buildExtParams(HashMap<String, String> urlParams) {
        HashMap<String, String> ext = new HashMap<>();
        ext.putAll(urlParams);
        ext.remove("view");
        ext.remove("act");
        ext.remove("sign");
        ext.remove("version");

        Iterator it = ext.entrySet().iterator();
        StringBuilder result = new StringBuilder();
        while(it.hasNext()) {
            Map.Entry pairs = (Map.Entry)it.next();
            result.append(pairs.getKey() + "=" + pairs.getValue() + "&");
        }
        String temp = result.toString();
        if(temp.endsWith("&")) {
            return temp.substring(0, temp.length() - 1);
        }
        return temp;
    }

    private boolean isVersionSupported(String version) {
        // Exact string match; a null or any other version is rejected.
        return "1.0.0".equals(version);
    }

    /**
     * 跳转到原生自由试读，对应章节购买
     * @param urlMap
     */
    protected void handleFreeTrial(HashMap<String, String> urlMap){
        String version = urlMap.get("version");
        // The decision on supported versions is delegated to WebUrlHelper. A missing or empty bid
        // does nothing; otherwise the dialog is closed before the host is asked to start the free
        // trial.
        if(! WebUrlHelper.isInitialVersion(version)) {
            return;
        }
        String bid=urlMap.get("bid");
        if(!TextUtils.isEmpty(bid)) {
            dismiss();
            if(callback != null) {
                callback.freetrailBook(urlMap.get("bid"));
            }
        }
    }

    /**
     * 前端弹框订阅
     * @param urlMap
     * @param topup
     */
    public void handleSubscribe(HashMap<String, String> urlMap,String topup){
        // Without webcallback, the dialog closes at once and the status callback is cleared. With
        // it, the dialog stays open so notifyBookStatus can report back to the page. The host
        // receives the order request in both cases.
        if (!urlMap.containsKey("webcallback")) {
            dismiss();
            statusCallbackName = "";
        }else
        statusCallbackName = urlMap.get("webcallback");
        if(callback != null) {
            callback.WebDialogOrder(userTag,urlMap);
        }

    }





    /**
     * Adds order, guard and free-trial requests to the dismiss and cancel events that this
     * fragment reports through the inherited interface.
     */
    public interface OrderCallback extends DialogFragmentListener{
        void WebDialogOrder(String userTag,HashMap<String, String> map); //web
        void addGuardBook(String bookId);

        void freetrailBook(String bookId);
    }

    /**
     * Its methods are called from page script on a WebView background thread, which is why finish
     * posts its work to the view's UI thread.
     */
    public final class JsBridge{

        /**
         * Same back-or-close rule as onBackClick, but dismissSafely only closes while the activity
         * is present and not finishing.
         */
        private void goBackOrDismiss() {
            if(webView.canGoBack()) webView.goBack();
            else WebViewFragment.this.dismissSafely();
        }

        @JavascriptInterface
        public void dissmiss(){
            WebViewFragment.this.dismiss();
        }

        @JavascriptInterface
        public void finish(){
            // Posted to the WebView so that goBack and the dismiss run on the UI thread.
            webView.post(this::goBackOrDismiss);
        }

        @JavascriptInterface
        public String queryClientInfo() {
            // Lets the page read the same user-agent string that WebStoreNavigator builds.
            return WebStoreNavigator.getInstance().getUserAgent();
        }

        @JavascriptInterface
        public String queryBookStatus(String bid){
            return "";
        }

        @JavascriptInterface
        public void settitle(String title){
        }

        @JavascriptInterface
        public void setBackRefresh(){

        }

        @JavascriptInterface
        public void domready(){

        }

        @JavascriptInterface
        public void log(String page, String event, String object, String ext) {
            Log.d("webviewfragment", "page:" + page);
            Log.d("webviewfragment", "eventName:" + event);
            Log.d("webviewfragment", "object:" + object);
            Log.d("webviewfragment", "extJson:" + ext);
            EventLogger.getInstance().logUserEvent(event, "web", page, object, UserSessionUtils.getUserId(), NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()), DeviceUtils.getClientIp(), ext, App.getZlAnswerAppInfo(), App.getZLAnswerDevice());

        }
    }
    /**
     * Calls the page function stored from webcallback with a JSON object. For example, ("A1", "7",
     * "30") with the name cb loads javascript:window.cb(...) with orderId "A1", zlb_num "30" and
     * userId "7". Nothing is sent when no name is stored.
     */
    public void notifyOrderResult(String orderId,String userId,String zlbNum)
    {
        JSONObject order=new JSONObject();
        try
        {
            order.put("orderId",orderId);
            order.put("zlb_num",zlbNum);
            order.put("userId",userId);

        }catch (JSONException e){

        }
        String orderstr=order.toString();
        if(!TextUtils.isEmpty(orderCallbackName))
        {
            //js中发出回调
            webView.loadUrl("javascript:window." + orderCallbackName + "(" +   orderstr + ")");

        }
    }

    UrlActionRouter actionHandler;
    ImageButton backButton;

    /**
     * Uses dismissAllowingStateLoss so that closing after the activity has saved its state does
     * not throw; nothing happens once the activity is detached or finishing.
     */
    public void dismissSafely()
    {
        if (activity != null && !activity.isFinishing())
        {
            super.dismissAllowingStateLoss();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // A null manager or a dialog already showing is ignored, so a second show does not add the
        // fragment twice. An exception from super.show, such as a commit after state has been
        // saved, is swallowed, and the dialog is then simply not shown.
        if(manager == null || (getDialog() != null && getDialog().isShowing())) return;
        try {
            super.show(manager, tag);
        } catch(Exception e) {}
    }


    /**
     * Replaces whatever onAttach picked up; onDetach still clears it, so it must be set again
     * after a reattach.
     */
    public void setCallback(OrderCallback callback){
        this.callback=callback;
    }
    //WebView回退，返回是否执行成功
    public boolean goBackInWebView()
    {
        // Reports whether the back step was taken, so callers such as onKeyBack can decide whether
        // to consume the key.
        if (webView != null && webView.canGoBack())
        {
            webView.goBack();
            return true;
        }
        else
        {
            return false;
        }
    }
    protected void showWebView()
    {
        // Both views exist only after onCreateView, so these toggles must not run earlier.
        webView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }
    protected void showError()
    {
        webView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    private void loadPage()
    {
        // Offline, a toast is shown and the error view stays up; otherwise the WebView is shown
        // again before the same URL as the first load is requested.
        if (!NetworkUtils.isNetworkAvailable(activity))
        {
            ToastUtils.getInstance().showShortToast("网络不给力");
            showError();
        }
        else
        {
            showWebView();
            String handleredUrl = WebStoreNavigator.getInstance().appendCommonParams(url);
            webView.loadUrl(handleredUrl);
        }
    }
    public boolean notifyBookStatus(int status, String bookId)
    {

        // Without a stored callback name, the dialog simply closes and false is returned.
        // Otherwise the page receives, for example, window.name({"status":1,"bookId":"88"}) for
        // status 1 and book "88", and true is returned.
        if (TextUtils.isEmpty(statusCallbackName))
        {
            this.dismiss();//如果不需要回调则直接关闭本弹窗
            return false;
        }

        JSONObject data = new JSONObject();
        try
        {
            data.put("status", status);
            data.put("bookId", bookId);

        }
        catch (JSONException e)
        {

        }
        String dataStr = data.toString();
        //js中发出回调
        webView.loadUrl("javascript:window." + statusCallbackName + "(" + dataStr + ")");

        return true;

    }
}
