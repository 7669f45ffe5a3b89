/*
 * Downloads a URL on a shared thread pool into a temp file named from the URL's MD5, keeping a
 * copy in StoragePaths.DOWNLOAD_DIR only if the first ten hex characters of the file's MD5 appear
 * in the URL path. download() prepares the directory and temp file on the caller's thread, then
 * queues a DownloadTask that streams, checks, copies and deletes. Exceptions inside the task are
 * caught and dropped, so success shows only as the final file appearing.
 */
package com.dorrezo.reader.download2;

import com.dorrezo.reader.utils.StoragePaths;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.Md5Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadManager {

    private static final int coreCount = Runtime.getRuntime().availableProcessors();
    private static final int maxThreads = coreCount + 1;

    private static DownloadManager instance = new DownloadManager();

    ThreadPoolExecutor executor;

    public List<String> urls;

    private DownloadManager() {
        urls = new ArrayList<>();
        urls.clear();

        // The queue is unbounded, so the pool stays at processors plus one threads (5 on a 4-core
        // device) and extra tasks wait; idle threads, core ones included, exit after 10 seconds.
        executor = new ThreadPoolExecutor(maxThreads, Integer.MAX_VALUE, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);
    }

    public static DownloadManager getInstance() {
        return instance;
    }

    public void download(String encUrl, String download_path){

        // A URL already present in urls returns at once with nothing queued.
        if (urls.contains(encUrl)) {
            return;
        }

        // download_path is joined by plain concatenation, so it must end with a separator; mkdir
        // above creates only the last directory level.
        String tempName = "temp_" + Md5Utils.getInstance().md5String(encUrl).toLowerCase();
        File file = new File(download_path);
        if (!file.exists())
            file.mkdir();
        File targetFile = new File(download_path + tempName);
        // Deleted first because the task writes from offset 0 without truncating, which would keep
        // stale trailing bytes.
        if (targetFile.exists()) {
            targetFile.delete();
        }
        executor.submit(new DownloadTask(encUrl, targetFile));

    }

    public class DownloadTask implements Runnable{
        public String url;
        public File targetFile;

        public DownloadTask(String url, File file) {
            this.url = url;
            targetFile = file;
        }

        @Override
        public void run() {
            HttpURLConnection urlConnection = null;
            RandomAccessFile out = null;
            InputStream in = null;
            try {
                // Shadows the url field: url.getPath() later reads this parsed URL, while this.url
                // is the raw string.
                URL url = new URL(this.url);
                urlConnection = (HttpURLConnection)url.openConnection();
                urlConnection.setAllowUserInteraction(true);

                urlConnection.setConnectTimeout(15 * 1000);
                // A read timeout of 0 waits indefinitely; only connecting is capped, at 15
                // seconds.
                urlConnection.setReadTimeout(0);
                urlConnection.setRequestMethod("GET");

                int responseCode = urlConnection.getResponseCode();
                // Any status other than 200 or 206 returns before a file is written; the finally
                // block still disconnects.
                if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
                    in = urlConnection.getInputStream();
                } else {
                    return ;
                }
                out = new RandomAccessFile(targetFile, "rw");
                out.seek(0);
                byte[] buffer = new byte[20480];
                int ch ;
                while ((ch = in.read(buffer)) != -1) {
                    out.write(buffer, 0, ch);
                }
                // keep the download only if the URL path carries the start of its checksum
                if (url.getPath().contains(Md5Utils.md5File(targetFile.getAbsolutePath()).substring(0, 10))){
                    // The kept copy is named by the URL's lowercase MD5 without the temp_ prefix,
                    // in DOWNLOAD_DIR rather than download_path.
                    File file = new File(StoragePaths.DOWNLOAD_DIR + Md5Utils.getInstance().md5String(this.url).toLowerCase());
                    if (!file.exists())
                        file.delete();
                    FileUtils.copyFile(targetFile, file);
                }

                // Skipped on an exception, so a failed transfer leaves the temp file until the
                // next download() of that URL deletes it.
                targetFile.delete();
                urlConnection.disconnect();
            } catch (Exception e) {
            } finally {
                try {
                    if (out != null)
                        out.close();
                    if (in != null)
                        in.close();
                } catch (IOException E) {
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
    }

}
