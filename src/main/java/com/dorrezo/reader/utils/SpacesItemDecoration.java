/*
 * RecyclerView decoration that sets every side of every item's offset rectangle to zero, so items
 * get no extra spacing. Positions are grouped into three cases by (layout position + 1) mod 3, but
 * each case assigns the same zero left and right values.
 */
package com.dorrezo.reader.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {


    public SpacesItemDecoration() {
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = 0;
        outRect.top = 0;
        outRect.left = 0;
        outRect.right = 0;

        // For a view that is not laid out, this returns NO_POSITION (-1). Adding 1 gives 0, which
        // still takes the zero-offset case 0.
        int position = parent.getChildLayoutPosition(view);
        position = position + 1;
        switch (position % 3) {
            case 0:
                outRect.left = 0;
                outRect.right = 0;
                break;
            case 1:
                outRect.left = 0;
                outRect.right = 0;
                break;
            case 2:
                outRect.left = 0;
                outRect.right = 0;
                break;
        }

    }
}
