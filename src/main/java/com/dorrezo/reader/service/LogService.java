/*
 * Uploads app log files from the private answer_log directory, one .log file per run, optionally
 * requesting app config first. A file is renamed with an uploading suffix, copied to upload_ plus
 * the current millis, gzipped to a .gzip file and sent as a multipart part; the Retrofit callbacks
 * then either delete the uploading files or rename them back. After a successful upload the
 * service starts itself again while .log files remain, so the files are sent one after another.
 * Uploads run only when the upload_app_log preference holds an HTTP URL.
 */
package com.dorrezo.reader.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.db.MessageRecord;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.PrefsUtils;
import com.dorrezo.reader.utils.GzipUtils;

import retrofit2.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONException;
import org.json.JSONObject;

public class LogService extends IntentService {
    public LogService(String name) {
        super(name);
    }

    public LogService() {
        this("LogService");
    }

    /**
     * Returns an empty string when the body reports zero length; an unknown length of -1 is still
     * read. Otherwise the whole body is buffered, a clone of the buffer is decoded as UTF-8 and,
     * if the text starts with {, it is reformatted through JSONObject; a parse error leaves the
     * raw text.
     */
    public String readResponseBody(ResponseBody responseBody) {
        String responseString = "";
        if (responseBody.contentLength() != 0) {
            BufferedSource source = responseBody.source();
            try {
                source.request(Long.MAX_VALUE); // Buffer the entire body.
            } catch (IOException e) {
                e.printStackTrace();
            }
            Buffer buffer = source.buffer();
            responseString = buffer.clone().readString(Charset.forName("UTF-8"));
            try {
                if (responseString.startsWith("{")) {
                    JSONObject json = new JSONObject(responseString);
                    responseString = json.toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return responseString;
    }

    /**
     * Renames foo.log to foo.loguploading only when that name is free; if it is taken, the file
     * keeps its name.
     */
    public void markUploading(File file) {
        File uploadingFile = new File(file.getPath() + "uploading");
        if (!uploadingFile.exists()) {
            file.renameTo(uploadingFile);
        }
    }

    public void unmarkUploading(File uploadingFile) {
        // replaceAll removes every occurrence of uploading anywhere in the path, turning
        // foo.loguploading back into foo.log; the rename happens only when that name is free.
        File file = new File(uploadingFile.getPath().replaceAll("uploading", ""));
        if (!file.exists()) {
            uploadingFile.renameTo(file);
        }
    }

    /**
     * Undo step after a failed upload: every file whose name ends in uploading, ignoring case, is
     * renamed back; a null listing ends the method.
     */
    public void restoreUploadingLogs() {
        File logDir = App.getInstance().getDir("answer_log", Context.MODE_PRIVATE);
        File[] uploadingLogFiles = logDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.toLowerCase().endsWith("uploading");
            }
        });
        if (uploadingLogFiles == null) return;
        for (File file : uploadingLogFiles) {
            unmarkUploading(file);
        }
    }

    /**
     * After a successful upload every file ending in uploading is deleted, not only the one just
     * sent.
     */
    public void deleteUploadingLogs() {
        File logDir = App.getInstance().getDir("answer_log", Context.MODE_PRIVATE);
        File[] uploadingLogFiles = logDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.toLowerCase().endsWith("uploading");
            }
        });
        if (uploadingLogFiles == null) return;
        for (File file : uploadingLogFiles) {
            file.delete();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        boolean requestConfApi = intent.getBooleanExtra("requestConfApi", false);
        // The config request is asynchronous: success stores confApiReqTime, failure is ignored,
        // and the upload below runs either way.
        if (requestConfApi) {
            String userId = UserSessionUtils.getUserId();
            HashMap<String, Object> params = new HashMap<>();
            if (!TextUtils.isEmpty(userId)) {
                params.put("maxMessageId", MessageRecord.queryMaxId(userId));
            }
            HashMap<String, Object> deviceParams = DeviceUtils.addDeviceParams(params);
            ApiServiceManager
                    .getInstance()
                    .appConfInService(deviceParams)
                    .enqueue(new retrofit2.Callback<ResponseBody>() {
                        @Override
                        public void onResponse(retrofit2.Call<ResponseBody> c, Response<ResponseBody> response) {
                            if (response.isSuccessful()) {
                                PrefsUtils.putString(App.getInstance().getApplicationContext(), "confApiReqTime", DeviceUtils.getCurrentDate());
                            }
                        }

                        @Override
                        public void onFailure(retrofit2.Call<ResponseBody> c, Throwable t) {

                        }
                    });
        }
        String logUploadUrl = PrefsUtils.getAppString("upload_app_log", "");
        // Without a non-empty HTTP URL in the upload_app_log preference, nothing is uploaded.
        if (TextUtils.isEmpty(logUploadUrl) || !DeviceUtils.isHttpUrl(logUploadUrl)) {
            return;
        }
        final File logDir = App.getInstance().getDir("answer_log", Context.MODE_PRIVATE);
        File[] logFiles = logDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.toLowerCase().endsWith(".log");
            }
        });
        if (logFiles == null || logFiles.length == 0) {
            return;
        }
        // Only the first file of the listing is handled per run; listFiles guarantees no order.
        final File logFile = logFiles[0];
        markUploading(logFile);
        File uploadFile = new File(logDir.getAbsolutePath() + "/upload_" + System.currentTimeMillis());
        try {
            FileChannel dst = new FileOutputStream(uploadFile).getChannel();
            // Reads from the renamed path because markUploading has just moved the log there.
            FileChannel src = new FileInputStream(new File(logFile.getPath() + "uploading")).getChannel();
            src.transferTo(0, src.size(), dst);
            src.close();
            dst.close();
            GzipUtils.gzipFile(uploadFile, true);
        } catch (Exception e) {
            return;
        }
        // The gzipped output is expected next to the copy with a .gzip suffix; if no such file
        // exists, nothing is sent.
        final File gzipFile = new File(uploadFile.getPath() + ".gzip");
        if (!gzipFile.exists()) {
            return;
        }
        // Sent as form field data with file name log and content type application/x-gzip.
        MediaType mediaTypeZIP = MediaType.parse("application/x-gzip");
        RequestBody requestBody = RequestBody.create(mediaTypeZIP, gzipFile);
        MultipartBody.Part body = MultipartBody.Part.createFormData("data", "log", requestBody);
        ApiServiceManager
                .getInstance()
                .uploadLog(logUploadUrl, body)
                .enqueue(new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                        // On success the archive and all uploading files are deleted, and a
                        // data.ip value in the JSON response is stored as the client IP.
                        if (response.isSuccessful()) {
                            gzipFile.delete();
                            deleteUploadingLogs();
                            String jsonStr = readResponseBody(response.body());
                            try {
                                JSONObject json = new JSONObject(jsonStr);
                                if (json.has("data")) {
                                    DeviceUtils.setClientIp(json.getJSONObject("data").getString("ip"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A non-success status keeps the logs: the archive is removed, the
                            // uploading files get their .log names back, and no further run is
                            // started.
                            gzipFile.delete();
                            restoreUploadingLogs();
                            return;
                        }
                        File[] logFiles = App.getInstance().getDir("answer_log", Context.MODE_PRIVATE).listFiles(new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String name) {
                                return name.toLowerCase().endsWith(".log");
                            }
                        });
                        // Any remaining .log file starts another run of this service without the
                        // config request, which uploads the next file.
                        if (logFiles.length > 0) {
                            Intent i = new Intent(App.getInstance().getApplicationContext(), LogService.class);
                            i.putExtra("requestConfApi", false);
                            DeviceUtils.startServiceSafely(App.getInstance().getApplicationContext(), i);
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                        // A network failure is handled the same way as a non-success status.
                        gzipFile.delete();
                        restoreUploadingLogs();
                    }
                });
    }
}
