/*
 * Drives the SMS login from start to finish. LoginRouter starts MobileLoginActivity from a bare
 * host; the test then fills in the phone number, ticks the agreement, requests a code, reads that
 * code back from the server for the same number and taps login. The outcome is checked in the
 * activity's result, the session user, the stored token and the user table.
 */
package com.dorrezo.reader.ui.login.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dorrezo.reader.TestServer;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import com.dorrezo.reader.R;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.db.UserTable;
import com.dorrezo.reader.utils.TokenUtils;
import com.dorrezo.reader.utils.UserSessionUtils;
import java.util.function.BooleanSupplier;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubserver.StubServer;

/** Job 13: phone number, SMS code from the stand-in server, login: the user is signed in and the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class MobileLoginSmsTest {
    /**
     * Kept in a field so the test can ask it for the code it issued to the number.
     */
    static StubServer server;

    @BeforeClass public static void startServer() throws Exception {
        server = TestServer.start();
    }

    @AfterClass public static void stopServer() {
        server.stop();
    }

    /**
     * Polls up to 1000 times, sleeping 5 ms and idling the main looper each round so callbacks
     * posted there can run. It returns quietly on timeout and leaves the failure to the assertion
     * that follows.
     */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test public void smsCodeLoginSignsInAndFinishes() throws Exception {
        // a device has an ANDROID_ID (Robolectric's has none), the login sends it
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The router picks the login screen; here it has to be MobileLoginActivity, which is built
        // next from the same intent.
        LoginRouter.getInstance().startLogin(host);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(MobileLoginActivity.class.getName(), started.getComponent().getClassName());
        MobileLoginActivity a = Robolectric.buildActivity(MobileLoginActivity.class, started).setup().get();

        String mobile = "13900139002";
        ((EditText) a.findViewById(R.id.et_mobile_login_activity_mobile)).setText(mobile);
        a.protocol_agree_cb.performClick();
        a.findViewById(R.id.btn_mobile_login_activity_send_sms_code).performClick();
        // The code request is answered off the main thread, so smsCodeSent only changes once the
        // looper has been idled.
        until(() -> a.smsCodeSent);
        assertTrue(a.smsCodeSent);

        ((EditText) a.findViewById(R.id.et_mobile_login_activity_sms_code)).setText(server.smsCode(mobile));
        Thread.sleep(510); // the app's click throttle counts wall-clock time between taps
        a.findViewById(R.id.btn_mobile_login_activity_login_sms).performClick();
        until(a::isFinishing);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        User user = UserSessionUtils.getCurrentUser();
        assertNotNull(user);
        assertEquals(mobile, user.getMobileNum());
        // The stored token is the user's own token with a Bearer prefix.
        assertEquals("Bearer " + user.getToken(), TokenUtils.getToken());
        // Exactly one logged-in row, so the login did not duplicate the user.
        assertEquals(1, UserTable.getLoggedInUsers().size());
    }
}
