/*
 * A seek bar that keeps its own reference to the last thumb set, so getThumb also works before API
 * 16. When the thumb is replaced, it carries the old thumb's bounds over to the new one. The
 * attribute-set constructor installs the thumb drawable from resources at inflation time.
 */
package com.dorrezo.reader.audio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;

import com.dorrezo.reader.R;

public class PlayerSeekBar extends AppCompatSeekBar {
    // Fallback implementation of getThumb(), for platforms older than 4.1
    private Drawable fallbackThumb;

    public PlayerSeekBar(Context context) {
        super(context);
        new Matrix();
    }

    public PlayerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        new Matrix();
        Drawable drawable = getContext().getResources().getDrawable(R.drawable.thumb);
        setThumb(drawable);
    }

    @Override
    public Drawable getThumb() {

        // From API 16 the framework getter is used; below that, the drawable recorded in setThumb
        // is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return super.getThumb();
        } else {
            return fallbackThumb;
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void setThumb(Drawable thumb) {
        // The outgoing thumb's bounds are read before super.setThumb replaces it. They are then
        // applied to the new thumb, so it keeps the old position and size instead of its own
        // default bounds; on the first call there is no previous thumb and nothing is copied.
        Rect bounds = null;
        if (fallbackThumb != null) {
            bounds = fallbackThumb.getBounds();
        }

        super.setThumb(thumb);

        fallbackThumb = thumb;
        if  (bounds != null && thumb != null) {
            thumb.setBounds(bounds);
        }
    }

    /**
     * Only true triggers a redraw; false does nothing.
     */
    public void setLoading(boolean loading) {
        if (loading) {
            invalidate();
        }
    }
}
