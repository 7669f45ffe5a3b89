package com.dorrezo.reader;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.dorrezo.reader.ui.home.MainActivity;
import com.dorrezo.reader.utils.TokenUtils;
import com.dorrezo.reader.utils.UserSessionUtils;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The main screen as a device user reaches it (signed in with the device's account), and taps on what it shows. */
public final class MainScreen {
    private MainScreen() {
    }

    /** Opens the main screen; cloudBooks (ids, or null) go on the user's cloud shelf before the shelf first syncs. */
    public static MainActivity open(String androidId, String cloudBooks) throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the looper clock stands still until the device sign-in has answered
        for (int i = 0; i < 500 && !UserSessionUtils.isLoggedIn(); i++, Thread.sleep(20)) shadowOf(Looper.getMainLooper()).idle();
        if (cloudBooks != null) { // as from another device
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("dorrezo.server") + "api/cloudAdd").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Authorization", TokenUtils.getAuthorization());
            try (OutputStream os = c.getOutputStream()) {
                os.write(("bookIds=" + cloudBooks).getBytes(StandardCharsets.UTF_8));
            }
            c.getResponseCode();
        }
        run(3000);
        return main;
    }

    /** Lets ms pass on the main looper's clock and in real time, for the network threads. */
    public static void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** Runs as run does until done holds, for at most 20 s: on a busy machine the network threads answer late. */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int t = 0; t < 20000 && !done.getAsBoolean(); t += 100) run(100);
    }

    /** The shown text view with exactly this text, or null. */
    public static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the shown text (the clickable view around it). */
    public static void tap(View root, String text) throws InterruptedException {
        View v = find(root, text);
        assertNotNull(text + " not shown", v);
        while (!v.isClickable()) v = (View) v.getParent();
        tap(v);
    }

    /**
     * Taps the view, past the app's 500 ms double-tap guard (ClickThrottle), and lets the screen answer; the next
     * started activity is then the one the tap started.
     */
    public static void tap(View v) throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Thread.sleep(510);
        v.performClick();
        run(300);
    }
}
