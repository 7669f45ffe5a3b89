package com.dorrezo.reader.ui.readV2.view.animation;

import android.view.View;

/**
 * An animation that moves pages while ad layouts lie over the reader: they are hidden when a
 * page is redrawn and when a turn ends.
 */
public abstract class AdPageAnimation extends PageAnimation {
    public interface AdLayoutListener {
        void hideAdLayout();

        void onPageAnimationEnd();
    }

    public AdPageAnimation(int width, int height, View view, PageCallback callback) {
        super(width, height, view, callback);
    }

    public void refreshAd() {
        if (adLayoutListener != null) {
            adLayoutListener.hideAdLayout();
        }
    }
}
