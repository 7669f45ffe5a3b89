/*
 * Full-screen host for the comment panel. It copies Intent extras into the panel's argument slots
 * and shows the panel in mode 1 when there is no comment id, or mode 2 when there is one. It
 * finishes with the server result. Leaving with unsent text first asks for confirmation, and
 * destroying the activity cancels any pending request.
 */
package com.dorrezo.reader.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.dorrezo.reader.R;
import com.dorrezo.reader.ui.common.BaseActivity;
import com.dorrezo.reader.ui.dialogFragment.ConfirmDialogFragment;
import com.dorrezo.reader.utils.DeviceUtils;

public class PostCommentActivity extends BaseActivity implements CommentCallback,
        ConfirmDialogFragment.ConfirmDialogInteractionListener {

    CommentPanel presenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comment);

        // The toolbar back button follows the same confirm-before-exit rule as the system back
        // key, but it leaves through finishWithResult, which also closes the keyboard.
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (shouldConfirmExit()) {
                    return;
                }
                finishWithResult(null);
            }
        });

        Intent intent = getIntent();
        // An empty or missing comment id selects mode 1; otherwise mode 2 is used.
        String commentId = intent.getStringExtra(CommentPanel.POST_MAP_KEY_commentId);

        SparseArray<String> params = new SparseArray<>();
        params.put(CommentPanel.PARAM_KEY_bookId, intent.getStringExtra(CommentPanel.POST_MAP_KEY_bookId));
        params.put(CommentPanel.PARAM_KEY_TITLE, intent.getStringExtra(CommentPanel.POST_MAP_KEY_TITLE));
        params.put(CommentPanel.PARAM_KEY_REF_CONTENT, intent.getStringExtra(CommentPanel.POST_MAP_KEY_refContent));
        params.put(CommentPanel.PARAM_KEY_CHAP_INDEX, intent.getStringExtra(CommentPanel.POST_MAP_KEY_chapIndex));
        params.put(CommentPanel.PARAM_KEY_commentId, commentId);
        params.put(CommentPanel.PARAM_KEY_edithit, intent.getStringExtra(CommentPanel.POST_MAP_KEY_edithit));
        params.put(CommentPanel.PARAM_KEY_type, intent.getStringExtra(CommentPanel.POST_MAP_KEY_type));

        if (presenter == null) {
            presenter = new CommentPanelImpl(this);
        }
        presenter.show(getWindow().getDecorView(),
                TextUtils.isEmpty(commentId) ? 1 : 2,
                params);
    }

    /**
     * Returns true and shows the exit dialog when the panel holds any text, even only spaces.
     * Callers then stay on the screen until the user answers.
     */
    private boolean shouldConfirmExit() {
        if (!presenter.isEmpty()) {
            showConfirmDialog(0,
                    getString(R.string.exit_edit),
                    getString(R.string.exit_edit_notice),
                    getString(R.string.exit),
                    getString(R.string.continue_edit),
                    false, "user_tag_exit_edit");
            return true;
        }
        return false;
    }
    @Override
    public void onBackPressed() {
        if (shouldConfirmExit()) {
            return;
        }
        finish();
    }

    /**
     * Sets RESULT_OK with the result under "info" only for a non-empty result. A success from the
     * code 224 error path passes "", so the result is left unset.
     */
    private void finishWithResult(String result) {
        closeInput();

        if (!TextUtils.isEmpty(result)) {
            Intent data = getIntent();
            data.putExtra("info", result);
            setResult(Activity.RESULT_OK, data);
        }

        scrollToFinishActivity();
    }

    @Override
    public void confirmDialogNegativeEvent(String tag) {
        // The negative choice of the exit dialog closes the keyboard and leaves, dropping the
        // draft.
        if(tag.contains("user_tag_exit_edit")) {
            closeInput();
            scrollToFinishActivity();
        }
    }

    @Override
    public void closeInput() {
        DeviceUtils.hideSoftInput(PostCommentActivity.this);
    }

    @Override
    public void postCommentResult(boolean isSuccess, int mode, String msg, String resInfo) {
        // Toasts the message on every outcome but closes only on success in modes 1 or 2, the only
        // modes this activity uses. On failure the text stays so the user can try again.
        showToast(msg);
        if (isSuccess && (mode == 1 || mode == 2)) {
            finishWithResult(resInfo);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops the pending post from calling back into a finished activity.
        if (presenter != null) {
            presenter.cancel();
            presenter = null;
        }
        super.onDestroy();
    }
}
