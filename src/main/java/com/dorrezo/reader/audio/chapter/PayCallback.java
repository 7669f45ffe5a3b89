package com.dorrezo.reader.audio.chapter;

/**
 * Answers of ChapterMessenger. chapterIndexes holds the requested chapter numbers as sent, e.g.
 * {"7"} or {"1-3,7"}.
 */
public interface PayCallback {
    /**
     * isSingle is true for a source fetch and false for an order.
     */
    void payResult(String bookId, boolean success, boolean isSingle, int type, String[] chapterIndexes, int position);

    /**
     * The chapters are not bought yet: the order screen is to be shown.
     */
    void payResultShowOrder(String bookId, int type, String[] chapterIndexes, int position);

    /**
     * The request failed before the server answered.
     */
    void showErrorToast(String message);
}
