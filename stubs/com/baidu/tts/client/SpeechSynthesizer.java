// Stand-in for the Baidu TTS SDK's engine (com.baidu.tts.client, a download-only jar with native
// libraries). A speech engine without sound: speak() queues the text; the engine walks each text
// sentence by sentence at a pace set by PARAM_SPEED and reports start, progress (characters read
// so far) and finish through the registered listener on the main thread's Handler.
// pause/resume/stop/release work on the queue.
package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_SPEAKER = "per";
    public static final String PARAM_TTS_TEXT_MODEL_FILE = "tts_text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "tts_speech_model_file";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_HIGH_SPEED_NETWORK = "HIGH_SPEED_NETWORK";

    private static SpeechSynthesizer instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private final ArrayDeque<String[]> queue = new ArrayDeque<>();
    private SpeechSynthesizerListener listener;
    private String[] current;
    private int position;
    private boolean paused;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            advance();
        }
    };

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setContext(Context context) {
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    public int loadModel(String speechModelPath, String textModelPath) {
        if (speechModelPath != null) {
            params.put(PARAM_TTS_SPEECH_MODEL_FILE, speechModelPath);
        }
        if (textModelPath != null) {
            params.put(PARAM_TTS_TEXT_MODEL_FILE, textModelPath);
        }
        return 0;
    }

    public int setAppId(String appId) {
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        return 0;
    }

    /**
     * Answers 0 without looking at the app id, the keys or the model files, whereas the real
     * engine's initTts gives a nonzero error code when authorisation or set-up fails.
     */
    public int initTts(TtsMode mode) {
        return 0;
    }

    public synchronized int speak(String text, String utteranceId) {
        queue.add(new String[]{text == null ? "" : text, utteranceId});
        if (current == null && !paused) {
            handler.removeCallbacks(step);
            handler.post(step);
        }
        return 0;
    }

    public synchronized int pause() {
        paused = true;
        handler.removeCallbacks(step);
        return 0;
    }

    public synchronized int resume() {
        if (paused) {
            paused = false;
            handler.post(step);
        }
        return 0;
    }

    public synchronized int stop() {
        handler.removeCallbacks(step);
        queue.clear();
        current = null;
        paused = false;
        return 0;
    }

    public int release() {
        stop();
        listener = null;
        return 0;
    }

    /** One step: start the next text, or report the sentence just read and wait for the next one. */
    private void advance() {
        SpeechSynthesizerListener l;
        String id;
        boolean started = false;
        boolean finished = false;
        int progress;
        synchronized (this) {
            if (paused) {
                return;
            }
            if (current == null) {
                current = queue.poll();
                if (current == null) {
                    return;
                }
                position = 0;
                started = true;
            } else {
                position = sentenceEnd(current[0], position);
                finished = position >= current[0].length();
            }
            id = current[1];
            progress = position;
            l = listener;
            if (!finished) {
                handler.postDelayed(step, (sentenceEnd(current[0], position) - position) * millisPerChar());
            } else {
                current = null;
                if (!queue.isEmpty()) {
                    handler.post(step);
                }
            }
        }
        if (l == null) {
            return;
        }
        if (started) {
            l.onSynthesizeStart(id);
            l.onSpeechStart(id);
            return;
        }
        // Progress here jumps a whole sentence at a time, and onSynthesizeDataArrived and onError
        // are never called, whereas the real engine reports progress as its audio is made and
        // played and hands over the audio bytes.
        l.onSpeechProgressChanged(id, progress);
        if (finished) {
            l.onSynthesizeFinish(id);
            l.onSpeechFinish(id);
        }
    }

    private static int sentenceEnd(String text, int from) {
        for (int i = from; i < text.length(); i++) {
            if ("。！？!?；;\n…".indexOf(text.charAt(i)) >= 0) {
                int end = i + 1;
                while (end < text.length() && "。！？!?；;\n…”\"'’）)".indexOf(text.charAt(end)) >= 0) {
                    end++;
                }
                return end;
            }
        }
        return text.length();
    }

    /** Speed "0".."9" (5 by default): 5 reads about 5 characters a second. */
    private long millisPerChar() {
        int speed = 5;
        try {
            speed = Integer.parseInt(params.get(PARAM_SPEED));
        } catch (RuntimeException ignored) {
        }
        // The pace is only a guess at reading speed: speed 5 gives 1200 / 6 = 200 ms per
        // character, and a missing or unparsable speed keeps 5.
        return 1200L / (Math.max(0, Math.min(speed, 15)) + 1);
    }
}
