/*
 * Shows header views ahead of another adapter's items by shifting every inner position by the
 * header count. Inner change notifications are re-sent with the same shift. Each header gets its
 * own view type, built from its index, so onCreateViewHolder can find the view again. Binding goes
 * only to the inner adapter.
 */
package com.dorrezo.reader.ui.shelf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Wraps a RecyclerView adapter and puts fixed header views before its items; past the items is the
 * footer range (empty here). The wrapped adapter's view types must be zero or more.
 */
public class HeaderAndFooterRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Header view types count down from here: header 0 is -1000 and header 2 is -1002, and
     * onCreateViewHolder turns them back into list indexes with TYPE_HEADER - viewType.
     */
    private static final int TYPE_HEADER = -1000;

    private final RecyclerView.Adapter inner;
    private final ArrayList<View> headers = new ArrayList<>();

    public HeaderAndFooterRecyclerViewAdapter(RecyclerView.Adapter adapter) {
        inner = adapter;
        // Inner positions start after the headers, so each range event is shifted by
        // headers.size(); with two headers, inner item 0 is reported as position 2.
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + headers.size(), itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + headers.size(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + headers.size(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // A move is not shifted and re-sent; the whole list is refreshed instead.
                notifyDataSetChanged();
            }
        });
    }

    /** Adds the view once; adding it again does nothing. */
    public void addHeaderView(View header) {
        if (!headers.contains(header)) {
            headers.add(header);
            notifyDataSetChanged();
        }
    }

    public boolean isHeader(int position) {
        return position < headers.size();
    }

    public boolean isFooter(int position) {
        // No footer views are added, so this is true only for positions at or past getItemCount().
        return position >= headers.size() + inner.getItemCount();
    }

    @Override
    public int getItemCount() {
        return headers.size() + inner.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            return TYPE_HEADER - position;
        }
        return inner.getItemViewType(position - headers.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType <= TYPE_HEADER) {
            // The view type gives back the header index, so this holder wraps that same header
            // view.
            return new RecyclerView.ViewHolder(headers.get(TYPE_HEADER - viewType)) {
            };
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header views arrive ready-made and have nothing to bind.
        if (!isHeader(position)) {
            inner.onBindViewHolder(holder, position - headers.size());
        }
    }
}
