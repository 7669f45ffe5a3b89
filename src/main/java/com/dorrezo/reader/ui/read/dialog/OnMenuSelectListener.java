/*
 * Callback whose onSelect method receives the ReadDialog that raised the event.
 */
package com.dorrezo.reader.ui.read.dialog;

public interface OnMenuSelectListener {
    void onSelect(ReadDialog dialog);
}
