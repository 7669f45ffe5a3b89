/*
 * Acts as the SDK's single entry point, keeping the app context, configuration, user, token and
 * state in static fields read by the one shared instance. init must run first, since the request
 * methods, the WebView setup and the pay-link builder use the stored context or configuration.
 * Chapter, page-list and account requests are handed to request objects that report back through
 * the caller's Handler. setupWebView wires a WebView to a ClientCallbackImpl bridge, and
 * buildPayUrl assembles a signed query string from the stored client id, token and uid. The user
 * and token setters validate their input, update the static objects and persist them.
 */
package com.obletec.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.obletec.sdk.httpservice.content.chapter.ChapterHttpRequest;
import com.obletec.sdk.model.SDKProperties;
import com.obletec.sdk.model.TokenInfo;
import com.obletec.sdk.model.UserInfo;
import com.obletec.sdk.request.OrderQueryRequest;
import com.obletec.sdk.request.PageRequest;
import com.obletec.sdk.request.config.ApiEndpoints;
import com.obletec.sdk.session.SessionStore;
import com.obletec.sdk.sync.ExtUidSyncTask;
import com.obletec.sdk.util.RequestSigner;
import com.obletec.sdk.util.SdkInitializer;
import com.obletec.sdk.util.SessionCleaner;
import com.obletec.sdk.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class ObleTec {

    public static enum SERVER_TYPE {
        FORMAL, CO_DEBUG, TEST, SELF_BUILT
    }

    /**
     * The holder class is initialised only on the first getInstance call, and JVM class
     * initialisation makes creating the single instance thread-safe without locking.
     */
    private static class SingletonHolder {
        static final ObleTec instance = new ObleTec();
    }

    public static ObleTec getInstance() {
        return SingletonHolder.instance;
    }

    private ObleTec() {
    }

    /**
     * Static and null in each new process until init or the setters fill them; no method shown
     * here reloads the persisted copies.
     */
    private static Context appContext;
    // 默认服务器：正式
    public final static SERVER_TYPE serverType = SERVER_TYPE.FORMAL;

    private static SDKProperties sdkProperties = null;
    private static UserInfo userInfo = null;
    private static TokenInfo tokenInfo = null;
    private static String state = null;

    /**
     * 初始化接口
     * 
     * @param appContext
     * @param sdkProperties
     */
    public void init(@NonNull Context appContext, @NonNull SDKProperties sdkProperties) {

        if (appContext == null) {
            throw new NullPointerException("app context can not be null");
        }

        if (sdkProperties == null) {
            throw new NullPointerException("sdk properties can not be null");
        }

        // Keeps the application context rather than the given one, so an Activity passed in is not
        // held for the life of the process.
        ObleTec.appContext = appContext.getApplicationContext();

        // 注入到SdkInitializer中完成最后的初始化工作
        SdkInitializer.setProperties(sdkProperties);
        ObleTec.sdkProperties = sdkProperties;
        SdkInitializer.setContext(ObleTec.appContext);

        SDKProperties.saveObject(appContext, sdkProperties);

    }

    /**
     * 获取章节内容
     * 
     * @param contentId
     * @param chapterId
     * @param messageHandler
     */
    public void fetchChapter(String contentId, String chapterId, Handler messageHandler) {
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("contentId", contentId);
        params.put("chapterId", chapterId);

        ChapterHttpRequest httpRequest = new ChapterHttpRequest(appContext, params, messageHandler);
        httpRequest.send(ApiEndpoints.chapterContentAction);
    }

    /**
     * 查询 章节列表信息
     * 
     * @param contentId
     * @param chapterId
     * @param pageOrder
     * @param offset
     * @param numerofPages
     * @param messageHandler
     */
    public void fetchPageList(String contentId, String chapterId, String pageOrder, String offset,
            String numerofPages, Handler messageHandler) {

        PageRequest request = new PageRequest(appContext, messageHandler);
        Bundle params = new Bundle();

        params.putString("contentId", contentId);
        params.putString("chapterId", chapterId);
        params.putString("pageOrder", pageOrder);
        params.putString("offset", offset);
        // The caller's numerofPages argument is sent under the key numberOfPages.
        params.putString("numberOfPages", numerofPages);
        request.execute(params);
    }

    /**
     * 发起账户信息查询
     * 
     * @param messageHandler
     */
    public void fetchAccountInfo(Handler messageHandler) {
        OrderQueryRequest httpRequest = new OrderQueryRequest(appContext, messageHandler);
        httpRequest.execute(null);
    }

    /**
     * SDK 入口方法（这里会设置 JS 交互、WebViewClient）
     * 
     * @param webView
     * @param jsCallback
     * @param cmWebViewClient
     *            可设置为null
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void setupWebView(ObleTecSDKWebView webView, ClientCallbackImpl jsCallback,
            CmWebViewClient cmWebViewClient) {

        // JavaScript must be on for the bridge to be callable, and caching is off so each load is
        // fetched anew.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // A null client gets a default CmWebViewClient built on the stored app context, so init
        // must have run before this.
        if (cmWebViewClient == null) {
            webView.setWebViewClient(new CmWebViewClient(appContext).getClient());
        } else {
            webView.setWebViewClient(cmWebViewClient.getClient());
        }

        // Pages call the bridge through this name, e.g. cmreadsdk.callClient(action, param).
        webView.addJavascriptInterface(jsCallback, "cmreadsdk");
    }

    public String getSdkVersion() {
        return ApiEndpoints.sdkVersion;
    }

    /**
     * 构建阅读工具支付登录鉴权链接
     */
    public String buildPayUrl(String orderNo, String reqTime, String contentId, String chapterId,
            String redirectUrl, String thirdPartyNotifyUrl, String state, String cm) {

        // Delegates with a null fee, so no fee pair appears in the link.
        return buildPayUrl(orderNo, reqTime, contentId, chapterId, null, redirectUrl,
                thirdPartyNotifyUrl, state, cm);
    }

    /**
     * 构建阅读工具支付登录鉴权链接
     */
    @Deprecated
    public String buildPayUrl(String orderNo, String reqTime, String contentId, String chapterId,
            String fee, String redirectUrl, String thirdPartyNotifyUrl, String state, String cm) {

        StringBuilder builder = new StringBuilder();

        try {
            // client_id and a URL-encoded access_token come first; orderNo is checked only after
            // them, so an empty orderNo throws NullPointerException and no link is returned.
            builder.append("client_id=").append(ObleTec.getInstance().getClientId())
                    .append("&access_token=")
                    .append(URLEncoder.encode(ObleTec.getInstance().getTokenId(), "UTF-8"));

            if (TextUtils.isEmpty(orderNo)) {
                throw new NullPointerException("you must provider the order NO.");
            }

            builder.append("&order_no=").append(orderNo);

            if (!TextUtils.isEmpty(fee)) {
                builder.append("&fee=").append(fee);
            }

            // contentId, orderNo, fee, reqTime, state and cm are appended as given, while both
            // URLs are URL-encoded; orderNo A1, contentId C9 and an empty chapterId give
            // ...&order_no=A1&contentId=C9&reqTime=... with no chapterId pair.
            builder.append("&contentId=").append(contentId);
            if (!StringUtils.isEmpty(chapterId)) {
                builder.append("&chapterId=").append(chapterId);
            }
            builder.append("&reqTime=").append(reqTime).append("&redirectUrl=")
                    .append(URLEncoder.encode(redirectUrl, "UTF-8"));
            if (!TextUtils.isEmpty(thirdPartyNotifyUrl)) {
                builder.append("&merchantNotifyUrl=").append(
                        URLEncoder.encode(thirdPartyNotifyUrl, "UTF-8"));
            }
            if (!TextUtils.isEmpty(state)) {
                builder.append("&state=").append(state);
            }
            // The signature is computed from the raw, unencoded values, including a fee,
            // chapterId, notify URL or state that was left out of the link.
            builder.append("&sign_code=").append(
                    RequestSigner.sign(orderNo, fee, contentId, chapterId, reqTime, redirectUrl,
                            thirdPartyNotifyUrl, state));

            if (!TextUtils.isEmpty(cm)) {
                builder.append("&cm=").append(cm);
            }

            builder.append("&vt=").append(ApiEndpoints.versionTag);
            builder.append("&nosmsflag=").append(RequestSigner.getNoSmsFlag(appContext));

            // getUid is non-empty only when userInfo is set, which keeps the direct userInfo.uid
            // read below from reaching a null object.
            if (!TextUtils.isEmpty(ObleTec.getInstance().getUid())) {
                builder.append("&Thirdparty_Uid=").append(userInfo.uid);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return builder.toString();
    }

    /**
     * 设置用户相关信息
     * 
     * @param uid
     * @param account
     * @param nickname
     */
    public void setUserInfo(String uid, String account, String nickname) {

        // The object is created before the uid check, so an empty uid throws with no fields
        // changed and nothing persisted.
        if (userInfo == null) {
            userInfo = new UserInfo();
        }

        if (TextUtils.isEmpty(uid)) {
            throw new NullPointerException("uid can not be empty");
        }

        userInfo.uid = uid;
        userInfo.account = account;
        userInfo.nickname = nickname;

        UserInfo.saveObject(appContext, userInfo);
    }

    /**
     * 设置令牌相关信息
     * 
     * @param tokenId
     * @param expiresIn
     * @param tokenType
     * @param tokenState
     * @param extUid
     */
    public void setTokenInfo(String tokenId, String expiresIn, String tokenType,
            String tokenState, String extUid) {

        if (tokenInfo == null) {
            tokenInfo = new TokenInfo();
        }

        if (TextUtils.isEmpty(tokenId)) {
            throw new NullPointerException("token can not be empty!!!");
        }

        if (TextUtils.isEmpty(extUid)) {
            throw new NullPointerException("ext_uid can not be null!!!");
        }

        tokenInfo.tokenid = tokenId;
        tokenInfo.token_type = tokenType;
        tokenInfo.token_state = tokenState;
        tokenInfo.expires_in = expiresIn;
        // Compares the new ext_uid with the held one ignoring case, before it is overwritten
        // below; a switch from u1 to u2 clears session data, while u1 to U1 does not.
        if (!extUid.equalsIgnoreCase(tokenInfo.ext_uid)) {
            // 当用户更换SDK用户UID时，触发清除session操作
            SessionCleaner.clear(getAppContext());
        }
        tokenInfo.ext_uid = extUid;

        // ext_uid 变化时启动同步任务
        if (!extUid.equalsIgnoreCase(SessionStore.lastExtUid)) {
            SessionStore.lastExtUid = extUid;
            ExtUidSyncTask syncTask = new ExtUidSyncTask(null, null, null, 1);
            syncTask.start();
        }
        TokenInfo.saveObject(appContext, tokenInfo);
    }

    /**
     * Copies the given object's fields into the held token instead of keeping it, applying the
     * same checks, session clearing and sync.
     */
    public void setTokenInfo(TokenInfo tokenInfo) {
        setTokenInfo(tokenInfo.tokenid, tokenInfo.expires_in, tokenInfo.token_type,
                tokenInfo.token_state, tokenInfo.ext_uid);
    }

    public Context getAppContext() {
        return appContext;
    }

    public String getUid() {
        return userInfo != null ? userInfo.uid : null;
    }

    public String getAccount() {
        return userInfo != null ? userInfo.account : null;
    }

    public String getNickname() {
        return userInfo != null ? userInfo.nickname : null;
    }

    public String getTokenId() {
        return tokenInfo != null ? tokenInfo.tokenid : null;
    }

    public String getExtUid() {
        return tokenInfo != null ? tokenInfo.ext_uid : null;
    }

    public String getClientId() {
        return sdkProperties != null ? sdkProperties.getClientID() : null;
    }

    public String getChannelCode() {
        return sdkProperties != null ? sdkProperties.getChannelCode() : null;
    }

    public String getClientSecret() {
        return sdkProperties != null ? sdkProperties.getClientSecret() : null;
    }

    public String getRedirectUri() {
        return sdkProperties != null ? sdkProperties.getRedirectUri() : null;
    }

    /**
     * 清除当前的会话信息
     */
    public void clearSession() {
        // Removes the persisted token and drops the held one, after which getTokenId and getExtUid
        // return null; session data is cleared even when no token was held.
        if (tokenInfo != null) {
            TokenInfo.clearObject(appContext, tokenInfo);
            tokenInfo = null;
        }

        SessionCleaner.clear(appContext);
    }

    public String getState() {
        return state;
    }

    /**
     * Stored statically for getState; buildPayUrl takes its own state argument and does not read
     * this one.
     */
    public void setState(String state) {
        ObleTec.state = state;
    }

}
