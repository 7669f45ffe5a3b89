/*
 * Connects a layout to ContentFragment: the constructor finds each required view in source by id,
 * casts it and stores it in the fragment's fields, and gives five of them a debouncing click
 * listener that forwards to the fragment's onClick. Those five views are also kept in this
 * object's own fields, because unbind needs them to detach the listeners after it has cleared the
 * fragment's references. The constructor runs first, and unbind may run only once after it; a
 * second call throws.
 */
package com.dorrezo.reader.ui.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrezo.m.thirdloginshare.R;
import com.dorrezo.reader.widget.LimitScrollViewPager;
import com.dorrezo.reader.widget.ShelfGuideBg;

public class ContentFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound; unbind sets it to null, and that null is how a repeated unbind is
   * detected.
   */
  private ContentFragment target;

  /**
   * Uncast View handles for the clickable views, held only so unbind can remove their listeners;
   * the fragment's typed fields point at the same objects.
   */
  private View viewTabShelf;

  private View viewTabStore;

  private View viewTabCategory;

  private View viewTabProfile;

  private View viewTabsRg;

  @UiThread
  public ContentFragment_ViewBinding(final ContentFragment target, View source) {
    this.target = target;

    View view;
    target.mainViewPager = Utils.findRequiredViewAsType(source, R.id.main_view_pager, "field 'mainViewPager'", LimitScrollViewPager.class);
    // Lookup and cast are split here, unlike for the views without listeners, so the uncast View
    // can be kept and given a listener; a missing id or a view of another class ends in an
    // exception whose message includes the quoted description.
    view = Utils.findRequiredView(source, R.id.tab_shelf, "field 'tabShelf' and method 'onClick'");
    target.tabShelf = Utils.castView(view, R.id.tab_shelf, "field 'tabShelf'", RadioButton.class);
    viewTabShelf = view;
    // The Butter Knife debouncing base drops any further click, on any view using it, until the
    // message it posts after a handled click has run, so rapid double taps reach onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tab_store, "field 'tabStore' and method 'onClick'");
    target.tabStore = Utils.castView(view, R.id.tab_store, "field 'tabStore'", RadioButton.class);
    viewTabStore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tab_category, "field 'tabCategory' and method 'onClick'");
    target.tabCategory = Utils.castView(view, R.id.tab_category, "field 'tabCategory'", RadioButton.class);
    viewTabCategory = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tab_profile, "field 'tabProfile' and method 'onClick'");
    target.tabProfile = Utils.castView(view, R.id.tab_profile, "field 'tabProfile'", RadioButton.class);
    viewTabProfile = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The radio group itself also gets the shared handler besides its four buttons, so onClick
    // must tell all five sources apart by the clicked view's id.
    view = Utils.findRequiredView(source, R.id.tabs_rg, "field 'tabsRg' and method 'onClick'");
    target.tabsRg = Utils.castView(view, R.id.tabs_rg, "field 'tabsRg'", RadioGroup.class);
    viewTabsRg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The remaining views are found and cast in one step and get no listener.
    target.llTabs = Utils.findRequiredViewAsType(source, R.id.ll_tabs, "field 'llTabs'", LinearLayout.class);
    target.ivFloat = Utils.findRequiredViewAsType(source, R.id.iv_float, "field 'ivFloat'", ImageView.class);
    target.llManageBookShelfActions = Utils.findRequiredViewAsType(source, R.id.ll_manage_bookshelf_actions, "field 'llManageBookShelfActions'", LinearLayout.class);
    target.tvDelete = Utils.findRequiredViewAsType(source, R.id.tv_delete, "field 'tvDelete'", TextView.class);
    target.llShelfGuide = Utils.findRequiredViewAsType(source, R.id.ll_shelf_guide, "field 'llShelfGuide'", FrameLayout.class);
    target.shelfGuidBg = Utils.findRequiredViewAsType(source, R.id.shelf_guid_bg, "field 'shelfGuidBg'", ShelfGuideBg.class);
    target.ibGuideOk = Utils.findRequiredViewAsType(source, R.id.ib_guide_ok, "field 'ibGuideOk'", ImageButton.class);
    target.llSingleBookGuide = Utils.findRequiredViewAsType(source, R.id.ll_single_book_guide, "field 'llSingleBookGuide'", FrameLayout.class);
    target.ibSingleBookOk = Utils.findRequiredViewAsType(source, R.id.ib_single_book_ok, "field 'ibSingleBookOk'", ImageButton.class);
    target.ivMSGAlert = Utils.findRequiredViewAsType(source, R.id.iv_msg_alert, "field 'ivMSGAlert'", ImageView.class);
  }

  /**
   * Undoes the constructor; after it the fragment's view fields are null, so fragment code that
   * touches them later meets null.
   */
  @Override
  @CallSuper
  public void unbind() {
    ContentFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the rest of the work, so any later call fails with the
    // already-cleared exception instead of repeating the clearing.
    this.target = null;

    target.mainViewPager = null;
    target.tabShelf = null;
    target.tabStore = null;
    target.tabCategory = null;
    target.tabProfile = null;
    target.tabsRg = null;
    target.llTabs = null;
    target.ivFloat = null;
    target.llManageBookShelfActions = null;
    target.tvDelete = null;
    target.llShelfGuide = null;
    target.shelfGuidBg = null;
    target.ibGuideOk = null;
    target.llSingleBookGuide = null;
    target.ibSingleBookOk = null;
    target.ivMSGAlert = null;

    // Removing the listeners drops the views' references to the anonymous listeners, which hold
    // the fragment through the captured target.
    viewTabShelf.setOnClickListener(null);
    viewTabShelf = null;
    viewTabStore.setOnClickListener(null);
    viewTabStore = null;
    viewTabCategory.setOnClickListener(null);
    viewTabCategory = null;
    viewTabProfile.setOnClickListener(null);
    viewTabProfile = null;
    viewTabsRg.setOnClickListener(null);
    viewTabsRg = null;
  }
}
