/*
 * Holds the server address, the H5 page URLs built from it, one shared OkHttp client and
 * connectivity checks. SERVER_URL is read from a system property when the class is initialised,
 * and most constants in the nested classes are concatenated from H5_URL, so all of them are fixed
 * for the process once loaded. The nested classes keep several names for the same pages, and many
 * constants end in "?" so callers can append a query. Every connectivity helper goes through
 * activeInfo and the active network of ConnectivityManager.
 */
package com.dorrezo.reader.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorrezo.reader.app.App;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class NetworkUtils {

    /**
     * The server's base URL, the one setting for the REST API and the H5 pages. It is the app's host
     * unless the system property "dorrezo.server" names another (tests and the start command point
     * it at the local stand-in). Read once, when this class is first used.
     */
    public static final String SERVER_URL = readServerUrl();
    /** The H5 pages (store, recharge, order...) live under this path of the server. */
    public static final String H5_URL = SERVER_URL + "h5/";

    /**
     * Built lazily by getHttpClient under the class lock; null until the first call.
     */
    private static OkHttpClient httpClient;

    /**
     * Adds a trailing slash when missing: a property value ending in "api" becomes "api/", and
     * H5_URL then ends in "api/h5/".
     */
    private static String readServerUrl() {
        // Read only once, during class initialisation, so the property must be set before this
        // class is first used; later changes leave the built constants untouched.
        String url = System.getProperty("dorrezo.server", "https://dorrezo.com/");
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * These fields are not compile-time constants, so reading one initialises this class and,
     * before it, NetworkUtils.
     */
    public static class UrlConstants {
        public static final String HOME_URL = H5_URL + "store/index.html";
        public static final String BOY_URL = H5_URL + "store/boy.html";
        public static final String GIRL_URL = H5_URL + "store/girl.html";
        /**
         * Alias of HOME_URL; StoreConstants.STORE_URL and AppUrls.STORE_URL also point at the same
         * string.
         */
        public static final String STORE_URL = HOME_URL;
        public static final String WEB_STORE_URL = H5_URL + "audio/index.html";
        public static final String CATEGORY_URL = H5_URL + "category.html";
        public static final String classifyPagePrefix = CATEGORY_URL;
        /**
         * Ends in "?", so filter parameters are appended as the query.
         */
        public static final String siftUrl = H5_URL + "sift.html?";
        /**
         * A format pattern: String.format(SEARCH_URL, keyword) inserts the keyword as given, with
         * no encoding.
         */
        public static final String SEARCH_URL = H5_URL + "search.html?k=%s";
        public static final String DISCOVERY_URL = H5_URL + "discovery.html";
        public static final String DISCOVER_URL = DISCOVERY_URL;
        public static final String MEMBER_URL = H5_URL + "member.html";
        public static final String MEMBERSHIP_URL = MEMBER_URL;
        public static final String zlr7PagePrefix = H5_URL + "rank/";
        public static final String bookDetailUrlPrefix = H5_URL + "audio/book.html";
        public static final String autoRefreshUrl = bookDetailUrlPrefix;

        /** Recharge page; callers append "sign=0&act=sign" or "&act=..." to the open query. */
        public static final String rechargeUrl = H5_URL + "recharge.html";
        /**
         * RECHARGE_URL, baseUrl, ACTION_URL and Pages.rechargeUrl are all this one string ending
         * in "?".
         */
        public static final String RECHARGE_URL = rechargeUrl + "?";
        public static final String baseUrl = RECHARGE_URL;
        public static final String ACTION_URL = RECHARGE_URL;
        public static final String primeUrl = H5_URL + "prime.html";
        /**
         * The two prime URLs differ only in their from parameter, "app" or "order".
         */
        public static final String PRIME_URL = primeUrl + "?from=app";
        public static final String PRIME_RECHARGE_URL = primeUrl + "?from=order";
        public static final String signUrl = H5_URL + "sign.html";
        public static final String SIGN_URL = signUrl;
        public static final String taskUrl = H5_URL + "task.html";
        public static final String BONUS_URL = taskUrl;
        public static final String guardUrl = H5_URL + "guard.html";
        public static final String COUPON_URL = H5_URL + "coupon.html";
        /**
         * The one constant here not built from H5_URL; it holds just the page's file name.
         */
        public static final String couponUrlMarker = "coupon.html";
        public static final String couponRuleUrl = H5_URL + "coupon_rule.html";
        public static final String RECHARGE_RECORD_URL = H5_URL + "recharge_record.html";
        public static final String LEVEL_URL = H5_URL + "level.html";
        public static final String READ_TIME_URL = H5_URL + "read_time.html";
        public static final String WRITER_URL = H5_URL + "writer.html";
        public static final String INVITE_URL = H5_URL + "invite.html";
        public static final String INVITE_CODE_URL = H5_URL + "invite_code.html";
        public static final String HU_MIAO_URL = H5_URL + "vaccine.html";

        /** Order pages; callers append "bookId=...&chapterIndex=...". */
        public static final String ORDER_URL = H5_URL + "order.html?";
        /**
         * BOOK_ORDER_URL, WEB_STORE_ORDER_URL and orderDialogUrl repeat ORDER_URL, while
         * bookOrderUrl is a separate page under "audio/".
         */
        public static final String BOOK_ORDER_URL = ORDER_URL;
        public static final String WEB_STORE_ORDER_URL = ORDER_URL;
        public static final String bookOrderUrl = H5_URL + "audio/order.html?";
        public static final String orderDialogUrl = ORDER_URL;

        public static final String rewardPagePrefix = H5_URL + "reward.html";
        /**
         * Reward and flower open one page, told apart by the type parameter.
         */
        public static final String REWARD_URL = rewardPagePrefix + "?type=reward";
        public static final String FLOWER_URL = rewardPagePrefix + "?type=flower";

        /** Reply page of a book comment; callers append "book_id=...&fid=...". */
        public static final String REPLY_COMMENT_URL = H5_URL + "comment/reply.html?";

        public static final String APP_SHARE_URL = H5_URL + "share/app.html";
        public static final String BOOK_SHARE_URL = H5_URL + "share/book.html?";

        public static final String USER_AGREEMENT_URL = H5_URL + "agreement/user.html";
        public static final String PRIVACY_POLICY_URL = H5_URL + "agreement/privacy.html";
        public static final String AGREEMENT_URL = USER_AGREEMENT_URL;
        public static final String AGREEMENT2_URL = PRIVACY_POLICY_URL;

        /**
         * Copies of the outer constants under other names; reading one initialises UrlConstants
         * first.
         */
        public static class Pages {
            public static final String rechargeUrl = UrlConstants.RECHARGE_URL;
            public static final String primeUrl = UrlConstants.PRIME_URL;
            public static final String signUrl = UrlConstants.SIGN_URL;
            public static final String couponUrl = UrlConstants.COUPON_URL;
        }

        public static class Agreement {
            public static final String PRIVACY_POLICY_URL = UrlConstants.PRIVACY_POLICY_URL;
            public static final String CHILD_PRIVACY_POLICY_URL = H5_URL + "agreement/child_privacy.html";
        }
    }

    /**
     * Mostly aliases of UrlConstants; the book, free and rules pages are built straight from
     * H5_URL.
     */
    public static class StoreConstants {
        public static final String STORE_URL = UrlConstants.HOME_URL;
        public static final String SEARCH_URL = UrlConstants.SEARCH_URL;
        public static final String WRITER_URL = UrlConstants.WRITER_URL;
        public static final String AGREEMENT_URL = UrlConstants.USER_AGREEMENT_URL;
        public static final String AGREEMENT2_URL = UrlConstants.PRIVACY_POLICY_URL;
        public static final String TERMS_URL = UrlConstants.USER_AGREEMENT_URL;
        public static final String couponUrl = UrlConstants.COUPON_URL;
        public static final String primeUrl = UrlConstants.PRIME_URL;
        public static final String BOOK_LINK_URL = H5_URL + "book.html?";
        public static final String BOOK_RELATED_URL = H5_URL + "book_related.html?from=app";
        public static final String BOOK_PROMO_URL = H5_URL + "book_promo.html?from=app";
        public static final String BOOK_WEB_URL = H5_URL + "book.html?from=app";
        /**
         * All rank pages sit under zlr7PagePrefix; the fans, guard and reward ones end in "?" for
         * a query.
         */
        public static final String MALE_RANK_URL = UrlConstants.zlr7PagePrefix + "male.html";
        public static final String FEMALE_RANK_URL = UrlConstants.zlr7PagePrefix + "female.html";
        public static final String MALE_FREE_URL = H5_URL + "free/male.html";
        public static final String FEMALE_FREE_URL = H5_URL + "free/female.html";
        public static final String FANS_RANK_URL = UrlConstants.zlr7PagePrefix + "fans.html?";
        public static final String GUARD_RANK_URL = UrlConstants.zlr7PagePrefix + "guard.html?";
        public static final String REWARD_RANK_URL = UrlConstants.zlr7PagePrefix + "reward.html?";
        public static final String FANS_RULES_URL = H5_URL + "rules/fans.html";
        public static final String GUARD_RULES_URL = H5_URL + "rules/guard.html";
    }

    public static class AppUrls {
        public static final String STORE_URL = UrlConstants.HOME_URL;
        /**
         * Unlike UrlConstants.SEARCH_URL this has no %s placeholder; the query goes after "?".
         */
        public static final String SEARCH_URL = H5_URL + "search.html?";
        public static final String ORDER_URL = UrlConstants.ORDER_URL;
        public static final String URL_LEVEL = UrlConstants.LEVEL_URL;
        public static final String URL_CHANGE = H5_URL + "exchange.html";
        public static final String URL_RECHARGE_RECORD = UrlConstants.RECHARGE_RECORD_URL;
    }

    /** One client for the whole app, so connections and threads are shared. */
    public static synchronized OkHttpClient getHttpClient() {
        // The check and the build run under the class lock, so two threads cannot each build a
        // client; timeouts are 15 s to connect and 30 s to read or write.
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return httpClient;
    }

    private static NetworkInfo activeInfo(Context context) {
        // Goes through the application context, so any Context may be passed; a null manager
        // yields null, which every caller below treats as no network.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * Shortcut that uses the App instance as context.
     */
    public static boolean isNetworkAvailable() {
        return isNetworkAvailable(App.getInstance());
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isConnected() {
        return isNetworkAvailable(App.getInstance());
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeInfo(context);
        // A network still connecting fails the isConnected check, so this returns false until it
        // is up.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifiConnected(Context context) {
        return isWifi(context);
    }

    public static boolean isMobileNetwork(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** "wifi", "2g", "3g", "4g", "5g", "mobile" or "none", as the logs and order reports send it. */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeInfo(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // A connected network that is neither Wi-Fi nor cellular is also reported as "mobile".
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "mobile";
        }
        // Subtypes outside the listed cases fall through to "mobile"; for example 13 yields "4g".
        switch (info.getSubtype()) {
            case 1: case 2: case 4: case 7: case 11: // GPRS, EDGE, CDMA, 1xRTT, IDEN
                return "2g";
            case 3: case 5: case 6: case 8: case 9: case 10: case 12: case 14: case 15: // UMTS, EVDO, HSPA, EHRPD, HSPA+
                return "3g";
            case 13: // LTE
                return "4g";
            case 20: // NR
                return "5g";
            default:
                return "mobile";
        }
    }
}
