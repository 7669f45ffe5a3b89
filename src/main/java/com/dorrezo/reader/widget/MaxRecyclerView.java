/*
 * RecyclerView whose measured height is capped at 240 dp.
 */
package com.dorrezo.reader.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.dorrezo.reader.utils.DensityUtils2;

public  class MaxRecyclerView extends RecyclerView{


    public MaxRecyclerView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Replaces the parent's height spec with AT_MOST 240 dp, so shorter content wraps and
        // taller content is held to 240 dp whatever height the parent offers.
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(DensityUtils2.dp2px(getContext(), 240.0f), MeasureSpec.AT_MOST));
    }

    public MaxRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
