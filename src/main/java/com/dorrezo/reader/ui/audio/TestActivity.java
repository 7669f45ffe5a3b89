/*
 * Hosts a screen of buttons, each running one manual check against the reader's downloads, chapter
 * cache, purchase API, login screens and audio dialogs. onCreate sets the layout, binds the views
 * and attaches a listener to each button. Most handlers only log what they find: download tasks
 * split into completed and pending, chapter ids for fixed books, and timings for reading and
 * hashing every file in the offline folder. That last one runs on a background thread. The others
 * open another activity or show a dialog.
 */
package com.dorrezo.reader.ui.audio;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorrezo.reader.R;
import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.db.DownloadDb;
import com.dorrezo.reader.download.DownloadManager2;
import com.dorrezo.reader.download.DownloadTask;
import com.dorrezo.reader.rx.ReaderSubscriber;
import com.dorrezo.reader.ui.common.BaseActivity;
import com.dorrezo.reader.ui.login.v2.MobileLoginActivity;
import com.dorrezo.reader.ui.login.v2.WifiLoginActivity;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.utils.StoragePaths;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.SharedGson;
import com.dorrezo.reader.utils.IntentHelper;
import com.dorrezo.reader.utils.LogUtils;
import com.dorrezo.reader.utils.LongParseUtils;
import com.dorrezo.reader.utils.Md5Utils;
import com.dorrezo.reader.utils.UserSessionUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the timer dialog's listener, but taskTimeChanged below is empty, so timer changes
 * have no effect on this screen.
 */
public class TestActivity extends BaseActivity implements PlayerTimerDialog.TimerListener {

    /**
     * getClass() gives the runtime class, so for this class the value is "testactivity"; the log
     * calls below pass the literal "TAG" instead.
     */
    private final String TAG = getClass().getSimpleName().toLowerCase();

    /**
     * These button fields stay null until ButterKnife.bind in onCreate fills them through
     * TestActivity_ViewBinding.
     */
    @BindView(R.id.btn_play_list)
    Button btnPlayList;

    @BindView(R.id.btn_download_list)
    Button btnDownloadList;

    @BindView(R.id.btn_get_db)
    Button btnGetDb;

    /**
     * The fragment and the dialog are created once per activity instance and shown again on each
     * click under the tags "play_list" and "play_timer_dialog".
     */
    PlayListFragment playListFragment = new PlayListFragment();
    PlayerTimerDialog playTimerDialog = new PlayerTimerDialog();
    /**
     * Assigned in onCreate and read by logAllDownloadTasks, which can only be reached from a click
     * after onCreate has run.
     */
    DownloadManager2 downloadManager;

    private void showPlayList() {
        playListFragment.show(getSupportFragmentManager(), "play_list");
    }

    private void showPlayTimerDialog() {
        playTimerDialog.show(getSupportFragmentManager(), "play_timer_dialog");
    }

    /**
     * Uses a fixed book id. The folder is StoragePaths.booksPath followed by the current user id, a
     * separator and "417952".
     */
    private void checkDownloadedBook() {
        UserSessionUtils.getUserId();
        String bookId = "417952";
        File bookDir = new File(StoragePaths.booksPath + UserSessionUtils.getUserId()
                                    + File.separator + bookId);
        parseBookFiles(bookDir, bookId);
    }

    /**
     * Decrypts every ".zl" chapter file in bookDir with ChapterCache, passing bookId, and keeps
     * nothing. For "1203.zl" the chapter id is "1203", and the file is rebuilt as booksPath +
     * userId + "/" + bookId + "/1203.zl".
     */
    private void parseBookFiles(File bookDir, String bookId) {
        String[] fileNames = bookDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".zl");
            }
        });

        UserSessionUtils.getUserId();

        // File.list returns null when bookDir is missing, is not a directory, or cannot be read,
        // so nothing is decrypted then.
        if (fileNames == null) {
            return;
        }

        for (int i = 0; i < fileNames.length; i++) {
            String fileName = fileNames[i];
            // replace drops every ".zl" in the name, not only the suffix, so "x.zl.zl" gives "x".
            String chapterId = fileName.replace(".zl", "");
            LongParseUtils.parseStringToLong(chapterId);
            // The path is rebuilt from the same parts checkDownloadedBook used for bookDir, so it
            // points into the folder that was listed only for that caller.
            File chapterFile = new File(StoragePaths.booksPath + UserSessionUtils.getUserId()
                                            + File.separator + bookId
                                            + File.separator + fileName);
            String content = ChapterCache.getInstance().decryptChapter(chapterFile, bookId);
            content.substring(0, 10);
        }
    }

    /**
     * Logs every task as JSON in one pass while splitting the tasks by isCompleted. It then logs
     * the completed ones, then the current user's downloaded-book rows from DownloadDb with no
     * heading of their own, then the pending ones. For tasks A (completed) and B (not), the output
     * is A, B, then A, then the rows, then B.
     */
    private void logAllDownloadTasks() {
        List<DownloadTask> downloadTasks = downloadManager.getTaskInfos();
        List<DownloadTask> downloadedList = new ArrayList<>();
        List<DownloadTask> downloadingList = new ArrayList<>();
        Log.d("TAG", "---------------------所有任务---------------------");
        for (DownloadTask downloadTask : downloadTasks) {
            if (downloadTask.isCompleted()) {
                downloadedList.add(downloadTask);
            } else {
                downloadingList.add(downloadTask);
            }
            Log.d("TAG", SharedGson.getInstance().getGson().toJson(downloadTask));
        }
        Log.d("TAG", "---------------------已下载任务---------------------");
        for (DownloadTask downloadTask : downloadedList) {
            Log.d("TAG", SharedGson.getInstance().getGson().toJson(downloadTask));
        }

        List<DownloadedFragment.BookItem> downloadedBookItemList = DownloadDb.getDownloadedBooks(
            UserSessionUtils.getUserId());
        for (DownloadedFragment.BookItem downloadedBookItem : downloadedBookItemList) {
            Log.d("TAG", SharedGson.getInstance().getGson().toJson(downloadedBookItem));
        }
        Log.d("TAG", "---------------------正在下载任务---------------------");
        for (DownloadTask downloadTask : downloadingList) {
            Log.d("TAG", SharedGson.getInstance().getGson().toJson(downloadTask));
        }
    }

    private void openDownloadList() {
        Intent intent = new Intent(this, DownloadListActivity.class);
        startActivity(intent);
    }

    /**
     * Asks the purchasedChapters endpoint about fixed book "342510", sent as the map {"bookId":
     * "342510"}. Both callbacks only defer to ReaderSubscriber, so the result is not used here.
     */
    private void requestPurchasedChapters() {
        String bookId = "342510";
        HashMap<String, Object> map = new HashMap<>();
        map.put("bookId", bookId);
        ApiServiceManager.getInstance()
            .purchasedChapters(map)
            .subscribe(new ReaderSubscriber<HashMap<String, String>>() {
                @Override
                public void onSuccess(HashMap<String, String> data) {
                    super.onSuccess(data);
                }

                @Override
                public void onError(RestError error) {
                    super.onError(error);
                }
            });
    }

    /**
     * super.onCreate runs first, then context is set so that the click handlers that pass context
     * get this activity. setContentView must come before ButterKnife.bind and every findViewById,
     * because they look up ids in the inflated activity_test layout.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_test);
        ButterKnife.bind(this);

        downloadManager = DownloadManager2.getInstance(context);
        // This button and the ones after btnGetDb are found by id here instead of through bound
        // fields.
        findViewById(R.id.btn_add_task).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Times reading all offline files and hashing them in two different ways
                new Thread() {
                    @Override
                    public void run() {
                        File offlineBooksDir = new File(StoragePaths.offlinePath);
                        File[] offlineBooks = offlineBooksDir.listFiles();
                        // listFiles gives null when the offline folder is missing or unreadable,
                        // and the thread then ends without logging anything.
                        if (offlineBooks == null) {
                            return;
                        }
                        long start;

                        // Three timed passes over the same files. Each one resets start, and each
                        // one ends with a log line giving the file count and the elapsed
                        // milliseconds: a plain read to a string, Md5Utils.md5File, and a
                        // hand-rolled MessageDigest loop.
                        start = System.currentTimeMillis();
                        LogUtils.getInstance().log("test_file_MD5________开始读取offline目录下所有文件");
                        for (File offlineBook : offlineBooks) {
                            FileUtils.readFileToString(offlineBook);
                        }
                        LogUtils.getInstance().log("test_file_MD5________offline目录下所有文件读取完毕，总共"
                            + offlineBooks.length
                            + "个文件，耗时：" + (System.currentTimeMillis() - start));

                        LogUtils.getInstance().log("test_file_MD5________开始获取offline目录下所有文件的MD5值");
                        start = System.currentTimeMillis();
                        for (File offlineBook : offlineBooks) {
                            // A file that fails to hash prints its stack trace and the loop moves
                            // on, and that file's time still counts toward the pass.
                            try {
                                Md5Utils.md5File(offlineBook.getAbsolutePath());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        LogUtils.getInstance().log("test_file_MD5________offline目录下所有文件的MD5值获取完毕，总共"
                            + offlineBooks.length
                            + "个文件，耗时：" + (System.currentTimeMillis() - start));

                        // start is taken before MessageDigest.getInstance, so the lookup time is
                        // part of the third pass. Unlike the first two passes, this one has no
                        // start log line.
                        start = System.currentTimeMillis();
                        MessageDigest md = null;
                        try {
                            md = MessageDigest.getInstance("MD5");
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        }
                        for (File offlineBook : offlineBooks) {
                            try {
                                FileInputStream fis = new FileInputStream(offlineBook);
                                // A 256 KiB buffer (1024 * 256 = 262144 bytes) is allocated for
                                // each file. read returns -1 at end of file, which ends the loop.
                                byte[] buffer = new byte[1024 * 256];
                                int len;
                                while ((len = fis.read(buffer)) > 0) {
                                    md.update(buffer, 0, len);
                                }
                                ByteArrayInputStream bis = new ByteArrayInputStream(buffer);
                                DigestInputStream dis = new DigestInputStream(bis, md);
                                md = dis.getMessageDigest();
                                // digest() finishes the hash and resets md, so the next file
                                // starts from an empty digest.
                                byte[] md5 = md.digest();
                                Md5Utils.bytesToHex(md5);
                            } catch (IOException e) {
                                LogUtils.getInstance().log("test_file_MD5________第二种方式_______IO异常");
                            }
                        }
                        LogUtils.getInstance().log("test_file_MD5________第二种方式_______offline目录下所有文件的MD5值获取完毕，总共"
                            + offlineBooks.length
                            + "个文件，耗时：" + (System.currentTimeMillis() - start));
                    }
                }.start();
            }

        });
        btnPlayList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlayList();
            }
        });
        btnDownloadList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDownloadList();
            }
        });
        btnGetDb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logAllDownloadTasks();
            }
        });

        // Opens the audio chapter screen for fixed book id "432389" through IntentHelper.
        findViewById(R.id.btn_book_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentHelper.startAudioBookChapter(context, "432389");
            }
        });

        findViewById(R.id.btn_play_timer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlayTimerDialog();
            }
        });

        findViewById(R.id.btn_check_book).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkDownloadedBook();
            }
        });

        findViewById(R.id.btn_opening_books).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPurchasedChapters();
            }
        });

        findViewById(R.id.btn_mobile_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, MobileLoginActivity.class));
            }
        });

        findViewById(R.id.btn_wifi_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, WifiLoginActivity.class));
            }
        });

        // Looks up the chapter id at "100" for three fixed books. The divider lines bracket any
        // logging done inside getChapterId, and the last line joins the three results with commas.
        findViewById(R.id.btn_chapter_cache).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.getInstance().log("=======================================================");
                String s1 = ChapterCache.getInstance().getChapterId("404834", "100");
                LogUtils.getInstance().log("=======================================================");
                String s2 = ChapterCache.getInstance().getChapterId("394008", "100");
                LogUtils.getInstance().log("=======================================================");
                String s3 = ChapterCache.getInstance().getChapterId("408502", "100");
                LogUtils.getInstance().log("=======================================================");
                LogUtils.getInstance().log("章节Id：" + s1 + "," + s2 + "," + s3);
            }
        });

        // Drops ChapterCache's cached chapter lists, then logs a line to confirm it.
        findViewById(R.id.btn_clear_cache_chapters).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChapterCache.getInstance().clearChapterListCache();
                LogUtils.getInstance().log("清除目录缓存");
            }
        });
    }

    /**
     * Only defers to the base class; the download manager obtained in onCreate is left as it is.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void taskTimeChanged(int time) {

    }
}
