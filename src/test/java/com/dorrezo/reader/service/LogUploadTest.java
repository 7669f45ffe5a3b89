package com.dorrezo.reader.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dorrezo.reader.TestServer;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import app.answer.track.db.TrackLogDb;
import com.dorrezo.reader.R;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.ui.home.MainActivity;
import com.dorrezo.reader.ui.splash.SplashActivity;
import com.dorrezo.reader.utils.PrefsUtils;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 22: page views logged while the home screen is used land in the answer_log file; LogService uploads it to appConf's address and clears it.
 * The tracker's page views and clicks land in TrackLogDb; WkLogService uploads them and deletes them.
 */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {
    @BeforeClass public static void server() throws Exception {
        TestServer.start();
    }

    /** Lets real and looper time pass (at most 10 s) until the log directory's text, file by file, satisfies the check. */
    private static List<String> await(File dir, Predicate<List<String>> ok) throws Exception {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 500; i++, Thread.sleep(20)) {
            texts.clear();
            for (File f : dir.listFiles()) texts.add(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            if (ok.test(texts)) break;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return texts;
    }

    @Test public void loggedPageViewsAreUploadedToTheConfiguredAddressThenCleared() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e7a11c0de000022");
        File dir = app.getDir("answer_log", Context.MODE_PRIVATE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_store).performClick();
        // EventLogger writes its lines in 3 s batches
        List<String> logs = await(dir, l -> l.size() == 1 && l.get(0).contains("/store"));
        assertTrue(logs.toString(), logs.size() == 1 && logs.get(0).contains("/store"));
        // the address that appConf names (ShelfPresenter stores it)
        assertEquals(System.getProperty("dorrezo.server") + "api/uploadLog", PrefsUtils.getAppString("upload_app_log", ""));

        Intent started; // MainActivity.onCreate -> DeviceUtils.startWkLog starts LogService
        do started = shadowOf(app).getNextStartedService(); while (!LogService.class.getName().equals(started.getComponent().getClassName()));
        Robolectric.buildIntentService(LogService.class, started).create().handleIntent();
        // only a successful upload deletes the log, the copy and its gzip
        assertEquals(List.of(), await(dir, List::isEmpty));
    }

    @Test public void aLogWhoseUploadGetsAnErrorStatusIsKeptForTheNextRun() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a page-view log waiting in answer_log, and an upload address the stand-in does not serve (404)
        File dir = app.getDir("answer_log", Context.MODE_PRIVATE);
        Files.write(new File(dir, "1700000000.log").toPath(), "pv\t/store\n".getBytes(StandardCharsets.UTF_8));
        PrefsUtils.putAppString("upload_app_log", System.getProperty("dorrezo.server") + "api/uploadLogGone");

        new LogAlarmReceiver().onReceive(app, new Intent()); // the upload alarm (LogAlarmHelper)
        Intent started;
        do started = shadowOf(app).getNextStartedService(); while (!LogService.class.getName().equals(started.getComponent().getClassName()));
        Robolectric.buildIntentService(LogService.class, started).create().handleIntent();
        // the marked log is a .log again, so the next run sends it, and no gzip is left
        List<String> logs = await(dir, l -> l.size() == 1 && dir.list()[0].equals("1700000000.log"));
        assertEquals(List.of("1700000000.log"), List.of(dir.list()));
        assertEquals(List.of("pv\t/store\n"), logs);
    }

    /** Lets real and looper time pass (at most 10 s) until done. */
    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++, Thread.sleep(20)) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The contents of the tracker's rows that wait for WkLogService. */
    private static List<String> queued() {
        List<String> out = new ArrayList<>();
        for (TrackLogDb.LogRecord r : TrackLogDb.getLogs(RuntimeEnvironment.getApplication(), "0")) out.add(r.getContent());
        return out;
    }

    @Test public void trackedPageViewsAndClicksAreQueuedThenUploadedByWkLogService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e7a11c0de000122");
        // a first start: the agreement's own button, then the splash (which starts the tracker) opens the main screen
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        ((DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("USER_TAG_user_agreement"))
                .getDialog().findViewById(R.id.tv_agree).performClick();
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next[0]).setup(); // a page view
        main.get().findViewById(R.id.tab_profile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.get().findViewById(R.id.ll_writer).performClick(); // a click
        until(() -> !PrefsUtils.getAppString("wk_upload_app_log", "").isEmpty()); // appConf names the address

        main.pause().stop();
        ((App) app).onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN); // the system: the app's screens are hidden
        String rows = queued().toString();
        assertTrue(rows, rows.contains("\"report_type\":\"pv\"") && rows.contains("\"itemcode\":\"zlr50101\""));

        Intent started;
        do started = shadowOf(app).getNextStartedService(); while (!WkLogService.class.getName().equals(started.getComponent().getClassName()));
        Robolectric.buildIntentService(WkLogService.class, started).create().handleIntent();
        // only a successful upload to the stand-in deletes the rows
        until(() -> queued().isEmpty());
        assertEquals(List.of(), queued());
    }
}
