/*
 * Turns a horizontal AppCompat seek bar into a vertical one by swapping width and height in the
 * measure and size callbacks and rotating the canvas before the base class draws. Under the
 * rotated track it paints its own colored bar with white-to-clear-to-black shading. Touch handling
 * is done here: the vertical drag position becomes progress, and start/stop events go to the
 * listener captured in setOnSeekBarChangeListener.
 */
package com.dorrezo.reader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.dorrezo.reader.R;

public class VerticalSeekBar extends AppCompatSeekBar {

    /**
     * Inset track rectangle, computed on the first draw from the size at that moment and reused
     * afterwards.
     */
    RectF bounds;
    Paint fillPaint;
    LinearGradient gradient;
    Paint gradientPaint;
    SeekBar.OnSeekBarChangeListener seekListener;
    /**
     * Zero means unset, and onDraw then falls back to the platform's dark red.
     */
    public int barColor = 0;

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas c) {
        if (bounds == null)
            bounds = new RectF(0 + getResources().getDimensionPixelOffset(R.dimen.screen_size_5px),
                    getResources().getDimensionPixelOffset(R.dimen.screen_size_1px),
                    getWidth() - getResources().getDimensionPixelOffset(R.dimen.screen_size_5px),
                    getHeight() - getResources().getDimensionPixelOffset(R.dimen.screen_size_1px));

        if (fillPaint == null) {
            fillPaint = new Paint();
            fillPaint.setStyle(Paint.Style.FILL);
        }
        if (barColor == 0)
            fillPaint.setColor(getResources().getColor(android.R.color.holo_red_dark));
        else
            fillPaint.setColor(barColor);

        c.drawRect(bounds, fillPaint);

        if (gradient == null) {
            // Opaque white at the top fades through transparent to opaque black at the bottom,
            // with the stops spaced evenly because positions are null.
            gradient = new LinearGradient(bounds.left, bounds.top, bounds.left, bounds.bottom,
                    new int[]{0xffffffff, 0, 0xff000000},
                    null, Shader.TileMode.CLAMP);
        }

        if (gradientPaint == null) {
            gradientPaint = new Paint();
        }
        gradientPaint.setShader(gradient);
        c.drawRect(bounds, gradientPaint);

        // Rotating by -90 and shifting left by the height makes the base class's horizontal
        // drawing land along the vertical axis.
        c.rotate(-90);
        c.translate(-getHeight(), 0);

        super.onDraw(c);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring with the specs swapped and then swapping the result back lets the horizontal
        // base logic size a vertical view.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(h, w, oh, ow);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (seekListener != null)
                    seekListener.onStartTrackingTouch(this);
                break;

            case MotionEvent.ACTION_MOVE:
                // The top of the view maps to max and the bottom to zero: with max 100 and height
                // 200, a touch at y=50 gives 100 - 25 = 75.
                setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
                Log.i("Progress", getProgress() + "");
                // Re-running the swapped size logic makes the base class recompute its thumb
                // position for the new progress.
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;

            case MotionEvent.ACTION_UP:
                if (seekListener != null)
                    seekListener.onStopTrackingTouch(this);
                break;

            case MotionEvent.ACTION_CANCEL:
                if (seekListener != null)
                    seekListener.onStopTrackingTouch(this);
                break;
        }
        return true;
    }

    public void setBColor(int color) {
        barColor = color;
        invalidate();
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        super.setOnSeekBarChangeListener(l);
        // Kept so onTouchEvent can report the start and stop of tracking to the same listener.
        seekListener = l;
    }

}
