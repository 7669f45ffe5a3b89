/*
 * Shows a full-screen loading overlay with a single message line on a translucent dark window
 * background. The message and the cancel flag come from arguments set by the two factories.
 * updateMessage can change both while the dialog is up. The host context must implement the empty
 * listener interface, which onAttach checks.
 */
package com.dorrezo.reader.ui.dialogFragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorrezo.reader.R;

public class LoadingDialogFragment extends DialogFragment {

    LoadingDialogInteractionListener listener;
    private boolean cancelable;
    private String message;
    private TextView messageView;

    public LoadingDialogFragment() {
    }

    /**
     * Leaves out the cancel key, so onCreate falls back to false and the user cannot cancel this
     * dialog.
     */
    public static LoadingDialogFragment newInstance(String message, String userTag) {
        LoadingDialogFragment fragment = new LoadingDialogFragment();
        Bundle args = new Bundle();
        args.putString("info", message);
        args.putString("usertag", userTag);
        fragment.setArguments(args);
        return fragment;
    }

    public static LoadingDialogFragment newInstanceWithCancel(String message, String userTag, boolean cancel) {
        LoadingDialogFragment fragment = new LoadingDialogFragment();
        Bundle args = new Bundle();
        args.putString("info", message);
        args.putString("usertag", userTag);
        args.putBoolean("cancel", cancel);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof LoadingDialogInteractionListener) {
            listener = (LoadingDialogInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement LoadingDialogInteractionListener");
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
            message = getArguments().getString("info");
            getArguments().getString("usertag");
            // Cancelable only when the caller asked for it through newInstanceWithCancel.
            cancelable = getArguments().getBoolean("cancel",false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Removes the title bar so the window holds only the inflated layout.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(cancelable);
        // Taps outside never close this dialog, even when cancelling is allowed; the back key is
        // then the only way for the user to cancel it.
        getDialog().setCanceledOnTouchOutside(false);

        View view = inflater.inflate(R.layout.loading_dialog_layout, container, false);
        messageView = (TextView) view.findViewById(R.id.loading_message);
        messageView.setText(message);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Size and background are set here, once the dialog window exists, so the overlay covers the
     * whole screen instead of wrapping its content.
     */
    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();

        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#CC000000")));
        }
    }

    /**
     * Relies on messageView, which onCreateView assigns, so call it only after the view exists.
     * The new cancel flag applies to the back key, while outside taps stay disabled.
     */
    public void updateMessage(String message, String userTag, boolean cancel) {
        this.message = message;
        messageView.setText(message);
        cancelable = cancel;
        setCancelable(cancelable);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Ignores the call without a manager or while already showing. Any exception from
        // super.show is caught and dropped.
        if (manager != null && (getDialog() == null || !getDialog().isShowing())) {
            try {
                super.show(manager, tag);
            } catch (Exception e) {
            }
        }
    }

    public interface LoadingDialogInteractionListener {
    }
}
