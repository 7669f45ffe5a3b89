package com.dorrezo.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.dorrezo.reader.MainScreen.run;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import com.dorrezo.reader.utils.TokenUtils;
import com.dorrezo.reader.utils.UserSessionUtils;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * "Runs the app": starts the stand-in server, then the manifest's MAIN/LAUNCHER activity under
 * Robolectric; accepts the user agreement with its own button, follows the splash to the screen it
 * opens and prints that screen's view tree.  mvn -B test -Dtest=RunApp  (README: the start command)
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    @BeforeClass
    public static void startServer() throws Exception {
        // read once by utils/NetworkUtils; one stand-in server serves every test of this JVM
        TestServer.start();
    }

    @Test
    public void launch() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        assertNotNull("no MAIN/LAUNCHER activity in the manifest", launch);
        // a device has an Android id; the sandbox has none until it is given one
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "5e7a11c0de000001");
        System.out.println("Launching " + launch.getComponent().getClassName() + " in " + ctx.getClass().getName());
        Activity splash = start(launch);
        DialogFragment agreement = (DialogFragment) ((FragmentActivity) splash).getSupportFragmentManager()
                .findFragmentByTag("USER_TAG_user_agreement");
        if (agreement != null) {
            System.out.println("User agreement shown: accepting it");
            agreement.getDialog().findViewById(R.id.tv_agree).performClick();
        }
        Intent next = null;
        for (int i = 0; i < 1000 && next == null; i++) {
            // the clock stands still until the sign-in has answered (at most 5 s), as on a quick network
            if (UserSessionUtils.isLoggedIn() || i > 250) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            else shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            next = shadowOf(splash).getNextStartedActivity();
        }
        if (UserSessionUtils.isLoggedIn()) { // the user's cloud shelf gets two books, as from another device
            post("api/cloudAdd", "bookIds=1001,1002", TokenUtils.getAuthorization());
        }
        assertNotNull("the splash screen opened no other screen", next);
        System.out.println("Splash opened " + next.getComponent().getClassName());
        assertEquals("com.dorrezo.reader.ui.home.MainActivity", next.getComponent().getClassName());
        Activity main = start(next);
        run(3000);
        for (int tab : new int[] {R.id.tab_store, R.id.tab_category, R.id.tab_profile, R.id.tab_shelf}) {
            main.findViewById(tab).performClick(); // each tab loads its page when first shown
            run(500);
        }
        dump(main.getWindow().getDecorView(), "");
        for (String book : new String[] {"雾港来信", "星海拾光"}) // the user's cloud shelf, from the server
            assertTrue(book + " on the shelf", screen.indexOf("\"" + book + "\"") >= 0);
    }

    static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static void post(String path, String form, String authorization) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("dorrezo.server") + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.setRequestProperty("Authorization", authorization);
        try (OutputStream os = c.getOutputStream()) {
            os.write(form.getBytes(StandardCharsets.UTF_8));
        }
        System.out.println("POST " + path + " " + form + ": HTTP " + c.getResponseCode());
    }

    private static final StringBuilder screen = new StringBuilder();

    private static void dump(View v, String indent) {
        if (v.getVisibility() == View.GONE) return;
        String id = v.getId() == View.NO_ID ? "" : " id=" + safeName(v);
        String text = v instanceof TextView && ((TextView) v).getText().length() > 0 ? " text=\"" + ((TextView) v).getText() + "\"" : "";
        String url = v instanceof WebView ? " url=" + ((WebView) v).getUrl() : "";
        String line = indent + v.getClass().getSimpleName() + id + text + url;
        screen.append(line).append('\n');
        System.out.println(line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }

    private static String safeName(View v) {
        try { return v.getResources().getResourceEntryName(v.getId()); }
        catch (RuntimeException e) { return "0x" + Integer.toHexString(v.getId()); }
    }

    /** Plain main entry point: runs the launch above through JUnit (Robolectric needs its runner). */
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(RunApp.class).wasSuccessful() ? 0 : 1);
    }
}
