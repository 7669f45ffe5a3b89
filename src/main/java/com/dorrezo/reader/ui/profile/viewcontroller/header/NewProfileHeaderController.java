/*
 * Renders the profile page header from a UserInfoHolder. onInitView binds the layout's views into
 * the annotated fields, then onBindData fills them from the holder's UserInfoResponse. The avatar
 * URL is loaded twice: once into the avatar view with a default placeholder, and once blurred as
 * the header background. Each of the four statistic cells gets a label and a number whose digits
 * are bold and whose unit suffix is drawn at 12dp, built by setStyledText or, for reading time, by
 * formatReadTime. onBindData relies on the fields having been bound first.
 */
package com.dorrezo.reader.ui.profile.viewcontroller.header;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.dorrezo.reader.R;
import com.dorrezo.reader.ui.common.BaseItemView;
import com.dorrezo.reader.utils.BlurTransformation;
import com.dorrezo.reader.utils.GlideImageUtils;
import com.dorrezo.reader.utils.StatusBarUtils;

public class NewProfileHeaderController extends BaseItemView<UserInfoHolder> {

    @BindView(R.id.ll_header)
    LinearLayout llHeader;
    @BindView(R.id.status_bar_temp)
    View statusBarTemp;
    @BindView(R.id.ll_head_top)
    LinearLayout llHeadTop;
    @BindView(R.id.iv_header_bg)
    ImageView iv_header_bg;
    @BindView(R.id.iv_avatar)
    ImageView iv_avatar;
    @BindView(R.id.tv_level)
    TextView tv_level;
    @BindView(R.id.tv_profile_des)
    TextView tv_profile_des;
    @BindView(R.id.ll1)
    LinearLayout ll1;
    @BindView(R.id.tv1_num)
    TextView tv1_num;
    @BindView(R.id.tv1_text)
    TextView tv1_text;
    @BindView(R.id.ll2)
    LinearLayout ll2;
    @BindView(R.id.tv2_num)
    TextView tv2_num;
    @BindView(R.id.tv2_text)
    TextView tv2_text;
    @BindView(R.id.ll3)
    LinearLayout ll3;
    @BindView(R.id.tv3_num)
    TextView tv3_num;
    @BindView(R.id.tv3_text)
    TextView tv3_text;
    @BindView(R.id.ll4)
    LinearLayout ll4;
    @BindView(R.id.tv4_num)
    TextView tv4_num;
    @BindView(R.id.tv4_text)
    TextView tv4_text;

    /**
     * Kept from the constructor for the Glide loads and the status bar height lookup in
     * onBindData.
     */
    Context context2;

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_new_profile_header;
    }

    @Override
    protected void onInitView(View rootView) {
        // Fills the @BindView fields from rootView; until this runs they are null and onBindData
        // would fail.
        ButterKnife.bind(this, rootView);
    }

    public NewProfileHeaderController(Context context) {
        super(context);
        context2 = context;
    }

    // Bold up to pos, small text for the unit suffix after it
    private void setStyledText(TextView textView, String text, int pos) {
        // Example: "15天" with pos 2 makes "15" bold and "天" 12dp; callers pass length - 1 so only
        // the last character is treated as the suffix.
        SpannableString ss = new SpannableString(text);
        ss.setSpan(new StyleSpan(Typeface.BOLD), 0, pos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(12, true), pos, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(ss);
    }

    @Override
    protected void onBindData(UserInfoHolder dataHolder) {
        llHeader.setBackgroundResource(android.R.color.white);
        llHeadTop.setVisibility(View.VISIBLE);
        int statusBarHeight;
        // On API levels above 19 the spacer view is sized to the status bar height so the header
        // content sits below the status bar; otherwise the spacer collapses to zero height.
        if (Build.VERSION.SDK_INT > 19) {
            statusBarHeight = StatusBarUtils.getStatusBarHeight(context2);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            statusBarTemp.setLayoutParams(layoutParams);
        } else {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            statusBarTemp.setLayoutParams(layoutParams);
        }
        GlideImageUtils.loadImageWithTransformPlaceholder(context2, dataHolder.getUserInfo().getAvatarUrl(), iv_avatar, R.mipmap.default_photo, R.mipmap.default_photo);
        // The same avatar URL, blurred, fills the header background behind the avatar.
        Glide.with(context2).load(dataHolder.getUserInfo().getAvatarUrl()).bitmapTransform(new BlurTransformation(context2, 14, 3)).into(iv_header_bg);

        // ll4 is forced visible here, so all four cells show on every bind.
        ll4.setVisibility(View.VISIBLE);
        tv1_text.setText("读书时长");
        tv2_text.setText("累计签到");
        tv3_text.setText("订阅书籍");
        tv4_text.setText("阅读天数");
        tv1_num.setText(formatReadTime(dataHolder.getUserInfo().getTotalReadTime()));
        String s = dataHolder.getUserInfo().getCheckInDays() + "天";
        setStyledText(tv2_num, s, s.length() - 1);
        s = dataHolder.getUserInfo().getSubscribeBooks() + "本";
        setStyledText(tv3_num, s, s.length() - 1);
        // Days since registration, rounded up, with getRegisterTime in the same milliseconds as
        // System.currentTimeMillis. Example: 36 hours (129,600,000 ms) gives 1.5, which becomes
        // "2天", so any part of a day counts as a whole day.
        s = (int) Math.ceil((System.currentTimeMillis() - dataHolder.getUserInfo().getRegisterTime()) / (24.0 * 3600 * 1000)) + "天";
        setStyledText(tv4_num, s, s.length() - 1);
        tv_profile_des.setText(dataHolder.getUserInfo().getPersonalProfile());
        tv_level.setText(dataHolder.getUserInfo().getExpLv());
    }

    /**
     * Turns a reading time in seconds into days plus hours, hours plus minutes, or minutes alone,
     * choosing the form from the size of time. In every form the numbers are bold and the unit
     * text is 12dp, and the smaller unit is rounded up and dropped when it comes to zero.
     */
    public SpannableString formatReadTime(long time) {
        SpannableString spStr;
        if (time >= 24.0 * 3600) {
            String s = (time / (24 * 3600)) + "天";
            // Leftover seconds become hours rounded up: 90,061 s gives 1 day and a remainder of
            // 3,661 s, ceil(1.017) = 2, so the text is "1天2小时".
            long hourFraction = (int) Math.ceil((time % (24 * 3600)) / 3600.0);
            if (hourFraction > 0) {
                // pos marks where the hour digits begin; the one-character day unit sits at pos -
                // 1 and the two-character hour unit fills the last two characters.
                int pos = s.length();
                s = s + hourFraction + "小时";
                spStr = new SpannableString(s);
                spStr.setSpan(new StyleSpan(Typeface.BOLD), 0, pos - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spStr.setSpan(new AbsoluteSizeSpan(12, true), pos - 1, pos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spStr.setSpan(new StyleSpan(Typeface.BOLD), pos, s.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spStr.setSpan(new AbsoluteSizeSpan(12, true), s.length() - 2, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                spStr = new SpannableString(s);
                spStr.setSpan(new StyleSpan(Typeface.BOLD), 0, s.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spStr.setSpan(new AbsoluteSizeSpan(12, true), s.length() - 1, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else if (time >= 3600) {
            long hour = time / 3600;
            // Leftover seconds become minutes rounded up: 3,700 s gives hour 1 and ceil(100 /
            // 60.0) = 2, so the text is "1小时2分钟".
            long min = (int) Math.ceil((time % 3600) / 60.0);
            String s = hour + "小时";
            if (min > 0) {
                // Here pos - 2 to pos spans the two-character hour unit, and the minute unit takes
                // the last two characters.
                int pos = s.length();
                s = s + min + "分钟";
                spStr = new SpannableString(s);
                spStr.setSpan(new StyleSpan(Typeface.BOLD), 0, pos - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spStr.setSpan(new AbsoluteSizeSpan(12, true), pos - 2, pos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spStr.setSpan(new StyleSpan(Typeface.BOLD), pos, s.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spStr.setSpan(new AbsoluteSizeSpan(12, true), s.length() - 2, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                spStr = new SpannableString(s);
                spStr.setSpan(new StyleSpan(Typeface.BOLD), 0, s.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spStr.setSpan(new AbsoluteSizeSpan(12, true), s.length() - 2, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            // Under an hour, minutes are rounded up, so 1 s shows as 1 minute and 0 s shows as 0
            // minutes.
            long minute = (int) Math.ceil(time / 60.0);
            String s = minute + "分钟";
            spStr = new SpannableString(s);
            spStr.setSpan(new StyleSpan(Typeface.BOLD), 0, s.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spStr.setSpan(new AbsoluteSizeSpan(12, true), s.length() - 2, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spStr;
    }
}
