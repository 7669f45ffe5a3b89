/*
 * Adds the mobile login screen's views to the shared top-bar bindings: the social login buttons,
 * the pager, the row of other login types and the agreement checkbox. The superclass constructor
 * binds the top bar first. Unbind clears this class's fields, then hands off to the superclass,
 * which clears the shared fields last.
 */
package com.dorrezo.reader.ui.login.v2;

import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.internal.Utils;

import com.dorrezo.reader.R;

public class MobileLoginActivity_ViewBinding extends BaseLoginActivity_ViewBinding {
    /**
     * Kept apart from the superclass's own target, so this level can reject a repeated unbind
     * before any field is touched.
     */
    private MobileLoginActivity target;
    @UiThread
    public MobileLoginActivity_ViewBinding(MobileLoginActivity target, View source) {
        super(target, source);
        this.target = target;

        target.btnWechat = Utils.findRequiredViewAsType(source, R.id.btnWechat, "field 'btnWechat'", ImageButton.class);
        target.btnQQ = Utils.findRequiredViewAsType(source, R.id.btnQQ, "field 'btnQQ'", ImageButton.class);
        target.btnSinaWeibo = Utils.findRequiredViewAsType(source, R.id.btnSinaWeibo, "field 'btnSinaWeibo'", ImageButton.class);
        target.btnWiFi = Utils.findRequiredViewAsType(source, R.id.btnWiFi, "field 'btnWiFi'", ImageButton.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
        target.llOtherLoginType = Utils.findRequiredViewAsType(source, R.id.llOtherLoginType, "field 'llOtherLoginType'", LinearLayout.class);
        target.protocol_agree_cb = Utils.findRequiredViewAsType(source, R.id.protocol_agree_cb, "field 'protocol_agree_cb'", CheckBox.class);
    }

    @Override
    public void unbind() {
        MobileLoginActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnWechat = null;
        target.btnQQ = null;
        target.btnSinaWeibo = null;
        target.btnWiFi = null;
        target.viewPager = null;
        target.llOtherLoginType = null;
        target.protocol_agree_cb = null;

        // Must stay last: the early throw above depends on this class's target, and the superclass
        // then clears the top-bar fields and its own target.
        super.unbind();
    }
}
