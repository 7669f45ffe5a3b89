/*
 * Login screen that offers one-tap Wi-Fi login plus password, mobile and third-party options, all
 * gated by the agreement checkbox. Wi-Fi and third-party choices may first raise a confirmation
 * dialog while audio plays. The confirm handler recovers the chosen method from the dialog tag.
 * The base class returns credentials through the *AuthLogin and weiboLogin hooks, and these pass
 * them to LoginPresenter. Every successful login arrives in dorrezoLoginSuccess, which replaces
 * the stored user, posts events and finishes with RESULT_OK. A sub-login screen that returns
 * RESULT_OK to onActivityResult finishes this screen the same way.
 */
package com.dorrezo.reader.ui.login.v2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.dorrezo.reader.R;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.db.UserTable;
import com.dorrezo.reader.event.AccountChangeEvent;
import com.dorrezo.reader.event.EventBus;
import com.dorrezo.reader.event.UserInfoUpdateEvent;
import com.dorrezo.reader.event.UserLoginEvent;
import com.dorrezo.reader.ui.webstore.WebStoreNavigator;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.ToastUtils;
import com.dorrezo.reader.utils.UserSessionUtils;

public class WifiLoginActivity extends BaseLoginActivity implements View.OnClickListener {
    @BindView(R.id.btn_dorrezo)
    ImageButton btnDorrezo;
    @BindView(R.id.btn_wechat)
    ImageButton btnWechat;
    @BindView(R.id.btn_qq)
    ImageButton btnQQ;
    @BindView(R.id.btn_sinaWeibo)
    ImageButton btnSinaWeibo;
    @BindView(R.id.btn_mobile)
    ImageButton btnMobile;
    @BindView(R.id.btn_dorrezoLogin)
    Button btnDorrezoLogin;
    @BindView(R.id.btn_wifiLogin)
    Button btnWifiLogin;
    @BindView(R.id.btn_otherLoginType)
    Button btnOtherLoginType;
    @BindView(R.id.btn_agreement)
    TextView btnAgreement;
    @BindView(R.id.btn_agreement2)
    TextView btnAgreement2;

    @BindView(R.id.ll_otherLoginType)
    LinearLayout llOtherLoginType;

    /**
     * Every login button checks this first and shows a toast instead of proceeding when it is
     * unchecked. The agreement links and the expand toggle ignore it.
     */
    @BindView(R.id.cb_agree)
    CheckBox cb_agree;

    /**
     * Back, title and divider are hidden, so the right-hand button, which calls closeActivity in
     * onClick, is the only exit in the bar.
     */
    private void initTopBar() {
        btnTopBarBack.setVisibility(View.GONE);
        tvTopBarTitle.setVisibility(View.GONE);
        btnTopBarRight.setVisibility(View.VISIBLE);
        btnTopBarRight.setOnClickListener(this);
        tvTopBarRightTitle.setVisibility(View.GONE);
        topBarLine.setVisibility(View.GONE);
    }

    public WifiLoginActivity() {

    }

    public static Intent newIntent(Context context) {
        return new Intent(context, WifiLoginActivity.class);
    }

    public static Intent newIntent(Activity activity) {
        return new Intent(activity, WifiLoginActivity.class);
    }

    /**
     * Codes are appended to the dialog tag by showAudioPlayingLoginWaring and read back as the
     * tag's last character, so each must stay exactly one character long.
     */
    public final String LOGIN_WIFI = "1";
    public final String LOGIN_WECHAT = "2";//weixin 2
    public final String LOGIN_QQ = "3";//qq 3
    /**
     * For example, the tag "audio_playing_warning3" contains AUDIO_PLAYING_WARNING and its last
     * character is "3", so the LOGIN_QQ branch shows the loading dialog and starts tencentQQLogin.
     * Tags without the prefix skip the switch entirely.
     */
    @Override
    public void confirmDialogPositiveEvent(String data) {
        super.confirmDialogPositiveEvent(data);
        if(data.contains(AUDIO_PLAYING_WARNING)){
            //标记的最后一位为登录方式
            String udata = data.substring(data.length()-1,data.length());
            switch (udata){
                // Confirming with code "1" starts Wi-Fi login.
                case LOGIN_WIFI:wifiLogin();break;
                case LOGIN_WECHAT:{
                    showLoadingDialog("正在登录...",true);
                    tencentWeichatLogin();
                    break;
                }
                case LOGIN_QQ:
                    showLoadingDialog("正在登录...",true);
                    tencentQQLogin();
                    break;
                default:break;
            }
        }
    }

    /**
     * Mobile login is launched with LAUNCH_LOGIN_REQUEST_CODE. When it succeeds, this screen also
     * reports RESULT_OK and closes, so the original caller sees a single success.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == LoginRouter.LAUNCH_LOGIN_REQUEST_CODE && resultCode == RESULT_OK)
        {
            setResult(RESULT_OK);
            finish();
        }
    }
    /**
     * btn_dorrezo and btn_dorrezoLogin open mobile login with type 2, and btn_mobile opens it with
     * type 1. The Wi-Fi, wechat and QQ buttons show a confirmation first when DeviceUtils reports
     * music playing; otherwise they start at once.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dorrezo:
            case R.id.btn_dorrezoLogin:{
                if(!this.cb_agree.isChecked()){
                    ToastUtils.getInstance().showShortToast("请勾选并同意《隐私政策》和《星河服务条款》");
                }else{
                    LoginRouter.getInstance().startMobileLogin(WifiLoginActivity.this, 2);
                }
                break;
            }
            case R.id.btn_wechat:{
                if(!this.cb_agree.isChecked()){
                    ToastUtils.getInstance().showShortToast("请勾选并同意《隐私政策》和《星河服务条款》");
                }else{
                    if(DeviceUtils.isMusicPlaying()) showAudioPlayingLoginWaring(LOGIN_WECHAT);
                    else{
                        showLoadingDialog("正在登录...",true);
                        tencentWeichatLogin();
                    }
                }

                break;
            }
            case R.id.btn_qq:{
                if(!this.cb_agree.isChecked()){
                    ToastUtils.getInstance().showShortToast("请勾选并同意《隐私政策》和《星河服务条款》");
                }else{
                    if(DeviceUtils.isMusicPlaying()) showAudioPlayingLoginWaring(LOGIN_QQ);
                    else{
                        showLoadingDialog("正在登录...",true);
                        tencentQQLogin();
                    }
                }

                break;
            }
            case R.id.btn_mobile:{
                if(!this.cb_agree.isChecked()){
                    ToastUtils.getInstance().showShortToast("请勾选并同意《隐私政策》和《星河服务条款》");
                }else{
                    LoginRouter.getInstance().startMobileLogin(WifiLoginActivity.this, 1);
                }
                break;
            }
            case R.id.btn_wifiLogin:{
                if(!this.cb_agree.isChecked()){
                    ToastUtils.getInstance().showShortToast("请勾选并同意《隐私政策》和《星河服务条款》");
                }else{
                    if(DeviceUtils.isMusicPlaying()) showAudioPlayingLoginWaring(LOGIN_WIFI);
                    else wifiLogin();
                }
                break;
            }
            // Toggles the extra login row and swaps the arrow icon to match. INVISIBLE keeps the
            // row's space in the layout, unlike GONE.
            case R.id.btn_otherLoginType:{
                if(llOtherLoginType.getVisibility()!= View.VISIBLE){
                    llOtherLoginType.setVisibility(View.VISIBLE);
                    Drawable drawable= getResources().getDrawable(R.mipmap.icon_zhankai);
                    // setCompoundDrawables uses the drawable's current bounds, so the bounds are
                    // set from its minimum size first.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    btnOtherLoginType.setCompoundDrawables(null,null,drawable,null);
                }else{
                    llOtherLoginType.setVisibility(View.INVISIBLE);
                    Drawable drawable= getResources().getDrawable(R.mipmap.icon_shouqi);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    btnOtherLoginType.setCompoundDrawables(null,null,drawable,null);
                }
                break;
            }
            case R.id.btn_agreement:{
                startActivity(WebStoreNavigator.getInstance().createUrlIntent(this, NetworkUtils.UrlConstants.AGREEMENT_URL));
                break;
            }
            case R.id.btn_agreement2:{
                startActivity(WebStoreNavigator.getInstance().createUrlIntent(this, NetworkUtils.UrlConstants.AGREEMENT2_URL));
                break;
            }
            case R.id.btnTopBarRight:{
                closeActivity();
                break;
            }
            default:break;
        }
    }

    /**
     * Created in onCreate with this activity as its callback target. The auth hooks below pass
     * credentials to it.
     */
    LoginPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_wifi_login);

        initTopBar();

        btnWechat.setOnClickListener(this);
        btnQQ.setOnClickListener(this);
        btnSinaWeibo.setOnClickListener(this);
        btnMobile.setOnClickListener(this);

        btnDorrezoLogin.setOnClickListener(this);
        btnWifiLogin.setOnClickListener(this);
        btnOtherLoginType.setOnClickListener(this);

        btnDorrezo.setOnClickListener(this);

        presenter = new LoginPresenter(this);

        //下划线
        btnAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        btnAgreement2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        btnAgreement.setOnClickListener(this);
        btnAgreement2.setOnClickListener(this);
    }
    private static final String AUDIO_PLAYING_WARNING = "audio_playing_warning";
    public void showAudioPlayingLoginWaring(String dialogType){
        // The login code is appended to the tag so confirmDialogPositiveEvent can tell which login
        // to resume.
        showConfirmDialog("登录提示","登录新账号后，正在播放中的节目将停止。", "取消", "继续登录", AUDIO_PLAYING_WARNING+dialogType);
    }
    /**
     * Overrides the base class with a fixed code for this screen.
     */
    @Override
    public String getWkAnswerPageCode() {
        return "zlr18";
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    /**
     * Every successful login route in LoginPresenter ends here. The current session is cleared
     * before the returned user is saved. Three events then announce the change, and RESULT_OK goes
     * back to whoever launched this screen.
     */
    @Override
    public void dorrezoLoginSuccess(User user) {
        super.dorrezoLoginSuccess(user);
        pdDismisLoadingDialog();
        //退出登录
        UserSessionUtils.logout();
        //存储
        UserTable.save(UserTable.fromUser(user, 1L));
        //通知
        EventBus.getInstance().postDefault(new UserLoginEvent());
        EventBus.getInstance().postDefault(new AccountChangeEvent());
        EventBus.getInstance().postDefault(new UserInfoUpdateEvent());
        //返回成功
        setResult(RESULT_OK);

        finish();
    }

    /**
     * Shows a loading dialog and hands the code to the presenter. The outcome returns through
     * dorrezoLoginSuccess or the base failure callback.
     */
    @Override
    public void wifiAuthLogin(String authCode) {
        super.wifiAuthLogin(authCode);
        showLoadingDialog("正在登录...");
        presenter.wifiLogin(authCode);
    }

    @Override
    public void qqAuthLogin(String accessToken, String openId) {
        super.qqAuthLogin(accessToken, openId);
        showLoadingDialog("正在登录...");
        presenter.qqLogin(accessToken,openId);
    }

    @Override
    public void weiboLogin(String accessToken, String openId) {
        super.weiboLogin(accessToken, openId);
        showLoadingDialog("正在登录...");
        presenter.weiboLogin(accessToken,openId);
    }

    @Override
    public void weichatAuthLogin(String authCode) {
        super.weichatAuthLogin(authCode);
        showLoadingDialog("正在登录...");
        presenter.weichatLogin(authCode);
    }
}
