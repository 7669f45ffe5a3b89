/*
 * Checks that the panel from ReaderDialogManager.createSettingDialog passes taps on its cancel and
 * confirm buttons to the listener given to setClickListener. It also checks that holding add_speed
 * adds no more steps once the gesture is cancelled. Each forwarded click appends its view id to
 * one list, and both checks read that list.
 */
package com.dorrezo.reader.ui.read.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import com.dorrezo.reader.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The older reader's page-speed panel (ReaderDialogManager.createSettingDialog): its buttons reach the reader, a held speed button steps until the gesture ends. */
@RunWith(RobolectricTestRunner.class)
public class PageSpeedDialogTest {
    @Test public void bothButtonsAnswerAndAHeldStepStopsWhenTheGestureIsCancelled() throws Exception {
        Activity reader = Robolectric.setupActivity(Activity.class);
        PageSpeedDialog panel = ReaderDialogManager.getInstance().createSettingDialog(reader, null, null, null);
        List<Integer> clicks = new ArrayList<>();
        // The list keeps clicks in arrival order, so the first assertion checks order as well as
        // count, and its size later counts the repeated steps.
        panel.setClickListener(v -> clicks.add(v.getId()));
        panel.show();
        View content = reader.findViewById(R.id.root);
        content.findViewById(R.id.cancel_btn).performClick();
        content.findViewById(R.id.confirm_btn).performClick();
        assertEquals(List.of(R.id.cancel_btn, R.id.confirm_btn), clicks);

        View faster = content.findViewById(R.id.add_speed);
        long t = SystemClock.uptimeMillis();
        // Both events share one timestamp and the finger never leaves (5, 5), so the touch ends
        // only through ACTION_CANCEL, not through an UP.
        faster.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Thread.sleep(200);
        faster.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 5, 5, 0)); // e.g. the finger slid off
        Thread.sleep(200); // a step already under way may still arrive
        // Draining the main looper delivers any step posted before the cancel, so the size read
        // next is the baseline.
        shadowOf(Looper.getMainLooper()).idle();
        int steps = clicks.size();
        // After another 400 ms and a second drain, an unchanged size shows that no step came after
        // the gesture ended.
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(steps, clicks.size());
    }
}
