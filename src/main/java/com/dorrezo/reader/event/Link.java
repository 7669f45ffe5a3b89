/*
 * Public url and label strings, both null until assigned.
 */
package com.dorrezo.reader.event;

public class Link {
    public String url;
    public String label;
}
