/*
 * Keeps a list of media session queue items and an index into it for the audio player. Queues come
 * from RouterHelper, built from MusicProvider for one media id or shuffled, and each new queue or
 * index is reported through QueueCallback, though skipBy moves the index silently. updateMetadata
 * looks up the current item's metadata in MusicProvider and, when it has an icon URI but no
 * bitmap, loads the image with Glide, stores it through updateMetadataIcons and re-sends the
 * metadata if that item is still current.
 */
package com.dorrezo.reader.audio.queue;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.audio.model.MusicProvider;
import com.dorrezo.reader.audio.utils.AudioIdUtils;
import com.dorrezo.reader.utils.BitmapUtils2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the playback queue and the current position in it.
 */
public class QueueNavigator {

    private MusicProvider musicProvider;
    private QueueCallback callback;
    private List<MediaSessionCompat.QueueItem> queue;
    /**
     * Index into queue; kept at 0 or above by setQueueAt and within the queue by the skip methods.
     */
    private int currentIndex;

    public QueueNavigator(@NonNull MusicProvider musicProvider, @NonNull Resources resources, @NonNull QueueCallback callback) {
        this.musicProvider = musicProvider;
        this.callback = callback;
        // Starts as an empty synchronized list; setQueueAt later stores the caller's list as
        // given.
        queue = Collections.synchronizedList(new ArrayList<MediaSessionCompat.QueueItem>());
        currentIndex = 0;
    }

    private void setCurrentIndex(int index) {
        // Out-of-range indexes, such as a negative lookup result, leave the index and callback
        // untouched.
        if (index >= 0 && index < queue.size()) {
            currentIndex = index;
            callback.onCurrentIndexChanged(index);
        }
    }

    public MediaSessionCompat.QueueItem getCurrentItem() {
        if (!RouterHelper.isValidIndex(currentIndex, queue)) {
            return null;
        }
        return queue.get(currentIndex);
    }

    public MediaSessionCompat.QueueItem getItem(int i) {
        if (!RouterHelper.isValidIndex(i, queue)) {
            return null;
        }
        return queue.get(i);
    }

    public boolean isLastIndex(int i) {
        // True when moving i from the current item reaches the end, e.g. size 5, current 3, i 2
        // gives 5 >= 5.
        return currentIndex + i >= queue.size();
    }

    public boolean isQueueEmpty() {
        return this.queue == null || this.queue.size() == 0;
    }

    /**
     * Checks whether mediaId points to the same item as the current queue item
     */
    public boolean isCurrentMediaId(@NonNull String mediaId) {
        // Ids match when every part of their split forms is equal.
        String[] splitId = AudioIdUtils.splitMediaId(mediaId);
        MediaSessionCompat.QueueItem item = getCurrentItem();
        if (item == null) {
            return false;
        }
        String[] currentId = AudioIdUtils.splitMediaId(item.getDescription().getMediaId());
        return Arrays.equals(splitId, currentId);
    }

    protected void setQueue(String quequeId, List<MediaSessionCompat.QueueItem> queue) {
        setQueueAt(quequeId, queue, null);
    }

    protected void setQueueAt(String quequeId, List<MediaSessionCompat.QueueItem> queue, String mediaId) {
        this.queue = queue;
        // A negative lookup result is clamped to 0, so the queue then starts at its first item.
        currentIndex = mediaId != null ? RouterHelper.indexOfMediaId(queue, mediaId) : 0;
        currentIndex = Math.max(currentIndex, 0);
        callback.onQueueChanged(quequeId,queue);
    }

    /**
     *
     * @param id Queue item ID (media item key ID)
     * @return Returns whether successfully changed item
     */
    public boolean skipToQueueItem(long id) {
        int index = RouterHelper.indexOfQueueId(queue, id);
        setCurrentIndex(index);
        // True only when the queue id was found.
        return (index >= 0);
    }

    /**
     *
     * @param mediaId id: as used as key in {@link MusicProvider}
     * @return Returns whether successfully changed item
     */
    public boolean skipToMediaId(String mediaId) {
        int index = RouterHelper.indexOfMediaId(queue, mediaId);
        setCurrentIndex(index);
        return (index >= 0);
    }

    /**
     * Play song with mediaId, inherits new queue if song if different
     * @param mediaId - id as used as key in {@link MusicProvider}
     */
    public void playFromMediaId(String mediaId) {
        // Reuses the queue when mediaId is already current; otherwise, or if that skip fails, a
        // queue built for mediaId replaces it with mediaId selected. Metadata is sent in both
        // cases.
        boolean newQueue = true;
        if (isCurrentMediaId(mediaId)) {
            newQueue = !skipToMediaId(mediaId);
        }

        if (newQueue) {
            setQueueAt("", RouterHelper.buildQueueForMediaId(mediaId, musicProvider), mediaId);
        }
        updateMetadata();
    }

    /**
     * Play shuffled playlist.
     */
    public void playShuffled() {
        // Replaces the queue with RouterHelper's shuffled queue under a fixed queue id, starting
        // at index 0.
        setQueue("随机播放", RouterHelper.buildQueue(musicProvider));
        updateMetadata();
    }

    public boolean skipBy(int by) {
        if(isQueueEmpty()) {
            return false;
        }

        // Unlike skipToQueueItem, the new index is stored without onCurrentIndexChanged.
        int index = calculateIndex(by);
        if (!RouterHelper.isValidIndex(index, queue)) {
            // invalid index, do nothing
            return false;
        }
        currentIndex = index;

        return true;
    }

    public int calculateIndex(int by) {
        // E.g. size 5, current 3, by 4 gives 7 % 5 = 2; current 1, by -3 gives -2, set to 0. The
        // queue must be non-empty, since a zero size would make the modulo divide by zero.
        int index = currentIndex + by;
        if (index < 0) { // clamps at the start, wraps around at the end
            index = 0;
        } else {
            index %= queue.size();
        }

        return index;
    }

    /**
     * Notifies about media metadata update
     */
    public void updateMetadata() {
        MediaSessionCompat.QueueItem currentQueueItem = getCurrentItem();
        // When getCurrentItem returns null, onQueueEmpty is sent instead of metadata.
        if (currentQueueItem == null) {
            callback.onQueueEmpty();
            return;
        }

        String mediaId = currentQueueItem.getDescription().getMediaId();
        final MediaMetadataCompat track = musicProvider.getMetadata(mediaId);
        // An id MusicProvider no longer knows sends nothing.
        if (track == null) {
            return;
        }

        callback.onMetadataChanged(track);

        // The image is fetched only when the track has no bitmap yet; after updateMetadataIcons,
        // tracks in the current slot carry one and are not fetched again.
        if (track.getDescription().getIconBitmap() == null
                && track.getDescription().getIconUri() != null) {
            final String currentMediaId = mediaId;
            String url = track.getDescription().getIconUri().toString();
            Glide.with(App.getInstance().getApplicationContext())
                    .load(url)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                    // The full bitmap becomes the album art and a copy scaled to fit 128 by 128
                    // becomes the display icon.
                    musicProvider.updateMetadataIcons(currentMediaId, bitmap, BitmapUtils2.scaleBitmapToFit(bitmap, 128, 128));
                    MediaSessionCompat.QueueItem queueItem = getCurrentItem();
                    if (queueItem == null) {
                        return;
                    }
                    String currentPlayingId =
                            queueItem.getDescription().getMediaId();

                    // The queue may have moved on while the image loaded, so metadata is re-sent
                    // only if the loaded item is still current.
                    if (currentMediaId.equals(currentPlayingId)) {
                        MediaMetadataCompat track = musicProvider.getMetadata(currentPlayingId);
                        callback.onMetadataChanged(track);
                    }
                }
            });
        }
    }

    /**
     * Implemented by the player to hear about metadata, index and queue changes and an empty
     * queue.
     */
    public interface QueueCallback {
        void onMetadataChanged(MediaMetadataCompat metadata);
        void onCurrentIndexChanged(int index);
        void onQueueChanged(String quequeId, List<MediaSessionCompat.QueueItem> queue);
        void onQueueEmpty();
    }
}
