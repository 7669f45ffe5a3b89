// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, served only from jcenter/JitPack):
// a rounded line under the selected title that slides to the next one while the pager scrolls
// (left edge eased by the start interpolator, right edge by the end one); MODE_EXACTLY draws it
// lineWidth wide, centred under the title, otherwise as wide as the title.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LinePagerIndicator extends View implements IPagerIndicator {
    public static final int MODE_EXACTLY = 2;

    private int mode;
    private float lineHeight;
    private float lineWidth;
    private float roundRadius;
    private Interpolator startInterpolator = new LinearInterpolator();
    private Interpolator endInterpolator = new LinearInterpolator();
    private List<Integer> colors = new ArrayList<>();
    private List<Rect> positions = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF line = new RectF();
    private int selected;

    public LinePagerIndicator(Context context) {
        super(context);
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
        lineWidth = 10 * context.getResources().getDisplayMetrics().density;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
    }

    public void setStartInterpolator(Interpolator startInterpolator) {
        this.startInterpolator = startInterpolator;
    }

    public void setEndInterpolator(Interpolator endInterpolator) {
        this.endInterpolator = endInterpolator;
    }

    public void setColors(Integer... colors) {
        this.colors = Arrays.asList(colors);
    }

    @Override
    public void onPositionDataProvide(List<Rect> titleBounds) {
        positions = titleBounds;
        onPageScrolled(selected, 0f, 0);
    }

    @Override
    public void onPageSelected(int position) {
        selected = position;
        onPageScrolled(position, 0f, 0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (positions.isEmpty()) {
            return;
        }
        Rect current = positions.get(Math.min(position, positions.size() - 1));
        Rect next = positions.get(Math.min(position + 1, positions.size() - 1));
        if (!colors.isEmpty()) {
            // The colour changes in one step with position here. The library blends the current
            // and next colours by positionOffset.
            paint.setColor(colors.get(position % colors.size()));
        }
        float curLeft = edge(current, true);
        float nextLeft = edge(next, true);
        float curRight = edge(current, false);
        float nextRight = edge(next, false);
        line.left = curLeft + (nextLeft - curLeft) * startInterpolator.getInterpolation(positionOffset);
        line.right = curRight + (nextRight - curRight) * endInterpolator.getInterpolation(positionOffset);
        line.top = getHeight() - lineHeight;
        line.bottom = getHeight();
        invalidate();
    }

    /**
     * Every mode except MODE_EXACTLY spans the title's bounds. The library's MODE_WRAP_CONTENT (1)
     * instead spans the title's content, which this stub never reads.
     */
    private float edge(Rect title, boolean left) {
        if (mode == MODE_EXACTLY) {
            return title.centerX() + (left ? -lineWidth : lineWidth) / 2;
        }
        return left ? title.left : title.right;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(line, roundRadius, roundRadius, paint);
    }
}
