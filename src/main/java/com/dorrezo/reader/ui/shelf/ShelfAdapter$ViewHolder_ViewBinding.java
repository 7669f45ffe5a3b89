/*
 * Connects the view fields of a ShelfAdapter.ViewHolder to the views inside its row layout and
 * later clears them again. The constructor looks up each id in the source view and assigns the
 * result to the matching holder field; unbind sets every field back to null and may run only once
 * per binding. ButterKnife.bind in the holder locates this class by the holder's binary class name
 * plus a _ViewBinding suffix, so the name must keep that form.
 */
package com.dorrezo.reader.ui.shelf;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorrezo.reader.R;

public class ShelfAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ShelfAdapter.ViewHolder target;

  @UiThread
  public ShelfAdapter$ViewHolder_ViewBinding(ShelfAdapter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from source or the view has another type;
    // the quoted field name is what appears in that error.
    target.ivCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'ivCover'", ImageView.class);
    target.ivPlayFlag = Utils.findRequiredViewAsType(source, R.id.iv_play_flag, "field 'ivPlayFlag'", ImageView.class);
    target.ivAdFlag = Utils.findRequiredViewAsType(source, R.id.iv_ad_flag, "field 'ivAdFlag'", ImageView.class);
    target.pbPlaying = Utils.findRequiredViewAsType(source, R.id.pb_playing, "field 'pbPlaying'", ProgressBar.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvUpdate = Utils.findRequiredViewAsType(source, R.id.tv_update, "field 'tvUpdate'", TextView.class);
    target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'tvProgress'", TextView.class);
    target.tvAuthor = Utils.findRequiredViewAsType(source, R.id.tv_author, "field 'tvAuthor'", TextView.class);
    target.tvBookStatus = Utils.findRequiredViewAsType(source, R.id.tv_book_status, "field 'tvBookStatus'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.tvLastChapterTitle = Utils.findRequiredViewAsType(source, R.id.tv_last_chapter_title, "field 'tvLastChapterTitle'", TextView.class);
    target.flSelectFlag = Utils.findRequiredViewAsType(source, R.id.fl_select_flag, "field 'flSelectFlag'", FrameLayout.class);
    target.ivUnSelected = Utils.findRequiredViewAsType(source, R.id.iv_unselected, "field 'ivUnSelected'", ImageView.class);
    target.ivSelected = Utils.findRequiredViewAsType(source, R.id.iv_selected, "field 'ivSelected'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShelfAdapter.ViewHolder target = this.target;
    // Taking target into a local and nulling the field first makes a second unbind fail with
    // IllegalStateException instead of repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulled field for field as assigned in the constructor; any view added there needs a matching
    // line here.
    target.ivCover = null;
    target.ivPlayFlag = null;
    target.ivAdFlag = null;
    target.pbPlaying = null;
    target.tvName = null;
    target.tvUpdate = null;
    target.tvProgress = null;
    target.tvAuthor = null;
    target.tvBookStatus = null;
    target.tvTime = null;
    target.tvLastChapterTitle = null;
    target.flSelectFlag = null;
    target.ivUnSelected = null;
    target.ivSelected = null;
  }
}
