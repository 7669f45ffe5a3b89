/*
 * Holds a public string list that starts as an empty ArrayList rather than null.
 */
package com.dorrezo.reader.event;

import java.util.ArrayList;
import java.util.List;

public class StringListHolder {
    public List<String> items = new ArrayList<>();
}
