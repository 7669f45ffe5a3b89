/*
 * Keeps its own copy of the shelf items and builds each cell in code at fixed pixel sizes. On
 * bind, a cell gets its cover, its name and a status line chosen by priority. In edit mode it also
 * gets a check flag, read from selectedMap by position. Clicks report the bound position to the
 * ItemListener, and so do long clicks on books. The fragment updates the selection through the
 * contract methods; after a change it must call refresh to redraw the flags.
 */
package com.dorrezo.reader.ui.shelf;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrezo.reader.R;
import com.dorrezo.reader.db.ShelfItem;
import com.dorrezo.reader.utils.GlideImageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Bookshelf as a grid of covers. The last cell is the store tile, so getShelfCount() is the number
 * of books plus one and getItem() of that position is null. Selection keys are positions as strings.
 */
public class ShelfGridAdapter extends RecyclerView.Adapter<ShelfGridAdapter.CellHolder> implements ShelfAdapterContract {
    /**
     * The float sizes are cut to whole pixels, so 101.7 becomes 101.
     */
    private final int itemWidth;
    private final int itemHeight;
    private final int coverWidth;
    private final int coverHeight;
    private final List<ShelfItem> items = new ArrayList<>();
    /**
     * Values are the uuids passed to addSelected; binding only checks whether a position's key is
     * present.
     */
    private final HashMap<String, String> selectedMap = new HashMap<>();
    private boolean editMode;
    private ShelfAdapter.ItemListener itemListener;
    /**
     * Compared with the book id of audio items to show the now-playing line.
     */
    private String playingId;
    private String playingTitle;

    public ShelfGridAdapter(Context context, float itemWidth, float itemHeight, float coverWidth, float coverHeight) {
        this.itemWidth = (int) itemWidth;
        this.itemHeight = (int) itemHeight;
        this.coverWidth = (int) coverWidth;
        this.coverHeight = (int) coverHeight;
    }

    @Override
    public void setPlayingInfo(String playingId, String playingTitle) {
        this.playingId = playingId;
        this.playingTitle = playingTitle;
        // Every cell is rebound because any audio book's status line may change.
        notifyDataSetChanged();
    }

    @Override
    public void setItemListener(ShelfAdapter.ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public int getShelfCount() {
        return getItemCount();
    }

    @Override
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public void addSelected(String key, String uuid) {
        selectedMap.put(key, uuid);
    }

    @Override
    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public void removeSelected(Object key) {
        // The key is matched with equals, so it has to be the position string such as "3"; an
        // Integer 3 matches nothing.
        selectedMap.remove(key);
    }

    @Override
    public List<ShelfItem> getData() {
        return items;
    }

    @Override
    public ShelfItem getItem(int position) {
        // Positions out of range give null, including items.size(), the store tile.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public void setData(List<ShelfItem> itemList) {
        // The caller's list is copied, so later changes to it are not seen here. getData hands out
        // this internal list.
        items.clear();
        items.addAll(itemList);
        notifyDataSetChanged();
    }

    @Override
    public HashMap<String, String> getSelectedMap() {
        return selectedMap;
    }

    @Override
    public void clearSelected() {
        selectedMap.clear();
    }

    @Override
    public void setEditMode(boolean edit) {
        editMode = edit;
        // Leaving edit mode drops the selection; entering it keeps whatever is selected.
        if (!edit) {
            selectedMap.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The extra cell is the store tile, so an empty shelf still has one cell.
        return items.size() + 1;
    }

    @Override
    public CellHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        cell.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, itemHeight));
        FrameLayout coverLayout = new FrameLayout(context);
        ImageView cover = new ImageView(context);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverLayout.addView(cover, new FrameLayout.LayoutParams(coverWidth, coverHeight));
        ImageView flag = new ImageView(context);
        // The check flag overlays the bottom-right corner of the cover.
        coverLayout.addView(flag, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.BOTTOM));
        LinearLayout.LayoutParams coverParams = new LinearLayout.LayoutParams(coverWidth, coverHeight);
        coverParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
        cell.addView(coverLayout, coverParams);
        TextView name = new TextView(context);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        name.setTextColor(Color.parseColor("#333333"));
        name.setMaxLines(2);
        name.setEllipsize(TextUtils.TruncateAt.END);
        cell.addView(name, new LinearLayout.LayoutParams(coverWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView status = new TextView(context);
        status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        status.setTextColor(Color.parseColor("#999999"));
        status.setSingleLine(true);
        status.setEllipsize(TextUtils.TruncateAt.END);
        cell.addView(status, new LinearLayout.LayoutParams(coverWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new CellHolder(cell, cover, flag, name, status);
    }

    @Override
    public void onBindViewHolder(CellHolder holder, final int position) {
        final ShelfItem item = getItem(position);
        if (item == null) {
            // the store tile
            holder.cover.setImageResource(R.mipmap.ic_shelf_item_add_book);
            holder.flag.setVisibility(View.GONE);
            holder.name.setText("");
            holder.status.setText("");
            // In edit mode the tile is hidden but still takes up its cell.
            holder.itemView.setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);
        } else {
            // Holders are reused, so a holder last used as the tile in edit mode must be made
            // visible again.
            holder.itemView.setVisibility(View.VISIBLE);
            GlideImageUtils.loadImageResizedWithPlaceholder(item.getCoverUrl(), holder.cover,
                    R.mipmap.ic_default_book_cover, R.mipmap.ic_default_book_cover, coverWidth, coverHeight);
            holder.name.setText(TextUtils.isEmpty(item.getName()) ? "未知书名" : item.getName());
            // Status priority: the now-playing title for the matching audio book, then an update,
            // then reading progress for text books, then finished or ongoing. An audio book with
            // an update that is not playing shows "有更新".
            if (item.isAudio() && item.getBookId().equals(playingId) && !TextUtils.isEmpty(playingTitle)) {
                holder.status.setText("正在播放：" + playingTitle);
            } else if (item.hasUpdate()) {
                holder.status.setText("有更新");
            } else if (!TextUtils.isEmpty(item.getBookProgress()) && !item.isAudio()) {
                holder.status.setText("已读" + item.getBookProgress());
            } else {
                // A null finished flag counts as ongoing; only the value 1 means finished.
                holder.status.setText(item.getIsFinished() != null && item.getIsFinished() == 1 ? "完结" : "连载");
            }
            if (editMode) {
                holder.flag.setVisibility(View.VISIBLE);
                // Checked when the map holds the position string, e.g. "0" for the first cell.
                holder.flag.setImageResource(selectedMap.get(String.valueOf(position)) != null
                        ? R.mipmap.ic_shelf_item_checked : R.mipmap.ic_shelf_item_un_checked);
            } else {
                holder.flag.setVisibility(View.GONE);
            }
        }
        // The position is fixed at bind time, so a click reports the position as of the last bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemClick(position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The store tile has no item, so its long click does nothing but is still consumed
                // by returning true.
                if (itemListener != null && item != null) {
                    itemListener.onItemLongClick(position);
                }
                return true;
            }
        });
    }

    /**
     * Holds the child views made in onCreateViewHolder so binding does not have to look them up.
     */
    static class CellHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final ImageView flag;
        final TextView name;
        final TextView status;

        CellHolder(View itemView, ImageView cover, ImageView flag, TextView name, TextView status) {
            super(itemView);
            this.cover = cover;
            this.flag = flag;
            this.name = name;
            this.status = status;
        }
    }
}
