/*
 * Public total count plus a string-to-string map of extra values.
 */
package com.dorrezo.reader.event;

import java.util.HashMap;

public class ParamsHolder {
    public int total;
    public HashMap<String, String> extras;
}
