package com.dorrezo.reader.audio.queue;

import com.dorrezo.reader.audio.model.MusicProvider;
import com.dorrezo.reader.audio.utils.AudioIdUtils;
import com.dorrezo.reader.db.PlayHistory;
import com.dorrezo.reader.utils.UserSessionUtils;

import android.content.Context;

/**
 * Knows where the user left a chapter, from the play history the service saves.
 */
public class PlaybackTracker {
    private final MusicProvider musicProvider;

    public PlaybackTracker(Context context, MusicProvider musicProvider) {
        this.musicProvider = musicProvider;
    }

    /**
     * The saved position (ms) when mediaId is the chapter last played of its book, else 0.
     */
    public long getResumePosition(String mediaId) {
        String[] ids = AudioIdUtils.splitMediaId(mediaId);
        if (musicProvider.getMetadata(mediaId) == null) {
            return 0;
        }
        PlayHistory history = PlayHistory.findByUserAndBook(UserSessionUtils.getUserId(), ids[0]);
        if (history != null && ids[1].equals(history.getChapterId()) && history.getCurrentPosition() != null) {
            return history.getCurrentPosition();
        }
        return 0;
    }
}
