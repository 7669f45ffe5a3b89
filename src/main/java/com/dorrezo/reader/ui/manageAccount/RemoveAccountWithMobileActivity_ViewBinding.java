/*
 * Connects RemoveAccountWithMobileActivity's annotated fields to views in the given layout and
 * sends clicks on four views to its single onClick. The constructor looks up each view by id,
 * failing when a required one is missing, and keeps the clickable ones so unbind can detach their
 * listeners. unbind may run once; it clears the activity's view fields and these listeners.
 */
package com.dorrezo.reader.ui.manageAccount;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrezo.reader.R;
import com.dorrezo.reader.widget.ZLTopBar;

public class RemoveAccountWithMobileActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which then serves as the marker that bindings are cleared.
   */
  private RemoveAccountWithMobileActivity target;

  /**
   * These four views are kept only so unbind can remove their listeners.
   */
  private View viewClearMobile;
  private View viewRetryGetSmsCode;
  private View viewSubmit;
  private View viewLeftBack;

  @UiThread
  public RemoveAccountWithMobileActivity_ViewBinding(final RemoveAccountWithMobileActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType resolves the id and casts; the quoted text names the field in its
    // error message.
    target.zlTopBar = Utils.findRequiredViewAsType(source, R.id.zlTopBar, "field 'zlTopBar'", ZLTopBar.class);
    target.etMobile = Utils.findRequiredViewAsType(source, R.id.etMobile, "field 'etMobile'", EditText.class);
    view = Utils.findRequiredView(source, R.id.ibClearMobile, "field 'ibClearMobile' and method 'onClick'");
    target.ibClearMobile = Utils.castView(view, R.id.ibClearMobile, "field 'ibClearMobile'", ImageButton.class);
    viewClearMobile = view;
    // DebouncingOnClickListener calls doClick, which hands the view to the activity's onClick,
    // where the view id selects the action.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.etSmsCode = Utils.findRequiredViewAsType(source, R.id.etSmsCode, "field 'etSmsCode'", EditText.class);
    target.tvSmsCodeInfo = Utils.findRequiredViewAsType(source, R.id.tvSmsCodeInfo, "field 'tvSmsCodeInfo'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnRetryGetSmsCode, "field 'btnRetryGetSmsCode' and method 'onClick'");
    target.btnRetryGetSmsCode = Utils.castView(view, R.id.btnRetryGetSmsCode, "field 'btnRetryGetSmsCode'", Button.class);
    viewRetryGetSmsCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSubmit, "field 'btnSubmit' and method 'onClick'");
    target.btnSubmit = Utils.castView(view, R.id.btnSubmit, "field 'btnSubmit'", Button.class);
    viewSubmit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // zlLeftBack is bound for its click only; no activity field holds it.
    view = Utils.findRequiredView(source, R.id.zlLeftBack, "method 'onClick'");
    viewLeftBack = view;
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
    RemoveAccountWithMobileActivity target = this.target;
    // A second call throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the rest so any later call reaches the check above.
    this.target = null;

    target.zlTopBar = null;
    target.etMobile = null;
    target.ibClearMobile = null;
    target.etSmsCode = null;
    target.tvSmsCodeInfo = null;
    target.btnRetryGetSmsCode = null;
    target.btnSubmit = null;

    // Removing the listeners drops the anonymous listeners that hold the activity.
    viewClearMobile.setOnClickListener(null);
    viewClearMobile = null;
    viewRetryGetSmsCode.setOnClickListener(null);
    viewRetryGetSmsCode = null;
    viewSubmit.setOnClickListener(null);
    viewSubmit = null;
    viewLeftBack.setOnClickListener(null);
    viewLeftBack = null;
  }
}
