/*
 * Does the same setup as CustomSwipeBackHelper, but for the plain SwipeBackLayout inflated from
 * SwipeBackLayoutRes.swipeBackLayout. setupLayout clears the window backgrounds, inflates the
 * layout and sets its listener. attachToActivity must come after it, or swipeBackLayout is still
 * null. The activity reference is final and fixed at construction.
 */
package com.dorrezo.m.swipebacklib.app;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

import com.dorrezo.m.swipebacklib.SwipeBackLayout;
import com.dorrezo.m.swipebacklib.SwipeBackLayoutRes;
import com.dorrezo.m.swipebacklib.SwipeBackUtils;

public class SwipeBackHelper {

	private final Activity activity;
	private SwipeBackLayout swipeBackLayout;

	public SwipeBackHelper(Activity activity) {
		this.activity = activity;
	}

	public View findViewById(int id) {
		// Returns null until setupLayout has inflated the layout.
		if (swipeBackLayout != null) {
			return swipeBackLayout.findViewById(id);
		}
		return null;
	}

	public SwipeBackLayout getSwipeBackLayout() {
		return swipeBackLayout;
	}

	public void setupLayout() {
		// A transparent window background and no decor background keep anything opaque from being
		// drawn behind the layout's content.
		activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		activity.getWindow().getDecorView().setBackgroundDrawable(null);
		// The layout is inflated without a parent; attachToActivity later puts it into the
		// activity.
		swipeBackLayout = (SwipeBackLayout) LayoutInflater.from(activity)
				.inflate(SwipeBackLayoutRes.swipeBackLayout, null);
		swipeBackLayout.setSwipeListener(new SwipeBackLayout.SwipeListener() {
			@Override
			public void onScrollOverThreshold() {

			}

			@Override
			public void onScrollStateChange(int state, float scrollPercent) {

			}

			@Override
			public void onEdgeTouch(int state) {
				// On every edge touch the activity is converted through SwipeBackUtils; the other
				// two listener methods do nothing.
				SwipeBackUtils.convertActivityToTranslucent(activity);
			}
		});
	}

	public void attachToActivity() {
		swipeBackLayout.attachToActivity(activity);
	}

}
