/*
 * A bottom-anchored reading-settings dialog for brightness, text size, the simplified/traditional
 * toggle, page-turn mode and background style. It also links to the font list, the page settings
 * screen and the custom colour picker dialog. Each control writes its choice into the ReadSettings
 * singleton, or into ReadColorTheme for custom colours, and then pushes the change to the
 * PageRenderer or the hosting activity. onCreate binds the views and wires the listeners once.
 * Each show re-reads the style selection and the Chinese mode, because the colour picker or the
 * activity may have changed them while the dialog was hidden.
 */
package com.dorrezo.reader.ui.readV2.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorrezo.reader.R;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.event.ThemeChangedEvent;
import com.dorrezo.reader.event.EventDispatcher;
import com.dorrezo.reader.ui.font.FontListActivity;
import com.dorrezo.reader.ui.read.ReadPageSettingActivity;
import com.dorrezo.reader.ui.readV2.ReadActivity;
import com.dorrezo.reader.ui.readV2.page.PageRenderer;
import com.dorrezo.reader.ui.readV2.page.ReadColorTheme;
import com.dorrezo.reader.ui.readV2.settings.ReadSettings;
import com.dorrezo.reader.utils.BrightnessUtils;
import com.dorrezo.reader.widget.FlowRadioGroup;

public class ReadSettingDialog extends Dialog {

    @BindView(R.id.brightnessSeekBar)
    SeekBar brightnessSeekBar;

    @BindView(R.id.btn_use_system_bright)
    Button btnUseSystemBright;

    @BindView(R.id.tv_font_size)
    TextView tvFontSize;
    @BindView(R.id.btn_font_reduce)
    Button btnFontReduce;
    @BindView(R.id.btn_font_increase)
    Button btnFontIncrease;

    @BindView(R.id.ib_fanti)
    TextView ibFanti;
    @BindView(R.id.ib_more_font)
    TextView ibMoreFont;
    @BindView(R.id.tv_settings)
    TextView tvSettings;

    @BindView(R.id.btn_page_simulation)
    Button btnPageSimulation;
    @BindView(R.id.btn_page_cover)
    Button btnPageCover;
    @BindView(R.id.btn_page_nothing)
    Button btnPageNothing;
    @BindView(R.id.rb_style_1)
    RadioButton rbStyle1;
    @BindView(R.id.rb_style_2)
    RadioButton rbStyle2;
    @BindView(R.id.rb_style_3)
    RadioButton rbStyle3;
    @BindView(R.id.rb_style_4)
    RadioButton rbStyle4;
    @BindView(R.id.rb_style_5)
    RadioButton rbStyle5;
    @BindView(R.id.rb_style_6)
    RadioButton rbStyle6;
    @BindView(R.id.rb_style_7)
    RadioButton rbStyle7;
    @BindView(R.id.rb_style_8)
    RadioButton rbStyle8;
    @BindView(R.id.rb_style_9)
    RadioButton rbStyle9;
    @BindView(R.id.rb_style_10)
    RadioButton rbStyle10;
    /**
     * The custom-colour style. Its background is rebuilt from the current theme colour, and a long
     * press on it opens the colour picker dialog.
     */
    @BindView(R.id.rb_style_11)
    RadioButton rbStyle11;
    @BindView(R.id.flow_radio_group)
    FlowRadioGroup flowRadioGroup;

    /**
     * Text tinted with the current font colour, so the custom swatch previews both colours
     * together.
     */
    @BindView(R.id.tv_bg_custom)
    TextView tv_bg_custom;

    @BindView(R.id.tv_auto_reaad)
    TextView tvAutoReaad;

    /**
     * Besides receiving the setting changes, the renderer supplies bookInfo, which the text-size
     * floor and the page settings screen both read.
     */
    PageRenderer callback;

    Activity activity;

    public ReadSettingDialog(Activity activity, PageRenderer callback) {
        super(activity, R.style.read_activity_dialog);
        this.activity = activity;

        this.callback = callback;
    }

    /**
     * Builds a two-state background for the custom button: the site-coloured stroke when checked
     * and the gray stroke otherwise, both filled with the current background colour. The checked
     * state is added before the empty state set because StateListDrawable uses the first match,
     * and an empty set matches every state. Selection follows a fixed order: night mode always
     * checks style 5, then custom colours check style 11, then the stored index 1 to 10 picks its
     * button. Any other index leaves nothing checked.
     */
    private void updateStyleButtons() {
        StateListDrawable pressedDrawable = new StateListDrawable();
        GradientDrawable normalDrawable = new GradientDrawable();
        normalDrawable.setColor(ReadColorTheme.getInstance().getBackgroundColor());
        normalDrawable.setStroke(App.getInstance().getResources().getDimensionPixelOffset(R.dimen.dp_2), App.getInstance().getResources().getColor(R.color.site));
        normalDrawable.setCornerRadius(App.getInstance().getResources().getDimensionPixelOffset(R.dimen.dp_5));
        GradientDrawable defaultDrawable = new GradientDrawable();
        defaultDrawable.setColor(ReadColorTheme.getInstance().getBackgroundColor());
        defaultDrawable.setStroke(App.getInstance().getResources().getDimensionPixelOffset(R.dimen.dp_2), App.getInstance().getResources().getColor(R.color.readColorGray));
        defaultDrawable.setCornerRadius(App.getInstance().getResources().getDimensionPixelOffset(R.dimen.dp_5));
        pressedDrawable.addState(new int[]{android.R.attr.state_checked}, normalDrawable);
        pressedDrawable.addState(new int[]{}, defaultDrawable);
        if (Build.VERSION.SDK_INT >= 16) {
            rbStyle11.setBackground(pressedDrawable);
        } else {
            rbStyle11.setBackgroundDrawable(pressedDrawable);
        }
        tv_bg_custom.setTextColor(ReadColorTheme.getInstance().getFontColor());
        if (ReadSettings.getInstance().isNightMode()) {
            rbStyle5.setChecked(true);
        } else {
            if (ReadColorTheme.getInstance().useCustom) {
                rbStyle11.setChecked(true);
            } else {
                switch (ReadSettings.getInstance().getBackgroundIndex()) {
                    case 1:
                        rbStyle1.setChecked(true);
                        break;
                    case 2:
                        rbStyle2.setChecked(true);
                        break;
                    case 3:
                        rbStyle3.setChecked(true);
                        break;
                    case 4:
                        rbStyle4.setChecked(true);
                        break;
                    case 5:
                        rbStyle5.setChecked(true);
                        break;
                    case 6:
                        rbStyle6.setChecked(true);
                        break;
                    case 7:
                        rbStyle7.setChecked(true);
                        break;
                    case 8:
                        rbStyle8.setChecked(true);
                        break;
                    case 9:
                        rbStyle9.setChecked(true);
                        break;
                    case 10:
                        rbStyle10.setChecked(true);
                        break;
                    default:
                        flowRadioGroup.clearCheck();
                        break;
                }
            }
        }
    }

    /**
     * The label shows twice the stored value. For example, a stored size of 14 is displayed as 28.
     */
    private void updateFontSizeText() {
        int fontSize = ReadSettings.getInstance().getTextSize();
        tvFontSize.setText("字号：" + (fontSize * 2));
    }

    /**
     * Turn modes 0, 1 and 3 each highlight one button. Any other stored mode leaves the three
     * backgrounds as they were.
     */
    private void updatePageModeButtons() {
        int pageMode = ReadSettings.getInstance().getTurnMode();
        switch (pageMode) {
            case 0:
                btnPageSimulation.setBackgroundResource(R.drawable.button_local1);
                btnPageCover.setBackgroundResource(R.drawable.setting_item_style_bg);
                btnPageNothing.setBackgroundResource(R.drawable.setting_item_style_bg);
                break;
            case 1:
                btnPageSimulation.setBackgroundResource(R.drawable.setting_item_style_bg);
                btnPageCover.setBackgroundResource(R.drawable.button_local1);
                btnPageNothing.setBackgroundResource(R.drawable.setting_item_style_bg);
                break;
            case 3:
                btnPageSimulation.setBackgroundResource(R.drawable.setting_item_style_bg);
                btnPageCover.setBackgroundResource(R.drawable.setting_item_style_bg);
                btnPageNothing.setBackgroundResource(R.drawable.button_local1);
                break;
            default:
                break;
        }
    }

    private void updateSystemBrightButton() {
        if (ReadSettings.getInstance().isSystemBrightness()) {
            btnUseSystemBright.setBackgroundResource(R.drawable.button_local1);
        } else {
            btnUseSystemBright.setBackgroundResource(R.drawable.setting_item_style_bg);
        }
    }

    /**
     * Re-selecting the current mode returns early, so the renderer is not asked to change or save
     * a mode it already has.
     */
    private void setPageMode(int pageMode) {
        if (ReadSettings.getInstance().getTurnMode() == pageMode) {
            return;
        }
        ReadSettings.getInstance().setTurnMode(pageMode);
        updatePageModeButtons();
        callback.setPageModeAndSave(pageMode);
    }

    /**
     * The listeners are attached after the widgets are seeded from ReadSettings, so setting the
     * initial brightness does not fire the seek bar callback. The Chinese label shows the current
     * mode: 2 shows 繁体 highlighted, and 1 or any other value shows 简体.
     */
    private void initViews() {

        brightnessSeekBar.setProgress(ReadSettings.getInstance().getBrightness());
        updateSystemBrightButton();
        updateFontSizeText();
        updateStyleButtons();
        updatePageModeButtons();
        int chineseMode = ReadSettings.getInstance().getChineseMode();
        if (chineseMode == 1) {
            ibFanti.setText("简体");
            ibFanti.setTextColor(ibFanti.getContext().getResources().getColor(R.color.dialog_text_1));
            ibFanti.setBackgroundResource(R.drawable.selector_btn_read_setting);
        } else if (chineseMode == 2) {
            ibFanti.setText("繁体");
            ibFanti.setTextColor(ibFanti.getContext().getResources().getColor(R.color.site));
            ibFanti.setBackgroundResource(R.drawable.selector_btn_read_setting_press1);
        } else {
            ibFanti.setText("简体");
            ibFanti.setTextColor(ibFanti.getContext().getResources().getColor(R.color.dialog_text_1));
            ibFanti.setBackgroundResource(R.drawable.selector_btn_read_setting);
        }
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar old) {
                int progress = old.getProgress();
                if (ReadSettings.getInstance().isSystemBrightness()) {
                    ReadSettings.getInstance().setSystemBrightness(false);
                    updateSystemBrightButton();
                }
                // 进度最小为1
                if (progress <= 0) {
                    progress = 1;
                }
                BrightnessUtils.setScreenBrightness(activity, progress);
                ReadSettings.getInstance().setBrightness(progress);
            }

            @Override
            public void onProgressChanged(SeekBar old, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar old) {

            }
        });
        btnUseSystemBright.setOnClickListener((View view) -> {
            onSystemBrightClick(view);
        });
        btnFontReduce.setOnClickListener((View view) -> {
            onFontReduceClick(view);
        });
        btnFontIncrease.setOnClickListener((View view) -> {
            onFontIncreaseClick(view);
        });
        ibFanti.setOnClickListener((View view) -> {
            onChineseToggleClick(view);
        });
        ibMoreFont.setOnClickListener((View view) -> {
            onMoreFontClick(view);
        });
        tvSettings.setOnClickListener((View view) -> {
            onSettingsClick(view);
        });
        btnPageSimulation.setOnClickListener((View view) -> {
            onPageSimulationClick(view);
        });
        btnPageCover.setOnClickListener((View view) -> {
            onPageCoverClick(view);
        });
        btnPageNothing.setOnClickListener((View view) -> {
            onPageNoneClick(view);
        });
        rbStyle11.setOnLongClickListener((View view) -> {
            return onStyleLongClick(view);
        });
        flowRadioGroup.setOnCheckedChangeListener((FlowRadioGroup group, int checkedId) -> {
            onStyleChecked(group, checkedId);
        });
    }

    /**
     * Toggles system brightness. Switching it off re-applies the seek bar's level; switching it on
     * passes -1 to BrightnessUtils instead of a level.
     */
    private void onSystemBrightClick(View view) {
        ReadSettings.getInstance().setSystemBrightness(!ReadSettings.getInstance().isSystemBrightness());
        updateSystemBrightButton();
        if (!ReadSettings.getInstance().isSystemBrightness()) {
            BrightnessUtils.setScreenBrightness(activity, brightnessSeekBar.getProgress());
        } else {
            BrightnessUtils.setScreenBrightness(activity, -1);
        }
    }

    /**
     * Lowers the size in steps of 2. The floor is 18 when the book's sell type is 1 and 12
     * otherwise, and a step below the floor is ignored with nothing saved. For example, 14 goes to
     * 12 for other books, but for sell type 1 a step from 18 to 16 is refused.
     */
    private void onFontReduceClick(View view) {
        int size = ReadSettings.getInstance().getTextSize();
        size -= 2;
        if (callback.bookInfo.getSellType().longValue() == 1L) {
            if (size < 18) return;
        }
        if (size < 12) {
            return;
        }
        ReadSettings.getInstance().setTextSize(size);
        updateFontSizeText();
        callback.setTextSize(size);
    }

    /**
     * Night mode is cleared first, so every choice except style 5 turns it off. Style 5 turns
     * night mode on and keeps the stored index, and style 11 keeps the index while switching
     * custom colours on. Any unknown id falls back to index 2. Every choice other than style 11
     * turns custom colours off and saves that. The renderer then re-applies the theme, and a
     * ThemeChangedEvent is posted so other listeners can follow.
     */
    private void onStyleChecked(FlowRadioGroup group, int checkedId) {
        ReadSettings.getInstance().setNightMode(false);
        int index = ReadSettings.getInstance().getBackgroundIndex();
        switch (checkedId) {
            case R.id.rb_style_1:
                index = 1;
                break;
            case R.id.rb_style_2:
                index = 2;
                break;
            case R.id.rb_style_3:
                index = 3;
                break;
            case R.id.rb_style_4:
                index = 4;
                break;
            case R.id.rb_style_5:
                ReadSettings.getInstance().setNightMode(true);
                break;
            case R.id.rb_style_6:
                index = 6;
                break;
            case R.id.rb_style_7:
                index = 7;
                break;
            case R.id.rb_style_8:
                index = 8;
                break;
            case R.id.rb_style_9:
                index = 9;
                break;
            case R.id.rb_style_10:
                index = 10;
                break;
            case R.id.rb_style_11:
                ReadColorTheme.getInstance().useCustom = true;
                ReadColorTheme.getInstance().saveUseCustom(true);
                break;
            default:
                index = 2;
                break;
        }
        if (checkedId != R.id.rb_style_11) {
            ReadColorTheme.getInstance().useCustom = false;
            ReadColorTheme.getInstance().saveUseCustom(false);
        }
        ReadSettings.getInstance().setBackgroundIndex(index);
        callback.applyTheme();
        EventDispatcher.getInstance().postDefault(new ThemeChangedEvent());

    }

    /**
     * Raises the size in steps of 2, up to 32. For example, 30 becomes 32, but a click at 32 is
     * ignored.
     */
    private void onFontIncreaseClick(View view) {
        int size = ReadSettings.getInstance().getTextSize();
        size += 2;
        if (size > 32) return;
        ReadSettings.getInstance().setTextSize(size);
        updateFontSizeText();

        callback.setTextSize(size);
    }

    /**
     * Flips between mode 1 and mode 2; a current mode of 2 or any other value becomes 1. The label
     * is set to the new mode's text before the activity, ReadSettings and the renderer are all
     * given the same value.
     */
    private void onChineseToggleClick(View view) {
        int traditionalMode = 1;
        int mode = ReadSettings.getInstance().getChineseMode();
        if (mode == 2) {
            ibFanti.setText("简体");
            ibFanti.setTextColor(ibFanti.getContext().getResources().getColor(R.color.dialog_text_1));
            ibFanti.setBackgroundResource(R.drawable.selector_btn_read_setting);
        } else if (mode == 1) {
            ibFanti.setText("繁体");
            ibFanti.setTextColor(ibFanti.getContext().getResources().getColor(R.color.site));
            ibFanti.setBackgroundResource(R.drawable.selector_btn_read_setting_press1);
            traditionalMode = 2;
        } else {
            ibFanti.setText("简体");
            ibFanti.setTextColor(ibFanti.getContext().getResources().getColor(R.color.dialog_text_1));
            ibFanti.setBackgroundResource(R.drawable.selector_btn_read_setting);
        }
        if (activity instanceof ReadActivity) {
            ReadActivity readActivity = (ReadActivity) activity;
            readActivity.changeChineseMode(traditionalMode);
        }
        ReadSettings.getInstance().setChineseMode(traditionalMode);
        callback.setTraditionalMode(traditionalMode);
    }

    /**
     * The chosen font comes back through the activity's onActivityResult under this request code,
     * not to the dialog.
     */
    private void onMoreFontClick(View view) {
        Intent intent=new Intent(activity,FontListActivity.class);
        activity.startActivityForResult(intent,104);
    }


    /**
     * Opens the page settings for the current book, which is taken from the renderer's bookInfo.
     */
    private void onSettingsClick(View v) {
        activity.startActivityForResult(ReadPageSettingActivity.newIntent(activity, callback.bookInfo.getBookId(), false), 102);
    }

    private void onPageSimulationClick(View view) {
        setPageMode(0);
    }

    private void onPageCoverClick(View view) {
        setPageMode(1);
    }

    private void onPageNoneClick(View view) {
        setPageMode(3);
    }

    /**
     * Closes this dialog before opening the colour picker, so only one of the two bottom dialogs
     * is visible at a time. The activity must be a ReadActivity, since the cast is unchecked.
     * Returning false leaves the long press unconsumed.
     */
    private boolean onStyleLongClick(View view) {
        dismiss();
        ((ReadActivity)activity).getReadColorPickerDialog(callback).show();
        return false;
    }

    private void setWindowLayout() {
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    /**
     * Uses the same mapping as the initial setup in initViews, so reopening the dialog shows the
     * mode the activity may have changed.
     */
    public void updateChineseButton() {
        int mode = ReadSettings.getInstance().getChineseMode();
        if (mode == 1) {
            ibFanti.setText("简体");
            ibFanti.setTextColor(ibFanti.getContext().getResources().getColor(R.color.dialog_text_1));
            ibFanti.setBackgroundResource(R.drawable.selector_btn_read_setting);
        } else if (mode == 2) {
            ibFanti.setText("繁体");
            ibFanti.setTextColor(ibFanti.getContext().getResources().getColor(R.color.site));
            ibFanti.setBackgroundResource(R.drawable.selector_btn_read_setting_press1);
        } else {
            ibFanti.setText("简体");
            ibFanti.setTextColor(ibFanti.getContext().getResources().getColor(R.color.dialog_text_1));
            ibFanti.setBackgroundResource(R.drawable.selector_btn_read_setting);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_read_setting);
        ButterKnife.bind(this);
        setWindowLayout();
        initViews();
    }

    /**
     * Runs after super.show, so on the first show onCreate has already bound the views these
     * updates touch.
     */
    @Override
    public void show() {
        super.show();
        updateStyleButtons();
        updateChineseButton();
    }
}
