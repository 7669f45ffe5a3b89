/*
 * Declares the callbacks a screen implements so web bridge code can close or refresh the page,
 * share, start login or recharge, read stored strings and the user id, and toggle loading around
 * start and stop.
 */
package com.dorrezo.reader.webbridge;

/**
 *  Web bridge 相关的操作
 */

public abstract class WebBridgeActions {

    abstract public void onClose();

    abstract public void onRefresh();

    abstract public void onShare(final String title, final String description, final String linkUri, final String iconUri);

    abstract public void onLogin();

    abstract public void onRecharge();

    abstract public String getStringValue(String key);

    abstract public String getUserId();

    abstract public void setLoading(boolean isLoading);
    abstract public void onStart();
    abstract public void onStop();

}
