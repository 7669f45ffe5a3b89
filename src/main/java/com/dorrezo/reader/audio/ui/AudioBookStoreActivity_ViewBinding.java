/*
 * Binds views from an AudioBookStoreActivity layout to that activity's fields with ButterKnife
 * helpers, and routes clicks on the retry button, the bookshelf button and the error layout to the
 * activity's single onClick. The constructor runs once against the inflated layout, and unbind
 * clears the fields and listeners and may run only once.
 */
package com.dorrezo.reader.audio.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrezo.reader.R;
import com.dorrezo.reader.ui.web.widget.ProgressBarWebView;
import com.dorrezo.reader.widget.ZLTopBar;

public class AudioBookStoreActivity_ViewBinding implements Unbinder {
  private AudioBookStoreActivity target;

  /**
   * Clickable views are kept here so that unbind can detach the listeners set on them.
   */
  private View btnRetryView;

  private View btnGo2BookShelfView;

  private View llErrorView;

  @UiThread
  public AudioBookStoreActivity_ViewBinding(AudioBookStoreActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with the quoted description if the id is missing from the layout,
    // and DebouncingOnClickListener ignores repeat clicks in quick succession.
    view = Utils.findRequiredView(source, R.id.btn__retry, "field 'btnRetry' and method 'onClick'");
    target.btnRetry = Utils.castView(view, R.id.btn__retry, "field 'btnRetry'", Button.class);
    btnRetryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.go2BookShelf, "field 'btnGo2BookShelf' and method 'onClick'");
    target.btnGo2BookShelf = Utils.castView(view, R.id.go2BookShelf, "field 'btnGo2BookShelf'", Button.class);
    btnGo2BookShelfView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll__error, "field 'llError' and method 'onClick'");
    target.llError = Utils.castView(view, R.id.ll__error, "field 'llError'", LinearLayout.class);
    llErrorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These two views are only bound to fields and get no click handling.
    target.webview = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webview'", ProgressBarWebView.class);
    target.zlTopBar = Utils.findRequiredViewAsType(source, R.id.ztb_so, "field 'zlTopBar'", ZLTopBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AudioBookStoreActivity target = this.target;
    // Clearing target first makes a second unbind throw rather than clear the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnRetry = null;
    target.btnGo2BookShelf = null;
    target.llError = null;
    target.webview = null;
    target.zlTopBar = null;

    // Removing the listeners drops the anonymous classes that still reference the activity.
    btnRetryView.setOnClickListener(null);
    btnRetryView = null;
    btnGo2BookShelfView.setOnClickListener(null);
    btnGo2BookShelfView = null;
    llErrorView.setOnClickListener(null);
    llErrorView = null;
  }
}
