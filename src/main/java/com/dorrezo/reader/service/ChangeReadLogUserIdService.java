/*
 * An IntentService that accepts intents on its worker thread and does nothing with them.
 */
package com.dorrezo.reader.service;

import android.app.IntentService;
import android.content.Intent;

public class ChangeReadLogUserIdService extends IntentService{
	public ChangeReadLogUserIdService() {
		super("ChangeReadLogUserIdService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
	}
}
