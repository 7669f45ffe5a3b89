/*
 * Declares the callbacks a dialog uses to report that it was cancelled or dismissed, each carrying
 * a string value.
 */
package com.dorrezo.reader.ui.dialogFragment;

public interface DialogFragmentListener {
    /**
     * 弹窗取消
     */
    void dialogFragmentCancelEvent(String eventValue);

    /**
     * 弹窗消失
     */
    void dialogFragmentDismissEvent(String eventValue);
}
