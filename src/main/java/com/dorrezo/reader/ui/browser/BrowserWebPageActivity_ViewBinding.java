/*
 * Connects a BrowserWebPageActivity to its views: the constructor looks up the refresh layout, the
 * retry and bookshelf buttons, the error panel, the content layout and the top bar by id in the
 * source view and assigns them to the activity's fields, and unbind sets those fields back to
 * null.
 */
package com.dorrezo.reader.ui.browser;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorrezo.reader.R;
import com.dorrezo.reader.widget.CustomSwipeToRefresh;
import com.dorrezo.reader.widget.ZLTopBar;

public class BrowserWebPageActivity_ViewBinding implements Unbinder {
  private BrowserWebPageActivity target;

  @UiThread
  public BrowserWebPageActivity_ViewBinding(BrowserWebPageActivity target, View source) {
    this.target = target;

    target.refresh = Utils.findRequiredViewAsType(source, R.id.cswipe_refresh, "field 'refresh'", CustomSwipeToRefresh.class);
    target.btnRetry = Utils.findRequiredViewAsType(source, R.id.btn_retry, "field 'btnRetry'", Button.class);
    target.btnGo2BookShelf = Utils.findRequiredViewAsType(source, R.id.btn_go2bookshelf, "field 'btnGo2BookShelf'", Button.class);
    target.llError = Utils.findRequiredViewAsType(source, R.id.ll_error, "field 'llError'", LinearLayout.class);
    target.rl_content = Utils.findRequiredViewAsType(source, R.id.rl_content, "field 'rl_content'", RelativeLayout.class);
    target.zlTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'zlTopBar'", ZLTopBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BrowserWebPageActivity target = this.target;
    // unbind works only once; after it clears target, any further call throws, and the activity's
    // view fields are null, so code that runs afterwards must not rely on them.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refresh = null;
    target.btnRetry = null;
    target.btnGo2BookShelf = null;
    target.llError = null;
    target.rl_content = null;
    target.zlTopBar = null;
  }
}
