/*
 * Uploads stored track-log records as one gzip file to a URL kept in app preferences. Records are
 * joined one per line into a file under a per-run directory, copied, gzipped and posted as
 * multipart. On a successful response, the sent records are deleted by id, the directory is
 * deleted, and the client IP from the reply is stored. On failure only the directory is deleted,
 * so the records remain for the next run.
 */
package com.dorrezo.reader.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.utils.LogUtils;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.PrefsUtils;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.GzipUtils;
import com.dorrezo.reader.utils.StoragePaths;

import app.answer.track.db.TrackLogDb;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传wk日志service
 */
public class WkLogService extends IntentService {

  public WkLogService() {
    this("WkLogService");
  }

  public WkLogService(String name) {
    super(name);
  }

  private void deleteLogFile(File logFile) {
    // Deletes through deleteDirectory, so passing the per-run directory removes all its files.
    FileUtils.deleteDirectory(logFile);
  }

  private void clearUploadedLogs(String[] ids, File zipFileDir) {
    // 清除上报成功的日志
    TrackLogDb.deleteLogs(App.getInstance().getApplicationContext(), ids);
    // 删除压缩后的文件，及目录
    FileUtils.deleteDirectory(zipFileDir);
  }

  private void uploadAppLog() {
    // An empty or non-http URL stops the upload before any record is read.
    String reportUrl = PrefsUtils.getAppString("wk_upload_app_log", "");
    if (TextUtils.isEmpty(reportUrl)
        || !DeviceUtils.isHttpUrl(reportUrl)) {
      return;
    }

    List<TrackLogDb.LogRecord> logtemp = TrackLogDb
        .getLogs(App.getInstance().getApplicationContext(), String.valueOf(0));
    // No records means no directory or file is created.
    if (logtemp.isEmpty()) {
      return;
    }

    StringBuilder sb = new StringBuilder();
    // Ids are collected in step with the contents, so only the records in this file are deleted
    // after success.
    final String[] ids = new String[logtemp.size()];
    for (int i = 0; i < logtemp.size(); i++) {
      ids[i] = String.valueOf(logtemp.get(i).getId());
      sb.append(logtemp.get(i).getContent());
      sb.append("\n");
    }
    // The millis suffix gives each run its own directory.
    final String logFileDir = StoragePaths.logDir + "/wk_uploading_" + System.currentTimeMillis();
    final File dir = new File(logFileDir);
    if (!dir.exists()) {
      dir.mkdirs();
    }
    final File logFile = new File(logFileDir + "/uploading_file");
    FileUtils.writeStringToFile(logFile, sb.toString());

    final File zipedFile = new File(logFileDir + "/uploading_file_ziped");
    try {
      FileOutputStream fos = new FileOutputStream(zipedFile);
      FileChannel out = fos.getChannel();
      FileInputStream fis = new FileInputStream(logFile);
      FileChannel in = fis.getChannel();
      // Copies the whole text file by channel transfer before gzipping. Any exception returns and
      // leaves the directory on disk.
      in.transferTo(0, in.size(), out);
      in.close();
      out.close();
      GzipUtils.gzipFile(zipedFile, true);
    } catch (Exception e) {
      return;
    }

    // The gzip output is expected at the copy's path plus ".gzip".
    final File gzipFile = new File(zipedFile.getPath() + ".gzip");
    if (!gzipFile.exists()) {
      return;
    }
    RequestBody requestFile =
        RequestBody.create(MediaType.parse("application/x-gzip"), gzipFile);
    MultipartBody.Part body =
        MultipartBody.Part.createFormData("data", "log", requestFile);
    ApiServiceManager.getInstance().uploadLog(reportUrl, body)
        .enqueue(new Callback<ResponseBody>() {
          @Override
          public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            if (!response.isSuccessful()) {
              // A non-success reply deletes nothing: the directory and the records both stay.
              return;
            }
            clearUploadedLogs(ids, dir);
            // 设置客户端Ip
            String responseBody = readResponseBody(response.body());
            try {
              final JSONObject jsonObject = new JSONObject(responseBody);
              if (jsonObject.has("data")) {
                // Expects a reply shaped like {"data":{"ip":...}}. A missing "ip" throws
                // JSONException, which is caught and printed.
                String ip = jsonObject.getJSONObject("data").getString("ip");
                DeviceUtils.setClientIp(ip);
              }
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }

          @Override
          public void onFailure(Call<ResponseBody> call, Throwable t) {
            deleteLogFile(dir);
            LogUtils.getInstance().log("wk_log_上传成失败");
          }
        });
  }

  public String readResponseBody(ResponseBody body) {
    String response = "";
    // A length of 0 returns "". An unknown length (-1) is still read.
    if (body.contentLength() != 0) {
      BufferedSource source = body.source();
      try {
        // Asks for the full body. On IOException it goes on with whatever was buffered.
        source.request(Long.MAX_VALUE); // Buffer the entire body.
      } catch (IOException e) {
        e.printStackTrace();
      }
      Buffer buffer = source.buffer();
      Charset charset = Charset.forName("UTF-8");
      // Reading a clone leaves the source buffer unconsumed.
      response = buffer.clone().readString(charset);
      try {
        if (response.startsWith("{")) {
          // Text starting with "{" is re-serialized as JSON. Invalid JSON keeps the raw text.
          response = new JSONObject(response).toString();
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return response;
  }


  @Override
  protected void onHandleIntent(@Nullable Intent intent) {
    // 上传Log
    uploadAppLog();
  }

}
