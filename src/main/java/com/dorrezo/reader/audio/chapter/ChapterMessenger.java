package com.dorrezo.reader.audio.chapter;

/**
 * Gets audiobook chapters from the server: their sources, or an order for them.
 */
public interface ChapterMessenger {
    void fetchChapterSource(int type, String bookId, String[] chapterIndexes);

    void orderChapters(int type, String bookId, String[] chapterIndexes, int autoBuy);

    /**
     * Drops the answers of requests still running.
     */
    void cancel();
}
