/*
 * Pairs a numeric error code with a message; both are public and mutable.
 */
package com.dorrezo.reader.event;

public class ErrorInfo {
    public ErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int code;
    public String message;
}
