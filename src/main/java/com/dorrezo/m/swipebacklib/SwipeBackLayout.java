/*
 * ViewDragHelper does the dragging: the touch overrides pass events to it, DragCallback captures
 * the content only for a drag begun at an enabled edge and clamps it between 0 and one width away
 * from that edge, and onViewPositionChanged records the offset and fraction. A release settles the
 * content off screen or back to 0, stepped each frame by settler, and reaching a full width
 * finishes the activity. attachToActivity must run first, as content stays null until then and
 * only content can be captured.
 */
package com.dorrezo.m.swipebacklib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds the activity's decor content and lets an edge swipe drag it aside; once it has left the
 * screen (or is let go past the threshold) the activity finishes.
 */
public class SwipeBackLayout extends FrameLayout {
    public static final int EDGE_LEFT = ViewDragHelper.EDGE_LEFT;
    public static final int EDGE_RIGHT = ViewDragHelper.EDGE_RIGHT;
    /**
     * Fraction of the content width a drag must pass: on a 1080 px wide content that is 324 px.
     */
    private static final float SCROLL_THRESHOLD = 0.3f;

    public interface SwipeListener {
        void onScrollStateChange(int state, float scrollPercent);

        void onEdgeTouch(int edgeFlag);

        void onScrollOverThreshold();
    }

    protected final ViewDragHelper dragHelper;
    private Activity activity;
    private View content;
    private SwipeListener listener;
    private boolean enable = true;
    private int edgeFlag = EDGE_LEFT;
    /**
     * The edge the current drag started from; it picks the clamp direction and the release target,
     * while edgeFlag only says which edges may start a drag.
     */
    private int trackingEdge = EDGE_LEFT;
    private int contentLeft;
    private float scrollPercent;
    /**
     * Set once a drag crosses SCROLL_THRESHOLD so onScrollOverThreshold fires once per crossing;
     * cleared below the threshold and at each new capture.
     */
    private boolean overThreshold;

    private final Runnable settler = new Runnable() {
        @Override
        public void run() {
            // continueSettling(true) moves the view one step; reposting while it returns true runs
            // the animation to its end from a single post.
            if (dragHelper.continueSettling(true)) {
                ViewCompat.postOnAnimation(SwipeBackLayout.this, this);
            }
        }
    };

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        dragHelper.setEdgeTrackingEnabled(edgeFlag);
        // Flings slower than 400 dp/s (1200 px/s at density 3) count as zero velocity, so
        // onViewReleased falls back to the threshold test.
        dragHelper.setMinVelocity(400 * getResources().getDisplayMetrics().density);
    }

    public void setSwipeListener(SwipeListener listener) {
        this.listener = listener;
    }

    public void setEnableGesture(boolean enable) {
        this.enable = enable;
    }

    /** EDGE_LEFT, EDGE_RIGHT or both. */
    public void setEdgeTrackingEnabled(int edgeFlags) {
        edgeFlag = edgeFlags;
        dragHelper.setEdgeTrackingEnabled(edgeFlags);
    }

    /**
     * Moves the window's content into this layout, which takes its place in the decor view. The
     * content gets the theme's window background, as the helper cleared the window's own.
     */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        int background = a.getResourceId(0, 0);
        a.recycle();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        ViewGroup decorChild = (ViewGroup) decor.getChildAt(0);
        if (background != 0) {
            decorChild.setBackgroundResource(background);
        }
        // A view can have only one parent, so it must leave the decor before addView, which would
        // otherwise throw IllegalStateException.
        decor.removeView(decorChild);
        addView(decorChild);
        content = decorChild;
        decor.addView(this);
    }

    /** Slides the content off the screen, away from the tracked edge, and then finishes. */
    public void scrollToFinishActivity() {
        int width = content.getWidth();
        // With both edges enabled the left one wins; its target is +width, the right edge's is
        // -width.
        trackingEdge = (edgeFlag & EDGE_LEFT) != 0 ? EDGE_LEFT : EDGE_RIGHT;
        overThreshold = false;
        // false means there is nothing to animate, so the activity finishes at once; otherwise
        // settler runs the slide and onViewPositionChanged finishes on reaching full width.
        if (dragHelper.smoothSlideViewTo(content, trackingEdge == EDGE_LEFT ? width : -width, 0)) {
            ViewCompat.postOnAnimation(this, settler);
        } else {
            finishActivity();
        }
    }

    private void finishActivity() {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
            // No exit animation, as the content is already off screen; the isFinishing check keeps
            // repeated frames at full width from finishing twice.
            activity.overridePendingTransition(0, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return enable && dragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enable) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (content == null) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }
        // keeps a dragged content where it is across layout passes
        content.layout(contentLeft, 0, contentLeft + content.getMeasuredWidth(), content.getMeasuredHeight());
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            boolean edgeTouched = dragHelper.isEdgeTouched(edgeFlag, pointerId);
            if (edgeTouched) {
                trackingEdge = dragHelper.isEdgeTouched(EDGE_LEFT, pointerId) ? EDGE_LEFT : EDGE_RIGHT;
                overThreshold = false;
                if (listener != null) {
                    listener.onEdgeTouch(trackingEdge);
                }
            }
            // The listener hears of an edge touch even when capture is refused, for example while
            // the gesture is disabled.
            return enable && child == content && edgeTouched;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // Any positive range lets the helper measure horizontal slop and so start a drag over
            // clickable children; only zero versus nonzero matters.
            return (edgeFlag & (EDGE_LEFT | EDGE_RIGHT)) != 0 ? 1 : 0;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            int width = child.getWidth();
            // Width 1000 from the left edge: -50 gives 0 and 1200 gives 1000; from the right edge:
            // 50 gives 0 and -1200 gives -1000.
            return trackingEdge == EDGE_LEFT ? Math.min(width, Math.max(left, 0)) : Math.min(0, Math.max(left, -width));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            contentLeft = left;
            // Example: left -300 on a 1000 px content gives 0.3; a zero width gives 0 instead of
            // dividing by it.
            scrollPercent = changedView.getWidth() == 0 ? 0 : Math.abs((float) left / changedView.getWidth());
            invalidate();
            if (scrollPercent < SCROLL_THRESHOLD) {
                overThreshold = false;
            } else if (!overThreshold && dragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING) {
                overThreshold = true;
                if (listener != null) {
                    listener.onScrollOverThreshold();
                }
            }
            if (scrollPercent >= 1) {
                finishActivity();
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int width = releasedChild.getWidth();
            int left = 0;
            // Left edge: a rightward fling, or a still release past 0.3, slides off to width; a
            // leftward fling returns to 0 whatever the fraction. Released at 0.5 with xvel 0 it
            // goes off, at 0.2 it comes back.
            if (trackingEdge == EDGE_LEFT && (xvel > 0 || xvel == 0 && scrollPercent > SCROLL_THRESHOLD)) {
                left = width;
            } else if (trackingEdge == EDGE_RIGHT && (xvel < 0 || xvel == 0 && scrollPercent > SCROLL_THRESHOLD)) {
                left = -width;
            }
            dragHelper.settleCapturedViewAt(left, 0);
            ViewCompat.postOnAnimation(SwipeBackLayout.this, settler);
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (listener != null) {
                listener.onScrollStateChange(state, scrollPercent);
            }
        }
    }
}
