/*
 * Shows reader pages with no turn animation by swapping instantly among three bitmaps (previous,
 * current, next) and redrawing. onTouchEvent drives it: ACTION_DOWN starts a delayed long-press
 * task, and a MOVE past touchSlop marks a drag and cancels that task. ACTION_UP then picks the
 * outcome: a fast horizontal drag turns the page, a tap in the middle zone calls
 * activity.onMiddleClick, and a tap elsewhere turns by screen half. turnState is shared with
 * onDraw, which picks the bitmap to draw from it, and showPrePage and showNextPage reset it to 0
 * once the slots are rotated.
 */
package com.dorrezo.reader.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.dorrezo.reader.event.LastPageEvent;
import com.dorrezo.reader.event.ReaderEventBus;
import com.dorrezo.reader.utils.ToastUtils;

// turnState 取值：0 静止，1 上一页，2 下一页
public class ReadTurnNothingView extends ReadTurnBaseView {

    /**
     * Position of ACTION_DOWN, the origin from which MOVE measures drag distance.
     */
    private float downX;
    private float downY;
    private float moveX;
    private float moveY;
    /**
     * Screen coordinates of ACTION_UP, tested against the middle zone and the screen halves.
     */
    private float rawUpX;
    private float rawUpY;
    /**
     * Updated on every touch event so LongPressTask can report where the finger was when it fired.
     */
    float touchX, touchY;

    /**
     * Reset to 255 on each page swap and read by onDraw when setting the paint alpha for turn
     * states 1 and 2.
     */
    int alpha = 255;
    /**
     * Reused by onDraw so no Rect is allocated per frame.
     */
    Rect srcRect = new Rect();
    Rect dstRect = new Rect();

    /**
     * Created lazily once and reused, so the same instance given to postDelayed can be removed
     * with removeCallbacks.
     */
    private volatile LongPressTask longPressTask;

    private volatile boolean longPressFired;   // 记录当前触摸序列是否已触发长按，防止 UP 重复弹窗
    public ReadTurnNothingView(Context context) {
        this(context, null);
    }

    public ReadTurnNothingView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ReadTurnNothingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initTouchSlop(Context context) {
        super.initTouchSlop(context);
    }

    /**
     * Obtains the tracker lazily and feeds it every event; recycleVelocityTracker on ACTION_UP
     * releases it, so the next gesture obtains a fresh one.
     */
    private void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    /**
     * Clears the flag left by the previous gesture, then posts the task at twice the system
     * long-press timeout; if that timeout were 500 ms it fires at 1000 ms unless a drag, UP or
     * CANCEL removes it first.
     */
    private void startLongPressTimer() {
        longPressFired = false;
        if (longPressTask == null) {
            longPressTask = new LongPressTask();
        }
        postDelayed(longPressTask, ViewConfiguration.getLongPressTimeout() * 2);
    }

    /**
     * Sets longPressFired before reporting, then passes book id, chapter index, page number and
     * the touch point to readView.onClickArea.
     */
    private class LongPressTask implements Runnable {
        @Override
        public void run() {
            longPressFired = true;   // 标记已触发，防止 UP 继续处理翻页/中心点击
            readView.onClickArea(activity.book.getBookId(),String.valueOf(activity.chapIndex),String.valueOf(activity.pageNum),touchX,touchY,null);
        }
    }
    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Turns forward without a touch; showNextPage sets turnState back to 0 after rotating the
     * bitmaps.
     */
    @Override
    public void turnNext() {
        super.turnNext();
        pendingTurn = false;
        dragging=true;
        dragThreshold = touchSlop;
        turnState = 2;
        showNextPage();

    }

    @Override
    public void turnPrev() {
        super.turnPrev();
        pendingTurn = false;
        dragThreshold = touchSlop;
        turnState = 1;
        showPrePage();
    }


    /**
     * A null bitmap from activity.getPrePage means no previous page; the toast appears only when
     * the activity reports the cover. Otherwise the new page goes into preBitmap and the slots
     * rotate: current to next, previous to current, and the old next into the previous slot for
     * reuse.
     */
    private void showPrePage() {
        Bitmap prePage = activity.getPrePage();
        if (prePage == null) {
            if (activity.isCover())
                ToastUtils.getInstance().showToastText(activity, "已经是第一页", 0);
            turnState = 0;
        } else {
            activity.checkBookMark();
            setPreBitmap(prePage);
            animating = true;
            alpha = 255;
            // turnState 0 makes onDraw draw the new curBitmap.
            turnState = 0;
            dragging = false;
            Bitmap tempB = nextBitmap;
            nextBitmap = curBitmap;
            curBitmap = preBitmap;
            preBitmap = tempB;
            invalidate();
            animating = false;
        }
    }

    /**
     * Mirror of showPrePage; when the activity reports the last page it also shows a toast and
     * posts LastPageEvent on ReaderEventBus.
     */
    private void showNextPage() {
        Bitmap nextPage = activity.getNextPage();
        if (nextPage == null) {
            if (activity.isLastPage()){
                ToastUtils.getInstance().showToastText(activity, "已经是最后一页", 0);
                turnState = 0;
                ReaderEventBus.getInstance().postDefault(new LastPageEvent());
            }
            turnState = 0;
        } else {
            activity.checkBookMark();
            setNextBitmap(nextPage);
            animating = true;
            alpha = 255;
            turnState = 0;
            dragging = false;
            // Rotates so that previous holds the old current, current holds the new page, and the
            // old previous is kept in the next slot.
            Bitmap tempB = preBitmap;
            preBitmap = curBitmap;
            curBitmap = nextBitmap;
            nextBitmap = tempB;
            invalidate();
            animating = false;
        }
    }

    /**
     * Skips null or already-recycled bitmaps before handing off to the base class.
     */
    @Override
    public void recycleBitmaps() {
        if (curBitmap != null && !curBitmap.isRecycled()) {
            curBitmap.recycle();
        }
        if (preBitmap != null && !preBitmap.isRecycled()) {
            preBitmap.recycle();
        }
        if (nextBitmap != null && !nextBitmap.isRecycled()) {
            nextBitmap.recycle();
        }
        super.recycleBitmaps();
    }

    /**
     * Draws the full screen-size region of the bitmap chosen by turnState: 0 draws curBitmap, 2
     * draws nextBitmap, and 1 draws preBitmap.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (turnState == 0) {
            if (curBitmap != null) {
                srcRect.left = 0;
                srcRect.top = 0;
                srcRect.right = screenWidth;
                srcRect.bottom = screenHeight;
                dstRect.left = 0;
                dstRect.top = 0;
                dstRect.right = screenWidth;
                dstRect.bottom = screenHeight;

                // Drawing a recycled bitmap throws, so the frame is left blank instead.
                if (curBitmap == null || curBitmap.isRecycled()) {
                    return;
                }
                canvas.drawBitmap(curBitmap, srcRect, dstRect, paint);
            }
        }
        if (turnState == 2) {
            srcRect.left = 0;
            srcRect.top = 0;
            srcRect.right = screenWidth;
            srcRect.bottom = screenHeight;
            dstRect.left = 0;
            dstRect.top = 0;
            dstRect.right = screenWidth;
            dstRect.bottom = screenHeight;
            paint.setAlpha(alpha);
            paint.setAlpha(255 - alpha);
            if (nextBitmap == null || nextBitmap.isRecycled()) {
                return;
            }
            canvas.drawBitmap(nextBitmap, srcRect, dstRect, paint);
            return;
        }
        if (turnState == 1) {
            srcRect.left = 0;
            srcRect.top = 0;
            srcRect.right = screenWidth;
            srcRect.bottom = screenHeight;
            dstRect.left = 0;
            dstRect.top = 0;
            dstRect.right = screenWidth;
            dstRect.bottom = screenHeight;
            paint.setAlpha(alpha);
            paint.setAlpha(255 - alpha);
            if (preBitmap == null || preBitmap.isRecycled()) {
                return;
            }
            canvas.drawBitmap(preBitmap, srcRect, dstRect, paint);
        }


    }

    /**
     * Ignores input while animating; returns true for every event so this view keeps receiving the
     * MOVE and UP events of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (animating) {
            return true;
        }
        touchX = event.getX();
        touchY = event.getY();
        trackVelocity(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // A new gesture clears drag and turn state from the previous one.
                turnState = 0;
                dragging = false;
                pendingTurn = false;
                startLongPressTimer();
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = event.getX();
                moveY = event.getY();
                if (longPressFired) {   // 已长按，只重绘并忽略后续 MOVE
                    invalidate();
                    return true;
                }
                // Example: down at (100,200) and move to (112,209) gives dx 12, dy 9 and a length
                // of 15, so dragging starts if touchSlop is 15 or less. Both branches act the
                // same, whatever the drag direction.
                int moveStartX = (int) (moveX - downX);
                int moveStartY = (int) (moveY - downY);
                double moveDeltaLength = Math.sqrt(Math.pow(Math.abs(moveStartX), 2) + Math.pow(Math.abs(moveStartY), 2));
                if (!dragging && moveDeltaLength >= touchSlop && moveStartX > 0) {
                        dragging = true;
                        removeCallbacks(longPressTask);
                } else if (!dragging && moveDeltaLength >= touchSlop && moveStartX <= 0) {
                        dragging = true;
                        removeCallbacks(longPressTask);
                }
                if (dragging) {
                    // Pixels per second, capped at the system maximum fling velocity; ACTION_UP
                    // reads the value computed here on the last MOVE.
                    velocityTracker.computeCurrentVelocity(1000, ViewConfiguration.getMaximumFlingVelocity());
                }
                break;
            case MotionEvent.ACTION_UP:
                // Removed before the flag check so the task cannot fire after the finger lifts.
                removeCallbacks(longPressTask);
                if (longPressFired) break;   // 已触发长按，跳过翻页/中心点击
                rawUpX = event.getRawX();
                rawUpY = event.getRawY();
                // Read before recycling, because recycleVelocityTracker nulls the tracker.
                float velocityX = velocityTracker.getXVelocity();
                recycleVelocityTracker();
                if (dragging) {
                    // Example: velocityX 800 turns to the previous page and -800 to the next;
                    // between -500 and 500 the drag ends with no turn.
                    if (velocityX > 500.0f) {
                            turnState = 1;
                            showPrePage();
                    } else if (velocityX < -500.0f) {
                            turnState = 2;
                            showNextPage();
                    }
                }else if (isInMiddleZone(rawUpX, rawUpY)) {
                    activity.onMiddleClick();
                }else if (rawUpX > screenWidth / 2 || anyToRight) {
                        pendingTurn = false;
                        dragging = true;
                        turnState = 2;
                        showNextPage();
                } else {
                    pendingTurn = false;
                        turnState = 1;
                        showPrePage();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                longPressFired = false;
                removeCallbacks(longPressTask);
                break;
        }
        return true;
    }
}
