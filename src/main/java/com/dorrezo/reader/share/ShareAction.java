/*
 * Contract for sharing ShareContent to a numbered platform from an Activity.
 */
package com.dorrezo.reader.share;

import android.app.Activity;

import com.dorrezo.reader.utils.ShareContent;

public interface ShareAction {

    public void share(Activity activity, ShareContent shareContent, int platform, boolean userClient);
}
