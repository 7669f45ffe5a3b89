package com.dorrezo.reader.widget;

import android.support.v7.widget.DefaultItemAnimator;

/** Item animator of the channel grid: moves animate, a rebound channel does not flash. */
public class ChannelDefaultItemAnimator extends DefaultItemAnimator {

    public ChannelDefaultItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}
