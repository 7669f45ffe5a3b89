/*
 * Connects ChannelFragment's two annotated fields to views in an inflated layout and later
 * releases them.
 */
package com.dorrezo.reader.ui.channel;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorrezo.reader.R;
import com.dorrezo.reader.widget.ChannelRecyclerView;
import com.dorrezo.reader.widget.ZLTopBar;

public class ChannelFragment_ViewBinding implements Unbinder {
  private ChannelFragment target;

  @UiThread
  public ChannelFragment_ViewBinding(ChannelFragment target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the id is missing or the view has
    // another type.
    target.zlTopBar = Utils.findRequiredViewAsType(source, R.id.zlTopBar, "field 'zlTopBar'", ZLTopBar.class);
    target.channelRecyclerView = Utils.findRequiredViewAsType(source, R.id.channelRecyclerView, "field 'channelRecyclerView'", ChannelRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChannelFragment target = this.target;
    // Unbinding twice throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.zlTopBar = null;
    target.channelRecyclerView = null;
  }
}
