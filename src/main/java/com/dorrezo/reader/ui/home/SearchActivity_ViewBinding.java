/*
 * Connects a layout to SearchActivity: the constructor fills fifteen activity fields from required
 * views in source, and gives the retry button and the clear button a debouncing listener that
 * calls the activity's onClick. Those two clickable views are also held here so unbind can remove
 * their listeners after nulling the activity's fields. unbind works once and throws on a second
 * call.
 */
package com.dorrezo.reader.ui.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrezo.m.thirdloginshare.R;
import com.dorrezo.reader.widget.ProgressWebView;
import com.dorrezo.reader.widget.ZLTopBar;

public class SearchActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value here makes a second unbind throw IllegalStateException.
   */
  private SearchActivity target;

  /**
   * Uncast handles kept only for removing click listeners in unbind.
   */
  private View viewBtnRetry;

  private View viewIbClear;

  @UiThread
  public SearchActivity_ViewBinding(SearchActivity target, View source) {
    this.target = target;

    View view;
    target.actInput = Utils.findRequiredViewAsType(source, R.id.act_input, "field 'actInput'", EditText.class);
    target.zlTopBar = Utils.findRequiredViewAsType(source, R.id.zl_top_bar, "field 'zlTopBar'", ZLTopBar.class);
    target.llHistory = Utils.findRequiredViewAsType(source, R.id.ll_history, "field 'llHistory'", LinearLayout.class);
    target.llHotContainer = Utils.findRequiredViewAsType(source, R.id.ll_hot_container, "field 'llHotContainer'", LinearLayout.class);
    target.llHot = Utils.findRequiredViewAsType(source, R.id.ll_hot, "field 'llHot'", LinearLayout.class);
    target.llSuggest = Utils.findRequiredViewAsType(source, R.id.ll_suggest, "field 'llSuggest'", LinearLayout.class);
    // The view with id space is bound as a TextView; if the layout gives it another class, the
    // cast fails with an exception naming 'space'.
    target.space = Utils.findRequiredViewAsType(source, R.id.space, "field 'space'", TextView.class);
    target.lvSuggest = Utils.findRequiredViewAsType(source, R.id.lv_suggest, "field 'lvSuggest'", ListView.class);
    target.llWebview = Utils.findRequiredViewAsType(source, R.id.ll_webview, "field 'llWebview'", LinearLayout.class);
    target.pb_webpage_loading = Utils.findRequiredViewAsType(source, R.id.pb_webpage_loading, "field 'pb_webpage_loading'", ProgressBar.class);
    target.webview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webview'", ProgressWebView.class);
    // Retry and clear both call the same onClick, so the handler must distinguish them by the
    // clicked view's id.
    view = Utils.findRequiredView(source, R.id.btn_retry, "field 'btnRetry' and method 'onClick'");
    target.btnRetry = Utils.castView(view, R.id.btn_retry, "field 'btnRetry'", Button.class);
    viewBtnRetry = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // btnGo2BookShelf is only bound here and gets no listener, unlike btnRetry and ibClear.
    target.btnGo2BookShelf = Utils.findRequiredViewAsType(source, R.id.btn_go_2_book_shelf, "field 'btnGo2BookShelf'", Button.class);
    view = Utils.findRequiredView(source, R.id.ib_clear, "field 'ibClear' and method 'onClick'");
    target.ibClear = Utils.castView(view, R.id.ib_clear, "field 'ibClear'", ImageButton.class);
    viewIbClear = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.llError = Utils.findRequiredViewAsType(source, R.id.ll_error, "field 'llError'", LinearLayout.class);
  }

  /**
   * Nulls the fields in the order the constructor bound them, then detaches both listeners, which
   * capture the activity, so the views no longer keep it reachable.
   */
  @Override
  @CallSuper
  public void unbind() {
    SearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actInput = null;
    target.zlTopBar = null;
    target.llHistory = null;
    target.llHotContainer = null;
    target.llHot = null;
    target.llSuggest = null;
    target.space = null;
    target.lvSuggest = null;
    target.llWebview = null;
    target.pb_webpage_loading = null;
    target.webview = null;
    target.btnRetry = null;
    target.btnGo2BookShelf = null;
    target.ibClear = null;
    target.llError = null;

    viewBtnRetry.setOnClickListener(null);
    viewBtnRetry = null;
    viewIbClear.setOnClickListener(null);
    viewIbClear = null;
  }
}
