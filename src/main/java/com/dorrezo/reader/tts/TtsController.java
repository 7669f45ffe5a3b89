package com.dorrezo.reader.tts;

public interface TtsController {

    public void resume2();

    public void stop();

    public void speak2(String utterance, String mUtteranceId);

    public void setListener(TtsListener listener);

    public void release2();

    public void pause();

    public void setSpeed(String speed);

    public void setSpeaker(String speaker);
}
