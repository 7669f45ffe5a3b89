/*
 * Holds the activity and four clickable views between construction and unbind. unbind clears the
 * activity's view fields and removes each listener that was installed.
 */
package com.dorrezo.reader.ui.notify;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrezo.m.thirdloginshare.R;
import com.dorrezo.reader.widget.ZLTopBar;

/**
 * Binds the views and forwards clicks on the two switches, btn_top_bar_back and
 * rl_recommend_setting to target.onClick.
 */
public class ManageNotifyActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a second unbind sees null and throws IllegalStateException.
   */
  private ManageNotifyActivity target;

  /**
   * Each clickable view is kept only so that unbind can remove its listener.
   */
  private View ivNotifyFlagView;

  private View ivShelfNotifyFlagView;

  private View backView;

  private View recommendSettingView;

  @UiThread
  public ManageNotifyActivity_ViewBinding(final ManageNotifyActivity target, View source) {
    this.target = target;

    View view;
    // zlTopBar gets no listener here; ManageNotifyActivity sets its own in onCreate.
    target.zlTopBar = Utils.findRequiredViewAsType(source, R.id.zl_top_bar, "field 'zlTopBar'", ZLTopBar.class);
    // findRequiredView throws when the layout lacks the id. The description string names the field
    // and the method for that error message.
    view = Utils.findRequiredView(source, R.id.iv_notify_flag, "field 'ivNotifyFlag' and method 'onClick'");
    // castView throws if the found view is not an ImageView.
    target.ivNotifyFlag = Utils.castView(view, R.id.iv_notify_flag, "field 'ivNotifyFlag'", ImageView.class);
    ivNotifyFlagView = view;
    // The debouncing wrapper drops a click that comes too soon after another before it reaches
    // onClick, which applies ClickThrottle as a second filter.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvNotifyFlag = Utils.findRequiredViewAsType(source, R.id.tv_notify_flag, "field 'tvNotifyFlag'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_shelf_notify_flag, "field 'ivShelfNotifyFlag' and method 'onClick'");
    target.ivShelfNotifyFlag = Utils.castView(view, R.id.iv_shelf_notify_flag, "field 'ivShelfNotifyFlag'", ImageView.class);
    ivShelfNotifyFlagView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // btn_top_bar_back and rl_recommend_setting have no matching field; only their click is bound.
    view = Utils.findRequiredView(source, R.id.btn_top_bar_back, "method 'onClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_recommend_setting, "method 'onClick'");
    recommendSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ManageNotifyActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before the fields are cleared, so the guard above catches any repeat call.
    this.target = null;

    target.zlTopBar = null;
    target.ivNotifyFlag = null;
    target.tvNotifyFlag = null;
    target.ivShelfNotifyFlag = null;

    // Listeners are removed so the views stop calling into the released activity.
    ivNotifyFlagView.setOnClickListener(null);
    ivNotifyFlagView = null;
    ivShelfNotifyFlagView.setOnClickListener(null);
    ivShelfNotifyFlagView = null;
    backView.setOnClickListener(null);
    backView = null;
    recommendSettingView.setOnClickListener(null);
    recommendSettingView = null;
  }
}
