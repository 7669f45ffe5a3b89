/*
 * A ProgressWebView subclass that adds nothing but the constructor used for XML inflation.
 */
package com.dorrezo.reader.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 书城的webview
 *
 */

public class WebStoreWebView extends ProgressWebView {

    public WebStoreWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
