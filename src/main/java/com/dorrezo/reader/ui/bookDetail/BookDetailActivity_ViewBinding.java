package com.dorrezo.reader.ui.bookDetail;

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

/**
 * Binds the activity's view fields by resource id. Five views share activity.onClick, which has to
 * tell them apart by the View passed in.
 */
public class BookDetailActivity_ViewBinding implements Unbinder {
  private BookDetailActivity activity;

  /**
   * These five are kept only so unbind can remove their click listeners.
   */
  private View addShelfView;
  private View startReadView;
  private View buyInfoView;
  private View retryView;
  private View goToShelfView;

  @UiThread
  public BookDetailActivity_ViewBinding(final BookDetailActivity activity, View source) {
    this.activity = activity;

    View view;
    // The find methods throw if the id is missing from the layout or has the wrong type. The
    // quoted text names the field in that error.
    activity.llContent = Utils.findRequiredViewAsType(source, 2131296843, "field 'llContent'", LinearLayout.class);
    activity.scrollView = Utils.findRequiredViewAsType(source, 2131297156, "field 'scrollView'", ZLObservableScrollerView.class);
    activity.zlTopBar = Utils.findRequiredViewAsType(source, 2131297636, "field 'zlTopBar'", ZLTopBar.class);
    activity.fakeStatusBar = Utils.findRequiredView(source, 2131296561, "field 'fakeStatusBar'");
    activity.llBottomActions = Utils.findRequiredViewAsType(source, 2131296831, "field 'llBottomActions'", LinearLayout.class);
    // One lookup serves both the field and the listener. castView checks the type against the
    // declared field.
    view = Utils.findRequiredView(source, 2131297331, "field 'tvAddShelf' and method 'onClick'");
    activity.tvAddShelf = Utils.castView(view, 2131297331, "field 'tvAddShelf'", TextView.class);
    addShelfView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has run a posted
    // reset, so a fast double tap runs onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, 2131297561, "field 'tvStartRead' and method 'onClick'");
    activity.tvStartRead = Utils.castView(view, 2131297561, "field 'tvStartRead'", TextView.class);
    startReadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClick(v);
      }
    });
    activity.tvBuyInfo = Utils.findRequiredViewAsType(source, 2131297368, "field 'tvBuyInfo'", TextView.class);
    view = Utils.findRequiredView(source, 2131296586, "field 'flBuyInfo' and method 'onClick'");
    activity.flBuyInfo = Utils.castView(view, 2131296586, "field 'flBuyInfo'", FrameLayout.class);
    buyInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClick(v);
      }
    });
    activity.tvDiscountPriceInfo = Utils.findRequiredViewAsType(source, 2131297417, "field 'tvDiscountPriceInfo'", TextView.class);
    view = Utils.findRequiredView(source, 2131296348, "field 'btnRetry' and method 'onClick'");
    activity.btnRetry = Utils.castView(view, 2131296348, "field 'btnRetry'", Button.class);
    retryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, 2131296331, "field 'btnGo2BookShelf' and method 'onClick'");
    activity.btnGo2BookShelf = Utils.castView(view, 2131296331, "field 'btnGo2BookShelf'", Button.class);
    goToShelfView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClick(v);
      }
    });
    activity.llError = Utils.findRequiredViewAsType(source, 2131296799, "field 'llError'", LinearLayout.class);
    activity.pbLoading = Utils.findRequiredViewAsType(source, 2131297010, "field 'pbLoading'", ProgressBar.class);
    activity.bottomLine = Utils.findRequiredView(source, 2131296314, "field 'bottomLine'");
    activity.refresh = Utils.findRequiredViewAsType(source, 2131297091, "field 'refresh'", CustomSwipeToRefresh.class);
  }

  /**
   * A second call throws. Fields are nulled and listeners removed so neither the activity nor the
   * views keep each other reachable.
   */
  @Override
  @CallSuper
  public void unbind() {
    BookDetailActivity activity = this.activity;
    if (activity == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Cleared first so any later call hits the check above.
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
