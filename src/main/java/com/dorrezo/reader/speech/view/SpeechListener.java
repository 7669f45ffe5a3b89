/*
 * Callbacks from SpeechSurfaceView for taps, surface creation, page and chapter end.
 */
package com.dorrezo.reader.speech.view;

public interface SpeechListener {
    void onSpeechMidClick();

    void surfaceCreated();

    void endLine();
    void endChapter();

}
