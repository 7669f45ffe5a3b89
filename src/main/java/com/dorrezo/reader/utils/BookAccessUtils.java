package com.dorrezo.reader.utils;

/**
 * Whether a book row cached in the database (insert time in epoch seconds) is fresh enough to be
 * used without asking the server again: it is, for one day after it was stored.
 */
public class BookAccessUtils {
    static final long CACHE_SECONDS = 24 * 60 * 60;

    public static boolean isCacheValid(Long insertTime) {
        if (insertTime == null) {
            return false;
        }
        long age = System.currentTimeMillis() / 1000 - insertTime;
        return age >= 0 && age < CACHE_SECONDS;
    }

    public static boolean isAccessible(Long insertTime) {
        return isCacheValid(insertTime);
    }

    public static boolean isRecent(Long insertTime) {
        return isCacheValid(insertTime);
    }

    public static boolean isNotExpired(Long insertTime) {
        return isCacheValid(insertTime);
    }

    public static boolean isReadable(Long insertTime) {
        return isCacheValid(insertTime);
    }

    public static boolean isUpToDate(Long insertTime) {
        return isCacheValid(insertTime);
    }

    public static boolean isWithinExpiry(Long insertTime) {
        return isCacheValid(insertTime);
    }

    public static boolean isLocalBook(Long insertTime) {
        return isCacheValid(insertTime);
    }
}
