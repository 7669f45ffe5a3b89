/*
 * Serves selected web resources from an on-disk offline cache and passes page events and link
 * clicks to a WebUrlHandler set through setHandler. Every resource request, on old and new API
 * levels, goes through interceptLocalResource. There, a cached file named by the lowercased MD5 of
 * the URL is returned as the response, a missing file is queued for download, and otherwise the
 * handler gets a chance to intercept. Navigation to custom schemes is routed to the handler, as
 * are page start, page finish and main-frame load errors. Until setHandler is called, every
 * handler hook is skipped and WebView defaults apply.
 */
package com.dorrezo.reader.webaction.check;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorrezo.reader.app.App;
import com.dorrezo.reader.download2.DownloadManager;
import com.dorrezo.reader.ui.web.widget.NovelWebView;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.Md5Utils;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.StoragePaths;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.webbridge.WebUrlHandler;

import app.analytics.EventLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class DorrezoWebViewClient extends WebViewClient {

    /**
     * Receives the callbacks; it is null until setHandler is called, and every use checks for null
     * first.
     */
    WebUrlHandler handler;

    public DorrezoWebViewClient(NovelWebView novelWebView) {

    }

    /**
     * Returns null to let WebView fetch from the network, or a response streaming the cached file.
     * A cache hit is returned without consulting the handler, and a failed MD5 check returns null
     * directly. A miss, a file that cannot be opened, or a URL that does not qualify falls through
     * to handler.interceptRequest.
     */
    private WebResourceResponse interceptLocalResource(WebView view, String url) {
        if (!DeviceUtils.isOfflineCacheDisabled() && WebUrlHelper.isAllowedWebResource(url)) {
            Md5Utils md5Utils = Md5Utils.getInstance();
            String md5 = md5Utils.md5String(url);
            md5 = md5.toLowerCase();
            // The file name comes from the full URL, query included, so two URLs that differ only
            // in their query map to different cache files.
            File localFile = new File(StoragePaths.offlineCacheDir + md5);
            boolean hasCache = localFile.exists();
            if (hasCache) {
                try {
                    // If you use md5 to validate the local file
                    if (!DeviceUtils.isOfflineCacheMd5Disabled()) {
                        // calculate md5 manually, real check, expensive job
                        String localFileMd5 = null;
                        try {
                            localFileMd5 = Md5Utils.md5File(localFile.getAbsolutePath());
                            // The URL must carry the first ten characters of the file's content
                            // MD5. For example, a file hashing to 3f2a9c1b7d... must be requested
                            // by a URL containing "3f2a9c1b7d"; otherwise the copy is treated as
                            // stale.
                            localFileMd5 = localFileMd5.substring(0, 10);
                            if (!url.contains(localFileMd5)) {
                                JSONObject paramsJSON = new JSONObject();
                                paramsJSON.put("url", url);
                                paramsJSON.put("localFileMD5", localFileMd5);
                                paramsJSON.put("localFileLength", localFile.length());

                                EventLogger.getInstance().logCustomEvent(
                                        App.getZLAnswerDevice(),
                                        "error",
                                        "app", "offline_pack", "native", "", "",
                                        UserSessionUtils.getUserId(),
                                        NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()),
                                        DeviceUtils.getClientIp(),
                                        App.getZlAnswerAppInfo(), paramsJSON.toString()
                                );

                                // The stale copy is removed and fetched again into the download
                                // directory, and returning null lets this request load from the
                                // network meanwhile.
                                localFile.delete();
                                DownloadManager.getInstance().download(url, StoragePaths.offlineDownloadDir);
                                return null;
                            }
                        } catch (IOException e) {
                            // If hashing or building the report fails, the check is skipped and
                            // the cached file is served unchecked.
                            e.printStackTrace();

                        } catch (JSONException e) {
                            e.printStackTrace();

                        }


                    }


                    FileInputStream fis = new FileInputStream(localFile);
                    if (Build.VERSION.SDK_INT >= 11) {
                        // Empty MIME type and encoding are passed, and WebView reads the response
                        // body from this stream.
                        WebResourceResponse resourceResponse = new WebResourceResponse("", "", fis);
                        return resourceResponse;
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                // On a miss the file is queued for download so a later request can be served
                // locally; this request continues to the handler and the network.
                DownloadManager.getInstance().download(url, StoragePaths.offlineDownloadDir);
            }
        }

        if (handler != null) {
            return handler.interceptRequest(view, url);
        }
        return null;
    }

    public void setHandler(WebUrlHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (handler != null) {
            handler.onPageFinished(url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (handler != null) {
            handler.onPageStarted(url);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Sub-resource failures such as images or scripts are ignored, so only a failure of the
        // page itself reports a load error.
        if (request.isForMainFrame()) {
            if (handler != null) {
                handler.onLoadError();
            }
        }
    }


    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Lollipop and later deliver a request object; unwrapping it to the URL string sends both
        // API paths through the same cache logic.
        return shouldInterceptRequest(view, request.getUrl().toString());
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Each custom scheme is consumed by returning true only when a handler exists; without one
        // it falls through to the default behaviour below.
        if (url.startsWith("dorrezo://")) {
            if (this.handler != null) {
                this.handler.openDorrezoLink(url);
                return true;
            }
        } else if (url.startsWith("alipay://")) {
            if (this.handler != null) {
                this.handler.openAlipay(url);
                return true;
            }
        } else if (url.startsWith("wechat://")) {
            if (this.handler != null) {
                this.handler.openWechat(url);
                return true;
            }
        } else if (url.startsWith("qq://")) {
            if (this.handler != null) {
                this.handler.openQq(url);
                return true;
            }
        }
        // With custom URLs enabled, every URL not matched above, http(s) included, goes to the
        // handler instead of loading in the WebView.
        if (this.handler != null && this.handler.isCustomUrlEnabled()) {
            this.handler.openCustomUrl(url);
            return true;
        }
        boolean shouldIntercept = super.shouldOverrideUrlLoading(webView, url);
        return shouldIntercept;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return interceptLocalResource(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // From API 23 the request-based overload above reports errors, filtered to the main frame.
        // Returning here keeps onLoadError from firing from both overloads.
        if (Build.VERSION.SDK_INT >= 23) {
            return;
        }

        if (handler != null) {
            handler.onLoadError();
        }
    }


}
