/*
 * A RecyclerView subclass that only forwards its three constructors to RecyclerView and adds no
 * behavior of its own, so it acts as a plain RecyclerView.
 */
package com.dorrezo.reader.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class FixedScrollBarHeightRecyclerView extends RecyclerView {
    public FixedScrollBarHeightRecyclerView(Context context) {
        super(context);
    }

    public FixedScrollBarHeightRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedScrollBarHeightRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
