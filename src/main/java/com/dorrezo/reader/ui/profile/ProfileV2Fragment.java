/*
 * Builds the profile tab of the main screen: it fills the user header, balances, read-time line
 * and membership block from the current session and preferences, and sends taps on its rows to
 * login, store, settings and other screens. Data reaches the views three ways: updateUserViews
 * reads the session directly, ProfileUserController (created in onActivityCreated) loads account
 * and read-time data, and events on the app EventBus reach private handlers through the
 * subscriptions made in rxSubscription. Code that uses profilePresenter needs onActivityCreated to
 * have run, and code that uses bound views needs onCreateView's ButterKnife binding. The
 * unread-message dot shares one per-user preference count with Progress events.
 */
package com.dorrezo.reader.ui.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrezo.reader.R;
import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.event.Enabled;
import com.dorrezo.reader.event.EventBus;
import com.dorrezo.reader.event.MembershipChangedEvent;
import com.dorrezo.reader.event.MembershipSloganEvent;
import com.dorrezo.reader.event.NightModeChangedEvent;
import com.dorrezo.reader.event.Offset;
import com.dorrezo.reader.event.ProfileRefreshEvent;
import com.dorrezo.reader.event.Progress;
import com.dorrezo.reader.event.ReadTimeEvent;
import com.dorrezo.reader.event.UserInfoChangedEvent;
import com.dorrezo.reader.event.Visibility;
import com.dorrezo.reader.event.WriterSloganEvent;
import com.dorrezo.reader.ui.about.AboutActivity;
import com.dorrezo.reader.ui.autobuy.AutoBuyListActivity;
import com.dorrezo.reader.ui.browser.BrowserWebPageActivity;
import com.dorrezo.reader.ui.feedback.ActivityMyFeedbackActivity;
import com.dorrezo.reader.ui.history.HistoryReadActivity;
import com.dorrezo.reader.ui.home.BaseLazyFragment;
import com.dorrezo.reader.ui.home.MainActivity;
import com.dorrezo.reader.ui.login.v2.LoginRouter;
import com.dorrezo.reader.ui.msg.MessageCenterActivity;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.ui.readV2.settings.ReadSettings;
import com.dorrezo.reader.ui.setting.SettingActivity;
import com.dorrezo.reader.ui.webstore.BookStoreActivity;
import com.dorrezo.reader.ui.webstore.WebStoreNavigator;
import com.dorrezo.reader.utils.ClickThrottle;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.GlideImageUtils;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.PrefsUtils;
import com.dorrezo.reader.utils.StatusBarUtils;
import com.dorrezo.reader.utils.ToastUtils;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.widget.ZLTopBar;
import com.dorrezo.reader.widget.scrollview.QMUIObservableScrollView;

import app.analytics.EventLogger;
import app.answer.track.AnswerTracker;

import java.util.HashMap;

import org.json.JSONObject;

import rx.Subscription;

// 个人中心界面
public class ProfileV2Fragment extends BaseLazyFragment implements View.OnClickListener {

    /**
     * Pull-to-refresh container whose listener runs onRefresh; reloadData and stopRefreshing are
     * what turn its spinner off.
     */
    @BindView(R.id.refresh)
    SwipeRefreshLayout refresh;
    @BindView(R.id.llCheckIn)
    LinearLayout llCheckIn;
    @BindView(R.id.tvSubAccountInfo)
    TextView tvSubAccountInfo;
    @BindView(R.id.tvSubAccount)
    TextView tvSubAccount;

    @BindView(R.id.tvFlowerInfo)
    TextView tvFlowerInfo;
    @BindView(R.id.tvFlower)
    TextView tvFlower;
    @BindView(R.id.tvAccountInfo)
    TextView tvAccountInfo;
    @BindView(R.id.tvAccount)
    TextView tvAccount;
    @BindView(R.id.tvMyMembership)
    TextView tvMyMembership;
    @BindView(R.id.tvGoRecharge)
    TextView tvGoRecharge;
    @BindView(R.id.tvRechargeFlag)
    TextView tvRechargeFlag;
    /**
     * Bound to tv_sub_account_info_time, an id that onClick also routes to the bonus page together
     * with the other sub-account views.
     */
    @BindView(R.id.tv_sub_account_info_time)
    TextView tvInfoTime;
    @BindView(R.id.scrollView)
    QMUIObservableScrollView scrollView;
    @BindView(R.id.llInvite)
    LinearLayout llInvite;
    /**
     * onCreateView sizes this view to the system status bar and gives it a solid background;
     * updateTopBarAlpha then changes that background's alpha as the page scrolls.
     */
    @BindView(R.id.fake_status_bar)
    TextView fakeStatusBar;

    @BindView(R.id.ibOpenMembership)
    ImageButton ibOpenMembership;
    @BindView(R.id.tvMembershipInfo)
    TextView tvMembershipInfo;
    @BindView(R.id.tv_entrance_slogan)
    TextView tvEntranceSlogan;
    @BindView(R.id.ivHeadBg)
    ImageView ivHeadBg;
    @BindView(R.id.ivPhoto)
    ImageView ivPhoto;
    /**
     * Unread-message dot, shown when the per-user msgAlertCount preference or a Progress event is
     * non-zero and hidden when it is zero.
     */
    @BindView(R.id.ivMSGAlert)
    ImageView ivMSGAlert;
    /**
     * Shows the sun image while night mode is on and the moon image while it is off; onCreateView,
     * updateNightMode and the night-mode click all keep to this rule.
     */
    @BindView(R.id.ivNightFlag)
    ImageView ivNightFlag;
    @BindView(R.id.ll_hu_miao)
    LinearLayout llHuMiao;
    @BindView(R.id.llFeedback)
    LinearLayout llFeedback;
    @BindView(R.id.llLastRead)
    LinearLayout llLastRead;
    @BindView(R.id.llMSG)
    LinearLayout llMSG;
    @BindView(R.id.llNightMode)
    LinearLayout llNightMode;
    @BindView(R.id.llRechargeRecord)
    LinearLayout llRechargeRecord;
    @BindView(R.id.zlTopBar)
    ZLTopBar zlTopBar;
    /**
     * Host activity, set in onAttach only when the context is a MainActivity and cleared in
     * onDestroy, so each use checks for null before forwarding a night-mode change.
     */
    MainActivity mainActivity;

    @BindView(R.id.tvWriterSlogan)
    TextView tvWriterSlogan;
    @BindView(R.id.tvLevel)
    TextView tvLevel;
    @BindView(R.id.tvLoginFlag)
    TextView tvLoginFlag;
    @BindView(R.id.tvNickName)
    TextView tvNickName;

    @BindView(R.id.llMembership)
    LinearLayout llMembership;
    @BindView(R.id.tvReadTime)
    TextView tvReadTime; // 累计读时
    @BindView(R.id.tv_user_id)
    TextView tvUserId; // 用户id
    /**
     * Created in onActivityCreated; it loads account and read-time data and starts platform login
     * for this fragment.
     */
    ProfileUserController profilePresenter;

    /**
     * Zeroes the stored count under the key userId + "msgAlertCount" (for example
     * "42msgAlertCount" for user 42) and posts a Progress of 0, which this fragment's own
     * subscription turns into hiding the dot.
     */
    private void clearMsgAlertCount() {
        PrefsUtils.putInt(App.getInstance().getApplicationContext(), UserSessionUtils.getUserId()
                + "msgAlertCount", 0);
        Progress pro = new Progress();
        pro.setProgress(0);
        EventBus.getInstance().postDefault(pro);
    }

    private void resetViews() {
    }

    /**
     * Recreates the per-user directories, redraws all session views, then stops the
     * pull-to-refresh spinner.
     */
    public void reloadData() {
        FileUtils.createUserDirs();
        updateUserViews();
        refresh.setRefreshing(false);
    }

    /**
     * Redraws every session-dependent view in three steps: header and balances for a logged-in or
     * logged-out user, the read-time line, then the membership block. It keeps no state of its own
     * and reads everything at call time, so events, lazy load and logout can call it again at any
     * point.
     */
    @SuppressLint("SetTextI18n")
    public void updateUserViews() {
        if (UserSessionUtils.isLoggedIn(getActivity())) {
            resetViews();
            logUserIds();

            updateMsgAlertFromPrefs();
            loadAvatar();
            tvRechargeFlag.setText(DeviceUtils.getChargeAd());

            User user = UserSessionUtils.getCurrentUser();

            // getDeviceOnly() == 1 marks a device-only account: it shows the login flag, uses the
            // smaller sp_20 and sp_13 sizes, adds a suffix to the nickname and hides the user id.
            // Other accounts get sp_21 and sp_16 and show their numeric id.
            if (user.getDeviceOnly() == 1) {
                tvLoginFlag.setVisibility(View.VISIBLE);
                // getDimension returns pixels already scaled for density and font size, so
                // applying them with COMPLEX_UNIT_PX keeps them from being scaled a second time.
                tvNickName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                        .getDimension(R.dimen.sp_20));
                tvNickName.setText(user.getNickName() + "(游客)");

                tvLevel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                        .getDimension(R.dimen.sp_13));
                tvLevel.setText(user.getLevel());
                tvUserId.setVisibility(View.GONE);
            } else {
                tvLoginFlag.setVisibility(View.GONE);
                tvNickName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                        .getDimension(R.dimen.sp_21));
                tvNickName.setText(user.getNickName());

                tvLevel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                        .getDimension(R.dimen.sp_16));
                tvLevel.setText(user.getLevel());
                tvUserId.setVisibility(View.VISIBLE);
                tvUserId.setText(String.valueOf(user.getUserId()));
            }

            // Level visibility is decided after both branches, so an empty level hides the row for
            // any logged-in account.
            if (!TextUtils.isEmpty(user.getLevel())) {
                tvLevel.setVisibility(View.VISIBLE);
            } else {
                tvLevel.setVisibility(View.GONE);
            }

            // Balances and flower count are shown exactly as the User object returns them, with no
            // formatting here.
            tvAccount.setText(user.getBalance());
            tvSubAccount.setText(user.getSubBalance());
            tvFlower.setText(user.getFlower());

        } else {
            // 未登录界面恢复
            ivPhoto.setImageResource(R.drawable.default_head);
            // Without a login the header falls back to zero balances, the default avatar and a
            // fixed nickname, so nothing from an earlier session stays on screen.
            tvAccount.setText("0");
            tvSubAccount.setText("0");
            tvFlower.setText("0");
            tvLoginFlag.setVisibility(View.VISIBLE);
            tvNickName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                    .getDimension(R.dimen.sp_20));
            tvNickName.setText("小海豚");
            tvUserId.setVisibility(View.GONE);
            tvLevel.setVisibility(View.GONE);
        }

        updateReadTimeText();
        // The listener is set again on every redraw; the new one replaces the old, so the
        // read-time line always opens the read-time store page.
        tvReadTime.setOnClickListener(v -> openBookStore(v));

        // 更新VIP信息
        if (UserSessionUtils.isMembershipEnabled()) {
            llMembership.setVisibility(View.VISIBLE);
            ivHeadBg.setImageResource(R.drawable.img_me_head_bg_0);
            // A membership end time above 0 means the account has membership data. Expired members
            // get the label with an expiry note and keep background 0; active members switch to
            // background 1. An end time of 0 falls through to the open-membership branch.
            if (UserSessionUtils.isLoggedIn() && UserSessionUtils.getCurrentUser().getMembershipEndTime() > 0) {
                ibOpenMembership.setImageResource(R.drawable.img_me_gold_title);
                if (UserSessionUtils.isMembershipExpired()) {
                    tvMembershipInfo.setText("我的会员（已到期）");
                } else {
                    tvMembershipInfo.setText("我的会员");
                    ivHeadBg.setImageResource(R.drawable.img_me_head_bg_1);
                }
            } else {
                // 未有开通信息，显示开通会员
                ibOpenMembership.setImageResource(R.drawable.img_me_open_member);
                // The label uses the membership_slogan preference and falls back to fixed text
                // when it is empty; updateMembershipInfo follows the same rule.
                String slogan = PrefsUtils.getString(App.getInstance(), "membership_slogan");

                if (TextUtils.isEmpty(slogan)) {
                    tvMembershipInfo.setText("开通会员");
                } else {
                    tvMembershipInfo.setText(slogan);
                }
            }
        } else {
            // With membership turned off the block is hidden and background 0 is set back,
            // replacing a background 1 left from an earlier call.
            llMembership.setVisibility(View.GONE);
            ivHeadBg.setImageResource(R.drawable.img_me_head_bg_0);
        }

    }

    /**
     * Subscribes one private handler per event type on the app EventBus, each with the same first
     * argument to observe, and adds every Subscription to the inherited subscriptionList. These
     * handlers are the full list of events this fragment reacts to.
     */
    @Override
    protected void rxSubscription() {
        super.rxSubscription();

        // Progress carries the message count; clearMsgAlertCount posts 0 through this same path.
        Subscription rxSubscription = EventBus.getInstance().observe(1, Progress.class)
                .subscribe(pro -> updateMsgAlert(pro));
        subscriptionList.add(rxSubscription);

        rxSubscription = EventBus.getInstance().observe(1, Offset.class)
                .subscribe(offsetEvent -> updateEntranceSlogan(offsetEvent));
        subscriptionList.add(rxSubscription);

        rxSubscription = EventBus.getInstance().observe(1, ProfileRefreshEvent.class).subscribe
                (event -> onProfileRefresh(event));
        subscriptionList.add(rxSubscription);

        // onClick posts a Visibility event when a logged-out user taps a row that needs an
        // account; the handler logs out and uses the event's visible flag to decide whether to
        // start login again.
        rxSubscription = EventBus.getInstance().observe(1, Visibility.class)
                .subscribe(event -> onLoginStateChanged(event));
        subscriptionList.add(rxSubscription);

        rxSubscription = EventBus.getInstance().observe(1, Enabled.class)
                .subscribe(event -> onLoginRequired(event));
        subscriptionList.add(rxSubscription);

        rxSubscription = EventBus.getInstance().observe(1, MembershipChangedEvent.class)
                .subscribe(info -> onMembershipChanged(info));
        subscriptionList.add(rxSubscription);

        rxSubscription = EventBus.getInstance().observe(1, UserInfoChangedEvent.class)
                .subscribe(user -> onUserChanged(user));
        subscriptionList.add(rxSubscription);

        rxSubscription = EventBus.getInstance().observe(1, NightModeChangedEvent.class)
                .subscribe(event -> updateNightMode(event));
        subscriptionList.add(rxSubscription);

        rxSubscription = EventBus.getInstance().observe(1, WriterSloganEvent.class).subscribe
                (slogan -> updateWriterSlogan(slogan));
        subscriptionList.add(rxSubscription);

        rxSubscription = EventBus.getInstance().observe(1, MembershipSloganEvent.class)
                .subscribe(sloganEvent -> updateMembershipInfo(sloganEvent));
        subscriptionList.add(rxSubscription);

        rxSubscription = EventBus.getInstance().observe(1, ReadTimeEvent.class)
                .subscribe(readTime -> onReadTimeEvent(readTime));
        subscriptionList.add(rxSubscription);
    }

    /**
     * Ignores the event's contents and reads writer_slogan from preferences again, falling back to
     * fixed text when it is empty; the null check skips the update while no view is bound.
     */
    private void updateWriterSlogan(WriterSloganEvent slogan) {
        if (tvWriterSlogan != null) {
            String str = PrefsUtils.getString(App.getInstance(), "writer_slogan");
            if (TextUtils.isEmpty(str)) {
                tvWriterSlogan.setText("作者专区");
            } else {
                tvWriterSlogan.setText(str);
            }
        }
    }

    /**
     * Clears the label first and fills it again only for a user whose membership end time is
     * exactly 0, using the stored slogan or the fixed default. With no bound view or no current
     * user it returns early.
     */
    private void updateMembershipInfo(MembershipSloganEvent slogan) {
        if (tvMembershipInfo == null) {
            return;
        }

        tvMembershipInfo.setText("");

        if (UserSessionUtils.getCurrentUser() == null) {
            return;
        }

        if (UserSessionUtils.getCurrentUser().getMembershipEndTime() == 0) {
            // 未有开通信息，显示开通会员
            String str = PrefsUtils.getString(App.getInstance(), "membership_slogan");

            if (TextUtils.isEmpty(str)) {
                tvMembershipInfo.setText("开通会员");
            } else {
                tvMembershipInfo.setText(str);
            }

        }

    }


    /**
     * Ignores the event's contents and asks the controller to load read time again.
     */
    private void onReadTimeEvent(ReadTimeEvent readTime) {
        profilePresenter.loadUserReadTime();
    }

    /**
     * Any non-zero count, negative ones included, shows the dot; only exactly 0 hides it.
     */
    private void updateMsgAlert(Progress pro) {
        if (pro.getProgress() != 0) {
            ivMSGAlert.setVisibility(View.VISIBLE);
        } else {
            ivMSGAlert.setVisibility(View.GONE);

        }
    }

    /**
     * Acts only when the offset equals 3 and does nothing for any other value. It sets the
     * entrance slogan from app preferences with a built-in default, reloads account data for a
     * logged-in user, refreshes the writer slogan as updateWriterSlogan does, and may load read
     * time.
     */
    private void updateEntranceSlogan(Offset offsetEvent) {
        if (offsetEvent.getOffset() == 3) {
            String str = PrefsUtils.getAppString("entranceSlogan", "全勤抽iPhone X");
            tvEntranceSlogan.setText(str);

            refreshLoginState();

            String str2 = PrefsUtils.getString(App.getInstance(), "writer_slogan");
            if (TextUtils.isEmpty(str2)) {
                tvWriterSlogan.setText("作者专区");
            } else {
                tvWriterSlogan.setText(str2);
            }

            // Read time loads only while the per-user flag is unset or false; the key includes the
            // user id, so user 42 checks "requestUserReadTime_42".
            if (!PrefsUtils.getAppBoolean("requestUserReadTime_" + UserSessionUtils.getUserId())) {
                profilePresenter.loadUserReadTime();
            }
        }
    }

    /**
     * 更新登陆与否界面元素
     */
    private void onProfileRefresh(ProfileRefreshEvent event) {
        // A full redraw, so login state, balances, read time and membership all refresh together.
        updateUserViews();
    }

    /**
     * 登陆状态更改：退出登录，按需重新登录
     *
     * @param event 是否重新登录
     */
    private void onLoginStateChanged(Visibility event) {
        // Hands the event's visible flag to onLoginResult as its reLogin argument.
        onLoginResult(event.visible);
    }

    /**
     * 从其他界面触发调用登陆
     *
     * @param enabledEvent 为 true 且未登录时触发登录
     */
    private void onLoginRequired(Enabled enabledEvent) {
        // Only an enabled event during a logged-out session starts login; a logged-in user or a
        // disabled event is ignored.
        if (enabledEvent.enabled) {
            if (!UserSessionUtils.isLoggedIn(getContext())) {
                profilePresenter.loginWithSelectedPlatform();
            }
        }
    }

    /**
     * 会员更新后更新界面
     */
    private void onMembershipChanged(MembershipChangedEvent info) {
        // 更新远端用户信息(会员信息)
        refreshLoginState();
    }

    /**
     * 监听用户信息变更事件
     *
     * @param user 用户信息
     */
    private void onUserChanged(UserInfoChangedEvent user) {
        // Refreshes only the avatar and nickname; balances, level and membership are left as they
        // are.
        updateNickName();
    }

    /**
     * Reads the current mode from ReadSettings rather than from the event, so the icon and the
     * host activity follow the last saved setting. It passes true as the second argument, as the
     * night-mode click does.
     */
    private void updateNightMode(NightModeChangedEvent event) {
        if (ReadSettings.getInstance().isNightMode()) {
            ivNightFlag.setImageResource(R.drawable.img_me_sun);
            if (mainActivity != null) {
                mainActivity.changeNightMode(true, true);
            }
        } else {
            ivNightFlag.setImageResource(R.drawable.img_me_moon);
            if (mainActivity != null) {
                mainActivity.changeNightMode(false, true);
            }
        }
    }

    /**
     * Opens the store page at the read-time URL.
     */
    private void openBookStore(View view) {
        startActivity(BookStoreActivity.newIntent(getContext(), NetworkUtils.UrlConstants.READ_TIME_URL));
    }

    /* 加载头像 */
    private void loadAvatar() {
        final User curUser = UserSessionUtils.getCurrentUser();

        if (curUser != null) {

            if (Looper.myLooper() == Looper.getMainLooper()) {
                if (getActivity() == null) {
                    return;
                }
                String avatarUrl = curUser.getAvatarUrl();

                if (!avatarUrl.startsWith("https")) {
                    avatarUrl = avatarUrl.replace("http", "https");
                }

                GlideImageUtils.loadImageWithPlaceholderAndError(getActivity(), avatarUrl, ivPhoto,
                        R.drawable.default_head, R.drawable.default_head);
            } else {
                GlideImageUtils.loadImageWithTransformPlaceholder(App.getInstance().getApplicationContext(),
                        curUser.getAvatarUrl(), ivPhoto, R.drawable.default_head, R.drawable.default_head);
            }
        }
    }

    /**
     * Runs only for a logged-in session and reads the user id, mobile number and user name as
     * strings.
     */
    private void logUserIds() {
        if (UserSessionUtils.isLoggedIn(App.getInstance().getApplicationContext())) {
            String uid = String.valueOf(UserSessionUtils.getCurrentUser().getUserId());
            String phone = String.valueOf(UserSessionUtils.getCurrentUser().getMobileNum());
            String name = String.valueOf(UserSessionUtils.getCurrentUser().getUserName());
        }
    }

    /* 已登录时刷新账户信息 */
    private void refreshLoginState() {
        // Loads account data through the controller only for a logged-in user, so pull-to-refresh
        // and membership events leave a logged-out screen alone.
        if (UserSessionUtils.isLoggedIn(getActivity())) {
            profilePresenter.loadAccount();
        }
    }

    /**
     * DeviceUtils decides whether the balance hints use the plain short toast or the custom toast.
     */
    private void showBonusToast(String message) {
        if (DeviceUtils.isShortToastMode()) {
            ToastUtils.getInstance().showShortToast(message);
        } else {
            ToastUtils.getInstance().showCustomToast(message);
        }
    }

    /**
     * Reads the same userId + "msgAlertCount" key that clearMsgAlertCount zeroes; a missing key
     * reads as 0, which hides the dot.
     */
    private void updateMsgAlertFromPrefs() {

        // 从偏好读取
        int isAlert = PrefsUtils.getInt(App.getInstance().getApplicationContext(),
                UserSessionUtils.getUserId() + "msgAlertCount", 0);
        if (isAlert != 0) {
            ivMSGAlert.setVisibility(View.VISIBLE);
        } else {
            ivMSGAlert.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads the avatar, then sets the plain nickname; unlike updateUserViews it adds no suffix
     * for device-only accounts and leaves the text size as it is.
     */
    private void updateNickName() {
        final User curUser = UserSessionUtils.getCurrentUser();
        loadAvatar();

        tvNickName.setText(curUser.getNickName());
    }

    /**
     * Ends the spinner without redrawing any view, unlike reloadData.
     */
    public void stopRefreshing() {
        refresh.setRefreshing(false);
    }

    /**
     * Turns a scroll offset into background alpha by dividing it by the top bar height and
     * clamping the result to 0..1. Example: with a 120px bar, v = 60 gives 0.5 and alpha 127; v =
     * 200 clamps to alpha 255; a negative v gives 0.
     */
    public void updateTopBarAlpha(int v) {
        float fraction = v * 1.0f / getResources().getDimensionPixelSize(R.dimen.common_top_bar_height);
        fraction = Math.max(0, Math.min(fraction, 1));
        fakeStatusBar.getBackground().setAlpha((int) (fraction * 255));
    }

    /* 登录结果反馈;清理下消息推送和用户信息 */
    public void onLoginResult(boolean reLogin) {
        UserSessionUtils.logout();
        clearMsgAlertCount();
        updateUserViews();
        if (reLogin) {
            profilePresenter.loginWithSelectedPlatform();
        }
    }

    /**
     * Only ever shows the dot: a count of 0 or less leaves it unchanged, and the null check covers
     * calls made while no view is bound.
     */
    public void showMsgAlert(int msgCount) {
        if (msgCount > 0 && ivMSGAlert != null) {
            ivMSGAlert.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Profile loads and login calls need the controller created here, so they only work after this
     * callback.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Handler mHandler = new Handler();
        this.profilePresenter = new ProfileUserController(this, ApiServiceManager.getInstance());
    }

    //获取Activity
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            mainActivity = (MainActivity) context;
        }
    }


    /**
     * ButterKnife binds this method to the listed ids, and onCreateView also sets it on the top
     * bar. Taps that ClickThrottle reports as too fast are dropped before the switch. When logged
     * out, rows that need an account either post a Visibility event or call
     * loginWithSelectedPlatform.
     */
    @OnClick({R.id.iv_photo, R.id.tv_login_flag, R.id.tv_go_recharge, R.id.tv_account, R.id.tv_account_info,
            R.id.tv_sub_account, R.id.tv_sub_account_info_time, R.id.tv_sub_account_info, R.id.tv_flower_info,
            R.id.tv_flower, R.id.ll_msg, R.id.ll_check_in, R.id.ll_last_read, R.id.ll_feedback, R.id.tv_level,
            R.id.ll_recharge_record, R.id.tv_nick_name, R.id.ll_night_mode, R.id.ll_about, R.id.ll_writer, R.id.ll_auto_buy,
            R.id.ib_open_membership, R.id.ll_invite, R.id.ll_hu_miao, R.id.llSetting})
    @Override
    public void onClick(final View v) {
        if (ClickThrottle.isFastClick()) {
            return;
        }

        switch (v.getId()) {
            // Check-in opens the store intent for a logged-in user; otherwise it posts a
            // Visibility event to start the logout and login flow.
            case R.id.ll_check_in://签到
                if (UserSessionUtils.isLoggedIn(getContext())) {
                    startActivity(WebStoreNavigator.getInstance().createStoreIntent(getContext()));
                } else {
                    EventBus.getInstance().postDefault(new Visibility());
                }
                break;
            case R.id.ll_msg:
                if (!UserSessionUtils.isLoggedIn(getContext())) {
                    EventBus.getInstance().postDefault(new Visibility());
                } else {
                    // The dot is hidden directly as well as through the Progress 0 event, before
                    // the message center opens.
                    clearMsgAlertCount();
                    ivMSGAlert.setVisibility(View.GONE);
                    startActivity(new Intent(getActivity(), MessageCenterActivity.class));
                }
                break;
            case R.id.tv_go_recharge:
                // Recharge needs a logged-in account that is not device-only; it then opens the
                // recharge page with "from" set to "0" and "bookid" set to "-".
                if (UserSessionUtils.isLoggedIn(getContext())
                        && UserSessionUtils.getCurrentUser().getDeviceOnly() != 1) {
                    if (UserSessionUtils.isLoggedIn(getContext())) {
                        HashMap<String, String> rechargeExtras = new HashMap<>();
                        rechargeExtras.put("from", "0");
                        rechargeExtras.put("bookid", "-");
                        startActivity(WebStoreNavigator.getInstance().createRechargeIntent(getContext(), NetworkUtils
                                .UrlConstants.RECHARGE_URL, rechargeExtras));
                    } else {
                        EventBus.getInstance().postDefault(new Visibility());
                    }
                } else {
                    // Device-only and logged-out users go to the login screen with request code
                    // 8989, the same code used when a device-only user taps the avatar or name.
                    LoginRouter.getInstance().startLoginForResult(getActivity(), 8989);
                }
                break;
            case R.id.ib_open_membership:
                // Uses the same from and bookid extras as the recharge row, plus a
                // PARAM_KEY/PARAM_VALUE pair, to open the membership URL through the recharge
                // intent; the login state is not checked here.
                HashMap<String, String> extras = new HashMap<>();
                extras.put("from", "0");
                extras.put("bookid", "-");
                extras.put("PARAM_KEY", "&act");
                extras.put("PARAM_VALUE", "prime");
                startActivity(WebStoreNavigator.getInstance().createRechargeIntent(getContext(), NetworkUtils
                        .UrlConstants.MEMBERSHIP_URL, extras));
                break;
            case R.id.ll_night_mode:
                // Turning night mode on saves the current chapter background style in
                // LAST_BG_STYLE and writes 4 to BG_STYLE. Turning it off writes LAST_BG_STYLE
                // back, or the current chapter style if nothing was saved. Example: with style 2
                // in use, on saves 2 and sets 4, and off sets 2 again.
                if (ReadSettings.getInstance().isNightMode()) {
                    ReadSettings.getInstance().setNightMode(false);
                    int bgStyle = PrefsUtils.getInt(getContext(), "LAST_BG_STYLE",
                            ChapterCache.getInstance().getBgStyle());
                    PrefsUtils.putInt(getContext(), "BG_STYLE", bgStyle);
                    ivNightFlag.setImageResource(R.drawable.img_me_moon);
                    if (mainActivity != null) {
                        mainActivity.changeNightMode(false, true);
                    }
                } else {
                    ReadSettings.getInstance().setNightMode(true);
                    PrefsUtils.putInt(getContext(), "LAST_BG_STYLE", ChapterCache.getInstance()
                            .getBgStyle());
                    PrefsUtils.putInt(getContext(), "BG_STYLE", 4);
                    ivNightFlag.setImageResource(R.drawable.img_me_sun);
                    if (mainActivity != null) {
                        mainActivity.changeNightMode(true, true);
                    }
                }
                break;
            // Reading history needs a login; otherwise a Visibility event is posted.
            case R.id.ll_last_read:
                if (!UserSessionUtils.isLoggedIn(getContext())) {
                    EventBus.getInstance().postDefault(new Visibility());
                } else {
                    startActivity(new Intent(getActivity(), HistoryReadActivity.class));
                }
                break;
            case R.id.ll_recharge_record:
                startActivity(WebStoreNavigator.getInstance().createUrlIntent(getContext(),
                        NetworkUtils.UrlConstants.RECHARGE_RECORD_URL));
                break;
            case R.id.ll_feedback:
                startActivity(new Intent(getActivity(), ActivityMyFeedbackActivity.class));
                break;
            case R.id.llSetting:
                startActivity(new Intent(getContext(), SettingActivity.class));
                break;
            case R.id.ll_about:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            case R.id.ll_auto_buy:
                startActivity(new Intent(getActivity(), AutoBuyListActivity.class));
                break;
            case R.id.ll_writer: {
                // Logs the writer click with the user id, network type, client IP and app and
                // device info before page tracking.
                EventLogger.getInstance().logClick("native", "/mine", "writer",
                        UserSessionUtils.getUserId(), NetworkUtils.getNetworkType(App.getInstance()
                                .getApplicationContext()), DeviceUtils.getClientIp(), "",
                        App.getZlAnswerAppInfo(), App.getZLAnswerDevice());

                // 页面点击统计
                JSONObject ext = new JSONObject();
                // JSONObject.put declares JSONException; any failure is ignored and ext stays
                // empty, so "{}" is still sent as the ext value.
                try {
                    ext.put("uid", UserSessionUtils.getUserId());
                } catch (Throwable ignored) {
                    // 忽略
                }
                // Sends page-click tracking with the previous page code, fixed item and position
                // codes and the ext JSON, under this fragment's page code from getPageCode.
                pageParams.put("prepagecode", AnswerTracker.sLastPage);
                pageParams.put("itemcode", "zlr50101");
                pageParams.put("poscode", "zlr501");
                pageParams.put("ext", ext.toString());
                AnswerTracker.trackClick(getPageCode(), pageParams);

                // Opens the writer URL in BookStoreActivity with the "brower" extra set to true.
                Intent intent = BookStoreActivity.newIntent(getContext(), NetworkUtils.UrlConstants.WRITER_URL);
                intent.putExtra("brower", true);
                startActivity(intent);
                break;
            }
            case R.id.iv_photo:
            case R.id.tv_login_flag:
            case R.id.tv_nick_name:
                // Avatar, login flag and nickname share one action: device-only users go to login
                // for a result, full accounts open their profile page, and logged-out users start
                // platform login.
                if (UserSessionUtils.isLoggedIn(getContext())) {
                    if (UserSessionUtils.getCurrentUser().getDeviceOnly() == 1) {
                        LoginRouter.getInstance().startLoginForResult(getActivity(), 8989);
                    } else {
                        startActivity(NewProfileActivity.newIntent(getContext(), UserSessionUtils.getUserId()));
                    }
                } else {
                    profilePresenter.loginWithSelectedPlatform();
                }
                break;
            case R.id.tv_account:
            case R.id.tv_account_info: // 逐浪币
                // The balance and flower rows only show hint toasts and start no screen.
                showBonusToast("逐浪币：适用于看书、打赏、道具购买等所有消费");
                break;
            case R.id.tv_flower:
            case R.id.tv_flower_info:// 鲜花
                showBonusToast("每消费500逐浪币或奖金币(除打赏外)会获赠一朵鲜花");
                break;
            case R.id.tv_level:
                startActivity(WebStoreNavigator.getInstance().createUrlIntent(getContext(),
                        NetworkUtils.UrlConstants.LEVEL_URL));
                break;

            case R.id.tv_sub_account:
            case R.id.tv_sub_account_info:
            case R.id.tv_sub_account_info_time:
                // The bonus page needs a login; before opening it the click is logged the same way
                // as the writer row.
                if (!UserSessionUtils.isLoggedIn(getContext())) {
                    profilePresenter.loginWithSelectedPlatform();
                } else {
                    EventLogger.getInstance().logClick("native", "/mine", "bonus",
                            UserSessionUtils.getUserId(), NetworkUtils.getNetworkType(App.getInstance()
                                    .getApplicationContext()), DeviceUtils.getClientIp(), "",
                            App.getZlAnswerAppInfo(), App.getZLAnswerDevice());

                    startActivity(WebStoreNavigator.getInstance().createUrlIntent(getContext(), NetworkUtils
                            .UrlConstants.BONUS_URL));
                }
                break;
            case R.id.ll_invite:
                startActivity(WebStoreNavigator.getInstance().createUrlIntent(getContext(),
                        NetworkUtils.UrlConstants.INVITE_URL));
                break;
            case R.id.ll_hu_miao:
                startActivity(BrowserWebPageActivity.newIntent(getContext(), NetworkUtils.UrlConstants.HU_MIAO_URL,
                        false));
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Binding must finish before any bound view is used, so ButterKnife.bind runs right after
        // inflation.
        final View view = inflater.inflate(R.layout.v2_main_tab_profile, container, false);
        ButterKnife.bind(this, view);


        // Above API 19 the fake bar takes the status bar's height; otherwise its height is set to
        // 0 so it takes no space.
        if (Build.VERSION.SDK_INT > 19) {
            ViewGroup.LayoutParams lp = fakeStatusBar.getLayoutParams();
            lp.height = StatusBarUtils.getStatusBarHeight(getContext());
            fakeStatusBar.setLayoutParams(lp);
        } else {
            ViewGroup.LayoutParams lp = fakeStatusBar.getLayoutParams();
            lp.height = 0;
            fakeStatusBar.setLayoutParams(lp);
        }
        // The solid background has to exist before updateTopBarAlpha, which changes the alpha of
        // this background drawable.
        fakeStatusBar.setBackgroundColor(Color.parseColor("#508CEF"));

        // Topbar
        zlTopBar.setTopBarBackBackgroundRes(0);
        // Starts the bar and fake status bar fully transparent to match scroll position 0.
        updateTopBarAlpha(0);
        zlTopBar.setBackgroundAlphaByPixels(0);
        zlTopBar.setOnClickListener(this);

        // Sets the icon for the saved mode when the view is created, so it is right before any
        // event arrives.
        if (ReadSettings.getInstance().isNightMode()) {
            ivNightFlag.setImageResource(R.drawable.img_me_sun);
        } else {
            ivNightFlag.setImageResource(R.drawable.img_me_moon);
        }

        // The refresh gesture only starts loads; onRefresh itself does not stop the spinner.
        refresh.setOnRefreshListener(() -> onRefresh());

        return view;
    }


    /**
     * Reloads read time and, for a logged-in user, account data; it does not redraw the views or
     * stop the spinner.
     */
    private void onRefresh() {
        profilePresenter.loadUserReadTime();
        refreshLoginState();
    }

    /**
     * Attaches the scroll listener that fades the top bar, then draws all session views for the
     * first time.
     */
    @Override
    public void onLazyLoad() {
        scrollView.addScrollListener((scrollView, x, y, oldx, oldy) -> onScrollChanged(scrollView, x, y, oldx, oldy));

        updateUserViews();
    }

    /**
     * Only the vertical offset is used; the top bar and the fake status bar fade with it together.
     */
    private void onScrollChanged(View scrollView, int x, int y, int oldx, int oldy) {
        zlTopBar.setBackgroundAlphaByPixels(y);// topbar背景alpha值变化
        updateTopBarAlpha(y);
    }

    @Override
    public void onDestroy() {
        // Clearing the host reference stops later night-mode events from reaching a destroyed
        // activity.
        super.onDestroy();
        mainActivity = null;
    }

    @Override
    public String getPageCode() {
        // Page code that AnswerTracker receives for clicks tracked on this screen.
        return "zlr5";
    }

    /**
     * Builds the read-time line from two session values, the total and today's figure, joined by
     * "|" and ending in ">".
     */
    public void updateReadTimeText() {
        tvReadTime.setText("累计读" + UserSessionUtils.formatRemainingTime() + "|"
                + "今日读" + UserSessionUtils.getRemainingMinutesText() + ">");
    }
}
