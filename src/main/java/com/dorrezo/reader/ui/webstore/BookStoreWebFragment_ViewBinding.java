/*
 * Connects BookStoreWebFragment's annotated fields and its onClick method to views in an inflated
 * layout, and detaches them again. The constructor looks up each id in source and fails with the
 * quoted description if a view is missing or has the wrong type. It routes clicks from eight views
 * to target.onClick through debouncing listeners, which ignore rapid repeat clicks. unbind nulls
 * the fields, removes those listeners and clears the target, so it can run only once per binding.
 */
package com.dorrezo.reader.ui.webstore;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrezo.reader.R;

public class BookStoreWebFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a second unbind is detected.
   */
  private BookStoreWebFragment target;

  /**
   * Each clickable view is kept here only so unbind can remove its listener.
   */
  private View tvBoyClick;
  private View tvGirlClick;
  private View tvSearchClick;
  private View titleLeftClick;
  private View ibRightClick;
  private View btnRetryClick;
  private View btnGo2BookShelfClick;
  private View titleRightClick;

  /**
   * Must run on the UI thread with source being the fragment's root view. The assignments happen
   * in place, so the fragment's fields are usable as soon as this returns.
   */
  @UiThread
  public BookStoreWebFragment_ViewBinding(final BookStoreWebFragment target, View source) {
    this.target = target;

    View view;
    target.ibMenu = Utils.findRequiredViewAsType(source, R.id.menu, "field 'ibMenu'", ImageView.class);
    target.tvLeftTitle = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'tvLeftTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.boy, "field 'tvBoy' and method 'onClick'");
    target.tvBoy = Utils.castView(view, R.id.boy, "field 'tvBoy'", TextView.class);
    tvBoyClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.girl, "field 'tvGirl' and method 'onClick'");
    target.tvGirl = Utils.castView(view, R.id.girl, "field 'tvGirl'", TextView.class);
    tvGirlClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.right_button, "field 'tvSearch' and method 'onClick'");
    target.tvSearch = Utils.castView(view, R.id.right_button, "field 'tvSearch'", ImageButton.class);
    tvSearchClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.title_left, "field 'titleLeft' and method 'onClick'");
    target.titleLeft = Utils.castView(view, R.id.title_left, "field 'titleLeft'", LinearLayout.class);
    titleLeftClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.llStoreTab = Utils.findRequiredViewAsType(source, R.id.ll_store_tabs, "field 'llStoreTab'", LinearLayout.class);
    target.tvCenterTitle = Utils.findRequiredViewAsType(source, R.id.center_title, "field 'tvCenterTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.right_button_icon, "field 'ibRightButton' and method 'onClick'");
    target.ibRightButton = Utils.castView(view, R.id.right_button_icon, "field 'ibRightButton'", ImageButton.class);
    ibRightClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_retry, "field 'btnRetry' and method 'onClick'");
    target.btnRetry = Utils.castView(view, R.id.btn_retry, "field 'btnRetry'", Button.class);
    btnRetryClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_go_to_bookshelf, "field 'btnGo2BookShelf' and method 'onClick'");
    target.btnGo2BookShelf = Utils.castView(view, R.id.btn_go_to_bookshelf, "field 'btnGo2BookShelf'", Button.class);
    btnGo2BookShelfClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.llError = Utils.findRequiredViewAsType(source, R.id.ll_error, "field 'llError'", LinearLayout.class);
    // title_right has no field; it is looked up only to forward its clicks to onClick.
    view = Utils.findRequiredView(source, R.id.title_right, "method 'onClick'");
    titleRightClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * A second call throws IllegalStateException, because target was cleared by the first. The
   * fields are cleared before the listeners are removed.
   */
  @Override
  @CallSuper
  public void unbind() {
    BookStoreWebFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ibMenu = null;
    target.tvLeftTitle = null;
    target.tvBoy = null;
    target.tvGirl = null;
    target.tvSearch = null;
    target.titleLeft = null;
    target.llStoreTab = null;
    target.tvCenterTitle = null;
    target.ibRightButton = null;
    target.btnRetry = null;
    target.btnGo2BookShelf = null;
    target.llError = null;

    tvBoyClick.setOnClickListener(null);
    tvBoyClick = null;
    tvGirlClick.setOnClickListener(null);
    tvGirlClick = null;
    tvSearchClick.setOnClickListener(null);
    tvSearchClick = null;
    titleLeftClick.setOnClickListener(null);
    titleLeftClick = null;
    ibRightClick.setOnClickListener(null);
    ibRightClick = null;
    btnRetryClick.setOnClickListener(null);
    btnRetryClick = null;
    btnGo2BookShelfClick.setOnClickListener(null);
    btnGo2BookShelfClick = null;
    titleRightClick.setOnClickListener(null);
    titleRightClick = null;
  }
}
