/*
 * Holds a single public int index supplied at construction.
 */
package com.dorrezo.reader.event;

public class IndexHolder {
    public int index;

    public IndexHolder(int index) {
        this.index = index;
    }
}
