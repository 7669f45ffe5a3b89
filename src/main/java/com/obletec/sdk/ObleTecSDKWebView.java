/*
 * Extends WebView so page loads carry the current user's uid: GET loads add it as a Thirdparty_Uid
 * header and POST loads append it as a form field in the body. Both paths read the uid from the
 * ObleTec singleton and add nothing when it is empty or the request already carries that name.
 */
package com.obletec.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class ObleTecSDKWebView extends WebView {

    public ObleTecSDKWebView(Context context) {
        super(context);
    }

    public ObleTecSDKWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObleTecSDKWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressLint("NewApi")
    public ObleTecSDKWebView(Context context, AttributeSet attrs, int defStyle,
            boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
    }

    /**
     * 拦截WebView使用loadUrl(String url, Map<String, String> additionalHttpHeaders)进行get请求
     * 将Thirdparty_Uid信息附加上该次请求。
     */
    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        super.loadUrl(url, addThirdpartyUid(additionalHttpHeaders));

    }

    /**
     * 拦截WebView使用loadUrl(String url)进行get请求，将Thirdparty_Uid信息附加上该次请求。
     */
    @Override
    public void loadUrl(String url) {
        // Routes through the header overload with null, where a new header map is created, so both
        // GET forms add the header.
        loadUrl(url, null);
    };

    /**
     * 在请求头中添加Thirdparty_Uid参数
     * 
     * @param additionalHttpHeaders
     * @return
     */
    private Map<String, String> addThirdpartyUid(Map<String, String> additionalHttpHeaders) {

        // A header the caller already set under Thirdparty_Uid is kept as is.
        if (additionalHttpHeaders == null) {
            additionalHttpHeaders = new HashMap<String, String>();
        }
        // 如果当前头中不存在
        if (!additionalHttpHeaders.containsKey("Thirdparty_Uid")) {

            if (!TextUtils.isEmpty(ObleTec.getInstance().getUid())) {
                additionalHttpHeaders.put("Thirdparty_Uid", ObleTec.getInstance().getUid());
            }
        }

        return additionalHttpHeaders;
    }

    /**
     * 拦截WebView使用postUrl(String url, byte[] postData)进行post请求，在数据中添加Thirdparty_Uid参数。
     * 
     * @param url
     * @param postData
     */
    @Override
    public void postUrl(String url, byte[] postData) {

        // 将字节数组转换为字符串
        String temp = new String(postData);
        // 如果提交的数据中包含用户的标识，则不添加。

        if (!temp.contains("Thirdparty_Uid") && !TextUtils.isEmpty(ObleTec.getInstance().getUid())) {

            // The check above looks for the name anywhere in the body text, so even an occurrence
            // inside a value skips this; body a=1 with uid 42 becomes a=1&Thirdparty_Uid=42, and
            // the uid is not URL-encoded.
            temp += "&Thirdparty_Uid=" + ObleTec.getInstance().getUid();

        }

        // 将字符串重新转换为字节数组
        try {
            // Re-encodes the body as UTF-8 before posting; if encoding failed the original bytes
            // would be sent unchanged.
            postData = temp.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        super.postUrl(url, postData);

    }
}
