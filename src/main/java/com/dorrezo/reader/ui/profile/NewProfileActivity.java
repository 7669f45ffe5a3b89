/*
 * Shows a user's profile page as a vertical stack inside llContent: a header with a blurred avatar
 * background, an author-works list for authors, and a booklist section. onCreate reads the userId
 * extra, sets up the toolbar and header geometry, then loadProfile binds any profile held by
 * ApiCache before asking the presenter for fresh data. As the ProfileView, the activity receives
 * results through getUserInfoSuccess, getAuthorBooksSuccess and their error callbacks, which
 * rebind the views and write the shared profileCache back to ApiCache. Scrolling fades the header
 * in through onHeaderScroll. Swipe, retry, the popup menu, an activity result and
 * ProfileRefreshEvent can each trigger a reload.
 */
package com.dorrezo.reader.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.dorrezo.reader.R;
import com.dorrezo.reader.api.cache.ApiCache;
import com.dorrezo.reader.api.cache.NewProfileCache;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.response.BookResponse;
import com.dorrezo.reader.api.response.UserInfoResponse;
import com.dorrezo.reader.event.EventBus;
import com.dorrezo.reader.event.ProfileRefreshEvent;
import com.dorrezo.reader.ui.account.UserInfoActivity;
import com.dorrezo.reader.ui.bookDetail.viewController.otherBook.SameAuthorViewController;
import com.dorrezo.reader.ui.bookDetail.viewController.otherBook.BookListData;
import com.dorrezo.reader.ui.common.BaseActivity;
import com.dorrezo.reader.ui.profile.viewcontroller.header.NewProfileHeaderController;
import com.dorrezo.reader.ui.profile.viewcontroller.header.UserInfoHolder;
import com.dorrezo.reader.ui.webstore.reward.RewardPopupWindow;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.utils.BlurTransformation;
import com.dorrezo.reader.utils.StatusBarUtils;
import com.dorrezo.reader.utils.DensityUtils2;
import com.dorrezo.reader.utils.StatusBarUtils;
import com.dorrezo.reader.widget.CustomSwipeToRefresh;
import com.dorrezo.reader.widget.scrollview.ZLObservableScrollerView;

import java.util.List;

import rx.Subscription;

/**
 * Serves as the presenter's view and as the click listener for its own bound buttons. It also
 * handles clicks from the reward popup, which is given this activity as its listener in
 * initPopupMenu.
 */
public class NewProfileActivity extends BaseActivity implements View.OnClickListener, ProfileView {

    @BindView(R.id.scroll_view)
    ZLObservableScrollerView scrollView;
    @BindView(R.id.ll_content)
    LinearLayout llContent;
    @BindView(R.id.refresh)
    CustomSwipeToRefresh refresh;
    @BindView(R.id.btn_retry)
    Button btnRetry;
    @BindView(R.id.btn_go2_bookShelf)
    Button btnGo2BookShelf;
    @BindView(R.id.ll_error)
    LinearLayout llError;
    @BindView(R.id.pb_loading)
    ProgressBar pbLoading;

    @BindView(R.id.v_head_left)
    ImageView v_head_left;
    @BindView(R.id.v_head_right1)
    ImageView v_head_right1;
    @BindView(R.id.v_head_right)
    ImageView v_head_right;

    /**
     * Created on the first tap of v_head_right and reused after that.
     */
    private RewardPopupWindow popupMenu;
    private TextView booklistTitle;

    /**
     * Header height in pixels, fixed at 277dp in adjustHeaderLayout.
     */
    private int headerHeight;
    private Toolbar toolbar;
    private ImageView headerBackground;
    private TextView tvNickName;
    private View headerContainer;
    /**
     * Scroll offset at which the header becomes fully opaque, equal to headerHeight minus toolbar
     * plus status bar height; for example 831px - (168px + 72px) = 591px.
     */
    private int scrollThreshold;

    /**
     * Stays null until a cache hit or the first successful response; updateBooklistTitle
     * dereferences it and its user info.
     */
    NewProfileCache profileCache;
    String userId;
    ProfilePresenter presenter;
    LinearLayout booklistContainer;
    SameAuthorViewController authorBooksController;
    NewProfileHeaderController headerController;
    /**
     * Most recently bound user; its gender picks the her/his wording in bindAuthorBooks and
     * updateBooklistTitle.
     */
    UserInfoResponse userInfo;

    public void dismissLoading() {
        pbLoading.setVisibility(View.GONE);
    }

    public void showLoading() {
        pbLoading.setVisibility(View.VISIBLE);
    }

    private void initPresenter() {
        presenter = new ProfilePresenterImpl(this);
        loadProfile();
    }

    /**
     * The stale content is cleared and the header is re-attached first, so the header always sits
     * at the top of llContent.
     */
    private void loadProfile() {
        llContent.removeAllViews();
        if (headerController.getView() == null || llContent.indexOfChild(headerController.getView()) == -1) {
            headerController.attachView(llContent);
        }

        // 重新加载用户信息，优先使用缓存
        profileCache = ApiCache.getInstance().getProfileCache(userId);
        // On a cache hit, the header, author books and booklist title are shown before the network
        // answers; the request below is still sent.
        if (profileCache != null) bindCachedProfile(profileCache);
        showLoading();
        presenter.loadUserInfo(userId);
    }

    /**
     * Runs after each successful response so the next visit can bind from cache.
     */
    private void saveProfileCache2() {
        ApiCache.getInstance().saveProfileCache(userId, profileCache);
    }

    /**
     * Attaches the author-works controller once, then chooses its title: "my" wording when the
     * profile belongs to the signed-in user, otherwise gender "0" gives "her" and anything else
     * gives "his". For another user's profile, userInfo must already be set.
     */
    private void bindAuthorBooks(List<BookResponse> result) {
        if (authorBooksController.getView() == null || llContent.indexOfChild(authorBooksController.getView()) == -1) {
            authorBooksController.attachView(llContent);
        }
        if (userId.equals(UserSessionUtils.getUserId())) {
            authorBooksController.setTitle("我的作品");
        } else if ("0".equals(userInfo.getGender())) {
            authorBooksController.setTitle("她的作品");
        } else {
            authorBooksController.setTitle("他的作品");
        }

        BookListData listData = new BookListData();
        // The error path reaches here with null, and the controller then gets null books rather
        // than an empty list.
        if (result == null) {
            listData.setBooks(null);
        } else {
            listData.getBooks().addAll(result);
        }
        authorBooksController.setData(listData);
    }

    /**
     * A null user leaves every view unchanged. The edit icon v_head_right1 appears only on the
     * signed-in user's own profile. The header gets the data through a UserInfoHolder, and the
     * avatar is loaded blurred into headerBackground.
     */
    private void bindUserInfo(UserInfoResponse userInfo) {

        if (userInfo == null) return;

        if (UserSessionUtils.getUserId().equals(userInfo.getUserId())) {
            v_head_right1.setVisibility(View.VISIBLE);
        } else {
            v_head_right1.setVisibility(View.GONE);
        }
        this.userInfo = userInfo;
        tvNickName.setText(userInfo.getNickName());

        UserInfoHolder infoHolder = new UserInfoHolder();
        infoHolder.setUserInfo(userInfo);

        if (headerController.getView() == null || llContent.indexOfChild(headerController.getView()) == -1) {
            headerController.attachView(llContent);
        }
        headerController.setData(infoHolder);
        Glide.with(context)
                .load(userInfo.getAvatarUrl())
                .bitmapTransform(new BlurTransformation(context, 14, 3))
                .into(headerBackground);
    }

    /**
     * Binds in the same order as the fresh path: user, author books if the user is an author, then
     * the booklist section.
     */
    private void bindCachedProfile(NewProfileCache profileCache) {
        bindUserInfo(profileCache.getUserInfoResponse());
        if (isAuthor(profileCache.getUserInfoResponse())) {
            bindAuthorBooks(profileCache.getAuthorBooks());
        }
        updateBooklistTitle();
    }

    /**
     * hasUserId reads the id back under the same "userId" key; a missing or empty id makes
     * onCreate leave the screen.
     */
    public static Intent newIntent(Context context, String userId) {
        Intent intent = new Intent(context, NewProfileActivity.class);
        intent.putExtra("userId", userId);
        return intent;
    }

    private void initPopupMenu() {
        popupMenu = new RewardPopupWindow(this);
        popupMenu.setClickListener(this);
    }

    /**
     * Side effect: it assigns the userId field, so it must run before any code that reads userId.
     */
    private boolean hasUserId() {
        userId = getIntent().getStringExtra("userId");
        return !TextUtils.isEmpty(userId);
    }

    /**
     * A negative top margin pulls the header container up so that only barHeight of it shows below
     * the top. For example, with a height of 831 and a barHeight of 240 the margin is -591. The
     * header starts fully transparent so that scrolling can fade it in.
     */
    private void adjustHeaderLayout() {

        int toolBarHeight = getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
        // Before Lollipop the status bar height counts as 0 here, whereas computeHeaderHeights
        // includes it on every level.
        int statusBarHeight = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? StatusBarUtils.getStatusBarHeight(this) : 0;
        int barHeight = toolBarHeight + statusBarHeight;

        // 根据背景高度隐藏背景
        headerBackground.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = headerContainer.getLayoutParams();
        // Non-margin params are wrapped so that setMargins has something to act on.
        ViewGroup.MarginLayoutParams mLayoutParams = layoutParams instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) layoutParams : new ViewGroup.MarginLayoutParams(layoutParams);
        mLayoutParams.setMargins(0, -(layoutParams.height - barHeight), 0, 0);
        headerContainer.setLayoutParams(mLayoutParams);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            headerContainer.setAlpha(0f);
        } else {
            // Before Honeycomb View.setAlpha is unavailable, so only the background image is
            // hidden, through ImageView.setAlpha(int).
            headerBackground.setAlpha(0);
        }

        // 预留状态栏
        ViewGroup.LayoutParams lp = findViewById(R.id.rl_toolbar_group).getLayoutParams();
        ViewGroup.MarginLayoutParams mlp = lp instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) lp : new ViewGroup.MarginLayoutParams(lp);
        mlp.setMargins(0, statusBarHeight, 0, 0);
        findViewById(R.id.rl_toolbar_group).setLayoutParams(mlp);

        // Uses a fixed 277dp rather than the container's measured height, and must be set before
        // computeHeaderHeights reads it.
        headerHeight = DensityUtils2.dpToPx(this, 277f);
        computeHeaderHeights();
    }

    private void computeHeaderHeights() {
        int height = getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
        int statusHeight = StatusBarUtils.getStatusBarHeight(this);
        int barHeight = height + statusHeight;
        scrollThreshold = headerHeight - barHeight;
    }

    /**
     * The toolbar becomes the action bar without a title or up arrow, and the custom head icons
     * handle navigation. Its transparent background lets the blurred header show through.
     * Swipe-to-refresh calls reloadProfile, and every scroll change goes to onHeaderScroll.
     */
    private void initViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.tb_toolbar_X));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        toolbar = (Toolbar) findViewById(R.id.tb_toolbar_X);
        tvNickName = (TextView) findViewById(R.id.tv_nickname);
        v_head_right1 = (ImageView) findViewById(R.id.v_head_right1);
        v_head_right = (ImageView) findViewById(R.id.v_head_right);
        headerContainer = findViewById(R.id.header_container);
        headerBackground = (ImageView) findViewById(R.id.iv_infobar_background);
        toolbar.setBackgroundColor(0);

        btnGo2BookShelf.setVisibility(View.GONE);

        refresh.setProgressViewEndTarget(true, DensityUtils2.dpToPx(context, 70f));
        refresh.setOnRefreshListener(() -> reloadProfile());
        scrollView.setOnScrollChangedListener((view, v, v2, oldX, oldY) -> onHeaderScroll(view, v, v2, oldX, oldY));
    }


    /**
     * Only the exact string "1" counts as an author, and a null user does not.
     */
    private boolean isAuthor(UserInfoResponse userInfo) {
        if (userInfo == null) return false;
        return "1".equals(userInfo.getIsAuthor());
    }

    /**
     * 重新加载用户主页
     */
    private void reloadProfile() {
        presenter.loadUserInfo(userId);
    }

    /**
     * 滚动栏高度与Header高度不一致，处理滚动透明度参数
     */
    private void onHeaderScroll(View view, int l, int t, int oldl, int oldt) {
        t = t<0?0:t;
        float alpha = 1f * Math.abs(t) / scrollThreshold;
        if (t >= scrollThreshold)
            alpha = 1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Drawable drawable = headerBackground.getDrawable();
            if (drawable != null) {
                drawable.mutate().setAlpha((int) (255 * alpha));
                headerBackground.setImageDrawable(drawable);
            }
            headerContainer.setAlpha(alpha);
        } else {
            Drawable drawable = headerBackground.getDrawable();
            if (drawable != null) {
                drawable.mutate().setAlpha((int) (255 * alpha));
                headerBackground.setImageDrawable(drawable);
            }
        }
    }

    /**
     * Stops the refresh spinner, hides the error panel and the loader, stores and binds the user,
     * then saves the cache. For authors it attaches the works list in its place and requests the
     * books. It finishes with the booklist section.
     */
    @Override
    public void getUserInfoSuccess(UserInfoResponse result) {

        refresh.setRefreshing(false);
        this.userInfo = result;
        llError.setVisibility(View.GONE);
        dismissLoading();
        // The cache is created here so that updateBooklistTitle, reached through
        // getBookListSuccess, finds a non-null cache and user.
        if (profileCache == null) profileCache = new NewProfileCache();
        profileCache.setUserInfoResponse(result);
        bindUserInfo(result);
        saveProfileCache2();
        if (isAuthor(result)) {
            if (authorBooksController.getView() == null || llContent.indexOfChild(authorBooksController.getView()) == -1) {
                authorBooksController.attachView(llContent);
            }
            presenter.loadAuthorBooks(userId);
        }
        // The argument is ignored, and the call only refreshes the booklist title, padding and
        // placement.
        getBookListSuccess(null);
    }

    public void getBookListSuccess(List<BookResponse> result) {
        updateBooklistTitle();
    }

    /**
     * Clearing before addAll replaces the cached list, so repeated loads don't pile up duplicates;
     * result must be non-null for addAll.
     */
    @Override
    public void getAuthorBooksSuccess(List<BookResponse> result) {
        if (profileCache == null) profileCache = new NewProfileCache();
        profileCache.getAuthorBooks().clear();
        profileCache.getAuthorBooks().addAll(result);
        saveProfileCache2();
        bindAuthorBooks(result);
    }

    /**
     * The error panel appears only when nothing was ever cached or loaded; otherwise the older
     * content stays on screen.
     */
    @Override
    public void getUserInfoError(RestError e) {
        refresh.setRefreshing(false);
        dismissLoading();
        if (profileCache == null) llError.setVisibility(View.VISIBLE);
    }

    public void getBookListError(RestError e) {
    }

    /**
     * The works list is still titled and bound, but with null books.
     */
    @Override
    public void geAuthorBooksError(RestError e) {
        bindAuthorBooks(null);
    }

    public void showError(RestError e) {
    }

    /**
     * An OK result for request 100 reloads the profile through the spinner. Request 200 is the
     * UserInfoActivity opened from v_head_right1, and an OK result from it closes this profile.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK &&presenter != null && !TextUtils.isEmpty(userId)) {
            refresh.setRefreshing(true);
            presenter.loadUserInfo(userId);
        } else if (requestCode == 200 && resultCode == RESULT_OK){
            this.finish();
        }
    }

    @OnClick({R.id.btn_retry, R.id.btn_go2_bookShelf, R.id.v_head_left, R.id.v_head_right1, R.id.v_head_right})
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btn_retry:
                showLoading();
                presenter.loadUserInfo(userId);
                break;
            // item of the popup menu, which reports its clicks here
            case R.id.ll_menu_refresh:
                if (popupMenu != null) {
                    popupMenu.dismiss();
                }
                refresh.setRefreshing(true);
                showLoading();
                presenter.loadUserInfo(userId);
                break;
            case R.id.v_head_left:
                scrollToFinishActivity();
                break;
            case R.id.v_head_right:
                // The popup is built on the first tap and reused afterwards.
                if (popupMenu == null) {
                    initPopupMenu();
                }
                popupMenu.showNearView(v);
                popupMenu.updateVipTipVisibility();
                break;
            case R.id.v_head_right1:
                // Request code 200 is the one onActivityResult answers by finishing this activity.
                startActivityForResult(UserInfoActivity.newIntent(this), 200);
                break;
            default:
                break;
        }
    }

    /**
     * No top padding when isAuthor is exactly "0"; any other value, including null, gives 10dp.
     * The method needs profileCache with its user set, and for another user's profile it also
     * needs userInfo.
     */
    private void updateBooklistTitle() {
        if("0".equals(profileCache.getUserInfoResponse().getIsAuthor())==true)
        {
            booklistContainer.setPadding(0,0,0,0);
        }
        else
        {
            booklistContainer.setPadding(0,DensityUtils2.dpToPx(this,10f),0,0);
        }
        if (userId.equals(UserSessionUtils.getUserId())) {
            booklistTitle.setText("我的书单");
        } else if ("0".equals(userInfo.getGender())) {
            booklistTitle.setText("她的书单");
        } else {
            booklistTitle.setText("他的书单");
        }
        // loadProfile's removeAllViews detaches the container, so it is re-added here, at the end
        // after the header and any author list.
        if (llContent.indexOfChild(booklistContainer) == -1) {
            llContent.addView(booklistContainer);
        }
    }

    /**
     * The booklist container and both controllers are created before the userId check, because
     * loadProfile and the callbacks use them. Without an id the screen leaves through
     * scrollToFinishActivity and loads nothing.
     */
    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_new_profile);
        StatusBarUtils.setTranslucent(this);

        ButterKnife.bind(this);
        // Inflated with no parent, so it only appears once updateBooklistTitle adds it to
        // llContent.
        booklistContainer = (LinearLayout) LayoutInflater.from(NewProfileActivity.this).inflate(R.layout.layout_booklist_container, null, false);
        booklistTitle = (TextView) booklistContainer.findViewById(R.id.tv_bookList_title);
        authorBooksController = new SameAuthorViewController(this);
        headerController = new NewProfileHeaderController(this);

        if (!hasUserId()) {
            scrollToFinishActivity();
        } else {

            initViews();
            adjustHeaderLayout();

            presenter = new ProfilePresenterImpl(this);
            initPresenter();
        }
    }

    /**
     * Reloads only once a presenter and a non-empty userId exist, the same guard that
     * onActivityResult uses.
     */
    private void onRefreshEvent(ProfileRefreshEvent event) {
        if (presenter != null && !TextUtils.isEmpty(userId)) {
            refresh.setRefreshing(true);
            presenter.loadUserInfo(userId);
        }
    }

    @Override
    public void rxSubscription() {
        super.rxSubscription();
        Subscription subscription = EventBus.getInstance().observe(1, ProfileRefreshEvent.class)
                .subscribe(event -> this.onRefreshEvent(event));
        // The subscription is added to subscriptionList, held by BaseActivity, which keeps
        // ownership of it.
        subscriptionList.add(subscription);
    }

}
