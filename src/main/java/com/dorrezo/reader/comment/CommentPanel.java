/*
 * Contract for a comment input panel shown in one of several modes. Its arguments use two matching
 * key sets: the integer keys index the SparseArray passed to show, and the string keys name the
 * Intent extras that PostCommentActivity copies into those slots.
 */
package com.dorrezo.reader.comment;

import android.util.SparseArray;
import android.view.View;

public interface CommentPanel {
    int PARAM_KEY_bookId = 0;
    int PARAM_KEY_TITLE = 1;
    int PARAM_KEY_REF_CONTENT = 2;
    int PARAM_KEY_CHAP_INDEX = 3;
    int PARAM_KEY_commentId = 4;
    int PARAM_KEY_edithit = 5;
    int PARAM_KEY_type = 6;

    String POST_MAP_KEY_bookId = "POST_MAP_KEY_bookId";
    String POST_MAP_KEY_TITLE = "POST_MAP_KEY_TITLE";
    String POST_MAP_KEY_refContent = "POST_MAP_KEY_refContent";
    String POST_MAP_KEY_chapIndex = "POST_MAP_KEY_chapIndex";
    String POST_MAP_KEY_commentId = "POST_MAP_KEY_commentId";
    String POST_MAP_KEY_edithit = "POST_MAP_KEY_edithit";
    String POST_MAP_KEY_type = "POST_MAP_KEY_type";

    void cancel();

    /**
     * @param mode panel mode (0 to 3)
     * @param args params for different mode
     */
    void show(View view, int mode, SparseArray<String> args);

    boolean isShowing();

    boolean isEmpty();

    void hide();

    void setButtonListener(View.OnClickListener listener);
}
