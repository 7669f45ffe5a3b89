/*
 * Shows a modal confirm/cancel message dialog that is set up through chainable setters, which only
 * store values. refreshViews copies those values onto the views that findViews looks up in
 * onCreate, and it runs both at creation and after every show(), so settings changed before a
 * later show take effect. Button taps go to an optional DialogListener, and neither click handler
 * dismisses the dialog.
 */
package com.dorrezo.reader.ui.dialogFragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.R;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class MessageDialog extends Dialog {

    private String title;
    private String message;
    private String confirmText;
    private String cancelText;
    /**
     * May be null; in that case both buttons do nothing when tapped.
     */
    public DialogListener listener;
    private Button cancelButton;
    private Button confirmButton;
    private TextView titleView;
    private TextView messageView;
    private ImageView icon;
    private View divider;
    /**
     * -1 means no icon. Any other value is used as a drawable resource id and makes the icon
     * visible.
     */
    private int iconRes = -1;
    /**
     * When true, both the cancel button and the divider beside it are hidden, leaving only the
     * confirm button.
     */
    private boolean cancelHidden = false;

    public MessageDialog(Context context) {
        super(context, R.style.MessageDialogStyle);
    }

    private void setClickListeners() {
        confirmButton.setOnClickListener((v) -> onConfirmClicked(v));
        cancelButton.setOnClickListener((v) -> onCancelClicked(v));
    }

    private void findViews() {
        cancelButton = (Button) findViewById(R.id.negtive);
        confirmButton = (Button) findViewById(R.id.positive);
        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(android.support.design.R.id.message);
        icon = (ImageView) findViewById(android.support.design.R.id.image);
        divider = findViewById(R.id.column_line);
    }

    private void onConfirmClicked(View v) {
        if (listener != null) {
            listener.onConfirm();
        }
    }

    private void onCancelClicked(View v) {
        if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     * Needs findViews to have run first, or every view field is null. An empty or null title hides
     * the title view. An empty message leaves the message view's existing text unchanged. Empty
     * button texts fall back to the built-in default labels.
     */
    private void refreshViews() {
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }

        if (!TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
        } else {
            confirmButton.setText("确定");
        }

        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        } else {
            cancelButton.setText("取消");
        }

        if (iconRes != -1) {
            icon.setImageResource(iconRes);
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }

        if (cancelHidden) {
            divider.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }
    }


    public MessageDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public MessageDialog setListener(DialogListener listener) {
        this.listener = listener;
        return this;
    }

    public MessageDialog setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    public MessageDialog setCancelHidden(boolean hidden) {
        this.cancelHidden = hidden;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_message);
        //禁止点击dialog外部区域取消dialog
        setCanceledOnTouchOutside(false);
        // findViews must run before refreshViews and setClickListeners, because both use the view
        // fields it fills.
        findViews();
        refreshViews();
        setClickListeners();
    }

    @Override
    public void show() {
        super.show();
        // Dialog.onCreate runs during the first show, so the views exist by this point; refreshing
        // again here applies setter changes made after the dialog was created.
        refreshViews();
    }

    /**
     * Each button tap calls exactly one of these two methods.
     */
    public interface DialogListener {

        public void onConfirm();

        public void onCancel();

    }


}
