/*
 * RecyclerView that turns list scrolling into the ScrollListener callback. It reports how far the
 * first adapter item has moved above the top edge as the vertical offset, and passes null as the
 * view.
 */
package com.dorrezo.reader.widget.scrollview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

public class ZLObservableRecyclerView extends RecyclerView {

    private List<ScrollListener> listeners;

    public ZLObservableRecyclerView(Context context) {
        super(context);
    }

    public ZLObservableRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ZLObservableRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        // Only this three-argument constructor registers the scroll callback.
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The offset comes from the first item's top rather than from summing dx/dy: if
                // item 0 sits at top -120, listeners get scrollY 120. Once item 0 is recycled off
                // screen, no view is found and nothing is reported.
                View view = recyclerView.getLayoutManager().findViewByPosition(0);
                if (view == null) {
                    return;
                }
                if (listeners != null && !listeners.isEmpty()) {
                    for (ScrollListener listener : listeners) {
                        listener.onViewScrolled(null, 0, -view.getTop(), 0, 0);
                    }
                }
            }
        });
    }
}
