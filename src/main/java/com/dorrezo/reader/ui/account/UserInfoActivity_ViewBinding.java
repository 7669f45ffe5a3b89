/*
 * Connects UserInfoActivity's annotated fields to views in its layout and sends clicks on the five
 * clickable views to its onClick. The constructor looks up each view by ID and throws if one is
 * missing or has the wrong type. It also keeps the clickable views in its own fields, so unbind
 * can later remove their listeners and clear every reference. A second call to unbind throws.
 */
package com.dorrezo.reader.ui.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrezo.reader.R;
import com.dorrezo.reader.widget.ZLTopBar;

public class UserInfoActivity_ViewBinding implements Unbinder {
  /**
   * Set to null in unbind, which also marks the bindings as cleared and rejects a second unbind.
   */
  private UserInfoActivity target;

  /**
   * Each of these five fields keeps one clickable view so unbind can detach its listener.
   */
  private View view2131297105;

  private View view2131297127;

  private View view2131297123;

  private View view2131296370;

  private View view2131297114;

  @UiThread
  public UserInfoActivity_ViewBinding(final UserInfoActivity target, View source) {
    this.target = target;

    View view;
    // The description string names the field and goes into the exception message when the view is
    // missing or has another type.
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
    // A clickable view is first found as a plain View to attach the listener, then cast for the
    // field.
    view = Utils.findRequiredView(source, R.id.rl_avatar, "field 'rlAvatar' and method 'onClick'");
    target.rlAvatar = Utils.castView(view, R.id.rl_avatar, "field 'rlAvatar'", RelativeLayout.class);
    view2131297105 = view;
    // DebouncingOnClickListener ignores repeat clicks that arrive in quick succession, then passes
    // the clicked view to target.onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.ivNicknameEditableFlag = Utils.findRequiredViewAsType(source, R.id.iv_nickname_editable_flag, "field 'ivNicknameEditableFlag'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.rl_nickname, "field 'rlNickname' and method 'onClick'");
    target.rlNickname = Utils.castView(view, R.id.rl_nickname, "field 'rlNickname'", RelativeLayout.class);
    view2131297127 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvNickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tvNickname'", TextView.class);
    target.tvAccountId = Utils.findRequiredViewAsType(source, R.id.tv_account_id, "field 'tvAccountId'", TextView.class);
    target.tvGender = Utils.findRequiredViewAsType(source, R.id.tv_gender, "field 'tvGender'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_gender, "field 'rlGender' and method 'onClick'");
    target.rlGender = Utils.castView(view, R.id.rl_gender, "field 'rlGender'", RelativeLayout.class);
    view2131297123 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_change_account, "field 'btnChangeAccount' and method 'onClick'");
    target.btnChangeAccount = Utils.castView(view, R.id.btn_change_account, "field 'btnChangeAccount'", Button.class);
    view2131296370 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.zlTopBar = Utils.findRequiredViewAsType(source, R.id.zl_topbar, "field 'zlTopBar'", ZLTopBar.class);
    view = Utils.findRequiredView(source, R.id.rl_des, "field 'rl_des' and method 'onClick'");
    target.rl_des = Utils.castView(view, R.id.rl_des, "field 'rl_des'", RelativeLayout.class);
    view2131297114 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tv_des = Utils.findRequiredViewAsType(source, R.id.tv_des, "field 'tv_des'", TextView.class);
    target.iv_des_flag = Utils.findRequiredViewAsType(source, R.id.iv_des_flag, "field 'iv_des_flag'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserInfoActivity target = this.target;
    // Because target is set to null before the fields are cleared, any second call reaches this
    // exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the activity's references to its bound views.
    target.ivAvatar = null;
    target.rlAvatar = null;
    target.ivNicknameEditableFlag = null;
    target.rlNickname = null;
    target.tvNickname = null;
    target.tvAccountId = null;
    target.tvGender = null;
    target.rlGender = null;
    target.btnChangeAccount = null;
    target.zlTopBar = null;
    target.rl_des = null;
    target.tv_des = null;
    target.iv_des_flag = null;

    // Removes each saved view's listener; those anonymous listeners hold the activity through the
    // captured target.
    view2131297105.setOnClickListener(null);
    view2131297105 = null;
    view2131297127.setOnClickListener(null);
    view2131297127 = null;
    view2131297123.setOnClickListener(null);
    view2131297123 = null;
    view2131296370.setOnClickListener(null);
    view2131296370 = null;
    view2131297114.setOnClickListener(null);
    view2131297114 = null;
  }
}
