/*
 * Watches the window's visible frame to detect the soft keyboard and reports show/hide changes to
 * a KeyboardListener. A global layout listener is registered at construction and registered afresh
 * by setKeyboardListener. On each layout pass it compares the screen height with the bottom of the
 * visible frame and treats a gap larger than one fifth of the screen as the keyboard. The context
 * must be an Activity because the listener reads its window. setHoldTouchEvent makes the layout
 * stop intercepting and swallow any touches that reach it.
 */
package com.dorrezo.reader.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

/*
作用：用来监视定义softkeyboard状态的layout
 */
public class KeyboardLayout extends FrameLayout {
    private boolean keyboardShown = false;
    private int keyboardHeight = 0;
    private KeyboardListener keyboardListener;
    /**
     * removeLayoutListener unregisters this and clears the field.
     */
    KeyboardLayoutListener layoutListener = new KeyboardLayoutListener();

    public KeyboardLayout(Context context) {
        this(context, null, 0);
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyboardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void removeLayoutListener() {
        if (layoutListener != null) {
            getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
            layoutListener = null;
        }
    }

    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    public KeyboardListener getKeyboardListener() {
        return keyboardListener;
    }

    boolean holdTouchEvent;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once held, touches still pass to children, since this layout does not intercept, and any
        // touch reaching this layout itself is consumed.
        if (holdTouchEvent) return false;

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (holdTouchEvent) return true;

        return super.onTouchEvent(event);
    }

    public void setHoldTouchEvent() {
        holdTouchEvent = true;
    }

    public void setKeyboardListener(KeyboardListener listener) {
        this.keyboardListener = listener;

        // Removes the current listener and registers a new one, so each call leaves a single
        // registered listener.
        if (layoutListener != null) {
            removeLayoutListener();
        }

        if (layoutListener == null) {
            layoutListener = new KeyboardLayoutListener();
            getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    private class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        int screenHeight = 0;

        private int getScreenHeight() {
            if (screenHeight > 0) {
                return screenHeight;
            }
            // Cached after the first positive read.
            return screenHeight = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getHeight();
        }

        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            ((Activity) getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            int screenHeight = getScreenHeight();

            // Example: a 1920px screen with the visible bottom at 1100 gives 820, which is above
            // 1920 / 5 = 384, so the keyboard counts as shown with height 820.
            int vis = screenHeight - r.bottom;
            // An unchanged gap means there is nothing to report.
            if (keyboardHeight == vis) return;

            // 可见区域被遮挡超过屏幕高度的1/5时认为软键盘弹出
            boolean showing = false;
            if (Math.abs(vis) > screenHeight / 5) {
                showing = true;
                keyboardHeight = vis;
            } else {
                keyboardHeight = 0;
            }

            // The listener fires only on a switch between shown and hidden, not on height changes
            // while the keyboard stays shown.
            if (keyboardShown == showing) {
                return;
            }
            keyboardShown = showing;

            if (keyboardListener != null) keyboardListener.onKeyboardStateChanged(showing, vis);
        }
    }

    public interface KeyboardListener {
        void onKeyboardStateChanged(boolean shown, int keyboardHeight);
    }
}
