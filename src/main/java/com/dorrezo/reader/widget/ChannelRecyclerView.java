/*
 * A RecyclerView whose only addition is a typed setter, so callers install the channel grid's
 * animator, which has change animations turned off.
 */
package com.dorrezo.reader.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/** The channel editor's grid. */
public class ChannelRecyclerView extends RecyclerView {

    public ChannelRecyclerView(Context context) {
        super(context);
    }

    public ChannelRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChannelDefaultItemAnimator(ChannelDefaultItemAnimator animator) {
        setItemAnimator(animator);
    }
}
