/*
 * Supplies an expandable list with chapters grouped into sections for batch download.
 * chapterGroups holds each section's chapter rows, and groups holds a parallel GroupItem per
 * section with its title and its all-downloaded and selected flags, so both lists must match in
 * length and order. Tapping a group's select icon adds that group's uncached chapters to the
 * shared selectedChapters list, or removes them. The tap then flips the GroupItem, redraws and
 * reports to the GroupClickListener. Child rows show a title, a price or free mark, and a
 * downloaded mark taken from ChapterCache lookups.
 */
package com.dorrezo.reader.ui.batch;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorrezo.reader.R;
import com.dorrezo.reader.api.response.ChapterResponse;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;

public class BatchDownAdapter extends BaseExpandableListAdapter {

    /**
     * Combined with a chapter's index as a string, this forms the key for every ChapterCache
     * lookup.
     */
    private String bookId;
    private LayoutInflater inflater;
    /**
     * The outer index is the group position, and only this list's size sets the group count.
     */
    private List<List<ChapterResponse>> chapterGroups;
    private List<GroupItem> groups;
    private GroupClickListener listener;
    /**
     * Public and shared with the caller. Group clicks fill and empty it, and getChildView reads
     * it. It holds the ChapterResponse objects themselves, so contains and removeAll depend on
     * ChapterResponse equality.
     */
    public List<ChapterResponse> selectedChapters = new ArrayList<>();

    public BatchDownAdapter(Context context, String bookId, List<List<ChapterResponse>> chapterGroups,
                            List<GroupItem> groups, GroupClickListener listener) {
        this.bookId = bookId;
        this.chapterGroups = chapterGroups;
        this.groups = groups;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getGroupCount() {
        return chapterGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return chapterGroups.get(groupPosition).size();
    }

    @Override
    public ChapterResponse getChild(int groupPosition, int childPosition) {
        return chapterGroups.get(groupPosition).get(childPosition);
    }

    @Override
    public List<ChapterResponse> getGroup(int groupPosition) {
        return chapterGroups.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Group and child ids are plain positions, so they do not identify items once the data
        // changes.
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // groups is indexed by the same position as chapterGroups, so it needs an entry for each
        // group.
        final GroupItem groupItem = groups.get(groupPosition);
        // A fresh row is inflated on every call, and the passed convertView is not reused.
        convertView = inflater.inflate(R.layout.item_batch_down_group, parent, false);
        GroupViewHolder viewHolder = new GroupViewHolder(convertView);
        viewHolder.ivExpandedFlag.setImageResource(isExpanded ? R.mipmap.batch_down_bottom_arrow
                : R.mipmap.batch_down_right_arrow);
        viewHolder.tvName.setText(groupItem.title);
        // A fully downloaded group shows its downloaded mark in place of the select icon.
        if (groupItem.allDownloaded) {
            viewHolder.ivSelectFlag.setVisibility(View.GONE);
            viewHolder.tvAllDownloadedFlag.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvAllDownloadedFlag.setVisibility(View.GONE);
            viewHolder.ivSelectFlag.setVisibility(View.VISIBLE);
            viewHolder.ivSelectFlag.setImageResource(groupItem.selected ? R.mipmap.batch_down_selected_flag
                    : R.mipmap.batch_down_select_flag);
        }
        viewHolder.ivSelectFlag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting adds only chapters not yet cached. For example, a group of 10 with 3
                // cached adds 7 entries. Deselecting removes every entry equal to any chapter in
                // the group.
                boolean selected = !groupItem.selected;
                List<ChapterResponse> childChapters = getGroup(groupPosition);
                if (selected) {
                    for (int i = 0; i < childChapters.size(); i++) {
                        if (!ChapterCache.getInstance().hasChapter(bookId,
                                String.valueOf(childChapters.get(i).getIndex()))) {
                            selectedChapters.add(childChapters.get(i));
                        }
                    }
                } else {
                    selectedChapters.removeAll(childChapters);
                }
                // The GroupItem is updated before notifyDataSetChanged, so the redrawn row shows
                // the new icon.
                groupItem.setSelected(selected);
                notifyDataSetChanged();

                // The listener is called only after the selection list and GroupItem already
                // reflect the change.
                listener.onGroupClick(groupPosition, selected);
            }
        });

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        ChapterResponse chapter = getChild(groupPosition, childPosition);
        convertView = inflater.inflate(R.layout.item_batch_down_child, parent, false);
        ChildViewHolder viewHolder = new ChildViewHolder(convertView);
        // A chapter without a title falls back to a numbered label built from its index.
        viewHolder.tvName.setText(TextUtils.isEmpty(chapter.getTitle()) ? String.format("第%s章", chapter.getIndex())
                : chapter.getTitle());
        // The price string is turned into an int, and any result of zero or below shows the free
        // mark, not a price.
        int price = NumberUtils.parseInt(chapter.getPrice());
        // A cached chapter shows only the downloaded mark, with no price, free mark or select
        // icon.
        if (ChapterCache.getInstance().hasChapter(bookId, String.valueOf(chapter.getIndex()))) {
            viewHolder.tvDownloadedFlag.setVisibility(View.VISIBLE);
            viewHolder.tvFreeChapterFlag.setVisibility(View.GONE);
            viewHolder.ivSelectFlag.setVisibility(View.GONE);
            viewHolder.tvPrice.setVisibility(View.GONE);
        } else {
            viewHolder.tvDownloadedFlag.setVisibility(View.GONE);
            if (price > 0) {
                viewHolder.tvFreeChapterFlag.setVisibility(View.GONE);
                viewHolder.tvPrice.setVisibility(View.VISIBLE);
                viewHolder.tvPrice.setText(String.format("%d逐浪币", price));
            } else {
                viewHolder.tvFreeChapterFlag.setVisibility(View.VISIBLE);
                viewHolder.tvPrice.setVisibility(View.GONE);
            }
            // The icon follows membership in selectedChapters, which group clicks keep up to date.
            if (selectedChapters.contains(chapter)) {
                viewHolder.ivSelectFlag.setImageResource(R.mipmap.batch_down_selected_flag);
            } else {
                viewHolder.ivSelectFlag.setImageResource(R.mipmap.batch_down_select_flag);
            }
        }

        // Whatever the branches above set, the child's select icon ends up hidden and not
        // clickable.
        viewHolder.ivSelectFlag.setClickable(false);
        viewHolder.ivSelectFlag.setVisibility(View.GONE);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children cannot be selected, so chapters enter selectedChapters only through their
        // group's icon.
        return false;
    }

    public static class ChildViewHolder {
        @BindView(R.id.tv_name)
        public TextView tvName;        //章节名称
        @BindView(R.id.tv_free_chapter_flag)
        public TextView tvFreeChapterFlag;    //免费标识
        @BindView(R.id.tv_price)
        public TextView tvPrice;          //价格
        @BindView(R.id.tv_downloaded_flag)
        public TextView tvDownloadedFlag; //已经下载标识
        @BindView(R.id.iv_select_flag)
        public ImageView ivSelectFlag;   //选择状态标识

        public ChildViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public static class GroupViewHolder {
        @BindView(R.id.tv_name)
        public TextView tvName;        //分卷名称
        @BindView(R.id.iv_expanded_flag)
        public ImageView ivExpandedFlag;  //分卷展开收起状态标识
        @BindView(R.id.iv_select_flag)
        public ImageView ivSelectFlag;   //所有章节选择状态标识
        @BindView(R.id.tv_all_downloaded_flag)
        public TextView tvAllDownloadedFlag; //所有章节已经下载完毕

        public GroupViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public interface GroupClickListener {
        void onGroupClick(int groupPosition, boolean selected);
    }

    /**
     * Per-section state read directly by getGroupView. The setters let the owning screen change
     * the flags before the next redraw.
     */
    public static class GroupItem {
        private String title;
        /**
         * When true, the group row hides its select icon and shows the all-downloaded mark.
         */
        private boolean allDownloaded;
        /**
         * Flipped by each tap on the group's select icon, and it decides which select image is
         * drawn.
         */
        private boolean selected;

        public GroupItem(String title, boolean allDownloaded, boolean selected) {
            this.title = title;
            this.allDownloaded = allDownloaded;
            this.selected = selected;
        }

        public boolean isAllDownloaded() {
            return allDownloaded;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public void setAllDownloaded(boolean allDownloaded) {
            this.allDownloaded = allDownloaded;
        }
    }
}
