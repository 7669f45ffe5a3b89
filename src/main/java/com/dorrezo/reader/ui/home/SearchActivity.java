/*
 * Runs a search screen that shows hot keywords and the user's search history, offers suggestions
 * while the user types, and shows results in a WebView. Each edit posts a delayed SUGGEST_KEYWORD
 * message. The handler fills the shared suggestions list with matching shelf books and history
 * words, then appends remote suggestions when they arrive. Choosing a keyword from input,
 * suggestion, history or hot tag saves it to history and loads the search URL into the WebView.
 * Page callbacks and the "Native" JavaScript bridge pass requests to SearchPresenter, whose public
 * callbacks here report results back to the page with javascript: URLs. The fields
 * textWatchEnabled, suggestSubscriber and lastKeyword are shared by these paths and keep them in
 * step.
 */
package com.dorrezo.reader.ui.home;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.dorrezo.reader.R;
import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.response.AppConfResponse;
import com.dorrezo.reader.api.response.BaseResponse;
import com.dorrezo.reader.api.response.RewardFlowerSuccessResponse;
import com.dorrezo.reader.api.response.SearchSuggest;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.db.BookShelf2;
import com.dorrezo.reader.db.SearchHistory;
import com.dorrezo.reader.db.ShelfItem;
import com.dorrezo.reader.db.entity.WordRecord;
import com.dorrezo.reader.download2.DownloadManager;
import com.dorrezo.reader.event.EventBus;
import com.dorrezo.reader.event.PlaceholderModelI;
import com.dorrezo.reader.rx.ReaderSubscriber;
import com.dorrezo.reader.ui.common.BaseActivity;
import com.dorrezo.reader.ui.readV2.ReadActivity;
import com.dorrezo.reader.ui.webstore.WebStoreNavigator;
import com.dorrezo.reader.ui.webstore.reward.UrlSchemeClient;
import com.dorrezo.reader.utils.DensityUtils2;
import com.dorrezo.reader.utils.DeviceUtils;
import com.dorrezo.reader.utils.GlideImageUtils;
import com.dorrezo.reader.utils.IntentHelper;
import com.dorrezo.reader.utils.LongParseUtils;
import com.dorrezo.reader.utils.Md5Utils;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.PrefsUtils;
import com.dorrezo.reader.utils.SharedGson;
import com.dorrezo.reader.utils.StoragePaths;
import com.dorrezo.reader.utils.ToastUtils;
import com.dorrezo.reader.utils.UserSessionUtils;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.webaction.check.WebUrlHelper;
import com.dorrezo.reader.widget.ProgressWebView;
import com.dorrezo.reader.widget.ZLTopBar;

import app.analytics.EventLogger;
import app.answer.track.AnswerTracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message code for the debounced suggestion lookup. afterTextChanged posts it, and every path
     * that closes the suggestion panel removes any pending copy so a late lookup cannot reopen it.
     */
    private static final int SUGGEST_KEYWORD = 1;
    /**
     * Source codes passed to trackSearch. Only values above zero are tracked, so sourceNone (-1)
     * lets applySearchInput reset the input without logging a click.
     */
    static int sourceHistory = 1;
    static int sourceHot = 2;
    static int sourceSuggest = 3;
    static int sourceInput = 4;
    static int sourceRank = 5;
    static int sourceNone = -1;
    public static final String URL_EXTRA = "URL";
    @BindView(R.id.act_input)
    EditText actInput;
    ValueAnimator animator;
    SuggestAdapter adapter;
    @BindView(R.id.btn_go2_bookShelf)
    Button btnGo2BookShelf;
    @BindView(R.id.btn_retry)
    Button btnRetry;
    @BindView(R.id.ib_clear)
    ImageButton ibClear;
    LayoutInflater inflater;
    @BindView(R.id.ll_error)
    LinearLayout llError;
    @BindView(R.id.ll_history)
    LinearLayout llHistory;
    @BindView(R.id.ll_hot)
    LinearLayout llHot;
    @BindView(R.id.ll_hot_container)
    LinearLayout llHotContainer;
    @BindView(R.id.ll_suggest)
    LinearLayout llSuggest;
    @BindView(R.id.ll_webview)
    LinearLayout llWebview;
    @BindView(R.id.lv_suggest)
    ListView lvSuggest;
    @BindView(R.id.pb_webpage_loading)
    ProgressBar pb_webpage_loading;
    SearchPresenter presenter;
    @BindView(R.id.space)
    TextView space;
    @BindView(R.id.webview)
    ProgressWebView webview;
    @BindView(R.id.zlTopBar)
    ZLTopBar zlTopBar;
    /**
     * The same list instance is handed to SuggestAdapter in onCreate. The list view changes only
     * by clearing or adding to this list and then calling notifyDataSetChanged, so it must never
     * be replaced with a new list.
     */
    List<SuggestItem> suggestions = new ArrayList();
    /**
     * Format string with one slot for the URL-encoded keyword; both performSearch and the retry
     * button fill it.
     */
    String searchUrlTemplate = NetworkUtils.UrlConstants.SEARCH_URL;
    /**
     * Cleared only while applySearchInput sets the text from code, so that change does not start a
     * suggestion lookup or close the panel.
     */
    boolean textWatchEnabled = true;
    /**
     * Seconds since the epoch of the last performSearch call, compared in isSearchIntervalElapsed.
     */
    long lastSearchTime;
    /**
     * Set only by startSearch. The top-bar search button compares against it to refuse the same
     * keyword twice within 30 seconds.
     */
    String lastKeyword;
    /**
     * Holds at most one in-flight remote suggestion request. The handler and cancelSuggestRequest
     * unsubscribe it before a new lookup or when the panel closes.
     */
    ReaderSubscriber<List<SuggestItem>> suggestSubscriber;

    /**
     * Created during field initialisation on the UI thread, so its messages run on the main
     * looper. It handles the debounced lookup and also runs the delayed focusInput posted from
     * onCreate.
     */
    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (SearchActivity.SUGGEST_KEYWORD == msg.what) {
                // Drops the previous remote request first, so a slow answer for an older keyword
                // cannot append into the list being built for this one.
                final Subscriber currSubscriber = SearchActivity.this.suggestSubscriber;
                if (currSubscriber != null && !currSubscriber.isUnsubscribed()) {
                    SearchActivity.this.suggestSubscriber.unsubscribe();
                }

                final String kw = (String) msg.obj;
                // Shelf books that match go first. The space label shows how many there are, and
                // each book becomes a type 4 item that the adapter draws with the book layout.
                List<ShelfItem> books = findBookMatches(kw);
                if (!books.isEmpty()) {
                    space.setVisibility(View.VISIBLE);
                    space.setText("书架共有" + books.size() + "本书");
                    for (ShelfItem book : books) {
                        SuggestItem item = new SuggestItem();
                        // Type 4 marks a shelf book: getItemViewType returns 2 for it and
                        // onSuggestItemClick opens the reader instead of a web search.
                        item.type = 4;
                        item.book = book;
                        suggestions.add(item);
                    }

                    SearchActivity.this.adapter.notifyDataSetChanged();
                    if (llSuggest.getVisibility() != View.VISIBLE) {
                        llSuggest.setVisibility(View.VISIBLE);
                    }
                } else {
                    space.setVisibility(View.GONE);
                }

                // History words that match are appended after the shelf books as type 1 items
                // through SuggestItem.ofHistory.
                final List<SearchHistory> records = findHistoryMatches(kw);
                if (!records.isEmpty()) {
                    for(SearchHistory record : records) {
                        SuggestItem item = SuggestItem.ofHistory(record);
                        suggestions.add(item);
                    }

                    adapter.notifyDataSetChanged();
                    if (llSuggest.getVisibility() != View.VISIBLE) {
                        llSuggest.setVisibility(View.VISIBLE);
                    }
                }

                // The remote answer arrives later on the subscriber; onSuccess appends it after
                // the local items already in the list.
                suggestSubscriber = new ReaderSubscriber<List<SuggestItem>>() {
                    public void onSuccess(List<SuggestItem> items) {
                        super.onSuccess(items);
                        List<SuggestItem> remoteItems = new ArrayList();

                        for(SuggestItem item : items) {
                            // Keywords already saved as an exact history word for this user are
                            // skipped, so a remote item does not repeat a saved search.
                            if (isInSearchHistory(item.keyword)) {
                                continue;
                            }

                            remoteItems.add(item);
                        }

                        // Results are applied only if the trimmed input still equals the keyword
                        // they were requested for. For example, a reply for "ab" that lands after
                        // the user typed "abc" is discarded.
                        String input = actInput.getText().toString().trim();
                        if (!remoteItems.isEmpty() && input.equals(kw)) {
                            // Sorts ascending by type, so author items (2) come before book items
                            // (3) as built by SuggestItem.ofSuggest. The types are small integers,
                            // so subtracting them cannot overflow.
                            Collections.sort(remoteItems, (o1, o2) ->
                            {
                                //noinspection UseCompareMethod
                                return o1.type - o2.type;
                            });

                            suggestions.addAll(remoteItems);
                            adapter.notifyDataSetChanged();
                            // Jumps back to the first row so the shelf and history items stay in
                            // view after the list grows.
                            lvSuggest.setSelection(0);
                            if (llSuggest.getVisibility() != View.VISIBLE) {
                                llSuggest.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    public void onError(RestError err) {
                        super.onError(err);
                    }
                };

                // The server receives the trimmed keyword under "word". The subscriber's onSuccess
                // and onError handle the response.
                HashMap<String, Object> params = new HashMap();
                params.put("word", kw);
                ApiServiceManager.getInstance().bookSearchSuggest(params).subscribe(suggestSubscriber);
            }
        }
    };

    /**
     * Builds the hot-keyword grid from App.hotSearch with two cells per row. The first pass
     * inflates the rows: every row uses the top layout except the last, whose right cell opens the
     * ranking page instead of a keyword. The second pass fills the cells in order and tags each
     * with its keyword and a running index. An empty or null list hides the whole container.
     */
    private void loadHotSearch() {
        // Clearing first keeps a repeated call from stacking a second copy of the rows.
        llHot.removeAllViews();
        if (App.hotSearch != null && !App.hotSearch.isEmpty()) {
            llHotContainer.setVisibility(View.VISIBLE);
        } else {
            llHotContainer.setVisibility(View.GONE);
            return;
        }

        // rows is the count divided by two, rounded up. For example, 7 entries give 3 full pairs
        // plus one single cell, so 4 rows.
        int rows;
        if (App.hotSearch.size() % 2 == 0) {
            rows = App.hotSearch.size() / 2;
        } else {
            rows = App.hotSearch.size() / 2 + 1;
        }

        for(int i = 0; i < rows; ++i) {
            if (i == rows - 1) {
                // The bottom layout reuses the id ll_left_top for its left cell, so the fill loop
                // can find the left area by the same id in every row.
                View view = inflater.inflate(R.layout.hot_search_bottom, null);
                LinearLayout llLeftBottom = (LinearLayout)view.findViewById(R.id.ll_left_top);
                LinearLayout llRightBottom = (LinearLayout)view.findViewById(R.id.ll_right_bottom);
                llLeftBottom.setOnClickListener(v -> SearchActivity.this.onHotLeftClick(v));
                // The bottom-right cell is wired to onRankClick, not to a keyword handler, so no
                // keyword tag is needed on it.
                llRightBottom.setOnClickListener(v -> SearchActivity.this.onRankClick(v));
                llHot.addView(view);
            } else {
                View view = this.inflater.inflate(R.layout.hot_search_top, null);
                LinearLayout llLeftTop = view.findViewById(R.id.ll_left_top);
                LinearLayout llRightTop = view.findViewById(R.id.ll_right_top);
                llLeftTop.setOnClickListener(v -> SearchActivity.this.onHotTagClick(v));
                llRightTop.setOnClickListener(v -> SearchActivity.this.onHotTagRightClick(v));
                llHot.addView(view);
            }
        }

        // c counts the cells filled so far. It is stored as the tag_index string and later
        // reported as "no" in click tracking.
        int c = 0;
        for(int i = 0; i < App.hotSearch.size(); ++i) {
            AppConfResponse.HotSearchBean hotSearchBean = App.hotSearch.get(i);
            // Entry i goes into row i / 2, capped at row 4, so no entry is placed past the fifth
            // row.
            int index = i / 2;
            if (index > 4) {
                index = 4;
            }

            View view = llHot.getChildAt(index);
            LinearLayout llLeftArea;
            TextView tvLeftTop;
            FrameLayout flHot;
            FrameLayout flUp;
            if (index != rows) {
                // Even entries fill the left cell and odd entries the right one. For example,
                // entries 0 to 3 go to row 0 left, row 0 right, row 1 left and row 1 right.
                if (i % 2 == 0) {
                    llLeftArea = view.findViewById(R.id.ll_left_top);
                    tvLeftTop = view.findViewById(R.id.tv_left_top);
                    flHot = view.findViewById(R.id.fl_left_hot);
                    flUp = view.findViewById(R.id.fl_left_up);
                    llLeftArea.setTag(R.id.tv_keyword, hotSearchBean.getKeyword());
                    llLeftArea.setTag(R.id.tag_index, String.valueOf(c++));
                    tvLeftTop.setText(hotSearchBean.getKeyword());
                    // The flag string picks which badge frame is shown; any other value, including
                    // null, hides both.
                    if ("热".equals(hotSearchBean.getFlag())) {
                        flHot.setVisibility(View.VISIBLE);
                        flUp.setVisibility(View.GONE);
                    } else if ("新".equals(hotSearchBean.getFlag())) {
                        flHot.setVisibility(View.GONE);
                        flUp.setVisibility(View.VISIBLE);
                    } else {
                        flHot.setVisibility(View.GONE);
                        flUp.setVisibility(View.GONE);
                    }
                } else {
                    llLeftArea = view.findViewById(R.id.ll_right_top);
                    tvLeftTop = view.findViewById(R.id.tv_right_top);
                    flHot = view.findViewById(R.id.fl_right_hot);
                    flUp = view.findViewById(R.id.fl_right_up);
                    llLeftArea.setTag(R.id.tv_keyword, hotSearchBean.getKeyword());
                    llLeftArea.setTag(R.id.tag_index, String.valueOf(c++));
                    tvLeftTop.setText(hotSearchBean.getKeyword());
                    if ("热".equals(hotSearchBean.getFlag())) {
                        flHot.setVisibility(View.VISIBLE);
                        flUp.setVisibility(View.GONE);
                    } else if ("新".equals(hotSearchBean.getFlag())) {
                        flHot.setVisibility(View.GONE);
                        flUp.setVisibility(View.VISIBLE);
                    } else {
                        flHot.setVisibility(View.GONE);
                        flUp.setVisibility(View.GONE);
                    }
                }
            } else {
                llLeftArea = view.findViewById(R.id.ll_left_top);
                tvLeftTop = view.findViewById(R.id.tv_left_top);
                flHot = view.findViewById(R.id.fl_left_hot);
                flUp = view.findViewById(R.id.fl_left_up);
                llLeftArea.setTag(R.id.tv_keyword, hotSearchBean.getKeyword());
                llLeftArea.setTag(R.id.tag_index, String.valueOf(c++));
                tvLeftTop.setText(hotSearchBean.getKeyword());
                if ("热".equals(hotSearchBean.getFlag())) {
                    flHot.setVisibility(View.VISIBLE);
                    flUp.setVisibility(View.GONE);
                } else if ("新".equals(hotSearchBean.getFlag())) {
                    flHot.setVisibility(View.GONE);
                    flUp.setVisibility(View.VISIBLE);
                } else {
                    flHot.setVisibility(View.GONE);
                    flUp.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Sets the starting visibility of the clear and bookshelf buttons and wires the input and the
     * suggestion list. onCreate calls this before the adapter exists; that is fine because the
     * watcher reaches adapter only when the text changes later.
     */
    @SuppressLint({"ClickableViewAccessibility"})
    private void bindListeners() {
        ibClear.setVisibility(View.GONE);
        btnGo2BookShelf.setVisibility(View.GONE);
        actInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Text set from code by applySearchInput must not open the suggestion panel.
                if (!textWatchEnabled) {
                    return;
                }

                if (!TextUtils.isEmpty(s.toString())) {
                    ibClear.setVisibility(View.VISIBLE);
                } else {
                    ibClear.setVisibility(View.GONE);
                }

                String kw = s.toString().trim();
                // The panel is closed and emptied before each lookup, so entries for the previous
                // keyword disappear at once rather than when the new results arrive.
                llSuggest.setVisibility(View.GONE);
                suggestions.clear();
                adapter.notifyDataSetChanged();
                // Debounce: any pending lookup is removed and a new one is posted 300 ms later.
                // Typing "abc" quickly therefore sends one lookup for "abc" instead of three.
                handler.removeMessages(SUGGEST_KEYWORD);
                // An empty or whitespace-only input posts nothing, so the panel stays hidden.
                if (!TextUtils.isEmpty(kw)) {
                    Message message = handler.obtainMessage(SUGGEST_KEYWORD, kw);
                    handler.sendMessageDelayed(message, 300L);
                }

            }
        });

        actInput.setOnEditorActionListener((v, actionId, event) -> onSearchAction(v, actionId, event));
        llSuggest.setOnTouchListener((v, event) -> onSuggestTouch(v, event));
        lvSuggest.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 1 is AbsListView.SCROLL_STATE_TOUCH_SCROLL: the keyboard is hidden as soon as
                // the user drags the suggestion list.
                if (scrollState == 1) {
                    hideKeyboard();
                }

            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        lvSuggest.setOnItemClickListener((parent, view, position, id) -> onSuggestItemClick(parent, view, position, id));
    }

    /**
     * Configures the results WebView and attaches three things: a chrome client for console
     * errors, new windows and progress; the "Native" JavaScript bridge; and a UrlSchemeClient that
     * handles load errors, serves offline files and passes page requests to the presenter.
     */
    @SuppressLint({"JavascriptInterface"})
    private void setupWebView() {
        // Below API 19, images start off and onPageFinished turns them on, so the text of the page
        // can render before images load.
        if (Build.VERSION.SDK_INT >= 19) {
            webview.getSettings().setLoadsImagesAutomatically(true);
        } else {
            webview.getSettings().setLoadsImagesAutomatically(false);
        }

        if (Build.VERSION.SDK_INT >= 21) {
            // Compatibility mode lets passive HTTP content such as images load inside HTTPS
            // pages, while HTTP scripts are blocked.
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webview.getSettings().setSavePassword(false);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setUseWideViewPort(false);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setAllowFileAccess(false);
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webview.getSettings().setDefaultTextEncodingName("utf-8");
        webview.getSettings().setAppCacheEnabled(true);
        webview.getSettings().setDatabaseEnabled(true);
        // -1 is WebSettings.LOAD_DEFAULT: the normal HTTP cache rules decide whether cached
        // content is used.
        webview.getSettings().setCacheMode(-1);
        webview.setWebChromeClient(new WebChromeClient() {
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Only ERROR-level console messages are logged, serialised to JSON with the
                // device, user and network details.
                if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                    EventLogger.getInstance().logWebError(App.getZLAnswerDevice(), SharedGson.getInstance().getGson().toJson(consoleMessage), UserSessionUtils.getUserId(), NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()), DeviceUtils.getClientIp(), App.getZlAnswerAppInfo());
                }

                // Returning true marks every console message as handled here.
                return true;
            }

            // A page that opens a new window gets a fresh WebView. The first link that window
            // navigates to is handed to an external ACTION_VIEW intent instead of loading inside
            // the app.
            public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                WebView newWebView = new WebView(webView.getContext());
                newWebView.getSettings().setSavePassword(false);
                if (Build.VERSION.SDK_INT >= 11) {
                    // These interface names are removed from the new WebView, so script in the
                    // popup cannot reach an object registered under them.
                    newWebView.removeJavascriptInterface("searchBoxJavaBridge_");
                    newWebView.removeJavascriptInterface("accessibility");
                    newWebView.removeJavascriptInterface("accessibilityTraversal");
                }

                newWebView.setWebViewClient(new WebViewClient() {
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        view.getContext().startActivity(intent);
                        return true;
                    }
                });
                // The new view has to be placed in the transport and the message sent back, or
                // WebView never completes the window request.
                WebView.WebViewTransport webViewTransport = (WebView.WebViewTransport) resultMsg.obj;
                webViewTransport.setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }

            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress is passed on only when the view is a ProgressWebView, which draws its
                // own bar.
                if (view instanceof ProgressWebView) {
                    ((ProgressWebView) view).updateProgress(view, newProgress);
                }

            }

            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
        webview.getSettings().setDomStorageEnabled(true);
        // Any scroll of the results page hides the soft keyboard.
        webview.setObservableScrollListener((l, t) -> onWebScroll(l, t));
        // Page script reaches JsBridge's @JavascriptInterface methods as window.Native.
        webview.addJavascriptInterface(new JsBridge(), "Native");
        webview.setWebViewClient(new UrlSchemeClient() {
            @TargetApi(23)
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {
                    SearchActivity.this.showErrorView();
                    this.loadBlankPage();
                }

            }

            // Serves an allowed URL from the offline directory, where each file is named by the
            // lowercase MD5 of its URL. Unless the MD5 check is turned off, the first 10
            // characters of the file's own MD5 must appear in the URL. On a mismatch the file is
            // logged, deleted and downloaded again, and null is returned. A missing file also
            // starts a download. Returning null makes the WebView fetch from the network.
            private WebResourceResponse resolveLocalResource(WebView view, String url) {
                if (!DeviceUtils.isOfflineCacheDisabled() && WebUrlHelper.isAllowedWebResource(url)) {
                    String offlineFileName = Md5Utils.getInstance().md5String(url).toLowerCase();
                    File file = new File(StoragePaths.offlineDir + offlineFileName);
                    if (file.exists()) {

                        try {
                            if (!DeviceUtils.isOfflineCacheMd5Disabled()) {
                                try {
                                    // A URL passes the check only if it embeds the 10-character
                                    // prefix of the stored file's digest, which ties the cached
                                    // copy to the exact version the URL names.
                                    String localFileMd5 = Md5Utils.md5File(file.getAbsolutePath()).substring(0, 10);
                                    if (!url.contains(localFileMd5)) {
                                        JSONObject object = new JSONObject();
                                        object.put("url", url);
                                        object.put("localFileMD5", localFileMd5);
                                        object.put("localFileLength", file.length());
                                        EventLogger.getInstance().logCustomEvent(App.getZLAnswerDevice(), "error", "app", "offline_pack", "native", "", "", UserSessionUtils.getUserId(), NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()), DeviceUtils.getClientIp(), App.getZlAnswerAppInfo(), object.toString());
                                        // The stale copy is removed before the fresh download is
                                        // queued, so the next request for this URL finds either
                                        // nothing or the new file.
                                        file.delete();
                                        DownloadManager.getInstance().download(url, StoragePaths.downloadDir);
                                        return null;
                                    }
                                } catch (IOException | JSONException ignored) {
                                }
                            }

                            FileInputStream fis = new FileInputStream(file);
                            if (Build.VERSION.SDK_INT >= 11) {
                                // The opened file stream becomes the response body, so the page
                                // receives the local copy instead of going to the network.
                                WebResourceResponse response = new WebResourceResponse("", "", fis);
                                return response;
                            }
                        } catch (FileNotFoundException ignored) {
                        }
                    } else {
                        DownloadManager.getInstance().download(url, StoragePaths.downloadDir);
                    }
                }

                return null;
            }

            @Override
            public void onRewardRequested(HashMap<String, String> params) {
                // The page's reward request passes bookid, amount, number and giftid to the
                // presenter; the outcome comes back through rewardSuccess or rewardError.
                presenter.reward(params.get("bookid"), params.get("amount"), params.get("number"), params.get("giftid"));
            }

            @Override
            public void onFlowerRequested(HashMap<String, String> params) {
                // The flower request passes bookid and amount to the presenter; sendFlowersSuccess
                // or sendFlowersError report back to the page.
                presenter.sendFlowers(params.get("bookid"), params.get("amount"));
            }

            // Replaces a failed page with an empty white HTML document, so the WebView's own error
            // page is never shown behind the error view.
            public void loadBlankPage() {
                webview.loadData("<html>\n<head>\n    <title></title>\n    <style>\n#div1{\n    background:#FFFFFF;\n    width:100%;\n    height:100%;\n}\n\n\n    </style>\n</head>\n<body bgcolor=\"#FFFFFF\">\n<div id=\"div1\" >\n</div>\n</body>\n</html>", "text/html", "UTF-8");
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Turns images back on for pages loaded below API 19, where setupWebView started
                // with them disabled.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }

                SearchActivity.this.hideLoadingView();
            }

            // On API 23 and later this older callback returns early, because the request-based
            // overload handles errors there; otherwise a failure would be handled twice.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (Build.VERSION.SDK_INT >= 23) {
                    return;
                }

                SearchActivity.this.showErrorView();
                this.loadBlankPage();
            }

            @Override
            public void onAddToShelfRequested(String bookId) {
                super.onAddToShelfRequested(bookId);
                // The page's add-to-shelf request fetches book info through the presenter;
                // loadBookInfoSuccess then writes the shelf row and tells the page.
                ToastUtils.getInstance().showToastText(SearchActivity.this.getApplicationContext(), "正在收藏", 0);
                presenter.loadBookInfo(bookId);
            }

            @Override
            public void onPostCommentRequested(HashMap<String, String> params) {
                super.onPostCommentRequested(params);
            }

            @Override
            public void onFreeTrialRequested(String bookId) {
                super.onFreeTrialRequested(bookId);
                // Fetches book info so getBookInfoForFreeReadSuccess can choose the audio player,
                // a chapter download or the reader.
                presenter.loadBookInfoForFreeRead(bookId);
            }

            @RequiresApi(
                    api = 21
            )
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // The API 21 overload passes the URL string to the older overload, so both routes
                // share resolveLocalResource.
                return this.shouldInterceptRequest(view, request.getUrl().toString());
            }

            @Override
            public void onListenRequested(HashMap<String, String> params) {
                super.onListenRequested(params);
                String bookId = params.get("bookid");
                // The page's listen request opens the audio chapter screen for the given bookid.
                IntentHelper.startAudioBookChapter(context, bookId);
            }

            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return this.resolveLocalResource(view, url);
            }
        });
    }

    /**
     * Keeps at most 10 recent words per user. When queryRecent returns 10 or more, its last entry
     * is deleted before this keyword is handled; this happens even when the keyword is already
     * saved. A new word is inserted with the given type; an existing one only gets a new
     * timestamp. The history rows are then redrawn.
     */
    private void saveSearchHistory(String keyword, int type) {
        List<SearchHistory> records = SearchHistory.queryRecent(UserSessionUtils.getUserId());
        if (records.size() >= 10) {
            SearchHistory r = records.get(records.size() - 1);
            SearchHistory.deleteWord(r.getWord(), UserSessionUtils.getUserId());
        }

        if (SearchHistory.queryByWord(UserSessionUtils.getUserId(), keyword).isEmpty()) {
            // The type is stored with the word; refreshHistoryView adds a grey suffix to words
            // saved with type 2.
            SearchHistory.insertWord(SearchHistory.create(System.currentTimeMillis(), LongParseUtils.parseStringToLong(UserSessionUtils.getUserId()), keyword, (long)type, System.currentTimeMillis()));
        } else {
            SearchHistory.updateTime(System.currentTimeMillis(), UserSessionUtils.getUserId(), keyword);
        }

        refreshHistoryView();
    }

    /**
     * True when the shelf has at least one row for this book and the current user.
     */
    private boolean isInBookShelf(String bookId) {
        return !BookShelf2.findByBookAndUser(bookId, UserSessionUtils.getUserId()).isEmpty();
    }

    /**
     * Cancels any running fade so two animators never set the progress bar's alpha at once, then
     * fades it linearly over 200 ms.
     */
    private void fadeOutLoading() {
        if (this.animator != null) {
            this.animator.cancel();
        }

        this.animator = ValueAnimator.ofFloat(1.0F, 0.0F);
        this.animator.setDuration(200L);
        this.animator.setInterpolator(new LinearInterpolator());
        this.animator.addUpdateListener(animation -> SearchActivity.this.updateFadeProgress(animation));
        this.animator.start();
    }

    private void onHotLeftClick(View v) {
        // The keyword and index tags are set in loadHotSearch; a cell without a keyword tag does
        // nothing.
        if (v.getTag(R.id.tv_keyword) != null) {
            String keyword = (String) v.getTag(R.id.tv_keyword);
            String index = (String) v.getTag(R.id.tag_index);
            applySearchInput(keyword, sourceHot, 0, index);
            startSearch(keyword);
        }

    }

    private void onRankClick(View v) {
        // The stored default store tab decides between the female and male ranking pages.
        if ("girls".equals(PrefsUtils.getString2(this, "default_tab_store"))) {
            startActivity(WebStoreNavigator.getInstance().createFemaleRankIntent(this));
        } else {
            startActivity(WebStoreNavigator.getInstance().createMaleRankIntent(this));
        }

        // Rank clicks are tracked with an empty keyword and sourceRank.
        trackSearch("", sourceRank, 0, (String)null);
    }

    private void onHotTagClick(View v) {
        if (v.getTag(R.id.tv_keyword) != null) {
            String keyword = (String)v.getTag(R.id.tv_keyword);
            String index = (String)v.getTag(R.id.tag_index);
            applySearchInput(keyword, sourceHot, 0, index);
            startSearch(keyword);
        }

    }

    private void onHotTagRightClick(View v) {
        if (v.getTag(R.id.tv_keyword) != null) {
            String keyword = (String)v.getTag(R.id.tv_keyword);
            String index = (String)v.getTag(R.id.tag_index);
            applySearchInput(keyword, sourceHot, 0, index);
            startSearch(keyword);
        }

    }

    /**
     * 3 is EditorInfo.IME_ACTION_SEARCH. It always returns true, so the keyboard action is
     * consumed even when the input is empty and only a toast is shown.
     */
    private boolean onSearchAction(TextView v, int actionId, KeyEvent event) {
        if (3 == actionId) {
            String keyword = actInput.getText().toString().trim();
            if (TextUtils.isEmpty(keyword)) {
                ToastUtils.getInstance().showToastText(SearchActivity.this, "请输入内容", 1000);
                return true;
            }

            // Typed searches are saved with type 1. The panel is closed, the pending lookup
            // removed and the in-flight request cancelled before the page loads, so no late
            // suggestion can reopen the panel over the results.
            saveSearchHistory(keyword, 1);
            DeviceUtils.hideSoftInput(SearchActivity.this);
            llSuggest.setVisibility(View.GONE);
            suggestions.clear();
            cancelSuggestRequest();
            adapter.notifyDataSetChanged();
            handler.removeMessages(SUGGEST_KEYWORD);
            performSearch(keyword);
            this.trackSearch(keyword,sourceInput, -1, "");
        }

        return true;
    }

    /**
     * Touching the panel's background closes it, empties the list and hides the keyboard.
     * Returning true consumes the touch.
     */
    private boolean onSuggestTouch(View v, MotionEvent event) {
        llSuggest.setVisibility(View.GONE);
        suggestions.clear();
        adapter.notifyDataSetChanged();
        handler.removeMessages(SUGGEST_KEYWORD);
        hideKeyboard();
        return true;
    }

    /**
     * The row tag is the SuggestItem set by getView. A shelf book (type 4) opens the audio screen
     * or the reader with request code 1001. Any other item saves the keyword with its own type and
     * runs a web search.
     */
    private void onSuggestItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (view.getTag() != null && view.getTag() instanceof SuggestItem) {
            SuggestItem item = (SuggestItem) view.getTag();
            if (item.type == 4 && item.book != null) {
                String keyword = item.book.getName();
                // For shelf books the book id is passed as the tracking index, which trackSearch
                // reports as bookId for type 4.
                applySearchInput(keyword, sourceSuggest, item.type, item.book.getBookId());
                saveSearchHistory(keyword, 1);
                llSuggest.setVisibility(View.GONE);
                suggestions.clear();
                adapter.notifyDataSetChanged();
                if (item.book.isAudio()) {
                    IntentHelper.startAudioBookChapter(context, item.book.getBookId());
                } else {
                    startActivityForResult(ReadActivity.newIntent(this, item.book.getBookId(), null), 1001);
                }
            } else {
                String keyword = item.keyword;
                saveSearchHistory(keyword, item.type);
                DeviceUtils.hideSoftInput(SearchActivity.this);
                llSuggest.setVisibility(View.GONE);
                suggestions.clear();
                adapter.notifyDataSetChanged();
                handler.removeMessages(SUGGEST_KEYWORD);
                cancelSuggestRequest();
                applySearchInput(keyword, sourceSuggest, item.type, "");
                performSearch(keyword);
            }
        }

    }

    private void onWebScroll(int me, int me1) {
        hideKeyboard();
    }

    private void updateFadeProgress(ValueAnimator animation) {
        // The animated fraction runs from 0 to 1, so this value runs from 1 down to 0; the
        // animator's own float values are not read. When it reaches 0 the bar is set to GONE.
        float progress = 1.0F - animation.getAnimatedFraction();
        if (progress == 0.0F) {
            this.pb_webpage_loading.setVisibility(View.GONE);
        }

        ViewHelper.setAlpha(this.pb_webpage_loading, progress);
    }

    private void onTopBarScroll(int me, int it) {
        // The top bar's shadow opacity follows the page's vertical scroll offset in pixels.
        zlTopBar.setShadowAlphaByPixels(it);
    }

    private void focusInput() {
        actInput.requestFocus();
        showKeyboard();
    }

    /**
     * Rebuilds the history rows from queryRecent. Each word's text view is tagged with the word
     * and its position for click tracking, and the delete icon is tagged with the word itself.
     */
    private void refreshHistoryView() {
        llHistory.removeAllViews();
        List<SearchHistory> records = SearchHistory.queryRecent(UserSessionUtils.getUserId());
        for(int i = 0; i < records.size(); ++i) {
            WordRecord r = records.get(i);
            View view = inflater.inflate(R.layout.history_item, null);
            TextView historyText = view.findViewById(R.id.tv_history);
            ImageView deleteItem = view.findViewById(R.id.iv_highlight);
            historyText.setTag(R.id.tv_keyword, r.getWord());
            historyText.setTag(R.id.tag_index, String.valueOf(i));
            if (r.type() == 2L) {
                // Words saved with type 2 get a grey bracketed label after them, drawn through
                // Html.fromHtml.
                historyText.setText(Html.fromHtml(r.getWord() + "<font color=\"#DDDDDD\">[作者]</font>"));
            } else {
                historyText.setText(r.getWord());
            }

            deleteItem.setTag(r.getWord());
            // The row view is captured so the delete click can remove the whole row, not just the
            // icon.
            deleteItem.setOnClickListener(v -> removeHistoryItem(view, v));
            historyText.setOnClickListener(v -> SearchActivity.this.onHistoryItemClick(v));
            llHistory.addView(view);
        }
    }

    private void performSearch(String keyword) {
        // This one exact keyword opens a fixed invitation page instead of running a search.
        if ("邀请码".equals(keyword)) {
            startActivity(WebStoreNavigator.getInstance().createUrlIntent(this, NetworkUtils.UrlConstants.INVITE_CODE_URL));
        } else {
            EventLogger.getInstance().logPageView(App.getZLAnswerDevice(), "PAGE_SHELF", "", "native", UserSessionUtils.getUserId(), NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()), DeviceUtils.getClientIp(), App.getZlAnswerAppInfo());
            // When the logger reports that an upload is due, the configuration API is called in
            // the background.
            if (EventLogger.getInstance().shouldUpload(App.getLogPath())) {
                DeviceUtils.requestConfApiSilently();
            }

            pb_webpage_loading.setVisibility(View.VISIBLE);
            // Stored in seconds, so isSearchIntervalElapsed compares whole seconds.
            lastSearchTime = System.currentTimeMillis() / 1000L;
            // The URL-encoded keyword fills the template's format slot, and the shared query
            // parameters are appended afterwards.
            String url = String.format(searchUrlTemplate, Uri.encode(keyword));
            url = WebStoreNavigator.getInstance().appendCommonParams(url);
            webview.loadUrl(url);
            showWebView();
        }
    }

    /**
     * view is the whole history row and v is its delete icon, whose tag holds the word to delete.
     */
    private void removeHistoryItem(View view, View v) {
        Object tag = v.getTag();
        if (tag instanceof String) {
            String words = (String)tag;
            SearchHistory.deleteWord(words, UserSessionUtils.getUserId());
            llHistory.removeView(view);
        }

    }

    private void onHistoryItemClick(View v) {
        Object tag = v.getTag(R.id.tv_keyword);
        if (tag instanceof String) {
            String keyword = (String)tag;
            String index = (String)v.getTag(R.id.tag_index);
            applySearchInput(keyword, sourceHistory, 0, index);
            startSearch(keyword);
        }

    }

    private List<SearchHistory> findHistoryMatches(String kw) {
        // Matches saved words against kw with a LIKE query for the current user.
        return SearchHistory.queryByWordLike(UserSessionUtils.getUserId(), kw);
    }

    private List<ShelfItem> findBookMatches(String kw) {
        // Looks up shelf books that match kw for the current user.
        return BookShelf2.searchShelfBooks(UserSessionUtils.getUserId(), kw);
    }

    /**
     * Used by the history, hot and top-bar paths. It records lastKeyword for the repeat check,
     * saves the word with type 1, closes the suggestion panel and then loads the results.
     */
    private void startSearch(String keyword) {
        this.lastKeyword = keyword;
        saveSearchHistory(keyword, 1);
        DeviceUtils.hideSoftInput(SearchActivity.this);
        llSuggest.setVisibility(View.GONE);
        suggestions.clear();
        adapter.notifyDataSetChanged();
        handler.removeMessages(SUGGEST_KEYWORD);
        performSearch(this.lastKeyword);
    }

    /**
     * Turns the watcher off while setting the text, so filling the box from code starts no lookup.
     * The cursor moves to the end and the clear button follows the text. The click is then
     * tracked.
     */
    private void applySearchInput(String keyword, int source, int type, String index) {
        textWatchEnabled = false;
        actInput.setText(keyword);
        actInput.setSelection(keyword.length());
        ibClear.setVisibility(keyword.isEmpty() ? View.GONE : View.VISIBLE);
        textWatchEnabled = true;
        trackSearch(keyword, source, type, index);
    }

    /**
     * Sends two click logs when source is positive. The first goes to AnswerTracker with item and
     * position codes chosen by source and an ext JSON giving where the search came from. The
     * second goes to EventLogger with an event name and a JSON of word, index and type. sourceNone
     * and any other non-positive value log nothing.
     */
    private void trackSearch(String keyword, int source, int type, String index) {
        if (source > 0) {
            JSONObject ext = new JSONObject();
            String page = null;
            try {
                page = "suggest";
                this.pageInfoExtMap.put("itemcode", "zlr60101");
                this.pageInfoExtMap.put("poscode", "zlr601");
                if (source == sourceInput) {
                    ext.put("searchFrom", "input");
                    ext.put("word", keyword);
                } else if (source == sourceHistory) {
                    ext.put("searchFrom", "history");
                    ext.put("word", keyword);
                } else if (source == sourceSuggest) {
                    if (type == 4) {
                        ext.put("bookId", index);
                    }

                    ext.put("searchFrom", "suggest");
                    // ext uses the English codes from sourceCode, while the EventLogger JSON below
                    // uses the display labels from sourceLabel.
                    ext.put("type", this.sourceCode(type));
                    ext.put("word", keyword);
                } else if (source == sourceHot) {
                    ext.put("searchFrom", "hot");
                    ext.put("word", keyword);
                    this.pageInfoExtMap.put("itemcode", "zlr60202");
                    this.pageInfoExtMap.put("poscode", "zlr602");
                } else if (source == sourceRank) {
                    if ("girls".equals(PrefsUtils.getString2(this, "default_tab_store"))) {
                        ext.put("rank", "girl_rank");
                    } else {
                        ext.put("rank", "boy_rank");
                    }

                    ext.put("searchFrom", "hot");
                    this.pageInfoExtMap.put("itemcode", "zlr60201");
                    this.pageInfoExtMap.put("poscode", "zlr602");
                }
            } catch (JSONException ignored) {
            }

            // The previous page code and the ext JSON are added to the shared pageInfoExtMap just
            // before the tracker reads it.
            this.pageInfoExtMap.put("prepagecode", AnswerTracker.sLastPage);
            this.pageInfoExtMap.put("ext", ext.toString());
            AnswerTracker.trackClick(this.getWkAnswerPageCode(), this.pageInfoExtMap);
            JSONObject jsonObject = new JSONObject();
            String time = "search";

            try {
                if (source == sourceInput) {
                    page = "new";
                } else if (source == sourceHistory) {
                    time = "history";
                    jsonObject.put("no", index);
                    page = "history";
                } else if (source == sourceSuggest) {
                    time = page;
                    jsonObject.put("no", index);
                    jsonObject.put("type", sourceLabel(type));
                } else if (source == sourceHot) {
                    time = "hot";
                    jsonObject.put("no", index);
                    page = "hot";
                } else if (source == sourceRank) {
                    page = "rank";
                } else {
                    page = "search";
                }

                // The event name sent to EventLogger always ends up equal to page. For example,
                // history gives "history", typed input gives "new", and a suggestion keeps
                // "suggest".
                time = page;
                jsonObject.put("word", keyword);
            } catch (JSONException ignored) {
            }

            EventLogger.getInstance().logClick("native", this.getComponentName().getClassName(), time, UserSessionUtils.getUserId(), NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()), DeviceUtils.getClientIp(), jsonObject.toString(), App.getZlAnswerAppInfo(), App.getZLAnswerDevice());
        }
    }

    private void refreshPageStatus() {
        // Hides the error view and shows the loading bar before reloading; onPageFinished or
        // domready fades the bar out again.
        this.hideErrorView();
        this.pb_webpage_loading.setVisibility(View.VISIBLE);
        this.webview.reload();
    }

    private void cancelSuggestRequest() {
        // Unsubscribes only a live request; a null or finished subscriber is left alone.
        Subscriber currSubscriber = this.suggestSubscriber;
        if (currSubscriber != null && !currSubscriber.isUnsubscribed()) {
            this.suggestSubscriber.unsubscribe();
        }

    }

    private boolean isInSearchHistory(String keyword) {
        // Exact-word lookup, unlike the LIKE query in findHistoryMatches.
        return !SearchHistory.queryByWord(UserSessionUtils.getUserId(), keyword).isEmpty();
    }

    // True once more than 30 seconds have passed since the last search
    private boolean isSearchIntervalElapsed() {
        // With lastSearchTime 1000, a time of 1031 gives true and 1030 gives false, because the
        // difference must be strictly greater than 30.
        long now = System.currentTimeMillis() / 1000L;
        return now - this.lastSearchTime > 30L;
    }

    /**
     * Maps SuggestItem types 1 to 4 to the display labels used in the EventLogger JSON; any other
     * value becomes its decimal string.
     */
    private String sourceLabel(int source) {
        if (source == 1) {
            return "历史";
        } else if (source == 2) {
            return "作者";
        } else if (source == 3) {
            return "书籍";
        } else {
            return source == 4 ? "本地书架" : String.valueOf(source);
        }
    }

    /**
     * Same mapping as sourceLabel but with the codes written into the AnswerTracker ext JSON.
     */
    private String sourceCode(int source) {
        if (source == 1) {
            return "histroy";
        } else if (source == 2) {
            return "author";
        } else if (source == 3) {
            return "book";
        } else {
            return source == 4 ? "shelf" : String.valueOf(source);
        }
    }

    private void openReader(String bookId) {
        // Request code 1001 matches the one used when a shelf suggestion is opened.
        startActivityForResult(ReadActivity.newIntent(this, bookId, null), 1001);
    }

    protected void hideErrorView() {
        llError.setVisibility(View.GONE);
    }

    /**
     * Back steps out one layer at a time: an open suggestion panel is cleared and closed first,
     * then a visible results view, and only then is the activity finished. sourceNone keeps these
     * resets out of the click logs.
     */
    public void back() {
        if (llSuggest.getVisibility() == View.VISIBLE) {
            applySearchInput("", sourceNone, 0, (String)null);
            ibClear.setVisibility(View.GONE);
            llSuggest.setVisibility(View.GONE);
        } else if (llWebview.getVisibility() == View.VISIBLE) {
            applySearchInput("", sourceNone, 0, (String)null);
            hideWebView();
        } else {
            scrollToFinishActivity();
        }

    }

    public void cloudAddError() {
    }

    public void cloudAddSuccess(Book book) {
        // After the presenter's cloud add succeeds, the shelf row is marked with sync status 1.
        BookShelf2.updateSyncStatus(book.getBookId(), 1, UserSessionUtils.getUserId());
    }

    public void commentError(String err) {
        showToast(err);
    }

    public void commentSuccess() {
        // After a successful comment the keyboard is hidden and the page reloads, so the new
        // comment shows.
        DeviceUtils.hideSoftInput(this);
        refreshPageStatus();
    }

    public void confirmDialogPositiveEvent(String payload) {
        if (payload != null) {
            String[] split = payload.split(",");
            if (split.length >= 3) {
                if (payload.contains("user_tag_rewardconfirm_find")) {
                } else {
                    if (payload.contains("user_tag_sendflowers_find")) {
                    }

                }
            }
        }
    }

    public void downChapterListError(String bookId) {
    }

    public void downChapterListSuccess(String bookId) {
        // Reached after presenter.downloadChapters finishes for the book, so the reader opens with
        // the chapter list in place.
        openReader(bookId);
    }

    public void getBookInfoForFreeReadError() {
        this.showToast("获取书籍新信息失败");
    }

    /**
     * Saves the book first, then picks a route: audio books open the chapter screen; books from
     * the named publisher download their chapter list first and open through
     * downChapterListSuccess; all others open the reader.
     */
    public void getBookInfoForFreeReadSuccess(Book data) {
        Book.save(data);
        if ("audio".equals(data.type())) {
            IntentHelper.startAudioBookChapter(this.context, data.getBookId());
        } else if ("移动和阅读".equals(data.getPublisher())) {
            this.presenter.downloadChapters(data.getBookId());
        } else {
            this.openReader(data.getBookId());
        }

    }

    public String getQueryWordFromUrl(String url) {
        // Reads the "k" query parameter; a missing or empty value becomes an empty string, so the
        // result is never null.
        String keyword = WebStoreNavigator.getInstance().parseQueryParams(url).get("k");
        if (TextUtils.isEmpty(keyword)) {
            keyword = "";
        }

        return keyword;
    }

    public void hideKeyboard() {
        ((InputMethodManager)getSystemService("input_method")).hideSoftInputFromWindow(actInput.getWindowToken(), 0);
    }

    public void hideLoadingView() {
        // Bridge callbacks such as domready run off the UI thread, so the fade is posted to it.
        // Once a fade finishes the bar is GONE, and later calls do nothing.
        if (this.pb_webpage_loading != null && this.pb_webpage_loading.getVisibility() == View.VISIBLE) {
            this.runOnUiThread(() -> fadeOutLoading());
        }

    }

    public void hideWebView() {
        llWebview.setVisibility(View.GONE);
    }

    public void loadBookInfoError() {
        ToastUtils.getInstance().showToastText(this, "链接错误", 0);
    }

    /**
     * Runs after the page asked to add a book. It saves the book, inserts a shelf row for the
     * current user with both timestamps in seconds, sends the book's new shelf status to the page,
     * shows a toast and posts an event. It then starts the cloud sync and the cover download.
     */
    public void loadBookInfoSuccess(Book data) {
        Book.save(data);
        BookShelf2.insert(BookShelf2.create(LongParseUtils.parseStringToLong(UserSessionUtils.getUserId()), data.getBookId(), 0L, System.currentTimeMillis() / 1000L, System.currentTimeMillis() / 1000L, 2L));
        // The id is wrapped in brackets to match the list format that queryBookStatusFromDB
        // strips, so the page receives a one-element JSON array.
        String s = queryBookStatusFromDB("[" + data.getBookId() + "]");
        this.webview.loadUrl("javascript:window.web.onGetBookStatus(" + s + ")");
        ToastUtils.getInstance().showToastText(this, "收藏成功", 0);
        PlaceholderModelI eventModel = new PlaceholderModelI();
        data.getBookId();
        EventBus.getInstance().postDefault(eventModel);
        this.presenter.addToCloud(data);
        this.presenter.loadCover(data);
    }

    protected void showErrorView() {
        llError.setVisibility(View.VISIBLE);
    }

    public void onBackPressed() {
        back();
    }

    /**
     * ButterKnife binds the retry and clear buttons here; the top bar reaches the same method
     * because onCreate sets this activity as its click listener.
     */
    @OnClick({R.id.btn_retry, R.id.ib_clear})
    public void onClick(View v) {
        String keyword;
        switch (v.getId()) {
            case R.id.btn_retry:
                // With no network the error view stays up and only a toast is shown.
                if (!NetworkUtils.isNetworkConnected(this)) {
                    ToastUtils.getInstance().showShortToast("网络不给力");
                    showErrorView();
                    break;
                }

                hideErrorView();
                // The retry builds the URL again from the current trimmed input instead of
                // reloading the failed page.
                webview.loadUrl(String.format(searchUrlTemplate, Uri.encode(actInput.getText().toString().trim())));
                break;
            case R.id.back_bt:
                back();
                break;
            case R.id.atopbar_right_text:
                keyword = this.actInput.getText().toString().trim();
                if (!NetworkUtils.isNetworkConnected(this)) {
                    ToastUtils.getInstance().showToastText(this.context, "网络不给力", 0);
                    break;
                }

                if (TextUtils.isEmpty(keyword)) {
                    ToastUtils.getInstance().showToastText(this.context, "请输入搜索内容", 0);
                    this.actInput.requestFocus();
                    break;
                }

                // The same keyword within 30 seconds of the last search shows a toast and returns
                // without searching.
                if (keyword.equals(this.lastKeyword) && !this.isSearchIntervalElapsed()) {
                    ToastUtils.getInstance().showShortToast("请勿频繁搜索相同内容");
                    return;
                }

                this.startSearch(keyword);
                this.trackSearch(this.lastKeyword, SearchActivity.sourceInput, 0, (String)null);
            default:
                break;
            case R.id.ib_clear:
                // Clearing the text with the watcher enabled also hides the clear button, closes
                // the panel and removes any pending lookup.
                this.actInput.setText("");
                this.actInput.requestFocus();
                this.showKeyboard();
        }

    }

    /**
     * The order matters: views must be bound before anything touches them, and inflater must be
     * set before loadHotSearch and refreshHistoryView inflate rows. The suggestion adapter is
     * attached before the WebView is set up. Focus and the keyboard are requested 500 ms later
     * through the handler, after the window has been laid out.
     */
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_search);
        // context is the activity's shared context field, which the adapter and intent helpers use
        // later.
        this.context = this;
        this.presenter = new SearchPresenter(this,ApiServiceManager.getInstance());
        ButterKnife.bind(this);
        webview.setObservableScrollListener((l, t) -> onTopBarScroll(l, t));
        zlTopBar.setOnClickListener(this);
        zlTopBar.setRightButtonText("搜索");
        inflater = LayoutInflater.from(this);
        loadHotSearch();
        refreshHistoryView();
        bindListeners();
        adapter = new SuggestAdapter(this, suggestions);
        lvSuggest.setAdapter(adapter);
        setupWebView();
        handler.postDelayed(() -> focusInput(), 500L);
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Accepts a list in the page's format, such as ["12","34"]. It strips the brackets and double
     * quotes, splits on commas and looks up each id, returning for example
     * [{"bookId":"12","inBookShelf":true},{"bookId":"34","inBookShelf":false}]. Spaces are not
     * trimmed, so "12, 34" looks up " 34".
     */
    public String queryBookStatusFromDB(String keyword) {
        String s;
        if (keyword.contains("[")) {
            s = keyword.replace("[", "");
        } else {
            s = keyword;
        }

        if (s.contains("]")) {
            s = s.replace("]", "");
        }

        s = s.replaceAll("\"", "");
        JSONArray array = new JSONArray();
        String[] split;
        if (s.contains(",")) {
            split = s.split(",");
        } else {
            // Input with no comma becomes a single id, so one book still produces a one-element
            // array.
            split = new String[] {s};
        }

        String[] bookIds = split;
        int count = split.length;

        for(int i = 0; i < count; ++i) {
            String bookId = bookIds[i];
            boolean inserted = this.isInBookShelf(bookId);
            JSONObject jso = new JSONObject();

            try {
                jso.put("bookId", bookId);
                jso.put("inBookShelf", inserted);
            } catch (JSONException ignored) {
            }

            array.put(jso);
        }

        return array.toString();
    }

    public void rewardError() {
        // Tells the page the reward request failed through a global JavaScript function.
        this.webview.loadUrl("javascript:window.web.sendRewardFail()");
    }

    public void rewardSuccess(BaseResponse<RewardFlowerSuccessResponse> data) {
        if (!TextUtils.isEmpty(data.getMessage())) {
            this.showToast(data.getMessage());
        }

        // The returned num is inserted directly into the JavaScript call, so the page receives it
        // as a literal argument.
        if (!TextUtils.isEmpty(data.getData().getNum())) {
            this.webview.loadUrl("javascript:window.web.refreshAccount(" + data.getData().getNum() + ")");
        }

    }

    public void sendFlowersError() {
        this.webview.loadUrl("javascript:window.web.sendFlowerFail()");
    }

    public void sendFlowersSuccess(BaseResponse<RewardFlowerSuccessResponse> data) {
        if (!TextUtils.isEmpty(data.getMessage())) {
            this.showToast(data.getMessage());
        }

        if (!TextUtils.isEmpty(data.getData().getNum())) {
            // Same pattern as rewardSuccess, but it refreshes the flower count instead of the
            // account.
            this.webview.loadUrl("javascript:window.web.refreshFlower(" + data.getData().getNum() + ")");
        }

    }

    public void showKeyboard() {
        // showSoftInput only takes effect when actInput already has focus, which is why focusInput
        // and the clear button request focus first.
        InputMethodManager inputManager = (InputMethodManager)this.getSystemService("input_method");
        inputManager.showSoftInput(this.actInput, 0);
    }

    public void showWebView() {
        llWebview.setVisibility(View.VISIBLE);
    }

    public String getPageName() {
        return "搜索";
    }

    public String getWkAnswerPageCode() {
        return "zlr6";
    }

    /**
     * A row in the suggestion list. type is 1 for a history word, 2 for an author, 3 for any other
     * remote suggestion and 4 for a shelf book. Only type 4 sets book; the others carry keyword.
     */
    public static class SuggestItem {
        public int type;
        public String keyword;
        public ShelfItem book;

        /**
         * Only "author" maps to 2; "book" and every other value, including null, map to 3.
         */
        public static SuggestItem ofSuggest(SearchSuggest s) {
            SuggestItem item = new SuggestItem();
            item.keyword = s.getKeyword();
            if ("author".equals(s.getType())) {
                item.type = 2;
            } else if ("book".equals(s.getType())) {
                item.type = 3;
            } else {
                item.type = 3;
            }

            return item;
        }

        public static SuggestItem ofHistory(SearchHistory wr) {
            SuggestItem item = new SuggestItem();
            item.keyword = wr.getWord();
            item.type = 1;
            return item;
        }
    }

    /**
     * Draws the shared suggestions list. Shelf books (type 4) use the book layout with cover,
     * badges and a listen button; every other type uses the single-line layout with an icon. In
     * both layouts the current input is highlighted.
     */
    public class SuggestAdapter extends BaseAdapter {
        List<SearchActivity.SuggestItem> items;
        int coverHeight;
        int coverWidth;

        public SuggestAdapter(Context context, List<SearchActivity.SuggestItem> al) {
            this.items = al;
            // Cover images are decoded at 60 by 80 dp, converted to pixels once here.
            this.coverWidth = DensityUtils2.toPx(context, 60.0F);
            this.coverHeight = DensityUtils2.toPx(context, 80.0F);
        }

        /**
         * The row's button opens the audio chapter screen for audio books and the book detail page
         * for the rest.
         */
        private void onItemButtonClick(SearchActivity.SuggestItem item, View v) {
            if (item.book.isAudio()) {
                IntentHelper.startAudioBookChapter(SearchActivity.this.context, item.book.getBookId());
            } else {
                SearchActivity.this.startActivity(WebStoreNavigator.getInstance().createBookDetailIntent(v.getContext(), item.book.getBookId()));
            }

        }

        public int getCount() {
            return this.items.size();
        }

        public Object getItem(int position) {
            return this.items.get(position);
        }

        public int getItemViewType(int position) {
            SearchActivity.SuggestItem item = (SearchActivity.SuggestItem) this.getItem(position);
            // View type 2 is the book layout and 1 the keyword layout; getView chooses the layout
            // by this value.
            return item.type == 4 ? 2 : 1;
        }

        public long getItemId(int position) {
            return (long)position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            SearchActivity.SuggestItem item = (SearchActivity.SuggestItem) this.getItem(position);
            // A new row is inflated on every call and convertView is never reused, so each row
            // starts from its layout's default state.
            View view = ((LayoutInflater) SearchActivity.this.getSystemService("layout_inflater")).inflate(this.getItemViewType(position) == 2 ? R.layout.item_search_book : R.layout.item_search_suggest, parent, false);
            // The current trimmed input is the text to highlight, so rows change highlight if the
            // input changes before they are redrawn.
            String kw = SearchActivity.this.actInput.getText().toString().trim();
            if (this.getItemViewType(position) == 2) {
                ImageView imageSaled = (ImageView) view.findViewById(R.id.iv_is_free);
                ImageView imageView = (ImageView) view.findViewById(R.id.iv_cover);
                ImageView channel2 = (ImageView) view.findViewById(R.id.iv_mobile_channel);
                TextView textView = (TextView) view.findViewById(R.id.tv_name);
                TextView tvAuthor = (TextView) view.findViewById(R.id.tv_author);
                Button btnListen = (Button) view.findViewById(R.id.btn_listen);
                ImageView iv_listen = (ImageView) view.findViewById(R.id.iv_listen);
                if (item.book.isAudio()) {
                    iv_listen.setVisibility(View.VISIBLE);
                } else {
                    iv_listen.setVisibility(View.GONE);
                }

                // A read count of 0 shows the iv_is_free badge on the cover.
                if (item.book.getReadCount() == 0L) {
                    imageSaled.setVisibility(View.VISIBLE);
                } else {
                    imageSaled.setVisibility(View.GONE);
                }

                // Cover order: a local cover file named by book id, then the cover URL with the
                // default cover as placeholder and error image, then the default cover alone.
                File file = new File(StoragePaths.coverDir + item.book.getBookId() + ".cover");
                if (FileUtils.fileExists(file)) {
                    GlideImageUtils.loadFileImageResized(file, imageView, this.coverWidth, this.coverHeight);
                } else {
                    if (!TextUtils.isEmpty(item.book.getCoverUrl())) {
                        GlideImageUtils.loadImageResizedWithPlaceholder(item.book.getCoverUrl(), imageView, R.drawable.default_cover, R.drawable.default_cover, this.coverWidth, this.coverHeight);
                    } else {
                        GlideImageUtils.loadResourceImageNoAnimate(App.getInstance().getApplicationContext(), R.drawable.default_cover, imageView);
                    }
                }

                // Either of the two named publishers shows the channel badge.
                if ("咪咕阅读".equals(item.book.getPublisher()) || "移动和阅读".equals(item.book.getPublisher())) {
                    channel2.setVisibility(View.VISIBLE);
                } else {
                    channel2.setVisibility(View.GONE);
                }

                // Pattern.quote and Matcher.quoteReplacement make the input literal, so characters
                // such as "." or "$" are not read as regex. Each match is wrapped in a blue font
                // tag; for example, name "abcab" with input "ab" becomes two tagged "ab" runs
                // around "c".
                String book_name = item.book.getName().replaceAll(Pattern.quote(kw), Matcher.quoteReplacement("<font color=\"#009be1\">" + kw + "</font>"));
                String book_author = item.book.getAuthor().replaceAll(Pattern.quote(kw), Matcher.quoteReplacement("<font color=\"#009be1\">" + kw + "</font>"));
                // Html.fromHtml with a flags argument exists from API 24; 0 is
                // FROM_HTML_MODE_LEGACY, which renders the same way as the older overload.
                if (Build.VERSION.SDK_INT >= 24) {
                    textView.setText(Html.fromHtml(book_name, 0));
                } else {
                    textView.setText(Html.fromHtml(book_name));
                }

                if (Build.VERSION.SDK_INT >= 24) {
                    tvAuthor.setText(Html.fromHtml(book_author, 0));
                } else {
                    tvAuthor.setText(Html.fromHtml(book_author));
                }

                btnListen.setOnClickListener(v -> SearchActivity.SuggestAdapter.this.onItemButtonClick(item, v));
            } else {
                view.findViewById(R.id.space).setVisibility(View.GONE);
                ImageView iv_logo = (ImageView) view.findViewById(R.id.iv_logo);
                TextView tvName = (TextView) view.findViewById(R.id.text);
                String keyword = item.keyword.replaceAll(Pattern.quote(kw), Matcher.quoteReplacement("<font color=\"#009be1\">" + kw + "</font>"));
                if (Build.VERSION.SDK_INT >= 24) {
                    tvName.setText(Html.fromHtml(keyword, 0));
                } else {
                    tvName.setText(Html.fromHtml(keyword));
                }

                if (item.type == 1) {
                    iv_logo.setImageResource(R.drawable.his_book_icon);
                } else if (item.type == 2) {
                    iv_logo.setImageResource(R.drawable.search_writer);
                } else {
                    iv_logo.setImageResource(R.drawable.magnifier_icon);
                }

                // The divider below the last row is made invisible but still takes up its space.
                if (position == this.getCount() - 1) {
                    view.findViewById(R.id.view2).setVisibility(View.INVISIBLE);
                } else {
                    view.findViewById(R.id.view2).setVisibility(View.VISIBLE);
                }
            }

            // onSuggestItemClick reads this tag back to find the clicked item.
            view.setTag(item);
            return view;
        }
    }
    public class JsBridge {
        @JavascriptInterface
        public String queryBookStatus(String bookList) {
            // Returns the JSON array of shelf status for the ids the page sends; see
            // queryBookStatusFromDB for the format.
            return SearchActivity.this.queryBookStatusFromDB(bookList);
        }

        @JavascriptInterface
        public String queryClientInfo() {
            // Returns the same user-agent string that WebStoreNavigator supplies for store pages.
            return WebStoreNavigator.getInstance().getUserAgent();
        }

        @JavascriptInterface
        public void trace(String event, String pagePath, String eventData) {
            // Page events are logged with source "web" along with the user, network and device
            // details.
            EventLogger.getInstance().logUserAction(App.getZLAnswerDevice(), event, pagePath, "", "", eventData, "web", UserSessionUtils.getUserId(), NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()), DeviceUtils.getClientIp(), App.getZlAnswerAppInfo());
        }

        @JavascriptInterface
        public void log(String getType, String pageName, String type, String param) {
            EventLogger.getInstance().logUserEvent(pageName, "web", getType, type, UserSessionUtils.getUserId(), NetworkUtils.getNetworkType(App.getInstance().getApplicationContext()), DeviceUtils.getClientIp(), param, App.getZlAnswerAppInfo(), App.getZLAnswerDevice());
            // A "view" event also counts as a page open in AnswerTracker, with an empty ext and
            // the previous page code.
            if ("view".equals(pageName)) {
                SearchActivity.this.pageInfoExtMap.put("ext", "");
                SearchActivity.this.pageInfoExtMap.put("prepagecode", AnswerTracker.sLastPage);
                AnswerTracker.trackPageOpen(getType, SearchActivity.this.pageInfoExtMap);
            }

        }

        @JavascriptInterface
        public void domready() {
            // Called when the page reports its DOM is ready; this can fade the loading bar before
            // onPageFinished fires.
            SearchActivity.this.hideLoadingView();
        }

        @JavascriptInterface
        public void getDiffData(String chapId) {
            this.getDiffData2(chapId);
        }

        @JavascriptInterface
        public void getDiffData2(String chapId) {
        }
    }
}
