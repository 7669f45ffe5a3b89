/*
 * Connects a BookStoreActivity to its layout by finding twelve required views and storing them in
 * the activity's fields. Clicks on the retry button, the bookshelf button and the error container
 * are routed to the activity's onClick. Each of those three views is also kept in this object, so
 * unbind can detach its listener later. unbind may be called once; after it, the activity's view
 * fields are null.
 */
package com.dorrezo.reader.ui.webstore;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrezo.reader.R;
import com.dorrezo.reader.ui.web.widget.ProgressBarWebView;
import com.dorrezo.reader.widget.ZLTopBar;

public class BookStoreActivity_ViewBinding implements Unbinder {
  private BookStoreActivity target;

  /**
   * These views are held here as well because unbind nulls the target's fields before it removes
   * the listeners, and it still needs these references then.
   */
  private View btnRetryView;
  private View btnGo2BookShelfView;
  private View llErrorView;

  @UiThread
  public BookStoreActivity_ViewBinding(BookStoreActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_retry, "field 'btnRetry' and method 'onClick'");
    target.btnRetry = Utils.castView(view, R.id.btn_retry, "field 'btnRetry'", Button.class);
    btnRetryView = view;
    // DebouncingOnClickListener ignores a tap that arrives right after another one until the next
    // frame, so a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_go2bookself, "field 'btnGo2BookShelf' and method 'onClick'");
    target.btnGo2BookShelf = Utils.castView(view, R.id.btn_go2bookself, "field 'btnGo2BookShelf'", Button.class);
    btnGo2BookShelfView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_error, "field 'llError' and method 'onClick'");
    target.llError = Utils.castView(view, R.id.ll_error, "field 'llError'", LinearLayout.class);
    llErrorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The remaining views have no click handler, so one call both finds and casts each of them.
    target.webview = Utils.findRequiredViewAsType(source, R.id.boystore_bottom_webView, "field 'webview'", ProgressBarWebView.class);
    target.ll_catalogue_tab = Utils.findRequiredViewAsType(source, R.id.ll_catalogue_tab, "field 'll_catalogue_tab'", LinearLayout.class);
    target.ll_sub_catalogue = Utils.findRequiredViewAsType(source, R.id.ll_sub_catalogue, "field 'll_sub_catalogue'", LinearLayout.class);
    target.tv_sub_catalogue = Utils.findRequiredViewAsType(source, R.id.tv_sub_catalogue, "field 'tv_sub_catalogue'", TextView.class);
    target.ll_sort = Utils.findRequiredViewAsType(source, R.id.ll_sort, "field 'll_sort'", LinearLayout.class);
    target.tv_sort = Utils.findRequiredViewAsType(source, R.id.tv_sort, "field 'tv_sort'", TextView.class);
    target.ll_sift = Utils.findRequiredViewAsType(source, R.id.ll_sift, "field 'll_sift'", LinearLayout.class);
    target.tv_sift = Utils.findRequiredViewAsType(source, R.id.tv_sift, "field 'tv_sift'", TextView.class);
    target.zlTopBar = Utils.findRequiredViewAsType(source, R.id.zl_top_bar, "field 'zlTopBar'", ZLTopBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookStoreActivity target = this.target;
    // As with any Unbinder here, a second unbind throws because target was already nulled by the
    // first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnRetry = null;
    target.btnGo2BookShelf = null;
    target.llError = null;
    target.webview = null;
    target.ll_catalogue_tab = null;
    target.ll_sub_catalogue = null;
    target.tv_sub_catalogue = null;
    target.ll_sort = null;
    target.tv_sort = null;
    target.ll_sift = null;
    target.tv_sift = null;
    target.zlTopBar = null;

    // Removing the listeners means the views no longer hold callbacks that reach into the activity
    // once it is unbound.
    btnRetryView.setOnClickListener(null);
    btnRetryView = null;
    btnGo2BookShelfView.setOnClickListener(null);
    btnGo2BookShelfView = null;
    llErrorView.setOnClickListener(null);
    llErrorView = null;
  }
}
