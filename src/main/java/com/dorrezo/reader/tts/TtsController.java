/*
 * Text-to-speech control contract: utterances are spoken under caller ids, with speed and speaker
 * given as strings.
 */
package com.dorrezo.reader.tts;

public interface TtsController {

    public void resume();

    public void stop();

    public void speak(String utterance, String mUtteranceId);

    public void setListener(TtsListener listener);

    public void release();

    public void pause();

    public void setSpeed(String speed);

    public void setSpeaker(String speaker);
}
