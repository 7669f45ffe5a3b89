package com.dorrezo.reader.ui.shelf;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Puts the shelf's header (banner, sign bar, notices) on top of whichever shelf adapter is set. */
public class ShelfRecyclerHelper {

    public static void attachHeader(RecyclerView recyclerView, View header) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof HeaderAndFooterRecyclerViewAdapter) {
            ((HeaderAndFooterRecyclerViewAdapter) adapter).addHeaderView(header);
        }
    }
}
