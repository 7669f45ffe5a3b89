/*
 * Connects the registration layout to the activity and routes its clicks. The binding looks up the
 * mobile, SMS code and two password fields plus the register button. The register button calls the
 * no-argument onClick through a debouncing listener, and the left header button calls
 * onClick(View). On unbind it nulls those five fields and detaches both listeners. The base
 * binder's constructor and unbind run first.
 */
package com.dorrezo.reader.ui.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.dorrezo.reader.R;
import com.dorrezo.reader.ui.common.BaseCommonActivity$$ViewBinder;

public class MobileRegActivity$$ViewBinder<T extends MobileRegActivity> extends BaseCommonActivity$$ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    return new Binding<>(target, finder, source);
  }

  protected static class Binding<T extends MobileRegActivity> extends BaseCommonActivity$$ViewBinder.BaseViewHolder<T> {
    /**
     * The register button, kept so unbind can remove its listener.
     */
    private View view;

    /**
     * After the constructor this refers to the left header button.
     */
    private View view2;

    protected Binding(final T target, Finder finder, Object source) {
      super(target, finder, source);

      // Each lookup fails with the quoted description if the id is absent or the view is not an
      // EditText.
      target.etRegMobile = finder.findRequiredViewAsType(source, R.id.et_reg_mobile, "field 'etRegMobile'", EditText.class);
      target.etRegSmsCode = finder.findRequiredViewAsType(source, R.id.et_reg_sms_code, "field 'etRegSmsCode'", EditText.class);
      target.etRegPsw1 = finder.findRequiredViewAsType(source, R.id.et_reg_psw1, "field 'etRegPsw1'", EditText.class);
      target.etRegPsw2 = finder.findRequiredViewAsType(source, R.id.et_reg_psw2, "field 'etRegPsw2'", EditText.class);
      view = finder.findRequiredView(source, R.id.btn_reg_mobile, "field 'btnRegMobile' and method 'onClick'");
      target.btnRegMobile = (Button) finder.castView(view, R.id.btn_reg_mobile, "field 'btnRegMobile'");
      // view2 first points at the register button to attach its listener. It is then reassigned to
      // the left button, so unbind detaches two different buttons.
      view2 = view;
      view2.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.onClick();
        }
      });

      view2 = finder.findRequiredView(source, R.id.ib_left_button, "method 'onClick'");
      view2.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.onClick(view);
        }
      });
    }

    @Override public void unbind() {
      // The target is taken before super.unbind() so the fields below can still be cleared through
      // a local reference.
      T target = this.target;
      super.unbind();

      target.etRegMobile = null;
      target.etRegSmsCode = null;
      target.etRegPsw1 = null;
      target.etRegPsw2 = null;
      target.btnRegMobile = null;

      view.setOnClickListener(null);
      view = null;

      view2.setOnClickListener(null);
      view2 = null;
    }
  }
}
