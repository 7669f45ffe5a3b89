/*
 * Shows a top-anchored filter dialog with two FlowRadioGroups, one for size and one for flag, and
 * turns the checked buttons into string codes. Each group's change listener stores a code in
 * sizeCode or flagCode: "0" to "5" for size, "0" to "2" for flag. The submit view passes both
 * codes to the SizeAndFlagListener and closes the dialog, and onDismiss tells the listener the
 * dialog is gone. The listener comes from the host context in onAttach, so the hosting activity
 * must implement SizeAndFlagListener to receive anything.
 */
package com.dorrezo.reader.ui.webstore.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;

import com.dorrezo.reader.R;
import com.dorrezo.reader.utils.DensityUtils2;
import com.dorrezo.reader.widget.FlowRadioGroup;

public class SiftSizeAndFlagDialog extends DialogFragment {

    FlowRadioGroup flagGroup;
    FlowRadioGroup sizeGroup;
    RadioButton sizeDefaultButton;
    RadioButton flagDefaultButton;
    /**
     * Null unless the attached context implements SizeAndFlagListener; every use checks for null.
     */
    SizeAndFlagListener listener;

    /**
     * Both codes start at "0", matching the default buttons checked in onCreateView, so submitting
     * without touching either group sends ("0", "0").
     */
    public String sizeCode = "0"; // default
    public String flagCode = "0"; // default

    /**
     * Lays the dialog out as a strip near the top of the screen: transparent background, no decor
     * padding, no dimming, 96.5dp down from the top, full width and 280dp tall. It needs
     * getDialog() to exist, which is why it runs from onCreateView.
     */
    private void applyWindowLayout() {
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(R.color.translate);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.TOP;
        params.dimAmount = 0.0f;
        params.y = DensityUtils2.dp2px(getContext(), 96.5f);
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = DensityUtils2.dp2px(getContext(), 280f);
        window.setAttributes(params);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SizeAndFlagListener) {
            listener = (SizeAndFlagListener) context;
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.sift_size_flag_layout, container);
        sizeGroup = (FlowRadioGroup) view.findViewById(R.id.rg_size);
        flagGroup = (FlowRadioGroup) view.findViewById(R.id.rg_flag);
        sizeDefaultButton = (RadioButton) view.findViewById(R.id.rb_size_default);
        RadioButton sizeButton1 = (RadioButton) view.findViewById(R.id.rb_size_1);
        RadioButton sizeButton2 = (RadioButton) view.findViewById(R.id.rb_size_2);
        RadioButton sizeButton3 = (RadioButton) view.findViewById(R.id.rb_size_3);
        RadioButton sizeButton4 = (RadioButton) view.findViewById(R.id.rb_size_4);
        RadioButton sizeButton5 = (RadioButton) view.findViewById(R.id.rb_size_5);
        // Checked before the group listeners are registered below, so this initial check does not
        // pass through setSizeCode; the field default "0" is what holds.
        sizeDefaultButton.setChecked(true);

        flagDefaultButton = (RadioButton) view.findViewById(R.id.rb_flag_default);
        RadioButton flagButton1 = (RadioButton) view.findViewById(R.id.rb_flag_1);
        RadioButton flagButton2 = (RadioButton) view.findViewById(R.id.rb_flag_2);
        flagDefaultButton.setChecked(true);

        View submitView = view.findViewById(R.id.sift_by_flag_and_size);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener the click does nothing and the dialog stays open.
                if (listener != null) {
                    listener.sizeAndFlag(sizeCode, flagCode);
                    dismiss();
                }
            }
        });

        sizeGroup.setOnCheckedChangeListener(new FlowRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(FlowRadioGroup group, int checkedId) {
                // Maps each size button id to its code; an id not listed leaves sizeCode
                // unchanged.
                switch (checkedId) {
                    case R.id.rb_size_default:
                        setSizeCode("0");
                        break;
                    case R.id.rb_size_1:
                        setSizeCode("1");
                        break;
                    case R.id.rb_size_2:
                        setSizeCode("2");
                        break;
                    case R.id.rb_size_3:
                        setSizeCode("3");
                        break;
                    case R.id.rb_size_4:
                        setSizeCode("4");
                        break;
                    case R.id.rb_size_5:
                        setSizeCode("5");
                        break;
                }
            }
        });

        flagGroup.setOnCheckedChangeListener(new FlowRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(FlowRadioGroup group, int checkedId) {
                // Maps each flag button id to its code; an id not listed leaves flagCode
                // unchanged.
                switch (checkedId) {
                    case R.id.rb_flag_default:
                        setFlagCode("0");
                        break;
                    case R.id.rb_flag_1:
                        setFlagCode("1");
                        break;
                    case R.id.rb_flag_2:
                        setFlagCode("2");
                        break;
                }
            }
        });

        applyWindowLayout();
        return view;
    }


    private void setSizeCode(String sizeCode) {
        this.sizeCode = sizeCode;
    }

    private void setFlagCode(String flagCode) {
        this.flagCode = flagCode;
    }


    /**
     * Implemented by the host. sizeAndFlag receives the chosen codes on submit.
     * onSizeAndFlagDialogDismiss fires on every dismissal, including the one that follows a
     * submit.
     */
    public interface SizeAndFlagListener {
        void sizeAndFlag(String sizeCode, String flagCode);

        void onSizeAndFlagDialogDismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onSizeAndFlagDialogDismiss();
        }
    }
}
