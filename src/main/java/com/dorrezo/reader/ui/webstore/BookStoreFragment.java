/*
 * Hosts a row of book store tabs: a MagicIndicator strip bound to a ViewPager whose pages are
 * BoyAndGirlFragment instances, one per URL. The two factory methods store arguments that
 * readArguments reads back in onCreate. In book-index mode, onLazyLoad builds the titles and URLs
 * from the channel list returned by DeviceUtils; otherwise they come from the arguments.
 * onCreateView only binds views and adjusts the layout, while the adapter, indicator and first
 * selected page are set up in onLazyLoad, which must run before selectChannel,
 * confirmDialogPositiveEvent or the refresh click use pagerAdapter or urls. ToggleState events
 * from the bus switch the selected channel.
 */
package com.dorrezo.reader.ui.webstore;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrezo.reader.R;
import com.dorrezo.reader.api.response.ChannelBean;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.event.ChannelConfig;
import com.dorrezo.reader.event.EventBus;
import com.dorrezo.reader.event.ToggleState;
import com.dorrezo.reader.event.Visibility;
import com.dorrezo.reader.ui.home.BaseLazyFragment;
import com.dorrezo.reader.ui.webstore.reward.FlowerPopupWindow;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.PrefsUtils;
import com.dorrezo.reader.utils.StatusBarUtils;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.widget.ChannelShadow;
import com.dorrezo.reader.widget.ColorFlipPagerTitleView;
import com.dorrezo.reader.widget.TopBarShadow;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import app.animation.compat.ViewAlphaCompat;

import rx.Subscription;
import rx.functions.Action1;

public class BookStoreFragment extends BaseLazyFragment implements View.OnClickListener {
    @BindView(R.id.channel_shadow)
    ChannelShadow channelShadow;
    @BindView(R.id.topBarShadow)
    TopBarShadow topBarShadow;
    @BindView(R.id.v_line)
    TextView tvLine;
    @BindView(R.id.magicIndicator)
    MagicIndicator magicIndicator;
    @BindView(R.id.vp_book_store)
    ViewPager viewPager;
    @BindView(R.id.ib_right_button)
    ImageButton ibRightButton;
    @BindView(R.id.btn_topbar_catalog)
    ImageButton btnTopBarCatalog;
    @BindView(R.id.tv_cate)
    TextView tvCate;
    @BindView(R.id.tv_search)
    TextView tvSearch;
    @BindView(R.id.ib_channel)
    ImageButton ibChannel;
    @BindView(R.id.ll_store_search_box)
    LinearLayout llStoreSearchBox;
    @BindView(R.id.fl_tab_container)
    FrameLayout flTabContainer;
    /**
     * Filled only in book-index mode, by onLazyLoad; selectChannel searches it by id to find a tab
     * position.
     */
    List<ChannelBean> channels = new ArrayList<>();
    BookStorePagerAdapter pagerAdapter;
    /**
     * Created on first use by a channel or right-button click on the three named ranking pages,
     * then reused.
     */
    FlowerPopupWindow filterPopup;
    /**
     * Remembered so that onLazyLoad can select the tab whose channel id matches after it rebuilds
     * the list.
     */
    String channelId;
    private boolean isBookIndex;//是否是书城首页模式
    /**
     * titles and urls are parallel lists: title i labels the page loaded from URL i, and
     * urls.size() is the page count.
     */
    private List<String> titles;
    private List<String> urls;
    /**
     * Reset to 0 by onLazyLoad and selectChannel when it points past the last URL.
     */
    private int index;//默认选中第几个tab
    private String pageName;

    private void initFilterPopup() {
        // The popup reports its clicks to this fragment's onClick.
        filterPopup = new FlowerPopupWindow(getContext());
        filterPopup.setClickListener(this);
    }

    /**
     * Runs in onCreate and needs a non-null argument Bundle, which both factories set. titles and
     * urls are read only outside book-index mode, because in that mode onLazyLoad rebuilds them.
     */
    private void readArguments() {
        isBookIndex = getArguments().getBoolean("isBookIndex", false);
        getArguments().getParcelableArrayList("channels");
        index = getArguments().getInt("index", 0);
        pageName = getArguments().getString("pageName");
        if (!isBookIndex) {
            titles = getArguments().getStringArrayList("titles");
            urls = getArguments().getStringArrayList("urls");
        }
    }

    /**
     * Builds the tab strip from titles; getCount returns 0 while titles is null.
     * ViewPagerHelper.bind keeps the indicator in step with paging in both directions.
     */
    private void initMagicIndicator() {
        magicIndicator.setBackgroundResource(android.R.color.transparent);
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setScrollPivotX(0.65f);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles == null ? 0 : titles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorFlipPagerTitleView colorFlipPagerTitleView = new ColorFlipPagerTitleView(context);
                colorFlipPagerTitleView.setText(titles.get(index));
                colorFlipPagerTitleView.setNormalColor(Color.parseColor("#333333"));
                colorFlipPagerTitleView.setSelectedColor(Color.parseColor("#508CEE"));
                colorFlipPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This index is the final parameter of getTitleView, not the field; the
                        // jump happens without a scroll animation.
                        viewPager.setCurrentItem(index, false);
                    }
                });
                return colorFlipPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY gives the line a fixed width: 14dp wide and 3dp high, with 1.5dp
                // rounded corners.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(net.lucode.hackware.magicindicator.buildins.UIUtil.dip2px(context, 3));
                indicator.setLineWidth(net.lucode.hackware.magicindicator.buildins.UIUtil.dip2px(context, 14));
                indicator.setRoundRadius(net.lucode.hackware.magicindicator.buildins.UIUtil.dip2px(context, 1.5));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(Color.parseColor("#508CEE"));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    /**
     * No titles or urls are stored here; in book-index mode onLazyLoad builds both from the
     * channel list.
     */
    public static BookStoreFragment newInstanceWithChannels(ArrayList<ChannelBean> channels, int index, boolean isBookIndex, String pageName) {
        BookStoreFragment f = new BookStoreFragment();
        Bundle args = new Bundle();
        if (channels != null) {
            args.putParcelableArrayList("channels", channels);
        }
        args.putInt("index", index);
        args.putBoolean("isBookIndex", isBookIndex);
        args.putString("pageName", pageName);

        f.setArguments(args);
        return f;
    }

    /**
     * Used outside book-index mode: readArguments reads titles and urls back when isBookIndex is
     * false.
     */
    public static BookStoreFragment newInstanceWithUrls(ArrayList<String> titles, ArrayList<String> urls,
                                                        int index, boolean isBookIndex, String pageName) {
        BookStoreFragment f = new BookStoreFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("titles", titles);
        args.putStringArrayList("urls", urls);
        args.putInt("index", index);
        args.putBoolean("isBookIndex", isBookIndex);
        args.putString("pageName", pageName);
        f.setArguments(args);
        return f;
    }

    /**
     * With isId true, channelId is looked up in channels and the pager jumps to it; an unknown id,
     * or a position past the last URL, falls back to tab 0. Example: channels with ids a, b and c
     * and channelId b give index 1. With isId false, the id is only stored and onLazyLoad rebuilds
     * the pager, selecting the matching channel in book-index mode.
     */
    public void selectChannel(String channelId, boolean isId) {
        index = 0;
        this.channelId = channelId;
        if (isId) {
            for (int i = 0; i < channels.size(); i++) {
                if (channels.get(i).getId().equals(channelId)) {
                    index = i;
                    break;
                }
            }
            if (index > urls.size() - 1) {
                index = 0;
            }
            viewPager.setCurrentItem(index);
        } else {
            onLazyLoad();
        }
    }

    /**
     * The divider line fades fully with progress, and the top shadow fades to at most 15 percent.
     * Progress 1 gives line alpha 1 and shadow 0.15; progress 0.5 gives 0.5 and 0.075.
     */
    public void applyScrollProgress(float currentProgress) {
        ViewAlphaCompat.setAlpha(tvLine, currentProgress);
        ViewAlphaCompat.setAlpha(topBarShadow, currentProgress * .15f);
    }

    public void confirmDialogPositiveEvent(String pageCode) {
        // On this state adapter, instantiateItem returns the already created fragment for the
        // current position when one exists, otherwise it creates one. The event therefore reaches
        // the visible page. The cast holds because getItem only ever creates BoyAndGirlFragment.
        BaseBookStoreFragment currentFragment = (BoyAndGirlFragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
        if (currentFragment != null) {
            currentFragment.confirmDialogPositiveEvent(pageCode);
        }
    }

    @Override
    public String getPageCode() {
        // Book-index mode and tab-list mode report different page codes.
        if (isBookIndex) {
            return "zlr56";
        } else {
            return "zlr54";
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @OnClick({R.id.txt_search, R.id.tv_cate, R.id.ib_channel, R.id.channel_shadow, R.id.bt_topbar_catalog, R.id.ib_right_btn})
    @Override
    public void onClick(View view) {
        // Category and search open only for a logged-in user; otherwise a Visibility event is
        // posted on the event bus instead.
        switch (view.getId()) {
            case R.id.tv_cate:
                if (UserSessionUtils.isLoggedIn(getContext())) {
                    startActivity(BookStoreActivity.newIntent(getContext(), NetworkUtils.UrlConstants.CATEGORY_URL));
                } else {
                    EventBus.getInstance().postDefault(new Visibility());
                }
                break;
            case R.id.txt_search:
                if (UserSessionUtils.isLoggedIn(getContext())) {
                    startActivity(WebStoreNavigator.getInstance().createSearchIntent(getActivity()));
                } else {
                    EventBus.getInstance().postDefault(new Visibility());
                }
                break;
            case R.id.bt_topbar_catalog:
                ((BookStoreViewPagerActivity) getActivity()).scrollToFinishActivity();
                break;
            case R.id.channel_shadow:
            case R.id.ib_channel:
                // On the three named ranking pages, the filter popup opens next to the tapped view
                // and its VIP tip is updated after showing. Any other page posts ChannelConfig
                // with the current tab position.
                if ("粉丝榜".equals(pageName) || "打赏榜".equals(pageName) || "守护榜".equals(pageName)) {
                    if (filterPopup == null) {
                        initFilterPopup();
                    }
                    filterPopup.showNearView(view);
                    filterPopup.updateVipTipVisibility();
                } else {
                    EventBus.getInstance().postDefault(new ChannelConfig(viewPager.getCurrentItem()));
                }
                break;
            case R.id.ib_right_btn:
                if ("粉丝榜".equals(pageName) || "打赏榜".equals(pageName) || "守护榜".equals(pageName)) {
                    if (filterPopup == null) {
                        initFilterPopup();
                    }
                    filterPopup.showNearView(view);
                    filterPopup.updateVipTipVisibility();
                } else {
                    EventBus.getInstance().postDefault(new ChannelConfig(viewPager.getCurrentItem()));
                }
                break;
            case R.id.ib_left_button:
                // Closes any open popup first, then asks the current page fragment to reload.
                if (filterPopup != null) {
                    filterPopup.dismiss();
                }
                BaseBookStoreFragment currentFragment = (BoyAndGirlFragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
                if (currentFragment != null) {
                    currentFragment.refreshPage();
                }
                break;
            case R.id.ib_right_button_2:
                if (filterPopup != null) {
                    filterPopup.dismiss();
                }
                // Opens a rules screen chosen by the current tab: positions 0, 1 and 2 each have
                // their own intent, and any other position opens nothing.
                if (viewPager.getCurrentItem() == 1) {
                    startActivity(WebStoreNavigator.getInstance().createFansRulesIntent(getContext()));
                } else if (viewPager.getCurrentItem() == 0) {
                    startActivity(WebStoreNavigator.getInstance().createFansRulesIntentBase(getContext()));
                } else if (viewPager.getCurrentItem() == 2) {
                    startActivity(WebStoreNavigator.getInstance().createGuardRulesIntent(getContext()));
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read before the view exists, so onCreateView can already use isBookIndex
        // and pageName.
        readArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book_store_index, container, false);
        ButterKnife.bind(this, view);
        final View statusBarView = view.findViewById(R.id.status_bar_view);
        if (statusBarView != null) {
            // The status bar spacer gets the real status bar height on API levels above 19 and
            // zero height otherwise; a layout without the spacer is left as it is.
            if (Build.VERSION.SDK_INT > 19) {
                int statusBarHeight = StatusBarUtils.getStatusBarHeight(getContext());
                ViewGroup.LayoutParams lp = statusBarView.getLayoutParams();
                lp.height = statusBarHeight;
                statusBarView.setLayoutParams(lp);
            } else {
                ViewGroup.LayoutParams lp = statusBarView.getLayoutParams();
                lp.height = 0;
                statusBarView.setLayoutParams(lp);
            }
        }
        // Outside book-index mode, the search box and channel controls are hidden. Both the tab
        // container height and the pager's top margin take the bottom bar height, the indicator is
        // centred, and the catalog button is shown.
        if (!isBookIndex) {
            llStoreSearchBox.setVisibility(View.GONE);
            channelShadow.setVisibility(View.GONE);
            ibChannel.setVisibility(View.GONE);
            //把整个viewpager向上平移
            ViewGroup.LayoutParams layoutParams = flTabContainer.getLayoutParams();
            layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.bottom_bar_height);
            flTabContainer.setLayoutParams(layoutParams);

            // These casts require magicIndicator and viewPager to be direct children of
            // FrameLayouts in fragment_book_store_index.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) magicIndicator.getLayoutParams();
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            magicIndicator.setLayoutParams(lp);
            btnTopBarCatalog.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams llLp = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
            llLp.topMargin = getResources().getDimensionPixelOffset(R.dimen.bottom_bar_height);
            viewPager.setLayoutParams(llLp);
        }
        // Only the three named ranking pages show the right button.
        if ("粉丝榜".equals(pageName) || "打赏榜".equals(pageName) || "守护榜".equals(pageName)) {
            ibRightButton.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    protected void rxSubscription() {
        super.rxSubscription();
        // Observes ToggleState events tagged 1. Its text becomes channelId, and checked chooses
        // the id-lookup path of selectChannel. The subscription goes into the base class's
        // subscriptionList.
        Subscription subscription = EventBus.getInstance().observe(1, ToggleState.class)
                .subscribe(new Action1<ToggleState>() {
                    @Override
                    public void call(ToggleState toggleState) {
                        selectChannel(toggleState.getText(), toggleState.checked);
                    }
                });
        subscriptionList.add(subscription);
    }

    @Override
    public void onLazyLoad() {
        // In book-index mode, channels becomes a copy of the DeviceUtils list and is turned into
        // the parallel title and URL lists. Because the loop does not break, the last channel
        // whose id equals channelId sets index.
        if (isBookIndex) {
            titles = new ArrayList<>();
            urls = new ArrayList<>();
            channels.clear();
            channels.addAll(DeviceUtils.getChannelList());
            for (int i = 0; i < channels.size(); i++) {
                ChannelBean channel = channels.get(i);
                if (channel.getId().equals(channelId)) {
                    index = i;
                }
                titles.add(channel.getName());
                urls.add(channel.getUrl());
            }
        }
        // The adapter and indicator are built only after titles and urls are final, since both
        // read those lists.
        pagerAdapter = new BookStorePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        applyScrollProgress(1f);
        // Keeps up to three pages on each side of the current one alive, so nearby tabs are not
        // recreated when switching.
        viewPager.setOffscreenPageLimit(3);
        initMagicIndicator();
        // A saved index past the end, such as 4 with three URLs, falls back to tab 0.
        if (index > urls.size() - 1) {
            index = 0;
        }
        viewPager.setCurrentItem(index);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // In book-index mode the chosen tab is saved under default_tab_store. Positions 0
                // and 2 store fixed tags, position 1 stores an empty string, and other positions
                // leave the saved value unchanged.
                if (isBookIndex) {
                    if (position == 0) {
                        PrefsUtils.putString(App.getInstance(), "default_tab_store", "recommend");
                    } else if (position == 1) {
                        PrefsUtils.putString(App.getInstance(), "default_tab_store", "");
                    } else if (position == 2) {
                        PrefsUtils.putString(App.getInstance(), "default_tab_store", "girls");
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Creates one BoyAndGirlFragment per URL, each given the shared pageName. As a state adapter,
     * it may destroy pages beyond the offscreen limit and keep only their saved state.
     */
    class BookStorePagerAdapter extends FragmentStatePagerAdapter {

        public BookStorePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public Fragment getItem(int position) {
            return BoyAndGirlFragment.newInstance(urls.get(position), pageName);
        }
    }
}
