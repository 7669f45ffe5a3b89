/*
 * Saves and loads JSON snapshots of a book detail page and a user profile page as files in the
 * app's external cache directory, through one eagerly created instance reached by getInstance.
 * Each save serializes the cache object with the shared Gson and writes it to a file named from a
 * hash of its key. Each read rebuilds the same path and parses the file back. A read returns null
 * when the directory is unavailable, the file is missing or empty, or parsing fails, and a parse
 * failure is also reported through EventLogger.
 */
package com.dorrezo.reader.api.cache;

import android.text.TextUtils;

import com.dorrezo.reader.app.App;
import com.dorrezo.reader.utils.Md5Utils;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.SharedGson;
import com.dorrezo.reader.utils.UserSessionUtils;

import app.analytics.EventLogger;

import java.io.File;

import org.json.JSONObject;

/**
 * 接口缓存
 */

public class ApiCache {
    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static ApiCache ourInstance = new ApiCache();

    public static ApiCache getInstance() {
        return ourInstance;
    }

    private ApiCache() {
    }

    /**
     * Returns null when Android reports no external cache directory. Otherwise the name is the
     * md5String hash of bookId plus ".cache", so a save and a later read for the same id meet at
     * one path.
     */
    private File getDetailCacheFile(String bookId) {
        if (App.getInstance().getApplicationContext().getExternalCacheDir() == null) {
            return null;
        }
        return new File(App.getInstance().getApplicationContext().getExternalCacheDir().getAbsolutePath()
                + File.separator+ Md5Utils.getInstance().md5String(bookId) + ".cache");
    }

    /**
     * 读取书籍详情页缓存
     */
    public BookDetailCache getDetailCache(String bookId) {
        File file = getDetailCacheFile(bookId);
        // A zero-length file is treated like a missing one and returns null without a parse
        // attempt.
        if (file != null && file.exists() && file.length() > 0) {
            String cacheJson = FileUtils.readFileToString(file);
            try {
                return SharedGson.getInstance().getGson().fromJson(cacheJson, BookDetailCache.class);
            } catch (Exception ex) {
                // On a parse failure the raw file text is sent to EventLogger with user, network,
                // IP and app details. Any exception while reporting is swallowed, so the method
                // still falls through to return null.
                JSONObject infoParams = new JSONObject();
                try {
                    infoParams.put("fileJsonInfo", cacheJson);
                    String dataInfoStr = SharedGson.getInstance().getGson().toJson(cacheJson);
                    EventLogger.getInstance().logError(App.getZLAnswerDevice(), dataInfoStr,
                            UserSessionUtils.getUserId(),
                            NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()),
                            DeviceUtils.getClientIp(),
                            App.getZlAnswerAppInfo());
                } catch (Exception e) {
                }
            }
        }
        return null;
    }


    /**
     * 读取用户页缓存
     */
    public NewProfileCache getProfileCache(String userId) {
        // Same flow as getDetailCache, but uses the profile path and type and a differently keyed
        // error entry.
        File file = getProfileCacheFile(userId);
        if (file != null && file.exists() && file.length() > 0) {
            String cacheJson = FileUtils.readFileToString(file);
            try {
                return SharedGson.getInstance().getGson().fromJson(cacheJson, NewProfileCache.class);
            } catch (Exception ex) {
                JSONObject infoParams = new JSONObject();
                try {
                    infoParams.put("profileFileJsonInfo", cacheJson);
                    String dataInfoStr = SharedGson.getInstance().getGson().toJson(cacheJson);
                    EventLogger.getInstance().logError(App.getZLAnswerDevice(), dataInfoStr,
                            UserSessionUtils.getUserId(),
                            NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()),
                            DeviceUtils.getClientIp(),
                            App.getZlAnswerAppInfo());
                } catch (Exception e) {
                }
            }
        }
        return null;
    }


    /**
     * Prefixing "uesrId_" before hashing keeps profile file names apart from book detail file
     * names, even when a user id equals a book id.
     */
    private File getProfileCacheFile(String userId) {
        if (App.getInstance().getApplicationContext().getExternalCacheDir() == null) {
            return null;
        }

        return new File(App.getInstance().getApplicationContext().getExternalCacheDir().getAbsolutePath()
                + File.separator+ Md5Utils.getInstance().md5String("uesrId_"+userId) + ".cache");
    }


    public void saveBookDetailCache(String bookId,BookDetailCache detailCache) {
        // An empty key or a null object skips the write, leaving any earlier file in place.
        if (TextUtils.isEmpty(bookId) || detailCache == null) {
            return;
        }
        FileUtils.writeStringToFile(getDetailCacheFile(bookId), SharedGson.getInstance().getGson().toJson(detailCache));
    }

    /**
     * The first parameter is the profile key passed to getProfileCacheFile, so it must be the same
     * userId later given to getProfileCache.
     */
    public void saveProfileCache(String bookId,NewProfileCache profileCache) {
        if (TextUtils.isEmpty(bookId) || profileCache == null) {
            return;
        }
        FileUtils.writeStringToFile(getProfileCacheFile(bookId), SharedGson.getInstance().getGson().toJson(profileCache));
    }
}
