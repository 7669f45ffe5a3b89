/*
 * Base activity for the login screens. It connects QQ, WeChat and a WiFi-key auth SDK to empty
 * hook methods (qqAuthLogin, weichatAuthLogin, wifiAuthLogin) that a subclass can override, and it
 * shares loading, confirm and image-code dialogs, an SMS countdown and a night-mode overlay.
 * onCreate opens three RxEventBus subscriptions that receive WeChat and WiFi auth answers and
 * night-mode changes; QQ results arrive through onActivityResult and thirdAuthListener or
 * qqUiListener. The resumed flag, set in onResume and cleared in onPause, gates every dialog show
 * or dismiss. onDestroy tears down the subscriptions, the timer, queued countdown messages and the
 * auth API.
 */
package com.dorrezo.reader.ui.login.v2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.elbebex.sdk.openapi.AuthApi;
import com.elbebex.sdk.openapi.AuthApiFactory;
import com.elbebex.sdk.openapi.AuthParams;
import com.elbebex.sdk.utils.UIUtils;
import com.dorrezo.m.thirdloginshare.AuthListener;
import com.dorrezo.m.thirdloginshare.OneKeyLogin;
import com.dorrezo.m.thirdloginshare.QQResponse;
import com.dorrezo.reader.R;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.cache.AppConfig;
import com.dorrezo.reader.event.NightModeEvent;
import com.dorrezo.reader.event.RxEventBus;
import com.dorrezo.reader.event.TextHolder;
import com.dorrezo.reader.ui.dialogFragment.ConfirmDialogFragment;
import com.dorrezo.reader.ui.dialogFragment.LoadingDialogFragment;
import com.dorrezo.reader.ui.readV2.settings.ReadSettings;
import com.dorrezo.reader.ui.webstore.WebStoreNavigator;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.KeyboardUtils;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.StatusBarUtils;
import com.dorrezo.reader.utils.StatusBarUtils;
import com.dorrezo.reader.utils.ToastUtils;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.widget.TopBarLine;

import app.answer.track.AnswerTracker;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action1;

/**
 * activity 父类
 *
 */

public class BaseLoginActivity extends AppCompatActivity
        implements LoadingDialogFragment.LoadingDialogInteractionListener, ConfirmDialogFragment.ConfirmDialogInteractionListener {
    /**
     * True only between onResume and onPause. The dialog methods check it so that no fragment
     * transaction is attempted while the activity is not in the foreground.
     */
    protected boolean resumed;
    /**
     * Holds every subscription opened in rxSubscription; it is created in onCreate before
     * rxSubscription runs, and unsubscribe walks it in onDestroy.
     */
    public List<Subscription> subscriptionList;
    /**
     * The timer and task drive the SMS countdown; startSmsCodeTimer replaces both, and cancelTimer
     * stops them.
     */
    Timer smsTimer;
    TimerTask smsTimerTask;
    /**
     * Assigned in onCreate, so showToast, changeNightMode and wifiLogin need onCreate to have run
     * before they use it.
     */
    Context context;
    /**
     * Seconds left in the SMS countdown; countdownHandler decrements it before each updateSmsTime
     * call.
     */
    int smsCountdown;
    /**
     * Created in onCreate and released in onDestroy; wifiLogin uses it to detect the WiFi-key app
     * and send the auth request.
     */
    AuthApi wifiApi;


    /**
     * ButterKnife fills these top-bar views in setContentView, so each layout a subclass sets must
     * provide these ids, because none of the bindings is marked optional.
     */
    @BindView(R.id.btn_top_bar_back)
    ImageButton btnTopBarBack;
    @BindView(R.id.btn_top_bar_right)
    ImageButton btnTopBarRight;
    @BindView(R.id.tv_top_bar_title)
    TextView tvTopBarTitle;
    @BindView(R.id.tv_top_bar_right_title)
    TextView tvTopBarRightTitle;
    @BindView(R.id.top_bar_line)
    TopBarLine topBarLine;

    /**
     * Page-tracking parameters filled by initPageInfoExtMap and passed to AnswerTracker on every
     * resume and pause; "ext" is reset to an empty string each time.
     */
    HashMap<String, Object> pageInfoMap = new HashMap<>();

    /**
     * Results 1001 and 1002 with RESULT_OK send RESULT_OK back to the caller and close this
     * screen. Every other result, including a cancel on those two codes, goes to the QQ SDK
     * callback with thirdAuthListener, which tencentQQLogin assigns.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == 1002 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        } else {
            OneKeyLogin.qqAuthorizeCallBack(requestCode, resultCode, data, thirdAuthListener);
        }
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);

        // Looked up after the layout is inflated; layouts without a status_bar_bg_view get the
        // status-bar styling but no placeholder resizing.
        View mStatusBarLayoutView = findViewById(R.id.status_bar_bg_view);

        // On API 23 and later the status bar is made transparent with dark icons; older versions
        // only get the translucent flag, which onCreate has already set once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtils.setTransparentStatusBarForView(this, null);
            StatusBarUtils.setLightStatusBar(this);
        }else{
            StatusBarUtils.setTranslucentStatus(this);
        }

        if (mStatusBarLayoutView != null) {
            // Above KITKAT (API 20 and later) the placeholder view takes the real status-bar
            // height so content starts below the bar; on KITKAT and earlier it collapses to 0.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                ViewGroup.LayoutParams layoutParams = mStatusBarLayoutView.getLayoutParams();
                layoutParams.height = StatusBarUtils.getStatusBarHeight(this);
                mStatusBarLayoutView.setLayoutParams(layoutParams);
            } else {
                ViewGroup.LayoutParams layoutParams = mStatusBarLayoutView.getLayoutParams();
                layoutParams.height = 0;
                mStatusBarLayoutView.setLayoutParams(layoutParams);
            }
        }
        // Binding runs only after the layout is set, because the @BindView targets exist only in
        // the inflated layout.
        ButterKnife.bind(this);

        //改变夜间模式
        changeNightMode(ReadSettings.getInstance().isNightMode(), false);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before context is set. It calls getWkAnswerPageCode, so an override of that method
        // should not depend on state created later in onCreate.
        initPageInfoExtMap();
        context = this;
        subscriptionList = new ArrayList<>();
        StatusBarUtils.setTranslucentStatus(this);
        // Subscriptions start here and last until onDestroy, so an instance left in the back stack
        // still receives auth and night-mode events.
        rxSubscription();
        wifiApi = AuthApiFactory.createApi(this);
    }

    @Override
    protected void onDestroy() {
        // Teardown order: stop the event subscriptions, stop the timer thread, drop countdown
        // messages already queued on the main thread, then release the auth API.
        unsubscribe();
        cancelTimer();
        // cancelTimer does not remove messages the timer already posted, so without this call
        // updateSmsTime could still run after destruction.
        countdownHandler.removeCallbacksAndMessages(null);
        wifiApi.release();
        super.onDestroy();

    }

    //方便界面处理
    @Override
    protected void onPause() {
        // Cleared before super.onPause so that any dialog call made during pausing is already
        // refused.
        this.resumed = false;
        super.onPause();
        // "ext" is cleared before the close event so per-action values set during the visit are
        // not reported again.
        pageInfoMap.put("ext", "");
        AnswerTracker.trackPageClose(getWkAnswerPageCode(), pageInfoMap);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.resumed = true;
        pageInfoMap.put("ext", "");
        // Refreshed on every resume because the last page can change while this screen is in the
        // background.
        pageInfoMap.put("prepagecode", AnswerTracker.sLastPage);
        AnswerTracker.trackPageOpen(getWkAnswerPageCode(), pageInfoMap);
    }

    /**
     * 页面关闭
     */
    public void closeActivity() {
        finish();
    }

    /**
     * Changes cancelability only of a confirm dialog that is already shown under the "btns_dialog"
     * tag; it does nothing otherwise.
     */
    public void setConfirmIsCanable(boolean b) {
        ConfirmDialogFragment dialogFragment = (ConfirmDialogFragment) getSupportFragmentManager().findFragmentByTag("btns_dialog");
        if (null != dialogFragment) {
            dialogFragment.setCancelable(b);
        }
    }

    /**
     * 显示加载中dialog
     *
     * @param message 显示的文字
     */
    public void showLoadingDialog(String message) {
        // Defaults to a cancelable dialog with no type.
        showLoadingDialog(message, true);
    }

    /**
     * 显示加载中dialog
     *
     * @param message         显示的文字
     * @param cancelAvailable 是否可以取消
     */
    public void showLoadingDialog(String message, boolean cancelAvailable) {
        showLoadingDialog(message, null, cancelAvailable);
    }

    /**
     * Keeps a single loading dialog under the "dialog_loading" tag: the first call creates and
     * shows it, and later calls only update its message, type and cancelability. Calls while not
     * resumed are dropped.
     */
    public void showLoadingDialog(String message, String type, boolean cancelAvailable) {
        if (!this.resumed) {
            return;
        }
        LoadingDialogFragment dialogFragment = (LoadingDialogFragment) getSupportFragmentManager().findFragmentByTag("dialog_loading");


        if (null == dialogFragment) {
            dialogFragment = LoadingDialogFragment.newInstanceWithCancel(message, type, cancelAvailable);
            dialogFragment.show(getSupportFragmentManager(), "dialog_loading");
        } else {
            dialogFragment.updateMessage(message, type, cancelAvailable);
        }

    }

    /**
     * Dismisses the tagged loading dialog if present. A dismiss requested while the activity is
     * paused is dropped, just like a show.
     */
    public void pdDismisLoadingDialog() {

        if (!this.resumed) {
            return;
        }
        LoadingDialogFragment dialogFragment = (LoadingDialogFragment) getSupportFragmentManager().findFragmentByTag("dialog_loading");

        if (null != dialogFragment) {
            dialogFragment.dismiss();
        }

    }


    /**
     * 显示dialog
     *
     * @param iconRes
     * @param title
     * @param message
     * @param positiveButtonText
     * @param negativeButtonText
     * @param cancelAvailable    是否可取消
     * @param userTag            用户自定义标识符
     */
    public void showConfirmDialog(int iconRes, String title, String message,
                                  String positiveButtonText, String negativeButtonText, boolean cancelAvailable,
                                  String userTag) {
        // Unlike the loading dialog, an existing "btns_dialog" is not updated; a second request
        // while one is showing is ignored.
        if (!resumed) {
            return;
        }
        ConfirmDialogFragment confirmDialogFragment = (ConfirmDialogFragment)
                getSupportFragmentManager().findFragmentByTag("btns_dialog");

        if (null == confirmDialogFragment) {
            confirmDialogFragment = ConfirmDialogFragment.newInstance(iconRes, title, message, positiveButtonText,
                    negativeButtonText, cancelAvailable, userTag);
            confirmDialogFragment.show(getSupportFragmentManager(), "btns_dialog");
        }
    }

    /**
     * 显示dialog
     *
     * @param title
     * @param message
     * @param positiveButtonText
     * @param negativeButtonText
     * @param userTag            用户自定义标识符
     */
    public void showConfirmDialog(String title, String message,
                                  String positiveButtonText, String negativeButtonText, String userTag) {
        // Shorthand with no icon (0) and a cancelable dialog.
        showConfirmDialog(0, title, message, positiveButtonText, negativeButtonText, true, userTag);
    }

    /**
     * dismiss callback
     *
     * @param userTag 用户自定义的tag
     */
    @Override
    public void dialogFragmentDismissEvent(String userTag) {

    }

    @Override
    public void dialogFragmentCancelEvent(String userTag) {

    }

    /**
     * dialog positive button 点击事件
     *
     * @param userTag 用户自定义的tag
     */
    @Override
    public void confirmDialogPositiveEvent(String userTag) {
        // Tags are matched with contains, so a tag may carry extra text after the key.
        // Account-warning and task tags open login for result 8989, and the audio-play and
        // download tags store a 1 in AppConfig slots 9 and 8.
        if (userTag.contains("user_tag_auto_account_warning")
                || userTag.contains("user_tag_task")) {
            //去登录
            LoginRouter.getInstance().startLoginForResult(this, 8989);
        } else if (userTag.contains("user_tag_audio_book_play")) {
            onDialogPositiveAction(true, userTag);
            AppConfig.getInstance().putInt(9, 1);
        } else if (userTag.contains("user_tag_book_download")) {
            onDialogPositiveAction(false, userTag);
            AppConfig.getInstance().putInt(8, 1);

        }
    }

    private void onDialogPositiveAction(boolean isPlayingAudio, String userTag) {

    }

    /**
     * dialog negative button 点击事件
     *
     * @param userTag 用户自定义的tag
     */
    @Override
    public void confirmDialogNegativeEvent(String userTag) {
        // Null tags are ignored here; the positive handler has no such check.
        if (userTag == null) return;

        // The sdcard-exit tag ends the whole process at once rather than just finishing the
        // activity.
        if (userTag.contains("user_tag_exitsdcard")) {
            android.os.Process.killProcess(android.os.Process.myPid());

        } else if (userTag.contains("user_tag_auto_account_warning")) {
            // The suffix chooses the action. For example, "user_tag_auto_account_warning,0" leads
            // to login or recharge, while ",1" opens the web store. A tag containing both suffixes
            // takes the ",0" branch because it is checked first.
            if (userTag.contains(",0")) {
                // Users who are not logged in, and users whose account has getDeviceOnly() == 1,
                // are sent to login; every other logged-in user goes to the recharge page with
                // from=4 and bookid "-".
                if (!UserSessionUtils.isLoggedIn(this) || UserSessionUtils.getCurrentUser().getDeviceOnly() == 1) {
                    LoginRouter.getInstance().startLoginForResult(this, 8989);

                } else {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("from", "4");
                    params.put("bookid", "-");
                    startActivity(WebStoreNavigator.getInstance().createRechargeIntent(this, NetworkUtils.UrlConstants.RECHARGE_URL, params));
                }
            } else if (userTag.contains(",1")) {
                startActivity(WebStoreNavigator.getInstance().createStoreIntent(context));

            }
        }
    }

    public void cancelEvent(String userTag) {

    }

    /**
     * Shows a new captcha dialog every time, dismissing any previous one first. The stored
     * imageCodeBitmap is shown only if it is still usable, and confirm passes the typed text to
     * imageCodeConfirmed.
     */
    public void showImageCodeDialog() {
        if (imageCodeDialog != null) {
            imageCodeDialog.dismiss();
        }
        imageCodeDialog = new AlertDialog.Builder(this).create();
        View dialogView = getLayoutInflater().inflate(R.layout.view_image_yzm, null);
        imageCodeView = (ImageView) dialogView.findViewById(R.id.iv_captcah);
        // A recycled bitmap cannot be drawn, so in that case the image view keeps its layout
        // default.
        if (imageCodeBitmap != null && !imageCodeBitmap.isRecycled()) {
            imageCodeView.setImageBitmap(imageCodeBitmap);
        }
        View ivClose = dialogView.findViewById(R.id.iv_image_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (imageCodeDialog != null && imageCodeDialog.isShowing()) {
                    imageCodeDialog.dismiss();
                }
            }
        });
        imageCodeEdit = (EditText) dialogView.findViewById(R.id.edt_image_chaptcar);
        imageCodeConfirmButton = (Button) dialogView.findViewById(R.id.btn_image_confirm);

        imageCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        imageCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The confirm button follows the text: it is disabled when the field is empty and
                // enabled as soon as it has any character.
                if (TextUtils.isEmpty(editable.toString())) {
                    imageCodeConfirmButton.setEnabled(false);
                } else {
                    imageCodeConfirmButton.setEnabled(true);
                }
            }
        });
        imageCodeConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageCodeConfirmed(imageCodeEdit.getText().toString());
            }
        });
        // Zero spacing so the inflated layout fills the dialog edge to edge.
        imageCodeDialog.setView(dialogView, 0, 0, 0, 0);
        imageCodeDialog.show();
        // The width is set after show(), once the dialog window exists. It is five sixths of the
        // screen width with integer division: for 1080 px, 1080 - 180 = 900.
        int widows = getWindowManager().getDefaultDisplay().getWidth();
        WindowManager.LayoutParams p = imageCodeDialog.getWindow().getAttributes();
        p.width = widows - widows / 6;
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        p.gravity = Gravity.CENTER;
        imageCodeDialog.getWindow().setAttributes(p);
        // Opens the soft keyboard on the code field so the user can type at once.
        KeyboardUtils.showKeyboard(imageCodeEdit, true);
    }

    /**
     * Safe to call whether or not the dialog was ever created.
     */
    public void dismissImageCodeDialog() {
        if (imageCodeDialog != null) {
            if (imageCodeDialog.isShowing()) {
                imageCodeDialog.dismiss();
            }
        }
    }

    /**
     * No-op in this class; the confirm button of the captcha dialog calls it with the text
     * entered.
     */
    public void imageCodeConfirmed(String code) {
    }

    ImageView imageCodeView;
    EditText imageCodeEdit;
    Bitmap imageCodeBitmap;
    Button imageCodeConfirmButton;
    AlertDialog imageCodeDialog = null;

    //QQAuth
    public void qqAuthLogin(String access_token, String openid) {

    }


    //微信认证登录
    public void weichatAuthLogin(String code) {

    }

    public void tencentWeichatLogin() {
        // Success only reaches the base listener; the WeChat code that reaches weichatAuthLogin
        // comes through the SendAuth.Resp subscription in rxSubscription.
        OneKeyLogin.oneKeyAuthorize(this, OneKeyLogin.Platform.WEICHAT, new AuthListener() {
            @Override
            public void onSuccess(Object obj) {
                super.onSuccess(obj);
            }

            @Override
            public void onCancel() {
                super.onCancel();
                // The Handler binds to the current thread's looper, so this callback must run on a
                // looper thread. The loading dialog is dismissed 200 ms later.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pdDismisLoadingDialog();
                    }
                }, 200);
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pdDismisLoadingDialog();
                    }
                }, 200);
            }
        });
    }


    /**
     * Created while the activity is constructed, so it handles messages on the main thread. Timer
     * ticks from a background thread arrive here, and each tick decrements smsCountdown and
     * reports the new value.
     */
    final Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            updateSmsTime(--smsCountdown);
        }
    };

    /**
     * 每秒更新倒计时
     *
     * @param time
     */
    public void updateSmsTime(int time) {

    }

    /**
     * Runs on the Timer's own thread and only posts a message, leaving all UI work to
     * countdownHandler.
     */
    public class SmsCountdownTask extends TimerTask {
        @Override
        public void run() {
            countdownHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Cancels any running countdown first so only one timer ticks. With 61 and a first tick at
     * delay 0, updateSmsTime receives 60 at once, then 59, 58 and so on each second until
     * cancelTimer is called.
     */
    public void startSmsCodeTimer() {
        cancelTimer();
        smsCountdown = 61;
        smsTimer = new Timer();
        smsTimerTask = new SmsCountdownTask();
        smsTimer.schedule(smsTimerTask, 0, 1000);
    }

    /**
     * Cancels the task and the timer thread; both fields keep their references, and
     * startSmsCodeTimer replaces them on the next run.
     */
    public void cancelTimer() {
        if (smsTimerTask != null) {
            smsTimerTask.cancel();
        }
        if (smsTimer != null) {
            smsTimer.cancel();
        }
    }


    //QQ认证
    AuthListener thirdAuthListener;
    //腾讯QQ登录
    public void tencentQQLogin() {
        // Kept in a field because the QQ result arrives later through onActivityResult, which
        // passes this same listener to qqAuthorizeCallBack.
        thirdAuthListener = new AuthListener() {
            @Override
            public void onCancel() {
                super.onCancel();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pdDismisLoadingDialog();
                    }
                }, 200);
                ToastUtils.getInstance().showShortToast("授权失败");
            }

            @Override
            public void onError(Exception e) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pdDismisLoadingDialog();
                    }
                }, 200);
                ToastUtils.getInstance().showShortToast("授权失败");
            }

            @Override
            public void onSuccess(Object obj) {
                // Only a QQResponse starts a login: the loading dialog is shown and the token and
                // openid go to qqAuthLogin. Any other object only reaches the base listener.
                if (obj instanceof QQResponse) {
                    QQResponse qqResponse = (QQResponse) obj;
                    showLoadingDialog("正在登录...", true);
                    qqAuthLogin(qqResponse.getAccess_token(), qqResponse.getOpenid());
                }
                super.onSuccess(obj);
            }
        };
        // The raw QQ SDK listener is attached as well, so a result can arrive through either path;
        // both lead to qqAuthLogin.
        thirdAuthListener.setQqIUiListener(qqUiListener);
        OneKeyLogin.oneKeyAuthorize(this, OneKeyLogin.Platform.QQ, thirdAuthListener);
    }

    //QQ登录认证回调
    IUiListener qqUiListener = new IUiListener() {
        @Override
        public void onCancel() {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pdDismisLoadingDialog();
                }
            }, 200);
            ToastUtils.getInstance().showShortToast("授权失败");
        }

        @Override
        public void onComplete(Object o) {
            // The cast runs before the instanceof check, so the value is expected to be a
            // JSONObject or null here.
            JSONObject object = (JSONObject) o;
            // An empty JSON object counts as a failed authorization: the dialog is dismissed after
            // 200 ms and a failure toast is shown.
            if (object != null && object.length() == 0) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pdDismisLoadingDialog();
                    }
                }, 200);
                ToastUtils.getInstance().showShortToast("授权失败");
                return;
            }
            if (o instanceof JSONObject) {
                try {
                    // getString throws when a key is missing. The catch below is empty, so a reply
                    // without access_token, expires_in or openid shows no toast and starts no
                    // login.
                    String access_token = object.getString("access_token");
                    String expires_in = object.getString("expires_in");
                    String openid = object.getString("openid");
                    // Login starts only when all three values are non-empty; otherwise nothing
                    // happens.
                    if (!TextUtils.isEmpty(access_token) && !TextUtils.isEmpty(expires_in) && !TextUtils.isEmpty(openid)) {
                        showLoadingDialog("正在登录...", true);
                        qqAuthLogin(access_token, openid);
                    }
                } catch (Exception e) {

                }

            } else {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pdDismisLoadingDialog();
                    }
                }, 200);
                ToastUtils.getInstance().showShortToast("授权失败");
            }
        }

        @Override
        public void onError(UiError uiError) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pdDismisLoadingDialog();
                }
            }, 200);
            ToastUtils.getInstance().showShortToast("授权失败");
        }

        @Override
        public void onWarning(int i) {

        }
    };


    /**
     * True while a color animation runs. changeNightMode returns at once while it is set, so calls
     * made during those 400 ms are dropped.
     */
    public boolean isNighting = false;
    /**
     * Overlay layer created lazily on the first changeNightMode call. It is attached to the
     * content view as its last child, so it draws over the whole screen.
     */
    public LinearLayout mNightView;

    /**
     * Adds or removes a tinted overlay on android.R.id.content. Turning night mode on when the
     * overlay is already attached returns without change, and turning it off when it is not
     * attached returns likewise. With animation, the color fades over 400 ms, and the overlay is
     * removed only when the fade-out ends.
     */
    public void changeNightMode(boolean isNightMode, boolean isAnimation) {
        if (this.isNighting) {
            return;
        }
        int startColor;
        int endColor;
        if (mNightView == null) {
            mNightView = new LinearLayout(this);
            mNightView.setBackgroundColor(getResources().getColor(R.color.c2_morning_read_cover_bg));
        }
        final ViewGroup contentView = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
        if (isNightMode) {

            if (contentView.indexOfChild(mNightView) != -1) {
                return;
            }

            // The not-focusable and not-touchable flags, full-screen size and translucent format
            // are passed with the overlay view when it is added to the content view.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);

            lp.gravity = Gravity.BOTTOM;

            lp.y = 0;
            // Any exception from addView is swallowed; the color steps below still run on the
            // detached view.
            try {
                contentView.addView(mNightView, lp);
            } catch (Exception e) {
            }

            startColor = context.getResources().getColor(R.color.c2_morning_read_cover_bg);
            endColor = context.getResources().getColor(R.color.c2_night_read_cover_bg);
            if (isAnimation) {
                isNighting = true;
                // ArgbEvaluator blends the channels; the default integer evaluator would count
                // through the raw color numbers instead of fading between the two colors.
                ObjectAnimator cAnim = ObjectAnimator.ofInt(mNightView, "backgroundColor", startColor, endColor);
                cAnim.setPropertyName("backgroundColor");
                cAnim.setIntValues(startColor, endColor);
                cAnim.setDuration(400);
                cAnim.setRepeatCount(0);
                cAnim.setRepeatMode(Animation.RESTART);
                cAnim.setEvaluator(new ArgbEvaluator());
                cAnim.setTarget(mNightView);
                cAnim.start();
                cAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Clears the guard so the next mode change is accepted.
                        isNighting = false;

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }
                });
            } else {
                // Without animation the night color is applied at once and the guard is not set.
                mNightView.setBackgroundColor(endColor);
                isNighting = false;
            }

        } else {
            if (contentView.indexOfChild(mNightView) == -1) {
                return;
            }
            startColor = context.getResources().getColor(R.color.c2_night_read_cover_bg);
            endColor = context.getResources().getColor(R.color.c2_morning_read_cover_bg);
            if (isAnimation) {
                isNighting = true;
                ObjectAnimator cAnim = ObjectAnimator.ofInt(mNightView, "backgroundColor", startColor, endColor);
                cAnim.setPropertyName("backgroundColor");
                cAnim.setIntValues(startColor, endColor);
                cAnim.setDuration(400);
                cAnim.setRepeatCount(0);
                cAnim.setRepeatMode(Animation.RESTART);
                cAnim.setEvaluator(new ArgbEvaluator());
                cAnim.setTarget(mNightView);
                cAnim.start();
                cAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        isNighting = false;
                        // Removal waits for the fade back to the day color to finish, so the
                        // overlay stays attached until then.
                        contentView.removeView(mNightView);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }
                });
            } else {
                // Without animation the overlay is removed at once.
                mNightView.setBackgroundColor(endColor);
                contentView.removeView(mNightView);
                isNighting = false;
            }

        }
    }

    /**
     * No-op in this class; the TextHolder subscription calls it with a non-empty auth code from
     * the WiFi-key flow.
     */
    public void wifiAuthLogin(String code) {

    }

    //wifi登录
    public void wifiLogin() {
        // Posted to the UI thread, so wifiLogin can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AuthParams req = new AuthParams("login");
                req.thirdAppId = "YOUR_APP_ID";
                // With the WiFi-key app installed the request goes to it; otherwise its H5 page
                // opens. Either answer comes back as a TextHolder (rxSubscription).
                if (wifiApi.isAppInstalled()) {
                    req.appName = getResources().getString(R.string.app_name);
                    req.scope = "BASE";
                    req.appIcon = "http://stc.example/q/ic_launcher.png";
                    req.packageName = DeviceUtils.getAppPackageName();
                    wifiApi.sendAuthRequest(req);
                } else {
                    // Fallback screen started with the app id and FLAG_ACTIVITY_NEW_TASK, because
                    // it goes through the SDK helper with a Context.
                    Intent i = new Intent(context, WkAppNoInstalled.class);
                    i.putExtra("appid", req.thirdAppId);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    UIUtils.startActivity(context, i);
                }
            }
        });
    }

    /**
     * Opens the three event-bus subscriptions for WeChat auth replies, WiFi auth replies and
     * night-mode changes, adding each to subscriptionList for unsubscribe. It is called once from
     * onCreate; calling it again would add duplicates.
     */
    public void rxSubscription() {

        //微信认证登录
        Subscription weichatAuthSubscription = RxEventBus.getInstance()
                .observe(1, SendAuth.Resp.class)
                .subscribe(new Action1<SendAuth.Resp>() {
                    @Override
                    public void call(SendAuth.Resp resp) {
                        // Any error code other than ERR_OK, including a user cancel, dismisses the
                        // loading dialog after 200 ms and shows a failure toast; only ERR_OK
                        // passes resp.code to weichatAuthLogin.
                        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    pdDismisLoadingDialog();
                                }
                            }, 200);
                            ToastUtils.getInstance().showShortToast("授权失败");
                            return;
                        }
                        String authCode = resp.code;

                        BaseLoginActivity.this.weichatAuthLogin(authCode);
                    }


                }, new Action1<Throwable>() {
                    // Stream errors get the same delayed dismiss, but the toast goes through
                    // showToast with the activity context.
                    @Override
                    public void call(Throwable throwable) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pdDismisLoadingDialog();
                            }
                        }, 200);
                        showToast("授权失败");
                    }
                });
        subscriptionList.add(weichatAuthSubscription);


        Subscription wifiSubscription = RxEventBus.getInstance()
                .observe(1, TextHolder.class)
                .subscribe(new Action1<TextHolder>() {
                    @Override
                    public void call(TextHolder model) {
                        // The dismiss is always scheduled, whether the reply carries a code or
                        // not; an empty text also shows a failure toast.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pdDismisLoadingDialog();
                            }
                        }, 200);
                        if (TextUtils.isEmpty(model.text)) {

                            ToastUtils.getInstance().showShortToast("授权失败");
                            return;
                        }
                        String authCode = model.text;

                        BaseLoginActivity.this.wifiAuthLogin(authCode);
                    }
                });
        subscriptionList.add(wifiSubscription);


        //夜间模式
        Subscription nightModeSubscription = RxEventBus.getInstance()
                .observe(1, NightModeEvent.class)
                .subscribe(new Action1<NightModeEvent>() {
                    @Override
                    public void call(NightModeEvent model) {


                        // The event's own contents are not read: the current ReadSettings value
                        // decides the mode, and it is applied without animation.
                        if (ReadSettings.getInstance().isNightMode()) {
                            changeNightMode(true, false);
                        } else {

                            changeNightMode(false, false);
                        }
                    }
                });
        subscriptionList.add(nightModeSubscription);


    }


    /**
     * Skips entries that are null or already unsubscribed; the list itself is not cleared.
     */
    public void unsubscribe() {
        for (Subscription subscription : subscriptionList) {
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
    }

    //注册/登录
    public void regFailed(RestError error) {
        // Registration failure: hides the loading dialog and shows the server message only when it
        // is non-empty.
        pdDismisLoadingDialog();
        String msg = error.getMsg();
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.getInstance().showShortToast(msg);
        }
    }

    //手机登录 失败
    public void dorrezoLoginFail(RestError error) {
        // Phone-login failure follows the same pattern as regFailed.
        pdDismisLoadingDialog();
        String msg = error.getMsg();
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.getInstance().showShortToast(msg);
        }
    }


    public void regSuccess(User model) {
    }

    /**
     * Only hides the loading dialog; nothing else runs on success in this class.
     */
    public void dorrezoLoginSuccess(User model) {

        pdDismisLoadingDialog();
    }


    public void showToast(String message) {
        // Uses the context field, so it works only after onCreate has set it.
        ToastUtils.getInstance().showToastText(context, message, Toast.LENGTH_SHORT);
    }

    public void showToast(int textId) {
        ToastUtils.getInstance().showToastById(context, textId, Toast.LENGTH_SHORT);
    }


    public void sendSmsSuccess() {

    }

    /**
     * Same dismiss-and-message handling as the other failure callbacks.
     */
    public void sendSmsFail(RestError error) {

        pdDismisLoadingDialog();
        String msg = error.getMsg();
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.getInstance().showShortToast(msg);
        }
    }

    public void checkRegisteredSuccess(Boolean vipSkiping) {

    }

    public void checkRegisteredFailed(RestError error) {

        pdDismisLoadingDialog();
        String msg = error.getMsg();
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.getInstance().showShortToast(msg);
        }
    }

    //获取验证码或者判断是否用于用户      发送验证码成功
    public void sendSmsAndCheckRegisteredSuccess(Boolean vipSkiping) {
        // Success here only hides the loading dialog; vipSkiping is not used in this class.
        pdDismisLoadingDialog();

    }

    public void sendSmsAndCheckRegisteredFailed(RestError error) {
        pdDismisLoadingDialog();
        String msg = error.getMsg();
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.getInstance().showShortToast(msg);
        }
    }


    //微博登录
    public void weiboLogin(String username, String password) {

    }

    /**
     * Fills the fixed tracking keys once. "pagecode" captures getWkAnswerPageCode at creation,
     * while "ext" and "prepagecode" are refreshed in onResume, and "ext" again in onPause.
     */
    public void initPageInfoExtMap() {
        //这里设置基本参数:ext属性如果会在每次操作的时候有单独的设置,如果没有就及时在OnResume函数中恢复为""
        pageInfoMap.put("pagecode", getWkAnswerPageCode());
        pageInfoMap.put("sex", DeviceUtils.getDefaultTab());
        pageInfoMap.put("bookid", "");
        pageInfoMap.put("ext", "");
        pageInfoMap.put("prepagecode", AnswerTracker.sLastPage);
        pageInfoMap.put("host", "");
        pageInfoMap.put("path", "");
        pageInfoMap.put("referer", "");
        pageInfoMap.put("useragent", "");
        pageInfoMap.put("query", "");
        pageInfoMap.put("logtype", "native");
    }

    /**
     * Returns an empty string here, so page events from this class carry an empty page code unless
     * the method is overridden.
     */
    public String getWkAnswerPageCode() {
        return "";
    }
}
