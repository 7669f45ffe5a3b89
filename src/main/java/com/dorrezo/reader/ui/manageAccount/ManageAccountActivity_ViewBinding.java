/*
 * Connects ManageAccountActivity to its layout. Each field is looked up by id in the source view,
 * checked for type and stored on the activity. The storage and phone-state rows also get click
 * listeners that forward to the activity's onClick, and both row views are kept here so unbind can
 * detach those listeners. unbind may run once: it nulls every field it filled, and a second call
 * throws.
 */
package com.dorrezo.reader.ui.manageAccount;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrezo.reader.R;
import com.dorrezo.reader.widget.ZLTopBar;

public class ManageAccountActivity_ViewBinding implements Unbinder {
  private ManageAccountActivity target;

  /**
   * Kept only so unbind can remove this row's listener; the activity's own field is nulled
   * separately.
   */
  private View storageFlagView;

  private View phoneStateFlagView;

  @UiThread
  public ManageAccountActivity_ViewBinding(final ManageAccountActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws with a message naming the field when the id is missing or the
    // view has the wrong type, so a layout mismatch fails at bind time.
    target.zlTopBar = Utils.findRequiredViewAsType(source, R.id.zlTopBar, "field 'zlTopBar'", ZLTopBar.class);
    view = Utils.findRequiredView(source, R.id.ll_storage_flag, "field 'll_storage_flag' and method 'onClick'");
    target.ll_storage_flag = Utils.castView(view, R.id.ll_storage_flag, "field 'll_storage_flag'", LinearLayout.class);
    storageFlagView = view;
    // DebouncingOnClickListener filters rapid repeat clicks before doClick, so the activity's
    // ClickThrottle check acts as a second filter.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tv_storage_flag = Utils.findRequiredViewAsType(source, R.id.tv_storage_flag, "field 'tv_storage_flag'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_phone_state_flag, "field 'll_phone_state_flag' and method 'onClick'");
    target.ll_phone_state_flag = Utils.castView(view, R.id.ll_phone_state_flag, "field 'll_phone_state_flag'", LinearLayout.class);
    phoneStateFlagView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tv_phone_state_flag = Utils.findRequiredViewAsType(source, R.id.tv_phone_state_flag, "field 'tv_phone_state_flag'", TextView.class);
    target.fl_permission_alert = Utils.findRequiredViewAsType(source, R.id.fl_permission_alert, "field 'fl_permission_alert'", FrameLayout.class);
    target.tv_permission_info = Utils.findRequiredViewAsType(source, R.id.tv_permission_info, "field 'tv_permission_info'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ManageAccountActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes the null check above reject any later unbind call.
    this.target = null;

    target.zlTopBar = null;
    target.ll_storage_flag = null;
    target.tv_storage_flag = null;
    target.ll_phone_state_flag = null;
    target.tv_phone_state_flag = null;
    target.fl_permission_alert = null;
    target.tv_permission_info = null;

    storageFlagView.setOnClickListener(null);
    storageFlagView = null;
    phoneStateFlagView.setOnClickListener(null);
    phoneStateFlagView = null;
  }
}
