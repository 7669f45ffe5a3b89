/*
 * Holds a single public boolean supplied at construction.
 */
package com.dorrezo.reader.event;

public class Flag {
    public boolean enabled;

    public Flag(boolean enabled) {
        this.enabled = enabled;
    }
}
