/*
 * Analytics helpers: one turns book ids into a JSON payload, and the other sends an exposure event
 * with user, network and device details attached.
 */
package com.dorrezo.reader.utils;

import com.dorrezo.reader.app.App;

import app.analytics.EventLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportUtils {

    /**
     * Returns "" for null or empty input. Otherwise, for example, {"a","b"} gives
     * {"bookIds":["a","b"]}. A JSON error also leaves "".
     */
    public static String toBookIdsJson(String[] bookIds) {
        String json = "";
        if (bookIds != null && bookIds.length != 0) {
            try {
                JSONObject jObject = new JSONObject();
                JSONArray jArray = new JSONArray();
                for (int i = 0; i < bookIds.length; i++) {
                    jArray.put(bookIds[i]);
                }
                jObject.put("bookIds", jArray);
                json = jObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    public static void reportEvent(String page, String entityId, String eventValue) {
        // User id, network type, client IP and app and device info are read at call time, so each
        // event carries the values current when it is logged. The source is always "native".
        EventLogger.getInstance().logExpose("native", page, entityId,
                UserSessionUtils.getUserId(),
                NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()),
                DeviceUtils.getClientIp(),
                eventValue,
                App.getZlAnswerAppInfo(),
                App.getZLAnswerDevice());
    }
}
