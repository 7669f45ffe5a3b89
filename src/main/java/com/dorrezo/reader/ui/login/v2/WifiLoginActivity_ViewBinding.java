/*
 * Binds WifiLoginActivity's annotated view fields to views in the inflated layout and clears them
 * again. The constructor lets the base binding fill the inherited fields first, then looks up each
 * view by id and assigns it to the activity's package-private field. unbind nulls those fields
 * before the base class clears its own.
 */
package com.dorrezo.reader.ui.login.v2;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.dorrezo.reader.R;

public class WifiLoginActivity_ViewBinding extends BaseLoginActivity_ViewBinding {
  /**
   * Held until unbind. Null means the bindings were already cleared.
   */
  private WifiLoginActivity target;

  @UiThread
  public WifiLoginActivity_ViewBinding(WifiLoginActivity target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws if the id is missing from source or the view has the wrong
    // class, and the message names the field.
    target.btnDorrezo = Utils.findRequiredViewAsType(source, R.id.btn_dorrezo, "field 'btnDorrezo'", ImageButton.class);
    target.btnWechat = Utils.findRequiredViewAsType(source, R.id.btn_wechat, "field 'btnWechat'", ImageButton.class);
    target.btnQQ = Utils.findRequiredViewAsType(source, R.id.btn_qq, "field 'btnQQ'", ImageButton.class);
    target.btnSinaWeibo = Utils.findRequiredViewAsType(source, R.id.btn_sinaWeibo, "field 'btnSinaWeibo'", ImageButton.class);
    target.btnMobile = Utils.findRequiredViewAsType(source, R.id.btn_mobile, "field 'btnMobile'", ImageButton.class);
    target.btnDorrezoLogin = Utils.findRequiredViewAsType(source, R.id.btn_dorrezoLogin, "field 'btnDorrezoLogin'", Button.class);
    target.btnWifiLogin = Utils.findRequiredViewAsType(source, R.id.btn_wifiLogin, "field 'btnWifiLogin'", Button.class);
    target.btnOtherLoginType = Utils.findRequiredViewAsType(source, R.id.btn_otherLoginType, "field 'btnOtherLoginType'", Button.class);
    target.btnAgreement = Utils.findRequiredViewAsType(source, R.id.btn_agreement, "field 'btnAgreement'", TextView.class);
    target.btnAgreement2 = Utils.findRequiredViewAsType(source, R.id.btn_agreement2, "field 'btnAgreement2'", TextView.class);
    target.llOtherLoginType = Utils.findRequiredViewAsType(source, R.id.ll_otherLoginType, "field 'llOtherLoginType'", LinearLayout.class);
    target.cb_agree = Utils.findRequiredViewAsType(source, R.id.cb_agree, "field 'cb_agree'", CheckBox.class);
  }

  @Override
  public void unbind() {
    WifiLoginActivity target = this.target;
    // A second unbind fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnDorrezo = null;
    target.btnWechat = null;
    target.btnQQ = null;
    target.btnSinaWeibo = null;
    target.btnMobile = null;
    target.btnDorrezoLogin = null;
    target.btnWifiLogin = null;
    target.btnOtherLoginType = null;
    target.btnAgreement = null;
    target.btnAgreement2 = null;
    target.llOtherLoginType = null;
    target.cb_agree = null;

    // Runs last, after this class's fields are nulled.
    super.unbind();
  }
}
