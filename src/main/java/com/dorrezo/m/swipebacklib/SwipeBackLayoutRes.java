package com.dorrezo.m.swipebacklib;

import com.dorrezo.reader.R;

/** The layouts the swipe-back helpers inflate: a SwipeBackLayout / CustomSwipeBackLayout root. */
public class SwipeBackLayoutRes {
    public static final int swipeBackLayout = R.layout.swipeback_layout;
    public static final int customSwipeBackLayout = R.layout.custom_swipeback_layout;
}
