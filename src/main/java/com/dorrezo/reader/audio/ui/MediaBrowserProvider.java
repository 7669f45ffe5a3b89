/*
 * Gives access to a MediaBrowserCompat for components that need the media browser.
 */
package com.dorrezo.reader.audio.ui;

import android.support.v4.media.MediaBrowserCompat;

/**
 * 操作连接音频控制器浏览器的MediaBrowserCompat媒体
 */
public interface MediaBrowserProvider {
    MediaBrowserCompat getMediaBrowser();
}
