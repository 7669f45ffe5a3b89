/*
 * Binds the four views of one thought-list row holder from its row view and later releases them:
 * the constructor looks each view up by resource id and stores it in the holder's fields, and
 * unbind nulls those fields again. Unbind is meant to follow the constructor exactly once.
 */
package com.dorrezo.reader.ui.readV2;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorrezo.reader.R;

public class ReadActivity$ThoughtAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled; unbind sets this to null, which is how a repeated unbind is detected.
   */
  private ReadActivity.ThoughtAdapter.ViewHolder target;

  @UiThread
  public ReadActivity$ThoughtAdapter$ViewHolder_ViewBinding(
      ReadActivity.ThoughtAdapter.ViewHolder target, View source) {
    this.target = target;

    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
    target.tvCommentNickname = Utils.findRequiredViewAsType(source, R.id.tv_comment_nickname, "field 'tvCommentNickname'", TextView.class);
    target.tvLevel = Utils.findRequiredViewAsType(source, R.id.tv_level, "field 'tvLevel'", TextView.class);
    target.tvCommentText = Utils.findRequiredViewAsType(source, R.id.tv_comment_text, "field 'tvCommentText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReadActivity.ThoughtAdapter.ViewHolder target = this.target;
    // A second unbind call fails here instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAvatar = null;
    target.tvCommentNickname = null;
    target.tvLevel = null;
    target.tvCommentText = null;
  }
}
