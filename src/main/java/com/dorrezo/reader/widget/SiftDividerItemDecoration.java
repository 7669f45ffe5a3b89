/*
 * RecyclerView decoration that draws the theme's list divider drawable as a 0.5 dp line after each
 * visible child. For orientation 1 the line goes below the child, inset 16 dp on both sides. For
 * orientation 0 it goes to the child's right, across the padded height. getItemOffsets reserves
 * the same 0.5 dp on that side, and onDraw picks the matching draw method. These are the older
 * ItemDecoration overloads, which the library's current-signature methods call by default.
 */
package com.dorrezo.reader.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorrezo.reader.app.App;
import com.dorrezo.reader.utils.DensityUtils2;

public class SiftDividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * The divider is read from the context theme, and the TypedArray is recycled right after the
     * drawable is taken.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    private Drawable divider;
    private int orientation;
    private int dividerPadding;

    public SiftDividerItemDecoration(Context context, int orientation) {
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        this.divider = a.getDrawable(0);
        a.recycle();
        // Going through setOrientation means any orientation other than 0 or 1 fails with
        // IllegalArgumentException at construction.
        this.setOrientation(orientation);
        this.dividerPadding = DensityUtils2.dip2px(context, 16.0F);
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();
        int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; ++i) {
            View childView = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) childView.getLayoutParams();
            // The line starts after the child's right margin and spans the parent's height inside
            // its padding. The drawable's own size is ignored because the bounds are set each
            // time.
            int left = childView.getRight() + params.rightMargin;
            int right = left + DensityUtils2.dip2px(App.getInstance().getApplicationContext(), 0.5F);
            this.divider.setBounds(left, top, right, bottom);
            this.divider.draw(c);
        }

    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        // Both ends are inset by the padding plus 16 dp. Width 1080, no padding and 16 dp as 48 px
        // give a line from 48 to 1032.
        int left = parent.getPaddingLeft() + this.dividerPadding;
        int right = parent.getWidth() - parent.getPaddingRight() - this.dividerPadding;
        int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; ++i) {
            View childView = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) childView.getLayoutParams();
            int top = childView.getBottom() + params.bottomMargin;
            int bottom = top + DensityUtils2.dip2px(App.getInstance().getApplicationContext(), 0.5F);
            this.divider.setBounds(left, top, right, bottom);
            this.divider.draw(c);
        }

    }

    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        // 1 matches LinearLayoutManager.VERTICAL and 0 matches HORIZONTAL. Each item gets 0.5 dp
        // of space on the side where its line is drawn.
        if (this.orientation == 1) {
            outRect.set(0, 0, 0, DensityUtils2.dip2px(App.getInstance().getApplicationContext(), 0.5F));
        } else {
            outRect.set(0, 0, DensityUtils2.dip2px(App.getInstance().getApplicationContext(), 0.5F), 0);
        }

    }

    public void onDraw(Canvas c, RecyclerView parent) {
        if (this.orientation == 1) {
            this.drawVertical(c, parent);
        } else {
            this.drawHorizontal(c, parent);
        }

    }

    public void setOrientation(int orientation) {
        if (orientation != 0 && orientation != 1) {
            throw new IllegalArgumentException("invalid orientation");
        } else {
            this.orientation = orientation;
        }
    }
}
