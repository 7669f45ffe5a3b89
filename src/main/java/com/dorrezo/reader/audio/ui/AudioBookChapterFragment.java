/*
 * Shows the chapters of one audiobook in a RecyclerView, filled from a MediaBrowserCompat
 * subscription and kept in step with playback through a MediaControllerCompat callback. The host
 * activity must implement AudioChapterFragmentInteractionListener. It supplies the media browser
 * and receives row taps, button taps, header play requests and reload requests. onCreate reads the
 * book id and type from the arguments, and onCreateView builds the views and then the adapter,
 * whose setup subscribes to the book. onStop undoes the subscription and the controller callback.
 * Type 0 hides the header, turns refresh off and preselects a media id, while type 1 adds
 * pull-to-refresh, header play and an empty-state view.
 */
package com.dorrezo.reader.audio.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrezo.reader.R;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.audio.model.MusicProvider;
import com.dorrezo.reader.audio.utils.AudioIdUtils;
import com.dorrezo.reader.db.PlayHistory;
import com.dorrezo.reader.db.entity.AudioBookInfo;
import com.dorrezo.reader.ui.common.BaseFragment;
import com.dorrezo.reader.utils.NumberUtils;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.widget.CustomSwipeToRefresh;

import java.util.List;

/**
 * A fragment representing a list of Items.
 */
public class AudioBookChapterFragment extends BaseFragment {

    /**
     * Argument keys; changeBook also writes BOOK_ID back into the arguments, and
     * onSaveInstanceState stores both keys.
     */
    private static final String BOOK_ID = "book_id";
    private static final String FRAGMENT_TYPE = "fragment_type";

    RecyclerView recyclerView;

    View headerView;

    TextView hintText;

    TextView countText;

    ImageView orderButton;

    CustomSwipeToRefresh refreshLayout;

    View emptyView;

    /**
     * Id of the book currently shown, used both as the subscription id and as the key for
     * status-map and play-history lookups; changeBook and subscribeMedia replace it.
     */
    private String bookId;
    /**
     * Read from the arguments only when fragmentType is 0, to preselect a row.
     */
    private String mediaId;
    /**
     * Non-zero values take the header and refresh branch in initViews, but only exactly 1 stops
     * refreshing and updates the empty state in onChildrenLoaded.
     */
    private int fragmentType;

    /**
     * 播放状态或当前曲目变化时，更新选中章节和章节数
     */
    private MediaControllerCompat.Callback controllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            super.onMetadataChanged(metadata);
            if (metadata == null) {
                return;
            }
            if (adapter != null) {
                String currentMediaId = metadata.getDescription().getMediaId();
                // Only metadata whose genre field equals this bookId moves the selection, so
                // tracks of another book leave the list alone; the selection id is rebuilt from
                // the description's media id plus the book id.
                if (metadata.getString(MediaMetadataCompat.METADATA_KEY_GENRE).equals(bookId)) {
                    adapter.setSelectedId(AudioIdUtils.buildMediaId(currentMediaId, bookId));
                    adapter.updateChapters(MusicProvider.getInstance().getStatusMap(bookId));
                }
            }
        }

        @Override
        public void onPlaybackStateChanged(@NonNull PlaybackStateCompat state) {
            // Recomputes the count line and redraws every row so that each chapter shows the new
            // playback state.
            super.onPlaybackStateChanged(state);
            updateCountText();
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * 回调  拉取一本书下的所有章节，由所有章节组成的一首歌
     */
    private final MediaBrowserCompat.SubscriptionCallback subscriptionCallback =
            new MediaBrowserCompat.SubscriptionCallback() {
                @Override
                public void onChildrenLoaded(@NonNull String parentId,
                                             @NonNull List<MediaBrowserCompat.MediaItem> children) {
                    // Each load rebuilds the list from scratch: clear the items, hand the adapter
                    // this book's chapter status map, then append the children; any Throwable is
                    // swallowed here.
                    try {
                        adapter.clearItems();
                        adapter.updateChapters(MusicProvider.getInstance().getStatusMap(bookId));
                        adapter.appendItems(children);

                        updateCountText();

                        // Only type 1 wires the refresh spinner and empty view, so only it stops
                        // the spinner and switches the empty state once data arrives.
                        if (fragmentType == 1) {
                            stopRefreshing();
                            updateEmptyState();
                        }
                    } catch (Throwable e) {

                    }
                }

                @Override
                public void onError(@NonNull String id) {

                }
            };

    /**
     * Picks this user's last played chapter of the book from play history, or else the provider's
     * first chapter, and returns quietly if neither gives an id. It then tells the listener to
     * play that chapter and scrolls the list toward it.
     */
    private void playLastPlayed() {
        String lastPlayedId = null;
        AudioBookInfo currentPlayInfo = PlayHistory.findByUserAndBook(UserSessionUtils.getUserId(), this.bookId);
        if (currentPlayInfo != null) {
            lastPlayedId = AudioIdUtils.buildMediaId(currentPlayInfo.getChapterId(), currentPlayInfo.getBookId());
        } else {
            MediaMetadataCompat chapter = MusicProvider.getInstance().getMetadataAt(0, this.bookId);
            if (chapter == null) {
                return;
            }
            lastPlayedId = AudioIdUtils.buildMediaId(chapter.getDescription().getMediaId(), this.bookId);
        }

        if (TextUtils.isEmpty(lastPlayedId)) {
            return;
        }

        listener.onListHeadPlayClick(lastPlayedId);

        int chapterPostion = MusicProvider.getInstance().indexOfMetadata(lastPlayedId);

        // In descending order the provider index is mirrored: with 20 items, index 3 becomes 20 -
        // 3 = 17.
        if (!adapter.isAscending()) {
            chapterPostion = adapter.getItemCount() - chapterPostion;
        }

        if (chapterPostion >= 0 && chapterPostion <= adapter.getItemCount()) {
            final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
                int last = llm.findLastVisibleItemPosition();
                int first = llm.findFirstVisibleItemPosition();
                // Moves the scroll target past the chapter by half the visible row count plus one,
                // so a downward scroll leaves the chapter nearer mid-screen; with rows 10 to 19
                // visible this adds (19 - 10 + 1) / 2 + 1 = 6.
                chapterPostion += (last - first + 1) / 2 + 1;
                // Clamped to the last index when the offset runs past the end of the list.
                if (chapterPostion > adapter.getItemCount()) {
                    chapterPostion = adapter.getItemCount() - 1;
                }
            }
            recyclerView.scrollToPosition(chapterPostion);
        }
    }

    /**
     * Created in setupAdapter during onCreateView and null before that, which is why several
     * public methods check for it.
     */
    AudioChapterRecyclerViewAdapter adapter;

    private void setupAdapter() {
        // Row events go on to the activity only while it is attached, because onDetach clears
        // listener.
        adapter = new AudioChapterRecyclerViewAdapter(fragmentType, new AudioChapterItemListener() {
            @Override
            public void onListFragmentInteraction(MediaBrowserCompat.MediaItem item) {
                if (listener != null) {
                    listener.onListFragmentInteraction(item);
                }
            }

            @Override
            public void onListBtnClick(MediaBrowserCompat.MediaItem item) {
                if (listener != null) {
                    listener.onListBtnClick(item);
                }
            }
        });


        if (fragmentType == 0) {
            adapter.setSelectedId(mediaId);
        }

        // Calling changeBook with the current id unsubscribes and then resubscribes the same book,
        // so its children are delivered to the new adapter, and it also registers the controller
        // callback.
        changeBook(bookId);

        recyclerView.setAdapter(adapter);
    }

    private void initViews(View view) {
        headerView = view.findViewById(R.id.layout_header);
        orderButton = (ImageView) view.findViewById(R.id.img_order);
        hintText = (TextView) view.findViewById(R.id.tv_hint);
        countText = (TextView) view.findViewById(R.id.tv_count);
        refreshLayout = (CustomSwipeToRefresh) view.findViewById(R.id.swipe_layout);
        emptyView = view.findViewById(R.id.empty_view);

        // Type 0 turns refresh off, hides the header and indents the hint text; layout params
        // without margins are wrapped in new MarginLayoutParams so that setMargins can apply.
        if (fragmentType == 0) {
            refreshLayout.setEnabled(false);
            hintText.setText(R.string.audio_recent_title);
            ViewGroup.LayoutParams lp = hintText.getLayoutParams();
            ViewGroup.MarginLayoutParams mlp = null;
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                mlp = (ViewGroup.MarginLayoutParams) lp;
            } else {
                mlp = new ViewGroup.MarginLayoutParams(lp);
            }
            mlp.setMargins(App.getInstance().getResources().getDimensionPixelSize(R.dimen.size_19), 0, 0, 0);
            hintText.setLayoutParams(mlp);
            headerView.setVisibility(View.GONE);
        } else {
            // Other types make the header play the last played chapter, and both pull-to-refresh
            // and a tap on the empty view ask the activity to reload this book.
            hintText.setText(R.string.audio_list_play);
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playLastPlayed();
                }
            });
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    reloadBook();
                }
            });
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reloadBook();
                }
            });
        }

        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored until the adapter exists; the icon then follows the order the adapter
                // reports after toggling.
                if (adapter == null) {
                    return;
                }

                adapter.toggleSortOrder();
                orderButton.setImageResource(adapter.isAscending() ? R.mipmap.icon_asc : R.mipmap.icon_desc);
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setHasFixedSize(false);
        // playLastPlayed relies on this LinearLayoutManager for its visible-range lookups.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    @SuppressWarnings("unused")
    public static AudioBookChapterFragment newInstance(String bookId, int fragmentType, String mediaId) {
        AudioBookChapterFragment fragment = new AudioBookChapterFragment();
        Bundle args = new Bundle();
        args.putString(BOOK_ID, bookId);
        args.putInt(FRAGMENT_TYPE, fragmentType);
        // This key is read back in onCreate only when fragmentType is 0.
        args.putString("mediaid", mediaId);
        fragment.setArguments(args);
        return fragment;
    }

    private void reloadBook() {
        // Does nothing while detached, since listener is null then.
        if (listener != null) {
            listener.reloadBooById(bookId);
        }
    }

    private void updateEmptyState() {
        // A missing or empty adapter shows the empty view in place of the list; in both branches
        // the spinner is stopped.
        if (adapter == null || adapter.getItemCount() == 0) {

            refreshLayout.setVisibility(View.GONE);
            refreshLayout.setRefreshing(false);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            refreshLayout.setRefreshing(false);
            emptyView.setVisibility(View.GONE);
        }
    }

    private void updateCountText() {
        // Returns early when not added, because getString needs an attached context.
        if (!isAdded()) {
            return;
        }

        AudioBookInfo book = PlayHistory.findByUserAndBook(UserSessionUtils.getUserId(), this.bookId);
        String updateStr = "";
        int updateCount = 0;
        if (book != null) {
            // The update count from play history is parsed with a fallback of zero.
            updateCount = NumberUtils.parseIntOrZero(book.getUpdateCount());
        }

        // Type 0, no history or a count of zero or less shows only the total; otherwise 40
        // chapters with 3 updates gives the updatecount string filled with "40" and "3".
        if (fragmentType == 0 || updateCount <= 0) {
            updateStr = getString(R.string.audio_chapter_totalcount, String.valueOf(adapter.getItemCount()));
        } else {
            updateStr = getString(R.string.audio_chapter_updatecount, String.valueOf(adapter.getItemCount()), String.valueOf(updateCount));
        }
        countText.setText(updateStr);
    }

    /**
     * Reads the arguments rather than the field, so it returns the id last written there by
     * newInstance or changeBook, or null when there are no arguments.
     */
    public String getBookId() {
        Bundle bun = getArguments();
        if (bun != null)
            return bun.getString(BOOK_ID);
        return null;
    }

    public void stopRefreshing() {
        final CustomSwipeToRefresh refresh = refreshLayout.getVisibility() == View.VISIBLE ? refreshLayout : refreshLayout;
        // Posting runs the reset later on the view's UI thread through its message queue.
        refresh.post(new Runnable() {
            @Override
            public void run() {
                refresh.setRefreshing(false);
            }
        });
    }

    /**
     * Returns without subscribing when detached. The book id comes from the arguments, falling
     * back to the browser's root id, and any existing subscription for that id is dropped before
     * subscribing with subscriptionCallback.
     */
    public void subscribeMedia() {
        listener.getMediaBrowser();
        if (isDetached()) {
            return;
        }

        bookId = getBookId();
        if (bookId == null) {
            bookId = listener.getMediaBrowser().getRoot();
        }
        listener.getMediaBrowser().unsubscribe(bookId);
        listener.getMediaBrowser().subscribe(bookId, subscriptionCallback);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            MediaControllerCompat controller = MediaControllerCompat.getMediaController(activity);
            if (controller != null) {
                controller.registerCallback(controllerCallback);
            }
        }
    }

    /**
     * Rebuilds the rows at once from the provider's cached items for this book, with no wait for a
     * browser callback; does nothing before the adapter exists.
     */
    public void refreshChapters() {
        if (adapter == null) {
            return;
        }

        adapter.clearItems();
        List<MediaBrowserCompat.MediaItem> chapters = MusicProvider.getInstance().getMediaItems(bookId);
        adapter.updateChapters(MusicProvider.getInstance().getStatusMap(bookId));
        adapter.appendItems(chapters);
    }

    /**
     * Drops the old subscription before replacing the id, writes the new id into the arguments so
     * getBookId and subscribeMedia see it, then subscribes; the results arrive in
     * onChildrenLoaded. Needs an attached listener that has a media browser.
     */
    public void changeBook(String bookId) {
        listener.getMediaBrowser().unsubscribe(this.bookId);
        this.bookId = bookId;
        if (getArguments() != null) {
            getArguments().putString(BOOK_ID, bookId);
        }
        listener.getMediaBrowser().subscribe(bookId, subscriptionCallback);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            MediaControllerCompat controller = MediaControllerCompat.getMediaController(activity);
            if (controller != null) {
                controller.registerCallback(controllerCallback);
            }
        }
    }

    public void selectChapter(String mediaId) {
        if (adapter == null) {
            return;
        }

        // Null and empty ids are ignored, so the current selection stays.
        if (TextUtils.isEmpty(mediaId)) {
            return;
        }

        adapter.setSelectedId(mediaId);
    }

    private AudioChapterFragmentInteractionListener listener;
    /**
     * True between onCreateView and onDestroyView.
     */
    public boolean viewCreated;

    /**
     * 父类需要继承的接口  
     */
    public interface AudioChapterFragmentInteractionListener extends MediaBrowserProvider {

        void onListFragmentInteraction(MediaBrowserCompat.MediaItem item);

        void onListBtnClick(MediaBrowserCompat.MediaItem item);

        /**
         * Receives an id built by AudioIdUtils.buildMediaId from chapter and book, not a bare
         * chapter id.
         */
        void onListHeadPlayClick(String chapterId);

        void reloadBooById(String bookId);
    }

    /**
     * Adapter-side callbacks; setupAdapter's implementation relays both to the activity listener.
     */
    public interface AudioChapterItemListener {

        void onListFragmentInteraction(MediaBrowserCompat.MediaItem item);

        void onListBtnClick(MediaBrowserCompat.MediaItem item);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a RuntimeException when the host doesn't implement the listener, so
        // later calls can use listener without a type check.
        if (context instanceof AudioChapterFragmentInteractionListener) {
            listener = (AudioChapterFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement AudioChapterFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments bookId stays null and fragmentType stays 0.
        if (getArguments() != null) {
            bookId = getArguments().getString(BOOK_ID);
            fragmentType = getArguments().getInt(FRAGMENT_TYPE);
            if (fragmentType == 0) {
                mediaId = getArguments().getString("mediaid");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_audiobook, container, false);
        initViews(view);

        setupAdapter();

        viewCreated = true;
        return view;
    }

    @Override
    public void onDestroyView() {
        viewCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        controllerCallback = null;
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the current id, which changeBook may have replaced, under the same keys as the
        // arguments.
        outState.putString(BOOK_ID, bookId);
        outState.putInt(FRAGMENT_TYPE, fragmentType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        MediaBrowserCompat mediaBrowser = listener.getMediaBrowser();
        // The unsubscribe needs a connected browser and a known book id; together with
        // unregistering the callback, it undoes the work of subscribeMedia and changeBook.
        if (mediaBrowser != null && mediaBrowser.isConnected() && bookId != null) {
            mediaBrowser.unsubscribe(bookId);
        }

        FragmentActivity activity = getActivity();
        if (activity != null) {
            MediaControllerCompat controller = MediaControllerCompat.getMediaController(activity);
            if (controller != null) {
                controller.unregisterCallback(controllerCallback);
            }
        }
    }
}
