/*
 * Shows a bottom-anchored text-to-speech panel with a speed seek bar, four voice choices and four
 * sleep-timer presets, and forwards each choice to a SpeechListener if the hosting Activity
 * implements one. onCreate inflates, binds, sizes the window and restores speed, sleep preset and
 * voice from the ChapterCache singleton, so view-touching methods need it to have run. A sleep
 * preset starts a java.util.Timer whose background ticks go through a Handler that counts
 * remainingSeconds down into tvTime. sleepMinutes is shared by the click and timer code: 0 means
 * no countdown, and tapping the running preset again cancels it.
 */
package com.dorrezo.reader.ui.readV2.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrezo.reader.R;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.ui.read.ChapterCache;

import java.util.Timer;
import java.util.TimerTask;

public class SpeechDialog extends Dialog implements View.OnClickListener {
    /**
     * Null when the Activity given to the constructor does not implement SpeechListener; every
     * callback site checks for this and then only updates the dialog itself.
     */
    SpeechListener listener;
    @BindView(R.id.seekBar) SeekBar speedSeekBar;
    @BindView(R.id.btn_sleep) ImageButton btnSleep;
    @BindView(R.id.tv_time) TextView tvTime;
    @BindView(R.id.btn_speaker) Button btnSpeaker;
    @BindView(R.id.btn_exit) ImageButton btnExit;

    @BindView(R.id.ll_speaker_list)LinearLayout llSpeakerList;
    @BindView(R.id.ll_sleep_list)LinearLayout llSleepList;
    @BindView(R.id.tv_speaker_1)Button tvSpeaker1;
    @BindView(R.id.tv_speaker_2)Button tvSpeaker2;
    @BindView(R.id.tv_speaker_3)Button tvSpeaker3;
    @BindView(R.id.tv_speaker_4)Button tvSpeaker4;

    @BindView(R.id.rb_time_1) Button rbTime1;
    @BindView(R.id.rb_time_2) Button rbTime2;
    @BindView(R.id.rb_time_3) Button rbTime3;
    @BindView(R.id.rb_time_4) Button rbTime4;
    /**
     * 0 means no countdown is running: cancelTimer resets it, startSleepTimer sets it, and onClick
     * compares it with the tapped preset to choose between cancelSleep and setSleepTime.
     */
    int sleepMinutes = 0;//单位：分钟，计时器分钟数

    /**
     * Only the Activity itself can become the listener. The dismiss listener set here forwards
     * every dismissal, including the one made by btn_exit, to dialogDismiss.
     */
    public SpeechDialog(Activity context) {
        super(context, R.style.quick_option_dialog);

        if (context instanceof SpeechListener) {
            listener = (SpeechListener) context;
        }
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                SpeechListener listener = SpeechDialog.this.listener;
                if (listener != null) {
                    listener.dialogDismiss();
                }
            }
        });
    }

    /**
     * Called from onCreate after binding. The stored sleep time only colours its button and starts
     * no countdown, so sleepMinutes stays 0. The seek-bar listener is attached after setProgress,
     * so the restored speed is not reported back.
     */
    private void initSettings() {
        speedSeekBar.setProgress(ChapterCache.getInstance().getSpeechSpeed());
        updateSleepSelection(ChapterCache.getInstance().getSpeechSleepTime());
        updateSpeakerSelection(ChapterCache.getInstance().getSpeechSpeakerId());
        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Only the final position is reported, once the user lets go; intermediate positions
            // during a drag reach no one.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                SpeechListener listener = SpeechDialog.this.listener;
                if (listener != null) {
                    listener.speechSpeechChanged(seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                            boolean fromUser) {
            }
        });
    }

    /**
     * Stretches the window to full width, sizes it to its content and pins it to the bottom of the
     * screen.
     */
    private void setupWindow() {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
    }

    /**
     * Seconds left in the countdown; lowered by one per Handler message and shown through
     * formatTime.
     */
    int remainingSeconds;

    /**
     * Replaces any running countdown. cancelTimer runs first and zeroes sleepMinutes, so
     * sleepMinutes must be assigned after it.
     */
    private void startSleepTimer(int time) {
        cancelTimer();
        sleepMinutes = time;
        // The extra second absorbs the first tick, which fires at once because of the 0 delay: for
        // 15 minutes remainingSeconds becomes 901, the first message lowers it to 900 and tvTime
        // shows 15:00.
        this.remainingSeconds = time * 60+1;

        // A cancelled java.util.Timer rejects new tasks, so each start builds a fresh Timer and
        // task; ticks then arrive every 1000 ms.
        timer = new Timer();
        timerTask = new CountdownTask();
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Toggles a preset. Tapping the one already running clears all four highlights, stops the
     * countdown and blanks tvTime. Any other value highlights its button (15, 30, 60 and 90 map to
     * rbTime1 to rbTime4) and restarts the countdown; a value outside those four highlights
     * nothing but still starts one.
     */
    private void onSleepOptionSelected(int minutes){
        if (sleepMinutes ==minutes){
            rbTime1.setBackgroundResource(R.drawable.bg_speech_option_shape);
            rbTime2.setBackgroundResource(R.drawable.bg_speech_option_shape);
            rbTime3.setBackgroundResource(R.drawable.bg_speech_option_shape);
            rbTime4.setBackgroundResource(R.drawable.bg_speech_option_shape);

            cancelTimer();
            tvTime.setText("");
            return;
        }
        if (minutes ==15){
            rbTime1.setBackgroundResource(R.drawable.bg_speech_option_select);
            rbTime2.setBackgroundResource(R.drawable.bg_speech_option_shape);
            rbTime3.setBackgroundResource(R.drawable.bg_speech_option_shape);
            rbTime4.setBackgroundResource(R.drawable.bg_speech_option_shape);
        }else if (minutes==30){
            rbTime1.setBackgroundResource(R.drawable.bg_speech_option_shape);
            rbTime2.setBackgroundResource(R.drawable.bg_speech_option_select);
            rbTime3.setBackgroundResource(R.drawable.bg_speech_option_shape);
            rbTime4.setBackgroundResource(R.drawable.bg_speech_option_shape);
        }else if (minutes==60){
            rbTime1.setBackgroundResource(R.drawable.bg_speech_option_shape);
            rbTime2.setBackgroundResource(R.drawable.bg_speech_option_shape);
            rbTime3.setBackgroundResource(R.drawable.bg_speech_option_select);
            rbTime4.setBackgroundResource(R.drawable.bg_speech_option_shape);
        }else if (minutes==90){
            rbTime1.setBackgroundResource(R.drawable.bg_speech_option_shape);
            rbTime2.setBackgroundResource(R.drawable.bg_speech_option_shape);
            rbTime3.setBackgroundResource(R.drawable.bg_speech_option_shape);
            rbTime4.setBackgroundResource(R.drawable.bg_speech_option_select);
        }
        startSleepTimer(minutes);
    }

    Timer timer;
    TimerTask timerTask;

    /**
     * Both references are null-checked, so it works before any timer exists. It leaves tvTime
     * alone, so callers clear the text themselves.
     */
    public void cancelTimer() {
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        sleepMinutes=0;
    }

    /**
     * The null check lets it run even when tvTime has not been bound.
     */
    public void clearTimeText() {
        if(tvTime!=null){
            tvTime.setText("");
        }
    }

    /**
     * Runs on the Timer's background thread, so it touches no views and only posts message 1 to
     * handler, which does the counting.
     */
    public class CountdownTask extends TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Splits seconds into whole minutes and remaining seconds. Minutes above 9 print as they are,
     * 1 to 9 get a leading zero and 0 prints as a single 0, while seconds always get two digits.
     * For 65 this gives 01:05, for 900 it gives 15:00 and for 45 it gives 0:45.
     */
    public String formatTime(int seconds) {
        int minutes = (seconds) / 60;
        int secs = seconds - minutes * 60;

        StringBuilder time = new StringBuilder();
        if (minutes > 9) {
            time.append(minutes + ":");
        } else if (minutes > 0) {
            time.append("0" + minutes + ":");
        } else if (minutes == 0) {
            time.append("0" + ":");
        }
        if (secs < 10) {
            time.append("0" + secs);
        } else {
            time.append(secs);
        }
        return time.toString();
    }

    /**
     * Built during construction, so it handles messages on the Looper of the constructing thread.
     * Each message, whatever its code, counts as one elapsed second.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            remainingSeconds--;
            // At zero the countdown ends: tvTime is hidden and cleared, and cancelTimer stops the
            // ticks and resets sleepMinutes to 0.
            if (remainingSeconds <= 0) {
                tvTime.setVisibility(View.GONE);
                cancelTimer();
                tvTime.setText("");
            } else {
                tvTime.setVisibility(View.VISIBLE);
                tvTime.setText(formatTime(remainingSeconds));
            }
        }
    };

    /**
     * 改变选择睡眠时间对象
     */
    public void updateSleepSelection(int time) {
        // The four preset values only give their own button the selected look and leave the others
        // as they were, so switching presets relies on onSleepOptionSelected having already
        // repainted them. Any other value, 0 included, resets all four to the plain look.
        switch (time) {
            case 15:
                rbTime1.setBackgroundResource(R.drawable.bg_speech_option_select);
                break;
            case 30:
                rbTime2.setBackgroundResource(R.drawable.bg_speech_option_select);
                break;
            case 60:
                rbTime3.setBackgroundResource(R.drawable.bg_speech_option_select);
                break;
            case 90:
                rbTime4.setBackgroundResource(R.drawable.bg_speech_option_select);
                break;
            default:
                // If any preset button is unset, the reset is skipped instead of throwing.
                if (rbTime1 == null || rbTime2 == null || rbTime3 == null || rbTime4 == null) {
                    return;
                }
                rbTime1.setBackgroundResource(R.drawable.bg_speech_option_shape);
                rbTime2.setBackgroundResource(R.drawable.bg_speech_option_shape);
                rbTime3.setBackgroundResource(R.drawable.bg_speech_option_shape);
                rbTime4.setBackgroundResource(R.drawable.bg_speech_option_shape);
                break;
        }
    }

    /**
     * Greys all four voice entries first, so at most one ends up highlighted. Ids 1 to 4 also put
     * that voice's label on btnSpeaker; any other id leaves all four grey and the button text
     * unchanged.
     */
    public void updateSpeakerSelection(int speaker) {
        tvSpeaker1.setTextColor(App.getInstance().getResources().getColor(R.color.color_C6CACF));
        tvSpeaker2.setTextColor(App.getInstance().getResources().getColor(R.color.color_C6CACF));
        tvSpeaker3.setTextColor(App.getInstance().getResources().getColor(R.color.color_C6CACF));
        tvSpeaker4.setTextColor(App.getInstance().getResources().getColor(R.color.color_C6CACF));
        switch (speaker) {
            case 1:
                btnSpeaker.setText("情感男声");
                tvSpeaker1.setTextColor(App.getInstance().getResources().getColor(R.color.color_599EF5));
                break;
            case 2:
                btnSpeaker.setText("情感女声");
                tvSpeaker2.setTextColor(App.getInstance().getResources().getColor(R.color.color_599EF5));
                break;
            case 3:
                btnSpeaker.setText("普通男声");
                tvSpeaker3.setTextColor(App.getInstance().getResources().getColor(R.color.color_599EF5));
                break;
            case 4:
                btnSpeaker.setText("普通女声");
                tvSpeaker4.setTextColor(App.getInstance().getResources().getColor(R.color.color_599EF5));
                break;
        }
    }

    /**
     * Receives the clicks the view binding wires up for the listed ids. Sleep presets notify the
     * listener before sleepMinutes changes, then onSleepOptionSelected updates the timer and
     * updateSleepSelection re-syncs the highlight with the new sleepMinutes.
     */
    @Override
    @OnClick({R.id.rb_time_1, R.id.rb_time_2, R.id.rb_time_3, R.id.rb_time_4,
            R.id.tv_speaker_1,R.id.tv_speaker_2,R.id.tv_speaker_3,R.id.tv_speaker_4,
            R.id.btn_sleep, R.id.btn_speaker, R.id.btn_exit,
    })
    public void onClick(View view) {
        switch (view.getId()) {
            // Example with no countdown: tapping rbTime1 sends setSleepTime(15), starts a
            // 15-minute countdown and highlights rbTime1. Tapping it again sends cancelSleep,
            // stops the countdown, leaves sleepMinutes at 0, and updateSleepSelection(0) greys all
            // four.
            case R.id.rb_time_1:
                if (listener != null) {
                    if (sleepMinutes==15){
                        listener.cancelSleep();
                    }else{
                        listener.setSleepTime(15);
                    }
                }
                onSleepOptionSelected(15);
                updateSleepSelection(sleepMinutes);
                break;
            case R.id.rb_time_2:
                if (listener != null) {
                    if (sleepMinutes==30){
                        listener.cancelSleep();
                    }else{
                        listener.setSleepTime(30);
                    }
                }
                onSleepOptionSelected(30);
                updateSleepSelection(sleepMinutes);
                break;
            case R.id.rb_time_3:
                if (listener != null) {
                    if (sleepMinutes==60){
                        listener.cancelSleep();
                    }else{
                        listener.setSleepTime(60);
                    }
                }
                onSleepOptionSelected(60);
                updateSleepSelection(sleepMinutes);
                break;
            case R.id.rb_time_4:
                if (listener != null) {
                    if (sleepMinutes==90){
                        listener.cancelSleep();
                    }else{
                        listener.setSleepTime(90);
                    }
                }
                onSleepOptionSelected(90);
                updateSleepSelection(sleepMinutes);
                break;
            // The voice choice is sent to the listener when there is one and is shown in the
            // dialog either way.
            case R.id.tv_speaker_1:
                if (listener != null) {
                    listener.changeSpeaker(1);
                }
                updateSpeakerSelection(1);
                break;
            case R.id.tv_speaker_2:
                if (listener != null) {
                    listener.changeSpeaker(2);
                }
                updateSpeakerSelection(2);
                break;
            case R.id.tv_speaker_3:
                if (listener != null) {
                    listener.changeSpeaker(3);
                }
                updateSpeakerSelection(3);
                break;
            case R.id.tv_speaker_4:
                if (listener != null) {
                    listener.changeSpeaker(4);
                }
                updateSpeakerSelection(4);
                break;
            // The sleep and voice lists behave as one drawer: opening one hides the other, and
            // tapping the open one's button hides it. In the else branch the list is not visible,
            // so the conditional always shows it.
            case R.id.btn_sleep:
                if (this.llSleepList.getVisibility()==View.VISIBLE){
                    llSleepList.setVisibility(View.GONE);
                }else{
                    llSpeakerList.setVisibility(View.GONE);
                    this.llSleepList.setVisibility(
                            llSleepList.getVisibility() ==View.VISIBLE?View.GONE:View.VISIBLE);
                }
                break;
            // Same toggling as btn_sleep, applied to the voice list.
            case R.id.btn_speaker:
                if (this.llSpeakerList.getVisibility()==View.VISIBLE){
                    llSpeakerList.setVisibility(View.GONE);
                }else{
                    llSleepList.setVisibility(View.GONE);
                    this.llSpeakerList.setVisibility(
                            llSpeakerList.getVisibility() ==View.VISIBLE?View.GONE:View.VISIBLE);
                }
                break;
            // The countdown is stopped and cleared regardless, but the dialog is dismissed only
            // when a listener exists; that dismissal then reaches dialogDismiss through the
            // dismiss listener.
            case R.id.btn_exit:
                cancelTimer();
                clearTimeText();
                if (listener != null) {
                    listener.exitSpeech();
                    dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The layout must be set before ButterKnife.bind can find the views, and binding must finish
     * before setupWindow and initSettings, since initSettings reads and writes those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_reader_speech);
        ButterKnife.bind(this);
        setupWindow();
        initSettings();
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Implemented by the Activity handed to the constructor. The dialog sends speaker ids 1 to 4,
     * the preset minutes as sleep times and the seek-bar progress as speed.
     */
    public interface SpeechListener {
        void changeSpeaker(int speaker);

        void setSleepTime(int time);

        void speechSpeechChanged(int progress);

        void cancelSleep();

        void exitSpeech();

        void dialogDismiss();
    }
}
