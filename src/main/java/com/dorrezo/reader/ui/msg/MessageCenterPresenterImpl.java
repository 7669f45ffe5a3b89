/*
 * Loads the current user's messages from Message2 storage and the API and hands the combined list
 * to the view. reloadMessages shows the stored rows and then fetches. fetchMessages asks for
 * messages newer than the highest stored timestamp, inserts them, and shows storage again. Only
 * the latest subscription is kept for cancel.
 */
package com.dorrezo.reader.ui.msg;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.db.Message2;
import com.dorrezo.reader.rx.ReaderSubscriber;
import com.dorrezo.reader.utils.UserSessionUtils;

import java.util.HashMap;
import java.util.List;

import rx.Subscription;

public class MessageCenterPresenterImpl implements MessageCenterPresenter {
    MessageCenterView view;
    Subscription subscription;
    
    /**
     * Registering with the view here means creating the object is all the wiring needed.
     */
    public MessageCenterPresenterImpl(MessageCenterView view) {
        this.view = view;
        this.view.setPresenter(this);
    }
    
    //处理接收的消息
    private void handleFetchedMessages(List<Message2> messages) {
        // New messages are inserted one by one; with none, the view is still redrawn from storage.
        if (messages != null && messages.size() > 0) {
            for (Message2 msgChannel : messages) {
                Message2.insert(msgChannel);
            }
        }
        showCachedMessages();
    }
    
    // 显示已经存储的消息（消息会被剔除）
    private void showCachedMessages() {
        // The cutoff is in seconds, for example 1700000000123 ms becomes "1700000000".
        // Announcements are listed first and all other types are appended after them.
        Message2.deleteExpired(UserSessionUtils.getUserId(), String.valueOf(System.currentTimeMillis() / 1000));
        List<Message2> msgChannelList = Message2.listByType(UserSessionUtils.getUserId(), "announcement");
        msgChannelList.addAll(Message2.listExcludingType(UserSessionUtils.getUserId(), "announcement"));
        
        view.showMsgData(msgChannelList);
    }
    
    @Override
    public void fetchMessages() {
        // The highest stored timestamp for the user is sent as "timestamp".
        String timestamp = String.valueOf(Message2.queryMaxTimestamp(UserSessionUtils.getUserId()));
        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("timestamp", timestamp);
        // This overwrites any earlier subscription, so cancel only reaches the most recent one.
        subscription = ApiServiceManager.getInstance().getMessage(requestMap).subscribe(new ReaderSubscriber<List<Message2>>() {
            @Override
            public void onError(RestError e) {
                super.onError(e);
                view.getDataError("没有新的消息");
            }
            
            @Override
            public void onNext(List<Message2> messages) {
                super.onNext(messages);
                handleFetchedMessages(messages);
            }
        });
    }
    
    @Override
    public void reloadMessages() {
        // showCachedMessages prunes expired rows again before reading them.
        Message2.deleteExpired(UserSessionUtils.getUserId(), String.valueOf(System.currentTimeMillis() / 1000));
        showCachedMessages();
        fetchMessages();
    }
    
    @Override
    public void cancel() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }
}
