/*
 * Turns provider track metadata into session queue items and finds items in such a queue by media
 * id or queue id. Both builders go through one private converter, which rewrites each track's
 * media id and numbers items from zero.
 */
package com.dorrezo.reader.audio.queue;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.dorrezo.reader.audio.model.MusicProvider;
import com.dorrezo.reader.audio.utils.AudioIdUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds and searches play queues. A queue item's media id is the provider key
 * (AudioIdUtils.buildMediaId) and its queue id its position.
 */
public class RouterHelper {

    /**
     * Returns false for a null queue or any index outside 0..size-1; for example, index 3 on a
     * three-item queue is rejected.
     */
    public static boolean isValidIndex(int index, List<MediaSessionCompat.QueueItem> queue) {
        return queue != null && index >= 0 && index < queue.size();
    }

    public static int indexOfMediaId(List<MediaSessionCompat.QueueItem> queue, String mediaId) {
        for (int i = 0; queue != null && i < queue.size(); i++) {
            // The first match wins, so a duplicate media id resolves to its lowest index. A null
            // or empty queue yields -1.
            if (mediaId.equals(queue.get(i).getDescription().getMediaId())) {
                return i;
            }
        }
        return -1;
    }

    public static int indexOfQueueId(List<MediaSessionCompat.QueueItem> queue, long queueId) {
        for (int i = 0; queue != null && i < queue.size(); i++) {
            // Returns the list position of the first item with this queue id, or -1 when none
            // matches or the queue is null.
            if (queue.get(i).getQueueId() == queueId) {
                return i;
            }
        }
        return -1;
    }

    private static List<MediaSessionCompat.QueueItem> toQueue(Iterable<MediaMetadataCompat> tracks, String bookId) {
        List<MediaSessionCompat.QueueItem> queue = new ArrayList<>();
        long id = 0;
        for (MediaMetadataCompat track : tracks) {
            String mediaId = AudioIdUtils.buildMediaId(track.getDescription().getMediaId(), bookId);
            // The track is rebuilt through a builder, so the provider's metadata keeps its own
            // media id while the queue item carries the combined id.
            MediaMetadataCompat copy = new MediaMetadataCompat.Builder(track)
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId).build();
            queue.add(new MediaSessionCompat.QueueItem(copy.getDescription(), id++));
        }
        return queue;
    }

    /**
     * All chapters of the book that mediaId belongs to, in order.
     */
    public static List<MediaSessionCompat.QueueItem> buildQueueForMediaId(String mediaId, MusicProvider musicProvider) {
        // Only the first part of the split id is used as the book id. It selects the tracks and is
        // also folded back into each item's media id.
        String bookId = AudioIdUtils.splitMediaId(mediaId)[0];
        return toQueue(musicProvider.getMetadataIterable(bookId), bookId);
    }

    public static List<MediaSessionCompat.QueueItem> buildQueue(MusicProvider musicProvider) {
        // Takes the provider's shuffled order for the current book, so queue ids follow that
        // shuffled order.
        return toQueue(musicProvider.getShuffledCurrentMetadata(), musicProvider.getCurrentBookId());
    }
}
