/*
 * Wraps text set in the constructor and read only through getText.
 */
package com.dorrezo.reader.event;

public class Label {
    private String text;

    public Label(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

}
