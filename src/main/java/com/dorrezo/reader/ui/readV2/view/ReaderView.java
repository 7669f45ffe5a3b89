/*
 * Draws reader pages through a swappable PageAnimation and turns touches into page turns,
 * long-press selection or taps on hit regions that the PageRenderer exposes. onSizeChanged records
 * the size, builds the animation for the current page mode and passes the size to the renderer, so
 * getPageLoader must run before the first layout, and onDraw and computeScroll need that animation
 * to exist. Taps are matched against the renderer's rectangles in a fixed order and reported to
 * the TouchListener. Unmatched taps and drags go to the animation, which calls back
 * canTurnForward, canTurnBackward and cancelPendingAction to move the renderer between pages.
 */
package com.dorrezo.reader.ui.readV2.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.dorrezo.reader.api.response.BookResponse;
import com.dorrezo.reader.ui.readV2.page.ChapterPageLoader;
import com.dorrezo.reader.ui.readV2.page.PageRenderer;
import com.dorrezo.reader.ui.readV2.view.animation.AdPageAnimation;
import com.dorrezo.reader.ui.readV2.view.animation.CoverPageAnimation;
import com.dorrezo.reader.ui.readV2.view.animation.NonePageAnimation;
import com.dorrezo.reader.ui.readV2.view.animation.PageAnimation;
import com.dorrezo.reader.ui.readV2.view.animation.ScrollPageAnimation;
import com.dorrezo.reader.utils.AdUtils;

public class ReaderView extends View implements PageAnimation.PageCallback {
    private int viewWidth = 0;
    private int viewHeight = 0;
    private int downX = 0;
    private int downY = 0;
    /**
     * Becomes true once a drag passes the touch slop; it is reset on each ACTION_DOWN and decides
     * whether ACTION_UP is a tap or the end of a drag.
     */
    private boolean isMoving = false;
    /**
     * Selects the animation in setPageMode: 0 is scroll, 1 is cover, 3 is none, and any other
     * value falls back to scroll.
     */
    private int pageMode = 0;
    /**
     * Holds the answer from TouchListener.isTouchEnabled, taken at the last ACTION_DOWN.
     */
    private boolean touchEnabled = true;
    /**
     * Center tap zone, built lazily on the first tap from the size known at that time.
     */
    private RectF centerRect = null;
    private TouchListener touchListener;
    private PageAnimation animation;
    AdPageAnimation.AdLayoutListener pageAnimListener;
    private PageRenderer readerState;
    private volatile LongPressTask longPressTask;
    private volatile boolean longPressTriggered;

    /**
     * Set on ACTION_DOWN inside the bottom bar; while it is true, moves never count as a drag.
     */
    boolean inLongPressRegion = false;
    private class LongPressTask implements Runnable {

        @Override
        public void run() {
            // While an ad is active the long press is ignored, longPressTriggered stays false and
            // the gesture continues as a normal tap or drag.
            if (AdUtils.getInstance().isActive()) {
                return;
            }
            // From here on, MOVE events only redraw and UP is consumed, so the page neither turns
            // nor reports a tap.
            longPressTriggered = true;
            if (selectionListener != null) {
                selectionListener.showSelectableView(lastTouchX, lastTouchY);
            }
        }
    }

    public interface SelectionListener {
        /**
         * 显示 选中布局
         *
         * @param x 触摸点 x
         * @param y 触摸点 y
         */
        void showSelectableView(float x, float y);
    }

    public ReaderView(Context context) {
        this(context, null);
    }

    public ReaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (android.os.Build.VERSION.SDK_INT <= 16) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // A hosting Context that implements SelectionListener is adopted automatically; otherwise
        // no listener is set, and a long press only sets the flag.
        if (context instanceof SelectionListener) {
            selectionListener = (SelectionListener) context;
        }
    }

    /**
     * Callbacks to the host: isTouchEnabled is queried on every ACTION_DOWN, and
     * isPrevPageAvailable and isNextPageAvailable gate every page turn.
     */
    public interface TouchListener {
        boolean isTouchEnabled();

        /**
         * 中间点击事件
         */
        void onCenterTap();

        void onThoughtTap();

        void onPromotionBookTap();

        void onGoToBookShelf();

        void onGoToBookStore();

        void onShareTap();

        void onTicketTap();

        void onRewardTap();

        void onRecommendTap();

        void onCommentTap();

        void onRelatedBookTap(boolean isAudio, String bookId);

        boolean isPrevPageAvailable();

        boolean isNextPageAvailable();

        /**
         * 取消翻页
         */
        void cancel();
    }

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    /**
     * Asks the listener whether a next page exists and, if a current page is present, has the
     * renderer advance and returns its result; with no current page it returns true without
     * turning. canTurnForward and NEXT turns in startPageTurn both use it.
     */
    private boolean hasPrevPageLoaded() {
        if (touchListener != null && touchListener.isNextPageAvailable()) {
            if (readerState.currentPage != null) {
                return readerState.turnToNextPage();
            }
            return true;
        }
        return false;
    }

    /**
     * Asks the listener whether a previous page exists, then has the renderer step back and
     * returns whether that worked; used for backward turns.
     */
    private boolean hasNextPageLoaded() {
        if (touchListener != null && touchListener.isPrevPageAvailable()) {
            return readerState.turnToPrevPage();
        }
        return false;
    }

    @Override
    public boolean canTurnForward() {
        return hasPrevPageLoaded();
    }

    /**
     * Called by the animation when a turn is abandoned: the listener is told first, then the
     * renderer resyncs its current page so the displayed state matches again.
     */
    @Override
    public void cancelPendingAction() {
        if (touchListener != null) {
            touchListener.cancel();
        }
        if (readerState != null) {
            readerState.syncCurrentPage();
        }
    }


    @Override
    public boolean canTurnBackward() {
        return hasNextPageLoaded();
    }

    /**
     * Advances the running animation on each frame; this needs the animation built by
     * onSizeChanged.
     */
    @Override
    public void computeScroll(){
        animation.scrollAnim();
        super.computeScroll();
    }

    public void abortAnimation(){
        animation.abortAnim();
    }

    /**
     * Returns true whether or not a turn actually started, because startPageTurn reports nothing
     * back.
     */
    public boolean nextPage(){
        startPageTurn(PageAnimation.Direction.NEXT);
        return true;
    }

    public boolean prevPage(){
        startPageTurn(PageAnimation.Direction.PRE);
        return true;
    }

    /**
     * Returns null until setPageMode has built an animation, which needs a known size.
     */
    public Bitmap getBgBitmap(){
        if (animation == null) return null;
        return animation.getBgBitmap();
    }

    public Bitmap getNextPage() {
        if (animation == null){
            return null;
        }else{
            return animation.getNextBitmap();
        }
    }

    /**
     * The renderer draws into the animation's next-page bitmap; continueLoad is passed through
     * unchanged.
     */
    public void notifyPageChanged(boolean continueLoad) {
        readerState.drawPage(getNextPage(), continueLoad);
    }

    /**
     * An ad animation refreshes its ad before the page is redrawn, so the redraw shows the new ad.
     */
    public void refreshPageContent() {
        if (animation instanceof AdPageAnimation) {
            ((AdPageAnimation) animation).refreshAd();
        }
        readerState.drawPage(getNextPage(), false);
    }

    /**
     * Creates a ChapterPageLoader bound to this view on the first call and returns that same
     * instance afterwards.
     */
    public PageRenderer getPageLoader(boolean loadOnlyBg) {
        if (readerState == null) {
            ChapterPageLoader pageLoader = new ChapterPageLoader(this);
            readerState = pageLoader;
        }
        return readerState;
    }

    public void updatePage() {
        notifyPageChanged(false);
    }

    /**
     * Does nothing until getPageLoader has created the renderer.
     */
    public void refreshThoughts() {
        if (readerState != null) {
            refreshPageContent();
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        animation.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Each size change builds a new animation for the current mode, so any state of the previous
     * animation is dropped.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh){
        super.onSizeChanged(w,h,oldw,oldh);

        viewWidth = w;
        viewHeight = h;

        setPageMode(pageMode);

        // readerState must already exist here, so getPageLoader has to run before the
        // first layout.
        readerState.setScreenSize(viewWidth, viewHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // With touch disabled at the last DOWN, every later event is swallowed and a pending long
        // press is removed; DOWN itself still goes through so that touchEnabled is read again.
        if (!touchEnabled && event.getAction() != MotionEvent.ACTION_DOWN) {
            removeCallbacks(longPressTask);
            return true;
        }

        // Kept in fields so LongPressTask can report where the finger was when it fires.
        lastTouchX = event.getX();
        lastTouchY = event.getY();

        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                downX = (int)x;
                downY = (int)y;
                isMoving = false;
                // touchListener must be set before the first touch, since it is read here without
                // a null check.
                touchEnabled = touchListener.isTouchEnabled();
                animation.onTouchEvent(event);
                // The long-press timer starts on every DOWN, including the early return below.
                startLongPressTimer();
                // The renderer flag, the current page's interactive flag and the bottom bar
                // rectangle must all hold; conditions are checked left to right, so currentPage is
                // read only when unusedFlag is true.
                if (readerState.unusedFlag && readerState.currentPage.interactive && readerState.bottomBarRect != null && readerState.bottomBarRect.contains(x, y)) {
                    inLongPressRegion = true;
                    return true;
                } else {
                    inLongPressRegion = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture clears the long-press state so the next gesture starts
                // clean.
                longPressTriggered = false;
                removeCallbacks(longPressTask);
                break;
            case MotionEvent.ACTION_MOVE:
                if (longPressTriggered) {
                    invalidate();
                    return true;
                }
                // Example: with a slop of 8 px and DOWN at (100,200), a MOVE to (105,210) gives dx
                // 5 and dy 10; since 10 > 8, it counts as a drag.
                final int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (!isMoving && !inLongPressRegion) {
                    isMoving = Math.abs(downX - event.getX()) > slop || Math.abs(downY - event.getY()) > slop;
                }
                if (isMoving) {
                    // Starting a drag cancels the long press and hides the ad layout before the
                    // event goes to the animation.
                    removeCallbacks(longPressTask);
                    if (animation.adLayoutListener != null) {
                        animation.adLayoutListener.hideAdLayout();
                    }
                    animation.onTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                removeCallbacks(longPressTask);
                // A long press that has already fired consumes the UP, so no tap region or page
                // turn reacts.
                if (longPressTriggered) {
                    return true;
                }
                // Local copy for the tap checks below, which read many of its fields.
                final PageRenderer readerState = this.readerState;
                // A drag always ends in the animation, which finishes or cancels the turn.
                boolean eventHandled = !isMoving;
                if (!isMoving) {
                    if (centerRect == null) {
                        // Covers the middle 30% of the width and 50% of the height; e.g. 1080x1920
                        // gives (378,480)-(702,1440). It is built once and not rebuilt when the
                        // size changes.
                        centerRect = new RectF(viewWidth * 0.35f, viewHeight * 0.25f, viewWidth * 0.65f, viewHeight * 0.75f);
                    }
                    // Regions are tested in a fixed order and the first match wins: recommended
                    // book, end-page buttons, the six-slot recommendation grid, end-ad footer,
                    // thoughts, then center.
                    if (readerState.showRecommend && readerState.bookInfoRect != null && readerState.bookInfoRect.

                            contains(x, y)) {
                        if (touchListener != null) {
                            touchListener.onPromotionBookTap();
                        }
                    } else if (readerState.drawingEndPage &&
                            readerState.backShelfRect != null &&
                            readerState.backShelfRect.contains(x, y)) {
                        if (touchListener != null) {
                            touchListener.onGoToBookShelf();
                        }
                    } else if (readerState.drawingEndPage &&
                            readerState.bookCityRect != null &&
                            readerState.bookCityRect.contains(x, y)) {
                        if (touchListener != null) {
                            touchListener.onGoToBookStore();
                        }
                    } else if (readerState.drawingEndPage &&
                            readerState.shareRect != null &&
                            readerState.shareRect.contains(x, y)) {
                        if (touchListener != null) {
                            touchListener.onShareTap();
                        }
                    } else if (readerState.drawingEndPage &&
                            readerState.giftRect != null &&
                            readerState.giftRect.contains(x, y)) {
                        if (touchListener != null) {
                            touchListener.onTicketTap();
                        }
                    } else if (readerState.drawingEndPage &&
                            readerState.tipRect != null &&
                            readerState.tipRect.contains(x, y)) {
                        if (touchListener != null) {
                            touchListener.onRewardTap();
                        }
                    } else if (readerState.drawingEndPage &&
                            readerState.commentRect != null &&
                            readerState.commentRect.contains(x, y)) {
                        if (touchListener != null) {
                            touchListener.onCommentTap();
                        }
                    } else if (readerState.drawingEndPage &&
                            readerState.topLeftRect != null &&
                            readerState.topLeftRect.contains(x, y)) {
                        // Grid slots map to recommendBooks indexes 0 to 5 and open a book only
                        // when the list is long enough; a tap on an empty slot is still consumed
                        // and never reaches the animation.
                        if (touchListener != null && readerState.recommendBooks != null && !readerState.recommendBooks.isEmpty()) {
                            BookResponse book = readerState.recommendBooks.get(0);
                            // A book counts as audio only when its type equals "audio"; null or
                            // other types pass false.
                            touchListener.onRelatedBookTap("audio".equals(book.getType()), book.getBookId());
                        }
                    } else if (readerState.drawingEndPage &&
                            readerState.topRightRect != null &&
                            readerState.topRightRect.contains(x, y)) {
                        if (touchListener != null && readerState.recommendBooks != null && readerState.recommendBooks.size() > 1) {
                            BookResponse book = readerState.recommendBooks.get(1);
                            touchListener.onRelatedBookTap("audio".equals(book.getType()), book.getBookId());
                        }
                    } else if (readerState.drawingEndPage &&
                            readerState.midLeftRect != null &&
                            readerState.midLeftRect.contains(x, y)) {
                        if (touchListener != null && readerState.recommendBooks != null && readerState.recommendBooks.size() > 2) {
                            BookResponse book = readerState.recommendBooks.get(2);
                            touchListener.onRelatedBookTap("audio".equals(book.getType()), book.getBookId());
                        }
                    } else if (readerState.drawingEndPage &&
                            readerState.midRightRect != null &&
                            readerState.midRightRect.contains(x, y)) {
                        if (touchListener != null && readerState.recommendBooks != null && readerState.recommendBooks.size() > 3) {
                            BookResponse book = readerState.recommendBooks.get(3);
                            touchListener.onRelatedBookTap("audio".equals(book.getType()), book.getBookId());
                        }
                    } else if (readerState.drawingEndPage &&
                            readerState.bottomLeftRect != null &&
                            readerState.bottomLeftRect.contains(x, y)) {
                        if (touchListener != null && readerState.recommendBooks != null && readerState.recommendBooks.size() > 4) {
                            BookResponse book = readerState.recommendBooks.get(4);
                            touchListener.onRelatedBookTap("audio".equals(book.getType()), book.getBookId());
                        }
                    } else if (readerState.drawingEndPage &&
                            readerState.bottomRightRect != null &&
                            readerState.bottomRightRect.contains(x, y)) {
                        if (touchListener != null && readerState.recommendBooks != null && readerState.recommendBooks.size() > 5) {
                            BookResponse book = readerState.recommendBooks.get(5);
                            touchListener.onRelatedBookTap("audio".equals(book.getType()), book.getBookId());
                        }
                    } else if (readerState.showEndAd &&
                            readerState.footerRect1 != null &&
                            readerState.footerRect1.contains(x, y)) {
                        if (touchListener != null) {
                            touchListener.onRewardTap();
                        }
                    } else if (readerState.showEndAd &&
                            readerState.footerRect2 != null &&
                            readerState.footerRect2.contains(x, y)) {
                        if (touchListener != null) {
                            touchListener.onTicketTap();
                        }
                    } else if (readerState.showEndAd &&
                            readerState.footerRect3 != null &&
                            readerState.footerRect3.contains(x, y)) {
                        if (touchListener != null) {
                            touchListener.onRecommendTap();
                        }
                    } else if (readerState.showEndAd &&
                            readerState.footerRect4 != null &&
                            readerState.footerRect4.contains(x, y)) {
                        if (touchListener != null) {
                            touchListener.onCommentTap();
                        }
                    } else if (readerState.showThought && readerState.thoughtRect.contains(x, y)) {
                        if (touchListener != null) {
                            touchListener.onThoughtTap();
                        }
                    } else if (centerRect.contains(x, y)){
                        //中间点击
                        if (touchListener != null){
                            touchListener.onCenterTap();
                        }
                    } else {
                        // A tap outside every region is passed to the animation, like the end of a
                        // drag.
                        eventHandled = false;
                    }
                }
                if (!eventHandled) {
                    animation.onTouchEvent(event);
                }
                break;

        }
        // Every event is consumed, so parent views never see this gesture.
        return true;
    }

    /**
     * One task is reused; the flag is reset first. The delay is twice the system long-press
     * timeout, e.g. 500 ms gives 1000 ms.
     */
    private void startLongPressTimer() {
        longPressTriggered = false;
        if (longPressTask == null) {
            longPressTask = new LongPressTask();
        }
        postDelayed(longPressTask, ViewConfiguration.getLongPressTimeout() * 2L);
    }


    /**
     * Turns a page in code: a running animation is aborted, the start and touch points are placed
     * at the bottom-right corner for NEXT or bottom-left for PRE, and the direction is set before
     * the availability check. If the renderer cannot turn, it returns without starting; otherwise
     * the animation starts and postInvalidate schedules a redraw.
     */
    private void startPageTurn(final PageAnimation.Direction direction){
        if (touchListener == null){
            return;
        }
        //停止当前动画
        abortAnimation();

        //是否没有下一页或者没有上一页
        if (direction == PageAnimation.Direction.NEXT) {
            // Touch points start at the bottom corners, e.g. (1080,1920) for NEXT and (0,1920) for
            // PRE on a 1080x1920 view.
            int x = viewWidth;
            int y = viewHeight;
            //初始化点击位置
            animation.setStartPoint(x, y);
            animation.setTouchPoint(x, y);

            boolean hasNext = hasPrevPageLoaded();
            //设置动画方向
            animation.setDirection(direction);

            if (!hasNext) {
                return;
            }
        } else {
            int x = 0;
            int y = viewHeight;
            //初始化点击位置
            animation.setStartPoint(x, y);
            animation.setTouchPoint(x, y);

            //设置动画方向
            animation.setDirection(direction);

            if (!hasNextPageLoaded()) {
                return;
            }
        }
        //开启动画
        animation.startAnim();

        postInvalidate();
    }

    public void setAny2Right(boolean any2Right){
        this.any2Right = any2Right;
    }

    /**
     * Reaches only animations built after this call, since setPageMode hands the listener over at
     * construction.
     */
    public void setPageAnimListener(AdPageAnimation.AdLayoutListener listener) {
        pageAnimListener = listener;
    }

    /**
     * Before the size is known only the mode is stored; onSizeChanged calls this again to build
     * the animation.
     */
    public void setPageMode(int pageMode){
        this.pageMode = pageMode;

        if(viewWidth == 0 || viewHeight == 0){
            return;
        }
        switch (pageMode){
            case 0:
                animation = new ScrollPageAnimation(viewWidth,viewHeight,this,this);
                break;
            case 1:
                animation = new CoverPageAnimation(viewWidth,viewHeight,this,this);
                break;
            case 3:
                animation = new NonePageAnimation(viewWidth,viewHeight,this,this);
                break;
            default:
                animation = new ScrollPageAnimation(viewWidth,viewHeight,this,this);
                break;
        }

        // Every switch branch assigns an animation, so the listener is always handed to the new
        // instance.
        if (animation != null) {
            animation.setAdLayoutListener(pageAnimListener);
        }
    }

    /**
     * Written on the UI thread by onTouchEvent and read by LongPressTask, which runs on the same
     * thread through postDelayed.
     */
    float lastTouchX, lastTouchY;
    SelectionListener selectionListener;

    public boolean any2Right;
}
