/*
 * Handles bridge actions, and only getStringValue and getUserId return anything. getStringValue
 * keeps the raw value in originalUrl, reduces it to its last comma-separated item in lastItem, and
 * returns the shelf-status JSON that WebUrlHelper builds from the unmodified value.
 */
package com.dorrezo.reader.router;

import com.dorrezo.reader.webbridge.WebBridgeActions;
import com.dorrezo.reader.webaction.check.WebUrlHelper;
import com.dorrezo.reader.ui.webstore.reward.BridgeParams;

public class ParamListHandler extends WebBridgeActions {
    public String lastItem;
    public String originalUrl;

    @Override
    public void onClose() {

    }

    @Override
    public void onLogin() {

    }

    /**
     * Removes every bracket and double quote, splits on commas and keeps the last piece. For
     * example, ["a","b"] becomes a,b and sets lastItem to "b". A lone "," splits into no items, so
     * lastItem keeps its old value, and a null value throws.
     */
    public void parseUrlList(String value) {
        value = value.contains("[") ? value.replace("[", "") : value;

        value = value.contains("]") ? value.replace("]", "") : value;

        value = value.replaceAll("\"", "");

        String[] items = null;
        if (value.contains(",")) {
            items = value.split(",");
        } else {
            items = new String[]{value};
        }


        for (int i = 0; i < items.length; ++i) {

            lastItem = items[i];
        }
    }

    @Override
    public String getUserId() {
        BridgeParams params = new BridgeParams();
        return params.toString();
    }

    @Override
    public void onRecharge() {

    }

    @Override
    public void onShare(String title, String desc, String url, String imageUrl) {

    }

    @Override
    public String getStringValue(String value) {
        originalUrl = value;
        parseUrlList(value);
        return WebUrlHelper.buildBookShelfStatusJson(value);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void setLoading(boolean loading) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }
}
