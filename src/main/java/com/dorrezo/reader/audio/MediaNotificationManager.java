/*
 * Builds the playback notification from the media session's current metadata and state, read
 * through a controller bound to the service's session token. startNotification rebuilds the whole
 * notification on each call, so it must be called again after each metadata or state change; the
 * play/pause button and the ongoing flag follow the state. While playing, the notification is
 * posted through startForeground; otherwise the service leaves the foreground but the notification
 * stays, and stopNotification removes it.
 */
package com.dorrezo.reader.audio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.dorrezo.reader.R;

/**
 * The player notification of MusicService: title of the playing chapter and play/pause, previous
 * and next buttons that go to the media session. It keeps the service in the foreground while
 * shown.
 */
public class MediaNotificationManager {
    /**
     * One fixed id, so each post replaces the previous notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 412;
    private static final String CHANNEL_ID = "com.dorrezo.reader.audio.PLAYER";

    private final MusicService service;
    private final MediaControllerCompat controller;
    private final NotificationManager notificationManager;

    public MediaNotificationManager(MusicService service) throws RemoteException {
        this.service = service;
        // The controller constructor can throw RemoteException, so the service must already have a
        // session token when this manager is created.
        this.controller = new MediaControllerCompat(service, service.getSessionToken());
        this.notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O; on older versions NotificationCompat
        // ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "播放",
                    NotificationManager.IMPORTANCE_LOW));
        }
    }

    public void startNotification() {
        MediaMetadataCompat metadata = controller.getMetadata();
        PlaybackStateCompat state = controller.getPlaybackState();
        // Without both metadata and a state there is nothing to show, so no notification is
        // posted.
        if (metadata == null || state == null) {
            return;
        }
        boolean playing = state.getState() == PlaybackStateCompat.STATE_PLAYING;
        MediaDescriptionCompat description = metadata.getDescription();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(description.getTitle())
                .setContentText(description.getSubtitle())
                .setLargeIcon(description.getIconBitmap())
                .setContentIntent(controller.getSessionActivity())
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOngoing(playing)
                .addAction(android.R.drawable.ic_media_previous, "上一章", MediaButtonReceiver.buildMediaButtonPendingIntent(
                        service, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS))
                .addAction(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                        playing ? "暂停" : "播放", MediaButtonReceiver.buildMediaButtonPendingIntent(service,
                                playing ? PlaybackStateCompat.ACTION_PAUSE : PlaybackStateCompat.ACTION_PLAY))
                .addAction(android.R.drawable.ic_media_next, "下一章", MediaButtonReceiver.buildMediaButtonPendingIntent(
                        service, PlaybackStateCompat.ACTION_SKIP_TO_NEXT));
        Notification notification = builder.build();
        // A playing service is kept in the foreground; stopForeground(false) keeps the paused
        // notification visible, and since it is not ongoing it can be dismissed.
        if (playing) {
            service.startForeground(NOTIFICATION_ID, notification);
        } else {
            service.stopForeground(false);
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    public void stopNotification() {
        // Passing true to stopForeground removes the notification; cancel covers the case where it
        // was posted only through notify.
        service.stopForeground(true);
        notificationManager.cancel(NOTIFICATION_ID);
    }
}
