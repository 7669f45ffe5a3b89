/*
 * Exposes one private int status through a read-only getter with no setter.
 */
package com.dorrezo.reader.event;

public class SignStatusEvent {
    private int status;

    public int getStatus() {
        return status;
    }
}
