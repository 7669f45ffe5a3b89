/*
 * An Android started service that turns intents into ChapterDownloadManager calls, with static
 * helpers that build those intents. The splitting runs on the manager's pool, so onStartCommand
 * only dispatches and returns. onBind returns null, so the service is used only through start
 * requests.
 */
package com.dorrezo.reader.service.separate;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.dorrezo.reader.utils.DeviceUtils;

public class SeparateFileService extends Service {


    /**
     * Sends only bookId and chapIndex, so onStartCommand reads every flag as false and takes the
     * single-chapter path.
     */
    public static void startChapter(Context context, String bookId, String chapIndex) {
        Intent intent = new Intent(context, SeparateFileService.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("chapIndex", chapIndex);
        DeviceUtils.startServiceSafely(context, intent);
    }

    public static void stopBook(Context context, String bookId) {
        Intent intent = new Intent(context, SeparateFileService.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("stopAllChapter", true);
        DeviceUtils.startServiceSafely(context, intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gets the default handling and nothing is scheduled.
        if (intent == null)
            return super.onStartCommand(intent, flags, startId);
        String bookId = intent.getStringExtra("bookId");
        String chapIndex = intent.getStringExtra("chapIndex");
        boolean stopChapter = intent.getBooleanExtra("stopChapter", false);
        boolean stopAllChapter = intent.getBooleanExtra("stopAllChapter", false);
        boolean allBook = intent.getBooleanExtra("allBook", false);
        // Flags are checked in order: stopChapter, then stopAllChapter, then allBook, which picks
        // the whole book over a single chapter. Either cancel flag therefore wins over any split
        // request in the same intent.
        if (stopChapter) {
            ChapterDownloadManager.getInstance().cancelChapter(bookId, chapIndex);
            return super.onStartCommand(intent, flags, startId);
        }
        if (stopAllChapter) {
            ChapterDownloadManager.getInstance().cancelBook(bookId);
            return super.onStartCommand(intent, flags, startId);
        }
        if (allBook) {
            ChapterDownloadManager.getInstance().downloadBook(bookId, chapIndex);
        } else {
            ChapterDownloadManager.getInstance().downloadChapter(bookId, chapIndex);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
