/*
 * Opens and closes the soft keyboard through InputMethodManager, and judges its visibility by
 * comparing the window's visible frame with the root view height. observeKeyboard builds on
 * isKeyboardShowing with a global-layout listener that remembers the last state and reports only
 * changes.
 */
package com.dorrezo.reader.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    public interface KeyboardListener {
        void onVisibilityChanged(boolean isShow);
    }

    /** Focuses the view and opens the soft keyboard for it; delayed waits until the screen is laid out. */
    public static void showSoftInput(final View view, boolean delayed) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        Runnable show = new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        };
        if (delayed) {
            // The runnable runs on the view's thread about 300 ms later; focus was already
            // requested above, before the wait.
            view.postDelayed(show, 300);
        } else {
            show.run();
        }
    }

    public static void showKeyboard(View view, boolean delayed) {
        showSoftInput(view, delayed);
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so any view attached to the window can close the keyboard.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** The keyboard counts as shown when it covers more than a quarter of the window. */
    public static boolean isKeyboardShowing(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int height = root.getRootView().getHeight();
        // Example: root height 2000 and visible bottom 1200 leave 800 hidden pixels, more than
        // 500, so shown; a bottom of 1900 leaves 100 and counts as hidden.
        return height - visible.bottom > height / 4;
    }

    /** Calls the listener each time the keyboard opens or closes over the activity. */
    public static void observeKeyboard(final Activity activity, final KeyboardListener listener) {
        // The listener is never removed here, so it stays for as long as the decor view's tree
        // observer lives.
        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    // Set when the listener is created, so a layout pass reports only a state that
                    // differs from the one at registration.
                    boolean shown = isKeyboardShowing(activity);

                    @Override
                    public void onGlobalLayout() {
                        boolean now = isKeyboardShowing(activity);
                        if (now != shown) {
                            shown = now;
                            listener.onVisibilityChanged(now);
                        }
                    }
                });
    }
}
