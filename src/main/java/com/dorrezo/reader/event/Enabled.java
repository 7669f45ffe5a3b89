/*
 * Holds one public boolean that the constructor argument overwrites.
 */
package com.dorrezo.reader.event;

public class Enabled {
    public boolean enabled = false;

    public Enabled(boolean enabled) {
        this.enabled = enabled;
    }

}
