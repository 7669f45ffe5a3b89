/*
 * Builds and holds the CustomSwipeBackLayout for one activity. setupLayout must run first: it
 * clears the window and decor backgrounds, inflates the layout and installs a swipe listener.
 * attachToActivity then hands the activity to that layout, and findViewById searches inside it.
 * Before setupLayout, findViewById and getSwipeBackLayout return null and attachToActivity throws
 * NullPointerException.
 */
package com.dorrezo.m.swipebacklib.app;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

import com.dorrezo.m.swipebacklib.CustomSwipeBackLayout;
import com.dorrezo.m.swipebacklib.SwipeBackLayoutRes;
import com.dorrezo.m.swipebacklib.SwipeBackUtils;

public class CustomSwipeBackHelper {

	private Activity	activity;
	private CustomSwipeBackLayout	swipeBackLayout;

	public CustomSwipeBackHelper(Activity activity) {
		this.activity = activity;
	}

	public View findViewById(int id) {
		if (swipeBackLayout != null) {
			return swipeBackLayout.findViewById(id);
		}
		return null;
	}

	public CustomSwipeBackLayout getSwipeBackLayout() {
		return swipeBackLayout;
	}

	public void setupLayout() {
		// The window background becomes a transparent ColorDrawable and the decor view's own
		// background is removed, so no opaque fill is drawn behind the layout.
		activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		activity.getWindow().getDecorView().setBackgroundDrawable(null);
		// The layout is inflated with a null parent; it gets its place in the view tree only when
		// attachToActivity runs.
		swipeBackLayout = (CustomSwipeBackLayout) LayoutInflater.from(activity)
				.inflate(SwipeBackLayoutRes.customSwipeBackLayout, null);
		// Of the three callbacks, only edge touch does any work; the threshold and scroll-state
		// callbacks are left empty.
		swipeBackLayout.setSwipeListener(new CustomSwipeBackLayout.SwipeListener() {
			@Override
			public void onScrollOverThreshold() {

			}

			@Override
			public void onScrollStateChange(int state, float scrollPercent) {

			}

			@Override
			public void onEdgeTouch(int state) {
				// Each reported edge touch passes the activity to
				// SwipeBackUtils.convertActivityToTranslucent, whatever the state value is.
				SwipeBackUtils.convertActivityToTranslucent(activity);
			}
		});
	}

	public void attachToActivity() {
		swipeBackLayout.attachToActivity(activity);
	}
}
