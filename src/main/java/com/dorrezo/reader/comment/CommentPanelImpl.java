/*
 * Implements the comment panel by inflating a stub layout on the first show, wiring its edit box,
 * character counter and send button, and sizing the edit box as the screen height minus fixed
 * chrome heights. Modes 0 and 3 use a layout with a quoted passage and raise the keyboard; modes 1
 * and 2 take an optional hint and find the send button in the host view. Typing updates the
 * counter and enables sending at five characters. A submit posts the stored args plus the text
 * through ApiServiceManager, and the outcome goes to the CommentCallback. show must run before
 * isEmpty, setButtonListener or a submit, since those read views it creates.
 */
package com.dorrezo.reader.comment;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrezo.reader.R;
import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.response.BaseResponse;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.cache.AppConfig;
import com.dorrezo.reader.rx.ReaderSubscriber;
import com.dorrezo.reader.utils.ClickThrottle;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.SharedGson;
import com.dorrezo.reader.widget.KeyboardLayout;

import java.util.HashMap;

import rx.Subscription;

public class CommentPanelImpl implements CommentPanel{

    /**
     * Root of the inflated panel; null until the first show, which is how show decides whether to
     * inflate.
     */
    KeyboardLayout keyboardLayout;
    EditText inputEditText;
    TextView countText;
    CommentCallback callback;

    /**
     * Mode of the most recent show; calculatePanelHeight, updateHintTexts and the result callbacks
     * read it.
     */
    int mode;

    View sendButton;

    boolean panelShown;

    /**
     * Arguments of the most recent show; submitComment reads them at submit time, so a post always
     * carries the latest show's values.
     */
    SparseArray<String> args;

    /**
     * Pending post request, kept so cancel can unsubscribe it.
     */
    Subscription subscription;

    /**
     * Edit-box height with no keyboard, computed only on the first show; later shows reuse it even
     * if the mode changes.
     */
    int panelHeight = 0;

    /**
     * Starts true, so the keyboard listener is registered on the first show; the listener sets it
     * false once it sees a nonzero keyboard height.
     */
    boolean shouldMeasureHeight = true;

    public CommentPanelImpl(CommentCallback callback) {
        this.callback = callback;
    }

    /**
     * Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0 when it
     * is absent, so the result falls back to 0 pixels.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = App.getInstance().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = App.getInstance().getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Derives panelHeight by subtracting the panel's fixed parts from the screen height. For
     * example, in mode 1 a 1920 px screen whose subtracted parts sum to 600 px gives 1320. Modes
     * outside 0 to 3 leave panelHeight unchanged, and nothing clamps a negative result on a short
     * screen.
     */
    private void calculatePanelHeight() {
        int heightPixels = AppConfig.getInstance().getDisplayMetrics().heightPixels;
        switch(mode) {
            case 0:
            case 3:
                int toolbarHeight = App.getInstance().getResources().getDimensionPixelSize(R.dimen.comment_panel_toolbar_height);
                int padingHeight = App.getInstance().getResources().getDimensionPixelSize(R.dimen.comment_panel_padding);
                panelHeight = heightPixels -
                        toolbarHeight -
                        App.getInstance().getResources().getDimensionPixelSize(R.dimen.comment_panel_title_height) -
                        App.getInstance().getResources().getDimensionPixelSize(R.dimen.comment_panel_tab_height) -
                        App.getInstance().getResources().getDimensionPixelSize(R.dimen.comment_panel_input_height) -
                        App.getInstance().getResources().getDimensionPixelSize(R.dimen.comment_panel_bar_height) -
                        App.getInstance().getResources().getDimensionPixelSize(R.dimen.comment_panel_margin) -
                        padingHeight -
                        App.getInstance().getResources().getDimensionPixelSize(R.dimen.comment_panel_bottom_height) -
                        App.getInstance().getResources().getDimensionPixelSize(R.dimen.comment_panel_header_height);
                break;
            case 1:
            case 2:
                // Modes 1 and 2 also subtract the status bar and count the padding twice.
                panelHeight = heightPixels -
                        App.getInstance().getResources().getDimensionPixelSize(R.dimen.comment_panel_action_bar_height) -
                        getStatusBarHeight() -
                        App.getInstance().getResources().getDimensionPixelSize(R.dimen.comment_panel_title_height) -
                        App.getInstance().getResources().getDimensionPixelSize(R.dimen.comment_panel_bottom_height) -
                        App.getInstance().getResources().getDimensionPixelSize(R.dimen.comment_panel_header_height) -
                        App.getInstance().getResources().getDimensionPixelSize(R.dimen.comment_panel_padding) * 2;
                break;
        }

    }

    /**
     * Fills the quoted passage and the description line from args. Only the mode 0 and 3 layout
     * has these views, and because this runs on every show, a reopened panel is refreshed.
     */
    private void updateHintTexts() {
        if (mode == 0 || mode == 3) {
            TextView refTextView = (TextView) keyboardLayout.findViewById(R.id.chapter_content);
            String ref = args.get(PARAM_KEY_REF_CONTENT);
            refTextView.setText(ref);

            TextView errorTextView = (TextView) keyboardLayout.findViewById(R.id.correctdescribe);
            String error = args.get(PARAM_KEY_TITLE);
            errorTextView.setText(error);
        }
    }

    @Override
    public void show(View view, int mode, SparseArray<String> extra) {
        this.mode = mode;
        this.args = extra;

        // Inflation and listener wiring happen once. Later calls only make the existing layout
        // visible again, so the mode-specific setup from the first call stays in place.
        if (keyboardLayout == null) {
            ViewStub stub = (ViewStub) view.findViewById(R.id.comment_panel_stub);
            stub.inflate();
            keyboardLayout = (KeyboardLayout) view.findViewById(R.id.keyboard_layout);

            switch(mode) {
                case 0:
                case 3:
                    inputEditText = (EditText) keyboardLayout.findViewById(R.id.edit);

                    keyboardLayout.setHoldTouchEvent();
                    countText = (TextView) keyboardLayout.findViewById(R.id.count);
                    countText.setText(App.getInstance().getResources().getString(R.string.comment_desc_count, "0"));
                    sendButton = keyboardLayout.findViewById(R.id.comment_post);
                    sendButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!ClickThrottle.isFastClick()) {
                                submitComment();
                            }
                        }
                    });
                    break;
                case 1:
                case 2:
                    inputEditText = (EditText) keyboardLayout.findViewById(R.id.edit);

                    String editHit = args.get(PARAM_KEY_edithit);
                    // An empty or missing hint keeps the layout's default hint.
                    if (!TextUtils.isEmpty(editHit)) {
                        inputEditText.setHint(editHit);
                    }
                    countText = (TextView) keyboardLayout.findViewById(R.id.count);
                    // In these modes the send button is looked up in the host view rather than
                    // inside the inflated panel.
                    sendButton = view.findViewById(R.id.comment_post);
                    sendButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!ClickThrottle.isFastClick()) {
                                submitComment();
                            }
                        }
                    });
                    countText.setText(App.getInstance().getResources().getString(R.string.comment_desc_count, "0"));
                    break;
            }
            inputEditText.addTextChangedListener(new CommentTextWatcher());
            // Height is derived only here, after mode is set, so it matches the first mode shown.
            calculatePanelHeight();
            if (shouldMeasureHeight) {
                setKeyboardListener();
            }
        } else {
            keyboardLayout.setVisibility(View.VISIBLE);
        }

        // Reapplied on every show because the keyboard listener shrinks the edit box while the
        // keyboard is up.
        ViewGroup.LayoutParams params = inputEditText.getLayoutParams();
        params.height = panelHeight;
        inputEditText.setLayoutParams(params);
        inputEditText.requestFocus();

        panelShown = true;
        // Only modes 0 and 3 raise the soft keyboard automatically.
        if (mode == 0 || mode == 3) {
            DeviceUtils.toggleSoftInput(inputEditText);
        }
        updateHintTexts();
    }

    /**
     * Reads the text from the layout, trims it and rejects anything under five characters. For
     * example, "abcd  " trims to 4 characters, so the error toast is shown and no request is made.
     */
    private void submitComment() {
        EditText editText = (EditText) keyboardLayout.findViewById(R.id.edit);
        String content = editText.getText().toString().trim();
        if (TextUtils.isEmpty(content) || content.length() < 5) {
            callback.showToast(App.getInstance().getResources().getString(R.string.comment_count_error));
            return;
        }


        // SparseArray.get returns null for missing args, so their keys are still sent, with null
        // values.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("bookId", args.get(PARAM_KEY_bookId));
        params.put("comment", content);
        params.put("refContent", args.get(PARAM_KEY_REF_CONTENT));
        params.put("chapterIndex", args.get(PARAM_KEY_CHAP_INDEX));
        params.put("commentId", args.get(PARAM_KEY_commentId));
        params.put("type", args.get(PARAM_KEY_type));
        sendComment(params);
    }

    @Override
    public boolean isShowing() {
        return panelShown;
    }

    @Override
    public boolean isEmpty() {
        // Checks the untrimmed text, so spaces alone make the panel non-empty and trigger the
        // host's exit confirmation. It needs a prior show, since inputEditText is set there.
        return TextUtils.isEmpty(inputEditText.getText().toString());
    }

    @Override
    public void cancel() {
        // Stops a pending request so its callbacks no longer reach the host after it goes away.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void hide() {
        // Closes the keyboard through the host, then hides and clears the panel. The shown flag is
        // reset even if the panel was never inflated.
        if (callback != null) {
            callback.closeInput();
        }
        if (keyboardLayout != null) {
            keyboardLayout.setVisibility(View.GONE);
            clearInput();
        }
        panelShown = false;
    }

    @Override
    public void setButtonListener(View.OnClickListener listener) {
        // Requires the panel to have been inflated by show. The same listener serves both the
        // close and clear views, so it must tell them apart by view.
        keyboardLayout.findViewById(R.id.close).setOnClickListener(listener);
        keyboardLayout.findViewById(R.id.clear).setOnClickListener(listener);
    }

    /**
     * Keeps the send button and character counter in step with the edit box.
     */
    class CommentTextWatcher implements TextWatcher {

        private CharSequence lastText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            lastText = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Uses the untrimmed length, so five spaces enable the button, while submitComment,
            // which checks the trimmed text, still rejects them.
            if (s.length() < 5) {
                sendButton.setEnabled(false);
            } else {
                sendButton.setEnabled(true);
            }
            countText.setText(App.getInstance().getResources().getString(R.string.comment_desc_count, String.valueOf(s.length())));
        }

        @Override
        public void afterTextChanged(Editable s) {
            int lastLen = lastText.length();

        }
    }


    /**
     * Shrinks the edit box by the keyboard height whenever the keyboard appears or hides. With
     * panelHeight 1320 and a 700 px keyboard it becomes 620, and a height of 0 restores 1320.
     */
    public void setKeyboardListener() {
        keyboardLayout.setKeyboardListener(new KeyboardLayout.KeyboardListener() {
            @Override
            public void onKeyboardStateChanged(boolean isActive, int keyboardHeight) {
                ViewGroup.LayoutParams params = inputEditText.getLayoutParams();
                params.height = panelHeight - keyboardLayout.getKeyboardHeight();
                if (keyboardLayout.getKeyboardHeight() != 0) {
                    shouldMeasureHeight = false;
                }
                inputEditText.setLayoutParams(params);
            }
        });
    }

    /**
     * Empties the edit box, which also fires the text watcher, resetting the counter to 0 and
     * disabling send.
     */
    public void clearInput() {
        EditText text = (EditText) keyboardLayout.findViewById(R.id.edit);
        text.setText("");
    }

    /**
     * Posts the comment, routes the outcome to the callback, and keeps the subscription for
     * cancel.
     */
    public void sendComment(HashMap<String, Object> params) {
        subscription = ApiServiceManager.getInstance()
                .comment(params)
                .subscribe(new ReaderSubscriber<BaseResponse<Object>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(BaseResponse<Object> baseResponse) {
                        // A success reports a null message when the server sent none, and passes
                        // the response data serialized as JSON.
                        String msg = baseResponse.getMessage();

                        callback.postCommentResult(true, mode,
                                TextUtils.isEmpty(msg) ? null : msg,
                                SharedGson.getInstance().getGson().toJson(baseResponse.getData()));
                    }

                    @Override
                    public void onError(RestError error) {
                        // After the base handling, code 224 with a message is reported as success
                        // with an empty result, so the host shows the message but receives no
                        // result data. Any other error reports failure with a null result.
                        super.onError(error);
                        int code = error.getCode();
                        String msg = error.getMsg();
                        if (code == 224 && !TextUtils.isEmpty(msg)) {
                            callback.postCommentResult(true, mode, TextUtils.isEmpty(msg) ? null : msg, "");
                            return;
                        }
                        callback.postCommentResult(false, mode, msg, null);
                    }
                });
    }
}
