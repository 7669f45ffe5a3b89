/*
 * Binds the two @BindView fields of FontListActivity from the inflated layout;
 * findRequiredViewAsType fails when an id is missing or has the wrong type. unbind clears both
 * fields and throws if called a second time.
 */
package com.dorrezo.reader.ui.font;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorrezo.reader.R;
import com.dorrezo.reader.widget.ZLTopBar;

public class FontListActivity_ViewBinding implements Unbinder {
    private FontListActivity target;

    @UiThread
    public FontListActivity_ViewBinding(FontListActivity target, View source) {
        this.target = target;

        target.llFontList = Utils.findRequiredViewAsType(source, R.id.ll_font_list, "field 'llFontList'", LinearLayout.class);
        target.zlTopBar = Utils.findRequiredViewAsType(source, R.id.zl_topbar, "field 'zlTopBar'", ZLTopBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FontListActivity target = this.target;
        // The target field doubles as the bound flag; it is cleared right after this check.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.llFontList = null;
        target.zlTopBar = null;
    }
}
