/*
 * Turns pages by cross-fading the current page bitmap into the previous or next one. Touch input
 * decides the turn: a tap in the middle zone goes to the activity, and other taps turn according
 * to which half of the screen was hit. A drag turns only when its horizontal fling speed passes
 * 500 px/s, and a held press fires a long-press callback on the parent view. Each turn fetches the
 * new page from the activity and runs an 800 ms animator that lowers alpha and redraws. Once alpha
 * reaches zero, the three shared bitmap fields are rotated so the new page becomes current.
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
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import com.dorrezo.reader.event.LastPageEvent;
import com.dorrezo.reader.event.RxBus;
import com.dorrezo.reader.utils.ToastUtils;

import com.nineoldandroids.animation.ValueAnimator;

public class ReadTurnAlpahInView extends ReadTurnBaseView {
    /**
     * Opacity of the outgoing page during a fade, from 255 (fully shown) down to 0. The incoming
     * page is drawn at 255 minus this value, and it is reset to 255 when a turn finishes.
     */
    int alpha = 255;
    /**
     * Coordinates of the latest touch event, handed to the long-press callback.
     */
    float touchX, touchY;
    /**
     * Both rectangles are refilled to the full screen size on each draw instead of being allocated
     * per frame.
     */
    Rect srcRect = new Rect();
    Rect dstRect = new Rect();

    private float downX, downY, moveX, moveY, upRawX, upRawY;
    /**
     * One task instance is created lazily and reposted on each press; longPressed records whether
     * it has fired during the current gesture.
     */
    private volatile LongPressTask longPressTask;
    private volatile boolean longPressed;

    public ReadTurnAlpahInView(Context context) {
        this(context, null);
    }

    public ReadTurnAlpahInView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReadTurnAlpahInView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Recycles each of the three page bitmaps that is present and not yet recycled, then defers to
     * the base implementation.
     */
    @Override public void recycleBitmaps() {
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

    @Override public void initTouchSlop(Context context) {
        super.initTouchSlop(context);
    }

    /**
     * Obtains the tracker lazily, so the first event of a gesture creates it;
     * releaseVelocityTracker sets it back to null on lift.
     */
    private void addVelocityMovement(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    /**
     * Clears the fired flag and schedules the task at twice the system long-press timeout, so a
     * 500 ms timeout means a 1000 ms hold. A drag, a lift or a cancel removes the task before it
     * runs.
     */
    private void startLongPressTimer() {
        longPressed = false;
        if (longPressTask == null) {
            longPressTask = new LongPressTask();
        }
        postDelayed(longPressTask, ViewConfiguration.getLongPressTimeout() * 2);
    }

    /**
     * Reports the book id, chapter index and page number as strings, together with the last touch
     * point, to the parent ReadView.
     */
    private class LongPressTask implements Runnable {
        @Override public void run() {
            longPressed = true;
            readView.onLongPress(activity.book.getBookId(), String.valueOf(activity.chapIndex), String.valueOf(activity.pageNum), touchX, touchY, null);
        }
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Turns back without a touch: clears pendingTurn, sets dragThreshold to touchSlop and marks
     * the left state before starting the fade.
     */
    @Override public void turnPrev() {
        super.turnPrev();
        pendingTurn = false;
        dragThreshold = touchSlop;
        turnState = TURN_LEFT;
        startPrevAnimation();
    }

    /**
     * Does the same as turnPrev in the forward direction, and also sets dragging, as a forward tap
     * does.
     */
    @Override public void turnNext() {
        super.turnNext();
        pendingTurn = false;
        dragThreshold = touchSlop;
        dragging = true;
        turnState = TURN_RIGHT;
        startNextAnimation();
    }

    /**
     * When the activity has no previous page, the state falls back to default and nothing
     * animates; the first-page toast appears only when the activity reports it is on the cover.
     */
    private void startPrevAnimation() {
        Bitmap prePage = activity.getPrePage();
        if (prePage == null) {
            if (activity.isCover()) {
                ToastUtils.getInstance().showToastText(activity, "已经是第一页", Toast.LENGTH_SHORT);
                turnState = TURN_DEFAULT;
            } else {
                turnState = TURN_DEFAULT;
            }
            return;
        }
        setPreBitmap(prePage);
        // Set before the animator starts, so onTouchEvent drops input until the fade completes.
        animating = true;
        ValueAnimator anim = ValueAnimator.ofFloat(0, 1f);
        anim.setDuration(800);
        anim.setInterpolator(new LinearInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator animation) {
                // Each update subtracts fraction times 255 from the current alpha, so the drop
                // compounds instead of following the linear interpolator. For example, fraction
                // 0.1 takes alpha from 255 to 229, and fraction 0.2 then takes it from 229 to 178.
                float dregee = animation.getAnimatedFraction() * 255;
                if (alpha > 0) {
                    alpha = (int) (alpha - dregee);
                    if (alpha < 0) {
                        alpha = 0;
                    }
                    invalidate();
                } else {
                    activity.checkBookMark();
                    alpha = 255;
                    turnState = TURN_DEFAULT;
                    dragging = false;
                    Bitmap bitmap = nextBitmap;
                    nextBitmap = curBitmap;
                    curBitmap = preBitmap;
                    preBitmap = bitmap;
                    invalidate();
                    // Cancelling stops further updates so the rotation happens once per turn;
                    // clearing animating afterwards reopens touch input.
                    animation.cancel();
                    animating = false;
                }
            }
        });
        anim.start();
    }

    /**
     * Mirrors startPrevAnimation for the next page; at the end of the book it also posts a
     * LastPageEvent on the RxBus.
     */
    private void startNextAnimation() {
        Bitmap nextPage = activity.getNextPage();
        if (nextPage == null) {
            if (activity.isLastPage()) {
                ToastUtils.getInstance().showToastText(activity, "已经是最后一页", Toast.LENGTH_SHORT);
                turnState = TURN_DEFAULT;
                RxBus.getInstance().postDefault(new LastPageEvent());
            } else {
                turnState = TURN_DEFAULT;
            }
            return;
        }
        setNextBitmap(nextPage);
        animating = true;
        ValueAnimator anim = ValueAnimator.ofFloat(0, 1f);
        anim.setDuration(800);
        anim.setInterpolator(new LinearInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator animation) {
                float dregee = animation.getAnimatedFraction() * 255;
                if (alpha > 0) {
                    alpha = (int) (alpha - dregee);
                    if (alpha < 0) {
                        alpha = 0;
                    }
                    invalidate();
                } else {
                    activity.checkBookMark();
                    alpha = 255;
                    turnState = TURN_DEFAULT;
                    dragging = false;
                    // Rotates forward: the next page becomes current, the old current page becomes
                    // previous, and the old previous bitmap is reused as the next slot.
                    Bitmap bitmap = preBitmap;
                    preBitmap = curBitmap;
                    curBitmap = nextBitmap;
                    nextBitmap = bitmap;
                    invalidate();
                    animation.cancel();
                    animating = false;
                }
            }
        });
        anim.start();
    }

    /**
     * The base class fills the background first; the default state then paints only the current
     * page, and draws nothing when that page is null.
     */
    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (turnState == TURN_DEFAULT) {
            if (curBitmap == null) {
                return;
            }
            srcRect.left = 0;
            srcRect.top = 0;
            srcRect.right = screenWidth;
            srcRect.bottom = screenHeight;
            dstRect.left = 0;
            dstRect.top = 0;
            dstRect.right = screenWidth;
            dstRect.bottom = screenHeight;
            canvas.drawBitmap(curBitmap, srcRect, dstRect, paint);
        }
        // Cross-fades toward the next page by drawing the current page at alpha and the next page
        // at 255 minus alpha. For example, alpha 178 draws the next page at 77.
        if (turnState == TURN_RIGHT && curBitmap != null) {
            srcRect.left = 0;
            srcRect.top = 0;
            srcRect.right = screenWidth;
            srcRect.bottom = screenHeight;
            dstRect.left = 0;
            dstRect.top = 0;
            dstRect.right = screenWidth;
            dstRect.bottom = screenHeight;
            paint.setAlpha(alpha);
            canvas.drawBitmap(curBitmap, srcRect, dstRect, paint);
            paint.setAlpha(255 - alpha);
            canvas.drawBitmap(nextBitmap, srcRect, dstRect, paint);
        } else if (turnState == TURN_LEFT && curBitmap != null) {
            srcRect.left = 0;
            srcRect.top = 0;
            srcRect.right = screenWidth;
            srcRect.bottom = screenHeight;
            dstRect.left = 0;
            dstRect.top = 0;
            dstRect.right = screenWidth;
            dstRect.bottom = screenHeight;
            paint.setAlpha(alpha);
            canvas.drawBitmap(curBitmap, srcRect, dstRect, paint);
            paint.setAlpha(255 - alpha);
            canvas.drawBitmap(preBitmap, srcRect, dstRect, paint);
        }
    }

    /**
     * Returns true for every event, so the view keeps the whole gesture; during an animation,
     * events are dropped before any state changes.
     */
    @Override public boolean onTouchEvent(MotionEvent event) {
        if (animating) {
            return true;
        }
        touchX = event.getX();
        touchY = event.getY();

        addVelocityMovement(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                turnState = TURN_DEFAULT;
                dragging = false;
                pendingTurn = false;
                startLongPressTimer();
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = event.getX();
                moveY = event.getY();
                // After a long press has fired, moves only redraw and never start a drag.
                if (longPressed) {
                    invalidate();
                    break;
                }
                int offsetX = (int) (moveX - downX);
                int offsetY = (int) (moveY - downY);
                // Straight-line distance from the press point. Once it reaches touchSlop in any
                // direction, the gesture becomes a drag and the pending long press is cancelled.
                // For example, a move of (6, 8) gives 10.
                double distance = Math.sqrt(Math.pow(Math.abs(offsetX), 2) + Math.pow(Math.abs(offsetY), 2));
                if (!dragging && distance >= touchSlop && offsetX > 0) {
                    dragging = true;
                    removeCallbacks(longPressTask);
                }
                if (!dragging && distance >= touchSlop && offsetX <= 0) {
                    dragging = true;
                    removeCallbacks(longPressTask);
                }

                // Velocity, in pixels per second and capped at the system maximum fling speed, is
                // computed only while dragging.
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, ViewConfiguration.getMaximumFlingVelocity());
                }
                break;
            case MotionEvent.ACTION_UP:
                // Removed first so the long press cannot fire after lift; a gesture whose long
                // press already fired ends here with no turn.
                removeCallbacks(longPressTask);
                if (longPressed) {
                    break;
                }

                upRawX = event.getRawX();
                upRawY = event.getRawY();

                // Read before the tracker is released, because releasing sets it to null.
                float xvel = velocityTracker.getXVelocity();
                releaseVelocityTracker();
                // For example, a rightward fling of 800 goes back and a leftward one of -800 goes
                // forward, while any speed between -500 and 500 leaves the page unchanged.
                if (dragging) {
                    if (xvel > 500) {
                        turnState = TURN_LEFT;
                        startPrevAnimation();
                    } else if (xvel < -500) {
                        turnState = TURN_RIGHT;
                        startNextAnimation();
                    }
                } else {
                    // Taps use raw screen coordinates; a tap inside the middle zone goes to the
                    // activity and does not turn the page.
                    if (isInMiddleZone(upRawX, upRawY)) {
                        activity.onMiddleClick();
                        return true;
                    }

                    // Other taps go forward on the right half, or anywhere when anyToRight is set,
                    // and go back otherwise. For example, on a 1080-wide screen a tap at x 900
                    // goes forward.
                    if (upRawX > screenWidth / 2 || anyToRight) {
                        pendingTurn = false;
                        dragging = true;
                        turnState = TURN_RIGHT;
                        startNextAnimation();
                    } else {
                        pendingTurn = false;
                        turnState = TURN_LEFT;
                        startPrevAnimation();
                    }
                }
                break;
            // A cancelled gesture clears the long-press flag and timer without turning.
            case MotionEvent.ACTION_CANCEL:
                longPressed = false;
                removeCallbacks(longPressTask);
                break;
        }
        return true;
    }
}
