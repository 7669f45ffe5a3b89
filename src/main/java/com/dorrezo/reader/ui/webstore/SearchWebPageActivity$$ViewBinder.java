/*
 * Wires SearchWebPageActivity's view fields to the views in its layout and routes clicks on four
 * of them to the activity's onClick. bind creates a ViewBinding, whose constructor looks up each
 * view by resource id and stores it on the target. It also remembers the four clickable views so
 * that unbind can detach their listeners. unbind then nulls every field the constructor set, and
 * it may run only once per binding, since a second call throws.
 */
package com.dorrezo.reader.ui.webstore;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.dorrezo.reader.R;
import com.dorrezo.reader.widget.CustomSwipeToRefresh;
import com.dorrezo.reader.widget.ProgressWebView;

/**
 * Holds no state, so each bind call yields a fresh, independent binding for the given target and
 * view source.
 */
public class SearchWebPageActivity$$ViewBinder<T extends SearchWebPageActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    return new SearchWebPageActivity$$ViewBinder.ViewBinding<>(target, finder, source);
  }

  /**
   * Keeps the target and the clickable views between bind and unbind; a non-null target is the
   * "still bound" marker that unbind checks.
   */
  protected static class ViewBinding<T extends SearchWebPageActivity> implements Unbinder {
    protected T target;

    /**
     * Kept only so unbind can remove the click listener, because the target's own field is nulled
     * before the listeners are cleared.
     */
    private View viewIbBack;

    private View viewIbClear;

    private View viewBtnRetry;

    private View viewIbSearch;

    protected ViewBinding(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // findRequiredView fails with an exception that includes this description if the layout
      // lacks the id, so a missing view shows up at bind time rather than as a later null field.
      view = finder.findRequiredView(source, R.id.ibBack, "field 'ibBack' and method 'onClick'");
      target.ibBack = finder.castView(view, R.id.ibBack, "field 'ibBack'");
      viewIbBack = view;
      // The debouncing listener drops rapid repeat clicks and forwards the rest to the one shared
      // onClick, which tells the buttons apart by view id.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onClick(clickedView);
        }
      });
      target.actInput = finder.findRequiredViewAsType(source, R.id.actInput, "field 'actInput'", AutoCompleteTextView.class);
      view = finder.findRequiredView(source, R.id.ibClear, "field 'ibClear' and method 'onClick'");
      target.ibClear = finder.castView(view, R.id.ibClear, "field 'ibClear'");
      viewIbClear = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onClick(clickedView);
        }
      });
      target.flInput = finder.findRequiredViewAsType(source, R.id.flInput, "field 'flInput'", FrameLayout.class);
      view = finder.findRequiredView(source, R.id.ibSearch, "field 'ibSearch' and method 'onClick'");
      target.ibSearch = finder.castView(view, R.id.ibSearch, "field 'ibSearch'");
      viewIbSearch = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onClick(clickedView);
        }
      });
      view = finder.findRequiredView(source, R.id.btnRetry, "field 'btnRetry' and method 'onClick'");
      target.btnRetry = finder.castView(view, R.id.btnRetry, "field 'btnRetry'");
      viewBtnRetry = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onClick(clickedView);
        }
      });
      target.btnGo2BookShelf = finder.findRequiredViewAsType(source, R.id.btnGo2BookShelf, "field 'btnGo2BookShelf'", Button.class);
      target.llError = finder.findRequiredViewAsType(source, R.id.llError, "field 'llError'", LinearLayout.class);
      // The field name differs from the resource id here, so renaming either side means updating
      // this line.
      target.webview = finder.findRequiredViewAsType(source, R.id.progress_web_view, "field 'webview'", ProgressWebView.class);
      target.refresh = finder.findRequiredViewAsType(source, R.id.refresh, "field 'refresh'", CustomSwipeToRefresh.class);
      target.llHotContainer = finder.findRequiredViewAsType(source, R.id.ll_hot_container, "field 'llHotContainer'", LinearLayout.class);
      target.llHot = finder.findRequiredViewAsType(source, R.id.ll_hot, "field 'llHot'", LinearLayout.class);
      target.llHistoryContainer = finder.findRequiredViewAsType(source, R.id.ll_history_container, "field 'llHistoryContainer'", LinearLayout.class);
      target.llHistory = finder.findRequiredViewAsType(source, R.id.ll_history, "field 'llHistory'", LinearLayout.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A null target means unbind already ran; a repeated call is treated as an error rather than
      // ignored.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.ibBack = null;
      target.actInput = null;
      target.ibClear = null;
      target.flInput = null;
      target.ibSearch = null;
      target.btnRetry = null;
      target.btnGo2BookShelf = null;
      target.llError = null;
      target.webview = null;
      target.refresh = null;
      target.llHotContainer = null;
      target.llHot = null;
      target.llHistoryContainer = null;
      target.llHistory = null;

      // Each anonymous listener captures the target, so listeners are removed to keep the views
      // from holding the activity reachable.
      viewIbBack.setOnClickListener(null);
      viewIbBack = null;
      viewIbClear.setOnClickListener(null);
      viewIbClear = null;
      viewBtnRetry.setOnClickListener(null);
      viewBtnRetry = null;
      viewIbSearch.setOnClickListener(null);
      viewIbSearch = null;
      this.target = null;
    }
  }
}
