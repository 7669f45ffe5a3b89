/*
 * Binds the cover, ad flag, item container and title views of one grid item onto a
 * BookStoreGridAdapter.ViewHolder, and clears them on unbind. ButterKnife.bind in the holder's
 * constructor reaches this class by its name. Each lookup is required, so an item layout missing
 * one of these ids, or holding the wrong view class, throws an IllegalStateException when the
 * holder is created. unbind nulls the same fields, and a second call throws.
 */
package com.dorrezo.reader.ui.bookDetail.viewController.otherBook;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorrezo.reader.R;

public class BookStoreGridAdapter$ViewHolder_ViewBinding implements Unbinder {
  private BookStoreGridAdapter.ViewHolder target;

  @UiThread
  public BookStoreGridAdapter$ViewHolder_ViewBinding(BookStoreGridAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.ivCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'ivCover'", ImageView.class);
    target.ivAdFlag = Utils.findRequiredViewAsType(source, R.id.iv_ad_flag, "field 'ivAdFlag'", ImageView.class);
    target.llItem = Utils.findRequiredViewAsType(source, R.id.ll_item, "field 'llItem'", LinearLayout.class);
    target.tvBookName = Utils.findRequiredViewAsType(source, R.id.tv_book_name, "field 'tvBookName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookStoreGridAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivCover = null;
    target.ivAdFlag = null;
    target.llItem = null;
    target.tvBookName = null;
  }
}
