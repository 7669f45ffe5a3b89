/*
 * Callback whose onConfirm method receives the ReadDialog that raised the event.
 */
package com.dorrezo.reader.ui.read.dialog;

public interface OnFontSelectListener {
    void onConfirm(ReadDialog dialog);
}
