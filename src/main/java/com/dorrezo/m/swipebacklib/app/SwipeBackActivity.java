/*
 * Creates the helper in onCreate and attaches it in onPostCreate, after the subclass's onCreate
 * has set its content; getSwipeBackLayout and the methods built on it need onCreate to have run,
 * since the helper is null before.
 */
package com.dorrezo.m.swipebacklib.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.dorrezo.m.swipebacklib.SwipeBackLayout;
import com.dorrezo.m.swipebacklib.SwipeBackUtils;

/** AppCompatActivity whose content sits in a SwipeBackLayout: a swipe from the left edge closes it. */
public class SwipeBackActivity extends AppCompatActivity {
    private SwipeBackHelper swipeBackHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeBackHelper = new SwipeBackHelper(this);
        swipeBackHelper.setupLayout();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        swipeBackHelper.attachToActivity();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        T view = super.findViewById(id);
        // Falls back to the helper's lookup when the window finds no view; the null check covers
        // lookups made before onCreate builds the helper.
        if (view == null && swipeBackHelper != null) {
            return (T) swipeBackHelper.findViewById(id);
        }
        return view;
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackHelper.getSwipeBackLayout();
    }

    public void setSwipeBackEnable(boolean enable) {
        getSwipeBackLayout().setEnableGesture(enable);
    }

    public void scrollToFinishActivity() {
        // Made translucent first so the screen below can show as this one slides off; if that
        // conversion fails, the slide still runs.
        SwipeBackUtils.convertActivityToTranslucent(this);
        getSwipeBackLayout().scrollToFinishActivity();
    }
}
