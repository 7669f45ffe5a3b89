/*
 * A LinearLayout, marked deprecated, that forwards enabled and pressed changes to a
 * ViewStateHelper built from its XML attributes once the base class has applied them.
 */
package com.dorrezo.reader.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dorrezo.reader.utils.ViewStateHelper;

@Deprecated
public class ZLLinearLayout extends LinearLayout {
    /**
     * Left null by the Context-only constructor, so setEnabled and setPressed check it before
     * forwarding.
     */
    ViewStateHelper viewState;

    public ZLLinearLayout(Context context) {
        super(context);
    }

    public ZLLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViewState(attrs);
    }

    /**
     * Restricted to API 11 and up, matching the three-argument LinearLayout constructor.
     */
    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    public ZLLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViewState(attrs);
    }

    private void initViewState(AttributeSet attrs) {
        viewState = new ViewStateHelper(this, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (viewState != null)
            viewState.onEnabledChanged(this, enabled);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (viewState != null)
            viewState.onPressedChanged(this, pressed);
    }


}
