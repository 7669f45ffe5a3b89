/*
 * Attribute arrays for GIF views, with the index of each attribute within its array.
 */
package pl.droidsonroids.gif;

import com.dorrezo.reader.R;

public final class GifStyleables {
    public static final int BACKGROUND_INDEX = 1;
    public static final int ENABLED_INDEX = 0;
    /**
     * SRC_INDEX and BACKGROUND_INDEX index this array, and ENABLED_INDEX and LOOP_COUNT_INDEX
     * index VIEW_ATTRS, so reordering either array breaks them.
     */
    public static final int[] RESOURCE_ATTRS = {
        R.attr.gifSource,
        R.attr.gifViewBackground
    };
    public static final int LOOP_COUNT_INDEX = 1;
    public static final int SRC_INDEX = 0;
    public static final int[] VIEW_ATTRS = {
        R.attr.gifEnabled,
        R.attr.gifLoopCount
    };
}
