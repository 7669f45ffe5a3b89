/*
 * Retrofit converter that turns a response body into the caller's type. In encrypted mode it reads
 * the body as text, Base64-decodes it, decrypts it with CryptoUtils and App.key, logs the result
 * and parses it with the adapter. Otherwise it picks a path by content type. File-like types are
 * saved to StoragePaths.downloadDir and returned as a DownloadFileResponse. JSON is first checked
 * as a ResultResponse envelope, and any other type throws. The body is closed in finally on every
 * path, including exceptions.
 */
package com.dorrezo.reader.api.converter;

import android.os.Build;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.response.DownloadFileResponse;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.utils.CryptoUtils;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.LogUtils;
import com.dorrezo.reader.utils.StoragePaths;

import retrofit2.Converter;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import okhttp3.ResponseBody;

public class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    /**
     * Fixed at construction. When true, the content-type dispatch is skipped entirely.
     */
    boolean isEncrypt;
    private final Gson gson;
    private final TypeAdapter<T> adapter;

    GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter, boolean isEncrypt) {
        this.gson = gson;
        this.adapter = adapter;
        this.isEncrypt = isEncrypt;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        try {

            if (isEncrypt) {

                String wifiVideoInfo = value.string();
                // Decrypts only on API level FROYO or later. On older levels the raw body text
                // goes straight to the adapter.
                if (isEncrypt && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    wifiVideoInfo = new String(CryptoUtils.decrypt(Base64.decode(wifiVideoInfo, Base64.DEFAULT), App.key));
                    LogUtils.getInstance().log("wifi广告解密后：" + wifiVideoInfo);
                }

                return adapter.fromJson(wifiVideoInfo);
            } else {

                // Matching by prefix lets parameters such as a charset follow the type. Bodies of
                // these types are treated as file downloads rather than parsed.
                if (value.contentType().toString().startsWith("application/octet-stream") ||
                        value.contentType().toString().startsWith("cover/jpeg") ||
                        value.contentType().toString().startsWith("image/gif") ||
                        value.contentType().toString().startsWith("image/jpeg") ||
                        value.contentType().toString().startsWith("application/x-7z-compressed")) {
                    // A random UUID name keeps concurrent downloads from writing to the same file.
                    String fileName = UUID.randomUUID().toString();
                    boolean success = new FileUtils().saveResponseBody(value, StoragePaths.downloadDir, fileName);
                    DownloadFileResponse response = new DownloadFileResponse();

                    // Success gives code 0 with the saved file; failure gives code 1 and a
                    // message. Callers therefore check the code instead of catching an exception.
                    if (success) {
                        response.setCode(0);
                        response.setFile(new File(StoragePaths.downloadDir, fileName));
                    } else {
                        response.setCode(1);
                        response.setMessage("下载失败");
                    }

                    // Unchecked cast, so the caller's declared response type must accept a
                    // DownloadFileResponse.
                    return (T) response;
                } else if (value.contentType().toString().startsWith("application/json")) {
                    String string = value.string();
                    // The envelope is parsed first. Gson returns null for an empty body, which
                    // throws JSONCoverError carrying the raw text. A non-zero code throws
                    // RestError with the server's code and message, so only code 0 reaches the
                    // typed parse of the same string.
                    ResultResponse response = gson.fromJson(string, ResultResponse.class);
                    if (response == null) throw RestError.JSONCoverError(string);
                    if (response.getCode() != 0)
                        throw new RestError(response.getCode(), response.getMsg());
                    return adapter.fromJson(string);
                } else {
                    throw RestError.ContentTypeError();
                }
            }
        } finally {
            value.close();
        }
    }
}
