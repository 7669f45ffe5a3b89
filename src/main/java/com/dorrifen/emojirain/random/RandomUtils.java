/*
 * Provides random floats in a range from one shared java.util.Random. A setSeed call changes the
 * sequence every caller sees.
 */
package com.dorrifen.emojirain.random;

import java.util.Random;

public class RandomUtils {
    private static Random sRandom = new Random();

    public static void setSeed(long seed) {
        sRandom.setSeed(seed);
    }

    public static float randomAround(float center, float range) {
        // Picks a value in [center - range, center + range); for example, center 5 and range 1
        // give values from 4 up to 6.
        return randomBetween(center - range, center + range);
    }

    public static float randomBetween(float start, float end) {
        // nextFloat is in [0,1), so the result runs from start up to but not including end; for
        // example, start 2, end 6 and a draw of 0.5 give 4.
        return start + (end - start) * sRandom.nextFloat();
    }

    public static float randomFloat() {
        return sRandom.nextFloat();
    }
}
