/*
 * Callbacks for start, progress, finish and errors of speech, keyed by the utterance id passed to
 * speak.
 */
package com.dorrezo.reader.tts;

public interface TtsListener {

    public void onSpeechStart(String utteranceId);

    public void onSpeechFinish(String utteranceId);

    public void onError(String utteranceId, TtsError error);

    public void onSpeechProgressChanged(String utteranceId, int progress);
}
