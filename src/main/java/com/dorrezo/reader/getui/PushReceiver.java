/*
 * Receives push broadcasts keyed by the int "action" extra: 10001 carries a pass-through payload,
 * 10002 carries a client id. A payload is parsed into a PushBean and handed to
 * showPushNotification. That method drops incomplete beans and anything outside the hours 07 to
 * 23, and starts a service for the shelf-check and log-upload actions. For the other known actions
 * it posts a notification whose tap broadcasts the bean back to NotificationReceiver. A client id
 * is sent to the server only when PushUtil allows binding and it differs from the stored id. The
 * stored id changes only after the binding call emits a value.
 */
package com.dorrezo.reader.getui;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dorrezo.reader.stats.StatsReporter;
import com.dorrezo.reader.R;
import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.rx.ReaderSubscriber;
import com.dorrezo.reader.service.PollingService;
import com.dorrezo.reader.service.UploadRunTimeLogFileService;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.NumberUtils;
import com.dorrezo.reader.utils.PrefsUtils;
import com.dorrezo.reader.utils.PushUtil;
import com.dorrezo.reader.utils.SessionManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class PushReceiver extends BroadcastReceiver {

    final String tag = getClass().getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // A missing "action" reads as 0 and falls to the default branch, so nothing happens.
        int action = bundle.getInt("action");

        switch (action) {
            case 10001:
                // A "push" stats event with type "receiver" is logged for every 10001 broadcast,
                // before the payload is checked.
                HashMap<String , String> map = new HashMap<>();
                map.put("type","receiver");
                StatsReporter.onEvent(App.getInstance(),"push",map);
                // 获取透传数据
                String taskId = bundle.getString("taskid");
                String messageId = bundle.getString("messageid");
                byte[] payload = bundle.getByteArray("payload");

                if (payload != null) {
                    // The bytes are decoded with the platform default charset. An empty or
                    // malformed payload gives a null bean, which showPushNotification drops.
                    String data = new String(payload);
                    PushBean pushBean = null;
                    try {
                        pushBean = new Gson().fromJson(data, PushBean.class);
                    } catch (Exception e) {
                    }
                    showPushNotification(App.getInstance(), pushBean);
                }
                break;
            case 10002:
                // 获得cid
                // 注册cid
                String cid = bundle.getString("clientid");

                // The network call is skipped when binding is not allowed or when the id equals
                // the one saved after the last binding.
                if (PushUtil.canBindClient(App.getInstance())) {
                    if (!cid.equals(PrefsUtils.getAppString(PushUtil.getClientIdKey(), ""))) {
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("clientId", cid);
                        ApiServiceManager.getInstance().pushBinding(params)
                                .subscribe(new ReaderSubscriber<Boolean>() {

                                    @Override
                                    public void onNext(Boolean bool) {
                                        // onNext routes through onBindingSuccess, so the base
                                        // subscriber still sees the value before the session and
                                        // prefs are updated.
                                        onBindingSuccess(bool);

                                    }

                                    @Override
                                    public void onError(RestError restError) {
                                        super.onError(restError);
                                    }

                                    // The client id is saved whatever the Boolean value is. A
                                    // later broadcast with the same id therefore skips the binding
                                    // call.
                                    public void onBindingSuccess(Boolean success) {
                                        super.onNext(success);
                                        SessionManager.onPushBound();
                                        PrefsUtils.putString(App.getInstance(), PushUtil.getClientIdKey(), cid);
                                    }
                                });
                    }
                }

                break;
            default:
                break;
        }
    }

    private void showPushNotification(Context context, PushBean pushBean) {
        // Title and at least one content line are required even for the service-only actions
        // below.
        if (pushBean == null || pushBean.contents == null || pushBean.contents.isEmpty() || TextUtils.isEmpty(pushBean.title))
            return;

        if (!isWithinPushHours())
            return;

        // Shelf-check and log-upload pushes only start a service and never show a notification.
        if (pushBean.action == PushBean.ACTION_SHELF_CHECK_UPDATE_CODE) {
            Intent updateIntent = new Intent(context, PollingService.class);
            updateIntent.putExtra("task", "check_update_shelf");
            DeviceUtils.startServiceSafely(context, updateIntent);
            return;
        } else if (pushBean.action == PushBean.ACTION_UPLOAD_RUNTIME_LOG_CODE) {
            Intent uploadLogIntent = new Intent(context, UploadRunTimeLogFileService.class);
            DeviceUtils.startServiceSafely(context, uploadLogIntent);
            return;
        }

        // The ID of the notification.
        int notifyID;
        // The title of the notification
        String contentTitle;
        // The text of the notification
        String contentText;
        // Stays empty except for book updates, so the inbox-style check below sees size 0 for
        // every other action.
        List<String> contents = new ArrayList<>();

        // Implicit broadcast whose action is the package name plus ".NotificationReceiver"; the
        // bean rides along under "push".
        Intent notifyIntent = new Intent(DeviceUtils.getAppPackageName() + ".NotificationReceiver");
        notifyIntent.putExtra("push", pushBean);
        // The request code is the push action, so each action keeps its own PendingIntent, and
        // FLAG_UPDATE_CURRENT only refreshes the extras for a later push with the same action.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, pushBean.action,
                notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The notify ID groups related actions. For example, 1004 and 1015 both post under ID
        // 1004, so a newer one replaces the older one on screen. Their PendingIntents still
        // differ, because the request code is the raw action.
        switch (pushBean.action) {
            case PushBean.ACTION_BOOK_RECOMMEND_CODE:
            case PushBean.ACTION_PAGE_BOOK_INFO_CODE:
                notifyID = PushBean.ACTION_BOOK_RECOMMEND_CODE;
                contentTitle = pushBean.title;
                contentText = pushBean.contents.get(0);
                break;
            case PushBean.ACTION_APP_UPDATE_CODE:
            case PushBean.ACTION_APP_CHECK_UPDATE_CODE:
                notifyID = PushBean.ACTION_APP_UPDATE_CODE;
                contentTitle = pushBean.title;
                contentText = pushBean.contents.get(0);
                break;
            case PushBean.ACTION_ACTIVITY_CODE:
            case PushBean.ACTION_PAGE_ACTIVITY_CODE:
                notifyID = PushBean.ACTION_ACTIVITY_CODE;
                contentTitle = pushBean.title;
                contentText = pushBean.contents.get(0);
                break;
            case PushBean.ACTION_BOOK_UPDATE_CODE:
                notifyID = PushBean.ACTION_BOOK_UPDATE_CODE;
                // Book updates prefix the title with the app name and a full-width colon.
                contentTitle = context.getResources().getString(R.string.app_name) + "："
                        + pushBean.title;
                contentText = pushBean.contents.get(0);
                contents = pushBean.contents;
                break;
            case PushBean.ACTION_BOOK_READ_CODE:
                notifyID = PushBean.ACTION_BOOK_READ_CODE;
                contentTitle = pushBean.title;
                contentText = pushBean.contents.get(0);
                break;
            case PushBean.ACTION_SHELF_CODE:
                notifyID = PushBean.ACTION_SHELF_CODE;
                contentTitle = pushBean.title;
                contentText = pushBean.contents.get(0);
                break;
            case PushBean.ACTION_PAGE_RECHARGE_CODE:
                notifyID = PushBean.ACTION_PAGE_RECHARGE_CODE;
                contentTitle = pushBean.title;
                contentText = pushBean.contents.get(0);
                break;
            case PushBean.ACTION_PAGE_CHECK_IN_CODE:
                notifyID = PushBean.ACTION_PAGE_CHECK_IN_CODE;
                contentTitle = pushBean.title;
                contentText = pushBean.contents.get(0);
                break;
            case PushBean.ACTION_PAGE_STORE_CODE:
                notifyID = PushBean.ACTION_PAGE_STORE_CODE;
                contentTitle = pushBean.title;
                contentText = pushBean.contents.get(0);
                break;
            case PushBean.ACTION_PAGE_EXPLORE_CODE:
                notifyID = PushBean.ACTION_PAGE_EXPLORE_CODE;
                contentTitle = pushBean.title;
                contentText = pushBean.contents.get(0);
                break;
            case PushBean.ACTION_PAGE_SEND_DORREZO_CODE:
                notifyID = PushBean.ACTION_PAGE_SEND_DORREZO_CODE;
                contentTitle = pushBean.title;
                contentText = pushBean.contents.get(0);
                break;
            // Unlisted actions post nothing, including action 0 from a JSON body without "action".
            default:
                return;
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(R.mipmap.push);
        mBuilder.setContentTitle(contentTitle);
        mBuilder.setContentText(contentText);
        // The notification is removed when the user taps it.
        mBuilder.setAutoCancel(true);
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        mBuilder.setWhen(System.currentTimeMillis());

        // Book updates with more than one line use inbox style. For example, seven lines give
        // lines = 5, which adds five entries plus "......". Exactly five lines also get "......".
        // A single line keeps only the plain content text.
        if (pushBean.action == PushBean.ACTION_BOOK_UPDATE_CODE) {
            if (contents.size() > 1) {
                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

                inboxStyle.setBigContentTitle(contentTitle);

                int lines = Math.min(contents.size(), 5);
                for (int i = 0; i < lines; i++)
                    inboxStyle.addLine(contents.get(i));

                if (lines == 5) {
                    inboxStyle.addLine("......");
                }

                mBuilder.setStyle(inboxStyle);
            }
        } else {
            // Every other action shows the same single line, expandable to its full length.
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(contentTitle);
            bigTextStyle.bigText(contentText);
            mBuilder.setStyle(bigTextStyle);
        }

        mBuilder.setContentIntent(pendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);

        // Builds the notification and issues it.
        notificationManager.notify(notifyID, mBuilder.build());
    }


    /**
     * Formats the current hour in the device's default time zone as "HH" (00 to 23), parses it,
     * and accepts hours 7 through 23. For example, 06:59 gives 6 and returns false, while 23:30
     * gives 23 and returns true.
     */
    public boolean isWithinPushHours() {
        SimpleDateFormat format = new SimpleDateFormat("HH");
        String timeStr = format.format(new Date());
        int time = NumberUtils.parseInt(timeStr);
        if (time <= 23 && time >= 7) {
            return true;
        } else {
            return false;
        }
    }
}
