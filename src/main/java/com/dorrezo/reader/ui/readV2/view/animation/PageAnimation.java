/*
 * Turns a reader's pages from touch input: onTouchEvent picks the direction from a drag or a tap
 * and asks the callback whether a page exists, then startAnim drives a Scroller whose positions
 * scrollAnim feeds back as the touch point. draw shows either the resting page or the subclass's
 * drawMove while isRunning is set, and finishAnim clears the turn state and notifies the ad
 * listener. The two bitmaps are shared with the renderer, and a snapshot is taken on each finger
 * down.
 */
package com.dorrezo.reader.ui.readV2.view.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.dorrezo.reader.ui.readV2.view.ReaderView;

/**
 * Page turning over two bitmaps: nextBitmap holds the page shown (the renderer draws into it),
 * curBitmap a copy of the page being left, taken when a turn starts. Subclasses draw the moving
 * pages.
 */
public abstract class PageAnimation {
    /**
     * NONE means no turn is under way, or the drag has not yet passed the touch slop.
     */
    public enum Direction {NONE, NEXT, PRE}

    public interface PageCallback {
        /**
         * Turns the renderer to the next page; false when there is none.
         */
        boolean canTurnForward();

        /**
         * Used by turn(false), when the finger moves right or a tap lands on the left half.
         */
        boolean canTurnBackward();

        void cancelPendingAction();
    }

    protected final View view;
    protected final int viewWidth;
    protected final int viewHeight;
    protected final PageCallback callback;
    protected final Scroller scroller;
    protected Direction direction = Direction.NONE;
    protected Bitmap curBitmap;
    protected Bitmap nextBitmap;
    /**
     * Canvases over the two bitmaps, used to copy one page into the other.
     */
    private final Canvas curCanvas;
    private final Canvas nextCanvas;
    protected float startX, startY, touchX, touchY;
    protected boolean isRunning = false;
    /**
     * Set when the finger's last step went against the turn's direction; the scroller then returns
     * to the start instead of completing the turn.
     */
    protected boolean isCancel = false;
    public AdPageAnimation.AdLayoutListener adLayoutListener;
    /**
     * X of the previous move event, used to see which way the finger last moved.
     */
    private float lastX;
    private boolean isMove = false;
    /**
     * Set when the callback reports no page in the dragged direction; the rest of that gesture is
     * then ignored.
     */
    private boolean noNext = false;

    public PageAnimation(int width, int height, View view, PageCallback callback) {
        this.viewWidth = width;
        this.viewHeight = height;
        this.view = view;
        this.callback = callback;
        scroller = new Scroller(view.getContext(), new LinearInterpolator());
        curBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        nextBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        curCanvas = new Canvas(curBitmap);
        nextCanvas = new Canvas(nextBitmap);
    }

    public void setAdLayoutListener(AdPageAnimation.AdLayoutListener listener) {
        adLayoutListener = listener;
    }

    /**
     * Starts a turn at (x, y): the page shown is copied into curBitmap before the renderer draws
     * the new one.
     */
    public void setStartPoint(float x, float y) {
        startX = x;
        startY = y;
        curCanvas.drawBitmap(nextBitmap, 0, 0, null);
    }

    public void setTouchPoint(float x, float y) {
        touchX = x;
        touchY = y;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public Bitmap getBgBitmap() {
        return nextBitmap;
    }

    public Bitmap getNextBitmap() {
        return nextBitmap;
    }

    /**
     * Asks the callback to turn, which redraws nextBitmap when there is a page.
     */
    private boolean turn(boolean next) {
        return next ? callback.canTurnForward() : callback.canTurnBackward();
    }

    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        setTouchPoint(x, y);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Any running turn is finished first, so the snapshot below copies the settled
                // page.
                abortAnim();
                setStartPoint(x, y);
                lastX = x;
                isMove = false;
                noNext = false;
                isCancel = false;
                isRunning = false;
                direction = Direction.NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                if (!isMove) {
                    // A drag counts only once it passes the touch slop on either axis; until then
                    // the gesture can still end as a tap.
                    isMove = Math.abs(startX - x) > slop || Math.abs(startY - y) > slop;
                }
                if (isMove) {
                    if (direction == Direction.NONE) {
                        // Direction is fixed once per gesture: a finger moving left, e.g. from 500
                        // to 470, means the next page.
                        boolean next = x - startX < 0;
                        setDirection(next ? Direction.NEXT : Direction.PRE);
                        if (!turn(next)) {
                            noNext = true;
                            return true;
                        }
                    } else if (!noNext) {
                        // With NEXT, a step to the right cancels, and a later step back to the
                        // left undoes the cancel.
                        isCancel = direction == Direction.NEXT ? x - lastX > 0 : x - lastX < 0;
                    }
                    lastX = x;
                    if (!noNext) {
                        isRunning = true;
                        view.invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!isMove) {
                    boolean any2Right = view instanceof ReaderView && ((ReaderView) view).any2Right;
                    // A tap turns forward on the right half, e.g. x 600 of width 1080, or anywhere
                    // when any2Right is set.
                    boolean next = any2Right || x >= viewWidth / 2f;
                    setDirection(next ? Direction.NEXT : Direction.PRE);
                    isCancel = false;
                    if (!turn(next)) {
                        return true;
                    }
                } else if (noNext) {
                    return true;
                }
                if (isCancel) {
                    // The renderer is told before the animation runs, since finishAnim then copies
                    // the page being left back into nextBitmap.
                    callback.cancelPendingAction();
                }
                startAnim();
                view.invalidate();
                break;
        }
        // Always true, so the view keeps receiving the rest of the gesture.
        return true;
    }

    public void draw(Canvas canvas) {
        if (isRunning) {
            drawMove(canvas);
        } else {
            canvas.drawBitmap(nextBitmap, 0, 0, null);
        }
    }

    /**
     * Offset of the moving page from its resting place, negative while turning forward.
     */
    protected float offset() {
        float dx = touchX - startX;
        // Clamped to one page width: start 900, touch 100 and width 720 give -720 rather than
        // -800.
        return Math.max(-viewWidth, Math.min(viewWidth, dx));
    }

    public void startAnim() {
        isRunning = true;
        float target;
        if (isCancel) {
            target = startX;
        } else if (direction == Direction.NEXT) {
            target = startX - viewWidth;
        } else {
            target = startX + viewWidth;
        }
        int dx = (int) (target - touchX);
        // A full width takes 400 ms, scaled by distance: width 1000, NEXT, startX 800 and touchX
        // 500 give target -200, dx -700 and 280 ms; the max calls keep both the duration and the
        // divisor at least 1.
        int duration = Math.max(1, 400 * Math.abs(dx) / Math.max(1, viewWidth));
        scroller.startScroll((int) touchX, 0, dx, 0, duration);
    }

    protected void finishAnim() {
        isRunning = false;
        if (isCancel) {
            // The renderer went back in cancelPendingAction; the page left behind is shown again.
            nextCanvas.drawBitmap(curBitmap, 0, 0, null);
            isCancel = false;
        }
        direction = Direction.NONE;
        if (adLayoutListener != null) {
            adLayoutListener.onPageAnimationEnd();
        }
    }

    public void scrollAnim() {
        if (scroller.computeScrollOffset()) {
            setTouchPoint(scroller.getCurrX(), scroller.getCurrY());
            // The turn is finished as soon as the final x is reached, not only when the scroller
            // reports it is done.
            if (scroller.isFinished() || scroller.getCurrX() == scroller.getFinalX()) {
                scroller.forceFinished(true);
                finishAnim();
            }
            // Each step redraws, so drawMove follows the new touch point.
            view.postInvalidate();
        }
    }

    public void abortAnim() {
        // Nothing happens when no scroll is running; otherwise the turn jumps to its end position
        // and state.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            setTouchPoint(scroller.getFinalX(), scroller.getFinalY());
            finishAnim();
            view.postInvalidate();
        }
    }

    /**
     * Draws the pages mid-turn from offset(), direction, curBitmap and nextBitmap.
     */
    protected abstract void drawMove(Canvas canvas);
}
