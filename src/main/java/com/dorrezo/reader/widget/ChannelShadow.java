package com.dorrezo.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The dimmed strip over the store's channel bar; a tap on it opens the channel editor. */
public class ChannelShadow extends View {

    public ChannelShadow(Context context) {
        super(context);
    }

    public ChannelShadow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
