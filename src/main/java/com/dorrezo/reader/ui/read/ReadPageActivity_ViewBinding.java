/*
 * Wires ReadPageActivity's view fields to views in a given layout and clears them again. The
 * constructor looks up each field's view by id in source and casts it to the field's type. unbind
 * nulls the same fields and drops the target, so a second unbind throws.
 */
package com.dorrezo.reader.ui.read;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.R;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorrezo.reader.speech.view.SpeechSurfaceView;
import com.dorrezo.reader.widget.ReadView;
import com.dorrezo.reader.widget.autoread.AutoTurnPageSurfaceView;

public class ReadPageActivity_ViewBinding implements Unbinder {
  private ReadPageActivity target;

  @UiThread
  public ReadPageActivity_ViewBinding(ReadPageActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from source or the view has a different
    // type, and its message names the field, so a layout change fails at bind time.
    target.llReadGuide = Utils.findRequiredViewAsType(source, R.id.ll_read_guide, "field 'llReadGuide'", FrameLayout.class);
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.flReadGuideCenter = Utils.findRequiredViewAsType(source, R.id.fl_read_guide_center, "field 'flReadGuideCenter'", FrameLayout.class);
    target.btnLoadPrePage = Utils.findRequiredViewAsType(source, R.id.btn_load_pre_page, "field 'btnLoadPrePage'", Button.class);
    target.btnLoadNextPage = Utils.findRequiredViewAsType(source, R.id.btn_load_next_page, "field 'btnLoadNextPage'", Button.class);
    target.btnLoadRetryPage = Utils.findRequiredViewAsType(source, R.id.btn_load_retry_page, "field 'btnLoadRetryPage'", Button.class);
    target.readView = Utils.findRequiredViewAsType(source, R.id.read, "field 'readView'", ReadView.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", FrameLayout.class);
    target.autoTurnPageSurfaceView = Utils.findRequiredViewAsType(source, R.id.autoTurnPageSurfaceView, "field 'autoTurnPageSurfaceView'", AutoTurnPageSurfaceView.class);
    target.speechSurfaceView = Utils.findRequiredViewAsType(source, R.id.speechSurfaceView, "field 'speechSurfaceView'", SpeechSurfaceView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The local copy lets this.target be nulled first while the fields below are still cleared
    // through it.
    ReadPageActivity target = this.target;
    // A null target means unbind has already run, so a second call is treated as an error.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields makes the activity drop its view references, and any later use of them
    // sees null.
    target.llReadGuide = null;
    target.drawerLayout = null;
    target.flReadGuideCenter = null;
    target.btnLoadPrePage = null;
    target.btnLoadNextPage = null;
    target.btnLoadRetryPage = null;
    target.readView = null;
    target.container = null;
    target.autoTurnPageSurfaceView = null;
    target.speechSurfaceView = null;
  }
}
