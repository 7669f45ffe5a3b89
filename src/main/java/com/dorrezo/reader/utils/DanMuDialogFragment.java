/*
 * Bottom-anchored dialog that combines a two-tab pager of web pages (reward and flowers) with
 * three scrolling danmu rows and an emoji rain overlay. onCreate reads the book id and starting
 * tab from the arguments, onCreateView builds the views, and onActivityCreated requests the book's
 * barrage list, whose result fills all three DanmuView rows. Callers report success through
 * onRewardSuccess or onSendFlowersSuccess, which add the returned danmu to the first row, restart
 * the rain with a matching icon and post a RewardSuccessEvent. dismiss() stops the rain, cancels
 * the request and stops the scrolling threads.
 */
package com.dorrezo.reader.utils;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.dorrifen.emojirain.EmojiRainLayout;
import com.dorrezo.reader.R;
import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.response.BaseResponse;
import com.dorrezo.reader.api.response.DanmuResponse;
import com.dorrezo.reader.api.response.RewardFlowerSuccessResponse;
import com.dorrezo.reader.event.EventBus;
import com.dorrezo.reader.event.RewardSuccessEvent;
import com.dorrezo.reader.rx.ReaderSubscriber;
import com.dorrezo.reader.ui.webstore.BoyAndGirlFragment;

import java.util.HashMap;
import java.util.List;

public class DanMuDialogFragment extends DialogFragment {


    public TabLayout tabLayout;
    public ViewPager viewPager;
    EmojiRainLayout rainLayout;


    /**
     * Both come from the arguments in onCreate. Without arguments, bookId stays null and index
     * stays 0, the first tab.
     */
    private String bookId;
    private int index;


    /**
     * The tab labels mean "reward" and "send flowers". They are indexed in parallel with tabUrls,
     * so both arrays must keep the same length and order.
     */
    private String[] tabTitles = {"打赏", "送花"};

    private String[] tabUrls = {NetworkUtils.UrlConstants.REWARD_URL, NetworkUtils.UrlConstants.FLOWER_URL};

    public DanMuDialogFragment() {
    }

    public DanmuView leftDanmuView;
    public DanmuView centerDanmuView;
    public DanmuView rightDanmuView;

    /**
     * Every view receives the whole list. addDanmus sorts the items into three internal rows, and
     * setRow picks which of those rows the view draws, so each view shows a different third.
     * setSpeedTime is the sleep in ms between 1px steps, so the center row (3 ms) moves more
     * slowly than the outer rows (2 ms).
     */
    private void showDanmus(List<DanmuResponse> list) {
        leftDanmuView.addDanmus(list);
        leftDanmuView.setSpeedTime(2);
        leftDanmuView.setRow(1);
        leftDanmuView.startScrolling();

        centerDanmuView.addDanmus(list);
        centerDanmuView.setSpeedTime(3);
        centerDanmuView.setRow(2);
        centerDanmuView.startScrolling();

        rightDanmuView.addDanmus(list);
        rightDanmuView.setSpeedTime(2);
        rightDanmuView.setRow(3);
        rightDanmuView.startScrolling();
    }

    public View rootView;

    /**
     * Cancelling the subscriber keeps a late barrage response from calling showDanmus after
     * dismissal. stop() lets each DanmuView's scroll thread leave its loop.
     */
    @Override
    public void dismiss() {
        rainLayout.stopDropping();
        if (barrageSubscriber != null && !barrageSubscriber.isUnsubscribed()) {
            barrageSubscriber.unsubscribe();
        }
        if (leftDanmuView != null) {
            leftDanmuView.stop();
        }
        if (centerDanmuView != null) {
            centerDanmuView.stop();
        }
        if (rightDanmuView != null) {
            rightDanmuView.stop();
        }
        super.dismiss();
    }

    /**
     * Kept in a field so dismiss() can cancel the request if it is still running.
     */
    ReaderSubscriber<List<DanmuResponse>> barrageSubscriber;

    /**
     * The request is made here, after onCreateView, because onNext calls showDanmus, which uses
     * the three DanmuView fields assigned there.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        HashMap<String, Object> params = new HashMap<>();
        params.put("bookId", bookId);
        barrageSubscriber = new ReaderSubscriber<List<DanmuResponse>>() {
            @Override
            public void onError(RestError e) {
                super.onError(e);
            }

            @Override
            public void onNext(List<DanmuResponse> danmuResponses) {
                super.onNext(danmuResponses);
                showDanmus(danmuResponses);
            }
        };
        ApiServiceManager.getInstance().bookBarrage(params).subscribe(barrageSubscriber);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            bookId = getArguments().getString("bookId");
            index = getArguments().getInt("index", 0);
        }

        // 去掉 Fragment Title.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_without_backgound);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // Back press and touches outside the dialog both cancel it.
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        rootView = inflater.inflate(R.layout.dialog_danmu_view, container, false);
        leftDanmuView = (DanmuView) rootView.findViewById(R.id.first_row);
        centerDanmuView = (DanmuView) rootView.findViewById(R.id.second_row);
        rightDanmuView = (DanmuView) rootView.findViewById(R.id.third_row);
        viewPager = (ViewPager) rootView.findViewById(R.id.danmu_view_pager);
        rainLayout = (EmojiRainLayout) rootView.findViewById(R.id.rain_layout);
        // The rain layout is stretched to the full screen height so emojis fall across the whole
        // screen and not just the dialog. The cast requires the rain layout's parent to be a
        // FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rainLayout.getLayoutParams();
        params.height = DensityUtils2.getScreenHeight(getContext());
        rainLayout.setLayoutParams(params);
        tabLayout = (TabLayout) rootView.findViewById(R.id.danmu_tab);
        // The child fragment manager ties the tab fragments to this dialog's lifecycle.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // Selects the initial tab from the argument: 0 is reward and 1 is flowers.
        viewPager.setCurrentItem(index);

        rainLayout.setPer(3);
        rainLayout.setDuration(2000);
        rainLayout.setDropDuration(2200);
        rainLayout.setDropFrequency(300);
        // Tapping the top area closes the dialog through the overridden dismiss(), so the cleanup
        // there also runs.
        rootView.findViewById(R.id.dialog_danmu_top_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return rootView;
    }

    public TabPagerAdapter pagerAdapter;

    /**
     * Builds one web-page fragment per entry in tabUrls. As a FragmentStatePagerAdapter it may
     * destroy off-screen pages and call getItem again later.
     */
    class TabPagerAdapter extends FragmentStatePagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabUrls.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Appends "&book_id=" directly, which assumes each URL constant already has a query
            // string. For example, bookId "123" gives the base URL plus "&book_id=123", and a null
            // bookId gives "&book_id=null".
            return BoyAndGirlFragment.newInstance(tabUrls[position] + "&book_id=" + bookId, "");
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

    }

    /**
     * The width and gravity are set before super.onStart(), which shows the dialog, so the window
     * appears full-width at the bottom of the screen.
     */
    @Override
    public void onStart() {
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = getResources().getDisplayMetrics().widthPixels;
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        super.onStart();
    }

    /**
     * Expects a non-null data object. The returned danmu goes to leftDanmuView because addDanmu
     * always fills row 1, the row that view draws. The rain is stopped and cleared before the
     * money icon is added, so only that icon falls.
     */
    public void onRewardSuccess(BaseResponse<RewardFlowerSuccessResponse> result) {
        if (result.getData().getDanmu() != null) {
            leftDanmuView.addDanmu(result.getData().getDanmu());
        }
        rainLayout.stopDropping();
        rainLayout.clearEmojis();
        rainLayout.addEmoji(R.drawable.ic_money);
        rainLayout.startDropping();
        EventBus.getInstance().postDefault(new RewardSuccessEvent());
    }

    /**
     * Mirrors onRewardSuccess but rains the flower icon. Both post the same RewardSuccessEvent.
     */
    public void onSendFlowersSuccess(BaseResponse<RewardFlowerSuccessResponse> result) {
        if (result.getData().getDanmu() != null) {
            leftDanmuView.addDanmu(result.getData().getDanmu());
        }
        rainLayout.stopDropping();
        rainLayout.clearEmojis();
        rainLayout.addEmoji(R.drawable.icon_flower_rain);
        rainLayout.startDropping();
        EventBus.getInstance().postDefault(new RewardSuccessEvent());
    }
}
