/*
 * A background service that uses one static scheduled executor ticking every two minutes, with the
 * first tick two minutes after start. On each tick it either starts LogService or, on every fifth
 * tick, posts a message fetch and a play-event upload, unless DeviceUtils.isFeatureEnabled. The
 * executor thread only posts codes to a Handler, which runs the work. Newly fetched messages are
 * stored, broadcast on AppEventBus, and written out as the alert count and badge number.
 */
package com.dorrezo.reader.ui.msg;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import badge.BadgeManager;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.db.Message2;
import com.dorrezo.reader.db.PlayEvent;
import com.dorrezo.reader.event.AppEventBus;
import com.dorrezo.reader.event.ChannelHolder;
import com.dorrezo.reader.rx.ReaderSubscriber;
import com.dorrezo.reader.service.LogService;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.PrefsUtils;
import com.dorrezo.reader.utils.UserSessionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MsgService extends Service {
    
    /**
     * Static, so onCreate can reuse it across service instances until it has terminated.
     */
    private static ScheduledExecutorService pollScheduler;
    
    /**
     * Built without a looper during service construction, so it runs its work on the main thread
     * rather than on the executor thread.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The codes are 10 for message fetch, 11 for play-event upload and 12 for starting
                // the log service, all sent from schedulePolling.
                case 10:
                    fetchMessageBack();
                    break;
                case 11:
                    uploadPlayEvents();
                    break;
                case 12:
                    startLogService();
                    break;
                default:
                    break;
            }
        }
    };
    
    //轮询计数器
    int pollCounter = 1;
    
    //轮询处理
    private void schedulePolling(final ScheduledExecutorService poller) {
        // The counter starts at 1, so ticks one to four send 12 and raise it to 5. The fifth tick
        // sends 10 and 11, then resets to 1, so fetch and upload run every ten minutes.
        if (!pollScheduler.isShutdown()) {
            poller.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    if (pollCounter >= 5) {
                        // When the feature flag is on, the fifth tick sends nothing but still
                        // resets the counter.
                        if (!DeviceUtils.isFeatureEnabled(App.getInstance())) {
                            messageHandler.sendEmptyMessage(10);
                            messageHandler.sendEmptyMessage(11);
                        }
                        pollCounter = 1;
                    } else {
                        messageHandler.sendEmptyMessage(12);
                        pollCounter++;
                    }
                }
            }, 2, 2, TimeUnit.MINUTES);
        }
    }
    
    //重新获取消息
    private void fetchMessageBack() {
        // Uses the same request as the presenter: messages newer than the highest stored
        // timestamp.
        String timestamp = String.valueOf(Message2.queryMaxTimestamp(UserSessionUtils.getUserId()));
        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("timestamp", timestamp);
        
        // The subscription is not kept; errors get only ReaderSubscriber's default handling.
        ApiServiceManager.getInstance().getMessageBackService(requestMap).subscribe(new ReaderSubscriber<List<Message2>>() {
            @Override
            public void onError(RestError e) {
                super.onError(e);
            }
            
            @Override
            public void onNext(List<Message2> messages) {
                super.onNext(messages);
                saveNewMessages(messages);
            }
        });
        
    }
    //上传播放事件
    private void uploadPlayEvents() {
        
        HashMap<String, Object> cloudRequestMap = new HashMap<>();
        cloudRequestMap.put("name", "playBook");
        
        List<HashMap<String, Object>> eventRequestList = new ArrayList<>();
        
        // All stored "play" events go into one "playBook" batch; with none, no request is made.
        final List<PlayEvent> events = PlayEvent.listByEventType("play");
        
        if (events.isEmpty()) {
            return;
        }
        
        for (PlayEvent item : events) {
            HashMap<String, Object> tempRequestMap = new HashMap<>();
            tempRequestMap.put("userId", String.valueOf(item.getUserId()));
            tempRequestMap.put("deviceId", item.getDeviceId());
            tempRequestMap.put("type", item.getEventType());
            tempRequestMap.put("bookId", item.getBookId());
            tempRequestMap.put("chapterId", item.getChapterId());
            tempRequestMap.put("time", item.getCreateTime());
            eventRequestList.add(tempRequestMap);
        }
        cloudRequestMap.put("data", eventRequestList);
        
        ApiServiceManager.getInstance().userEvent(cloudRequestMap).subscribe(new ReaderSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                super.onNext(aBoolean);
                // Only the events captured in this batch are deleted, and only when the server
                // returns true; otherwise they stay and are sent again on the next cycle.
                if (aBoolean) {
                    PlayEvent.deleteByIds(events);
                }
            }
            
            @Override
            public void onError(RestError e) {
                super.onError(e);
            }
        });
        
    }
    //开始启动日志服务
    private void startLogService() {
        // LogService is started with "requestConfApi" set to false.
        Intent logIntent = new Intent(App.getInstance().getApplicationContext(), LogService.class);
        logIntent.putExtra("requestConfApi", false);
        DeviceUtils.startServiceSafely(App.getInstance().getApplicationContext(), logIntent);
    }
    
    //存储当前接收的消息
    public void saveNewMessages(List<Message2> messages) {
        // The alert count and badge are set to this batch's size, not added to earlier values: 3
        // messages followed by 2 leaves a badge of 2.
        if (messages != null && messages.size() > 0) {
            for (Message2 msg : messages) {
                Message2.insert(msg);
            }
            
            ChannelHolder channelHolder = new ChannelHolder();
            // ChannelHolder subscribers on the app event bus receive the new batch.
            channelHolder.channels = messages;
            AppEventBus.getInstance().postDefault(channelHolder);
            
            //保存到本地分享
            PrefsUtils.putInt(App.getInstance().getApplicationContext(),
                    UserSessionUtils.getUserId() + "msgAlertCount", messages.size());
            PrefsUtils.putInt(
                    this, "badgeNumber", messages.size());
            BadgeManager.from(this).setBadgeNumber(messages.size());
            
        }
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // A new single-thread pool is made when none exists or the previous one has terminated.
        if (pollScheduler == null || pollScheduler.isTerminated()) {
            pollScheduler = Executors.newScheduledThreadPool(1);
        }
        schedulePolling(pollScheduler);
    }
    
    @Override
    public void onDestroy() {
        // Shutting down the shared executor stops further ticks.
        if (!pollScheduler.isShutdown()) {
            pollScheduler.shutdown();
        }
        super.onDestroy();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
    
}
