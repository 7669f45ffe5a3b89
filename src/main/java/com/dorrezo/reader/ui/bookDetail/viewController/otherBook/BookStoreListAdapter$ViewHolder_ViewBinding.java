/*
 * Binds the cover, ad flag, title, description, category, status and word-count views of one list
 * item onto a BookStoreListAdapter.ViewHolder, and clears them on unbind. ButterKnife.bind in the
 * holder's constructor reaches this class by its name. Every lookup is required and checks the
 * view's class, so an item layout missing one of these ids, or holding a different view type,
 * throws an IllegalStateException when the holder is created. unbind nulls the same fields and
 * drops the target, so calling it a second time throws instead of repeating the work.
 */
package com.dorrezo.reader.ui.bookDetail.viewController.otherBook;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorrezo.reader.R;

public class BookStoreListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private BookStoreListAdapter.ViewHolder target;

  @UiThread
  public BookStoreListAdapter$ViewHolder_ViewBinding(BookStoreListAdapter.ViewHolder target,
      View source) {
    // Stored first so that unbind can find the holder later and can tell whether it has already
    // run.
    this.target = target;

    target.ivCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'ivCover'", ImageView.class);
    target.ivAdFlag = Utils.findRequiredViewAsType(source, R.id.iv_ad_flag, "field 'ivAdFlag'", ImageView.class);
    target.tvBookName = Utils.findRequiredViewAsType(source, R.id.tv_book_name, "field 'tvBookName'", TextView.class);
    target.tvDes = Utils.findRequiredViewAsType(source, R.id.tv_des, "field 'tvDes'", TextView.class);
    target.tvCate = Utils.findRequiredViewAsType(source, R.id.tv_cate, "field 'tvCate'", TextView.class);
    target.tvBookStatus = Utils.findRequiredViewAsType(source, R.id.tv_book_status, "field 'tvBookStatus'", TextView.class);
    target.tvWords = Utils.findRequiredViewAsType(source, R.id.tv_words, "field 'tvWords'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookStoreListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivCover = null;
    target.ivAdFlag = null;
    target.tvBookName = null;
    target.tvDes = null;
    target.tvCate = null;
    target.tvBookStatus = null;
    target.tvWords = null;
  }
}
