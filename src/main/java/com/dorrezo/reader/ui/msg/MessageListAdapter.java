/*
 * Binds a list of Message2 rows to item_msg_list views for a ListView. The list is stored by
 * reference, so clearMessages and removeMessageAt change the same list the presenter delivered,
 * while replaceMessages swaps the reference. Each row shows a title, content, relative time, an
 * icon chosen by type, and an optional refer link. Tapping that link calls the supplied listener,
 * with the refer URL as the view's tag.
 */
package com.dorrezo.reader.ui.msg;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrezo.reader.R;
import com.dorrezo.reader.db.Message2;
import com.dorrezo.reader.utils.TimeFormatUtils;
import com.dorrezo.reader.utils.ViewUtils;

import java.util.Date;
import java.util.List;

public class MessageListAdapter extends BaseAdapter {
    
    LayoutInflater layoutInflater;
    List<Message2> messages;
    /**
     * Set to each row's message as getView binds it.
     */
    Message2 currentMessage;
    View.OnClickListener itemClickListener;
    
    public MessageListAdapter(LayoutInflater inflater, List<Message2> messages, View.OnClickListener clickListener) {
        layoutInflater = inflater;
        this.messages = messages;
        itemClickListener = clickListener;
    }
    
    @Override
    public Message2 getItem(int position) {
        // An out-of-range position throws from List.get.
        return messages == null ? null : messages.get(position);
    }
    
    public void clearMessages() {
        if (messages != null) {
            messages.clear();
        }
        this.notifyDataSetChanged();
    }
    
    public void removeMessageAt(int position) {
        // A position at or beyond the size is ignored and triggers no redraw.
        if (messages != null && messages.size() > position) {
            messages.remove(position);
            this.notifyDataSetChanged();
        }
    }
    
    public void replaceMessages(List<Message2> newMessages) {
        this.messages = newMessages;
        this.notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return messages == null ? 0 : messages.size();
    }
    
    @Override
    public long getItemId(int position) {
        // The id is just the position.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        
        // Rows are recycled, so title, status and link visibility are set in both branches of
        // their checks to overwrite the previous row's values.
        if (convertView == null) {
            view = layoutInflater.inflate(R.layout.item_msg_list, null);
        } else {
            view = convertView;
        }
        
        TextView titleView = (TextView) ViewUtils.findViewCached(view, R.id.title);
        TextView descriptionView = (TextView) ViewUtils.findViewCached(view, R.id.description);
        TextView createTimeView = (TextView) ViewUtils.findViewCached(view, R.id.create_time);
        TextView toLinkView = (TextView) ViewUtils.findViewCached(view, R.id.to_link);
        View statusView = ViewUtils.findViewCached(view, R.id.status);
        ImageView imgNotify = (ImageView) ViewUtils.findViewCached(view, R.id.img_notify);
        
        currentMessage = getItem(position);
        if (currentMessage.getTitle() != null && currentMessage.getTitle().length() > 0) {
            titleView.setText(currentMessage.getTitle());
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        descriptionView.setText(currentMessage.getContent());
        if (TextUtils.isEmpty(currentMessage.getUrl())) {
            statusView.setVisibility(View.GONE);
        } else {
            statusView.setVisibility(View.VISIBLE);
        }
        
        // A null type or "comment" gets the msg_test icon; any other type gets the app icon.
        if (currentMessage.type() == null || currentMessage.type().equals("comment")) {
            imgNotify.setImageResource(R.mipmap.msg_test);
        } else {
            imgNotify.setImageResource(R.mipmap.ic_app_icon);
        }
        
        // When there is no refer URL, the tag and listener are cleared so a recycled row cannot
        // open another row's link.
        if (currentMessage.getReferObject() != null) {
            toLinkView.setText(currentMessage.getReferObject());
            toLinkView.setVisibility(View.VISIBLE);
            if (currentMessage.getReferUrl() != null) {
                toLinkView.setTag(currentMessage.getReferUrl());
                toLinkView.setOnClickListener(itemClickListener);
            } else {
                toLinkView.setTag(null);
                toLinkView.setOnClickListener(null);
            }
        } else {
            toLinkView.setVisibility(View.GONE);
        }
        if (currentMessage.getTimestamp() != null) {
            // Timestamps are in seconds and Date takes milliseconds, for example 1700000000
            // becomes 1700000000000.
            createTimeView.setText(TimeFormatUtils.formatRelativeTime(new Date(currentMessage.getTimestamp() * 1000)));
            
        }
        return view;
    }
}
