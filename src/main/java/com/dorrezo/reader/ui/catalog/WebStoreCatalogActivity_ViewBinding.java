/*
 * ButterKnife view binding for WebStoreCatalogActivity: the constructor finds the required
 * zl_top_bar view in the given root and assigns it to the activity's zlTopBar, and unbind clears
 * that field. The target reference is nulled on the first unbind, so a second call throws
 * IllegalStateException.
 */
package com.dorrezo.reader.ui.catalog;

import com.dorrezo.reader.R;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorrezo.reader.widget.ZLTopBar;

public class WebStoreCatalogActivity_ViewBinding implements Unbinder {
    private WebStoreCatalogActivity target;

    @UiThread
    public WebStoreCatalogActivity_ViewBinding(WebStoreCatalogActivity target, View source) {
        this.target = target;

        target.zlTopBar = Utils.findRequiredViewAsType(source, R.id.zl_top_bar, "field 'zlTopBar'", ZLTopBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        WebStoreCatalogActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.zlTopBar = null;
    }
}
