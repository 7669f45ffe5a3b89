/*
 * Page-turn view adding nothing to ReadTurnBaseView: its shorter constructors chain to the
 * three-argument one, and initTouchSlop only delegates to the base class.
 */
package com.dorrezo.reader.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ReadTurnPieceView extends ReadTurnBaseView {
    public ReadTurnPieceView(Context context) {
        this(context, null);
    }

    public ReadTurnPieceView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ReadTurnPieceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initTouchSlop(Context context) {
        super.initTouchSlop(context);
    }
}
