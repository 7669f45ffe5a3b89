/*
 * An AppCompat activity that owns a CustomSwipeBackHelper. onCreate builds the helper and its
 * CustomSwipeBackLayout, onPostCreate attaches that layout, and the public swipe methods forward
 * to the layout. mHelper is only assigned in onCreate, so getCustomSwipeBackLayout,
 * setSwipeBackEnable and scrollToFinishActivity may only be called after onCreate has run.
 */
package com.dorrezo.m.swipebacklib.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.dorrezo.m.swipebacklib.CustomSwipeBackLayout;
import com.dorrezo.m.swipebacklib.SwipeBackLayout;
import com.dorrezo.m.swipebacklib.SwipeBackUtils;

public class CustomSwipeBackActivity extends AppCompatActivity {

	public CustomSwipeBackHelper mHelper;

	@Override
	public View findViewById(int id) {
		// Views that the window lookup does not find are looked up in the helper's layout. The
		// null check on mHelper covers calls made before onCreate assigns it.
		View v = super.findViewById(id);
		if (v == null && mHelper != null) {
			return mHelper.findViewById(id);
		}
		return v;
	}

	public SwipeBackLayout getSwipeBackLayout() {
		return null;
	}

	public CustomSwipeBackLayout getCustomSwipeBackLayout() {
		return mHelper.getSwipeBackLayout();
	}


	public void setSwipeBackEnable(boolean enable) {
		getCustomSwipeBackLayout().setEnableGesture(enable);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The helper must exist and have its layout inflated before onPostCreate, which attaches
		// it.
		mHelper = new CustomSwipeBackHelper(this);
		mHelper.setupLayout();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Attaching waits until onPostCreate, after a subclass's onCreate has had the chance to
		// set its content view.
		mHelper.attachToActivity();
	}

	public void scrollToFinishActivity() {
		// The activity goes through SwipeBackUtils.convertActivityToTranslucent before the layout
		// scrolls it away, the same call the helper makes on an edge touch.
		SwipeBackUtils.convertActivityToTranslucent(this);
		getCustomSwipeBackLayout().scrollToFinishActivity();
	}
}
