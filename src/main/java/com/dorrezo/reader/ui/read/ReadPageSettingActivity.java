/*
 * Presents the reader's advanced settings and saves each change as soon as it is tapped. onCreate
 * sets the layout, binds the view fields, creates the auto-buy canceller and reads bookId from the
 * Intent. It then calls refreshSettingState, which loads the saved values and highlights the
 * matching buttons. Each tap updates a field, styles one button as pressed and the rest of its
 * group as normal, and persists the value: screen-off time through ChapterCache, the audio-key and
 * touchPageDown flags through PrefsUtils, and line, layout and Chinese modes through ReadSettings.
 * From API 23, changing the screen-off time needs permission to write system settings; without it
 * a bottom dialog offers to open the system screen that grants it.
 */
package com.dorrezo.reader.ui.read;

import com.dorrezo.reader.R;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrezo.reader.ui.common.BaseActivity;
import com.dorrezo.reader.ui.readV2.settings.ReadSettings;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.PrefsUtils;
import com.dorrezo.reader.widget.ZLTopBar;

public class ReadPageSettingActivity extends BaseActivity {
    @BindView(R.id.btnAudioTurn)
    ImageButton btnAudioTurn;
    @BindView(R.id.btnAutoBuy)
    ImageButton btnAutoBuy;
    @BindView(R.id.btnFan1)
    Button btnFan1;
    @BindView(R.id.btnFan2)
    Button btnFan2;
    @BindView(R.id.btnLayout1)
    Button btnLayout1;
    @BindView(R.id.btnLayout2)
    Button btnLayout2;
    @BindView(R.id.btnLayout3)
    Button btnLayout3;
    @BindView(R.id.btnLine1)
    Button btnLine1;
    @BindView(R.id.btnLine2)
    Button btnLine2;
    @BindView(R.id.btnLine3)
    Button btnLine3;
    @BindView(R.id.btnLine4)
    Button btnLine4;
    @BindView(R.id.btnLine5)
    Button btnLine5;
    @BindView(R.id.btnScreenTurn)
    ImageButton btnScreenTurn;
    @BindView(R.id.btnTen)
    Button btnTen;
    @BindView(R.id.btnTimeFive)
    Button btnTimeFive;
    @BindView(R.id.btnTimeForever)
    Button btnTimeForever;
    @BindView(R.id.btnTimeSys)
    Button btnTimeSys;
    @BindView(R.id.btnTimeThirty)
    Button btnTimeThirty;

    @BindView(R.id.zl_top_bar)
    ZLTopBar zlTopBar;

    /**
     * The timer buttons are handled in the outer switch, and the toggles and auto-buy in the inner
     * one; ids matched by neither, such as the llStyle rows, return without effect.
     */
    @OnClick({R.id.btnAutoBuy, R.id.btnScreenTurn, R.id.btnAudioTurn, R.id.btnTimeSys, R.id.btnTimeFive, R.id.btnTen, R.id.btnTimeThirty, R.id.btnTimeForever, R.id.llStyle1, R.id.llStyle2, R.id.llStyle3, R.id.llStyle4, R.id.llStyle5})
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // Each timer case changes nothing unless canWriteSettings passes; otherwise it only
            // shows the permission dialog. On success it stores the seconds, gives its own button
            // the flat pressed look (position 0) and saves the value.
            case R.id.btnTimeFive:
                if (canWriteSettings()) {
                    this.timerSeconds = 5;
                    changeButtonPres(this.btnTimeFive, 0);
                    changeButtonNor(this.btnTimeSys, this.btnTen, this.btnTimeThirty, this.btnTimeForever);
                    ChapterCache.setScreenOffTime(this.timerSeconds);
                    return;
                }
                showTimerPermissionDialog();
                return;
            // 14400 seconds is four hours; this button is passed position 2, so it takes the
            // last-pressed background.
            case R.id.btnTimeForever:
                if (canWriteSettings()) {
                    this.timerSeconds = 14400;
                    changeButtonPres(this.btnTimeForever, 2);
                    changeButtonNor(this.btnTimeSys, this.btnTimeFive, this.btnTen, this.btnTimeThirty);
                    ChapterCache.setScreenOffTime(this.timerSeconds);
                    return;
                }
                showTimerPermissionDialog();
                return;
            // 0 is the value refreshSettingState treats as the system choice, and also the value
            // any unknown saved time falls back to.
            case R.id.btnTimeSys:
                if (canWriteSettings()) {
                    this.timerSeconds = 0;
                    changeButtonPres(this.btnTimeSys, 1);
                    changeButtonNor(this.btnTimeFive, this.btnTen, this.btnTimeThirty, this.btnTimeForever);
                    ChapterCache.setScreenOffTime(this.timerSeconds);
                    return;
                }
                showTimerPermissionDialog();
                return;
            case R.id.btnTen:
                if (canWriteSettings()) {
                    this.timerSeconds = 10;
                    changeButtonPres(this.btnTen, 0);
                    changeButtonNor(this.btnTimeSys, this.btnTimeFive, this.btnTimeThirty, this.btnTimeForever);
                    ChapterCache.setScreenOffTime(this.timerSeconds);
                    return;
                }
                showTimerPermissionDialog();
                return;
            case R.id.btnTimeThirty:
                if (canWriteSettings()) {
                    this.timerSeconds = 30;
                    changeButtonPres(this.btnTimeThirty, 0);
                    changeButtonNor(this.btnTimeSys, this.btnTimeFive, this.btnTen, this.btnTimeForever);
                    ChapterCache.setScreenOffTime(this.timerSeconds);
                    return;
                }
                showTimerPermissionDialog();
                return;
            default:
                switch (id) {
                    // The toggle flips the flag, swaps the switch image to match and saves the new
                    // value under audioKeyEnable, which refreshSettingState reads back.
                    case R.id.btnAudioTurn:
                        this.audioKeyEnabled = !this.audioKeyEnabled;
                        if (this.audioKeyEnabled) {
                            changeButtonOn(this.btnAudioTurn);
                        } else {
                            changeButtonOff(this.btnAudioTurn);
                        }
                        PrefsUtils.putBoolean2(context, "audioKeyEnable", this.audioKeyEnabled);
                        return;
                    case R.id.btnAutoBuy:
                        // The loading dialog stays open until cancleAutoBuySuccess or
                        // cancleAutoBuyError dismisses it.
                        showLoadingDialog("正在取消自动购买...", true);
                        this.autoBuyPresenter.cancelAutoBuy(this.bookId);
                        return;
                    case R.id.btnScreenTurn:
                        // touchPageDownEnabled toggles the same way and is saved under
                        // touchPageDown.
                        this.touchPageDownEnabled = !this.touchPageDownEnabled;
                        if (this.touchPageDownEnabled) {
                            changeButtonOn(this.btnScreenTurn);
                        } else {
                            changeButtonOff(this.btnScreenTurn);
                        }
                        PrefsUtils.putBoolean2(context, "touchPageDown", this.touchPageDownEnabled);
                        return;
                    default:
                        return;
                }
        }
    }

    String bookId;
    Dialog tipDialog;
    /**
     * Request code passed when opening the system write-settings screen.
     */
    int requestCode = 202;
    /**
     * Default passed to ChapterCache.getScreenOffTime, so a time that was never saved reads as 0
     * and selects the system button.
     */
    long timerStartValue = 0;
    boolean defaultAudioKeyEnabled = true;
    boolean defaultTouchPageDown = false;
    int defaultMarkStyle = 1;
    int defaultLineSpacing = 3;
    /**
     * These start at the defaults; refreshSettingState overwrites them with the saved values
     * during onCreate.
     */
    int lineMode = defaultLineSpacing;
    int defaultLayoutMode = 2; // layout mode
    int layoutMode = defaultLayoutMode;
    int fanMode = 1; // chinese mode

    /**
     * These mirror the saved settings; onClick keeps them in step with the values it persists.
     */
    long timerSeconds;
    boolean audioKeyEnabled;
    boolean touchPageDownEnabled;
    AutoBuyCanceller autoBuyPresenter;

    // Asks the user to grant the write-settings permission needed to change the screen-off time.
    private void showTimerPermissionDialog() {
        // The dialog is built once and reused on later calls, together with its listeners.
        if (this.tipDialog == null) {
            this.tipDialog = new Dialog(this, R.style.CommonDialogStyle);
            LinearLayout inflate = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_read_page_setting, null);
            ((TextView) inflate.findViewById(R.id.tvInfo)).setText("\"" + DeviceUtils.getAppName() + "\"需要修改系统设置权限修改熄屏时间来为您提供更好的阅读体验,是否现在设置?");
            ((TextView) inflate.findViewById(R.id.tvSetting)).setOnClickListener(view -> onPermissionGrantClick(view));
            ((TextView) inflate.findViewById(R.id.tvCancel)).setOnClickListener(view -> onPermissionCancelClick(view));
            // A minimum width larger than any screen makes the content fill the dialog's full
            // width.
            inflate.setMinimumWidth(10000);
            WindowManager.LayoutParams attributes = this.tipDialog.getWindow().getAttributes();
            attributes.x = 0;
            attributes.y = -1000;
            // 80 is Gravity.BOTTOM, so the dialog is anchored to the bottom edge; a tap outside it
            // cancels it.
            attributes.gravity = 80;
            this.tipDialog.onWindowAttributesChanged(attributes);
            this.tipDialog.setCanceledOnTouchOutside(true);
            this.tipDialog.setContentView(inflate);
        }
        this.tipDialog.show();
    }

    private void onPermissionGrantClick(View view) {
        // Opens the system page where this package can be allowed to modify system settings; the
        // timer buttons check canWriteSettings again on their next tap.
        startActivityForResult(new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName())), this.requestCode);
        this.tipDialog.dismiss();
    }

    private void onPermissionCancelClick(View view) {
        this.tipDialog.dismiss();
    }
    private void onTopBarBackClick(View view){
        // -1 is RESULT_OK; the top bar's back button and the system back key both return it.
        setResult(-1);
        scrollToFinishActivity();
    }

    @Override
    public void onBackPressed() {
        setResult(-1);
        scrollToFinishActivity();
    }

    /**
     * Builds the launch Intent; readBookIdFromIntent later stores the bookId extra for the
     * auto-buy cancel request.
     */
    public static Intent newIntent(Context context, String bookId, boolean z) {
        Intent intent = new Intent(context, ReadPageSettingActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("autoBuy", z);
        return intent;
    }

    private void readBookIdFromIntent() {
        if (getIntent() != null) {
            this.bookId = getIntent().getStringExtra("bookId");
            getIntent().getBooleanExtra("autoBuy", false);
        }
    }

    public void showAutoBuyButton() {

    }

    /**
     * Loads each saved setting and styles the buttons to match, falling back to one fixed button
     * when a value is not one the screen offers.
     */
    private void refreshSettingState() {
        this.timerSeconds = ChapterCache.getScreenOffTime(this.timerStartValue);
        this.audioKeyEnabled = PrefsUtils.getBoolean2(context, "audioKeyEnable", this.defaultAudioKeyEnabled);
        this.touchPageDownEnabled = PrefsUtils.getBoolean2(context, "touchPageDown", this.defaultTouchPageDown);
        PrefsUtils.getInt2(context, "markStyle", this.defaultMarkStyle);

        // Example: a saved time of 60 matches no case, so timerSeconds becomes 0 and the system
        // button is highlighted, though nothing is written back.
        if (this.timerSeconds == 5) {
            this.timerSeconds = 5;
            changeButtonPres(this.btnTimeFive, 0);
            changeButtonNor(this.btnTimeSys, this.btnTen, this.btnTimeThirty, this.btnTimeForever);
        } else if (this.timerSeconds == 10) {
            this.timerSeconds = 10;
            changeButtonPres(this.btnTen, 0);
            changeButtonNor(this.btnTimeSys, this.btnTimeFive, this.btnTimeThirty, this.btnTimeForever);
        } else if (this.timerSeconds == 30) {
            this.timerSeconds = 30;
            changeButtonPres(this.btnTimeThirty, 0);
            changeButtonNor(this.btnTimeSys, this.btnTimeFive, this.btnTen, this.btnTimeForever);
        } else if (this.timerSeconds == 14400) {
            this.timerSeconds = 14400;
            changeButtonPres(this.btnTimeForever, 2);
            changeButtonNor(this.btnTimeSys, this.btnTimeFive, this.btnTen, this.btnTimeThirty);
        } else {
            this.timerSeconds = 0;
            changeButtonPres(this.btnTimeSys, 1);
            changeButtonNor(this.btnTimeFive, this.btnTen, this.btnTimeThirty, this.btnTimeForever);
        }
        if (this.audioKeyEnabled) {
            changeButtonOn(this.btnAudioTurn);
        } else {
            changeButtonOff(this.btnAudioTurn);
        }
        if (this.touchPageDownEnabled) {
            changeButtonOn(this.btnScreenTurn);
        } else {
            changeButtonOff(this.btnScreenTurn);
        }

        // Any line type other than 1, 2, 4 or 5 is treated as 3, the btnLine3 choice.
        int lineType = ReadSettings.getInstance().getLineType();
        this.lineMode = lineType;
        if (lineType == 5) {
            changeButtonPres(this.btnLine5, 2);
            changeButtonNor(this.btnLine1,this.btnLine2, this.btnLine3, this.btnLine4);
        } else if (lineType == 4) {
            changeButtonPres(this.btnLine4, 0);
            changeButtonNor(this.btnLine1,this.btnLine2, this.btnLine3, this.btnLine5);
        } else if (lineType == 2) {
            changeButtonPres(this.btnLine2, 0);
            changeButtonNor(this.btnLine1, this.btnLine3, this.btnLine4, this.btnLine5);
        } else if (lineType == 1) {
            changeButtonPres(this.btnLine1, 1);
            changeButtonNor(this.btnLine2, this.btnLine3, this.btnLine4, this.btnLine5);
        } else {
            this.lineMode = 3;
            changeButtonPres(this.btnLine3, 0);
            changeButtonNor(this.btnLine1, this.btnLine2, this.btnLine4, this.btnLine5);
        }

        // Any layout type other than 1 or 3 is treated as 2.
        int layoutType = ReadSettings.getInstance().getLayoutType();
        this.layoutMode = layoutType;
        if (layoutType == 3) {
            changeButtonPres(this.btnLayout3, 2);
            changeButtonNor(this.btnLayout1, this.btnLayout2);
        } else if (layoutType == 1) {
            changeButtonPres(this.btnLayout1, 1);
            changeButtonNor(this.btnLayout2, this.btnLayout3);
        } else {
            this.layoutMode = 2;
            changeButtonPres(this.btnLayout2, 0);
            changeButtonNor(this.btnLayout1, this.btnLayout3);
        }

        // Only 2 highlights btnFan2; every other value highlights btnFan1.
        this.fanMode = ReadSettings.getInstance().getChineseMode();
        if (this.fanMode == 2) {
            changeButtonPres(this.btnFan2, 2);
            changeButtonNor(this.btnFan1);
        } else {
            changeButtonPres(this.btnFan1, 1);
            changeButtonNor(this.btnFan2);
        }
    }

    public void changeButtonOn(ImageButton imageButton) {
        imageButton.setImageResource(R.drawable.read_setting_switch_on);
    }

    public void changeButtonOff(ImageButton imageButton) {
        imageButton.setImageResource(R.drawable.read_setting_switch_off);
    }

    /**
     * Makes each given button's background transparent and sets its text to the normal color;
     * called with no buttons, it does nothing.
     */
    public void changeButtonNor(Button... buttonArr) {
        for (Button button : buttonArr) {
            button.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            button.setTextColor(getResources().getColor(R.color.read_setting_btn_normal_text));
        }
    }

    /**
     * Position 1 uses the first-pressed background, 2 the last-pressed one, and any other value a
     * flat pressed color; btnTimeSys, btnLine1, btnLayout1 and btnFan1 are passed 1, while
     * btnTimeForever, btnLine5, btnLayout3 and btnFan2 are passed 2. The text always turns white.
     */
    public void changeButtonPres(Button button, int i) {
        if (i == 1) {
            button.setBackgroundResource(R.drawable.read_setting_btn_first_pressed);
        } else if (i == 2) {
            button.setBackgroundResource(R.drawable.read_setting_btn_last_pressed);
        } else {
            button.setBackgroundColor(getResources().getColor(R.color.read_setting_btn_pressed_bg));
        }
        button.setTextColor(getResources().getColor(android.R.color.white));
    }

    /**
     * Each of these handlers selects one value: it sets the field, restyles the group's buttons
     * and saves the value through ReadSettings, which refreshSettingState reads back on the next
     * open.
     */
    public void layout1(View view) {
        this.layoutMode = 1;
        changeButtonPres(this.btnLayout1, 1);
        changeButtonNor(this.btnLayout2, this.btnLayout3);
        ReadSettings.getInstance().setLayoutType(this.layoutMode);
    }

    public void layout2(View view) {
        this.layoutMode = 2;
        changeButtonPres(this.btnLayout2, 0);
        changeButtonNor(this.btnLayout1, this.btnLayout3);
        ReadSettings.getInstance().setLayoutType(this.layoutMode);
    }

    public void layout3(View view) {
        this.layoutMode = 3;
        changeButtonPres(this.btnLayout3, 2);
        changeButtonNor(this.btnLayout1, this.btnLayout2);
        ReadSettings.getInstance().setLayoutType(this.layoutMode);
    }

    public void line1(View view) {
        this.lineMode = 1;
        changeButtonPres(this.btnLine1, 1);
        changeButtonNor(this.btnLine2, this.btnLine3, this.btnLine4, this.btnLine5);
        ReadSettings.getInstance().setLineType(this.lineMode);
    }

    public void line2(View view) {
        this.lineMode = 2;
        changeButtonPres(this.btnLine2, 0);
        changeButtonNor(this.btnLine1, this.btnLine3, this.btnLine4, this.btnLine5);
        ReadSettings.getInstance().setLineType(this.lineMode);
    }

    public void line3(View view) {
        this.lineMode = 3;
        changeButtonPres(this.btnLine3, 0);
        changeButtonNor(this.btnLine1,this.btnLine2, this.btnLine4, this.btnLine5);
        ReadSettings.getInstance().setLineType(this.lineMode);
    }

    public void line4(View view) {
        this.lineMode = 4;
        changeButtonPres(this.btnLine4, 0);
        changeButtonNor(this.btnLine1,this.btnLine2, this.btnLine3, this.btnLine5);
        ReadSettings.getInstance().setLineType(this.lineMode);
    }

    public void line5(View view) {
        this.lineMode = 5;
        changeButtonPres(this.btnLine5, 2);
        changeButtonNor(this.btnLine1,this.btnLine2, this.btnLine3, this.btnLine4);
        ReadSettings.getInstance().setLineType(this.lineMode);
    }

    public void fan1(View view) {
        this.fanMode = 1;
        changeButtonPres(this.btnFan1, 1);
        changeButtonNor(this.btnFan2);
        ReadSettings.getInstance().setChineseMode(this.fanMode);
    }

    public void fan2(View view) {
        this.fanMode = 2;
        changeButtonPres(this.btnFan2, 2);
        changeButtonNor(this.btnFan1);
        ReadSettings.getInstance().setChineseMode(this.fanMode);
    }

    @Override
    public String getPageName() {
        return "高级设置";
    }

    /**
     * Both outcomes end the same way: the loading dialog opened for btnAutoBuy is dismissed and
     * the given message is shown.
     */
    public void cancleAutoBuySuccess(String str) {
        pdDismisLoadingDialog();
        showToast(str);
    }

    public void cancleAutoBuyError(String str) {
        pdDismisLoadingDialog();
        showToast(str);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_page_setting);
        // context must be set before refreshSettingState, which passes it to PrefsUtils.
        // ButterKnife.bind must follow setContentView so the bound views exist, and precede
        // refreshSettingState, which styles them.
        context = this;
        ButterKnife.bind(this);
        autoBuyPresenter = new AutoBuyCanceller(this);
        readBookIdFromIntent();
        zlTopBar.backButton.setOnClickListener(view -> onTopBarBackClick(view));
        refreshSettingState();
    }

    protected boolean canWriteSettings() {
        // Below API 23 the permission is granted at install, so no runtime check is made; from API
        // 23 on, Settings.System.canWrite decides.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        if (Settings.System.canWrite(getApplicationContext())) {
            return true;
        }
        return false;
    }

    @Override
    public String getWkAnswerPageCode() {
        return "zlr27";
    }
}
