/*
 * Scroller that makes every scroll last one stored duration, set through setDuration, no matter
 * what duration a caller passes.
 */
package com.dorrezo.reader.widget.Recycle;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class FixedDurationScroller extends Scroller {

    private int duration;

    public FixedDurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        startScroll(startX, startY, dx, dy, duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration argument is ignored, so both overloads use this.duration, which stays 0
        // until setDuration is called.
        super.startScroll(startX, startY, dx, dy, this.duration);
    }
}
