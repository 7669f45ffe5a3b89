// Stand-in for the Weibo SDK 3.x/4.x error (com.sina.weibo.sdk.exception; not in the served 11.11.1 AAR).
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
