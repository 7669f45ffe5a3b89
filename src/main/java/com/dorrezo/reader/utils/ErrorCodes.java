/*
 * Decides whether a numeric error code is in the set that callers treat as retryable.
 */
package com.dorrezo.reader.utils;

public class ErrorCodes {
    /**
     * Returns true for any listed code, including the negative ones -1 and -3. Every other value,
     * zero included, gives false.
     */
    public static boolean isRetryErrorCode(int errorCode) {
        return errorCode == 202 ||
                errorCode == 203 ||
                errorCode == 204 ||
                errorCode == 1 ||
                errorCode == 2 ||
                errorCode == -1 ||
                errorCode == 9911 ||
                errorCode == 9911 ||
                errorCode == 101 ||
                errorCode == 9910 ||
                errorCode == 9905 ||
                errorCode == 207 ||
                errorCode == -1 ||
                errorCode == -3 ||
                errorCode == 9906;
    }
}
