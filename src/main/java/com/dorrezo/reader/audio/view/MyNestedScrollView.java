/*
 * A NestedScrollView that passes scroll changes to one optional listener, after dropping the first
 * few scroll callbacks it ever receives.
 */
package com.dorrezo.reader.audio.view;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

public class MyNestedScrollView extends NestedScrollView {

    private OnMyScrollChangeListener listener;
    /**
     * Counts swallowed callbacks; it is never reset, so the ignoring happens once per view
     * instance, not once per scroll gesture.
     */
    int ignoredScrollCount;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The super call runs before the count check, so the base scrolling behaviour still
        // happens for swallowed events. The counter takes the values 0, 1 and 2 on the swallowed
        // calls, so three callbacks are dropped and the fourth is the first one forwarded.
        super.onScrollChanged(l, t, oldl, oldt);
        // The first scroll events are swallowed and not passed to the listener
        if (ignoredScrollCount <= 2) {
            ignoredScrollCount++;
            return;
        }

        // With no listener set, events past the third are dropped as well.
        if (listener != null)
            listener.onScrollChanged(l, t, oldl, oldt);
    }

    public void setOnMyScrollChangeListener(OnMyScrollChangeListener listener) {
        this.listener = listener;
    }

    public interface OnMyScrollChangeListener {

        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    public MyNestedScrollView(Context context) {
        super(context);
    }

    public MyNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
