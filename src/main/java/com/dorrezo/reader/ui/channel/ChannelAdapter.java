/*
 * Backs a RecyclerView that edits two channel lists shown as one sequence: a header row, the
 * user's channels, a second header, then the other channels, so each adapter position maps to a
 * list index by an offset of 1 or of size plus 2. Taps and long presses change the two lists in
 * place and the shared editMode flag, then notify the view to rebind. ItemTouchHelper drives
 * reordering through onItemMove, and a long press hands the row to the helper to start a drag. The
 * picked channel is held by reference and read back through getTitle.
 */
package com.dorrezo.reader.ui.channel;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrezo.reader.R;
import com.dorrezo.reader.api.response.ChannelBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The channel editor: a header and the user's channels (type 1), then a header and the other
 * channels (type 3). A tap on one of the user's channels picks it; in edit mode (the header's edit
 * button, or a long press, which also starts a drag) it moves the channel to the others, and a tap
 * on another channel adds it to the user's.
 */
public class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemMoveListener {
    private static final int TYPE_MY_HEADER = 0;
    private static final int TYPE_MY = 1;
    private static final int TYPE_MORE_HEADER = 2;
    private static final int TYPE_MORE = 3;

    public interface OnItemClickListener {
        /** position: index of the picked channel among the user's channels. */
        void onItemClick(View view, int position);
    }

    /**
     * Public, and flipped by the header's edit button and by a long press; every bind reads it, so
     * a change shows only after a notify call.
     */
    public boolean editMode;
    private final Context context;
    private final ItemTouchHelper helper;
    /**
     * Both lists are kept as given rather than copied, so changes made here alter the caller's
     * lists, which getChannels and getRecommendedChannels return.
     */
    private final List<ChannelBean> myChannels;
    private final List<ChannelBean> moreChannels;
    /**
     * Compared by reference in the bind and click code, so it matches only the very ChannelBean
     * object taken from myChannels.
     */
    private ChannelBean selected;
    private OnItemClickListener listener;

    public ChannelAdapter(Context context, ItemTouchHelper helper, List<ChannelBean> myChannels,
                          List<ChannelBean> moreChannels, int curSelected) {
        this.context = context;
        this.helper = helper;
        // Null lists become empty ones so the size arithmetic below never meets null.
        this.myChannels = myChannels == null ? new ArrayList<ChannelBean>() : myChannels;
        this.moreChannels = moreChannels == null ? new ArrayList<ChannelBean>() : moreChannels;
        // An out-of-range index, such as -1 or size, leaves nothing picked, and getTitle then
        // returns the empty string.
        if (curSelected >= 0 && curSelected < this.myChannels.size()) {
            selected = this.myChannels.get(curSelected);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public List<ChannelBean> getChannels() {
        return myChannels;
    }

    public List<ChannelBean> getRecommendedChannels() {
        return moreChannels;
    }

    /** Id of the picked channel. */
    public String getTitle() {
        return selected == null ? "" : selected.getId();
    }

    public void exitEditMode(RecyclerView recyclerView) {
        editMode = false;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The 2 counts the two header rows; with 3 own and 2 other channels there are 7 rows.
        return myChannels.size() + moreChannels.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_MY_HEADER;
        }
        // With 3 own channels: 0 is the first header, 1 to 3 are own channels, 4 is the second
        // header, and 5 and up are the others.
        if (position <= myChannels.size()) {
            return TYPE_MY;
        }
        return position == myChannels.size() + 1 ? TYPE_MORE_HEADER : TYPE_MORE;
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Drags stay inside the user's section: a move onto a header or an other channel is
        // ignored.
        if (getItemViewType(fromPosition) != TYPE_MY || getItemViewType(toPosition) != TYPE_MY) {
            return;
        }
        // Adapter positions are one past list indices, so a drag from 2 to 3 swaps list items 1
        // and 2.
        Collections.swap(myChannels, fromPosition - 1, toPosition - 1);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Views are built in code; dp sizes are multiplied by density to get pixels.
        float density = context.getResources().getDisplayMetrics().density;
        if (viewType == TYPE_MY_HEADER || viewType == TYPE_MORE_HEADER) {
            LinearLayout header = new LinearLayout(context);
            header.setGravity(Gravity.CENTER_VERTICAL);
            header.setPadding((int) (15 * density), (int) (15 * density), (int) (15 * density), (int) (8 * density));
            TextView title = new TextView(context);
            // The ids let bind find the title and button again on a recycled header.
            title.setId(R.id.itemTitle);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            title.setTextColor(Color.parseColor("#333333"));
            header.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            TextView edit = new TextView(context);
            edit.setId(R.id.itemEdit);
            edit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            edit.setTextColor(Color.parseColor("#508CEE"));
            header.addView(edit);
            header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
            return new RecyclerView.ViewHolder(header) {
            };
        }
        TextView item = new TextView(context);
        item.setGravity(Gravity.CENTER);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        item.setSingleLine();
        item.setBackgroundColor(Color.parseColor("#F5F5F5"));
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (36 * density));
        lp.setMargins((int) (6 * density), (int) (6 * density), (int) (6 * density), (int) (6 * density));
        item.setLayoutParams(lp);
        return new RecyclerView.ViewHolder(item) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_MY_HEADER) {
            TextView title = (TextView) holder.itemView.findViewById(R.id.itemTitle);
            TextView edit = (TextView) holder.itemView.findViewById(R.id.itemEdit);
            title.setText(editMode ? "拖拽可以排序" : context.getString(R.string.shape_item_my_channelt));
            edit.setText(editMode ? "完成" : "切换频道");
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A full rebind is needed because the header texts and every row's click
                    // behaviour depend on editMode.
                    editMode = !editMode;
                    notifyDataSetChanged();
                }
            });
            return;
        }
        if (type == TYPE_MORE_HEADER) {
            ((TextView) holder.itemView.findViewById(R.id.itemTitle)).setText("更多频道");
            ((TextView) holder.itemView.findViewById(R.id.itemEdit)).setText("点击添加频道");
            return;
        }
        TextView item = (TextView) holder.itemView;
        // The other list starts two rows after the user's last channel: with 3 own channels,
        // position 5 is other index 0.
        final ChannelBean channel = type == TYPE_MY ? myChannels.get(position - 1) : moreChannels.get(position - myChannels.size() - 2);
        item.setText(type == TYPE_MY ? channel.getName() : "+ " + channel.getName());
        // Only the picked channel, and only in the user's section, gets the highlight colour.
        item.setTextColor(channel == selected && type == TYPE_MY ? Color.parseColor("#508CEE") : Color.parseColor("#333333"));
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than taken from bind, because drags
                // move rows without rebinding them; NO_POSITION means the row has no current
                // adapter position.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                if (getItemViewType(position) == TYPE_MORE) {
                    // A tapped other channel goes to the end of the user's list whether or not
                    // edit mode is on.
                    moreChannels.remove(channel);
                    myChannels.add(channel);
                    notifyDataSetChanged();
                } else if (editMode) {
                    // The picked channel and the last remaining one are never removed, so the
                    // user's list never empties and the picked channel stays in it.
                    if (channel != selected && myChannels.size() > 1) {
                        myChannels.remove(channel);
                        moreChannels.add(0, channel);
                        notifyDataSetChanged();
                    }
                } else {
                    // Position minus one is the channel's index among the user's channels.
                    selected = channel;
                    if (listener != null) {
                        listener.onItemClick(v, position - 1);
                    }
                }
            }
        });
        // Other channels get no long press, so only the user's rows can start a drag.
        item.setOnLongClickListener(type != TYPE_MY ? null : new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!editMode) {
                    editMode = true;
                    // Only the header row is rebound to show its edit-mode texts; the channel rows
                    // keep their holders, including the one passed to startDrag.
                    notifyItemChanged(0);
                }
                helper.startDrag(holder);
                // Returning true consumes the press, so no click follows it.
                return true;
            }
        });
    }
}
