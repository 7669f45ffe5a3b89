/*
 * Signs in a device account through ProfileUserController, then drives the feedback screen. An
 * empty submit shows a toast and adds nothing. Each typed submit adds rows, clears the input and
 * starts UploadRunTimeLogFileService. A second screen then reloads the list, which shows the
 * entries trimmed and each followed by the same reply. Tapping the second FAQ entry opens
 * FeedbackNormalInfoActivity with the matching text from faq_list_info.
 */
package com.dorrezo.reader.ui.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dorrezo.reader.TestServer;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.dorrezo.reader.R;
import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.service.UploadRunTimeLogFileService;
import com.dorrezo.reader.ui.profile.ProfileUserController;
import com.dorrezo.reader.utils.UserSessionUtils;
import java.util.function.BooleanSupplier;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import stubserver.StubServer;

/** Job 17: typed feedback reaches the server and the feedback screen lists it back; a FAQ entry opens its answer. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    static StubServer server;

    @BeforeClass public static void startServer() throws Exception {
        server = TestServer.start();
    }

    @AfterClass public static void stopServer() {
        server.stop();
    }

    /**
     * Polls up to 1000 times, idling the main looper and sleeping 10 ms each pass, so a condition
     * gets roughly 10 s before the test fails with "timed out".
     */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 1000);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static String rows(ActivityMyFeedbackActivity a) {
        LinearLayout list = a.findViewById(R.id.ll_reply_container);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children alternate between question and reply rows. Even indexes read tv_question
            // and odd ones read tv_sprite_answer, so four children give question, reply, question,
            // reply.
            s.append(((TextView) list.getChildAt(i).findViewById(i % 2 == 0 ? R.id.tv_question : R.id.tv_sprite_answer)).getText()).append('\n');
        }
        return s.toString();
    }

    /** A stored feedback starts the runtime-log upload. */
    private static boolean logUploadStarted() {
        // getNextStartedService removes each intent it returns, so the queue is drained as it is
        // searched. A later call sees only services started after this one.
        for (Intent s; (s = shadowOf(App.getInstance()).getNextStartedService()) != null; ) {
            if (UploadRunTimeLogFileService.class.getName().equals(s.getComponent().getClassName())) return true;
        }
        return false;
    }

    @Test public void submittedFeedbackIsStoredByTheServerAndListedAgain() throws Exception {
        UserSessionUtils.logout();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "feedback0test"); // Robolectric has none
        new ProfileUserController(null, ApiServiceManager.getInstance()).loginWithSelectedPlatform(); // device account
        until(UserSessionUtils::isLoggedIn);

        ActivityMyFeedbackActivity a = Robolectric.buildActivity(ActivityMyFeedbackActivity.class,
                new Intent(App.getInstance(), ActivityMyFeedbackActivity.class).putExtra("myFeedback", true)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.btn_submit_question).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入要反馈的内容", ShadowToast.getTextOfLatestToast());
        // An empty input is rejected before any row is added.
        assertEquals("", rows(a));

        ((EditText) a.findViewById(R.id.et_input_question)).setText("  第三章加载不出来  ");
        a.findViewById(R.id.btn_submit_question).performClick();
        // Locally the text is listed as typed, spaces included; the reopened list below shows it
        // without them.
        assertTrue(rows(a), rows(a).startsWith("  第三章加载不出来  \n"));
        assertEquals("", ((EditText) a.findViewById(R.id.et_input_question)).getText().toString());
        until(FeedbackTest::logUploadStarted);

        ((EditText) a.findViewById(R.id.et_input_question)).setText("字太小");
        a.findViewById(R.id.btn_submit_question).performClick(); // a newer entry goes below
        assertTrue(rows(a), rows(a).matches("(?s)  第三章加载不出来  \n.*\n字太小\n.*"));
        // The first wait drained the earlier start, so this one needs a new start from the second
        // submit.
        until(FeedbackTest::logUploadStarted);

        // Opened again, the screen shows what the server's feedbackList holds for this user, in the same order.
        ActivityMyFeedbackActivity again = Robolectric.buildActivity(ActivityMyFeedbackActivity.class).setup().get();
        until(() -> !rows(again).isEmpty());
        // Both entries come back in submit order, each followed by the same reply text.
        assertEquals("第三章加载不出来\n您好，该问题正在处理中，请耐心等待回复。\n字太小\n您好，该问题正在处理中，请耐心等待回复。\n", rows(again));

        ListView faq = again.findViewById(R.id.lv_question);
        faq.performItemClick(faq.getAdapter().getView(1, null, faq), 1, 1);
        Intent open = shadowOf(again).getNextStartedActivity();
        FeedbackNormalInfoActivity answer = Robolectric.buildActivity(FeedbackNormalInfoActivity.class, open).setup().get();
        // The answer screen shows index 1 of faq_list_info, the same position that was tapped.
        assertEquals(again.getResources().getStringArray(R.array.faq_list_info)[1],
                ((TextView) answer.findViewById(R.id.tv_question)).getText().toString());
        // The tap started only the one answer screen.
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
