/*
 * Runs the home screen: it puts a ContentFragment into the layout, then routes each incoming
 * intent to the reader, the web store, recharge or audio screens. Intents arrive through launch
 * extras, push bundles, "actionUrl" deep links and audio-notification extras. Work that needs the
 * network goes to the SyncController in homePresenter. Public callbacks such as
 * getBookInfoForFreeReadSuccess and downChapterListSuccess finish that work by reading
 * launchBookId and launchChapterIndex, so those fields must be set before
 * homePresenter.loadBookInfo is called. Event-bus subscriptions made in rxSubscription drive
 * refreshes, recommendation and update dialogs, badges and playback state. Dialog button callbacks
 * tell their dialogs apart by tag substrings.
 */
package com.dorrezo.reader.ui.home;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.R;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dorrezo.m.thirdloginshare.AuthListener;
import com.dorrezo.m.thirdloginshare.OneKeyLogin;
import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.api.response.AppConfResponse;
import com.dorrezo.reader.api.response.AppUpdateResponse;
import com.dorrezo.reader.api.response.ChannelResponse;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.audio.model.MusicProvider;
import com.dorrezo.reader.db.SplashAd;
import com.dorrezo.reader.db.ReadLog;
import com.dorrezo.reader.db.ShelfItem;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.db.BookShelf2;
import com.dorrezo.reader.db.AppActivity2;
import com.dorrezo.reader.event.ShowRecommendEvent;
import com.dorrezo.reader.event.RefreshEvent;
import com.dorrezo.reader.event.PositionHolder;
import com.dorrezo.reader.event.DownloadSuccessEvent;
import com.dorrezo.reader.event.ToggleState;
import com.dorrezo.reader.event.EventBus;
import com.dorrezo.reader.event.PushActionEvent;
import com.dorrezo.reader.event.BoolHolder;
import com.dorrezo.reader.event.OpenSignEvent;
import com.dorrezo.reader.event.Offset;
import com.dorrezo.reader.event.ChannelHolder;
import com.dorrezo.reader.event.PlaybackState;
import com.dorrezo.reader.event.RecommendHolder;
import com.dorrezo.reader.event.IndexHolder;
import com.dorrezo.reader.event.StringListHolder;
import com.dorrezo.reader.event.ValueWrapper;
import com.dorrezo.reader.share.ShareAction;
import com.dorrezo.reader.share.ShareView;
import com.dorrezo.reader.share.ShareMenuView;
import com.dorrezo.reader.share.SharePresenter;
import com.dorrezo.reader.share.ShareHelper;
import com.dorrezo.reader.ui.common.BaseFragment;
import com.dorrezo.reader.ui.dialogFragment.XmlViewDialogFragment;
import com.dorrezo.reader.ui.msg.MsgService;
import com.dorrezo.reader.ui.profile.ProfileV2Fragment;
import com.dorrezo.reader.ui.readV2.ReadActivity;
import com.dorrezo.reader.ui.shelf.ShelfFragment;
import com.dorrezo.reader.ui.webstore.BookStoreFragment;
import com.dorrezo.reader.ui.webstore.ExploreFragment;
import com.dorrezo.reader.ui.webstore.WebStoreNavigator;
import com.dorrezo.reader.ui.login.v2.LoginRouter;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.cache.AppConfig;
import com.dorrezo.reader.rx.ReaderSubscriber;
import com.dorrezo.reader.utils.BatteryBroadcast;
import com.dorrezo.reader.utils.StoragePaths;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.SharedGson;
import com.dorrezo.reader.utils.IntentHelper;
import com.dorrezo.reader.utils.LogUtils;
import com.dorrezo.reader.utils.Md5Utils;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.NumberUtils;
import com.dorrezo.reader.utils.LongParseUtils;
import com.dorrezo.reader.utils.PrefsUtils;
import com.dorrezo.reader.utils.ReportUtils;
import com.dorrezo.reader.utils.ToastUtils;
import com.dorrezo.reader.utils.UserSessionUtils;

import app.analytics.EventLogger;
import app.answer.track.AnswerTracker;
import app.lifecycle.report.LifecycleReporter;
import badge.BadgeManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;

/**
 * 主界面
 */
public class MainActivity extends BaseMainActivity
        implements ContentFragment.SelectedFragmentListener, ShareMenuView, ShareView, XmlViewDialogFragment.XmlViewDialogAdListener {
    /**
     * Serves as the fragment tag that stops a second limit-free dialog from opening, and as the
     * substring the dialog callbacks match with contains().
     */
    private static final String LIMITFREETAG = "user_tag_limit_free";
    /**
     * Time in milliseconds of the last back press that showed the exit toast; onBackPressed
     * compares it with the current time to find a second press within 2000 ms.
     */
    long lastBackPressTime;
    /**
     * Set through setSelectedFragment; onBackPressed lets this fragment consume the back press
     * when its shouldTrackPage() returns true.
     */
    BaseFragment selectedFragment;
    Dialog currentDialog;
    /**
     * 内容fragment
     */
    ContentFragment contentFragment;
    /**
     * 电量信息更新广播
     */
    BatteryBroadcast batteryReceiver;
    /**
     * 首页事务处理
     */
    SyncController homePresenter;
    /**
     * Injected through setPresenter and used by the book-share dialog callback to start sharing.
     */
    ShareAction presenter;
    /**
     * Explanation overlay that clickImport shows while the storage permission request is pending;
     * both permission callbacks hide it again.
     */
    FrameLayout permissionLayout;
    TextView permissionTitle;
    TextView permissionContent;
    /**
     * 标识当前启动来源
     */
    String launchSource = "";
    /**
     * True between onResume and onPause; only showAppUpdate checks it, while the other dialog
     * methods check the base-class isResumed.
     */
    boolean resumed = false;
    /**
     * 今日推荐
     */
    List<AppConfResponse.RecommendBooksBean> recommendBooks;
    /**
     * 分享书籍
     */
    ShelfItem shareBook;

    /**
     * Called once from onCreate after ButterKnife.bind.
     */
    private void setupViews() {

    }

    private void showShelfPop(SplashAd splashAd) {
        showShelfPopDialog(splashAd);
    }

    private void showAccountChangedDialog(String msg) {
        showConfirmDialog("切换账号成功", msg, "", "我知道了", "change_account_success_alert_dialog");
    }

    /**
     * Reload data.
     */
    private void reloadData() {
        // Runs 4500 ms after onCreate: it first asks homePresenter for an update check, then
        // reloads channels and the user config.
        homePresenter.checkAppUpdate();
        refreshData();
    }

    /**
     * On login changed.
     *
     * @param offset the offset
     */
    private void onLoginChanged(final Offset offset) {
        // Only an offset of 0 triggers the shelf sync in updateTags; every other offset is ignored
        // here.
        if (offset.getOffset() == 0) {
            updateTags();
        }
    }

    /**
     * On refresh event.
     *
     * @param event the event
     */
    private void onRefreshEvent(final RefreshEvent event) {
        refreshData();
    }

    /**
     * On sign state changed.
     *
     * @param event the event
     */
    private void onSignStateChanged(final BoolHolder event) {
        // A true flag looks for a limit-free activity to show; a false flag only refreshes the
        // floating entry on the content fragment.
        if (event.flag) {
            checkLimitFree();
        } else {
            contentFragment.refreshFloatEntry();
        }
    }

    /**
     * Show today recommend tag.
     */
    private void onRecommendEvent(final RecommendHolder event) {
        // Events that arrive while the activity is not resumed are dropped and not queued.
        if (!isResumed) return;

        // The very first recommendation event only records that it was seen and returns, so a
        // dialog can appear from the second event on.
        if (PrefsUtils.isFirstRecommend(getApplicationContext())) {
            PrefsUtils.markRecommendShown(getApplicationContext());
            return;
        }

        // Gates the dialog to days that differ from the stored "recommend_book_date"; this method
        // only reads that key and never writes it.
        String curDate = DeviceUtils.getCurrentDate();
        String last = PrefsUtils.getAppString("recommend_book_date", "");
        if (!last.equals(curDate)) {
            List<AppConfResponse.RecommendBooksBean> recommendBooks = event
                    .books;
            if (recommendBooks == null || recommendBooks.isEmpty()) {
                return;
            }

            // The books are cached before the "show_guide" check, so when the guide has not been
            // seen yet the list waits for a later ShowRecommendEvent, which shows it through
            // showRecommendBooks.
            String did = PrefsUtils.getString(context, "show_guide");
            this.recommendBooks = event.books;
            if (TextUtils.isEmpty(did)) {
                return;
            }
            showRecommendDialog("推荐书籍", event.books);
        }
    }

    /**
     * Open sign page.
     *
     * @param event the event
     */
    private void openSignPage(final OpenSignEvent event) {
        startActivity(WebStoreNavigator.getInstance().createUrlIntent(context, NetworkUtils.UrlConstants.SIGN_URL));
    }

    /**
     * Show recommended books.
     *
     * @param event the event
     */
    private void showRecommendBooks(final ShowRecommendEvent event) {
        // Shows the list cached by onRecommendEvent; if no non-empty list was ever cached, nothing
        // happens.
        if (recommendBooks != null && !recommendBooks.isEmpty()) {
            showRecommendDialog("推荐书籍", recommendBooks);
        }
    }

    /**
     * Show app update.
     *
     * @param event the event
     */
    private void showAppUpdate(final DownloadSuccessEvent event) {
        // When the activity is paused the event is dropped, so no update dialog is shown for it
        // later.
        if (!resumed) return;

        // Copies the title, log, download URL and MD5 from the event into a response object so
        // that showAppUpdateDialog can take it.
        AppUpdateResponse response = new AppUpdateResponse();
        response.setTitle(event.getTitle());
        response.setUpdateLog(event.getUpdateLog());
        response.setDownloadUrl(event.getDownloadUrl());
        response.setMd5(event.getMd5());
        showAppUpdateDialog(response);
    }

    private void updateProfileBadge(ChannelHolder event) {
        // The unread badge count is the number of channels in the event.
        contentFragment.updateUnreadBadge(event.channels.size());
        // Page index 3 is cast to the profile fragment; a null page only skips the message alert,
        // not the badge update above.
        ProfileV2Fragment profileFragment = (ProfileV2Fragment) contentFragment
                .getPageFragment(3);

        if (profileFragment == null) {
            return;
        }

        profileFragment.showMsgAlert((event.channels).size());
    }

    private void handlePlayback(String val) {
        // The payload is "type,mediaId". For example "1,abc" gives type 1, looks up the metadata
        // of "abc" and passes its genre as the book id and its title as the book name. Any other
        // type, such as "0", passes nulls with that type.
        String[] infos = val.split(",");
        int type = NumberUtils.parseInt(infos[0]);
        if (type == 1) {
            String mediaId = infos[1];
            MediaMetadataCompat metaData = MusicProvider.getInstance().getMetadata(mediaId);
            listenPlayStatus(metaData.getString(MediaMetadataCompat.METADATA_KEY_GENRE), type,
                    metaData.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        } else {
            listenPlayStatus(null, type, null);
        }
    }

    /**
     * Show toast.
     *
     * @param event the event
     */
    private void onToastEvent(final ValueWrapper event) {
        showToast2(event.getValue());
    }

    /*
     * 显示限免弹窗
     */
    private void showLimitFreeDialog(String url, String imgUrl) {
        // An existing fragment under this tag means the dialog is already showing, so the method
        // returns without showing another one.
        XmlViewDialogFragment prev = (XmlViewDialogFragment) getSupportFragmentManager()
                .findFragmentByTag(LIMITFREETAG);
        if (prev != null) {
            return;
        }
        // The string array carries the action URL first and the image URL second;
        // XmlViewDialogEditEventString later reads the URL back as args[0].
        XmlViewDialogFragment.newInstanceWithImages(R.layout.dialog_limit_free,
                null,
                null,
                null,
                new String[]{url, imgUrl},
                LIMITFREETAG,
                true,
                0)
                .show(getSupportFragmentManager(), LIMITFREETAG);
        // Stores a flag under the MD5 of the URL; checkLimitFree reads a flag under the same key
        // and does not show the dialog again once it is set.
        PrefsUtils.putBoolean(this, Md5Utils.getInstance().md5String(url), true);
    }

    /**
     * Show toast 2.
     *
     * @param val the val
     */
    private void showToast2(String val) {
        // Posts to the UI thread so the toast shows whichever thread delivers the event.
        runOnUiThread(() -> ToastUtils.getInstance().show(val));
    }

    /**
     * Show sign.
     */
    private void showSignReminder() {
        showConfirmDialog(
                "提示", "您今天还未签到，每日签到最高可领50奖金币！连续签到更有机会中手机大奖哦！", "", "领取", "");
    }

    private void startMsgService() {
        // Started through a DeviceUtils helper with the application context; onDestroy stops the
        // same service class.
        DeviceUtils.startServiceSafely(App.getInstance().getApplicationContext(), new Intent(this, MsgService.class));
    }

    private void stopMsgService() {
        stopService(new Intent(this, MsgService.class));
    }

    private void checkLimitFree() {
        // An end time of -1 only refetches the user config, and only for a logged-in user. Any
        // other value looks for a stored active activity of type 1 instead.
        long limitTime = DeviceUtils.getLimitFreeEndTime();
        if (limitTime == -1) {
            if (UserSessionUtils.isLoggedIn(App.getInstance()))
                homePresenter.fetchUserConf();
        } else {
            List<AppActivity2> acts = AppActivity2.getActiveActivities(UserSessionUtils.getUserId(), 1);
            if (acts.isEmpty()) {
                return;
            }

            // Only the first active activity is considered; one without an action URL shows
            // nothing.
            AppActivity2 act = acts.get(0);
            if (TextUtils.isEmpty(act.getActionUrl())) {
                return;
            }

            // The dialog is skipped when the MD5 flag written by showLimitFreeDialog is already
            // set for this URL. A missing image URL is passed as an empty string.
            if (!PrefsUtils.getAppBoolean(Md5Utils.getInstance().md5String(act.getActionUrl()))) {
                showLimitFreeDialog(act.getActionUrl(), TextUtils.isEmpty(act.getImageUrl()) ? "" : act.getImageUrl());
            }
        }
    }

    /**
     * 更新列表sync字段值
     */
    private void updateTags() {
        // Guests have nothing to sync, so the method stops before any shelf query.
        if (!UserSessionUtils.isLoggedIn(context)) return;

        // Collects the ids of shelf books waiting for upload; an empty result leaves the array
        // null rather than zero-length.
        List<ShelfItem> books0tmp = BookShelf2.getPendingUploadBooks(UserSessionUtils.getUserId());
        String[] books0Arr = null;
        if (!books0tmp.isEmpty()) {
            books0Arr = new String[books0tmp.size()];
            for (int i = 0; i < books0tmp.size(); i++) {
                books0Arr[i] = books0tmp.get(i).getBookId();
            }
        }

        // The same collection for books whose sync status is 3; this array is also null when no
        // such books exist.
        List<ShelfItem> books3tmp = BookShelf2.getBooksWithSyncStatus3(UserSessionUtils.getUserId());
        String[] books3Arr = null;
        if (!books3tmp.isEmpty()) {
            books3Arr = new String[books3tmp.size()];
            for (int i = 0; i < books3tmp.size(); i++) {
                books3Arr[i] = books3tmp.get(i).getBookId();
            }
        }

        // Both arrays may be null, and homePresenter receives them as they are.
        homePresenter.syncBooks(books0Arr, books3Arr);
    }

    private void handleAudioIntent(Intent intent) {
        String action = intent.getStringExtra("action");
        String bookId = intent.getStringExtra("bookId");

        // Only the audio-notification action with a non-empty book id opens the audio chapter;
        // other intents pass through unchanged.
        if ("com.dorrezo.reader.AUDIONITIFACTION".equals(action)) {
            if (!TextUtils.isEmpty(bookId)) {
                IntentHelper.startAudioBookChapter(context, bookId);
            }
        }
    }

    /**
     * The Short cut book id.
     * 快捷打开某本书
     */
    String shortCutBookId;
    /**
     * The Book detail book id.
     */
    String bookDetailBookId;
    String bookDetailBookType;
    String launchBookId;
    String launchChapterIndex;
    String launchUrl;

    /**
     * Handle launch intent.
     *
     * @param intent the intent
     */
    private void handleLaunchIntent(Intent intent) {
        // Only the first non-empty source is handled, in this priority: book detail id, shortcut
        // book id, launch book id with chapter index, then launch URL. A null intent does nothing.
        if (intent == null) {
            return;
        }

        shortCutBookId = intent.getStringExtra("shortCutBookId");
        bookDetailBookId = intent.getStringExtra("bookDetailBookId");
        bookDetailBookType = intent.getStringExtra("bookDetailBookType");
        launchBookId = intent.getStringExtra("launchBookId");
        launchUrl = intent.getStringExtra("launchUrl");
        launchChapterIndex = intent.getStringExtra("launchChapterIndex");
        String launchBookType = intent.getStringExtra("launchBookType");

        if (!TextUtils.isEmpty(bookDetailBookId)) {
            // 第三方应用打开推荐书籍
            if ("audio".equals(bookDetailBookType)) {
                IntentHelper.startAudioBookChapter(context, bookDetailBookId);
            } else {
                startActivity(WebStoreNavigator.getInstance().createBookDetailIntent(context, bookDetailBookId));
            }
        } else if (!TextUtils.isEmpty(shortCutBookId)) {
            // Uses request code 1001, the same code as openReader.
            startActivityForResult(ReadActivity.newIntent(this, shortCutBookId, null), 1001);
        } else if (!TextUtils.isEmpty(launchBookId) && !TextUtils.isEmpty(launchChapterIndex)) {
            if ("audio".equals(launchBookType)) {
                IntentHelper.startAudioBookChapter(context, launchBookId);
            } else {
                // 第三方应用打开某本书
                launchSource = "outside";
                // A locally stored book opens at once. Otherwise the loading dialog stays up while
                // the book info loads, and getBookInfoForFreeReadSuccess later reads
                // launchChapterIndex, which was set above.
                List<Book> books = Book.queryByBookId(launchBookId);
                if (!books.isEmpty()) {
                    openReader(books.get(0), launchBookId, launchChapterIndex);
                } else {
                    showLoadingDialog("正在加载书籍...");
                    homePresenter.loadBookInfo(launchBookId);
                }
            }
        } else if (!TextUtils.isEmpty(launchUrl)) {
            // A malformed escape sequence makes decoding fail. On failure the raw
            // value would simply be kept.
            try {
                launchUrl = URLDecoder.decode(launchUrl, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            }

            // After decoding, only a value that DeviceUtils.isHttpUrl accepts opens in the web
            // view; anything else is ignored without feedback.
            if (DeviceUtils.isHttpUrl(launchUrl)) {
                startActivity(WebStoreNavigator.getInstance()
                        .createUrlIntent(this, launchUrl));
                // 第三方应用打开链接
            }
        }
    }

    private void handlePushIntent(Intent intent) {
        // Intents without the push bundle are ignored. getInt returns 0 when "action" is missing,
        // and 0 matches none of the codes below.
        Bundle pushMsg = intent.getBundleExtra("push_extra_bundle");
        if (pushMsg != null) {
            int action = pushMsg.getInt("action");
            // Every push action except 1018 logs a click carrying the client id, message id and
            // running status. The JSON key is spelled "cliendId" as the logger receives it.
            if (action != 1018) {
                String clientId = PrefsUtils.getAppString("pushClientId", "");
                String msgId = pushMsg.getString("msgId");
                int runningStatus = pushMsg.getInt("running");
                JSONObject p = new JSONObject();
                // A failing put is swallowed, so a partly filled JSON object may still be logged.
                try {
                    p.put("cliendId", clientId);
                    p.put("msgId", msgId);
                    p.put("running", runningStatus);
                } catch (Exception e) {
                }
                EventLogger.getInstance().logClick("native", "PushReceiver", "", UserSessionUtils.getUserId(), NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()), DeviceUtils.getClientIp(), p.toString(), App.getZlAnswerAppInfo(), App.getZLAnswerDevice());
            }

            String param = pushMsg.getString("actionParam");
            // Action codes: 1002/1007 check for updates, 1003/1018 post a PushActionEvent,
            // 1001/1014 open a URL, 1004/1015 open book detail, 1008 reads a book, 1010 opens the
            // store, 1011 opens recharge, and 1012/1013/1016 switch tabs.
            if (action == 1002 || action == 1007) {
                homePresenter.checkAppUpdate();
            } else if (action == 1003 || action == 1018) {
                EventBus.getInstance().postDefault(new PushActionEvent());
            } else if (action == 1001 || action == 1014) {
                // URL and book-detail actions with an empty parameter return quietly.
                if (TextUtils.isEmpty(param)) return;
                startActivity(WebStoreNavigator.getInstance().createUrlIntent(this, param));
            } else if (action == 1004 || action == 1015) {
                if (TextUtils.isEmpty(param)) return;
                startActivity(WebStoreNavigator
                        .getInstance().createBookDetailIntent(this, param));
            } else if (action == 1008) {
                if (TextUtils.isEmpty(param)) return;
                // Push reading always starts at chapter index "1"; like the other read paths, it
                // writes the shared launch fields before a possible loadBookInfo.
                launchBookId = param;
                launchChapterIndex = "1";
                List<Book> books = Book.queryByBookId(param);
                if (!books.isEmpty()) {
                    openReader(books.get(0), launchBookId, launchChapterIndex);
                } else {
                    showLoadingDialog("正在加载书籍...");
                    homePresenter.loadBookInfo(launchBookId);
                }
            } else if (action == 1010) {
                startActivity(
                        WebStoreNavigator.getInstance()
                                .createStoreIntent(this));
            } else if (action == 1011) {
                // A device-only account counts as not logged in here. Login starts with request
                // code 8989 and the recharge page is not opened.
                if (!UserSessionUtils.isLoggedIn(this)
                        || UserSessionUtils.getCurrentUser().getDeviceOnly() == 1) {
                    LoginRouter.getInstance().startLoginForResult(this, 8989);
                    return;
                }

                HashMap<String, String> headerMap = new HashMap<>();
                // Same header values that doSplash sends for a recharge link without "act".
                headerMap.put("from", "5");
                headerMap.put("bookid", "-");
                startActivity(WebStoreNavigator.getInstance()
                        .createRechargeIntent(getApplicationContext(), NetworkUtils.UrlConstants.RECHARGE_URL, headerMap));
            } else if (action == 1012) {
                // If the content fragment has not subscribed yet, a posted event could be missed,
                // so the start tab is written into it directly; otherwise a PositionHolder is
                // posted.
                if (contentFragment != null && !contentFragment.subscribed) {
                    contentFragment.initialTab = 1;
                } else {
                    PositionHolder event = new PositionHolder();
                    event.position = 1;
                    EventBus.getInstance().postDefault(event);
                }
            } else if (action == 1013) {
                if (contentFragment != null && !contentFragment.subscribed) {
                    contentFragment.initialTab = 2;
                } else {
                    PositionHolder event = new PositionHolder();
                    event.position = 2;
                    EventBus.getInstance().postDefault(event);
                }
            } else if (action == 1016) {
                if (contentFragment != null && !contentFragment.subscribed) {
                    contentFragment.initialTab = 3;
                } else {
                    PositionHolder event = new PositionHolder();
                    event.position = 3;
                    EventBus.getInstance().postDefault(event);
                }
                // Action 1016 also shows the sign-in reminder dialog after selecting tab 3.
                showSignReminder();
            }
        }
    }

    private void showAdPop() {
        List<SplashAd> splashAds = SplashAd.queryAds();

        if (splashAds.isEmpty()) return;

        // Picks an ad by the clock modulo the count; for example, with 3 ads at time 1000 ms, 1000
        // % 3 = 1 selects the second ad.
        SplashAd splashAd = splashAds.get((int) (System.currentTimeMillis() % splashAds.size()));
        String md5 = Md5Utils.getInstance().md5String(splashAd.getImageUrl());
        // The ad is shown only if its image is already cached as the MD5 of the image URL plus
        // ".sp" in the splash directory.
        File file = new File(StoragePaths.SPLASH_DIR, md5 + ".sp");

        if (!file.exists()) {
            return;
        }

        // Shows the shelf pop-up 2000 ms later, through a Handler made on the thread that called
        // this method.
        new Handler().postDelayed(() -> showShelfPop(splashAd), 2000);
    }

    private void loadChannels() {
        HashMap<String, Object> channelParams = new HashMap<>();
        // The only request parameter is the device SDK level as a string.
        channelParams.put("deviceSDK", String.valueOf(Build.VERSION.SDK_INT));
        ApiServiceManager.getInstance().channelList(channelParams)
                .subscribe(new ReaderSubscriber<List<ChannelResponse>>() {
                    @Override
                    public void onError(RestError restError) {
                        super.onError(restError);
                    }

                    @Override
                    public void onNext(List<ChannelResponse> o) {
                        super.onNext(o);
                        // A null or empty list leaves the cached file and listeners untouched.
                        if (o == null || o.isEmpty()) {
                            return;
                        }

                        List<Object> items = new ArrayList<>();
                        for (ChannelResponse response : o) {
                            items.add(ChannelResponse.map(response));
                        }

                        // The user id is joined straight onto the file name, so user "42" gives
                        // DATA_DIR + "42channels.json".
                        File jsonFile = new File(StoragePaths.DATA_DIR + UserSessionUtils.getUserId() +
                                "channels.json");
                        FileUtils.writeStringToFile(jsonFile, SharedGson
                                .getInstance().getGson().toJson(items));

                        // Posted only after the channel file has been written.
                        EventBus.getInstance().postDefault(new ToggleState());
                    }
                });
    }

    private void refreshData() {
        loadChannels();
        // Each refresh reloads the channels and fetches the user config.
        homePresenter.fetchUserConf();
    }

    /**
     * Open reader.
     *
     * @param book         the book
     * @param bookId       the book id
     * @param chapterIndex the chapter index
     */
    private void openReader(Book book, String bookId, String chapterIndex) {
        // An index outside 0..chapterCount becomes 0; with 50 chapters, "60" becomes 0 while "50"
        // is kept.
        int chapterNum = NumberUtils.parseInt(chapterIndex);
        if (chapterNum < 0 || chapterNum > book.getChapterCount()) {
            chapterNum = 0;
        }

        // If a read log already exists, its progress string is carried into the new log; otherwise
        // progress starts at "0.0%".
        List<ReadLog> logs = ReadLog.getByBook(bookId, UserSessionUtils.getUserId());
        if (!logs.isEmpty()) {
            ReadLog readLog = logs.get(0);
            // This branch uses book.getBookId() while the else branch uses the bookId argument;
            // the timestamp is in seconds.
            ReadLog.insert(ReadLog.create(
                    book.getBookId(),
                    LongParseUtils.parseStringToLong(UserSessionUtils.getUserId()),
                    LongParseUtils.parseIntToLong(chapterNum), LongParseUtils.parseIntToLong(1), LongParseUtils.parseIntToLong(1), 1L, readLog.getProgressStr(), 0L, "UTF-8", System.currentTimeMillis()
                            / 1000, "0.0%", ""));
        } else {
            ReadLog.insert(ReadLog.create(bookId,
                    LongParseUtils.parseStringToLong(UserSessionUtils.getUserId()),
                    LongParseUtils.parseIntToLong(chapterNum), 1L, 1L, 1L, "0.0%", 0L, "UTF-8", System.currentTimeMillis()
                            / 1000, "0.0%", ""));
        }

        // Request code 1001 matches the shortcut path in handleLaunchIntent.
        startActivityForResult(ReadActivity.newIntent(this, bookId, launchSource), 1001);
    }

    private void initContentFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        contentFragment = new ContentFragment();
        // Replacing into the content container drops any fragment already there.
        transaction.replace(R.id.content, contentFragment);
        transaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        permissionLayout = (FrameLayout) findViewById(R.id.fl_permission_alert);
        permissionTitle = (TextView) findViewById(R.id.tv_des_title);
        permissionContent = (TextView) findViewById(R.id.tv_des_content);
        App app = (App) getApplicationContext();
        LayoutInflater.from(this);
        // Must be created before the intent handlers below, since they may call loadBookInfo or
        // checkAppUpdate on it.
        homePresenter = new SyncController(this, ApiServiceManager.getInstance());
        initContentFragment();
        ButterKnife.bind(this);
        setupViews();
        // Runs the first data reload 4500 ms after creation instead of during startup.
        new Handler()
                .postDelayed(this::reloadData, 4500);
        // Each handler reads its own extras from the same intent, so one intent can trigger more
        // than one screen.
        handleLaunchIntent(getIntent());
        doSplash(getIntent());
        handlePushIntent(getIntent());
        showAdPop();
        handleAudioIntent(getIntent());
        startMsgService();

        // A stored badge count above 0 resets the launcher badge and the stored count to 0.
        if (PrefsUtils.getInt(this, "badgeNumber", 0) > 0) {
            BadgeManager.from(this).applyCount(0);
            PrefsUtils.putInt(this, "badgeNumber", 0);
        }

        DeviceUtils.startWkLog();
    }

    @Override
    public void setPresenter(ShareAction presenter) {
        this.presenter = presenter;
    }

    @Override
    public void XmlViewDialogEditEventString(final String tag, final String[] args) {
        super.XmlViewDialogEditEventString(tag, args);
        // The limit-free image was tapped: args[0] is the action URL from showLimitFreeDialog,
        // wrapped in an intent so that doSplash routes it.
        if (tag.contains(LIMITFREETAG)) {
            EventLogger.getInstance().logClick("native", "PAGE_SHELF", "shelfPopPic", UserSessionUtils.getUserId(), NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()), DeviceUtils.getClientIp(), "", App.getZlAnswerAppInfo(), App.getZLAnswerDevice());
            contentFragment.refreshFloatEntry();
            String url = args[0];
            Intent intent = new Intent();
            intent.putExtra("actionUrl", url);
            doSplash(intent);
        }
    }

    @Override
    public void XmlViewDialogEventString(final String tag) {
        // recommendBookList is only appended to in this class, so index 0 holds the first book
        // ever added to it.
        if (tag.contains("user_tag_commend_book")) {
            StringListHolder event = new StringListHolder();
            // Every id is collected, but startReadRecommendBook opens only the first one.
            for (AppConfResponse.RecommendBooksBean book : recommendBookList) {
                event.items.add(book.getBookId());
            }
            startReadRecommendBook(event.items);
            if (currentDialog != null) {
                currentDialog.dismiss();
            }

            String extraStr = "";
            try {
                JSONObject extra = new JSONObject();
                extra.put("bookId", recommendBookList.get(0).getBookId());
                extra.put("bookName", recommendBookList.get(0).getBookName());
                extraStr = extra.toString();
            } catch (JSONException e) {
            }
            EventLogger.getInstance().logCustomEvent(App.getZLAnswerDevice(), "info", "user", "click", "native", "/shelf", "popup", UserSessionUtils.getUserId(), NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()), DeviceUtils.getClientIp(), App.getZlAnswerAppInfo(), extraStr);
        } else if (tag.contains("user_tag_long_click_book")
                || tag.contains("user_tag_hide_batch_down_long_click_book")) {
            if (contentFragment == null) return;
            // Page 0 is cast to ShelfFragment and handed the tag.
            BaseFragment baseFragment = contentFragment.getPageFragment(0);
            ((ShelfFragment) baseFragment).confirmDialogNegativeEvent(tag);
        } else if (tag.contains("user_tag_book_share")) {
            if (!NetworkUtils.isNetworkAvailable()) {
                showToast(getString(R.string.share_error_no_network));
                return;
            }
            if (contentFragment == null) return;
            if (tag.contains("user_tag_book_share")) {
                // The last comma-separated field of the tag is read as the share target; for
                // example "user_tag_book_share,2" gives 2. A non-numeric last field throws
                // NumberFormatException.
                String[] t = tag.split(",");
                int position = Integer.parseInt(t[t.length - 1]);

                if (presenter == null) {
                    new SharePresenter(this);
                }

                presenter.share(this, ShareHelper.shareInfoForSummary(shareBook, position), position, false);
            }
        } else if (tag.contains(LIMITFREETAG)) {
            contentFragment.refreshFloatEntry();
            EventLogger.getInstance().logClick("native", "PAGE_SHELF", "shelfPopClose", UserSessionUtils.getUserId(), NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()), DeviceUtils.getClientIp(), "", App.getZlAnswerAppInfo(), App.getZLAnswerDevice());
        } else {
            super.XmlViewDialogEventString(tag);
        }
    }

    @Override
    public void clickAdImage(String actionUrl) {
        Intent intent = new Intent();
        intent.putExtra("actionUrl", actionUrl);
        doSplash(intent);
    }

    @Override
    public boolean clickImport() {
        // Below API 23 the method returns true without asking.
        boolean permissionGranted = true;
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            // The value 0 is PackageManager.PERMISSION_GRANTED.
            permissionGranted = checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == 0;

            storagePermissionGranted = permissionGranted;
            if (!permissionGranted) {
                pendingPermissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
            }

            // The request also fires when pendingPermissions still holds an earlier non-null
            // value. The result arrives in onRequestPermissionsResult with code 101, so the return
            // value shows only the state before that request.
            if (pendingPermissions != null && pendingPermissions.length != 0) {
                permissionTitle.setText("存储空间权限使用说明");
                permissionContent.setText("用于使用逐浪小说导入本地书籍等功能和服务");
                permissionLayout.setVisibility(View.VISIBLE);
                requestPermissions(pendingPermissions, 101);
            }
            return storagePermissionGranted;
        }

        return permissionGranted;
    }

    @Override
    public void confirmDialogNegativeEvent(String tag) {
        // A null tag is ignored, so the tag checks below can assume a non-null value.
        if (tag == null) return;

        if (tag.contains("user_tag_remove_boos")) {
            if (contentFragment == null) return;
            BaseFragment baseFragment = contentFragment.getPageFragment(0);
            ((ShelfFragment) baseFragment).confirmDialogNegativeEvent(tag);
        } else if (tag.equals("guide_sign")) {
            AnswerTracker.flush();
            EventLogger.getInstance().logTerminate(App.getZLAnswerDevice(), UserSessionUtils.getUserId(), NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()), DeviceUtils.getClientIp(), App.getZlAnswerAppInfo(), "");
            ChapterCache.getInstance().clearChapterListCache();
            LifecycleReporter.onKillProcess(this);
            ToastUtils.getInstance().release();
            EventLogger.getInstance().destroy();
            AppConfig.getInstance().clear();
            finish();
        } else if (!tag.equals("last_read")) {
            super.confirmDialogNegativeEvent(tag);
        }
    }

    @Override
    public void confirmDialogPositiveEvent(String tag) {
        // Page 2 is cast to ExploreFragment and page 1 to BookStoreFragment, depending on the tag
        // suffix.
        if (tag.contains("user_tag_sendflowers_find") || tag.contains("user_tag_rewardconfirm_find")) {
            ExploreFragment exploreFragment = (ExploreFragment) contentFragment.getPageFragment(2);
            exploreFragment.confirmDialogPositiveEvent(tag);
        } else if (tag.contains("user_tag_sendflowers_bookstore") || tag.contains("user_tag_rewardconfirm_bookstore")) {
            BookStoreFragment bookStoreFragment = (BookStoreFragment) contentFragment.getPageFragment(1);
            bookStoreFragment.confirmDialogPositiveEvent(tag);

        } else if (tag.equals("guide_sign")) {
            startActivity(WebStoreNavigator.getInstance().createStoreIntent(this));
        } else if (tag.contains("user_tag_task")) {
            // The tag is "user_tag_task,<url>"; the second field is opened as a URL.
            String[] t = tag.split(",");
            String url = t[1];
            startActivity(WebStoreNavigator.getInstance().createUrlIntent(this, url));
        } else if (!tag.contains("last_read")) {
            super.confirmDialogPositiveEvent(tag);
        }
    }

    /**
     * Do splash.
     *
     * @param intent the intent
     */
    public void doSplash(Intent intent) {
        // Reads only the "actionUrl" extra; a null intent or an empty value does nothing.
        if (intent == null) return;
        String actionUrl = intent.getStringExtra("actionUrl");
        if (TextUtils.isEmpty(actionUrl)) return;

        // Handles the app's own openview scheme, the app's own read scheme and plain http URLs;
        // anything else is ignored.
        if (actionUrl.startsWith("dorrezo://app/openview")) {
            HashMap<String, String> params = WebStoreNavigator.getInstance().parseQueryParams(actionUrl);
            String url = "";
            String viewName = params.get("view");
            if ("recharge".equals(viewName)) {
                if (!UserSessionUtils.isLoggedIn(this)
                        || UserSessionUtils.getCurrentUser().getDeviceOnly() == 1) {
                    LoginRouter.getInstance().startLoginForResult(this, 8989);
                    return;
                }

                url = NetworkUtils.UrlConstants.RECHARGE_URL;
                HashMap<String, String> headerMap = new HashMap<>();
                // An "act" parameter is appended and echoed in headers; for example act=vip gives
                // RECHARGE_URL + "&act=vip" with PARAM_KEY "&act" and PARAM_VALUE "vip".
                if (params.containsKey("act")) {
                    String value = params.get("act");
                    url += "&act=" + value;
                    headerMap.put("PARAM_KEY", "&act");
                    headerMap.put("PARAM_VALUE", value);
                }
                headerMap.put("from", "5");
                headerMap.put("bookid", "-");
                startActivity(WebStoreNavigator.getInstance()
                        .createRechargeIntent(getApplicationContext(), url, headerMap));
            } else if ("sign".equals(viewName)) {
                context.startActivity(WebStoreNavigator
                        .getInstance().createUrlIntent(context, NetworkUtils.UrlConstants.SIGN_URL));
            } else if ("gift".equals(viewName)) {
                String type = params.containsKey("type") ? params.get("type") : "";
                String bookid = params.containsKey("bookid") ? params.get("bookid") : "";

                // Type "1" opens the related-books page and "2" the book web page; other types
                // open nothing.
                if ("1".equals(type)) {
                    startActivity(WebStoreNavigator.getInstance()
                            .createBookRelatedIntent(this, bookid));
                } else if ("2".equals(type)) {
                    startActivity(WebStoreNavigator.getInstance()
                            .createBookWebIntent(this, bookid));
                }
            } else if ("fans".equals(viewName)) {
                String type = params.containsKey("type") ? params.get("type") : "";
                String bookid = params.containsKey("bookid") ? params.get("bookid") : "";

                // Type "1" opens the fans ranking and "2" the reward ranking; other types open
                // nothing.
                if ("1".equals(type)) {
                    startActivity(WebStoreNavigator.getInstance()
                            .createFansRankIntent(this, bookid));
                } else if ("2".equals(type)) {
                    startActivity(WebStoreNavigator.getInstance()
                            .createRewardRankIntent(this, bookid));
                }
            } else if ("coupon".equals(viewName)) {
                startActivity(WebStoreNavigator.getInstance().createUrlIntent(this, NetworkUtils.UrlConstants.COUPON_URL));
            }
        } else if (actionUrl.startsWith("dorrezo://app/read")) {
            HashMap<String, String> params = WebStoreNavigator.getInstance().parseQueryParams(actionUrl);
            // A read link overwrites the shared launch fields before the local lookup and the
            // possible loadBookInfo.
            launchBookId = params.get("bookid");
            launchChapterIndex = params.get("chapterindex");
            List<Book> books = Book.queryByBookId(launchBookId);
            if (!books.isEmpty()) {
                openReader(books.get(0), launchBookId, launchChapterIndex);
            } else {
                showLoadingDialog("正在加载书籍...");
                homePresenter.loadBookInfo(launchBookId);
            }
        } else {
            if (DeviceUtils.isHttpUrl(actionUrl)) {
                context.startActivity(WebStoreNavigator
                        .getInstance().createUrlIntent(context, actionUrl));
            }
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        // Runs the same handlers as onCreate but calls doSplash after the push handler, and shows
        // no ad pop-up.
        super.onNewIntent(intent);
        handleLaunchIntent(intent);
        handlePushIntent(intent);
        doSplash(intent);
        handleAudioIntent(intent);
    }

    public void downChapterListError(String msg) {
        // Dismisses the loading dialog before the toast, so the screen does not stay blocked after
        // a failure.
        pdDismisLoadingDialog();
        showToast(msg);
    }

    public void downChapterListSuccess(String bookId) {
        pdDismisLoadingDialog();
        // Looks the book up by launchBookId rather than by the bookId argument, so that field must
        // still hold the same id; get(0) throws when nothing is stored.
        openReader(Book.queryByBookId(launchBookId).get(0), bookId, launchChapterIndex);
    }

    @Override
    public void floatButton1() {
        if (contentFragment != null) {
            contentFragment.showFloatButton();
        }
    }

    @Override
    public void floatButton2() {
        if (contentFragment != null) {
            contentFragment.hideFloatButton();
        }
    }

    public void getBookInfoForFreeReadError() {
        pdDismisLoadingDialog();
        showToast("获取书籍新信息失败,无法阅读该书");
    }

    public void getBookInfoForFreeReadSuccess(Book book) {
        pdDismisLoadingDialog();
        // The fetched book is saved first, so later lookups by id find it.
        Book.save(book);

        // For this one publisher the chapter list is downloaded before reading, and the flow ends
        // in downChapterListSuccess or downChapterListError.
        if ("移动和阅读".equals(book.getPublisher())) {
            showLoadingDialog("正在加载目录...");
            homePresenter.downloadChapters(launchBookId);
        } else {
            openReader(book, book.getBookId(), launchChapterIndex);
        }
    }

    /**
     * The shelf page is updated first; if it is missing, the method returns and the explore page
     * is not updated either.
     */
    public void listenPlayStatus(String bookId, int status, String bookName) {
        if (contentFragment == null) return;
        ShelfFragment shelfFragment = (ShelfFragment) contentFragment
                .getPageFragment(0);
        if (shelfFragment == null) return;
        shelfFragment.setFilter(bookId, status, bookName);

        ExploreFragment exploreFragment = (ExploreFragment) contentFragment
                .getPageFragment(2);
        if (exploreFragment == null) return;
        exploreFragment.updatePlayingState(bookId, status, bookName);
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result to the one-key login helper for QQ authorization; both listener
        // callbacks only call super.
        OneKeyLogin.qqAuthorizeCallBack(requestCode, resultCode, data, new AuthListener() {
            @Override
            public void onError(final Exception e) {
                super.onError(e);
            }

            @Override
            public void onSuccess(final Object loginResp) {
                super.onSuccess(loginResp);
            }
        });

        // Detects a switch away from a guest account: the stored guest nickname and the login
        // method are non-empty, and the stored guest id differs from the current user id.
        if (resultCode == RESULT_OK) {
            User currentUser = UserSessionUtils.getCurrentUser();
            if (currentUser == null) return;

            final String username = PrefsUtils.getAppString("auto_account_nickname", "");
            String userId = PrefsUtils.getAppString("auto_account_user_id", "");
            String loginVia = PrefsUtils.getAppString("current_login_via", "");

            // 游客账号切换到其他账号
            if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(loginVia)
                    && !userId.equals(String.valueOf(currentUser.getUserId()))) {
                // Clearing the login method means the switch message appears only once per switch.
                PrefsUtils.putAppString("current_login_via", "");

                String target = currentUser.getNickName();
                String via = "";
                // Maps the stored login method to a display label; an unknown method leaves the
                // label empty.
                if (loginVia.equalsIgnoreCase("mobile")) {
                    via = "手机账号";
                } else if (loginVia.equalsIgnoreCase("weibo")) {
                    via = "微博账号";
                } else if (loginVia.equalsIgnoreCase("weixin")) {
                    via = "微信账号";
                } else if (loginVia.equalsIgnoreCase("QQ")) {
                    via = "qq账号";
                } else if (loginVia.equalsIgnoreCase("dorrezo")) {
                    via = "逐浪账号";
                } else if (loginVia.equalsIgnoreCase("wifi")) {
                    via = "wifi账号";
                }

                final String tip = "您已从游客账号" + username + "切换至" + via + target + "，原账号逐浪币等资产，您在退出登录后可以继续使用哦。";
                // Shows the message 500 ms later rather than at once.
                new Handler().postDelayed(() -> showAccountChangedDialog(tip), 500);

                ChapterCache.getInstance().sendChangeAccountAction(this);
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Checks for a limit-free pop-up each time the window attaches.
        checkLimitFree();

        LogUtils.getInstance().log("MainActivity---onAttachedToWindow");
    }

    @Override
    public void onBackPressed() {
        if (selectedFragment != null && selectedFragment.shouldTrackPage()) {
            return;
        }

        String curDate = DeviceUtils.getCurrentDate();
        // Shows the sign-in reminder at most once per day per user, and only when the user has not
        // signed in today. The date is stored before the dialog appears, and this press does not
        // exit.
        if (UserSessionUtils.isLoggedIn(App.getInstance()) && !curDate.equals(PrefsUtils.getAppString("sign_date" + UserSessionUtils.getUserId(), ""))
                && !curDate.equals(PrefsUtils.getAppString("show_guide_sign_dialog" + UserSessionUtils.getUserId(), ""))) {
            PrefsUtils.putString(App.getInstance(), "show_guide_sign_dialog" + UserSessionUtils.getUserId(), curDate);
            showConfirmDialog("提示", PrefsUtils.getAppString("alertOnExit", "您今天还未签到哦，每日最高可领50奖金币！更有全勤大奖iPhone X等你领！"), "退出", "去签到",
                    "guide_sign");
            return;
        }

        // Exits on a second press within 2000 ms; with a first press at 10000, a press at 11500
        // exits, while one at 12500 toasts again and resets the time.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            lastBackPressTime = System.currentTimeMillis();
            ToastUtils.getInstance().show("再按一次退出" + getResources().getString(com.dorrezo.m.thirdloginshare.R.string.app_name));
            return;
        }

        // The tracker is flushed and the terminate event is logged before the logger is destroyed;
        // the same order is used for the sign-dialog exit.
        AnswerTracker.flush();
        EventLogger.getInstance().logTerminate(App.getZLAnswerDevice(), UserSessionUtils.getUserId(), NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()), DeviceUtils.getClientIp(), App.getZlAnswerAppInfo(), "");
        ChapterCache.getInstance().clearChapterListCache();
        LifecycleReporter.onKillProcess(this);
        ToastUtils.getInstance().release();
        EventLogger.getInstance().destroy();
        AppConfig.getInstance().clear();
        finish();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Every configuration change posts IndexHolder(1).
        EventBus.getInstance().postDefault(new IndexHolder(1));
    }

    @Override
    public void onCreateSupportNavigateUpTaskStack(@NonNull final TaskStackBuilder builder) {
        super.onCreateSupportNavigateUpTaskStack(builder);
    }

    @Override
    protected void onDestroy() {
        DeviceUtils.initServices();
        // Stops the message service started in onCreate.
        stopMsgService();
        super.onDestroy();
    }

    @Override
    public void permissionIsGrant() {
        super.permissionIsGrant();
        permissionLayout.setVisibility(View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The overlay is hidden whatever the request code or result.
        permissionLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // Unregisters the receiver registered in onResume; each resume creates a new receiver, so
        // this pairing must stay in step.
        unregisterReceiver(batteryReceiver);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        batteryReceiver = new BatteryBroadcast();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryReceiver, intentFilter);
    }

    @Override
    protected void rxSubscription() {
        // Each subscription is added to subscriptionList. Most listen on bus channel 1, and
        // playback strings listen on channel 10.
        Subscription sub1 = EventBus.getInstance().observe(1, Offset.class).subscribe(event -> {
            onLoginChanged(event);
        });
        subscriptionList.add(sub1);

        // PlaybackState events are received but ignored; playback updates come through the channel
        // 10 strings instead.
        Subscription sub2 = EventBus.getInstance().observe(1, PlaybackState.class).subscribe(event -> {

        });
        subscriptionList.add(sub2);

        Subscription sub3 = EventBus.getInstance().observe(1, RecommendHolder.class).subscribe(event -> {
            onRecommendEvent(event);
        });
        subscriptionList.add(sub3);

        Subscription sub4 = EventBus.getInstance().observe(1, OpenSignEvent.class)
                .subscribe(event -> openSignPage(event));
        subscriptionList.add(sub4);

        Subscription sub5 = EventBus.getInstance().observe(1, ShowRecommendEvent.class)
                .subscribe(event -> showRecommendBooks(event));
        subscriptionList.add(sub5);

        Subscription sub6 = EventBus.getInstance().observe(1, DownloadSuccessEvent.class)
                .subscribe(event -> showAppUpdate(event));
        subscriptionList.add(sub6);

        Subscription sub7 = EventBus.getInstance().observe(1, ChannelHolder.class)
                .subscribe(event -> updateProfileBadge(event));
        subscriptionList.add(sub7);

        // Strings on channel 10 must follow the "type,mediaId" format that handlePlayback parses.
        Subscription sub8 = EventBus.getInstance().observe(10, String.class)
                .subscribe(event -> handlePlayback(event));
        subscriptionList.add(sub8);

        Subscription sub9 = EventBus.getInstance().observe(1, ValueWrapper.class)
                .subscribe(event -> onToastEvent(event));
        subscriptionList.add(sub9);

        Subscription sub10 = EventBus.getInstance().observe(1, RefreshEvent.class)
                .subscribe(event -> onRefreshEvent(event));
        subscriptionList.add(sub10);

        Subscription sub11 = EventBus.getInstance().observe(1, BoolHolder.class).subscribe(event -> {
            onSignStateChanged(event);
        });
        subscriptionList.add(sub11);
    }

    @Override
    public void setSelectedFragment(BaseFragment fragment) {
        this.selectedFragment = fragment;
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(@NonNull final String permission) {
        return super.shouldShowRequestPermissionRationale(permission);
    }

    /**
     * Filled by showRecommendDialog and read when the recommendation dialog is tapped.
     */
    List<AppConfResponse.RecommendBooksBean> recommendBookList = new ArrayList<>();

    /**
     * Show recommend dialog.
     *
     * @param title the title
     */
    public void showRecommendDialog(String title, List<AppConfResponse.RecommendBooksBean> recommendBooksBean) {
        // Expects a non-empty list, since get(0) is used for the report and for the dialog
        // contents.
        if (!isResumed) return;
        ReportUtils.reportEvent("/shelf", "popup", ReportUtils.toBookIdsJson(new String[]{recommendBooksBean.get(0).getBookId()}));
        recommendBookList.addAll(recommendBooksBean);
        AppConfResponse.RecommendBooksBean booksBean = recommendBooksBean.get(0);
        // A recommendation dialog already on screen is dismissed so the new one replaces it.
        DialogFragment prev = (XmlViewDialogFragment) getSupportFragmentManager()
                .findFragmentByTag("user_tag_commend_book");
        if (prev != null) {
            prev.dismiss();
        }

        XmlViewDialogFragment dialog = XmlViewDialogFragment
                .newInstanceWithImages(R.layout.dialog_commend_book, new int[]{
                                R.id.tv_recommend_title, R.id.tv_name, R.id.tv_author,
                                R.id.tv_des}, new String[]{
                                title,
                                booksBean.getBookName(), booksBean.getBookAuthor(),
                                booksBean.getBookDescription()}, new int[]{R.id.iv_cover},
                        new String[]{booksBean.getBookCoverUrl()},
                        "user_tag_commend_book", true, R.style.CommonDialogStyle);
        // An isShowAd value of 1 turns on the ad mode of the dialog; any other value turns it off.
        boolean isShowAd = (booksBean.getIsShowAd() == 1) ? true : false;
        dialog.setCommendFlag(isShowAd);
        dialog.show(getSupportFragmentManager(), "user_tag_commend_book");
    }

    @Override
    public void showShareDialog(ShelfItem item) {
        if (!isResumed) return;

        // Remembered so that the share callback can build share info for this item.
        shareBook = item;
        DialogFragment prev = (XmlViewDialogFragment) getSupportFragmentManager()
                .findFragmentByTag("user_tag_book_share");
        if (prev != null) {
            prev.dismiss();
        }

        XmlViewDialogFragment dialog = XmlViewDialogFragment
                .newInstanceWithImages(R.layout.dialog_xml_book_share, null, null, null,
                        null, "user_tag_book_share", true, R.style.CommonDialogStyle);

        dialog.show(getSupportFragmentManager(), "user_tag_book_share");
    }

    /**
     * Start read recommend book.
     *
     * @param bookIds the book ids
     */
    public void startReadRecommendBook(List<String> bookIds) {
        // Only the first id is used. When the book is stored locally it opens at
        // launchChapterIndex, which may still hold a value from an earlier intent.
        if (bookIds == null || bookIds.isEmpty()) return;

        String id = bookIds.get(0);
        List<Book> books = Book.queryByBookId(id);
        if (!books.isEmpty()) {
            openReader(books.get(0), id, launchChapterIndex);
        } else {
            // launchBookId is set before loadBookInfo because the success callbacks read it.
            launchBookId = id;
            showLoadingDialog("正在加载书籍...");
            homePresenter.loadBookInfo(id);
        }
    }

    public void updateUnSyncBooksDone() {

    }

    @Override
    public void shareSucess(int shareType, boolean promotion) {

    }

    public void failure(int error, boolean promotion) {

    }
}
