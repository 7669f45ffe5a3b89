/*
 * Adapts a RecyclerView list made of three consecutive runs: header rows, then data rows, then
 * footer rows, each run held as a list of ItemInfo entries. Every adapter callback first sorts a
 * position or view type into one run, then hands off to the matching abstract create or bind
 * method, passing a position rebased to that run. getItemCount, getItemViewType, binding and the
 * span handling all derive their answers from the same three list sizes. Grid and staggered-grid
 * layouts are adjusted so header and footer rows fill a whole row.
 */
package com.dorrezo.reader.ui.shelf;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class HeaderAndFooterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Positions map onto these lists in order: with 2 headers, 5 data items and 1 footer,
     * positions 0-1 are headers, 2-6 are data and 7 is the footer.
     */
    private ArrayList<ItemInfo> mHeaders = new ArrayList<>();
    private ArrayList<ItemInfo> mFooters = new ArrayList<>();
    private ArrayList<ItemInfo> mData = new ArrayList<>();

    private int getDataCount() {
        return mData.size();
    }


    /**
     * Linear scan by view type; onCreateViewHolder needs it because only the view type, not a
     * position, is known there.
     */
    private boolean isFooterType(int itemViewType) {
        if (mFooters.size() > 0) {
            for (ItemInfo itemInfo : mFooters) {
                if (itemInfo.getViewType() == itemViewType) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isFooterPosition(int position) {
        // Any position past the headers and data counts as a footer; there is no upper bound here,
        // so callers pass only positions below getItemCount.
        return position >= getHeaderCount() + getDataCount();
    }

    private boolean isHeaderType(int itemViewType) {
        // Same scan as isFooterType over the headers; a data view type equal to a header's type
        // would be created as a header.
        if (mHeaders.size() > 0) {
            for (ItemInfo itemInfo : mHeaders) {
                if (itemInfo.getViewType() == itemViewType) {
                    return true;
                }
            }
        }
        return false;
    }

    //判断是否是头布局
    private boolean isHeaderPosition(int position) {
        // Headers occupy positions 0 to getHeaderCount()-1, so any smaller position is a header.
        return getHeaderCount() > position;
    }


    @Override
    public int getItemCount() {
        //头布局+数据+尾布局
        return getDataCount() + getHeaderCount() + getFooterCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            // A header position is already its index into mHeaders because headers start at 0.
            return mHeaders.get(position).getViewType();
        }
        if (isFooterPosition(position)) {
            // Footer index drops headers and data: with 2 headers and 5 items, position 7 gives
            // footer 0.
            return mFooters.get(position - getHeaderCount() - getDataCount()).getViewType();
        }

        //transfer to item type
        return mData.get(position - getHeaderCount()).getViewType();
    }

    public int getFooterCount() {
        return mFooters.size();
    }

    public int getHeaderCount() {
        return mHeaders.size();
    }

    /**
     * 绑定头部、中间、底部的Holder
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Header binders get the raw position, which already equals the header index; footer and
        // item binders get positions rebased to their own run.
        if (isHeaderPosition(position)) {
            onBindHeaderViewHolder(holder, position);
        } else if (isFooterPosition(position)) {
            onBindFooterViewHolder(holder, position - getHeaderCount() - getDataCount());
        } else {
            onBindItemViewHolder(holder, position - getHeaderCount());
        }



    }

    public abstract void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header types are tested before footer types, so a type shared by both is created as a
        // header; unmatched types fall through to items.
        if (isHeaderType(viewType)) {
            return onCreateHeaderViewHolder(parent, viewType);

        }
        if (isFooterType(viewType)) {
            return onCreateFooterViewHolder(parent, viewType);
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    public abstract RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType);

    public abstract RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType);

    public abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);


    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The layout position is the one used by the latest layout pass, so the header/footer test
        // matches what is laid out.
        int position = holder.getLayoutPosition();
        if (isHeaderPosition(position) || isFooterPosition(position)) {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            if (layoutParams != null) {
                // Only staggered grids are handled here: the full-span flag makes a header or
                // footer cross every column, and other layout params are left alone.
                if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                    StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
                    lp.setFullSpan(true);
                }
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {

        super.onAttachedToRecyclerView(recyclerView);
        // The manager is read once at attach time, so a GridLayoutManager set on the RecyclerView
        // after this adapter keeps its own span lookup.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {

            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            //获取布局管理器中原有的 SpanSizeLookup
            final GridLayoutManager.SpanSizeLookup existingLookup = gridManager.getSpanSizeLookup();
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int i) {
                    boolean headPosition = isHeaderPosition(i);
                    boolean footPosition = isFooterPosition(i);
                    if (headPosition) {
                        // Full width: with 3 columns a header returns 3 and sits alone on its row.
                        return gridManager.getSpanCount();
                    }
                    if (footPosition) {
                        return gridManager.getSpanCount();
                    }
                    //数据项沿用原有的 SpanSizeLookup
                    if (existingLookup != null) {
                        // The position is passed on unchanged, so the earlier lookup sees
                        // positions that still include the headers.
                        return existingLookup.getSpanSize(i);
                    }
                    return 1;
                }
            });
            gridManager.setSpanCount(gridManager.getSpanCount());
        }


    }



    private class ItemInfo {

        private int viewType;

        public int getViewType() {
            return viewType;
        }
    }
}
