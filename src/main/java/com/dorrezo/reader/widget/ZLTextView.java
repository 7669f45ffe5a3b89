/*
 * A TextView that mirrors its enabled and pressed changes into a ViewStateHelper created from its
 * XML attributes.
 */
package com.dorrezo.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dorrezo.reader.utils.ViewStateHelper;

public class ZLTextView extends TextView {
    /**
     * Only the attribute-taking constructors create it; with the Context-only constructor it stays
     * null and nothing is forwarded.
     */
    ViewStateHelper viewState;

    public ZLTextView(Context context) {
        super(context);
    }

    public ZLTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViewState(attrs);
    }

    public ZLTextView(Context context, AttributeSet attrs, int defStyleAttr) {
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
        // The base class applies the pressed state first, then the state is handed to the helper.
        super.setPressed(pressed);
        if (viewState != null)
            viewState.onPressedChanged(this, pressed);
    }

}
