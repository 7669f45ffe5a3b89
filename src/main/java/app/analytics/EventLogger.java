/*
 * Turns app and user events into pipe-separated text lines and appends them to per-minute files in
 * a log directory. Every public log method fixes some fields and calls logEntry. logEntry runs
 * refreshSession, which starts a new session after 20 idle minutes and announces it with a session
 * line carrying device JSON. It then builds the line through LogRecord and pushes it, keyed by the
 * device id, into a serialized subject. That subject is buffered into three-second batches, and
 * appendToFile writes each item using the key as the directory and getLogFile to pick the file.
 * Session id, event counter and event times are shared instance state that shouldUpload also
 * reads.
 */
package app.analytics;

import app.analytics.sdk.AppInfo;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import rx.Subscriber;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;

public class EventLogger
{
    /**
     * Created eagerly during class initialization; getInstance rebuilds it only after destroy has
     * cleared it.
     */
    private static EventLogger instance = new EventLogger();
    /**
     * Maps activity class names and other screen keys to the page path written into view and click
     * lines; the static block below fills it.
     */
    public static HashMap<String, String> pageRoutes = new HashMap<>();
    /**
     * Per-session sequence number written into each line. It is reset to 0 on a new session and
     * raised once per logged event, plus once more for a session line.
     */
    private int eventCount = 0;
    private String sessionId;
    /**
     * lastEventTime is the time of the latest logged event and previousEventTime the one before
     * it; 0 means no such event yet.
     */
    private long lastEventTime = 0;
    private long previousEventTime = 0;
    /**
     * Receives each three-second batch. A batch can be empty when nothing was logged in that
     * window, hence the emptiness check. Completion and errors are ignored.
     */
    Subscriber<List<LogItem>> subscriber = new Subscriber<List<LogItem>>()
    {
        @Override
        public void onCompleted()
        {

        }

        @Override
        public void onError(Throwable throwable)
        {

        }

        @Override
        public void onNext(List<LogItem> logItems)
        {
            if (logItems != null && !logItems.isEmpty())
            {
                for (int i = 0; i < logItems.size(); i++)
                {
                    // The key is the directory path taken from DeviceInfo.getDeviceId.
                    appendToFile(logItems.get(i).key, logItems.get(i).line);
                }

            }
        }
    };

    final PublishSubject<LogItem> eventSubject = PublishSubject.create();
    /**
     * Wrapping makes concurrent onNext calls from different threads reach the subject one at a
     * time, as the Rx contract requires of onNext.
     */
    final SerializedSubject<LogItem, LogItem> serializedSubject = new SerializedSubject<>(eventSubject);

    /**
     * The time-based buffer emits its lists on an Rx scheduler thread, so appendToFile runs away
     * from the thread that logged the event.
     */
    private EventLogger()
    {
        // log lines are collected and written to file in batches every 3 seconds
        eventSubject.buffer(3000, TimeUnit.MILLISECONDS)
            .subscribe(subscriber);
    }

    static
    {
        // Runs after pageRoutes is created above, because static initializers run in source order.
        loadRoutes();
    }

    /**
     * One pending line together with the directory it belongs to.
     */
    public static class LogItem
    {
        public String key;
        public String line;

        public LogItem(String key, String line)
        {
            this.key = key;
            this.line = line;
        }
    }

    private void resetSession()
    {
        // The id is 16 lowercase hex characters. The counter restarts here, so after
        // refreshSession's own increment the session line gets count 1.
        sessionId = CommonUtils.md5(UUID.randomUUID().toString()).substring(0, 16);
        eventCount = 0;
    }

    /**
     * sessionId and eventCount are read at call time, so each line carries the session state
     * current when it is built. The timestamp from LogRecord.toString is also taken now, not when
     * the batch is written.
     */
    private String buildLogLine(String type, String category, String action, String source, String page,
                                String target, String sequence, String label, String extra1,
                                String extra2, String extra3, String extra4, String extra5, String extra6,
                                String extra7, String extra8, String extra9)
    {
        LogRecord.LogRecordBuilder builder = new LogRecord.LogRecordBuilder();
        builder.setType(type);
        builder.setCategory(category);
        builder.setAction(action);
        builder.setSource(source);
        builder.setPage(page);
        builder.setTarget(target);
        builder.setSessionId(sessionId);
        builder.setCount(String.valueOf(eventCount));
        builder.setSequence(sequence);
        builder.setLabel(label);
        builder.setExtra1(extra1);
        builder.setExtra2(extra2);
        builder.setExtra3(extra3);
        builder.setExtra4(extra4);
        builder.setExtra5(extra5);
        builder.setExtra6(extra6);
        builder.setExtra7(extra7);
        builder.setExtra8(extra8);
        builder.setExtra9(extra9);
        LogRecord record = builder.build();
        return record.toString();
    }

    /**
     * Builds the session marker line: fixed info/app/session fields, the caller's sequence, label
     * and extras, and the device JSON in the last field, where other lines put the event.
     */
    private void resetAndLogSession(String deviceId, String json, String sequence, String label, String extra1,
                                    String extra2, String extra3, String extra4, String extra5, String extra6,
                                    String extra7, String extra8)
    {
        String line = buildLogLine("info", "app", "session", "", "",
            "", sequence, label, extra1,
            extra2, extra3, extra4, extra5, extra6, extra7, extra8, json);
        serializedSubject.onNext(new LogItem(deviceId, line));
    }

    private void incrementEventCount()
    {
        eventCount++;
    }

    private void updateLastEventTime()
    {
        // The old value must be shifted before lastEventTime is overwritten, so previousEventTime
        // keeps the prior event's time for shouldUpload.
        previousEventTime = lastEventTime;
        lastEventTime = System.currentTimeMillis();
    }

    /**
     * Lines with a null or empty directory are dropped. The method is synchronized, so concurrent
     * calls append whole lines one after another.
     */
    private synchronized void appendToFile(String logPath, String line)
    {
        if (TextUtils.isEmpty(logPath))
        {
            return;
        }
        File f = getLogFile(logPath);
        // If getLogFile could not create the file, the line is dropped.
        if (f.exists())
        {
            try
            {
                FileWriter fw = new FileWriter(f, true);
                BufferedWriter bw = new BufferedWriter(fw);
                bw.write(line);
                bw.flush();
                bw.close();
                fw.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }


    private void logEntry(String type, String category, String action, String source, String page,
                          String target, String sequence, String label, String extra1,
                          String extra2, String extra3, String extra4, String extra5, String extra6,
                          String extra7, String extra8, String extra9, DeviceInfo deviceInfo)
    {
        // a new session starts with a session line carrying the device info
        if (refreshSession())
        {
            // Trace for a fresh session: resetSession sets the count to 0, and refreshSession
            // raises it to 1 for the session line. The increment below makes the event line's
            // count 2, and later events get 3, 4 and so on.
            resetAndLogSession(deviceInfo.getDeviceId(), deviceInfo.toString(), sequence, label, extra1,
                extra2, extra3, extra4, extra5, extra6, extra7, extra8);
            incrementEventCount();
        }
        // Both lines are pushed from the same thread through the same subject, so the session line
        // precedes its event line in the batch.
        String line = buildLogLine(type, category, action, source, page,
            target, sequence, label, extra1, extra2, extra3, extra4, extra5, extra6, extra7, extra8, extra9);
        serializedSubject.onNext(new LogItem(deviceInfo.getDeviceId(), line));
    }

    /**
     * Files are named by logFileTime in seconds, so lines within 60 s of a file's start share that
     * file. With logFileTime 125000, a call at 150000 keeps "125.log". A call at 190000 exceeds
     * 60000 ms, resets the window and moves to "190.log".
     */
    public File getLogFile(String logPath)
    {
        String name;
        File f = null;
        if (System.currentTimeMillis() - logFileTime > 60000)
        {
            logFileTime = System.currentTimeMillis();
        }
        name = logFileTime / 1000 + ".log";
        f = new File(logPath, name);
        // A file missing at the computed name (first use, or removed since) restarts the window at
        // the current time and is created in logPath. A creation failure is only printed.
        if (!f.exists())
        {
            logFileTime = System.currentTimeMillis();
            name = logFileTime / 1000 + ".log";
            f = new File(logPath, name);
            try
            {
                f.createNewFile();

            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return f;
    }

    /**
     * True when the log directory holds more than MAX_SIZE bytes, or when more than TIME_INTERVAL
     * ms have passed since the event before the latest one. && binds tighter than ||, so the
     * nonzero check applies only to the time rule. For example, 250000 bytes alone returns true.
     */
    public boolean shouldUpload(String logPath)
    {
        if (TextUtils.isEmpty(logPath))
        {
            return false;
        }

        if (CommonUtils.directorySize(new File(logPath)) > MAX_SIZE ||
            System.currentTimeMillis() - previousEventTime > TIME_INTERVAL &&
                previousEventTime != 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Calling this also changes state: every call records an event time and raises the counter,
     * whether or not a new session begins. It returns true only when a new session was started.
     */
    public boolean refreshSession()
    {
        boolean reset = false;
        // The first call always resets, since sessionId is still null.
        if (TextUtils.isEmpty(sessionId) || System.currentTimeMillis() - lastEventTime > SESSION_INTERVAL)
        {
            resetSession();
            reset = true;
        }
        updateLastEventTime();
        incrementEventCount();

        return reset;
    }

    /**
     * os goes to extra1, AppInfo value2 to value8 go to extra2 to extra8, and extra9 is empty
     * here. The other wrappers use the same mapping with their event in extra9.
     */
    public void logLaunch(DeviceInfo deviceInfo, String sequence, String label, String os, AppInfo ext)
    {
        logEntry("info", "app", "launch", "", "",
            "", sequence, label, os, ext.value2, ext.value3, ext.value4, ext.value5, ext.value6, ext.value7,
            ext.value8, "", deviceInfo);
    }

    /**
     * Keys are activity class names, string constants or paths, and several keys can map to the
     * same path, as both reader activities do.
     */
    private static void loadRoutes()
    {
        pageRoutes.put("com.dorrezo.reader.ui.about.AboutActivity", "/about");//关于
        pageRoutes.put("com.dorrezo.reader.ui.account.UserInfoActivity", "/user_info");//个人资料
        pageRoutes.put("com.dorrezo.reader.ui.autobuy.AutoBuyListActivity", "/autobuy");//自动购买
        pageRoutes.put("com.dorrezo.reader.ui.catalog.WebStoreCatalogActivity", "/store_toc");//目录
        pageRoutes.put("com.dorrezo.reader.ui.catalog.CatalogAndMarkActivity", "/reader_toc");//阅读目录
        pageRoutes.put("com.dorrezo.reader.ui.feedback.ActivityMyFeedbackActivity", "/feedback");//[反馈]历史
        pageRoutes.put("com.dorrezo.reader.ui.feedback.FeedbackNormalInfoActivity", "/normal_feedback");//反馈
        pageRoutes.put("com.dorrezo.reader.ui.gender.ChooseGenderActivity", "/gender");//选择性别
        pageRoutes.put("com.dorrezo.reader.ui.history.HistoryReadActivity", "/history");//阅读记录
        pageRoutes.put("com.dorrezo.reader.ui.home.SearchActivity", "/search");//搜索
        pageRoutes.put("com.dorrezo.reader.ui.local.LocalFilesActivity", "/local_file");//本地书籍
        pageRoutes.put("com.dorrezo.reader.ui.local.BookImportActivity", "/import_file");
        pageRoutes.put("com.dorrezo.reader.ui.login.v2.WifiLoginActivity", "/login_wifi");
        pageRoutes.put("com.dorrezo.reader.ui.msg.MessageCenterActivity", "/message_center");//消息中心
        pageRoutes.put("com.dorrezo.reader.ui.nickname.ChangeNicknameActivity", "/modify_nickname");//修改昵称
        pageRoutes.put("com.dorrezo.reader.ui.read.ReadPageActivity", "/reader");//阅读页
        pageRoutes.put("com.dorrezo.reader.ui.readV2.ReadActivity", "/reader");//阅读页V2版本
        pageRoutes.put("com.dorrezo.reader.ui.bookDetail.BookDetailActivity", "/book_detail");//书籍详情
        pageRoutes.put("com.dorrezo.reader.ui.read.ReadPageSettingActivity", "/reader_settings");//阅读设置
        pageRoutes.put("com.dorrezo.reader.ui.setting.SettingActivity", "/settings");//设置

        pageRoutes.put("com.dorrezo.reader.ui.splash.SplashActivity", "/splash");//启动
        pageRoutes.put("com.dorrezo.reader.ui.font.FontListActivity", "/font_list");//字体
        pageRoutes.put("com.dorrezo.reader.audio.ui.AudioBookChapterActivity", "/audio_detail");//有声书详情页
        pageRoutes.put("com.dorrezo.reader.audio.ui.AudioBookFullScreenPlayerActivity", "/audio_player");//有声书播放页
        pageRoutes.put("com.dorrezo.reader.ui.audio.DownloadListActivity", "/audio_my_downloader");//有声书下载列表
        pageRoutes.put("com.dorrezo.reader.ui.audio.DownloadBookActivity", "/audio_book_downloaded");//已下载有声书

        /*
         * 充值
         */
        pageRoutes.put("com.dorrezo.reader.ui.webstore.RechargeWebPageActivity", "/recharge");
        /*
         * 一级页面
         */
        pageRoutes.put("PAGE_CLASSIFICATIONS", "/classifications");
        pageRoutes.put("PAGE_SHELF", "/shelf");
        pageRoutes.put("PAGE_STORE", "/store");
        pageRoutes.put("PAGE_DISCOVERY", "/discovery");
        pageRoutes.put("PAGE_MINE", "/mine");

        /*
         * 注册登录
         */
        pageRoutes.put("PAGE_LOGIN_MOBILE", "/login_mobile");//手机登录界面
        pageRoutes.put("PAGE_LOGIN_DORREZO", "/login_dorrezo");//账号登录界面
        pageRoutes.put("PAGE_REG_GET_SMS", "/reg_get_sms");//注册获取短信验证码界面
        pageRoutes.put("PAGE_REG_SUBMIT", "/reg_submit");//注册提交界面
        pageRoutes.put("PushReceiver", "/push");//接收推送
        pageRoutes.put("SHARE", "/share");//分享
        pageRoutes.put("/mine", "/mine");//我的

        /*
         * 作者创建图书
         */
        pageRoutes.put("/writer/createbook", "/writer/createbook");
        pageRoutes.put("com.dorrezo.writer.ui.list.WriteBookListActivity", "/writer/main");
        pageRoutes.put("/store/web", "/store/web");
    }


    /**
     * Creates a new logger only after destroy cleared the instance; the new logger has a fresh
     * session, counter and subscription.
     */
    public static EventLogger getInstance()
    {
        if (instance == null)
        {
            instance = new EventLogger();
        }

        return instance;
    }

    /**
     * Start in ms of the current log file's one-minute window; 0 until getLogFile first runs.
     */
    long logFileTime = 0;

    /**
     * lvl becomes the type field and event goes into extra9.
     */
    public void logUserAction(DeviceInfo deviceInfo, String lvl, String page, String action, String target,
                              String event, String source, String sequence, String label,
                              String os, AppInfo ext)
    {
        logEntry(lvl, "user", action, source, page,
            target, sequence, label, os, ext.value2, ext.value3, ext.value4,
            ext.value5, ext.value6, ext.value7, ext.value8, event, deviceInfo);
    }


    /**
     * Same fields as logUserAction, with the type fixed to info.
     */
    public void logUserEvent(
        String action,
        String source,
        String page,
        String target,
        String sequence,
        String label,
        String os,
        String event,
        AppInfo ext,
        DeviceInfo deviceInfo)
    {
        logEntry("info", "user", action, source, page,
            target, sequence, label, os, ext.value2, ext.value3, ext.value4,
            ext.value5, ext.value6, ext.value7, ext.value8, event, deviceInfo);
    }

    /**
     * Terminate, suspend and resume lines differ only in their action field.
     */
    public void logTerminate(DeviceInfo deviceInfo, String sequence, String label, String os, AppInfo ext, String event)
    {
        logEntry("info", "app", "terminate", "", "",
            "", sequence, label, os, ext.value2, ext.value3, ext.value4, ext.value5, ext.value6, ext.value7,
            ext.value8, event, deviceInfo);
    }

    public void logSuspend(DeviceInfo deviceInfo, String sequence, String label, String os, AppInfo ext, String event)
    {
        logEntry("info", "app", "suspend", "", "",
            "", sequence, label, os, ext.value2, ext.value3, ext.value4, ext.value5, ext.value6, ext.value7,
            ext.value8, event, deviceInfo);
    }

    public void logResume(DeviceInfo deviceInfo, String sequence, String label, String os, AppInfo ext, String event)
    {
        logEntry("info", "app", "resume", "", "",
            "", sequence, label, os, ext.value2, ext.value3, ext.value4, ext.value5, ext.value6, ext.value7,
            ext.value8, event, deviceInfo);
    }

    /**
     * Web errors carry source web and page /jserror, while logError below uses native and /json.
     */
    public void logWebError(DeviceInfo deviceInfo, String event, String sequence, String label, String os, AppInfo ext)
    {
        logEntry("error", "app", "occur", "web", "/jserror",
            "", sequence, label, os, ext.value2, ext.value3, ext.value4, ext.value5, ext.value6, ext.value7,
            ext.value8, event, deviceInfo);
    }

    public void logError(DeviceInfo deviceInfo, String event, String sequence, String label, String os, AppInfo ext)
    {
        logEntry("error", "app", "occur", "native", "/json",
            "", sequence, label, os, ext.value2, ext.value3, ext.value4, ext.value5, ext.value6, ext.value7,
            ext.value8, event, deviceInfo);
    }


    /**
     * value1 is written into extra9, the last field.
     */
    public void logExpose(
        String source,
        String page,
        String target,
        String sequence,
        String label,
        String os,
        String value1,
        AppInfo ext,
        DeviceInfo deviceInfo)
    {
        logEntry("info", "user", "expose", source, page, target,
            sequence, label, os, ext.value2, ext.value3, ext.value4, ext.value5,
            ext.value6, ext.value7, ext.value8, value1, deviceInfo);
    }

    /**
     * Only mapped pages are logged, with the mapped path as the page. For an unknown page nothing
     * is written and false is returned. The route table is reloaded first if it has been emptied.
     */
    public boolean logPageView(DeviceInfo deviceInfo, String page, String extra9, String source, String sequence,
                               String label, String os, AppInfo ext)
    {
        if (pageRoutes == null || pageRoutes.isEmpty())
        {
            loadRoutes();
        }
        boolean route = false;
        if (pageRoutes.containsKey(page))
        {
            route = true;
            logEntry("info", "user", "view", source, pageRoutes.get(page),
                "", sequence, label, os, ext.value2, ext.value3, ext.value4,
                ext.value5, ext.value6, ext.value7, ext.value8, extra9, deviceInfo);
        }
        return route;
    }

    /**
     * Type, category and action all come from the caller here; only the os and AppInfo mapping is
     * fixed.
     */
    public void logCustomEvent(DeviceInfo deviceInfo, String lvl, String category, String action, String source, String page,
                               String target, String sequence, String label, String os, AppInfo ext, String event)
    {
        logEntry(lvl, category, action, source, page,
            target, sequence, label, os, ext.value2, ext.value3, ext.value4,
            ext.value5, ext.value6, ext.value7, ext.value8, event, deviceInfo);
    }


    /**
     * Unlike logPageView, an unmapped page is still logged: pageRoutes.get returns null and
     * LogRecord prints "-".
     */
    public void logClick(
        String source,
        String page,
        String target,
        String sequence,
        String label,
        String os,
        String value1,
        AppInfo ext,
        DeviceInfo deviceInfo)
    {
        logEntry("info", "user", "click", source,
            pageRoutes.get(page), target, sequence, label,
            os, ext.value2, ext.value3, ext.value4, ext.value5, ext.value6,
            ext.value7, ext.value8, value1, deviceInfo);
    }

    /**
     * After this, batches are no longer written by this instance, and the next getInstance call
     * creates a new logger.
     */
    public void destroy()
    {
        if (subscriber != null)
        {
            subscriber.unsubscribe();
        }
        instance = null;
    }

    /**
     * MAX_SIZE (bytes) and TIME_INTERVAL (ms) are the upload thresholds read by shouldUpload;
     * SESSION_INTERVAL is the idle gap after which refreshSession starts a new session.
     */
    private static final long MAX_SIZE = 200 * 1024;//200k
    private static final long SESSION_INTERVAL = 20 * 60 * 1000;//20 minutes

    private static final long TIME_INTERVAL = 120 * 1000;//120 seconds
}
