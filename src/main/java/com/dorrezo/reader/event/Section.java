/*
 * Pairs a title with an int index; the constructor sets both.
 */
package com.dorrezo.reader.event;

public class Section {
    public String title;

    public int index;

    public Section(int index, String title) {
        this.index = index;
        this.title = title;
    }
}
