/*
 * Binds ChannelActivity's list field to the view with id swipe_target in the given source, failing
 * if it is missing or of the wrong type. unbind clears the field and allows only one call.
 */
package com.dorrezo.reader.ui.channel;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorrezo.reader.R;
import com.dorrezo.reader.widget.ChannelRecyclerView;

public class ChannelActivity_ViewBinding implements Unbinder {
    private ChannelActivity target;

    @UiThread
    public ChannelActivity_ViewBinding(ChannelActivity target, View source) {
        this.target = target;

        // The quoted field name is used in the error raised when the view is absent or of the
        // wrong type.
        target.channelRecyclerView = Utils.findRequiredViewAsType(source, R.id.swipe_target, "field 'channelRecyclerView'", ChannelRecyclerView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        ChannelActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes a second unbind throw.
        this.target = null;

        target.channelRecyclerView = null;
    }
}
