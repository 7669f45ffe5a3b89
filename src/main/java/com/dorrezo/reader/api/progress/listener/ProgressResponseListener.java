/*
 * Callback contract reporting bytes read so far, the total length and a done flag;
 * createResponseService hands one to HttpClientHelper.
 */
package com.dorrezo.reader.api.progress.listener;

public interface ProgressResponseListener {
    void onResponseProgress(long bytesRead, long contentLength, boolean done);
}
