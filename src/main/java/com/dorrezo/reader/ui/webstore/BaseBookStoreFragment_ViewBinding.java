/*
 * Finds the four required views of a BaseBookStoreFragment in the given root view and stores them
 * in its fields; unbind clears them again. findRequiredViewAsType throws if an id is missing or
 * has the wrong view type, so the layout passed in must contain all four ids.
 */
package com.dorrezo.reader.ui.webstore;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorrezo.reader.R;
import com.dorrezo.reader.ui.web.widget.ProgressBarWebView;

public class BaseBookStoreFragment_ViewBinding implements Unbinder {
  private BaseBookStoreFragment target;

  @UiThread
  public BaseBookStoreFragment_ViewBinding(BaseBookStoreFragment target, View source) {
    this.target = target;

    target.progressBarWebView = Utils.findRequiredViewAsType(source, R.id.boystore_bottom_webView, "field 'progressBarWebView'", ProgressBarWebView.class);
    target.btnRetry = Utils.findRequiredViewAsType(source, R.id.btn_retry, "field 'btnRetry'", Button.class);
    target.btnGo2BookShelf = Utils.findRequiredViewAsType(source, R.id.btn_go2bookself, "field 'btnGo2BookShelf'", Button.class);
    target.llError = Utils.findRequiredViewAsType(source, R.id.ll_error, "field 'llError'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseBookStoreFragment target = this.target;
    // Unbinding works once only: target is nulled before the fields are cleared, so a second call
    // throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBarWebView = null;
    target.btnRetry = null;
    target.btnGo2BookShelf = null;
    target.llError = null;
  }
}
