/*
 * Hosts one page-turn view, chosen by number, with a chapter-coming overlay stacked above it, and
 * forwards bitmaps, colours and turn commands to that turn view. setTurnType builds the layout: it
 * clears the children, adds the turn view, then adds the overlay, so the overlay draws on top.
 * showOverlay makes the overlay fully opaque. The next setCurBitmap while the overlay is visible
 * starts a 200 ms linear fade that hides it at the end. The delegating setters need setTurnType to
 * have run first so that turnView is set.
 */
package com.dorrezo.reader.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.dorrezo.reader.R;
import com.dorrezo.reader.service.separate.ChapterContent;
import com.dorrezo.reader.ui.read.ReadPageActivity;

import com.nineoldandroids.animation.ValueAnimator;
import app.animation.compat.ViewAlphaCompat;

public class ReadView extends FrameLayout {

    public boolean isAnimating() {return false;}

    public void onBitmapReady() {}

    Context context;
    ReadTurnBaseView turnView;

    View overlayView;
    ValueAnimator animator;

    public ReadView(Context context) {
        this(context, null);
    }

    /**
     * Inflates the overlay with no parent, so its layout params are set here. It is only attached
     * to this layout by setTurnType.
     */
    private void initView(Context context) {
        this.context = context;
        overlayView = LayoutInflater.from(context).inflate(R.layout.view_chapter_coming, null);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        overlayView.setLayoutParams(lp);
    }

    /**
     * Alpha comes from the animated fraction, not the animated value: at fraction 0.25 alpha is
     * 0.75. At fraction 1 the overlay becomes GONE, so it stops covering the page.
     */
    private void updateOverlayAlpha(ValueAnimator animator) {
        float value = 1 - animator.getAnimatedFraction();
        if (value == 0) {
            overlayView.setVisibility(View.GONE);
        }
        ViewAlphaCompat.setAlpha(overlayView, value);
    }

    public void stopTurn() {
        if (turnView != null) {
            turnView.recycleBitmaps();
        }
    }

    public void startFadeOut() {
        // Cancels any fade in progress so that two animators never drive the overlay alpha at
        // once.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(1, 0);
        animator.setDuration(200);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(progressAnimator -> updateOverlayAlpha(progressAnimator));
        animator.start();
    }

    public void showOverlay() {
        overlayView.setVisibility(View.VISIBLE);
        // Cancelling stops a running fade from lowering the alpha again after it is reset to 1
        // below.
        if (animator != null) {
            animator.cancel();
        }
        ViewAlphaCompat.setAlpha(overlayView, 1);
    }

    /**
     * A cancelled turn goes back through turnPrev, while finishTurn below completes it through
     * turnNext.
     */
    public void abortTurn() {
        turnView.turnPrev();
    }

    public void finishTurn() {
        turnView.turnNext();
    }

    public void setActivity(ReadPageActivity mReadPageActivity) {
        turnView.setActivity(mReadPageActivity);
    }

    public void setAny2Right(boolean isAny2Rights) {
        turnView.setAny2Right(isAny2Rights);
    }

    public void setBgColor(int mBgColor) {
        turnView.setBgColor(mBgColor);
    }

    public void setCurBitmap(Bitmap curBitmap) {
        // Only a visible overlay is faded, so bitmaps set after the fade has hidden it do not
        // restart it.
        if (overlayView.getVisibility() == View.VISIBLE) {
            startFadeOut();
        }
        turnView.setCurBitmap(curBitmap);
    }

    public void setNextBitmap(Bitmap nextBitmap) {
        turnView.setNextBitmap(nextBitmap);
    }

    public void setPreBitmap(Bitmap preBitmap) {
        turnView.setPreBitmap(preBitmap);
    }

    public void setTurnType(int turnType) {
        // Clears the old turn view and overlay before adding the new pair, with the turn view
        // below the overlay. Turn type 0 creates no new view and reuses whatever turnView already
        // held.
        removeAllViews();

        switch (turnType) {
            case 0:
                break;
            case 1:
                turnView = new ReadTurnCoverView(context);
                break;
            case 2:
                turnView = new ReadTurnAlpahInView(context);
                break;
            case 3:
                turnView = new ReadTurnNothingView(context);
                break;
            case 4:
                turnView = new ReadTurnPieceView(context);
                break;
            case 5:
                turnView = new ReadTurnSimulateView(context);
                break;
        }

        addView(turnView);
        addView(overlayView);
    }

    public void setViewSize() {
        turnView.setViewSize();
    }

    public ReadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ReadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void onClickArea(String curPageIndex, String chapterPageSize, String changeMode, float x, float y,
                            ChapterContent mCurrentChapterContent) {
    }
}
