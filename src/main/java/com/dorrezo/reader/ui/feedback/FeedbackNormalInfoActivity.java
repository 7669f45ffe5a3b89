/*
 * Detail screen for one common question. It reads the position passed as the "index" extra and
 * shows the matching entries of the FAQ title and content arrays as a question bubble and an
 * answer bubble. The user's avatar is loaded when logged in; otherwise the default drawable is
 * used.
 */
package com.dorrezo.reader.ui.feedback;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorrezo.m.thirdloginshare.R;
import com.dorrezo.reader.ui.common.BaseActivity;
import com.dorrezo.reader.utils.GlideImageUtils;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.widget.ZLTopBar;

/**
 * 常见问题详情界面
 */

public class FeedbackNormalInfoActivity extends BaseActivity {

    String[] questionTitles;
    String[] questionAnswers;
    private ImageView userAvatarView;
    private ImageView serviceAvatarView;
    private TextView questionView;
    private TextView answerView;

    @BindView(R.id.zl_topbar)
    ZLTopBar zlTopBar;

    private int index;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.include_question_answer_simple);
        // Binding must come before initViews, which sets the title and the back handler on
        // zlTopBar.
        ButterKnife.bind(this);
        // Defaults to 0, the first question, when the extra is missing. bindData indexes both
        // arrays with this value, so an index past the end of either array throws.
        index = getIntent().getIntExtra("index", 0);
        initViews();
        bindData();

    }

    private void bindData() {
        questionTitles = getResources().getStringArray(R.array.faq_list_info);
        questionAnswers = getResources().getStringArray(R.array.faq_list_content);

        if (UserSessionUtils.isLoggedIn(context)) {
            GlideImageUtils.loadImageWithPlaceholderAndError(this,UserSessionUtils.getCurrentUser().getAvatarUrl(),userAvatarView,R.drawable.ic_umeng_def,R.drawable.ic_umeng_def);
        } else {
           GlideImageUtils.loadResourceImage(this,R.drawable.ic_umeng_def,userAvatarView);
        }
        GlideImageUtils.loadResourceImage(this,R.drawable.ic_umeng_def,serviceAvatarView);
        questionView.setText(questionTitles[index]);
        // The content string goes through String.format with no arguments, so any format
        // specifiers in it are interpreted; a literal percent sign has to be written as %%.
        answerView.setText(String.format(questionAnswers[index]));
    }

    private void initViews() {
        userAvatarView = (ImageView) findViewById(R.id.user_avatar);
        serviceAvatarView = (ImageView) findViewById(R.id.iv_sprite_avatar);
        questionView = (TextView) findViewById(R.id.tv_question);
        answerView = (TextView) findViewById(R.id.tv_sprite_answer);

        zlTopBar.setCenterTitle("常见问题");
        zlTopBar.backButton.setOnClickListener((v) -> onBackClicked(v));
    }


    private void onBackClicked(View v) {
        scrollToFinishActivity();
    }

    @Override
    public void onBackPressed() {
        scrollToFinishActivity();
    }


    @Override
    public String getPageName() {
        return "常见问题";
    }

    @Override
    public String getWkAnswerPageCode() {
        return "zlr12";
    }
}
