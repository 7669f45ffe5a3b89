/*
 * Scroll view that passes each change of scroll position to every registered ScrollListener, in
 * the order the listeners were added. The listener list is created only on the first add, so a
 * view with no listeners only checks for null when it scrolls.
 */
package com.dorrezo.reader.widget.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 可添加多个滚动监听的 ScrollView
 */

public class QMUIObservableScrollView extends ScrollView {

    private List<ScrollListener> listeners;

    public QMUIObservableScrollView(Context context) {
        super(context);
    }

    public QMUIObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QMUIObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Adding a listener that is already present, judged by equals(), is ignored, so each listener
     * is called once per scroll change.
     */
    public void addScrollListener(ScrollListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (listeners != null && !listeners.isEmpty()) {
            for (ScrollListener listener : listeners) {
                listener.onViewScrolled(this, l, t, oldl, oldt);
            }
        }

    }
}
