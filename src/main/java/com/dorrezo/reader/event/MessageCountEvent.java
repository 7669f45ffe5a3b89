/*
 * Mutable holder of one int count, which is 0 until setCount is called.
 */
package com.dorrezo.reader.event;

public class MessageCountEvent {
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
