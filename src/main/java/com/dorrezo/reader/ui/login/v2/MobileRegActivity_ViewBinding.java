/*
 * Binds MobileRegActivity.viewPager to the regViewPager id after the superclass binds the shared
 * top bar. Unbind clears the pager before the superclass clears the shared fields, and a second
 * unbind throws.
 */
package com.dorrezo.reader.ui.login.v2;

import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.internal.Utils;

import com.dorrezo.reader.R;

public class MobileRegActivity_ViewBinding extends BaseLoginActivity_ViewBinding {
    private MobileRegActivity target;
    @UiThread
    public MobileRegActivity_ViewBinding(MobileRegActivity target, View source) {
        super(target, source);
        this.target = target;

        target.viewPager = Utils.findRequiredViewAsType(source, R.id.regViewPager, "field 'viewPager'", ViewPager.class);
    }

    @Override
    public void unbind() {
        MobileRegActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewPager = null;

        super.unbind();
    }
}
