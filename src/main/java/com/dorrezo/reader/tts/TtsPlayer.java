/*
 * Adapts the SpeechSynthesizer singleton to TtsController and relays its callbacks to a
 * TtsListener. The constructor runs init(), which creates the speech model directory, registers
 * this object as the synthesizer listener, sets model files, speaker, credentials and mixed mode,
 * and then calls initTts. Control calls forward to the singleton only when getInstance() returns
 * non-null, and callbacks are forwarded only while a listener is set.
 */
package com.dorrezo.reader.tts;

import android.text.TextUtils;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.utils.StoragePaths;

import java.io.File;

public class TtsPlayer implements TtsController, SpeechSynthesizerListener{

    /**
     * Null until setListener; each forwarding callback checks it first.
     */
    TtsListener listener;

    private String speechDir ;

    private String textModelPath = "";
    private String speechModelPath = "";

    public TtsPlayer() {
        init();
    }

    private boolean hasSpeechInstance() {
        if (SpeechSynthesizer.getInstance() != null)
            return true;
        return false;
    }

    private boolean hasListener() {
        return listener != null;
    }

    private void initPaths() {
        if (TextUtils.isEmpty(speechDir)) {
            // DATA_DIR is joined by concatenation, so it must end with a separator; the model
            // files are read from inside this directory.
            speechDir = StoragePaths.DATA_DIR + "speech";
        }
        ensureDirectory(speechDir);
        textModelPath = speechDir + "/bd_etts_text.dat";
        speechModelPath = speechDir + "/bd_etts_speech_male.dat";

        String textModelPathEnglish = speechDir + "/bd_etts_text_en.dat";
        String speechModelPathEnglish = speechDir + "/bd_etts_speech_male_en.dat";
    }

    @Override
    public void setSpeed(String speed) {
        if (hasSpeechInstance())
            SpeechSynthesizer.getInstance().setParam(SpeechSynthesizer.PARAM_SPEED, speed);
    }

    @Override
    public void setSpeaker(String speaker) {
        if (hasSpeechInstance()) {
            // "0" and "4" load the female speech model from speechDir, "1" and "3" reload the male
            // model, and any other id loads no model; the speaker parameter is set in every case.
            // A null speaker throws from the string switch.
            switch (speaker) {
                case "0":
                case "4":
                    String speechModelPathEnglish = speechDir + "/bd_etts_speech_female.dat";
                    SpeechSynthesizer.getInstance().loadModel(speechModelPathEnglish, null);
                    break;
                case "1":
                case "3":
                    SpeechSynthesizer.getInstance().loadModel(speechModelPath, null);
                    break;
            }
            SpeechSynthesizer.getInstance().setParam(SpeechSynthesizer.PARAM_SPEAKER, speaker);
        }
    }

    @Override
    public void resume() {
        if (hasSpeechInstance())
            SpeechSynthesizer.getInstance().resume();
    }

    @Override
    public void speak(String utterance, String mUtteranceId) {
        if (hasSpeechInstance())
            SpeechSynthesizer.getInstance().speak(utterance, mUtteranceId);
    }

    @Override
    public void setListener(TtsListener ttsListener) {
        this.listener = ttsListener;
    }

    @Override
    public void release() {
        SpeechSynthesizer.getInstance().release();
    }

    public void init() {

        initPaths();

        // All settings go to the shared singleton before initTts, including this object as its
        // listener, so synthesizer callbacks reach listener once setListener has run.
        SpeechSynthesizer.getInstance().setContext(App.getInstance());


        SpeechSynthesizer.getInstance().setSpeechSynthesizerListener(this);


        SpeechSynthesizer.getInstance().setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, textModelPath);

        SpeechSynthesizer.getInstance().setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, speechModelPath);

        // The empty id matches no switch case, so no model is reloaded and only the speaker
        // parameter is set.
        setSpeaker("");


        SpeechSynthesizer.getInstance().setAppId("");
        SpeechSynthesizer.getInstance().setApiKey("",
                "");
        SpeechSynthesizer.getInstance().setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_HIGH_SPEED_NETWORK);
        // 初始化合成器
        SpeechSynthesizer.getInstance().initTts(TtsMode.MIX);
    }



    /**
     * Returns true only when it created the directory; an existing directory or a failed mkdirs
     * both give false.
     */
    public boolean ensureDirectory(String dirPath){
        File dir = new File(dirPath);
        if(!dir.exists()) {
            return dir.mkdirs();
        }
        return false;
    }

    @Override
    public void onSynthesizeStart(String s) {
        // Synthesis start is reported as onSpeechStart too, so a listener may get it twice per
        // utterance: once here and once when playback starts.
        if (hasListener())
            listener.onSpeechStart(s);
    }

    /**
     * Audio data and synthesis completion are not relayed.
     */
    @Override
    public void onSynthesizeDataArrived(String s, byte[] bytes, int i) {

    }

    @Override
    public void onSynthesizeFinish(String s) {

    }

    @Override
    public void onSpeechStart(String s) {
        if (hasListener())
            listener.onSpeechStart(s);
    }

    @Override
    public void onSpeechProgressChanged(String s, int i) {
        if (hasListener())
            listener.onSpeechProgressChanged(s, i);

    }

    @Override
    public void onSpeechFinish(String s) {
        if (hasListener())
            listener.onSpeechFinish(s);
    }

    @Override
    public void onError(String s, SpeechError speechError) {
        // Only the numeric code of the library error is passed on, wrapped in TtsError.
        if (hasListener())
            listener.onError(s, new TtsError(speechError.code));
    }

    @Override
    public void pause() {
        if (hasSpeechInstance())
            SpeechSynthesizer.getInstance().pause();
    }

    @Override
    public void stop() {
        if (hasSpeechInstance())
            SpeechSynthesizer.getInstance().stop();
    }
}
