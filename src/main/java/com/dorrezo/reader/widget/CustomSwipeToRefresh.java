/*
 * Stops a pull-to-refresh layout from taking over gestures that are mostly sideways. The start
 * point of each gesture is recorded on ACTION_DOWN. On each move, once horizontal travel exceeds
 * both the touch slop and the vertical travel, the flag is set. From then on the layout declines
 * to intercept until the gesture ends, leaving the events to its children.
 */
package com.dorrezo.reader.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class CustomSwipeToRefresh extends SwipeRefreshLayout {

    /**
     * Gesture start coordinates, set on ACTION_DOWN.
     */
    private float touchDownY, touchDownX;
    /**
     * Set once a gesture is classed as sideways; reset on down, up and cancel.
     */
    private boolean horizontalSwipe;
    private final int touchSlop;

    public CustomSwipeToRefresh(Context context) {
        super(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
    }

    public CustomSwipeToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = ev.getY();
                touchDownX = ev.getX();
                horizontalSwipe = false;
                break;
            case MotionEvent.ACTION_UP:
                horizontalSwipe = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                horizontalSwipe = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (horizontalSwipe) {
                    return false;
                }
                float moveY = ev.getY();
                float moveX = ev.getX();
                // Example: with a slop of 8, a move of 20 across and 5 down is classed as
                // sideways, while 6 across and 2 down is not.
                float yDiff = Math.abs(moveY - touchDownY);
                float xDiff = Math.abs(moveX - touchDownX);
                //2.移动的距离大于设定滑动的最小距离
                //3.x轴移动距离大于y轴
                if (xDiff > touchSlop && xDiff > yDiff) {
                    //说明是左右滑动  则不拦截事件，将事件交给子view处理
                    horizontalSwipe = true;
                    return false;
                }
                break;
        }
        // All other cases, including moves not yet classed as sideways, use the normal refresh
        // interception.
        return super.onInterceptTouchEvent(ev);
    }
}
