/*
 * Implements a cover-style page turn for the reader: the page being turned slides horizontally
 * over or off the page beneath it, with a gradient shadow along its moving edge. Touch handling
 * picks a direction from the first horizontal movement past the touch slop, asks the hosting
 * activity for the previous or next page bitmap, and keeps the drag offset in dragThreshold, which
 * onDraw turns into source and destination rectangles. On release, a fling or a long enough drag
 * runs a slide-in animation that completes the turn and rotates the three page bitmaps. A short
 * drag instead runs a settle animation that slides the page back, and moves the activity's page
 * counter forward for an abandoned backward drag and backward for an abandoned forward one. Taps
 * turn pages by screen half, and the middle zone goes to the activity.
 */
package com.dorrezo.reader.widget;

import com.dorrezo.reader.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import com.dorrezo.reader.app.App;
import com.dorrezo.reader.event.AppEventBus;
import com.dorrezo.reader.event.LastPageEvent;
import com.dorrezo.reader.ui.read.ReadPageActivity;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.utils.ToastUtils;
import com.dorrezo.reader.utils.DensityUtils2;

import com.nineoldandroids.animation.ValueAnimator;

/**
 * turnState follows one convention here: 0 is idle and shows curBitmap alone, 1 is a turn toward
 * the previous page using preBitmap, and 2 is a turn toward the next page using nextBitmap.
 * pendingTurn marks a drag being undone, which makes onDraw use the other direction's layout so
 * the page slides back.
 */
public class ReadTurnCoverView extends ReadTurnBaseView {

    /**
     * Drawn in a strip of shadowWidth pixels just past the moving page edge, so the gradient fades
     * away from that edge.
     */
    GradientDrawable shadowDrawable;
    /**
     * Allocated once in onDraw and reused on every frame, so drawing creates no new rectangles.
     */
    Rect srcRect, dstRect;
    /**
     * Shadow strip width in pixels, converted from 10dp in initTouchSlop.
     */
    int shadowWidth;
    /**
     * downX and downY are view-local coordinates from ACTION_DOWN, while upRawX and upRawY are
     * screen coordinates from ACTION_UP.
     */
    private float downX, downY, moveX, moveY, upRawX, upRawY;
    /**
     * Latest touch position, updated on every event before the action switch so the long-press
     * runnable reports where the finger is now.
     */
    float touchX, touchY;
    /**
     * Once true, further moves only redraw and ACTION_UP returns early, so a long press never also
     * turns a page. ACTION_DOWN and ACTION_CANCEL reset it.
     */
    private volatile boolean longPressTriggered;
    /**
     * A single reused instance, so removeCallbacks can cancel whatever postLongPressCheck last
     * posted.
     */
    private volatile LongPressRunnable longPressRunnable;
    /**
     * Each animator is created on its first use and then reused. Its listener reads the matching
     * distance field, so every start picks up the distance set just before it.
     */
    ValueAnimator prevSlideAnimator, prevSettleAnimator, nextSlideAnimator, nextSettleAnimator;
    private float prevSlideDistance, prevSettleDistance, nextSlideDistance, nextSettleDistance;

    /**
     * Runs only if no move that picks a direction and no ACTION_UP or ACTION_CANCEL removes it
     * first. It passes the book id, chapter and page as strings plus the touch point to readView.
     */
    private class LongPressRunnable implements Runnable {
        @Override
        public void run() {
            longPressTriggered = true;
            readView.onClickArea(
                    activity.book.getBookId(), String.valueOf(activity.chapIndex), String.valueOf(activity.pageNum),
                    touchX, touchY, null);
        }
    }

    public ReadTurnCoverView(Context context) {
        this(context, null);
    }

    public ReadTurnCoverView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReadTurnCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs the base slop setup, then prepares the shadow drawable and its pixel width used by
     * onDraw.
     */
    @Override
    public void initTouchSlop(Context context) {
        super.initTouchSlop(context);
        // The decoded bitmap is not kept.
        BitmapFactory.decodeResource(App.getInstance().getResources(), R.mipmap.ic_expand_less_black_24dp);
        initShadow();
        shadowWidth = DensityUtils2.dip2px(context, 10.0F);
    }

    /**
     * The gradient runs left to right from a partly transparent dark grey to a fully transparent
     * one.
     */
    private void initShadow() {
        shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{0x55111111, 0x00111111});
        shadowDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }

    /**
     * Recycles only bitmaps that are present and not yet recycled, so a repeated call does not
     * touch an already freed bitmap. It then lets the base class do its own cleanup.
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
     * Called for every touch event. The tracker is obtained lazily and released by
     * recycleVelocityTracker on ACTION_UP.
     */
    private void addVelocityMovement(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    private void postLongPressCheck() {
        longPressTriggered = false;
        if (longPressRunnable == null) {
            longPressRunnable = new LongPressRunnable();
        }
        // Waits twice the system long-press timeout, so a press must be held longer than a
        // standard long press before the runnable fires.
        postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout() * 2);
    }

    /**
     * Clearing the field makes the next addVelocityMovement obtain a fresh tracker for the next
     * gesture.
     */
    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * posX is how far the moving page has travelled. Each turning branch draws the still page
     * whole, then copies a posX-wide or (screenWidth - posX)-wide slice of the moving page, and
     * places the shadow at the slice's inner edge.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (srcRect == null) {
            srcRect = new Rect();
        }
        if (dstRect == null) {
            dstRect = new Rect();
        }
        // For example, screenWidth 1080 and dragThreshold -300 or 300 both give posX 300.
        int posX = (int) Math.abs(dragThreshold);
        // Idle state: the current page is scaled into the full screen with the view's paint.
        if (turnState == 0 && curBitmap != null) {
            srcRect.left = 0;
            srcRect.top = 0;
            srcRect.right = screenWidth;
            srcRect.bottom = screenHeight;
            dstRect.left = 0;
            dstRect.top = 0;
            dstRect.right = screenWidth;
            dstRect.bottom = screenHeight;
            if (curBitmap != null && !curBitmap.isRecycled()) {
                canvas.drawBitmap(curBitmap, srcRect, dstRect, paint);
            }
        }
        if (turnState == 2) {
            // Undoing a backward drag: the previous page's right-most posX columns cover the left
            // of the current page, and posX shrinks to 0 as the settle runs.
            if (pendingTurn) {
                if (curBitmap != null && !curBitmap.isRecycled()) {
                    canvas.drawBitmap(curBitmap, 0, 0, null);
                    srcRect.left = screenWidth - posX;
                    srcRect.top = 0;
                    srcRect.right = screenWidth;
                    srcRect.bottom = screenHeight;
                    dstRect.left = 0;
                    dstRect.top = 0;
                    dstRect.right = posX;
                    dstRect.bottom = screenHeight;
                    if (preBitmap != null && !preBitmap.isRecycled()) {
                        canvas.drawBitmap(preBitmap, srcRect, dstRect, null);
                        shadowDrawable.setBounds(posX, 0, shadowWidth + posX, screenHeight);
                        shadowDrawable.draw(canvas);
                    }
                }
            } else {
                // Forward turn: the next page lies underneath while the current page is shifted
                // left by posX. With width 1080 and posX 300, source columns 300 to 1080 land at 0
                // to 780.
                if (this.nextBitmap != null && !this.nextBitmap.isRecycled()) {
                    canvas.drawBitmap(this.nextBitmap, 0, 0, null);
                    srcRect.left = posX;
                    srcRect.top = 0;
                    srcRect.right = screenWidth;
                    srcRect.bottom = screenHeight;
                    dstRect.left = 0;
                    dstRect.top = 0;
                    dstRect.right = screenWidth - posX;
                    dstRect.bottom = screenHeight;
                    if (curBitmap != null && !curBitmap.isRecycled()) {
                        canvas.drawBitmap(curBitmap, srcRect, dstRect, null);
                        // The shadow starts at the current page's right edge, for example from 780
                        // to 780 + shadowWidth.
                        shadowDrawable.setBounds(screenWidth - posX, 0,
                                screenWidth - posX + shadowWidth, screenHeight);
                        shadowDrawable.draw(canvas);
                    }
                }
            }
        } else if (turnState == 1) {
            // Undoing a forward drag uses the same layout as a forward turn, so as posX falls to 0
            // the current page slides back over the next one.
            if (pendingTurn) {
                if (nextBitmap != null && !nextBitmap.isRecycled()) {
                    canvas.drawBitmap(nextBitmap, 0, 0, null);
                    srcRect.left = posX;
                    srcRect.top = 0;
                    srcRect.right = screenWidth;
                    srcRect.bottom = screenHeight;
                    dstRect.left = 0;
                    dstRect.top = 0;
                    dstRect.right = screenWidth - posX;
                    dstRect.bottom = screenHeight;
                    if (curBitmap != null && !curBitmap.isRecycled()) {
                        canvas.drawBitmap(curBitmap, srcRect, dstRect, null);
                        shadowDrawable.setBounds(screenWidth - posX, 0,
                                screenWidth - posX + shadowWidth, screenHeight);
                        shadowDrawable.draw(canvas);
                    }
                }
            } else {
                // Backward turn: the previous page slides in from the left over the current page,
                // showing its right-most posX columns.
                if (curBitmap != null && !curBitmap.isRecycled()) {
                    canvas.drawBitmap(curBitmap, 0, 0, null);
                    srcRect.left = screenWidth - posX;
                    srcRect.top = 0;
                    srcRect.right = screenWidth;
                    srcRect.bottom = screenHeight;
                    dstRect.left = 0;
                    dstRect.top = 0;
                    dstRect.right = posX;
                    dstRect.bottom = screenHeight;
                    if (preBitmap != null && !preBitmap.isRecycled()) {
                        canvas.drawBitmap(preBitmap, srcRect, dstRect, null);
                        shadowDrawable.setBounds(posX, 0, shadowWidth + posX, screenHeight);
                        shadowDrawable.draw(canvas);
                    }
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While any animation runs, every event is consumed and ignored, including DOWN, so a new
        // gesture cannot disturb the offsets or the bitmaps.
        if (animating) return true;
        touchX = event.getX();
        touchY = event.getY();
        addVelocityMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                downY = event.getY();
                turnState = 0;
                dragging = false;
                pendingTurn = false;
                // Each new press restarts the long-press countdown and clears the flag from any
                // earlier press.
                postLongPressCheck();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                moveX = event.getX();
                moveY = event.getY();
                // After a long press has fired, the move never picks a direction or changes the
                // offset.
                if (longPressTriggered) {
                    invalidate();
                    break;
                }
                // The direction is chosen only once per gesture. After that, dragging stays true
                // even if no page bitmap was available.
                if (!dragging) {
                    decideTurnDirection(moveX, moveY);
                }
                // The offset only grows while the finger stays on the drag side of its start. For
                // example, downX 100 and moveX 350 give 250, and any moveX below 100 gives 0.
                if (turnState == 1) {
                    velocityTracker.computeCurrentVelocity(1000, ViewConfiguration.getMaximumFlingVelocity());
                    if (moveX > downX) {
                        dragThreshold = Math.abs(moveX - downX);
                    } else {
                        dragThreshold = 0;
                    }
                    invalidate();
                    // The long press is cancelled only once a direction is active, so small moves
                    // within the slop still allow a long press.
                    removeCallbacks(longPressRunnable);
                } else if (turnState == 2) {
                    velocityTracker.computeCurrentVelocity(1000, ViewConfiguration.getMaximumFlingVelocity());
                    if (moveX < downX) {
                        dragThreshold = Math.abs(moveX - downX);
                    } else {
                        dragThreshold = 0;
                    }
                    invalidate();
                    removeCallbacks(longPressRunnable);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                removeCallbacks(longPressRunnable);
                // A fired long press ends the gesture here, before any tap or turn handling and
                // before the velocity tracker is released.
                if (longPressTriggered) return true;
                upRawX = event.getRawX();
                upRawY = event.getRawY();
                int dismissX = Math.abs((int) (upRawX - downX));
                int dismissY = Math.abs((int) (upRawY - downY));
                // Straight-line distance between press and release, used to tell a tap from a
                // move. For example, offsets of 3 and 4 give 5.
                double moveDismiss = Math.sqrt((Math.pow(Math.abs(dismissX), 2)
                        + Math.pow(Math.abs(dismissY), 2)));
                // Horizontal speed in pixels per second from the last computeCurrentVelocity call
                // during a move. It is read before the tracker is recycled.
                float velocX = velocityTracker.getXVelocity();
                recycleVelocityTracker();

                if (dragging) {
                    if (turnState == 1) {
                        // Neither flung nor dragged far enough: undo the turn and slide back.
                        if (!(velocX > 500)
                                && !(Math.abs(dragThreshold) > turnTriggerDistance)) {
                            // The drawing switches to the forward layout with pendingTurn, and the
                            // release distance becomes the offset that the settle animation
                            // shrinks to 0.
                            pendingTurn = true;
                            turnState = 2;
                            dragThreshold = dismissX;
                            // For example, in chapter 3 with 10 cached pages, pageNum 10 becomes
                            // 11, which exceeds 10, so the counters move to chapter 4, page 1.
                            // Chapter 0 always jumps to chapter 1, page 1.
                            int pageNum = ++activity.pageNum;
                            if (activity.chapIndex == 0) {
                                activity.chapIndex = 1;
                                activity.pageNum = 1;
                            } else if (pageNum > ChapterCache.getInstance()
                                    .getPageCount(activity.book.getBookId(), String.valueOf(activity.chapIndex))) {
                                ++activity.chapIndex;
                                activity.pageNum = 1;
                            }
                            settleAfterNextTurn();
                        } else {
                            // A fling of more than 500 px/s to the right, or a drag past
                            // turnTriggerDistance, completes the backward turn from the current
                            // offset.
                            pendingTurn = false;
                            turnState = 1;
                            animatePrevSlideIn();
                        }
                    } else if (turnState == 2) {
                        // Neither flung nor dragged far enough: undo the turn and slide back.
                        if (!(velocX < -500)
                                && !(Math.abs(dragThreshold) > turnTriggerDistance)) {
                            // Mirror of the backward case: the drawing switches to the backward
                            // layout with pendingTurn before settling.
                            pendingTurn = true;
                            turnState = 1;
                            dragThreshold = dismissX;
                            // For example, on page 1 of chapter 2 the page becomes 0, so the
                            // chapter steps to 1 and the page becomes chapter 1's cached page
                            // count.
                            if (--activity.pageNum == 0) {
                                if (--activity.chapIndex < 0) {
                                    activity.chapIndex = 0;
                                    activity.chapIndex = 1;
                                } else {
                                    activity.pageNum = ChapterCache.getInstance()
                                            .getPageCount(activity.book.getBookId(), String.valueOf(activity.chapIndex));
                                }
                            }
                            settleAfterPrevTurn();
                        } else {
                            // A leftward fling faster than 500 px/s, or a drag past
                            // turnTriggerDistance, completes the forward turn.
                            pendingTurn = false;
                            turnState = 2;
                            animateNextSlideIn();
                        }
                    }
                } else if (moveDismiss < touchSlop) {
                    if (isInMiddleZone(upRawX, upRawY)) {
                        activity.onMiddleClick();
                    } else if (upRawX > screenWidth / 2 || anyToRight) {
                        pendingTurn = false;
                        // The slide starts from touchSlop rather than 0, so the first frame
                        // already shows the page moving.
                        dragThreshold = touchSlop;
                        dragging = true;
                        turnState = 2;
                        Bitmap bitmap = activity.getNextPage();
                        // With no next page, the turn is abandoned. Only at the real last page
                        // does the user get a toast and a LastPageEvent.
                        if (bitmap == null) {
                            if (activity.isLastPage()) {
                                ToastUtils.getInstance().showToastText(activity, "已经是最后一页", Toast.LENGTH_SHORT);
                                turnState = 0;
                                AppEventBus.getInstance().postDefault(new LastPageEvent());
                            } else {
                                turnState = 0;
                            }
                            return true;
                        }
                        // The next bitmap must be set before the animation starts, because onDraw
                        // reads it on every frame.
                        setNextBitmap(bitmap);
                        animateNextSlideIn();
                    } else {
                        pendingTurn = false;
                        // Same as the forward tap, but it uses the previous page and shows a toast
                        // only at the cover.
                        dragThreshold = touchSlop;
                        turnState = 1;
                        Bitmap bitmap = activity.getPrePage();
                        if (bitmap == null) {
                            if (activity.isCover()) {
                                ToastUtils.getInstance().showToastText(activity, "已经是第一页", Toast.LENGTH_SHORT);
                                turnState = 0;
                            } else {
                                turnState = 0;
                            }
                            return true;
                        }
                        setPreBitmap(bitmap);
                        animatePrevSlideIn();
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                longPressTriggered = false;
                removeCallbacks(longPressRunnable);
                break;
            }
            default:
                break;
        }
        return true;
    }

    /**
     * Only horizontal travel counts: a rightward move of at least touchSlop picks a backward turn,
     * and a leftward one picks a forward turn. Vertical travel is ignored.
     */
    private void decideTurnDirection(float moveX, float moveY) {
        int dx = (int) (moveX - downX);
        double dismiss = Math.abs(dx);
        if (!dragging && dismiss >= touchSlop && dx > 0) {
            dragging = true;
            turnState = 1;
            Bitmap bitmap = activity.getPrePage();
            if (bitmap == null) {
                if (activity.isCover()) {
                    ToastUtils.getInstance().showToastText(activity, "已经是第一页", Toast.LENGTH_SHORT);
                    turnState = 0;
                } else {
                    turnState = 0;
                    // The activity is told when a previous page exists in principle but no bitmap
                    // could be produced.
                    activity.cantGetPreBitmap();
                }
            } else {
                setPreBitmap(bitmap);
            }
        } else if (!dragging && dismiss >= touchSlop && dx <= 0) {
            dragging = true;
            turnState = 2;
            Bitmap bitmap = activity.getNextPage();
            if (bitmap == null) {
                if (activity.isLastPage()) {
                    ToastUtils.getInstance().showToastText(activity, "已经是最后一页", Toast.LENGTH_SHORT);
                    turnState = 0;
                    AppEventBus.getInstance().postDefault(new LastPageEvent());
                } else {
                    turnState = 0;
                }
            } else {
                setNextBitmap(bitmap);
            }
        }
    }

    /**
     * Programmatic forward turn with the same setup as a forward tap. It posts no LastPageEvent
     * when the last page is reached.
     */
    @Override
    public void turnNext() {
        super.turnNext();
        pendingTurn = false;
        dragThreshold = touchSlop;
        dragging = true;
        turnState = 2;
        Bitmap bitmap = activity.getNextPage();
        if (bitmap == null) {
            if (activity.isLastPage()) {
                ToastUtils.getInstance().showToastText(activity, "已经是最后一页", Toast.LENGTH_SHORT);
                turnState = 0;
            } else {
                turnState = 0;
            }
        } else {
            setNextBitmap(bitmap);
            animateNextSlideIn();
        }
    }

    /**
     * Programmatic backward turn. It starts the slide from touchSlop like a tap, and a missing
     * bitmap just returns to the idle state.
     */
    @Override
    public void turnPrev() {
        super.turnPrev();
        pendingTurn = false;
        dragThreshold = touchSlop;
        turnState = 1;
        Bitmap bitmap = activity.getPrePage();
        if (bitmap == null) {
            if (activity.isCover()) {
                ToastUtils.getInstance().showToastText(activity, "已经是第一页", Toast.LENGTH_SHORT);
                turnState = 0;
            } else {
                turnState = 0;
            }
        } else {
            setPreBitmap(bitmap);
            animatePrevSlideIn();
        }
    }

    public void animatePrevSlideIn() {
        animating = true;
        // Distance left to travel. For example, width 1080 and offset 200 give 880.
        prevSlideDistance = screenWidth - Math.abs(dragThreshold);
        if (prevSlideAnimator == null) {
            prevSlideAnimator = ValueAnimator.ofFloat(0f, 1f);
            prevSlideAnimator.setDuration(800);
            prevSlideAnimator.setInterpolator(new LinearInterpolator());
            prevSlideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    final float progress = animator.getAnimatedFraction();
                    final float offset = prevSlideDistance * progress;
                    // Each update adds distance times the elapsed fraction to the running offset,
                    // so steps grow as time passes. With distance 880, fractions 0.1 and then 0.2
                    // take the offset from 200 to 288 and then to 464. The offset is clamped at
                    // the screen width.
                    if (dragThreshold < screenWidth) {
                        if ((dragThreshold += offset) > screenWidth) {
                            dragThreshold = screenWidth;
                        }
                        invalidate();
                    } else {
                        // Completion happens on the first update that finds the offset already at
                        // the screen width, not when the animator's duration ends.
                        activity.checkBookMark();
                        dragThreshold = screenWidth;
                        turnState = 0;
                        dragging = false;
                        // After a backward turn, the previous page becomes current, the old
                        // current page becomes next, and the old next bitmap is kept as the spare
                        // preBitmap.
                        Bitmap tempTemp = nextBitmap;
                        nextBitmap = curBitmap;
                        curBitmap = preBitmap;
                        preBitmap = tempTemp;
                        invalidate();
                        // Cancelling stops further updates, so the bitmap rotation runs once per
                        // turn.
                        animator.cancel();
                        animating = false;
                        pendingTurn = false;
                    }
                }
            });
        }
        prevSlideAnimator.start();
    }

    /**
     * Slides a backward-layout page back out by subtracting distance times fraction from the
     * offset until it reaches 0. The bitmaps are not rotated, because the visible page stays the
     * same.
     */
    public void settleAfterPrevTurn() {
        animating = true;
        prevSettleDistance = Math.abs(dragThreshold);
        if (prevSettleAnimator == null) {
            prevSettleAnimator = ValueAnimator.ofFloat(0f, 1f);
            prevSettleAnimator.setDuration(500);
            prevSettleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            prevSettleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    final float progress = animator.getAnimatedFraction();
                    final float offset = prevSettleDistance * progress;
                    // For example, an offset of 300 loses 30 at fraction 0.1, reaching 270. It is
                    // clamped at 0, and the next update finishes the settle.
                    if (dragThreshold > 0) {
                        if ((dragThreshold -= offset) < 0) {
                            dragThreshold = 0;
                        }
                        invalidate();
                    } else {
                        dragThreshold = 0;
                        turnState = 0;
                        dragging = false;
                        invalidate();
                        animator.cancel();
                        animating = false;
                        pendingTurn = false;
                    }
                }
            });
        }
        prevSettleAnimator.start();
    }

    /**
     * Same settle for the forward layout: the offset drops to 0, so the current page returns to
     * its full-screen position without any change of bitmaps.
     */
    public void settleAfterNextTurn() {
        animating = true;
        nextSettleDistance = Math.abs(dragThreshold);
        if (nextSettleAnimator == null) {
            nextSettleAnimator = ValueAnimator.ofFloat(0f, 1f);
            nextSettleAnimator.setDuration(500);
            nextSettleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            nextSettleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    final float progress = animator.getAnimatedFraction();
                    final float offset = nextSettleDistance * progress;
                    if (dragThreshold > 0) {
                        if ((dragThreshold -= offset) < 0) {
                            dragThreshold = 0;
                        }
                        invalidate();
                    } else {
                        dragThreshold = 0;
                        turnState = 0;
                        dragging = false;
                        invalidate();
                        animator.cancel();
                        animating = false;
                        pendingTurn = false;
                    }
                }
            });
        }
        nextSettleAnimator.start();
    }

    /**
     * Forward counterpart of animatePrevSlideIn. It uses the same cumulative steps, clamping and
     * completion on the first update at full width.
     */
    public void animateNextSlideIn() {
        animating = true;
        nextSlideDistance = screenWidth - Math.abs(dragThreshold);
        if (nextSlideAnimator == null) {
            nextSlideAnimator = ValueAnimator.ofFloat(0f, 1f);
            nextSlideAnimator.setDuration(800);
            nextSlideAnimator.setInterpolator(new LinearInterpolator());
            nextSlideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    final float progress = animator.getAnimatedFraction();
                    final float offset = nextSlideDistance * progress;
                    if (dragThreshold < screenWidth) {
                        if ((dragThreshold += offset) > screenWidth) {
                            dragThreshold = screenWidth;
                        }
                        invalidate();
                    } else {
                        activity.checkBookMark();
                        dragThreshold = screenWidth;
                        turnState = 0;
                        dragging = false;
                        // After a forward turn, the next page becomes current, the old current
                        // page becomes previous, and the old previous bitmap is kept as the spare
                        // nextBitmap.
                        final Bitmap tempMap = preBitmap;
                        preBitmap = curBitmap;
                        curBitmap = nextBitmap;
                        nextBitmap = tempMap;
                        invalidate();
                        animator.cancel();
                        animating = false;
                        pendingTurn = false;
                    }
                }
            });
        }
        nextSlideAnimator.start();
    }
}
