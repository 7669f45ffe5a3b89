/*
 * Connects BookDetailActivity's fields to views found under a source view, and routes clicks from
 * five of them (add to shelf, start reading, buy info, retry, go to shelf) to the activity's
 * onClick. Each lookup is required, so a missing or wrongly typed view makes the constructor fail.
 * The five clickable views are also kept here so unbind can remove their listeners. unbind then
 * clears every bound field and may run only once.
 */
package com.dorrezo.reader.ui.bookDetail;

import com.dorrezo.reader.R;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrezo.reader.widget.CustomSwipeToRefresh;
import com.dorrezo.reader.widget.ZLTopBar;
import com.dorrezo.reader.widget.scrollview.ZLObservableScrollerView;

public class BookDetailActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind, which uses it to detect a second call.
   */
  private BookDetailActivity activity;

  /**
   * Held only so unbind can detach the click listeners after the activity's own fields are
   * cleared.
   */
  private View addShelfView;
  private View startReadView;
  private View buyInfoView;
  private View retryView;
  private View goToShelfView;

  /**
   * Runs on the UI thread; source is the view whose descendants are searched by id.
   */
  @UiThread
  public BookDetailActivity_ViewBinding(final BookDetailActivity activity, View source) {
    this.activity = activity;

    View view;
    activity.llContent = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'llContent'", LinearLayout.class);
    activity.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", ZLObservableScrollerView.class);
    activity.zlTopBar = Utils.findRequiredViewAsType(source, R.id.zl_top_bar, "field 'zlTopBar'", ZLTopBar.class);
    activity.fakeStatusBar = Utils.findRequiredView(source, R.id.fake_status_bar, "field 'fakeStatusBar'");
    activity.llBottomActions = Utils.findRequiredViewAsType(source, R.id.ll_bottom_actions, "field 'llBottomActions'", LinearLayout.class);
    // The same view serves both the field and the click binding, so it is looked up once and then
    // cast to its field type.
    view = Utils.findRequiredView(source, R.id.tv_add_shelf, "field 'tvAddShelf' and method 'onClick'");
    activity.tvAddShelf = Utils.castView(view, R.id.tv_add_shelf, "field 'tvAddShelf'", TextView.class);
    addShelfView = view;
    // DebouncingOnClickListener drops a click that follows another too quickly, then forwards the
    // view to activity.onClick, which all five views share.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_start_read, "field 'tvStartRead' and method 'onClick'");
    activity.tvStartRead = Utils.castView(view, R.id.tv_start_read, "field 'tvStartRead'", TextView.class);
    startReadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClick(v);
      }
    });
    // tvBuyInfo is bound without a click listener, unlike flBuyInfo.
    activity.tvBuyInfo = Utils.findRequiredViewAsType(source, R.id.tv_buy_info, "field 'tvBuyInfo'", TextView.class);
    view = Utils.findRequiredView(source, R.id.fl_buy_info, "field 'flBuyInfo' and method 'onClick'");
    activity.flBuyInfo = Utils.castView(view, R.id.fl_buy_info, "field 'flBuyInfo'", FrameLayout.class);
    buyInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClick(v);
      }
    });
    activity.tvDiscountPriceInfo = Utils.findRequiredViewAsType(source, R.id.tv_discount_price_info, "field 'tvDiscountPriceInfo'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnRetry, "field 'btnRetry' and method 'onClick'");
    activity.btnRetry = Utils.castView(view, R.id.btnRetry, "field 'btnRetry'", Button.class);
    retryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnGo2BookShelf, "field 'btnGo2BookShelf' and method 'onClick'");
    activity.btnGo2BookShelf = Utils.castView(view, R.id.btnGo2BookShelf, "field 'btnGo2BookShelf'", Button.class);
    goToShelfView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClick(v);
      }
    });
    activity.llError = Utils.findRequiredViewAsType(source, R.id.llError, "field 'llError'", LinearLayout.class);
    activity.pbLoading = Utils.findRequiredViewAsType(source, R.id.pb_loading, "field 'pbLoading'", ProgressBar.class);
    activity.bottomLine = Utils.findRequiredView(source, R.id.bottom_line, "field 'bottomLine'");
    activity.refresh = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'refresh'", CustomSwipeToRefresh.class);
  }

  /**
   * Throws IllegalStateException on a second call, because the activity reference is already null.
   */
  @Override
  @CallSuper
  public void unbind() {
    BookDetailActivity activity = this.activity;
    if (activity == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Cleared before the fields, so any later call fails the check above.
    this.activity = null;

    activity.llContent = null;
    activity.scrollView = null;
    activity.zlTopBar = null;
    activity.fakeStatusBar = null;
    activity.llBottomActions = null;
    activity.tvAddShelf = null;
    activity.tvStartRead = null;
    activity.tvBuyInfo = null;
    activity.flBuyInfo = null;
    activity.tvDiscountPriceInfo = null;
    activity.btnRetry = null;
    activity.btnGo2BookShelf = null;
    activity.llError = null;
    activity.pbLoading = null;
    activity.bottomLine = null;
    activity.refresh = null;

    // Listeners are removed through the kept views rather than the activity fields, which were
    // just set to null.
    addShelfView.setOnClickListener(null);
    addShelfView = null;
    startReadView.setOnClickListener(null);
    startReadView = null;
    buyInfoView.setOnClickListener(null);
    buyInfoView = null;
    retryView.setOnClickListener(null);
    retryView = null;
    goToShelfView.setOnClickListener(null);
    goToShelfView = null;
  }
}
