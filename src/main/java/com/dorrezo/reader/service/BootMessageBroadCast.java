/*
 * Schedules PollingService with its polling action when a broadcast arrives and DeviceUtils,
 * matching by the fully qualified class name, finds that service not running.
 */
package com.dorrezo.reader.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorrezo.reader.utils.DeviceUtils;

public class BootMessageBroadCast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(!DeviceUtils.isServiceRunning(context,"com.dorrezo.reader.service.PollingService")){
			PollingService.schedulePolling(context, PollingService.class, PollingService.pollingAction);
		}
	}

}
