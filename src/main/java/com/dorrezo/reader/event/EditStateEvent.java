/*
 * Mutable public triple of type code, editing flag and count, all set by the constructor.
 */
package com.dorrezo.reader.event;

public class EditStateEvent {
    public int type;
    public boolean editing;
    public int count;

    public EditStateEvent(int type, boolean editing, int count) {
        this.type = type;
        this.editing = editing;
        this.count = count;
    }
}
