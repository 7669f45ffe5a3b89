/*
 * Builds the reader's chapter menu as an overlay added straight into the activity's content view
 * rather than a separate window: a top bar enters from the top and a content panel enters from the
 * side set by gravity, which is the bottom by default. The Builder collects the context, layout
 * ids, three listeners and the cancel flag, and the constructor inflates and wires every view
 * once. Callers fill the menu with updateState, then call show, and close it with requestClose or
 * dismissWithAnimation, which plays the exit animations and detaches the overlay afterwards. Most
 * clicks are forwarded to one external click listener, while savedProgress holds the seek bar
 * position that reset reverts to.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorrezo.reader.R;
import com.dorrezo.reader.api.response.ChapterResponse;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.ClickThrottle;
import com.dorrezo.reader.utils.PrefsUtils;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.List;
import java.util.Objects;

public class ReadMenuDialog implements ReadDialog {
    private final ViewGroup rootView;
    private final ViewGroup dialogRoot;
    private final LayoutInflater layoutInflater;

    /**
     * The three listeners are called at different moments: dismissListener.onCancel runs after the
     * overlay is removed, closeListener.onConfirm runs before an exit starts, and
     * backPressListener.onSelect runs on back key release.
     */
    private final OnThemeSelectListener dismissListener;
    private final OnFontSelectListener closeListener;
    private final OnMenuSelectListener backPressListener;
    /**
     * Holds the Builder's cancelable flag and gates two things: the touch listener on the
     * background, and whether a back key release also closes the menu.
     */
    private final boolean canceledOnTouchOutside;
    private final int gravity;
    private final int screenHeight;
    /**
     * Passed to ChapterCache whenever the seek bar moves so the title matches the new position;
     * updateState replaces it before setting progress.
     */
    List<ChapterResponse> chapters;

    ImageButton backButton;
    ImageButton nightModeButton;
    ImageButton dayModeButton;
    TextView pageProgressView;
    TextView chapterTitleView;
    ImageButton resetButton;
    TextView previousChapterView;
    TextView nextChapterView;
    SeekBar progressSeekBar;
    LinearLayout progressPanel;
    LinearLayout catalogPanel;
    LinearLayout settingsPanel;
    LinearLayout themePanel;
    ImageButton fontButton;
    View dayNightToggle;
    Button actionButton;
    TextView badgeView;
    ImageView themeIcon;
    private Context context;
    /**
     * Always this instance; it is handed to the listeners so they receive the menu they were
     * registered on.
     */
    private ReadMenuDialog dialog;
    private int contentLayoutId;
    private int topLayoutId;
    private int contentEnterAnimId;
    private int contentExitAnimId;
    private int topEnterAnimId;
    private int topExitAnimId;
    private View guideView;
    private TextView themeLabel;
    private ViewGroup contentContainer;
    private ViewGroup topContainer;
    private ViewGroup backgroundView;
    private View.OnClickListener clickListener;
    private SeekBar.OnSeekBarChangeListener seekBarListener;
    //backgroundView默认颜色
    private int backgroundStartColor;
    //backgroundView变换后颜色
    private int backgroundEndColor;
    /**
     * True from the start of an exit animation until the overlay is removed, so repeated close
     * requests start no second exit and fire no second onCancel.
     */
    private boolean dismissing;

    /**
     * Seek bar position that reset returns to, or -1 when there is none; updateState sets it, each
     * chapter step overwrites it, and finishing a dismiss clears it.
     */
    public int savedProgress = -1;
    private int statusBarHeight;

    private void onDayModeClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    private void onFontClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    /**
     * Reverts first, so by the time the forwarded listener runs, getProgress already returns the
     * restored position.
     */
    private void onResetClick(View v) {
        revertProgressIfChanged();
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    /**
     * Fast repeated taps are dropped before anything else runs, so one burst moves at most one
     * chapter.
     */
    private void onPreviousChapterClick(View v) {
        if (ClickThrottle.isFastClick()) return;

        if (clickListener != null) {
            clickListener.onClick(v);
        }

        // The step never goes below 0; at 0 the bar stays put.
        int progress = progressSeekBar.getProgress();
        if (progress > 0) {
            progress--;
        }

        progressSeekBar.setProgress(progress);
        // Records the position before the step so reset can undo it: from 5 the bar moves to 4 and
        // savedProgress becomes 5. At 0 the bar stays at 0 but savedProgress still becomes 1.
        savedProgress = progress + 1;
        // Calls the external listener directly, as if a drag had ended, so the reader loads the
        // new position; unlike the wrapper, there is no null check, so setSeekBarListener must
        // have been called before these buttons are used.
        seekBarListener.onStopTrackingTouch(progressSeekBar);
    }

    private void onNextChapterClick(View v) {
        if (ClickThrottle.isFastClick()) return;

        if (clickListener != null) {
            clickListener.onClick(v);
        }

        int progress = progressSeekBar.getProgress();
        // Capped at the bar's max: at 10 of 10 the bar stays at 10 and savedProgress becomes 9.
        if (progress < progressSeekBar.getMax()) {
            progress++;
        }

        progressSeekBar.setProgress(progress);
        savedProgress = progress - 1;
        seekBarListener.onStopTrackingTouch(progressSeekBar);
    }

    private void onDayNightToggleClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    private void onNightModeClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    private void onActionButtonClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    private void onBackButtonClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    private void onThemePanelAreaClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    private void onCatalogPanelClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    private void onSettingsPanelClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    private void onCloseDialogClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    private void onGuideDismissClick(View v) {
        // Once its OK is tapped, updateState hides the guide's button on every later menu.
        PrefsUtils.putBoolean2(context, "isShowReadGuide", false);
        requestClose();
    }

    /**
     * Consumes only the release of the back key: it notifies backPressListener, and closes only
     * when the menu is cancelable, while still returning true. Other keys and the back key press
     * are not consumed.
     */
    private boolean onDialogKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            if (backPressListener != null) {
                backPressListener.onSelect(dialog);
            }

            if (canceledOnTouchOutside) {
                requestClose();
            }

            return true;
        }

        return false;
    }

    private void setActionButtonVisible(boolean b) {
        actionButton.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    /**
     * Hiding also hides the badge, but showing does not bring the badge back; only setBadgeCount
     * shows it.
     */
    private void setDayNightVisible(boolean b) {
        fontButton.setVisibility(b ? View.VISIBLE : View.GONE);
        dayNightToggle.setVisibility(b ? View.VISIBLE : View.GONE);
        if (!b) {
            badgeView.setVisibility(View.GONE);
        }
    }

    private void setNightModeButtonsVisible(boolean b) {
        dayModeButton.setVisibility(b ? View.VISIBLE : View.GONE);
        nightModeButton.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    private void setProgressPanelVisible(boolean b) {
        progressPanel.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    private void setupViews() {
        setupContentViews();

        setupOutsideTouch();
    }

    /**
     * Uses the layoutInflater field, not its parameter; inflating against dialogRoot without
     * attaching lets the layout's own layout attributes resolve.
     */
    private View inflateGuideView(LayoutInflater inflater) {
        View view = layoutInflater.inflate(R.layout.layout_faq_action_menu,
            dialogRoot, false);

        return view;
    }

    /**
     * Must run after the constructor has found contentContainer, topContainer and dialogRoot; it
     * inflates both panels, stores their child views in fields and sets their click handlers.
     */
    private void setupContentViews() {
        FrameLayout.LayoutParams contentLp = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            gravity
        );
        contentContainer.setLayoutParams(contentLp);

        View contentView = inflateContentLayout(layoutInflater);
        contentContainer.addView(contentView);

        FrameLayout.LayoutParams topLp = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.TOP
        );
        topContainer.setLayoutParams(topLp);

        View topView = inflateTopLayout(layoutInflater);
        // The top bar is pushed down by the status bar height so its buttons sit below the system
        // status bar.
        topView.setPadding(0, statusBarHeight, 0, 0);

        backButton = topView.findViewById(R.id.readActivity_back);
        badgeView = topView.findViewById(R.id.readActivity_fabCount);
        dayModeButton = topView.findViewById(R.id.readActivity_dayMode);
        actionButton = topView.findViewById(R.id.read_download_btn);
        nightModeButton = topView.findViewById(R.id.readActivity_nightMode);
        dayModeButton.setOnClickListener(v -> onDayModeClick(v));
        fontButton = topView.findViewById(R.id.read_font_btn);
        fontButton.setOnClickListener(v -> onFontClick(v));

        progressPanel = contentView.findViewById(R.id.progress_panel);
        catalogPanel = contentView.findViewById(R.id.bottom_catalog);
        settingsPanel = contentView.findViewById(R.id.read_settings);
        themePanel = contentView.findViewById(R.id.theme_panel);
        themeIcon = contentView.findViewById(R.id.theme_icon);

        catalogPanel.setOnClickListener(v -> onCatalogPanelClick(v));
        themePanel.setOnClickListener(v -> onThemePanelAreaClick(v));
        backButton.setOnClickListener(v -> onBackButtonClick(v));
        actionButton.setOnClickListener(v -> onActionButtonClick(v));
        nightModeButton.setOnClickListener(v -> onNightModeClick(v));
        settingsPanel.setOnClickListener(v -> onSettingsPanelClick(v));

        chapterTitleView = contentView.findViewById(R.id.read_chapter_name);
        pageProgressView = contentView.findViewById(R.id.read_chapter_num);
        resetButton = contentView.findViewById(R.id.read_reset);
        previousChapterView = contentView.findViewById(R.id.read_before_chapter);
        nextChapterView = contentView.findViewById(R.id.read_next_chapter);
        progressSeekBar = contentView.findViewById(R.id.read_chapter_seekBar);
        TextView toCatalogButton = contentView.findViewById(R.id.read_catalog_list);
        themeLabel = contentView.findViewById(R.id.theme_label);
        dayNightToggle = contentView.findViewById(R.id.day_mode);

        dayNightToggle.setOnClickListener(v -> onDayNightToggleClick(v));

        View closeDialogButton = contentView.findViewById(R.id.read_close_dialog);
        closeDialogButton.setOnClickListener(v -> onCloseDialogClick(v));

        resetButton.setOnClickListener(v -> onResetClick(v));
        previousChapterView.setOnClickListener(v -> onPreviousChapterClick(v));
        nextChapterView.setOnClickListener(v -> onNextChapterClick(v));

        // Wraps the external seek bar listener so the menu's own labels update on every change,
        // including changes made by setProgress, after forwarding each event.
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (seekBarListener != null) {
                    seekBarListener.onProgressChanged(seekBar, progress, fromUser);
                }
                chapterTitleView.setText(ChapterCache.getInstance().getChapterTitle(progress, chapters));

                // Shows the position as "current/total", e.g. progress 3 with max 120 gives
                // "3/120"; at position 0 the label is cleared.
                if (progress != 0) {
                    //章节标题栏显示为当前/总数格式
                    pageProgressView.setText(progress + "/" + seekBar.getMax());
                } else {
                    pageProgressView.setText("");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (seekBarListener != null) {
                    seekBarListener.onStartTrackingTouch(seekBar);
                }
                // The progress panel appears only once a drag starts; setChapterProgress hides it
                // again.
                progressPanel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekBarListener != null) {
                    seekBarListener.onStopTrackingTouch(seekBar);
                }
            }
        });

        topContainer.addView(topView);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            Gravity.TOP
        );
        // The guide layout fills the whole overlay, with its top padded by the status bar height
        // from DeviceUtils, and its OK button records in preferences that the guide was seen.
        View guideLayout = inflateGuideView(LayoutInflater.from(context));
        guideLayout.setPadding(0, (int)DeviceUtils.getStatusBarHeight(), 0, 0);
        guideLayout.setLayoutParams(lp);
        View btn = guideLayout.findViewById(R.id.faq_action_menu_ok);
        btn.setOnClickListener(v -> onGuideDismissClick(v));
        dialogRoot.addView(guideLayout);
    }

    /**
     * With cancelable false, no touch listener is set on the background, so tapping outside the
     * panels does not close the menu.
     */
    private void setupOutsideTouch() {
        if (!canceledOnTouchOutside) {
            return;
        }

        ViewGroup bg = dialogRoot.findViewById(R.id.dialog_bg);
        bg.setOnTouchListener(outsideTouchListener);
    }

    private View inflateContentLayout(LayoutInflater inflater) {
        View view = layoutInflater.inflate(contentLayoutId, dialogRoot, false);

        return view;
    }

    private View inflateTopLayout(LayoutInflater inflater) {
        View view = layoutInflater.inflate(topLayoutId, dialogRoot, false);

        return view;
    }

    /**
     * 背景渐变动画
     *
     * @param start  颜色，如 Color.parseColor("#FFFFFF");
     * @param target 颜色，如 Color.parseColor("#000000");
     */
    private void animateBackground(int start, int target) {
        Log.e("AnimationDialog", "dialogBgAnimation");
        // ArgbEvaluator blends each color channel separately; animating the raw int values would
        // pass through unrelated colors.
        ObjectAnimator objectAnimator =
            ObjectAnimator.ofInt(backgroundView, "backgroundColor", start, target);
        objectAnimator.setPropertyName("backgroundColor");
        objectAnimator.setIntValues(start, target);
        objectAnimator.setDuration(this.context.getResources().getInteger(R.integer.animator2_middle));
        objectAnimator.setRepeatCount(0);
        objectAnimator.setRepeatMode(1);
        objectAnimator.setEvaluator(new ArgbEvaluator());
        objectAnimator.setTarget(backgroundView);
        objectAnimator.start();
        // The listener is added after start and all its callbacks are empty, so it has no effect.
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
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
    }

    /**
     * Requires the Builder's context to be an Activity; the cast below needs its window and
     * display.
     */
    private ReadMenuDialog(Builder builder) {
        layoutInflater = LayoutInflater.from(builder.context);
        context = builder.context;
        // Measured once here and used later as the top padding of the top bar.
        statusBarHeight = getStatusBarHeight(context);

        dialog = this;

        // Both colors come from the same resource, so they are equal and the color change in show
        // and dismiss does not start.
        backgroundStartColor = context.getResources().getColor(R.color.color_lv_3_white_alpha70);
        backgroundEndColor = context.getResources().getColor(R.color.color_lv_3_white_alpha70);

        Activity activity = (Activity) builder.context;
        screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight() - getStatusBarHeight(activity);
        int contentViewHeight = screenHeight * 2 / 5;

        dismissListener = builder.dismissListener;
        closeListener = builder.closeListener;
        backPressListener = builder.backPressListener;

        canceledOnTouchOutside = builder.cancelable;
        gravity = builder.gravity;

        contentLayoutId = builder.contentLayoutId;
        topLayoutId = builder.topLayoutId;

        int enterAnimId = builder.enterAnimId;
        int exitAnimId = builder.exitAnimId;

        // The Builder has no setter for the animation ids or the gravity, so they stay -1 and
        // bottom, and the defaults come from getAnimResId.
        contentEnterAnimId = enterAnimId == -1 ?
            getAnimResId(gravity, true) :
            enterAnimId;

        contentExitAnimId = exitAnimId == -1 ?
            getAnimResId(gravity, false) :
            exitAnimId;

        topEnterAnimId = getAnimResId(Gravity.TOP, true);
        topExitAnimId = getAnimResId(Gravity.TOP, false);

        getAnimResId(Gravity.RIGHT, true);
        getAnimResId(Gravity.RIGHT, false);

        // The overlay is attached under the activity's content view, so it covers the page but not
        // the status bar.
        rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        // Inflated with no parent, so the full-screen layout params must be set by hand.
        dialogRoot = (ViewGroup) layoutInflater.inflate(R.layout.layout_read_dialog, null);
        dialogRoot.setLayoutParams(
            new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        );
        contentContainer = dialogRoot.findViewById(R.id.dialog_container);
        topContainer = dialogRoot.findViewById(R.id.dialog_top);
        backgroundView = dialogRoot.findViewById(R.id.dialog_bg);
        guideView = dialogRoot.findViewById(R.id.readGuide);

        // Views can only be wired after the containers and guide view are found from dialogRoot.
        setupViews();
    }

    /**
     * Notifies the close listener before the exit starts, then dismisses; a second call during the
     * exit notifies again, but dismissWithAnimation ignores it.
     */
    public void requestClose() {
        if (closeListener != null) {
            closeListener.onConfirm(dialog);
        }
        dismissWithAnimation();
    }

    public void restoreProgress() {
        progressSeekBar.setProgress(savedProgress);
    }

    /**
     * Does nothing when there is no saved position (-1) or the bar is already there, so
     * setProgress and its label update run only on a real change.
     */
    public void revertProgressIfChanged() {
        if (savedProgress != -1 && savedProgress != progressSeekBar.getProgress()) {
            restoreProgress();
        }
    }

    /**
     * The icon and label name the other mode: in day mode the night icon is shown, and the reverse
     * in night mode.
     */
    public void applyTheme(boolean isDayMode) {
        if (isDayMode) {
            themeIcon.setBackgroundResource(R.mipmap.read_mode_night);
            themeLabel.setText("日间");
        } else {
            themeIcon.setBackgroundResource(R.mipmap.read_mode_day);
            themeLabel.setText("夜间");
        }
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setSeekBarListener(SeekBar.OnSeekBarChangeListener listener) {
        this.seekBarListener = listener;
    }

    /**
     * Sets max before progress so a position beyond the old max is not clamped. The title is set
     * after setProgress because the seek bar wrapper may already have set a title from
     * ChapterCache.
     */
    public void setChapterProgress(int progress, int max, String chapterTitle) {
        progressSeekBar.setMax(max);
        progressSeekBar.setProgress(progress);
        chapterTitleView.setText(chapterTitle);
        setProgressPanelVisible(false);
    }

    /**
     * Does nothing while a readGuide view is found under the content view, which holds while the
     * overlay is attached with its guide view, so a second show during display is ignored.
     */
    public void show() {
        if (hasGuideView()) {
            return;
        }
        attachAndShow(dialogRoot);
    }

    /**
     * Refreshes the whole menu before showing: the guide's OK button follows the stored
     * preference, which defaults to shown.
     */
    public void updateState(boolean actionVisible,
                            boolean dayNightVisible,
                            boolean isNightMode,
                            int chapterProgress,
                            int chapterMax,
                            String chapterTitle,
                            List<ChapterResponse> chapters,
                            boolean showOrder,
                            boolean orderNotViewed) {
        boolean isShowReadGuide = PrefsUtils.getBoolean2(context, "isShowReadGuide", true);
        if (isShowReadGuide) {
            dialogRoot.findViewById(R.id.faq_action_menu_ok).setVisibility(View.VISIBLE);
        } else {
            dialogRoot.findViewById(R.id.faq_action_menu_ok).setVisibility(View.GONE);
        }

        // The opening position becomes the reset target, and chapters is stored before
        // setChapterProgress so the title lookup uses the new list.
        this.savedProgress = chapterProgress;
        this.chapters = chapters;

        setActionButtonVisible(actionVisible);
        setNightModeButtonsVisible(isNightMode);
        setDayNightVisible(dayNightVisible);
        setChapterProgress(chapterProgress, chapterMax, chapterTitle);
        applyTheme(showOrder);
    }

    /**
     * Zero or negative counts hide the badge; above 99 the text is capped, so 7 shows "7" and 150
     * shows "99+".
     */
    public void setBadgeCount(long count) {
        if (count <= 0) {
            badgeView.setVisibility(View.GONE);
            return;
        }

        badgeView.setText(count > 99 ? "99+" : String.valueOf(count));
        badgeView.setVisibility(View.VISIBLE);
    }

    /**
     * 带有进入动画的显示dialog
     */
    private void attachAndShow(View rootView) {

        // A view can have only one parent, so any earlier attachment is removed before adding
        // again.
        if (dialogRoot.getParent() != null) {
            this.rootView.removeView(dialogRoot);
        }

        // The guide view is re-added here because dismissWithAnimation removes it at the start of
        // each exit.
        if (dialogRoot.indexOfChild(guideView) == -1) {
            dialogRoot.addView(guideView);
        }

        this.rootView.addView(rootView);

        Context context = this.rootView.getContext();

        if (backgroundEndColor != backgroundStartColor) {
            animateBackground(backgroundEndColor, backgroundStartColor);
        }

        Animation topAnim = AnimationUtils.loadAnimation(context, topEnterAnimId);
        topContainer.startAnimation(topAnim);
        Animation contentAnim = AnimationUtils.loadAnimation(context, contentEnterAnimId);
        contentContainer.startAnimation(contentAnim);
        // Focus is requested so back key events can reach the key listener set on the same
        // container.
        contentContainer.requestFocus();

        contentContainer.setOnKeyListener((v, keyCode, event) -> {
            return onDialogKey(v, keyCode, event);
        });
    }

    /**
     * 带有退出动画的隐藏dialog
     */
    public void dismissWithAnimation() {
        // Returns at once while an exit is already running.
        if (dismissing) {
            return;
        }

        // The guide view is removed immediately rather than after the animation, so hasGuideView
        // turns false as soon as the exit starts.
        if (dialogRoot.indexOfChild(guideView) != -1) {
            dialogRoot.removeView(guideView);
        }

        Context context = this.rootView.getContext();

        if (backgroundEndColor != backgroundStartColor) {
            animateBackground(backgroundStartColor, backgroundEndColor);
        }

        Animation topAnim = AnimationUtils.loadAnimation(context, topExitAnimId);
        topContainer.startAnimation(topAnim);
        Animation contentAnim = AnimationUtils.loadAnimation(context, contentExitAnimId);
        contentAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal is posted to the view's queue, so the hierarchy is not changed inside
                // the animation callback.
                ReadMenuDialog.this.rootView.post(() -> {
                    finishDismiss();
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // Detaches the overlay, allows future dismisses, clears the reset target, and only
            // then notifies the dismiss listener.
            private void finishDismiss() {
                ReadMenuDialog.this.rootView.removeView(dialogRoot);
                ReadMenuDialog.this.dismissing = false;
                savedProgress = -1;

                if (dismissListener != null) {
                    dismissListener.onCancel(dialog);
                }
            }
        });

        contentContainer.startAnimation(contentAnim);

        // Set after the animation starts; the end callback that clears it comes in a later frame.
        dismissing = true;
    }

    public int getProgress() {
        return progressSeekBar.getProgress();
    }

    /**
     * Looks up the platform's status bar dimension by name; if the resource is not found it
     * returns 0, and no padding is added.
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
     * Searches the whole content view, not just dialogRoot, so any view with the readGuide id
     * counts.
     */
    public boolean hasGuideView() {
        View view = rootView.findViewById(R.id.readGuide);

        return view != null;
    }

    /**
     * Defaults are cancelable and bottom gravity; each setter returns the Builder so calls can be
     * chained before create.
     */
    public static class Builder {
        private Context context;
        private int contentLayoutId;
        private int topLayoutId;
        private OnThemeSelectListener dismissListener;
        private OnFontSelectListener closeListener;
        private OnMenuSelectListener backPressListener;
        private boolean cancelable = true;
        private int gravity = Gravity.BOTTOM;

        private int enterAnimId = -1;
        private int exitAnimId = -1;

        public Builder(Context context) {
            // Fails at construction time with the given message, rather than later inside the
            // dialog's constructor.
            Objects.requireNonNull(context, "Context may not be null");
            this.context = context;
        }

        public ReadMenuDialog create() {
            return new ReadMenuDialog(this);
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setTopLayoutId(int topLayoutId) {
            this.topLayoutId = topLayoutId;

            return this;
        }

        public Builder setContentLayoutId(int contentLayoutId) {
            this.contentLayoutId = contentLayoutId;

            return this;
        }

        public Builder setBackPressListener(OnMenuSelectListener backPressListener) {
            this.backPressListener = backPressListener;

            return this;
        }

        public Builder setCloseListener(OnFontSelectListener closeListener) {
            this.closeListener = closeListener;

            return this;
        }

        public Builder setDismissListener(OnThemeSelectListener listener) {
            this.dismissListener = listener;

            return this;
        }
    }

    /**
     * Maps a gravity to its slide or fade animation resource for entering or leaving; any other
     * gravity returns -1.
     */
    private int getAnimResId(int gravity, boolean show) {
        switch (gravity) {
            case Gravity.TOP:
                return show ? R.anim.abc_read_dialog_top_in : R.anim.abc_read_dialog_top_out;

            case Gravity.RIGHT:
                return show ? R.anim.abc_read_dialog_right_in : R.anim.abc_read_dialog_right_out;

            case Gravity.BOTTOM:
                return show ? R.anim.abc_read_dialog_bottom_in : R.anim.abc_read_dialog_bottom_out;

            case Gravity.CENTER:
                return show ? R.anim.abc_read_dialog_fade_in : R.anim.abc_read_dialog_fade_out;
        }

        return -1;
    }

    /**
     * Reacts only to the initial ACTION_DOWN: it notifies the close listener and starts the exit,
     * just as requestClose does.
     */
    private final View.OnTouchListener outsideTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (closeListener != null) {
                    closeListener.onConfirm(dialog);
                }

                dismissWithAnimation();
            }

            // Returning false leaves the touch unconsumed, so the rest of that gesture is not
            // delivered to the background.
            return false;
        }
    };
}
