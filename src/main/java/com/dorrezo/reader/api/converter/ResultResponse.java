package com.dorrezo.reader.api.converter;

/**
 * Only the code and message of a JSON answer, read before the body is parsed into its own type.
 */
class ResultResponse {
    private int code;
    private String message;

    int getCode() {
        return code;
    }

    String getMsg() {
        return message;
    }
}
