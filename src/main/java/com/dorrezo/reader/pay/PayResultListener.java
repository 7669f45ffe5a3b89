/*
 * Receives purchase outcomes and messages to show the user.
 */
package com.dorrezo.reader.pay;

public interface PayResultListener {
    void payResult(String bookId, boolean result, boolean isAutoBuy, int code, String[] chapterIndexArr, int autoBuy);

    void showToast(String msg);
}
