/*
 * Hosts the app's four main pages (shelf, store, discovery or member, profile) in a view pager
 * driven by a bottom radio-button tab bar, with a channel editor, a floating promotion image and
 * first-use guide overlays on top. Tab clicks, page swipes and PositionHolder events all go
 * through selectTab, which logs a page view, marks the tab, moves the pager and refreshes the
 * status bar and floating image. Other event-bus events toggle the shelf management bar, the
 * message badge, the channel editor and the category tab style. The float image's fade animations
 * share four flags so a show and a hide request never overlap. The order is onCreate (host
 * lookup), onCreateView (binding), onActivityCreated (pager, animations, listeners), then onStart,
 * which needs the host set.
 */
package com.dorrezo.reader.ui.home;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrezo.reader.R;
import com.dorrezo.reader.api.response.ChannelBean;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.db.AppActivity2;
import com.dorrezo.reader.event.ChannelConfig;
import com.dorrezo.reader.event.DeleteSelectedEvent;
import com.dorrezo.reader.event.EventBus;
import com.dorrezo.reader.event.Offset;
import com.dorrezo.reader.event.PlaybackState;
import com.dorrezo.reader.event.PositionHolder;
import com.dorrezo.reader.event.Progress;
import com.dorrezo.reader.event.RefreshEvent;
import com.dorrezo.reader.event.SyncEvent;
import com.dorrezo.reader.event.ToggleState;
import com.dorrezo.reader.ui.channel.ChannelFragment;
import com.dorrezo.reader.ui.common.BaseFragment;
import com.dorrezo.reader.ui.profile.ProfileV2Fragment;
import com.dorrezo.reader.ui.shelf.ShelfFragment;
import com.dorrezo.reader.ui.webstore.BookStoreFragment;
import com.dorrezo.reader.ui.webstore.ExploreFragment;
import com.dorrezo.reader.utils.DensityUtils2;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.GlideImageUtils;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.PrefsUtils;
import com.dorrezo.reader.utils.SharedGson;
import com.dorrezo.reader.utils.StatusBarUtils;
import com.dorrezo.reader.utils.StoragePaths;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.widget.LimitScrollViewPager;
import com.dorrezo.reader.widget.ShelfGuideBg;

import app.analytics.EventLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/**
 * Content fragment
 */
public class ContentFragment extends BaseFragment {


    /**
     * Page classes by pager position; the length of this array is the page count, but PageAdapter
     * only uses the class names at positions 0 and 3.
     */
    private final Class[] fragmentClasses = {
            ShelfFragment.class, BookStoreFragment.class, ExploreFragment.class, ProfileV2Fragment.class
    };
    @BindView(R.id.shelf_guide_bg)
    ShelfGuideBg shelfGuidBg;

    /**
     * Implemented by the hosting activity, which is told in onStart that this fragment is the
     * selected one.
     */
    public interface SelectedFragmentListener {
        void setSelectedFragment(BaseFragment fragment);
    }

    @BindView(R.id.main_view_pager)
    LimitScrollViewPager mainViewPager;

    @BindView(R.id.ll_manage_book_shelf_actions)
    LinearLayout llManageBookShelfActions;

    @BindView(R.id.tv_delete)
    TextView tvDelete;
    @BindView(R.id.tabs_rg)
    RadioGroup tabsRg;
    @BindView(R.id.tab_shelf)
    RadioButton tabShelf;
    @BindView(R.id.tab_store)
    RadioButton tabStore;
    @BindView(R.id.tab_category)
    RadioButton tabCategory;
    @BindView(R.id.tab_profile)
    RadioButton tabProfile;


    @BindView(R.id.iv_float)
    ImageView ivFloat;

    @BindView(R.id.ib_guide_ok)
    ImageButton ibGuideOk;

    @BindView(R.id.ll_shelf_guide)
    FrameLayout llShelfGuide;

    @BindView(R.id.ll_single_book_guide)
    FrameLayout llSingleBookGuide;
    @BindView(R.id.ib_single_book_ok)
    ImageButton ibSingleBookOk;

    @BindView(R.id.iv_msg_alert)
    ImageView ivMSGAlert;

    @BindView(R.id.ll_tabs)
    LinearLayout llTabs;


    /**
     * Set in onCreate only when the activity implements the listener; onStart calls it without a
     * null check, so the activity must implement it.
     */
    SelectedFragmentListener host;

    PageAdapter pagerAdapter;
    /**
     * Tab selected when the pager is first set up.
     */
    int initialTab = 0;
    /**
     * Starts at -1 so the first selectTab call, for any tab 0 to 3, passes the early-return check
     * instead of being skipped as a repeat.
     */
    int currentTab = -1;
    Animation showAnimation;
    Animation hideAnimation;
    /**
     * Float animation flags: showing and hiding are set when an animation is requested, and shown
     * and hidden are set by the animation end listeners, so repeat requests return early.
     */
    boolean showing = false;
    boolean hiding = false;
    boolean shown = false;
    boolean hidden = false;
    /**
     * Set once rxSubscription has added all its event subscriptions.
     */
    boolean subscribed = false;

    /**
     * Returns the default channels whose selected flag is anything other than 1, for the editor's
     * list of channels that can be added.
     */
    private ArrayList<ChannelBean> getUnselectedChannels() {
        ArrayList<ChannelBean> unSelectedChannels = new ArrayList<>();
        List<ChannelBean> allChannels = DeviceUtils.loadDefaultChannels();
        for (ChannelBean channelBean : allChannels) {
            if (channelBean.getIsSelected() != 1) {
                unSelectedChannels.add(channelBean);
            }
        }
        return unSelectedChannels;
    }

    /**
     * Styles the category tab, attaches the adapter and selects initialTab, which also moves the
     * pager and logs the first page view.
     */
    private void setupViewPager() {
        updateTabStyle();
        pagerAdapter = new PageAdapter(getChildFragmentManager());
        mainViewPager.setAdapter(pagerAdapter);
        // With four pages, a limit of 4 keeps every page that is not on screen alive, so switching
        // tabs does not rebuild them.
        mainViewPager.setOffscreenPageLimit(4);
        mainViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe goes through the same path as a tab click; when selectTab itself moved
                // the pager, currentTab already equals position and this call returns at once.
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        selectTab(initialTab);
    }

    /**
     * Only a MainActivity host can open the action; an empty or null action URL is passed on as
     * the empty string.
     */
    private void openFloatAction(AppActivity2 appActivity2, View v) {
        String actionUrl = appActivity2.getActionUrl();
        if ((getActivity()) instanceof MainActivity) {
            ((MainActivity) getActivity()).doSplash(new Intent()
                    .putExtra("actionUrl", TextUtils.isEmpty(actionUrl) ? "" : actionUrl));
        }
    }

    private void playShowAnimation() {
        ivFloat.startAnimation(showAnimation);
    }

    private void playHideAnimation() {
        ivFloat.startAnimation(hideAnimation);
    }

    /**
     * Maps each tab button to its pager position; a click on the radio group itself does nothing.
     */
    @OnClick({R.id.tab_shelf, R.id.tab_store, R.id.tab_category, R.id.tab_profile, R.id.tabs_rg})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tab_shelf:
                selectTab(0);
                break;
            case R.id.tab_store:
                selectTab(1);
                break;
            case R.id.tab_category:
                selectTab(2);
                break;
            case R.id.tab_profile:
                selectTab(3);
                break;
            case R.id.tabs_rg:
                break;
            default:
        }
    }

    /**
     * Hides the shelf guide and stores "0" under show_guide; tapping the guide background does the
     * same.
     */
    private void onShelfGuideOkClick(View view) {
        llShelfGuide.setVisibility(View.GONE);
        PrefsUtils.putString(App.getInstance(),"show_guide","0");
    }

    private void onShelfGuideDismiss(View view) {
        llShelfGuide.setVisibility(View.GONE);
        PrefsUtils.putString(App.getInstance(),"show_guide","0");
    }

    /**
     * Posts Offset(0), as selecting the shelf tab does, then hides the single-book guide; the OK
     * button does the same.
     */
    private void onSingleBookGuideDismiss(View view) {
        EventBus.getInstance().postDefault(new Offset(0));
        llSingleBookGuide.setVisibility(View.GONE);
    }

    private void onSingleBookOkClick(View view) {
        EventBus.getInstance().postDefault(new Offset(0));
        llSingleBookGuide.setVisibility(View.GONE);
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof SelectedFragmentListener) {
            host = (SelectedFragmentListener) getActivity();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params come from whatever container
        // later holds it.
        View view = inflater.inflate(R.layout.fragment_content, null);
        ButterKnife.bind(this, view);
        View statusBar = view.findViewById(R.id.status_bar);
        // On APIs above 19 the placeholder view is sized to the real status bar height so content
        // starts below it.
        if (statusBar != null && Build.VERSION.SDK_INT > 19) {
            //調整高度
            ViewGroup.LayoutParams lp = statusBar.getLayoutParams();
            lp.height = StatusBarUtils.getStatusBarHeight(App.getInstance().getApplicationContext());
            statusBar.setLayoutParams(lp);
        }
        return view;
    }

    private void onSyncEvent(SyncEvent event) {
        onEmptyEvent();
    }
    /**
     * A count of 0 hides the unread badge; any other count, negative included, shows it.
     */
    private void updateMessageAlert(Progress event){
       int count = event.getProgress();
       if(0 != count)
       {
          ivMSGAlert.setVisibility(View.VISIBLE);
       }
          else
          ivMSGAlert.setVisibility(View.GONE);
    }
    /**
     * Type -1 closes the channel editor and saves the edited order; any other type opens the
     * editor, with that type passed to ChannelFragment.
     */
    private void onChannelChangeEvent(ChannelConfig event) {
        if (event.type == -1) { // 關閉頻道頁
            // Removes the editor only when it is attached and visible, but the order is saved
            // either way.
            if (getChildFragmentManager().findFragmentByTag("channel") != null && getChildFragmentManager().findFragmentByTag("channel").isVisible()) {
                getChildFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.alpha_in, R.anim.alpha_out)
                        .remove(getChildFragmentManager().findFragmentByTag("channel"))
                        .commit();
            }
            saveChannelOrder(event.getChannels(), event.getRecommendedChannels(), event.getTitle());

        } else { // 显示頻道页
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.channel_enter, R.anim.alpha_out);
            // Replaces whatever editor is in the container, under the "channel" tag that the close
            // path and shouldTrackPage look up.
            transaction.replace(R.id.channel_container, ChannelFragment.newInstance(DeviceUtils.getChannelList(), getUnselectedChannels(), event.type), "channel");
            transaction.commit();
        }
    }






    private void onEmptyEvent() {
    }

    private void onRefreshEvent(RefreshEvent event) {
        updateTabStyle();
    }

    private void onTabSwitchEvent(PositionHolder event) {
        selectTab(event.position);
    }

    /**
     * Drives the shelf management bar from a PlaybackState: progress is passed straight to the tab
     * strip as a visibility value, and any non-zero progress also shows the action bar.
     */
    private void updateManageBar(PlaybackState state) {
        llTabs.setVisibility(state.progress);
        if (state.progress != 0)
            llManageBookShelfActions.setVisibility(View.VISIBLE);
        else
            llManageBookShelfActions.setVisibility(View.GONE);
        // paused enables the delete button and duration is the count in its label; for example a
        // duration of 3 gives "删除所选(3)", and 0 or less gives "删除".
        tvDelete.setEnabled(state.paused);
        if (state.duration > 0) {
            tvDelete.setText("删除所选(" + state.duration + ")");
        } else {
            tvDelete.setText("删除");
        }
    }

    /**
     * Member-tab style applies when UserSessionUtils.isAdUser() is true, otherwise discovery
     * style, matching the page PageAdapter builds at position 2.
     */
    private void updateTabStyle() {

        if (UserSessionUtils.isAdUser()) {
            tabCategory.setText("会员");
            Drawable tab3Top = getResources().getDrawable(R.drawable.zl_icon_tab3);
            // setCompoundDrawables draws nothing without bounds, so each icon is first given
            // bounds from its own minimum size.
            tab3Top.setBounds(0, 0, tab3Top.getMinimumWidth(), tab3Top.getMinimumHeight());
            tabCategory.setCompoundDrawables(null, tab3Top, null, null);
            tabCategory.setTextColor(getResources().getColorStateList(R.color.zl_text_custom_selector));
            // Re-checks the tab when the member page is the current one, so the restyled button
            // still shows as selected.
            if (currentTab == 2)
                tabCategory.setChecked(true);
        } else {
            tabCategory.setText("发现");
            Drawable tab3Top = getResources().getDrawable(R.drawable.zl_icon_find);
            tab3Top.setBounds(0, 0, tab3Top.getMinimumWidth(), tab3Top.getMinimumHeight());
            tabCategory.setCompoundDrawables(null, tab3Top, null, null);
            tabCategory.setTextColor(getResources().getColorStateList(R.color.zl_text_light_gray_white_selector));
        }
    }

    /**
     * Only the profile tab, position 3, gets a light status bar; every other tab gets a dark one.
     */
    private void updateStatusBar(int selectedTabPosition) {
        if (selectedTabPosition == 3) {
            StatusBarUtils.setLightStatusBar(getActivity());
        } else {
            StatusBarUtils.setDarkStatusBar(getActivity());
        }
    }

    /**
     * Hide FloatButton
     */
    public void hideFloatButton() {
        // Does nothing while a hide is running or done, or when the image is not visible.
        if (hiding || hidden || ivFloat.getVisibility() != View.VISIBLE) return;
        hiding = true;
        // If a show animation is still running, the hide starts 200 ms later instead of cutting it
        // off.
        if (showing) {
            //延遲一下才能執行動畫
            ivFloat.postDelayed(() -> playHideAnimation(), 200);
        } else {
            ivFloat.startAnimation(hideAnimation);
        }
    }

    /**
     * instantiateItem returns the page the adapter already holds or creates it; before
     * setupViewPager has run this returns null.
     */
    public BaseFragment getPageFragment(int position) {
        return pagerAdapter == null ? null : (BaseFragment) pagerAdapter.instantiateItem(mainViewPager, position);
    }

    /**
     * Only makes the badge visible; hiding it is left to updateMessageAlert when a count of 0
     * arrives.
     */
    public void updateUnreadBadge(int unreadCount) {
        if(unreadCount >0)
        {
            ivMSGAlert.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Compares the edited selection with the stored list by size, then by id at each position. For
     * example stored [a,b,c] against edited [a,c,b] differs at index 1, so the new order is
     * written.
     */
    public void saveChannelOrder(List<ChannelBean> selectedChannels, List<ChannelBean> allChannels, String channelTitle) {
        ArrayList<ChannelBean> oldChannels = DeviceUtils.getChannelList();

        boolean orderChanged = false;

        if (selectedChannels.size() != oldChannels.size()) {
            orderChanged = true;
        } else {
            for (int i = 0; i < oldChannels.size(); i++) {
                ChannelBean ocb = oldChannels.get(i);
                ChannelBean ncb = selectedChannels.get(i);
                if (!ocb.getId().equals(ncb.getId())) {
                    orderChanged = true;
                    break;
                }
            }
        }

        if (orderChanged) {
            // The saved list holds the selected channels first, each set to 1, then every channel
            // from allChannels whose id is not among them, set to 0; the passed beans themselves
            // are changed.
            List<String> selectedIds = new ArrayList<>();
            List<ChannelBean> newChannels = new ArrayList<>();
            for (ChannelBean ncb : selectedChannels) {
                ncb.setIsSelected(1);
                newChannels.add(ncb);
                selectedIds.add(ncb.getId());
            }
            for (ChannelBean ncb : allChannels) {
                if (!selectedIds.contains(ncb.getId())) {
                    ncb.setIsSelected(0);
                    newChannels.add(ncb);
                }
            }

            // The list is stored as JSON in a file named from the user id plus "channels.json"
            // under the storage base directory.
            FileUtils.writeStringToFile(new File(StoragePaths.baseDir + UserSessionUtils.getUserId() + "channels.json"), SharedGson.getInstance().getGson().toJson(newChannels));
            // A changed order posts a ToggleState with only the title; an unchanged one also sets
            // checked to true.
            ToggleState event = new ToggleState();
            event.setText(channelTitle);
            EventBus.getInstance().postDefault(event);
        } else {
            ToggleState event = new ToggleState();
            event.setChecked(true);
            event.setText(channelTitle);
            EventBus.getInstance().postDefault(event);
        }

    }

    /**
     * Repeated selection of the current tab returns early, so logging and the bus events happen
     * once per change.
     */
    public void selectTab(int position) {
        if (position == currentTab) return;
        switch (position) {
            case 0:
                // Each page view is logged with device, user, network type, client IP and app
                // info, and when the logger reports a pending upload a config request is made in
                // the background.
                EventLogger.getInstance().logPageView(App.getZLAnswerDevice(), "PAGE_SHELF", "", "native", UserSessionUtils.getUserId(), NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()), DeviceUtils.getClientIp(), App.getZlAnswerAppInfo());
                if (EventLogger.getInstance().shouldUpload(App.getLogPath())) {
                    DeviceUtils.requestConfApiSilently();
                }
                break;
            //书城首页
            case 1:
                EventLogger.getInstance().logPageView(App.getZLAnswerDevice(), "PAGE_STORE", "", "native", UserSessionUtils.getUserId(), NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()), DeviceUtils.getClientIp(), App.getZlAnswerAppInfo());
                if (EventLogger.getInstance().shouldUpload(App.getLogPath())) {
                    DeviceUtils.requestConfApiSilently();
                }
                break;
            //发现页面
            case 2:
                EventLogger.getInstance().logPageView(App.getZLAnswerDevice(), "PAGE_DISCOVERY", "", "native", UserSessionUtils.getUserId(), NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()), DeviceUtils.getClientIp(), App.getZlAnswerAppInfo());
                if (EventLogger.getInstance().shouldUpload(App.getLogPath())) {
                    DeviceUtils.requestConfApiSilently();
                }
                break;
            //我的页面
            case 3:
                EventLogger.getInstance().logPageView(App.getZLAnswerDevice(), "PAGE_MINE", "", "native", UserSessionUtils.getUserId(), NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()), DeviceUtils.getClientIp(), App.getZlAnswerAppInfo());
                if (EventLogger.getInstance().shouldUpload(App.getLogPath())) {
                    DeviceUtils.requestConfApiSilently();
                }
                break;
            default:
                break;
        }
        // currentTab is set before the pager moves, so the onPageSelected callback from
        // setCurrentItem sees the same position and returns early instead of recursing.
        currentTab = position;
        tabShelf.setSelected(false);
        tabStore.setSelected(false);
        tabCategory.setSelected(false);
        tabProfile.setSelected(false);
        switch (position) {
            case 0:
                tabShelf.setSelected(true);
                // Offset events go out for positions 0, 2 and 3; the store tab, position 1, posts
                // none.
                EventBus.getInstance().postDefault(new Offset(0));
                break;
            case 1:
                tabStore.setSelected(true);
                break;
            case 2:
                tabCategory.setSelected(true);
                EventBus.getInstance().postDefault(new Offset(2));
                break;
            case 3:
                tabProfile.setSelected(true);
                EventBus.getInstance().postDefault(new Offset(3));
                break;
        }
        // false jumps straight to the page without a scroll animation.
        mainViewPager.setCurrentItem(position, false);
        updateStatusBar(position);
        // The floating image can only stay visible on the shelf and store tabs, so it is rechecked
        // after every switch.
        refreshFloatEntry();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // The pager is set up before the animations load; the first selectTab only refreshes the
        // float entry, and the animations are needed only by showFloatButton and hideFloatButton.
        setupViewPager();
        showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // End of the fade-in: clears showing and records the image as shown, which lets a
                // later hide request run.
                showing = false;
                shown = true;
                hidden = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // End of the fade-out: clears hiding and records the image as hidden, which lets a
                // later show request run.
                hiding = false;
                shown = false;
                hidden = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        tvDelete.setOnClickListener(v -> {
            // The delete action is only announced on the bus; this fragment removes nothing
            // itself.
            EventBus.getInstance().postDefault(new DeleteSelectedEvent());
        });
        ibGuideOk.setOnClickListener(v -> onShelfGuideOkClick(v));
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)shelfGuidBg.getLayoutParams();
        // Stretches the shelf guide background to the full screen height.
        lp.height = DensityUtils2.getScreenHeight(getContext());
        shelfGuidBg.setLayoutParams(lp);

        llShelfGuide.setOnClickListener(v -> onShelfGuideDismiss(v));
        llSingleBookGuide.setOnClickListener(v -> onSingleBookGuideDismiss(v));
        ibSingleBookOk.setOnClickListener(v -> onSingleBookOkClick(v));
    }

    @Override
    public void onStart() {
        super.onStart();
        host.setSelectedFragment(this);
    }

    /**
     * Returns true when this fragment consumed the call. A visible channel editor is asked first
     * and removed if it returns false; otherwise a tab other than the shelf is switched back to
     * the shelf; on the shelf the answer comes from ShelfFragment.
     */
    @Override
    public boolean shouldTrackPage() {
        if (getChildFragmentManager().findFragmentByTag("channel") != null && getChildFragmentManager().findFragmentByTag("channel").isVisible()) {
            if (!((ChannelFragment) getChildFragmentManager().findFragmentByTag("channel")).shouldTrackPage()) {
                getChildFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.alpha_in, R.anim.alpha_out)
                        .remove(getChildFragmentManager().findFragmentByTag("channel"))
                        .commit();
            }
            // True is returned whether the editor stayed open or was just removed.
            return true;
        } else {
            if (mainViewPager.getCurrentItem() != 0) {
                selectTab(0);
                return true;
            } else {
                if (pagerAdapter.instantiateItem(mainViewPager, 0) instanceof ShelfFragment) {
                    return ((ShelfFragment) pagerAdapter.instantiateItem(mainViewPager, 0)).shouldTrackPage();
                }
            }
        }
        // Reached only when page 0 is not a ShelfFragment.
        return false;
    }

    @Override
    protected void rxSubscription() {
        super.rxSubscription();
        Subscription channelTabSubscription = EventBus.getInstance().observe(1, PositionHolder
                .class).subscribe(event -> onTabSwitchEvent(event));
        subscriptionList.add(channelTabSubscription);
        Subscription managementOnOffSubscription = EventBus.getInstance().observe(1, PlaybackState
                .class).subscribe(this::updateManageBar);
        subscriptionList.add(managementOnOffSubscription);
        Subscription syncSubscription = EventBus.getInstance().observe(1, SyncEvent.class).subscribe(event -> onSyncEvent(event));
        subscriptionList.add(syncSubscription);
        Subscription alertSubscription = EventBus.getInstance().observe(1, Progress.class).subscribe(event -> updateMessageAlert(event));
        subscriptionList.add(alertSubscription);
        //ChannelConfig
        Subscription channelSubscription = EventBus.getInstance().observe(1, ChannelConfig.class).subscribe(event -> onChannelChangeEvent(event));
        subscriptionList.add(channelSubscription);
        Subscription refreshSubscription = EventBus.getInstance().observe(1, RefreshEvent.class).subscribe(event -> onRefreshEvent(event));
        subscriptionList.add(refreshSubscription);
        subscribed = true;
    }

    public void refreshFloatEntry() {
        // Only the first active entry is used; with none, or with an empty image URL, the image is
        // hidden.
        List<AppActivity2> entries = AppActivity2.getActiveActivities(UserSessionUtils.getUserId(), 2);
        AppActivity2.loadAll();
        if (entries.isEmpty()) {
            ivFloat.setVisibility(View.GONE);
        } else {
            AppActivity2 entry = entries.get(0);
            if (TextUtils.isEmpty(entry.getImageUrl())) {
                ivFloat.setVisibility(View.GONE);
            } else if (currentTab == 0 || currentTab == 1) {
                ivFloat.setVisibility(View.VISIBLE);
                GlideImageUtils.loadImageWithTransform(getContext(), entry.getImageUrl(), ivFloat);
                ivFloat.setOnClickListener(v -> {
                    openFloatAction(entry, v);
                });
            } else {
                ivFloat.clearAnimation();
                ivFloat.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Show FloatButton
     */
    public void showFloatButton() {
        // Mirror of hideFloatButton: skipped while showing or shown, or when the image is not
        // visible, and delayed 200 ms when a hide is still running.
        if (showing || shown || ivFloat.getVisibility() != View.VISIBLE) return;
        showing = true;
        if (hiding) {
            ivFloat.postDelayed(() -> playShowAnimation(), 200);
        } else {
            ivFloat.startAnimation(showAnimation);
        }
    }


    /**
     * Builds the four pages by position; as a state adapter it can destroy pages and restore them
     * from saved state, though the offscreen limit keeps all four alive.
     */
    class PageAdapter extends FragmentStatePagerAdapter {

        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0: {
                    return Fragment.instantiate(getActivity(), fragmentClasses[position].getName(), null);
                }
                case 1: {
                    // The stored default store tab picks the store's first page: "girls" gives 2,
                    // empty or "recommend" gives 0, and any other non-empty value gives 1.
                    String defTab = PrefsUtils.getString2(getContext(), "default_tab_store");
                    int tabIndex = 0;
                    if ("girls".equals(defTab)) {
                        tabIndex = 2;
                    } else if (!"recommend".equals(defTab) && !TextUtils.isEmpty(defTab)) {
                        tabIndex = 1;
                    }
                    BookStoreFragment fragment = BookStoreFragment.newInstanceWithChannels(null, tabIndex, true, "书城首页");
                    return fragment;
                }
                case 2: {
                    // Member users get the member URL and title, others the discovery ones, as
                    // updateTabStyle labels the tab; a page already built is not rebuilt when this
                    // changes.
                    if (UserSessionUtils.isAdUser()) {
                        return ExploreFragment.newInstance(NetworkUtils.UrlConstants.MEMBER_URL, "会员");
                    } else {
                        return ExploreFragment.newInstance(NetworkUtils.UrlConstants.DISCOVERY_URL, "发现");
                    }

                }
                case 3: {
                    return Fragment.instantiate(getActivity(), fragmentClasses[position].getName(), null);
                }
                default:
                    break;
            }
            // Positions outside 0 to 3 return null; getCount keeps the pager from asking for them.
            return null;
        }

        @Override
        public int getCount() {
            return fragmentClasses.length;
        }
    }
}
