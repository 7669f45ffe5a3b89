// Stand-in for EmojiRainLayout of the EmojiRain view library (com.dorrifen.emojirain; no registry
// serves it, and the in-tree copy holds only its constants and random helpers): the layout that
// rains emojis over the danmu dialog.
package com.dorrifen.emojirain;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorrifen.emojirain.random.RandomUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rains the added emoji drawables down over the layout: every dropFrequency ms, for duration ms,
 * per emojis start at random places along the top and fall to the bottom in about dropDuration
 * ms, turning a little; each is removed when it lands.
 */
public class EmojiRainLayout extends FrameLayout {
    private final List<Integer> emojis = new ArrayList<>();
    private final int emojiSize;
    private int per = 6;
    private int duration = 8000;
    private int dropDuration = 2400;
    private int dropFrequency = 500;
    private long startTime;

    private final Runnable dropTask = new Runnable() {
        @Override
        public void run() {
            if (SystemClock.uptimeMillis() - startTime >= duration) {
                return;
            }
            dropOnce();
            postDelayed(this, dropFrequency);
        }
    };

    public EmojiRainLayout(Context context) {
        this(context, null);
    }

    public EmojiRainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        emojiSize = (int) (36 * context.getResources().getDisplayMetrics().density);
    }

    public void setPer(int per) {
        this.per = per;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setDropDuration(int dropDuration) {
        this.dropDuration = dropDuration;
    }

    public void setDropFrequency(int dropFrequency) {
        this.dropFrequency = dropFrequency;
    }

    public void addEmoji(int resId) {
        emojis.add(resId);
    }

    public void clearEmojis() {
        emojis.clear();
    }

    public void startDropping() {
        if (emojis.isEmpty()) {
            return;
        }
        startTime = SystemClock.uptimeMillis();
        removeCallbacks(dropTask);
        post(dropTask);
    }

    /** Stops the rain and takes away the emojis still falling. */
    public void stopDropping() {
        removeCallbacks(dropTask);
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            child.animate().cancel();
            removeView(child);
        }
    }

    private void dropOnce() {
        for (int i = 0; i < per; i++) {
            final ImageView emoji = new ImageView(getContext());
            emoji.setImageResource(emojis.get((int) (RandomUtils.randomFloat() * emojis.size())));
            addView(emoji, new LayoutParams(emojiSize, emojiSize));
            emoji.setTranslationX(RandomUtils.randomBetween(0, Math.max(getWidth() - emojiSize, 0)));
            emoji.setTranslationY(-emojiSize);
            emoji.animate()
                    .translationY(getHeight())
                    .rotation(RandomUtils.randomAround(0, 45))
                    .setDuration((long) RandomUtils.randomAround(dropDuration, dropDuration * 0.2f))
                    .setInterpolator(new LinearInterpolator())
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            removeView(emoji);
                        }
                    });
        }
    }
}
