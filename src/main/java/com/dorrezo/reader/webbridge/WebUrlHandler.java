/*
 * Routes links from web content to app behaviour without depending on a WebView instance, and
 * declares the hooks that DorrezoWebViewClient calls once setHandler is used. handleUrl first
 * checks connectivity. It then maps a dorrezo: URL's path to one abstract action that receives the
 * parsed query map, and sends plain http(s) links to openHttpUrl. Subclasses supply every action
 * plus request interception, page lifecycle and scheme-specific openers.
 */
package com.dorrezo.reader.webbridge;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.dorrezo.reader.event.AppEventBus;
import com.dorrezo.reader.event.NetworkUnavailableEvent;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.webaction.check.WebUrlHelper;

import java.util.HashMap;

/**
 * WebUrlHandler
 * 1. 独立于 WebView 做链接的处理
 */

public abstract class WebUrlHandler {
    public boolean handleUrl(Context context, String url) {
        // When offline, every URL is reported as handled after NetworkUnavailableEvent is
        // broadcast, so nothing is opened.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            AppEventBus.getInstance().post(new NetworkUnavailableEvent());
            return true;
        }
        if (url.startsWith("dorrezo:")) {
            String[] arrUrls = url.replaceAll("dorrezo://", "").split("\\?");
            if (arrUrls == null || arrUrls.length == 0) {
                return false;
            }
            HashMap<String, String> params = WebUrlHelper.parseQueryParams(url);
            String action = arrUrls[0];
            // raw query string, handed over as is to some actions
            String query = arrUrls.length > 1 ? arrUrls[1] : "";
            if (action.equals("app/event")) {
                postEvent(context, params);
            } else if (action.equals("app/addtoshelf")) {
                addToShelf(context, params);
            } else if (action.equals("app/freetrail")) {
                openFreeTrial(context, params);
            } else if (action.equals("app/openview")) {
                openView(context, params);
            } else if (action.equals("app/toast")) {
                showToast(context, params);
            } else if (action.equals("app/openbrowser")) {
                openBrowser(context, params);
            } else if (action.equals("app/reward")) {
                reward(context, params);
            } else if (action.equals("app/flower")) {
                sendFlower(context, params);
            } else if (action.equals("app/postcomment")) {
                postComment(context, params);
            } else if (action.equals("app/book")) {
                openBook(context, params);
            } else if (action.equals("app/share")) {
                share(context, params);
            } else if (action.equals("app/download") || action.equals("app/delfromshelf")
                    || action.equals("app/deldownloadedbook") || action.equals("app/search")) {
                // recognised actions that need nothing here
            } else if (action.equals("app/openurl")) {
                openUrl(context, params);
            } else if (action.equals("app/recharge")) {
                // Recharge, login and subscribe also receive the raw query string, undecoded,
                // alongside the parsed map.
                recharge(context, params, query);
            } else if (action.equals("app/login")) {
                login(context, params, query);
            } else if (action.equals("app/subscribe")) {
                subscribe(context, params, query);
            } else {
                // Unknown actions return false so the caller can treat the URL as unhandled.
                return false;
            }
            return true;
        }
        if (isHttpUrl(url)) {
            openHttpUrl(context, url);
            return true;
        }
        return false;
    }
    /**
     * Called for each resource request the offline cache does not serve; returning null lets
     * WebView load it normally.
     */
    abstract public WebResourceResponse interceptRequest(WebView view, String url);

    /**
     * Reported by the WebView client for main-frame load failures only.
     */
    abstract public void onLoadError();
    abstract public void onReload();

    abstract protected void addToShelf(Context context, HashMap<String, String> params);
    abstract protected void login(Context context, HashMap<String, String> params, String json);
    abstract protected void openFreeTrial(Context context, HashMap<String, String> params);
    abstract protected void postEvent(Context context, HashMap<String, String> params);
    abstract protected void openView(Context context, HashMap<String, String> params);
    abstract protected void openUrl(Context context, HashMap<String, String> params);
    abstract protected void openBrowser(Context context, HashMap<String, String> params);
    abstract protected void reward(Context context, HashMap<String, String> params);
    abstract protected void sendFlower(Context context, HashMap<String, String> params);
    abstract protected void postComment(Context context, HashMap<String, String> params);
    abstract protected void openBook(Context context, HashMap<String, String> params);
    abstract protected void subscribe(Context context, HashMap<String, String> params, String chapterList);
    abstract protected void showToast(Context context, HashMap<String, String> params);
    abstract protected void recharge(Context context, HashMap<String, String> params, String from);
    abstract protected void share(Context context, HashMap<String, String> params);
    abstract protected void openHttpUrl(Context context, String url);

    abstract public void openAlipay(String alipayUrl);
    abstract public void openWechat(String wechatUrl);
    abstract public void openQq(String qqUrl);
    abstract public void openDorrezoLink(String dorrezoUrl);

    abstract public void onPageStarted(String url);
    abstract public void onPageFinished(String url);
    public static boolean isHttpUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"));
    }
    abstract public void onUrlChanged(String url);

    /**
     * When true, the WebView client sends to openCustomUrl every URL reaching
     * shouldOverrideUrlLoading that no scheme branch consumed, instead of loading it.
     */
    abstract public boolean isCustomUrlEnabled();
    abstract public void openCustomUrl(String customUrl);
}
