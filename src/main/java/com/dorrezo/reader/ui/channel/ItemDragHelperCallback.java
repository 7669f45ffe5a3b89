/*
 * Drives ItemTouchHelper for drag-only reordering: swiping and long-press starts are off, moves
 * are limited to items of the same view type and forwarded to an adapter that implements
 * ItemMoveListener, and holders that implement ItemDragStateListener are told when a drag begins
 * and ends.
 */
package com.dorrezo.reader.ui.channel;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;

public class ItemDragHelperCallback extends ItemTouchHelper.Callback {
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
        // Rejecting mixed view types keeps an item from being dropped among rows of a different
        // kind.
        if (srcHolder.getItemViewType()!=targetHolder.getItemViewType())
            return false;
        if (recyclerView.getAdapter() instanceof ItemMoveListener) {
            ItemMoveListener moveListener = (ItemMoveListener) recyclerView.getAdapter();
            moveListener.onItemMove(srcHolder.getAdapterPosition(), targetHolder.getAdapterPosition());
        }
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {

        int dragFlags;

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Grids allow dragging in all four directions, any other layout only vertically; swipe
        // flags are 0.
        if (layoutManager instanceof GridLayoutManager || layoutManager instanceof StaggeredGridLayoutManager) {
            dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.UP | ItemTouchHelper.RIGHT | ItemTouchHelper.DOWN;
        } else {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        }

        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder holder, int actionState) {
        // Any non-idle state counts as a drag start, since swiping is disabled.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && holder instanceof ItemDragStateListener) {
            ItemDragStateListener dragStateListener = (ItemDragStateListener) holder;
            dragStateListener.onDragStarted();
        }

        super.onSelectedChanged(holder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
        // clearView runs when the interaction ends and the view is reset, which is where the
        // holder hears the drag finished.
        if (holder instanceof ItemDragStateListener) {
            ItemDragStateListener dragStateListener = (ItemDragStateListener) holder;
            dragStateListener.onDragFinished();
        }

        super.clearView(recyclerView, holder);
    }
}
