/*
 * Runs the bottom play bar, which shows the current chapter title, the book name and a circular
 * cover that spins while audio plays. On view creation and on media connection it fills itself
 * from the user's latest play history. After the host calls registerMediaCallback, it follows the
 * media controller's metadata and playback-state callbacks until onStop unregisters them.
 * Play-button taps either pause through transport controls or ask the host BottomPlayListener to
 * start playback, and content taps ask the host to open the chapter. The host activity must
 * implement BottomPlayListener, or attaching throws.
 */
package com.dorrezo.reader.audio.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorrezo.reader.R;
import com.dorrezo.reader.audio.utils.AudioIdUtils;
import com.dorrezo.reader.db.AudioChapterDb;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.db.PlayHistory;
import com.dorrezo.reader.db.entity.AudioBookInfo;
import com.dorrezo.reader.ui.common.BaseFragment;
import com.dorrezo.reader.utils.CircleCropTransform;
import com.dorrezo.reader.utils.UserSessionUtils;

import java.util.List;

/**
 * 播放bar
 *
 */
public class BottomPlayControlsFragment extends BaseFragment implements View.OnTouchListener {


    ImageView coverImage, playPauseButton;
    TextView titleView, albumView;
    private BottomPlayListener listener;
    /**
     * Public flags kept current by the view-creation, view-destruction and hidden-state callbacks.
     */
    public boolean viewCreated;
    public boolean isShown;
    /**
     * mediaId is the chapter id, genre holds the book id and album the book name, whether they
     * come from play history or from media metadata.
     */
    String mediaId, genre, album;


    private void refreshCurrentBook() {
        // With no play history nothing changes, and the views keep their inflated content.
        AudioBookInfo bookInfo = PlayHistory.findLatestByUser(UserSessionUtils.getUserId());
        if (bookInfo != null) {
            mediaId = bookInfo.getChapterId();
            genre = bookInfo.getBookId();
            Book bean = Book.findByBookId(genre);
            // With no stored Book the title and album stay as they were, though mediaId and genre
            // are already updated.
            if (bean == null) {
                return;
            }
            album = bean.name();


            // The chapter is looked up by book, chapter id and user, and an empty result leaves
            // the title text unchanged.
            List<AudioChapterDb> chapters = AudioChapterDb.getChapterByIndex(bean.getBookId(), mediaId, UserSessionUtils.getUserId());
            AudioChapterDb chapterDb = chapters.isEmpty() ? null : chapters.get(0);
            if (chapterDb != null) {
                titleView.setText(chapterDb.getTitle());
            }
            albumView.setText(album);

            String coverUrl = bean.getCoverUrl();
            // A missing cover URL returns before setPlaying(false), so the play icon and animation
            // stay as they were.
            if (coverUrl == null) {
                return;
            }
            loadCover(coverUrl);
            // History says nothing about live playback, so the bar shows the stopped look until a
            // playback state arrives.
            setPlaying(false);
        }
    }

    private void setupClickListeners(View root) {
        root.findViewById(android.support.design.R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onContentClick();
            }
        });
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPlayButtonClick();
            }
        });
    }


    /**
     * 服务回调
     */
    private MediaControllerCompat.Callback mediaCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            if (metadata == null) {
                return;
            }
            updateMetadata(metadata);
        }

        @Override
        public void onPlaybackStateChanged(@NonNull PlaybackStateCompat state) {
            updatePlaybackState(state);
        }
    };

    private void updateMetadata(MediaMetadataCompat metadata) {
        if (getActivity() == null) {
            return;
        }
        if (metadata == null) {
            return;
        }
        mediaId = metadata.getDescription().getMediaId();
        // The GENRE value is treated as the book id, matching how refreshCurrentBook fills genre,
        // and is then used to find the cover.
        genre = metadata.getString(MediaMetadataCompat.METADATA_KEY_GENRE);
        album = metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM);
        titleView.setText(metadata.getDescription().getTitle());
        albumView.setText(album);

        if (metadata.getDescription().getIconUri() != null) {
            metadata.getDescription().getIconUri().toString();
        }

        Book bean = Book.findByBookId(genre);
        if (bean == null) {
            return;
        }

        String coverUrl = bean.getCoverUrl();
        if (coverUrl == null) {
            return;
        }
        loadCover(coverUrl);
    }


    private void onPlayButtonClick() {
        if (getActivity() == null) {
            return;
        }
        MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(getActivity());
        if (mediaController == null) {
            return;
        }
        PlaybackStateCompat stateObj = mediaController.getPlaybackState();
        // A missing playback state counts as STATE_NONE, so a tap starts playback.
        final int state = stateObj == null ? PlaybackStateCompat.STATE_NONE : stateObj.getState();
        switch (state) {
            case PlaybackStateCompat.STATE_PAUSED:
            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_NONE:
                // Starting goes through the host with type 10 and the id built from chapter and
                // book, not through the controller directly.
                if (listener != null)
                    listener.onBottomPlayClick(AudioIdUtils.buildMediaId(mediaId, genre), 10);
                break;
            case PlaybackStateCompat.STATE_PLAYING:
            case PlaybackStateCompat.STATE_BUFFERING:
            case PlaybackStateCompat.STATE_CONNECTING:
                // Buffering and connecting are treated like playing, so a tap pauses them; states
                // not listed, such as error, do nothing.
                MediaControllerCompat.TransportControls controls =
                        mediaController.getTransportControls();
                controls.pause();
                break;
        }
    }

    private void onContentClick() {
        // Content taps are ignored until a chapter is known from history or metadata, and then go
        // out with type 11.
        if (TextUtils.isEmpty(mediaId)) return;
        if (listener != null)
            listener.onBottomPlayClick(AudioIdUtils.buildMediaId(mediaId, genre), 11);
    }


    /**
     * 开启旋转
     */
    private Animation rotateAnimation;

    private void startRotation() {
        if (getActivity() == null) {
            return;
        }
        // The animation is loaded once and reused on later plays. The linear interpolator keeps
        // the spin at constant speed, and fillAfter keeps the last angle when it ends.
        if (rotateAnimation == null) {
            rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.player_cover_rotate);
            LinearInterpolator lin = new LinearInterpolator();// 设置插值器
            rotateAnimation.setInterpolator(lin);
            rotateAnimation.setFillAfter(true);
        }
        coverImage.startAnimation(rotateAnimation);
    }

    private void stopRotation() {
        // 判断view动画是否没结束，如果没结束就清楚动画
        if (coverImage.getAnimation() != null) {
            coverImage.clearAnimation();
        }
    }


    private void loadCover(String url) {
        // Glide is bound to this fragment so the load follows its lifecycle, and the transform
        // crops the cover into a circle.
        Glide.with(this).load(url).transform(new CircleCropTransform(getActivity())).into(coverImage);
    }


    /**
     * The host calls this once the activity's media controller is set. It applies the current
     * metadata and state first, so the bar is correct before any callback fires, then registers
     * for changes until onStop removes the registration.
     */
    public void registerMediaCallback() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(activity);
            if (mediaController != null) {
                updateMetadata(mediaController.getMetadata());
                updatePlaybackState(mediaController.getPlaybackState());
                mediaController.registerCallback(mediaCallback);
            }
        }
    }

    public void updatePlaybackState(PlaybackStateCompat stateObj) {
        if (getActivity() == null) {
            return;
        }
        if (stateObj == null) {
            return;
        }
        // Playing and buffering show the pause icon and the spinning cover; every other state
        // shows the play icon and stops the spin.
        final int state = stateObj.getState();
        switch (state) {
            case PlaybackStateCompat.STATE_PLAYING:
            case PlaybackStateCompat.STATE_BUFFERING:
                setPlaying(true);
                break;
            default:
                setPlaying(false);
                break;
        }
    }


    public void onMediaConnected(PlaybackStateCompat state, PlayHistory history) {
        // History is read first and the live state applied after it, so a playing session ends
        // with the playing look despite the setPlaying(false) in refreshCurrentBook.
        refreshCurrentBook();
        updatePlaybackState(state);
    }

    public void setPlaying(boolean playing) {
        if (playing) {
            playPauseButton.setImageResource(R.drawable.bottom_play_pause);
            startRotation();
        } else {
            stopRotation();
            playPauseButton.setImageResource(R.drawable.bottom_play_play);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is kept as the listener so play-bar taps can reach it, and any other host fails
        // at once.
        if (context instanceof BottomPlayListener) {
            listener = (BottomPlayListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement BottomPlayControlsFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_bottom_play_controls, container, false);
        coverImage = rootView.findViewById(R.id.img_cover);
        titleView = rootView.findViewById(R.id.tv_title);
        albumView = rootView.findViewById(R.id.tv_album);
        playPauseButton = rootView.findViewById(R.id.play_pause);
        setupClickListeners(rootView);
        // Runs after the views are bound because it writes into them.
        refreshCurrentBook();

        // onTouch returns true, so touches on the bar that no child handles are consumed instead
        // of reaching views behind it.
        rootView.setOnTouchListener(this);
        viewCreated = true;
        // isShown starts from the hidden flag and later changes in onHiddenChanged and
        // onDestroyView.
        isShown = !isHidden();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        viewCreated = false;
        isShown = false;
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A fragment becoming visible counts as shown only while its view exists.
        isShown = !hidden && viewCreated;
    }

    @Override
    public void onDestroy() {
        mediaCallback = null;
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener drops the reference to the detached activity.
        listener = null;
    }


    @Override
    public void onStop() {
        // Stops the spin and the callbacks so a stopped screen gets no updates, and
        // registerMediaCallback must run again to resume them.
        stopRotation();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(activity);
            if (mediaController != null) {
                mediaController.unregisterCallback(mediaCallback);
            }
        }
        super.onStop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }


    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of clicks
     * on the play bar.
     */
    public interface BottomPlayListener {

        /**
         * type is 10 for a play-button start and 11 for a content tap, and chapterId is the value
         * AudioIdUtils builds from chapter and book ids.
         */
        void onBottomPlayClick(String chapterId, int type);
    }

}
