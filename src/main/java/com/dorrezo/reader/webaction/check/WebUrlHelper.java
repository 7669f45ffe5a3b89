/*
 * Static helpers for the web bridge: parsing query strings into maps, deciding which URLs the
 * offline resource cache may serve, and reporting as a JSON array whether books are on the current
 * user's shelf. buildBookShelfStatusJson calls hasRegexMatch once per id, so each id costs one
 * shelf lookup.
 */
package com.dorrezo.reader.webaction.check;

import android.text.TextUtils;

import com.dorrezo.reader.db.BookShelf2;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.UserSessionUtils;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebUrlHelper {

    /**
     * 解析URL地址...
     */
    public static HashMap<String,String> parseQueryParams(String urlStr){
        HashMap<String,String> dict = new HashMap<String, String>();

        String[] arrUrls = urlStr.split("\\?");
        if (arrUrls == null || arrUrls.length == 0)
            return dict;

        if(arrUrls.length > 1){
            String[] arrParams = arrUrls[1].split("&");
            for(int i=0;i< arrParams.length;i++){
                String[] keyvalue = arrParams[i].split("=");
                if(keyvalue == null || keyvalue.length == 0){
                    continue;
                }
                String key = "";
                String value = "";
                // Pairs that do not split into exactly two parts are stored under key "" with
                // value "", so such pairs overwrite one another. Examples are "flag", "a=" (split
                // drops the trailing empty part) and "a=b=c".
                if(keyvalue.length == 2){
                    try {
                        // A malformed '%' escape makes URLDecoder throw IllegalArgumentException,
                        // which is handled below like an unsupported encoding.
                        key = URLDecoder.decode(keyvalue[0].toString(),"utf-8");
                        if(!TextUtils.isEmpty(keyvalue[1].toString()))
                            value = URLDecoder.decode(keyvalue[1].toString(),"utf-8");
                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                        if(!TextUtils.isEmpty(keyvalue[1].toString()))
                            value = keyvalue[1].toString();
                    }
                }

                dict.put(key,value);
            }
        }
        return dict;
    }

    /**
     * 检查该书是否已经在书架上
     */
    public static boolean hasRegexMatch(String bookId){
        // True when at least one shelf row exists for this book id and the current user id.
        String userId = UserSessionUtils.getUserId();
        List<BookShelf2> results = BookShelf2.findByBookAndUser(bookId, userId);
        return !results.isEmpty();
    }

    /**
     * 判断是不是本地符合条件的资源
     */
    public static boolean isAllowedWebResource(String url) {
        // Only http(s) URLs on dorrezo.com or a subdomain, whose path ends in "css" or "js",
        // qualify. The query is not part of the path.
        if (!DeviceUtils.isHttpUrl(url)) {
            return false;
        }


        URL urlImpl = null;
        try {
            urlImpl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (urlImpl == null) {
            return false;
        }
        // Host and path are lowercased so matching ignores case. The path test needs no dot, so
        // "/x/app.JS" qualifies and so does "/api/getcss".
        String host = urlImpl.getHost().toLowerCase();
        String path = urlImpl.getPath().toLowerCase();

        // Matches the bare domain or any subdomain; "notdorrezo.com" fails because a dot must
        // precede the suffix.
        boolean isDorrezoUrl = host.equals("dorrezo.com") || host.endsWith(".dorrezo.com");
        boolean isCssJs = false;
        if (path.endsWith("css") || path.endsWith("js")) {
            isCssJs = true;
        }

        if (isDorrezoUrl && isCssJs) {
            return true;
        }

        return false;
    }

    /**
     * Exact match only, so null and variants such as "1.0" return false.
     */
    public static boolean isInitialVersion(String version) {
        if ("1.0.0".equals(version)) {
            return true;
        }
        return false;
    }

    /**
     * Accepts a JSON-like id list, e.g. ["12","34"] becomes 12,34 after brackets and quotes are
     * removed. It returns [{"bookId":"12","inBookShelf":...},{"bookId":"34",...}] in input order.
     * Spaces are not trimmed, and an empty input yields one entry with an empty bookId.
     */
    public static String buildBookShelfStatusJson(String bookIds) {
        if (bookIds.contains("[")) {
            bookIds = bookIds.replace("[", "");
        }
        if (bookIds.contains("]")) {
            bookIds = bookIds.replace("]", "");
        }
        bookIds = bookIds.replaceAll("\"", "");
        JSONArray jsonArray = new JSONArray();
        String[] splitIds = null;
        if (bookIds.contains(",")) {
            splitIds = bookIds.split(",");
        } else {
            splitIds = new String[]{bookIds};
        }
        for (int i = 0; i < splitIds.length; i++) {
            boolean hasMath = WebUrlHelper.hasRegexMatch(splitIds[i]);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("bookId", splitIds[i]);
                jsonObject.put("inBookShelf", hasMath);
            } catch (JSONException e) {
                // ignore
            }
            jsonArray.put(jsonObject);
        }
        return jsonArray.toString();
    }
}
