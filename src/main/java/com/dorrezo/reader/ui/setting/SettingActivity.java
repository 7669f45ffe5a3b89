/*
 * Shows the settings screen: it binds its rows, decides whether the logout entry is visible, sends
 * each row tap to another screen or a dialog, and fills an agreement list fetched through
 * SettingPresenter. onCreate creates the presenter and starts the request, and the presenter then
 * calls getAgreementDataSuccess or getAgreementDataError, which rebuild the agreement container.
 * Logout runs only after confirmDialogPositiveEvent receives the dialog tag user_tag_logut. The
 * presenter's request is cancelled in onDestroy, and an EmptyListHolder event on RxBus closes the
 * screen.
 */
package com.dorrezo.reader.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrezo.reader.R;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.api.response.SettingAgreementBean;
import com.dorrezo.reader.event.EmptyListHolder;
import com.dorrezo.reader.event.RxBus;
import com.dorrezo.reader.event.Visibility;
import com.dorrezo.reader.ui.about.AboutActivity;
import com.dorrezo.reader.ui.autobuy.AutoBuyListActivity;
import com.dorrezo.reader.ui.common.BaseActivity;
import com.dorrezo.reader.ui.manageAccount.ManageAccountActivity;
import com.dorrezo.reader.ui.manageAccount.RemoveAccountActivity;
import com.dorrezo.reader.ui.notify.ManageNotifyActivity;
import com.dorrezo.reader.ui.notify.RecommendSettingActivity;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.ui.teenager.TeenagerModeActivity;
import com.dorrezo.reader.ui.webstore.WebStoreNavigator;
import com.dorrezo.reader.utils.AdUtils;
import com.dorrezo.reader.utils.ClickThrottle;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.widget.ZLTopBar;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created in onCreate and released in onDestroy; it reports the agreement request's outcome
     * through getAgreementDataSuccess or getAgreementDataError.
     */
    SettingPresenter presenter;

    /**
     * Bound fields are assigned by SettingActivity_ViewBinding during ButterKnife.bind and stay
     * null before that call.
     */
    @BindView(R.id.tv_setting_logout)
    TextView tvLogout;
    @BindView(R.id.zl_topbar_setting)
    ZLTopBar zlTopBar;
    @BindView(R.id.ll_setting_about)
    LinearLayout llAbout;
    @BindView(R.id.ll_setting_auto_buy)
    LinearLayout llAutoBuy;

    @BindView(R.id.ll_setting_notify)
    LinearLayout llNotify;
    @BindView(R.id.ll_setting_account)
    LinearLayout llAccount;
    @BindView(R.id.ll_user_guard)
    LinearLayout llUserGuard;

    /**
     * Holds one inflated row per agreement; it is emptied and hidden in onCreate and rebuilt on
     * every presenter callback.
     */
    @BindView(R.id.ll_setting_agreement)
    LinearLayout llAgreement;
    @BindView(R.id.ll_teenager_mode)
    LinearLayout llTeenager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_setting);
        // Binding must come before any use of the annotated fields, including the top bar and
        // logout lines just below.
        ButterKnife.bind(this);
        presenter = new SettingPresenter(this);
        // Top-bar clicks enter the same onClick as the rows, where only the ids handled in the
        // switch cause an action.
        zlTopBar.setOnClickListener(this);

        // The logout entry appears only for a logged-in user whose getDeviceOnly() is not 1; a
        // logged-out user, or one with the value 1, gets it hidden.
        if (UserSessionUtils.isLoggedIn(this) && UserSessionUtils.getCurrentUser().getDeviceOnly() != 1) {
            tvLogout.setVisibility(View.VISIBLE);
        } else {
            tvLogout.setVisibility(View.GONE);
        }

        // The container stays hidden from here until getAgreementDataSuccess receives a non-empty
        // list.
        presenter.loadAgreements();

        llAgreement.removeAllViews();
        llAgreement.setVisibility(View.GONE);
    }

    /**
     * 添加一条协议入口
     */
    private void addAgreementView(final SettingAgreementBean agreement) {
        // Skips an unbound container, a null entry or an entry with an empty name. Each row shows
        // the entry's name, and only entries with a non-empty URL get a click listener that opens
        // that URL through WebStoreNavigator, so a name-only entry is plain text.
        if (llAgreement == null || agreement == null || TextUtils.isEmpty(agreement.getName())) {
            return;
        }
        View agreementView = LayoutInflater.from(this).inflate(R.layout.item_setting_agreement, null, false);
        TextView tvAgreement = agreementView.findViewById(R.id.tv_setting_agreement);
        tvAgreement.setText(agreement.getName());
        if (!TextUtils.isEmpty(agreement.getUrl())) {
            agreementView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(WebStoreNavigator.getInstance().createUrlIntent(SettingActivity.this, agreement.getUrl()));
                }
            });
        }
        // Rows are appended in call order, so the order of the list given to
        // getAgreementDataSuccess is the on-screen order.
        llAgreement.addView(agreementView);
    }

    /**
     * Called by the presenter when the agreement request fails; the null check covers a callback
     * that arrives after the views were unbound.
     */
    public void getAgreementDataError(RestError e) {
        if (llAgreement != null) {
            llAgreement.removeAllViews();
            llAgreement.setVisibility(View.GONE);
        }
    }

    /**
     * Old rows are cleared first, so repeated callbacks never duplicate entries. A null or empty
     * list hides the container. Otherwise entries with a null or empty name are skipped and the
     * container is shown: for example, three entries with one unnamed give two rows.
     */
    public void getAgreementDataSuccess(List<SettingAgreementBean> agreementList) {
        if (llAgreement != null) {
            llAgreement.removeAllViews();
            if (agreementList == null || agreementList.size() <= 0) {
                llAgreement.setVisibility(View.GONE);
            } else {
                for (SettingAgreementBean agreement : agreementList) {
                    if (agreement != null && !TextUtils.isEmpty(agreement.getName())) {
                        addAgreementView(agreement);
                    }
                }
                llAgreement.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * These are the nine ids the generated binding wires to this method; back_bt is not among
     * them.
     */
    @OnClick({R.id.tv_setting_logout, R.id.ll_setting_about,
            R.id.ll_setting_auto_buy, R.id.ll_user_guard, R.id.ll_setting_account, R.id.ll_setting_notify,
            R.id.ll_setting_remove_account, R.id.ll_setting_recommend, R.id.ll_teenager_mode
    })
    @Override
    public void onClick(View view) {
        // A throttled repeat tap returns before any branch, so a double tap cannot open two
        // screens or two dialogs.
        if (ClickThrottle.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.back_bt:
                scrollToFinishActivity();
                break;
            case R.id.tv_setting_logout:
                String message = getString(R.string.logout);
                // While DeviceUtils reports music playing, the confirmation uses a music-specific
                // message; the tag passed below is the one confirmDialogPositiveEvent matches to
                // log out.
                if (DeviceUtils.isMusicPlaying()) {
                    message = getString(R.string.logout_music_tips);
                }
                showConfirmDialog(getString(R.string.is_logout),
                        message,
                        getString(R.string.logout_cancel),
                        getString(R.string.logout_confirm),
                        "user_tag_logut");
                break;
            case R.id.ll_teenager_mode:
                //判断是否开启青少年模式
                if (AdUtils.getInstance().isTeenagerModeEnabled()) {
                    TeenagerModeActivity.start(this, false);
                } else {
                    TeenagerModeActivity.start(this, true);
                }
                break;
            case R.id.ll_setting_about:
                startActivity(new Intent(context, AboutActivity.class));
                break;
            case R.id.ll_setting_notify:
                startActivity(new Intent(context, ManageNotifyActivity.class));
                break;
            case R.id.ll_setting_account:
                // Started for a result with request code 100, the same code the remove-account
                // screen uses.
                startActivityForResult(new Intent(context, ManageAccountActivity.class), 100);
                break;
            case R.id.ll_setting_remove_account:
                //检查是否是作者：如果是作者不能删除账号，并弹框提示
                User user = UserSessionUtils.getCurrentUser();
                // A user whose getIsAuthor() is 1 gets only a notice dialog with an empty negative
                // label. Its tag user_tag_account_remove does not match the logout check, so
                // confirming it runs nothing in this class. A null user, or any other value, goes
                // on to the remove-account screen.
                if (user != null && user.getIsAuthor() == 1) {
                    String content = "由于您的账号同时为作家账号，为了您更高级别的作家权益和数据不会丢失，需要您先去作家助手app、星河网申请注销作家账号或者联系责编协助注销作家账号后，再注销星河小说app账号";
                    showConfirmDialog(
                            "重要提醒",
                            content,
                            "",
                            "知道了",
                            "user_tag_account_remove");
                } else {
                    startActivityForResult(new Intent(this, RemoveAccountActivity.class), 100);
                }
                break;
            case R.id.ll_setting_auto_buy:
                startActivity(new Intent(context, AutoBuyListActivity.class));
                break;
            case R.id.ll_user_guard:
                // Reuses the auto-buy list screen, with the isGuard extra set to true.
                Intent intent = new Intent(context, AutoBuyListActivity.class);
                intent.putExtra("isGuard", true);
                startActivity(intent);
                break;
            case R.id.ll_setting_recommend:
                startActivity(new Intent(this, RecommendSettingActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 退出登录
     */
    public void logoutAccount() {
        // Reached only from confirmDialogPositiveEvent in this class. It tells ChapterCache the
        // account changed and posts a Visibility event on RxBus before closing this screen.
        ChapterCache.getInstance().sendChangeAccountAction(this);
        RxBus.getInstance().postDefault(new Visibility());
        finish();
    }

    @Override
    public void confirmDialogPositiveEvent(String tag) {
        // Matches by substring, so any tag containing user_tag_logut logs out; other tags, such as
        // the remove-account notice, do nothing.
        if (tag.contains("user_tag_logut")) {
            logoutAccount();
        }

    }

    @Override
    public void rxSubscription() {
        super.rxSubscription();

        // Any EmptyListHolder observed with the argument 1 closes this screen. The subscription
        // joins the inherited subscriptionList next to those added by super.rxSubscription.
        Subscription subscription = RxBus.getInstance()
                .observe(1, EmptyListHolder.class)
                .subscribe(new Action1<EmptyListHolder>() {
                    @Override
                    public void call(EmptyListHolder emptyListHolder) {
                        finish();
                    }
                });
        subscriptionList.add(subscription);
    }

    @Override
    protected void onDestroy() {
        // Releasing before super cancels the agreement request, so a late response no longer calls
        // the getAgreementData methods on a destroyed activity.
        if (presenter != null) {
            presenter.release();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back presses use the same scrollToFinishActivity exit as the back_bt case, not the
        // default finish.
        scrollToFinishActivity();
    }

    @Override
    public String getPageName() {
        return "设置页面";
    }

    @Override
    public String getWkAnswerPageCode() {
        return "zlr13";
    }
}
