/*
 * Looks up each view the reading-settings dialog uses by resource id and stores it in the matching
 * field of a ReadSettingDialog. The constructor must run once the view tree passed as source
 * contains all these ids, since every lookup requires its view and checks its type. unbind later
 * nulls all 25 fields and the held target, and a second call fails. No listeners are attached
 * here, so any click handling for these views lives elsewhere.
 */
package com.dorrezo.reader.ui.readV2.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorrezo.reader.R;
import com.dorrezo.reader.widget.FlowRadioGroup;

/**
 * Holds the bound dialog from construction until the first unbind; a null target marks the binding
 * as already released.
 */
public class ReadSettingDialog_ViewBinding implements Unbinder {
    private ReadSettingDialog target;

    /**
     * Runs on the UI thread; source is the view tree searched for every id below.
     */
    @UiThread
    public ReadSettingDialog_ViewBinding(ReadSettingDialog target, View source) {
        this.target = target;

        // Each lookup throws an exception carrying the quoted field description if the id is
        // absent from source or the view is not of the given class, so a layout that drops or
        // retypes one of these views fails here rather than leaving a null field.
        target.brightnessSeekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'brightnessSeekBar'", SeekBar.class);
        target.btnUseSystemBright = Utils.findRequiredViewAsType(source, R.id.btn_auto_brightness, "field 'btnUseSystemBright'", Button.class);
        target.btnFontReduce = Utils.findRequiredViewAsType(source, R.id.btn_font_reduce, "field 'btnFontReduce'", Button.class);
        target.tvFontSize = Utils.findRequiredViewAsType(source, R.id.tv_font_size, "field 'tvFontSize'", TextView.class);
        target.btnFontIncrease = Utils.findRequiredViewAsType(source, R.id.btn_font_increase, "field 'btnFontIncrease'", Button.class);
        target.ibMoreFont = Utils.findRequiredViewAsType(source, R.id.ib_more_font, "field 'ibMoreFont'", TextView.class);
        target.ibFanti = Utils.findRequiredViewAsType(source, R.id.ib_fanti, "field 'ibFanti'", TextView.class);
        target.flowRadioGroup = Utils.findRequiredViewAsType(source, R.id.flowRadioGroup, "field 'flowRadioGroup'", FlowRadioGroup.class);
        // The eleven style radio buttons are bound one by one, from rb_style_1 to rb_style_11;
        // another style needs a field, a lookup here and a matching null-out in unbind.
        target.rbStyle1 = Utils.findRequiredViewAsType(source, R.id.rb_style_1, "field 'rbStyle1'", RadioButton.class);
        target.rbStyle2 = Utils.findRequiredViewAsType(source, R.id.rb_style_2, "field 'rbStyle2'", RadioButton.class);
        target.rbStyle3 = Utils.findRequiredViewAsType(source, R.id.rb_style_3, "field 'rbStyle3'", RadioButton.class);
        target.rbStyle4 = Utils.findRequiredViewAsType(source, R.id.rb_style_4, "field 'rbStyle4'", RadioButton.class);
        target.rbStyle5 = Utils.findRequiredViewAsType(source, R.id.rb_style_5, "field 'rbStyle5'", RadioButton.class);
        target.rbStyle6 = Utils.findRequiredViewAsType(source, R.id.rb_style_6, "field 'rbStyle6'", RadioButton.class);
        target.rbStyle7 = Utils.findRequiredViewAsType(source, R.id.rb_style_7, "field 'rbStyle7'", RadioButton.class);
        target.rbStyle8 = Utils.findRequiredViewAsType(source, R.id.rb_style_8, "field 'rbStyle8'", RadioButton.class);
        target.rbStyle9 = Utils.findRequiredViewAsType(source, R.id.rb_style_9, "field 'rbStyle9'", RadioButton.class);
        target.rbStyle10 = Utils.findRequiredViewAsType(source, R.id.rb_style_10, "field 'rbStyle10'", RadioButton.class);
        target.rbStyle11 = Utils.findRequiredViewAsType(source, R.id.rb_style_11, "field 'rbStyle11'", RadioButton.class);
        target.tv_bg_custom = Utils.findRequiredViewAsType(source, R.id.tv_bg_custom, "field 'tv_bg_custom'", TextView.class);
        target.btnPageSimulation = Utils.findRequiredViewAsType(source, R.id.btn_page_simulation, "field 'btnPageSimulation'", Button.class);
        target.btnPageCover = Utils.findRequiredViewAsType(source, R.id.btn_page_cover, "field 'btnPageCover'", Button.class);
        target.btnPageNothing = Utils.findRequiredViewAsType(source, R.id.btn_page_nothing, "field 'btnPageNothing'", Button.class);
        target.tvAutoReaad = Utils.findRequiredViewAsType(source, R.id.tv_auto_read, "field 'tvAutoReaad'", TextView.class);
        target.tvSettings = Utils.findRequiredViewAsType(source, R.id.tv_settings, "field 'tvSettings'", TextView.class);
    }

    /**
     * Overriding subclasses must call this version; a second call throws IllegalStateException
     * because target is already null.
     */
    @Override
    @CallSuper
    public void unbind() {
        ReadSettingDialog t = this.target;
        if (t == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Clearing the held target first means any later call takes the exception path above.
        this.target = null;

        // Nulling each field drops the dialog's references to its views; this list must mirror the
        // constructor's lookups one for one.
        t.brightnessSeekBar = null;
        t.btnUseSystemBright = null;
        t.btnFontReduce = null;
        t.tvFontSize = null;
        t.btnFontIncrease = null;
        t.ibMoreFont = null;
        t.ibFanti = null;
        t.flowRadioGroup = null;
        t.rbStyle1 = null;
        t.rbStyle2 = null;
        t.rbStyle3 = null;
        t.rbStyle4 = null;
        t.rbStyle5 = null;
        t.rbStyle6 = null;
        t.rbStyle7 = null;
        t.rbStyle8 = null;
        t.rbStyle9 = null;
        t.rbStyle10 = null;
        t.rbStyle11 = null;
        t.tv_bg_custom = null;
        t.btnPageSimulation = null;
        t.btnPageCover = null;
        t.btnPageNothing = null;
        t.tvAutoReaad = null;
        t.tvSettings = null;
    }
}
