/*
 * Attaches a chapter row's views to a BatchDownAdapter.ChildViewHolder and detaches them. The
 * constructor finds five views by id under the source view and stores them in the holder's fields.
 * unbind nulls those same fields and drops the holder reference.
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

public class BatchDownAdapter$ChildViewHolder_ViewBinding implements Unbinder {
  private BatchDownAdapter.ChildViewHolder target;

  @UiThread
  public BatchDownAdapter$ChildViewHolder_ViewBinding(BatchDownAdapter.ChildViewHolder target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is absent or the view has another type, so
    // the child row layout must contain all five.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvFreeChapterFlag = Utils.findRequiredViewAsType(source, R.id.tv_free_chapter_flag, "field 'tvFreeChapterFlag'", TextView.class);
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);
    target.tvDownloadedFlag = Utils.findRequiredViewAsType(source, R.id.tv_downloaded_flag, "field 'tvDownloadedFlag'", TextView.class);
    target.ivSelectFlag = Utils.findRequiredViewAsType(source, R.id.iv_select_flag, "field 'ivSelectFlag'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BatchDownAdapter.ChildViewHolder target = this.target;
    // A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.tvFreeChapterFlag = null;
    target.tvPrice = null;
    target.tvDownloadedFlag = null;
    target.ivSelectFlag = null;
  }
}
