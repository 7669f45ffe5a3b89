/*
 * Runs downloads in a started service, choosing one of three paths from the start intent's extras.
 * An ad or Wi-Fi APK is streamed to disk on a raw thread. A speech-resource archive is streamed
 * with notification progress, then unzipped and its native libraries copied into a private
 * directory. Any other URL is fetched through ApiServiceManager.downloadCover. Worker threads send
 * numbered messages to a main-thread Handler, which updates the notification, launches the
 * installer or posts ReaderEventBus events. The static downloadingUrls map, keyed by URL, is
 * shared across starts, so a repeat request for a URL still in it starts no second download.
 */
package com.dorrezo.reader.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.response.DownloadFileResponse;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.event.DownloadSuccessEvent;
import com.dorrezo.reader.event.ReaderEventBus;
import com.dorrezo.reader.event.ResultEntry;
import com.dorrezo.reader.event.VoiceDownloadNotice;
import com.dorrezo.reader.rx.ReaderSubscriber;
import com.dorrezo.reader.ui.local.LocalBookScanner;
import com.dorrezo.reader.utils.StoragePaths;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.Md5Utils;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

/**
 * 下载安装包和语音资源
 */

public class DownApkService extends Service {

    /**
     * Percentage computed by the worker threads as bytes read over the reported Content-Length;
     * the speech path passes it to the handler as arg1.
     */
    private int progress;// 下载进度

    private NotificationManager notificationManager;
    /**
     * Created in onCreate and shared by showDownloadNotification and the handler; every update is
     * posted under the same id 0x0D68, so it replaces one notification.
     */
    NotificationCompat.Builder notificationBuilder;

    public String url, title, message;
    public String md5 = "";

    /**
     * Read from each start intent; the handler checks downloadWifiApk when message 2 arrives, so
     * it sees the value from the latest start.
     */
    private boolean downloadTtsRes = false;
    private boolean downloadWifiApk = false;
    private boolean downloadAdApk = false;
    /**
     * A URL's presence means a download for it has begun and not yet been removed; the value is
     * the URL itself. Being static, it is shared with isTtsResDownloading and across service
     * instances.
     */
    public static HashMap<String, String> downloadingUrls = new HashMap<>();
    /**
     * Both lists come from the start intent: downloadSuccessUrls goes to
     * ReadPageAdService.preloadRbtUrls, installedUrls into the posted ResultEntry.
     */
    List<String> downloadSuccessUrls;
    List<String> installedUrls;

    /**
     * Built without a looper argument, so it binds to the thread that creates the service and
     * handleMessage runs there. Codes: 1 is download progress, 2 is an APK finished, 0 is speech
     * resources unpacked.
     */
    final Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                // arg1 is the percentage; below 100 the bar and text are updated, at 100 the bar
                // is removed with setProgress(0, 0, false) and the service is asked to stop,
                // though the notification is still posted below.
                case 1:
                    int rate = msg.arg1;
                    if (rate < 100){
                        notificationBuilder.setProgress(100, rate, false);
                        notificationBuilder.setContentText(rate + "%");
                    }else{
                        notificationBuilder.setContentText("下载完成");
                        notificationBuilder.setProgress(0, 0, false);
                        stopSelf();
                    }

                    notificationManager.notify(0x0D68, notificationBuilder.build());
                    break;

                // obj carries the URL. For a Wi-Fi APK the installer is launched on the file saved
                // under that URL's hash; otherwise ad URLs are preloaded and a ResultEntry with
                // the URL is posted.
                case 2:
                    if(downloadWifiApk){

                        String url = msg.obj.toString();
                        installApk(url);
                    }else {
                        if (downloadSuccessUrls != null)
                            ReadPageAdService.preloadRbtUrls(downloadSuccessUrls);
                        ReaderEventBus.getInstance().postDefault(ResultEntry.createWithItems(msg.obj.toString(), installedUrls));
                    }
                    break;

                // Sent only after the speech archive was fully read and unpacked; removes the
                // progress notification and tells listeners the voice resources are ready.
                case 0:
                    if(notificationManager != null)
                        notificationManager.cancel(0x0D68);
                    ReaderEventBus.getInstance().postDefault(VoiceDownloadNotice.createFinishedNotice());

                    break;
            }
        }
    };

    boolean downloadFinished = false;

    /**
     * True when any of the three speech archive URLs that startTtsDownload can choose is currently
     * in downloadingUrls.
     */
    public static boolean isTtsResDownloading(){
        if(downloadingUrls != null) {
            if (downloadingUrls.containsKey("https://files.app.example/speech_armeabi-v7a.zip")
                    || downloadingUrls.containsKey("https://files.app.example/speech_armeabi.zip")
                    || downloadingUrls.containsKey("https://static.app.example/res/speech_arm64-v8a-3.zip")
                    )
                return true;
        }
        return false;
    }

    /**
     * Looks for the file under DOWNLOAD_DIR named by the MD5 of the URL, the same name the APK
     * thread writes, and returns silently if it is absent.
     */
    private void installApk(String url) {

        File file = new File(StoragePaths.DOWNLOAD_DIR + Md5Utils.getInstance().md5String(url));
        if (!file.exists())
            return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because the activity is started from a service context rather than an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Uri apkUri = FileProvider.getUriForFile(getApplicationContext(), DeviceUtils.getPackageName2() + ".provider", file);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        startActivity(intent);
    }

    /**
     * Not bound; it is used only through startService.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        notificationBuilder = new NotificationCompat.Builder(this);
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Throttles progress messages: one is sent only when the percentage has risen by at least one
     * since the last message.
     */
    private int lastReportedProgress = 0;
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A system restart of the service can deliver a null intent; there is then nothing to
        // download.
        if(intent == null)
            return super.onStartCommand(intent, flags, startId);
        downloadTtsRes = intent.getBooleanExtra("isDownloadTTSRes", false);
        downloadAdApk = intent.getBooleanExtra("isDownloadAdApk", false);
        downloadSuccessUrls = intent.getStringArrayListExtra("downloadSuccessUrls");
        downloadWifiApk = intent.getBooleanExtra("downloadWifiApk", false);
        installedUrls = intent
                .getStringArrayListExtra("installedUrls");
        url = intent.getStringExtra("url");
        // Final local copy captured by the threads and the subscriber, so a later start that
        // overwrites this.url does not change the URL a running worker uses.
        final String url = this.url;
        title = intent.getStringExtra("title");
        message = intent.getStringExtra("message");
        md5 = intent.getStringExtra("md5");
        // URL already in flight: the speech path posts an in-progress notice, the ad path a
        // type-two ResultEntry, other paths nothing, and no new download starts.
        if (downloadingUrls.containsKey(url)) {
            if(downloadTtsRes){
                ReaderEventBus.getInstance().postDefault(VoiceDownloadNotice.createInProgressNotice());
            }else if(downloadAdApk)
                ReaderEventBus.getInstance().postDefault(ResultEntry.createTypeTwo());
            return super.onStartCommand(intent, flags, startId);
        }
        // Registered before any worker starts, so a second start (delivered on the main thread
        // after this one returns) sees it.
        downloadingUrls.put(url, url);
        // APK path: posts a type-one ResultEntry, then downloads without a notification; progress
        // is not reported to the handler here.
        if(downloadAdApk || downloadWifiApk){
            ReaderEventBus.getInstance().postDefault(ResultEntry.createTypeOne());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        URL httpUrl = new URL(url);
                        HttpURLConnection conn = (HttpURLConnection) httpUrl
                                .openConnection();
                        // 获取下载文件的size
                        conn.connect();
                        int fileSize = conn.getContentLength();
                        InputStream is = conn.getInputStream();
                        File dir = new File(StoragePaths.DOWNLOAD_DIR);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        // Saved as the MD5 of the URL inside DOWNLOAD_DIR, the name installApk
                        // later resolves; an old file of that name is deleted so the write starts
                        // empty.
                        String fileName = StoragePaths.DOWNLOAD_DIR + Md5Utils.getInstance().md5String(url);
                        File resFile = new File(fileName);
                        if (resFile.exists())
                            resFile.delete();
                        FileOutputStream outputStream = new FileOutputStream(
                                resFile);
                        byte[] buffer = new byte[1024];
                        int offset = 0;
                        int currentSize = 0;
                        while ((offset = is.read(buffer)) > 0) {
                            currentSize += offset;
                            progress = (int) (((float) currentSize / fileSize) * 100);
                            outputStream.write(buffer, 0, offset);
                        }
                        // Message 2 carries the URL; the handler either installs the APK or posts
                        // the result event.
                        Message message = handler.obtainMessage();
                        message.what = 2;
                        message.obj = url;
                        handler.sendMessage(message);
                        downloadFinished = true;
                        downloadingUrls.remove(url);
                        outputStream.close();
                        is.close();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        downloadingUrls.remove(url);
                        stopSelf();
                    } catch (IOException e) {
                        e.printStackTrace();
                        downloadingUrls.remove(url);
                        stopSelf();
                    }
                }
            }).start();
            return super.onStartCommand(intent, flags, startId);
        }
        // Speech path: listeners get a start notice and the progress notification is shown before
        // the worker begins, so message 1 updates an existing notification.
        if(downloadTtsRes) {
            ReaderEventBus.getInstance().postDefault(VoiceDownloadNotice.createStartNotice());
            downloadFinished = false;
            showDownloadNotification();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        URL httpUrl = new URL(url);
                        HttpURLConnection conn = (HttpURLConnection) httpUrl
                                .openConnection();
                        // 获取下载文件的size
                        conn.connect();
                        int fileSize = conn.getContentLength();
                        InputStream is = conn.getInputStream();
                        File dir = new File(StoragePaths.DOWNLOAD_DIR);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        String fileName = StoragePaths.DOWNLOAD_DIR + Md5Utils.getInstance().md5String(url);
                        File resFile = new File(fileName);
                        if (resFile.exists())
                            resFile.delete();
                        FileOutputStream outputStream = new FileOutputStream(
                                resFile);
                        byte[] buffer = new byte[1024];
                        int offset = 0;
                        int currentSize = 0;
                        // 读到末尾才解压
                        boolean completed = false;
                        // Reads, then reports. Example: with a length of 2,000,000, after 20,480
                        // bytes progress is 1 and is sent (1 >= 0 + 1); at 21,504 bytes it is
                        // still 1 and nothing is sent.
                        do {
                            offset = is.read(buffer);
                            currentSize += offset;
                            progress = (int) (((float) currentSize / fileSize) * 100);
                            Message message = handler.obtainMessage();
                            message.what = 1;
                            message.arg1 = progress;
                            if(progress >= (lastReportedProgress+1)) {
                                handler.sendMessage(message);
                                lastReportedProgress = progress;
                            }
                            // End of stream is the only way to set completed, so unpacking happens
                            // only after a full read; an exception jumps to the catch blocks
                            // instead.
                            if (offset <= 0) {
                                completed = true;
                                break;
                            }
                            outputStream.write(buffer, 0, offset);
                        } while (true);

                        if (completed) {
                            // The speech folder left by an earlier archive is removed before
                            // unzipping, so stale files cannot mix with the new ones.
                            File libTmpDir = new File(StoragePaths.DOWNLOAD_DIR);
                            if (!libTmpDir.exists()) {
                                libTmpDir.mkdirs();
                            }
                            //先删除speech文件夹
                            FileUtils.deleteDirectory(new File(StoragePaths.DOWNLOAD_DIR + "speech"));

                            //解压第三方库

                            if (resFile.exists()) {
                                // Extracts into DOWNLOAD_DIR, then takes the native libraries from
                                // speech/so in the extracted tree.
                                ZipUtils.unzip(resFile, libTmpDir.getAbsolutePath());
                                File soDir = new File(StoragePaths.DOWNLOAD_DIR + "speech/so");
                                if (soDir.exists() && soDir.isDirectory()) {
                                    File[] files = soDir.listFiles();
                                    if (files != null) {
                                        // getDir returns an app-private directory, creating it if
                                        // needed. Each library replaces any same-named file there;
                                        // a failed copy is logged and the loop moves on to the
                                        // next file.
                                        File libZlDir = App.getInstance().getDir("zlLib_v2", Context.MODE_PRIVATE);
                                        if (!libZlDir.exists()){
                                            libZlDir.mkdirs();
                                        }
                                        File libFile = null;
                                        for (File file : files) {
                                            libFile = new File(libZlDir.getAbsolutePath() + "/" + file.getName());
                                            if(libFile.exists()){
                                                libFile.delete();
                                            }
                                            try {
                                                LocalBookScanner.copyFile(file, libFile);
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }

                            }
                            // Signals the handler only after the copies, so listeners of the
                            // finished notice find the libraries in place.
                            handler.sendEmptyMessage(0);
                            downloadFinished = true;
                            downloadingUrls.remove(url);
                        }
                        outputStream.close();
                        is.close();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        downloadingUrls.remove(url);
                        if(notificationManager != null)
                            notificationManager.cancel(0x0D68);
                        stopSelf();
                    } catch (IOException e) {
                        e.printStackTrace();
                        downloadingUrls.remove(url);
                        if(notificationManager != null)
                            notificationManager.cancel(0x0D68);
                        stopSelf();
                    }
                }
            }).start();
        }else{
            // Default path: final copies of the extras for the subscriber callbacks, and the
            // target file is cleared first so only a new download will exist under that name.
            final String title = this.title, message = this.message, md5 = this.md5;
            final File coverFile = new File(StoragePaths.DOWNLOAD_DIR, Md5Utils.getInstance().md5String(url));
            if (coverFile.exists())
                coverFile.delete();
            try {
                ApiServiceManager
                        .getInstance()
                        .downloadCover(url)
                        .subscribe(new ReaderSubscriber<DownloadFileResponse>() {
                            @Override
                            public void onNext(DownloadFileResponse downloadFileResponse) {
                                // A response code of 0 is treated as success: the returned file is
                                // copied to the target, the URL is freed, and a
                                // DownloadSuccessEvent with the start intent's title, message, URL
                                // and md5 is posted before the service stops.
                                if (downloadFileResponse.getCode() == 0) {
                                    try {
                                        FileUtils.copyFile(downloadFileResponse.getFile(), coverFile);
                                        downloadingUrls.remove(url);
                                        ReaderEventBus.getInstance().postDefault(new DownloadSuccessEvent(title, message, url, md5));
                                        stopSelf();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // Frees the URL so a later start can request it again.
                            @Override
                            public void onError(RestError error) {
                                super.onError(error);
                                downloadingUrls.remove(url);
                            }

                            @Override
                            public void onCompleted() {

                            }

                        });
            } catch (Exception ex) {

            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Builds the progress notification with a 0 of 100 bar, auto-cancel and a content intent for
     * the "down" action, posted under the id the handler later updates.
     */
    private void showDownloadNotification() {
        Intent intent = new Intent("down");
        PendingIntent contextIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
        notificationBuilder.setContentTitle("正在下载...");
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), android.R.drawable.stat_sys_download_done));
        notificationBuilder.setProgress(100, 0, false);
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setContentIntent(contextIntent);
        notificationManager.notify(0x0D68, notificationBuilder.build());
    }

    /**
     * Picks the archive by the primary ABI: arm64-v8a and armeabi-v7a get their own archives,
     * every other ABI gets the armeabi one; these are the URLs isTtsResDownloading checks.
     */
    public static void startTtsDownload(Context context) {
        Intent intent = new Intent(context, DownApkService.class);
        String abi = Build.CPU_ABI;
        if ("arm64-v8a".equalsIgnoreCase(abi)) {
            intent.putExtra("url", "https://static.app.example/res/speech_arm64-v8a-3.zip");
        } else {
            if ("armeabi-v7a".equalsIgnoreCase(abi)) {
                intent.putExtra("url", "https://files.app.example/speech_armeabi-v7a.zip");
            } else {
                intent.putExtra("url", "https://files.app.example/speech_armeabi.zip");
            }
        }
        intent.putExtra("isDownloadTTSRes", true);
        // The passed context only names the component; the service is started with the application
        // context.
        DeviceUtils.startServiceSafely(App.getInstance().getApplicationContext(), intent);
    }

    /**
     * The downloadWifiApk flag makes the handler launch the installer once message 2 arrives.
     */
    public static void startWifiApkDownload(Context context, String url) {
        Intent intent = new Intent(context, DownApkService.class);
        intent.putExtra("url", url);
        intent.putExtra("downloadWifiApk", true);
        DeviceUtils.startServiceSafely(App.getInstance().getApplicationContext(), intent);
    }

}
