/*
 * Pushes the user's pending bookshelf changes to the cloud and runs the home screen's other
 * background network tasks: the app update check, chapter-list download, book info lookup and
 * per-user configuration fetch. Each method starts one request through ApiServiceManager, handles
 * the result in a ReaderSubscriber, writes local state (shelf rows, preferences, activity rows,
 * chapter files) and then reports back to the MainActivity or posts an EventBus event. The two
 * bookshelf requests share two completion flags, so the activity hears once that both have
 * finished, whichever answers last.
 */
package com.dorrezo.reader.ui.home;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.response.AppUpdateResponse;
import com.dorrezo.reader.api.response.DownloadFileResponse;
import com.dorrezo.reader.api.response.UserConfResponse;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.db.BookShelf2;
import com.dorrezo.reader.db.AppActivity2;
import com.dorrezo.reader.event.BoolHolder;
import com.dorrezo.reader.event.EventBus;
import com.dorrezo.reader.event.MembershipSloganEvent;
import com.dorrezo.reader.event.WriterSloganEvent;
import com.dorrezo.reader.rx.ReaderSubscriber;
import com.dorrezo.reader.service.DownApkService;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.utils.BookAccessUtils;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.LogUtils;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.PrefsUtils;
import com.dorrezo.reader.utils.StoragePaths;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.utils.ZipUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class SyncController {
    /**
     * Checked for null before every callback, so any callback path may return early without
     * notifying the screen.
     */
    MainActivity activity;
    ApiServiceManager apiService;
    /**
     * Set by the delete path once the cloud delete has finished, whether or not it succeeded; read
     * by the add path to decide whether it is the last one to finish.
     */
    boolean cloudDeleteDone = false;
    /**
     * Mirror of cloudDeleteDone for the add path; a path calls updateUnSyncBooksDone only if the
     * other path's flag is already true.
     */
    boolean cloudAddDone = false;
    public SyncController(MainActivity activity, ApiServiceManager apiServiceTmp) {
        this.activity = activity;
        apiService = apiServiceTmp;
    }

    /**
     * 同步书架，将本地未同步的书籍同步到云端
     *
     * @param unSyncAddIds    需要同步到云端的书籍
     * @param unSyncDeleteIds 需要从云端删除的书籍
     */
    public void syncBooks(String[] unSyncAddIds, String[] unSyncDeleteIds) {
        // Both flags are cleared before either request starts; otherwise a true flag left from an
        // earlier sync would make the first finisher report completion too early.
        cloudDeleteDone = false;
        cloudAddDone = false;
        // With both arrays empty, cloudAddBooks sets cloudAddDone but sees cloudDeleteDone false
        // and stays quiet, then cloudDeleteBooks sets its flag, sees cloudAddDone true and makes
        // the single updateUnSyncBooksDone call.
        cloudAddBooks(unSyncAddIds);
        cloudDeleteBooks(unSyncDeleteIds);
    }

    private void cloudAddBooks(String[] bookIds) {
        // Null or empty input means there is nothing to upload, so the add half counts as done at
        // once.
        if (bookIds == null || bookIds.length == 0) {
            cloudAddDone = true;
            if (cloudDeleteDone) {
                if (activity == null) return;
                activity.updateUnSyncBooksDone();
            }
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("bookIds", bookIds);
        apiService.cloudAdd(map)
                .subscribe(new ReaderSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean res) {
                        super.onNext(res);
                        // Only an explicit TRUE marks the books synced (status 1 for the current
                        // user); false or null still counts as finished but leaves the local rows
                        // unsynced for a later attempt.
                        if (Boolean.TRUE.equals(res)) for (String id : bookIds){
                            BookShelf2.updateSyncStatus(id,1,UserSessionUtils.getUserId());
                        }
                        cloudAddDone = true;
                        if (cloudDeleteDone) {
                            if (activity == null) return;
                            activity.updateUnSyncBooksDone();
                        }
                    }

                    @Override
                    public void onError(RestError e) {
                        super.onError(e);
                        // A failed request also marks the add half finished, so one failing side
                        // cannot keep the activity waiting forever.
                        cloudAddDone = true;
                        if (cloudDeleteDone) {
                            if (activity == null) return;
                            activity.updateUnSyncBooksDone();
                        }
                    }
                });
    }

    private void cloudDeleteBooks(String[] bookIds) {
        if (bookIds == null || bookIds.length == 0) {
            cloudDeleteDone = true;
            if (cloudAddDone) {
                if (activity == null) return;
                activity.updateUnSyncBooksDone();
            }
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("bookIds", bookIds);
        apiService.cloudDelete(map)
                .subscribe(new ReaderSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean res) {
                        super.onNext(res);
                        // On confirmed cloud deletion the local shelf row for each book and the
                        // current user is removed as well.
                        if (Boolean.TRUE.equals(res)) for (String id : bookIds){
                            BookShelf2.deleteByBookAndUser(id,UserSessionUtils.getUserId());
                        }
                        cloudDeleteDone = true;
                        if (cloudAddDone) {
                            if (activity == null) return;
                            activity.updateUnSyncBooksDone();
                        }
                    }

                    @Override
                    public void onError(RestError e) {
                        super.onError(e);
                        // As with adding, an error still completes this half so the completion
                        // call can happen.
                        cloudDeleteDone = true;
                        if (cloudAddDone) {
                            if (activity == null) return;
                            activity.updateUnSyncBooksDone();
                        }
                    }
                });
    }

    /**
     * 检测应用更新
     */
    public void checkAppUpdate() {
        ApiServiceManager.getInstance().checkUpdate().subscribe(new ReaderSubscriber<AppUpdateResponse>() {
            @Override
            public void onNext(AppUpdateResponse appUpdate) {
                super.onNext(appUpdate);
                if (activity == null) return;
                // An answer without a version name or download URL is treated as no update.
                if (appUpdate.getVersionName() == null || appUpdate.getDownloadUrl() == null) {
                    return;
                }
                // Updates only when the server's version code is strictly greater than the
                // installed one; an equal code does nothing.
                if (appUpdate.getVersionCode() > Integer.parseInt(DeviceUtils.getVersionCode())) {
                    // On Wi-Fi the APK is downloaded in the background by DownApkService, which is
                    // given title, log, URL and MD5 as extras; on any other connection the user is
                    // asked through a dialog instead.
                    if (NetworkUtils.isWifiConnected(App.getInstance())) {
                        // 直接后台下载 apk
                        Intent downLoadIntent = new Intent(App.getInstance(), DownApkService.class);
                        downLoadIntent.putExtra("title", appUpdate.getTitle());
                        downLoadIntent.putExtra("message", appUpdate.getUpdateLog());
                        downLoadIntent.putExtra("url", appUpdate.getDownloadUrl());
                        downLoadIntent.putExtra("md5", appUpdate.getMd5());
                        try {
                            App.getInstance().getApplicationContext().startService(downLoadIntent);
                        } catch (Exception e) {
                            activity.showAppUpdateDialog(appUpdate);
                        }

                    } else {
                        activity.showAppUpdateDialog(appUpdate);
                    }
                }

            }

            @Override
            public void onError(RestError e) {
                super.onError(e);
            }
        });
    }

    /**
     * 下载该书籍的章节列表
     *
     * @param bookId
     */
    public void downloadChapters(String bookId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("bookId", bookId);
        ApiServiceManager.getInstance().downloadChapterZip(map).subscribe(new ReaderSubscriber<DownloadFileResponse>() {
            @Override
            public void onNext(DownloadFileResponse response) {
                super.onNext(response);
                // Only code 0 is handled; any other code is ignored without notifying the
                // activity.
                if (response.getCode() == 0) {
                    response.getFile();
                    // The cached chapters for this book are cleared before unzipping so the reader
                    // does not keep serving entries from the previous list.
                    ChapterCache.getInstance().clear(bookId);
                    // Chapters are extracted to CHAPTER_PATH + userId + separator + bookId,
                    // keeping each user's chapter files apart.
                    boolean result = ZipUtils.unzip(response.getFile(), StoragePaths.CHAPTER_PATH + UserSessionUtils.getUserId() + File.separator + bookId);
                    if (result) {
                        if (activity == null) return;
                        activity.downChapterListSuccess(bookId);
                    } else {
                        if (activity == null) return;
                        activity.downChapterListError("下载目录失败");
                    }
                    // The downloaded zip is removed once it has been extracted or has failed to
                    // extract.
                    response.getFile().delete();
                }
            }

            @Override
            public void onError(RestError e) {
                super.onError(e);
                if (activity == null) return;
                activity.downChapterListError("下载目录失败");
            }
        });
    }

    public void loadBookInfo(String bookId) {
        final HashMap<String, Object> map = new HashMap<>();
        map.put("bookId", bookId);
        List<Book> bookList=Book.queryByBookId(bookId);
        // Only the first local match is used; if its insert time still passes
        // BookAccessUtils.isReadable, it is returned without a network request.
        if(!bookList.isEmpty()&&BookAccessUtils.isReadable(bookList.get(0).getInsertTime())){
            if(activity==null){
                return;
            }
            activity.getBookInfoForFreeReadSuccess(bookList.get(0));
            return;
        }


        // Otherwise the book info is fetched from the server and passed to the same success
        // callback.
        apiService.bookInfo(map)
                .subscribe(new ReaderSubscriber<Book>() {
                    @Override
                    public void onNext(Book book) {
                        super.onNext(book);
                        if (activity == null) return;
                        activity.getBookInfoForFreeReadSuccess(book);
                    }

                    @Override
                    public void onError(RestError e) {
                        super.onError(e);
                        if (activity == null) return;
                        activity.getBookInfoForFreeReadError();
                    }
                });
    }

    public void fetchUserConf() {
        final HashMap<String, Object> map = new HashMap<>();
        // The device's Android SDK level is sent as a string, for example "28".
        map.put("deviceSDK", String.valueOf(Build.VERSION.SDK_INT));
        apiService.userConf(map)
                .subscribe(new ReaderSubscriber<UserConfResponse>() {
                    @Override
                    public void onNext(UserConfResponse userConfResponse) {
                        super.onNext(userConfResponse);
                        final String userId = UserSessionUtils.getUserId();
                        //限免
                        if (userConfResponse.getLimitFreeUserEndTime() >= 0) {
                            PrefsUtils.putLong(App.getInstance(), userId + "_limitFreeUserEndTime", userConfResponse.getLimitFreeUserEndTime());
                        }
                        if (userConfResponse.getLimitFreeInfo() != null) {
                            // All of this user's AppActivity2 rows are deleted before the new ones
                            // are inserted, so the table holds exactly the server's latest lists.
                            AppActivity2.deleteByUser(userId);
                            List<UserConfResponse.LimitInfo> floatDialogInfo = userConfResponse.getLimitFreeInfo().getFloatDialogInfo();
                            for (UserConfResponse.LimitInfo limitInfo : floatDialogInfo) {
                                // Float dialog entries are stored with type 1 and float button
                                // entries with type 2; an empty or null picture or action is saved
                                // as "".
                                AppActivity2 imgFileUtils = AppActivity2.create(TextUtils.isEmpty(limitInfo.getPic()) ? "" : limitInfo.getPic(), TextUtils.isEmpty(limitInfo.getAction()) ? "" : limitInfo.getAction(), limitInfo.getStartTime(), limitInfo.getEndTime(), userId, 1L);
                                AppActivity2.insert(imgFileUtils);
                            }
                            List<UserConfResponse.LimitInfo> floatButtonInfo = userConfResponse.getLimitFreeInfo().getFloatButtonInfo();
                            for (UserConfResponse.LimitInfo limitInfo : floatButtonInfo) {
                                AppActivity2 imgFileUtils = AppActivity2.create(TextUtils.isEmpty(limitInfo.getPic()) ? "" : limitInfo.getPic(), TextUtils.isEmpty(limitInfo.getAction()) ? "" : limitInfo.getAction(), limitInfo.getStartTime(), limitInfo.getEndTime(), userId, 2L);
                                AppActivity2.insert(imgFileUtils);
                            }
                            // BoolHolder(true) is posted only after the rows are written and only
                            // when limited-free info was present; an error posts
                            // BoolHolder(false).
                            EventBus.getInstance().post(new BoolHolder(true));
                            LogUtils.getInstance().log("");
                        }
                        //广告
                        if (userConfResponse.getAd() != null) {
                            PrefsUtils.putString(App.getInstance(), "UserConf_Ad", userConfResponse.getAd().getShowAd());
                        }
                        //签约标语
                        if (userConfResponse.getWriterSlogan() != null) {
                            // Each slogan is saved to preferences before its event is posted, so
                            // listeners that read the preference get the new value.
                            PrefsUtils.putString(App.getInstance(), "writer_slogan", userConfResponse.getWriterSlogan());
                            EventBus.getInstance().post(new WriterSloganEvent());
                        }
                        //包月标语
                        if (userConfResponse.getMembershipSlogan() != null) {
                            PrefsUtils.putString(App.getInstance(), "membership_slogan", userConfResponse.getMembershipSlogan());
                            EventBus.getInstance().post(new MembershipSloganEvent());
                        }
                    }

                    @Override
                    public void onError(RestError e) {
                        super.onError(e);
                        EventBus.getInstance().post(new BoolHolder(false));
                    }
                });
    }
}
