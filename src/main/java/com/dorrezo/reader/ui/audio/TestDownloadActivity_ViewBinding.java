/*
 * Binds the three buttons on top of BaseCommonActivity_ViewBinding: the base constructor runs
 * first, then these fields are filled. unbind clears them and then calls the base unbind, so the
 * base bindings are cleared last.
 */
package com.dorrezo.reader.ui.audio;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.internal.Utils;

import com.dorrezo.reader.R;
import com.dorrezo.reader.ui.common.BaseCommonActivity_ViewBinding;

public class TestDownloadActivity_ViewBinding extends BaseCommonActivity_ViewBinding {
    private TestDownloadActivity activity;

    @UiThread
    public TestDownloadActivity_ViewBinding(TestDownloadActivity activity, View source) {
        // The base bindings are made first, so they already exist when these fields are looked up.
        super(activity, source);
        this.activity = activity;

        activity.btnPlayList = Utils.findRequiredViewAsType(source, R.id.btn_play_list, "field 'btnPlayList'", Button.class);
        activity.btnDownloadList = Utils.findRequiredViewAsType(source, R.id.btn_download_list, "field 'btnDownloadList'", Button.class);
        activity.btnGetDb = Utils.findRequiredViewAsType(source, R.id.btn_get_db, "field 'btnGetDb'", Button.class);
    }

    @Override
    public void unbind() {
        TestDownloadActivity target = activity;
        // A second unbind throws here, before it can reach super.unbind.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        activity = null;

        target.btnPlayList = null;
        target.btnDownloadList = null;
        target.btnGetDb = null;

        // The base unbind runs only after this class's fields are cleared, so the teardown order
        // is the reverse of the order in the constructor.
        super.unbind();
    }
}
