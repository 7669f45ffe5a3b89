package app.answer.config;

import app.answer.track.AnswerTracker;

import com.dorrezo.reader.utils.DeviceUtils;

/** Stamps the app's distribution channel on every tracked event. */
public class ChannelManager {

    public static void init() {
        AnswerTracker.putPersistent("channel", DeviceUtils.getCurrentChannel());
    }
}
