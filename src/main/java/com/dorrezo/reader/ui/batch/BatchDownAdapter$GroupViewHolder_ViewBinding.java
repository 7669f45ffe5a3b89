/*
 * Attaches a group row's four views to a BatchDownAdapter.GroupViewHolder by id under the source
 * view. unbind later nulls those fields and forgets the holder.
 */
package com.dorrezo.reader.ui.batch;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorrezo.reader.R;

public class BatchDownAdapter$GroupViewHolder_ViewBinding implements Unbinder {
  private BatchDownAdapter.GroupViewHolder target;

  @UiThread
  public BatchDownAdapter$GroupViewHolder_ViewBinding(BatchDownAdapter.GroupViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing or the view has the wrong type, so the group row
    // layout must supply all four.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.ivExpandedFlag = Utils.findRequiredViewAsType(source, R.id.iv_expanded_flag, "field 'ivExpandedFlag'", ImageView.class);
    target.ivSelectFlag = Utils.findRequiredViewAsType(source, R.id.iv_select_flag, "field 'ivSelectFlag'", ImageView.class);
    target.tvAllDownloadedFlag = Utils.findRequiredViewAsType(source, R.id.tv_all_downloaded_flag, "field 'tvAllDownloadedFlag'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BatchDownAdapter.GroupViewHolder target = this.target;
    // unbind works once per binding, and a repeat call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.ivExpandedFlag = null;
    target.ivSelectFlag = null;
    target.tvAllDownloadedFlag = null;
  }
}
