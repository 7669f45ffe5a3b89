package com.dorrezo.m.swipebacklib;

import android.content.Context;
import android.util.AttributeSet;

/** A SwipeBackLayout whose tracked edge and edge width the screen sets. */
public class CustomSwipeBackLayout extends SwipeBackLayout {

    public CustomSwipeBackLayout(Context context) {
        super(context);
    }

    public CustomSwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Width in px, from the edge, in which a touch starts a swipe. */
    public void setEdgeSize(int size) {
        try {
            java.lang.reflect.Field f = android.support.v4.widget.ViewDragHelper.class.getDeclaredField("mEdgeSize");
            f.setAccessible(true);
            f.setInt(dragHelper, size);
        } catch (Exception ignored) {
        }
    }
}
