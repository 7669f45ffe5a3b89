/*
 * Binds RechargeWebPageActivity's views from a layout: the top bar, a web view, a swipe-refresh
 * container, a content frame and three clickable views. These three are retry, go to bookshelf and
 * the error area, and their clicks all go to target.onClick through debouncing listeners.
 * References to the three clickable views are kept in fields so unbind can remove their listeners
 * after the activity's fields are nulled.
 */
package com.dorrezo.reader.ui.webstore;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrezo.reader.R;
import com.dorrezo.reader.widget.ProgressWebView;
import com.dorrezo.reader.widget.ZLTopBar;

public class RechargeWebPageActivity_ViewBinding implements Unbinder {
  private RechargeWebPageActivity target;

  /**
   * Kept only so unbind can detach the retry listener; the next two fields follow the same
   * pattern.
   */
  private View viewRetry;

  private View viewGo2BookShelf;

  private View viewError;

  @UiThread
  public RechargeWebPageActivity_ViewBinding(final RechargeWebPageActivity target, View source) {
    this.target = target;

    View view;
    target.zlTopBar = Utils.findRequiredViewAsType(source, R.id.zl_topbar, "field 'zlTopBar'", ZLTopBar.class);
    // The lookup and the cast are split so the same View can also receive the listener; a missing
    // id or a wrong type fails here with the description string.
    view = Utils.findRequiredView(source, R.id.btn_retry, "field 'btnRetry' and method 'onClick'");
    target.btnRetry = Utils.castView(view, R.id.btn_retry, "field 'btnRetry'", Button.class);
    viewRetry = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, and the clicked view is passed to
    // onClick unchanged.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_go_2_bs, "field 'btnGo2BookShelf' and method 'onClick'");
    target.btnGo2BookShelf = Utils.castView(view, R.id.btn_go_2_bs, "field 'btnGo2BookShelf'", Button.class);
    viewGo2BookShelf = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_error, "field 'llError' and method 'onClick'");
    target.llError = Utils.castView(view, R.id.ll_error, "field 'llError'", LinearLayout.class);
    viewError = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.webview = Utils.findRequiredViewAsType(source, R.id.progress_webnew, "field 'webview'", ProgressWebView.class);
    target.refresh = Utils.findRequiredViewAsType(source, R.id.refresh_webNew, "field 'refresh'", SwipeRefreshLayout.class);
    target.fl_content = Utils.findRequiredViewAsType(source, R.id.fl_content, "field 'fl_content'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RechargeWebPageActivity target = this.target;
    // Calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.zlTopBar = null;
    target.btnRetry = null;
    target.btnGo2BookShelf = null;
    target.llError = null;
    target.webview = null;
    target.refresh = null;
    target.fl_content = null;

    // Detaching the listeners drops the anonymous listeners' references to the activity.
    viewRetry.setOnClickListener(null);
    viewRetry = null;
    viewGo2BookShelf.setOnClickListener(null);
    viewGo2BookShelf = null;
    viewError.setOnClickListener(null);
    viewError = null;
  }
}
