package com.dorrezo.reader.audio.utils;

/**
 * A media id joins a book id and a chapter id as "bookId|chapterId".
 */
public class AudioIdUtils {
    private static final char SEPARATOR = '|';

    public static String buildMediaId(String chapterId, String bookId) {
        return bookId + SEPARATOR + chapterId;
    }

    /**
     * Returns {bookId, chapterId}; an id without separator is all book id.
     */
    public static String[] splitMediaId(String mediaId) {
        if (mediaId == null) {
            return new String[]{"", ""};
        }
        int i = mediaId.indexOf(SEPARATOR);
        if (i < 0) {
            return new String[]{mediaId, ""};
        }
        return new String[]{mediaId.substring(0, i), mediaId.substring(i + 1)};
    }
}
