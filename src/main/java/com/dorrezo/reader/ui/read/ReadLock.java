package com.dorrezo.reader.ui.read;

/**
 * Its class object is the monitor that guards the chapter download listener list.
 */
public final class ReadLock {
    private ReadLock() {
    }
}
