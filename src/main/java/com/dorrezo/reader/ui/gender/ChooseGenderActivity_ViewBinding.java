/*
 * Connects ChooseGenderActivity's four @BindView fields to the layout and routes clicks on the
 * same four views to its onClick. Each view is looked up once with findRequiredView and then cast
 * for its field, so one lookup serves both the field and the listener. The views are also kept in
 * private fields so that unbind can remove the listeners after the activity's fields are cleared.
 */
package com.dorrezo.reader.ui.gender;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrezo.reader.R;

public class ChooseGenderActivity_ViewBinding implements Unbinder {
    private ChooseGenderActivity target;

    /**
     * Kept only so unbind can detach the click listener from each view.
     */
    private View llManView;
    private View ibManView;
    private View llWomanView;
    private View ibWomanView;

    @UiThread
    public ChooseGenderActivity_ViewBinding(ChooseGenderActivity target, View source) {
        this.target = target;

        View view;
        // The description names both the field and the method, so a missing id reports both in its
        // error.
        view = Utils.findRequiredView(source, R.id.ll_man, "field 'llMan' and method 'onClick'");
        target.llMan = Utils.castView(view, R.id.ll_man, "field 'llMan'", LinearLayout.class);
        llManView = view;
        // DebouncingOnClickListener calls doClick, which forwards the clicked view to onClick;
        // that method tells the four views apart by id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.ib_man, "field 'ibMan' and method 'onClick'");
        target.ibMan = Utils.castView(view, R.id.ib_man, "field 'ibMan'", ImageButton.class);
        ibManView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_woman, "field 'llWoman' and method 'onClick'");
        target.llWoman = Utils.castView(view, R.id.ll_woman, "field 'llWoman'", LinearLayout.class);
        llWomanView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.ib_woman, "field 'ibWoman' and method 'onClick'");
        target.ibWoman = Utils.castView(view, R.id.ib_woman, "field 'ibWoman'", ImageButton.class);
        ibWomanView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ChooseGenderActivity target = this.target;
        // Throws on a second call; target is cleared right after, marking the bindings as
        // released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.llMan = null;
        target.ibMan = null;
        target.llWoman = null;
        target.ibWoman = null;

        // Listeners are removed so the views no longer reach the activity through the anonymous
        // classes that captured target.
        llManView.setOnClickListener(null);
        llManView = null;
        ibManView.setOnClickListener(null);
        ibManView = null;
        llWomanView.setOnClickListener(null);
        llWomanView = null;
        ibWomanView.setOnClickListener(null);
        ibWomanView = null;
    }
}
