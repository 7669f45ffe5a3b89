/*
 * WebView that draws a progress bar across its top while a page loads, sets up its WebSettings
 * once in the constructor, reports console errors to analytics and passes scroll deltas to one
 * optional listener. Progress reaches the bar through ProgressChromeClient, or through
 * updateProgress when a caller drives it, and both hide the bar from 90 upward. Installing a
 * different WebChromeClient would stop both the bar updates and the error logging.
 */
package com.dorrezo.reader.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.dorrezo.reader.app.App;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.SharedGson;
import com.dorrezo.reader.utils.UserSessionUtils;

import app.analytics.EventLogger;

/**
 * 带有进度条的WebView
 */
public class ProgressWebView extends WebView {

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The bar is created before the chrome client is set, so progress callbacks find it.
        progressBar = new WebViewProgressBar(context, attrs);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.TOP;
        progressBar.setLayoutParams(lp);
        addView(progressBar);
        setWebChromeClient(new ProgressChromeClient());
        int sdkVersion = Build.VERSION.SDK_INT;
        // Fixes text zoom at 100 percent so the system font size does not scale pages.
        if (sdkVersion >= 14) {
            getSettings().setTextZoom(100);
        }

        WebSettings webSettings  = getSettings();
        // Appends DorrezoReader/ with version name and code, e.g. 3.2.1 and 45 give
        // DorrezoReader/3.2.1.45.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " DorrezoReader/" + DeviceUtils.getVersionName() + "." + DeviceUtils.getVersionCode());
        // Remove the JavaScript interfaces the system registers by default
        if (sdkVersion >= 11) {
            disableJsBridges();
        }

        //禁止通过file URL跨域访问文件
        if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
            getSettings().setAllowFileAccessFromFileURLs(false);
            getSettings().setAllowUniversalAccessFromFileURLs(false);
        }

        // Enables DOM storage, app cache and databases, and turns off saving form passwords.
        getSettings().setDomStorageEnabled(true);
        getSettings().setAppCacheEnabled(true);
        getSettings().setDatabaseEnabled(true);
        getSettings().setSavePassword(false);
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void disableJsBridges() {
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
    }

    private WebViewProgressBar progressBar;

    /**
     * Same rule as onProgressChanged: 45 shows the bar at 45, while 90 or more hides it, so the
     * bar never shows the last tenth.
     */
    public void updateProgress(WebView view, int newProgress) {
        if(newProgress >= 90) {
            progressBar.setVisibility(GONE);
        }else {
            if(progressBar.getVisibility()==GONE) {
                progressBar.setVisibility(VISIBLE);
            }
            progressBar.setProgress(newProgress);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Deltas are new minus old, so scrolling down gives a positive dy; the listener takes dy
        // before dx.
        int dy = t - oldt;
        int dx = l - oldl;
        if (scrollListener != null) {
            scrollListener.onScrolled(dy, dx);
        }
    }

    public class ProgressChromeClient extends WebChromeClient {

        public ProgressChromeClient() {
            super();
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Only ERROR messages are logged, serialized whole as JSON with user, network, device
            // and app details; returning true marks every message as handled.
            if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                EventLogger.getInstance().logWebError(App.getZLAnswerDevice(), SharedGson.getInstance().getGson().toJson(consoleMessage), UserSessionUtils.getUserId(),
                        NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()), DeviceUtils.getDeviceInfo(), App.getZlAnswerAppInfo());
            }
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress >= 90) {
                progressBar.setVisibility(GONE);
            } else {
                if (progressBar.getVisibility() == GONE)
                    progressBar.setVisibility(VISIBLE);
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

    }


    public interface ObservableScrollListener {
        void onScrolled(int dy, int dx);
    }

    /**
     * Single listener; setting a new one replaces the old and null turns reporting off.
     */
    private ObservableScrollListener  scrollListener;

    public void setObservableScrollListener(ObservableScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }
}
