package com.dorrezo.reader.api.response;

/**
 * A book-store channel as the server (and the saved channel files) hold it; isSelected 1 = shown
 * as a tab.
 */
public class ChannelResponse {
    private String id;
    private String name;
    private String url;
    private int isSelected;

    public static ChannelBean map(ChannelResponse response) {
        ChannelBean bean = new ChannelBean();
        bean.setId(response.id);
        bean.setName(response.name);
        bean.setUrl(response.url);
        bean.setIsSelected(response.isSelected);
        return bean;
    }
}
