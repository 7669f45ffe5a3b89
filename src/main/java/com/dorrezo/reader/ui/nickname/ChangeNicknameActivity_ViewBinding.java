/*
 * Connects ChangeNicknameActivity to its layout. The constructor looks up four required views by
 * id, assigns them to the activity's fields, and routes clicks on the clear button to the
 * activity's onClick. unbind undoes all of this, exactly once.
 */
package com.dorrezo.reader.ui.nickname;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrezo.m.thirdloginshare.R;
import com.dorrezo.reader.widget.ZLTopBar;

public class ChangeNicknameActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, so a second unbind finds it null and throws.
   */
  private ChangeNicknameActivity target;

  /**
   * Kept so that unbind can detach the click listener.
   */
  private View ibClearView;

  @UiThread
  public ChangeNicknameActivity_ViewBinding(final ChangeNicknameActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the layout lacks the id or if the view has a different
    // type.
    target.etNickname = Utils.findRequiredViewAsType(source, R.id.et_nickname, "field 'etNickname'", EditText.class);
    view = Utils.findRequiredView(source, R.id.ib_clear, "field 'ibClear' and method 'onClick'");
    target.ibClear = Utils.castView(view, R.id.ib_clear, "field 'ibClear'", ImageView.class);
    ibClearView = view;
    // Wrapped in ButterKnife's debouncing listener, which suppresses a click that follows another
    // too quickly.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tv_nick_name_alert = Utils.findRequiredViewAsType(source, R.id.tv_nick_name_alert, "field 'tv_nick_name_alert'", TextView.class);
    target.zlTopBar = Utils.findRequiredViewAsType(source, R.id.zl_top_bar, "field 'zlTopBar'", ZLTopBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangeNicknameActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etNickname = null;
    target.ibClear = null;
    target.tv_nick_name_alert = null;
    target.zlTopBar = null;

    ibClearView.setOnClickListener(null);
    ibClearView = null;
  }
}
