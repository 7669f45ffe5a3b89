/*
 * Draws one reader page and turns pages by touch, keeping three page bitmaps (previous, current,
 * next) and rotating them when a turn finishes. onTouchEvent sends down, move and up events to the
 * handlers for the current turn mode. Slide mode moves pages sideways by dragOffset, and fade mode
 * cross-fades them through alpha. Both kinds of turn run as ValueAnimator listeners that change
 * shared fields and call postInvalidate so onDraw repaints. Pages come from the activity given to
 * setActivity, and ChapterCache decides whether a missing page means the first or last page. While
 * isAnimating is true, every touch is swallowed.
 */
package com.dorrezo.reader.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.dorrezo.reader.event.LastPageEvent;
import com.dorrezo.reader.event.ReaderEventBus;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.ui.read.ReadPageActivity;
import com.dorrezo.reader.utils.DensityUtils2;
import com.dorrezo.reader.utils.ToastUtils;

import com.nineoldandroids.animation.ValueAnimator;

public class ReadTurnView extends View {
    /**
     * Values for turnMode, which picks the draw and touch handlers that onDraw and onTouchEvent
     * run; turnMode starts at 1, slide.
     */
    private static final int TURN_MODE_SLIDE = 1;
    private static final int TURN_MODE_FADE = 2;
    private static final int TURN_MODE_COVER = 3;
    ReadPageActivity activity;
    /**
     * Page bitmaps; a finished turn rotates them so the incoming page becomes curBitmap and the
     * outgoing one moves into the opposite slot.
     */
    private Bitmap curBitmap;
    private Bitmap preBitmap;
    private Bitmap nextBitmap;
    private float moveX;
    /**
     * Set true when an animator starts and false in its final update; while true, onTouchEvent
     * ignores and does not track events.
     */
    boolean isAnimating;
    private float moveY;
    private float downX, downY;
    private boolean isDragging;
    /**
     * Distance in pixels a finger must travel before a gesture counts as a drag; also the starting
     * offset for tap-triggered turns.
     */
    private int touchSlop;
    private int turnMode = 1;//翻页模式目前三种
    /**
     * Set by setViewSize to a sixth of the width; slow slide drags no longer than this snap back
     * instead of turning.
     */
    private float moveThreshold = 0F;
    Paint paint = new Paint();
    /**
     * Opacity of curBitmap in fade mode; 255 at rest, lowered toward 0 by the fade animators and
     * reset to 255 when they finish.
     */
    int alpha = 255;
    int viewWidth, viewHeight;
    /**
     * Bounds of the central tap zone, set by setViewSize and tested by isInCenter.
     */
    float edgeLeft, edgeRight, edgeTop, edgeBottom;
    /**
     * Horizontal distance in pixels the moving page has travelled, from 0 to viewWidth; drawSlide
     * only uses its absolute value.
     */
    private float dragOffset;
    GradientDrawable shadowDrawable;
    private int shadowWidth;
    /**
     * 0 at rest, DIRECTION_RIGHT (1) while showing the previous page, DIRECTION_LEFT (2) while
     * showing the next page; some code assigns the literals 1 and 2 directly.
     */
    private int turnDirection;
    /**
     * When true, drawSlide uses its snap-back layouts, which draw the pages in the roles of the
     * opposite direction.
     */
    private boolean isReturning = false;

    private static final int DIRECTION_LEFT = 2;
    private static final int DIRECTION_RIGHT = 1;
    /**
     * Screen coordinates of the finger at ACTION_UP, used for tap zones and travel distance.
     */
    private float upRawX;
    private float upRawY;

    /**
     * When true, a tap outside the centre always turns forward, as if the right half had been
     * tapped.
     */
    boolean any2Right;

    public ReadTurnView(Context context) {
        this(context, null);
    }

    public ReadTurnView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReadTurnView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Needed by setViewSize for the dp conversion; init assigns it before calling setViewSize.
     */
    Context context;

    private void init(Context context) {
        this.context = context;
        // Until setViewSize is called again, all geometry assumes the view is as large as the
        // screen.
        setViewSize(DensityUtils2.getScreenWidth(context), DensityUtils2.getScreenHeight(context));
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        // Integer division by three makes small movements count as drags sooner; a system slop of
        // 24 px gives 8 px here.
        touchSlop = configuration.getScaledTouchSlop() / 3;//控制区别点击哈滑动的阈值
        initShadow();
    }

    private void initShadow() {
        // Shadow laid at the moving page's edge; it fades left to right from a partly opaque dark
        // colour to one whose alpha byte is zero, which is fully transparent.
        shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{0x55111111, 0x111111});
        shadowDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }

    /**
     * At rest, curBitmap is drawn at full size first, then the mode's draw method paints on top;
     * in slide mode at rest drawSlide adds nothing because turnDirection is 0.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        //先画底层再画上层！
        if (turnDirection == 0 && curBitmap != null) {
            //直接绘制curBitmap
            Rect rectSrc = new Rect();
            rectSrc.left = 0;
            rectSrc.top = 0;
            rectSrc.right = viewWidth;
            rectSrc.bottom = viewHeight;

            Rect rectDest = new Rect();
            rectDest.left = 0;
            rectDest.top = 0;
            rectDest.right = viewWidth;
            rectDest.bottom = viewHeight;
            canvas.drawBitmap(curBitmap, rectSrc, rectDest, paint);
        }

        if (turnMode == TURN_MODE_SLIDE) {
            drawSlide(canvas);
        } else if (turnMode == TURN_MODE_FADE) {
            drawFade(canvas);
        } else if (turnMode == TURN_MODE_COVER) {
            drawCover(canvas);
        }
    }

    /**
     * Cross-fades the current page against the incoming one; with alpha 100 the current page draws
     * at opacity 100 and the incoming page at 155. The shared paint keeps the last alpha set here,
     * and onDraw's at-rest draw also uses that paint.
     */
    private void drawFade(Canvas canvas) {
        //先绘制底层
        canvas.drawColor(Color.parseColor("#CEEFCE"));
        Rect rectSrc = new Rect();
        rectSrc.left = 0;
        rectSrc.top = 0;
        rectSrc.right = viewWidth;
        rectSrc.bottom = viewHeight;

        Rect rectDest = new Rect();
        rectDest.left = 0;
        rectDest.top = 0;
        rectDest.right = viewWidth;
        rectDest.bottom = viewHeight;
        paint.setAlpha(alpha);
        canvas.drawBitmap(curBitmap, rectSrc, rectDest, paint);
        // The direction picks the incoming page: next for a forward turn, previous for a backward
        // turn.
        if (turnDirection == DIRECTION_LEFT) {
            paint.setAlpha(255 - alpha);
            canvas.drawBitmap(nextBitmap, rectSrc, rectDest, paint);
        } else if (turnDirection == DIRECTION_RIGHT) {
            //curBitmap->preBitmap
            paint.setAlpha(255 - alpha);
            canvas.drawBitmap(preBitmap, rectSrc, rectDest, paint);
        }
    }

    /**
     * Each branch draws the page underneath whole, then the moving page cut and shifted by
     * dragOffset, then the shadow at the moving edge. With width 1080 and offset 300, a forward
     * drag shows next underneath and the current page's source 300..1080 drawn at 0..780, with the
     * shadow starting at 780.
     */
    private void drawSlide(Canvas canvas) {
        if (turnDirection == DIRECTION_LEFT) {
            // Snap-back after a backward drag: the current page lies underneath, and the previous
            // page's rightmost offset pixels sit at the left edge, so the previous page slides off
            // to the left as the offset shrinks.
            if (isReturning) {
                canvas.drawBitmap(curBitmap, 0, 0, null);
                Rect src = new Rect();
                src.left = viewWidth - (int) Math.abs(dragOffset);
                src.top = 0;
                src.right = viewWidth;
                src.bottom = viewHeight;

                Rect dst = new Rect();
                dst.left = 0;
                dst.top = 0;
                dst.right = (int) Math.abs(dragOffset);
                dst.bottom = viewHeight;

                canvas.drawBitmap(preBitmap, src, dst, null);
                // The shadow starts at the right edge of the previous page's visible strip.
                shadowDrawable.setBounds((int) Math.abs(dragOffset), 0, (int) (Math.abs(dragOffset) + shadowWidth), viewHeight);
                shadowDrawable.draw(canvas);
            } else {
                //先画底层
                canvas.drawBitmap(nextBitmap, 0, 0, null);
                Rect src = new Rect();
                src.left = (int) Math.abs(dragOffset);
                src.top = 0;
                src.right = viewWidth;
                src.bottom = viewHeight;

                Rect dst = new Rect();
                dst.left = 0;
                dst.top = 0;
                dst.right = viewWidth - (int) Math.abs(dragOffset);
                dst.bottom = viewHeight;

                canvas.drawBitmap(curBitmap, src, dst, null);
                shadowDrawable.setBounds((int) (viewWidth - Math.abs(dragOffset)), 0, (int) (viewWidth - Math.abs(dragOffset) + shadowWidth), viewHeight);
                shadowDrawable.draw(canvas);
            }
        } else if (turnDirection == DIRECTION_RIGHT) {
            // Snap-back after a forward drag: next lies underneath, and the current page is drawn
            // shifted left by the offset, so it slides back into place as the offset shrinks.
            if (isReturning) {
                canvas.drawBitmap(nextBitmap, 0, 0, null);
                Rect src = new Rect();
                src.left = (int) Math.abs(dragOffset);
                src.top = 0;
                src.right = viewWidth;
                src.bottom = viewHeight;

                Rect dst = new Rect();
                dst.left = 0;
                dst.top = 0;
                dst.right = viewWidth - (int) Math.abs(dragOffset);
                dst.bottom = viewHeight;

                canvas.drawBitmap(curBitmap, src, dst, null);
                shadowDrawable.setBounds(viewWidth - (int) Math.abs(dragOffset), 0, viewWidth - (int) Math.abs(dragOffset) + shadowWidth, viewHeight);
                shadowDrawable.draw(canvas);
            } else {
                //先画底层
                canvas.drawBitmap(curBitmap, 0, 0, null);
                Rect src = new Rect();
                src.left = viewWidth - (int) Math.abs(dragOffset);
                src.top = 0;
                src.right = viewWidth;
                src.bottom = viewHeight;

                Rect dst = new Rect();
                dst.left = 0;
                dst.top = 0;
                dst.right = (int) Math.abs(dragOffset);
                dst.bottom = viewHeight;

                canvas.drawBitmap(preBitmap, src, dst, null);
                shadowDrawable.setBounds((int) Math.abs(dragOffset), 0, (int) (Math.abs(dragOffset) + shadowWidth), viewHeight);
                shadowDrawable.draw(canvas);
            }
        }

    }

    /**
     * Returns true for every event so the view keeps getting the rest of the gesture; during an
     * animation, events are consumed before being tracked.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (isAnimating) {
            return true;
        }
        // Every event is added to the velocity tracker before dispatch so the up handlers can read
        // a fling speed.
        trackMovement(event);
        final float eventX = event.getX();
        final float eventY = event.getY();


        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = eventX;
                downY = eventY;
                if (turnMode == TURN_MODE_SLIDE) {
                    resetOnDownSlide();
                } else if (turnMode == TURN_MODE_FADE) {
                    resetOnDown();
                } else if (turnMode == TURN_MODE_COVER) {
                    onDownCover();
                }

                break;
            case MotionEvent.ACTION_MOVE:
                moveX = event.getX();
                moveY = event.getY();
                if (turnMode == TURN_MODE_SLIDE) {
                    onMoveSlide();
                } else if (turnMode == TURN_MODE_FADE) {
                    onMoveCurl();
                } else if (turnMode == TURN_MODE_COVER) {
                    onMoveCover();
                }

                break;
            case MotionEvent.ACTION_UP:
                //需要在这里用到速度！
                upRawX = event.getRawX();
                upRawY = event.getRawY();
                if (turnMode == TURN_MODE_SLIDE) {
                    onUpSlide();
                } else if (turnMode == TURN_MODE_FADE) {
                    onUpCurl();
                } else if (turnMode == TURN_MODE_COVER) {
                    onUpCover();
                }

                break;
        }
        return true;
    }

    private void onDownCover() {

    }

    private void onMoveCover() {

    }

    private void onUpCover() {

    }

    private void drawCover(Canvas canvas) {

    }

    /**
     * 判断点击是否在中央
     *
     * @param x
     * @param y
     * @return
     */
    private boolean isInCenter(float x, float y) {
        // Strict bounds from setViewSize; for a 1080x1920 view a tap counts as central only when x
        // is in (324, 756) and y is in (288, 1632).
        return x > edgeLeft && x < edgeRight && y > edgeTop && y < edgeBottom;
    }


    VelocityTracker velocityTracker;

    /**
     * 回收VelocityTracker对象。
     */
    private void recycleVelocityTracker() {
        // Called on each ACTION_UP, so the next gesture gets a fresh tracker from trackMovement.
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * 创建VelocityTracker对象，并将触摸界面的滑动事件加入到VelocityTracker当中。
     *
     * @param event 滑动触摸事件
     */
    private void trackMovement(MotionEvent event) {
        // A tracker is obtained lazily on the first event after the previous one was recycled.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    /**
     * Fade mode decides by release speed: a drag faster than 500 px/s to the right fades to the
     * previous page, one faster than 500 px/s to the left fades to the next. A slower drag does
     * nothing. A tap goes to the centre menu, or turns forward on the right half or when any2Right
     * is set, and otherwise backward.
     */
    private void onUpCurl() {
        // Reads the velocity last computed in onMoveCurl, in pixels per second because that
        // computation uses units of 1000.
        final float xVelocity = velocityTracker.getXVelocity();
        recycleVelocityTracker();
        if (isDragging) {
            if (xVelocity > 500) {
                //fader往右面划动 应该加载preBitmap并且显示
                turnDirection = 1;
                animatePrevPage();
            } else if (xVelocity < -500) {
                //fader往左面划动 应该加载nextBitmap修改当前curBitmap显示
                turnDirection = 2;
                animateNextPage();
            }

        } else if (isInCenter(upRawX, upRawY)) {//中心点击
            activity.onMiddleClick();
        } else if (upRawX > viewWidth / 2 || any2Right) {
            isReturning = false;
            dragOffset = touchSlop;
            isDragging = true;
            turnDirection = 2;
            animateNextPage();
        } else {//左边点击
            isReturning = false;
            dragOffset = touchSlop;
            turnDirection = 1;
            animatePrevPage();
        }

    }

    /**
     * Slides the previous page fully in over about 5000 ms. v is the distance left when the turn
     * starts, and each update adds v times the fraction elapsed so far, so the offset grows
     * cumulatively. From offset 300 at width 1080, v is 780, and updates at fractions 0.1 and 0.2
     * add 78 then 156. The first update after the offset reaches the width rotates the bitmaps
     * (next gets current, current gets previous, previous gets the old next) and ends the
     * animator.
     */
    public void completePrevTurn() {
        isAnimating = true;
        ValueAnimator sA = ValueAnimator.ofFloat(0, 1);
        sA.setDuration(5000);
        sA.setInterpolator(new DecelerateInterpolator());//会用何种插值器呢？！！
        final float    mXStart= Math.abs(dragOffset);
        final float endStart=viewWidth;
        final float v=endStart-mXStart;
        sA.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float value = animator.getAnimatedFraction();
                float offset=v*value;
                // Clamping at viewWidth lets the next update take the finish branch.
                if (dragOffset < viewWidth) {
                    dragOffset = dragOffset + offset;
                    if (dragOffset >= viewWidth) {//结束
                        dragOffset = viewWidth;
                    }
                    postInvalidate();
                } else {//移动结束，需要交换bitmap

                    dragOffset = viewWidth;
                    turnDirection = 0;//重置方向
                    isDragging = false;
                    Bitmap temp = nextBitmap;
                    nextBitmap = curBitmap;
                    curBitmap = preBitmap;
                    preBitmap = temp;
                    postInvalidate();
                    // Cancelling stops further updates, so the rotation above runs once.
                    animator.cancel();
                    isAnimating = false;
                    isReturning = false;
                }
            }
        });
        sA.start();
    }

    /**
     * Pulls the current page back to offset 0 over up to 500 ms after an abandoned forward drag,
     * subtracting v times the fraction so far on each update. Nothing is swapped, so curBitmap
     * stays the visible page.
     */
    public void revertNextTurn() {
        isAnimating = true;
        ValueAnimator sA = ValueAnimator.ofFloat(0, 1);
        sA.setDuration(500);
        sA.setInterpolator(new AccelerateDecelerateInterpolator());//会用何种插值器呢？！！
        float v=Math.abs(dragOffset);
        sA.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float value = animator.getAnimatedFraction();
                float offset=v*value;
                if (dragOffset > 0) {
                    dragOffset = dragOffset -offset;
                    if (dragOffset < 0) {//结束
                        dragOffset = 0;
                    }
                    postInvalidate();
                } else {//移动结束
                    dragOffset = 0;
                    turnDirection = 0;//重置方向
                    isDragging = false;
                    postInvalidate();
                    animator.cancel();
                    isAnimating = false;
                    isReturning = false;
                }
            }
        });
        sA.start();

    }

    /**
     * Slides the previous page back out after an abandoned backward drag, shrinking the offset to
     * 0 the same way; no bitmaps are swapped.
     */
    public void revertPrevTurn() {
        isAnimating = true;
        ValueAnimator sA = ValueAnimator.ofFloat(0, 1);
        sA.setDuration(500);
        sA.setInterpolator(new AccelerateDecelerateInterpolator());//会用何种插值器呢？！！
        float v=Math.abs(dragOffset);
        sA.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float value = animator.getAnimatedFraction();
                float offset=v*value;
                if (dragOffset > 0) {
                    dragOffset = dragOffset -offset;
                    if (dragOffset < 0) {//结束
                        dragOffset = 0;
                    }
                    postInvalidate();
                } else {//移动结束
                    dragOffset = 0;
                    turnDirection = 0;//重置方向
                    isDragging = false;
                    postInvalidate();
                    animator.cancel();
                    isAnimating = false;
                    isReturning = false;
                }
            }
        });
        sA.start();
    }

    /**
     * Slides the current page off to reveal next, with the same cumulative offset growth as
     * completePrevTurn. It finishes by rotating forward: previous gets current, current gets next,
     * next gets the old previous.
     */
    public void completeNextTurn() {
        isAnimating = true;
        ValueAnimator sA = ValueAnimator.ofFloat(0, 1);
        sA.setDuration(5000);
        sA.setInterpolator(new DecelerateInterpolator());//会用何种插值器呢？！！
        final float    mXStart= Math.abs(dragOffset);
        final float endStart=viewWidth;
        final float v=endStart-mXStart;
        sA.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float value = animator.getAnimatedFraction();
                float offset=v*value;
                if (dragOffset < viewWidth) {
                    dragOffset = dragOffset + offset;
                    if (dragOffset >= viewWidth) {//结束
                        dragOffset = viewWidth;
                    }
                    postInvalidate();
                } else {//移动结束，需要交换bitmap

                    dragOffset = viewWidth;
                    turnDirection = 0;//重置方向
                    isDragging = false;
                    Bitmap temp = preBitmap;
                    preBitmap = curBitmap;
                    curBitmap = nextBitmap;
                    nextBitmap = temp;
                    postInvalidate();
                    animator.cancel();
                    isAnimating = false;
                    isReturning = false;
                }
            }
        });
        sA.start();
    }

    /**
     * Each new touch starts from rest; dragOffset and alpha are left as the last animation set
     * them.
     */
    private void resetOnDownSlide() {
        //这里重置为静止状态
        turnDirection = 0;
        isDragging = false;
        isReturning = false;
    }

    private void resetOnDown() {
        turnDirection = 0;
        isDragging = false;
        isReturning = false;
    }

    /**
     * In fade mode, moving past touchSlop in either direction only marks a drag; the direction is
     * decided at release from the velocity sign. Velocity is computed in pixels per second, capped
     * at the maximum fling velocity.
     */
    private void onMoveCurl() {
        final int currentOffsetX = (int) (moveX - downX);//左面为负，右面为正
        final int currentOffsetY = (int) (moveY - downY);
        // Straight-line travel from the down point; offsets of 6 and 8 px give 10 px.
        double movedDistance = Math.sqrt(Math.pow(Math.abs(currentOffsetX), 2) + Math.pow(Math.abs(currentOffsetY), 2));

        if (!isDragging && movedDistance >= touchSlop && currentOffsetX > 0) {//这里touchslop之后就均为拖动滑动

            isDragging = true;
        } else if (!isDragging && movedDistance >= touchSlop && currentOffsetX <= 0) {
            isDragging = true;
        }
        if (isDragging) {
            velocityTracker.computeCurrentVelocity(1000, ViewConfiguration.getMaximumFlingVelocity());
        }
    }

    /**
     * The direction is fixed once per gesture by determineDirection; after that the offset follows
     * the finger as the absolute x distance from the down point. If no page could be fetched,
     * turnDirection stays 0 while isDragging is true, so later moves and the release change
     * nothing.
     */
    private void onMoveSlide() {
        if (!isDragging) {
            determineDirection(moveX,moveY);
        }
        if (turnDirection == DIRECTION_RIGHT || turnDirection == DIRECTION_LEFT) {//已经可以翻页了才需要计算速度
            velocityTracker.computeCurrentVelocity(1000, ViewConfiguration.getMaximumFlingVelocity());
            dragOffset = Math.abs(moveX - downX);
            invalidate();

        }
    }

    /**
     * Finishes a slide gesture: a drag either completes or snaps back, and a short release acts as
     * a tap. The velocity is read before the tracker is recycled, because the tracker is gone
     * afterwards.
     */
    private void onUpSlide() {

        final int currentOffsetX = (int) Math.abs(upRawX - downX);//RAWX才是判断离手的位置！！
        final int currentOffsetY = (int) Math.abs(upRawY - downY);
        double movedDistance = Math.sqrt(Math.pow(Math.abs(currentOffsetX), 2) + Math.pow(Math.abs(currentOffsetY), 2));
        final float xVelocity = velocityTracker.getXVelocity();
        recycleVelocityTracker();
        if (isDragging) {//根据偏移量+速度完成或恢复
            if (turnDirection == DIRECTION_RIGHT) {
                // A backward drag snaps back only if it is neither faster than 500 px/s nor longer
                // than moveThreshold. At width 1080 the threshold is 180, so a 150 px drag at 300
                // px/s reverts, while a 200 px drag or a 600 px/s fling completes. Reverting flips
                // the direction and sets isReturning so drawSlide uses the matching snap-back
                // layout.
                if (!(xVelocity > 500) && !(Math.abs(dragOffset) > moveThreshold)) {//不快还不远就返回
                    isReturning = true;
                    turnDirection = DIRECTION_LEFT;
                    dragOffset = currentOffsetX;
                    revertPrevTurn();
                } else {
                    isReturning = false;
                    turnDirection = DIRECTION_RIGHT;
                    completePrevTurn();
                }
            } else if (turnDirection == DIRECTION_LEFT) {
                // A forward drag snaps back unless it is faster than 500 px/s to the left or
                // longer than moveThreshold.
                if (!(xVelocity < -500) && !(Math.abs(dragOffset) > moveThreshold)) {//不快还不远就返回
                    isReturning = true;
                    turnDirection = DIRECTION_RIGHT;
                    dragOffset = currentOffsetX;
                    revertNextTurn();
                } else {
                    isReturning = false;
                    turnDirection = DIRECTION_LEFT;
                    completeNextTurn();
                }
            }

        } else {//点击
            // Only a release within touchSlop of the down point counts as a tap; a longer release
            // that never began a drag does nothing.
            if (movedDistance < touchSlop) {
                if (isInCenter(upRawX, upRawY)) {
                    activity.onMiddleClick();
                } else if (upRawX > viewWidth / 2 || any2Right) {

                    isReturning = false;
                    // A tap-triggered turn starts the slide from touchSlop rather than from 0.
                    dragOffset = touchSlop;
                    isDragging = true;
                    turnDirection = DIRECTION_LEFT;
                    //左划->取得下一页
                    Bitmap bitmap = activity.getNextPage();
                    if (bitmap != null) {
                        nextBitmap = bitmap;
                        completeNextTurn();
                    } else {
                        // When ChapterCache matches the current book, chapter and page, a
                        // last-page toast is shown and LastPageEvent is posted; otherwise a toast
                        // reports that the next page could not be loaded.
                        if (ChapterCache.getInstance().matchesPosition(activity.book, activity.chapIndex, activity.pageNum)) {
                            ToastUtils.getInstance().showToastText(activity, "已经是最后一页", 0);
                            turnDirection = 0;
                            ReaderEventBus.getInstance().postDefault(new LastPageEvent());
                        } else {
                            turnDirection = 0;
                            ToastUtils.getInstance().showToastText(activity, "下一页没有获取到", 0);
                        }
                    }
                } else {//划右
                    isReturning = false;
                    dragOffset = touchSlop;
                    turnDirection = DIRECTION_RIGHT;

                    Bitmap bitmap = activity.getPrePage();
                    if (bitmap != null) {
                        preBitmap = bitmap;
                        completePrevTurn();
                    } else {
                        // When ChapterCache reports the current chapter index as its cover index,
                        // a first-page toast is shown; otherwise a toast reports that the previous
                        // page could not be loaded.
                        if (ChapterCache.getInstance().isCoverIndex(activity.chapIndex)) {
                            ToastUtils.getInstance().showToastText(activity, "已经是第一页", 0);
                            turnDirection = 0;
                        } else {
                            turnDirection = 0;
                            ToastUtils.getInstance().showToastText(activity, "上一页没有获取到", 0);
                        }


                    }
                }
            }
        }
    }

    /**
     * Once movement reaches touchSlop, a rightward offset picks the previous page and a zero or
     * leftward offset picks the next one. With touchSlop 8, down at x 500 and a move to x 490, the
     * offset is -10 and the distance is at least 8, so it turns forward. The page is fetched at
     * once so drawSlide has it for the next frame.
     */
    private void determineDirection(float moveX, float moveY) {
        final int currentOffsetX = (int) (moveX - downX);//左面为负，右面为正
        final int currentOffsetY = (int) (moveY - downY);
        double movedDistance = Math.sqrt(Math.pow(Math.abs(currentOffsetX), 2) + Math.pow(Math.abs(currentOffsetY), 2));

        if (!isDragging && movedDistance >= touchSlop && currentOffsetX > 0) {//这里touchslop之后就均为拖动滑动

            isDragging = true;
            turnDirection = 1;
            //取preBitmap
            Bitmap bitmap = activity.getPrePage();
            if (bitmap != null) {
                setPreBitmap(bitmap);
            } else {
                if (ChapterCache.getInstance().isCoverIndex(activity.chapIndex)) {
                    ToastUtils.getInstance().showToastText(activity, "已经是第一页", 0);
                    turnDirection = 0;
                } else {
                    turnDirection = 0;
                    ToastUtils.getInstance().showToastText(activity, "上一页没有获取到", 0);
                }
            }
        } else if (!isDragging && movedDistance >= touchSlop && currentOffsetX <= 0) {
            isDragging = true;
            turnDirection = 2;
            Bitmap bitmap = activity.getNextPage();
            if (bitmap != null) {
                setNextBitmap(bitmap);
            } else {
                ChapterCache chapter = ChapterCache.getInstance();
                if (chapter.matchesPosition(activity.book, activity.chapIndex, activity.pageNum)) {
                    ToastUtils.getInstance().showToastText(activity, "已经是最后一页", 0);
                    turnDirection = 0;
                    ReaderEventBus.getInstance().postDefault(new LastPageEvent());

                } else {
                    turnDirection = 0;
                    ToastUtils.getInstance().showToastText(activity, "下一页没有获取到", 0);
                }
            }
        }
    }

    /**
     * Fade turn to the previous page. If the activity returns no page, the edge check runs and
     * turnDirection is reset; otherwise alpha falls over an animator of up to 5000 ms, and the
     * bitmaps rotate backward when it finishes.
     */
    private void animatePrevPage() {
        Bitmap bitmap = activity.getPrePage();
        if (bitmap == null) {
            if (ChapterCache.getInstance().isCoverIndex(activity.chapIndex)) {
                ToastUtils.getInstance().showToastText(activity, "已经是第一页", 0);
                turnDirection = 0;
            } else {

                turnDirection = 0;
                ToastUtils.getInstance().showToastText(activity, "上一页没有获取到", 0);
            }
        } else {
            setNextBitmap(bitmap);
            isAnimating = true;
            ValueAnimator sA = ValueAnimator.ofFloat(0, 1);
            sA.setDuration(5000);
            sA.setInterpolator(new LinearInterpolator());
            sA.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    float value = animator.getAnimatedFraction();
                    float offset=255 * value;
                    // Each update subtracts 255 times the fraction so far, so the decrease is
                    // cumulative: at fractions 0.05 and 0.1 alpha goes 255, 242, 216. It reaches 0
                    // well before the duration ends, and the following update runs the finish
                    // branch.
                    if (alpha > 0) {
                        alpha = (int) (alpha - offset);
                        if (alpha < 0) {
                            alpha = 0;
                        }
                        postInvalidate();
                    } else {//移动结束
                        alpha = 255;
                        turnDirection = 0;
                        isDragging = false;
                        //交换bitmap
                        Bitmap temp = nextBitmap;
                        nextBitmap = curBitmap;
                        curBitmap = preBitmap;
                        preBitmap = temp;
                        postInvalidate();
                        animator.cancel();
                        isAnimating = false;
                    }
                }
            });
            sA.start();
        }
    }

    /**
     * Fade turn to the next page; the fetched page is stored in nextBitmap before fading, and the
     * bitmaps rotate forward when alpha reaches 0.
     */
    private void animateNextPage() {//nextmove结束是交换curbitmap和nextbitmap
        Bitmap bitmap = activity.getNextPage();
        if (bitmap == null) {
            ChapterCache chapter = ChapterCache.getInstance();
            if (chapter.matchesPosition(activity.book, activity.chapIndex, activity.pageNum)) {
                ToastUtils.getInstance().showToastText(activity, "已经是最后一页", 0);
                turnDirection = 0;
                ReaderEventBus.getInstance().postDefault(new LastPageEvent());


            } else {

                turnDirection = 0;
                ToastUtils.getInstance().showToastText(activity, "下一页没有获取到", 0);
            }
        } else {
            setNextBitmap(bitmap);
            isAnimating = true;
            ValueAnimator sA = ValueAnimator.ofFloat(0, 1);
            sA.setDuration(5000);
            sA.setInterpolator(new LinearInterpolator());
            sA.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    float value = animator.getAnimatedFraction();
                    float offset=255 * value;
                    if (alpha > 0) {
                        alpha = (int) (alpha - offset);
                        if (alpha < 0) {
                            alpha = 0;
                        }
                        postInvalidate();
                    } else {//移动结束
                        alpha = 255;
                        turnDirection = 0;
                        isDragging = false;
                        //交换bitmap
                        Bitmap temp = preBitmap;
                        preBitmap = curBitmap;
                        curBitmap = nextBitmap;
                        nextBitmap = temp;
                        postInvalidate();
                        animator.cancel();
                        isAnimating = false;
                    }
                }
            });
            sA.start();
        }
    }

    /**
     * The setters only store the reference and do not invalidate, so a new page appears on the
     * next draw.
     */
    public void setCurBitmap(Bitmap curBitmap) {
        this.curBitmap = curBitmap;
    }

    public void setPreBitmap(Bitmap preBitmap) {
        this.preBitmap = preBitmap;
    }

    public void setNextBitmap(Bitmap nextBitmap) {
        this.nextBitmap = nextBitmap;
    }

    /**
     * 设置view控件大小
     *
     * @param viewWidth
     * @param viewHeight
     */
    public void setViewSize(int viewWidth, int viewHeight) {
        // Derives the layout from the size. For 1080x1920 the centre zone spans 324..756 by
        // 288..1632 and moveThreshold is 180; the shadow is 10 dp converted through context.
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        edgeLeft = 0.3f * viewWidth;
        edgeRight = 0.7f * viewWidth;
        edgeTop = 0.15f * viewHeight;
        edgeBottom = 0.85f * viewHeight;
        moveThreshold = viewWidth / 6.0f;
        shadowWidth = DensityUtils2.dp2px(context, 10);
    }

    /**
     * Must be set before any gesture that fetches a page or taps the centre, since those paths
     * call into the activity.
     */
    public void setActivity(ReadPageActivity activity) {
        this.activity = activity;
    }

    /**
     * Makes every tap outside the centre turn forward in both slide and fade mode.
     */
    public void setAny2Right(boolean any2Right) {
        this.any2Right = any2Right;
    }
}
