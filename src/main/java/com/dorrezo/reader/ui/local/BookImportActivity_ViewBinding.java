/*
 * Binding helper in ButterKnife's generated style that looks up the right title view from the
 * source view and stores it in the activity's tvRight field, and clears it again on unbind; the
 * base class binding handles the shared views. Unbinding twice throws an IllegalStateException.
 */
package com.dorrezo.reader.ui.local;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.dorrezo.reader.R;
import com.dorrezo.reader.ui.common.BaseCommonActivity_ViewBinding;

public class BookImportActivity_ViewBinding extends BaseCommonActivity_ViewBinding {
  private BookImportActivity target;

  @UiThread
  public BookImportActivity_ViewBinding(BookImportActivity target, View source) {
    super(target, source);

    this.target = target;

    // Fails at bind time with the quoted field name if the view is missing or has another type.
    target.tvRight = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'tvRight'", TextView.class);
  }

  @Override
  public void unbind() {
    BookImportActivity target = this.target;
    // The target is nulled first, so a second unbind reaches this check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvRight = null;

    super.unbind();
  }
}
