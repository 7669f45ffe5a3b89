/*
 * A read-only comment record filled by Gson. user reuses the account model User, so only the keys
 * sent for a commenter are set and the rest stay null or 0.
 */
package com.dorrezo.reader.api.response;

import com.dorrezo.reader.api.model.User;

/**
 * A comment on a book. createTime is in seconds; user is the commenter (avatarUrl, nickName).
 */
public class CommentListResponse {
    private String id;
    private String comment;
    private long createTime;
    /**
     * Held as an int, 0 when the key is absent.
     */
    private int isAuthor;
    private int likeNum;
    private int replyNum;
    private User user;

    public String getId() {
        return id;
    }

    public String getComment() {
        return comment;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getIsAuthor() {
        return isAuthor;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public int getReplyNum() {
        return replyNum;
    }

    public User getUser() {
        return user;
    }
}
