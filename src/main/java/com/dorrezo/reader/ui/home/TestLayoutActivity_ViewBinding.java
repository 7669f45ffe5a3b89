/*
 * Binds the four views of TestLayoutActivity: the constructor looks each one up by id in the
 * source view and assigns it to the activity's field, failing if one is missing or of another
 * type. unbind clears those fields and the target, so a second call throws.
 */
package com.dorrezo.reader.ui.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorrezo.reader.R;

public class TestLayoutActivity_ViewBinding implements Unbinder {
  private TestLayoutActivity target;

  @UiThread
  public TestLayoutActivity_ViewBinding(TestLayoutActivity target, View source) {
    this.target = target;

    target.actInput = Utils.findRequiredViewAsType(source, R.id.act_input, "field 'actInput'", AutoCompleteTextView.class);
    target.llHistory = Utils.findRequiredViewAsType(source, R.id.ll_history, "field 'llHistory'", LinearLayout.class);
    target.llHotContainer = Utils.findRequiredViewAsType(source, R.id.ll_hot_container, "field 'llHotContainer'", LinearLayout.class);
    target.llHot = Utils.findRequiredViewAsType(source, R.id.ll_hot, "field 'llHot'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TestLayoutActivity target = this.target;
    // The target is cleared before the fields, so any later unbind call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actInput = null;
    target.llHistory = null;
    target.llHotContainer = null;
    target.llHot = null;
  }
}
