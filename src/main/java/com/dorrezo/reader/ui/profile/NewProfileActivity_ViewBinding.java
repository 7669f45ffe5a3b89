/*
 * Connects NewProfileActivity's @BindView fields and its @OnClick method to the views in the
 * inflated layout. The constructor looks up each view in source by id and stores it in the
 * activity's package-visible fields. For the five clickable ids it installs a
 * DebouncingOnClickListener that forwards to target.onClick. unbind reverses all of this and may
 * be called only once.
 */
package com.dorrezo.reader.ui.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrezo.reader.R;
import com.dorrezo.reader.widget.CustomSwipeToRefresh;
import com.dorrezo.reader.widget.scrollview.ZLObservableScrollerView;

/**
 * Holds the five clickable views so that unbind can detach their listeners after the target fields
 * are cleared.
 */
public class NewProfileActivity_ViewBinding implements Unbinder {
  private NewProfileActivity target;

  private View btnRetryView;

  private View btnGo2BookShelfView;

  private View headLeftView;

  private View headRight1View;

  private View headRightView;

  @UiThread
  public NewProfileActivity_ViewBinding(final NewProfileActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup fails with the quoted field description if the id is absent or the view
    // has another type.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", ZLObservableScrollerView.class);
    target.llContent = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'llContent'", LinearLayout.class);
    target.refresh = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'refresh'", CustomSwipeToRefresh.class);
    view = Utils.findRequiredView(source, R.id.btn_retry, "field 'btnRetry' and method 'onClick'");
    target.btnRetry = Utils.castView(view, R.id.btn_retry, "field 'btnRetry'", Button.class);
    btnRetryView = view;
    // DebouncingOnClickListener collapses rapid repeated clicks into one before forwarding to
    // onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_go2_bookShelf, "field 'btnGo2BookShelf' and method 'onClick'");
    target.btnGo2BookShelf = Utils.castView(view, R.id.btn_go2_bookShelf, "field 'btnGo2BookShelf'", Button.class);
    btnGo2BookShelfView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.llError = Utils.findRequiredViewAsType(source, R.id.ll_error, "field 'llError'", LinearLayout.class);
    target.pbLoading = Utils.findRequiredViewAsType(source, R.id.pb_loading, "field 'pbLoading'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.v_head_left, "field 'v_head_left' and method 'onClick'");
    target.v_head_left = Utils.castView(view, R.id.v_head_left, "field 'v_head_left'", ImageView.class);
    headLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.v_head_right1, "field 'v_head_right1' and method 'onClick'");
    target.v_head_right1 = Utils.castView(view, R.id.v_head_right1, "field 'v_head_right1'", ImageView.class);
    headRight1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.v_head_right, "field 'v_head_right' and method 'onClick'");
    target.v_head_right = Utils.castView(view, R.id.v_head_right, "field 'v_head_right'", ImageView.class);
    headRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * A second call throws IllegalStateException because target is already null; clearing the fields
   * stops the activity from holding views past unbinding.
   */
  @Override
  @CallSuper
  public void unbind() {
    NewProfileActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scrollView = null;
    target.llContent = null;
    target.refresh = null;
    target.btnRetry = null;
    target.btnGo2BookShelf = null;
    target.llError = null;
    target.pbLoading = null;
    target.v_head_left = null;
    target.v_head_right1 = null;
    target.v_head_right = null;

    // Removing the listeners stops the views from keeping the anonymous listeners, which capture
    // target, alive.
    btnRetryView.setOnClickListener(null);
    btnRetryView = null;
    btnGo2BookShelfView.setOnClickListener(null);
    btnGo2BookShelfView = null;
    headLeftView.setOnClickListener(null);
    headLeftView = null;
    headRight1View.setOnClickListener(null);
    headRight1View = null;
    headRightView.setOnClickListener(null);
    headRightView = null;
  }
}
