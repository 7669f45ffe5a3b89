/*
 * An unchecked exception that carries a numeric code next to its message. Its static factories map
 * each local failure kind to a fixed code from 9902 to 9911. Being a RuntimeException, it can be
 * thrown from converters and Rx operators without throws clauses. msg holds the same text passed
 * to super, so getMsg() and getMessage() agree.
 */
package com.dorrezo.reader.api.exception;

/**
 * A failed request as the app shows it: the server's code and message, or one of the local codes
 * below (99xx) for failures that never reached a server answer.
 */
public class RestError extends RuntimeException {
    private final int code;
    private final String msg;

    /**
     * A server failure is built directly with the server's own code, so server codes and the local
     * 99xx codes share one getCode() value.
     */
    public RestError(int code, String msg) {
        super(msg);
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public static RestError JsonParseError(String detail) {
        return new RestError(9902, "数据解析失败");
    }

    public static RestError JSONCoverError(String body) {
        return new RestError(9903, "数据格式错误");
    }

    public static RestError ContentTypeError() {
        return new RestError(9904, "数据类型错误");
    }

    public static RestError NetwokrError() {
        return new RestError(9905, "网络连接失败，请检查网络");
    }

    public static RestError NetwokrTimeOutError() {
        return new RestError(9906, "网络请求超时，请稍后重试");
    }

    /**
     * The factories for 9907, 9908, 9909 and 9911 pass their argument through as the message, so
     * the caller decides the text shown. The others use fixed text.
     */
    public static RestError DownloadChapterFileError(String msg) {
        return new RestError(9907, msg);
    }

    public static RestError unZipChapterFile(String msg) {
        return new RestError(9908, msg);
    }

    public static RestError customError(String msg) {
        return new RestError(9909, msg);
    }

    public static RestError SSLNetworkError() {
        return new RestError(9910, "网络安全连接失败");
    }

    public static RestError HttpError(String msg) {
        return new RestError(9911, msg);
    }
}
