/*
 * Mutable holder for a title, two ChannelBean lists and an integer type. Title and both lists have
 * getters and setters. The type field has neither, so it is set only by the int constructor or by
 * writing the public field, and is 0 otherwise.
 */
package com.dorrezo.reader.event;

import com.dorrezo.reader.api.response.ChannelBean;

import java.util.List;

public class ChannelConfig {
    public String title;
    public List<ChannelBean> channels;
    public List<ChannelBean> recommendedChannels;
    public int type;

    public ChannelConfig() {
    }

    public String getTitle() {
        return title;
    }

    public List<ChannelBean> getRecommendedChannels() {
        return recommendedChannels;
    }

    public List<ChannelBean> getChannels() {
        return channels;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRecommendedChannels(List<ChannelBean> recommendedChannels) {
        this.recommendedChannels = recommendedChannels;
    }

    public void setChannels(List<ChannelBean> channels) {
        this.channels = channels;
    }

    /**
     * Leaves title and both lists null; only type is set here.
     */
    public ChannelConfig(int type) {
        this.type = type;
    }
}
