/*
 * Wraps one MediaPlayer at a time and mirrors its life in a PlaybackStateCompat state code. play
 * creates a fresh player for each chapter, prepares it asynchronously and starts it in onPrepared,
 * applying any saved position. pause and stop record the position in pendingSeek. Changes made
 * through setState are pushed to the Callback; stop and the error paths set the state directly
 * without notifying.
 */
package com.dorrezo.reader.audio.queue;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v4.media.session.PlaybackStateCompat;

import java.io.IOException;

/**
 * Plays one chapter source (a URL or a file path) with android.media.MediaPlayer.
 */
public class Playback implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    public interface Callback {
        void onCompletion();

        void onPlaybackStatusChanged(int state);

        void onError(String error);
    }

    private final Callback callback;
    private MediaPlayer player;
    private int state = PlaybackStateCompat.STATE_NONE;
    private String currentMediaId;
    /**
     * Position in ms to apply on the next prepare, and the position reported while no player is
     * playing or paused.
     */
    private long pendingSeek;

    public Playback(Callback callback) {
        this.callback = callback;
    }

    public boolean isPlaying() {
        return player != null && state == PlaybackStateCompat.STATE_PLAYING;
    }

    public int getState() {
        return state;
    }

    public String getCurrentMediaId() {
        return currentMediaId;
    }

    public long getCurrentStreamPosition() {
        // Only a playing or paused player has a meaningful position; while buffering, stopped or
        // in error, pendingSeek is returned instead.
        if (player != null && (state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_PAUSED)) {
            return player.getCurrentPosition();
        }
        return pendingSeek;
    }

    private void setState(int newState) {
        state = newState;
        callback.onPlaybackStatusChanged(newState);
    }

    /**
     * The same paused chapter resumes; any other one is loaded and starts at startPosition (ms).
     */
    public void play(String mediaId, String source, long startPosition) {
        // A paused player for the same chapter is restarted in place; if it is then playing or
        // still buffering the call ends, otherwise it falls through and reloads from the source.
        if (player != null && mediaId.equals(currentMediaId)) {
            if (state == PlaybackStateCompat.STATE_PAUSED) {
                player.start();
                setState(PlaybackStateCompat.STATE_PLAYING);
            }
            if (state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_BUFFERING) {
                return;
            }
        }
        // The old player is released before a new one is made, so only one exists at a time.
        release();
        currentMediaId = mediaId;
        pendingSeek = startPosition;
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            player.setDataSource(source);
            // BUFFERING is published before prepareAsync, so listeners see it ahead of the PLAYING
            // state set in onPrepared.
            setState(PlaybackStateCompat.STATE_BUFFERING);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            release();
            // This is set without setState, so the Callback learns of the failure only through
            // onError.
            state = PlaybackStateCompat.STATE_ERROR;
            callback.onError(e.getMessage());
        }
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
            pendingSeek = player.getCurrentPosition();
            setState(PlaybackStateCompat.STATE_PAUSED);
        }
    }

    public void stop() {
        pendingSeek = getCurrentStreamPosition();
        release();
        state = PlaybackStateCompat.STATE_STOPPED;
    }

    public void seekTo(long position) {
        pendingSeek = position;
        if (player != null && (state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_PAUSED)) {
            // MediaPlayer takes an int, so the long is narrowed; the state is republished so that
            // the new position is reported.
            player.seekTo((int) position);
            callback.onPlaybackStatusChanged(state);
        }
    }

    private void release() {
        if (player != null) {
            player.reset();
            player.release();
            player = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // A zero position skips the seek and starts at the beginning.
        if (pendingSeek > 0) {
            mp.seekTo((int) pendingSeek);
        }
        mp.start();
        setState(PlaybackStateCompat.STATE_PLAYING);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Reset so the saved position does not carry past the end of the chapter.
        pendingSeek = 0;
        callback.onCompletion();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        release();
        state = PlaybackStateCompat.STATE_ERROR;
        callback.onError("MediaPlayer error " + what + " (" + extra + ")");
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }
}
