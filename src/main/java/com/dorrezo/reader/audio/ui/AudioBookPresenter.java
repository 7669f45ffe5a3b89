/*
 * Declares the requests an audio book screen makes: book info, purchased chapters, cancellation.
 */
package com.dorrezo.reader.audio.ui;

interface AudioBookPresenter {


    void loadPurchasedChapters(int requestId, String bookId);

    void loadBookInfo(int requestId, String bookId);

    void cancel();


}
