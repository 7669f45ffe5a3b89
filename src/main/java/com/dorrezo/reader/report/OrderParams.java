/*
 * Carries purchase-error details and renders them as a JSON string in toString(). The book id,
 * network type and error code are always written. The chapter value comes from whichever form the
 * constructor received: a string, a string array or an integer list. No setters exist, so each
 * instance holds at most one of these forms.
 */
package com.dorrezo.reader.report;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderParams {
    private String bookId;
    private String chapterIndex;
    private String networkType;
    private int errorCode;
    private String[] chapterIndexArray;
    private List<Integer> chapterIndexList;

    public OrderParams(String bookId, String chapterIndex, String networkType, int errorCode) {
        this.bookId = bookId;
        this.chapterIndex = chapterIndex;
        this.networkType = networkType;
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("bookId", bookId);
            if (!TextUtils.isEmpty(chapterIndex)) {
                jsonObject.put("chapterIndex", chapterIndex);
            } else if (chapterIndexArray != null) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < chapterIndexArray.length; i++) {
                    jsonArray.put(chapterIndexArray[i]);
                }
                jsonObject.put("chapterIndex", jsonArray);
            } else if (chapterIndexList != null) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < chapterIndexList.size(); i++) {
                    jsonArray.put(chapterIndexList.get(i));
                }
                jsonObject.put("chapterIndex", jsonArray);
            }

            jsonObject.put("networkType", networkType);
            jsonObject.put("errorCode", errorCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Array elements are written one by one as a JSON array under the same chapterIndex key.
     */
    public OrderParams(String bookId, String[] chapterIndexArray, String networkType, int errorCode) {
        this.bookId = bookId;
        this.chapterIndexArray = chapterIndexArray;
        this.networkType = networkType;
        this.errorCode = errorCode;
    }

    /**
     * List values are written as JSON numbers, unlike the string-array form.
     */
    public OrderParams(String bookId, List<Integer> chapterIndexList, String networkType, int errorCode) {
        this.bookId = bookId;
        this.chapterIndexList = chapterIndexList;
        this.networkType = networkType;
        this.errorCode = errorCode;
    }
}
