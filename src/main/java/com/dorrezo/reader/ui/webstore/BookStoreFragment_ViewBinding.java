/*
 * Connects a BookStoreFragment's view fields to the views in a root view, and sends clicks on six
 * of them to the fragment's onClick. The constructor finds each view by resource id, casts it to
 * the field's type and assigns it to the fragment; it throws if any of these views is missing. It
 * also keeps each clickable view in a field of its own. unbind reverses this: it nulls the
 * fragment's view fields, removes the click listeners and drops its own references. Calling unbind
 * a second time throws IllegalStateException.
 */
package com.dorrezo.reader.ui.webstore;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrezo.reader.R;
import com.dorrezo.reader.widget.ChannelShadow;
import com.dorrezo.reader.widget.TopBarShadow;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class BookStoreFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled; unbind sets it to null, and that null is how a repeated
   * unbind is detected.
   */
  private BookStoreFragment target;

  /**
   * The clickable views are held here only so unbind can remove the listeners set on them, after
   * the fragment's own fields are already null.
   */
  private View btnTopBarCatalogView;

  private View ibRightButtonView;

  private View ibChannelView;

  private View channelShadowView;

  private View tvSearchView;

  private View tvCateView;

  @UiThread
  public BookStoreFragment_ViewBinding(final BookStoreFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from source; the description names the field
    // and method for that error message.
    view = Utils.findRequiredView(source, R.id.bt_topbar_catalog, "field 'btnTopBarCatalog' and method 'onClick'");
    target.btnTopBarCatalog = Utils.castView(view, R.id.bt_topbar_catalog, "field 'btnTopBarCatalog'", ImageButton.class);
    btnTopBarCatalogView = view;
    // Every listener forwards the clicked view to the same onClick, so the fragment must tell the
    // six sources apart by the view it receives; the debouncing base class drops rapid repeat
    // clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_right_btn, "field 'ibRightButton' and method 'onClick'");
    target.ibRightButton = Utils.castView(view, R.id.ib_right_btn, "field 'ibRightButton'", ImageButton.class);
    ibRightButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_channel, "field 'ibChannel' and method 'onClick'");
    target.ibChannel = Utils.castView(view, R.id.ib_channel, "field 'ibChannel'", ImageButton.class);
    ibChannelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Views without a click handler are found and cast in one call and not kept here, since unbind
    // has no listener to remove from them.
    target.flTabContainer = Utils.findRequiredViewAsType(source, R.id.fl_tab_channel_container, "field 'flTabContainer'", FrameLayout.class);
    target.llStoreSearchBox = Utils.findRequiredViewAsType(source, R.id.ll_store_search_box, "field 'llStoreSearchBox'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.channel_shadow, "field 'channelShadow' and method 'onClick'");
    target.channelShadow = Utils.castView(view, R.id.channel_shadow, "field 'channelShadow'", ChannelShadow.class);
    channelShadowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvLine = Utils.findRequiredViewAsType(source, R.id.tv_line, "field 'tvLine'", TextView.class);
    view = Utils.findRequiredView(source, R.id.txt_search, "field 'tvSearch' and method 'onClick'");
    target.tvSearch = Utils.castView(view, R.id.txt_search, "field 'tvSearch'", TextView.class);
    tvSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cate, "field 'tvCate' and method 'onClick'");
    target.tvCate = Utils.castView(view, R.id.tv_cate, "field 'tvCate'", TextView.class);
    tvCateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.topBarShadow = Utils.findRequiredViewAsType(source, R.id.topbar_shadow, "field 'topBarShadow'", TopBarShadow.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.magicIndicator = Utils.findRequiredViewAsType(source, R.id.magic_indicator, "field 'magicIndicator'", MagicIndicator.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookStoreFragment target = this.target;
    // A second unbind, or one after the target was cleared, fails here rather than touching null
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before any other work so that a later call stops at the guard above.
    this.target = null;

    target.btnTopBarCatalog = null;
    target.ibRightButton = null;
    target.ibChannel = null;
    target.flTabContainer = null;
    target.llStoreSearchBox = null;
    target.channelShadow = null;
    target.tvLine = null;
    target.tvSearch = null;
    target.tvCate = null;
    target.topBarShadow = null;
    target.viewPager = null;
    target.magicIndicator = null;

    // Each anonymous listener captures the fragment, so leaving it attached would keep the
    // fragment reachable from the view.
    btnTopBarCatalogView.setOnClickListener(null);
    btnTopBarCatalogView = null;
    ibRightButtonView.setOnClickListener(null);
    ibRightButtonView = null;
    ibChannelView.setOnClickListener(null);
    ibChannelView = null;
    channelShadowView.setOnClickListener(null);
    channelShadowView = null;
    tvSearchView.setOnClickListener(null);
    tvSearchView = null;
    tvCateView.setOnClickListener(null);
    tvCateView = null;
  }
}
