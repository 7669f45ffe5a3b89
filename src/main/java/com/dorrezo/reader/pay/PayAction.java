/*
 * Starts or cancels a chapter purchase on behalf of the reader UI.
 */
package com.dorrezo.reader.pay;

public interface PayAction {

    void pay(boolean isAutoBuy, String bookId, String[] chapterIndex, int autoBuy);

    void cancel();

}
