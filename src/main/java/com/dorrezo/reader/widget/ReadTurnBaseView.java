/*
 * Holds the state shared by the page-turn views: the three page bitmaps, turn state constants,
 * drag and animation flags, the velocity tracker, screen size and a centre tap zone. setViewSize
 * must run before touch handling or drawing relies on the size, and setActivity must run before
 * setCurBitmap, which calls into the activity. onDraw here only paints the background color.
 */
package com.dorrezo.reader.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.dorrezo.reader.service.ReadStyleConfig;
import com.dorrezo.reader.ui.read.ReadPageActivity;

public abstract class ReadTurnBaseView extends View {
    /**
     * Values of turnState: no turn in progress, turning back, and turning forward.
     */
    public static final int TURN_DEFAULT = 0;
    public static final int TURN_LEFT = 1;
    public static final int TURN_RIGHT = 2;

    public ReadPageActivity activity;
    /**
     * Taken from the parent when the view is attached; it receives long-press callbacks.
     */
    ReadView readView;
    public int turnState;
    public boolean anyToRight;
    /**
     * 区分触摸的意图行为：是拖动还是单击
     */
    public boolean dragging;  // 是否处于拖动状态

    public int touchSlop;     // 系统判断触动是是否滑动操作的最小距离

    Paint paint = new Paint();

    public int bgColor;
    public int screenWidth;
    public int screenHeight;

    /**
     * Bounds of the centre tap zone, filled by setViewSize. They are all zero until then, so no
     * point lies inside.
     */
    float zoneLeft, zoneRight, zoneTop, zoneBottom;

    public VelocityTracker velocityTracker;
    public boolean pendingTurn;
    public float dragThreshold;
    public float turnTriggerDistance = 0;

    public Bitmap curBitmap;
    public Bitmap preBitmap;
    public Bitmap nextBitmap;

    /**
     * 是否正在进行翻页动画
     */
    public boolean animating;

    public ReadTurnBaseView(Context context) {
        this(context, null);
    }

    public ReadTurnBaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReadTurnBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchSlop(context);
    }

    public void initTouchSlop(Context context) {
        // Uses a third of the system's scaled touch slop so that smaller moves count as drags;
        // integer division truncates, so 25 gives 8.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() / 3;
    }

    public void recycleBitmaps() {}

    /**
     * The bounds are exclusive, so a point exactly on an edge is outside the zone.
     */
    public boolean isInMiddleZone(float x, float y) {
        return x > zoneLeft && x < zoneRight && y > zoneTop && y < zoneBottom;
    }

    public void setActivity(ReadPageActivity activity) {
        this.activity = activity;
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The parent must be a ReadView, otherwise the cast throws ClassCastException.
        readView = (ReadView) getParent();
    }

    @Override protected void onDraw(Canvas canvas) {
        canvas.drawColor(bgColor);
    }

    public void setAny2Right(boolean any2Right) {
        this.anyToRight = any2Right;
    }

    public void turnPrev() {
    }

    public void turnNext() {
    }

    public void setNextBitmap(Bitmap bitmap) {
        nextBitmap = bitmap;
        invalidate();
    }

    /**
     * Also refreshes the bookmark state, so the activity must already be set.
     */
    public void setCurBitmap(Bitmap bitmap) {
        curBitmap = bitmap;
        invalidate();
        activity.checkBookMark();
    }

    public void setPreBitmap(Bitmap bitmap) {
        preBitmap = bitmap;
        invalidate();
    }

    public void setBgColor(int color) {
        bgColor = color;
    }

    @Override protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    @Override protected Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        return parcelable;
    }

    /**
     * Reads the screen size from the shared style config and derives the middle zone as 30% to 70%
     * of the width and 15% to 85% of the height. For example, 1080 by 1920 gives x 324 to 756 and
     * y 288 to 1632, with a trigger distance of 320, one sixth of the height.
     */
    public void setViewSize() {
        screenWidth = ReadStyleConfig.Companion.getInstance().getScreenWidth();
        screenHeight = ReadStyleConfig.Companion.getInstance().getScreenHeight();
        zoneLeft = screenWidth * 0.3f;
        zoneRight = screenWidth * 0.7f;
        zoneTop = screenHeight * 0.15f;
        zoneBottom = screenHeight * 0.85f;
        turnTriggerDistance = screenHeight / 6.0f;
    }
}
