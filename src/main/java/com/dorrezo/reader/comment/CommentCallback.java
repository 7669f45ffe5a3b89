/*
 * Host hooks a comment panel calls for toasts, closing the keyboard, and post results.
 */
package com.dorrezo.reader.comment;

public interface CommentCallback {
    void showToast(String msg);

    void closeInput();

    void postCommentResult(boolean isSuccess, int mode, String msg, String resInfo);
}
