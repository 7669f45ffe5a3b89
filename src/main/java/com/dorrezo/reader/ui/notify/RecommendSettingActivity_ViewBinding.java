/*
 * Keeps the activity and three clickable views from construction until unbind. unbind clears the
 * activity's view fields and removes the listeners so the views no longer call into the activity.
 */
package com.dorrezo.reader.ui.notify;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrezo.m.thirdloginshare.R;
import com.dorrezo.reader.widget.ZLTopBar;

/**
 * Binds both switches and btn_top_bar_back, forwarding their clicks to target.onClick.
 */
public class RecommendSettingActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, so a second unbind throws IllegalStateException.
   */
  private RecommendSettingActivity target;

  /**
   * Held only so that unbind can detach its listener.
   */
  private View ivRecommendFlagView;

  private View ivRecommendAdFlagView;

  private View backView;

  @UiThread
  public RecommendSettingActivity_ViewBinding(final RecommendSettingActivity target, View source) {
    this.target = target;

    View view;
    // Only the top bar is looked up without a listener; the activity adds its own in onCreate.
    target.zlTopBar = Utils.findRequiredViewAsType(source, R.id.zl_top_bar, "field 'zlTopBar'", ZLTopBar.class);
    // findRequiredView throws when the id is missing, and castView then throws if the view is not
    // an ImageView; each names the field in its message.
    view = Utils.findRequiredView(source, R.id.iv_recommend_flag, "field 'ivRecommendFlag' and method 'onClick'");
    target.ivRecommendFlag = Utils.castView(view, R.id.iv_recommend_flag, "field 'ivRecommendFlag'", ImageView.class);
    ivRecommendFlagView = view;
    // Debounced clicks reach onClick, which adds ClickThrottle as a second filter before toggling.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_recommend_ad_flag, "field 'ivRecommendAdFlag' and method 'onClick'");
    target.ivRecommendAdFlag = Utils.castView(view, R.id.iv_recommend_ad_flag, "field 'ivRecommendAdFlag'", ImageView.class);
    ivRecommendAdFlagView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // btn_top_bar_back has no matching field; only its click is bound.
    view = Utils.findRequiredView(source, R.id.btn_top_bar_back, "method 'onClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RecommendSettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before the fields are cleared, so any later call fails the guard above.
    this.target = null;

    target.zlTopBar = null;
    target.ivRecommendFlag = null;
    target.ivRecommendAdFlag = null;

    ivRecommendFlagView.setOnClickListener(null);
    ivRecommendFlagView = null;
    ivRecommendAdFlagView.setOnClickListener(null);
    ivRecommendAdFlagView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
