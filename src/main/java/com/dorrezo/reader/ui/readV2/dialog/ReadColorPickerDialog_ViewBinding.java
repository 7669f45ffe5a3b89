/*
 * ButterKnife binding for the colour picker dialog. The constructor assigns each of the six view
 * fields by finding its required id in the source view and checking its type; a missing view or
 * wrong type fails with an error that names the field.
 */
package com.dorrezo.reader.ui.readV2.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorrezo.reader.R;
import com.dorrezo.reader.widget.ColorPickerView;
import com.dorrezo.reader.widget.VerticalSeekBar;

public class ReadColorPickerDialog_ViewBinding implements Unbinder {
  private ReadColorPickerDialog target;

  @UiThread
  public ReadColorPickerDialog_ViewBinding(ReadColorPickerDialog target, View source) {
    this.target = target;

    target.leftSeekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar_left, "field 'leftSeekBar'", VerticalSeekBar.class);
    target.rightSeekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar_right, "field 'rightSeekBar'", VerticalSeekBar.class);
    target.colorPickerView = Utils.findRequiredViewAsType(source, R.id.colorPicker, "field 'colorPickerView'", ColorPickerView.class);
    target.ibBack = Utils.findRequiredViewAsType(source, R.id.ib_back, "field 'ibBack'", ImageButton.class);
    target.btnLocalImageBg = Utils.findRequiredViewAsType(source, R.id.btn_local_image_bg, "field 'btnLocalImageBg'", Button.class);
    target.btnReset = Utils.findRequiredViewAsType(source, R.id.btn_reset, "field 'btnReset'", Button.class);
  }

  /**
   * The target reference is cleared before the fields are nulled, so a second call reaches the
   * throw instead of silently doing nothing.
   */
  @Override
  @CallSuper
  public void unbind() {
    ReadColorPickerDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.leftSeekBar = null;
    target.rightSeekBar = null;
    target.colorPickerView = null;
    target.ibBack = null;
    target.btnLocalImageBg = null;
    target.btnReset = null;
  }
}
