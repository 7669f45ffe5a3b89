/*
 * Builds a container that stacks a NovelWebView inside a pull-to-refresh layout, a
 * WebViewProgressBar pinned to the top and a centred loading spinner, all created in initViews
 * from the constructor. The web view's chrome client is given the progress bar and passes each
 * page title to the web view's scheme handler, while a pull gesture asks that same handler to
 * reload. Callers drive the spinner with showSpinner, which fades it in, and hideSpinner or
 * stopRefreshing, which hide it and end the refresh animation.
 */
package com.dorrezo.reader.ui.web.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.dorrezo.reader.R;
import com.dorrezo.reader.webaction.check.ConsoleLogChromeClient;
import com.dorrezo.reader.utils.DensityUtils2;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.widget.CustomSwipeToRefresh;
import com.dorrezo.reader.widget.WebViewProgressBar;

import com.nineoldandroids.animation.ValueAnimator;
import app.animation.compat.ViewAlphaCompat;

public class ProgressBarWebView extends FrameLayout {
    ProgressBar loadingSpinner;
    /**
     * The current fade-in, kept so a later show or hide can cancel it before touching the spinner.
     */
    ValueAnimator spinnerAnimator;
    CustomSwipeToRefresh swipeRefresh;
    NovelWebView webView;
    WebViewProgressBar webViewProgressBar;

    /**
     * The work is posted, so this may be called from any thread; it acts only while the spinner is
     * VISIBLE.
     */
    public void hideSpinner() {
        post(new Runnable() {
            @Override
            public void run() {
                if (ProgressBarWebView.this.loadingSpinner != null && ProgressBarWebView.this.loadingSpinner.getVisibility() == View.VISIBLE) {
                    if (ProgressBarWebView.this.spinnerAnimator != null) {
                        ProgressBarWebView.this.spinnerAnimator.cancel();
                    }
                    ProgressBarWebView.this.loadingSpinner.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Children are added in order refresh layout, progress bar, spinner, so the later ones draw
     * above the web view.
     */
    private void initViews(Context context, AttributeSet attrs) {
        if (this.webView == null) {
            this.webView = new NovelWebView(context, attrs);
        }
        if (this.webViewProgressBar == null) {
            this.webViewProgressBar = new WebViewProgressBar(context);
        }
        if (this.loadingSpinner == null) {
            // 32 by 9 dp converted to pixels; gravity 17 is Gravity.CENTER.
            LayoutParams params = new LayoutParams(DensityUtils2.toPx(context, 32.0f), DensityUtils2.toPx(context, 9.0f));
            params.gravity = 17;
            this.loadingSpinner = new ProgressBar(context);
            this.loadingSpinner.setLayoutParams(params);
            this.loadingSpinner.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.custom_progress_spinner));
        }
        // The scheme handler is looked up at each title callback, so a handler set after
        // construction is still used.
        this.webView.setWebChromeClient(new ConsoleLogChromeClient(this.webViewProgressBar) {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (ProgressBarWebView.this.webView.getSchemeHandler() != null) {
                    ProgressBarWebView.this.webView.getSchemeHandler().onUrlChanged(title);
                }
            }
        });
        WebSettings settings = this.webView.getSettings();
        settings.setSavePassword(false);
        // With version name 2.5 and code 30 this appends " StoryShelf/2.5.30" to the agent already
        // in the settings.
        settings.setUserAgentString(settings.getUserAgentString() + " StoryShelf/" + DeviceUtils.getVersionName() + '.' + DeviceUtils.getVersionCode());
        if (Build.VERSION.SDK_INT >= 21) {
            // From API 21 the view accepts third-party cookies and loads some insecure content on
            // secure pages under the compatibility mode.
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (Build.VERSION.SDK_INT >= 11) {
            this.webView.removeJavascriptInterface("searchBoxJavaBridge_");
            settings.setAllowContentAccess(true);
        }
        if (Build.VERSION.SDK_INT >= 16) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportZoom(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setAppCacheEnabled(true);
        // -1 is WebSettings.LOAD_DEFAULT, so normal cache rules apply.
        settings.setCacheMode(-1);
        // Consuming every long click stops the WebView's own long-press behaviour, such as
        // starting text selection.
        this.webView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        this.swipeRefresh = new CustomSwipeToRefresh(context);
        // -1 is MATCH_PARENT, so the web view fills the refresh layout.
        this.swipeRefresh.addView(this.webView, new ViewGroup.LayoutParams(-1, -1));
        this.swipeRefresh.setColorSchemeResources(R.color.colorBase);
        // A pull does nothing when no scheme handler is set; the refresh indicator is cleared only
        // through stopRefreshing.
        this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (ProgressBarWebView.this.webView != null && ProgressBarWebView.this.webView.getSchemeHandler() != null) {
                    ProgressBarWebView.this.webView.getSchemeHandler().onReload();
                }
            }
        });
        addView(this.swipeRefresh, new ViewGroup.LayoutParams(-1, -1));
        // -2 is WRAP_CONTENT and gravity 48 is Gravity.TOP, giving a full-width bar along the top
        // edge.
        LayoutParams lp = new LayoutParams(-1, -2);
        lp.gravity = 48;
        this.webViewProgressBar.setLayoutParams(lp);
        addView(this.webViewProgressBar);
        this.webViewProgressBar.setVisibility(View.GONE);
        addView(this.loadingSpinner);
        // The spinner starts VISIBLE but fully transparent, so hideSpinner's check passes even
        // before showSpinner runs.
        ViewAlphaCompat.setAlpha(this.loadingSpinner, 0.0f);
    }

    /**
     * Both parts are posted, so this may be called off the UI thread.
     */
    public void stopRefreshing() {
        hideSpinner();
        if (this.swipeRefresh != null) {
            this.swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    ProgressBarWebView.this.swipeRefresh.setRefreshing(false);
                }
            });
        }
    }

    /**
     * Unlike hideSpinner it does not post, so it must be called on the UI thread. Any running fade
     * is cancelled, alpha restarts at 0 and rises to 1 over 1000 ms; with the decelerate curve 1 -
     * (1 - t)^2, alpha is already 0.75 halfway through.
     */
    public void showSpinner() {
        if (this.loadingSpinner != null) {
            if (this.spinnerAnimator != null) {
                this.spinnerAnimator.cancel();
            }
            ViewAlphaCompat.setAlpha(this.loadingSpinner, 0.0f);
            this.loadingSpinner.setVisibility(View.VISIBLE);
            this.spinnerAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            this.spinnerAnimator.setDuration(1000);
            this.spinnerAnimator.setInterpolator(new DecelerateInterpolator());
            this.spinnerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    ViewAlphaCompat.setAlpha(ProgressBarWebView.this.loadingSpinner, animation.getAnimatedFraction());
                }
            });
            this.spinnerAnimator.start();
        }
    }

    public NovelWebView getNovelWebView() {
        return this.webView;
    }

    public WebViewProgressBar getWebViewProgressBar() {
        return this.webViewProgressBar;
    }

    /**
     * Disabling the refresh layout stops pulls from triggering onReload; nothing here turns it
     * back on.
     */
    public void setPullRefreshEnable() {
        if (this.swipeRefresh != null) {
            this.swipeRefresh.setEnabled(false);
        }
    }

    public ProgressBarWebView(Context context) {
        this(context, null);
    }

    public ProgressBarWebView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    @TargetApi(11)
    public ProgressBarWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs);
    }
}
