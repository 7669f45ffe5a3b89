/*
 * Vertical layout with a bookmark pull header at its top. Dragging down grows the header, and
 * releasing at the maximum height asks the listener to add or remove a bookmark. The header starts
 * at height 0, and its params are captured on the first layout, so touch handling needs onLayout
 * to have run. state moves through 3 (idle), 0 (pulling), 1 (at maximum) and 2 (acting). After
 * acting, the header stays open until reset collapses it, and touches are blocked during the
 * collapse.
 */
package com.dorrezo.reader.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrezo.reader.R;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

public class RefreshableView extends LinearLayout {
    private View headerView;
    private TextView statusText;
    private ImageView iconView;
    private ImageView arrowView;
    private MarginLayoutParams contentParams;
    private int touchSlop;
    private float downX;
    private float downY;
    private int pullStartHeight;
    private int maxPullHeight;
    private boolean layoutReady;
    boolean isPulling;
    boolean isHorizontalScroll;
    /**
     * Starts idle at 3, the same value that reset and setHasBookMark restore.
     */
    private int state = 3;
    private int lastState = 3;
    private boolean ableToPull = true;
    private boolean hasBookMark;
    private RefreshableView.RefreshListener refreshListener;
    boolean refreshing;
    /**
     * Shared by every collapse. While it runs, refreshing makes dispatchTouchEvent swallow input.
     * At the end, pulling is allowed again, the stored header height is zeroed and the listener
     * gets the current bookmark flag.
     */
    AnimatorListenerAdapter animationListener;

    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new Rect();
        this.maxPullHeight = this.getResources().getDimensionPixelSize(R.dimen.read_mark_refresh_height);
        this.hasBookMark = false;
        this.refreshing = false;
        this.animationListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                RefreshableView.this.ableToPull = true;
                if (RefreshableView.this.contentParams != null) {
                    RefreshableView.this.contentParams.height = 0;
                }

                if (RefreshableView.this.refreshListener != null) {
                    RefreshableView.this.refreshListener.onPullStateChanged(RefreshableView.this.hasBookMark);
                }

                RefreshableView.this.refreshing = false;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                RefreshableView.this.refreshing = true;
            }
        };
        this.headerView = LayoutInflater.from(context).inflate(R.layout.list_header, (ViewGroup) null, true);
        this.arrowView = (ImageView) this.headerView.findViewById(R.id.arrow);
        this.statusText = (TextView) this.headerView.findViewById(R.id.tip);
        this.iconView = (ImageView) this.headerView.findViewById(R.id.pull_image);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.setOrientation(VERTICAL);
        // -1 is MATCH_PARENT and 17 is Gravity.CENTER. The header begins with zero height, so
        // nothing shows until a pull.
        LayoutParams lp = new LayoutParams(-1, 0);
        lp.gravity = 17;
        this.addView(this.headerView, lp);
    }

    private void setViewHeight(View view, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = height;
        view.setLayoutParams(lp);
    }

    private void rotateArrow() {
        // Pivots on the arrow's centre. State 0 turns it from 180 to 360 degrees and state 1 from
        // 0 to 180, so each crossing of the maximum flips it, and fillAfter holds the end angle.
        // Other states rotate from 0 to 0.
        float pivotX = this.arrowView.getWidth() / 2.0F;
        float pivotY = this.arrowView.getHeight() / 2.0F;
        float fromDegrees = 0.0F;
        float toDegrees = 0.0F;
        if (this.state == 0) {
            fromDegrees = 180.0F;
            toDegrees = 360.0F;
        } else if (this.state == 1) {
            fromDegrees = 0.0F;
            toDegrees = 180.0F;
        }

        RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees, pivotX, pivotY);
        rotate.setDuration(100L);
        rotate.setFillAfter(true);
        this.arrowView.startAnimation(rotate);
    }

    private void animateHeight(final View view, int start, int endHeight, Animator.AnimatorListener l) {
        int height = view.getMeasuredHeight();
        // When the view already has the target height, no animation starts, so the listener never
        // fires and ableToPull keeps its value.
        if (endHeight != height) {
            ValueAnimator valueAnim = ValueAnimator.ofInt(start, endHeight);
            valueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Integer value = (Integer) animation.getAnimatedValue();
                    if (value == null) {
                        return;
                    }

                    RefreshableView.this.setViewHeight(view, value.intValue());
                }
            });
            if (l != null) {
                valueAnim.addListener(l);
            }
            // Pulling stays disabled until the listener's end callback sets ableToPull back to
            // true.
            this.ableToPull = false;
            valueAnim.setInterpolator(new LinearInterpolator());
            valueAnim.setDuration(300L);
            valueAnim.start();
        }
    }

    private void updateHeaderText() {
        // The lastState guard keeps the arrow animation and resources from restarting on every
        // move within one state. In state 1 the icon choice is the reverse of state 0.
        if (this.lastState != this.state) {
            if (this.state == 0) {
                this.statusText.setText(this.hasBookMark ? "下拉删除书签" : "下拉添加书签");
                this.arrowView.setVisibility(VISIBLE);
                this.iconView.setImageResource(this.hasBookMark ? R.mipmap.reader_mark_delete : R.mipmap.reader_mark_add);
                this.rotateArrow();
            } else if (this.state == 1) {
                this.statusText.setText(this.hasBookMark ? "松手删除书签" : "松手添加书签");
                this.iconView.setImageResource(this.hasBookMark ? R.mipmap.reader_mark_add : R.mipmap.reader_mark_delete);
                this.arrowView.setVisibility(VISIBLE);
                this.rotateArrow();
            } else if (this.state == 2) {
                this.statusText.setText(this.hasBookMark ? "正在删除书签" : "正在添加书签");
                this.arrowView.clearAnimation();
                this.arrowView.setVisibility(GONE);
            }
        }
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        // While a collapse animation runs, every event is consumed without reaching the children.
        if (this.refreshing) {
            return true;
        } else {
            if (this.ableToPull) {
                // Action 0 is ACTION_DOWN: it records the start point and clears both gesture
                // flags before passing the event on.
                if (event.getAction() == 0) {
                    this.downY = event.getRawY();
                    this.downX = event.getRawX();
                    this.isPulling = false;
                    this.isHorizontalScroll = false;
                    return super.dispatchTouchEvent(event);
                }

                // Action 2 is ACTION_MOVE.
                if (event.getAction() == 2) {
                    float moveY = event.getRawY();
                    float moveX = event.getRawX();
                    int diff = (int) (moveY - this.downY);
                    if (this.isHorizontalScroll) {
                        return super.dispatchTouchEvent(event);
                    }

                    // The gesture counts as horizontal once the x move reaches a quarter of the
                    // touch slop (integer division, so slop 24 gives 6) and exceeds the y move.
                    // From then on, events go to the children, unless a pull has already started,
                    // in which case they stay consumed here.
                    if ((double) Math.abs((int) (moveX - this.downX)) >= (double) (this.touchSlop / 4) && Math.abs(moveX - this.downX) > Math.abs(moveY - this.downY)) {
                        if (this.isPulling) {
                            return true;
                        }

                        this.isHorizontalScroll = true;
                        return super.dispatchTouchEvent(event);
                    }

                    // A vertical move of 180 raw pixels or more, in either direction, notifies the
                    // listener with true on each such move event.
                    if (Math.abs(moveY - this.downY) >= 180.0F && this.refreshListener != null) {
                        this.refreshListener.onPullStateChanged(true);
                    }

                    // Upward moves (negative diff) and small downward ones go to the children
                    // untouched.
                    if (diff < this.touchSlop / 4) {
                        return super.dispatchTouchEvent(event);
                    }

                    this.isPulling = true;
                    // While acting in state 2, further drags are consumed without resizing the
                    // header.
                    if (this.state == 2) {
                        return true;
                    }

                    this.isPulling = true;
                    MarginLayoutParams lp = this.contentParams;
                    // The state is judged from the height set by the previous move, so it lags one
                    // event behind the new height.
                    if (lp.height >= this.maxPullHeight) {
                        this.state = 1;
                    } else {
                        this.state = 0;
                    }
                    this.updateHeaderText();
                    this.lastState = this.state;

                    // The header follows half the finger travel from the start height, capped at
                    // maxPullHeight. Example with start 0 and max 120: diff 150 gives 75, and diff
                    // 300 gives 150, capped to 120.
                    int margin = this.pullStartHeight + (diff >= 0 ? diff : 0) / 2;
                    if (margin >= this.maxPullHeight) {
                        lp.height = this.maxPullHeight;
                    } else {
                        lp.height = margin;
                    }

                    this.headerView.setLayoutParams(lp);
                    return true;
                }

                if (event.getAction() == 1) {
                    // Action 1 is ACTION_UP. Releasing at the maximum switches to state 2 and
                    // hands off to onRefresh, leaving the header open. Releasing below it
                    // collapses the header.
                    if (this.state == 1) {
                        this.state = 2;
                        this.updateHeaderText();
                        if (this.refreshListener != null) {
                            this.refreshListener.onRefresh();
                        }
                    } else if (this.state == 0) {
                        this.animateHeight(this.headerView, this.contentParams.height, 0, this.animationListener);
                    }
                }

                // Once a pull has started, the rest of the gesture, including the up event, is
                // kept from the children.
                if (this.isPulling) {
                    return true;
                }
            }

            return super.dispatchTouchEvent(event);
        }
    }

    public void reset() {
        // Collapses from the current height to 0. contentParams must already have been set by the
        // first layout.
        this.state = 3;
        this.animateHeight(this.headerView, this.contentParams.height, 0, this.animationListener);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Captured once. pullStartHeight is the negated header height at that layout, and
        // contentParams is the params object that the move handler later resizes.
        if (changed && !this.layoutReady) {
            this.pullStartHeight = -this.headerView.getHeight();
            this.contentParams = (MarginLayoutParams) this.headerView.getLayoutParams();
            this.layoutReady = true;
        }

    }

    public void setAbleToPull(boolean ableToPull) {
        this.ableToPull = ableToPull;
    }

    public void setHasBookMark(boolean hasBookMark) {
        // Resets both states to idle so that the next pull redraws the text and icon for the new
        // flag.
        this.hasBookMark = hasBookMark;
        this.state = 3;
        this.lastState = 3;
        this.statusText.setText(hasBookMark ? "下拉删除书签" : "下拉添加书签");
        this.iconView.setImageResource(this.hasBookMark ? R.mipmap.reader_mark_delete : R.mipmap.reader_mark_add);
        this.arrowView.clearAnimation();
    }

    public void setOnRefreshListener(RefreshableView.RefreshListener listener, int pullDistance) {
        this.refreshListener = listener;
    }

    public interface RefreshListener {
        void onRefresh();

        void onPullStateChanged(boolean pulled);
    }
}
