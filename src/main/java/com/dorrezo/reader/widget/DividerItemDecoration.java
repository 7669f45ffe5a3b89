/*
 * Draws the theme's list divider as a 0.5 dp line after each RecyclerView item. getItemOffsets
 * reserves that gap below each item in vertical mode or to its right in horizontal mode. onDraw
 * then paints the divider into the gap by walking the attached children. Both read the orientation
 * fixed by setOrientation, and the thickness is converted using the application context rather
 * than the Context passed in.
 */
package com.dorrezo.reader.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorrezo.reader.app.App;
import com.dorrezo.reader.utils.DensityUtils2;

/**
 * <pre>
 *     desc   : RecyclerView分隔线
 * </pre>
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Theme attribute read once in the constructor to get the divider drawable.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };
    private Drawable divider;
    private int orientation;


    public DividerItemDecoration(Context context, int orientation) {
        TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        divider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
        setOrientation(orientation);
    }

    /**
     * Only LinearLayoutManager.HORIZONTAL or VERTICAL is accepted; any other value throws,
     * including when passed to the constructor.
     */
    public void setOrientation(int orientation) {
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    public void drawHorizontal(Canvas canvas, RecyclerView parent) {
        // The vertical divider spans the parent's height minus its top and bottom padding.
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts just past the child's right edge and right margin, inside the gap reserved by
            // getItemOffsets.
            int left = child.getRight() + params.rightMargin;
            int right = left + DensityUtils2.dip2px( App.getInstance().getApplicationContext(),0.5f);
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }


    public void drawVertical(Canvas canvas, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // E.g. a child whose bottom is at 200 px with no margin gets a divider from 200 down
            // to 200 plus the 0.5 dp thickness in pixels.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + DensityUtils2.dip2px( App.getInstance().getApplicationContext(),0.5f);
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    /**
     * Every item, the last included, gets the gap, and the draw loops cover every attached child,
     * so a divider also follows the final item.
     */
    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0,  DensityUtils2.dip2px( App.getInstance().getApplicationContext(),0.5f));
        } else {
            outRect.set(0, 0,  DensityUtils2.dip2px( App.getInstance().getApplicationContext(),0.5f), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        // Any orientation other than vertical is treated as horizontal; setOrientation allows only
        // these two.
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

}
