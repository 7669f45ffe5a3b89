/*
 * Wraps an int offset set once at construction and read with getOffset.
 */
package com.dorrezo.reader.event;

public class Offset {
    private int offset;

    public Offset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }
}
