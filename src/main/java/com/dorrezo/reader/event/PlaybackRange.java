/*
 * Declares one constructor taking a title, a start, an end and a resume flag.
 */
package com.dorrezo.reader.event;

public class PlaybackRange {
    public PlaybackRange(String title, long start, long end, boolean resume) {

    }
}
