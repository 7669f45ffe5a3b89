/*
 * Holds a list of comments and a separate total count. The list starts empty rather than null, but
 * setComments can replace it with null, and onBindData checks for that.
 */
package com.dorrezo.reader.ui.bookDetail.viewController.comment;

import com.dorrezo.reader.api.response.CommentListResponse;

import java.util.ArrayList;
import java.util.List;

public class CommentListData {
    private List<CommentListResponse> comments = new ArrayList<>();
    private int count;

    public List<CommentListResponse> getComments() {
        return comments;
    }

    public int getCount() {
        return count;
    }

    public void setComments(List<CommentListResponse> comments) {
        this.comments = comments;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
