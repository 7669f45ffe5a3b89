/*
 * Starts app screens from a Context. It covers the audio book chapter list for a book id, the
 * download list, the reader for a local book opened from the shelf, and the package's launcher
 * activity.
 */
package com.dorrezo.reader.utils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.dorrezo.reader.audio.ui.AudioBookChapterActivity;
import com.dorrezo.reader.ui.audio.DownloadListActivity;
import com.dorrezo.reader.ui.readV2.ReadActivity;

public class IntentHelper {

    public static void startAudioBookChapter( Context context, String bookId) {
        Intent intent = new Intent(context, AudioBookChapterActivity.class);
        // Only an Application context gets FLAG_ACTIVITY_NEW_TASK, which Android requires when an
        // activity is started from outside an activity.
        if (context instanceof Application) {
            //非Activity context，如Application
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("INTENT_KEY_BOOKID", bookId);
        context.startActivity(intent);
    }

    public static void startDownloadList(Context context) {
        Intent intent = DownloadListActivity.newIntent(context);
        startIntent(context, intent);
    }

    /**
     * 启动App
     *
     * @param context 上下文
     */
    public static void launchApp(Context context) {
        // Any exception from looking up or starting the launch intent is swallowed, so a failure
        // here is silent.
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.dorrezo.reader");
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Adds no flags, so the context must be able to start the intent exactly as given.
     */
    public static void startIntent(Context context, Intent intent) {
        context.startActivity(intent);
    }

    /** A local TXT book has no store page: it opens straight in the reader. */
    public static void openLocalBook(Context context, String bookId) {
        // Passes "shelf" as the reader's third argument.
        startIntent(context, ReadActivity.newIntent(context, bookId, "shelf"));
    }
}
