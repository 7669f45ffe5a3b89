/*
 * Binding for DownloadListActivity. Its constructor assigns the top bar field from source and
 * fails if that view is missing or of the wrong type. unbind nulls the field, and throws if called
 * a second time on the same binding.
 */
package com.dorrezo.reader.ui.audio;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorrezo.reader.R;
import com.dorrezo.reader.widget.ZLTopBar;

public class DownloadListActivity_ViewBinding implements Unbinder {
    private DownloadListActivity target;

    @UiThread
    public DownloadListActivity_ViewBinding(DownloadListActivity target, View source) {
        this.target = target;

        target.zlTopBar = Utils.findRequiredViewAsType(source, R.id.zl_top_bar, "field 'zlTopBar'", ZLTopBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DownloadListActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.zlTopBar = null;
    }
}
