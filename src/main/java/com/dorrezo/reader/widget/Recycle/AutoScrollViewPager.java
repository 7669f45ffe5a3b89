/*
 * A task on the view's message queue advances one page every 4 seconds and wraps from the last
 * page to the first, while the view is attached. A scroller set by reflection makes each page turn
 * take 600 ms. One internal page-change listener forwards every event to the single custom
 * listener and, in cycle mode, does the edge jump once scrolling goes idle.
 */
package com.dorrezo.reader.widget.Recycle;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;

import java.lang.reflect.Field;

/**
 * ViewPager that turns to the next page every few seconds. In cycle mode with an
 * InfinitePagerAdapter, the two edge pages (copies of the last and the first item) are swapped for
 * the real pages once the scroll settles.
 */
public class AutoScrollViewPager extends ViewPager {
    /**
     * Delay in ms between turns, and also before the first turn after startAutoScroll.
     */
    private static final int INTERVAL = 4000;
    private boolean cycle;
    private boolean autoScroll;
    /**
     * Only one listener is held; setting another replaces it.
     */
    private OnPageChangeListener customListener;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                // With one page or none nothing moves, but the task still reschedules. Example:
                // with 5 pages, item 4 scrolls back to 0.
                setCurrentItem(getCurrentItem() + 1 < adapter.getCount() ? getCurrentItem() + 1 : 0, true);
            }
            postDelayed(this, INTERVAL);
        }
    };

    public AutoScrollViewPager(Context context) {
        this(context, null);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // If the field lookup or set fails, the default scroller stays and turns keep its
        // duration.
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            FixedDurationScroller scroller = new FixedDurationScroller(context, new DecelerateInterpolator());
            scroller.setDuration(600);
            field.set(this, scroller);
        } catch (Exception ignored) {
        }
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (customListener != null) {
                    customListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (customListener != null) {
                    customListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The jump comes before the custom listener hears of the idle state, so it first
                // learns of the jump as a page selection.
                if (cycle && state == SCROLL_STATE_IDLE) {
                    jumpFromEdge();
                }
                if (customListener != null) {
                    customListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    private void jumpFromEdge() {
        PagerAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        // Needs at least three pages. With 5, item 0 goes to 3 and item 4 goes to 1, without
        // animation.
        if (count > 2) {
            if (getCurrentItem() == 0) {
                setCurrentItem(count - 2, false);
            } else if (getCurrentItem() == count - 1) {
                setCurrentItem(1, false);
            }
        }
    }

    public void setCustomOnPageChangeListener(OnPageChangeListener listener) {
        customListener = listener;
    }

    public void setCycle(boolean cycle) {
        this.cycle = cycle;
        // Called at once so a pager already resting on an edge page moves inward.
        if (cycle) {
            jumpFromEdge();
        }
    }

    public void startAutoScroll() {
        autoScroll = true;
        // Removing first keeps a single pending task however often this is called.
        removeCallbacks(scrollTask);
        postDelayed(scrollTask, INTERVAL);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the timer only if auto scroll was started before; autoScroll stays set across
        // detaching.
        if (autoScroll) {
            startAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending turns are dropped so a detached pager is never scrolled.
        removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }
}
