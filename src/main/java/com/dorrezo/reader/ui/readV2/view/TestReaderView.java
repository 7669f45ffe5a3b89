/*
 * A bare view that fills itself with solid red and logs its size on every change, with no page
 * logic.
 */
package com.dorrezo.reader.ui.readV2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class TestReaderView extends View {
    private int viewWidth = 0;
    private int viewHeight = 0;

    public TestReaderView(Context context) {
        this(context, null);
    }

    public TestReaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TestReaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Uses a software layer on API 16 and below, the same as ReaderView.
        if (android.os.Build.VERSION.SDK_INT <= 16) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(Color.parseColor("#FF0000"));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh){
        super.onSizeChanged(w,h,oldw,oldh);

        viewWidth = w;
        // Height only grows: it keeps the largest seen, so 1920 followed by 1800 stays 1920, while
        // width follows each change.
        viewHeight = Math.max(viewHeight, h);

        Log.d("ReaderView", "mViewWidth=" + viewWidth + ";" + "mViewHeight=" + viewHeight);
    }
}
