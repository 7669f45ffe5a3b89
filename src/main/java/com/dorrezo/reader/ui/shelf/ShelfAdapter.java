/*
 * Shows the bookshelf as one row per ShelfItem and carries the shelf's edit-mode, selection and
 * now-playing state for callers through ShelfAdapterContract. setData, setPlayingInfo and
 * setEditMode store their input and then call notifyDataSetChanged, so onBindViewHolder redraws
 * every row from the item plus that shared state. onBindViewHolder fills the texts by finished or
 * ongoing status and reading progress, then applies in order the playing indicator, the ad and
 * limit-free flags, edit-mode hiding and the selection mark, so later steps override visibility
 * set by earlier ones. Taps and long presses go to itemListener with the row position.
 */
package com.dorrezo.reader.ui.shelf;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorrezo.reader.R;
import com.dorrezo.reader.db.ShelfItem;
import com.dorrezo.reader.utils.DensityUtils2;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.GlideImageUtils;
import com.dorrezo.reader.utils.TimeUtils;
import com.dorrezo.reader.utils.UserSessionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShelfAdapter extends RecyclerView.Adapter<ShelfAdapter.ViewHolder> implements ShelfAdapterContract {
	/**
	 * Cover size in pixels, computed once from 60 by 80 dp and passed to the image loader as its
	 * resize target.
	 */
	int coverWidth;
	int coverHeight;
	public boolean editMode = false;
	List<ShelfItem> items = new ArrayList<>();
	//选中Map
	public HashMap<String, String> selectedMap=new HashMap<>();
	//点击监听
	public ItemListener itemListener;
	//播放项目
	public String playingId;
	public String playingTitle;

	public ShelfAdapter(Context context, int margin) {
		coverWidth = DensityUtils2.dp2px(context, 60.0F);
		coverHeight = DensityUtils2.dp2px(context, 80.0F);
	}





	@Override
	public void setPlayingInfo(String playingId, String playingTitle) {
		this.playingId = playingId;
		this.playingTitle = playingTitle;
		// All rows are redrawn because any row's book id may match the new playingId.
		notifyDataSetChanged();
	}


	@Override
	public void setItemListener(ItemListener itemListener) {
		this.itemListener = itemListener;
	}

	@Override
	public int getShelfCount() {
		// Counts only shelf items; this adapter has no header or footer rows.
		return getItemCount();
	}

	@Override
	public void refresh() {
		this.notifyDataSetChanged();
	}

	@Override
	public void addSelected(String key, String uuid) {
		if(selectedMap!=null){
			selectedMap.put(key,uuid);
		}
	}

	@Override
	public boolean isEditMode() {
		return editMode;
	}

	@Override
	public void removeSelected(Object key) {
		if(selectedMap!=null){
			selectedMap.remove(key);
		}
	}

	@Override
	public List<ShelfItem> getData() {
		return items;
	}

	@Override
	public ShelfItem getItem(int position) {
		// Returns null for any index outside 0 to size-1, such as -1 or size, instead of throwing.
		if(items!=null&&position>=0&&position<=items.size()-1){
			return items.get(position);
		}else
		return null;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void setData(List<ShelfItem> itemList) {
		// Items are copied into the adapter's own list, so later adds or removals on itemList show
		// only after another setData.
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
		if(selectedMap!=null){
			selectedMap.clear();
		}
	}

	@Override
	public void setEditMode(boolean edit) {
		editMode = edit;
		// Leaving edit mode drops every selection, so re-entering starts with none.
		if(!edit){
			selectedMap.clear();
		}
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		// An out-of-range position leaves the holder's previous content untouched.
		if(getItem(position)==null){
			return;
		}
		final ShelfItem item = getItem(position);
		GlideImageUtils.loadImageResizedWithPlaceholder(item.getCoverUrl(),holder.ivCover, R.mipmap.ic_default_book_cover,R.mipmap.ic_default_book_cover,coverWidth,coverHeight);

		if (!TextUtils.isEmpty(item.getName()))
			holder.tvName.setText(item.getName());
		else
			holder.tvName.setText("未知书名");
		if (!TextUtils.isEmpty(item.getAuthor()))
			holder.tvAuthor.setText(item.getAuthor());
		else
			holder.tvAuthor.setText("未知作者");
		//书籍是否完结
		if ( item.getIsFinished() == 1) {
			// For finished books the update note is hidden; progress, last-read chapter and time
			// appear only when a reading progress exists.
			holder.tvBookStatus.setText("完结");
			//更新内容
			holder.tvUpdate.setVisibility(View.GONE);
			holder.tvProgress.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(item.getBookProgress())) {
				// Audio items show no read-progress text and keep the plain author line.
				if(item.isAudio()){
					holder.tvProgress.setVisibility(View.GONE);
					holder.tvProgress.setText("");
					holder.tvAuthor.setText(item.getAuthor());
				}else{
					holder.tvProgress.setVisibility(View.VISIBLE);
					holder.tvProgress.setText("已读" + item.getBookProgress());
					holder.tvAuthor.setText(item.getAuthor() + " | 已读" + item.getBookProgress());
				}
				if (!TextUtils.isEmpty(item.getLastReadTitle())) {
					holder.tvLastChapterTitle.setText((item.isAudio()?"听至":"读至")+":"+item.getLastReadTitle());
				} else {
					holder.tvLastChapterTitle.setText("");
				}
				//同步标记大于0 才显示阅读时间
				if(item.getSyncStatus()>0){
					// Time is shown only when sync status is above 0; the current time is passed
					// in seconds by dividing milliseconds by 1000.
					holder.tvTime.setVisibility(View.VISIBLE);
					holder.tvTime.setText(TimeUtils.formatRelativeTimeShort(item.getLastReadTime(), System.currentTimeMillis() / 1000));
				}else{
					holder.tvTime.setVisibility(View.GONE);
					holder.tvTime.setText("");
				}
			} else {
				//没有阅读进度
				holder.tvTime.setVisibility(View.GONE);
				holder.tvTime.setText("");
				holder.tvLastChapterTitle.setText("");
				holder.tvUpdate.setVisibility(View.VISIBLE);
				holder.tvProgress.setVisibility(View.GONE);
			}


		} else {
			//连载
			holder.tvBookStatus.setText("连载");
			// Ongoing books with no progress, or with an update, show the update note and newest
			// chapter instead of reading progress.
			if (TextUtils.isEmpty(item.getBookProgress())||item.hasUpdate()) {
				//更新内容
				holder.tvUpdate.setVisibility(View.VISIBLE);
				holder.tvProgress.setVisibility(View.GONE);
				holder.tvTime.setVisibility(View.GONE);
				holder.tvTime.setText("");
				if (!TextUtils.isEmpty(item.getLastChapterTitle())) {
					holder.tvLastChapterTitle.setText("更新:" + item.getLastChapterTitle());
				} else {
					holder.tvLastChapterTitle.setText("");
				}
			} else {
				holder.tvUpdate.setVisibility(View.GONE);
				if(item.isAudio()){
					holder.tvProgress.setVisibility(View.GONE);
					holder.tvProgress.setText("");
					holder.tvAuthor.setText(item.getAuthor());
				}else{
					holder.tvProgress.setVisibility(View.VISIBLE);
					holder.tvProgress.setText("已读" + item.getBookProgress());
					holder.tvAuthor.setText(item.getAuthor() + " | 已读" + item.getBookProgress());
				}

				if (!TextUtils.isEmpty(item.getLastReadTitle())) {
					holder.tvLastChapterTitle.setText((item.isAudio()?"听至":"读至")+":"+item.getLastReadTitle());
				} else {
					holder.tvLastChapterTitle.setText("");
				}
				// Unlike finished books, ongoing books with progress always show the last-read
				// time, whatever the sync status.
				holder.tvTime.setVisibility(View.VISIBLE);
				holder.tvTime.setText(TimeUtils.formatRelativeTimeShort(item.getLastReadTime(), System.currentTimeMillis() / 1000));
			}

		}

		//音频播放指示和进度
		holder.pbPlaying.setVisibility(View.GONE);
		// Both audio indicators are reset first because holders are reused across rows.
		holder.ivPlayFlag.setVisibility(View.GONE);
		if (item.isAudio()) {
			holder.ivPlayFlag.setVisibility(View.VISIBLE);
			// equals is called on the item's book id, so playingId may be null; the matching row
			// hides update, progress and time and, if a title is set, shows it in the chapter
			// line.
			if (item.getBookId().equals(playingId)) {
				holder.pbPlaying.setVisibility(View.VISIBLE);
				holder.tvUpdate.setVisibility(View.GONE);
				holder.tvProgress.setVisibility(View.GONE);
				holder.tvTime.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(playingTitle)) {
					holder.tvLastChapterTitle.setText("正在播放："+playingTitle);
				}
			} else {
				holder.pbPlaying.setVisibility(View.GONE);
			}
		} else {
			holder.ivPlayFlag.setVisibility(View.GONE);
		}

		//看广告标记
		if(!UserSessionUtils.isAdUser()){
			holder.ivAdFlag.setVisibility(View.GONE);
		}else{
			// Ad users see the read flag only for items read at least once; the unread image is
			// set but stays hidden.
			if(item.getReadCount()==0){
				holder.ivAdFlag.setVisibility(View.GONE);
				holder.ivAdFlag.setImageResource(R.drawable.shelf_ad_flag_unread);
			}else{
				holder.ivAdFlag.setVisibility(View.VISIBLE);
				holder.ivAdFlag.setImageResource(R.drawable.shelf_ad_flag_read);
			}
		}

		//限时免费标记
		if( DeviceUtils.getLimitFreeEndTime()>System.currentTimeMillis()/1000){
			// Runs after the ad check, so while the limit-free end time (compared in seconds) lies
			// ahead every row shows this flag, for ad users or not.
			holder.ivAdFlag.setVisibility(View.VISIBLE);
			holder.ivAdFlag.setImageResource(R.drawable.shelf_limit_free_flag);
		}


		//若为编辑模式，不显示更新信息等
		if(editMode){
			// Edit mode hides status details and the progress bar but keeps the audio flag on
			// audio items.
			holder.tvUpdate.setVisibility(View.GONE);
			holder.tvProgress.setVisibility(View.GONE);
			holder.tvTime.setVisibility(View.GONE);
			holder.pbPlaying.setVisibility(View.GONE);
			if (item.isAudio()) {
				holder.ivPlayFlag.setVisibility(View.VISIBLE);
			}else{
				holder.ivPlayFlag.setVisibility(View.GONE);
			}
		}

		//选中标记
		if(editMode){
			holder.flSelectFlag.setVisibility(View.VISIBLE);
		}else {
			holder.flSelectFlag.setVisibility(View.GONE);
		}
		// Selection is looked up by the row position as a string, e.g. key "3" for row 3; the
		// map's value is not read here.
		if(selectedMap.get(String.valueOf(position))!=null){
			holder.ivUnSelected.setVisibility(View.GONE);
			holder.ivSelected.setVisibility(View.VISIBLE);
		}else{
			holder.ivUnSelected.setVisibility(View.VISIBLE);
			holder.ivSelected.setVisibility(View.GONE);
		}

		// Listeners are replaced on every bind and report the position this row was bound with.
		holder.rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(itemListener!=null){
					itemListener.onItemClick(position);
				}
			}
		});
		holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(itemListener!=null){
					itemListener.onItemLongClick(position);
				}
				// Returning true consumes the long press so a click does not also fire.
				return true;
			}
		});
		holder.tvProgress.setVisibility(View.GONE);


	}

	@Override
	public ShelfAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflated with attachToRoot false so RecyclerView adds the view itself while the parent's
		// layout params still apply.
		final View itemView = LayoutInflater.from(
				parent.getContext()).inflate(R.layout.item_shelf, parent, false);
		return new ViewHolder(itemView);
	}

	public interface ItemListener{
		void onItemClick(int position);
		void onItemLongClick(int position);
	}

	/**
	 * Annotated fields are filled by ButterKnife.bind from their ids; rootView keeps the whole row
	 * for the click listeners.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		@BindView(R.id.iv_cover)
		public ImageView ivCover;
		@BindView(R.id.iv_play_flag)
		ImageView ivPlayFlag;
		@BindView(R.id.iv_ad_flag)
		ImageView ivAdFlag;
		@BindView(R.id.pb_playing)
		ProgressBar pbPlaying;
		@BindView(R.id.tv_name)
		public TextView tvName;
		@BindView(R.id.tv_update)
		public TextView tvUpdate;
		@BindView(R.id.tv_progress)
		public TextView tvProgress;
		@BindView(R.id.tv_author)
		public TextView tvAuthor;
		@BindView(R.id.tv_book_status)
		public TextView tvBookStatus;
		@BindView(R.id.tv_time)
		public TextView tvTime;
		@BindView(R.id.tv_last_chapter_title)
		public TextView tvLastChapterTitle;
		@BindView(R.id.fl_select_flag)
		public FrameLayout flSelectFlag;
		@BindView(R.id.iv_unselected)
		public ImageView ivUnSelected;
		@BindView(R.id.iv_selected)
		public ImageView ivSelected;
		public View rootView;

		public ViewHolder(View itemView) {
			super(itemView);
			this.rootView = itemView;
			ButterKnife.bind(this, itemView);
		}
	}
}
