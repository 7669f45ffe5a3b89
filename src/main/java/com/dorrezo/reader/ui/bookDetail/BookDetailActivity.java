/*
 * Shows one book's detail page and routes its actions: header, buy bar, comments, recommended and
 * same-author lists, plus ordering, guarding, gifting, sharing and adding to the shelf. onCreate
 * builds the section controllers, then loadData restores any saved BookDetailCache before asking
 * the presenter for fresh detail. getBookDetailSuccess stores the detail, redraws the header and
 * then requests comments, recommendations and same-author books. Each of those success callbacks
 * writes its list into the shared cache and saves it, so the next visit can render at once. Pay,
 * order and guard results come back through callbacks and onActivityResult; RxBus events keep the
 * shelf and limit-free state in step.
 */
package com.dorrezo.reader.ui.bookDetail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrezo.m.thirdloginshare.AuthListener;
import com.dorrezo.m.thirdloginshare.OneKeyLogin;
import com.dorrezo.reader.R;
import com.dorrezo.reader.api.cache.ApiCache;
import com.dorrezo.reader.api.cache.BookDetailCache;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.response.BaseResponse;
import com.dorrezo.reader.api.response.BookDetailResponse;
import com.dorrezo.reader.api.response.BookResponse;
import com.dorrezo.reader.api.response.CommentListResponse;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.db.BookShelf2;
import com.dorrezo.reader.db.Guardian;
import com.dorrezo.reader.db.entity.BookModel;
import com.dorrezo.reader.comment.PostCommentActivity;
import com.dorrezo.reader.event.AddToShelfEvent;
import com.dorrezo.reader.event.BookDetailRefreshEvent;
import com.dorrezo.reader.event.Label;
import com.dorrezo.reader.event.RefreshShelfEvent;
import com.dorrezo.reader.event.RxBus;
import com.dorrezo.reader.pay.OrderPresenter;
import com.dorrezo.reader.pay.PayAction;
import com.dorrezo.reader.pay.PayResultListener;
import com.dorrezo.reader.share.ShareAction;
import com.dorrezo.reader.share.ShareHelper;
import com.dorrezo.reader.share.SharePresenter;
import com.dorrezo.reader.share.ShareView;
import com.dorrezo.reader.rx.ReaderSubscriber;
import com.dorrezo.reader.ui.bookDetail.viewController.comment.CommentListData;
import com.dorrezo.reader.ui.bookDetail.viewController.comment.CommentViewController;
import com.dorrezo.reader.ui.bookDetail.viewController.header.BookDetailHolder;
import com.dorrezo.reader.ui.bookDetail.viewController.header.BookHeaderViewController;
import com.dorrezo.reader.ui.bookDetail.viewController.otherBook.BookListData;
import com.dorrezo.reader.ui.bookDetail.viewController.otherBook.OtherBookViewController;
import com.dorrezo.reader.ui.bookDetail.viewController.otherBook.SameAuthorViewController;
import com.dorrezo.reader.ui.catalog.WebStoreCatalogActivity;
import com.dorrezo.reader.ui.common.BaseActivity;
import com.dorrezo.reader.ui.dialogFragment.WebViewFragment;
import com.dorrezo.reader.ui.dialogFragment.XmlViewDialogFragment;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.ui.readV2.ReadActivity;
import com.dorrezo.reader.ui.webstore.WebStoreNavigator;
import com.dorrezo.reader.ui.webstore.reward.RewardPopupWindow;
import com.dorrezo.reader.utils.DanMuDialogFragment;
import com.dorrezo.reader.utils.DensityUtils2;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.LongParseUtils;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.NumberUtils;
import com.dorrezo.reader.utils.ToastUtils;
import com.dorrezo.reader.utils.TokenUtils;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.widget.CustomSwipeToRefresh;
import com.dorrezo.reader.widget.ZLTopBar;
import com.dorrezo.reader.widget.scrollview.ScrollListener;
import com.dorrezo.reader.widget.scrollview.ZLObservableScrollerView;

import app.answer.track.AnswerTracker;
import app.analytics.EventLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Acts as the view for several collaborators at once: the detail presenter, the pay helper, the
 * web order dialog, the comment and header controllers, the XML dialogs and the share presenter
 * all report back into this activity.
 */
public class BookDetailActivity
        extends BaseActivity
        implements BookDetailCallback, View.OnClickListener, WebViewFragment.OrderCallback,
        PayResultListener,
        CommentViewController.CommentActionListener,
        BookHeaderViewController.HeaderActionListener,
        XmlViewDialogFragment.XmlViewDialogListener,
        ShareView {
    @BindView(R.id.fake_status_bar)
    View fakeStatusBar;
    @BindView(R.id.zl_topbar)
    ZLTopBar zlTopBar;
    @BindView(R.id.pb_loading)
    ProgressBar pbLoading;
    @BindView(R.id.refresh)
    CustomSwipeToRefresh refresh;
    @BindView(R.id.scrollView)
    ZLObservableScrollerView scrollView;
    @BindView(R.id.fl_buy_info)
    FrameLayout flBuyInfo;
    @BindView(R.id.tv_start_read)
    TextView tvStartRead;
    @BindView(R.id.tv_add_shelf)
    TextView tvAddShelf;
    @BindView(R.id.btn_go2_bookshelf)
    Button btnGo2BookShelf;
    @BindView(R.id.tv_buy_info)
    TextView tvBuyInfo;
    @BindView(R.id.tv_discountprice_info)
    TextView tvDiscountPriceInfo;
    @BindView(R.id.btn_retry)
    Button btnRetry;
    @BindView(R.id.ll_content)
    LinearLayout llContent;
    @BindView(R.id.ll_error)
    LinearLayout llError;
    @BindView(R.id.ll_bottomactions)
    LinearLayout llBottomActions;
    @BindView(R.id.bottom_line)
    View bottomLine;
    /**
     * Created in initPresenter; every network request on this page goes through it and comes back
     * via the BookDetailCallback methods below.
     */
    BookDetailView presenter;

    CommentViewController commentController;

    BookHeaderViewController headerController;
    OtherBookViewController otherBookController;

    /**
     * Read from the launching intent; it is only copied into the tracking payloads.
     */
    boolean isPromotionBook;

    /**
     * Set from the shelf table in loadData and set to true after adding to the shelf or a
     * successful purchase; once true, updateBookDetail and the RefreshShelfEvent handler keep the
     * add button disabled.
     */
    boolean inBookshelf = false;
    SameAuthorViewController sameAuthorController;

    View publisherView;

    TextView publisherText;

    /**
     * Pixel height of the top bar, set in onCreate; scroll offsets are measured against it to fade
     * the bar and the fake status bar in.
     */
    int headerHeight;
    String bookId;
    /**
     * Null until the first detail arrives from cache or network; most actions check it before use.
     */
    BookDetailResponse bookDetail;

    /**
     * Background image chosen from the book's class name, taken from the local Book record in
     * loadData and later from the fresh detail.
     */
    private String headBgUrl = "";
    private Button cachedButton;

    PayAction payHelper;
    WebViewFragment webDialog;
    RewardPopupWindow moreMenu;
    DanMuDialogFragment giftDialog;

    /**
     * 记录点赞的评论ID
     */
    HashMap<String, String> likedCommentIds = new HashMap<>();

    /**
     * Holds the detail plus the three lists in a single object under this bookId, so every success
     * callback must create it first if it is still null before writing its part.
     */
    BookDetailCache bookDetailCache;

    ShareAction sharePresenter;

    /**
     * Writes the whole cache object, not just the part that changed, so each save also persists
     * the lists stored earlier.
     */
    private void saveDetailCache() {
        ApiCache.getInstance().saveBookDetailCache(bookId, bookDetailCache);
    }

    /**
     * Opens the web order page; ignored while the activity is not resumed, because showing a
     * fragment at that point can fail.
     */
    private void showOrderDialog(HashMap<String, String> datas) {
        if (!isResumed) {
            return;
        }
        // Looks up any order dialog still attached under the same tag and dismisses it, so that
        // only one order dialog is ever showing.
        webDialog = (WebViewFragment) getSupportFragmentManager()
                .findFragmentByTag("web_dialog_flag");
        if (webDialog != null) {
            webDialog.dismiss();
        }
        String chapterIndex = datas.get("chapterindex");
        // The URL carries bookId, chapterIndex, batch and the bearer token with its "Bearer "
        // prefix stripped, e.g. bookId=12, chapterindex=1, batch=3 gives
        // "...bookId=12&chapterIndex=1&batch=3&token=<token>".
        webDialog = WebViewFragment.newInstance(R.layout.layout_book_order,
                NetworkUtils.UrlConstants.WEB_STORE_ORDER_URL + "bookId=" + datas.get("bookid") + "&chapterIndex="
                        + chapterIndex + "&batch=" + datas.get("batch") + "&token=" + TokenUtils.getAuthorization()
                        .replace("Bearer ", ""), "book_order", R.style.XmlDialog);
        webDialog.show(getSupportFragmentManager(), "web_dialog_flag");
    }

    /**
     * post is passed as "index" to the gift dialog: go2RewardPage passes 0 and go2FlowersPage
     * passes 1.
     */
    private void showGiftDialog(int post) {
        if (!isResumed) {
            return;
        }
        giftDialog = (DanMuDialogFragment) getSupportFragmentManager().findFragmentByTag("GiftDialog");
        if (giftDialog != null) {
            giftDialog.dismiss();
        }
        giftDialog = new DanMuDialogFragment();
        Bundle args = new Bundle();
        args.putString("bookId", bookId);
        args.putInt("index", post);
        giftDialog.setArguments(args);
        giftDialog.show(getSupportFragmentManager(), "GiftDialog");
    }

    /**
     * Used by the guard entry points: opens the order page at chapter "1" with batch "3", as
     * against the buy bar, which uses chapter "0" with batch "1".
     */
    private void showDefaultOrderDialog() {
        HashMap<String, String> datas = new HashMap<>();
        datas.put("chapterindex", "1");
        datas.put("bookid", bookId);
        datas.put("batch", "3");
        showOrderDialog(datas);
    }

    private void showShareDialog(Book book) {
        if (!isResumed) {
            return;
        }
        XmlViewDialogFragment orderDialog =  (XmlViewDialogFragment) getSupportFragmentManager()
                                                         .findFragmentByTag("user_tag_book_share");
        if(orderDialog != null){
            orderDialog.dismiss();
        }
        orderDialog = XmlViewDialogFragment.newInstanceWithImages(R.layout.layout_book_share,
                                                                  null, null, null , null,
                                                                  "user_tag_book_share", true, R.style.XmlDialog);
        orderDialog.show(getSupportFragmentManager(), "user_tag_book_share");
    }

    /**
     * Packs the map into the extras the comment screen reads; the chapter index is always "0" and
     * the title is always empty from this page.
     */
    private void startPostComment(final HashMap<String, String> datas) {
        // 我要留言
        Intent intent = new Intent(this, PostCommentActivity.class);
        intent.putExtra("POST_MAP_KEY_bookId", datas.get("bookid"));
        intent.putExtra("POST_MAP_KEY_TITLE", "");
        intent.putExtra("POST_MAP_KEY_refContent", datas.get("refcontent"));
        intent.putExtra("POST_MAP_KEY_chapIndex", "0");
        intent.putExtra("POST_MAP_KEY_commentId", datas.get("commentid"));
        intent.putExtra("POST_MAP_KEY_type", datas.get("type"));
        // When replyto is present the edit hint becomes "回复 name:", otherwise it is empty.
        intent.putExtra("POST_MAP_KEY_edithit", TextUtils.isEmpty(datas.get("replyto")) ? "" :
                "回复 " + datas.get("replyto") + ":");
        // Request code 8990 is matched in onActivityResult to reload the comment list after a
        // successful post.
        startActivityForResult(intent, 8990);
    }

    /**
     * Attaches the section view to llContent only if it is not already a child, so repeated calls
     * never add it twice; a null or empty list leaves whatever data the controller already shows.
     */
    private void updateSameAuthorBooks(List<BookResponse> list) {
        if (sameAuthorController.getView() == null || llContent.indexOfChild(sameAuthorController.getView
                ()) == -1) {
            sameAuthorController.attachView(llContent);
        }
        if (list != null && !list.isEmpty()) {
            BookListData data = new BookListData();
            data.getBooks().addAll(list);
            sameAuthorController.setData(data);
        }
    }

    private void updateComments(List<CommentListResponse> comments) {
        if (commentController.getView() == null || llContent.indexOfChild(commentController.getView
                ()) == -1) {
            commentController.attachView(llContent);
        }
        if (comments != null && !comments.isEmpty()) {
            CommentListData data = new CommentListData();
            // Uses the total from the detail when it is known, else just the number of cached
            // comments, e.g. 10 cached comments with no detail gives a count of 10.
            data.setCount(bookDetail != null ? NumberUtils.parseLongToInt(bookDetail.getCommentsNum()) : comments.size());
            data.getComments().addAll(comments);
            commentController.setData(data);
        }
    }

    /**
     * Fills the header, top bar and bottom buy/read bar from one detail; a null detail only makes
     * sure the header is attached, which restoreFromCache relies on when the cache has no detail
     * yet.
     */
    private void updateBookDetail(BookDetailResponse bookDetail) {
        if (headerController.getView() == null || llContent.indexOfChild(headerController.getView()) == -1) {
            headerController.attachView(llContent);
        }
        // 根据BookDetail展示头部数据
        if (bookDetail == null) {
            return;
        }
        zlTopBar.setTopBarRightImageButton1BackgroundRes(R.drawable.topbar_more_btn);
        zlTopBar.setTopBarRightImageButton2BackgroundRes(R.drawable.book_detail_share);
        // A non-empty background URL replaces the one set in loadData; an empty one keeps the
        // earlier image.
        headBgUrl = App.getDetailHeadBgUrl(bookDetail.getClassName());
        if (!TextUtils.isEmpty(headBgUrl)) {
            headerController.setHeaderBackground(headBgUrl);
        }
        this.bookDetail = bookDetail;
        zlTopBar.setCenterTitle(bookDetail.getBookName());

        // Saves the book locally and drops the cached chapter list when the book's update date
        // says it is stale, so the reader fetches fresh chapters.
        Book book = Book.fromBookDetail(bookDetail);
        Book.save(book);
        if (!ChapterCache.getInstance().isChaptersListUpToDate(book.getUpdateDate(), book.getBookId())) {
            ChapterCache.getInstance().removeChaptersList(book.getBookId());
        }
        // 设置数据，供header刷新使用
        BookDetailHolder instance = new BookDetailHolder();
        instance.setBookDetail(bookDetail);
        // Repeats the attach check before setData so the header is in the layout even if something
        // removed it after the first check.
        if (headerController.getView() == null || llContent.indexOfChild(headerController.getView()) == -1) {
            headerController.attachView(llContent);
        }
        headerController.setData(instance);

        // Chooses the buy bar state. Ad-supported books for ad users read for free; otherwise the
        // bar shows only when the book is not in a limit-free window, hasVip is nonzero and the
        // device-wide limit-free end time has passed; every other case hides it and shows the
        // free-read label.
        if (instance.getBookDetail().getIsShowAd() == 1 && UserSessionUtils.isAdUser()) {
            // 书籍陪看广告，且广告用户，隐藏购买书籍为免费阅读
            flBuyInfo.setVisibility(View.GONE);
            tvStartRead.setText("免费阅读");
        } else if (!isLimitFreeNow(bookDetail) && instance.getBookDetail().getHasVip() != 0 && DeviceUtils
                .getLimitFreeEndTime() <= System.currentTimeMillis() / 1000) {
            flBuyInfo.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(bookDetail.getDiscountInfo())) {
                tvDiscountPriceInfo.setVisibility(View.VISIBLE);
                tvDiscountPriceInfo.setText(bookDetail.getDiscountInfo());
            }
        } else {
            flBuyInfo.setVisibility(View.GONE);
            tvStartRead.setText("免费阅读");
        }
        // sellType 1 labels the bar as whole-book purchase; any other value labels it as
        // discounted purchase.
        if (instance.getBookDetail().getSellType() == 1) {
            // 全本购买
            tvBuyInfo.setText("全本购买");
        } else {
            tvBuyInfo.setText("优惠购买");
        }
        // Runs last so the in-shelf state overrides the read label set by the buy-bar branches
        // above.
        if (inBookshelf) {
            tvAddShelf.setEnabled(false);
            tvAddShelf.setText("已在书架");
            tvStartRead.setText("立即阅读");
        }
        llBottomActions.setVisibility(View.VISIBLE);
        bottomLine.setVisibility(View.VISIBLE);
    }

    /**
     * Replays the cache in layout order (header, comments, recommended, same author, publisher) so
     * the sections stack the same way as after a network load.
     */
    private void restoreFromCache(BookDetailCache cache) {
        updateBookDetail(cache.getBookDetailResponse());
        updateComments(cache.getCommentListResponses());
        updateRecommendBooks(cache.getRecommendBooks());
        updateSameAuthorBooks(cache.getSameAuthorBooks());
        updatePublisher();
    }

    /**
     * Adds the publisher footer only once and only after a detail is known;
     * llContent.removeAllViews in loadData removes it again.
     */
    private void updatePublisher() {
        if (bookDetail != null) {
            publisherText.setText("版权：" + bookDetail.getPublisher());
            if (llContent.indexOfChild(publisherView) == -1) {
                llContent.addView(publisherView);
            }
        }
    }

    private void updateRecommendBooks(List<BookResponse> list) {
        if (otherBookController.getView() == null || llContent.indexOfChild(otherBookController.getView()) == -1) {
            otherBookController.attachView(llContent);
        }

        if (list != null && !list.isEmpty()) {
            BookListData data = new BookListData();
            data.getBooks().addAll(list);
            otherBookController.setData(data);
        }
    }

    /**
     * 这个界面只允许通过书籍id查找
     */
    public static Intent newIntent(Context fromContext, String bookId) {
        // Only the bookId is set; readIntentExtras also reads isPromotionBook, which stays false
        // unless the caller adds it.
        Intent intent = new Intent(fromContext, BookDetailActivity.class);
        intent.putExtra("bookId", bookId);
        return intent;
    }

    /**
     * Saves the book, then inserts a shelf row only when none exists for this book and user, with
     * create and update times in epoch seconds; if a row exists it only clears a stale chapter
     * list.
     */
    private void addToBookShelf(String bookId, boolean showToast) {
        Book book = Book.fromBookDetail(bookDetail);
        Book.save(book);

        // 加入书架
        if (BookShelf2.findByBookAndUser(bookId, UserSessionUtils.getUserId()).isEmpty()) {
            // The shelf row uses the user id parsed to a long and the book id from bookDetail, so
            // bookDetail must be non-null before this runs.
            BookShelf2 bookShelf2 = BookShelf2.create(LongParseUtils.parseStringToLong(UserSessionUtils
                            .getUserId()), bookDetail.getBookId(), 0L, System.currentTimeMillis() / 1000,
                    System.currentTimeMillis() / 1000, 2L);
            BookShelf2.insert(bookShelf2);
        } else {
            if (!ChapterCache.getInstance().isChaptersListUpToDate(book.getUpdateDate(), book.getBookId())) {
                ChapterCache.getInstance().removeChaptersList(book.getBookId());
            }
        }
        if (!showToast) {
            ToastUtils.getInstance().showToastText(context, "已加入书架", Toast.LENGTH_SHORT);
        }
        // The event tells other screens the shelf changed; showBookDetail then hands the detail
        // back to the presenter.
        AddToShelfEvent addToShelfEvent = new AddToShelfEvent();
        bookDetail.getBookId();
        RxBus.getInstance().postDefault(addToShelfEvent);
        presenter.showBookDetail(bookDetail);
    }

    private void initWebStoreHelper() {
        moreMenu = new RewardPopupWindow(this);
        moreMenu.setClickListener(this);
    }

    /**
     * Returns false when no bookId was passed, and onCreate then closes the page before any
     * controller is built.
     */
    private boolean readIntentExtras() {
        bookId = getIntent().getStringExtra("bookId");
        isPromotionBook = getIntent().getBooleanExtra("isPromotionBook", false);
        if (TextUtils.isEmpty(bookId)) {
            return false;
        }
        return true;
    }

    /**
     * Starts the top bar and fake status bar fully transparent, wires pull-to-refresh to a fresh
     * detail request, and links scrolling to the fade effects.
     */
    private void initViews() {
        btnGo2BookShelf.setVisibility(View.GONE);
        // 初始化渐变背景
        // topBar与fakeStatusBar相关
        fakeStatusBar.setBackgroundColor(Color.parseColor("#FFFFFF"));
        // Scroll offset 0 gives alpha 0, so the white status-bar background starts invisible.
        computeAndSetFakeStatusBarAlpha(0);
        zlTopBar.setBackgroundAlphaByPixels(0);
        zlTopBar.setCenterAlphaByPixels(0);
        zlTopBar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToFinishActivity();
            }
        });
        zlTopBar.setOnClickListener(this);
        // 初始化下拉刷新控件
        refresh.setProgressViewEndTarget(true, DensityUtils2.dpToPx(context, 70.0F));
        // Pull-to-refresh reloads only the detail; the other sections reload through
        // getBookDetailSuccess.
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.getBookDetail(bookId);
            }
        });
        // 监听滚动，我们需要对背景进行渐变
        scrollView.setOnScrollChangedListener(new ScrollListener() {
            @Override
            public void onViewScrolled(View scrollView, int x, int
                    y, int oldX, int oldY) {
                // Bar background and shadow fade with y relative to headerHeight, while the centre
                // title only switches between hidden and fully shown.
                zlTopBar.setBackgroundAlphaByRatio(y, headerHeight);
                // 中心文字
                if (y >= headerHeight) {
                    // The title is shown fully once y reaches headerHeight and hidden below that,
                    // with no partial fade.
                    zlTopBar.setCenterAlphaByRatio(headerHeight, headerHeight);
                } else {
                    zlTopBar.setCenterAlphaByRatio(0, headerHeight);
                }
                // 影子
                zlTopBar.setShadowAlphaByRatio(y, headerHeight);
                // 前背景
                computeAndSetFakeStatusBarAlpha(y);
            }
        });

        // The header controller must exist before initPresenter, because loadData attaches it
        // straight away.
        headerController = new BookHeaderViewController(this);
        headerController.setActionListener(this);
    }

    /**
     * Compares epoch seconds: with isLimitFree 1, start 1000, end 2000 and now 1500 it returns
     * true; at now 2000 or later, or with isLimitFree 0, it returns false.
     */
    private boolean isLimitFreeNow(BookDetailResponse detailResponse) {
        if (detailResponse.getIsLimitFree() == 1 && detailResponse.getLimitFreeStartTime() < System
                .currentTimeMillis() / 1000 && detailResponse.getLimitFreeEndTime() > System.currentTimeMillis()
                / 1000) {
            return true;
        }
        return false;
    }

    /**
     * Called last in onCreate, after payHelper and every controller exist, because loadData and
     * the callbacks use them.
     */
    private void initPresenter() {
        presenter = new BookDetailPresenterImpl(this);
        loadData();
    }

    /**
     * Clears the content area, shows a cached header background if the book is stored locally,
     * reads the shelf state, renders any saved cache, then shows the spinner and requests fresh
     * detail.
     */
    private void loadData() {
        llContent.removeAllViews();
        BookModel book = Book.findByBookId(bookId);
        if (book != null) {
            headBgUrl = App.getDetailHeadBgUrl(book.getClassName());
        }
        if (headerController.getView() == null || llContent.indexOfChild(headerController.getView()) == -1) {
            headerController.attachView(llContent);
        }
        if (!TextUtils.isEmpty(headBgUrl)) {
            headerController.setHeaderBackground(headBgUrl);
        }
        // A book counts as shelved when at least one shelf row exists for this book and the
        // current user.
        inBookshelf = !BookShelf2.findByBookAndUser(bookId, UserSessionUtils.getUserId()).isEmpty();
        // A non-null cache is rendered at once, and getBookDetailError then keeps the error panel
        // hidden.
        bookDetailCache = ApiCache.getInstance().getDetailCache(bookId);
        if (bookDetailCache != null) {
            restoreFromCache(bookDetailCache);
        }

        // The spinner shows even over cached content; both detail callbacks hide it.
        showLoading();
        presenter.getBookDetail(bookId);
    }

    /**
     * Receives the chapter selection from the order page and starts payment; any tag not
     * containing "book_order" just closes the loading dialog.
     */
    @Override
    public void WebDialogOrder(String tag, HashMap<String, String> data) {
        if (tag.contains("book_order")) {
            String bookId = data.get("bookid");

            // Expands a list of single indexes and inclusive ranges, e.g. "1-3,5" becomes
            // "1","2","3","5"; a range whose end is below its start adds nothing.
            String[] chapters = data.get("chapterindexes").split(",");
            ArrayList<String> chapterIndexList = new ArrayList<>();
            for (int i = 0; i < chapters.length; i++) {
                String[] temp = chapters[i].split("-");
                int index = NumberUtils.parseStringToInt(temp[0]);
                if (temp.length > 1) {
                    // 存在一个范围
                    int endIndex = NumberUtils.parseStringToInt(temp[1]);
                    while (index <= endIndex) {
                        chapterIndexList.add(String.valueOf(index));
                        index++;
                    }
                } else {
                    //单一
                    chapterIndexList.add(String.valueOf(index));
                }
            }
            String[] chapterIndexes = new String[chapterIndexList.size()];
            chapterIndexList.toArray(chapterIndexes);
            String autoBuy = data.get("autobuy");
            // autobuy must be a numeric string: a missing or non-numeric value makes
            // Integer.parseInt throw.
            payHelper.pay(false, bookId, chapterIndexes, Integer.parseInt(autoBuy));
        } else {
            // Other tags only need the loading dialog cleared.
            pdDismisLoadingDialog();
        }
    }

    /**
     * Handles the share dialog's choice: the last comma-separated item is the share channel index,
     * e.g. "user_tag_book_share,2" gives 2.
     */
    @Override
    public void XmlViewDialogEventString(String showContent) {
        super.XmlViewDialogEventString(showContent);
        if (showContent.contains("user_tag_book_share")) {
            if (!NetworkUtils.isNetworkAvailable()) {
                showToast(getString(R.string.book_shelf_error));
                return;
            }

            // items always has at least one element, so items.length - 1 is a valid index; a
            // non-numeric last item makes parseInt throw.
            String[] items = showContent.split(",");
            int shareIndex = Integer.parseInt(items[items.length - 1]);
            // sharePresenter itself is assigned only in setPresenter; this line does not store the
            // new instance.
            if(sharePresenter == null){
                new SharePresenter(this);
            }
            // Builds the share info from the current bookDetail, so a detail must have loaded
            // before sharing.
            sharePresenter.share(this, ShareHelper.shareInfoForBook(Book.fromBookDetail(bookDetail),
                                                                    shareIndex),
                                 shareIndex, false);
        }
    }

    /**
     * Header guard action; opens the same default order page as the guard menu item.
     */
    @Override
    public void addGuard() {
        showDefaultOrderDialog();
    }

    /**
     * Shows a loading dialog that the matching success or error callback closes.
     */
    @Override
    public void addGuardBook(String bookId) {
        showLoadingDialog("正在加载...", true);
        presenter.addGuardBook(bookId);
    }

    /**
     * Shows the server message only when DeviceUtils judges the error valid; otherwise the dialog
     * just closes quietly.
     */
    @Override
    public void addGuardBookError(RestError error) {
        pdDismisLoadingDialog();
        if (DeviceUtils.isValidRestError(error)) {
            ToastUtils.getInstance().showShortToast(error.getMsg());
        }
    }

    /**
     * On success closes the order page, stores a local guard record if none exists for this book
     * and user, tells the shelf to refresh and reloads the detail so the guard state updates.
     */
    @Override
    public void addGuardBookSuccess(BaseResponse<Object> result) {
        pdDismisLoadingDialog();
        if (webDialog != null) {
            webDialog.dismissSafely();
        }
        if (result != null) {
            ToastUtils.getInstance().showShortToast(result.getMessage());
        }
        // 守护书籍成功，数据库记录
        if (Guardian.getByBookAndUser(bookId, UserSessionUtils.getUserId()).isEmpty()) {
            // Times are epoch seconds, like the shelf rows inserted in addToBookShelf.
            Guardian guardian = Guardian.create(LongParseUtils.parseStringToLong(UserSessionUtils.getUserId()),
                                                bookId, 0L, System.currentTimeMillis() / 1000, System.currentTimeMillis
                            () / 1000, 2L);
            Guardian.insert(guardian);
        }
        RefreshShelfEvent refreshShelfEvent = new RefreshShelfEvent();
        RxBus.getInstance().postDefault(refreshShelfEvent);

        // The reloaded detail drives the guard flags read by go2GuardRank and the more menu.
        presenter.getBookDetail(bookId);
    }

    /**
     * Acts as a set keyed and valued by the comment id; praiseComment checks it to refuse liking
     * twice.
     */
    public void addLikedCommentId(String id) {
        if (likedCommentIds.containsKey(id)) {
            return;
        }
        likedCommentIds.put(id, id);
    }

    /**
     * Maps the offset to alpha in 0..255: with headerHeight 100, y=50 gives 0.5 and alpha 127,
     * while y=150 is clamped to 1 and gives 255.
     */
    public void computeAndSetFakeStatusBarAlpha(int scrollViewPixels) {
        int y = scrollViewPixels;
        // 头背景渐变
        float headerAlphaFloat = Math.max(0, Math.min(1, y * 1f / (headerHeight)));
        fakeStatusBar.getBackground().setAlpha((int) (headerAlphaFloat * 0xFF));
    }

    /**
     * The guard confirm dialog's "否" button opens the guard ranking instead of ordering.
     */
    @Override
    public void confirmDialogNegativeEvent(String tag) {
        if (tag.contains("user_tag_guard")) {
            startActivity(WebStoreNavigator.getInstance().createGuardRankIntent(context, bookId));
        }
    }

    /**
     * The guard confirm dialog's "是" button opens the default order page.
     */
    @Override
    public void confirmDialogPositiveEvent(String tag) {
        if (tag.contains("user_tag_guard")) {
            showDefaultOrderDialog();
        }
    }

    public void dismissLoading() {
        pbLoading.setVisibility(View.GONE);
    }

    /**
     * Header free-trial action; it does the same as the start-read button: save the book, clear a
     * stale chapter list, then either report the book offline (status 0) or open the reader
     * (status 1).
     */
    @Override
    public void freetrailBook(String bookId) {
        if (bookDetail != null) {
            Book book = Book.fromBookDetail(bookDetail);
            Book.save(book);
            if (!ChapterCache.getInstance().isChaptersListUpToDate(book.getUpdateDate(), book.getBookId())) {
                ChapterCache.getInstance().removeChaptersList(book.getBookId());
            }
            // Status 0 shows the offline message; status 1 opens the reader; any other status does
            // nothing.
            if (bookDetail.getStatus() == 0) {
                ToastUtils.getInstance().showShortToast("该书已下线");
            } else if (bookDetail.getStatus() == 1) {
                // 阅读追踪
                logReadBook();
                startActivityForResult(ReadActivity.newIntent(this, bookId, "bookdetail"), 1001);
            }
        }
    }

    /**
     * The error panel is shown only when there is no cache, so cached content stays visible after
     * a failed refresh.
     */
    @Override
    public void getBookDetailError(RestError error) {
        refresh.setRefreshing(false);
        dismissLoading();
        if (bookDetailCache == null) {
            llError.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores and renders the fresh detail, then starts the three follow-up requests; the attach
     * calls fix the sections' order in llContent before their data arrives.
     */
    @Override
    public void getBookDetailSuccess(BookDetailResponse detailResponse) {
        refresh.setRefreshing(false);
        this.bookDetail = detailResponse;
        llError.setVisibility(View.GONE);
        dismissLoading();

        // The cache may be null on the first visit, so it is created here before the detail is
        // stored and saved.
        if (bookDetailCache == null) {
            bookDetailCache = new BookDetailCache();
        }
        bookDetailCache.setBookDetailResponse(detailResponse);
        updateBookDetail(detailResponse);
        saveDetailCache();

        // Each section is attached before its request so that the section order stays header,
        // comments, recommended, same author and publisher, whichever reply arrives first.
        if (commentController.getView() == null || llContent.indexOfChild(commentController.getView()) == -1) {
            commentController.attachView(llContent);
        }

        presenter.getCommentList(bookId);

        if (otherBookController.getView() == null || llContent.indexOfChild(otherBookController.getView()) == -1) {
            otherBookController.attachView(llContent);
        }
        presenter.getRecommendBooks(bookId);

        if (sameAuthorController.getView() == null || llContent.indexOfChild(sameAuthorController.getView()) == -1) {
            sameAuthorController.attachView(llContent);
        }
        // Same-author books are looked up by the author from this detail, which is why its retry
        // needs bookDetail to be set.
        presenter.getSameAuthor(detailResponse.getBookAuthor(), bookId);

        updatePublisher();
    }

    /**
     * Gives the controller a count of 0 and null comments so it can show its failed state; the
     * cached comments are left untouched.
     */
    @Override
    public void getCommentListError(RestError error) {
        CommentListData data = new CommentListData();
        data.setCount(0);
        data.setComments(null);
        commentController.setData(data);
    }

    /**
     * Replaces the cached comments with this result and saves, then renders them with the liked
     * ids so liked comments are marked.
     */
    @Override
    public void getCommentListSuccess(List<CommentListResponse> results) {
        // 设置评论数据到控制器
        if (bookDetailCache == null) {
            bookDetailCache = new BookDetailCache();
        }
        bookDetailCache.getCommentListResponses().clear();
        bookDetailCache.getCommentListResponses().addAll(results);
        saveDetailCache();

        CommentListData data = new CommentListData();
        // Uses the larger of the detail's total and the list size, e.g. a total of 40 with 10
        // returned gives 40; 5 with 10 returned gives 10.
        data.setCount(bookDetail != null ? Math.max(NumberUtils.parseLongToInt(bookDetail.getCommentsNum()),
                                                    results.size()) : results.size());
        data.getComments().addAll(results);
        commentController.setData(data);
        if(commentController!=null) {
          commentController.setCommentParams(likedCommentIds);
        }
    }

    /**
     * Null books tell the controller that loading failed; its retry calls getRecommendBooks again.
     */
    @Override
    public void getRecommendBooksError(RestError error) {
        BookListData data = new BookListData();
        data.setBooks(null);
        otherBookController.setData(data);
    }

    /**
     * Replaces the cached recommendations with this result, saves the whole cache, then renders.
     */
    @Override
    public void getRecommendBooksSuccess(List<BookResponse> results) {
        if (bookDetailCache == null) {
            bookDetailCache = new BookDetailCache();
        }
        bookDetailCache.getRecommendBooks().clear();
        bookDetailCache.getRecommendBooks().addAll(results);
        saveDetailCache();

        BookListData data = new BookListData();
        data.getBooks().addAll(results);
        otherBookController.setData(data);
    }

    /**
     * 获取同作者作品失败
     */
    @Override
    public void getSameAuthorError(RestError error) {
        // Null books mark the section as failed; its retry calls getSameAuthor again only when
        // bookDetail is set.
        BookListData data = new BookListData();
        data.setBooks(null);
        sameAuthorController.setData(data);
    }

    /**
     * Replaces the cached same-author list with this result, saves the whole cache, then renders.
     */
    @Override
    public void getSameAuthorSuccess(List<BookResponse> results) {
        if (bookDetailCache == null) {
            bookDetailCache = new BookDetailCache();
        }
        bookDetailCache.getSameAuthorBooks().clear();
        bookDetailCache.getSameAuthorBooks().addAll(results);
        saveDetailCache();

        BookListData data = new BookListData();
        data.getBooks().addAll(results);
        sameAuthorController.setData(data);
    }

    @Override
    public void go2CatePage() {
        context.startActivity(WebStoreCatalogActivity.newIntent(context, bookId));
    }

    /**
     * Opens the fans ranking, then reports a click; pageInfoExtMap is a shared map, so each
     * tracker call overwrites the same keys before sending.
     */
    @Override
    public void go2FansPage() {
        startActivity(WebStoreNavigator.getInstance().createFansRankIntent(context, bookId));
        // 追踪
        JSONObject extMap = new JSONObject();
        try {
            extMap.put("bookId", bookId);
            extMap.put("isPromotionBook", isPromotionBook);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        pageInfoExtMap.put("prepagecode", AnswerTracker.sLastPage);
        pageInfoExtMap.put("itemcode", "zlr210203");
        pageInfoExtMap.put("poscode", "zlr2102");
        pageInfoExtMap.put("ext", extMap.toString());
        AnswerTracker.trackClick(getWkAnswerPageCode(), pageInfoExtMap);

    }

    /**
     * Opens the gift dialog at index 1 and reports the click with its own item code.
     */
    @Override
    public void go2FlowersPage() {
        showGiftDialog(1);
        // 追踪
        JSONObject extMap = new JSONObject();
        try {
            extMap.put("bookId", bookId);
            extMap.put("isPromotionBook", isPromotionBook);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        pageInfoExtMap.put("prepagecode", AnswerTracker.sLastPage);
        pageInfoExtMap.put("itemcode", "zlr210202");
        pageInfoExtMap.put("poscode", "zlr2102");
        pageInfoExtMap.put("ext", extMap.toString());
        AnswerTracker.trackClick(getWkAnswerPageCode(), pageInfoExtMap);
    }

    /**
     * Acts only for guardable books: unguarded ones get a confirm dialog whose buttons are handled
     * in confirmDialog*Event, and guarded ones go straight to the ranking.
     */
    @Override
    public void go2GuardRank() {
        if (bookDetail != null && bookDetail.getGuardAble() == 1) {
            if (bookDetail.getIsGuard() == 0) {
                showConfirmDialog(0, "提示",
                                  getString(R.string.dialog_guard_main), "否", "是",
                                  false, "user_tag_guard");
            } else {
                // 已经守护了
                startActivity(WebStoreNavigator.getInstance().createGuardRankIntent(context, bookId));
            }
        }
    }

    /**
     * Opens the gift dialog at index 0 only when rewards are allowed; the click is reported
     * whenever reportTrack is true, even if no detail has loaded.
     */
    @Override
    public void go2RewardPage(boolean reportTrack) {
        if (bookDetail != null) {
            if (bookDetail.getIsReward() == 1) {
                showGiftDialog(0);
            } else {
                ToastUtils.getInstance().showShortToast("该书暂时不能打赏");
            }
        }

        if (reportTrack) {
            // 追踪
            JSONObject extMap = new JSONObject();
            try {
                extMap.put("bookId", bookId);
                extMap.put("isPromotionBook", isPromotionBook);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            pageInfoExtMap.put("prepagecode", AnswerTracker.sLastPage);
            pageInfoExtMap.put("itemcode", "zlr210201");
            pageInfoExtMap.put("poscode", "zlr2102");
            pageInfoExtMap.put("ext", extMap.toString());
            AnswerTracker.trackClick(getWkAnswerPageCode(), pageInfoExtMap);
        }
    }

    @Override
    public void go2RewardRankPage() {
        startActivity(WebStoreNavigator.getInstance().createRewardRankIntent(context, bookId));
    }

    // 加入书架追踪
    public void logCollectBook() {
        // JSON errors are ignored, so the payload may be left partial; the tracking below still
        // sends.
        JSONObject extMap = new JSONObject();
        try {
            extMap.put("bookId", bookId);
            extMap.put("isPromotionBook", isPromotionBook);
        } catch (Exception e) {
        }
        // Sent to EventLogger and AnswerTracker alike; the addTraceEvent call uses the previous page
        // as its page code.
        EventLogger.getInstance().logCustomEvent(App.getZLAnswerDevice(), "info", "user", "click", "native", "/book_detail",
                "collectbutton", UserSessionUtils.getUserId(),
                NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()),
                DeviceUtils.getDeviceId(), App.getZlAnswerAppInfo(), extMap.toString());
        pageInfoExtMap.put("prepagecode", AnswerTracker.sLastPage);
        pageInfoExtMap.put("itemcode", "zlr210101");
        pageInfoExtMap.put("poscode", "zlr2101");
        pageInfoExtMap.put("ext", extMap.toString());
        AnswerTracker.trackClick(getWkAnswerPageCode(), pageInfoExtMap);
        AnswerTracker.addTraceEvent(AnswerTracker.sLastPage, "wkr27", "wkr270101", "wkr2701", "",
                DeviceUtils.getTrackParams());
    }

    // 开始阅读追踪
    public void logReadBook() {
        // Sent by both reading entry points just before the reader opens.
        JSONObject extMap = new JSONObject();
        try {
            extMap.put("bookId", bookId);
            extMap.put("isPromotionBook", isPromotionBook);
        } catch (Exception e) {
        }
        EventLogger.getInstance().logCustomEvent(App.getZLAnswerDevice(), "info", "user", "click", "native", "/book_detail",
                "startread", UserSessionUtils.getUserId(),
                NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()),
                DeviceUtils.getDeviceId(), App.getZlAnswerAppInfo(), extMap.toString());
        pageInfoExtMap.put("prepagecode", AnswerTracker.sLastPage);
        pageInfoExtMap.put("itemcode", "zlr210102");
        pageInfoExtMap.put("poscode", "zlr2101");
        pageInfoExtMap.put("ext", extMap.toString());
        AnswerTracker.trackClick(getWkAnswerPageCode(), pageInfoExtMap);
        AnswerTracker.addTraceEvent(AnswerTracker.sLastPage, "wkr25", "wkr250101", "wkr2501", "",
                DeviceUtils.getTrackParams());
    }

    @Override
    public void moreComment() {
        startActivity(WebStoreNavigator.getInstance().createCommentListIntent(context, bookId));
    }

    /**
     * Handles three request codes: 8990 reloads comments after posting, 106 handles a top-up
     * result, and every result is also passed to the QQ login callback.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK && requestCode == 8990) {
            // 评论之后，刷新评论列表
            if (presenter != null) {
                presenter.getCommentList(bookId);
            }
        } else if (resultCode == RESULT_OK && requestCode == 106) {
            // 充值返回
            if (intent != null) {
                // Reads the top-up outcome; payResult 1 means success, and act says which flow
                // started it: guard, order or chapter purchase.
                int payResult = intent.getIntExtra("payResult", 0);
                String act = intent.getStringExtra("act");
                String orderId = intent.getStringExtra("orderId");
                String userId = intent.getStringExtra("userId");
                String remainder = intent.getStringExtra("zlb_num");

                if (payResult == 1) {
                    //充值成功
                    ToastUtils.getInstance().showShortToast("充值成功");
                    // "guard" retries guarding, "order" reports the new balance to the open order
                    // page, and any other act resumes the chapter purchase.
                    if ("guard".equals(act)) {
                        addGuardBook(bookId);
                    } else if ("order".equals(act)) {
                        if (webDialog != null) {
                            webDialog.notifyOrderResult(orderId, userId, remainder);
                        }
                    } else {
                        // 购买书籍
                        if (webDialog != null) {
                            webDialog.dismiss();
                        }
                        // Rebuilds the purchase request from the returned extras and sends it
                        // through WebDialogOrder, which only pays when userTag contains
                        // "book_order".
                        HashMap<String, String> datas = new HashMap<>();
                        datas.put("bookid", bookId);
                        datas.put("chapterindexes", intent.getStringExtra("chapterindexes"));
                        datas.put("autobuy", intent.getStringExtra("autobuy"));
                        showLoadingDialog("正在购买章节...", "", false);
                        WebDialogOrder(intent.getStringExtra("userTag"), datas);
                    }
                } else {
                    // 充值失败
                    ToastUtils.getInstance().showShortToast("充值失败");
                }
            }
        }
        // Runs for every request code so the QQ login flow can take its own result.
        OneKeyLogin.qqAuthorizeCallBack(requestCode, resultCode, intent, new AuthListener() {
            @Override
            public void onError(Exception e) {
                super.onError(e);
            }

            @Override
            public void onSuccess(Object obj) {
                super.onSuccess(obj);
            }
        });
    }

    @Override
    public void onBackPressed() {
        scrollToFinishActivity();
    }

    /**
     * One handler for the bound bottom views, the top bar buttons and the more-menu entries, told
     * apart by view id.
     */
    @OnClick({R.id.tv_add_shelf, R.id.tv_start_read, R.id.fl_buy_info, R.id.btnRetry, R.id
            .btnGo2BookShelf})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The share button and the share menu entry share this branch.
            case R.id.right_bt2:
            case R.id.ll_menu_share: {
                if (moreMenu != null) {
                    moreMenu.dismiss();
                }
                // Uses the local book when one exists; otherwise it loads book info first and
                // opens the share dialog from onNext.
                List<Book> books = Book.queryByBookId(bookId);
                if (!books.isEmpty()) {
                    showShareDialog(books.get(0));
                    break;
                }
                showLoadingDialog("正在加载...", true);
                presenter.getBookInfo(bookId, new ReaderSubscriber<Book>(){
                    @Override
                    public void onNext(Book book) {
                        super.onNext(book);
                        pdDismisLoadingDialog();
                        showShareDialog(book);
                    }

                    @Override
                    public void onError(RestError error) {
                        super.onError(error);
                        pdDismisLoadingDialog();
                    }
                });
                break;
            }
            // The menu is built lazily on first use; the guard entry is shown only for guardable
            // books that are not yet guarded.
            case R.id.right_bt1: {
                if(moreMenu == null){
                    initWebStoreHelper();
                }
                if (bookDetail != null) {
                    // 权限处理
                    moreMenu.setFirstActionVisible(bookDetail.getIsGuard() == 0 && 1 == bookDetail.getGuardAble());
                }
                moreMenu.showNearView(v);
                moreMenu.updateVipTipVisibility();
                break;
            }
            // The buy bar opens the order page at chapter "0" with batch "1".
            case R.id.fl_buy_info: {
                HashMap<String, String> datas = new HashMap<>();
                datas.put("bookid", bookId);
                datas.put("chapterindex", "0");
                datas.put("batch", "1");
                showOrderDialog(datas);
                break;
            }
            case R.id.ll_menu_guard: {
                if (moreMenu != null) {
                    moreMenu.dismiss();
                }
                showDefaultOrderDialog();
                break;
            }
            case R.id.ll_menu_refresh: {
                if (moreMenu != null) {
                    moreMenu.dismiss();
                }
                presenter.getBookDetail(bookId);
                break;
            }
            // Adds to the shelf and then updates the buttons in place; bookDetail must already be
            // loaded because addToBookShelf reads it.
            case R.id.tv_add_shelf: {
                addToBookShelf(bookId, false);
                inBookshelf = true;
                tvAddShelf.setEnabled(false);
                tvAddShelf.setText("已在书架");
                tvStartRead.setText("立即阅读");
                logCollectBook();
                break;
            }
            // Same steps as freetrailBook: save the book, clear a stale chapter list, then block
            // offline books or open the reader with request code 1001.
            case R.id.tv_start_read: {
                if (bookDetail != null) {
                    Book book = Book.fromBookDetail(bookDetail);
                    Book.save(book);
                    if (!ChapterCache.getInstance().isChaptersListUpToDate(book.getUpdateDate(), book.getBookId())) {
                        ChapterCache.getInstance().removeChaptersList(book.getBookId());
                    }
                    if (bookDetail.getStatus() == 0) {
                        ToastUtils.getInstance().showShortToast("该书已下线");
                    } else if (bookDetail.getStatus() == 1) {
                        // 阅读追踪
                        logReadBook();
                        startActivityForResult(ReadActivity.newIntent(this, bookId, "bookdetail"), 1001);
                    }
                }
                break;
            }

            // Retry shows the spinner and reloads only the detail; the other sections follow from
            // getBookDetailSuccess.
            case R.id.btnRetry: {
                showLoading();
                presenter.getBookDetail(bookId);
                break;
            }

            default:
                break;
        }
    }

    /**
     * The order here matters: bind views, read extras (closing early without a bookId), build the
     * section controllers, init views (which creates the header controller), create the pay
     * helper, and only then start loading.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_book_detail);
        // headerHeight must be set before any scroll or alpha calculation, since it is the divisor
        // there.
        headerHeight = getResources().getDimensionPixelSize(R.dimen.zl_topbar_height);
        ButterKnife.bind(this); // butter解析注解
        // The publisher footer is inflated once and reused; updatePublisher re-adds it after
        // loadData clears the content.
        publisherView = getLayoutInflater().inflate(R.layout.footer_publisher, null, false);
        publisherText = (TextView) publisherView.findViewById(R.id.tv_publisher);

        // Closes the page when no bookId was passed; no presenter or controller is created in that
        // case, and onDestroy checks those fields for null.
        if (!readIntentExtras()) {
            scrollToFinishActivity();
            return;
        }

        // 初始化各个模块的控制器
        commentController = new CommentViewController(this);
        commentController.setListener(this);

        otherBookController = new OtherBookViewController(this);
        // Clicking a recommended book opens a new detail page for it; retry reloads
        // recommendations only.
        otherBookController.setListener(new OtherBookViewController.BookClickListener() {
            @Override
            public void onBookClick(BookResponse book) {
                startActivity(newIntent(context, book.getBookId()));
            }

            @Override
            public void onRetry() {
                presenter.getRecommendBooks(bookId);
            }
        });

        sameAuthorController = new SameAuthorViewController(this);
        sameAuthorController.setListener(new OtherBookViewController.BookClickListener() {
            @Override
            public void onBookClick(BookResponse book) {
                startActivity(newIntent(context, book.getBookId()));
            }

            @Override
            public void onRetry() {
                if (bookDetail != null) {
                    presenter.getSameAuthor(bookDetail.getBookAuthor(), bookId);
                }
            }
        });

        initViews();

        payHelper = new OrderPresenter(this);
        initPresenter();
    }

    /**
     * Detaches the presenter, stops the header countdown and cancels the pay helper so that late
     * replies do not touch a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
        }
        // 取消头部倒计时
        if (headerController != null) {
            headerController.cancelCountdown();
        }
        if (payHelper != null) {
            payHelper.cancel();
            payHelper = null;
        }
        if (cachedButton != null) {
            cachedButton = null;
        }
    }

    /**
     * On success adds the book to the shelf and marks the buttons; in every case reports a status
     * code to the open order page.
     */
    @Override
    public void payResult(String bookId, boolean result, boolean buyWholeBook, int errCode, String[]
            freezeOrderIds, int batchNum) {
        pdDismisLoadingDialog();
        int code;
        if (result) {
            showToast("购买成功");
            addToBookShelf(bookId, true);
            inBookshelf = true;
            tvAddShelf.setEnabled(false);
            tvAddShelf.setText("已在书架");
            tvStartRead.setText("立即阅读");

            code = 1;
        } else {
            // Failure code -2 is used only for error 204, and -1 for every other error; success is
            // 1.
            code = errCode == 204 ? -2 : -1;
        }
        if (webDialog != null) {
            webDialog.notifyBookStatus(code, bookId);
        }
    }

    /**
     * Refuses a second like of the same comment in this session; otherwise sends the like through
     * the presenter.
     */
    @Override
    public void praiseComment(String commentId) {
        if (likedCommentIds.containsKey(commentId)) {
            ToastUtils.getInstance().showShortToast("已经赞过了");
        } else {
            presenter.praiseComment(commentId, bookId);
        }
    }

    @Override
    public void praiseCommentError(RestError error) {
    }

    /**
     * Reloads the list so the new like count shows, then records the id so it cannot be liked
     * again.
     */
    @Override
    public void praiseCommentSuccess(String commentId) {
        ToastUtils.getInstance().showShortToast("收到一枚赞，好鸡冻～");
        presenter.getCommentList(bookId); // 刷新点赞数量

        addLikedCommentId(commentId);
    }

    public void failure(int requestCode, boolean toastErr) {
    }

    @Override
    public void reLoadCommentList() {
        presenter.getCommentList(bookId);
    }

    /**
     * Opens a web reply page with the book id and the comment id as fid.
     */
    @Override
    public void replayComment(CommentListResponse comment) {
        startActivity(WebStoreNavigator.getInstance().createUrlIntent(this, NetworkUtils.UrlConstants
                .REPLY_COMMENT_URL + "book_id=" + bookId + "&fid=" + comment.getId()));
    }

    /**
     * Each subscription goes into subscriptionList, kept by the base class.
     */
    @Override
    public void rxSubscription() {
        super.rxSubscription();

        // 限免倒计时完成
        Subscription labelSubscription = RxBus.getInstance().observe(1, Label.class)
                                                 .subscribe(new Action1<Label>() {
                                                     @Override
                                                     public void call(Label label) {
                                                         // Only the label whose text equals this bookId
                                                         // counts; its limit-free countdown has ended, so the
                                                         // buy bar is shown and the discount text is filled
                                                         // in when there is one.
                                                         if (label.getText().equals(bookId)) {
                                                             flBuyInfo.setVisibility(View.VISIBLE);
                                                             if (bookDetail != null && !TextUtils.isEmpty
                                                                     (bookDetail.getDiscountInfo
                                                                             ())) {
                                                                 tvDiscountPriceInfo.setVisibility
                                                                         (View.VISIBLE);
                                                                 tvDiscountPriceInfo.setText
                                                                         (bookDetail
                                                                                 .getDiscountInfo());
                                                             }
                                                         }

                                                     }
                                                 });
        subscriptionList.add(labelSubscription);

        Subscription subscription = RxBus.getInstance().observe(1, RefreshShelfEvent.class)
                                            .subscribe(new Action1<RefreshShelfEvent>() {
                                                @Override
                                                public void call(RefreshShelfEvent configModel) {
                                                    // Checks the database again only while the book is
                                                    // not yet shelved, so once inBookshelf is true later
                                                    // events change nothing.
                                                    if (!TextUtils.isEmpty(bookId) && !inBookshelf) {
                                                        inBookshelf = !BookShelf2.findByBookAndUser
                                                                (bookId,
                                                                 UserSessionUtils.getUserId())
                                                                        .isEmpty();
                                                        // 检查按钮状态
                                                        if (inBookshelf) {
                                                            tvAddShelf.setEnabled(false);
                                                            tvAddShelf.setText("已在书架");
                                                            tvStartRead.setText("立即阅读");
                                                        }
                                                    }
                                                }
                                            });

        subscriptionList.add(subscription);
        subscription = RxBus.getInstance().observe(1, BookDetailRefreshEvent.class)
                               .subscribe(new Action1<BookDetailRefreshEvent>() {
                                   @Override
                                   public void call(BookDetailRefreshEvent configModel) {
                                       // Detail refresh events are ignored while the page is not
                                       // resumed.
                                       if (!isResumed) {
                                           return;
                                       }
                                       presenter.getBookDetail(bookId);
                                   }
                               });
        subscriptionList.add(subscription);
    }

    public void showError(RestError error) {

    }

    public void showLoading() {
        pbLoading.setVisibility(View.VISIBLE);
    }

    /**
     * A new top-level review: empty reference and comment id, type "review", and no reply target,
     * so the edit hint is empty.
     */
    @Override
    public void writeComment() {
        HashMap<String, String> datas = new HashMap<>();
        datas.put("bookid", bookId);
        datas.put("refcontent", "");
        datas.put("commentid", "");
        datas.put("type", "review");
        startPostComment(datas);
    }

    @Override
    public void setPresenter(ShareAction sharePresenter) {
        this.sharePresenter = sharePresenter;
    }

    /**
     * Page code sent with every click tracked on this page.
     */
    @Override
    public String getWkAnswerPageCode() {
        return "zlr21";
    }

    @Override
    public void shareSucess(int requestCode, boolean toastErr) {
    }

    public void showRewardVideo(String tag, HashMap<String, String> datas) {
    }

}
