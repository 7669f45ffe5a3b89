/*
 * Task bound to a GifDrawable: each run gets a delay from the drawable's state and records when
 * the next run is due. While the drawable is visible and its flags allow, the task then schedules
 * itself again after that delay.
 */
package pl.droidsonroids.gif;

import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

class FrameTask extends DrawableTask {
    FrameTask(GifDrawable gifDrawable) {
        super(gifDrawable);
    }

    @Override
    public void renderNextFrame() {
        final long delay = gifDrawable.g.u(gifDrawable.f);
        if (delay >= 0) {
            gifDrawable.c = SystemClock.uptimeMillis() + delay;
            if (gifDrawable.isVisible() && gifDrawable.b && !gifDrawable.l) {
                gifDrawable.a.remove(this);
                gifDrawable.p = gifDrawable.a.schedule(this, delay, TimeUnit.MILLISECONDS);
            }
            if (!gifDrawable.h.isEmpty() && gifDrawable.b() == gifDrawable.g.l() - 1) {
                gifDrawable.m.sendEmptyMessageAtTime(gifDrawable.c(), gifDrawable.c);
            }
        } else {
            // A negative delay sets the due time to Long.MIN_VALUE and clears b, so this branch
            // schedules no further run.
            gifDrawable.c = Long.MIN_VALUE;
            gifDrawable.b = false;
        }
        if (gifDrawable.isVisible() && !gifDrawable.m.hasMessages(-1)) {
            gifDrawable.m.sendEmptyMessageAtTime(-1, 0);
        }
    }
}
