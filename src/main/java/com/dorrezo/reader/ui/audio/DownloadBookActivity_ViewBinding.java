/*
 * Binding for DownloadBookActivity. Its constructor looks up each view by id in source and assigns
 * it to the activity's matching field, and unbind sets all those fields back to null. Building and
 * unbinding pair up once per binding object.
 */
package com.dorrezo.reader.ui.audio;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorrezo.reader.R;
import com.dorrezo.reader.widget.ZLTopBar;

public class DownloadBookActivity_ViewBinding implements Unbinder {
    private DownloadBookActivity target;

    @UiThread
    public DownloadBookActivity_ViewBinding(DownloadBookActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType fails if the id is missing from source or the view is not of the
        // given class. The quoted field name identifies the field in that failure.
        target.ibGo = Utils.findRequiredViewAsType(source, R.id.ib_go, "field 'ibGo'", ImageButton.class);
        target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tvStatus'", TextView.class);
        target.tvAuthor = Utils.findRequiredViewAsType(source, R.id.tv_author, "field 'tvAuthor'", TextView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.icCover = Utils.findRequiredViewAsType(source, R.id.ic_cover, "field 'icCover'", ImageView.class);
        target.llItem = Utils.findRequiredViewAsType(source, R.id.ll_item, "field 'llItem'", LinearLayout.class);
        target.zlTopBar = Utils.findRequiredViewAsType(source, R.id.zl_top_bar, "field 'zlTopBar'", ZLTopBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DownloadBookActivity target = this.target;
        // Unbinding a second time throws, because the first call set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ibGo = null;
        target.tvStatus = null;
        target.tvAuthor = null;
        target.tvName = null;
        target.icCover = null;
        target.llItem = null;
        target.zlTopBar = null;
    }
}
