/*
 * Fills the activity's annotated view fields from the inflated layout and clears them again on
 * unbind.
 */
package com.dorrezo.reader.ui.msg;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorrezo.reader.R;
import com.dorrezo.reader.widget.CustomSwipeToRefresh;
import com.dorrezo.reader.widget.ZLTopBar;

public class MessageCenterActivity_ViewBinding implements Unbinder {
    private MessageCenterActivity target;
    
    @UiThread
    public MessageCenterActivity_ViewBinding(MessageCenterActivity target, View source) {
        this.target = target;
        
        // A required lookup fails with an error naming the field if the id is absent or has the
        // wrong type.
        target.lvMsg = Utils.findRequiredViewAsType(source, R.id.lv_msg, "field 'lvMsg'", ListView.class);
        target.refresh = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'refresh'", CustomSwipeToRefresh.class);
        target.swipeRefreshLayoutEmptyView = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout_empty_view, "field 'swipeRefreshLayoutEmptyView'", CustomSwipeToRefresh.class);
        target.zlTopBar = Utils.findRequiredViewAsType(source, R.id.zl_topbar, "field 'zlTopBar'", ZLTopBar.class);
        target.emptyView = Utils.findRequiredView(source, R.id.im_empty_view, "field 'emptyView'");
    }
    
    @Override
    @CallSuper
    public void unbind() {
        MessageCenterActivity target = this.target;
        // unbind works once; a second call finds target null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        
        // Nulling the fields drops the activity's references to its views.
        target.lvMsg = null;
        target.refresh = null;
        target.swipeRefreshLayoutEmptyView = null;
        target.zlTopBar = null;
        target.emptyView = null;
    }
}
