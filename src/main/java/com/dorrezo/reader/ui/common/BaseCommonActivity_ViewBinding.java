/*
 * Assigns BaseCommonActivity's five title-bar fields from views found under a source view, and
 * clears them again on unbind. Each lookup fails if the view is missing or has another type, so
 * every bound layout must contain all five ids. After the first unbind target is null, so a second
 * call throws IllegalStateException.
 */
package com.dorrezo.reader.ui.common;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrezo.reader.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class BaseCommonActivity_ViewBinding implements Unbinder {
  private BaseCommonActivity target;

  @UiThread
  public BaseCommonActivity_ViewBinding(BaseCommonActivity target, View source) {
    this.target = target;

    // The quoted field description goes into the error message when a lookup fails.
    target.ibLeftButton = Utils.findRequiredViewAsType(source, R.id.ib_left_button, "field 'ibLeftButton'", ImageButton.class);
    target.tvLeftTitle = Utils.findRequiredViewAsType(source, R.id.tv_left_title, "field 'tvLeftTitle'", TextView.class);
    target.titleLeft = Utils.findRequiredViewAsType(source, R.id.title_left, "field 'titleLeft'", LinearLayout.class);
    target.tvCenterTitle = Utils.findRequiredViewAsType(source, R.id.tv_center_title, "field 'tvCenterTitle'", TextView.class);
    target.ibRightButton = Utils.findRequiredViewAsType(source, R.id.ib_right_button, "field 'ibRightButton'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseCommonActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a repeated unbind is caught by the check above.
    this.target = null;

    target.ibLeftButton = null;
    target.tvLeftTitle = null;
    target.titleLeft = null;
    target.tvCenterTitle = null;
    target.ibRightButton = null;
  }
}
