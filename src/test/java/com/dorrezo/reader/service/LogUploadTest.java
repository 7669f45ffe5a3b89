package com.dorrezo.reader.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dorrezo.reader.TestServer;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import com.dorrezo.reader.R;
import com.dorrezo.reader.ui.home.MainActivity;
import com.dorrezo.reader.utils.PrefsUtils;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 22: page views logged while the home screen is used land in the answer_log file; LogService uploads it to appConf's address and clears it. */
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
}
