/*
 * Builds a channel screen: onCreate sets the layout, fits the status bar, applies the saved night
 * setting, binds views, creates seven default channels and an empty second list, then wires a
 * four-column grid with drag support and a ChannelAdapter. Page open and close events go to
 * AnswerTracker from onResume and onPause through one shared map, which initPageInfoExtMap fills
 * during onCreate, before the first onResume. changeNightMode shows or hides a full-size overlay
 * on the window's content root, and can animate its color. The isNighting flag makes calls return
 * early while an animation runs.
 */
package com.dorrezo.reader.ui.channel;

import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorrezo.reader.R;
import com.dorrezo.reader.api.response.ChannelBean;
import com.dorrezo.reader.ui.readV2.settings.ReadSettings;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.StatusBarUtils;
import com.dorrezo.reader.utils.StatusBarUtils;
import com.dorrezo.reader.widget.ChannelDefaultItemAnimator;
import com.dorrezo.reader.widget.ChannelRecyclerView;

import app.answer.track.AnswerTracker;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.HashMap;

//频道页代码
public class ChannelActivity extends AppCompatActivity {
    /**
     * Assigned by ChannelActivity_ViewBinding during ButterKnife.bind in onCreate, and set back to
     * null by unbind.
     */
    @BindView(R.id.swipe_target)
    ChannelRecyclerView channelRecyclerView;//频道页
    ChannelAdapter adapter;//adapter
    ArrayList<ChannelBean> initData;//频道页数据
    /**
     * Starts empty and is handed to the adapter as its second list.
     */
    ArrayList<ChannelBean> otherChannels;//其他频道

    /**
     * Shared by onResume, onPause and initPageInfoExtMap, so keys set in one call are still there
     * for the others.
     */
    public HashMap<String, Object> pageInfoExtMap = new HashMap<>();//页面统计数据

    @Override
    protected void onPause() {
        // Resets ext to an empty string before each close event, as onResume does before each open
        // event.
        pageInfoExtMap.put("ext","");
        AnswerTracker.trackPageClose(getWkAnswerPageCode(), pageInfoExtMap);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-puts pagecode on every resume, so each open event carries the page code.
        pageInfoExtMap.put("pagecode", getWkAnswerPageCode());
        pageInfoExtMap.put("ext","");
        AnswerTracker.trackPageOpen(getWkAnswerPageCode(), pageInfoExtMap);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initStatusBar, which looks up status_bar_fix and the content root
        // inside this layout.
        setContentView(R.layout.activity_channel_layout);
        initStatusBar();//初始化状态栏
        // Binding must come before initRecyclerView, which uses channelRecyclerView.
        ButterKnife.bind(this);
        // The lists must exist before initRecyclerView, because the adapter is built from them.
        initData();//初始化数据
        initRecyclerView();//初始化列表
        initPageInfoExtMap();//初始化页面统计数据
    }

    /**
     * Fixed code used both as the tracker page key and as the map's pagecode value.
     */
    public String getWkAnswerPageCode() {
        return "zlr55";
    }

    private void initData(){
        initData = createDefaultChannels();
        otherChannels = createEmptyChannels();
    }

    private ArrayList<ChannelBean> createEmptyChannels(){
        ArrayList<ChannelBean> mChannels = new ArrayList<ChannelBean>();
        return mChannels;
    }

    private ArrayList<ChannelBean> createDefaultChannels(){
        ArrayList<ChannelBean> mChannels = new ArrayList<ChannelBean>();
        // Builds seven channels: for example, i = 0 gives id "0" and name 频道1, and i = 6 gives id
        // "6" and name 频道7.
        for (int i = 0; i < 7; i++) {
            ChannelBean channel = new ChannelBean();
            channel.setId(String.valueOf(i));
            channel.setName("频道" + (i+1));
            // Only the first channel, id "0", is marked not editable.
            if(i == 0){
                channel.setEditable(false);
            } else {
                channel.setEditable(true);
            }
            mChannels.add(channel);
        }
        return mChannels;
    }


    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {
        //设置布局管理器
        final GridLayoutManager manager = new GridLayoutManager(this, 4);
        // Grid of 4 spans per row, and the span lookup below sets how many each item takes.
        channelRecyclerView.setLayoutManager(manager);
        //设置拖拽和Adapter
        ItemDragHelperCallback callback = new ItemDragHelperCallback();
        // The helper is attached to the list and also passed to the adapter, so both share the
        // same drag handling.
        final ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(channelRecyclerView);
        adapter = new ChannelAdapter(this, helper, initData, otherChannels, 0);

        // A type 1 or 3 item takes 1 of 4 spans, so up to four share a row. Any other type, such
        // as 0 or 2, takes all 4 and sits alone on its row.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The adapter is asked on every layout pass, so widths follow the current item
                // types.
                int viewType = adapter.getItemViewType(position);
                //类型1和3的频道项占一格，其余占满一行
                return (viewType == 1 || viewType == 3) ? 1 : 4;
            }
        });
        channelRecyclerView.setAdapter(adapter);
        //设置item的点击事件
        adapter.setOnItemClickListener(new ChannelAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Toast.makeText(ChannelActivity.this, initData.get(position).getName(), Toast.LENGTH_SHORT).show();
            }
        });

        ChannelDefaultItemAnimator animator = new ChannelDefaultItemAnimator();
        // An add duration of 0 makes inserted items appear at once, while moved items slide for
        // 400 ms.
        animator.setAddDuration(0);
        animator.setMoveDuration(400);
        channelRecyclerView.setChannelDefaultItemAnimator(animator);
    }

    private void initStatusBar() {
        View mStatusBarSpaceView = findViewById(R.id.status_bar_fix);
        // On API 23 and above the status bar is made transparent with light mode; below that it is
        // only made translucent.
        if (Build.VERSION.SDK_INT >= 23) {
            //Android 6.0以上
            StatusBarUtils.setTransparentStatusBarForView(this, null);
            StatusBarUtils.setStatusBarLightMode(this);
        } else {
            StatusBarUtils.setTranslucentStatusBar(this);

        }
        if (mStatusBarSpaceView != null) {
            // Above API 19 the spacer gets the status bar height, so content starts below the bar;
            // otherwise its height is 0.
            if (Build.VERSION.SDK_INT > 19) {
                ViewGroup.LayoutParams lp = mStatusBarSpaceView.getLayoutParams();
                lp.height = StatusBarUtils.getStatusBarHeight(this);
                mStatusBarSpaceView.setLayoutParams(lp);
            } else {
                ViewGroup.LayoutParams lp = mStatusBarSpaceView.getLayoutParams();
                lp.height = 0;
                mStatusBarSpaceView.setLayoutParams(lp);
            }
        }
        // Applies the stored night setting at startup without animation.
        changeNightMode(ReadSettings.getInstance().isNightMode(), false);
    }

    /**
     * Created once and reused. Whether it is a child of the content root is what marks night mode
     * as shown.
     */
    public LinearLayout mNightView;//日夜间模式过渡

    /**
     * True from animation start until onAnimationEnd, and every call made during that time returns
     * at once.
     */
    public boolean isNighting = false;

    public void changeNightMode(boolean isNightMode, boolean withAnim) {
        if (isNighting) {
            return;
        }
        if (mNightView == null) {
            mNightView = new LinearLayout(this);
            mNightView.setBackgroundColor(getResources().getColor(R.color.black_50_ccffffff));
        }
        // The window's content root, where the overlay is added on top of the layout.
        final ViewGroup content = (ViewGroup) (getWindow().getDecorView().findViewById(android.R.id.content));
        if (isNightMode) {
            // Returns early if the overlay is already shown, so repeat calls add nothing.
            if (content.indexOfChild(mNightView) != -1) {
                return;
            }
            // MATCH_PARENT width and height make the overlay cover the whole content area.
            WindowManager.LayoutParams nightMaskParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT
                    , WindowManager.LayoutParams.MATCH_PARENT
                    , WindowManager.LayoutParams.TYPE_APPLICATION
                    , WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    , PixelFormat.TRANSLUCENT);
            nightMaskParams.gravity = Gravity.BOTTOM;
            nightMaskParams.y = 0;
            try {
                content.addView(mNightView, nightMaskParams);
            } catch (Exception e) {
            }

            int colorFrom = getResources().getColor(R.color.black_50_ccffffff);
            int colorTo = getResources().getColor(R.color.black);
            // With animation the overlay fades from the translucent color to black over 400 ms;
            // without it, it turns black at once.
            if (withAnim) {
                // Set before start, so calls made during the fade return at the guard above.
                isNighting = true;
                ObjectAnimator backgroundColorAnimator = ObjectAnimator.ofInt(mNightView, "backgroundColor", colorFrom, colorTo);
                backgroundColorAnimator.setPropertyName("backgroundColor");
                backgroundColorAnimator.setIntValues(colorFrom, colorTo);
                backgroundColorAnimator.setDuration(400);
                backgroundColorAnimator.setRepeatCount(0);
                backgroundColorAnimator.setRepeatMode(1);
                // ArgbEvaluator blends each color channel on its own, since a plain int blend of
                // packed colors would give wrong colors in between.
                backgroundColorAnimator.setEvaluator(new ArgbEvaluator());
                backgroundColorAnimator.setTarget(mNightView);
                backgroundColorAnimator.start();
                backgroundColorAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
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
                mNightView.setBackgroundColor(colorTo);
                isNighting = false;
            }
        } else {
            // Returns early if the overlay is not shown, because day mode is already in effect.
            if (content.indexOfChild(mNightView) == -1) {
                return;
            }
            // The reverse fade goes from black to translucent, and the overlay is removed only
            // when the fade ends.
            int colorFrom = getResources().getColor(R.color.black);
            int colorTo = getResources().getColor(R.color.black_50_ccffffff);
            if (withAnim) {
                isNighting = true;
                ObjectAnimator backgroundColorAnimator = ObjectAnimator.ofInt(mNightView, "backgroundColor", colorFrom, colorTo);
                backgroundColorAnimator.setPropertyName("backgroundColor");
                backgroundColorAnimator.setIntValues(colorFrom, colorTo);
                backgroundColorAnimator.setDuration(400);
                backgroundColorAnimator.setRepeatCount(0);
                backgroundColorAnimator.setRepeatMode(1);
                backgroundColorAnimator.setEvaluator(new ArgbEvaluator());
                backgroundColorAnimator.setTarget(mNightView);
                backgroundColorAnimator.start();
                backgroundColorAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        isNighting = false;
                        // The view stays in mNightView after removal, so the next night switch
                        // reuses it.
                        content.removeView(mNightView);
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
                mNightView.setBackgroundColor(colorTo);
                // Without animation the overlay is recolored and removed at once.
                content.removeView(mNightView);
                isNighting = false;
            }
        }
    }

    /**
     * Fills the tracking map once per onCreate. Most fields are empty strings, and logtype is
     * "native".
     */
    public void initPageInfoExtMap(){
        // 初始化页面统计必备参数
        pageInfoExtMap.put("pagecode", getWkAnswerPageCode());//页面code
        pageInfoExtMap.put("sex", DeviceUtils.getDefaultTab());//男频女频
        pageInfoExtMap.put("bookid", "");//图书id
        pageInfoExtMap.put("ext","");//扩展字段
        // Reads the tracker's last page when this runs and is not refreshed on later resumes.
        pageInfoExtMap.put("prepagecode", AnswerTracker.sLastPage);//上一个pagecode
        pageInfoExtMap.put("host","");
        pageInfoExtMap.put("path","");
        pageInfoExtMap.put("referer","");
        pageInfoExtMap.put("useragent","");
        pageInfoExtMap.put("query","");
        pageInfoExtMap.put("logtype","native");


    }

}
