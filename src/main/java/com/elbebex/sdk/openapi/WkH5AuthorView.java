/*
 * Hosts a web-based sign-in page inside a frame layout and reports its outcome to an AuthCallback.
 * start stores the params, builds a WebView with a thin progress bar, configures it, registers a
 * JavaScript bridge named "client", and loads the sign-in page with a query built from the params.
 * The page reports back through the bridge: a token longer than ten characters becomes onSuccess,
 * and anything else becomes onFailure. A page load error shows an overlay and also reports
 * failure. Both dispatch methods deliver on the main thread through the handler created in
 * initView, so start must run before any result arrives.
 */
package com.elbebex.sdk.openapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.elbebex.sdk.app.EventIds;
import com.elbebex.sdk.core.AuthCallback;
import com.elbebex.sdk.core.ResourceUtils;
import com.elbebex.sdk.utils.DensityUtils;
import com.elbebex.sdk.utils.DeviceUtils;
import com.wifi.analytics.Analytics;

public class WkH5AuthorView extends FrameLayout {
  /**
   * Null until start is called; getParams then returns an empty query.
   */
  private AuthParams authParams;
  WebView webView;
  ProgressBar progressBar;
  private Handler handler;
  /**
   * When null, success and failure results are silently dropped.
   */
  AuthCallback authorizationCallback;
  Context context;

  WkH5AuthorView(Context context) {
    super(context);
    this.context = context;
  }


  /**
   * 初始化WebView控制
   */
  private void initView(Context context) {
    // The context argument is used only for resource lookups; the views themselves are built with
    // the constructor's context.
    Analytics.onEvent(EventIds.H5_AUTH_SHOW);
    // Bound to the main looper so that results from the bridge's non-main thread can be posted to
    // the UI thread.
    this.handler = new Handler(Looper.getMainLooper());
    webView = new WebView(this.context);
    LayoutParams params = new LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    webView.setLayoutParams(params);
    // The layout is looked up by name at runtime, so a missing resource name fails here.
    int progressId = ResourceUtils.getIdentifier(context, "layout", "wk_auth_progressbar");
    progressBar = (ProgressBar) LayoutInflater.from(this.context)
        .inflate(progressId, null);
    LayoutParams progressParams = new LayoutParams(
        LayoutParams.MATCH_PARENT, DensityUtils.dip2px(this.context, 4.0F));
    progressBar.setLayoutParams(progressParams);
    this.addView(webView);
    this.addView(progressBar);
    loadAuthPage();
  }

  /**
   * 回调认证成功结果
   */

  private void dispatchSuccess(final String json) {
    if (authorizationCallback != null) {
      // Calls directly when already on the main thread; otherwise it posts, which needs handler to
      // be set by initView.
      if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
        authorizationCallback.onSuccess(json);
      } else {
        handler.post(new Runnable() {
          public void run() {
            authorizationCallback.onSuccess(json);
          }
        });
      }
    }
  }

  /**
   * 加载H5登录页，并注册供页面调用的JS接口
   */
  private void loadAuthPage() {
    progressBar.setVisibility(View.VISIBLE);
    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        progressBar.setProgress(newProgress);
        // For example, progress 100 schedules a hide after 500 ms, and a later 60 cancels that
        // hide and shows the bar again.
        if (newProgress >= 100) {
          // Created once and reused, so removeCallbacks can cancel the same pending instance.
          if (null == hideProgressTask) {
            hideProgressTask = new Runnable() {
              public void run() {
                progressBar.setVisibility(View.GONE);
              }
            };
          }
          progressBar.postDelayed(hideProgressTask, 500);
        } else {
          progressBar.removeCallbacks(hideProgressTask);
          progressBar.setVisibility(View.VISIBLE);
        }
      }
    });
    applyWebSettings();
    // Removes these three names so that the page reaches only the "client" bridge registered
    // below.
    webView.removeJavascriptInterface("accessibility");
    webView.removeJavascriptInterface("accessibilityTraversal");
    webView.removeJavascriptInterface("searchBoxJavaBridge_");
    webView.addJavascriptInterface(new WkRegisterInterface(this), "client");
    // Picks between two hosts; both load the same path with the same query.
    if (EnvConfig.useAlternateHost()) {
      webView.loadUrl("https://test-auth.example/open-sso/reg/fill_mobile.do?" + getParams());
    } else {
      webView.loadUrl("https://auth.example/open-sso/reg/fill_mobile.do?" + getParams());
    }
    webView.setWebViewClient(new WebViewClientHandler(this));
  }

  /**
   * 隐藏进度条的逻辑
   */

  Runnable hideProgressTask;


  public class WkRegisterInterface {
    final WkH5AuthorView view;

    public WkRegisterInterface(WkH5AuthorView wkH5AuthorView) {
      view = wkH5AuthorView;
    }

    @JavascriptInterface
    public String getDhid() {
      // Joins the two device id parts with a pipe, as "prefix|suffix".
      return new StringBuilder(
          String.valueOf(DeviceUtils.getDhidPrefix(view.context))).append("|")
          .append(DeviceUtils.getDhidSuffix(view.context)).toString();

    }

    @JavascriptInterface
    public void webAuthorLogin(String authToken) {
      // A token must have at least 11 characters to count as success; for example, null or "abc"
      // falls through to failure code "1001".
      if (authToken != null && authToken.length() > 10) {
        Analytics.onEvent(EventIds.H5_AUTH_LOGIN_SUCCESS);
        view.dispatchSuccess(authToken);
      } else {
        Analytics.onEvent(EventIds.H5_AUTH_LOGIN_FAILED);
        view.dispatchError(String.valueOf(1001));
      }
    }
  }

  /**
   * H5页面加载异常及SSL错误的处理
   */
  class WebViewClientHandler extends WebViewClient {

    final WkH5AuthorView view;

    WebViewClientHandler(WkH5AuthorView wkH5AuthorView) {
      view = wkH5AuthorView;
    }

    @Override
    public void onReceivedError(WebView wv, int errorCode, String description,
                                String failingUrl) {
      // Reports failure before showing the overlay, so the callback fires even if adding the view
      // fails.
      dispatchError(String.valueOf(1002));
      view.webView.addView(createErrorView());
      Analytics.onEvent(EventIds.H5_AUTH_LOAD_ERROR);
    }

    @Override
    public void onReceivedSslError(WebView wv, final SslErrorHandler handler,
                                   SslError error) {

      // Skips the dialog when the hosting activity is finishing, because a dialog cannot be shown
      // there; the load then stays pending.
      if (view.context instanceof Activity
          && ((Activity) view.context).isFinishing()) {
        return;
      }
      int sslTitleId = ResourceUtils.getIdentifier(view.context, "string",
          "auth_ssl_title");
      int sslMsgId = ResourceUtils.getIdentifier(view.context, "string", "auth_ssl_msg");
      int sslCancelId = ResourceUtils.getIdentifier(view.context, "string",
          "auth_ssl_cancel");
      AlertDialog.Builder builder = new AlertDialog.Builder(view.context);
      builder.setTitle(view.context.getString(sslTitleId));
      builder.setMessage(view.context.getString(sslMsgId));
      // Offers only a cancel button, so the error is never bypassed from this dialog.
      builder.setNegativeButton(view.context.getString(sslCancelId),
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                                int which) {
              if (handler != null) {
                handler.cancel();
              }

            }
          });
      builder.create().show();
    }
  }

  /**
   * 分发错误信息
   */
  final void dispatchError(final String code) {
    if (authorizationCallback != null) {
      if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
        authorizationCallback.onFailure(code);
      } else {
        handler.post(new Runnable() {
          public void run() {
            authorizationCallback.onFailure(code);
          }
        });
      }
    }
  }

  /**
   * 创建初始化页面加载失败的View
   */
  @SuppressWarnings("deprecation")
  final View createErrorView() {
    // Full-size white text placed 100 dp from the top; it is added on top of the WebView by
    // onReceivedError.
    TextView tv = new TextView(this.context);
    LayoutParams params = new LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    tv.setLayoutParams(params);
    int errorId = ResourceUtils.getIdentifier(context, "string", "auth_failed_network");
    tv.setText(this.context.getString(errorId));
    tv.setTextColor(Color.parseColor("#333333"));
    tv.setBackgroundColor(Color.WHITE);
    tv.setGravity(Gravity.CENTER_HORIZONTAL);
    tv.setPadding(0, DensityUtils.dip2px(this.context, 100.0F), 0, 0);
    webView.setVerticalScrollBarEnabled(false);
    webView.setHorizontalScrollBarEnabled(false);
    // Returning true for ACTION_MOVE consumes drag gestures, so the page under the overlay cannot
    // be scrolled, while taps still pass through.
    webView.setOnTouchListener(new View.OnTouchListener() {
      public boolean onTouch(View v, MotionEvent event) {
        return event.getAction() == MotionEvent.ACTION_MOVE;
      }
    });
    return tv;
  }

  /**
   * 根据手机系统版本配置WebView
   */
  @SuppressLint("NewApi")
  private void applyWebSettings() {
    WebSettings settings = this.webView.getSettings();
    // Mixed-content mode exists only from API 21, so older devices keep their default behavior.
    if (Build.VERSION.SDK_INT >= 21) {
      settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }
    settings.setLoadsImagesAutomatically(true);
    settings.setJavaScriptEnabled(true);
    settings.setJavaScriptCanOpenWindowsAutomatically(true);
    settings.setUserAgentString(null);
    settings.setDefaultTextEncodingName("UTF-8");
    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    settings.setPluginState(WebSettings.PluginState.ON);
    settings.setLightTouchEnabled(false);
    settings.setSaveFormData(false);
    settings.setSavePassword(false);
    settings.setNeedInitialFocus(false);
    settings.setSupportMultipleWindows(true);
    settings.setLoadWithOverviewMode(true);
    settings.setBuiltInZoomControls(true);
    settings.setSupportZoom(false);
    settings.setUseWideViewPort(true);
    settings.setAllowFileAccess(true);
    settings.setAppCacheEnabled(true);
    settings.setDatabaseEnabled(true);
    settings.setDomStorageEnabled(true);
    settings.setGeolocationEnabled(true);

  }

  /**
   * 拼接登录页的请求参数：thirdAppId、scope，以及非空时的appName、appIcon；
   * thirdAppId或scope为空时返回空串
   */
  private String getParams() {
    // For example, thirdAppId "a1" and scope "s" with an empty appName and appIcon yield
    // "thirdAppId=a1&scope=s".
    final StringBuilder params = new StringBuilder();
    if (authParams == null) {
      return params.toString();
    }
    final String thirdAppId = authParams.thirdAppId;

    final String scope = authParams.scope;
    // Both values are required; if either is empty, no parameters are sent at all, even when
    // appName or appIcon is set.
    if (TextUtils.isEmpty(thirdAppId) || TextUtils.isEmpty(scope)) {
      return params.toString();
    }
    // Values are appended as given, with no encoding step here.
    params.append("thirdAppId=" + thirdAppId);
    params.append("&scope=" + scope);
    if (!TextUtils.isEmpty(authParams.appName)) {
      params.append("&appName=" + authParams.appName);
    }
    if (!TextUtils.isEmpty(authParams.appIcon)) {
      params.append("&appIcon=" + authParams.appIcon);
    }
    return params.toString();
  }


  /**
   * 销毁WebView
   */
  public void destroyWebView() {
    // The WebView exists only after start, so calling this earlier does nothing.
    if (this.webView != null) {
      this.webView.destroy();
    }
  }


  public void start(AuthParams authParams) {
    // Must be set before initView, because loadAuthPage reads it through getParams.
    this.authParams = authParams;
    initView(this.context.getApplicationContext());
  }

  /**
   * May be set before or after start; only results that arrive while it is non-null are delivered.
   */
  public void setAuthorizationCallback(AuthCallback authorizationCallback) {
    this.authorizationCallback = authorizationCallback;
  }

}
