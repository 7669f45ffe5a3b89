/*
 * Snapshot of playback progress, a paused flag and a duration. The constructor's pausing argument
 * fills paused.
 */
package com.dorrezo.reader.event;

public class PlaybackState {
    public int progress;
    public boolean paused;
    public int duration;

    public PlaybackState(int progress, boolean pausing, int duration) {
        this.progress = progress;
        this.paused = pausing;
        this.duration = duration;
    }
}
