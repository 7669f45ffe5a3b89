package com.dorrezo.reader.ui.shelf;

import com.dorrezo.reader.db.ShelfItem;

import java.util.HashMap;
import java.util.List;

/** What ShelfFragment asks of its list (ShelfAdapter) and grid (ShelfGridAdapter) adapters. */
public interface ShelfAdapterContract {
    void setPlayingInfo(String playingId, String playingTitle);

    void setItemListener(ShelfAdapter.ItemListener itemListener);

    /** Positions the fragment can click: the books, plus the store tile in the grid. */
    int getShelfCount();

    void refresh();

    void addSelected(String key, String uuid);

    boolean isEditMode();

    void removeSelected(Object key);

    List<ShelfItem> getData();

    ShelfItem getItem(int position);

    void setData(List<ShelfItem> itemList);

    HashMap<String, String> getSelectedMap();

    void clearSelected();

    void setEditMode(boolean edit);
}
