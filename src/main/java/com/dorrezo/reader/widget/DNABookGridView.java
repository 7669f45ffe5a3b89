/*
 * Draws a filled sine wave along the bottom of the view whose height keeps swelling and flipping.
 * The animator drives amplitude and invalidates the view. Each onDraw rebuilds the path from the
 * current amplitude and from the angularFrequency set in onSizeChanged. The animator starts during
 * construction, is cancelled when the view is detached, and is restarted when it is attached
 * again.
 */
package com.dorrezo.reader.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.dorrezo.reader.utils.DensityUtils2;

public class DNABookGridView extends View {

    private Path wavePath;
    private Paint wavePaint;
    private float wavePhase = 0f;
    /**
     * Radians per pixel, set so that one full sine period spans the view width.
     */
    private double angularFrequency;
    private int waveColor = 0xAAFF7E37;
    private ValueAnimator waveAnimator;
    boolean autoStart=true;
    private int baseAmplitude;
    /**
     * Current wave height in pixels; it swings between baseAmplitude and its negative, which turns
     * crests into troughs.
     */
    public int amplitude;
    /**
     * Height of the wave's centre line above the bottom edge, three base amplitudes, so the
     * surface stays between two and four base amplitudes above the bottom.
     */
    private int baseOffset;
    public DNABookGridView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        baseAmplitude = DensityUtils2.dip2px(context, 15);
        amplitude=baseAmplitude;
        baseOffset=baseAmplitude*3;
        initPaint();
        initAnimator();
    }
    private void drawWave(Canvas canvas) {

        wavePath.reset();
        float endY;

            wavePath.moveTo(0, getHeight());


        // 通过正弦函数为各个点设置Y轴的值
        for (float x = 0; x <= getWidth(); x += 20) {
            // Samples the curve every 20 pixels. E.g. with a base amplitude of 45 px, while
            // amplitude is 45 the surface sits 135 px above the bottom at x 0 and rises to 180 px
            // a quarter width across.
            endY = (float) (amplitude * Math.sin(angularFrequency * x + wavePhase) + baseOffset);
            wavePath.lineTo(x, getHeight() - endY);

        }
        // 形成封闭曲线
        wavePath.lineTo(getWidth(), getHeight());
        // Closes down the right edge and back along the bottom, so the fill covers everything
        // under the curve even when the last sample falls short of the right edge.
        wavePath.lineTo(0,getHeight());
        wavePath.close();
        canvas.drawPath(wavePath, wavePaint);
    }
    private void initAnimator(){

        // Runs from 0 up to twice the base amplitude and back over 5 seconds. The listener
        // subtracts this from the base, so amplitude goes b, then -b, then b in each cycle.
        waveAnimator = ValueAnimator.ofInt(0,baseAmplitude*2, 0);
        waveAnimator.setDuration(5000);
        waveAnimator.setRepeatCount(ValueAnimator.INFINITE);
        waveAnimator.setInterpolator(new LinearInterpolator());
        waveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                amplitude = baseAmplitude-(int)animation.getAnimatedValue();
                invalidate();
            }

        });
        if (autoStart){
            waveAnimator.start();
        }
        }

    private void initPaint(){
        wavePath = new Path();
        wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wavePaint.setAntiAlias(true);

        wavePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        wavePaint.setColor(waveColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(getResources().getColor(android.R.color.transparent));
        drawWave(canvas);
    }

    @Override
    protected  void onSizeChanged(int w,  int h,  int oldw,  int oldh){
          super.onSizeChanged(w,h,oldw,oldh);
          angularFrequency= 2 * Math.PI / getWidth();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the animation cancelled in onDetachedFromWindow when the view is attached
        // again.
        if (autoStart && !waveAnimator.isStarted()) {
            waveAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        waveAnimator.cancel();
        super.onDetachedFromWindow();
    }
}
