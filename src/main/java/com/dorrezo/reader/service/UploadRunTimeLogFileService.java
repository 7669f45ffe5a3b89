/*
 * Uploads each ".log" file in the log directory as a gzip multipart part. Before copying, each log
 * is renamed with the suffix "uploading". A successful response deletes the marked file, while a
 * failure renames it back so a later run sends it again. restoreUploadingLogs and
 * deleteUploadingLogs act on marked files left from earlier runs. Uploads are enqueued
 * asynchronously, so the loop moves on without waiting for any response.
 */
package com.dorrezo.reader.service;

import android.app.IntentService;
import android.content.Intent;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.GzipUtils;
import com.dorrezo.reader.utils.StoragePaths;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.io.FilenameFilter;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * 上传运行日志service
 */
public class UploadRunTimeLogFileService extends IntentService {

  public UploadRunTimeLogFileService() {
    super("UploadRunTimeLogFileService");
  }

  public void markUploading(File file) {
    // Appends "uploading" to the full path, e.g. "a.log" becomes "a.loguploading". The rename
    // result is ignored.
    File to = new File(file.getPath() + "uploading");
    file.renameTo(to);
  }

  public void unmarkUploading(File file) {
    // Removes every "uploading" in the whole path, including directory names, turning
    // "a.loguploading" back into "a.log".
    File to = new File(file.getPath().replaceAll("uploading", ""));
    file.renameTo(to);
  }

  public void restoreUploadingLogs() {
    String logDir = StoragePaths.logDir;
    File[] uploadingLogFiles = new File(logDir).listFiles(new FilenameFilter() {
      @Override
      public boolean accept(File dir, String name) {
        // The match ignores case, as does the ".log" filter below.
        return name.toLowerCase().endsWith("uploading");
      }
    });
    if (uploadingLogFiles == null) {
      return;
    }
    for (File file : uploadingLogFiles) {
      unmarkUploading(file);
    }
  }

  public void deleteUploadingLogs() {
    String logDir = StoragePaths.logDir;
    File[] uploadingLogFiles = new File(logDir).listFiles(new FilenameFilter() {
      @Override
      public boolean accept(File dir, String name) {
        return name.toLowerCase().endsWith("uploading");
      }
    });
    if (uploadingLogFiles == null) {
      return;
    }
    for (File file : uploadingLogFiles) {
      // Marked files are removed outright rather than restored.
      file.delete();
    }
  }


  @Override
  protected void onHandleIntent(Intent intent) {

    String logDir = StoragePaths.logDir;
    File[] logFiles = new File(logDir).listFiles(new FilenameFilter() {
      @Override
      public boolean accept(File dir, String name) {
        return name.toLowerCase().endsWith(".log");
      }
    });
    if (logFiles == null) {
      return;
    }
    for (final File logFile : logFiles) {
      String name = logFile.getName();
      final String logPath = logFile.getAbsolutePath();
      // The base name without extension goes into the uploaded file name.
      if (name.contains(".")) {
        name = name.substring(0, name.lastIndexOf("."));
      }
      markUploading(logFile);
      // This path assumes the rename succeeded. If it did not, the copy below throws and the run
      // ends.
      final File zippingFile = new File(logFile.getPath() + "uploading");
      // logDir is joined with no separator, and the copy is named "upload_" plus the current
      // millis.
      File zipedFile = new File(logDir + "upload_" + System.currentTimeMillis());
      try {
        if (zipedFile.exists()) {
          zipedFile.delete();
        }
        zipedFile.createNewFile();
        FileUtils.copyFile(zippingFile, zipedFile);
        GzipUtils.gzipFile(zipedFile, true);
      } catch (Exception e) {
        e.printStackTrace();
        // Any failure here ends the whole run. The current file stays marked until it is restored.
        return;
      }
      // The gzip result is expected beside the copy with ".gzip" appended. Without it the run also
      // stops.
      final File gzipFile = new File(zipedFile.getPath() + ".gzip");
      if (!gzipFile.exists()) {
        return;
      }
      RequestBody requestFile =
          RequestBody.create(MediaType.parse("application/x-gzip"), gzipFile);
      MultipartBody.Part body =
          MultipartBody.Part.createFormData("data", UserSessionUtils.getUserId() + "_" + name + "_"
              + UUID.randomUUID().toString() + ".zip", requestFile);
      ApiServiceManager.getInstance().uploadRunTimeLog(body).enqueue(new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
          // On a non-2xx response the gzip is deleted and the file is unmarked so it can be
          // retried.
          if(!response.isSuccessful()){
            gzipFile.delete();
            unmarkUploading(zippingFile);
            return;
          }
          gzipFile.delete();
          // Deletes only the marked file that this upload covered.
          zippingFile.delete();
          try {
            new File(logPath).delete();
          } catch (Exception e) {
          }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
          gzipFile.delete();
          // Renames this marked file back to ".log" so the next run sends it again.
          unmarkUploading(zippingFile);
        }
      });
    }
  }
}
