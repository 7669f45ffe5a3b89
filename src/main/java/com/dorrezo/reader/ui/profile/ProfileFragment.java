/*
 * Fragment for the user profile screen: it shows avatar, nickname, user id, level, balances and
 * flower count for a signed-in user or guest defaults otherwise, and turns taps into screen
 * launches, toasts or login prompts. onCreateView inflates and binds the layout, and
 * onActivityCreated caches the context, sets up the header, creates a ProfilePresenter and fills
 * the views. registerEvents subscribes to RxBus events that refresh the message count, sign label,
 * user info or nickname, or that trigger fetches and auto-login through the presenter. Many taps
 * post LoginRequiredEvent for guests, and this fragment's own subscriber answers that event with
 * onLogout, which resets to the guest view and asks the presenter to auto-login.
 */
package com.dorrezo.reader.ui.profile;

import com.dorrezo.reader.stats.StatsReporter;
import java.util.Collections;

import log.remote.error.ErrorLogger;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.igexin.sdk.PushManager;
import com.dorrezo.reader.R;
import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.event.AccountChangedEvent;
import com.dorrezo.reader.event.LoginEvent;
import com.dorrezo.reader.event.LoginRequiredEvent;
import com.dorrezo.reader.event.MessageCountEvent;
import com.dorrezo.reader.event.NetworkChangedEvent;
import com.dorrezo.reader.event.ProfileRefreshEvent;
import com.dorrezo.reader.event.RxBus;
import com.dorrezo.reader.event.SignStatusEvent;
import com.dorrezo.reader.ui.about.AboutActivity;
import com.dorrezo.reader.ui.account.UserInfoActivity;
import com.dorrezo.reader.ui.autobuy.AutoBuyListActivity;
import com.dorrezo.reader.ui.common.BaseFragment;
import com.dorrezo.reader.ui.feedback.ActivityMyFeedbackActivity;
import com.dorrezo.reader.ui.history.HistoryReadActivity;
import com.dorrezo.reader.ui.login.LoginActivity;
import com.dorrezo.reader.ui.msg.MessageCenterActivity;
import com.dorrezo.reader.ui.webstore.BookStoreWebPageActivity;
import com.dorrezo.reader.ui.webstore.WebStoreInfoProvider;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.BitmapUtils;
import com.dorrezo.reader.cache.ReaderInfoCache;
import com.dorrezo.reader.utils.GlideImageUtils;
import com.dorrezo.reader.utils.LogUtils;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.UserPrefs;
import com.dorrezo.reader.utils.PrefsUtils;
import com.dorrezo.reader.utils.ToastUtils;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

import rx.Subscription;
import rx.functions.Action1;

public class ProfileFragment extends BaseFragment {
    /**
     * Time in milliseconds of the last accepted rlTop tap; it starts at 0, so the first tap always
     * passes the one-second check.
     */
    long lastClickTime;
    @BindView(R.id.ll_balance)
    LinearLayout llBalance;
    @BindView(R.id.tv_balance)
    TextView tvBalance;
    @BindView(R.id.ll_sub_balance)
    LinearLayout llSubBalance;
    @BindView(R.id.tv_sub_balance)
    TextView tvSubBalance;
    @BindView(R.id.ll_flower)
    LinearLayout llFlower;
    @BindView(R.id.tv_flower)
    TextView tvFlower;

    /**
     * Null until onActivityCreated, so the event handlers and clicks that call it depend on that
     * method having run.
     */
    ProfilePresenter presenter;

    @BindView(R.id.ivPhoto)
    ImageView ivPhoto;
    @BindView(R.id.tv_nick_name)
    TextView tvNickName;
    @BindView(R.id.tv_device_login)
    TextView tvDeviceLogin;
    @BindView(R.id.rlTop)
    RelativeLayout rlTop;
    @BindView(R.id.tv_user_id)
    TextView tvUserId;

    @BindView(R.id.tvMsgCount)
    TextView tvMsgCount;
    @BindView(R.id.ll_msg)
    LinearLayout llMsg;

    @BindView(R.id.tv_sign_flag)
    TextView tvSignStatus;
    @BindView(R.id.tv_go_sign)
    TextView tvGoSign;
    @BindView(R.id.tv_go_recharge)
    TextView tvGoRecharge;
    @BindView(R.id.ll_recharge_record)
    LinearLayout llRechargeRecord;

    /**
     * Found with findViewById rather than the binder, so the binder's unbind never clears it.
     */
    View newMsgDot;
    @BindView(R.id.ll_auto_buy)
    LinearLayout llAutoBuy;
    @BindView(R.id.ll_history)
    LinearLayout llHistory;
    @BindView(R.id.ll_feedback)
    LinearLayout llFeedback;
    @BindView(R.id.ll_about)
    LinearLayout llAbout;
    @BindView(R.id.btnReg)
    Button btnReg;
    @BindView(R.id.ll_store_tab)
    LinearLayout llStoreTab;
    @BindView(R.id.tv_center_title)
    TextView tvCenterTitle;
    @BindView(R.id.tv_search)
    TextView tvSearch;
    @BindView(R.id.tv_level)
    TextView tvLevel;
    @BindView(R.id.ll_change_container)
    LinearLayout llChangeContainer;
    @BindView(R.id.ll_chang)
    LinearLayout llChang;

    /**
     * Assigned in onActivityCreated; click and event handlers use this cached context, while other
     * methods call getActivity() each time.
     */
    Context activity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout_ attributes are not applied from a
        // parent container.
        View view = inflater.inflate(R.layout.fragment_profile, null);
        newMsgDot = view.findViewById(R.id.V_newmsg);
        // Binding after the manual lookup fills every @BindView field and wires the @OnClick ids
        // to onClick.
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Only turns the dot on: a count of 0 or less leaves its current visibility unchanged, and the
     * ll_msg tap is what hides it.
     */
    public void showNewMsgDot(int messageCount) {
        if (messageCount > 0) {
            newMsgDot.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cached first because presenter-driven and click code read activity rather than calling
        // getActivity().
        activity = getActivity();
        llStoreTab.setVisibility(View.GONE);
        tvSearch.setVisibility(View.GONE);
        tvCenterTitle.setText("个人中心");
        // The presenter receives this fragment as its view; onLogout, loadUserData and several
        // clicks go through it.
        presenter = new ProfilePresenter(this, ApiServiceManager.getInstance());
        refreshUserInfo();
        updateChangeContainer();
    }

    private void updateChangeContainer() {
        // The container is shown only when DeviceUtils.isChangeEnabled() is true and removed from
        // layout otherwise; the ll_chang tap inside it builds the change URL.
        llChangeContainer.setVisibility(DeviceUtils.isChangeEnabled() ? View.VISIBLE : View.GONE);
    }

    @Override
    public String getTitle() {
        return super.getTitle();
    }


    /**
     * Both branches fill the same views. With a user they come from UserSessionUtils.getCurrentUser(), which
     * this branch expects to be non-null once isLoggedIn is true; without one they get guest
     * defaults and the register button. Runs on creation, on LoginEvent, from onLogout and from
     * showGuestView.
     */
    public void refreshUserInfo() {
        if (UserSessionUtils.isLoggedIn(getActivity())) {
            // For a signed-in user, the push client id is sent, the error logger and crash
            // reporter get the user identity, and the message count label is refreshed before any
            // profile view is filled.
            sendPushClientId();

            ErrorLogger.getInstance().setUserId(UserSessionUtils.getUserId());

            setupCrashReporting();

            refreshMsgCount();

            loadAvatar();
            User userEntity = UserSessionUtils.getCurrentUser();
            // A deviceOnly value of 1 shows the device-login label and a warning string in the id
            // slot; any other value hides the label and shows the numeric id, e.g. user 12345
            // shows "12345".
            if (userEntity.getDeviceOnly() == 1) {
                tvDeviceLogin.setVisibility(View.VISIBLE);
                tvUserId.setText(getResources().getString(R.string.auto_login_warning_info));
            } else {
                tvDeviceLogin.setVisibility(View.GONE);
                tvUserId.setText(String.valueOf(userEntity.getUserId()));
            }

            // TextUtils.isEmpty is true for null as well as "", so a missing level hides the view
            // instead of showing empty text.
            if (!TextUtils.isEmpty(userEntity.getLevel())) {
                tvLevel.setVisibility(View.VISIBLE);
                tvLevel.setText(userEntity.getLevel());
            } else {
                tvLevel.setVisibility(View.GONE);
            }
            tvFlower.setText(userEntity.getFlower());
            tvNickName.setText(userEntity.getNickName());
            btnReg.setVisibility(View.GONE);
            tvUserId.setVisibility(View.VISIBLE);
            tvBalance.setVisibility(View.VISIBLE);
            tvSubBalance.setVisibility(View.VISIBLE);

            tvBalance.setText(userEntity.getBalance());
            tvSubBalance.setText(userEntity.getSubBalance());
        } else {
            // Guest branch: a rounded copy of the default photo replaces any loaded avatar, the id
            // text is cleared, and balances and flowers all read "0".
            ivPhoto.setImageBitmap(BitmapUtils.toRoundBitmap(
                    BitmapFactory.decodeResource(getResources(), R.mipmap.default_photo)));
            tvNickName.setText(getResources().getString(R.string.default_nick_name));
            tvLevel.setVisibility(View.GONE);
            tvUserId.setText("");
            btnReg.setVisibility(View.VISIBLE);
            tvDeviceLogin.setVisibility(View.GONE);
            tvBalance.setText("0");
            tvSubBalance.setText("0");
            tvFlower.setText("0");
        }
    }

    /**
     * Reloads only the avatar and nickname, leaving balances and level as they are; it runs on
     * ProfileRefreshEvent.
     */
    private void refreshNickName() {
        User userEntity = UserSessionUtils.getCurrentUser();
        loadAvatar();
        tvNickName.setText(userEntity.getNickName());

    }

    private void sendPushClientId() {
        String clientId = PushManager.getInstance().getClientid(App.getInstance().getApplicationContext());
        // A null or empty client id sends nothing; otherwise the broadcast action is the fixed
        // prefix followed by the push app id from DeviceUtils, and the extras carry an int action
        // code and the client id.
        if (!TextUtils.isEmpty(clientId)) {
            String action = "com.igexin.sdk.action." +
                    DeviceUtils.getPushAppId(App.getInstance().getApplicationContext());
            Intent broadCastIntent = new Intent(action);
            Bundle bd = new Bundle();
            bd.putInt("action", 10002);
            bd.putString("clientid", clientId);
            broadCastIntent.putExtras(bd);
            getActivity().sendBroadcast(broadCastIntent);
        }
    }

    /**
     * Fabric is initialized once, with debugging off; later calls skip straight to setting the
     * user identity.
     */
    private void setupCrashReporting() {
        // Initialize Fabric with the debug-disabled crashlytics.
        if (!Fabric.isInitialized()) {
            Fabric.with(new Fabric.Builder(getActivity())
                    .kits(new Kit[]{new Crashlytics()})
                    .debuggable(false)
                    .build());
        }

        // Set user data on Crashlytics
        String userId = "";
        String userPhoneNum = "";
        String userName = "";

        // A guest gets empty strings for all three values; for a user, String.valueOf turns a null
        // field into the text "null".
        if (UserSessionUtils.isLoggedIn(App.getInstance().getApplicationContext())) {
            userId = String.valueOf(UserSessionUtils.getCurrentUser().getUserId());
            userPhoneNum = String.valueOf(UserSessionUtils.getCurrentUser().getMobileNum());
            userName = String.valueOf(UserSessionUtils.getCurrentUser().getUserName());
        }
        // The user id, mobile number and user name are passed, in that order, to the identifier,
        // email and name setters.
        Crashlytics.setUserIdentifier(userId);
        Crashlytics.setUserEmail(userPhoneNum);
        Crashlytics.setUserName(userName);
    }


    private void refreshMsgCount() {
        // The key is the user id followed by "msgAlertCount", e.g. user 42 reads
        // "42msgAlertCount"; a missing key yields 0. clearMsgAlert writes to the same key.
        int msgAlertCount =
                PrefsUtils.getInt(App.getInstance().getApplicationContext(),
                        UserSessionUtils.getUserId() + "msgAlertCount", 0);
        // Any nonzero count, e.g. 3, shows the number followed by the label suffix; 0 hides and
        // empties the label.
        if (msgAlertCount != 0) {
            tvMsgCount.setVisibility(View.VISIBLE);
            tvMsgCount.setText(msgAlertCount + "个新消息");
        } else {
            tvMsgCount.setVisibility(View.GONE);
            tvMsgCount.setText("");
        }
    }


    private void loadAvatar() {
        User userEntity = UserSessionUtils.getCurrentUser();
        // With no current user the avatar is left as it is; Glide gets default_photo as both its
        // placeholder and its error image.
        if (userEntity != null) {
            GlideImageUtils.loadImageFromFragment(this, userEntity.getAvatarUrl(), ivPhoto, R.mipmap.default_photo, R.mipmap.default_photo);
        }
    }

    /**
     * Each raw Action1 casts its argument to the event class it subscribed to, and every
     * Subscription goes into the inherited subscriptions collection.
     */
    @Override
    protected void registerEvents() {
        super.registerEvents();
        Subscription msgCountSub = RxBus.getInstance().toObservable(1, MessageCountEvent.class)
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        updateMsgCount((MessageCountEvent) o);
                    }

                    public void updateMsgCount(MessageCountEvent event) {
                        // Same display rule as refreshMsgCount, but it takes the count from the
                        // event; clearMsgAlert posts a count of 0, which hides the label here.
                        if (event.getCount() != 0) {
                            tvMsgCount.setVisibility(View.VISIBLE);
                            tvMsgCount.setText(event.getCount() + "个新消息");
                        } else {
                            tvMsgCount.setVisibility(View.GONE);
                            tvMsgCount.setText("");
                        }
                    }
                });
        subscriptions.add(msgCountSub);

        Subscription signStatus = RxBus.getInstance().toObservable(1, SignStatusEvent.class)
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        updateSignStatus((SignStatusEvent) o);
                    }

                    public void updateSignStatus(SignStatusEvent event) {
                        // Statuses other than 3 are ignored. For 3, user data is refetched and
                        // today's date is compared with the stored sign date for this user id; the
                        // stored default is "", so a user with no stored date always sees the
                        // label.
                        if (event.getStatus() == 3) {
                            loadUserData();
                            String signedDate = DeviceUtils.getToday();
                            String oldSignedDate = PrefsUtils.getAppString("sign_date" + UserSessionUtils.getUserId(), "");
                            if (!oldSignedDate.equals(signedDate)) {
                                tvSignStatus.setVisibility(View.VISIBLE);
                            } else {
                                tvSignStatus.setVisibility(View.GONE);
                            }
                        }
                    }
                });
        subscriptions.add(signStatus);

        Subscription accountSub = RxBus.getInstance().toObservable(1, LoginEvent.class)
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onUserUpdated((LoginEvent) o);
                    }

                    // A login event rebuilds the whole profile view rather than patching single
                    // fields.
                    public void onUserUpdated(LoginEvent event) {
                        refreshUserInfo();
                    }
                });
        subscriptions.add(accountSub);

        Subscription loginRequireSub = RxBus.getInstance().toObservable(1, LoginRequiredEvent.class)
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onLoginRequired((LoginRequiredEvent) o);
                    }

                    // LoginRequiredEvent, including the ones this fragment posts from onClick,
                    // lands here and runs the full logout and auto-login sequence.
                    public void onLoginRequired(LoginRequiredEvent event) {
                        onLogout();
                    }
                });
        subscriptions.add(loginRequireSub);

        Subscription networkSub = RxBus.getInstance().toObservable(1, NetworkChangedEvent.class).
                subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onNetworkChanged((NetworkChangedEvent) o);
                    }

                    public void onNetworkChanged(NetworkChangedEvent event) {
                        // Auto-login is requested only when the network comes back and no user is
                        // signed in; losing the connection does nothing.
                        if (event.connected && !UserSessionUtils.isLoggedIn(activity)) {
                            LogUtils.getInstance().log("网络恢复连接，用户未登录，开始自动登录");
                            presenter.autoLogin();
                        }
                    }
                });
        subscriptions.add(networkSub);

        Subscription accountChangedSub = RxBus.getInstance().toObservable(1, AccountChangedEvent.class).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                onAccountChanged((AccountChangedEvent) o);
            }

            // An account change only refetches the data; the presenter's result decides what is
            // shown next.
            public void onAccountChanged(AccountChangedEvent event) {
                loadUserData();
            }
        });
        subscriptions.add(accountChangedSub);

        Subscription profileRefreshSub = RxBus.getInstance().toObservable(1, ProfileRefreshEvent.class).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                onProfileRefresh((ProfileRefreshEvent) o);
            }

            public void onProfileRefresh(ProfileRefreshEvent event) {
                refreshNickName();
            }
        });
        subscriptions.add(profileRefreshSub);
    }

    /**
     * For a guest this does nothing, so sign and account events never start a fetch without a
     * session.
     */
    private void loadUserData() {
        if (UserSessionUtils.isLoggedIn(getActivity())) {
            presenter.fetchUserInfo();
        }
    }

    /**
     * One handler for all 16 click ids; most branches check login first and post
     * LoginRequiredEvent for guests instead of navigating.
     */
    @OnClick({R.id.ll_history, R.id.rlTop, R.id.tv_level, R.id.btnReg, R.id.ll_balance, R.id.ll_sub_balance,
            R.id.ll_flower, R.id.tv_go_recharge, R.id.tv_go_sign, R.id.ll_chang,
            R.id.ll_msg, R.id.ll_recharge_record, R.id.ll_auto_buy, R.id.ll_feedback,
            R.id.ll_about, R.id.ivPhoto})
    public void onClick(View view) {
        switch (view.getId()) {
            // Guests are sent to login; signed-in users get a stats event tagged with their user
            // id before the history screen opens.
            case R.id.ll_history:
                if (!UserSessionUtils.isLoggedIn(activity)) {
                    RxBus.getInstance().post(new LoginRequiredEvent());
                } else {
                    // 历史记录打点
                    StatsReporter.onEvent(App.getInstance(), "history_click", Collections.singletonMap("userid", UserSessionUtils.getUserId()));
                    startActivity(new Intent(getActivity(), HistoryReadActivity.class));
                }
                break;
            case R.id.rlTop:
                // Ignore repeated taps within one second
                if ((System.currentTimeMillis() - lastClickTime) >= 1000) {
                    lastClickTime = System.currentTimeMillis();
                    if (UserSessionUtils.isLoggedIn(activity)) {
                        // Device-only accounts are sent to login with a request code; other
                        // accounts open the user info screen.
                        if (UserSessionUtils.getCurrentUser().getDeviceOnly() == 1) {
                            startActivityForResult(new Intent(activity, LoginActivity.class), 8989);
                        } else {
                            startActivity(UserInfoActivity.newIntent(activity));
                        }
                    }
                }
                break;
            case R.id.tv_level:
                // The level page opens without a login check.
                String url = NetworkUtils.AppUrls.URL_LEVEL;
                startActivity(BookStoreWebPageActivity.newIntent(activity, url));
                break;
            case R.id.btnReg:
                // The register button starts the presenter's auto-login rather than opening a
                // form.
                presenter.autoLogin();
                break;
            // The three balance and flower rows only show an explanatory toast and need no login.
            case R.id.ll_balance:
                ToastUtils.getInstance().show("星阅币：适用于看书、打赏、道具购买等所有消费");
                break;
            case R.id.ll_sub_balance:
                ToastUtils.getInstance().show("奖金币：仅用于看书消费");
                break;
            case R.id.ll_flower:
                ToastUtils.getInstance().show("每消费500星阅币或奖金币(除打赏外)会获赠一朵鲜花");
                break;
            case R.id.tv_go_recharge:
                if (UserSessionUtils.isLoggedIn(activity)) {
                    Intent rechargeIntent = WebStoreInfoProvider.getInstance().getRechargeIntent(activity);
                    startActivity(rechargeIntent);
                } else {
                    RxBus.getInstance().post(new LoginRequiredEvent());
                }

                break;
            case R.id.tv_go_sign:
                if (UserSessionUtils.isLoggedIn(activity)) {
                    //打点
                    StatsReporter.onEvent(App.getInstance(), "sign_click", Collections.singletonMap("userid", UserSessionUtils.getUserId()));
                    Intent signIntent = WebStoreInfoProvider.getInstance().getSignIntent(activity);
                    startActivity(signIntent);
                } else {
                    RxBus.getInstance().post(new LoginRequiredEvent());
                }
                break;
            case R.id.ll_chang:
                if (!UserSessionUtils.isLoggedIn(activity)) {
                    RxBus.getInstance().post(new LoginRequiredEvent());
                } else {
                    String pocketId = UserPrefs.getUserId(activity);
                    String pocketKey = UserPrefs.getUserKey(activity);
                    // url is the local declared in the tv_level case; all cases share one switch
                    // scope, so it is assigned here before use.
                    url = NetworkUtils.AppUrls.URL_CHANGE;
                    // The query is appended onto URL_CHANGE; pocketId and pocketKey are added only
                    // when non-empty, e.g. deviceOnly 0, id "p1" and an empty key give URL_CHANGE
                    // + "deviceOnly=0&pocketId=p1".
                    url += "deviceOnly=" + UserSessionUtils.getCurrentUser().getDeviceOnly();
                    if (!TextUtils.isEmpty(pocketId)) {
                        url += "&pocketId=" + pocketId;
                    }
                    if (!TextUtils.isEmpty(pocketKey)) {
                        url += "&pocketKey=" + pocketKey;
                    }
                    startActivity(BookStoreWebPageActivity.newIntent(activity, url));
                }
                break;
            case R.id.ll_msg:
                if (!UserSessionUtils.isLoggedIn(activity)) {
                    RxBus.getInstance().post(new LoginRequiredEvent());
                } else {
                    // The stored count and the label are cleared and the dot is hidden before the
                    // message center opens.
                    clearMsgAlert();
                    newMsgDot.setVisibility(View.GONE);
                    startActivity(new Intent(activity, MessageCenterActivity.class));
                }
                break;
            case R.id.ll_recharge_record:
                if (!UserSessionUtils.isLoggedIn(activity)) {
                    RxBus.getInstance().post(new LoginRequiredEvent());
                } else {
                    url = NetworkUtils.AppUrls.URL_RECHARGE_RECORD;
                    startActivity(BookStoreWebPageActivity.newIntent(activity, url));
                }
                break;
            case R.id.ll_auto_buy:
                // Auto-buy opens without a login check.
                startActivity(new Intent(activity, AutoBuyListActivity.class));
                break;
            case R.id.ll_feedback:
                if (!UserSessionUtils.isLoggedIn(activity)) {
                    RxBus.getInstance().post(new LoginRequiredEvent());
                } else {
                    startActivity(new Intent(activity, ActivityMyFeedbackActivity.class));
                }
                break;
            case R.id.ll_about:
                if (!UserSessionUtils.isLoggedIn(activity)) {
                    RxBus.getInstance().post(new LoginRequiredEvent());
                } else {
                    startActivity(new Intent(activity, AboutActivity.class));
                }
                break;
            default:
                break;
        }
    }

    /**
     * The session is cleared first, so refreshUserInfo takes the guest branch; auto-login is
     * requested only after the guest view is in place.
     */
    public void onLogout() {
        UserSessionUtils.logout();
        clearMsgAlert();
        refreshUserInfo();
        presenter.autoLogin();
    }

    /**
     * Writing 0 resets the stored count, and posting a count-0 event lets the subscriber in
     * registerEvents hide the label.
     */
    private void clearMsgAlert() {
        PrefsUtils.putInt(App.getInstance().getApplicationContext(),
                UserSessionUtils.getUserId() + "msgAlertCount", 0);
        MessageCountEvent event = new MessageCountEvent();
        event.setCount(0);
        RxBus.getInstance().post(event);
    }


    /**
     * The cache is cleared before the refresh; refreshUserInfo then sets btnReg visible again for
     * a guest, so the hidden state above remains only when a user is signed in.
     */
    public void showGuestView() {
        ReaderInfoCache.getInstance().clear();
        btnReg.setVisibility(View.GONE);
        refreshUserInfo();
    }


    /**
     * Null is ignored, and ",0" is checked before ",1" with a plain substring test: "a,01" opens
     * recharge, "a,10" opens sign-in with a stats event, and any other text does nothing. No login
     * check is made here.
     */
    public void handleAction(String action) {
        if (action != null) {
            if (action.contains(",0")) {
                Intent rechargeIntent = WebStoreInfoProvider.getInstance().getRechargeIntent(getActivity());
                startActivity(rechargeIntent);
            } else if (action.contains(",1")) {
                //进入签到页时，打点
                StatsReporter.onEvent(App.getInstance(), "sign_click", Collections.singletonMap("userid", UserSessionUtils.getUserId()));
                Intent signIntent = WebStoreInfoProvider.getInstance().getSignIntent(activity);
                startActivity(signIntent);
            }
        }
    }
}
