/*
 * Shows a dialog-sized activity that lists either feedback or report reasons, lets the user tick
 * one, and hands the choice back to the caller. onCreate reads the isFeedback extra, sizes the
 * window, and calls populateItems, which inflates one row per item from DeviceUtils and records
 * each row in itemViews under its id string. Tapping a row sets selectedId and calls changeNor,
 * which resets every other row, so at most one row looks checked. onSubmitClick checks that a
 * reason was chosen and, for report items whose input box type is 1, that text was typed.
 * returnResult then puts type, isFeedback and inputContent into the result Intent and finishes.
 */
package com.dorrezo.reader.ui.read;

import com.dorrezo.reader.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrezo.reader.api.response.FeedbackAndReportResponse;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ChapterFeedBackActivity extends Activity {
    /**
     * Id string of the checked item, built as "" + getId(); empty means nothing is chosen yet,
     * which blocks submission.
     */
    String selectedId = "";
    private ImageView closeButton;
    LayoutInflater inflater;
    LinearLayout itemContainer;
    boolean isFeedback;
    int inputBoxType;

    /**
     * Maps each item's id string to its inflated row so changeNor and onSubmitClick can reach rows
     * by id; if two items share an id, the later row replaces the earlier one in the map.
     */
    HashMap<String, View> itemViews = new HashMap<>();
    /**
     * Stays empty unless a report item with input box type 1 is submitted with text.
     */
    String inputContent = "";

    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("type", selectedId);
        intent.putExtra("isFeedback", isFeedback);
        intent.putExtra("inputContent", inputContent);
        // -1 is Activity.RESULT_OK, so the caller receives these extras as a successful result.
        setResult(-1, intent);
        finish();
    }
    /**
     * Sizes the window relative to the display and dims what lies behind it; for example, a
     * 1080x1920 display gives a window 864 wide by 1248 high.
     */
    private void adjustWindowSize() {
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.height = (int) (((double) display.getHeight()) * 0.65d);
        attributes.width = (int) (((double) display.getWidth()) * 0.8d);
        attributes.alpha = 1.0f;
        attributes.dimAmount = 0.6f;
        getWindow().setAttributes(attributes);
    }

    private void populateItems() {
        this.itemContainer = (LinearLayout) findViewById(R.id.ll_content);
        this.closeButton = (ImageView) findViewById(R.id.close);
        if (this.isFeedback) {
            List<FeedbackAndReportResponse.FeedBackItemResponse> feedbackItems = DeviceUtils.getFeedbackItems();
            for (FeedbackAndReportResponse.FeedBackItemResponse feedBackItem : feedbackItems) {
                View inflate = this.inflater.inflate(R.layout.item_chapter_feedback, null);
                // The key has the same form as selectedId, so changeNor can tell the checked row
                // from the rest.
                this.itemViews.put("" + feedBackItem.getId(), inflate);
                ((TextView) inflate.findViewById(R.id.tv_text)).setText(feedBackItem.getText());
                ((ImageView) inflate.findViewById(R.id.select_default)).setImageResource(R.mipmap.ic_order_normal);
                // Each row starts unchecked with its editor hidden and empty.
                inflate.findViewById(R.id.et_input).setVisibility(View.GONE);
                ((EditText) inflate.findViewById(R.id.et_input)).setText("");
                // A tap anywhere on the row is forwarded to the check icon, so both run the same
                // click handler.
                inflate.setOnClickListener(v -> inflate.findViewById(R.id.select_default).performClick());
                inflate.findViewById(R.id.select_default).setOnClickListener(view-> onFeedBackItemClicked(feedBackItem,inflate,view));
                this.itemContainer.addView(inflate);
            }
        } else {
            // Report rows are built the same way but route to onReportItemClicked, which may
            // reveal the text box.
            List<FeedbackAndReportResponse.ReprotItemResponse> reportItems = DeviceUtils.getReportItems();
            for (FeedbackAndReportResponse.ReprotItemResponse reportItem : reportItems) {
                View inflate2 = this.inflater.inflate(R.layout.item_chapter_feedback, null);
                this.itemViews.put("" + reportItem.getId(), inflate2);
                ((TextView) inflate2.findViewById(R.id.tv_text)).setText(reportItem.getText());
                ((ImageView) inflate2.findViewById(R.id.select_default)).setImageResource(R.mipmap.ic_order_normal);
                inflate2.findViewById(R.id.et_input).setVisibility(View.GONE);
                ((EditText) inflate2.findViewById(R.id.et_input)).setText("");
                inflate2.setOnClickListener(v -> inflate2.findViewById(R.id.select_default).performClick());
                inflate2.findViewById(R.id.select_default).setOnClickListener(view -> onReportItemClicked(reportItem,inflate2,view));
                this.itemContainer.addView(inflate2);
            }
        }
        findViewById(R.id.commit_feedback).setOnClickListener(view->onSubmitClick(view));
    }

    private void onFeedBackItemClicked(FeedbackAndReportResponse.FeedBackItemResponse feedBackItemResponse,View view,View itemView) {
        // Tapping the row that is already checked does nothing, so its state and any typed text
        // are kept.
        if (Objects.equals(selectedId , "" + feedBackItemResponse.getId())){
            return;
        }

        selectedId = "" + feedBackItemResponse.getId();
        // selectedId must be set before changeNor, because changeNor resets every row whose key
        // differs from it.
        changeNor();
        ((ImageView) view.findViewById(R.id.select_default)).setImageResource(R.mipmap.ic_order_checked);
        ((EditText) view.findViewById(R.id.et_input)).setText("");
    }

    private void onReportItemClicked(FeedbackAndReportResponse.ReprotItemResponse reprotItemResponse, View view, View itemView){
        if (Objects.equals(selectedId , "" + reprotItemResponse.getId())){
            return;
        }
        selectedId = "" + reprotItemResponse.getId();
        // Stored so onSubmitClick knows whether text is required; it is replaced on each new
        // selection.
        inputBoxType = reprotItemResponse.getInputBox();
        changeNor();
        ((ImageView) view.findViewById(R.id.select_default)).setImageResource(R.mipmap.ic_order_checked);
        ((EditText) view.findViewById(R.id.et_input)).setText("");
        // Type 1 shows the editor and hides the divider; changeNor restores both when another row
        // is chosen.
        if (inputBoxType == 1){
            view.findViewById(R.id.et_input).setVisibility(View.VISIBLE);
            view.findViewById(R.id.ll_line).setVisibility(View.GONE);
        }

    }

    private void onSubmitClick(View view){
        // With nothing chosen, which is always the case when the item list is empty, a prompt to
        // pick a type is shown and the activity stays open.
        if (TextUtils.isEmpty(selectedId)){
            ToastUtils.getInstance().showToastText(this.getApplicationContext(),"请勾选反馈类型",Toast.LENGTH_SHORT);
            return;
        }

        // Text is required only for report items with input box type 1; it is trimmed first, so
        // whitespace alone counts as empty and blocks submission.
        if (!isFeedback && inputBoxType == 1){
            inputContent = ((EditText) itemViews.get(selectedId).findViewById(R.id.et_input)).getText().toString().trim();
            if (TextUtils.isEmpty(inputContent)){
                ToastUtils.getInstance().showToastText(this.getApplicationContext(),"请输入举报内容",Toast.LENGTH_SHORT);
                return;
            }
        }
        returnResult();
    }
    private void onCloseClick(View view){
        this.finish();
    }

    private void setListeners() {
        this.closeButton.setOnClickListener(view->onCloseClick(view));
    }

    /**
     * Unchecks every row except the selected one, hiding and clearing its editor and showing its
     * divider again.
     */
    public void changeNor() {
        for (Map.Entry<String, View> next : this.itemViews.entrySet()) {
            if (!next.getKey().equals(this.selectedId)) {
                ((ImageView) next.getValue().findViewById(R.id.select_default)).setImageResource(R.mipmap.ic_order_normal);
                next.getValue().findViewById(R.id.et_input).setVisibility(View.GONE);
                ((EditText) next.getValue().findViewById(R.id.et_input)).setText("");
                next.getValue().findViewById(R.id.ll_line).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.inflater = LayoutInflater.from(this);
        this.isFeedback = getIntent().getBooleanExtra("isFeedback", false);
        // Must come before setContentView, because window features can only be requested before
        // content is set; 1 is Window.FEATURE_NO_TITLE.
        requestWindowFeature(1);
        setContentView(R.layout.activity_chapter_feedback);
        if (this.isFeedback) {
            ((TextView) findViewById(R.id.tv_title)).setText("反馈");
        } else {
            ((TextView) findViewById(R.id.tv_title)).setText("举报");

        }
        // populateItems must run after setContentView because it looks up ll_content. setListeners
        // must run after populateItems because closeButton is assigned there.
        adjustWindowSize();
        populateItems();
        setListeners();
    }
}
