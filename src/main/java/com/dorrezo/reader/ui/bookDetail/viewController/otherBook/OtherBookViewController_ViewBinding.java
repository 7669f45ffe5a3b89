/*
 * Connects an OtherBookViewController to its layout: the constructor finds the title, list, empty
 * and loading/retry views by id in the source view and stores them in the controller's fields, and
 * unbind clears them again. Each lookup throws if the view is missing or has the wrong type.
 * unbind can run only once: the target reference is nulled first, so a second call throws
 * IllegalStateException.
 */
package com.dorrezo.reader.ui.bookDetail.viewController.otherBook;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorrezo.reader.R;

public class OtherBookViewController_ViewBinding implements Unbinder {
  private OtherBookViewController target;

  @UiThread
  public OtherBookViewController_ViewBinding(OtherBookViewController target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tvEmpty'", TextView.class);
    target.tvLoadingOrRetry = Utils.findRequiredViewAsType(source, R.id.tv_loading_or_retry, "field 'tvLoadingOrRetry'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OtherBookViewController target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.recyclerView = null;
    target.tvEmpty = null;
    target.tvLoadingOrRetry = null;
  }
}
