/*
 * Holds decoded bitmaps in one process-wide LRU cache keyed by strings and sized to an eighth of
 * the VM's maximum heap. The static cache is created lazily: getBitmap, clearCache and
 * removeBitmap call initCache while it is still null, and putBitmap goes through getBitmap first.
 * Entries the cache drops are passed to removeBitmap, which recycles them. clearCache can also
 * empty the text chapter cache, and resetBookCovers blanks one preference per stored user.
 */
package com.dorrezo.reader.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.dorrezo.reader.app.App;
import com.dorrezo.reader.db.UserTable;
import com.dorrezo.reader.db.entity.UserInfo;
import com.dorrezo.reader.ui.read.ChapterCache;

import java.util.List;

/**
 * Bitmap 缓存机制
 */

public class BitmapCache {

    public static LruCache<String, Bitmap> cache;


    /**
     * Keeps the first bitmap stored under a key: a later put with the same key is ignored, so the
     * new bitmap is not cached.
     */
    public static void putBitmap(String key, Bitmap newBitmap) {
        Bitmap bitmap = getBitmap(key);
        if (bitmap == null) {
            cache.put(key, newBitmap);
        }
    }
    
    public static void clearAll() {
        clearCache(true);
    }
    
    /**
     * When no cache exists yet it is created instead of evicted; the text chapter cache is cleared
     * only if clearTxtChapter is true, whichever branch ran.
     */
    public static void clearCache(boolean clearTxtChapter) {
        if (cache != null)
            cache.evictAll();
        else {
            initCache(App.getInstance().getApplicationContext());
        }
        // 如果需要清理文本数据
        if (clearTxtChapter) {
            ChapterCache.getInstance().clearCache();
        }
    }
    
    /**
     * Writes an empty string to the main preferences file under each user's id, using the id
     * itself as the key.
     */
    public static void resetBookCovers() {
        List<UserTable> users = UserTable.getAll();
        if (users != null) {
            for (UserInfo userInfo : users) {
                PrefsUtils.putString(App.getInstance(), String.valueOf(userInfo.getUserId()), "");
            }
        }
    }

    /**
     * Example: album "12", track "3" and size "m" give "s12_3_m".
     */
    public static String buildKey(String album, String track, String size) {
        return "s" + album + "_" + track + "_" + size;
    }

    public static Bitmap getBitmap(String k) {
        if (cache == null) {
            initCache(App.getInstance().getApplicationContext());
        }
        return cache.get(k);
    }

    public static void initCache(Context context) {
        // With a 256 MB heap limit maxSize is 32 MB, counted in the units sizeOf returns.
        final int max = (int) Runtime.getRuntime().maxMemory();
        final int maxSize = max / 8;
        cache = new LruCache<String, Bitmap>(maxSize) {
            protected int sizeOf(String k, Bitmap v) {
                // Each bitmap counts as twice its row bytes times its height, so a 100-row bitmap
                // with 400 row bytes counts as 80,000 toward maxSize.
                return v.getRowBytes() * v.getHeight() * 2;
            }
            
            // Forwards the key of every entry the cache drops to removeBitmap.
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
                BitmapCache.removeBitmap(key);
            };
        };
    }

    /**
     * Null keys are ignored. A removed bitmap is recycled unless it already was, so callers must
     * not draw it afterwards. When no cache exists yet, it is only created and nothing is removed.
     */
    public static void removeBitmap(String k) {
        if (k == null)
            return;
        if (cache != null) {
            Bitmap bitmap = cache.remove(k);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } else {
            initCache(App.getInstance().getApplicationContext());
        }
    }
}
