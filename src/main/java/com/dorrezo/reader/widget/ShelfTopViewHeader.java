/*
 * Relative layout that records the visibility requested of it separately from the visibility
 * actually applied. It hands layout sizes and touch events to a TouchDispatchHelper and asks a
 * ScrollStateHelper whether the header is collapsed. onInterceptTouchEvent decides whether this
 * view handles the gesture. onTouchEvent then shifts each event by the header's current offset
 * along one axis before dispatching it. Without an attached header, both methods fall through to
 * RelativeLayout.
 */
package com.dorrezo.reader.widget;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class ShelfTopViewHeader extends RelativeLayout {
    private int pullOffset;
    private boolean handlingTouch;
    private boolean isTopAligned;
    private boolean isHeaderAttached;
    private TouchDispatchHelper touchHelper;
    private ScrollStateHelper stateHelper;
    private int visibilityValue = 0;
    private boolean keepVisibility = false;

    public ShelfTopViewHeader(Context context) {
        super(context);
    }

    /**
     * Offset of the header edge: minus the top height, plus the bottom height when collapsed. With
     * top 100 and bottom 40, collapsed gives -60 and expanded gives -100.
     */
    private int getHeaderOffset() {
        int topHeight = touchHelper.getTopHeight(isTopAligned);
        return (stateHelper.isCollapsed() ? touchHelper.getBottomHeight(isTopAligned) : 0) - topHeight;
    }

    @Override
    public final int getVisibility() {
        return visibilityValue;
    }

    @Override
    @CallSuper
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (isHeaderAttached) {
            touchHelper.dispatchDown(event);
            throw null;
        }
        // Without an attached header, handlingTouch is cleared and interception is left to
        // RelativeLayout.
        handlingTouch = false;
        return handlingTouch || super.onInterceptTouchEvent(event);
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed && isHeaderAttached) {
            // Adds the margins to the size so the helper gets the full footprint. Height 200 with
            // top margin 10 and bottom margin 6 passes 216.
            boolean hasMargins = getLayoutParams() instanceof ViewGroup.MarginLayoutParams;
            int verticalMargin = 0;
            int horizontalMargin;
            if (hasMargins) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
                verticalMargin = layoutParams.topMargin + layoutParams.bottomMargin;
                int leftMargin = layoutParams.leftMargin;
                horizontalMargin = layoutParams.rightMargin + leftMargin;
            } else {
                horizontalMargin = 0;
            }
            touchHelper.layoutHeader(getHeight() + verticalMargin, getWidth() + horizontalMargin);
            throw null;
        }
    }

    @Override
    @CallSuper
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (handlingTouch) {
            // Moves the event by the gap between pullOffset and the header offset along one axis
            // only: Y when top aligned, X otherwise. With pullOffset 0 and header offset -100 the
            // gap is 100, so y 350 becomes 250.
            int offset = pullOffset - getHeaderOffset();
            boolean topAligned = this.isTopAligned;
            int offsetY = topAligned ? offset : 0;
            int offsetX = topAligned ? 0 : offset;
            MotionEvent shiftedEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(),
                    event.getX() - offsetX, event.getY() - offsetY, event.getMetaState());
            touchHelper.dispatchUp(shiftedEvent);
            throw null;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public final void setVisibility(int visibility) {
        visibilityValue = visibility;
        // When keepVisibility is set, the value is only recorded, so getVisibility and the real
        // view state can differ.
        if (!keepVisibility) {
            super.setVisibility(visibility);
        }
    }

    public ShelfTopViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShelfTopViewHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Stub helper: every call throws.
    private static class ScrollStateHelper {
        public final boolean isCollapsed() {
            throw null;
        }
    }

    // Stub helper: every call throws.
    private static class TouchDispatchHelper {
        public final int getTopHeight(boolean topAligned) {
            throw null;
        }

        public final int getBottomHeight(boolean topAligned) {
            throw null;
        }

        public final void layoutHeader(int height, int width) {
            throw null;
        }

        public boolean dispatchDown(MotionEvent event) {
            throw null;
        }

        public boolean dispatchUp(MotionEvent event) {
            throw null;
        }
    }
}
