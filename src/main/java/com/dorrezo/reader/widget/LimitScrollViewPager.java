package com.dorrezo.reader.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** The home screen's tab pager: pages change only through the tab bar, never by a swipe. */
public class LimitScrollViewPager extends ViewPager {

    public LimitScrollViewPager(Context context) {
        super(context);
    }

    public LimitScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
