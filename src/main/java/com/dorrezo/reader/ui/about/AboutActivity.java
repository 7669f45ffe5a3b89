/*
 * Runs the About screen: version name with channel suffix, agreement and writer pages, a dial
 * shortcut, the QQ group, a share sheet and a manual update check. Clicks on the bound views all
 * go through onClick. The update check runs in UpdateChecker, which reports back through
 * checkUpdateSuccess or checkUpdateError. The share button opens an XmlViewDialogFragment tagged
 * "user_tag_book_share". Its selections return through XmlViewDialogEventString and go to a
 * ShareAction presenter.
 */
package com.dorrezo.reader.ui.about;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrezo.m.thirdloginshare.AuthListener;
import com.dorrezo.m.thirdloginshare.OneKeyLogin;
import com.dorrezo.m.thirdloginshare.OpenQQChat;
import com.dorrezo.reader.R;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.response.AppUpdateResponse;
import com.dorrezo.reader.share.ShareAction;
import com.dorrezo.reader.share.ShareView;
import com.dorrezo.reader.share.SharePresenter;
import com.dorrezo.reader.ui.browser.BrowserWebPageActivity;
import com.dorrezo.reader.ui.common.BaseActivity;
import com.dorrezo.reader.ui.dialogFragment.XmlViewDialogFragment;
import com.dorrezo.reader.ui.webstore.BookStoreActivity;
import com.dorrezo.reader.ui.webstore.WebStoreNavigator;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.ThemeColors;
import com.dorrezo.reader.utils.ToastUtils;
import com.dorrezo.reader.widget.ZLTopBar;

import rx.Subscription;

/**
 * 关于界面
 */

public class AboutActivity extends BaseActivity implements View.OnClickListener, ShareView {

    final String storeUrl = NetworkUtils.StoreConstants.STORE_URL;
    /**
     * Created in onCreate and cancelled in onDestroy.
     */
    UpdateChecker updateChecker;
    @BindView(R.id.tv_version_name)
    TextView tvVersionName;
    @BindView(R.id.tv_writer)
    TextView tvWriter;
    @BindView(R.id.btn_check_version)
    Button btnCheckVersion;
    @BindView(R.id.agreement_TV)
    TextView agreementTV;
    @BindView(R.id.agreement2)
    TextView agreement2;
    @BindView(R.id.tv_open_tel)
    TextView tvOpenTel;
    @BindView(R.id.share_btn)
    Button shareBtn;
    @BindView(R.id.ll_open_qq)
    LinearLayout llOpenQQ;
    @BindView(R.id.iv_qq)
    ImageView ivQQ;
    @BindView(R.id.zl_top_bar)
    ZLTopBar zlTopBar;
    /**
     * Filled by SharePresenter calling setPresenter on this view.
     */
    ShareAction presenter;
    private Subscription subscription;

    @Override
    public void setPresenter(ShareAction presenter) {
        this.presenter = presenter;
    }

    @Override
    public String getWkAnswerPageCode() {
        return "zlr15";
    }

    @Override
    public void XmlViewDialogEventString(String event) {
        // Share events are comma-separated with the chosen position last, e.g.
        // "user_tag_book_share,3" gives pos 3. A non-numeric last item makes parseInt throw.
        if (event.contains("user_tag_book_share")) {
            if (!NetworkUtils.isConnected()) {
                showToast(getString(R.string.network_error_no_network_tip));
                return;
            }
            String items[] = event.split(",");
            int pos = Integer.parseInt(items[items.length - 1]);
            // the presenter hands itself back through setPresenter
            if (presenter == null) new SharePresenter(this);
            presenter.share(this, null, pos, true);
        } else {
            // Other dialog events fall through to the base activity's handling.
            super.XmlViewDialogEventString(event);
        }
    }

    /**
     * Share results need no reaction on this screen.
     */
    @Override
    public void shareSucess(int position, boolean showresult) {

    }

    public void failure(int position, boolean showresult) {

    }

    public void cancel(){
        if(subscription !=null && subscription.isUnsubscribed())subscription.unsubscribe();
    }

    /**
     * Code 301 means no newer version and shows the up-to-date toast. Other errors are shown only
     * when DeviceUtils.isValidRestError accepts them; the rest are silent.
     */
    public void checkUpdateError(RestError error) {
        if (error.getCode() == 301) {
            ToastUtils.getInstance().showShortToast("已经是最新版本");
        } else if (DeviceUtils.isValidRestError(error)) {
            ToastUtils.getInstance().showShortToast(error.getMsg());
        }
    }

    /**
     * A response without a version name or download URL counts as no update. Otherwise the numeric
     * version codes are compared: a server code of 120 against a local 118 opens the update
     * dialog, while equal or lower codes show the up-to-date toast.
     */
    public void checkUpdateSuccess(AppUpdateResponse appUpdateResponse) {
        if (appUpdateResponse.getVersionName() == null || appUpdateResponse.getDownloadUrl() == null) {
            ToastUtils.getInstance().showShortToast("已经是最新版本");
            return;
        }
        // DeviceUtils.getVersionCode returns a string, so a non-numeric value would throw here.
        int currentVersoionCode = Integer.parseInt(DeviceUtils.getVersionCode());
        if (appUpdateResponse.getVersionCode() > currentVersoionCode) {
            showAppUpdateDialog(appUpdateResponse);
        } else {
            ToastUtils.getInstance().showShortToast("已经是最新版本");
        }
    }

    @Override
    public String getPageName() {
        return getResources().getString(R.string.about);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the QQ authorization flow; both callbacks keep the
        // AuthListener defaults.
        OneKeyLogin.qqAuthorizeCallBack(requestCode, resultCode, data, new AuthListener() {
            @Override
            public void onSuccess(Object value) {
                super.onSuccess(value);
            }

            @Override
            public void onError(Exception exception) {
                super.onError(exception);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back press uses the same scrollToFinishActivity exit as the top bar back button.
        scrollToFinishActivity();
    }

    @Override
    @OnClick({R.id.btn_check_version, R.id.share_btn, R.id.ll_open_qq, R.id.iv_qq, R.id.agreement_TV, R.id.agreement2, R.id.tv_open_tel})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_check_version:
                // The result arrives later through checkUpdateSuccess or checkUpdateError.
                updateChecker.checkUpdate2();
                break;
            case R.id.agreement_TV:
                startActivity(WebStoreNavigator.getInstance().createUrlIntent(context, NetworkUtils.StoreConstants.AGREEMENT_URL));
                break;
            case R.id.agreement2:
                startActivity(WebStoreNavigator.getInstance().createUrlIntent(context, NetworkUtils.StoreConstants.AGREEMENT2_URL));
                break;
            case R.id.tv_open_tel:
                // startActivity throws when no app handles ACTION_DIAL; the exception is
                // swallowed, so the tap then does nothing.
                try {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:01234567890"));
                    startActivity(intent);
                } catch (Exception e) {

                }
                break;
            case R.id.share_btn:
                // Skipped unless isResumed, because showing a fragment after the state has been
                // saved throws.
                if(!isResumed)return;
                // Dismissing any dialog already under the tag keeps a single share sheet on
                // screen.
                XmlViewDialogFragment tempFragment = (XmlViewDialogFragment) getSupportFragmentManager()
                        .findFragmentByTag("user_tag_book_share");
                if (tempFragment != null) {
                    tempFragment.dismiss();
                }
                // The tag here must match the one XmlViewDialogEventString checks for share
                // events.
                XmlViewDialogFragment.newInstanceWithImages(R.layout.dialog_popwindow_share_view_full, null, null, null, null, "user_tag_book_share", true, R.style.ZLDialogStyle_BottomFullScreen)
                        .show(getSupportFragmentManager(), "user_tag_book_share");
                break;
            case R.id.ll_open_qq:
            case R.id.iv_qq:
                OpenQQChat.openQQ(this,getResources().getString(R.string.qq_group), "");
                break;
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context must be set before any listener below uses it to build intents.
        context = this;
        setContentView(R.layout.activity_about);

        // Binding must come before the view fields are touched, because it assigns them and wires
        // the onClick listeners.
        ButterKnife.bind(this);
        String channel = DeviceUtils.getCurrentChannel();
        String versionName = DeviceUtils.getVersionName();
        // A non-empty channel is appended after an underscore: name "a" with channel "b" shows
        // "a_b".
        if (!TextUtils.isEmpty(channel)) {
            versionName = versionName + "_" + channel;
        }

        updateChecker = new UpdateChecker(this);
        {
            tvVersionName.setText(versionName);
        }
        String title = getResources().getString(R.string.about);
        agreementTV.getPaint().setFlags(8);
        agreement2.getPaint().setFlags(8);
        zlTopBar.setCenterTitle(title);
        zlTopBar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToFinishActivity();
            }
        });
        // Long-pressing the icon logs the theme colors; returning false leaves the long click
        // unconsumed.
        findViewById(R.id.iv_icon).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ThemeColors.getInstance().logThemeColors();
                return false;
            }
        });

        tvWriter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = BookStoreActivity.newIntent(context, NetworkUtils.StoreConstants.WRITER_URL);
                intent.putExtra("brower",true);
                startActivity(intent);
            }
        });
        findViewById(R.id.tv_icp).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                context.startActivity(BrowserWebPageActivity.newIntent(context, "https://beian.miit.gov.cn"));
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing the pending update request keeps its callbacks from reaching a destroyed
        // activity.
        if (updateChecker != null) updateChecker.cancel();
        super.onDestroy();
    }


}
