/*
 * Connects LocalFilesActivity's tvRight and list fields to views found in the given source, and
 * throws if either view is missing or has the wrong type. unbind clears both fields and then the
 * base class bindings.
 */
package com.dorrezo.reader.ui.local;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.dorrezo.reader.R;
import com.dorrezo.reader.ui.common.BaseCommonActivity_ViewBinding;

public class LocalFilesActivity_ViewBinding extends BaseCommonActivity_ViewBinding {
  private LocalFilesActivity target;

  @UiThread
  public LocalFilesActivity_ViewBinding(LocalFilesActivity target, View source) {
    super(target, source);

    this.target = target;

    target.tvRight = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'tvRight'", TextView.class);
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", ListView.class);
  }

  @Override
  public void unbind() {
    LocalFilesActivity target = this.target;
    // A second unbind throws because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvRight = null;
    target.list = null;

    super.unbind();
  }
}
