/*
 * Wraps one public, mutable boolean that the constructor sets.
 */
package com.dorrezo.reader.event;

public class BoolHolder {
    public boolean flag;

    public BoolHolder(boolean flag) {
        this.flag = flag;
    }
}
