/*
 * Downloads an APK from a URL on a background thread, shows its progress in notification 1, and
 * hands the finished file to the system package installer. Callers either start the service with
 * apkUrl, updateApp and md5 extras, which makes onStart install an already-downloaded file or
 * begin a download, or bind to it and call startUpdate on the returned binder. The download thread
 * reports progress to a Handler on the main thread, which updates the notification and, on message
 * 0, runs installApk. The file is named after the MD5 of the URL inside the download directory, so
 * every method that looks for it derives the same path.
 */
package com.dorrezo.reader.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import com.dorrezo.reader.event.EventBus;
import com.dorrezo.reader.event.ValueWrapper;
import com.dorrezo.reader.ui.home.MainActivity;
import com.dorrezo.reader.utils.StoragePaths;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.Md5Utils;
import com.dorrezo.reader.utils.UserFileCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadService extends Service {

    private static final String downloadDir = StoragePaths.DOWNLOAD_DIR;
    /**
     * Chooses which notification startUpdate shows and whether onStart installs an existing file
     * instead of downloading; onBind and onStart both overwrite it from the updateApp extra,
     * defaulting to true.
     */
    public boolean updateApp = true;
    NotificationCompat.Builder notificationBuilder;
    /**
     * The field initializer runs during construction, so context is the service itself; it serves
     * as the Context for the notification intents.
     */
    private Context context = this;
    private NotificationManager notificationManager;
    private String apkUrl;
    /**
     * Expected hash from the md5 extra; installApk compares it with the downloaded file's hash,
     * and a null or empty value skips the comparison.
     */
    private String expectedMd5;
    /**
     * Last computed percentage, written by the download thread.
     */
    private int progress;
    private Thread downloadThread;
    private boolean downloadComplete;
    private DownloadBinder binder;
    /**
     * Ends the read loop once the stream is exhausted; restartDownload clears it before each new
     * download thread, otherwise the do-while loop of a new download would stop after its first
     * chunk.
     */
    private boolean downloadFinished;
    /**
     * Created on the main thread together with the service, so handleMessage runs there and can
     * update the notification while the download thread posts messages. What 1 carries a
     * percentage in arg1, what 0 means the stream ended, and what 2 only cancels the notification.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    int rate = msg.arg1;
                    // Below 100 the bar advances; at 100, for example when count equals
                    // contentLength, the text switches to the completed message, the bar is
                    // removed and the service asks to stop itself.
                    if (rate < 100) {
                        notificationBuilder.setProgress(100, rate, false);
                        notificationBuilder.setContentText(rate + "%");
                    } else {
                        notificationBuilder.setContentText("下载完成");
                        notificationBuilder.setProgress(0, 0, false);
                        downloadComplete = true;
                        stopSelf();
                    }
                    // Uses the same id 1 as the initial notification, so this replaces it rather
                    // than adding a second one.
                    notificationManager.notify(1, notificationBuilder.build());
                    break;

                case 2:
                    notificationManager.cancel(1);

                    break;
                case 0:
                    // Sent once a read returns no bytes; the notification is removed before
                    // installApk launches the installer.
                    notificationManager.cancel(1);
                    installApk();
                    break;
            }
        }
    };
    /**
     * Throttles progress messages to one per whole percent: with lastNotifiedProgress at 42, a
     * computed 42 is dropped and 43 is sent.
     */
    private int lastNotifiedProgress = 0;

    private Runnable downloadRunnable = new Runnable() {
        public void run() {
            try {
                URL url = new URL(apkUrl);
                HttpURLConnection conn = (HttpURLConnection) url
                        .openConnection();
                conn.connect();
                int contentLength = conn.getContentLength();

                InputStream is = conn.getInputStream();

                // Creates the download directory, including parents, before the output file is
                // opened inside it.
                File file = new File(downloadDir);
                if (!file.exists()) {
                    file.mkdirs();
                }

                // Names the file after the MD5 of the URL, the same derivation installApk and
                // onStart use to find it.
                String apkFile = downloadDir + Md5Utils.getInstance().md5String(apkUrl);
                File ApkFile = new File(apkFile);
                FileOutputStream fos = new FileOutputStream(ApkFile);

                int count = 0;
                byte buf[] = new byte[1024];

                // Each pass reads up to 1024 bytes, updates progress, then writes; the
                // end-of-stream check sits before the write, so a negative count is never written.
                do {
                    int numRead = is.read(buf);
                    count += numRead;
                    // Example: contentLength 2048 and a first 1024-byte read give count 1024 and
                    // progress (1024 / 2048) * 100 = 50.
                    progress = (int) (((float) count / contentLength) * 100);

                    // 更新进度
                    Message message = handler.obtainMessage();
                    message.what = 1;
                    message.arg1 = progress;
                    if (progress >= lastNotifiedProgress + 1) {
                        handler.sendMessage(message);
                        lastNotifiedProgress = progress;
                    }
                    // read returns -1 at end of stream; message 0 then triggers cancel and install
                    // on the main thread, and the flag ends the loop.
                    if (numRead <= 0) {
                        handler.sendEmptyMessage(0);
                        downloadFinished = true;
                        break;
                    }
                    fos.write(buf, 0, numRead);
                } while (!downloadFinished);
                fos.close();
                is.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Runs downloadRunnable on a new thread and keeps it in downloadThread, which startUpdate
     * checks before starting another.
     */
    private void startDownloadThread() {
        downloadThread = new Thread(downloadRunnable);
        downloadThread.start();
    }

    /**
     * Saves the user cache first, then does nothing if the file for apkUrl is absent. The
     * installer is launched when either hash is missing or empty or when both match; otherwise the
     * file is deleted and a ValueWrapper carrying the incomplete-package message is posted on the
     * EventBus.
     */
    private void installApk() {
        UserFileCache userFileCache = new UserFileCache();
        userFileCache.saveUserToCache();
        File apkfile = new File(downloadDir + Md5Utils.getInstance().md5String(apkUrl));
        if (!apkfile.exists()) {
            return;
        }
        String fileMd5 = null;
        try {
            // An IOException leaves fileMd5 null, which the check below treats as passing.
            fileMd5 = Md5Utils.md5File(apkfile.getPath());
        } catch (IOException e) {
        }
        if (expectedMd5 == null || expectedMd5.length() == 0 || fileMd5 == null || fileMd5.length() == 0 || fileMd5.equals(expectedMd5)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Needed because the activity is started from a service rather than from an activity
            // context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= 24) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), DeviceUtils.getAppPackageName() + ".provider", apkfile);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
            }
            startActivity(intent);
        } else {
            apkfile.delete();
            EventBus.getInstance().post(new ValueWrapper("安装包下载不完整"));
        }

    }

    /**
     * Shows notification 1 with the downloading title and an empty bar out of 100; tapping it
     * opens MainActivity. startUpdate calls it when updateApp is false.
     */
    private void showDownloadingNotification() {
        Intent nfIntent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,nfIntent, PendingIntent.FLAG_UPDATE_CURRENT); // 设置PendingIntent

        notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done) // 设置状态栏内的小图标
                .setContentTitle("正在下载...")
                .setAutoCancel(true)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), android.R.drawable.stat_sys_download_done))
                .setProgress(100, 0, false)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent);
        notificationManager.notify(1, notificationBuilder.build());
    }

    /**
     * Variant for app updates, with a different title and an explicit 0% text; it uses the same id
     * 1, so the handler's updates replace it.
     */
    private void showUpdateNotification() {
        Intent nfIntent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,nfIntent, PendingIntent.FLAG_UPDATE_CURRENT); // 设置PendingIntent
        notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done) // 设置状态栏内的小图标
                .setContentTitle("下载任务")
                .setContentText(0 + "%")
                .setAutoCancel(true)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), android.R.drawable.stat_sys_download_done))
                .setProgress(100, 0, false)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent);
        notificationManager.notify(1, notificationBuilder.build());

    }

    /**
     * Clears downloadFinished before the new thread starts, so its loop runs until the end of the
     * stream.
     */
    private void restartDownload() {
        downloadFinished = false;
        startDownloadThread();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Reads the same extras as onStart; binder is created in onCreate, which the system calls
        // before onBind.
        apkUrl = intent.getStringExtra("apkUrl");
        updateApp = intent.getBooleanExtra("updateApp",true);
        expectedMd5 = intent.getStringExtra("md5");
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new DownloadBinder();
        // A single builder is reused for every notification update, so settings from the show
        // methods carry over into the progress updates.
        notificationBuilder = new NotificationCompat.Builder(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // The old onStart callback is still invoked by the default onStartCommand. With updateApp
        // true and the MD5-named file already present, installation starts directly; otherwise a
        // download starts through the binder, which ignores the call while one is running.
        if (intent != null) {
            apkUrl = intent.getStringExtra("apkUrl");
            updateApp = intent.getBooleanExtra("updateApp",true);
            expectedMd5 = intent.getStringExtra("md5");
            File apkfile = new File(StoragePaths.DOWNLOAD_DIR + Md5Utils.getInstance().md5String(apkUrl));
            if (updateApp && apkfile.exists()) {
                installApk();
            } else {
                binder.startUpdate();
            }
        }
        super.onStart(intent, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Binder returned to clients by onBind; onStart uses the same instance.
     */
    public class DownloadBinder extends Binder {

        public void startUpdate() {
            // Starts only when no download thread exists or the previous one has ended; progress
            // is reset and the notification matching updateApp is shown first.
            if (downloadThread == null || !downloadThread.isAlive()) {
                progress = 0;

                if(updateApp){
                    showUpdateNotification();
                }else{
                    showDownloadingNotification();
                }
                // restartDownload runs on a short-lived helper thread, which in turn starts
                // downloadThread.
                new Thread(){
					@Override
					public void run() {
						restartDownload();
					}
                }.start();
            }
        }
    }

}
