/*
 * Draws a thin colored strip whose width tracks a 0–100 progress value, animating toward each new
 * target. setProgress ignores values under 90, starts a linear animation through animateTo, and
 * marks a 100 target as pending end. The update listener feeds each frame into progress and
 * redraws, and the end listener hides the bar once it has reached 100. Duration is the pixel
 * distance to travel, scaled by a multiplier.
 */
package com.dorrezo.reader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.dorrezo.reader.utils.DensityUtils2;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

public class WebViewProgressBar extends FrameLayout {

    private int screenWidth = 0;
    private int color;
    private Paint paint;

    private float progress = 0.f;
    //0代表结束，1代表进行中，2代表待结束
    private int state = 0;
    /**
     * Last target handed to the animator; a repeat of the same target is ignored.
     */
    private float targetProgress = 0.f;
    private ValueAnimator animator;
    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            progress = (float) animator.getAnimatedValue();
            invalidate();
        }
    };

    private AnimatorListenerAdapter animationEndListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            finishProgress();
        }
    };


    public WebViewProgressBar(Context context) {
        this(context, null);
    }

    public WebViewProgressBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebViewProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context, attrs, defStyleAttr);
    }

    private void finishProgress() {
        // Only a run that completes at 100 after setProgress(100) hides the bar and resets
        // progress; a cancelled or shorter run just sets state back to 0.
        if (state == 2 && progress == 100) {
            this.setVisibility(View.GONE);
            progress = 0;
        }
        state = 0;
    }

    private void initPaint(Context context, AttributeSet attrs, int defStyleAttr) {
        paint = new Paint();
        color = Color.parseColor("#ff9800");
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setDither(true);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    private float computeStep(float target, float progress) {
        float step;
        float delta = Math.abs(target - progress);
        // A delta of exactly 25 falls through to the last branch, so it gets 2, not 4 or 3.
        if (delta < 25) {
            step = 4.f;
        } else if (delta > 25 && delta < 50) {
            step = 3.f;
        } else {
            step = 2.f;
        }
        return step;
    }

    private void animateTo(float target, boolean finish) {
        if (targetProgress == target) return;
        // Never animates backwards, except for the -1 target.
        if (target < progress && target != -1) return;
        if (finish) {
            target = 90;
        }
        if (animator != null && animator.isRunning()) {
            // Cancelling fires the end listener, so finishProgress runs and resets state before
            // the new run starts.
            animator.cancel();
        }
        progress = progress == 0 ? 1.0E-8f : progress;
        animator = ValueAnimator.ofFloat(progress, target);
        animator.setInterpolator(new LinearInterpolator());
        // The pixel distance across the bar is used as milliseconds: with width 1080 going from 0
        // to 90, 0.9 × 1080 = 972, and multiplying by 0.8 from stepMultiplier gives 777 ms.
        long duration = (long) Math.abs(target / 100 * screenWidth - progress / 100 * screenWidth);
        animator.setDuration(finish ? duration * 4 : (long) (duration * stepMultiplier(target, progress)));
        animator.addUpdateListener(updateListener);
        animator.addListener(animationEndListener);
        animator.start();
        state = 1;
        targetProgress = target;
    }

    private float stepMultiplier(float target, float progress) {
        float step;
        // Targets arriving from setProgress are at least 90, so they take 0.8; computeStep is
        // reached only for targets up to 70 or exactly 85.
        if (target > 70 && target < 85) {
            step = 1.5f;
        } else if (target > 85) {
            step = 0.8f;
        } else {
            step = computeStep(target, progress);
        }
        return step;
    }

    @Override
    protected void onDraw(Canvas canvas) {
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Fills from the left edge to progress percent of the width; because super is not called,
        // child views are not drawn.
        canvas.drawRect(0, 0, (progress / 100) * Float.valueOf(this.getWidth()), this.getHeight(), paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specModeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int specSizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int specModeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int specSizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;
        // Under AT_MOST the width is capped at the screen width; any other mode takes the spec
        // size as given.
        if (specModeWidth == MeasureSpec.AT_MOST && (specSizeWidth > getContext().getResources().getDisplayMetrics().widthPixels)) {
            width = getContext().getResources().getDisplayMetrics().widthPixels;
        } else {
            width = specSizeWidth;
        }

        if (specModeHeight == MeasureSpec.AT_MOST) {
            // A wrap_content-style height becomes a fixed 2 dp strip.
            height = DensityUtils2.dpToPx(getContext(), 2);
        } else {
            height = specSizeHeight;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // From here on, distances in animateTo are measured against the bar's own width, not the
        // display width set in initPaint.
        screenWidth = getMeasuredWidth();
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
    }

    public void setColor(String color) {
        this.setColor(Color.parseColor(color));
    }

    public void setProgress(int progress) {
        this.setProgress(Float.valueOf(progress));
    }

    public void setProgress(float progress) {
        if (this.getVisibility() == GONE) {
            this.setVisibility(VISIBLE);
        }
        if (progress < 90) {
            return;
        }
        animateTo(progress, false);
        // Set after animateTo, which itself sets state to 1; reversing the order would leave the
        // bar visible after it reaches 100.
        if (progress == 100) {
            state = 2;
        }
    }
}
