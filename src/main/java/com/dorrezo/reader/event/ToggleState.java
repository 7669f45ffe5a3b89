/*
 * Text with a checked flag. Checked has a setter but no getter, so readers use the public field.
 */
package com.dorrezo.reader.event;

public class ToggleState {
    public String text;
    public boolean checked;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
