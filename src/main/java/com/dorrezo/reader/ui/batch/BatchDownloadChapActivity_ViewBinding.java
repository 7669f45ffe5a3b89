/*
 * Assigns the activity's three ButterKnife-bound views from the source view, using required
 * lookups by id and type, after the base binding runs. unbind nulls those fields and then unbinds
 * the base; a second call throws because the target is already cleared.
 */
package com.dorrezo.reader.ui.batch;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.dorrezo.reader.R;
import com.dorrezo.reader.ui.common.BaseCommonActivity_ViewBinding;

public class BatchDownloadChapActivity_ViewBinding extends BaseCommonActivity_ViewBinding {
  private BatchDownloadChapActivity target;

  @UiThread
  public BatchDownloadChapActivity_ViewBinding(BatchDownloadChapActivity target, View source) {
    super(target, source);

    this.target = target;

    target.tvSelectAll = Utils.findRequiredViewAsType(source, R.id.tv_select_all, "field 'tvSelectAll'", TextView.class);
    target.tvDownload = Utils.findRequiredViewAsType(source, R.id.tv_download, "field 'tvDownload'", TextView.class);
    target.lv = Utils.findRequiredViewAsType(source, R.id.lv, "field 'lv'", ExpandableListView.class);
  }

  @Override
  public void unbind() {
    BatchDownloadChapActivity target = this.target;
    // Clearing target first makes any later unbind fail fast instead of nulling fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvSelectAll = null;
    target.tvDownload = null;
    target.lv = null;

    super.unbind();
  }
}
