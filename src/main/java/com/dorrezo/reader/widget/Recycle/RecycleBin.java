package com.dorrezo.reader.widget.Recycle;

import android.os.Build;
import android.util.SparseArray;
import android.view.View;

public class RecycleBin {
    private int viewTypeCount;
    private SparseArray<View>[] typedScrapViews;
    private SparseArray<View> scrapViews;

    private View[] activeViews = new View[0];
    private int[] activeViewTypes = new int[0];


    /**
     * Caps each scrap heap at activeViews.length entries, dropping the highest position keys
     * first. Example: 5 scraps and 3 active slots removes the two highest keys.
     */
    private void trimScrapViews() {
        final int size = activeViews.length;
        final int viewTypeCount = this.viewTypeCount;
        final SparseArray<View>[] scrapViews = this.typedScrapViews;
        for (int i = 0; i < viewTypeCount; ++i) {
            final SparseArray<View> scrap = scrapViews[i];
            final int scrapSize = scrap.size();
            final int extras = scrapSize - size;
            int j = scrapSize - 1;
            for (int n = 0; n < extras; ++n) {
                scrap.remove(scrap.keyAt(j--));
            }
        }
    }

	/**
     * Get the view corresponding to the specified position. The view will be removed from the scrap
     * heap.
     *
     * @param scrapViews The scrap views from which to return the matchView
     * @param position The position the new matchView should represent
     * @return Either the matchView found in the scrap heap or null if none was found
     */
    static View takeScrapView(SparseArray<View> scrapViews, int position) {
        final int size = scrapViews.size();
        if (size > 0) {
			for (int i = 0; i < size; i++) {
				int index = scrapViews.keyAt(i);
				View view = scrapViews.get(index);
				if (index == position) {
					scrapViews.remove(index);
					return view;
				}
			}
            // No view matches the position, so the one with the highest position key is reused,
            // since SparseArray keeps keys in ascending order. An empty heap returns null.
            final View result = scrapViews.valueAt(size - 1);
            final int index = scrapViews.keyAt(size - 1);
            scrapViews.remove(index);
            return result;
        } else {
            return null;
        }
    }


    void addScrapView(View scrap, int position, int viewType) {
        // With a single type, scrapViews is the same array as typedScrapViews[0]. Putting at a
        // position that is already occupied replaces the earlier view.
        if (viewTypeCount == 1) {
            scrapViews.put(position, scrap);
        } else {
            typedScrapViews[viewType].put(position, scrap);
        }

        // setAccessibilityDelegate exists from API 14, so the scrapped view's delegate is cleared
        // only there.
        if (Build.VERSION.SDK_INT >= 14) {
            scrap.setAccessibilityDelegate(null);
        }
    }

	/**
     * @param position The position from which to get a matchView representing the item at
     *                 the given position within the data set.
     * @param type The type of the requested matchView
     * @return A view corresponding to the data at the specified position or null
     *         if no relevant matchView can be found
     */
    View retrieveScrapView(int position,int type) {
        // With a single type, the type argument is not range-checked.
        if (viewTypeCount == 1) {
            return takeScrapView(scrapViews, position);
        } else if (type < 0 || type >= typedScrapViews.length) {
            return null;
        } else {
            return takeScrapView(typedScrapViews[type], position);
        }
    }

    void scrapActiveViews() {
        final View[] activeViews = this.activeViews;
        final int[] activeViewTypes = this.activeViewTypes;
        final boolean multipleScraps = viewTypeCount > 1;
        SparseArray<View> scrapViews = this.scrapViews;

        // Each slot is emptied and its type reset to -1 before the recycle check, so even skipped
        // views leave the active list. The slot index i becomes the scrap key.
        for (int i = activeViews.length - 1; i >= 0; --i) {
            final View victim = activeViews[i];
            if (victim != null) {
                final int whichScrap = activeViewTypes[i];

                activeViews[i] = null;
                activeViewTypes[i] = -1;

                if (!shouldRecycleViewType(whichScrap)) {
                    continue;
                }

                if (multipleScraps) {
                    scrapViews = typedScrapViews[whichScrap];
                }
                scrapViews.put(i, victim);

                if (Build.VERSION.SDK_INT >= 14) {
                    victim.setAccessibilityDelegate(null);
                }
            }
        }

        trimScrapViews();
    }

    public void setViewTypeCount(int viewTypeCount) {
        if (viewTypeCount < 1) {
            throw new IllegalArgumentException("Can't have a viewTypeCount < 1");
        }

        // Replaces all scrap heaps, so existing scrap is discarded. scrapViews aliases slot 0.
        @SuppressWarnings("unchecked")
        SparseArray<View>[] scrapViews = new SparseArray[viewTypeCount];
        for (int i = 0; i < viewTypeCount; i++) {
            scrapViews[i] = new SparseArray<>();
        }
        this.viewTypeCount = viewTypeCount;
        this.scrapViews = scrapViews[0];
        this.typedScrapViews = scrapViews;
    }


    /**
     * Negative types, such as the -1 marking an emptied active slot, are never recycled.
     */
    protected boolean shouldRecycleViewType(int viewType) {
        return viewType >= 0;
    }
}
