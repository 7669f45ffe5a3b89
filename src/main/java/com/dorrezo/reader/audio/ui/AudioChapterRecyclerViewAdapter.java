/*
 * Shows a list of audio chapter media items in a RecyclerView, optionally below one header view,
 * and reports row and button clicks to a chapter item listener. Each row pairs a MediaItem from
 * the items list with an AudioStatus looked up by media id in chapterMap, and that status picks
 * the row's button icon, progress layout and price or status text. Rows store their item index as
 * a string tag, which the click handlers parse back to index the items list. Sorting compares the
 * numeric value of each item's subtitle, and the current direction is reapplied when more items
 * are appended.
 */
package com.dorrezo.reader.audio.ui;

import android.support.v4.media.MediaBrowserCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrezo.reader.R;
import com.dorrezo.reader.audio.model.AudioStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Adapter that displays audio chapter media items in a list.
 */
public class AudioChapterRecyclerViewAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Guards the creation and mutation of items in appendItems and clearItems.
     */
    private final Object lock = new Object();
    /**
     * Scratch fields overwritten on every bind with the item at the bound index and its status,
     * which is null when chapterMap has no entry for that media id.
     */
    MediaBrowserCompat.MediaItem currentItem;
    AudioStatus currentChapter;
    /**
     * Keyed by media id; replaced as a whole by updateChapters.
     */
    ConcurrentHashMap<String, AudioStatus> chapterMap = new ConcurrentHashMap<>();
    /**
     * View type used for every non-header row: 0 makes a simple row, any other value a
     * MuViewHolder row.
     */
    private int itemType;
    private View headerView;
    /**
     * Compared with each media id while binding; the default only highlights an item whose id
     * matches or ends with it.
     */
    private String selectedId = "noid";
    /**
     * Stays null until the first appendItems, so getItemCount reports zero (or one with a header)
     * until then.
     */
    private List<MediaBrowserCompat.MediaItem> items;
    /**
     * True while items are left in their appended order or sorted ascending; false after a toggle
     * to descending.
     */
    private boolean ascending = true;
    private final AudioBookChapterFragment.AudioChapterItemListener listener;

    public AudioChapterRecyclerViewAdapter(
            int itemType,
            AudioBookChapterFragment.AudioChapterItemListener listener) {
        this.listener = listener;
        this.itemType = itemType;
    }

    /**
     * For example, 5 items with a header gives 6 rows, and 5 items without one gives 5.
     */
    @Override
    public int getItemCount() {
        // Position 0 is the header when one is set (see getItemViewType).
        int count = items != null ? items.size() : 0;
        return headerView != null ? count + 1 : count;
    }

    /**
     * The header is reported as type -1 at position 0 only, so it never collides with itemType 0
     * or any other row type.
     */
    @Override
    public int getItemViewType(int position) {
        if (headerView == null) {
            return itemType;
        } else if (position == 0) {
            return -1;
        } else {
            return itemType;
        }
    }

    /**
     * Adds to the end of the list; in descending mode the whole list is re-sorted, while in
     * ascending mode new items keep the order they were passed in.
     */
    public void appendItems(List<MediaBrowserCompat.MediaItem> items) {
        synchronized (lock) {
            if (this.items == null) {
                this.items = new ArrayList<>();
            }
            this.items.addAll(items);
            if(!ascending){
                Collections.sort(this.items,new DescendingSubtitleComparator());
            }
        }
        // Called outside the lock because it only signals the RecyclerView to rebind every row.
        notifyDataSetChanged();
    }

    /**
     * Header rows bind nothing because their view was supplied already built through
     * setHeaderView.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        int viewType = getItemViewType(position);
        if (viewType == -1) {
            return;
        }
        // Subtracts one for the header so the row index maps into items, e.g. adapter position 3
        // with a header reads items.get(2).
        int adjPosition = holder.getAdapterPosition();
        if (headerView != null) adjPosition--;

        currentItem = items.get(adjPosition);
        currentChapter = chapterMap.get(currentItem.getMediaId());

        // Type 0 rows get only the simple binding; every other type is cast to MuViewHolder,
        // matching how onCreateViewHolder built them.
        if (getItemViewType(position) == 0) {
            SimpleViewHolder _holder = (SimpleViewHolder) holder;
            bindSimpleViewHolder(_holder, adjPosition, currentChapter, currentItem);
        } else {
            MuViewHolder _holder = (MuViewHolder) holder;
            bindMuViewHolder(_holder, adjPosition, currentChapter, currentItem);
        }
    }

    /**
     * Fired for a whole-row tap; the tag set in bindSimpleViewHolder already holds the
     * header-adjusted index, so it indexes items directly.
     */
    @Override
    public void onClick(View v) {
        if (null != listener) {
            // Notify the listener that an item has been selected.
            listener.onListFragmentInteraction(items.get(Integer.parseInt(v.getTag().toString())));
        }
    }

    /**
     * Each row view gets this adapter as its click listener, so all row taps arrive at onClick.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;

        // A -1 type only appears while a header is set; the header holder wraps the one shared
        // header view.
        if (headerView != null && viewType == -1) {

            holder = new HeadViewHolder(headerView);

        } else if (viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audio_simple_chapter, null, false);
            itemView.setOnClickListener(this);
            holder = new SimpleViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audio_mu_chapter, null, false);
            itemView.setOnClickListener(this);
            holder = new MuViewHolder(itemView);
        }
        return holder;
    }

    /**
     * Empties the list without calling notifyDataSetChanged, so the shown rows only refresh on the
     * next notify, such as from appendItems.
     */
    public void clearItems() {
        synchronized (lock) {
            if (items != null) {
                items.clear();
            }
        }
    }

    public boolean isAscending() {
        return ascending;
    }

    /**
     * Holds the views every row layout shares; MuViewHolder extends it so bindSimpleViewHolder
     * works for both row kinds.
     */
    public class SimpleViewHolder extends RecyclerView.ViewHolder {
        public final View playingIndicator;
        public final TextView titleText;
        public final ImageView actionButton;
        public final View statusLayout;

        public SimpleViewHolder(View view) {
            super(view);
            playingIndicator = view.findViewById(R.id.notifiction_layout);
            titleText = (TextView) view.findViewById(R.id.title);
            actionButton = (ImageView) view.findViewById(R.id.itemButton);
            statusLayout = view.findViewById(R.id.status_layout);
        }

    }

    /**
     * Adds duration, file size and status text views found in the item_audio_mu_chapter layout.
     */
    public class MuViewHolder extends SimpleViewHolder {
        public final TextView titleView;
        public final TextView subtitleView;
        public final TextView statusView;

        public MuViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.durationText);
            subtitleView = (TextView) view.findViewById(R.id.subTitle);
            statusView = (TextView) view.findViewById(R.id.statusText);
        }

    }

    /**
     * Wraps the externally supplied header view with no bound data.
     */
    public class HeadViewHolder extends RecyclerView.ViewHolder {
        public HeadViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Binds the shared views first; with no AudioStatus it stops there, leaving the duration, size
     * and status views as they were.
     */
    public void bindMuViewHolder(MuViewHolder holder, final int position, AudioStatus chapter, MediaBrowserCompat.MediaItem item) {
        bindSimpleViewHolder(holder, position,chapter, item);
        if (chapter == null) {
            return;
        }
        holder.titleView.setText(chapter.duration);
        holder.subtitleView.setText(chapter.fileSize);
        // payStatus 2 hides the status text, 1 shows it in the audioPlaying color, and any other
        // value shows a red price.
        if (chapter.payStatus == 2) {
            holder.statusView.setVisibility(View.GONE);
        } else if (chapter.payStatus == 1) {
            holder.statusView.setTextColor(holder.statusView.getContext().getResources().getColor(R.color.audioPlaying));
            holder.statusView.setVisibility(View.VISIBLE);
            // Within payStatus 1, downStatus 2 picks the AudioDownLoaded string and any other
            // value AudioFreeUse.
            if (chapter.downStatus == 2) {
                holder.statusView.setText(R.string.AudioDownLoaded);
            } else {
                holder.statusView.setText(R.string.AudioFreeUse);
            }
        } else {
            holder.statusView.setTextColor(holder.statusView.getContext().getResources().getColor(R.color.color_red));
            holder.statusView.setVisibility(View.VISIBLE);
            // sourceStatus 1 adds a prefix before the price; both branches build the text by
            // concatenating the price with a fixed suffix.
            if (chapter.sourceStatus == 1) {
                holder.statusView.setText("整本" + chapter.price + "逐浪币");
            } else {
                holder.statusView.setText(chapter.price + "逐浪币");
            }

        }

    }


    /**
     * Sets row and button tags to the adjusted index, colors and marks the selected item, then
     * picks the button state from the chapter's status.
     */
    public void bindSimpleViewHolder(SimpleViewHolder holder, final int position, AudioStatus chapter, MediaBrowserCompat.MediaItem item) {
        holder.itemView.setTag(String.valueOf(position));
        // The title turns red when the media id ends with selectedId, while the indicator below
        // requires an exact match, so an id that only shares the ending gets the red title without
        // the indicator.
        holder.titleText.setTextColor(item.getMediaId().endsWith(selectedId) ? holder.titleText.getContext().getResources().getColor(R.color.color_red) : holder.titleText.getContext().getResources().getColor(R.color.text_primary));
        holder.titleText.setText(item.getDescription().getTitle());
        holder.playingIndicator.setVisibility(item.getMediaId().equals(selectedId) ? View.VISIBLE : View.INVISIBLE);
        holder.actionButton.setTag(String.valueOf(position));
        if (chapter != null) {
            // payStatus 1 and 2 choose the icon from downStatus; any other payStatus shows the
            // btn_download icon enabled.
            if (chapter.payStatus == 2 || chapter.payStatus == 1) {
                if (chapter.downStatus == 2) {
                    //已下载
                    holder.statusLayout.setVisibility(View.GONE);
                    holder.actionButton.setImageResource(R.drawable.btn_deleteico);
                    holder.actionButton.setEnabled(false);
                    holder.actionButton.setVisibility(View.VISIBLE);
                } else if (chapter.downStatus == 0) {
                    //未下载
                    holder.statusLayout.setVisibility(View.GONE);
                    holder.actionButton.setImageResource(R.drawable.btn_downico);
                    holder.actionButton.setEnabled(true);
                    holder.actionButton.setVisibility(View.VISIBLE);

                } else if (chapter.downStatus == 1) {
                    holder.actionButton.setVisibility(View.GONE);
                    holder.statusLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.actionButton.setVisibility(View.GONE);
                    holder.statusLayout.setVisibility(View.GONE);
                }
            } else {
                holder.statusLayout.setVisibility(View.GONE);
                holder.actionButton.setEnabled(true);
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setImageResource(R.drawable.btn_download);
            }
        }


        // A new listener is set on every bind; it reads the tag when clicked, so it always
        // resolves the index of the item last bound to this row.
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    // Notify the listener that the item's button has been clicked.
                    listener.onListBtnClick(items.get(Integer.parseInt(v.getTag().toString())));
                }
            }
        });
    }

    /**
     * Rebinds every row so both the old and the new selection redraw.
     */
    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
        notifyDataSetChanged();
    }

    /**
     * Does not notify; the extra header row only shows after the next notifyDataSetChanged.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    /**
     * Clears then copies, so a bind running between the two steps finds no status and binds only
     * the shared views.
     */
    public void updateChapters(ConcurrentHashMap<String, AudioStatus> map) {
        chapterMap.clear();
        chapterMap.putAll(map);
    }

    /**
     * With a null or empty list the order flag stays unchanged; otherwise it flips and the list is
     * re-sorted in the new direction.
     */
    public void toggleSortOrder() {
        if (items != null && items.size() > 0) {
            ascending = !ascending;
            if(ascending){
                Collections.sort(items, new AscendingSubtitleComparator());
            }else{
                Collections.sort(items, new DescendingSubtitleComparator());
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Orders by subtitle parsed as an int, so subtitles 3 and 10 put 10 first; a subtitle that is
     * not an integer makes parseInt throw NumberFormatException.
     */
    public static final class DescendingSubtitleComparator implements Comparator<MediaBrowserCompat.MediaItem> {

        @Override
        public int compare(MediaBrowserCompat.MediaItem lhs, MediaBrowserCompat.MediaItem rhs) {
            int pre=Integer.parseInt(lhs.getDescription().getSubtitle().toString());
            int next=Integer.parseInt(rhs.getDescription().getSubtitle().toString());
            if(pre<next){
                return 1;
            }else if(pre>next){
                return -1;
            }
            return 0;
        }
    }

    /**
     * Same parse as the descending comparator with the signs reversed, so subtitles 10 and 3 sort
     * as 3 then 10 numerically rather than by text.
     */
    public static final class AscendingSubtitleComparator implements Comparator<MediaBrowserCompat.MediaItem> {

        @Override
        public int compare(MediaBrowserCompat.MediaItem lhs, MediaBrowserCompat.MediaItem rhs) {
            int pre=Integer.parseInt(lhs.getDescription().getSubtitle().toString());
            int next=Integer.parseInt(rhs.getDescription().getSubtitle().toString());
            if(pre<next){
                return -1;
            }else if(pre>next){
                return 1;
            }
            return 0;
        }
    }


}
