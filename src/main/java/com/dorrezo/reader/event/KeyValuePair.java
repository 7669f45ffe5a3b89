/*
 * Key and value strings with getters; the class declares no way to set them.
 */
package com.dorrezo.reader.event;

public class KeyValuePair {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
