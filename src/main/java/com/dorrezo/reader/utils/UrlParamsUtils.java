/*
 * Builds a query string from the map's entries in the map's own iteration order; an empty map
 * gives an empty string.
 */
package com.dorrezo.reader.utils;

import android.net.Uri;

import java.util.Map;

public class UrlParamsUtils {

    /** "k1=v1&k2=v2", keys and values URL-encoded; null values are sent as "". */
    public static String toQueryString(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // The separator goes before every pair but the first, so the result never ends with
            // '&'.
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(Uri.encode(e.getKey())).append('=').append(Uri.encode(e.getValue() == null ? "" : e.getValue()));
        }
        return sb.toString();
    }
}
