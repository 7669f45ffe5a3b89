/*
 * Attaches a ProfileFragment's views to its fields and sends taps on 16 of them to the fragment's
 * single onClick, then undoes both. bind only creates a ProfileViewUnbinder, and all lookups,
 * casts and listener setup happen in that class's constructor. The unbinder keeps its own
 * reference to each clickable view, so unbind can still detach the listeners after it has nulled
 * the fragment's fields. unbind ends by clearing target, and that cleared target is how a second
 * unbind is detected and rejected.
 */
package com.dorrezo.reader.ui.profile;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.dorrezo.reader.R;

// Generated code from Butter Knife. Do not modify!
public class ProfileFragment$$ViewBinder<T extends ProfileFragment> implements ViewBinder<T> {
  /**
   * The finder resolves every id against source, so source must be the inflated fragment layout
   * that contains all ids listed below; this method does nothing beyond building the unbinder.
   */
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return new ProfileViewUnbinder<>(target, finder, source);
  }

  /**
   * Holds the bound fragment plus each view that received a click listener. Each instance is good
   * for one bind/unbind cycle.
   */
  protected static class ProfileViewUnbinder<T extends ProfileFragment> implements Unbinder {
    /**
     * Non-null from construction until the end of unbind; unbind treats null here as "already
     * unbound".
     */
    protected T target;

    /**
     * This and the following private View fields duplicate views also stored on the target,
     * because unbind nulls the target's fields before it removes the listeners and needs these
     * references for that step.
     */
    private View ivPhotoView;

    private View rlTopView;

    private View btnRegView;

    private View llMsgView;

    private View tvGoSignView;

    private View tvGoRechargeView;

    private View llRechargeRecordView;

    private View llAutoBuyView;

    private View llHistoryView;

    private View llFeedbackView;

    private View llAboutView;

    private View llBalanceView;

    private View llSubBalanceView;

    private View llFlowerView;

    private View tvLevelView;

    private View llChangView;

    /**
     * Views are looked up in declaration order; the required-view lookups throw when an id is
     * missing, and the quoted description names the field in that error, so a layout lacking any
     * id leaves the fields assigned before it set and the rest null.
     */
    protected ProfileViewUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      // Views without a click handler use the one-step find-and-cast form; views with a handler,
      // like the next one, are found once, cast, kept in a private field, and given a listener.
      target.tvBalance = finder.findRequiredViewAsType(source, R.id.tv_balance, "field 'tvBalance'", TextView.class);
      target.tvSubBalance = finder.findRequiredViewAsType(source, R.id.tv_sub_balance, "field 'tvSubBalance'", TextView.class);
      View view;
      // The description mentions both the field and onClick because this single lookup serves both
      // bindings.
      view = finder.findRequiredView(source, R.id.ivPhoto, "field 'ivPhoto' and method 'onClick'");
      target.ivPhoto = finder.castView(view, R.id.ivPhoto, "field 'ivPhoto'");
      ivPhotoView = view;
      // Each clickable view gets its own debouncing listener, and each one calls the same
      // target.onClick, passing the view that was tapped.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          // onClick branches on v.getId(), so the view passed in, not the listener instance,
          // decides which action runs.
          target.onClick(v);
        }
      });
      target.tvNickName = finder.findRequiredViewAsType(source, R.id.tv_nick_name, "field 'tvNickName'", TextView.class);
      target.tvDeviceLogin = finder.findRequiredViewAsType(source, R.id.tv_device_login, "field 'tvDeviceLogin'", TextView.class);
      // rlTop is debounced here and also has its own one-second tap guard inside
      // ProfileFragment.onClick.
      view = finder.findRequiredView(source, R.id.rlTop, "field 'rlTop' and method 'onClick'");
      target.rlTop = finder.castView(view, R.id.rlTop, "field 'rlTop'");
      rlTopView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      target.tvUserId = finder.findRequiredViewAsType(source, R.id.tv_user_id, "field 'tvUserId'", TextView.class);
      view = finder.findRequiredView(source, R.id.btnReg, "field 'btnReg' and method 'onClick'");
      target.btnReg = finder.castView(view, R.id.btnReg, "field 'btnReg'");
      btnRegView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      target.tvMsgCount = finder.findRequiredViewAsType(source, R.id.tvMsgCount, "field 'tvMsgCount'", TextView.class);
      view = finder.findRequiredView(source, R.id.ll_msg, "field 'llMsg' and method 'onClick'");
      target.llMsg = finder.castView(view, R.id.ll_msg, "field 'llMsg'");
      llMsgView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      // The id tv_sign_flag is bound to a field named tvSignStatus; the description string follows
      // the field name, not the id.
      target.tvSignStatus = finder.findRequiredViewAsType(source, R.id.tv_sign_flag, "field 'tvSignStatus'", TextView.class);
      view = finder.findRequiredView(source, R.id.tv_go_sign, "field 'tvGoSign' and method 'onClick'");
      target.tvGoSign = finder.castView(view, R.id.tv_go_sign, "field 'tvGoSign'");
      tvGoSignView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_go_recharge, "field 'tvGoRecharge' and method 'onClick'");
      target.tvGoRecharge = finder.castView(view, R.id.tv_go_recharge, "field 'tvGoRecharge'");
      tvGoRechargeView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.ll_recharge_record, "field 'llRechargeRecord' and method 'onClick'");
      target.llRechargeRecord = finder.castView(view, R.id.ll_recharge_record, "field 'llRechargeRecord'");
      llRechargeRecordView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.ll_auto_buy, "field 'llAutoBuy' and method 'onClick'");
      target.llAutoBuy = finder.castView(view, R.id.ll_auto_buy, "field 'llAutoBuy'");
      llAutoBuyView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.ll_history, "field 'llHistory' and method 'onClick'");
      target.llHistory = finder.castView(view, R.id.ll_history, "field 'llHistory'");
      llHistoryView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.ll_feedback, "field 'llFeedback' and method 'onClick'");
      target.llFeedback = finder.castView(view, R.id.ll_feedback, "field 'llFeedback'");
      llFeedbackView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.ll_about, "field 'llAbout' and method 'onClick'");
      target.llAbout = finder.castView(view, R.id.ll_about, "field 'llAbout'");
      llAboutView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.ll_balance, "field 'llBalance' and method 'onClick'");
      target.llBalance = finder.castView(view, R.id.ll_balance, "field 'llBalance'");
      llBalanceView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.ll_sub_balance, "field 'llSubBalance' and method 'onClick'");
      target.llSubBalance = finder.castView(view, R.id.ll_sub_balance, "field 'llSubBalance'");
      llSubBalanceView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.ll_flower, "field 'llFlower' and method 'onClick'");
      target.llFlower = finder.castView(view, R.id.ll_flower, "field 'llFlower'");
      llFlowerView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      // These three fields have no click binding; the fragment only hides two of them and sets the
      // title text on the third after creation.
      target.llStoreTab = finder.findRequiredViewAsType(source, R.id.ll_store_tab, "field 'llStoreTab'", LinearLayout.class);
      target.tvCenterTitle = finder.findRequiredViewAsType(source, R.id.tv_center_title, "field 'tvCenterTitle'", TextView.class);
      target.tvSearch = finder.findRequiredViewAsType(source, R.id.tv_search, "field 'tvSearch'", TextView.class);
      view = finder.findRequiredView(source, R.id.tv_level, "field 'tvLevel' and method 'onClick'");
      target.tvLevel = finder.castView(view, R.id.tv_level, "field 'tvLevel'");
      tvLevelView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      target.tvFlower = finder.findRequiredViewAsType(source, R.id.tv_flower, "field 'tvFlower'", TextView.class);
      // Two different views: the container's visibility is toggled by the fragment, while
      // ll_chang, bound next, takes the clicks.
      target.llChangeContainer = finder.findRequiredViewAsType(source, R.id.ll_change_container, "field 'llChangeContainer'", LinearLayout.class);
      view = finder.findRequiredView(source, R.id.ll_chang, "field 'llChang' and method 'onClick'");
      target.llChang = finder.castView(view, R.id.ll_chang, "field 'llChang'");
      llChangView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }

    /**
     * Reverses the constructor: clears the fragment's fields first, then detaches listeners
     * through the private references, then clears target last.
     */
    @Override
    public void unbind() {
      T target = this.target;
      // Reads the field into a local so it can still reach the fragment after this.target is set
      // to null at the end.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      // After these assignments, any fragment code that reads a bound field, such as an event
      // handler that updates tvMsgCount, sees null.
      target.tvBalance = null;
      target.tvSubBalance = null;
      target.ivPhoto = null;
      target.tvNickName = null;
      target.tvDeviceLogin = null;
      target.rlTop = null;
      target.tvUserId = null;
      target.btnReg = null;
      target.tvMsgCount = null;
      target.llMsg = null;
      target.tvSignStatus = null;
      target.tvGoSign = null;
      target.tvGoRecharge = null;
      target.llRechargeRecord = null;
      target.llAutoBuy = null;
      target.llHistory = null;
      target.llFeedback = null;
      target.llAbout = null;
      target.llBalance = null;
      target.llSubBalance = null;
      target.llFlower = null;
      target.llStoreTab = null;
      target.tvCenterTitle = null;
      target.tvSearch = null;
      target.tvLevel = null;
      target.tvFlower = null;
      target.llChangeContainer = null;
      target.llChang = null;

      // Setting each listener to null drops the anonymous listener, which captures target, from
      // the view, and nulling the field releases the view itself.
      ivPhotoView.setOnClickListener(null);
      ivPhotoView = null;
      rlTopView.setOnClickListener(null);
      rlTopView = null;
      btnRegView.setOnClickListener(null);
      btnRegView = null;
      llMsgView.setOnClickListener(null);
      llMsgView = null;
      tvGoSignView.setOnClickListener(null);
      tvGoSignView = null;
      tvGoRechargeView.setOnClickListener(null);
      tvGoRechargeView = null;
      llRechargeRecordView.setOnClickListener(null);
      llRechargeRecordView = null;
      llAutoBuyView.setOnClickListener(null);
      llAutoBuyView = null;
      llHistoryView.setOnClickListener(null);
      llHistoryView = null;
      llFeedbackView.setOnClickListener(null);
      llFeedbackView = null;
      llAboutView.setOnClickListener(null);
      llAboutView = null;
      llBalanceView.setOnClickListener(null);
      llBalanceView = null;
      llSubBalanceView.setOnClickListener(null);
      llSubBalanceView = null;
      llFlowerView.setOnClickListener(null);
      llFlowerView = null;
      tvLevelView.setOnClickListener(null);
      tvLevelView = null;
      llChangView.setOnClickListener(null);
      llChangView = null;

      // Marks the unbinder as spent, so a repeated call fails the null check above.
      this.target = null;
    }
  }
}
