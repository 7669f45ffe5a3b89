/*
 * Binds the zlTopBar field of ActivityMyFeedbackActivity by looking up a required ZLTopBar in the
 * source view, and sets it back to null in unbind. Because the first unbind call sets target to
 * null, a second call throws IllegalStateException.
 */
package com.dorrezo.reader.ui.feedback;

import com.dorrezo.reader.R;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorrezo.reader.widget.ZLTopBar;

public class ActivityMyFeedbackActivity_ViewBinding implements Unbinder {
  private ActivityMyFeedbackActivity target;

  @UiThread
  public ActivityMyFeedbackActivity_ViewBinding(ActivityMyFeedbackActivity target, View source) {
    this.target = target;

    target.zlTopBar = Utils.findRequiredViewAsType(source, R.id.zl_top_bar, "field 'zlTopBar'", ZLTopBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityMyFeedbackActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.zlTopBar = null;
  }
}
