/*
 * Callback contract reporting bytes written so far, the total length, and whether writing has
 * finished.
 */
package com.dorrezo.reader.api.progress.listener;

public interface ProgressRequestListener {
    void onRequestProgress(long bytesWritten, long contentLength, boolean done);
}
