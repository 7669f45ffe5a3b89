// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, served only from jcenter/JitPack):
// a row of circleCount hollow circles with a filled one that follows the selected page.
package net.lucode.hackware.magicindicator.buildins.circlenavigator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;

/**
 * Unlike the library's CircleNavigator, which can report a tap on a circle to a click listener,
 * this stub has no touch handling or click listener, so its circles only follow the pager.
 */
public class CircleNavigator extends View implements IPagerNavigator {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private int circleCount;
    private int circleColor;
    private int strokeWidth;
    private int current;
    private float offset;

    public CircleNavigator(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;
        spacing = 8 * density;
        strokeWidth = (int) density;
    }

    public void setCircleCount(int circleCount) {
        this.circleCount = circleCount;
        requestLayout();
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
        invalidate();
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (circleCount * radius * 2 + Math.max(circleCount - 1, 0) * spacing) + strokeWidth * 2;
        int height = (int) (radius * 2) + strokeWidth * 2;
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(circleColor);
        paint.setStrokeWidth(strokeWidth);
        float cy = getHeight() / 2f;
        float x0 = getPaddingLeft() + strokeWidth + radius;
        paint.setStyle(Paint.Style.STROKE);
        for (int i = 0; i < circleCount; i++) {
            canvas.drawCircle(x0 + i * (radius * 2 + spacing), cy, radius, paint);
        }
        if (circleCount > 0) {
            paint.setStyle(Paint.Style.FILL);
            float x = x0 + (current + (current + 1 < circleCount ? offset : 0)) * (radius * 2 + spacing);
            canvas.drawCircle(x, cy, radius, paint);
        }
    }

    @Override
    public void onAttachToMagicIndicator() {
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        current = position;
        offset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        current = position;
        offset = 0f;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
