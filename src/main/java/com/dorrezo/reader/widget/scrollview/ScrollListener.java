/*
 * Callback that receives a view's new and previous scroll offsets.
 */
package com.dorrezo.reader.widget.scrollview;

import android.view.View;

public interface ScrollListener {
    void onViewScrolled(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
}
