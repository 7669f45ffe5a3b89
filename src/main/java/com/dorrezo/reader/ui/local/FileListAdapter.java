/*
 * Shows a list of FileInfo entries in a ListView, one row per entry with its name and icon. The
 * adapter keeps the caller's list reference rather than a copy, so a caller that edits that list
 * in place only has to call notifyDataSetChanged to refresh the rows.
 */
package com.dorrezo.reader.ui.local;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrezo.reader.R;

import java.util.List;

public class FileListAdapter extends BaseAdapter {

	private List<FileInfo> files;
	private LayoutInflater inflater;

	private class ViewHolder {
		TextView nameView;
		ImageView iconView;
	}

	public FileListAdapter(Context context, List<FileInfo> files) {
		this.files = files;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id, so ids follow positions and are not stable when
		// the list contents change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row is inflated and its views cached in a ViewHolder only when no recycled row is
		// passed in. A recycled row reuses the holder stored in its tag, which avoids repeated
		// findViewById calls.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_loacal_file, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.book_name);
			holder.iconView = (ImageView) convertView.findViewById(R.id.book_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Even and odd rows get different background colours. The colour is set on every call
		// because a recycled row may still carry the other row's colour.
		if (position%2 == 0) {
			convertView.setBackgroundColor(Color.parseColor("#e3e3e3"));
		}else{
			convertView.setBackgroundColor(Color.parseColor("#f7f6f2"));
		}
		FileInfo file = files.get(position);
		holder.nameView.setText(file.Name);
		holder.iconView.setImageResource(file.getIconResourceId());
		return convertView;
	}
}
