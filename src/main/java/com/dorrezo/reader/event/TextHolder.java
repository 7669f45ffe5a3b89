/*
 * Holds one public string, null until assigned.
 */
package com.dorrezo.reader.event;

public class TextHolder {
    public String text;
}
