/*
 * Shows a web page in an in-app WebView and loads only addresses that pass an allow-list check.
 * onCreate reads the URL and wifi flag from the launching Intent and adds a centred progress bar;
 * initWebView then sets up the WebView and makes the first load, and pull-to-refresh and the retry
 * button both call loadUrl again. When a page finishes, the WebViewClient fades out the progress
 * bar and stops the refresh spinner; a failed main-frame load shows the error panel instead. Links
 * with non-web schemes are handed to other apps, and back presses walk the WebView history before
 * closing.
 */
package com.dorrezo.reader.ui.browser;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.List;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorrezo.m.thirdloginshare.PackageUtil;
import com.dorrezo.reader.R;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.service.DownApkService;
import com.dorrezo.reader.ui.common.BaseActivity;
import com.dorrezo.reader.utils.ActivityResolver;
import com.dorrezo.reader.utils.DensityUtils2;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.SharedGson;
import com.dorrezo.reader.utils.ToastUtils;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.widget.CustomSwipeToRefresh;
import com.dorrezo.reader.widget.ProgressWebView;
import com.dorrezo.reader.widget.ZLTopBar;

import com.nineoldandroids.animation.ValueAnimator;
import app.animation.compat.ViewAlphaCompat;

import app.analytics.EventLogger;

public class BrowserWebPageActivity extends BaseActivity {
    @BindView(R.id.cswipe_refresh) CustomSwipeToRefresh refresh;
    @BindView(R.id.btn_retry) Button btnRetry;
    @BindView(R.id.btn_go2bookshelf)Button btnGo2BookShelf;
    @BindView(R.id.ll_error) LinearLayout llError;
    @BindView(R.id.rl_content)RelativeLayout rl_content;
    ProgressWebView webView;
    ProgressBar progressBar;
    /**
     * The address read from EXTRA_URL; loadUrl checks it again on every load, including refresh
     * and retry.
     */
    public String url;
    /**
     * When true, downloads go to DownApkService inside the app instead of to an external viewer.
     */
    public boolean isWifiPage;
    /**
     * Kept so hideLoadingView can cancel a fade that is still running before it starts a new one.
     */
    ValueAnimator animator;
    public static final String EXTRA_URL="url";
    public static final String EXTRA_FREE_WIFI="free_wifi";

    /**
     * Same as the three-argument form with the free-wifi flag set to false.
     */
    public static Intent newIntent(Context context,String url){
        return newIntent(context,url,false);
    }

    public static Intent newIntent(Context context, String url,boolean freeWifi) {
        Intent intent=new Intent(context,BrowserWebPageActivity.class);
        intent.putExtra(EXTRA_URL,url);
        intent.putExtra(EXTRA_FREE_WIFI,freeWifi);
        return intent;
    }

    @BindView(R.id.topbar)
    ZLTopBar zlTopBar;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser_webpage);
        setSwipeBackEnable(false);
        ButterKnife.bind(this);

        // The progress bar is built in code, 32 by 9 dp and centred in rl_content; each load shows
        // it, and hideLoadingView fades it out.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                DensityUtils2.dp2px(context,32f),DensityUtils2.dp2px(context,9f));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar=new ProgressBar(context);
        progressBar.setLayoutParams(layoutParams);
        progressBar.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.str_progress_circle_icon));
        rl_content.addView(progressBar);
        // parseIntent must run before this check; with no URL the WebView, top-bar buttons,
        // refresh and retry are never set up.
        parseIntent();
        if(TextUtils.isEmpty(url)) {
            return;
        }
        initWebView();
        // The second right button gets the share icon, but clicking it only closes the page.
        zlTopBar.setTopBarRightImageButton2BackgroundRes(R.drawable.share_icon_web);
        zlTopBar.rightButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        zlTopBar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back through the page history first; the activity closes only when there
                // is nothing left to go back to.
                if(!goBackIfPossible()) {
                    finish();
                }
            }
        });
        refresh.setColorSchemeResources(R.color.color_brown);
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                progressBar.setVisibility(View.VISIBLE);
                hideErrorView();
                loadUrl();
            }
        });
        // The bookshelf button is always hidden on this screen; the error panel offers only retry.
        btnGo2BookShelf.setVisibility(View.GONE);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                hideErrorView();
                loadUrl();
            }
        });
    }

    private void parseIntent() {
        // An empty or missing URL calls finish(), but the fields are still filled from the Intent;
        // isWifiPage is false when its extra is absent.
        if(TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_URL))) {
            finish();
        }
        url=getIntent().getStringExtra(EXTRA_URL);
        isWifiPage=getIntent().getBooleanExtra(EXTRA_FREE_WIFI,false);
    }

    private boolean goBackIfPossible(){
        if(webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed (true) while the WebView can go back; otherwise the activity finishes
        // and the event goes to the superclass. Other keys go straight to the superclass.
        if(keyCode==KeyEvent.KEYCODE_BACK) {
            if(!goBackIfPossible()) {
                finish();
                return super.onKeyDown(keyCode, event);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initWebView() {
        webView=(ProgressWebView) findViewById(R.id.webview);
        // JavaScript, DOM storage, the web database and the app cache are on so that pages run as
        // in a browser, while file access and password saving are off; wide viewport with overview
        // mode fits wide pages to the screen width.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);   //启用应用缓存
        webView.getSettings().setDatabaseEnabled(true); //设置是否启用适用Web应用程序数据库.
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setAllowFileAccess(false);
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Only ERROR-level console messages are logged, as JSON together with device, user
                // id, network type, client IP and app info; returning true marks every message as
                // handled.
                if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR){
                    EventLogger.getInstance().logWebError(
                            App.getZLAnswerDevice()
                            ,SharedGson.getInstance().getGson().toJson(consoleMessage),UserSessionUtils.getUserId(),
                            NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()),
                            DeviceUtils.getClientIp(),
                            App.getZlAnswerAppInfo()
                            );
                }
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Each progress tick, from 0 to 100, is passed to ProgressWebView so it can draw
                // its own progress.
                if (view instanceof ProgressWebView){
                    ((ProgressWebView) view).updateProgress(view,newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Titles beginning with data:text/html are skipped, so the top bar keeps its
                // previous text for pages loaded from inline HTML.
                if (zlTopBar.centerTitle!=null && title!=null && !title.startsWith("data:text/html"))
                    zlTopBar.centerTitle.setText(title);
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String downloadUrl, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                // On a free-wifi page the file is fetched by DownApkService with a toast;
                // otherwise the download address is opened with ACTION_VIEW in whatever app
                // handles it.
                if(isWifiPage) {
                    ToastUtils.getInstance().showShortToast("开始下载");
                    DownApkService.startWifiApkDownload(getApplicationContext(),downloadUrl);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
                    startActivity(intent);
                }
            }
        });
        //蒙板加载
        progressBar.setVisibility(View.VISIBLE);
        // The first load; refresh and retry call the same method later, each after showing the
        // progress bar.
        loadUrl();
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                onPageLoadFinished();
                super.onPageFinished(view, url);
            }

            @Override
            @TargetApi(23)
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                // Only failures of the main document show the error panel; failed sub-resources
                // such as images do not.
                super.onReceivedError(view, request, error);
                //6.0才用这个
                if (request.isForMainFrame()) {
                    showErrorView();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http and https links stay in the WebView. For two specific app schemes the link
                // is dropped by returning true when the app package they need is not installed.
                // For any other scheme the link opens in an external activity if one can handle
                // it; if none can, default handling applies.
                if(url.startsWith("http://")||url.startsWith("https://")) {
                    return super.shouldOverrideUrlLoading(view, url);
                } else if(url.startsWith("weixin:")&&
                        !PackageUtil.checkApkExist(view.getContext(), "com.tencent.mm")) {
                    return true;
                }else if(url.startsWith("alipays:")&&
                        !PackageUtil.checkApkExist(view.getContext(), "com.eg.android.AlipayGphone")){
                    return true;
                }
                List<String> resolveInfos= ActivityResolver.queryActivityPackages(context,
                        new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
                if(resolveInfos.isEmpty()) {
                    return super.shouldOverrideUrlLoading(view, url);
                } else {
                    Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                    startActivity(intent);
                }
                return true;
            }

            //6.0以前用这个，6.0及以上交给上面的回调处理
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On API 23 and up, the request-based overload above already covers errors, and
                // its super call can lead here as well, so returning keeps the panel from being
                // shown twice for one failure.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }
                showErrorView();
            }
        });
    }

    /**
     * 加载结束 关闭刷新动画
     */
    private void onPageLoadFinished() {
        // Runs for every finished page, including pages reached through links; the spinner reset
        // is posted so it runs as a later message on the UI thread.
        hideLoadingView();
        refresh.post(new Runnable() {
            @Override
            public void run() {
                refresh.setRefreshing(false);
            }
        });
    }

    private void loadUrl() {
        // Loads the page only when it is one fixed address or DeviceUtils.isUrlInWhiteList accepts
        // it; anything else shows a toast and the WebView keeps its current page.
        if(!url.equals("https://beian.miit.gov.cn") && !DeviceUtils.isUrlInWhiteList(url)) {
            ToastUtils.getInstance().showToastText(this, "非法请求", Toast.LENGTH_SHORT);
            return;
        }
        webView.loadUrl(url);
    }

    protected void showErrorView() {
        llError.setVisibility(View.VISIBLE);
    }

    protected void hideErrorView() {
        llError.setVisibility(View.GONE);
    }


    public void hideLoadingView(){
        if (progressBar == null)
            return;
        // Cancelling the previous fade first keeps two animators from setting the alpha at once
        // when pages finish close together.
        if (animator != null)
            animator.cancel();
        animator = ValueAnimator.ofFloat(1f,0f);
        animator.setDuration(200);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The alpha falls linearly from 1 to 0 over 200 ms, so at 100 ms it is 0.5. The
                // bar is set to GONE only on the frame where the fraction reaches 1, so it keeps
                // its place in the layout while it fades.
                float progress = 1-animation.getAnimatedFraction();
                if (progress==0){
                    progressBar.setVisibility(View.GONE);
                }
                ViewAlphaCompat.setAlpha(progressBar,progress);
            }
        });
        animator.start();
    }

}
