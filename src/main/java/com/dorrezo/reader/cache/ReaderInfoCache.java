/*
 * A singleton in-memory cache of named boolean flags and named string maps, backed by concurrent
 * maps so several threads can use it. Removing a key also deletes the current user's .info file
 * for that key. A flag that was never set reads as true.
 */
package com.dorrezo.reader.cache;

import com.dorrezo.reader.utils.StoragePaths;
import com.dorrezo.reader.utils.UserSessionUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ReaderInfoCache {

    private static ReaderInfoCache instance = new ReaderInfoCache();
    private ConcurrentHashMap<String, Boolean> flags;
    private ConcurrentHashMap<String, Object> maps;

    private ReaderInfoCache() {
        flags = new ConcurrentHashMap<>();
        maps = new ConcurrentHashMap<>();
    }

    public static ReaderInfoCache getInstance() {
        if (null == instance) {
            synchronized (ReaderInfoCache.class) {
                if (null == instance) {
                    instance = new ReaderInfoCache();
                }
            }
        }

        return instance;
    }

    public void clear() {
        maps.clear();
        flags.clear();
    }

    protected void deleteInfoFile(String key) {

        // File name is userId_key.info under StoragePaths.infoDir; for example, user "7" and key
        // "search" give "7_search.info". The result of delete is not checked.
        String searchStatusFileName = UserSessionUtils.getUserId() + "_" + key + ".info";
        File searchStatusFile = new File(StoragePaths.infoDir, searchStatusFileName);
        if (searchStatusFile.exists()) {
            searchStatusFile.delete();
        }

    }

    public void remove(String key) {
        if (maps.containsKey(key))
            maps.remove(key);

        if (flags.containsKey(key))
            flags.remove(key);

        // The file is deleted even when neither map held the key.
        deleteInfoFile(key);
    }

    /**
     * Returns the stored map itself, not a copy, through an unchecked cast; null when the key is
     * absent.
     */
    public HashMap<String, String> getMap(String key) {
        if (maps.containsKey(key))
            return (HashMap<String, String>) maps.get(key);

        return null;
    }

    public boolean hasMap(String key) {
        if (maps.containsKey(key))
            return true;

        return false;
    }

    public boolean getFlag(String key) {
        // An unknown key defaults to true, so only disableFlag makes a flag read false; after
        // clear, every flag reads true again.
        if (flags.containsKey(key))
            return flags.get(key);

        return true;
    }

    /**
     * Stored maps are inverted by putInvertedMap, so looking up value as a key asks whether the
     * original map had that string as a value.
     */
    public boolean hasEntry(String key, String value) {
        if (maps.containsKey(key)) {
            HashMap<String, String> map = (HashMap<String, String>) maps.get(key);

            if (map == null)
                return false;

            if (map.containsKey(value))
                return true;
        }
        return false;
    }

    public void enableFlag(String key) {
        flags.put(key, true);
    }

    public void putInvertedMap(String name, HashMap<String, String> map) {
        // Keys and values are swapped. Duplicate values collapse: {"a":"x","b":"x"} becomes a
        // one-entry map under "x", holding whichever key came last in iteration order. A null map
        // throws at map.size(), and an existing map under the same name is replaced.
        HashMap<String, String> newMap = new HashMap<>(map.size());
        for (Map.Entry<String, String> entry : map.entrySet())
            newMap.put(entry.getValue(), entry.getKey());

        maps.put(name, newMap);
    }

    public void disableFlag(String key) {
        flags.put(key, false);
    }
}
