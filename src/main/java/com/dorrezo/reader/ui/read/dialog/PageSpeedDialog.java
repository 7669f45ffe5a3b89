/*
 * Shows a page-speed panel as an overlay inside the host Activity's content view rather than in a
 * separate window. The builder collects options, and the constructor inflates a shared dialog
 * frame plus the caller's content layout. show() and dismiss() then attach and detach that frame
 * with enter and exit animations. Each wired button press goes to the single listener set through
 * setClickListener. Holding the faster or slower button starts a background thread that posts
 * repeat steps through the handler, so the listener still runs on the handler's thread. Whether
 * the dialog is up is tracked by the overlay marker view plus the animating flag, and the caller
 * refreshes the label with setPageSpeed.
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
import android.widget.TextView;

import com.dorrezo.reader.R;

import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Implements the ReadDialog type, which declares no methods, so it can be held alongside the
 * settings dialog under that type.
 */
public class PageSpeedDialog implements ReadDialog {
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
     * Places the panel inside the full-screen frame and also picks the default enter and exit
     * animations.
     */
    private final int gravity;
    /**
     * Display height minus the status bar height, in pixels, computed once at construction.
     */
    private final int screenHeight;
    /**
     * Enter and exit animation ids, fixed at construction: taken from the builder when not -1,
     * otherwise from getAnimationRes, which can itself return -1.
     */
    private final int enterAnim;
    private final int exitAnim;
    /**
     * When false, touching the translucent background does nothing, and the back key only notifies
     * backKeyCallback without dismissing.
     */
    private final boolean cancelable;
    /**
     * 弹框的root view,添加进去父layout
     */
    private final ViewGroup rootView;
    /**
     * The Activity's android.R.id.content view; rootView is added to it on show and removed from
     * it after the exit animation.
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
     * Its onConfirm is called with this dialog before dismissing on an outside touch or on a
     * cancelable back-key release.
     */
    private final OnFontSelectListener outsideTouchCallback;
    /**
     * Its onSelect is called on every back-key release the panel receives, whether or not the
     * dialog is cancelable.
     */
    private final OnMenuSelectListener backKeyCallback;
    /**
     * Its onCancel runs only after the exit animation ends and rootView has been removed.
     */
    private final OnThemeSelectListener closeListener;
    /**
     * Called at the start of a user dismissal, before the exit animation runs;
     * dismissInternal(false) skips it.
     */
    private DismissCallback dismissCallback;
    /**
     * 弹窗内容布局
     */
    private View contentView;
    /**
     * True from the start of the exit animation until rootView has been removed; show() and
     * dismissInternal() both refuse to act while it is set.
     */
    private boolean animating;
    private final LayoutInflater inflater;
    private ViewGroup backgroundView;
    private Context context;
    /**
     * Always this instance; it is passed to callbacks from inside anonymous listeners, where this
     * would name the listener.
     */
    private PageSpeedDialog owner;
    /**
     * Receives every forwarded click and each repeat step, and tells controls apart by the view
     * argument; while null, clicks are dropped.
     */
    private View.OnClickListener clickListener;
    LinearLayout contentLayout;
    ImageButton slowerButton;
    ImageButton fasterButton;
    TextView speedText;
    Button confirmButton;
    /**
     * Created on the thread that runs the constructor, so messages sent by the repeat threads are
     * handled there and clickListener never runs on a repeat thread. A what of 1 steps through
     * fasterButton and 2 through slowerButton; other values are ignored.
     */
    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (clickListener != null) {
                        clickListener.onClick(fasterButton);
                    }
                    break;
                case 2:
                    if (clickListener != null) {
                        clickListener.onClick(slowerButton);
                    }
                    break;
            }
        }
    };
    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL of either speed button. A
     * repeat thread keeps posting steps while this is true, and both buttons share it.
     */
    boolean pressing;

    /**
     * Notified when the user dismisses the dialog, before the exit animation starts.
     */
    public interface DismissCallback {
        void onDismiss();
    }

    /**
     * The context must be an Activity, because it is cast to reach the window and display. Field
     * initializers such as handler and outsideTouchListener have already run here, so setup() can
     * attach them.
     */
    private PageSpeedDialog(PageSpeedDialogBuilder builder) {
        inflater = LayoutInflater.from(builder.context);
        this.context = builder.context;
        this.owner = this;
        // Both colors start from the same resource, and showView and dismissInternal animate the
        // background only when they differ.
        defaultBgColor = context.getResources().getColor(R.color.page_bg);
        currentBgColor = context.getResources().getColor(R.color.page_bg);
        Activity activity = (Activity) builder.context;
        // Example: a 1920 px display with a 72 px status bar gives a screenHeight of 1848.
        screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight() - getStatusBarHeight(activity);
        int halfScreenHeight = 2 * screenHeight / 5;
        closeListener = builder.closeListener;
        outsideTouchCallback = builder.outsideTouchListener;
        backKeyCallback = builder.backKeyListener;
        cancelable = builder.cancelable;
        gravity = builder.gravity;
        layoutRes = builder.layoutRes;
        // A builder value of -1 means no explicit animation, so one is chosen from gravity; with
        // the default BOTTOM that is the bottom-in and bottom-out pair.
        enterAnim = (builder.enterAnim != -1) ? builder.enterAnim : getAnimationRes(gravity, true);
        exitAnim = (builder.exitAnim != -1) ? builder.exitAnim : getAnimationRes(gravity, false);
        // The content FrameLayout of the decor view is the parent the overlay is shown in.
        rootLayout = (android.view.ViewGroup) activity.getWindow().getDecorView()
                .findViewById(android.R.id.content);
        // Inflated without a parent, so no layout params come from the XML root; they are set
        // explicitly here to fill the parent.
        rootView = (ViewGroup) inflater.inflate(R.layout.dialog, null);
        rootView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // panelView holds the caller's content, backgroundView is the translucent area behind it,
        // and overlayView is the marker view that isShowing looks for.
        panelView = rootView.findViewById(R.id.dialog_panel);
        backgroundView = rootView.findViewById(R.id.translucent_view);
        overlayView = rootView.findViewById(R.id.add_view);
        // Must run last, after rootView, panelView and the inflater are assigned, since it
        // inflates into them and adds to them.
        setup();
    }

    /**
     * Content views are wired first, then the outside-touch listener, which is attached only for
     * cancelable dialogs.
     */
    private void setup() {
        initContentViews();
        setupOutsideTouch();
    }

    /**
     * 按gravity选择进出场动画
     */
    private int getAnimationRes(int gravity, boolean isInAnimation) {
        // Returns -1 for any gravity other than exactly BOTTOM, TOP or CENTER; a combined value
        // such as BOTTOM|CENTER_HORIZONTAL matches no case.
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
        // rootView is passed only so the content root gets proper layout params; attachToRoot is
        // false because initContentViews adds the view to panelView instead.
        contentView = inflater.inflate(layoutRes, rootView, false);
        return contentView;
    }

    /**
     * Animates backgroundView's backgroundColor from one ARGB color to the other once, over the
     * dialog_anim_duration integer resource. ArgbEvaluator interpolates each channel separately,
     * so halfway between opaque black and opaque white is mid-gray rather than an arbitrary
     * integer.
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

    /**
     * Without this listener, touches on the translucent area never turn into a dismissal.
     */
    private void setupOutsideTouch() {
        if (!cancelable) return;
        View translucentView = rootView.findViewById(R.id.translucent_view);
        translucentView.setOnTouchListener(outsideTouchListener);
    }

    /**
     * The layout set through setLayoutRes must contain root, reduce_speed, add_speed,
     * center_speed, confirm_btn and cancel_btn, because each is used without a null check. Every
     * handler reads clickListener at click time, so setClickListener may be called after build().
     */
    private void initContentViews() {

        // The panel spans the full width, wraps its content height and is placed by gravity within
        // the full-screen frame.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, gravity);
        panelView.setLayoutParams(params);
        contentView = inflateContent(inflater);
        contentLayout = contentView.findViewById(R.id.root);
        slowerButton = contentView.findViewById(R.id.reduce_speed);
        fasterButton = contentView.findViewById(R.id.add_speed);
        speedText = contentView.findViewById(R.id.center_speed);
        confirmButton = contentView.findViewById(R.id.confirm_btn);
        Button cancelButton = contentView.findViewById(R.id.cancel_btn);
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
            }
        });
        fasterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
            }
        });
        // A press starts a thread that sends message 1 at once and then every 150 ms until a
        // release clears pressing, so holding for one second sends about seven steps. Returning
        // true on the press is what lets this listener receive the later up or cancel event.
        fasterButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    pressing = true;
                    // Each press starts a new thread. The loop re-checks pressing after every
                    // sleep, so it ends within about 150 ms of release.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            while (pressing) {
                                handler.sendEmptyMessage(1);
                                try {
                                    Thread.sleep(150L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }.start();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    // UP and CANCEL both end the repeat, so a gesture taken over by a parent view
                    // also stops stepping.
                    pressing = false;
                }
                return true;
            }
        });
        // Uses the same repeat mechanism as the faster button but sends message 2. Both buttons
        // share pressing, so releasing either one stops every running repeat loop.
        slowerButton.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    pressing = true;
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            while (pressing) {
                                handler.sendEmptyMessage(2);
                                try {
                                    Thread.sleep(150L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }.start();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    pressing = false;
                }
                return true;
            }
        });
        // The content is added only after all its listeners are attached; panelView was already
        // sized above with the gravity params.
        panelView.addView(contentView);
    }

    /**
     * Acts only on the release of the back key: the press returns false and the release returns
     * true. backKeyCallback is notified first; a cancelable dialog then goes through
     * onOutsideTouch, which calls onConfirm before dismissing.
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
     * Adds the frame to the content view, then makes sure the overlay marker is a direct child so
     * that isShowing reports true. The view must have no parent yet, which show() ensures through
     * isShowing and animating.
     */
    private void showView(View view) {
        rootLayout.addView(view);
        Context context = rootLayout.getContext();
        if (rootView.indexOfChild(overlayView) == -1) {
            rootView.addView(overlayView);
        }
        if (currentBgColor != defaultBgColor) {
            animateBackground(currentBgColor, defaultBgColor);
        }
        Animation animation = AnimationUtils.loadAnimation(context, enterAnim);
        panelView.startAnimation(animation);
        // The panel needs focus to receive key events, which is how onBackKey sees the back key.
        panelView.requestFocus();
        panelView.setOnKeyListener((v, keyCode, event) -> onBackKey(v, keyCode, event));
    }


    /**
     * 拦截用户outsideTouch的操作
     */
    private final View.OnTouchListener outsideTouchListener = new View.OnTouchListener() {
        // Dismisses on the first finger down. Returning false leaves the event unconsumed, so no
        // later events of that gesture arrive here.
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
     * Counts as a user dismissal, so dismissCallback fires before the exit animation.
     */
    public void dismiss() {
        dismissInternal(true);
    }

    /**
     * Does nothing while an exit animation is already running or when rootView is not attached, so
     * repeated calls have no further effect.
     */
    public void dismissInternal(boolean byUser) {
        if (animating || rootView.getParent() == null) {
            return;
        }
        if (byUser && dismissCallback != null) {
            dismissCallback.onDismiss();
        }
        // Remove our overlay
        if (rootView.indexOfChild(overlayView) != -1) {
            // Removing the marker first makes isShowing false at once, even though the panel stays
            // visible until the exit animation ends.
            rootView.removeView(overlayView);
        }

        // Animate and remove dialog
        Context context = rootLayout.getContext();
        if (currentBgColor != defaultBgColor) {
            animateBackground(defaultBgColor, currentBgColor);
        }
        // The exit animation is chosen like the enter one, from the builder or from gravity.
        Animation animation = AnimationUtils.loadAnimation(context, exitAnim);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // no op
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // onAnimationEnd is delivered during drawing, so the removal is posted to run
                // after that pass. animating is cleared only once rootView is gone, so show()
                // cannot re-add a view that still has a parent.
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

        // Set after starting the animation so that the early return above blocks a second
        // dismissal until the posted removal runs.
        animating = true;
    }

    /**
     * Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0 when it
     * is missing, which gives a height of 0.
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
     * True from show() until a dismissal starts. The id lookup spans the whole content view, not
     * only this dialog's frame.
     */
    public boolean isShowing() {
        boolean isAdded = rootLayout.findViewById(R.id.add_view) != null;
        return isAdded;
    }

    /**
     * Notifies outsideTouchCallback with this dialog, then dismisses as a user action; the
     * back-key path calls this when the dialog is cancelable.
     */
    public void onOutsideTouch(PageSpeedDialog dialog) {
        if (outsideTouchCallback != null) {
            outsideTouchCallback.onConfirm(owner);
        }
        dismiss();
    }

    //对外提供方法----------------------------------------------------------------

    public void setDismissCallback(DismissCallback callback) {
        this.dismissCallback = callback;
    }

    /**
     * Replaces the single listener; passing null silences all controls and repeat steps.
     */
    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Ignored while the dialog is showing or still animating out, which keeps rootView from being
     * added to the content view twice.
     */
    public void show() {
        if (isShowing() || animating) return;
        showView(rootView);
    }

    /**
     * Example: 5 shows the label prefix followed by 5. The value is shown as given, with no range
     * check.
     */
    public void setPageSpeed(int pageSpeed) {
        speedText.setText("翻页速度：" + pageSpeed);
    }

    /**
     * Defaults are cancelable, BOTTOM gravity and animations chosen by gravity. build() reads
     * these fields, so every setter call must come before it.
     */
    public static class PageSpeedDialogBuilder {
        private Context context;
        private boolean cancelable = true;
        /**
         * Must be set with setLayoutRes before build(), since the dialog inflates it in its
         * constructor.
         */
        private int layoutRes;
        private int gravity = Gravity.BOTTOM;
        private int enterAnim = -1;
        private int exitAnim = -1;
        private OnFontSelectListener outsideTouchListener;
        private OnMenuSelectListener backKeyListener;
        private OnThemeSelectListener closeListener;

        /**
         * Fails at once on null. The context must also be an Activity, which is checked only by
         * the cast in the dialog constructor.
         */
        public PageSpeedDialogBuilder(Context context) {
            if (context == null) {
                throw new NullPointerException("Context may not be null");
            }
            this.context = context;
        }

        /**
         * Creates and wires all views immediately; the dialog stays hidden until show().
         */
        public PageSpeedDialog build() {
            return new PageSpeedDialog(this);
        }

        public PageSpeedDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public PageSpeedDialogBuilder setLayoutRes(int res) {
            this.layoutRes = res;
            return this;
        }

        public PageSpeedDialogBuilder setBackKeyListener(OnMenuSelectListener listener) {
            this.backKeyListener = listener;
            return this;
        }

        public PageSpeedDialogBuilder setOutsideTouchListener(OnFontSelectListener listener) {
            this.outsideTouchListener = listener;
            return this;
        }

        public PageSpeedDialogBuilder setCloseListener(OnThemeSelectListener listener) {
            this.closeListener = listener;
            return this;
        }
    }
}
