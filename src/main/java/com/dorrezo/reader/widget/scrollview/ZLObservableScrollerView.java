/*
 * NestedScrollView that reports its vertical scroll position to a single ScrollListener each time
 * computeScroll runs during drawing, so frames of a fling are reported as well as drags.
 */
package com.dorrezo.reader.widget.scrollview;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

public class ZLObservableScrollerView extends NestedScrollView {

    private ScrollListener listener;

    public ZLObservableScrollerView(Context context) {
        super(context);
    }

    public ZLObservableScrollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZLObservableScrollerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (listener != null) {
            // Only scrollY carries a value; the other offsets are passed as 0.
            listener.onViewScrolled(this, 0, getScrollY(), 0, 0);
        }
    }

    /**
     * Replaces any previous listener; passing null stops the reports.
     */
    public void setOnScrollChangedListener(ScrollListener mOnScrollListener) {
        this.listener = mOnScrollListener;
    }

}
