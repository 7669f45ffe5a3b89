/*
 * Steps through the teen-mode screens by building each started activity from the intent the
 * previous screen started. next reads that intent from the application's shadow and checks its
 * target, open builds the activity, and enter types a password and reads back the error text. The
 * first test switches teen mode on through the agreement, set and confirm screens, then off
 * through the password check, reading the mode from AdUtils at each step. The second test moves
 * the default time zone so the local hour is 23, which makes the zone screen show its dialog, and
 * restores the zone afterwards.
 */
package com.dorrezo.reader.ui.teenager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dorrezo.reader.TestServer;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import com.dorrezo.reader.R;
import com.dorrezo.reader.ui.home.MainActivity;
import com.dorrezo.reader.utils.AdUtils;
import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.TimeZone;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 16: teen mode is switched on with a new password and off only with that password (SettingActivity's entry). */
@RunWith(RobolectricTestRunner.class)
public class TeenModeTest {
    /**
     * Activity starts recorded by the shadow of this application are what next reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A bare Activity used only as the context that launches TeenagerModeActivity.
     */
    private final Activity settings = Robolectric.buildActivity(Activity.class).setup().get(); // SettingActivity's place

    /**
     * Returns the next recorded start after checking its class; if nothing was started, the call
     * on a null intent throws.
     */
    private Intent next(Class<?> expected) {
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * Runs the activity through create, start and resume with the given intent.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent i) {
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** Types the digits into the screen's password field and taps its confirm button; returns the error shown. */
    private static String enter(Activity screen, String digits) {
        ((EditText) screen.findViewById(R.id.et_password)).setText(digits);
        screen.findViewById(R.id.teen_password_confirm).performClick();
        // An empty string means the screen showed no error.
        return ((TextView) screen.findViewById(R.id.teen_password_error)).getText().toString();
    }

    @BeforeClass public static void server() throws Exception { // anything that loads NetworkUtils reads it once
        TestServer.start();
    }

    @Test
    public void aPasswordSetTwiceTurnsTeenModeOnAndOnlyThatPasswordTurnsItOff() {
        // The flag passed is the opposite of isTeenagerModeEnabled, which is true while the mode
        // is off, so this start opens the switch-on flow.
        TeenagerModeActivity.start(settings, !AdUtils.getInstance().isTeenagerModeEnabled());
        TeenagerModeActivity agreement = open(TeenagerModeActivity.class, next(TeenagerModeActivity.class));
        TextView openButton = agreement.findViewById(R.id.openButton);
        assertFalse(openButton.isEnabled()); // not agreed yet
        agreement.findViewById(R.id.agreeTextView).performClick();
        openButton.performClick();

        TeenagerPasswordActivity set = open(TeenagerPasswordActivity.class, next(TeenagerPasswordActivity.class));
        // Three digits are rejected with the four-digit prompt, and no confirm screen is started.
        assertEquals("请输入4位密码", enter(set, "123"));
        assertNull(shadowOf(app).getNextStartedActivity());
        // A valid first entry opens a second password screen for confirmation.
        enter(set, "2468");
        TeenagerPasswordActivity confirm = open(TeenagerPasswordActivity.class, next(TeenagerPasswordActivity.class));
        // A mismatched confirmation shows an error and leaves teen mode off.
        assertEquals("两次密码输入不一致", enter(confirm, "2469"));
        assertFalse(AdUtils.getInstance().isTeenagerMode());
        // The matching entry switches the mode on, starts TeenagerZoneActivity and finishes the
        // confirm screen.
        enter(confirm, "2468");
        assertTrue(AdUtils.getInstance().isTeenagerMode());
        next(TeenagerZoneActivity.class);
        assertTrue(confirm.isFinishing());

        // SettingActivity again: teen mode is on, so the exit flow goes straight to the password check
        TeenagerModeActivity.start(settings, !AdUtils.getInstance().isTeenagerModeEnabled());
        // With the mode on, the agreement screen finishes at once and forwards to the password
        // screen.
        assertTrue(open(TeenagerModeActivity.class, next(TeenagerModeActivity.class)).isFinishing());
        TeenagerPasswordActivity exit = open(TeenagerPasswordActivity.class, next(TeenagerPasswordActivity.class));
        // A wrong password shows an error, clears the field, keeps the mode on and starts nothing.
        assertEquals("密码错误", enter(exit, "1357"));
        assertEquals("", ((EditText) exit.findViewById(R.id.et_password)).getText().toString());
        assertTrue(AdUtils.getInstance().isTeenagerMode());
        assertNull(shadowOf(app).getNextStartedActivity());
        // The password set earlier switches the mode off and returns to MainActivity.
        enter(exit, "2468");
        assertFalse(AdUtils.getInstance().isTeenagerMode());
        next(MainActivity.class);
    }

    @Test
    public void atNightThePausedAndResumedZoneKeepsOneDialogWhoseEnterButtonWorks() {
        TimeZone zone = TimeZone.getDefault();
        try { // the screen reads the hour of the default time zone's calendar
            int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
            // Picks an offset that makes the local hour 23. For UTC hour 5, (23 - 5 + 36) % 24 = 6
            // and 6 - 12 = -6, so local time is 5 - 6 = -1, which is 23. Adding 36 keeps the
            // remainder non-negative, and subtracting 12 keeps the offset between -12 and +11.
            TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(((23 - utc + 36) % 24) - 12)));
            TeenagerZoneActivity.start(settings);
            ActivityController<TeenagerZoneActivity> screen = Robolectric.buildActivity(TeenagerZoneActivity.class, next(TeenagerZoneActivity.class)).setup();
            // Pausing and resuming must not stack a second night dialog on the first.
            screen.pause().resume(); // e.g. the notification shade pulled down and back
            assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
            // The dialog's enter button opens TeenagerModeActivity and the dialog is no longer
            // showing.
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_teen_enter_mode).performClick();
            next(TeenagerModeActivity.class);
            assertEquals(0, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
        } finally {
            // Restored in finally so the changed zone cannot leak into other tests even when an
            // assertion fails.
            TimeZone.setDefault(zone);
        }
    }
}
