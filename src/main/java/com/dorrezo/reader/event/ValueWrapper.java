/*
 * Wraps a string set at construction; the field is package-private and the getter public.
 */
package com.dorrezo.reader.event;

public class ValueWrapper {
    String value;

    public ValueWrapper(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
