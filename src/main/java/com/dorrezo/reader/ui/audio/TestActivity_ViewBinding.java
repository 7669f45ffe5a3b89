/*
 * Fills TestActivity's three button fields by id from the source view, and unbind clears them
 * again. Unbind works only once: a second call throws IllegalStateException.
 */
package com.dorrezo.reader.ui.audio;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorrezo.reader.R;

public class TestActivity_ViewBinding implements Unbinder {
    private TestActivity activity;

    @UiThread
    public TestActivity_ViewBinding(TestActivity activity, View source) {
        this.activity = activity;

        // findRequiredViewAsType throws if the id is absent or the view is not a Button, and names
        // the quoted field in the message.
        activity.btnPlayList = Utils.findRequiredViewAsType(source, R.id.btn_play_list, "field 'btnPlayList'", Button.class);
        activity.btnDownloadList = Utils.findRequiredViewAsType(source, R.id.btn_download_list, "field 'btnDownloadList'", Button.class);
        activity.btnGetDb = Utils.findRequiredViewAsType(source, R.id.btn_get_db, "field 'btnGetDb'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TestActivity target = activity;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Nulling activity before the fields makes any later unbind fail at the check above.
        activity = null;

        target.btnPlayList = null;
        target.btnDownloadList = null;
        target.btnGetDb = null;
    }
}
