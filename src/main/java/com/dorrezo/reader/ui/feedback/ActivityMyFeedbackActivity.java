/*
 * Feedback screen with two tabs. The first lists common questions from a string array and opens
 * FeedbackNormalInfoActivity with the tapped position. The second shows a chat-style history of
 * the user's feedback and replies. On creation the history is drawn first from a per-user JSON
 * cache file; FeedbackPresenter then requests the server list, and feedbackListSuccess redraws the
 * history and rewrites the cache. Submitting adds the user's text and an automatic reply that
 * depends on the time of day straight away, then sends the text through the presenter, whose
 * success callback starts the log upload service.
 */
package com.dorrezo.reader.ui.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorrezo.m.thirdloginshare.R;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.response.FeedBackResponse;
import com.dorrezo.reader.service.UploadRunTimeLogFileService;
import com.dorrezo.reader.ui.common.BaseActivity;
import com.dorrezo.reader.ui.readV2.settings.ReadSettings;
import com.dorrezo.reader.utils.StoragePaths;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.GlideImageUtils;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.StatusBarUtils;
import com.dorrezo.reader.utils.StatusBarUtils;
import com.dorrezo.reader.utils.ToastUtils;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.widget.ZLTopBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 我的反馈
 */
public class ActivityMyFeedbackActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Intent extra key. A true boolean under this key opens the screen on the submit tab.
     */
    public final String MY_FEEDBACK = "myFeedback";
    private LinearLayout questionPanel;
    private LinearLayout submitPanel;
    private LinearLayout replyContainer;
    private LinearLayout emptyHint;
    private TextView questionTab;
    private TextView submitTab;
    private TextView welcomeText;
    private TextView questionHeader;
    private EditText inputEdit;
    private Button submitButton;
    private RelativeLayout submitContainer;
    private ScrollView scrollView;
    /**
     * Set from the intent in onCreate and acted on at the end of initData, which then clicks the
     * submit tab.
     */
    public boolean navigationMyFeedback = false;

    ImageView welcomeAvatar;
    FeedbackPresenter presenter;
    Gson gson;
    ListView questionList;
    String[] questionTitles;
    FeedbackAdapter adapter;
    @BindView(R.id.zl_topbar)
    ZLTopBar zlTopBar;

    /**
     * Id of the last item in feedbackList, as a string. It stays "0" until a non-empty history is
     * loaded from the cache or the server, and it is passed to the presenter's list request.
     */
    String lastFeedbackId = "0";

    /**
     * Holds the history currently drawn in replyContainer. feedbackListSuccess replaces its
     * contents and serializes it to the cache file.
     */
    List<FeedBackResponse> feedbackList = new ArrayList<>();
    //上班8:00
    static int workStartMinute = 8 * 60 + 0;
    //下班17:30
    static int workEndMinute = 17 * 60 + 30;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        isFeedbackPage = true;
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_feedback);
        changeNightMode(ReadSettings.getInstance().isNightMode(), false);
        Intent intent = getIntent();
        // The extra is read only when present; otherwise navigationMyFeedback keeps its false
        // default.
        if (intent != null && intent.hasExtra(MY_FEEDBACK)) {
            this.navigationMyFeedback = intent.getBooleanExtra(MY_FEEDBACK, false);
        }
        View v_statusBar = findViewById(R.id.v_statusBar);
        // From Android M the status bar takes the night or day reading background colour with
        // alpha argument 0 plus dark-mode styling. From Lollipop up to M it takes the day colour
        // with alpha argument 64. Older versions are left untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ReadSettings.getInstance().isNightMode()) {
                StatusBarUtils.setStatusBarColorWithAlpha(this, getResources().getColor(R.color.read_bgcolor_night), 0);
            } else {
                StatusBarUtils.setStatusBarColorWithAlpha(this, getResources().getColor(R.color.read_bgcolor_white1), 0);
            }
            StatusBarUtils.setStatusBarDarkMode(this);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtils.setStatusBarColorWithAlpha(this, getResources().getColor(R.color.read_bgcolor_white1), 64);
        }

        /**
         * 设置statusBar高度为0
         */
        if (v_statusBar != null) {
            // The status bar placeholder view is collapsed to zero height, but only when the
            // layout contains it.
            ViewGroup.LayoutParams layoutParams = v_statusBar.getLayoutParams();
            layoutParams.height = 0;
            v_statusBar.setLayoutParams(layoutParams);
        }

        // Binding must come before the next two lines, which use zlTopBar.
        ButterKnife.bind(this);
        zlTopBar.setCenterTitle("意见反馈");
        zlTopBar.backButton.setOnClickListener((v) -> onBackClicked(v));

        gson = new Gson();

        presenter = new FeedbackPresenter(this);
        // initViews must run before initData, because initData toggles emptyHint, fills
        // replyContainer and may click submitTab, and all of these are views found by initViews.
        initViews();
        initData();

    }

    private void scrollToBottomAfterSubmit() {
        // Runs from a post after a submit, so the newly added bubbles are part of the layout
        // before fullScroll moves to the bottom.
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }

    private void onBackClicked(View v) {
        scrollToFinishActivity();
    }


    private void showWelcomeText() {
        // Fills the welcome bubble views found in initViews; it is called only when there is no
        // cached history.
        GlideImageUtils.loadResourceImage(this, R.drawable.ic_umeng_def, welcomeAvatar);
        welcomeText.setText("您好，云读客服正在为您服务，请问遇到什么问题？");
    }

    //增加一条反馈记录
    private void appendFeedbackItem(FeedBackResponse itemBean) {
        // Each record adds two rows to replyContainer: the user's question first, then the reply
        // bubble.
        emptyHint.setVisibility(View.GONE);
        View v_question = LayoutInflater.from(context).inflate(R.layout.item_question, null);
        EditText question = (EditText) v_question.findViewById(R.id.tv_question);

        ImageView userAvatarView = (ImageView) v_question.findViewById(R.id.user_avatar);
        // The current user's avatar is read here without the login check that addFeedBackSuccess
        // makes.
        String avatarUrl = UserSessionUtils.getCurrentUser().getAvatarUrl();
        GlideImageUtils.loadImageWithPlaceholderAndError(this, avatarUrl, userAvatarView, R.drawable.ic_umeng_def, R.drawable.ic_umeng_def);

        question.setText(itemBean.getContent());
        replyContainer.addView(v_question);


        View v_answer = LayoutInflater.from(context).inflate(R.layout.item_answer, null);
        TextView answer = (TextView) v_answer.findViewById(R.id.tv_sprite_answer);


        ImageView spriteAvatarView = (ImageView) v_answer.findViewById(R.id.iv_sprite_avatar);
        GlideImageUtils.loadResourceImage(this, R.drawable.ic_umeng_def, spriteAvatarView);
        // A record whose reply is empty or null shows a fixed "still being processed" placeholder
        // instead.
        if (TextUtils.isEmpty(itemBean.getReply())) {
            answer.setText("您好，该问题正在处理中，请耐心等待回复。");
        } else {
            answer.setText(itemBean.getReply());
        }
        replyContainer.addView(v_answer);
    }


    /**
     * 返回当前时间，以分钟为单位
     */
    private int currentMinuteOfDay() {
        // Formats the current device time as HH:mm in the default time zone and converts it to
        // minutes since midnight. For example, 09:05 gives 9*60+5 = 545, and 17:30 gives 1050.
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String time = sdf.format(date);
        String[] strings = time.split(":");
        int hour = Integer.parseInt(strings[0]);
        int minute = Integer.parseInt(strings[1]);

        int hm = hour * 60 + minute;
        return hm;
    }

    //加载本地反馈记录
    private List<FeedBackResponse> loadLocalFeedbacks() {
        // Uses the same per-user path that feedbackListSuccess writes. Returns null when the file
        // does not exist; otherwise returns whatever Gson parses from its contents.
        File file = new File(StoragePaths.baseDir + UserSessionUtils.getUserId() + "myAnswer.json");
        List<FeedBackResponse> result=null;
        if (file.exists()) {
            String content = FileUtils.readFileToString(file);
            result = gson.fromJson(content, new TypeToken<List<FeedBackResponse>>() {
            }.getType());
        }
        return result;
    }

    private void initData() {
        List<FeedBackResponse> feedbacks = loadLocalFeedbacks();
        // Cached history is drawn at once, so the screen has content while the network request
        // runs. lastFeedbackId is taken from the last cached item.
        if (feedbacks != null && !feedbacks.isEmpty()) {
            //显示所有反馈记录
            this.feedbackList.addAll(feedbacks);
            this.lastFeedbackId = feedbacks.get(feedbacks.size() - 1).getId() + "";

            for (FeedBackResponse feedback : feedbacks) {
                appendFeedbackItem(feedback);
            }
        } else {
            //显示欢迎提问
            emptyHint.setVisibility(View.VISIBLE);
            showWelcomeText();
        }
        questionTitles = getResources().getStringArray(R.array.faq_list_info);
        // If the FAQ array is empty, the method returns here, which skips the adapter, the server
        // list request and the submit-tab navigation.
        if (questionTitles.length == 0) {
            return;
        }

        adapter = new FeedbackAdapter(this);
        questionList = (ListView) findViewById(R.id.lv_question);
        questionList.setAdapter(adapter);

        questionList.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> onQuestionItemClicked(parent, view, position, id));

        // The server response later replaces the cached rows through feedbackListSuccess.
        presenter.loadFeedbackList(this.lastFeedbackId);

        if (navigationMyFeedback) {
            // performClick runs the submit-tab branch of onClick, just as a user tap would.
            submitTab.performClick();
        }
    }

    private void initViews() {
        questionPanel = (LinearLayout) findViewById(R.id.ll_question_panel);
        submitPanel = (LinearLayout) findViewById(R.id.ll_submit_panel);
        replyContainer = (LinearLayout) findViewById(R.id.ll_reply_container);
        questionHeader = (TextView) findViewById(R.id.tv_question_header);
        submitContainer = (RelativeLayout) findViewById(R.id.rl_submit_container);
        questionTab = (TextView) findViewById(R.id.tv_question_tab);
        submitTab = (TextView) findViewById(R.id.tv_submit_tab);
        inputEdit = (EditText) findViewById(R.id.et_input_question);
        submitButton = (Button) findViewById(R.id.btn_submit_question);
        scrollView = (ScrollView) findViewById(R.id.sv_container);
        emptyHint = (LinearLayout) findViewById(R.id.ll_empty_warning);
        welcomeText = (TextView) findViewById(R.id.tv_sprite_answer);
        welcomeAvatar = (ImageView) findViewById(R.id.iv_sprite_avatar);

        questionTab.setOnClickListener(this);
        submitTab.setOnClickListener(this);
        submitButton.setOnClickListener(this);


        // The screen starts with the question tab selected: its panel and header are shown and the
        // submit panel and input container are hidden, the same state as the question-tab branch
        // of onClick.
        questionTab.setBackgroundResource(R.drawable.bg_question_selected_shape);
        submitTab.setBackgroundResource(R.drawable.bg_submit_unselected_shape);
        questionPanel.setVisibility(View.VISIBLE);
        questionHeader.setVisibility(View.VISIBLE);
        submitPanel.setVisibility(View.GONE);
        submitContainer.setVisibility(View.GONE);
        questionTab.setTextColor(getResources().getColor(android.R.color.white));
        submitTab.setTextColor(getResources().getColor(R.color.feedback_tab_text_normal));
    }

    private void onQuestionItemClicked(AdapterView<?> parent, View view, int position, long id) {
        // The list position is passed as "index". FeedbackNormalInfoActivity uses that index to
        // read both FAQ arrays, so their entries must stay aligned.
        Intent intent = new Intent(context, FeedbackNormalInfoActivity.class);
        intent.putExtra("index", position);
        startActivity(intent);
    }


    /**
     * Stored in each row's tag, so recycled rows skip findViewById.
     */
    private static class ItemViewHolder {
        private TextView titleView;
    }

    private class FeedbackAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public FeedbackAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return questionTitles.length;
        }

        @Override
        public Object getItem(int position) {
            return questionTitles[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getCount() == 0) {
                return null;
            }
            ItemViewHolder itemViewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.image_text_tab_view_item, null);
                itemViewHolder = new ItemViewHolder();
                itemViewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_tab_title);
                convertView.setTag(itemViewHolder);
            } else {
                itemViewHolder = (ItemViewHolder) convertView.getTag();
            }
            // Only the first title is used as a format string and receives app_name; a %s in it
            // would be replaced by the app's name. All other entries are shown as they are.
            if (TextUtils.isEmpty(questionTitles[position]) == false && position == 0) {
                itemViewHolder.titleView.setText(String.format(questionTitles[0], getResources().getString(R.string.app_name)));
            } else {
                itemViewHolder.titleView.setText(questionTitles[position]);
            }
            return convertView;
        }
    }

    private void scrollToBottomAfterTabSwitch() {
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }

     /*-----------------------------------获取接口数据---------------------------------------*/

    /**
     * 显示提交的反馈内容及自动回复
     */
    public void addFeedBackSuccess(String content) {
        // Called from onClick before the request is sent, so the bubble and automatic reply appear
        // even if the submission later fails; a failure only triggers the toast in feedbackError.
        emptyHint.setVisibility(View.GONE);
        View v_question = LayoutInflater.from(context).inflate(R.layout.item_question, null);
        EditText question = (EditText) v_question.findViewById(R.id.tv_question);

        ImageView userAvatarView = (ImageView) v_question.findViewById(R.id.user_avatar);

        String userAvatarUrl = "";
        // When nobody is logged in, the avatar is loaded from an empty URL, with the default
        // drawable as both placeholder and error image.
        if (UserSessionUtils.isLoggedIn(this)) {
            userAvatarUrl = UserSessionUtils.getCurrentUser().getAvatarUrl();
        }
        GlideImageUtils.loadImageWithPlaceholderAndError(this, userAvatarUrl, userAvatarView, R.drawable.ic_umeng_def, R.drawable.ic_umeng_def);

        question.setText(content);
        replyContainer.addView(v_question);


        View v_answer = LayoutInflater.from(context).inflate(R.layout.item_answer, null);
        TextView answer = (TextView) v_answer.findViewById(R.id.tv_sprite_answer);


        ImageView spriteAvatarView = (ImageView) v_answer.findViewById(R.id.iv_sprite_avatar);
        GlideImageUtils.loadResourceImage(this, R.drawable.ic_umeng_def, spriteAvatarView);

        //上班时间8:00-17:30
        int hm = currentMinuteOfDay();

        String answerStr = "";
        // The work-hours window includes both ends: 480 (08:00) to 1050 (17:30). At 17:30 hm is
        // 1050 and the in-hours reply is chosen; at 17:31 hm is 1051 and the off-hours reply is
        // used.
        if (hm >= workStartMinute && hm <= workEndMinute) {
            answerStr = "感谢您的建议，客服已收到您的反馈，请您不要着急，稍后回复您。";
        } else {
            answerStr = "您好，目前是非工作时间，您的反馈我们已经记录在案。客服上班后会第一时间回复您";
        }
        answer.setText(answerStr);
        replyContainer.addView(v_answer);
    }


    public void feedbackError() {
        ToastUtils.getInstance().showShortToast("反馈失败");
    }

    /**
     * 获取反馈列表失败
     */
    public void feedbackListError(RestError e) {
        // A message is shown only for errors that DeviceUtils.isValidRestError accepts; other
        // errors show nothing.
        if (DeviceUtils.isValidRestError(e)) {
            ToastUtils.getInstance().showShortToast(e.getMsg());
        }
    }

    /**
     * 处理反馈列表，写入本地数据
     */
    public void feedbackListSuccess(List<FeedBackResponse> feedbackBeanList) {
        // A null or empty server list returns early, so any rows already drawn stay on screen and
        // the cache file is left as it is.
        if (feedbackBeanList == null || feedbackBeanList.isEmpty()) {
            return;
        }
        // Removing all rows discards both the cached history and any bubbles added by submissions
        // in this session before the server list is redrawn.
        replyContainer.removeAllViews();
        //下载的数据赋值到列表
        this.feedbackList.clear();
        this.feedbackList.addAll(feedbackBeanList);

        if (this.feedbackList == null || this.feedbackList.isEmpty()) {
            return;
        }
        // The presenter reverses the server order, so the last element here is the item the server
        // returned first.
        this.lastFeedbackId = this.feedbackList.get(this.feedbackList.size() - 1).getId() + "";
        //更新前端UI
        for (FeedBackResponse itemBean : feedbackBeanList) {
            appendFeedbackItem(itemBean);
        }
        //写入本地文件
        String feedBackContent = gson.toJson(this.feedbackList);
        //获取文件
        File file = new File(StoragePaths.baseDir + UserSessionUtils.getUserId() + "myAnswer.json");
        //判断文件是否存在
        if (file.exists()) {
            //存在则删除
            file.delete();
        }
        //将反馈信息保存到本地缓存文件中
        FileUtils.writeStringToFile(file, feedBackContent);
    }

    public void feedbackSuccess(String content) {
        // After a successful submit, UploadRunTimeLogFileService is started through DeviceUtils.
        Intent intent = new Intent(context, UploadRunTimeLogFileService.class);
        DeviceUtils.startServiceSafely(context, intent);
    }
    /*-----------------------------------End---------------------------------------*/


    @Override
    public void onBackPressed() {
        // The system back button behaves the same as the top bar's back button.
        scrollToFinishActivity();
    }

    @Override
    public String getPageName() {
        return "我的反馈";
    }

    @Override
    public String getWkAnswerPageCode() {
        return "zlr11";
    }

    @Override
    public void onClick(View v) {
        // The two tab branches mirror each other, swapping backgrounds, text colours and panel
        // visibility.
        switch (v.getId()) {
            case R.id.tv_question_tab:
                //显示问题列表
                questionTab.setBackgroundResource(R.drawable.bg_question_selected_shape);
                submitTab.setBackgroundResource(R.drawable.bg_submit_unselected_shape);
                questionPanel.setVisibility(View.VISIBLE);
                questionHeader.setVisibility(View.VISIBLE);
                submitPanel.setVisibility(View.GONE);
                submitContainer.setVisibility(View.GONE);
                questionTab.setTextColor(getResources().getColor(android.R.color.white));
                submitTab.setTextColor(getResources().getColor(R.color.feedback_tab_text_normal));

                break;
            case R.id.tv_submit_tab:
                //显示提交问题列表
                questionTab.setBackgroundResource(R.drawable.bg_question_unselected_shape);
                submitTab.setBackgroundResource(R.drawable.bg_submit_selected_shape);
                questionPanel.setVisibility(View.GONE);
                questionHeader.setVisibility(View.GONE);
                submitPanel.setVisibility(View.VISIBLE);
                submitContainer.setVisibility(View.VISIBLE);
                submitTab.setTextColor(getResources().getColor(android.R.color.white));
                questionTab.setTextColor(getResources().getColor(R.color.feedback_tab_text_normal));
                // Posted so the scroll runs after the newly visible submit panel has been laid
                // out.
                scrollView.post(() -> scrollToBottomAfterTabSwitch());
                break;
            case R.id.btn_submit_question:
                //提交留言
                String input = inputEdit.getText().toString().trim();
                if (TextUtils.isEmpty(input)) {
                    ToastUtils.getInstance().showToastText(context, "请输入要反馈的内容", Toast.LENGTH_SHORT);
                    return;
                }

                addFeedBackSuccess(inputEdit.getText().toString());

                presenter.submitFeedback(inputEdit.getText().toString(), DeviceUtils.getOsVersion());
                // The field is cleared only after its text has been read for both the bubble and
                // the request.
                inputEdit.setText("");
                inputEdit.setFocusable(true);

                scrollView.post(() -> scrollToBottomAfterSubmit());
                break;
        }
    }

}
