/*
 * Mutable integer progress, starting at 0, with a getter and a setter.
 */
package com.dorrezo.reader.event;

public class Progress {
    private int progress;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
