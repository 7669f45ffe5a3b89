/*
 * Holds four integer type codes, 0 through 3, and an array of four theme attribute ids for the
 * emoji rain icons.
 */
package com.dorrifen.emojirain;

import com.dorrezo.reader.R;

/**
 * Constants in EmojiRain
 */
public final class EmojiConstants {
    public static final int TYPE_FIRST = 0;
    public static final int TYPE_SECOND = 1;
    public static final int TYPE_THIRD = 2;
    public static final int TYPE_FOURTH = 3;

    public static final int[] EMOJI_IDS = {
        R.attr.emojiRainIcon1,
        R.attr.emojiRainIcon2,
        R.attr.emojiRainIcon3,
        R.attr.emojiRainIcon4
    };
}
