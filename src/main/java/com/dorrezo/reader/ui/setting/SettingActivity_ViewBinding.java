/*
 * Connects SettingActivity's layout to its fields and its onClick method, and disconnects them
 * again. The constructor looks up each view by id in the source view, and a required lookup fails
 * at bind time if its view is missing. Each clickable view gets a DebouncingOnClickListener that
 * forwards to target.onClick and is kept in a private field so unbind can remove the listener.
 * unbind nulls the activity's fields and the listeners, and it can run only once.
 */
package com.dorrezo.reader.ui.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrezo.reader.R;
import com.dorrezo.reader.widget.ZLTopBar;

public class SettingActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared first in unbind, which is how a second unbind is detected.
   */
  private SettingActivity target;

  /**
   * Kept only so unbind can detach their click listeners; the remove-account and recommend views
   * are held only here because the activity has no fields for them.
   */
  private View viewLogout;
  private View viewAbout;
  private View viewAutoBuy;
  private View viewUserGuard;
  private View viewAccount;
  private View viewNotify;
  private View viewRemoveAccount;
  private View viewRecommend;
  private View viewTeenager;

  @UiThread
  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    // The top bar and the agreement container are bound without a listener; the activity sets the
    // top bar's listener itself in onCreate.
    target.zlTopBar = Utils.findRequiredViewAsType(source, R.id.zl_topbar_setting, "field 'zlTopBar'", ZLTopBar.class);
    // One lookup serves both the field and the click method, so the description names both for the
    // error raised when the id is missing.
    view = Utils.findRequiredView(source, R.id.tv_setting_logout, "field 'tvLogout' and method 'onClick'");
    target.tvLogout = Utils.castView(view, R.id.tv_setting_logout, "field 'tvLogout'", TextView.class);
    viewLogout = view;
    // Every listener forwards to the single onClick, which dispatches on the view id; the
    // debouncing base drops a click that comes before it resets, on top of the activity's own
    // ClickThrottle check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_setting_about, "field 'llAbout' and method 'onClick'");
    target.llAbout = Utils.castView(view, R.id.ll_setting_about, "field 'llAbout'", LinearLayout.class);
    viewAbout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_setting_auto_buy, "field 'llAutoBuy' and method 'onClick'");
    target.llAutoBuy = Utils.castView(view, R.id.ll_setting_auto_buy, "field 'llAutoBuy'", LinearLayout.class);
    viewAutoBuy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_setting_notify, "field 'llNotify' and method 'onClick'");
    target.llNotify = Utils.castView(view, R.id.ll_setting_notify, "field 'llNotify'", LinearLayout.class);
    viewNotify = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_setting_account, "field 'llAccount' and method 'onClick'");
    target.llAccount = Utils.castView(view, R.id.ll_setting_account, "field 'llAccount'", LinearLayout.class);
    viewAccount = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_user_guard, "field 'llUserGuard' and method 'onClick'");
    target.llUserGuard = Utils.castView(view, R.id.ll_user_guard, "field 'llUserGuard'", LinearLayout.class);
    viewUserGuard = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The agreement container has no click binding; its rows get listeners when the activity
    // inflates them.
    target.llAgreement = Utils.findRequiredViewAsType(source, R.id.ll_setting_agreement, "field 'llAgreement'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.ll_teenager_mode, "field 'llTeenager' and method 'onClick'");
    target.llTeenager = Utils.castView(view, R.id.ll_teenager_mode, "field 'llTeenager'", LinearLayout.class);
    viewTeenager = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // These two rows are clickable but have no field in the activity, so the description names
    // only the method.
    view = Utils.findRequiredView(source, R.id.ll_setting_remove_account, "method 'onClick'");
    viewRemoveAccount = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_setting_recommend, "method 'onClick'");
    viewRecommend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingActivity target = this.target;
    // Clearing target before anything else makes a second call throw instead of touching views
    // that were already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.zlTopBar = null;
    target.tvLogout = null;
    target.llAbout = null;
    target.llAutoBuy = null;
    target.llNotify = null;
    target.llAccount = null;
    target.llUserGuard = null;
    target.llAgreement = null;
    target.llTeenager = null;

    // Removing the listeners stops the views from holding the anonymous listeners, each of which
    // refers to the activity.
    viewLogout.setOnClickListener(null);
    viewLogout = null;
    viewAbout.setOnClickListener(null);
    viewAbout = null;
    viewAutoBuy.setOnClickListener(null);
    viewAutoBuy = null;
    viewUserGuard.setOnClickListener(null);
    viewUserGuard = null;
    viewAccount.setOnClickListener(null);
    viewAccount = null;
    viewNotify.setOnClickListener(null);
    viewNotify = null;
    viewRemoveAccount.setOnClickListener(null);
    viewRemoveAccount = null;
    viewRecommend.setOnClickListener(null);
    viewRecommend = null;
    viewTeenager.setOnClickListener(null);
    viewTeenager = null;
  }
}
