/*
 * Connects AboutActivity's annotated fields to views found under a root view, and routes clicks on
 * seven of them to AboutActivity.onClick through debouncing listeners. The constructor does all
 * the binding. unbind reverses it once: it nulls the fields, detaches each listener, and throws if
 * called again.
 */
package com.dorrezo.reader.ui.about;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrezo.reader.R;
import com.dorrezo.reader.widget.ZLTopBar;

public class AboutActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private AboutActivity target;

  /**
   * These fields keep each clickable view so unbind can remove its listener; zlTopBar,
   * tvVersionName and tvWriter get none.
   */
  private View view2131296323;

  private View view2131297333;

  private View view2131297334;

  private View view2131297513;

  private View view2131297180;

  private View view2131296894;

  private View view2131296740;

  @UiThread
  public AboutActivity_ViewBinding(final AboutActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup fails if the id is missing or the view has another type; the quoted text
    // names the field in that failure.
    target.tvVersionName = Utils.findRequiredViewAsType(source, R.id.tv_version_name, "field 'tvVersionName'", TextView.class);
    target.tvWriter = Utils.findRequiredViewAsType(source, R.id.tv_writer, "field 'tvWriter'", TextView.class);
    // The view is found and cast in separate steps so the same reference serves both the field and
    // the click listener.
    view = Utils.findRequiredView(source, R.id.btn_check_version, "field 'btnCheckVersion' and method 'onClick'");
    target.btnCheckVersion = Utils.castView(view, R.id.btn_check_version, "field 'btnCheckVersion'", Button.class);
    view2131296323 = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks before they reach onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.agreement_TV, "field 'agreementTV' and method 'onClick'");
    target.agreementTV = Utils.castView(view, R.id.agreement_TV, "field 'agreementTV'", TextView.class);
    view2131297333 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.agreement2, "field 'agreement2' and method 'onClick'");
    target.agreement2 = Utils.castView(view, R.id.agreement2, "field 'agreement2'", TextView.class);
    view2131297334 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_open_tel, "field 'tvOpenTel' and method 'onClick'");
    target.tvOpenTel = Utils.castView(view, R.id.tv_open_tel, "field 'tvOpenTel'", TextView.class);
    view2131297513 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.share_btn, "field 'shareBtn' and method 'onClick'");
    target.shareBtn = Utils.castView(view, R.id.share_btn, "field 'shareBtn'", Button.class);
    view2131297180 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_open_qq, "field 'llOpenQQ' and method 'onClick'");
    target.llOpenQQ = Utils.castView(view, R.id.ll_open_qq, "field 'llOpenQQ'", LinearLayout.class);
    view2131296894 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_qq, "field 'ivQQ' and method 'onClick'");
    target.ivQQ = Utils.castView(view, R.id.iv_qq, "field 'ivQQ'", ImageView.class);
    view2131296740 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The top bar is bound without a click listener; AboutActivity sets its back button itself.
    target.zlTopBar = Utils.findRequiredViewAsType(source, R.id.zl_top_bar, "field 'zlTopBar'", ZLTopBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AboutActivity target = this.target;
    // Clearing target first means a second unbind always hits this exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvVersionName = null;
    target.tvWriter = null;
    target.btnCheckVersion = null;
    target.agreementTV = null;
    target.agreement2 = null;
    target.tvOpenTel = null;
    target.shareBtn = null;
    target.llOpenQQ = null;
    target.ivQQ = null;
    target.zlTopBar = null;

    // Detaching the listeners drops their reference to the activity held through target.
    view2131296323.setOnClickListener(null);
    view2131296323 = null;
    view2131297333.setOnClickListener(null);
    view2131297333 = null;
    view2131297334.setOnClickListener(null);
    view2131297334 = null;
    view2131297513.setOnClickListener(null);
    view2131297513 = null;
    view2131297180.setOnClickListener(null);
    view2131297180 = null;
    view2131296894.setOnClickListener(null);
    view2131296894 = null;
    view2131296740.setOnClickListener(null);
    view2131296740 = null;
  }
}
