/*
 * Shows a confirmation dialog with an optional icon, a title, a message and up to two buttons.
 * newInstance puts their contents into the fragment arguments, and onCreate reads them back. The
 * hosting context must implement the listener interface, which onAttach checks. Each button tap
 * passes through a click throttle, reports the user tag to that listener and then dismisses the
 * dialog. In night mode a dark overlay is stacked over the inflated layout inside a wrapping
 * FrameLayout.
 */
package com.dorrezo.reader.ui.dialogFragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrezo.reader.R;
import com.dorrezo.reader.ui.readV2.settings.ReadSettings;
import com.dorrezo.reader.utils.ClickThrottle;

public class ConfirmDialogFragment extends DialogFragment {

    /**
     * Set from the host context in onAttach and cleared in onDetach, so notify calls made while
     * detached do nothing.
     */
    ConfirmDialogInteractionListener listener;
    private boolean cancelable;
    private String message;
    private String negativeText;
    private String positiveText;
    private String title;
    /**
     * Opaque caller tag handed back unchanged with each button event, so one host can tell several
     * of these dialogs apart.
     */
    private String userTag;
    private int iconResId;

    public ConfirmDialogFragment() {
    }

    /**
     * Packs every setting into the argument Bundle rather than into fields, so the values survive
     * the fragment being recreated. An icon of 0 means no icon, and an empty button text hides
     * that button.
     */
    public static ConfirmDialogFragment newInstance(int icon,String title,String message,String negativeText,String positiveText,boolean cancel,String userTag) {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putInt("icon",icon);
        args.putString("title", title);
        args.putString("message", message);
        args.putString("usertag", userTag);
        args.putBoolean("cancel", cancel);
        args.putString("negative", negativeText);
        args.putString("positive", positiveText);
        fragment.setArguments(args);
        return fragment;
    }

    private View contentView;
    private int rootResId;

    /**
     * Skips dismissal when there is no activity or it is finishing. dismissAllowingStateLoss
     * avoids the exception a plain dismiss throws after the activity has saved its state.
     */
    private void dismissSafely() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        super.dismissAllowingStateLoss();
    }

    /**
     * A tap inside the throttle window is dropped entirely, so a double tap reports only once. The
     * listener is told before dismissal, and dismissal runs only while the fragment is visible.
     */
    private void onPositiveClicked(View view) {
        if (!ClickThrottle.isFastClick()) {
            notifyPositive();
            if (isVisible()) {
                dismissSafely();
            }
        }
    }

    private void onNegativeClicked(View view) {
        if (!ClickThrottle.isFastClick()) {
            notifyNegative();
            if (isVisible()) {
                dismissSafely();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof ConfirmDialogInteractionListener) {
            listener = (ConfirmDialogInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ConfirmDialogInteractionListener");
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // newInstance does not write rootResId, so it reads as 0 here unless some other caller
            // supplies it. Only when it is 0 or less are the message and button texts loaded;
            // otherwise they stay null, the positive button is hidden and the negative one made
            // invisible.
            rootResId = getArguments().getInt("rootResId",0);
            title = getArguments().getString("title");
            userTag = getArguments().getString("usertag");
            iconResId = getArguments().getInt("icon",0);
            // Defaults to cancelable when the key is absent.
            cancelable = getArguments().getBoolean("cancel",true);
            if(rootResId<=0){
                message = getArguments().getString("message");
                negativeText = getArguments().getString("negative");
                positiveText = getArguments().getString("positive");
            }
        }
        // Has to run before the dialog is created for the no-title style to take effect; theme 0
        // keeps the default dialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setCancelable(cancelable);
        // One flag governs both the back key and taps outside, so a non-cancelable dialog closes
        // only through its buttons.
        getDialog().setCanceledOnTouchOutside(cancelable);
        contentView = inflater.inflate(R.layout.confirm_dialog_layout, container, false);

        FrameLayout baseLayout = new FrameLayout(getContext());
        baseLayout.addView(contentView);
        // 夜间模式下，要override_dark
        ReadSettings readSettings = ReadSettings.getInstance();
        if(readSettings.isNightMode()){
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setBackgroundColor(getResources().getColor(R.color.colorOverrideDark));
            // Added after contentView, so the FrameLayout draws this overlay on top of the dialog
            // content.
            baseLayout.addView(linearLayout);
        }

        ImageView imageView = (ImageView) contentView.findViewById(R.id.dialog_image);
        if(iconResId>0){
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(iconResId);
        }else{
            imageView.setVisibility(View.GONE);
        }

        TextView titleTv = (TextView) contentView.findViewById(R.id.dialog_title);
        titleTv.setText(title);

        // With an empty message, the message view keeps whatever text the layout inflated with.
        if(!TextUtils.isEmpty(message)){
            TextView messageTv = (TextView) contentView.findViewById(R.id.layout_one_line_confirm_dlg_message);
            messageTv.setText(message);
        }

        TextView positiveBtn = (TextView) contentView.findViewById(R.id.layout_dialog_confirm_positive_btn);
        if (!TextUtils.isEmpty(positiveText)) {
            positiveBtn.setText(positiveText);
            positiveBtn.setOnClickListener(v -> onPositiveClicked(v));
            positiveBtn.setVisibility(View.VISIBLE);
        } else {
            positiveBtn.setVisibility(View.GONE);
        }

        TextView negativeBtn = (TextView) contentView.findViewById(R.id.layout_dialog_confirm_negative_btn);
        if (!TextUtils.isEmpty(negativeText)) {
            negativeBtn.setText(negativeText);
            negativeBtn.setOnClickListener(v -> {
                onNegativeClicked(v);
            });
            negativeBtn.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the space of the absent negative button, whereas the positive button
            // above collapses with GONE.
            negativeBtn.setVisibility(View.INVISIBLE);
        }

        return baseLayout;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Skips showing when there is no manager or this dialog is already on screen. An exception
        // from super.show is caught and dropped, so the call simply has no effect.
        if (manager != null && (getDialog() == null || !getDialog().isShowing())) {
            try {
                super.show(manager, tag);
            } catch (Exception e) {
            }
        }
    }

    public void notifyNegative() {
        if (listener != null) {
            listener.confirmDialogNegativeEvent(userTag);
        }
    }

    public void notifyPositive() {
        if (listener != null) {
            listener.confirmDialogPositiveEvent(userTag);
        }
    }

    public interface ConfirmDialogInteractionListener  extends DialogFragmentListener {
        void confirmDialogNegativeEvent(String userTag);

        void confirmDialogPositiveEvent(String userTag);
    }
}
