/*
 * Connects RemoveAccountActivity to its layout by looking up each view by id, checking its type
 * and storing it on the activity. The remove label and the service row get debounced click
 * listeners that forward to the activity's onClick. Both views are held here so unbind can detach
 * them. unbind runs once: it nulls the four fields, and a second call throws.
 */
package com.dorrezo.reader.ui.manageAccount;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrezo.reader.R;
import com.dorrezo.reader.widget.ZLTopBar;

public class RemoveAccountActivity_ViewBinding implements Unbinder {
  private RemoveAccountActivity target;

  private View removeView;

  private View toServiceView;

  @UiThread
  public RemoveAccountActivity_ViewBinding(final RemoveAccountActivity target, View source) {
    this.target = target;

    View view;
    target.zlTopBar = Utils.findRequiredViewAsType(source, R.id.zlTopBar, "field 'zlTopBar'", ZLTopBar.class);
    target.etRemoveInfo = Utils.findRequiredViewAsType(source, R.id.et_remove_info, "field 'etRemoveInfo'", EditText.class);
    target.tvInputNum = Utils.findRequiredViewAsType(source, R.id.tv_input_num, "field 'tvInputNum'", TextView.class);
    // tv_remove is both a field and a click target, so one lookup serves both.
    view = Utils.findRequiredView(source, R.id.tv_remove, "field 'tvRemove' and method 'onClick'");
    target.tvRemove = Utils.castView(view, R.id.tv_remove, "field 'tvRemove'", TextView.class);
    removeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // rl_to_service has no field on the activity; this reference is the only one kept, and unbind
    // uses it to clear the listener.
    view = Utils.findRequiredView(source, R.id.rl_to_service, "method 'onClick'");
    toServiceView = view;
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
    RemoveAccountActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any second unbind call fail the check above.
    this.target = null;

    target.zlTopBar = null;
    target.etRemoveInfo = null;
    target.tvInputNum = null;
    target.tvRemove = null;

    removeView.setOnClickListener(null);
    removeView = null;
    toServiceView.setOnClickListener(null);
    toServiceView = null;
  }
}
