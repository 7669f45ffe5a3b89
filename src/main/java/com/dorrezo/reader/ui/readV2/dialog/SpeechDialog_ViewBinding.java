/*
 * Connects a SpeechDialog to its layout: each view is found by id and stored in the matching
 * dialog field. Eleven of them get a click listener that forwards to the dialog's onClick: the
 * sleep, voice and exit buttons, the four voice entries and the four time presets. The seek bar,
 * time label and both lists are only looked up. Each clickable view is also kept here, so unbind
 * can detach its listener after nulling the dialog's fields. Once unbound, the object cannot be
 * bound again.
 */
package com.dorrezo.reader.ui.readV2.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrezo.reader.R;

public class SpeechDialog_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; null marks the binding as released.
     */
    private SpeechDialog target;

    /**
     * Views that received click listeners, held so unbind can remove those listeners without
     * searching the tree again.
     */
    private View btnSleepView;
    private View btnSpeakerView;
    private View btnExitView;
    private View tvSpeaker1View;
    private View tvSpeaker2View;
    private View tvSpeaker3View;
    private View tvSpeaker4View;
    private View rbTime1View;
    private View rbTime2View;
    private View rbTime3View;
    private View rbTime4View;

    /**
     * target is final so the anonymous listeners can capture it; they call the dialog directly,
     * not through this binding.
     */
    @UiThread
    public SpeechDialog_ViewBinding(final SpeechDialog target, View source) {
        this.target = target;

        // Reused for each clickable view: it is found once, cast to the field type, stored both in
        // the field and in its holder, then given a listener.
        View view;
        target.speedSeekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'speedSeekBar'", SeekBar.class);
        // The description names both the field and onClick, so a missing id reports both uses.
        view = Utils.findRequiredView(source, R.id.btn_sleep, "field 'btnSleep' and method 'onClick'");
        target.btnSleep = Utils.castView(view, R.id.btn_sleep, "field 'btnSleep'", ImageButton.class);
        btnSleepView = view;
        // DebouncingOnClickListener ignores clicks that arrive before the main thread runs the
        // re-enable task it posts after a click. Near-simultaneous taps, even on different views,
        // therefore reach onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_speaker, "field 'btnSpeaker' and method 'onClick'");
        target.btnSpeaker = Utils.castView(view, R.id.btn_speaker, "field 'btnSpeaker'", Button.class);
        btnSpeakerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_exit, "field 'btnExit' and method 'onClick'");
        target.btnExit = Utils.castView(view, R.id.btn_exit, "field 'btnExit'", ImageButton.class);
        btnExitView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        // Both lists are looked up without listeners; onClick toggles their visibility.
        target.llSpeakerList = Utils.findRequiredViewAsType(source, R.id.ll_speaker_list, "field 'llSpeakerList'", LinearLayout.class);
        target.llSleepList = Utils.findRequiredViewAsType(source, R.id.ll_sleep_list, "field 'llSleepList'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.tv_speaker_1, "field 'tvSpeaker1' and method 'onClick'");
        target.tvSpeaker1 = Utils.castView(view, R.id.tv_speaker_1, "field 'tvSpeaker1'", Button.class);
        tvSpeaker1View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_speaker_2, "field 'tvSpeaker2' and method 'onClick'");
        target.tvSpeaker2 = Utils.castView(view, R.id.tv_speaker_2, "field 'tvSpeaker2'", Button.class);
        tvSpeaker2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_speaker_3, "field 'tvSpeaker3' and method 'onClick'");
        target.tvSpeaker3 = Utils.castView(view, R.id.tv_speaker_3, "field 'tvSpeaker3'", Button.class);
        tvSpeaker3View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_speaker_4, "field 'tvSpeaker4' and method 'onClick'");
        target.tvSpeaker4 = Utils.castView(view, R.id.tv_speaker_4, "field 'tvSpeaker4'", Button.class);
        tvSpeaker4View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.rb_time_1, "field 'rbTime1' and method 'onClick'");
        target.rbTime1 = Utils.castView(view, R.id.rb_time_1, "field 'rbTime1'", Button.class);
        rbTime1View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.rb_time_2, "field 'rbTime2' and method 'onClick'");
        target.rbTime2 = Utils.castView(view, R.id.rb_time_2, "field 'rbTime2'", Button.class);
        rbTime2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.rb_time_3, "field 'rbTime3' and method 'onClick'");
        target.rbTime3 = Utils.castView(view, R.id.rb_time_3, "field 'rbTime3'", Button.class);
        rbTime3View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.rb_time_4, "field 'rbTime4' and method 'onClick'");
        target.rbTime4 = Utils.castView(view, R.id.rb_time_4, "field 'rbTime4'", Button.class);
        rbTime4View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    /**
     * A second call throws, and overriding subclasses must call this version.
     */
    @Override
    @CallSuper
    public void unbind() {
        SpeechDialog t = this.target;
        if (t == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Nulled before anything else, so the check above catches a second call.
        this.target = null;

        // Field clearing mirrors the constructor's lookups one for one.
        t.speedSeekBar = null;
        t.btnSleep = null;
        t.tvTime = null;
        t.btnSpeaker = null;
        t.btnExit = null;
        t.llSpeakerList = null;
        t.llSleepList = null;
        t.tvSpeaker1 = null;
        t.tvSpeaker2 = null;
        t.tvSpeaker3 = null;
        t.tvSpeaker4 = null;
        t.rbTime1 = null;
        t.rbTime2 = null;
        t.rbTime3 = null;
        t.rbTime4 = null;

        // Removing each listener drops the anonymous object that captured the dialog, so the views
        // no longer reach it; each holder is nulled right after.
        btnSleepView.setOnClickListener(null);
        btnSleepView = null;
        btnSpeakerView.setOnClickListener(null);
        btnSpeakerView = null;
        btnExitView.setOnClickListener(null);
        btnExitView = null;
        tvSpeaker1View.setOnClickListener(null);
        tvSpeaker1View = null;
        tvSpeaker2View.setOnClickListener(null);
        tvSpeaker2View = null;
        tvSpeaker3View.setOnClickListener(null);
        tvSpeaker3View = null;
        tvSpeaker4View.setOnClickListener(null);
        tvSpeaker4View = null;
        rbTime1View.setOnClickListener(null);
        rbTime1View = null;
        rbTime2View.setOnClickListener(null);
        rbTime2View = null;
        rbTime3View.setOnClickListener(null);
        rbTime3View = null;
        rbTime4View.setOnClickListener(null);
        rbTime4View = null;
    }
}
