/*
 * Drives TtsPlayer through a TtsListener on Robolectric's main looper. Two queued lines are spoken
 * in order, pause halts progress until resume, stop drops the queued lines, and a line spoken
 * after stop starts fresh. Start ids are recorded in insertion order without repeats, and every
 * other callback goes into a list. Each step's assertions therefore compare exact sequences.
 */
package com.dorrezo.reader.tts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.dorrezo.reader.TestServer;
import android.os.Looper;
import com.dorrezo.reader.ui.read.ChapterCache;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Job 9: the player ReadActivity builds reads a chapter's lines aloud, sentence by sentence, to the listener it registers. */
@RunWith(RobolectricTestRunner.class)
public class TtsPlayerTest {
    /**
     * A LinkedHashSet counts repeated start callbacks for one id only once, in the order first
     * seen.
     */
    private final Set<String> started = new LinkedHashSet<>();
    private final List<String> heard = new ArrayList<>();

    @BeforeClass public static void server() throws Exception { // anything that loads NetworkUtils reads it once
        TestServer.start();
    }

    @Test
    public void aChapterIsReadSentenceBySentenceToTheEndAndPausesResumesAndStops() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // as ReadActivity's speech menu: new TtsPlayer, listener, speed and speaker, then refreshSpeechText
        TtsController tts = new TtsPlayer();
        tts.setListener(new TtsListener() {
            @Override public void onSpeechStart(String id) { started.add(id); }
            @Override public void onSpeechFinish(String id) { heard.add(id + " end"); }
            @Override public void onError(String id, TtsError error) { heard.add(id + " error " + error.code); }
            @Override public void onSpeechProgressChanged(String id, int progress) { heard.add(id + "@" + progress); }
        });
        tts.setSpeed(ChapterCache.getInstance().getSpeedCode());
        tts.setSpeaker(ChapterCache.getInstance().getSpeakerCode());
        String[] lines = {"夜色渐深。城外的官道上一片寂静！", "少年没有说话。"};
        // Each line's index serves as its utterance id, which the listener reports back.
        for (int i = 0; i < lines.length; i++) tts.speak(lines[i], String.valueOf(i));

        looper.idle();
        // idle runs only the tasks due now. runOneTask then runs exactly one more, which is enough
        // for the first sentence's start and its first progress report.
        looper.runOneTask(); // the first sentence is read
        assertEquals(Arrays.asList("0"), new ArrayList<>(started));
        assertEquals(Arrays.asList("0@5"), heard);
        tts.pause(); // SpeechDialog / onPause
        looper.idleFor(Duration.ofMinutes(1));
        // While the player is paused, a minute of looper time adds no callback.
        assertEquals(Arrays.asList("0@5"), heard);
        tts.resume();
        looper.idleFor(Duration.ofMinutes(1));
        assertEquals(Arrays.asList("0", "1"), new ArrayList<>(started));
        assertEquals(Arrays.asList("0@5", "0@16", "0 end", "1@7", "1 end"), heard);

        // stop (leaving speech, changing the speaker) drops what is queued
        heard.clear();
        tts.speak("第二章的第一句。第二句。", "0");
        tts.speak("第三句。", "1");
        looper.idle();
        tts.stop();
        looper.idleFor(Duration.ofMinutes(1));
        // After stop, neither queued line produces any callback, even as time passes.
        assertEquals(Arrays.asList(), heard);
        tts.speak("再读一句。", "0");
        looper.idleFor(Duration.ofMinutes(1));
        // A line spoken after stop is read normally, so stop leaves the player usable until
        // release.
        assertEquals(Arrays.asList("0@5", "0 end"), heard);
        tts.release();
    }
}
