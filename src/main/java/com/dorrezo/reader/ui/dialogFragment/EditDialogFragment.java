/*
 * Builds an AlertDialog that may hold a custom layout of text fields, taking its title, button
 * texts, field ids and user tag from fragment arguments. When a button is tapped, the trimmed text
 * of every listed field is read in order. That text goes with the user tag to the listener, which
 * the host context must implement. Cancel and dismiss are also reported to that listener.
 */
package com.dorrezo.reader.ui.dialogFragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

public class EditDialogFragment extends DialogFragment {

    EditDialogInteractionListener listener;
    /**
     * View ids looked up inside contentView; their order sets the order of the strings reported to
     * the listener.
     */
    private int[] editTextIds;
    private String negativeText;
    private String positiveText;
    private String title;
    private String userTag;

    public EditDialogFragment() {
    }

    private View contentView;
    private int layoutResId;

    /**
     * For ids {a, b} whose fields hold " x " and "y", the result is {"x", "y"}. Null ids give null
     * rather than an empty array.
     */
    private String[] collectInputs() {
        if (editTextIds == null) {
            return null;
        }

        String[] strings = new String[editTextIds.length];
        for (int i = 0, size = editTextIds.length; i < size; i++) {
            EditText editText = (EditText) contentView.findViewById(editTextIds[i]);
            strings[i] = editText.getText().toString().trim();
        }
        return strings;
    }

    private void onNegativeClicked(DialogInterface dialog, int which) {
        notifyNegative();
    }

    private void onPositiveClicked(DialogInterface dialog, int which) {
        notifyPositive();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof EditDialogInteractionListener) {
            listener = (EditDialogInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement EditDialogInteractionListener");
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        listener.onCancelled(userTag);
        super.onCancel(dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // 0 when the key is absent, which skips inflating a custom view.
            layoutResId = getArguments().getInt("rootResId");
            title = getArguments().getString("title");
            editTextIds = getArguments().getIntArray("edittext_ids");
            userTag = getArguments().getString("usertag");
            negativeText = getArguments().getString("negative");
            positiveText = getArguments().getString("positive");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);

        // Inflated with a null parent because AlertDialog receives the view through setView and
        // supplies its own container.
        if (layoutResId > 0) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            contentView = inflater.inflate(layoutResId, null);
            builder.setView(contentView);
        }

        // A button is added only when its text is non-empty. AlertDialog closes itself after a
        // button tap, so each click also ends in onDismiss.
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, (dialog, which) -> {
                onNegativeClicked(dialog, which);
            });
        }

        if (!TextUtils.isEmpty(positiveText)) {
            builder.setPositiveButton(positiveText, (dialog, which) -> {
                onPositiveClicked(dialog, which);
            });
        }

        return builder.create();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Runs on every close. For a back press or outside tap it comes after onCancel, so the
     * listener gets onCancelled and then onDismissed for the same close.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (listener != null) {
            listener.onDismissed(userTag);
        }
        super.onDismiss(dialog);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Does nothing without a manager or while the dialog is already showing. Failures inside
        // super.show are caught, so the dialog simply does not appear.
        if (manager != null && (getDialog() == null || !getDialog().isShowing())) {
            try {
                super.show(manager, tag);
            } catch (Exception e) {
            }
        }
    }

    public void notifyNegative() {
        listener.onNegative(userTag, collectInputs());
    }

    public void notifyPositive() {
        listener.onPositive(userTag, collectInputs());
    }

    public interface EditDialogInteractionListener {
        void onDismissed(String userTag);

        void onNegative(String userTag, String[] input);

        void onPositive(String userTag, String[] input);

        void onCancelled(String userTag);
    }
}
