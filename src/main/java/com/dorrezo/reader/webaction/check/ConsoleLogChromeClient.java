/*
 * Forwards JavaScript console output from a WebView to analytics. Error-level messages are
 * serialized whole with the shared Gson instance and logged together with the device, user id,
 * network type, client IP and app info.
 */
package com.dorrezo.reader.webaction.check;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dorrezo.reader.app.App;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.SharedGson;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.widget.WebViewProgressBar;

import app.analytics.EventLogger;

public class ConsoleLogChromeClient extends WebChromeClient {

    public ConsoleLogChromeClient(WebViewProgressBar progressBar){
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        ConsoleMessage.MessageLevel messageLevel = consoleMessage.messageLevel();
        if (messageLevel == ConsoleMessage.MessageLevel.ERROR) {
            String json = SharedGson.getInstance().getGson().toJson(consoleMessage);

            EventLogger.getInstance().logWebError(
                    App.getZLAnswerDevice(),
                    json,
                    UserSessionUtils.getUserId(), NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()),
                    DeviceUtils.getClientIp(), App.getZlAnswerAppInfo());
        }
        // Returning true for every level marks the message as handled by this client, so WebView
        // does not also print it to its own log.
        return true;
    }

    @Override
    public void onProgressChanged(WebView webView, int i) {
        super.onProgressChanged(webView, i);
    }


}
