package com.dorrezo.reader.api.response;

/**
 * A bullet comment (danmu) shown over a book: who sent it, the text and an optional picture.
 */
public class DanmuResponse {
    private String nickName;
    private String avatarUrl;
    private String content;
    private String pic;

    public String getNickName() {
        return nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getContent() {
        return content;
    }

    public String getPic() {
        return pic;
    }
}
