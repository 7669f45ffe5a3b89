package com.dorrezo.m.thirdloginshare;

/** The QQ login grant, read from the JSON that the QQ SDK hands to onComplete. */
public class QQResponse {
    private String access_token;
    private String openid;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }
}
