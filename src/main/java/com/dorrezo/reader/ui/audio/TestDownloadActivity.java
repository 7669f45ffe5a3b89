/*
 * Uses the activity_test layout with three bound buttons: one shows a play list sheet, one opens
 * the download list, and one logs the download tasks. The download manager is fetched in onCreate
 * and released in onDestroy, so this screen holds it only while the activity is alive.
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
import com.dorrezo.reader.db.DownloadDb;
import com.dorrezo.reader.download.DownloadManager2;
import com.dorrezo.reader.download.DownloadTask;
import com.dorrezo.reader.ui.common.BaseCommonActivity;
import com.dorrezo.reader.utils.SharedGson;
import com.dorrezo.reader.utils.UserSessionUtils;

import java.util.ArrayList;
import java.util.List;

public class TestDownloadActivity extends BaseCommonActivity {

    /**
     * getClass() gives the runtime class, so the value here is "testdownloadactivity"; the log
     * calls pass the literal "TAG".
     */
    private final String TAG = getClass().getSimpleName().toLowerCase();

    @BindView(R.id.btn_play_list)
    Button btnPlayList;

    @BindView(R.id.btn_download_list)
    Button btnDownloadList;

    @BindView(R.id.btn_get_db)
    Button btnGetDb;

    PlayListFragment playListFragment = new PlayListFragment();
    DownloadManager2 downloadManager;

    /**
     * Logs every task as JSON while splitting the tasks by isCompleted. It then logs the completed
     * ones, then the user's downloaded-book rows from DownloadDb under that same heading, then the
     * pending ones. For A (completed) and B (not), the order is A, B, A, the rows, then B.
     */
    private void logDownloadTasks() {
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

    private void showPlayList() {
        playListFragment.show(getSupportFragmentManager(), "play_list");
    }

    /**
     * The layout must be set before ButterKnife.bind, because binding looks up the three ids in
     * it. downloadManager is assigned before any listener can fire.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_test);
        ButterKnife.bind(this);

        downloadManager = DownloadManager2.getInstance(context);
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
                logDownloadTasks();
            }
        });
    }

    /**
     * The download manager is released before super.onDestroy, while the activity is still intact.
     */
    @Override
    protected void onDestroy() {
        downloadManager.release();
        super.onDestroy();
    }
}
