/*
 * A PreferenceActivity with swipe-back. swipeBackHelper is created and its layout set up in
 * onCreate, and the layout is attached in onPostCreate. getSwipeBackLayout, setSwipeBackEnable and
 * scrollToFinishActivity forward to that layout, so they need onCreate to have run.
 */
package com.dorrezo.m.swipebacklib.app;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;

import com.dorrezo.m.swipebacklib.SwipeBackLayout;

public class SwipeBackPreferenceActivity extends PreferenceActivity {
	private SwipeBackHelper swipeBackHelper;

	@Override
	public View findViewById(int id) {
		// The helper's layout is searched only when the normal lookup returns null. Before
		// onCreate the helper is null, and the null view is returned.
		View view = super.findViewById(id);
		if (view == null && swipeBackHelper != null) {
			return swipeBackHelper.findViewById(id);
		}
		return view;
	}

	public SwipeBackLayout getSwipeBackLayout() {
		return swipeBackHelper.getSwipeBackLayout();
	}

	public void setSwipeBackEnable(boolean enable) {
		getSwipeBackLayout().setEnableGesture(enable);
	}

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

	public void scrollToFinishActivity() {
		// Unlike CustomSwipeBackActivity, this method does not convert the activity to translucent
		// before the scroll.
		getSwipeBackLayout().scrollToFinishActivity();
	}
}
