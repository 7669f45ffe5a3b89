package com.dorrezo.reader.widget.Recycle.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.dorrezo.reader.widget.Recycle.RecyclingPagerAdapter;

public abstract class InfinitePagerAdapter extends RecyclingPagerAdapter {

    public abstract int getRealCount();

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        return getRealView(getRealPosition(position), convertView, container);
    }

    public abstract View getRealView(int position, View convertView, ViewGroup container);

    public int getRealPosition(int position) {
        // A single item is always real position 0. A real count of 0 would divide by zero here, but
        // getCount then reports no pages.
        if (getRealCount() == 1) {
            return 0;
        }
        // Page 0 shows the last real item and the last page shows item 0, so both ends wrap.
        // Example with 3 items and 401 pages: 0→2, 1→0, 399→2, 400→0.
        return position == 0 ? getRealCount() - 1 : position == getCount() - 1 ? 0 : (position - 1) % getRealCount();
    }


    @Override
    public int getCount() {
        // A multiple of the real count plus two edge pages. Example: 3 items give 400 - 1 + 2 =
        // 401.
        return getRealCount() == 0 ? 0 : getRealCount() == 1 ? 1 : 400 - 400 % getRealCount() + 2;
    }

}
