/*
 * Binds the shared top-bar views of a login screen to fields on a BaseLoginActivity and clears
 * them again on unbind. Subclass bindings run this constructor first and call this unbind last, so
 * the shared fields are bound before theirs and cleared after theirs.
 */
package com.dorrezo.reader.ui.login.v2;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorrezo.reader.R;
import com.dorrezo.reader.widget.TopBarLine;

public class BaseLoginActivity_ViewBinding implements Unbinder {
    /**
     * Held only until unbind; null marks the bindings as already cleared.
     */
    private BaseLoginActivity target;

    @UiThread
    public BaseLoginActivity_ViewBinding(BaseLoginActivity target, View source) {
        this.target = target;

        // Each lookup is required: a missing id or wrong view type fails here, and the quoted
        // field name goes into that error.
        target.btnTopBarBack = Utils.findRequiredViewAsType(source, R.id.btnTopBarBack, "field 'btnTopBarBack'", ImageButton.class);
        target.tvTopBarTitle = Utils.findRequiredViewAsType(source, R.id.tvTopBarTitle, "field 'tvTopBarTitle'", TextView.class);
        target.btnTopBarRight = Utils.findRequiredViewAsType(source, R.id.btnTopBarRight, "field 'btnTopBarRight'", ImageButton.class);
        target.tvTopBarRightTitle = Utils.findRequiredViewAsType(source, R.id.tvTopBarRightTitle, "field 'tvTopBarRightTitle'", TextView.class);
        target.topBarLine = Utils.findRequiredViewAsType(source, R.id.topBarLine, "field 'topBarLine'", TopBarLine.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BaseLoginActivity target = this.target;
        // The target is copied and nulled before the views are cleared, so a second unbind throws
        // at once instead of touching the activity again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnTopBarBack = null;
        target.tvTopBarTitle = null;
        target.btnTopBarRight = null;
        target.tvTopBarRightTitle = null;
        target.topBarLine = null;
    }
}
