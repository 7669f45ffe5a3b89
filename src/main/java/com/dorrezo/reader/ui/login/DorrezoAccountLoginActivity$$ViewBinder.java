/*
 * Connects the account login layout to the activity and routes its clicks. The binding looks up
 * the two text fields and the login button by id. It gives the login button and the left header
 * button debouncing click listeners: the first calls the no-argument onClick and the second calls
 * onClick(View). On unbind it clears those fields and detaches both listeners. The base binder's
 * constructor and unbind run before this class's own steps.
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

public class DorrezoAccountLoginActivity$$ViewBinder<T extends DorrezoAccountLoginActivity> extends BaseCommonActivity$$ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    return new Binding<>(target, finder, source);
  }

  protected static class Binding<T extends DorrezoAccountLoginActivity> extends BaseCommonActivity$$ViewBinder.BaseViewHolder<T> {
    /**
     * The login button, kept so unbind can remove its listener.
     */
    private View view;

    /**
     * Holds the left header button once the constructor finishes.
     */
    private View view2;

    protected Binding(final T target, Finder finder, Object source) {
      super(target, finder, source);

      // findRequiredViewAsType fails with the quoted description if the id is missing from the
      // layout or is not an EditText.
      target.etDorrezoAccount = finder.findRequiredViewAsType(source, R.id.et_dorrezo_account, "field 'etDorrezoAccount'", EditText.class);
      target.etDorrezoPsw = finder.findRequiredViewAsType(source, R.id.et_dorrezo_psw, "field 'etDorrezoPsw'", EditText.class);
      view = finder.findRequiredView(source, R.id.btn_dorrezo_account_login, "field 'btnDorrezoAccountLogin' and method 'onClick'");
      target.btnDorrezoAccountLogin = (Button) finder.castView(view, R.id.btn_dorrezo_account_login, "field 'btnDorrezoAccountLogin'");
      // view2 is reused: the login listener is attached through it here, and then it is reassigned
      // to the left button, so view and view2 end up pointing at different buttons.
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
      // The target is kept in a local before super.unbind() so the field clearing below still has
      // a reference to use.
      T target = this.target;
      super.unbind();

      target.etDorrezoAccount = null;
      target.etDorrezoPsw = null;
      target.btnDorrezoAccountLogin = null;

      view.setOnClickListener(null);
      view = null;

      view2.setOnClickListener(null);
      view2 = null;
    }
  }
}
