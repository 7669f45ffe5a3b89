/*
 * Wraps a numeric speech error code delivered through TtsListener.onError.
 */
package com.dorrezo.reader.tts;

public class TtsError {

    public int code;

    public TtsError(int code){
        this.code = code;
    }
}
