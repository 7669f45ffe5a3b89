/*
 * Entry holding an integer type, text and a list of strings. Three factories build it:
 * createWithItems and createTypeTwo both set type 2, and createTypeOne sets type 1. Any field a
 * factory does not set stays null, or 0 for type.
 */
package com.dorrezo.reader.event;

import java.util.List;

public class ResultEntry {
    public int type;
    public String text;
    public List<String> items;

    public static ResultEntry createWithItems(String text, List<String> items) {
        ResultEntry entry = new ResultEntry();
        entry.type = 2;
        entry.text = text;
        entry.items = items;
        return entry;
    }

    /**
     * Same type as createWithItems, but text and items are left null.
     */
    public static ResultEntry createTypeTwo() {
        ResultEntry entry = new ResultEntry();
        entry.type = 2;
        return entry;
    }

    public static ResultEntry createTypeOne() {
        ResultEntry entry = new ResultEntry();
        entry.type = 1;
        return entry;
    }
}
