/*
 * Re-emits a book id and chapter id as an ordered broadcast under the notification action.
 * Whichever registered receiver ranks highest handles it and may abort it.
 */
package com.dorrezo.reader.notification;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

/**
 * 将书籍信息以有序广播发出，详情见 {@link AudioNotificationReceiver}
 *
 */
public class AudioNotificationService extends IntentService {
    public AudioNotificationService() {
        super("AudioNotificationService");
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String bookid = intent.getStringExtra("INTENT_KEY_BOOKID");
        String chapterid = intent.getStringExtra("INTENT_KEY_CHAPTERID");
        // Only the book id is checked; a null chapter id is still forwarded, and the router reads
        // only the book id.
        if (!TextUtils.isEmpty(bookid)) {
            Intent in = new Intent("com.dorrezo.reader.AUDIONITIFACTION");
            in.putExtra("INTENT_KEY_BOOKID", bookid);
            in.putExtra("INTENT_KEY_CHAPTERID", chapterid);
            sendOrderedBroadcast(in, null);
        }
    }
}
