/*
 * Attaches HistoryReadActivity's view fields to views under a given root. The constructor looks up
 * each id and assigns the view, cast to the field's type, to the target. unbind clears those same
 * fields and drops the target, and can run only once per binding.
 */
package com.dorrezo.reader.ui.history;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorrezo.reader.R;
import com.dorrezo.reader.widget.MarqueeButton;
import com.dorrezo.reader.widget.ZLTopBar;

public class HistoryReadActivity_ViewBinding implements Unbinder {
    private HistoryReadActivity target;

    @UiThread
    public HistoryReadActivity_ViewBinding(HistoryReadActivity target, View source) {
        this.target = target;

        // The quoted field name is used in the error that is raised when the id is missing or the
        // view has another type.
        target.btnNotify = Utils.findRequiredViewAsType(source, R.id.btn_notify, "field 'btnNotify'", MarqueeButton.class);
        target.llNotify = Utils.findRequiredViewAsType(source, R.id.ll_notify, "field 'llNotify'", LinearLayout.class);
        target.flNotify = Utils.findRequiredViewAsType(source, R.id.fl_notify, "field 'flNotify'", FrameLayout.class);
        target.tvNotifyFlag = Utils.findRequiredViewAsType(source, R.id.tv_notify_flag, "field 'tvNotifyFlag'", TextView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
        target.zlTopBar = Utils.findRequiredViewAsType(source, R.id.zl_top_bar, "field 'zlTopBar'", ZLTopBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HistoryReadActivity target = this.target;
        // A null target means unbind already ran, so a second call throws instead of silently
        // doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnNotify = null;
        target.llNotify = null;
        target.flNotify = null;
        target.tvNotifyFlag = null;
        target.mRecyclerView = null;
        target.zlTopBar = null;
    }
}
