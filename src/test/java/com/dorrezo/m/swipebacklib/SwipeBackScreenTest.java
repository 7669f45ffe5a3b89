/*
 * Each test builds a fresh About screen and sends a synthetic horizontal drag to its window at y
 * 300. It then lets two seconds of main-looper time pass so any closing animation can run out, and
 * checks whether the screen is finishing.
 */
package com.dorrezo.m.swipebacklib;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import com.dorrezo.reader.ui.about.AboutActivity;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The swipe-back of BaseActivity on a real screen: an edge drag closes it, a mid-screen drag does not. */
@RunWith(RobolectricTestRunner.class)
public class SwipeBackScreenTest {
    private static AboutActivity dragFrom(boolean edge) {
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        View decor = a.getWindow().getDecorView();
        int w = a.getSwipeBackLayout().getWidth();
        // The edge drag starts 2 px in and moves 7% of the width per step, 70% in all; the
        // mid-screen drag starts halfway and moves only 100 px.
        float x0 = edge ? 2 : w / 2f, dx = edge ? w * 0.07f : 10;
        long t = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 300, 0));
        // Ten moves arrive 16 ms apart, and the up comes 200 ms after the down.
        for (int i = 1; i <= 10; i++)
            decor.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x0 + i * dx, 300, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x0 + 10 * dx, 300, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return a;
    }

    @Test public void edgeDragClosesTheScreen() {
        assertTrue(dragFrom(true).isFinishing());
    }

    @Test public void dragFromMidScreenKeepsIt() {
        assertFalse(dragFrom(false).isFinishing());
    }
}
