/*
 * Shows a reading settings panel without a Dialog window by inflating a full-screen overlay and
 * adding it to the activity's content view, placed by gravity, which is bottom by default. The
 * panel offers a speech speed seek bar, four voice choices and a sleep timer with 15, 30, 60 and
 * 90 minute options. A Builder fixes listeners, cancelability and the layout; the private
 * constructor inflates the overlay and binds the layout's views; show attaches it with an enter
 * animation; and dismiss plays the exit animation before removing it. Sleep choices go to a
 * SleepController and are mirrored by a java.util.Timer whose ticks reach a Handler that updates
 * the countdown text each second.
 */
package com.dorrezo.reader.ui.read.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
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
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorrezo.reader.R;
import com.dorrezo.reader.app.App;

import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class ReaderSettingsDialog implements ReadDialog {

    private Context context;
    private final LayoutInflater inflater;
    /**
     * Gets onCancel only after the exit animation has finished and the overlay has been removed.
     */
    private final OnThemeSelectListener dismissListener;
    /**
     * Gets onConfirm before dismissal starts, on a touch outside the content and on a back press
     * when the dialog is cancelable.
     */
    private final OnFontSelectListener outsideTouchListener;
    /**
     * Gets onSelect on every back key release, whether or not the dialog is cancelable.
     */
    private final OnMenuSelectListener backKeyListener;
    private final boolean cancelable;
    private final int gravity;
    private final int enterAnim;
    private final int exitAnim;
    private final ViewGroup contentParent;
    private View rootView;
    private final ViewGroup dialogRoot;
    private final ViewGroup dialogContent;
    private ViewGroup backgroundView;
    private View maskView;
    /**
     * True from the start of the exit animation until finishDismiss removes the overlay or show
     * reopens the dialog.
     */
    private boolean isClosing;
    private int layoutRes;
    private ImageButton backButton;
    private ReaderSettingsDialog self;
    private View.OnClickListener actionListener;
    private SeekBar.OnSeekBarChangeListener progressListener;
    private SeekBar progressSeekBar;
    /**
     * The background animates from dimBgColor to normalBgColor on show and back on dismiss;
     * animateBackground runs only when the two colors differ.
     */
    private int normalBgColor;
    private int dimBgColor;
    private ImageButton sleepToggleButton;
    private Button voiceToggleButton;
    private LinearLayout sleepPanel;


    public TextView countdownText;
    private Button sleep15Button;
    private Button sleep30Button;
    private Button sleep60Button;
    private Button sleep90Button;
    private TextView maleEmotionText;
    private TextView femaleEmotionText;
    private TextView maleNormalText;
    private TextView femaleNormalText;
    private SleepController sleepController;
    Timer countdownTimer;
    TimerTask countdownTask;
    /**
     * Selected timer length in minutes, 0 when none; selectSleepTime compares a tap against it to
     * decide between starting and cancelling.
     */
    int sleepMinutes;
    int remainingSeconds;
    private final int availableHeight;
    private LinearLayout voicePanel;

    /**
     * Created without a Looper argument, so it is bound to the thread that constructs the dialog,
     * normally the main thread; the Timer thread only sends messages here, so the TextView is
     * updated on that thread alone.
     */
    @SuppressLint("HandlerLeak")
    final Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // 倒计时中
            remainingSeconds -= 1;

            // At zero the text is hidden and cleared and the timer is stopped; cancelCountdown
            // also resets sleepMinutes to 0, so the next tap on any option starts a new timer.
            if (remainingSeconds <= 0) {
                // 时间到，停止倒计时
                countdownText.setVisibility(View.GONE);
                cancelCountdown();
                countdownText.setText("");

            } else {
                countdownText.setVisibility(View.VISIBLE);
                countdownText.setText(formatTime(remainingSeconds));
            }
        }
    };

    /**
     * Adds the overlay to the activity content view and re-adds the mask that dismiss removed,
     * because isShowing looks for it. It then plays the enter animation and focuses the content so
     * the key listener receives the back key.
     */
    private void attach(View view) {
        // view 有父控件时应该先将 view 从父控件中移除，不然会抛异常
        if (view.getParent() != null) {
            contentParent.removeView(view);
        }
        contentParent.addView(view);
        Context context = contentParent.getContext();
        if (dialogRoot.indexOfChild(maskView) == -1) {
            dialogRoot.addView(maskView);
        }

        if (dimBgColor != normalBgColor) {
            animateBackground(dimBgColor, normalBgColor);
        }

        Animation anim = AnimationUtils.loadAnimation(context, enterAnim);
        dialogContent.startAnimation(anim);
        dialogContent.requestFocus();
        // The back key reaches this listener only while dialogContent holds focus, which the
        // requestFocus call above provides.
        dialogContent.setOnKeyListener((v, keyCode, event) -> onBackKey(v, keyCode, event));
    }

    // 启动定时器，每隔1000毫秒发送一次消息
    private void startCountdown(int time) {
        // Any running timer is stopped first; because cancelCountdown zeroes sleepMinutes, the new
        // value must be stored after this call.
        cancelCountdown();
        sleepMinutes = time;
        // One extra second is added because the first tick fires at once and decrements before
        // displaying: for 15 minutes, 901 becomes 900 and the text shows 15:00 immediately.
        remainingSeconds = time * 60 + 1;
        countdownTimer = new Timer();
        countdownTask = new CountdownTask();
        // Zero delay and a 1000 ms period; each run sends message 1 to countdownHandler.
        countdownTimer.schedule(countdownTask, 0, 1000);
    }

    /**
     * Receives the chosen minutes or a cancel from selectSleepTime; it is called without a null
     * check, so it must be set through setSleepController before any sleep button is tapped.
     */
    public interface SleepController {
        void setSleepTime(int time);

        void cancelSleep();

    }

    /**
     * Notifies outsideTouchListener with this dialog, then starts the normal animated dismissal.
     */
    public void dismissOutside(ReaderSettingsDialog dialog) {
        if (outsideTouchListener != null) {
            outsideTouchListener.onConfirm(self);
        }
        dismiss();
    }

    // 定时器任务，每隔1000毫秒发送一次消息
    public class CountdownTask extends java.util.TimerTask {
        public void run() {
            countdownHandler.sendEmptyMessage(1);
        }
    }


    public static class Builder {
        private OnThemeSelectListener dismissListener;
        private OnFontSelectListener outsideTouchListener;
        private OnMenuSelectListener backKeyListener;
        private int layoutRes;

        private boolean cancelable;
        private int gravity;
        private int enterAnim;
        private int exitAnim;

        private Context context;
        // Builder 的构造方法中强制要求传入一个 Context

        public Builder(@NonNull Context context) {

            // The NonNull annotation only checks at build time; this line throws
            // NullPointerException with the given message when the context is null at run time.
            Objects.requireNonNull(context, "Context may not be null");
            this.cancelable = true;
            this.gravity = Gravity.BOTTOM;
            // -1 marks that no animation was chosen, so the constructor derives both the enter and
            // exit animations from gravity.
            this.enterAnim = -1;
            this.exitAnim = -1;
            this.context = context;
        }

        /**
         * layoutRes defaults to 0, so setLayoutRes must be called first with a layout that holds
         * every view id bindViews looks up.
         */
        public ReaderSettingsDialog create() {
            return new ReaderSettingsDialog(this);
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;

        }

        public Builder setLayoutRes(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        public Builder setBackKeyListener(OnMenuSelectListener backKeyListener) {
            this.backKeyListener = backKeyListener;
            return this;
        }

        public Builder setOutsideTouchListener(OnFontSelectListener outsideTouchListener) {
            this.outsideTouchListener = outsideTouchListener;
            return this;
        }

        public Builder setDismissListener(OnThemeSelectListener dismissListener) {
            this.dismissListener = dismissListener;
            return this;
        }

    }

    private ReaderSettingsDialog(Builder builder) {
        this.inflater = LayoutInflater.from(builder.context);

        this.context = builder.context;
        self = this;
        this.normalBgColor = this.context.getResources().getColor(R.color.reading_setting_content_bg);
        this.dimBgColor = this.context.getResources().getColor(R.color.reading_setting_content_bg);
        // The context must be an Activity, because its window supplies the display size and the
        // content view that the overlay is added to.
        Activity activity = (Activity) builder.context;
        // Display height minus the status bar height, for example 1920 - 63 = 1857 pixels.
        this.availableHeight = activity.getWindowManager().getDefaultDisplay().getHeight() - getStatusBarHeight(activity);
        int initialHeight = availableHeight * 2 / 5;
        this.dismissListener = builder.dismissListener;
        this.outsideTouchListener = builder.outsideTouchListener;
        this.backKeyListener = builder.backKeyListener;
        this.cancelable = builder.cancelable;

        this.gravity = builder.gravity;
        this.layoutRes = builder.layoutRes;
        int enterAnim = builder.enterAnim;
        int exitAnim = builder.exitAnim;
        if (enterAnim == -1) {
            enterAnim = getAnimRes(gravity, true);
        }

        if (exitAnim == -1) {
            exitAnim = getAnimRes(gravity, false);
        }

        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;

        // android.R.id.content is the activity's content frame; adding the overlay there covers
        // the activity's views without opening a separate window.
        this.contentParent = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        this.dialogRoot = (ViewGroup) inflater.inflate(R.layout.dialog_widget_base_layout, null);
        // MATCH_PARENT in both directions makes the overlay, with its mask and background, span
        // the whole content area.
        this.dialogRoot.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.dialogContent = dialogRoot.findViewById(R.id.dialog_content);
        this.backgroundView = dialogRoot.findViewById(R.id.dialog_full_root);
        this.maskView = dialogRoot.findViewById(R.id.dialog_mask);
        // setup runs last because bindViews needs gravity, layoutRes and the three overlay views
        // assigned above.
        this.setup();
    }

    /**
     * Maps gravity to a slide from the bottom, a slide from the top or a scale animation; any
     * other gravity leaves -1.
     */
    private int getAnimRes(int gravity, boolean isInAnim) {
        int res = -1;
        switch (gravity) {
            case Gravity.BOTTOM:
                res = isInAnim ? R.anim.translate_bottom_in_600 : R.anim.translate_bottom_out_600;
                break;

            case Gravity.TOP:
                res = isInAnim ? R.anim.translate_top_in : R.anim.translate_top_out;
                break;

            case Gravity.CENTER:
                res = isInAnim ? R.anim.scale_enter : R.anim.scale_exit;
                break;

        }
        return res;
    }


    private void setup() {
        bindViews();
        setupOutsideTouch();
    }

    /**
     * As a field initializer this runs before the constructor body, so the listener already exists
     * when setup installs it. On ACTION_DOWN over the full-screen root it notifies
     * outsideTouchListener and dismisses; returning false leaves the event unconsumed.
     */
    @SuppressLint("ClickableViewAccessibility")
    private final View.OnTouchListener contentTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (outsideTouchListener != null) {
                    outsideTouchListener.onConfirm(self);
                }
                dismiss();
            }
            return false;
        }
    };

    /**
     * Passing dialogRoot as parent only resolves the layout root's layout params; because
     * attachToRoot is false, bindViews adds the view to dialogContent itself.
     */
    private View inflateLayout(LayoutInflater inflater) {
        rootView = this.inflater.inflate(layoutRes,
                dialogRoot, false);
        return rootView;
    }

    private void animateBackground(int fromMaskColor, int endMaskColor) {
        Log.e("AnimationDialog", "dialogBgAnimation");
        // ObjectAnimator drives setBackgroundColor on backgroundView, and ArgbEvaluator
        // interpolates each color channel separately, so intermediate frames are real blends of
        // the two colors rather than of their packed ints.
        ObjectAnimator anim = ObjectAnimator.ofInt(backgroundView, "backgroundColor", fromMaskColor, endMaskColor);

        anim.setPropertyName("backgroundColor");
        anim.setIntValues(fromMaskColor, endMaskColor);
        // The duration comes from an integer resource in milliseconds, and a repeat count of 0
        // plays the animation once.
        anim.setDuration(context.getResources().getInteger(R.integer.activity_open_enter));
        anim.setRepeatCount(0);
        anim.setRepeatMode(1);
        anim.setEvaluator(new ArgbEvaluator());
        anim.setTarget(backgroundView);
        anim.start();


    }

    private void setupOutsideTouch() {
        // A non-cancelable dialog gets no touch listener, so taps on the overlay outside the
        // content do nothing.
        if (!cancelable) {
            return;
        }
        this.dialogRoot.findViewById(R.id.dialog_full_root).setOnTouchListener(contentTouchListener);
    }

    private void bindViews() {

        // Full width and content height, placed by gravity inside the overlay's frame.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        dialogContent.setLayoutParams(layoutParams);
        rootView = inflateLayout(inflater);
        voicePanel = rootView.findViewById(R.id.voice_panel);
        sleepPanel = rootView.findViewById(R.id.sleep_panel);
        sleepToggleButton = rootView.findViewById(R.id.iv_sleep_toggle);
        voiceToggleButton = rootView.findViewById(R.id.iv_voice_toggle);

        backButton = rootView.findViewById(R.id.iv_back);
        countdownText = rootView.findViewById(R.id.countdown_text);
        maleEmotionText = rootView.findViewById(R.id.male_emotion);
        femaleEmotionText = rootView.findViewById(R.id.female_emotion);
        maleNormalText = rootView.findViewById(R.id.male_normal);
        femaleNormalText = rootView.findViewById(R.id.female_normal);

        backButton.setOnClickListener(v -> onCloseClick(v));
        sleepToggleButton.setOnClickListener(v -> toggleSleepPanel(v));
        voiceToggleButton.setOnClickListener(v -> toggleVoicePanel(v));

        maleEmotionText.setOnClickListener(v -> onMaleEmotionClick(v));
        femaleEmotionText.setOnClickListener(v -> onFemaleEmotionClick(v));
        maleNormalText.setOnClickListener(v -> onMaleNormalClick(v));
        femaleNormalText.setOnClickListener(v -> onFemaleNormalClick(v));

        progressSeekBar = rootView.findViewById(R.id.progress_seekbar);
        // Forwards all three seek bar events to progressListener, which may be set at any time
        // after construction; events are dropped while it is null.
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if (progressListener != null) {
                    progressListener.onProgressChanged(seekBar, progress, fromUser);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (progressListener != null) {
                    progressListener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (progressListener != null) {
                    progressListener.onStopTrackingTouch(seekBar);
                }
            }
        });

        sleep15Button = rootView.findViewById(R.id.btn_sleep_15);
        sleep30Button = rootView.findViewById(R.id.btn_sleep_30);
        sleep60Button = rootView.findViewById(R.id.btn_sleep_60);
        sleep90Button = rootView.findViewById(R.id.btn_sleep_90);
        sleep15Button.setOnClickListener(v -> selectSleep15(v));
        sleep30Button.setOnClickListener(v -> selectSleep30(v));
        sleep60Button.setOnClickListener(v -> selectSleep60(v));
        sleep90Button.setOnClickListener(v -> selectSleep90(v));
        // The inflated layout is added to dialogContent only after all lookups and listeners are
        // in place.
        dialogContent.addView(rootView);

    }


    /**
     * At most one of the sleep and voice panels is visible at a time: opening one hides the other,
     * and tapping the open panel's toggle hides it.
     */
    private void toggleSleepPanel(View v) {
        if (sleepPanel.getVisibility() == View.VISIBLE) {
            sleepPanel.setVisibility(View.GONE);
        } else {
            voicePanel.setVisibility(View.GONE);
            // In this branch the panel is not VISIBLE, so the expression evaluates to VISIBLE.
            sleepPanel.setVisibility(sleepPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }

    }

    private void toggleVoicePanel(View v) {
        if (voicePanel.getVisibility() == View.VISIBLE) {
            voicePanel.setVisibility(View.GONE);
        } else {
            sleepPanel.setVisibility(View.GONE);
            voicePanel.setVisibility(voicePanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }

    }

    private void selectSleep15(View v) {
        selectSleepTime(15);
    }

    private void selectSleep30(View v) {
        selectSleepTime(30);
    }

    private void selectSleep60(View v) {
        selectSleepTime(60);

    }

    private void selectSleep90(View v) {
        selectSleepTime(90);
    }

    /**
     * Restores saved state into the controls. It highlights the sleep option, sets the seek bar to
     * speed, resets all four voice labels to the plain color and then marks the label matching
     * voice 1 to 4 and copies its name onto the voice toggle. Any other voice value leaves every
     * label plain and the toggle text unchanged.
     */
    public void applyVoiceSettings(int sleepTimer, int speed, int voice) {
        highlightSleepOption(sleepTimer);
        progressSeekBar.setProgress(speed);
        maleEmotionText.setTextColor(App.getInstance().getResources().getColor(R.color.white_system_tooltip));
        femaleEmotionText.setTextColor(App.getInstance().getResources().getColor(R.color.white_system_tooltip));
        maleNormalText.setTextColor(App.getInstance().getResources().getColor(R.color.white_system_tooltip));
        femaleNormalText.setTextColor(App.getInstance().getResources().getColor(R.color.white_system_tooltip));

        if (voice == 1) {
            voiceToggleButton.setText("情感男声");
            maleEmotionText.setTextColor(App.getInstance().getResources().getColor(R.color.tii_23));
        } else if (voice == 2) {
            voiceToggleButton.setText("情感女声");
            femaleEmotionText.setTextColor(App.getInstance().getResources().getColor(R.color.tii_23));
        } else if (voice == 3) {
            voiceToggleButton.setText("普通男声");
            maleNormalText.setTextColor(App.getInstance().getResources().getColor(R.color.tii_23));
        } else if (voice == 4) {
            voiceToggleButton.setText("普通女声");
            femaleNormalText.setTextColor(App.getInstance().getResources().getColor(R.color.tii_23));
        }
    }

    /**
     * For 15, 30, 60 or 90 only that button is darkened and the others keep their current
     * backgrounds; any other value, such as 0, resets all four.
     */
    public void highlightSleepOption(int minutes) {
        switch (minutes) {
            case 15:
                sleep15Button.setBackgroundResource(R.drawable.read_setting_button_selector_dark);
                break;
            case 30:
                sleep30Button.setBackgroundResource(R.drawable.read_setting_button_selector_dark);
                break;
            case 60:
                sleep60Button.setBackgroundResource(R.drawable.read_setting_button_selector_dark);
                break;
            case 90:
                sleep90Button.setBackgroundResource(R.drawable.read_setting_button_selector_dark);
                break;
            default:
                sleep15Button.setBackgroundResource(R.drawable.read_setting_button_selector);
                sleep30Button.setBackgroundResource(R.drawable.read_setting_button_selector);
                sleep60Button.setBackgroundResource(R.drawable.read_setting_button_selector);
                sleep90Button.setBackgroundResource(R.drawable.read_setting_button_selector);
        }
    }

    /**
     * Tapping the length already selected cancels the sleep timer through sleepController, resets
     * all four buttons and stops the countdown. Any other length darkens only its own button,
     * passes the minutes to sleepController and restarts the countdown. For example, 30 then 30
     * cancels, and 30 then 60 switches to 60.
     */
    private void selectSleepTime(int minutes) {
        if (sleepMinutes == minutes) {
            sleepController.cancelSleep();
            sleep15Button.setBackgroundResource(R.drawable.read_setting_button_selector);
            sleep30Button.setBackgroundResource(R.drawable.read_setting_button_selector);
            sleep60Button.setBackgroundResource(R.drawable.read_setting_button_selector);
            sleep90Button.setBackgroundResource(R.drawable.read_setting_button_selector);

            cancelCountdown();
            countdownText.setText("");
        } else {
            if (minutes == 15) {
                sleep15Button.setBackgroundResource(R.drawable.read_setting_button_selector_dark);
                sleep30Button.setBackgroundResource(R.drawable.read_setting_button_selector);
                sleep60Button.setBackgroundResource(R.drawable.read_setting_button_selector);
                sleep90Button.setBackgroundResource(R.drawable.read_setting_button_selector);
            } else if (minutes == 30) {
                sleep15Button.setBackgroundResource(R.drawable.read_setting_button_selector);
                sleep30Button.setBackgroundResource(R.drawable.read_setting_button_selector_dark);
                sleep60Button.setBackgroundResource(R.drawable.read_setting_button_selector);
                sleep90Button.setBackgroundResource(R.drawable.read_setting_button_selector);
            } else if (minutes == 60) {
                sleep15Button.setBackgroundResource(R.drawable.read_setting_button_selector);
                sleep30Button.setBackgroundResource(R.drawable.read_setting_button_selector);
                sleep60Button.setBackgroundResource(R.drawable.read_setting_button_selector_dark);
                sleep90Button.setBackgroundResource(R.drawable.read_setting_button_selector);
            } else if (minutes == 90) {
                sleep15Button.setBackgroundResource(R.drawable.read_setting_button_selector);
                sleep30Button.setBackgroundResource(R.drawable.read_setting_button_selector);
                sleep60Button.setBackgroundResource(R.drawable.read_setting_button_selector);
                sleep90Button.setBackgroundResource(R.drawable.read_setting_button_selector_dark);
            }
            sleepController.setSleepTime(minutes);
            startCountdown(minutes);
        }
    }

    /**
     * The four voice labels only forward the tapped view to actionListener, which tells them apart
     * by id; their highlight changes only when applyVoiceSettings is called again.
     */
    private void onMaleEmotionClick(View v) {
        if (actionListener != null) {
            actionListener.onClick(v);
        }
    }

    private void onFemaleEmotionClick(View v) {
        if (actionListener != null) {
            actionListener.onClick(v);
        }
    }

    private void onMaleNormalClick(View v) {
        if (actionListener != null) {
            actionListener.onClick(v);
        }
    }

    private void onFemaleNormalClick(View v) {
        if (actionListener != null) {
            actionListener.onClick(v);
        }
    }

    /**
     * Stops the countdown and clears its text before actionListener receives the back button view;
     * the dialog is not dismissed here.
     */
    private void onCloseClick(View v) {
        cancelCountdown();
        countdownText.setText("");
        if (actionListener != null) {
            actionListener.onClick(v);
        }
    }

    /**
     * Acts only on the release of the back key and consumes it; the key press and all other keys
     * return false, so they propagate.
     */
    private boolean onBackKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            if (backKeyListener != null) {
                backKeyListener.onSelect(self);
            }
            if (cancelable) {
                dismissOutside(self);
            }
            return true;
        }
        return false;
    }


    public void setActionListener(View.OnClickListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setProgressListener(SeekBar.OnSeekBarChangeListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setSleepController(SleepController sleepController) {
        this.sleepController = sleepController;
    }

    /**
     * isShowing turns false as soon as dismiss removes the mask, so calling show during the exit
     * animation re-attaches the overlay. Clearing isClosing then makes the pending finishDismiss
     * return without removing it.
     */
    public void show() {
        if (isShowing()) {
            return;
        }
        isClosing = false;
        attach(dialogRoot);
    }

    /**
     * Both fields are null-checked, so this also works when no timer was ever started; zeroing
     * sleepMinutes means the next tap on any option starts a new timer.
     */
    public void cancelCountdown() {
        if (countdownTask != null) {
            countdownTask.cancel();
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        sleepMinutes = 0;
    }

    public void dismiss() {
        // Guards against a second dismiss while the exit animation runs. The flag is cleared in
        // finishDismiss, or in show() when the dialog is shown again before the removal.
        if (isClosing) {
            return;
        }

        // The mask is removed at once, so isShowing turns false at the start of the exit animation
        // while the overlay itself stays attached.
        if (dialogRoot.indexOfChild(maskView) != -1) {
            dialogRoot.removeView(maskView);
        }

        Context context = contentParent.getContext();
        if (dimBgColor != normalBgColor) {
            animateBackground(normalBgColor, dimBgColor);
        }

        Animation anim = AnimationUtils.loadAnimation(context, exitAnim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal is posted to the content view instead of running inside the animation
                // callback, so the view tree is not changed while it is being drawn.
                contentParent.post(() -> finishDismiss());
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            private void finishDismiss() {
                if (!isClosing) {
                    return;
                }
                contentParent.removeView(dialogRoot);
                isClosing = false;

                if (dismissListener != null) {
                    dismissListener.onCancel(self);
                }
            }
        });

        dialogContent.startAnimation(anim);
        // Set right after the animation starts; onAnimationEnd comes in a later frame, so
        // finishDismiss sees true.
        isClosing = true;
    }

    /**
     * Converts seconds to minutes and seconds. Seconds are always two digits, and minutes from 1
     * to 9 get a leading zero, while zero minutes print as a single 0: 900 gives 15:00, 65 gives
     * 01:05 and 30 gives 0:30.
     */
    public String formatTime(int time) {
        int minute = time / 60;
        int second = time - minute * 60;
        StringBuilder time1 = new StringBuilder();
        if (minute > 9) {
            time1.append(minute + ":");
        } else if (minute > 0) {
            time1.append("0" + minute + ":");
        } else if (minute == 0) {
            time1.append("0:");
        }
        if (second < 10) {
            time1.append("0" + second);
        } else {
            time1.append("" + second);
        }

        return time1.toString();
    }


    /**
     * Looks up the platform dimension status_bar_height by name and returns 0 when the platform
     * does not define it.
     */
    int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Showing means the mask view is found in the activity's content tree, which holds from attach
     * until dismiss begins, not until the overlay is removed.
     */
    public boolean isShowing() {
        return contentParent.findViewById(R.id.dialog_mask) != null;
    }
}
