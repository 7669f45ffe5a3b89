/*
 * Handles a tap on a push notification. It takes the PushBean that PushReceiver attached under
 * "push" and opens the app with the push data packed in a bundle under "push_extra_bundle". When
 * the app is already in the foreground it starts MainActivity directly with running=0. Otherwise
 * it uses the package's launch intent with running=1, so the app starts through its normal entry.
 * Only the first line of contents is forwarded, as "content".
 */
package com.dorrezo.reader.wifiPush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dorrezo.reader.ui.home.MainActivity;
import com.dorrezo.reader.utils.LogUtils;
import com.dorrezo.reader.utils.DeviceUtils;

import java.io.Serializable;

/**
 * 推送通知点击拉起应用广播
 *  
 */
public class NotificationReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		PushBean pushBean = null;
		// A missing extra, a value of another type, or a failure while reading it leaves pushBean
		// null, and the tap is then ignored.
		try {
			Serializable pushS = intent.getSerializableExtra("push");
			if (pushS != null && pushS instanceof PushBean) {
				pushBean = (PushBean) pushS;
			}
		} catch (Exception e) {
			LogUtils.getInstance().log("com.dorrezo.reader.wifiPush.NotificationReceiver异常了");
		}

		if (pushBean == null) {
			return;
		}

		if (DeviceUtils.isAppInForeground(context, DeviceUtils.getPackageName2())) {
			Intent i = new Intent(context, MainActivity.class);
			// NEW_TASK is required because a broadcast receiver's context is not an activity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Bundle bundle = new Bundle();
			bundle.putInt("action", pushBean.action);
			bundle.putString("msgId", pushBean.id);
			if (pushBean.title!=null){
				bundle.putString("title", pushBean.title);
			}
			if (pushBean.contents != null && !pushBean.contents.isEmpty()){
				bundle.putString("content", pushBean.contents.get(0));
			}
			bundle.putString("actionParam", pushBean.param);
			bundle.putInt("running", 0);
			i.putExtra("push_extra_bundle", bundle);
			context.startActivity(i);
		} else {
			Intent i = context.getPackageManager().getLaunchIntentForPackage(DeviceUtils.getPackageName2());
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			Bundle bundle = new Bundle();
			bundle.putInt("action", pushBean.action);
			bundle.putString("title", pushBean.title);
			bundle.putInt("running", 1);
			if (pushBean.title!=null){
				bundle.putString("title", pushBean.title);
			}
			if (pushBean.contents != null && !pushBean.contents.isEmpty()){
				bundle.putString("content", pushBean.contents.get(0));
			}
			bundle.putString("msgId", pushBean.id);
			bundle.putString("actionParam", pushBean.param);
			i.putExtra("push_extra_bundle", bundle);
			context.startActivity(i);
		}
	}
}
