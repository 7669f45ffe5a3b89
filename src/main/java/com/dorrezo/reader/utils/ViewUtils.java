/*
 * Caches findViewById results per parent view in a SparseArray stored as that view's tag.
 */
package com.dorrezo.reader.utils;

import android.util.SparseArray;
import android.view.View;

public class ViewUtils {
    public static <T extends View> T findViewCached(View v, int id) {
        // Requires the tag to hold nothing else; a tag of another type makes this cast throw.
        SparseArray<View> views = (SparseArray<View>)v.getTag();
        if (views == null) {
            views = new SparseArray<>();
            v.setTag(views);
        }

        View view = views.get(id);
        // An id that is not found caches null and is looked up again on the next call.
        if (view == null) {
            view = v.findViewById(id);
            views.put(id, view);
        }
        return (T)view;
    }
}
