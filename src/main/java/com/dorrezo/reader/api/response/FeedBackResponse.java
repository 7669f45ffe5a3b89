package com.dorrezo.reader.api.response;

/**
 * One of the user's own feedback entries and the staff reply (null until answered).
 */
public class FeedBackResponse {
    private int id;
    private String content;
    private String reply;

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getReply() {
        return reply;
    }
}
