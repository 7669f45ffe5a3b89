/*
 * Lets the user pick a boys' or girls' default store tab, then leads on to MainActivity. A click
 * saves the choice under default_tab_store, shows a loading dialog and starts InnerBookService
 * inserting books for the current user. An EventBus event with key 1 then closes the dialog and,
 * when its index is 1, opens MainActivity once. A translucent overlay view, added to the content
 * frame and faded by color animation, follows the reader's night-mode setting. Page open and close
 * are reported to AnswerTracker with the pageInfoExt map.
 */
package com.dorrezo.reader.ui.gender;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrezo.reader.R;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.event.EventBus;
import com.dorrezo.reader.event.IndexHolder;
import com.dorrezo.reader.service.InnerBookService;
import com.dorrezo.reader.ui.common.BaseSwipeBackActivity;
import com.dorrezo.reader.ui.home.MainActivity;
import com.dorrezo.reader.ui.readV2.settings.ReadSettings;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.PrefsUtils;
import com.dorrezo.reader.utils.UserSessionUtils;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.HashMap;

import rx.Subscription;

public class ChooseGenderActivity extends BaseSwipeBackActivity {

    @BindView(R.id.ll_man)
    LinearLayout llMan;

    @BindView(R.id.ib_man)
    ImageButton ibMan;

    @BindView(R.id.ll_woman)
    LinearLayout llWoman;

    @BindView(R.id.ib_woman)
    ImageButton ibWoman;

    /**
     * Overlay created in onCreate; it is a child of the content frame only while night mode is on.
     */
    public LinearLayout mNightView;

    /**
     * True while a color animation runs; changeNightMode ignores every call during that time.
     */
    public boolean isNighting = false;

    /**
     * Set once navigation has happened, so later events cannot open MainActivity a second time.
     */
    boolean navigated;

    HashMap<String, Object> pageInfoExt = new HashMap<>();

    private void navigateToMain() {
        if (navigated) {
            return;
        }
        // The activity finishes after starting MainActivity, so back does not return here.
        startActivity(new Intent(context, MainActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
        navigated = true;
    }

    private void animateTouch(View view, MotionEvent event) {
        // Only ACTION_DOWN and ACTION_UP start an animation; MOVE and other actions leave the view
        // as it is.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.btn_gender_scale_on_enter));
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.btn_gender_scale_on_leave));
        }
    }

    private boolean onManTouch(View view, MotionEvent event) {
        animateTouch(view, event);
        // Returning false leaves the touch unconsumed, so the click handling bound to the button
        // still receives it and reaches onClick.
        return false;
    }

    private boolean onWomanTouch(View view, MotionEvent event) {
        animateTouch(view, event);
        return false;
    }

    private void onGenderEvent(IndexHolder holder) {
        // The dialog from startBookService is closed for any index, but only index 1 moves on.
        pdDismisLoadingDialog();
        if (holder.index == 1) {
            navigateToMain();
        }
    }

    private void startBookService() {
        showLoadingDialog("正在加载...", "");
        // The result arrives later through the EventBus subscription made in rxSubscription.
        InnerBookService.startInsertBooks(UserSessionUtils.getUserId());
    }

    public void changeNightMode(final boolean isToNight, boolean animate) {
        // A request made during a running 400 ms animation is dropped, not queued.
        if (isNighting) return;

        final ViewGroup viewGroup = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);

        if (isToNight) {
            // Already attached means night mode is already on, so nothing is done.
            if (viewGroup.indexOfChild(mNightView) != -1) {
                return;
            }

            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                    LayoutParams.TYPE_APPLICATION, LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.y = 0;
            try {
                viewGroup.addView(mNightView, layoutParams);
            } catch (Exception e) {
            }

            int startColor = context.getResources().getColor(R.color.color_00FFFFFF);
            int endColor = context.getResources().getColor(R.color.color_80000000);

            // The color runs from start to end in 400 ms with ArgbEvaluator, which blends each
            // channel separately rather than treating the colors as one integer.
            if (animate) {
                isNighting = true;
                ObjectAnimator backgroundColorAnim = ObjectAnimator.ofInt(mNightView,
                        "backgroundColor", startColor, endColor);
                backgroundColorAnim.setPropertyName("backgroundColor");
                backgroundColorAnim.setIntValues(startColor, endColor);
                backgroundColorAnim.setDuration(400);
                backgroundColorAnim.setRepeatCount(0);
                backgroundColorAnim.setRepeatMode(1);
                backgroundColorAnim.setEvaluator(new ArgbEvaluator());
                backgroundColorAnim.setTarget(mNightView);
                backgroundColorAnim.start();
                backgroundColorAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Clearing the flag here reopens changeNightMode for later calls.
                        isNighting = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }

                    @Override
                    public void onAnimationStart(Animator animator) {
                    }
                });
            } else {
                // Without animation the end color is set directly and the flag stays false.
                mNightView.setBackgroundColor(endColor);
                isNighting = false;
            }
        } else {
            // Nothing to remove when the overlay was never added.
            if (viewGroup.indexOfChild(mNightView) == -1) {
                return;
            }

            int startColor = context.getResources().getColor(R.color.color_80000000);
            int endColor = context.getResources().getColor(R.color.color_00FFFFFF);
            if (animate) {
                isNighting = true;
                ObjectAnimator backgroundColorAnim = ObjectAnimator.ofInt(mNightView,
                        "backgroundColor", startColor, endColor);
                backgroundColorAnim.setPropertyName("backgroundColor");
                backgroundColorAnim.setIntValues(startColor, endColor);
                backgroundColorAnim.setDuration(400);
                backgroundColorAnim.setRepeatCount(0);
                backgroundColorAnim.setRepeatMode(1);
                backgroundColorAnim.setEvaluator(new ArgbEvaluator());
                backgroundColorAnim.setTarget(mNightView);
                backgroundColorAnim.start();
                backgroundColorAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        isNighting = false;
                        // The overlay is removed only after the fade-out finishes, so it stays
                        // over the content for the whole 400 ms.
                        viewGroup.removeView(mNightView);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }

                    @Override
                    public void onAnimationStart(Animator animator) {
                    }
                });
            } else {
                mNightView.setBackgroundColor(endColor);
                viewGroup.removeView(mNightView);
                isNighting = false;
            }
        }
    }

    /**
     * Fills the map that onResume and onPause pass to AnswerTracker. Keys with no value on this screen
     * are set to empty strings.
     */
    public void initPageInfoExtMap() {
        pageInfoExt.put("pagecode", this.getWkAnswerPageCode());
        pageInfoExt.put("sex", DeviceUtils.getDefaultTab());
        pageInfoExt.put("bookid", "");
        pageInfoExt.put("ext", "");
        pageInfoExt.put("prepagecode", app.answer.track.AnswerTracker.sLastPage);
        pageInfoExt.put("host", "");
        pageInfoExt.put("path", "");
        pageInfoExt.put("referer", "");
        pageInfoExt.put("useragent", "");
        pageInfoExt.put("query", "");
        pageInfoExt.put("logtype", "native");
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_gender);
        initPageInfoExtMap();
        // Must be set before changeNightMode, which reads colors through context.
        context = this;
        mNightView = new LinearLayout(context);
        mNightView.setBackgroundColor(getResources().getColor(R.color.color_00FFFFFF));
        // Applies the stored reading mode at once, without animation, after setContentView has
        // created the content frame the overlay goes into.
        changeNightMode(ReadSettings.getInstance().isNightMode(), false);

        // Binding also wires onClick to all four views; the touch listeners below need ibMan and
        // ibWoman to be bound first.
        ButterKnife.bind(this);

        // Records in prefs that this screen has been shown.
        PrefsUtils.putString(App.getInstance(), "choose_gender", "show");
        // Only the two image buttons get the press animation; the ll_man and ll_woman rows react
        // to clicks without it.
        ibMan.setOnTouchListener((view, event) -> {
            return onManTouch(view, event);
        });
        ibWoman.setOnTouchListener((view, event) -> {
            return onWomanTouch(view, event);
        });

    }

    @Override
    protected void onPause() {
        // ext is reset before each report so the close event carries an empty value.
        pageInfoExt.put("ext", "");
        app.answer.track.AnswerTracker.trackPageClose(this.getWkAnswerPageCode(), pageInfoExt);
        super.onPause();
    }

    /**
     * prepagecode is re-read on every resume, because app.answer.track.AnswerTracker.sLastPage can change while other screens
     * are shown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        pageInfoExt.put("ext", "");
        pageInfoExt.put("prepagecode", app.answer.track.AnswerTracker.sLastPage);
        app.answer.track.AnswerTracker.trackPageOpen(this.getWkAnswerPageCode(), pageInfoExt);
    }

    @Override
    public void rxSubscription() {
        // Listens for IndexHolder events posted with key 1; the subscription is kept in the base
        // activity's subscriptionList.
        Subscription insertSubscription = EventBus.getInstance().observe(1, IndexHolder.class)
                .subscribe(indexHolder -> onGenderEvent(indexHolder));
        subscriptionList.add(insertSubscription);
    }

    @OnClick({R.id.ll_man, R.id.ib_man, R.id.ll_woman, R.id.ib_woman})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_man:
            case R.id.ib_man:
                // The row and the button of one side save the same value before the books are
                // inserted.
                PrefsUtils.putString(App.getInstance(), "default_tab_store", "boys");
                startBookService();
                break;
            case R.id.ll_woman:
            case R.id.ib_woman:
                PrefsUtils.putString(App.getInstance(), "default_tab_store", "girls");
                startBookService();
                break;
        }
    }

    /**
     * Page code sent with every AnswerTracker open and close event and stored under pagecode.
     */
    public String getWkAnswerPageCode() {
        return "zlr2";
    }
}
