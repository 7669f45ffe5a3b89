/*
 * PagerAdapter that reuses page views through a RecycleBin. destroyItem detaches a page and files
 * it in the bin under its position and view type. instantiateItem takes a scrap view of the same
 * type back out, preferring one stored for the same position. It passes that view to getView as
 * convertView and adds the result to the container.
 */
package com.dorrezo.reader.widget.Recycle;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public abstract class RecyclingPagerAdapter extends PagerAdapter {

    private final RecycleBin recycleBin;

    public RecyclingPagerAdapter() {
        this(new RecycleBin());
    }

    RecyclingPagerAdapter(RecycleBin recycleBin) {
        this.recycleBin = recycleBin;
        // Called from the constructor, so a subclass override runs before the subclass's own
        // fields are set; it must return at least 1 or setViewTypeCount throws.
        this.recycleBin.setViewTypeCount(getViewTypeCount());
    }

    public abstract View getView(int position, View convertView, ViewGroup container);

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        int viewType = getItemViewType(position);
        View view = null;
        // Items typed IGNORE_ITEM_VIEW_TYPE never receive a recycled view, and destroyItem never
        // scraps them.
        if (viewType != ListAdapter.IGNORE_ITEM_VIEW_TYPE) {
            view = recycleBin.retrieveScrapView(position, viewType);
        }
        view = getView(position, view, container);
        container.addView(view);

        return view;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);

        int viewType = getItemViewType(position);
        if (viewType != ListAdapter.IGNORE_ITEM_VIEW_TYPE) {
            recycleBin.addScrapView(view, position, viewType);
        }
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // Holds because instantiateItem returns the page view itself as the page key.
        return view == object;
    }

    public int getItemViewType(int position) {
        return 0;
    }


    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public void notifyDataSetChanged() {
        recycleBin.scrapActiveViews();
        super.notifyDataSetChanged();
    }
}
