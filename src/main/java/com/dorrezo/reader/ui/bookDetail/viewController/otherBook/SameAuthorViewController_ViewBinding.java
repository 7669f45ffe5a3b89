/*
 * Connects a SameAuthorViewController to its layout by finding six views by id in the source view
 * and storing them in the controller's fields; unbind later nulls the same fields so the
 * controller no longer holds the views. Each lookup throws when a view is missing or has the wrong
 * type.
 */
package com.dorrezo.reader.ui.bookDetail.viewController.otherBook;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorrezo.reader.R;

public class SameAuthorViewController_ViewBinding implements Unbinder {
  private SameAuthorViewController target;

  @UiThread
  public SameAuthorViewController_ViewBinding(SameAuthorViewController target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'tvCount'", TextView.class);
    target.llContainer = Utils.findRequiredViewAsType(source, R.id.ll_container, "field 'llContainer'", LinearLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tvEmpty'", TextView.class);
    target.tvLoadingOrRetry = Utils.findRequiredViewAsType(source, R.id.tv_loading_retry, "field 'tvLoadingOrRetry'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SameAuthorViewController target = this.target;
    // Clearing target before the fields makes a second unbind fail at once with
    // IllegalStateException instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvCount = null;
    target.llContainer = null;
    target.recyclerView = null;
    target.tvEmpty = null;
    target.tvLoadingOrRetry = null;
  }
}
