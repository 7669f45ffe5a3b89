/*
 * Callback whose onCancel method receives the ReadDialog that raised the event.
 */
package com.dorrezo.reader.ui.read.dialog;

public interface OnThemeSelectListener {
    void onCancel(ReadDialog dialog);
}
