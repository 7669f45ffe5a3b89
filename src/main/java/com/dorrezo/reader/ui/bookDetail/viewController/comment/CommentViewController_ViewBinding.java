/*
 * Connects CommentViewController's annotated view fields to views found by id in an inflated
 * layout, and clears them again on unbind. The constructor must run before any of those fields are
 * used. unbind may be called only once per binding.
 */
package com.dorrezo.reader.ui.bookDetail.viewController.comment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorrezo.reader.R;

public class CommentViewController_ViewBinding implements Unbinder {
  private CommentViewController target;

  @UiThread
  public CommentViewController_ViewBinding(CommentViewController target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has a different type, and the message
    // names the field.
    target.tvCommentNum = Utils.findRequiredViewAsType(source, R.id.tv_comment_num, "field 'tvCommentNum'", TextView.class);
    target.tvWriteComment = Utils.findRequiredViewAsType(source, R.id.tv_write_comment, "field 'tvWriteComment'", TextView.class);
    target.llCommentList = Utils.findRequiredViewAsType(source, R.id.ll_comment_list, "field 'llCommentList'", LinearLayout.class);
    target.commentRecyclerView = Utils.findRequiredViewAsType(source, R.id.commentRecyclerView, "field 'commentRecyclerView'", RecyclerView.class);
    target.tvMoreComment = Utils.findRequiredViewAsType(source, R.id.tv_more_comment, "field 'tvMoreComment'", TextView.class);
    target.tvCommentEmpty = Utils.findRequiredViewAsType(source, R.id.tv_comment_empty, "field 'tvCommentEmpty'", TextView.class);
    target.tvLoadingOrRetry = Utils.findRequiredViewAsType(source, R.id.tv_loading_or_retry, "field 'tvLoadingOrRetry'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommentViewController target = this.target;
    // Clearing target first makes a second unbind throw instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the controller's references to the layout's views.
    target.tvCommentNum = null;
    target.tvWriteComment = null;
    target.llCommentList = null;
    target.commentRecyclerView = null;
    target.tvMoreComment = null;
    target.tvCommentEmpty = null;
    target.tvLoadingOrRetry = null;
  }
}
