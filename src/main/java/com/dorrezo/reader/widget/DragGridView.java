/*
 * Draws a stripe image behind each row of a grid. The stripe is decoded once and stretched to the
 * screen width. dispatchDraw paints one copy per row before the children draw, so the items appear
 * on top of the stripes.
 */
package com.dorrezo.reader.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.GridView;

import com.dorrezo.reader.R;
import com.dorrezo.reader.utils.DensityUtils2;

/**
 * 包含条纹的GridView
 */
public class DragGridView extends GridView {
    public Bitmap stripeBitmap;

    public DragGridView(Context context) {
        this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStripeBitmap();
    }

    /**
     * 初始化条纹
     */
    private void initStripeBitmap() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.stripe);
        // Only the width is scaled; the height stays the bitmap's own.
        stripeBitmap = Bitmap.createScaledBitmap(bitmap, DensityUtils2.getScreenWidth(getContext()), bitmap.getHeight(), true);
        // createScaledBitmap may return the source itself when no scaling is needed
        if (bitmap != null && bitmap != stripeBitmap && bitmap.isRecycled() == false) {
            bitmap.recycle();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // With no children there are no rows to measure, so only the normal drawing happens.
        if (getChildAt(0) == null) {
            super.dispatchDraw(canvas);
            return;
        }

        // Row pitch is the first child's height plus this spacing. E.g. a 300 px row with 36 px
        // spacing and the first row at top 0 places stripes at y 300, 636, 972 and so on, each
        // then shifted up by the px48dp offset.
        int result = (int) getContext().getResources().getDimension(R.dimen.px12dp);
        int top = getChildCount() > 0 ? getChildAt(0).getTop() : 0;
        int bottom = getHeight();
        int firstChildHeight = getChildAt(0).getHeight();
        int beginTop = top + firstChildHeight;
        for (int y = beginTop; y < bottom; y += firstChildHeight + result) {
            canvas.drawBitmap(stripeBitmap, 0,
                    y - DensityUtils2.dip2px(getContext(), getResources().getInteger(R.integer.px48dp)),
                    null);
        }
        super.dispatchDraw(canvas);
    }
}
