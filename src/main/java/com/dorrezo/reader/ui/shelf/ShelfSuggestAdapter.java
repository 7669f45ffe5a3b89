/*
 * Shows a list of book suggestions three at a time. pageOffset marks the first visible item and
 * visibleCount how many are shown. getItem adds the offset to the row position, and nextPage moves
 * the window, wrapping to the start. Each row's click area stores its position as a tag, so a
 * click maps back to the suggestion shown in that row.
 */
package com.dorrezo.reader.ui.shelf;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrezo.reader.R;
import com.dorrezo.reader.api.response.ShelfSuggestResponse;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.utils.GlideImageUtils;
import com.dorrezo.reader.utils.ViewUtils;

import java.util.List;

public class ShelfSuggestAdapter extends BaseAdapter {

    private List<ShelfSuggestResponse> suggestions;
    /**
     * Index in suggestions of the first visible item. It is always a multiple of 3.
     */
    private int pageOffset;
    /**
     * Number of rows shown: 0 when there are no suggestions, otherwise between 1 and 3.
     */
    private int visibleCount;
    LayoutInflater inflater;
    OnSuggestClickListener listener;
    ShelfSuggestResponse currentItem;

    public ShelfSuggestAdapter(LayoutInflater inflater, OnSuggestClickListener listener) {
        this.inflater = inflater;
        this.listener = listener;
    }

    /**
     * 翻页处理
     */
    public void nextPage() {
        // Must be called only after setSuggestions with a non-null list. With 7 items the offset
        // goes 0 → 3 → 6 → 0, showing 3, 3, 1, then 3 rows. With an empty list it stays 0 and
        // shows none.
        pageOffset += 3;
        if (pageOffset >= suggestions.size()) {
            pageOffset = 0;
        }
        if (suggestions.size() - pageOffset >= 3) {
            visibleCount = 3;
        } else {
            visibleCount = suggestions.size() - pageOffset;
        }

        notifyDataSetChanged();
    }

    @Override
    public ShelfSuggestResponse getItem(int i) {
        if (suggestions == null || suggestions.size() == 0) {
            return null;
        }
        // Maps a visible row to the list. With offset 3, row 1 gives index 4.
        int index = i + pageOffset;
        if (i >= suggestions.size()) index = 0;
        return suggestions.get(index);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Every new list starts again at the first page.
     */
    public void setSuggestions(List suggestions) {
        this.suggestions = suggestions;
        if (suggestions == null || suggestions.size() == 0) {
            visibleCount = 0;
        } else if (this.suggestions.size() >= 3) {
            visibleCount = 3;
        } else visibleCount = this.suggestions.size();
        pageOffset = 0;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (suggestions == null || suggestions.size() == 0) {
            return 0;
        }
        return visibleCount;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_shelf_suggest, null);
            view.findViewById(R.id.adapter_item_reprot_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read from the tag at click time, not captured when the
                    // listener is set. A recycled view set up for a different row therefore opens
                    // the book now shown in it.
                    if (listener != null) {
                        String tag = view.getTag().toString();
                        if (tag != null) {
                            int position = Integer.parseInt(tag);
                            ShelfSuggestResponse item = getItem(position);
                            listener.onBookClick(item.bookId);
                        }
                    }
                }
            });
        }
        TextView title = (TextView) ViewUtils.findViewCached(view, R.id.adapter_item_reprot_name);
        TextView author = (TextView) ViewUtils.findViewCached(view, R.id.adapter_item_reprot_author);
        TextView description = (TextView) ViewUtils.findViewCached(view, R.id.adapter_item_reprot_description);
        TextView percent = (TextView) ViewUtils.findViewCached(view, R.id.adapter_item_reprot_percent);
        ImageView icon = (ImageView) ViewUtils.findViewCached(view, R.id.adapter_item_reprot_icon);
        currentItem = getItem(i);
        if (currentItem != null) {
            view.findViewById(R.id.adapter_item_reprot_layout).setTag(String.valueOf(i));
            title.setText(currentItem.bookName);
            author.setText(currentItem.bookAuthor);
            description.setText(currentItem.bookDescription);
            percent.setText(currentItem.percent + App.getInstance().getResources().getString(R.string.suggest_hot_tip));
            GlideImageUtils.loadImageWithPlaceholderNoCache(currentItem.bookCoverUrl, icon, R.drawable.lr_recommend_default_icon, R.drawable.lr_recommend_default_icon);
        }
        return view;
    }

    interface OnSuggestClickListener {
        void onBookClick(String suggest);
    }
}
