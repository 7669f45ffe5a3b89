/*
 * Binds ExploreFragment's top bar, progress bar, play icon and search icon after the base binding
 * runs, and clears them in unbind before the base unbind. Each lookup is required, so a layout
 * lacking one of these ids fails at bind time.
 */
package com.dorrezo.reader.ui.webstore;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.internal.Utils;

import com.dorrezo.reader.R;
import com.dorrezo.reader.widget.ZLTopBar;

public class ExploreFragment_ViewBinding extends BaseBookStoreFragment_ViewBinding {

    private ExploreFragment target;

    @UiThread
    public ExploreFragment_ViewBinding(ExploreFragment target, View source) {
        // The base class binds its own views first.
        super(target, source);
        this.target = target;
        target.zlTopBar = Utils.findRequiredViewAsType(source, R.id.zl_topbar, "field 'zlTopBar'", ZLTopBar.class);
        target.playingBar = Utils.findRequiredViewAsType(source, R.id.pb_playing, "field 'playingBar'",ProgressBar.class);
        target.ivPlayFlag = Utils.findRequiredViewAsType(source, R.id.iv_play, "field 'ivPlayFlag'", ImageView.class);
        target.ivSearchFlag = Utils.findRequiredViewAsType(source, R.id.iv_search, "field 'ivSearchFlag'", ImageView.class);
    }

    @Override
    public void unbind() {
        ExploreFragment target = this.target;
        if (target == null) {
            // A second unbind throws rather than clearing twice.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.zlTopBar = null;
        target.playingBar = null;
        target.ivPlayFlag = null;
        target.ivSearchFlag = null;

        super.unbind();
    }
}
