/*
 * Shows the reading-settings panel as an overlay in the host Activity's content view, built and
 * shown the same way as the page-speed panel. The builder gathers options, and the constructor
 * inflates the shared dialog frame plus the caller's layout. show() and dismiss() attach and
 * detach that frame with animations. Each wired button and label forwards its click to one click
 * listener, and the seek bar forwards to a seek-bar listener. The background-style radio group
 * reports an index from 0 to 4 to a BgStyleListener. The caller pushes state back into the panel
 * with setNightMode, setFontSizeText and setBgStyleSelected.
 */
package com.dorrezo.reader.ui.read.dialog;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorrezo.reader.R;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.widget.FlowRadioGroup;

import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Unlike the page-speed dialog it has no dismiss callback, so closeListener is the only
 * notification once a dismissal finishes.
 */
public class ReadSettingsDialog implements ReadDialog {

    /**
     * Last value passed to setNightMode; it is kept for callers and not read by this class.
     */
    public boolean nightMode;
    public int progress;
    /**
     * 当前draw的bg颜色
     */
    private int currentBgColor;
    /**
     * 默认draw后的颜色
     */
    private int defaultBgColor;
    /**
     * 内容布局资源
     */
    private int layoutRes;
    /**
     * Defaults to BOTTOM in the builder, and it selects both the panel placement and the default
     * animations.
     */
    private final int gravity;
    /**
     * Display height less the status bar, in pixels.
     */
    private final int screenHeight;
    private final int enterAnim;
    private final int exitAnim;
    /**
     * Controls both the outside-touch dismissal and whether the back key dismisses.
     */
    private final boolean cancelable;
    /**
     * 弹框的root view,添加进去父layout
     */
    private final ViewGroup rootView;
    /**
     * The parent the frame is attached to on show and detached from after the exit animation.
     */
    private final ViewGroup rootLayout;
    /**
     * 添加进rootView的View，用于判断弹框是否显示
     */
    private View overlayView;
    /**
     * 内容布局
     */
    private final ViewGroup panelView;
    /**
     * Its onConfirm runs before any outside-touch or cancelable back-key dismissal.
     */
    private final OnFontSelectListener outsideTouchCallback;
    /**
     * Its onSelect runs on every back-key release the panel receives.
     */
    private final OnMenuSelectListener backKeyCallback;
    /**
     * Its onCancel runs once rootView has been removed at the end of the exit animation.
     */
    private final OnThemeSelectListener closeListener;
    /**
     * 弹窗内容布局
     */
    private View contentView;
    /**
     * Set while the exit animation runs; it blocks show() and further dismiss() calls.
     */
    private boolean animating;
    private final LayoutInflater inflater;
    private ViewGroup backgroundView;
    private Context context;
    /**
     * This instance, handed to callbacks from inside anonymous classes.
     */
    private ReadSettingsDialog owner;
    /**
     * Receives the 0 to 4 index of the checked radio button. It must be set before the user can
     * check one, since it is called without a null check.
     */
    private BgStyleListener bgStyleListener;
    /**
     * Optional; each seek-bar event is forwarded only while it is set.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener;
    /**
     * One listener for every wired button and label, which tells them apart by the view passed in.
     */
    private View.OnClickListener clickListener;

    //view对象
    Button secondaryButton;
    Button nightModeButton;
    Button bgStyleButton1;
    Button bgStyleButton2;
    Button bgStyleButton3;
    Button firstButton;
    TextView labelTextD;
    TextView labelTextE;
    Button tertiaryButton;
    ImageButton iconButton;
    SeekBar progressSeekBar;
    TextView fontSizeText;
    /**
     * Its check changes go through onBgStyleChecked rather than clickListener.
     */
    FlowRadioGroup bgStyleGroup;

    /**
     * Follows the same construction order as the page-speed dialog. The context is cast to
     * Activity, so any other context fails here, and setup() runs last once the frame views are
     * found.
     */
    private ReadSettingsDialog(ReadSettingsDialogBuilder builder) {
        inflater = LayoutInflater.from(builder.context);
        this.context = builder.context;
        this.owner = this;
        defaultBgColor = context.getResources().getColor(R.color.page_bg);
        currentBgColor = context.getResources().getColor(R.color.page_bg);
        Activity activity = (Activity) builder.context;
        // Example: 2400 px minus a 96 px status bar gives 2304.
        screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight() - getStatusBarHeight(activity);
        int halfScreenHeight = 2 * screenHeight / 5;
        closeListener = builder.closeListener;
        outsideTouchCallback = builder.outsideTouchListener;
        backKeyCallback = builder.backKeyListener;
        cancelable = builder.cancelable;
        gravity = builder.gravity;
        layoutRes = builder.layoutRes;
        // A builder value of -1 falls back to the animation chosen from gravity.
        enterAnim = (builder.enterAnim != -1) ? builder.enterAnim : getAnimationRes(gravity, true);
        exitAnim = (builder.exitAnim != -1) ? builder.exitAnim : getAnimationRes(gravity, false);
        rootLayout = (android.view.ViewGroup) activity.getWindow().getDecorView()
                .findViewById(android.R.id.content);
        // There is no parent at inflation time, hence the explicit MATCH_PARENT params.
        rootView = (ViewGroup) inflater.inflate(R.layout.dialog, null);
        rootView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        panelView = rootView.findViewById(R.id.dialog_panel);
        backgroundView = rootView.findViewById(R.id.translucent_view);
        overlayView = rootView.findViewById(R.id.add_view);
        setup();
    }

    private void setup() {
        initContentViews();
        setupOutsideTouch();
    }

    /**
     * 按gravity选择进出场动画
     */
    private int getAnimationRes(int gravity, boolean isInAnimation) {
        // Uses the same animation resources as the page-speed dialog. Any gravity other than
        // exactly BOTTOM, TOP or CENTER yields -1.
        int res = -1;
        switch (gravity) {
            case Gravity.BOTTOM:
                res = isInAnimation ? R.anim.page_speed_dialog_bottom_in_anim : R.anim.page_speed_dialog_bottom_out_anim;
                break;
            case Gravity.TOP:
                res = isInAnimation ? R.anim.page_speed_dialog_top_in_anim : R.anim.page_speed_dialog_top_out_anim;
                break;
            case Gravity.CENTER:
                res = isInAnimation ? R.anim.page_speed_dialog_center_in_anim : R.anim.page_speed_dialog_center_out_anim;
                break;
        }
        return res;
    }

    private View inflateContent(LayoutInflater inflater) {
        // attachToRoot is false: rootView only supplies layout params, and the view is added to
        // panelView at the end of initContentViews.
        contentView = inflater.inflate(layoutRes, rootView, false);
        return contentView;
    }

    /**
     * Fades backgroundView's color between two ARGB values once, interpolating each channel
     * separately, over the dialog_anim_duration resource.
     */
    private void animateBackground(int from, int to) {
        Log.e("AnimationDialog", "dialogBgAnimation");
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(backgroundView, "backgroundColor", from, to);
        objectAnimator.setPropertyName("backgroundColor");
        objectAnimator.setIntValues(from, to);
        objectAnimator.setDuration(context.getResources().getInteger(R.integer.dialog_anim_duration));
        objectAnimator.setRepeatCount(0);
        objectAnimator.setRepeatMode(1);
        objectAnimator.setEvaluator(new ArgbEvaluator());
        objectAnimator.setTarget(backgroundView);
        objectAnimator.start();
    }

    private void setupOutsideTouch() {
        // Non-cancelable dialogs get no touch handling on the translucent background.
        if (!cancelable) return;
        View translucentView = rootView.findViewById(R.id.translucent_view);
        translucentView.setOnTouchListener(outsideTouchListener);
    }

    /**
     * Finds and wires the controls of the settings layout; each id that gets a listener must exist
     * in the layout, since listeners are attached without null checks. Every handler reads
     * clickListener when clicked, so it can be set after build().
     */
    private void initContentViews() {

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, gravity);
        panelView.setLayoutParams(params);
        contentView = inflateContent(inflater);
        bgStyleButton1 = contentView.findViewById(R.id.read_setting_bg1);
        bgStyleButton2 = contentView.findViewById(R.id.read_setting_bg2);
        bgStyleButton3 = contentView.findViewById(R.id.read_setting_bg3);
        // The three background buttons forward to clickListener; setBgStyleSelected later marks
        // the chosen one.
        bgStyleButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
            }
        });
        bgStyleButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
            }
        });
        bgStyleButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
            }
        });
        progressSeekBar = contentView.findViewById(R.id.page_brightness);
        nightModeButton = contentView.findViewById(R.id.night_mode);
        nightModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
            }
        });
        TextView systemBrightnessText = contentView.findViewById(R.id.system_brightness_control);
        // Each callback is forwarded unchanged, including the flag telling whether the change came
        // from the user.
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (seekBarListener != null) {
                    seekBarListener.onProgressChanged(seekBar, i, b);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (seekBarListener != null) {
                    seekBarListener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekBarListener != null) {
                    seekBarListener.onStopTrackingTouch(seekBar);
                }
            }
        });
        tertiaryButton = contentView.findViewById(R.id.bottom_navigation_read_night_mode);
        iconButton = contentView.findViewById(R.id.read_menu_night_mode_btn);
        Button jumpButton = contentView.findViewById(R.id.bottom_navigation_read_brightness);
        labelTextD = contentView.findViewById(R.id.tv_read_m_navigation_brightness);
        labelTextE = contentView.findViewById(R.id.tv_simul_read);
        // These two buttons and the two labels below forward clicks to clickListener in the same
        // way.
        tertiaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
            }
        });
        iconButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
            }
        });
        labelTextD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
            }
        });
        labelTextE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
            }
        });
        firstButton = contentView.findViewById(R.id.bg_minus);
        secondaryButton = contentView.findViewById(R.id.bg_add);
        fontSizeText = contentView.findViewById(R.id.font_size);
        RadioButton lineStyle2 = contentView.findViewById(R.id.line_style_2);
        bgStyleGroup = contentView.findViewById(R.id.page_bg_style);
        RadioButton lineStyle0 = contentView.findViewById(R.id.line_style_0);
        RadioButton lineStyle1 = contentView.findViewById(R.id.line_style_1);
        RadioButton lineStyle3 = contentView.findViewById(R.id.line_style_3);
        RadioButton lineStyle4 = contentView.findViewById(R.id.line_style_4);
        // Radio checks go through onBgStyleChecked, while firstButton and secondaryButton go
        // through their own handlers, which forward to clickListener like the others.
        bgStyleGroup.setOnCheckedChangeListener((flowRadioGroup, i) -> onBgStyleChecked(flowRadioGroup,i));
        firstButton.setOnClickListener(view -> onFirstButtonClick(view));
        secondaryButton.setOnClickListener(view -> onSecondaryButtonClick(view));
        // The content is added to the panel only once every listener is attached.
        panelView.addView(contentView);
    }

    /**
     * Maps the checked radio id to its index, for example line_style_3 to 3; any other id reports
     * nothing.
     */
    private void onBgStyleChecked(FlowRadioGroup group, int checkedId) {
        if(checkedId == R.id.line_style_2){
            bgStyleListener.checkedBgStyle(2);
        }else if(checkedId == R.id.line_style_0){
            bgStyleListener.checkedBgStyle(0);
        }else if(checkedId == R.id.line_style_1){
            bgStyleListener.checkedBgStyle(1);
        }else if(checkedId == R.id.line_style_3){
            bgStyleListener.checkedBgStyle(3);
        }else if(checkedId == R.id.line_style_4){
            bgStyleListener.checkedBgStyle(4);
        }
    }

    /**
     * Forwards to clickListener only when one is set; onSecondaryButtonClick below does the same
     * for the other button.
     */
    private void onFirstButtonClick(View view) {
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }

    private void onSecondaryButtonClick(View view) {
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }


    /**
     * Consumes only the back-key release: it notifies backKeyCallback, then dismisses through
     * onOutsideTouch when cancelable. The press and any other key return false.
     */
    private boolean onBackKey(View view, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            if (backKeyCallback != null) {
                backKeyCallback.onSelect(owner);
            }
            if (cancelable) {
                onOutsideTouch(owner);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Attaches the frame and re-adds the overlay marker if a previous dismissal removed it. It
     * then starts the enter animation and gives the panel focus, so the key listener receives the
     * back key.
     */
    private void showView(View view) {
        rootLayout.addView(view);
        Context context = rootLayout.getContext();
        if (rootView.indexOfChild(overlayView) == -1) {
            rootView.addView(overlayView);
        }
        // The two colors start equal, so this fade runs only when they differ.
        if (currentBgColor != defaultBgColor) {
            animateBackground(currentBgColor, defaultBgColor);
        }
        Animation animation = AnimationUtils.loadAnimation(context, enterAnim);
        panelView.startAnimation(animation);
        panelView.requestFocus();
        panelView.setOnKeyListener((v, keyCode, event) -> onBackKey(v, keyCode, event));
    }

    /**
     * 拦截用户outsideTouch的操作
     *
     */
    private final View.OnTouchListener outsideTouchListener = new View.OnTouchListener() {
        // A finger down on the background confirms and dismisses. False is returned, so no later
        // events of that gesture arrive here.
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                if (outsideTouchCallback != null) {
                    outsideTouchCallback.onConfirm(owner);
                }
                dismiss();
            }
            return false;
        }
    };
    /**
     * Ignored while already animating out or when not attached. Otherwise it drops the marker
     * first so isShowing turns false at once, plays the exit animation, and removes rootView when
     * it ends.
     */
    public void dismiss() {
        if (animating || rootView.getParent() == null) {
            return;
        }

        // Remove our overlay
        if (rootView.indexOfChild(overlayView) != -1) {
            rootView.removeView(overlayView);
        }
        // Animate and remove dialog
        Context context = rootLayout.getContext();
        if (currentBgColor != defaultBgColor) {
            animateBackground(defaultBgColor, currentBgColor);
        }
        Animation animation = AnimationUtils.loadAnimation(context, exitAnim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // no op
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posted because onAnimationEnd is delivered during drawing. Clearing animating
                // only after the removal keeps show() from re-adding a view that still has a
                // parent.
                rootLayout.post(() -> {
                            rootLayout.removeView(rootView);
                            animating = false;
                            if (closeListener != null) {
                                closeListener.onCancel(owner);
                            }
                        }
                );
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // no op
            }
        });

        panelView.startAnimation(animation);
        // Set after the animation starts; the posted runnable clears it later on the view's
        // thread.
        animating = true;
    }

    /**
     * Returns 0 when the platform has no status_bar_height dimension, because getIdentifier then
     * returns 0.
     */
    int getStatusBarHeight(Context context) {
        int statueBarHeight = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            statueBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statueBarHeight;
    }

    /**
     * Searches the whole content view for the marker id, so it is true from show() until a
     * dismissal starts.
     */
    public boolean isShowing() {
        boolean isAdded = rootLayout.findViewById(R.id.add_view) != null;
        return isAdded;
    }

    /**
     * The argument is not read; owner is passed to onConfirm before the dismissal.
     */
    public void onOutsideTouch(ReadSettingsDialog dialog) {
        if (outsideTouchCallback != null) {
            outsideTouchCallback.onConfirm(owner);
        }
        dismiss();
    }

    //对外提供方法----------------------------------------------------------------

    public interface BgStyleListener {
        /**
         * checkedId is an index from 0 to 4 assigned in onBgStyleChecked, not a view id.
         */
        void checkedBgStyle(int checkedId);
    }

    /**
     * Should be set before show(), because a radio check calls this listener without a null check.
     */
    public void setBgStyleListener(BgStyleListener bgStyleListener) {
        this.bgStyleListener = bgStyleListener;
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Replaces the forwarding target; with null, seek-bar events are dropped.
     */
    public void setSeekBarListener(SeekBar.OnSeekBarChangeListener listener) {
        this.seekBarListener = listener;
    }

    /**
     * Refuses while the dialog is shown or mid-exit, so rootView is never added to the content
     * view twice.
     */
    public void show() {
        if (isShowing() || animating) {
            return;
        }
        showView(rootView);
    }

    /**
     * Stores the flag and swaps only the night-mode button's background: gray when on, the primary
     * style when off. The drawables come from the application's resources rather than the dialog
     * context.
     */
    public void setNightMode(boolean isNightMode) {
        this.nightMode = isNightMode;
        if (isNightMode) {
            nightModeButton.setBackgroundDrawable(App.getInstance().getResources().getDrawable(
                    R.drawable.bg_gray_flt_r2));
        } else {
            nightModeButton.setBackgroundDrawable(App.getInstance().getResources().getDrawable(
                    R.drawable.bg_btn_primary_flt_r2));
        }
    }

    /**
     * The displayed number is twice the argument; for example, 9 shows 18 after the label prefix.
     */
    public void setFontSizeText(int fontSize) {
        fontSizeText.setText("字号：" + fontSize * 2);
    }

    /**
     * Resets all three background buttons to the primary style, then marks button 1, 2 or 3 gray;
     * 0 or any other value leaves none marked. This numbering is separate from the 0 to 4 indexes
     * that onBgStyleChecked reports.
     */
    public void setBgStyleSelected(int bgStyle) {
        bgStyleButton1.setBackgroundResource(R.drawable.bg_btn_primary_flt_r2);
        bgStyleButton2.setBackgroundResource(R.drawable.bg_btn_primary_flt_r2);
        bgStyleButton3.setBackgroundResource(R.drawable.bg_btn_primary_flt_r2);
        if (bgStyle == 1) {
            bgStyleButton1.setBackgroundResource(R.drawable.bg_gray_flt_r2);
        } else if (bgStyle == 2) {
            bgStyleButton2.setBackgroundResource(R.drawable.bg_gray_flt_r2);
        } else if (bgStyle == 3) {
            bgStyleButton3.setBackgroundResource(R.drawable.bg_gray_flt_r2);
        }
    }

    /**
     * Defaults to cancelable, with BOTTOM gravity and animations chosen by gravity. setLayoutRes
     * must be called before build() because the constructor inflates that layout.
     */
    public static class ReadSettingsDialogBuilder {
        private Context context;
        private boolean cancelable = true;
        private int layoutRes;
        private int gravity = Gravity.BOTTOM;
        private int enterAnim = -1;
        private int exitAnim = -1;
        private OnFontSelectListener outsideTouchListener;
        private OnMenuSelectListener backKeyListener;
        private OnThemeSelectListener closeListener;

        /**
         * Rejects null at once; a non-Activity context fails only later, in the dialog
         * constructor.
         */
        public ReadSettingsDialogBuilder(Context context) {
            if (context == null) {
                throw new NullPointerException("Context may not be null");
            }
            this.context = context;
        }

        /**
         * Creates and wires all views immediately; nothing is visible until show().
         */
        public ReadSettingsDialog build() {
            return new ReadSettingsDialog(this);
        }

        public ReadSettingsDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public ReadSettingsDialogBuilder setLayoutRes(int res) {
            this.layoutRes = res;
            return this;
        }

        public ReadSettingsDialogBuilder setBackKeyListener(OnMenuSelectListener listener) {
            this.backKeyListener = listener;
            return this;
        }

        public ReadSettingsDialogBuilder setOutsideTouchListener(OnFontSelectListener listener) {
            this.outsideTouchListener = listener;
            return this;
        }

        public ReadSettingsDialogBuilder setCloseListener(OnThemeSelectListener listener) {
            this.closeListener = listener;
            return this;
        }
    }

}
