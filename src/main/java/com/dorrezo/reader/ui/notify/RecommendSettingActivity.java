/*
 * Settings screen with two switches, one for recommendations and one for recommendation ads.
 * onCreate reads both flags from preferences, defaulting to true, and sets the icons. Each tap in
 * onClick flips one flag, stores it and redraws its icon. It then shows a toast saying the change
 * applies after the app restarts, and reports the new state to the server through a lazily created
 * RecommendSettingApi.
 */
package com.dorrezo.reader.ui.notify;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrezo.m.thirdloginshare.R;
import com.dorrezo.reader.ui.common.BaseActivity;
import com.dorrezo.reader.utils.ClickThrottle;
import com.dorrezo.reader.utils.PrefsUtils;
import com.dorrezo.reader.utils.ToastUtils;
import com.dorrezo.reader.widget.ZLTopBar;

public class RecommendSettingActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.zl_top_bar)
    ZLTopBar zlTopBar;
    @BindView(R.id.iv_recommend_flag)
    ImageView ivRecommendFlag;
    @BindView(R.id.iv_recommend_ad_flag)
    ImageView ivRecommendAdFlag;
    /**
     * Created on first use by getRecommendApi and reused for later toggles.
     */
    private RecommendSettingApi recommendApi;
    boolean recommendEnabled;
    boolean recommendAdEnabled;

    private RecommendSettingApi getRecommendApi() {
        if (recommendApi == null) {
            recommendApi = new RecommendSettingApi();
        }
        return recommendApi;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_recommend_setting);

        ButterKnife.bind(this);
        // As in ManageNotifyActivity, the bar's own id matches no case in onClick.
        zlTopBar.setOnClickListener(this);
        recommendEnabled = PrefsUtils.getBoolean2(this, "recommendFlag", true);
        recommendAdEnabled = PrefsUtils.getBoolean2(this, "recommendAdFlag", true);

        ivRecommendFlag.setImageResource(recommendEnabled ? R.mipmap.btn_on : R.mipmap.btn_off);
        ivRecommendAdFlag.setImageResource(recommendAdEnabled ? R.mipmap.btn_on : R.mipmap.btn_off);
    }

    @Override
    public void onBackPressed() {
        // Back finishes through scrollToFinishActivity, like the top bar's back button.
        scrollToFinishActivity();
    }

    @Override
    @OnClick({R.id.btn_top_bar_back, R.id.iv_recommend_flag, R.id.iv_recommend_ad_flag})
    public void onClick(View v) {
        // Taps that ClickThrottle judges too fast are ignored, so a flag cannot flip twice in one
        // burst.
        if (ClickThrottle.isFastClick()) return;

        int id = v.getId();
        switch (id) {
            case R.id.btn_top_bar_back:
                scrollToFinishActivity();
                break;
            case R.id.iv_recommend_flag:
                recommendEnabled = !recommendEnabled;
                // The preference and icon change before the request, and nothing in this class
                // reacts to the request's result.
                PrefsUtils.putBoolean2(this, "recommendFlag", recommendEnabled);
                ivRecommendFlag.setImageResource(recommendEnabled ? R.mipmap.btn_on : R.mipmap.btn_off);
                ToastUtils.getInstance().showShortToast("重启APP后生效");
                getRecommendApi().setRecommendEnabled(recommendEnabled);
                break;
            case R.id.iv_recommend_ad_flag:
                recommendAdEnabled = !recommendAdEnabled;
                PrefsUtils.putBoolean2(this, "recommendAdFlag", recommendAdEnabled);
                ivRecommendAdFlag.setImageResource(recommendAdEnabled ? R.mipmap.btn_on : R.mipmap.btn_off);
                ToastUtils.getInstance().showShortToast("重启APP后生效");
                getRecommendApi().setRecommendAdEnabled(recommendAdEnabled);
                break;
        }

    }

    @Override
    public String getPageName() {
        return "";
    }

    @Override
    public String getWkAnswerPageCode() {
        return "";
    }
}
