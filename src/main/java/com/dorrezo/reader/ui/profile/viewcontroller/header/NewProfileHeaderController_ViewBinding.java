/*
 * Connects NewProfileHeaderController's view fields to the inflated layout and releases them
 * again. The constructor looks up each view by id under source and assigns it to the matching
 * field, and unbind sets every one of those fields back to null. The constructor is marked for the
 * UI thread, and unbind may be called only once.
 */
package com.dorrezo.reader.ui.profile.viewcontroller.header;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorrezo.reader.R;

public class NewProfileHeaderController_ViewBinding implements Unbinder {
  /**
   * The controller whose fields are filled; unbind clears it, which is how a second unbind is
   * detected.
   */
  private NewProfileHeaderController target;

  @UiThread
  public NewProfileHeaderController_ViewBinding(NewProfileHeaderController target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with the quoted field description when the id is missing from
    // the layout or the view has another type. A layout change that drops or retypes one of these
    // ids therefore breaks binding at once.
    target.llHeader = Utils.findRequiredViewAsType(source, R.id.ll_header, "field 'llHeader'", LinearLayout.class);
    // statusBarTemp is only needed as a plain View, so no type check is made for it.
    target.statusBarTemp = Utils.findRequiredView(source, R.id.status_bar_temp, "field 'statusBarTemp'");
    target.llHeadTop = Utils.findRequiredViewAsType(source, R.id.ll_head_top, "field 'llHeadTop'", LinearLayout.class);
    target.iv_header_bg = Utils.findRequiredViewAsType(source, R.id.iv_header_bg, "field 'iv_header_bg'", ImageView.class);
    target.iv_avatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'iv_avatar'", ImageView.class);
    target.tv_level = Utils.findRequiredViewAsType(source, R.id.tv_level, "field 'tv_level'", TextView.class);
    target.tv_profile_des = Utils.findRequiredViewAsType(source, R.id.tv_profile_des, "field 'tv_profile_des'", TextView.class);
    target.ll1 = Utils.findRequiredViewAsType(source, R.id.ll1, "field 'll1'", LinearLayout.class);
    target.tv1_num = Utils.findRequiredViewAsType(source, R.id.tv1_num, "field 'tv1_num'", TextView.class);
    target.tv1_text = Utils.findRequiredViewAsType(source, R.id.tv1_text, "field 'tv1_text'", TextView.class);
    target.ll2 = Utils.findRequiredViewAsType(source, R.id.ll2, "field 'll2'", LinearLayout.class);
    target.tv2_num = Utils.findRequiredViewAsType(source, R.id.tv2_num, "field 'tv2_num'", TextView.class);
    target.tv2_text = Utils.findRequiredViewAsType(source, R.id.tv2_text, "field 'tv2_text'", TextView.class);
    target.ll3 = Utils.findRequiredViewAsType(source, R.id.ll3, "field 'll3'", LinearLayout.class);
    target.tv3_num = Utils.findRequiredViewAsType(source, R.id.tv3_num, "field 'tv3_num'", TextView.class);
    target.tv3_text = Utils.findRequiredViewAsType(source, R.id.tv3_text, "field 'tv3_text'", TextView.class);
    target.ll4 = Utils.findRequiredViewAsType(source, R.id.ll4, "field 'll4'", LinearLayout.class);
    target.tv4_num = Utils.findRequiredViewAsType(source, R.id.tv4_num, "field 'tv4_num'", TextView.class);
    target.tv4_text = Utils.findRequiredViewAsType(source, R.id.tv4_text, "field 'tv4_text'", TextView.class);
  }

  /**
   * Subclasses overriding unbind must call this implementation so these fields are still released.
   */
  @Override
  @CallSuper
  public void unbind() {
    NewProfileHeaderController target = this.target;
    // A null target means unbind already ran, so a second call throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields so this binding no longer refers to the controller.
    this.target = null;

    // Dropping every view reference lets the layout be reclaimed even while the controller object
    // lives on; any later use of these fields in the controller then meets null.
    target.llHeader = null;
    target.statusBarTemp = null;
    target.llHeadTop = null;
    target.iv_header_bg = null;
    target.iv_avatar = null;
    target.tv_level = null;
    target.tv_profile_des = null;
    target.ll1 = null;
    target.tv1_num = null;
    target.tv1_text = null;
    target.ll2 = null;
    target.tv2_num = null;
    target.tv2_text = null;
    target.ll3 = null;
    target.tv3_num = null;
    target.tv3_text = null;
    target.ll4 = null;
    target.tv4_num = null;
    target.tv4_text = null;
  }
}
