/*
 * A public, mutable integer count that starts at zero.
 */
package com.dorrezo.reader.event;

public class Counter {
    public int count = 0;
}
