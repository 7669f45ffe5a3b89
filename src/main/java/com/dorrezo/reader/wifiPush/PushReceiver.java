/*
 * Receives push messages as a JSON byte payload and turns each into a PushBean. If the in-app
 * notify setting and the system allow it, the message either starts a background service or posts
 * a notification whose tap is routed to NotificationReceiver. Nothing is shown outside 07:00–23:59
 * local time, checked by isDuringActiveHours. The action code picks the notification id, title and
 * style. After each handled message a "show" event with the message id and foreground state is
 * sent to the analytics logger.
 */
package com.dorrezo.reader.wifiPush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dorrezo.m.thirdloginshare.R;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.service.PollingService;
import com.dorrezo.reader.service.UploadRunTimeLogFileService;
import com.dorrezo.reader.utils.NumberUtils;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.utils.LogUtils;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.PrefsUtils;

import app.analytics.EventLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 推送接收
 *
 */
public class PushReceiver extends BroadcastReceiver {

	/**
	 * Flag values for reportPushStats: receiveFlag labels the event "receive", and any other
	 * value, such as showFlag, labels it "show".
	 */
	int receiveFlag = 0;
	int showFlag = 1;

	public PushReceiver(){
		getClass().getSimpleName();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String a = intent.getAction();
		System.out.println("push action="+a);

		//应用信息推送开关
		if(!PrefsUtils.getBoolean2(App.getInstance(), "notifyFlag", true))
			return;

		String notificationMessage = null;
		try {
			byte[] payload = intent.getByteArrayExtra("push_msg");
			// The bytes are decoded with the platform default charset. A missing extra leaves the
			// message null, and the broadcast is dropped.
			if (payload != null) notificationMessage = new String(payload);
		} catch (Exception e) {
			LogUtils.getInstance().log("PushReceiver 异常了");
		}

		if(notificationMessage != null){
			String clientId = PrefsUtils.getAppString("pushClientId", "");

			PushBean pushBean = null;
			try {
				pushBean = new Gson().fromJson(notificationMessage, PushBean.class);
			} catch (Exception e) {
				LogUtils.getInstance().log("PushReceiver 异常了");
			}
			if (pushBean == null) return;

			NotificationManagerCompat mManager = NotificationManagerCompat.from(context);
			if(mManager.areNotificationsEnabled()) {
				showNotification(App.getInstance(), pushBean);

				// The show event is sent whenever system notifications are enabled, even when
				// showNotification returned without posting, for example outside active hours.
				reportPushStats(context,clientId,pushBean.id,showFlag);
			}
		}
	}

	/**
	 * Sends one analytics event for a message. running is 0 when the app is in the foreground and
	 * 1 otherwise, the same values NotificationReceiver puts in the tap bundle. JSON errors are
	 * swallowed, so the event is still sent with whatever fields were set.
	 */
	private void reportPushStats(Context context,String clientId,String msgId,int flag) {
		JSONObject paramsJson = new JSONObject();
		try {
			paramsJson.put("cliendId", clientId);
			paramsJson.put("msgId", msgId);
			if (DeviceUtils.isAppInForeground(context, DeviceUtils.getPackageName2())) {
				paramsJson.put("running", 0);
			} else {
				paramsJson.put("running", 1);
			}
		} catch (Exception e) {
		}
		EventLogger.getInstance().logCustomEvent(App.getZLAnswerDevice(), "info", "app",
				(flag == receiveFlag ? "receive" :
						"show"), "native", "/push", "", UserSessionUtils.getUserId(),
				NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()), DeviceUtils.getClientIp(),
				App.getZlAnswerAppInfo(), paramsJson.toString());
	}

	/**
	 * @return 当前时间是否在 7 点到 23 点之间
	 */
	public boolean isDuringActiveHours(){

		// HH gives the 24-hour clock hour, 0 to 23, so the window runs from 07:00 through 23:59.
		// At 06:45 the hour is 6 and false is returned; at 23:30 it is 23 and true is returned.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH");
		String _HH = simpleDateFormat.format(new Date());
		int HH = NumberUtils.parseInt(_HH);
		if(HH <= 23 && HH >= 7){
			return true;
		}

		return false;

	}

	/**
	 * 根据推送消息内容展示通知栏
	 * @param context
	 * @param pushBean
	 */
	private void showNotification(Context context, PushBean pushBean){
		if(pushBean == null){
			return;
		}

		// A push without a title or any content line posts nothing and starts no service.
		if(pushBean.contents == null || pushBean.contents.isEmpty() || TextUtils.isEmpty(pushBean.title)){
			return;
		}

		// DO: 活动期间内，能收到各种通知
		if(isDuringActiveHours()){

			// These two actions start a background task instead of posting a notification. Because
			// they sit inside the hour check, they are skipped outside active hours too.
			if(pushBean.action == PushBean.ACTION_SHELF_CHECK_UPDATE_CODE){
				//书架上的书有更新，拉取数据
				Intent service = new Intent(context, PollingService.class);
				service.putExtra("task", "check_update_shelf");
				DeviceUtils.startServiceSafely(context, service);
				return ;
			}

			if (pushBean.action == PushBean.ACTION_UPLOAD_RUNTIME_LOG_CODE){
				Intent service = new Intent(context, UploadRunTimeLogFileService.class);
				DeviceUtils.startServiceSafely(context, service);

				return ;
			}

			// DO: 封装通知msg
			String title = pushBean.title;
			String contentText = pushBean.contents.get(0);
			List<String> contents_ = new ArrayList<>();

			// i becomes the notification id. The switch folds related actions into one id: 1014
			// shares 1001's slot, 1015 shares 1004's and 1007 shares 1002's, so a newer push
			// replaces the older notification in that slot.
			int i = pushBean.action;

			//通知消息落地页
			Intent intent2 = new Intent(DeviceUtils.getPackageName2()+".NotificationReceiver");
			// From Android 8 an implicit broadcast does not reach a manifest-declared receiver, so
			// the receiver class is set explicitly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				intent2.setClass(context, NotificationReceiver.class);
			}
			intent2.putExtra("push", pushBean);
			// The request code is the raw action and FLAG_UPDATE_CURRENT is used. A later push
			// with the same action therefore overwrites the PushBean held by an earlier, still
			// pending tap intent.
			PendingIntent backPendingIntent = PendingIntent.getBroadcast(context, pushBean.action,
					intent2, PendingIntent.FLAG_UPDATE_CURRENT);

			switch (pushBean.action){
				case PushBean.ACTION_BOOK_UPDATE_CODE:
				case PushBean.ACTION_BOOK_APP_UPDATE_CODE:
					// Book updates put the app name before the title and keep all lines for the
					// expanded view.
					title = context.getResources().getString(R.string.app_name) + "："+pushBean.title;
					contentText = pushBean.contents.get(0);
					contents_.addAll(pushBean.contents);
					break;

				case PushBean.ACTION_ACTIVITY_CODE:
				case PushBean.ACTION_PAGE_ACTIVITY_CODE:
					title = pushBean.title;
					contentText = pushBean.contents.get(0);
					i = PushBean.ACTION_ACTIVITY_CODE;
					break;
				case PushBean.ACTION_BOOK_RECOMMEND_CODE:
				case PushBean.ACTION_PAGE_BOOK_INFO_CODE:
					title = pushBean.title;
					contentText = pushBean.contents.get(0);
					i = PushBean.ACTION_BOOK_RECOMMEND_CODE;
					break;
				case PushBean.ACTION_BOOK_READ_CODE:
					title = pushBean.title;
					contentText = pushBean.contents.get(0);
					i = PushBean.ACTION_BOOK_READ_CODE;
					break;
				case PushBean.ACTION_SHELF_CODE:
					title = pushBean.title;
					contentText = pushBean.contents.get(0);
					i = PushBean.ACTION_SHELF_CODE;
					break;
				case PushBean.ACTION_PAGE_CHECK_IN_CODE:
					title = pushBean.title;
					contentText = pushBean.contents.get(0);
					i = PushBean.ACTION_PAGE_CHECK_IN_CODE;
					break;
				case PushBean.ACTION_PAGE_RECHARGE_CODE:
					title = pushBean.title;
					contentText = pushBean.contents.get(0);
					i = PushBean.ACTION_PAGE_RECHARGE_CODE;
					break;
				case PushBean.ACTION_PAGE_STORE_CODE:
					title = pushBean.title;
					contentText = pushBean.contents.get(0);
					i = PushBean.ACTION_PAGE_STORE_CODE;
					break;
				case PushBean.ACTION_PAGE_EXPLORE_CODE:
					title = pushBean.title;
					contentText = pushBean.contents.get(0);
					i = PushBean.ACTION_PAGE_EXPLORE_CODE;
					break;
				case PushBean.ACTION_PAGE_SEND_DORREZO_CODE:
					title = pushBean.title;
					contentText = pushBean.contents.get(0);
					i = PushBean.ACTION_PAGE_SEND_DORREZO_CODE;
					break;
				case PushBean.ACTION_APP_CHECK_UPDATE_CODE:
				case PushBean.ACTION_APP_UPDATE_CODE:
					title = pushBean.title;
					contentText = pushBean.contents.get(0);
					i = PushBean.ACTION_APP_UPDATE_CODE;
					break;
				// Unrecognised action codes post nothing.
				default:
					return;
			}

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
			mBuilder.setChannelId(DeviceUtils.getPackageName2());

			mBuilder.setSmallIcon(R.mipmap.push);
			mBuilder.setContentTitle(title);
			mBuilder.setContentText(contentText);
			mBuilder.setAutoCancel(true);
			mBuilder.setLargeIcon((BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher)));
			mBuilder.setWhen(System.currentTimeMillis());//通知产生的时间，会在通知信息里显示，一般是系统获取到的时间
			if(pushBean.action == PushBean.ACTION_BOOK_UPDATE_CODE || pushBean.action == PushBean.ACTION_BOOK_APP_UPDATE_CODE){
				// A one-line book update gets no style and shows just the title and first line.
				if(contents_.size()>1){
					NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
					inboxStyle.setBigContentTitle(title);

					// At most five lines are listed, and "......" is added whenever the count
					// reaches five. With 7 lines, 5 are shown plus the marker; with 3 lines, all 3
					// are shown; exactly 5 lines also get the marker.
					int foldSize = 5;
					int count = Math.min(contents_.size(),foldSize);
					for (int j = 0; j < count; j++) {
						inboxStyle.addLine(contents_.get(j));
					}
					if (count == foldSize)
						inboxStyle.addLine("......");

					mBuilder.setStyle(inboxStyle);
				}
			}else {
				//设置通知栏下拉 消息详情
				NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
				bigText.setBigContentTitle(title);//设置标题
				bigText.bigText(contentText);//设置消息内容
				mBuilder.setStyle(bigText);
			}

			mBuilder.setContentIntent(backPendingIntent);//设置PendingIntent

			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				String channelName = DeviceUtils.getCurrentChannel();
				// Creating a channel that already exists does not reset an importance the user has
				// chosen, so running this on every push is harmless.
				NotificationChannel notificationChannel = new NotificationChannel(context.getPackageName(), channelName, NotificationManager.IMPORTANCE_DEFAULT);
				notificationChannel.setDescription("channelDescription");
				notificationChannel.enableVibration(true);
				notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC); //锁屏时显示完整内容
				mNotificationManager.createNotificationChannel(notificationChannel);
			}
			// Posting with an id that is already shown replaces that notification instead of
			// adding another.
			mNotificationManager.notify(i, mBuilder.build());
		}
	}
}
