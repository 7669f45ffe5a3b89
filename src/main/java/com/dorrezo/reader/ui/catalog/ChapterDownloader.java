/*
 * Downloads a chosen set of chapters for one book as a single response and relays its progress and
 * outcome to registered DownloadListener2 objects. downloadChapters cancels any earlier call, then
 * enqueues a Retrofit call whose progress listener forwards byte counts. A successful HTTP
 * response is handed to a ZipExtractor that is created on demand. The extractor reports back
 * through onExtractResult, which notifies every listener and then shuts down and drops the
 * extractor, so the next response gets a new one.
 */
package com.dorrezo.reader.ui.catalog;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.progress.listener.ProgressResponseListener;
import com.dorrezo.reader.ui.read.ReadLock;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

public class ChapterDownloader implements ZipExtractor.ExtractCallback {
    /**
     * addListener and clearListeners lock on ReadLock.class; duplicates are rejected by equals.
     */
    List<DownloadListener2> listeners = new ArrayList<DownloadListener2>();
    /**
     * The call currently in flight, kept so that cancelDownload and the next downloadChapters can
     * cancel it.
     */
    retrofit2.Call<ResponseBody> downloadCall;
    ZipExtractor zipExtractor;

    @Override
    public void onExtractResult(String bookId, boolean ok, int status) {
        for (int i = 0; i < listeners.size(); i++) {
            if (ok) {
                listeners.get(i).onFinished(true);
            } else {
                listeners.get(i).onError(bookId);
            }
        }
        // Shuts down only after the listeners have been told, and is set to null so onResponse
        // builds a fresh extractor next time.
        if (zipExtractor != null) {
            zipExtractor.shutdownExecutor();
            zipExtractor = null;
        }
    }

    public interface DownloadListener2 {
        void onResponseProgress(long bytesRead, long contentLength, boolean done);

        void onFinished(boolean ok);

        void onError(String bookId);
    }

    public void addListener(DownloadListener2 listener) {
        synchronized (ReadLock.class) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void cancelDownload() {
        if (downloadCall != null && !downloadCall.isCanceled()) {
            downloadCall.cancel();
        }
    }

    public void clearListeners() {
        synchronized (ReadLock.class) {
            if (!listeners.isEmpty()) {
                listeners.clear();
            }
        }
    }

    public void downloadChapters(final String bookId, String[] uris) {
        cancelDownload();
        HashMap<String, Object> params = new HashMap<>();
        params.put("bookId", bookId);
        // The uris array is sent as the chapterIndexes parameter.
        params.put("chapterIndexes", uris);

        downloadCall = ApiServiceManager.getInstance().downloadEnableChapters(params, new ProgressResponseListener() {
            @Override
            public void onResponseProgress(long bytesRead, long contentLength, boolean done) {
                for (int i = 0; i < listeners.size(); i++) {
                    // A contentLength of 0 is reported to each listener as an error for the book
                    // instead of as progress, and this is checked on every progress event.
                    if (contentLength == 0) {
                        listeners.get(i).onError(bookId);
                    } else {
                        listeners.get(i).onResponseProgress(bytesRead, contentLength, done);
                    }
                }
            }
        });

        downloadCall.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                // Non-2xx responses and transport failures both end in onError for each listener;
                // only a 2xx body goes to extraction.
                if (response.isSuccessful()) {
                    if (zipExtractor == null) {
                        zipExtractor = new ZipExtractor(ChapterDownloader.this);
                    }
                    zipExtractor.extract(bookId, response);
                } else {
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onError(bookId);
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onError(bookId);
                }
            }
        });
    }

}
