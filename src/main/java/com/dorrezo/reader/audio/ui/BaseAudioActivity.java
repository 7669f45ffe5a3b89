/*
 * Base for audiobook screens: it connects a MediaBrowserCompat to MusicService, builds a
 * MediaControllerCompat from the session token and passes metadata and playback changes to
 * overridable hooks, showing the bottom play controls once playback is ready. Chapter taps go
 * through handleAudioAction, which plays a chapter that has a source URL or has a lazily created
 * ChapterMessenger fetch its source; payResult then downloads or plays the result. Purchases open
 * a WebViewFragment whose callback, and onActivityResult after a top-up, reach WebDialogOrder. An
 * ordered-broadcast receiver and an event-bus subscription can also open that dialog.
 */
package com.dorrezo.reader.audio.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.View;

import com.dorrezo.reader.R;
import com.dorrezo.reader.audio.MusicService;
import com.dorrezo.reader.audio.model.AudioStatus;
import com.dorrezo.reader.audio.model.MusicProvider;
import com.dorrezo.reader.audio.chapter.ChapterMessenger;
import com.dorrezo.reader.audio.chapter.ChapterMessengerImpl;
import com.dorrezo.reader.audio.chapter.PayCallback;
import com.dorrezo.reader.audio.utils.AudioIdUtils;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.db.PlayHistory;
import com.dorrezo.reader.db.entity.AudioBookInfo;
import com.dorrezo.reader.download.DownloadManager2;
import com.dorrezo.reader.event.EventBus;
import com.dorrezo.reader.share.ShareAction;
import com.dorrezo.reader.share.ShareHelper;
import com.dorrezo.reader.share.SharePresenter;
import com.dorrezo.reader.share.ShareView;
import com.dorrezo.reader.ui.common.BaseActivity;
import com.dorrezo.reader.ui.dialogFragment.WebViewFragment;
import com.dorrezo.reader.ui.dialogFragment.XmlViewDialogFragment;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.NumberUtils;
import com.dorrezo.reader.utils.TokenUtils;
import com.dorrezo.reader.utils.ToastUtils;
import com.dorrezo.reader.utils.UserSessionUtils;

import java.util.HashMap;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 听书的activity基类
 */
public class BaseAudioActivity extends BaseActivity implements MediaBrowserProvider,
        ShareView, WebViewFragment.OrderCallback, PayCallback {
    boolean resumed;
    /**
     * Created and registered in onCreate, then unregistered and set to null in onDestroy, so the
     * null check there runs the unregister at most once.
     */
    PlaybackReceiver receiver;
    /**
     * Assigned by subclasses and may stay null. downloadChapterSource shows it while a chapter
     * source is fetched, and payResult, showErrorToast and showOrderDialog hide it.
     */
    protected View loadingView;
    //播放控制信息
    PlayHistory playbackInfo;
    /**
     * Found by initPlayControlFragment, or looked up in hidePlayControls when still null. While it
     * is null, showPlayControls returns at once.
     */
    protected BottomPlayControlsFragment bottomPlayControls;
    /**
     * Most recent order dialog. onActivityResult dismisses it after a successful top-up.
     */
    WebViewFragment webDialog;
    /**
     * Registered on the controller in connectController, and unregistered and set to null in
     * onDestroy. Each change first reaches the subclass hook and then shows the controls only when
     * isPlaybackReady holds.
     */
    private MediaControllerCompat.Callback controllerCallback =
            new MediaControllerCompat.Callback() {
                @Override
                public void onMetadataChanged(MediaMetadataCompat metadata) {
                    BaseAudioActivity.this.onTrackMetadataChanged(metadata);
                    if (isPlaybackReady()) {
                        showPlayControls();
                    }
                }

                @Override
                public void onPlaybackStateChanged(@NonNull PlaybackStateCompat state) {
                    BaseAudioActivity.this.onPlaybackStateUpdated(state);
                    if (isPlaybackReady()) {
                        showPlayControls();
                    }
                }
            };

    /**
     * Only the full-screen player has a download button to refresh, so for every other subclass
     * this does nothing.
     */
    private void refreshDownloadButton() {
        if (this instanceof AudioBookFullScreenPlayerActivity) {
            ((AudioBookFullScreenPlayerActivity) this).updateDownloadButton();
        }
    }

    /**
     * Runs once the connect() call from onCreate succeeds. A RemoteException thrown while building
     * the controller is dropped, so no controller is attached and isPlaybackReady stays false.
     */
    private MediaBrowserCompat.ConnectionCallback connectionCallback =
            new MediaBrowserCompat.ConnectionCallback() {
                @Override
                public void onConnected() {

                    try {
                        connectController(mediaBrowser.getSessionToken());
                    } catch (RemoteException e) {

                    }
                }
            };


    /**
     * Builds the controller from the token and attaches it to the activity so getMediaController
     * finds it elsewhere, then registers controllerCallback. The bottom fragment's
     * registerMediaCallback and onSessionConnected run only after that attachment. Once onDestroy
     * has set controllerCallback to null, a connection that completes late does nothing here.
     */
    private void connectController(MediaSessionCompat.Token token) throws RemoteException {
        if (controllerCallback != null) {
            MediaControllerCompat mediaController =
                    new MediaControllerCompat(BaseAudioActivity.this,
                            token);
            MediaControllerCompat.setMediaController(BaseAudioActivity.this,
                    mediaController);
            mediaController.registerCallback(controllerCallback);

            // The controls appear here only if the session already reports metadata and state and
            // playbackInfo is loaded; otherwise the controller callbacks show them later.
            if (isPlaybackReady() && playbackInfo != null) {
                showPlayControls();
            }
            getMediaBrowser();
            //链接完成传递消息；
            BottomPlayControlsFragment audioDetailFragment = bottomPlayControls;
            if (audioDetailFragment != null) {
                audioDetailFragment.registerMediaCallback();
            }

            onSessionConnected();
        }

    }

    //重写链接完成后的其它操作
    protected void onSessionConnected() {
    }

    /**
     * 注册广播接受器
     */
    private void registerPlaybackReceiver() {
        // new Handler() binds to the looper of the thread running onCreate, so the delayed order
        // dialog posted by the receiver runs on that thread.
        receiver = new PlaybackReceiver(new Handler());
        IntentFilter filter = new IntentFilter();
        //广播充值过程
        filter.addAction("com.dorrezo.reader.audio.SHOW.ORDER");
        filter.addAction("com.dorrezo.reader.audio.DOWNLOAD_STATUS");
        filter.addAction("com.dorrezo.reader.audio.PLAY_STOP");
        // Priority affects only ordered broadcasts: higher values receive first, and the first
        // receiver of SHOW.ORDER aborts it, so one open screen shows the order dialog. Off Oppo
        // devices the full-screen player (1000) beats the chapter screen (100) and the store (10);
        // on Oppo devices that order is reversed. Other subclasses keep the default priority.
        if (DeviceUtils.isOppoDevice()) {
            if (this instanceof AudioBookFullScreenPlayerActivity) {
                filter.setPriority(10);
            } else if (this instanceof AudioBookChapterActivity) {
                filter.setPriority(100);
            } else if (this instanceof AudioBookStoreActivity) {
                filter.setPriority(1000);
            }
        } else {
            if (this instanceof AudioBookFullScreenPlayerActivity) {
                filter.setPriority(1000);
            } else if (this instanceof AudioBookChapterActivity) {
                filter.setPriority(100);
            } else if (this instanceof AudioBookStoreActivity) {
                filter.setPriority(10);
            }
        }

        registerReceiver(receiver, filter);
    }

    /**
     * Created and connected in onCreate, disconnected in onDestroy if still connected, and exposed
     * through getMediaBrowser.
     */
    protected MediaBrowserCompat mediaBrowser;
    /**
     * Created on first use by WebDialogOrder or downloadChapterSource and shared by both, then
     * cancelled in onDestroy.
     */
    ChapterMessenger orderTask;

    /**
     * Hook run when a PLAY_STOP broadcast arrives; empty here.
     */
    protected void updateStatusStop() {

    }

    /**
     * Queues a download task from a chapter's metadata. GENRE holds the book id used as the
     * parent, the item key joins media id and book id through buildMediaId, and the duration long
     * becomes a decimal string. audioDownload calls this only when __SOURCE__ holds a non-empty
     * URL.
     */
    public void startDownload(MediaMetadataCompat selectedItem) {
        String userId = UserSessionUtils.getUserId();
        String parentId = selectedItem.getString(MediaMetadataCompat.METADATA_KEY_GENRE);
        String mediaId = selectedItem.getDescription().getMediaId();
        long createTime = System.currentTimeMillis();
        String source = selectedItem.getString("__SOURCE__");
        String item = AudioIdUtils.buildMediaId(mediaId, parentId);
        String title = selectedItem.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
        String mediaDuration = String.valueOf(selectedItem.getLong(MediaMetadataCompat.METADATA_KEY_DURATION));
        String albumArtUri = selectedItem.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI);
        // DownloadInfo.delete() is the member that starts the task (DownloadManager.startTask).
        DownloadManager2.getInstance(getApplicationContext()).createTask(createTime, source, item,
                userId, parentId, title, mediaDuration, albumArtUri).build().delete();

    }

    /**
     * Routes a chapter tap. The value 11 opens the full-screen player straight from the split ids
     * without any metadata lookup. Every other value looks the chapter up in MusicProvider and
     * returns quietly when the chapter is not found.
     */
    protected void handleAudioAction(String mediaId, int screenFrom) {
        String[] ids = AudioIdUtils.splitMediaId(mediaId);

        if (screenFrom == 11) {
            // Audio Content selected, go play it:
            Intent intent = new Intent(BaseAudioActivity.this, AudioBookFullScreenPlayerActivity.class);
            intent.putExtra("INTENT_KEY_BOOKID", ids[0]);
            intent.putExtra("INTENT_KEY_CHAPTERID", ids[1]);
            intent.putExtra("INTENT_KEY_BOOKNAME", "");
            intent.putExtra("KEY_SCREEN_FROM", screenFrom);
            startActivity(intent);
            overridePendingTransition(R.anim.player_full_screen_enter, R.anim.player_full_screen_exit);
        } else {
            if (screenFrom == 10) {
                // 这里是保证在书籍之间切换的时候相应的书籍信息不会错乱
                String chapterId = ids[0];
                // Reloads the book when the provider has none or a different one, so later
                // metadata lookups use this book. A book that is not stored ignores the tap.
                if (MusicProvider.getInstance().getCurrentBookId() == null ||
                        MusicProvider.getInstance().getCurrentBookId().length() == 0 ||
                        !chapterId.equals(MusicProvider.getInstance().getCurrentBookId())) {
                    Book book = Book.findByBookId(chapterId);
                    if (book == null) {
                        return;
                    }
                    MusicProvider.getInstance().loadCurrentBook(book);
                }
            }

            //获取章节失败时，不应响应点击事件---begin
            MediaMetadataCompat metadata = MusicProvider.getInstance().getMetadata(mediaId);
            if (metadata != null) {
                String albumId = metadata.getString(MediaMetadataCompat.METADATA_KEY_GENRE);
                String realMediaId = metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
                String url = metadata.getString("__SOURCE__");
                // Only the listed values act. With a URL the chapter plays, and a network source
                // first goes through checkAudioLauncherNotice with true. Without a URL, the
                // chapter's pay status decides whether its source is fetched.
                if (screenFrom == 1
                        || screenFrom == 10
                        || screenFrom == 3
                        || screenFrom == 14
                        || screenFrom == 5
                        || screenFrom == 4
                        || screenFrom == 7
                        || screenFrom == 6
                        || screenFrom == 15
                        ) {
                    if (!TextUtils.isEmpty(url)) {
                        // 已下载，播放
                        if (DeviceUtils.isHttpUrl(url)) {
                            //播放网络音源的时候提示用户
                            checkAudioLauncherNotice(true, mediaId, screenFrom);
                        } else {
                            //播放本地音源的时候直接播放
                            audioPlay(mediaId, screenFrom);
                        }
                    } else {
                        AudioStatus audioStatus = MusicProvider.getInstance().getStatusMap(albumId).get(mediaId);
                        int payStatus = audioStatus.payStatus;
                        // Statuses 1, 2 and 0 all fetch the source for the chapter's track number.
                        // A track number of 0 or less, or any other status, leaves the tap
                        // unanswered. Example: track 7 sends "7" to downloadChapterSource with the
                        // same screenFrom.
                        if (payStatus == 1 || payStatus == 2) {
                            int trackNumber = NumberUtils.toInt(metadata.getLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER));
                            if (trackNumber > 0) {
                                downloadChapterSource(screenFrom, albumId, String.valueOf(trackNumber));
                            }
                        } else if (payStatus == 0) {
                            int trackNumber = NumberUtils.toInt(metadata.getLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER));
                            if (trackNumber > 0) {
                                downloadChapterSource(screenFrom, albumId, String.valueOf(trackNumber));
                            }
                        }
                    }
                }
            }
            //获取章节失败时，不应响应点击事件---end
        }
    }


    //连接完毕调整播放器控制条
    protected void updatePlayControls(PlayHistory playbackInfo) {

        // Hands the session's current state and the given history to the bottom controls only when
        // a controller exists and the fragment is added with its view created; otherwise the call
        // is dropped.
        MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(BaseAudioActivity.this);
        if (mediaController != null) {
            PlaybackStateCompat state = mediaController.getPlaybackState();
            if (bottomPlayControls != null && bottomPlayControls.isAdded() && bottomPlayControls.viewCreated) {
                bottomPlayControls.onMediaConnected(state, playbackInfo);
            }

        }
    }

    /**
     * Ready means a controller is attached and reports both metadata and a playback state. Both
     * controller callbacks and connectController check this before showing the controls.
     */
    protected boolean isPlaybackReady() {
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(BaseAudioActivity.this);
        return (controller != null && controller.getMetadata() != null && controller.getPlaybackState() != null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The browser targets MusicService, and connectionCallback turns the session token into a
        // controller once connected. The receiver registered here pairs with the unregister in
        // onDestroy.
        mediaBrowser = new MediaBrowserCompat(this, new ComponentName(this, MusicService.class), connectionCallback, null);
        mediaBrowser.connect();
        registerPlaybackReceiver();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set in onResume and cleared in onStop or once state is saved, rather than in onPause, so
        // it stays true while the activity is paused but still visible. Dialogs and fragment
        // transactions check it.
        resumed = true;
    }

    @Override
    protected void onStop() {
        resumed = false;
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        resumed = false;
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // The fragment back stack is popped first, so back closes an order dialog added with
        // addToBackStack before it leaves the activity.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // Teardown runs before super.onDestroy in this order: the receiver, pending order work,
        // the browser connection, then the controller callback.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }

        if (orderTask != null) {
            orderTask.cancel();
        }

        if (mediaBrowser != null && mediaBrowser.isConnected()) {
            mediaBrowser.disconnect();
        }
        if (MediaControllerCompat.getMediaController(BaseAudioActivity.this) != null) {
            MediaControllerCompat.getMediaController(BaseAudioActivity.this).unregisterCallback(controllerCallback);
        }

        // With both callbacks set to null, a connection that still completes makes
        // connectController skip all its work.
        controllerCallback = null;
        connectionCallback = null;
        super.onDestroy();
    }

    /**
     * 显示充值界面
     */
    protected void showOrderDialog(int orderType, String bookId, int chapterIndex, int batch) {
        // The loading view is hidden even when the dialog is then skipped because the activity is
        // not resumed.
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        if (!resumed) {
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        // Any order dialog already under this tag is dismissed first, so only one stays open.
        webDialog = (WebViewFragment) fm.findFragmentByTag("web_dialog_flag");
        if (webDialog != null) {
            webDialog.dismissAllowingStateLoss();
        }
        // Saved for onActivityResult, which rebuilds the order params after a top-up.
        this.bookId = bookId;
        // WebDialogOrder reads the number after the last comma of this tag as the order type; for
        // example, book_order,8 gives 8.
        String userTag = "book_order," + orderType;
        // The Bearer prefix is stripped, so only the raw token goes into the query.
        String userToken = TokenUtils.getAuthorization().replace("Bearer ", "");

        // A batch of 1 or less maps to 0 and anything above 1 maps to 1, and a negative chapter
        // index clamps to 0. Example: batch 1 with chapterIndex -3 yields batch=0 and
        // chapterIndex=0.
        batch = batch <= 1 ? 0 : 1;
        chapterIndex = chapterIndex < 0 ? 0 : chapterIndex;
        // The query pairs are appended directly after BOOK_ORDER_URL, with the values inserted as
        // they are.
        String url = NetworkUtils.UrlConstants.BOOK_ORDER_URL +
                "bookId=" +
                bookId +
                "&chapterIndex=" +
                chapterIndex +
                "&batch=" +
                batch +
                "&token=" + userToken;
        int themeResId = R.style.CommonDialogStyle;
        webDialog = WebViewFragment.newInstance(R.layout.dialog_fragment_webview_layout, url, userTag, themeResId);

        if (!webDialog.isAdded()) {
            // The dialog is added to the back stack so onBackPressed pops it, and
            // commitAllowingStateLoss does not throw if state is saved before the commit runs.
            fm.beginTransaction()
                    .add(webDialog, "web_dialog_flag")
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Book id of the last order dialog, read back in onActivityResult.
     */
    String bookId;

    /**
     * 按充值界面的反馈请求服务器充值接口
     */
    @Override
    public void WebDialogOrder(String userTag, HashMap<String, String> params) {
        // Only tags containing book_order are handled. The chapterindexes value is sent as a
        // single-element array, and autobuy goes through Integer.parseInt, so a missing or
        // non-numeric value throws NumberFormatException.
        if (userTag.contains("book_order")) {
            String[] split = userTag.split(",");
            int orderType = Integer.parseInt(split[split.length - 1]);

            String bookId = params.get("bookid");
            String chapterIndexes = params.get("chapterindexes");
            String autoBuy = params.get("autobuy");

            if (orderTask == null) {
                orderTask = new ChapterMessengerImpl(BaseAudioActivity.this);
            }
            orderTask.orderChapters(orderType, bookId, new String[]{chapterIndexes}, Integer.parseInt(autoBuy));
        }
    }

    /**
     * 分享***************************************************************************************************************************
     */
    Book book;//分享信息实体类
    /**
     * Assigned through setPresenter; XmlViewDialogEventString builds a SharePresenter when this is
     * still null.
     */
    ShareAction presenter;

    @Override
    public void setPresenter(ShareAction presenter) {
        this.presenter = presenter;
    }

    @Override
    public void XmlViewDialogEventString(String userTag) {
        super.XmlViewDialogEventString(userTag);
        // The share type is the number after the last comma of the tag, and the shared content is
        // built from the book field. With no network an error toast is shown and nothing is
        // shared.
        if (userTag.contains("user_tag_book_share")) {
            if (!NetworkUtils.isNetworkAvailable()) {
                showErrorToast(getString(R.string.share_error_no_network));
                return;
            }
            String[] split = userTag.split(",");
            int shareType = Integer.parseInt(split[split.length - 1]);
            //创建后通过setPresenter回传
            if (presenter == null) {
                new SharePresenter(this);
            }
            presenter.share(this, ShareHelper.shareInfoForBook(book, shareType), shareType, false);
        }
    }

    public void showShareDialog() {
        // Needs a book and a resumed activity. Any earlier share dialog under the same tag is
        // dismissed before the new one is shown.
        if (book == null) {
            return;
        }
        //检查activity状态，如果activity退出，则不显示。
        if (!resumed) {
            return;
        }
        XmlViewDialogFragment lastdialogfragment = (XmlViewDialogFragment) getSupportFragmentManager().findFragmentByTag("user_tag_book_share");
        if (lastdialogfragment != null) {
            lastdialogfragment.dismiss();
        }
        XmlViewDialogFragment dialogFragment = XmlViewDialogFragment.newInstanceWithImages(R.layout.dialog_xml_book_share, null,
                null, null, null, "user_tag_book_share", true, R.style.CommonDialogStyle);
        dialogFragment.show(getSupportFragmentManager(), "user_tag_book_share");
    }

    @Override
    public void shareSucess(int type, boolean isSharePost) {

    }


    @Override
    public void showErrorToast(String str) {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        // A null message falls back to the network_error string; the loading view is hidden in
        // both cases.
        if (str == null) {
            showToast(getString(R.string.network_error));
        } else {
            showToast(str);
        }
    }

    public void failure(int errorCode, boolean isSharePost) {

    }


    @Override
    public void addGuardBook(String bookId) {

    }

    @Override
    public void freetrailBook(String bookId) {

    }

    public void showRewardVideo(String tag, HashMap<String, String> params) {
    }

    @Override
    public void rxSubscription() {
        super.rxSubscription();
        // Event 12 carries a combined media id whose first part is the book id and whose second is
        // the chapter index. A book id above 0 opens order type 8 with batch 1, which
        // showOrderDialog maps to batch=0. The subscription is kept in subscriptionList.
        Subscription subscription = EventBus.getInstance().toObservable(12, String.class).subscribe(new Action1<String>() {
            @Override
            public void call(String mediaIdIndex) {
                String[] ids = AudioIdUtils.splitMediaId(mediaIdIndex);
                if (NumberUtils.parseInt(ids[0]) > 0) {
                    showOrderDialog(8, ids[0], NumberUtils.parseInt(ids[1]), 1);
                }
            }
        });
        subscriptionList.add(subscription);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 106 with RESULT_OK is handled. After a successful top-up, the order dialog
        // is dismissed and the purchase continues through WebDialogOrder behind a loading dialog,
        // using the saved bookId and the returned chapterindexes, autobuy and userTag. Any other
        // payResult shows a failure toast.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 106:
                    if (data != null) {
                        //根据返回的结果进行相应的处理。
                        if (data.getIntExtra("payResult", 0) == 1) {
                            ToastUtils.getInstance().showShortToast("充值成功");
                            DialogFragment loadingDialogFragment = webDialog;
                            if (loadingDialogFragment != null) {//取消
                                loadingDialogFragment.dismiss();
                            }
                            HashMap<String, String> params = new HashMap<>();
                            params.put("bookid", bookId);
                            params.put("chapterindexes", data.getStringExtra("chapterindexes"));
                            params.put("autobuy", data.getStringExtra("autobuy"));

                            showLoadingDialog("正在购买章节...", "", false);
                            WebDialogOrder(data.getStringExtra("userTag"), params);

                        } else {
                            ToastUtils.getInstance().showShortToast("充值失败");
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Handles the three actions registered in registerPlaybackReceiver. Any exception thrown while
     * handling is caught and dropped.
     */
    class PlaybackReceiver extends BroadcastReceiver {
        private final Handler handler;

        public PlaybackReceiver(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void onReceive(Context context, final Intent intent) {
            try {
                if ("com.dorrezo.reader.audio.SHOW.ORDER".equals(intent.getAction())) {
                    // Aborting stops lower-priority receivers when the broadcast is ordered. The
                    // dialog opens 100 ms later through the handler and parses the
                    // INTENT_KEY_MEDIAIDNDEX extra the same way as the event-bus payload.
                    abortBroadcast();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String[] ids = AudioIdUtils.splitMediaId(intent.getStringExtra("INTENT_KEY_MEDIAIDNDEX"));
                            if (NumberUtils.parseInt(ids[0]) > 0) {
                                showOrderDialog(8, ids[0], NumberUtils.parseInt(ids[1]), 1);
                            }
                        }
                    }, 100);

                } else if ("com.dorrezo.reader.audio.DOWNLOAD_STATUS".equals(intent.getAction())) {

                    // The full-screen player refreshes a visible chapter list and its download
                    // button; other screens get the refushDownloadStatus hook.
                    if (BaseAudioActivity.this instanceof AudioBookFullScreenPlayerActivity) {
                        AudioBookChapterFragment fragment = getChapterFragment();
                        if (fragment != null && fragment.isVisible()) {
                            fragment.refreshChapters();
                        }
                        refreshDownloadButton();
                    } else {
                        refushDownloadStatus();
                    }
                } else if ("com.dorrezo.reader.audio.PLAY_STOP".equals(intent.getAction())) {
                    // The hook always runs, and the network error toast follows only when the
                    // intent's error flag is true.
                    updateStatusStop();
                    if (intent.getBooleanExtra("BROCAST_INTENT_KEY_SHOW_NETWORD_ERROR", false)) {
                        showErrorToast(getString(R.string.network_error));
                    }

                }
            } catch (Exception e) {
            }

        }
    }


    /**
     * Hook for download-status broadcasts on screens other than the full-screen player; empty
     * here.
     */
    protected void refushDownloadStatus() {

    }

    /**
     * Re-reads the user's latest play history. With none the controls are hidden; otherwise they
     * are shown and handed the history together with the current session state.
     */
    protected void refreshPlayControls() {
        playbackInfo = PlayHistory.findLatestByUser(UserSessionUtils.getUserId());
        if (playbackInfo == null) {
            hidePlayControls();//如果lastplayhistory为空则隐藏

        } else {
            showPlayControls();
            updatePlayControls(playbackInfo);
        }
    }

    /**
     * Hooks called from controllerCallback before the controls are shown; empty here.
     */
    protected void onPlaybackStateUpdated(PlaybackStateCompat state) {
    }

    protected void onTrackMetadataChanged(MediaMetadataCompat metadata) {
    }

    /**
     * Told whenever showPlayControls or hidePlayControls changes the controls' visibility; empty
     * here.
     */
    protected void setPlayControlsVisible(boolean visible) {
    }

    /**
     * 播放控制界面显示
     */
    protected void showPlayControls() {
        // The controls are left alone unless the activity is resumed, the fragment is found and
        // the user has a play history; the history fetched here also refreshes playbackInfo.
        if (!resumed || bottomPlayControls == null) {
            return;
        }
        playbackInfo = PlayHistory.findLatestByUser(UserSessionUtils.getUserId());
        if (playbackInfo == null) {
            return;
        }

        // If the fragment is already visible, only the subclass is notified. If its view is not
        // created yet, the method returns and relies on a later call. Otherwise an animated show
        // runs and the lock-screen player view is revealed, so the subclass layout must contain
        // that id.
        if (bottomPlayControls.isVisible()) {
            setPlayControlsVisible(true);
        } else if (!bottomPlayControls.viewCreated) {
            //當fragment創建完成才顯示控制界面
            return;
        } else {
            // Plain commit() is used here; the resumed check above keeps it from running after
            // onSaveInstanceState.
            getSupportFragmentManager().
                    beginTransaction().
                    setCustomAnimations(R.anim.play_controls_slide_in_bottom, R.anim.play_controls_slide_out_bottom, R.anim.play_controls_slide_in_bottom, R.anim.play_controls_slide_out_bottom).
                    show(bottomPlayControls).
                    commit();
            setPlayControlsVisible(true);
            //鎖屏播放器顯示！
            findViewById(R.id.lockScreenAudioPlayerView).setVisibility(View.VISIBLE);

        }
    }

    /**
     * 播放控制条隐藏
     */
    protected void hidePlayControls() {
        // Looks the fragment up when it is missing, and hides it only if it is added with its view
        // created while the activity is resumed.
        if (bottomPlayControls == null) {
            bottomPlayControls = findPlayControls();
        }
        if (resumed && bottomPlayControls != null && bottomPlayControls.isAdded() && bottomPlayControls.viewCreated) {
            getSupportFragmentManager().beginTransaction().hide(bottomPlayControls).commit();
            setPlayControlsVisible(false);
        }
    }

    /**
     * Same notice path as a network source in handleAudioAction, but with false as the first
     * argument.
     */
    protected void launchAudioNotice(String mediaId, int screenFrom) {
        checkAudioLauncherNotice(false, mediaId, screenFrom);

    }


    @Override
    public MediaBrowserCompat getMediaBrowser() {
        return mediaBrowser;
    }

    /**
     * Looks up the chapter list by the tag audio_chapter_fragmet and returns null when no fragment
     * holds that tag.
     */
    protected AudioBookChapterFragment getChapterFragment() {
        AudioBookChapterFragment bookChapterFragment = (AudioBookChapterFragment)
                getSupportFragmentManager().findFragmentByTag("audio_chapter_fragmet");
        if (bookChapterFragment != null) {
            return bookChapterFragment;
        }
        return null;


    }

    /**
     * 初始化播放控制界面
     */
    public void initPlayControlFragment() {
        //从历史记录中取出最后一条播放信息，作为默认的数据来源
        playbackInfo = PlayHistory.findLatestByUser(UserSessionUtils.getUserId());
        // Must run before showPlayControls can do anything, since that method returns while
        // bottomPlayControls is null.
        bottomPlayControls = findPlayControls();
    }

    /**
     * The chapter screen's layout holds the controls as fragment_playback_controls, the audio
     * store's as fragment_bottom.
     */
    private BottomPlayControlsFragment findPlayControls() {
        FragmentManager fm = getSupportFragmentManager();
        // Tries fragment_playback_controls first and falls back to fragment_bottom; the result is
        // null when neither holds the controls.
        BottomPlayControlsFragment controls = (BottomPlayControlsFragment) fm.findFragmentById(R.id.fragment_playback_controls);
        return controls != null ? controls : (BottomPlayControlsFragment) fm.findFragmentById(R.id.fragment_bottom);
    }


    /**
     * 界面播放控制
     */
    @Override
    public void audioPlay(String mediaId, int screenFrom) {
        // Plays a chapter already known to MusicProvider. An unknown mediaId, or a screenFrom
        // outside the two listed groups, does nothing.
        MediaMetadataCompat metadata = MusicProvider.getInstance().getMetadata(mediaId);
        if (metadata != null) {
            String albumId = metadata.getString(MediaMetadataCompat.METADATA_KEY_GENRE);
            String realMediaId = metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
            String url = metadata.getString("__SOURCE__");
            //续播模式
            if (screenFrom == 10
                    || screenFrom == 5
                    || screenFrom == 4
                    || screenFrom == 7
                    || screenFrom == 6
                    || screenFrom == 8
                    || screenFrom == 15
                    ) {
                //保证播放器的活动状态，续播模式下激活
                MediaControllerCompat resumeController = MediaControllerCompat.getMediaController(this);
                // Without a controller, for example before the session connects, the play request
                // is dropped.
                if (resumeController == null) {
                    return;
                }
                resumeController.getTransportControls().
                        playFromMediaId(mediaId, null);

                // For 7, the saved position is applied only when the history's chapter id equals
                // this chapter's real media id and a position is stored. seekTo is sent after
                // playFromMediaId through the same transport controls.
                if (screenFrom == 7) {
                    AudioBookInfo histroyInfo = PlayHistory.findByUserAndBook(UserSessionUtils.getUserId(), albumId);
                    if (histroyInfo != null) {
                        String currentMediaId = histroyInfo.getChapterId();
                        //如果是服务器历史播放章节，获取该章节的最新拖动进度
                        if (realMediaId.equals(currentMediaId) && histroyInfo.getCurrentPosition() != null) {
                            long lastPosition = histroyInfo.getCurrentPosition();
                            MediaControllerCompat.getMediaController(this).getTransportControls().
                                    seekTo(lastPosition);
                        }
                    }
                }
            } else if (screenFrom == 1
                    || screenFrom == 3
                    || screenFrom == 14
                    ) {

                // This group switches MusicProvider to the chapter's book before playing. Value 1
                // also restores the saved position, using the same rule as 7 above.
                MusicProvider.getInstance().activateOtherBook(albumId);// 非续播模式下需要通知musicProvider
                MediaControllerCompat mediaController =
                        MediaControllerCompat.getMediaController(BaseAudioActivity.this);
                if (mediaController == null) {
                    return;
                }
                MediaControllerCompat.TransportControls transportControls =
                        mediaController.getTransportControls();
                if (transportControls == null) {
                    return;
                }
                transportControls.playFromMediaId(mediaId, null);


                if (screenFrom == 1) {
                    AudioBookInfo histroyInfo = PlayHistory.findByUserAndBook(UserSessionUtils.getUserId(), albumId);

                    if (histroyInfo != null) {
                        String currentMediaIdFlag = histroyInfo.getChapterId();
                        //如果是服务器历史播放章节，获取该章节的最新拖动进度
                        if (realMediaId.equals(currentMediaIdFlag)
                                && histroyInfo.getCurrentPosition() != null) {
                            long lastPosition = histroyInfo.getCurrentPosition();
                            MediaControllerCompat.getMediaController(this).getTransportControls().
                                    seekTo(lastPosition);
                        }

                    }
                }

                // After playback starts, a visible, created chapter list is refreshed, and then
                // the full-screen player opens with the book id and the description's media id.
                AudioBookChapterFragment bookChapterFragment = getChapterFragment();

                if (bookChapterFragment != null && bookChapterFragment.isVisible() && bookChapterFragment.viewCreated) {
                    bookChapterFragment.refreshChapters();
                }

                //去全屏界面
                Intent intent = new Intent(BaseAudioActivity.this, AudioBookFullScreenPlayerActivity.class);
                intent.putExtra("INTENT_KEY_BOOKID", albumId);
                intent.putExtra("INTENT_KEY_CHAPTERID", metadata.getDescription().getMediaId());
                intent.putExtra("KEY_SCREEN_FROM", screenFrom);

                startActivity(intent);
                overridePendingTransition(R.anim.player_full_screen_enter, R.anim.player_full_screen_exit);
            }
        }
    }//end audioPlay

    /**
     * 下载
     */
    public void downloadChapterSource(int screenFrom, String bookId, String trackNumber) {
        // Reuses orderTask and shows the loading view until payResult hides it. One track number
        // is sent per request.
        if (orderTask == null) {
            orderTask = new ChapterMessengerImpl(BaseAudioActivity.this);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);

        }
        orderTask.fetchChapterSource(screenFrom, bookId, new String[]{trackNumber});

    }

    /**
     * 下载章节音频
     */
    @Override
    public void audioDownload(String mediaId, int screenFrom) {
        // A chapter with a source URL is downloaded directly; one without a URL has its source
        // fetched with screenFrom 9, the value payResult handles in its download branch. Track
        // numbers of 0 or less are ignored.
        MediaMetadataCompat metadata = MusicProvider.getInstance().getMetadata(mediaId);

        if (metadata != null) {
            String url = metadata.getString("__SOURCE__");
            String albumId = metadata.getString(MediaMetadataCompat.METADATA_KEY_GENRE);
            String realMediaId = metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
            if (url != null && url.length() > 0) {
                startDownload(metadata);
            } else {
                int trackNumber = NumberUtils.toInt(metadata.getLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER));
                if (trackNumber > 0) {
                    downloadChapterSource(9, albumId, String.valueOf(trackNumber));
                }
            }
        }
    }

    /**
     * Hook run after a successful payment on screens other than the full-screen player; empty
     * here.
     */
    protected void paySuccess() {

    }

    @Override
    public void payResultShowOrder(String bookId, int orderType, String[] chapterIndex, int lastPosition) {
        // Opens the order dialog at the first chapter index. lastPosition is passed as the batch,
        // so a value of 1 or less becomes batch=0.
        showOrderDialog(orderType, bookId, NumberUtils.parseInt(chapterIndex[0]), lastPosition);
    }

    @Override
    public void payResult(String bookId, boolean isSucess, boolean isSingle, int orderType, String[] couponId, int tag) {
        // The loading view is hidden first, whatever the outcome.
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (isSucess) {
            if (isSingle) {
                String chapterKey7 = null;
                try {
                    // The chapter key is the part of couponId[0] before the first comma, then
                    // before the first dash. An empty result, or an exception while splitting,
                    // ends the call before any download.
                    if (couponId.length > 0 && !TextUtils.isEmpty(couponId[0])) {
                        chapterKey7 = couponId[0].split(",")[0].split("-")[0];
                    }
                } catch (Exception ex) {
                }
                //章节下载
                if (TextUtils.isEmpty(chapterKey7)) {
                    return;
                }
                // Every single-chapter success passes couponId here. When isSingle is false, the
                // array goes to downloadChapters instead and nothing plays.
                MusicProvider.getInstance().downloadChaptersWithSource(bookId, couponId);
                if (orderType == 9) {
                    //根据返回的pid进行下载
                    int pid = Integer.parseInt(chapterKey7);
                    // The key is treated as 1-based: a couponId[0] of 25-x,26-y gives key 25 and
                    // the metadata at index 24.
                    MediaMetadataCompat metadataAt = MusicProvider.getInstance().getMetadataAt(pid - 1, bookId);
                    startDownload(metadataAt);

                } else if (orderType == 3
                        || orderType == 14
                        || orderType == 1
                        || orderType == 5
                        || orderType == 4
                        || orderType == 8
                        || orderType == 7
                        || orderType == 6
                        || orderType == 10
                        ) {
                    //根据返回的pid进行播放
                    if (chapterKey7 == null) {
                        return;
                    }
                    int pid = Integer.parseInt(chapterKey7);
                    MediaMetadataCompat metadataAt = MusicProvider.getInstance().getMetadataAt(pid - 1, bookId);
                    // Plays the chapter the way handleAudioAction does, using the book-qualified
                    // media id and the order type as screenFrom. A network URL goes through
                    // checkAudioLauncherNotice with true and a local one goes to audioPlay; with
                    // no URL nothing plays.
                    String url = metadataAt.getString("__SOURCE__");
                    //mediaId 从metadata传递过来
                    String itemmediaId = AudioIdUtils.buildMediaId(metadataAt.getDescription().getMediaId(), bookId);
                    if (!TextUtils.isEmpty(url)) {
                        if (DeviceUtils.isHttpUrl(url)) {
                            //播放网络音源的时候提示用户
                            checkAudioLauncherNotice(true, itemmediaId, orderType);
                        } else {
                            //播放本地音源的时候直接播放
                            audioPlay(itemmediaId, orderType);
                        }
                    }
                }
            } else {
                //已购买书籍所有章节下载
                MusicProvider.getInstance().downloadChapters(bookId, couponId);
            }
            //章节界面需要更新下页
            if (BaseAudioActivity.this instanceof AudioBookFullScreenPlayerActivity) {//章节页面
                // On any successful payment, the full-screen player refreshes a visible chapter
                // list and other screens get paySuccess. A failure only shows the network error
                // toast.
                AudioBookChapterFragment bookChapterFragment = getChapterFragment();
                if (bookChapterFragment != null && bookChapterFragment.isVisible()) {
                    bookChapterFragment.refreshChapters();
                }
            } else {
                paySuccess();
            }
        } else {
            //资源下载失败
            showErrorToast(getString(R.string.network_error));
        }
    }

}
