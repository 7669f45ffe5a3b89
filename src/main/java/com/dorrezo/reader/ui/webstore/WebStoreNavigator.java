/*
 * Builds the Intents that open the web store, book detail, search, recharge and tabbed ranking or
 * rules pages, and prepares store urls with device and session query parameters. Url-based entries
 * pass through createUrlIntent, which sends a book index url carrying a usable book id to the
 * native detail screen and any other url to BookStoreActivity. Tabbed pages share one pattern:
 * parallel title and url lists handed to BookStoreViewPagerActivity together with a list position
 * and a title. appendCommonParams and appendParamsWithoutAuth split a url with parseQueryParams
 * and getUrlWithoutQuery, merge the result with buildCommonParams, and rebuild the query string.
 */
package com.dorrezo.reader.ui.webstore;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dorrezo.reader.ui.bookDetail.BookDetailActivity;
import com.dorrezo.reader.ui.home.SearchActivity;
import com.dorrezo.reader.ui.webstore.reward.BridgeParams;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.NetworkUtils.StoreConstants;
import com.dorrezo.reader.utils.NumberUtils;
import com.dorrezo.reader.utils.TokenUtils;
import com.dorrezo.reader.utils.UrlParamsUtils;
import com.dorrezo.reader.utils.UserSessionUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebStoreNavigator {
    public static WebStoreNavigator getInstance() {
        return instance;
    }

    /**
     * Created eagerly when the class is initialised, so getInstance never returns null and needs
     * no locking; the private constructor keeps outside code from making other instances.
     */
    private static WebStoreNavigator instance = new WebStoreNavigator();

    private WebStoreNavigator() {
    }

    public Intent createSearchIntent(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("URL", NetworkUtils.StoreConstants.SEARCH_URL);
        return intent;
    }

    /**
     * Returns a book detail intent only when isBookIndexUrl accepts the url and extractBookId
     * yields a non-empty id. For example, a url accepted by isBookIndexUrl that contains
     * book_id/123/ opens the detail screen for "123". Any other url, including an accepted one
     * whose id is blanked, opens BookStoreActivity.
     */
    public Intent createUrlIntent(Context context, String url) {
        if (isBookIndexUrl(url) && !TextUtils.isEmpty(extractBookId(url))) {
            String bookId = extractBookId(url);
            return WebStoreNavigator.getInstance().createBookDetailIntent(context, bookId);
        } else {
            return BookStoreActivity.newIntent(context, url);
        }
    }

    /**
     * Same routing as createUrlIntent; isRegister only reaches BookStoreActivity and plays no part
     * when the book detail branch is taken.
     */
    public Intent createUrlIntentWithFlag(Context context, String url, boolean isRegister) {
        if (isBookIndexUrl(url) && !TextUtils.isEmpty(extractBookId(url))) {
            String bookId = extractBookId(url);
            return WebStoreNavigator.getInstance().createBookDetailIntent(context, bookId);
        } else {
            return BookStoreActivity.newIntent(context,url,isRegister);
        }
    }

    private boolean isBookIndexUrl(String url) {
        // The pattern is anchored with ^ and requires http or https, a host of app1 to app9 or
        // stage-app on the store domain, and the /book/index/ path right after it.
        Pattern bookIndexUrlPattern = Pattern.compile("^(http(s)?://(app[1-9]|stage-app).bookstore.example/book/index/)");
        Matcher matcher = bookIndexUrlPattern.matcher(url);

        if (matcher.find() && matcher.start() == 0) {
            return true;
        }
        return false;
    }

    //取最后一个匹配到的书号，解析结果为0时返回空串
    private String extractBookId(String url) {
        String bookId = "";
        // The lazy group stops at the first non-digit after "book_id/", so "book_id/123/" and
        // "book_id/123&x=1" both capture "123". An id that ends the url has no character after it
        // and produces no match.
        Pattern bookIndexUrlPattern = Pattern.compile("book_id/(.*?)[^\\d]");
        Matcher matcher = bookIndexUrlPattern.matcher(url);
        while (matcher.find()) {
            bookId = matcher.group(1);
            // Each later match overwrites the earlier one, so a final match that parses as 0
            // clears a valid id found before it.
            if (NumberUtils.toInt(bookId) == 0) {
                bookId = "";
            }
        }
        return bookId;
    }

    public String getUserAgent() {
        // Built fresh on each call from BridgeParams's own string form; nothing is cached here.
        return new BridgeParams().toString();
    }

    public Intent createBookWebIntent(Context context, String bookId) {
        // Each single-page builder routes through createUrlIntent, so the detail-or-store choice
        // also applies to these urls. bookId is concatenated as given, with no encoding; the
        // builders differ only in the base constant and whether "&" precedes book_id.
        return createUrlIntent(context, StoreConstants.BOOK_WEB_URL + "&book_id=" + bookId);
    }

    public Intent createTermsIntent(Context context) {
        return createUrlIntent(context, StoreConstants.TERMS_URL);
    }

    public Intent createStoreIntent(Context context) {
        return createUrlIntent(context, StoreConstants.STORE_URL);
    }

    public Intent createBookPromoIntent(Context context, String bookId) {
        return createUrlIntent(context, StoreConstants.BOOK_PROMO_URL + "&book_id=" + bookId);
    }

    public Intent createBookRelatedIntent(Context context, String bookId) {
        return createUrlIntent(context, NetworkUtils.StoreConstants.BOOK_RELATED_URL + "&book_id=" + bookId);
    }

    public Intent createBookLinkIntent(Context context, String bookId) {
        // No "&" is added before book_id= here, so any separator has to come from the constant
        // itself.
        return createUrlIntent(context, StoreConstants.BOOK_LINK_URL + "book_id=" + bookId);
    }

    /**
     * The male and female rank builders create the same two parallel lists. The int argument is
     * the list position whose title equals the final argument, here 1 for the second tab.
     */
    public Intent createFemaleRankIntent(Context context) {
        ArrayList<String> tabTitles = new ArrayList<>();
        ArrayList<String> urls = new ArrayList<>();
        tabTitles.add("男生排行");
        tabTitles.add("女生排行");
        urls.add(StoreConstants.MALE_RANK_URL);
        urls.add(StoreConstants.FEMALE_RANK_URL);
        return BookStoreViewPagerActivity.newIntent(context, tabTitles, urls, 1, "女生排行");
    }

    public Intent createMaleRankIntent(Context context) {
        ArrayList<String> tabTitles = new ArrayList<>();
        ArrayList<String> urls = new ArrayList<>();
        tabTitles.add("男生排行");
        tabTitles.add("女生排行");
        urls.add(StoreConstants.MALE_RANK_URL);
        urls.add(StoreConstants.FEMALE_RANK_URL);
        return BookStoreViewPagerActivity.newIntent(context, tabTitles, urls, 0, "男生排行");
    }

    /**
     * Same two free-book lists as createMaleFreeIntent; only the position (1 here, 0 there) and
     * the final title differ.
     */
    public Intent createFemaleFreeIntent(Context context) {
        ArrayList<String> tabTitles = new ArrayList<>();
        ArrayList<String> urls = new ArrayList<>();
        tabTitles.add("男生");
        tabTitles.add("女生");
        urls.add(StoreConstants.MALE_FREE_URL);
        urls.add(StoreConstants.FEMALE_FREE_URL);

        return BookStoreViewPagerActivity.newIntent(context, tabTitles, urls, 1, "女生免费");
    }

    public Intent createMaleFreeIntent(Context context) {
        ArrayList<String> tabTitles = new ArrayList<>();
        ArrayList<String> urls = new ArrayList<>();
        tabTitles.add("男生");
        tabTitles.add("女生");
        urls.add(StoreConstants.MALE_FREE_URL);
        urls.add(StoreConstants.FEMALE_FREE_URL);
        return BookStoreViewPagerActivity.newIntent(context, tabTitles, urls, 0, "男生免费");
    }

    /**
     * All three rank urls get the same bookId appended, in the order fans, reward, guard; the fans
     * and guard builders below repeat these lists with positions 0 and 2.
     */
    public Intent createRewardRankIntent(Context context, String bookId) {
        ArrayList<String> tabTitles = new ArrayList<>();
        ArrayList<String> urls = new ArrayList<>();
        tabTitles.add("粉丝榜");
        tabTitles.add("打赏榜");
        tabTitles.add("守护榜");
        urls.add(StoreConstants.FANS_RANK_URL + "book_id=" + bookId);
        urls.add(StoreConstants.REWARD_RANK_URL  + "book_id=" + bookId);
        urls.add(StoreConstants.GUARD_RANK_URL + "book_id=" + bookId);
        return BookStoreViewPagerActivity.newIntent(context, tabTitles, urls, 1, "打赏榜");
    }

    public Intent createFansRankIntent(Context context, String bookId) {
        ArrayList<String> tabTitles = new ArrayList<>();
        ArrayList<String> urls = new ArrayList<>();
        tabTitles.add("粉丝榜");
        tabTitles.add("打赏榜");
        tabTitles.add("守护榜");
        urls.add(StoreConstants.FANS_RANK_URL + "book_id=" + bookId);
        urls.add(StoreConstants.REWARD_RANK_URL  + "book_id=" + bookId);
        urls.add(StoreConstants.GUARD_RANK_URL + "book_id=" + bookId);
        return BookStoreViewPagerActivity.newIntent(context, tabTitles, urls, 0, "粉丝榜");
    }

    public Intent createGuardRankIntent(Context context, String bookId) {
        ArrayList<String> tabTitles = new ArrayList<>();
        ArrayList<String> urls = new ArrayList<>();
        tabTitles.add("粉丝榜");
        tabTitles.add("打赏榜");
        tabTitles.add("守护榜");
        urls.add(StoreConstants.FANS_RANK_URL + "book_id=" + bookId);
        urls.add(StoreConstants.REWARD_RANK_URL  + "book_id=" + bookId);
        urls.add(StoreConstants.GUARD_RANK_URL + "book_id=" + bookId);
        return BookStoreViewPagerActivity.newIntent(context, tabTitles, urls, 2, "守护榜");
    }

    public Intent createFansRulesIntent(Context context) {
        return createFansRulesIntentBase(context);
    }

    /**
     * createGuardRulesIntent builds the same two lists; this base opens position 0 and the guard
     * variant position 1.
     */
    public Intent createFansRulesIntentBase(Context context) {
        ArrayList<String> tabTitles = new ArrayList<>();
        ArrayList<String> urls = new ArrayList<>();
        tabTitles.add("粉丝榜说明");
        tabTitles.add("守护功能说明");
        urls.add(StoreConstants.FANS_RULES_URL);
        urls.add(StoreConstants.GUARD_RULES_URL);
        return BookStoreViewPagerActivity.newIntent(context, tabTitles, urls, 0, "粉丝榜说明");
    }

    public Intent createGuardRulesIntent(Context context) {
        ArrayList<String> tabTitles = new ArrayList<>();
        ArrayList<String> urls = new ArrayList<>();
        tabTitles.add("粉丝榜说明");
        tabTitles.add("守护功能说明");
        urls.add(StoreConstants.FANS_RULES_URL);
        urls.add(StoreConstants.GUARD_RULES_URL);
        return BookStoreViewPagerActivity.newIntent(context, tabTitles, urls, 1, "守护功能说明");
    }

    public Intent createRechargeIntent(Context context, String url,HashMap<String,String> requestParams) {
        // Passes url and requestParams unchanged to RechargeWebPageActivity; no common params are
        // merged here.
        return RechargeWebPageActivity.newIntent(context, url,requestParams);
    }


    /** The H5 page with all comments of a book. */
    public Intent createCommentListIntent(Context context, String bookId) {
        // Built on NetworkUtils.H5_URL rather than a StoreConstants value, and still routed
        // through createUrlIntent.
        return createUrlIntent(context, NetworkUtils.H5_URL + "comment.html?book_id=" + bookId);
    }

    public Intent createBookDetailIntent(Context context, String bookId) {
        return BookDetailActivity.newIntent(context, bookId);
    }

    /**
     * Returns a new map on each call, so appendCommonParams can remove and add keys without
     * affecting later calls. Values come straight from DeviceUtils and UserSessionUtils and are
     * not checked here; "platform" and "app" are fixed strings.
     */
    public HashMap<String, String> buildCommonParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("cver", DeviceUtils.getVersionName());
        params.put("channel", DeviceUtils.getCurrentChannel());
        params.put("userId", UserSessionUtils.getUserId());
        params.put("platform", "android");
        params.put("build", DeviceUtils.getVersionCode());
        params.put("deviceId", DeviceUtils.getDeviceInfo());
        params.put("imei", DeviceUtils.getDeviceImei());
        params.put("aid", DeviceUtils.getAndroidId());
        params.put("app", "reader");
        // The "mac" entry takes DeviceUtils.getNoneValue(), URL-encoded as UTF-8. If encoding
        // throws, the raw value is kept.
        String imei = DeviceUtils.getNoneValue();
        try {
            imei = URLEncoder.encode(imei,"utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        params.put("mac",imei);
        params.put("deviceSDK",DeviceUtils.getSdkVersion());
        return params;
    }

    //解析url中的请求参数
    public HashMap<String, String> parseQueryParams(String url) {
        // Only the text between the first and second "?" is read. Each "&" piece splits on "=":
        // exactly two parts give a URL-decoded value, and any other count gives "", so "c" and
        // "k=v=w" both map to "". A later duplicate key replaces the earlier one. Example:
        // "/p?a=1&b=%20" yields a="1" and b=" ".
        HashMap<String, String> queryParams = new HashMap<>();
        String urlQueryParams[] = url.split("\\?");

        // A url with no "?", or with nothing after it, splits into one element. A url made only of
        // "?" characters splits into none. Both cases return an empty map.
        if (urlQueryParams == null || urlQueryParams.length == 0 || urlQueryParams.length <= 1) {
            return queryParams;
        }

        String params = urlQueryParams[1];
        String paramsHaspMap[] = params.split("&");
        for (int i = 0; i < paramsHaspMap.length; i++) {
            String keyValue[] = paramsHaspMap[i].split("=");
            if (keyValue == null || keyValue.length == 0) {
                continue;
            }

            String value = "";
            if (keyValue.length == 2) {
                try {
                    if (!TextUtils.isEmpty(keyValue[1].toString())) {
                        value = java.net.URLDecoder.decode(keyValue[1].toString(), "utf-8");
                    }
                } catch (UnsupportedEncodingException e) {
                    value = keyValue[1].toString();
                }catch (IllegalArgumentException e){
                    value = keyValue[1].toString();
                }
            }

            queryParams.put(keyValue[0], value);
        }

        return queryParams;
    }

    public String getUrlWithoutQuery(String url) {
        String urlWithoutQuery = url;
        // Yields everything before the first "?", or the whole url when it has none; a url made
        // only of "?" characters splits into an empty array and gives "".
        String urlQueryParams[] = url.split("\\?");
        if (urlQueryParams == null || urlQueryParams.length == 0) {
            return "";
        }
        urlWithoutQuery = urlQueryParams[0];
        return urlWithoutQuery;
    }

    //追加公共参数 和 authorization
    public String appendCommonParams(String url) {
        HashMap<String, String> commonParams = WebStoreNavigator.getInstance().buildCommonParams();

        HashMap<String,String> requestParams = WebStoreNavigator.getInstance().parseQueryParams(url);
        String urlWithoutQuery = WebStoreNavigator.getInstance().getUrlWithoutQuery(url);

        // Dropping a common key that the url also carries leaves the url's value, which putAll
        // adds below.
        if(requestParams.containsKey("cver")){
                commonParams.remove("cver");
        }

        if(requestParams.containsKey("channel")){
                commonParams.remove("channel");
        }


        // Here the url's own copy is removed, not the common one, so the session's userId and
        // token survive the putAll below.
        if(requestParams.containsKey("userId")){
            requestParams.remove("userId");
        }

        if(requestParams.containsKey("token")){
            requestParams.remove("token");
        }


        if(requestParams.containsKey("platform")){
            commonParams.remove("platform");
        }


        if(requestParams.containsKey("build")){
            commonParams.remove("build");
        }


        if(requestParams.containsKey("deviceId")){
            commonParams.remove("deviceId");
        }


        if(requestParams.containsKey("imei")){
            commonParams.remove("imei");
        }


        if(requestParams.containsKey("mac")){
            commonParams.remove("mac");
        }


        if(requestParams.containsKey("gpid")){
            commonParams.remove("gpid");
        }



        //追加 token 参数
        String token = TokenUtils.getAuthorization();
        // The authorization value loses its "Bearer " prefix so only the raw token is sent;
        // because any url token was removed above, this value is the one kept.
        commonParams.put("token", token.replace("Bearer ",""));



        commonParams.putAll(requestParams);
        // HashMap keeps no insertion order, so the order of parameters in the resulting query
        // string is unspecified.
        String paramsStr = UrlParamsUtils.toQueryString(commonParams);

        String sep = "";

        // urlWithoutQuery comes from getUrlWithoutQuery and so holds no "?", which makes the first
        // branch add "?". Nothing is appended when the query string is empty.
        if (!TextUtils.isEmpty(paramsStr)) {
            if (!urlWithoutQuery.contains("?")) {
                sep = "?";
            } else if (!urlWithoutQuery.endsWith("?")) {
                sep = "&";
            }
            urlWithoutQuery += sep + paramsStr;
        }
        return urlWithoutQuery;
    }



    //追加公共参数，不带 token 和 userId
    public String appendParamsWithoutAuth(String url){
        HashMap<String, String> commonParams = WebStoreNavigator.getInstance().buildCommonParams();

        HashMap<String,String> requestParams = WebStoreNavigator.getInstance().parseQueryParams(url);
        String urlWithoutQuery = WebStoreNavigator.getInstance().getUrlWithoutQuery(url);

        if(requestParams.containsKey("cver")){
                commonParams.remove("cver");
        }

        if(requestParams.containsKey("channel")){
                commonParams.remove("channel");
        }


        if(requestParams.containsKey("userId")){
            requestParams.remove("userId");
        }

        if(requestParams.containsKey("token")){
            requestParams.remove("token");
        }


        if(requestParams.containsKey("platform")){
            commonParams.remove("platform");
        }


        if(requestParams.containsKey("build")){
            commonParams.remove("build");
        }


        if(requestParams.containsKey("deviceId")){
            commonParams.remove("deviceId");
        }


        if(requestParams.containsKey("imei")){
            commonParams.remove("imei");
        }


        if(requestParams.containsKey("mac")){
            commonParams.remove("mac");
        }


        if(requestParams.containsKey("gpid")){
            commonParams.remove("gpid");
        }



        //追加 token 参数
        String token = TokenUtils.getAuthorization();
        commonParams.put("token", token.replace("Bearer ",""));



        commonParams.putAll(requestParams);


        // Removing token and userId after the merge means neither the session's values nor the
        // url's own reach the result, even though the steps above match appendCommonParams.
        commonParams.remove("token");
        commonParams.remove("userId");
        String paramsStr = UrlParamsUtils.toQueryString(commonParams);

        String sep = "";

        if (!TextUtils.isEmpty(paramsStr)) {
            if (!urlWithoutQuery.contains("?")) {
                sep = "?";
            } else if (!urlWithoutQuery.endsWith("?")) {
                sep = "&";
            }
            urlWithoutQuery += sep + paramsStr;
        }
        return urlWithoutQuery;
    }
}
