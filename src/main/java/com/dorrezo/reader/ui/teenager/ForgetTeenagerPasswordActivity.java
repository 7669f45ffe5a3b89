/*
 * Shows the forgotten teen-mode password screen, whose top bar closes it and whose contact button
 * opens the feedback screen in its own-feedback mode.
 */
package com.dorrezo.reader.ui.teenager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorrezo.reader.R;
import com.dorrezo.reader.ui.common.BaseSwipeBackActivity;
import com.dorrezo.reader.ui.feedback.ActivityMyFeedbackActivity;
import com.dorrezo.reader.utils.ClickThrottle;
import com.dorrezo.reader.widget.ZLTopBar;

public class ForgetTeenagerPasswordActivity extends BaseSwipeBackActivity {

    private void onBackClick(View view) {
        // Rapid repeated taps are ignored, and only a view with the back_img id finishes the
        // screen.
        if (ClickThrottle.isFastClick()) return;

        if (view.getId() == R.id.back_img) {
            finish();
        }
    }

    private void onFeedbackClick(View view) {
        Intent intent = new Intent(context, ActivityMyFeedbackActivity.class);
        // The "myFeedback" extra set to true is what the feedback screen receives to pick its
        // mode.
        intent.putExtra("myFeedback", true);
        startActivity(intent);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ForgetTeenagerPasswordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_teenager_password);
        // Assigned before the listeners can fire, because onFeedbackClick builds its intent from
        // this context.
        context = this;

        // 顶部栏
        ZLTopBar topBar = (ZLTopBar) findViewById(R.id.top_bar);
        topBar.setOnClickListener((view) -> onBackClick(view)); // handle back arrow
        topBar.setCenterTitle("忘记密码");

        // 联系客服
        View contactServiceBtn = findViewById(R.id.contactServiceBtn);
        contactServiceBtn.setOnClickListener((view) -> onFeedbackClick(view));
    }

}
