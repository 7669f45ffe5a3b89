/*
 * Holds one user message: title, body, link, type and a referenced object with its own link, all
 * as strings.
 */
package com.dorrezo.reader.api.response;

/**
 * A message for the user; the times are seconds as text.
 */
public class MsgResponse {
    private String title;
    private String content;
    private String url;
    private String type;
    /**
     * Start and end times arrive as seconds in text, so comparing them with a millisecond clock
     * needs parsing and a factor of 1000.
     */
    private String timestamp;
    private String endtimestamp;
    private String referObject;
    private String referUrl;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getEndtimestamp() {
        return endtimestamp;
    }

    public String getReferObject() {
        return referObject;
    }

    public String getReferUrl() {
        return referUrl;
    }
}
