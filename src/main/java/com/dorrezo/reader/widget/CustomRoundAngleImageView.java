/*
 * Clips an image view's drawing to a rounded rectangle with 12-pixel corners. onLayout records the
 * current size, and onDraw builds the outline from it before letting the image draw inside the
 * clip. Before the first layout both sizes are 0, so nothing is clipped.
 */
package com.dorrezo.reader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

/**
 * <pre>
 *     desc   : 自定义图片，带圆角设置
 * </pre>
 */
public class CustomRoundAngleImageView extends AppCompatImageView {
    /**
     * Corner radius in raw pixels, not scaled by density.
     */
    private float radius = 12.0f;
    float viewWidth;
    float viewHeight;

    public CustomRoundAngleImageView(Context context) {
        this(context, null);
        // The one- and two-argument constructors chain down to the three-argument one, so this
        // runs up to three times; each run only sets the layer type again.
        this.configureLayerType(context, null);
    }

    public CustomRoundAngleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.configureLayerType(context, attrs);
    }

    public CustomRoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.configureLayerType(context, attrs);
    }

    private void configureLayerType(Context context, AttributeSet attrs) {
        // Below API level 18 the view draws through a software layer so that clipPath in onDraw
        // takes effect.
        if (Build.VERSION.SDK_INT < 18) {
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.viewWidth >= radius && this.viewHeight > radius) {
            Path path = new Path();
            // Each corner is a quadratic curve with its control point at the rectangle's corner,
            // e.g. the top-right curve runs from (width-12, 0) to (width, 12).
            path.moveTo(radius, 0.0F);
            path.lineTo(this.viewWidth - radius, 0.0F);
            path.quadTo(this.viewWidth, 0.0F, this.viewWidth, radius);
            path.lineTo(this.viewWidth, this.viewHeight - radius);
            path.quadTo(this.viewWidth, this.viewHeight, this.viewWidth - radius, this.viewHeight);

            path.lineTo(radius, this.viewHeight);
            path.quadTo(0.0F, this.viewHeight, 0.0F, this.viewHeight - radius);

            path.lineTo(0.0F, radius);
            path.quadTo(0.0F, 0.0F, radius, 0.0F);
            canvas.clipPath(path);
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        this.viewWidth = getWidth();
        this.viewHeight = getHeight();
    }
}
