/*
 * Public visible flag; true when built with no arguments, otherwise the argument's value.
 */
package com.dorrezo.reader.event;

public class Visibility {
    public boolean visible = true;

    public Visibility(boolean visible) {
        this.visible = visible;
    }

    public Visibility() {
    }
}
