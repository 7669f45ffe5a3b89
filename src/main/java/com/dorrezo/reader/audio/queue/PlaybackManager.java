/*
 * Session commands arrive through the inner MediaSessionCallback and move the QueueNavigator, then
 * handlePlayRequest asks the PlaybackCallback to check the current item through onPlayMedia. The
 * callback answers by calling playCurrentSource, which looks up the item's source in MusicProvider
 * and hands it to Playback with a start position. Playback reports back through the
 * Playback.Callback methods, and updatePlaybackState turns each report into a PlaybackStateCompat
 * for the callback, refreshing the notification while playing or paused. A completed chapter
 * advances the queue, and the last chapter ends playback.
 */
package com.dorrezo.reader.audio.queue;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.dorrezo.reader.audio.model.MusicProvider;

/**
 * Connects the media session, the queue and the player: session commands move the queue, the
 * current queue item is played, and every player change is published as a PlaybackStateCompat.
 */
public class PlaybackManager implements Playback.Callback {

    public interface PlaybackCallback {
        void onPlaybackStarted(String mediaId);

        /**
         * A stop command came from the media session.
         */
        void onPlaybackStopped();

        void onPlaybackPaused();

        void onPlaybackEnded();

        void onNotificationUpdate();

        /**
         * The current item is about to play; the callback checks its source and then calls
         * playCurrentSource, or fetches the source first.
         */
        void onPlayMedia(String mediaId);

        void showErrorToast(String message);

        void onPlaybackStateChanged(PlaybackStateCompat state);
    }

    private final PlaybackCallback callback;
    private final MusicProvider musicProvider;
    private final QueueNavigator queueNavigator;
    private final PlaybackTracker playbackTracker;
    private final Playback playback;
    private final MediaSessionCallback mediaSessionCallback = new MediaSessionCallback();

    public PlaybackManager(PlaybackCallback callback, Resources resources, MusicProvider musicProvider,
                           QueueNavigator queueNavigator, PlaybackTracker playbackTracker) {
        this.callback = callback;
        this.musicProvider = musicProvider;
        this.queueNavigator = queueNavigator;
        this.playbackTracker = playbackTracker;
        // The player reports to this object, closing the loop between session commands and the
        // published state.
        this.playback = new Playback(this);
    }

    public Playback getPlayback() {
        return playback;
    }

    public MediaSessionCompat.Callback getMediaSessionCallback() {
        return mediaSessionCallback;
    }

    public void handlePlayRequest() {
        MediaSessionCompat.QueueItem item = queueNavigator.getCurrentItem();
        // With no current item, the request is ignored.
        if (item != null) {
            callback.onPlayMedia(item.getDescription().getMediaId());
        }
    }

    /**
     * Plays the current queue item from its "__SOURCE__", resuming where the user left it.
     */
    public void playCurrentSource() {
        MediaSessionCompat.QueueItem item = queueNavigator.getCurrentItem();
        if (item == null) {
            return;
        }
        String mediaId = item.getDescription().getMediaId();
        MediaMetadataCompat metadata = musicProvider.getMetadata(mediaId);
        String source = metadata == null ? null : metadata.getString("__SOURCE__");
        // A missing or empty source publishes STATE_ERROR with a message instead of playing.
        if (source == null || source.length() == 0) {
            updatePlaybackState("No source for " + mediaId);
            return;
        }
        callback.onPlaybackStarted(mediaId);
        // The chapter already loaded continues from the player's own position; any other chapter
        // starts from the saved history position, or from 0.
        long start = mediaId.equals(playback.getCurrentMediaId()) ? playback.getCurrentStreamPosition()
                : playbackTracker.getResumePosition(mediaId);
        playback.play(mediaId, source, start);
    }

    public void handlePauseRequest() {
        if (playback.isPlaying()) {
            playback.pause();
            callback.onPlaybackPaused();
        }
    }

    /**
     * Passing null publishes the plain player state; a message turns it into an error state.
     */
    public void handleStopRequest(String error) {
        playback.stop();
        updatePlaybackState(error);
    }

    /**
     * Publishes the player's state; with an error the state is STATE_ERROR carrying the message.
     */
    public void updatePlaybackState(String error) {
        int state = playback.getState();
        PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder()
                .setActions(getAvailableActions());
        if (error != null) {
            builder.setErrorMessage(PlaybackStateCompat.ERROR_CODE_UNKNOWN_ERROR, error);
            // An error overrides the player's state, so the session shows an error even when the
            // player is stopped.
            state = PlaybackStateCompat.STATE_ERROR;
        }
        builder.setState(state, playback.getCurrentStreamPosition(), 1.0f);
        MediaSessionCompat.QueueItem item = queueNavigator.getCurrentItem();
        if (item != null) {
            builder.setActiveQueueItemId(item.getQueueId());
        }
        callback.onPlaybackStateChanged(builder.build());
        // Only the playing and paused states refresh the notification; buffering, stopped and
        // error states leave it as it was.
        if (state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_PAUSED) {
            callback.onNotificationUpdate();
        }
    }

    private long getAvailableActions() {
        long actions = PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                | PlaybackStateCompat.ACTION_SEEK_TO | PlaybackStateCompat.ACTION_STOP;
        // PAUSE or PLAY is added depending on whether the player is playing, alongside the fixed
        // actions.
        return actions | (playback.isPlaying() ? PlaybackStateCompat.ACTION_PAUSE : PlaybackStateCompat.ACTION_PLAY);
    }

    private void skip(int by) {
        // When the navigator refuses the move, playback stops and an error state is published.
        if (queueNavigator.skipBy(by)) {
            handlePlayRequest();
            queueNavigator.updateMetadata();
        } else {
            handleStopRequest("Cannot skip");
        }
    }

    @Override
    public void onCompletion() {
        // A book ends after its last chapter instead of starting over.
        if (queueNavigator.isLastIndex(1)) {
            // The end path stops without an error message and only then reports onPlaybackEnded.
            handleStopRequest(null);
            callback.onPlaybackEnded();
        } else {
            skip(1);
        }
    }

    @Override
    public void onPlaybackStatusChanged(int state) {
        // The state is read back from the player, so every change goes through the same publishing
        // path.
        updatePlaybackState(null);
    }

    @Override
    public void onError(String error) {
        // The message is both shown and carried in the published error state.
        callback.showErrorToast(error);
        updatePlaybackState(error);
    }

    private class MediaSessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onPlay() {
            handlePlayRequest();
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            queueNavigator.playFromMediaId(mediaId);
            handlePlayRequest();
        }

        @Override
        public void onSkipToQueueItem(long queueId) {
            // Only the queue position and the metadata change here; playback is not started.
            queueNavigator.skipToQueueItem(queueId);
            queueNavigator.updateMetadata();
        }

        @Override
        public void onPause() {
            handlePauseRequest();
        }

        @Override
        public void onStop() {
            // A stop command is handed to the callback instead of being applied to the player
            // directly.
            callback.onPlaybackStopped();
        }

        @Override
        public void onSkipToNext() {
            skip(1);
        }

        @Override
        public void onSkipToPrevious() {
            skip(-1);
        }

        @Override
        public void onSeekTo(long position) {
            // Seeking goes straight to the player, which republishes the state only when it is
            // playing or paused.
            playback.seekTo(position);
        }
    }
}
