/*
 * Fetches a book cover through ApiServiceManager.downloadCover and saves it as "<bookId>.cover" in
 * StoragePaths.coverDir, then posts a CoverDownloadedEvent. As an IntentService it handles start
 * intents one at a time on a worker thread in onHandleIntent, which reads the "url" and "bookId"
 * extras and skips ids already being downloaded.
 */
package com.dorrezo.reader.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.response.DownloadFileResponse;
import com.dorrezo.reader.event.CoverDownloadedEvent;
import com.dorrezo.reader.event.ReaderEventBus;
import com.dorrezo.reader.rx.ReaderSubscriber;
import com.dorrezo.reader.utils.StoragePaths;
import com.dorrezo.reader.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * 下载书籍封面
 */

public class DownLoadCoverService extends IntentService {

    /**
     * Hold the extras of the intent currently being handled and are overwritten by each new
     * intent.
     */
    private String url;
    private String bookId;

    /**
     * Keyed by book id; an id stays in the map until its copy succeeds, and an intent for an id
     * still present returns without fetching.
     */
    public HashMap<String, String> downloadingBookIds = new HashMap<String, String>();

    /**
     * The system instantiates services through a public no-argument constructor; the string names
     * the worker thread.
     */
    public DownLoadCoverService() {
        this("DownLoadCoverService");
    }

    public DownLoadCoverService(String name) {
        super(name);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent == null)
            return;
        url = intent.getStringExtra("url");
        bookId = intent.getStringExtra("bookId");
        if (downloadingBookIds.containsKey(bookId)) {
            return;
        }
        downloadingBookIds.put(bookId, bookId);

        final File coverFile = new File(StoragePaths.coverDir, bookId + ".cover");
        try {
            ApiServiceManager
                    .getInstance()
                    .downloadCover(url)
                    .subscribe(new ReaderSubscriber<DownloadFileResponse>() {
                        @Override
                        public void onNext(DownloadFileResponse downloadFileResponse) {
                            // Only code 0 saves the file and frees the id; another code or a
                            // failed copy leaves the id in the map, so later intents for that book
                            // are skipped.
                            if (downloadFileResponse.getCode() == 0) {
                                try {
                                    FileUtils.copyFile(downloadFileResponse.getFile(), coverFile);
                                    downloadingBookIds.remove(bookId);
                                    CoverDownloadedEvent event = new CoverDownloadedEvent();
                                    ReaderEventBus.getInstance().postDefault(event);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(RestError error) {
                            super.onError(error);
                        }

                        @Override
                        public void onCompleted() {

                        }

                    });
        }catch (Exception e){

        }
    }


}
