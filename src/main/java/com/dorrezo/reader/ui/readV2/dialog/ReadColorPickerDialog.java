/*
 * A bottom-anchored dialog for tuning the reader's custom background and font colours, used while
 * the page stays visible behind it. The colour picker reports HSV values for either the font or
 * the background, and the two vertical seek bars set a progress value for each. Every edit is
 * written into the shared ReadColorTheme singleton, sets useCustom and the changed flag, and makes
 * the PageRenderer re-theme and redraw. Edits to the background also clear the local-image
 * background flag in ReadSettings. The theme values are saved only in dismiss, and only if changed
 * is still set.
 */
package com.dorrezo.reader.ui.readV2.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorrezo.reader.R;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.ui.readV2.page.PageRenderer;
import com.dorrezo.reader.ui.readV2.page.ReadColorTheme;
import com.dorrezo.reader.ui.readV2.settings.ReadSettings;
import com.dorrezo.reader.widget.ColorPickerView;
import com.dorrezo.reader.widget.VerticalSeekBar;

/**
 * 颜色值选择对话框
 */

public class ReadColorPickerDialog extends Dialog {

    /**
     * Sets the background progress; its swatch colour follows the background HSV chosen in the
     * picker.
     */
    @BindView(R.id.seek_bar_left)
    VerticalSeekBar leftSeekBar;

    /**
     * Sets the font progress; its swatch colour follows the font HSV chosen in the picker.
     */
    @BindView(R.id.seek_bar_right)
    VerticalSeekBar rightSeekBar;

    @BindView(R.id.colorPicker)
    ColorPickerView colorPickerView;

    @BindView(R.id.ib_back)
    ImageButton ibBack;

    @BindView(R.id.btn_local_image_bg)
    Button btnLocalImageBg;

    @BindView(R.id.btn_reset)
    Button btnReset;

    /**
     * Every edit calls refreshTheme then refreshPage on this renderer, so the page redraws
     * while the dialog is still open.
     */
    PageRenderer callback;

    // 各项数据是否有改变 这个值是控制写配置文件的
    boolean changed = false;

    /**
     * The picker intent is started from this activity, so the chosen image's result is delivered
     * to it and not to the dialog.
     */
    Activity activity;

    public ReadColorPickerDialog(Activity activity, PageRenderer callback) {
        super(activity, R.style.read_activity_dialog);
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * The widgets are seeded from the theme before any listener is attached, so the initial
     * setProgress calls do not mark the dialog as changed or trigger a redraw. Opening the dialog
     * and closing it without touching anything therefore saves nothing.
     */
    private void initListeners() {
        ReadColorTheme.getInstance().loadSettings();
        colorPickerView.setBColor(ReadColorTheme.getInstance().getBackgroundHsv());
        colorPickerView.setTColor(ReadColorTheme.getInstance().getFontHsv());
        leftSeekBar.setBColor(Color.HSVToColor(ReadColorTheme.getInstance().getBackgroundHsv()));
        rightSeekBar.setBColor(Color.HSVToColor(ReadColorTheme.getInstance().getFontHsv()));
        leftSeekBar.setProgress(ReadColorTheme.getInstance().getBackgroundProgress());
        rightSeekBar.setProgress(ReadColorTheme.getInstance().getFontProgress());
        colorPickerView.setOnColorChangedListener((int color, float[] hsv, int type) -> {
            onColorChanged(color, hsv, type);
        });
        leftSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.d("MainActivity", "onProgressChanged");
                changed = true;
                ReadColorTheme.getInstance().useCustom = true;
                ReadColorTheme.getInstance().setBackgroundProgress(progress);
                callback.refreshTheme();
                callback.refreshPage();
                // A user-chosen background image and a custom background colour exclude each
                // other. Moving the background bar drops the image flag and restyles the button to
                // match.
                if (ReadSettings.getInstance().isLocalImageChosen()) {
                    ReadSettings.getInstance().setLocalImageChosen(false);
                    updateLocalImageButton();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.d("MainActivity", "onStartTrackingTouch");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.d("MainActivity", "onStopTrackingTouch");
            }
        });
        // Mirrors the background bar but writes the font progress. The local-image flag is left
        // alone because it concerns only the background.
        rightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.d("MainActivity", "onProgressChanged");
                changed = true;
                ReadColorTheme.getInstance().useCustom = true;
                ReadColorTheme.getInstance().setFontProgress(progress);
                callback.refreshTheme();
                callback.refreshPage();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.d("MainActivity", "onStartTrackingTouch");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.d("MainActivity", "onStopTrackingTouch");
            }
        });
        btnReset.setOnClickListener((View view) -> {
            onResetClick(view);
        });
        refresh();
        btnLocalImageBg.setOnClickListener((View view) -> {
            onLocalImageClick(view);
        });
        ibBack.setOnClickListener((View view) -> {
            onBackClick(view);
        });
    }

    /**
     * The swatch on the matching seek bar is recoloured so the bar shows the colour just picked. A
     * type other than 1 or 2 updates neither theme value but still sets useCustom and changed and
     * redraws the page.
     */
    private void onColorChanged(int color, float[] hsv, int type) {
        Log.d("MainActivity", "color:" + color);
        ReadColorTheme.getInstance().useCustom = true;
        changed = true;
        // 1: 文字颜色, 2: 背景颜色
        if (type == 1) {
            rightSeekBar.setBColor(color);
            ReadColorTheme.getInstance().setFontHsv(hsv);
        } else if (type == 2) {
            leftSeekBar.setBColor(color);
            ReadColorTheme.getInstance().setBackgroundHsv(hsv);
            if (ReadSettings.getInstance().isLocalImageChosen()) {
                ReadSettings.getInstance().setLocalImageChosen(false);
                updateLocalImageButton();
            }
        }
        callback.refreshTheme();
        callback.refreshPage();
    }

    /**
     * Turning custom colours off is saved at once, and changed is cleared so dismiss does not
     * write the edited HSV and progress values. Editing again after a reset sets changed again,
     * and dismiss then saves useCustom back as true.
     */
    private void onResetClick(View view) {
        changed = false;
        ReadColorTheme.getInstance().useCustom = false;
        ReadColorTheme.getInstance().saveUseCustom(false);
        callback.refreshTheme();
        callback.refreshPage();
    }

    /**
     * Dismissing after starting the picker also runs the save path in dismiss. Any pending colour
     * edits are therefore written before the image result comes back.
     */
    private void onLocalImageClick(View view) {
        Intent it = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(it, 3003);
        dismiss();
    }

    private void onBackClick(View view) {
        this.dismiss();
    }

    private void setWindowLayout() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    /**
     * The window is dismissed first and the values are saved afterwards. The save calls read
     * whatever ReadColorTheme holds at that moment, including useCustom as left by the last edit
     * or reset.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (changed) {
            ReadColorTheme.getInstance().saveUseCustom(ReadColorTheme.getInstance().useCustom);
            ReadColorTheme.getInstance().saveBackgroundHsv();
            ReadColorTheme.getInstance().saveBackgroundProgress();
            ReadColorTheme.getInstance().saveFontHsv();
            ReadColorTheme.getInstance().saveFontProgress();
        }
    }

    /**
     * Highlights the button only while a local image is the background. The SDK check exists
     * because View.setBackground is available only from API 16; older devices use the deprecated
     * setBackgroundDrawable.
     */
    public void updateLocalImageButton() {
        if (ReadSettings.getInstance().isLocalImageChosen()) {
            if (Build.VERSION.SDK_INT >= 16) {
                btnLocalImageBg.setBackground(App.getInstance().getResources().getDrawable(R.drawable.button_local1));
            } else {
                btnLocalImageBg.setBackgroundDrawable(App.getInstance().getResources().getDrawable(R.drawable.button_local1));
            }
            btnLocalImageBg.setTextColor(App.getInstance().getResources().getColor(R.color.site));
        } else {
            if (Build.VERSION.SDK_INT >= 16) {
                btnLocalImageBg.setBackground(App.getInstance().getResources().getDrawable(R.drawable.setting_item_style_bg));
            } else {
                btnLocalImageBg.setBackgroundDrawable(App.getInstance().getResources().getDrawable(R.drawable.setting_item_style_bg));
            }
            btnLocalImageBg.setTextColor(App.getInstance().getResources().getColor(R.color.text_color_1));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_read_color_picker);
        ButterKnife.bind(this);
        setWindowLayout();
        initListeners();
    }

    /**
     * The button state is re-read each time the dialog opens, because the local-image flag can
     * change while the dialog is hidden.
     */
    @Override
    public void show() {
        super.show();
        updateLocalImageButton();
        refresh();
    }

    public void refresh() {

    }
}
