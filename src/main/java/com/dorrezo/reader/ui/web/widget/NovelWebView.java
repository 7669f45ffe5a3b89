/*
 * Wraps the platform WebView for novel pages: each constructor runs one shared setup that fixes
 * the settings, installs a DorrezoWebViewClient and registers a JsBridge under the script name
 * Native. Page script calls Native methods, and the bridge passes most of them on to whatever
 * WebBridgeActions handler setJsHandler last supplied, logging some calls through EventLogger. The
 * WebUrlHandler given to setSchemeHandler is kept here and also handed to the client, so URL
 * handling and the enclosing ProgressBarWebView read the same object. Touch handling keeps the
 * last down and up events to drop the second tap of a quick double tap, and scroll changes go to
 * an optional callback.
 */
package com.dorrezo.reader.ui.web.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dorrezo.reader.app.App;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.LogUtils;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.webbridge.WebBridgeActions;
import com.dorrezo.reader.webbridge.WebUrlHandler;
import com.dorrezo.reader.webaction.check.DorrezoWebViewClient;

import app.analytics.EventLogger;

import java.util.HashMap;

public class NovelWebView extends WebView {
    /**
     * Created in initWebView; it receives every handler passed to setSchemeHandler.
     */
    DorrezoWebViewClient client;
    /**
     * When true, ACTION_CANCEL events are consumed here and never reach the WebView's own touch
     * handling.
     */
    boolean cancelHandled;
    /**
     * These hold copies made with MotionEvent.obtain, because the framework reuses the event
     * objects it dispatches once the call returns.
     */
    private MotionEvent lastDownEvent;
    private MotionEvent lastUpEvent;
    /**
     * Created in initWebView and registered as Native, so it is non-null once any constructor
     * returns.
     */
    JsBridge jsBridge;
    private ScrollCallback scrollCallback;
    WebUrlHandler schemeHandler;

    /**
     * Receives the new horizontal and vertical offsets first, then the previous ones.
     */
    public interface ScrollCallback {
        void onScrolled(int left, int top, int oldLeft, int oldTop);
    }

    /**
     * removeJavascriptInterface exists from API 11, which is why initWebView calls this only
     * behind that check; page script can then no longer call objects registered under these three
     * names.
     */
    @TargetApi(11)
    private void removeBridgeInterfaces() {
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
    }

    /**
     * Runs from every constructor, before any caller can set handlers, so client and jsBridge
     * exist by the time setJsHandler or setSchemeHandler is called.
     */
    private void initWebView() {
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setAllowFileAccess(false);
        getSettings().setSavePassword(false);
        getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        if (Build.VERSION.SDK_INT >= 19) {
            setWebContentsDebuggingEnabled(false);
        }
        // Records the default user agent at this point; ProgressBarWebView appends its own suffix
        // only after construction, so the recorded string lacks it.
        DeviceUtils.setWebViewUserAgent(getSettings().getUserAgentString());
        client = new DorrezoWebViewClient(this);
        jsBridge = new JsBridge();
        setWebViewClient(client);
        if (Build.VERSION.SDK_INT >= 16) {
            getSettings().setAllowFileAccessFromFileURLs(false);
            getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        // Page script reaches the bridge as window.Native; JsBridge methods marked
        // @JavascriptInterface run on a WebView background thread rather than the UI thread.
        addJavascriptInterface(this.jsBridge, "Native");
        if (Build.VERSION.SDK_INT >= 14) {
            // Keeps page text at 100 percent so the system font size setting does not rescale it.
            getSettings().setTextZoom(100);
        }
        if (Build.VERSION.SDK_INT >= 11) {
            removeBridgeInterfaces();
        }
    }

    public NovelWebView(Context context) {
        super(context);
        initWebView();
    }

    public NovelWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWebView();
    }

    public NovelWebView(Context context, AttributeSet as) {
        super(context, as);
        initWebView();
    }

    /**
     * Only the time and position of the last up against the new down decide. For example, an up at
     * (50, 50) and a down 200 ms later at (110, 130) gives deltas 60 and 80, a squared distance of
     * 3600 + 6400 = 10000, which is not below 10000, so it counts as a new tap.
     */
    private boolean isDoubleClick(MotionEvent lastDown, MotionEvent lastUp, MotionEvent curDown) {
        if ((curDown.getEventTime() - lastUp.getEventTime()) > 300) {
            return false;
        }
        int deltaX = ((int) lastUp.getX()) - ((int) curDown.getX());
        int deltaY = ((int) lastUp.getY()) - ((int) curDown.getY());
        // 10000 is 100 squared, so the second tap must land less than 100 pixels from the first
        // tap's release.
        return (deltaX * deltaX) + (deltaY * deltaY) < 10000;
    }

    public void loadPage(boolean isLandscape, String url) {
        if (isLandscape) {
            loadUrl(url);
        } else {
            loadUrl(url);
        }
    }

    public ScrollCallback getOnScrollChangedCallback() {
        return scrollCallback;
    }

    public WebUrlHandler getSchemeHandler() {
        return this.schemeHandler;
    }

    /**
     * The WebView updates its own scroll state first, so the callback sees offsets that are
     * already applied.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollCallback != null) {
            scrollCallback.onScrolled(l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Both events must exist, so the very first tap after construction is never treated as
            // a double tap.
            if (!(this.lastUpEvent == null || this.lastDownEvent == null)) {
                // Swallow the second tap of a double click
                if (isDoubleClick(this.lastDownEvent, this.lastUpEvent, event)) {
                    // Returning true keeps this down from reaching the WebView and from replacing
                    // lastDownEvent; the up that follows still replaces lastUpEvent.
                    LogUtils.getInstance().log("Double click=============");
                    return true;
                }
            }
            this.lastDownEvent = MotionEvent.obtain(event);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            this.lastUpEvent = MotionEvent.obtain(event);
        }
        // This check runs after the down and up bookkeeping, so recording happens even for events
        // this method later consumes.
        if (event.getAction() == MotionEvent.ACTION_CANCEL && this.cancelHandled) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The bridge reads handler at each call, so replacing it takes effect for the next call from
     * page script.
     */
    public void setJsHandler(WebBridgeActions javaScriptOperator) {
        if (this.jsBridge != null) {
            this.jsBridge.setHandler(javaScriptOperator);
        }
    }

    public void setOnScrollChangedCallback(ScrollCallback onScrollChangedCallback) {
        this.scrollCallback = onScrollChangedCallback;
    }

    /**
     * Stored here as well as in the client, because ProgressBarWebView reads it through
     * getSchemeHandler for title and reload events.
     */
    public void setSchemeHandler(WebUrlHandler schemeHandler) {
        this.schemeHandler = schemeHandler;
        if (this.client != null) {
            this.client.setHandler(schemeHandler);
        }
    }

    /**
     * Static, so it holds no reference to the view; every page call reaches the app through
     * handler, and with no handler the void methods do nothing and the String ones return "".
     */
    private static class JsBridge {
        WebBridgeActions handler;

        private JsBridge() {
            new HashMap<>();
        }

        @JavascriptInterface
        public void getDiffData2(String data) {
        }

        public void setHandler(WebBridgeActions handler) {
            this.handler = handler;
        }

        @JavascriptInterface
        public void domready() {
            if (this.handler != null) {
                this.handler.onClose();
            }
        }

        @JavascriptInterface
        public void finish() {
            if (this.handler != null) {
                this.handler.onRefresh();
            }
        }

        @JavascriptInterface
        public void getDiffData(String data) {
            getDiffData2(data);
        }

        /**
         * The event is logged whether or not a handler is set; the same four strings are then
         * passed to onShare.
         */
        @JavascriptInterface
        public void log(String x, String afrom, String afunName, String afunInfo) {
            EventLogger.getInstance().logUserEvent(afrom, "web", x, afunName, UserSessionUtils.getUserId(), NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()), DeviceUtils.getClientIp(), afunInfo, App.getZlAnswerAppInfo(), App.getZLAnswerDevice());
            if (this.handler != null) {
                this.handler.onShare(x, afrom, afunName, afunInfo);
            }
        }

        @JavascriptInterface
        public void openBanner() {
            if (this.handler != null) {
                this.handler.onLogin();
            }
        }

        @JavascriptInterface
        public void openPush() {
            if (this.handler != null) {
                this.handler.onRecharge();
            }
        }

        /**
         * The value comes straight from getStringValue on the handler, keyed by the id the page
         * passes.
         */
        @JavascriptInterface
        public String queryBookStatus(String bid) {
            if (this.handler == null) {
                return "";
            }
            return this.handler.getStringValue(bid);
        }

        /**
         * Returns the handler's getUserId result, or "" before any handler is set.
         */
        @JavascriptInterface
        public String queryClientInfo() {
            if (this.handler == null) {
                return "";
            }
            return this.handler.getUserId();
        }

        @JavascriptInterface
        public void requestEvent(boolean onEnter) {
            if (this.handler != null) {
                this.handler.setLoading(onEnter);
            }
        }

        @JavascriptInterface
        public void setBackRefresh() {
            if (this.handler != null) {
                this.handler.onStart();
            }
        }

        @JavascriptInterface
        public void showPlayer() {
            if (this.handler != null) {
                this.handler.onStop();
            }
        }

        /**
         * Only records the action through EventLogger; the handler is never called from here.
         */
        @JavascriptInterface
        public void trace(String from, String businessCode, String targetCode) {
            EventLogger.getInstance().logUserAction(App.getZLAnswerDevice(), from, businessCode, "", "", targetCode, "web", UserSessionUtils.getUserId(), NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()), DeviceUtils.getClientIp(), App.getZlAnswerAppInfo());
        }
    }
}
