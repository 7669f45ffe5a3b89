/*
 * Routes links clicked inside a WebView. Empty links, and links that are neither http(s) nor the
 * app's own scheme, go to another app when one can open them. While the user is logged in, http(s)
 * links open as new web-store screens, and app-scheme links are dispatched by path to handlers
 * that check a version parameter and then start screens, post events or call the empty public
 * hooks at the end, which subclasses override. While logged out, every http(s) or app-scheme link
 * is swallowed and a Visibility event is posted instead.
 */
package com.dorrezo.reader.ui.webstore.reward;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dorrezo.reader.app.App;
import com.dorrezo.reader.event.EventDispatcher;
import com.dorrezo.reader.event.ExchangeDoneEvent;
import com.dorrezo.reader.event.Offset;
import com.dorrezo.reader.event.ParamsHolder;
import com.dorrezo.reader.event.SignEvent;
import com.dorrezo.reader.event.Visibility;
import com.dorrezo.reader.ui.browser.BrowserWebPageActivity;
import com.dorrezo.reader.ui.catalog.WebStoreCatalogActivity;
import com.dorrezo.reader.ui.login.v2.LoginRouter;
import com.dorrezo.reader.ui.webstore.WebStoreNavigator;
import com.dorrezo.reader.utils.ActivityResolver;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.IntentHelper;
import com.dorrezo.reader.utils.PrefsUtils;
import com.dorrezo.reader.utils.ToastUtils;
import com.dorrezo.reader.utils.NetworkUtils.UrlConstants;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.webaction.check.WebUrlHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class UrlSchemeClient extends WebViewClient {
    /**
     * When false, http(s) links are not opened as new screens, and handleAppUrl returns false so
     * the WebView loads them in place.
     */
    public boolean webNavigationEnabled = true;

    public UrlSchemeClient() {
    }

    /**
     * Joins every parameter except view, act, sign and version as key=value pairs separated by
     * "&", in HashMap iteration order rather than URL order and without re-encoding. For example,
     * {view=recharge, bookid=5, from=2} yields "bookid=5&from=2" or "from=2&bookid=5", and a map
     * holding only removed keys yields "".
     */
    private String buildQueryString(HashMap<String, String> allParams) {
        // Works on a copy so that removing the routing keys leaves the caller's map intact for the
        // handler that still reads them.
        HashMap<String, String> extParams = new HashMap<>();
        extParams.putAll(allParams);

        extParams.remove("view");
        extParams.remove("act");
        extParams.remove("sign");
        extParams.remove("version");

        Set set = extParams.entrySet();
        Iterator iterator = set.iterator();
        StringBuilder stringBuilder = new StringBuilder();
        while (iterator.hasNext()) {
            Map.Entry pair = (Map.Entry) iterator.next();
            stringBuilder.append((String) pair.getKey()).append("=").append((String) pair.getValue()).append("&");
        }

        String result = stringBuilder.toString();

        // Drops the separator left by the loop's last pass, so "a=1&" becomes "a=1".
        if (!result.isEmpty() && result.endsWith("&")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * Forwards to the shelf hook only for version 1.0.0 with a non-empty bookid.
     */
    private void handleAddToShelf(Context context, HashMap<String, String> paramsMap) {
        String versionString = paramsMap.get("version");
        if (!isVersionSupported(versionString)) {
            return;
        }

        if (!TextUtils.isEmpty(paramsMap.get("bookid"))) {
            onAddToShelfRequested(paramsMap.get("bookid"));
        }
    }

    /**
     * Gated by WebUrlHelper rather than isVersionSupported. A missing or "normal" type opens book
     * details, "audio" opens the audio chapter view, and any other type is ignored.
     */
    private void handleOpenBook(Context context, HashMap<String, String> paramsMap) {
        String versionString = paramsMap.get("version");
        if (!WebUrlHelper.isInitialVersion(versionString)) {
            return;
        }

        String bookId = paramsMap.get("bookid");
        String type = paramsMap.get("type");
        if (TextUtils.isEmpty(bookId)) {
            return;
        }

        if (TextUtils.isEmpty(type)
                || "normal".equals(type)) {
            Intent intent = WebStoreNavigator.getInstance().createBookDetailIntent(context, bookId);
            context.startActivity(intent);
        } else if ("audio".equals(type)) {
            IntentHelper.startAudioBookChapter(context, bookId);
        }
    }

    /**
     * The checks run in order, so a sign type wins over exchange=done, and exchange=done is tested
     * before the visit types whatever the type is.
     */
    private void handleEvent(Context context, HashMap<String, String> paramsMap) {
        String versionString = paramsMap.get("version");
        if (!isVersionSupported(versionString)) {
            return;
        }

        if ("sign".equals(paramsMap.get("type"))) {
            // Stores today's date under a key that includes the user id, so sign-in state is kept
            // separately for each account.
            PrefsUtils.putString(App.getInstance(), "sign_date" + UserSessionUtils.getUserId(), DeviceUtils.getCurrentDate());
            EventDispatcher.getInstance().postDefault(new Offset(3));
            EventDispatcher.getInstance().postDefault(new SignEvent());
        } else if ("done".equals(paramsMap.get("exchange"))) {
            EventDispatcher.getInstance().postDefault(new Offset(3));
            EventDispatcher.getInstance().postDefault(new ExchangeDoneEvent());
        } else if ("visitsign".equals(paramsMap.get("type"))) {
            onVisitSign();
        } else if ("visitrecharge".equals(paramsMap.get("type"))) {
            onVisitRecharge();
        } else if ("visittask".equals(paramsMap.get("type"))) {
            onVisitTask();
        }
    }

    /**
     * The "freetrail" path lands here; it needs version 1.0.0 and a non-empty bookid before
     * calling the hook.
     */
    private void handleFreeTrial(Context context, HashMap<String, String> paramsMap) {
        String versionString = paramsMap.get("version");
        if (!isVersionSupported(versionString)) {
            return;
        }

        if (!TextUtils.isEmpty(paramsMap.get("bookid"))) {
            onFreeTrialRequested(paramsMap.get("bookid"));
        }
    }

    /**
     * Only the version check applies; the remaining parameters and the query text are not used.
     */
    private void handleLogin(Context context, HashMap<String, String> paramsMap, String lastOne) {
        String versionString = paramsMap.get("version");
        if (!isVersionSupported(versionString)) {
            return;
        }

        LoginRouter.getInstance().startLoginWithContext(context);
    }

    /**
     * eg: dorrezo://app/openbrowser?version=1.0.0&url=http://www.baidu.com
     */
    private void handleOpenBrowser(Context context, HashMap<String, String> paramsMap) {
        String versionString = paramsMap.get("version");
        if (!isVersionSupported(versionString)) {
            return;
        }

        String url = paramsMap.get("url");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Trimmed so that whitespace around the url parameter does not end up in the parsed Uri.
        Uri uri = Uri.parse(url.trim());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // Clearing the component leaves resolution to the system, which picks a browsable activity
        // for the Uri.
        intent.setComponent(null);
        context.startActivity(intent);
    }

    /**
     * Does nothing while web navigation is disabled, which is also when handleAppUrl reports such
     * links as unhandled.
     */
    private void openWebStoreUrl(Context context, String url) {
        if (!webNavigationEnabled) {
            return;
        }
        context.startActivity(WebStoreNavigator.getInstance().createUrlIntent(context, url));
    }

    /**
     * No version gate here: target=_self goes to the in-place hook, type=standalone goes to the
     * separate browser activity, and anything else opens a new web-store screen.
     */
    private void handleOpenUrl(Context context, HashMap<String, String> paramsMap) {
        if (paramsMap.get("target") != null
                && "_self".equals(paramsMap.get("target"))) {
            onOpenSelfUrl(paramsMap.get("url"));
        } else if (paramsMap.containsKey("type")
                && "standalone".equals(paramsMap.get("type"))) {
            // open standalone browser instance
            openStandaloneBrowser(context, paramsMap.get("url"));
        } else {
            context.startActivity(WebStoreNavigator.getInstance().createUrlIntent(context, paramsMap.get("url")));
        }
    }

    /**
     * Passes the whole parameter map to the reward hook once the version is 1.0.0.
     */
    private void handleReward(Context context, HashMap<String, String> paramsMap) {
        String versionString = paramsMap.get("version");
        if (!isVersionSupported(versionString)) {
            return;
        }
        onRewardRequested(paramsMap);
    }

    /**
     * Maps the via parameter to a numeric code in total: alipay 1, wxpay 2, qpay 3, shengpay 4.
     * Any other value leaves total as ParamsHolder initialises it, and extras carries the whole
     * map for the pay hook.
     */
    private void handleRecharge(Context context, HashMap<String, String> paramsMap, String lastOne) {
        String version = paramsMap.get("version");
        if (!isVersionSupported(version)) {
            return;
        }

        ParamsHolder paramsHolder = new ParamsHolder();
        paramsHolder.extras = paramsMap;
        if ("alipay".equals(paramsMap.get("via"))) {
            paramsHolder.total = 1;
        } else if ("wxpay".equals(paramsMap.get("via"))) {
            paramsHolder.total = 2;
        } else if ("qpay".equals(paramsMap.get("via"))) {
            paramsHolder.total = 3;
        } else if ("shengpay".equals(paramsMap.get("via"))) {
            paramsHolder.total = 4;
        }
        onPayRequested(paramsHolder);
    }

    /**
     * Gated by WebUrlHelper like handleOpenBook, then passes all parameters to the flower hook.
     */
    private void handleFlower(Context context, HashMap<String, String> paramsMap) {
        String versionString = paramsMap.get("version");
        if (!WebUrlHelper.isInitialVersion(versionString)) {
            return;
        }
        onFlowerRequested(paramsMap);
    }

    /**
     * Shows the msg parameter; there is no version gate, only the login check done in
     * handleAppUrl.
     */
    private void handleToast(Context context, HashMap<String, String> paramsMap) {
        ToastUtils.getInstance().showToastText(context, paramsMap.get("msg"), Toast.LENGTH_SHORT);
    }

    private void handlePostComment(Context context, HashMap<String, String> paramsMap) {
        String versionString = paramsMap.get("version");
        if (!isVersionSupported(versionString)) {
            return;
        }
        onPostCommentRequested(paramsMap);
    }

    /**
     * Exact string match, so "1.0", "1.0.1" or a missing version all fail, and the calling handler
     * returns without doing anything.
     */
    private boolean isVersionSupported(String versionString) {
        return "1.0.0".equals(versionString);
    }

    private static void openStandaloneBrowser(Context context, String url) {
        context.startActivity(BrowserWebPageActivity.newIntent(context, url));
    }

    /**
     * @param context the Activity context
     * @param url     the scheme url
     * @return true if this scheme has already been handled
     */
    public boolean handleAppUrl(Context context, String url) {
        // Checked before anything else: a logged-out user gets a Visibility event and every URL
        // counts as handled, so the WebView loads nothing.
        if (!UserSessionUtils.isLoggedIn(context)) {
            EventDispatcher.getInstance().postDefault(new Visibility());
            return true;
        }

        // Only the lowercase "dorrezo:" prefix counts as the app scheme here.
        if (!url.startsWith("dorrezo:")) {
            if (isHttpUrl(url)) {
                openWebStoreUrl(context, url);
                // Returning the flag lets the WebView load the page itself when navigation is
                // disabled, since openWebStoreUrl then did nothing.
                return webNavigationEnabled;
            }
            return false;
        }

        String[] splits = url.replaceAll("dorrezo://", "").split("\\?");
        if (splits == null || splits.length == 0) {
            return false;
        }


        // Parameters are parsed from the full URL, not from splits[1], and every handler reads
        // this one map.
        HashMap<String, String> paramsMap = WebStoreNavigator.getInstance().parseQueryParams(url);
        if (splits[0].equals("app/event")) {
            handleEvent(context, paramsMap);
        } else if (splits[0].equals("app/addtoshelf")) {
            handleAddToShelf(context, paramsMap);
        } else if (splits[0].equals("app/freetrail")) {
            handleFreeTrial(context, paramsMap);
        } else if (splits[0].equals("app/openview")) {
            handleOpenView(context, paramsMap);
        } else if (splits[0].equals("app/toast")) {
            handleToast(context, paramsMap);
        } else if (splits[0].equals("app/openbrowser")) {
            handleOpenBrowser(context, paramsMap);
        } else if (splits[0].equals("app/reward")) {
            handleReward(context, paramsMap);
        } else if (splits[0].equals("app/flower")) {
            handleFlower(context, paramsMap);
        } else if (splits[0].equals("app/postcomment")) {
            handlePostComment(context, paramsMap);
        } else if (splits[0].equals("app/book")) {
            handleOpenBook(context, paramsMap);
        } else if (splits[0].equals("app/share")) {
            // recognised, nothing to do
        } else if (splits[0].equals("app/download")) {
            // recognised, nothing to do
        } else if (splits[0].equals("app/delfromshelf")) {
            // recognised, nothing to do
        } else if (splits[0].equals("app/deldownloadedbook")) {
            // recognised, nothing to do
        } else if (splits[0].equals("app/openurl")) {
            handleOpenUrl(context, paramsMap);
        } else if (splits[0].equals("app/search")) {
            // recognised, nothing to do
        } else if (splits[0].equals("app/recharge")) {
            handleRecharge(context, paramsMap, splits[1]);
        } else if (splits[0].equals("app/login")) {
            handleLogin(context, paramsMap, splits[1]);
        } else if (splits[0].equals("app/subscribe")) {
            // Receives the raw query text, or "" when the URL has no "?".
            onSubscribeRequested(context, paramsMap, splits.length > 1 ? splits[1] : "");
        } else {
            return false;
        }

        // Any recognised path is reported as handled even when its handler returned early on a
        // version mismatch, so the WebView never tries to load an app-scheme URL that matched.
        return true;
    }

    public void setWebNavigationEnabled(boolean value) {
        this.webNavigationEnabled = value;
    }

    /**
     * Dispatches on the view parameter after the 1.0.0 version check; a missing view or an unknown
     * value does nothing.
     */
    public void handleOpenView(Context context, HashMap<String, String> paramsMap) {
        String version = paramsMap.get("version");
        if (!isVersionSupported(version)) {
            return;
        }

        String viewType = paramsMap.get("view");
        if (viewType == null) {
            return;
        }
        if (viewType.equals("recharge")) {
            // Recharge needs a logged-in account whose deviceOnly flag is not 1; otherwise the
            // login screen opens instead.
            if (UserSessionUtils.isLoggedIn(context)
                    && UserSessionUtils.getCurrentUser().getDeviceOnly() != 1) {
                String url = UrlConstants.Pages.rechargeUrl;
                // ext carries every parameter not used for routing, for example bookid=5 from the
                // scheme URL.
                String extPath = buildQueryString(paramsMap);
                HashMap<String, String> params = new HashMap<>();
                params.put("from", "6");
                params.put("bookid", "-");
                params.put("ext", extPath);
                // default from 6, from 3 when coming from sign
                if (paramsMap.containsKey("act")) {
                    String location = paramsMap.get("act");
                    // With act=sign the URL becomes rechargeUrl followed by "sign=0&act=sign"; any
                    // other act appends only "&act=" and its value.
                    if (location.equals("sign")) {
                        url += "sign" + "=0";
                        params.put("from", "3");
                    }
                    url += "&" + "act" + "=" + location;
                    params.put("PARAM_KEY", "&" + "act");
                    params.put("PARAM_VALUE", location);
                }
                context.startActivity(WebStoreNavigator.getInstance().createRechargeIntent(context, url, params));
            } else {
                LoginRouter.getInstance().startLoginWithContext(context);
            }
        } else if (viewType.equals("chapterslist")) {
            if (!TextUtils.isEmpty(paramsMap.get("bookid"))) {
                context.startActivity(WebStoreCatalogActivity.newIntent(context, paramsMap.get("bookid")));
            }
        } else if (viewType.equals("sign")) {
            context.startActivity(WebStoreNavigator.getInstance().createUrlIntent(context, UrlConstants.Pages.signUrl));
        } else if (viewType.equals("rank")) {
            String type = paramsMap.get("type");
            // An empty type falls back to the stored default store tab. Only "girls" picks the
            // female list, so a missing preference opens the male one.
            if (TextUtils.isEmpty(paramsMap.get("type"))) {
                type = PrefsUtils.getString(App.getInstance().getApplicationContext(), "default_tab_store");
            }
            if ("girls".equals(type)) {
                context.startActivity(WebStoreNavigator.getInstance().createFemaleRankIntent(context));
            } else {
                context.startActivity(WebStoreNavigator.getInstance().createMaleRankIntent(context));
            }
        } else if (viewType.equals("free")) {
            String type = paramsMap.get("type");
            // Same type fallback and the same girls-or-male split as the rank view.
            if (TextUtils.isEmpty(paramsMap.get("type"))) {
                type = PrefsUtils.getString(App.getInstance().getApplicationContext(), "default_tab_store");
            }
            if ("girls".equals(type)) {
                context.startActivity(WebStoreNavigator.getInstance().createFemaleFreeIntent(context));
            } else {
                context.startActivity(WebStoreNavigator.getInstance().createMaleFreeIntent(context));
            }
        } else if ("shelf".equals(viewType)) {
            onOpenShelf();
        } else if ("store".equals(viewType)) {
            onOpenStore();
        } else if ("cate".equals(viewType)) {
            onOpenCategory();
        } else if ("orderform".equals(viewType)) {
            onOrderFormRequested(paramsMap);
        } else if ("listen".equals(viewType)) {
            onListenRequested(paramsMap);
        } else if (viewType.equals("gift")) {
            // Missing keys become "", so an absent type opens nothing and an absent bookid is
            // passed on as "".
            String type = paramsMap.containsKey("type") ? paramsMap.get("type") : "";
            String bookId = paramsMap.containsKey("bookid") ? paramsMap.get("bookid") : "";
            if ("1".equals(type)) {
                context.startActivity(WebStoreNavigator.getInstance().createBookRelatedIntent(context, bookId));
            } else if ("2".equals(type)) {
                context.startActivity(WebStoreNavigator.getInstance().createBookWebIntent(context, bookId));
            }
        } else if (viewType.equals("fans")) {
            // Same "1" or "2" choice as gift; any other type opens nothing.
            String type = paramsMap.containsKey("type") ? paramsMap.get("type") : "";
            String bookId = paramsMap.containsKey("bookid") ? paramsMap.get("bookid") : "";
            if ("1".equals(type)) {
                context.startActivity(WebStoreNavigator.getInstance().createFansRankIntent(context, bookId));
            } else if ("2".equals(type)) {
                context.startActivity(WebStoreNavigator.getInstance().createRewardRankIntent(context, bookId));
            }
        } else if (viewType.equals("coupon")) {
            if (context != null) {
                context.startActivity(WebStoreNavigator.getInstance().createUrlIntent(context, UrlConstants.Pages.couponUrl));
            }
        } else if (viewType.equals("prime")) {
            // prime shares the category hook with cate.
            onOpenCategory();
        } else if (viewType.equals("getprime")) {
            // Unlike recharge, this path has no login check. It always uses from=0 and fixes act
            // to prime, while ext carries the other parameters.
            String extPath = buildQueryString(paramsMap);
            HashMap<String, String> params = new HashMap<>();
            params.put("from", "0");
            params.put("bookid", "-");

            String request = UrlConstants.Pages.primeUrl;
            params.put("PARAM_KEY", "&" + "act");
            params.put("PARAM_VALUE", "prime");
            params.put("ext", extPath);

            context.startActivity(WebStoreNavigator.getInstance().createRechargeIntent(context, request, params));
        }

    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Defers to WebViewClient, whose default cancels a load that hits an SSL error.
        super.onReceivedSslError(view, handler, error);
    }

    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Returning the default lets the WebView fetch every resource itself.
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Despite the name, this is true for an empty URL or one that is neither http(s) nor the
        // app scheme.
        boolean httpUrl = TextUtils.isEmpty(url) || !(DeviceUtils.isHttpUrl(url) || DeviceUtils.isDorrezoScheme(url));
        if (httpUrl) {
            // hand the url to another app if one can open it
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            // The first intent only probes whether any activity resolves the link; without one,
            // the link falls through to default WebView handling.
            if (!ActivityResolver.queryActivityPackages(view.getContext(), browserIntent).isEmpty()) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                view.getContext().startActivity(intent);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        // Everything left is http(s) or the app scheme; true from either handleAppUrl or the
        // default makes the WebView skip loading.
        boolean handled = handleAppUrl(view.getContext(), url);
        if (handled || super.shouldOverrideUrlLoading(view, url)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isHttpUrl(String url) {
        if (TextUtils.isEmpty(url) || (!url.startsWith("http://")
                && !url.startsWith("https://"))) {
            return false;
        }
        return true;
    }

    /**
     * This and the hooks below do nothing in this class; subclasses override the ones they need,
     * and each is reached only after its calling handler's checks pass.
     */
    public void onPayRequested(ParamsHolder paramsHolder) {
    }

    public void onRewardRequested(HashMap<String, String> paramsMap) {
    }

    public void onFlowerRequested(HashMap<String, String> paramsMap) {
    }

    public void onOrderFormRequested(HashMap<String, String> paramsMap) {

    }

    public void onListenRequested(HashMap<String, String> paramsMap) {

    }

    public void onVisitRecharge() {
    }

    public void onVisitSign() {
    }

    public void onVisitTask() {
    }

    /**
     * lastOne is the query text after "?", or "" when there is none.
     */
    public void onSubscribeRequested(Context context, HashMap<String, String> paramsMap, String lastOne) {
    }

    public void onAddToShelfRequested(String bookId) {
    }

    /**
     * Receives the url parameter of an openurl link with target=_self, which may be null.
     */
    public void onOpenSelfUrl(String url) {
    }

    public void onPostCommentRequested(HashMap<String, String> paramsMap) {
    }

    public void onOpenShelf() {
    }

    public void onOpenStore() {
    }

    public void onOpenCategory() {
    }

    public void onFreeTrialRequested(String bookId) {
    }

}
