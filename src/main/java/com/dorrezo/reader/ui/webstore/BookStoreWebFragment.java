/*
 * Hosts a web book store page in a fragment, either a home page with a centre title and audio
 * entry or a page with boy and girl tabs, chosen by the URL passed in the arguments. onCreate
 * reads that URL and title, onCreateView inflates the matching layout and finds the web view, and
 * onActivityCreated creates the presenter, installs a URL router on the web view and loads the
 * page. Links in the page reach the overridden router callbacks, which open other screens or call
 * the presenter. Public methods such as onBookCollected, rewardSuccess and sendFlowersError push
 * results back into the page by loading javascript: URLs. The storeUrl field is shared by all of
 * this: it picks the layout, the highlighted tab and the page loaded, and tab clicks replace it.
 */
package com.dorrezo.reader.ui.webstore;

import static com.dorrezo.reader.utils.NetworkUtils.UrlConstants.ACTION_URL;
import static com.dorrezo.reader.utils.NetworkUtils.UrlConstants.BOY_URL;
import static com.dorrezo.reader.utils.NetworkUtils.UrlConstants.GIRL_URL;
import static com.dorrezo.reader.utils.NetworkUtils.UrlConstants.HOME_URL;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrezo.reader.R;
import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.response.BaseResponse;
import com.dorrezo.reader.api.response.RewardFlowerSuccessResponse;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.audio.ui.AudioBookFullScreenPlayerActivity;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.db.BookShelf2;
import com.dorrezo.reader.db.PlayHistory;
import com.dorrezo.reader.event.AudioStateEvent;
import com.dorrezo.reader.event.BookCollectedEvent;
import com.dorrezo.reader.event.EventBus;
import com.dorrezo.reader.event.Offset;
import com.dorrezo.reader.event.TitleLeftClickEvent;
import com.dorrezo.reader.event.Visibility;
import com.dorrezo.reader.router.ParamListHandler;
import com.dorrezo.reader.router.UrlActionRouter;
import com.dorrezo.reader.webaction.check.WebUrlHelper;
import com.dorrezo.reader.ui.common.BaseFragment;
import com.dorrezo.reader.ui.login.v2.LoginRouter;
import com.dorrezo.reader.ui.readV2.ReadActivity;
import com.dorrezo.reader.ui.web.widget.ProgressBarWebView;
import com.dorrezo.reader.utils.IntentHelper;
import com.dorrezo.reader.utils.LongParseUtils;
import com.dorrezo.reader.utils.PrefsUtils;
import com.dorrezo.reader.utils.ToastUtils;
import com.dorrezo.reader.utils.UserSessionUtils;

import app.answer.track.AnswerTracker;

import java.util.HashMap;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 书城页
 */

public class BookStoreWebFragment extends BaseFragment {

    @BindView(R.id.menu)
    ImageView ibMenu;

    @BindView(R.id.title_text)
    TextView tvLeftTitle;

    @BindView(R.id.boy)
    TextView tvBoy;
    @BindView(R.id.girl)
    TextView tvGirl;

    @BindView(R.id.right_button)
    ImageButton tvSearch;

    @BindView(R.id.title_left)
    LinearLayout titleLeft;

    @BindView(R.id.ll_store_tabs)
    LinearLayout llStoreTab;

    @BindView(R.id.center_title)
    TextView tvCenterTitle;

    @BindView(R.id.right_button_icon)
    ImageButton ibRightButton;

    @BindView(R.id.btn_retry)
    Button btnRetry;
    @BindView(R.id.btn_go_to_bookshelf)
    Button btnGo2BookShelf;
    @BindView(R.id.ll_error)
    LinearLayout llError;

    /**
     * Found by hand in onCreateView from whichever layout was inflated; progressBar and audioEntry
     * are set only for the home URL and stay null on the tab layout.
     */
    ProgressBarWebView webView;
    ProgressBar progressBar;
    ImageView audioEntry;
    BookStoreWebPresenter presenter;
    /**
     * Set from the arguments in onCreate and replaced by tab clicks; it must be non-null, because
     * setupWebView and onClick call startsWith on it.
     */
    String storeUrl;
    String title;

    /**
     * getArguments() must be non-null; running this in onCreate ensures storeUrl is set before
     * getLayoutId picks a layout in onCreateView.
     */
    private void loadArguments() {
        storeUrl = getArguments().getString("URL");
        title = getArguments().getString("title");
    }

    /**
     * The result comes back under request code 1001; onBookItemClick passes a book id here in
     * place of a URL.
     */
    private void openReadPage(String url) {
        startActivityForResult(ReadActivity.newIntent(getActivity(), url, null), 1001);
    }

    /**
     * The home URL hides the tabs and shows the title, and any other URL shows the tabs. A URL
     * starting with BOY_URL highlights the boy tab and every other URL highlights the girl tab.
     * The router built below is what makes page links reach this fragment.
     */
    private void setupWebView() {

        if (HOME_URL.equals(storeUrl)) {
            llStoreTab.setVisibility(View.GONE);
            tvCenterTitle.setText(title);
        } else {
            llStoreTab.setVisibility(View.VISIBLE);
            if (storeUrl.startsWith(BOY_URL)) {
                tvBoy.setBackgroundResource(R.drawable.shape_corner_store_boy_girl_select);
                tvGirl.setBackgroundColor(getResources().getColor(R.color.picker_white_color));
                tvBoy.setTextColor(getResources().getColor(R.color.white));
                tvGirl.setTextColor(getResources().getColor(R.color.black));
            }
            else {
                tvBoy.setBackgroundColor(getResources().getColor(R.color.picker_white_color));
                tvGirl.setBackgroundResource(R.drawable.shape_corner_store_boy_girl_select_girl);
                tvBoy.setTextColor(getResources().getColor(R.color.black));
                tvGirl.setTextColor(getResources().getColor(R.color.white));
            }
        }
        btnGo2BookShelf.setVisibility(View.GONE);
        llError.setVisibility(View.GONE);
        UrlActionRouter router = new UrlActionRouter(getContext()) {
            @Override
            public void onUrlChanged(String url) {
                // Skips data:text/html URLs, so the blank page loaded after an error does not
                // replace the shown URL with its inline data.
                if (tvLeftTitle != null && url != null &&
                        !url.startsWith("data:text/html")) {
                    tvLeftTitle.setText(url);
                }
            }

            @Override
            public boolean handleUrl(Context context, String url) {

                return super.handleUrl(context, url);

            }

            @Override
            public void onReload() {
                reloadPage();
            }

            // Shows a short toast first, then leaves the actual work on the book to the presenter.
            @Override
            public void openBook(String bookId) {
                super.openBook(bookId);
                ToastUtils.getInstance().showToastText(BookStoreWebFragment.this.getContext(), "正在收藏" , Toast.LENGTH_SHORT);

                presenter.openBook(bookId);
            }

            @Override
            public void openSign() {
                super.openSign();
                // Without a login, posts a Visibility event on the default bus instead of opening
                // the store screen.
                if (UserSessionUtils.isLoggedIn(BookStoreWebFragment.this.getContext())) {
                    BookStoreWebFragment.this.startActivity(WebStoreNavigator.getInstance().createStoreIntent(BookStoreWebFragment.this.getContext()));
                } else {
                    EventBus.getInstance().postDefault(new Visibility());
                }
            }

            @Override
            public void openFreeTrial(String bookId) {
                super.openFreeTrial(bookId);
                presenter.showBookDetail(bookId);
            }

            @Override
            public void openRechargeAct(String type, String act, String ext) {
                super.openRechargeAct(type, act, ext);
                if (UserSessionUtils.isLoggedIn(BookStoreWebFragment.this.getContext())) {
                    // type is passed as both the name and the type argument, and no book id is
                    // given.
                    sendActionRequest(type, act, type, null, ext);
                } else {
                    EventBus.getInstance().postDefault(new Visibility());
                }
            }

            @Override
            public void openListen(HashMap<String, String> map) {
                super.openListen(map);
                String bookid = map.get("bookid");
                IntentHelper.startAudioBookChapter(BookStoreWebFragment.this.getContext(), bookid);
            }

            // Missing keys give null values, which are passed to the presenter as they are.
            @Override
            public void openTaskPage(HashMap<String, String> map) {
                String bookid = map.get("bookid");
                String amount = map.get("amount");
                String number = map.get("number");
                String giftid = map.get("giftid");

                presenter.reward(bookid, amount, number, giftid);
            }

            @Override
            public void openCouponPage(HashMap<String, String> map) {
                presenter.sendFlowers(map.get("bookid"), map.get("amount"));
            }

            // Replaces the page with an empty white document, so a half-loaded broken page is not
            // left under the error view.
            public void loadBlankPage() {
                String html = "<html>\n" +
                        "<head>\n" +
                        "    <title></title>\n" +
                        "    <style>\n" +
                        "#div1{\n" +
                        "    background:#FFFFFF;\n" +
                        "    width:100%;\n" +
                        "    height:100%;\n" +
                        "}\n" +
                        "\n" +
                        "\n" +
                        "    </style>\n" +
                        "</head>\n" +
                        "<body bgcolor=\"#FFFFFF\">\n" +
                        "<div id=\"div1\" >\n" +
                        "</div>\n" +
                        "</body>\n" +
                        "</html>";
                webView.getNovelWebView().loadData(html, "text/html", "UTF-8");
            }

            @Override
            public void onPageFinished(String url) {
                super.onPageFinished(url);
                webView.stopRefreshing();
            }

            @Override
            public void onLoadError() {
                // Shows the error view before blanking the page; the retry button later calls
                // reloadPage, which hides it again.
                super.onLoadError();
                showErrorView();
                loadBlankPage();
            }

            // Returns null for every request, supplying no replacement response.
            @Override
            public WebResourceResponse interceptRequest(WebView view, String url) {
                return null;
            }
        };
        // Enabled before being installed, so it handles URLs from the first load on.
        router.enabled = true;
        webView.getNovelWebView().setSchemeHandler(router);
    }


    // 点击搜索框
    private void openSearch() {
        startActivity(WebStoreNavigator.getInstance().createSearchIntent(getContext()));
        if (HOME_URL.equals(storeUrl)) {
        }
    }

    /**
     * Quits if the activity is gone. Users who are not logged in, or whose account has
     * getDeviceOnly() == 1, go to login with request code 8989 instead. "from" is 2 for reward, 3
     * for sign and absent for other types. Tracing the URL: act "buy" gives ACTION_URL +
     * "&act=buy", act "sign" gives ACTION_URL + "sign=0&act=sign", and an empty act leaves
     * ACTION_URL unchanged.
     */
    private void sendActionRequest(String name, String act, String type, String bookId, String ext) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (!UserSessionUtils.isLoggedIn(getActivity()) || UserSessionUtils.getCurrentUser().getDeviceOnly() == 1) {
            LoginRouter.getInstance().startLoginForResult(getActivity(), 8989);
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("bookid", bookId);
        map.put("ext", ext);
        if ("reward".equals(type)) {
            map.put("from", "2");
        } else if ("sign".equals(type)) {
            map.put("from", "3");
        }
        map.put("PARAM_KEY", "&act");
        map.put("PARAM_VALUE", act);
        String rechargeUrl = ACTION_URL;

        if (!TextUtils.isEmpty(act)) {
            if (act.equals("sign")) {
                rechargeUrl = rechargeUrl + "sign=0";
            }
            rechargeUrl = rechargeUrl + "&act=" + act;
        }

        startActivity(WebStoreNavigator.getInstance().createRechargeIntent(getContext(), rechargeUrl, map));
    }

    /**
     * Shared by the retry button, the tab switches and the router's onReload; the error view is
     * hidden before the load starts, so a new failure can show it again.
     */
    private void reloadPage() {
        hideErrorView();
        loadWebContent();
    }

    public void openReadPageByUrl(String url) {
        openReadPage(url);
    }

    public void showFetchBookFailed() {
        showToast("获取书籍新信息失败");
    }

    /**
     * Audio books go straight to the audio chapter screen without being saved. Other books are
     * saved locally first. Books whose publisher matches the given string are downloaded through
     * the presenter, and all other books open in the reader by id.
     */
    public void onBookItemClick(Book book) {
        if ("audio".equals(book.type()))
            IntentHelper.startAudioBookChapter(getContext(), book.getBookId());
        else {
            Book.save(book);
            if ("移动和阅读".equals(book.getPublisher())) {
                presenter.downloadChapter(book.getBookId());
            } else {
                openReadPage(book.getBookId());
            }
        }
    }

    /**
     * Reads storeUrl, so it gives a valid answer only after loadArguments has run.
     */
    public int getLayoutId() {
        if (HOME_URL.equals(storeUrl)) {
            return R.layout.fragment_bookstore_web;
        } else {
            return R.layout.fragment_bookstore_boy_girl;
        }
    }

    /**
     * Runs on every loadWebContent, so each load installs a fresh handler. Only "view" shares are
     * tracked: pageParams is filled lazily on first use, then path, an empty ext and the last
     * tracked page are set before the page-open event is sent.
     */
    public void registerJsHandler() {
        webView.getNovelWebView().setJsHandler(new ParamListHandler() {

            @Override
            public void onClose() {
                super.onClose();
                webView.hideSpinner();
            }

            @Override
            public void onShare(String path, String type, String action, String ext) {
                super.onShare(path, type, action, ext);
                if ("view".equals(type)) {
                    if (pageParams.isEmpty()) {
                        initPageParams();
                    }

                    pageParams.put("path", path);
                    pageParams.put("ext", "");
                    pageParams.put("prepagecode", AnswerTracker.sLastPage);

                    AnswerTracker.trackPageOpen(path, pageParams);
                }
            }
        });
    }

    protected void hideErrorView() {
        llError.setVisibility(View.GONE);
    }

    public void showLinkError() {
        ToastUtils.getInstance().showToastText(getContext(), "链接错误", Toast.LENGTH_SHORT);
    }

    public void onPageTitleChanged(String title) {
    }

    /**
     * Saves the book, then adds a shelf row only if none exists yet for this book and user, with
     * both timestamps in seconds. Tells the page the new status with the id wrapped as a JSON
     * array (id 123 gives "[123]"), shows a toast, posts BookCollectedEvent, and finally hands the
     * book to the presenter.
     */
    public void onBookCollected(Book book) {

        Book.save(book);
        List<BookShelf2> ls = BookShelf2.findByBookAndUser(book.getBookId(), UserSessionUtils.getUserId());
        if (ls.isEmpty()) {
            BookShelf2.insert(BookShelf2.create(LongParseUtils.parseStringToLong(UserSessionUtils.getUserId()), book.getBookId(), 0L, System.currentTimeMillis() / 1000L, System.currentTimeMillis() / 1000L, 2L));
        }
        String json = "[" + book.getBookId() + "]";
        String bookStatusJs = "javascript:window.web.onGetBookStatus(" + WebUrlHelper.buildBookShelfStatusJson(json) + ")";
        webView.getNovelWebView().loadUrl(bookStatusJs);
        ToastUtils.getInstance().showToastText(getContext(), "收藏成功", Toast.LENGTH_SHORT);
        BookCollectedEvent event = new BookCollectedEvent();
        book.getBookId();
        EventBus.getInstance().postDefault(event);

        presenter.addToShelf(book);
    }

    /**
     * Shows the spinner and registers the JS handler before loading, then appends the common
     * parameters to storeUrl.
     */
    public void loadWebContent() {

        webView.showSpinner();

        registerJsHandler();
        String url = WebStoreNavigator.getInstance().appendCommonParams(storeUrl);
        webView.getNovelWebView().loadPage(true, url);
    }

    public void onNothing() {

    }

    public PlayHistory getCurrentAudioBook() {
        return PlayHistory.findLatestByUser(UserSessionUtils.getUserId());
    }

    /**
     * Returns early on the tab layout, where audioEntry is null, and while the loading bar is
     * visible. Otherwise the entry is shown only when the user has a play history.
     */
    public void refreshAudioEntry() {

        if (audioEntry == null) {
            return;
        }

        if (progressBar.getVisibility() == View.VISIBLE) {
            return;
        }

        if (getCurrentAudioBook() != null) {
            audioEntry.setVisibility(View.VISIBLE);
        } else {
            audioEntry.setVisibility(View.GONE);
        }
    }

    /**
     * num is joined into the script as raw text, so a value of "5" runs refreshFlower(5); an empty
     * num skips the call, and a null data object would throw.
     */
    public void onRewardFlowerSuccess(BaseResponse<RewardFlowerSuccessResponse> resp) {
        if (!TextUtils.isEmpty(resp.getMessage())) {
            showToast(resp.getMessage());
        }
        if (!TextUtils.isEmpty(resp.getData().getNum())) {
            String url = "javascript:window.web.refreshFlower(" + resp.getData().getNum() + ")";
            webView.getNovelWebView().loadUrl(url);
        }
    }

    protected void showErrorView() {
        llError.setVisibility(View.VISIBLE);
    }

    /**
     * The presenter must exist before router callbacks run. setupWebView installs the router
     * before reloadPage starts the first load.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter = new BookStoreWebPresenter(this, ApiServiceManager.getInstance());
        setupWebView();
        reloadPage();
    }

    /**
     * title_right, right_button_icon and btn_go_to_bookshelf reach the default case and do
     * nothing. A tab click on the tab already shown does nothing. Otherwise storeUrl is replaced
     * before reloadPage, because the load reads it. The saved default tab is "" for boy and
     * "girls" for girl. Search needs a login, or a Visibility event is posted instead.
     */
    @OnClick({R.id.title_left, R.id.right_button_icon, R.id.btn_retry, R.id.btn_go_to_bookshelf, R.id.title_right, R.id.boy, R.id.girl, R.id.right_button})
    public void onClick(View v) {


        switch (v.getId()) {

            case R.id.title_left:
                EventBus.getInstance().postDefault(new TitleLeftClickEvent());
                break;

            case R.id.btn_retry:
                reloadPage();
                break;

            case R.id.boy:
                if (storeUrl.startsWith(BOY_URL)) {

                } else {
                    storeUrl = BOY_URL;
                    reloadPage();
                    tvBoy.setBackgroundResource(R.drawable.shape_corner_store_boy_girl_select);
                    tvGirl.setBackgroundColor(getResources().getColor(R.color.picker_white_color));
                    tvBoy.setTextColor(getResources().getColor(R.color.white));
                    tvGirl.setTextColor(getResources().getColor(R.color.black));
                    PrefsUtils.putString(App.getInstance(), "default_tab_store", "");
                }

                break;

            case R.id.girl:
                if (storeUrl.startsWith(GIRL_URL)) {

                } else {
                    storeUrl = GIRL_URL;
                    reloadPage();
                    tvBoy.setBackgroundColor(getResources().getColor(R.color.picker_white_color));
                    tvGirl.setBackgroundResource(R.drawable.shape_corner_store_boy_girl_select_girl);
                    tvBoy.setTextColor(getResources().getColor(R.color.black));
                    tvGirl.setTextColor(getResources().getColor(R.color.white));
                    PrefsUtils.putString(App.getInstance(), "default_tab_store", "girls");
                }

                break;

            case R.id.right_button:

                if (!UserSessionUtils.isLoggedIn(App.getInstance())) {

                    EventBus.getInstance().postDefault(new Visibility());
                    return;
                }

                openSearch();
                break;

            default:
                break;
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadArguments();
    }

    /**
     * Both layouts must contain every view id bound by the binding class, because each of those
     * lookups is required and fails if the view is missing. The home branch wires the audio entry
     * and the loading bar to the same action.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.bind(this, view);

        if (HOME_URL.equals(storeUrl)) {
            webView = (ProgressBarWebView) view.findViewById(R.id.pb_webview);
            progressBar = (ProgressBar) view.findViewById(R.id.reward_pb_loading);
            audioEntry = (ImageView) view.findViewById(R.id.iv_audio);
            progressBar.setVisibility(View.GONE);
            tvSearch.setVisibility(View.GONE);
            refreshAudioEntry();
            audioEntry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the full-screen player for the latest played chapter, with screen
                    // source 20. With no history it shows a toast, and with an empty chapter id
                    // nothing happens.
                    PlayHistory currentAudioBook = getCurrentAudioBook();
                    if (currentAudioBook == null) {
                        ToastUtils.getInstance().showShortToast("还没有播放过音频书");
                        return;
                    }
                    String bookId = currentAudioBook.getBookId();
                    String chapterId = currentAudioBook.getChapterId();
                    if (!TextUtils.isEmpty(chapterId) && getActivity() != null) {
                        Intent intent = new Intent(getActivity(), AudioBookFullScreenPlayerActivity.class);
                        intent.putExtra("INTENT_KEY_BOOKID", bookId);
                        intent.putExtra("INTENT_KEY_CHAPTERID", chapterId);
                        intent.putExtra("INTENT_KEY_BOOKNAME", "");
                        intent.putExtra("KEY_SCREEN_FROM", 20);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.anim_in_bottom, R.anim.anim_out_top);
                    }
                }
            });
            progressBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlayHistory currentAudioBook = getCurrentAudioBook();
                    if (currentAudioBook == null) {
                        ToastUtils.getInstance().showShortToast("还没有播放过音频书");
                        return;
                    }
                    String bookId = currentAudioBook.getBookId();
                    String chapterId = currentAudioBook.getChapterId();
                    if (!TextUtils.isEmpty(chapterId) && getActivity() != null) {
                        Intent intent = new Intent(getActivity(), AudioBookFullScreenPlayerActivity.class);
                        intent.putExtra("INTENT_KEY_BOOKID", bookId);
                        intent.putExtra("INTENT_KEY_CHAPTERID", chapterId);
                        intent.putExtra("INTENT_KEY_BOOKNAME", "");
                        intent.putExtra("KEY_SCREEN_FROM", 20);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.anim_in_bottom, R.anim.anim_out_top);
                    }
                }
            });
        } else {
            webView = (ProgressBarWebView) view.findViewById(R.id.pb_webview_boy_girl);

        }


        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Both subscriptions are added to subscriptionList. An Offset event refreshes the audio entry
     * only when its offset is 2.
     */
    @Override
    protected void rxSubscription() {
        super.rxSubscription();

        Subscription s = EventBus.getInstance().observe(1, AudioStateEvent.class).subscribe(new Action1<AudioStateEvent>() {
            @Override
            public void call(AudioStateEvent event) {
                refreshAudioEntry();
            }
        });
        subscriptionList.add(s);
        Subscription s1 = EventBus.getInstance().observe(1, Offset.class).subscribe(new Action1<Offset>() {
            @Override
            public void call(Offset event) {
                if (event.getOffset() == 2) {
                    refreshAudioEntry();
                }
            }
        });
        subscriptionList.add(s1);

    }

    /**
     * Sets sync status 1 on this user's shelf entry for the book.
     */
    public void addToCollection(Book selectedBook) {
        String userId = UserSessionUtils.getUserId();
        BookShelf2.updateSyncStatus(selectedBook.getBookId(), 1, userId);

    }

    /**
     * Tells the page that the reward failed by calling its sendRewardFail script function.
     */
    public void rewardError() {
        String url = "javascript:window.web.sendRewardFail()";
        webView.getNovelWebView().loadUrl(url);
    }

    /**
     * Works like onRewardFlowerSuccess, but the page refreshes the account via refreshAccount.
     */
    public void rewardSuccess(BaseResponse<RewardFlowerSuccessResponse> resp) {
        if (!TextUtils.isEmpty(resp.getMessage())) {
            showToast(resp.getMessage());
        }
        if (!TextUtils.isEmpty(resp.getData().getNum())) {
            String url = "javascript:window.web.refreshAccount(" + resp.getData().getNum() + ")";
            webView.getNovelWebView().loadUrl(url);
        }

    }

    public void sendFlowersError() {
        String url = "javascript:window.web.sendFlowerFail()";
        webView.getNovelWebView().loadUrl(url);
    }

    @Override
    public void showToast(String message) {
        ToastUtils.getInstance().showToastText(getContext(), message, Toast.LENGTH_SHORT);
    }


}
