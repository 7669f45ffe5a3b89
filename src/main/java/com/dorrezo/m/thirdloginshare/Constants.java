/*
 * Holds per-platform settings for the QQ, WeChat and Weibo SDKs. Each value is picked from a
 * two-entry array by the index that getAppType returns.
 */
package com.dorrezo.m.thirdloginshare;

public class Constants {

    public static int getAppType() {
        // Every nested class uses this value as an array index. Returning 0 selects the first
        // entry of each pair. Any value other than 0 or 1 would throw
        // ArrayIndexOutOfBoundsException while a nested class initializes.
        return 0;
    }

    public static class QQ {
        public static final String[] APP_ID_ARR = {"YOUR_QQ_APP_ID_1", "YOUR_QQ_APP_ID_2"};
        /**
         * Resolved once, when the class initializes, so later changes to getAppType do not affect
         * it.
         */
        public static final String APP_ID = APP_ID_ARR[getAppType()];
    }

    public static class Weichat {
        public static final String[] APP_ID_ARR = {"YOUR_WECHAT_APP_ID_1", "YOUR_WECHAT_APP_ID_2"};
        public static final String APP_ID = APP_ID_ARR[getAppType()];
        /**
         * A String.format pattern with three %s slots filled in order: app id, app secret, then
         * the authorization code.
         */
        public static final String ACCESS_TOKEN = "https://api.weixin.qq.com/sns/oauth2/access_token?" +
                "appid=%s&secret=%s&grant_type=authorization_code&code=%s";
    }

    public static class SinaWeibo {
        public static final String[] APP_KEY_ARR = {"YOUR_WEIBO_APP_KEY_1", "YOUR_WEIBO_APP_KEY_2"};
        public static final String APP_KEY = APP_KEY_ARR[getAppType()];
        public static final String[] REDIRECT_URL_ARR = {"http://app-one.example/oauth/weibo", "http://app-two.example/callback.jsp"};
        /**
         * Uses the same index as APP_KEY, so the key and the redirect address always come from the
         * same entry.
         */
        public static final String REDIRECT_URL = REDIRECT_URL_ARR[getAppType()];

        public static final String SCOPE =
                "email,direct_messages_read,direct_messages_write,"
                        + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                        + "follow_app_official_microblog,"
                        + "invitation_write";
    }
}
