/*
 * Binds LoginActivity's views for Butter Knife. The holder's constructor looks up each required
 * view by id, stores it in the activity's field, and routes its clicks to the activity's single
 * onClick. The base holder's constructor runs first, and its unbind runs before this class clears
 * its own state. Unbind reverses the binding by clearing the activity's fields and detaching every
 * listener set here.
 */
package com.dorrezo.reader.ui.login;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.dorrezo.reader.R;
import com.dorrezo.reader.ui.common.BaseCommonActivity$$ViewBinder;

/**
 * Generic over the activity type, so a subclass of LoginActivity can use this binder. bind only
 * creates the holder, and the holder does every lookup in its constructor.
 */
public class LoginActivity$$ViewBinder<T extends LoginActivity> extends BaseCommonActivity$$ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        return new LoginViewHolder<>(target, finder, source);
    }

    /**
     * The holder is the Unbinder returned to the caller. It keeps one reference per clickable view
     * so unbind can remove exactly the listeners it set.
     */
    protected static class LoginViewHolder<T extends LoginActivity> extends BaseCommonActivity$$ViewBinder.BaseViewHolder<T> {
        /**
         * These copies are needed because unbind nulls the activity's fields before it removes the
         * listeners.
         */
        private View ivLoginBannerView;
        private View ivImageCodeView;
        private View llWeiboLoginView;
        private View llWeichatLoginView;
        private View llQqLoginView;
        private View llDorrezoLoginView;
        private View llWifiLoginView;
        private View btnMobileLoginView;
        private View ibLeftButtonView;

        /**
         * The superclass constructor binds the base views first; a missing view in either class
         * stops binding at that point.
         */
        protected LoginViewHolder(final T target, Finder finder, Object source) {
            super(target, finder, source);
            View view;
            // findRequiredView fails at bind time, with an error naming the field and method in
            // this description, when the id is not in the layout, so the field is never silently
            // left null.
            view = finder.findRequiredView(source, R.id.iv_login_banner, "field 'ivLoginBanner' and method 'onClick'");
            // castView casts to the declared field type and passes the id and description for its
            // error message when the view has another type.
            target.ivLoginBanner = finder.castView(view, R.id.iv_login_banner, "field 'ivLoginBanner'");
            ivLoginBannerView = view;
            // DebouncingOnClickListener drops a click that comes in before the previous one has
            // been handled, so a double tap reaches onClick once. Every listener here forwards the
            // tapped view, and the activity switches on its id.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onClick(v);
                }
            });
            // Views with no click binding are found and type-checked in one call and need no
            // holder field, since there is no listener to remove later.
            target.etMobile = finder.findRequiredViewAsType(source, R.id.et_mobile, "field 'etMobile'", EditText.class);
            target.etImageCode = finder.findRequiredViewAsType(source, R.id.et_image_code, "field 'etImageCode'", EditText.class);
            view = finder.findRequiredView(source, R.id.iv_image_code, "field 'ivImageCode' and method 'onClick'");
            target.ivImageCode = finder.castView(view, R.id.iv_image_code, "field 'ivImageCode'");
            ivImageCodeView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onClick(v);
                }
            });
            target.llImageCode = finder.findRequiredViewAsType(source, R.id.ll_image_code, "field 'llImageCode'", LinearLayout.class);
            view = finder.findRequiredView(source, R.id.ll_weibo_login, "field 'llWeiboLogin' and method 'onClick'");
            target.llWeiboLogin = finder.castView(view, R.id.ll_weibo_login, "field 'llWeiboLogin'");
            llWeiboLoginView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onClick(v);
                }
            });
            view = finder.findRequiredView(source, R.id.ll_weichat_login, "field 'llWeichatLogin' and method 'onClick'");
            target.llWeichatLogin = finder.castView(view, R.id.ll_weichat_login, "field 'llWeichatLogin'");
            llWeichatLoginView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onClick(v);
                }
            });
            view = finder.findRequiredView(source, R.id.ll_qq_login, "field 'llQqLogin' and method 'onClick'");
            target.llQqLogin = finder.castView(view, R.id.ll_qq_login, "field 'llQqLogin'");
            llQqLoginView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onClick(v);
                }
            });
            view = finder.findRequiredView(source, R.id.ll_dorrezo_login, "field 'llDorrezoLogin' and method 'onClick'");
            target.llDorrezoLogin = finder.castView(view, R.id.ll_dorrezo_login, "field 'llDorrezoLogin'");
            llDorrezoLoginView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onClick(v);
                }
            });
            view = finder.findRequiredView(source, R.id.ll_wifi_login, "field 'llWifiLogin' and method 'onClick'");
            target.llWifiLogin = finder.castView(view, R.id.ll_wifi_login, "field 'llWifiLogin'");
            llWifiLoginView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onClick(v);
                }
            });
            // The field keeps its underscore name because it must match the activity's field
            // btn_mobile_login exactly.
            view = finder.findRequiredView(source, R.id.btn_mobile_login, "field 'btn_mobile_login' and method 'onClick'");
            target.btn_mobile_login = finder.castView(view, R.id.btn_mobile_login, "field 'btn_mobile_login'");
            btnMobileLoginView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onClick(v);
                }
            });
            // The left button has only a click binding, so no activity field is set. Its id must
            // still exist in the inflated layout, or binding fails.
            view = finder.findRequiredView(source, R.id.ib_left_button, "method 'onClick'");
            ibLeftButtonView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onClick(v);
                }
            });
        }

        @Override
        public void unbind() {
            // The target is read into a local before super.unbind(), so the activity's fields can
            // still be cleared whatever the base does with its own reference.
            T target = this.target;
            super.unbind();
            // Unbind must run at most once per holder, because the holder's view references are
            // nulled below and a second call would find them gone.
            target.ivLoginBanner = null;
            target.etMobile = null;
            target.etImageCode = null;
            target.ivImageCode = null;
            target.llImageCode = null;
            target.llWeiboLogin = null;
            target.llWeichatLogin = null;
            target.llQqLogin = null;
            target.llDorrezoLogin = null;
            target.llWifiLogin = null;
            target.btn_mobile_login = null;
            // Clearing each listener drops the anonymous listener's reference to the activity, so
            // a view that outlives the screen does not keep the activity reachable.
            ivLoginBannerView.setOnClickListener(null);
            ivLoginBannerView = null;
            ivImageCodeView.setOnClickListener(null);
            ivImageCodeView = null;
            llWeiboLoginView.setOnClickListener(null);
            llWeiboLoginView = null;
            llWeichatLoginView.setOnClickListener(null);
            llWeichatLoginView = null;
            llQqLoginView.setOnClickListener(null);
            llQqLoginView = null;
            llDorrezoLoginView.setOnClickListener(null);
            llDorrezoLoginView = null;
            llWifiLoginView.setOnClickListener(null);
            llWifiLoginView = null;
            btnMobileLoginView.setOnClickListener(null);
            btnMobileLoginView = null;
            ibLeftButtonView.setOnClickListener(null);
            ibLeftButtonView = null;
        }
    }
}
