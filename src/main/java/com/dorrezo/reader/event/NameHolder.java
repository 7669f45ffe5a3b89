/*
 * Wraps a name set once at construction and read with getName.
 */
package com.dorrezo.reader.event;

public class NameHolder {
    private String name;

    public NameHolder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
