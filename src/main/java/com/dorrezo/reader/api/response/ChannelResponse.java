package com.dorrezo.reader.api.response;

import com.dorrezo.reader.utils.NetworkUtils;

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
        // The bundled list (assets/default_channel.txt) gives paths under the server's base URL.
        bean.setUrl(response.url != null && !response.url.contains("://") ? NetworkUtils.SERVER_URL + response.url : response.url);
        bean.setIsSelected(response.isSelected);
        return bean;
    }
}
